import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class findTrack extends MIDlet implements Runnable {

    public static int DIR_UP = 3;
    public static int MAX_LIVES = 5;
    public int[][] gridData;
    public MusicPlayer sound;
    /**
     * Rows are picked by the player's gridData[0][10], columns by a rival's [10].
     */
    public byte[][] CROSS_TABLE = {{1, 3, 3}, {3, 1, 3}, {3, 3, 1}};
    public byte[][] DIAG_TABLE = {{1, 4, 4}, {4, 1, 4}, {4, 4, 1}};
    public byte[][] ROW_TABLE = {{1, 3, 3}, {3, 1, 3}, {4, 3, 1}};
    public int[][] mapData;
    public int[][][] trackSets;
    // Steering result: step x, step y, direction and checkpoint index
    public int[] counters;
    public int difficulty;
    public int[][] DIR_OFFSETS;
    public int lastKey = -1;
    public GameScreen canvas;
    public Renderer renderer = null;
    public int editColumn = -1;
    public static String[][] cellLabels;
    public int bonus = 0;
    public String statusText;
    public final int TOP_BOUND;
    public Random random;

    public void editCharacter(int row) {
        if (canvas.keyStates[1]) {
            StringBuffer label = new StringBuffer(cellLabels[row][editColumn]);
            // Letters wrap from A to Z and back; any other character only shifts by one. bonus is
            // the cursor and must stay below the label length.
            if (label.charAt(bonus) != 'A') {
                label.setCharAt(bonus, (char) (label.charAt(bonus) - 1));
            } else {
                label.setCharAt(bonus, 'Z');
            }

            cellLabels[row][editColumn] = new String(label);
            // Clearing the keys makes one press one step.
            canvas.clearKeys();
        }

        if (canvas.keyStates[6]) {
            StringBuffer label = new StringBuffer(cellLabels[row][editColumn]);
            if (label.charAt(bonus) != 'Z') {
                label.setCharAt(bonus, (char) (label.charAt(bonus) + 1));
            } else {
                label.setCharAt(bonus, 'A');
            }

            cellLabels[row][editColumn] = new String(label);
            canvas.clearKeys();
        }

        if (canvas.keyStates[5]) {
            if (bonus < cellLabels[row][editColumn].length() - 1) {
                ++bonus;
            } else {
                bonus = 0;
            }

            canvas.clearKeys();
        }

        if (canvas.keyStates[2]) {
            if (bonus > 0) {
                --bonus;
            } else {
                bonus = cellLabels[row][editColumn].length() - 1;
            }

            canvas.clearKeys();
        }
    }

    public void drawSegment(int index, int scale, int zoom) {
        int offset = 4;
        pollInput();
        renderer.screenGraphics.setColor(zoom == 3 ? 153 : 16777215);
        // Division happens before zoom, so precision drops: 73 * 50 / 100 = 36, times 2 gives 72.
        // index must be at least 1 because the previous point is read.
        int x1 = mapData[index][0] * scale / 100 * zoom;
        int y1 = mapData[index][1] * scale / 100 * zoom;
        int x2 = mapData[index - 1][0] * scale / 100 * zoom;
        int y2 = mapData[index - 1][1] * scale / 100 * zoom;
        renderer.screenGraphics.drawLine(x1 + offset, y1 + 1, x2 + offset, y2 + 1);
    }

    public void drawSprite(int x, int y, int frame, boolean drawHead) {
        int width = 15;
        int height = 15;
        byte[] offsets = {1, 4, 0, 3, 2, 3, 0, 4};
        Image img = renderer.spriteFrames[4];
        if (!drawHead) {
            // When drawHead is false the sprite is drawn from the origin. Afterwards the
            // translation is left at the corner set below, not restored.
            renderer.screenGraphics.translate(-renderer.screenGraphics.getTranslateX(), -renderer.screenGraphics.getTranslateY());
        }
        int drawX = x - renderer.scrollX - renderer.spareByte1;
        int drawY = y - renderer.scrollY - renderer.spareByte2;
        switch (frame) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                if (difficulty == 3) {
                    int px = drawX + renderer.scrollX + renderer.spareByte1;
                    int py = drawY + renderer.scrollY + renderer.spareByte2;
                    // px and py undo the screen offset to get map pixels, and the shift compares
                    // 8-pixel tiles. On difficulty 3 one fixed tile forces frame 2.
                    if (px >> 3 == 41 && py >> 3 == 100) {
                        frame = 2;
                    }
                }
                renderer.screenGraphics.setClip(drawX, drawY, width, height);
                // The strip holds 15-pixel cells side by side. Shifting the image left by width *
                // offsets[frame] under a 15 x 15 clip shows one cell; frame 1 shifts by 60. Anchor
                // 20 is TOP | LEFT.
                renderer.screenGraphics.drawImage(img, drawX - width * offsets[frame], drawY, 20);
                renderer.screenGraphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
                break;
            case -1:
                break;
            // Frames 5 to 7 go through drawImageClippedLeft; frames above 7 are outside offsets.
            default:
                renderer.drawImageClippedLeft(img, drawX, drawY, offsets[frame], width, height);
        }
        if (!drawHead) {
            renderer.screenGraphics.translate(canvas.screenWidth - 25, canvas.screenHeight - 45);
        }
    }

    /**
     * Maps a movement vector to one of eight directions:
     * 0=up, 1=upright, 2=right, 3=rightdown, 4=down, 5=downleft, 6=left, 7=upleft;
     * -1 if the vector is zero.
     */
    public int getDirection(int dx, int dy) {
        int direction = -1;
        if (dx > 0 && dy > 0) {
            direction = 3;
        } else if (dx > 0 && dy < 0) {
            direction = 1;
        } else if (dx < 0 && dy > 0) {
            direction = 5;
        } else if (dx < 0 && dy < 0) {
            direction = 7;
        } else if (dx == 0 && dy < 0) {
            direction = 0;
        } else if (dx == 0 && dy > 0) {
            direction = 4;
        } else if (dx < 0 && dy == 0) {
            direction = 6;
        } else if (dx > 0 && dy == 0) {
            direction = 2;
        }
        return direction;
    }

    public void playSound(int car) {
        int[] step = null;
        int direction = 0;
        int margin = 0;
        int carX = gridData[car][0];
        int carY = gridData[car][1];
        int reach = gridData[car][3];
        int checkpoint;
        // mapData[checkpoint][2 + car] is 1 while that car still has to reach the checkpoint and 0
        // once it has. The loop steps past reached ones and stops at the first open one, which
        // becomes the target. If all are reached, checkpoint ends at mapData.length.
        for (checkpoint = 1; checkpoint < mapData.length; ++checkpoint) {
            // Checkpoints are stored in 8-pixel tiles; shifting by 3 gives pixels, e.g. tile 59 is
            // pixel 472.
            int dx = (mapData[checkpoint][0] << 3) - carX;
            int dy = (mapData[checkpoint][1] << 3) - carY;
            // The player is back at the checkpoint before the last one reached: mark both as not reached
            if (car == 0 && lastKey > 0 && Math.abs(dx) < 60 && Math.abs(dy) < 30 && mapData[checkpoint][2] == 0 && lastKey - 1 == checkpoint) {
                mapData[lastKey][2] = 1;
                mapData[lastKey - 1][2] = 1;
                if (lastKey - 1 < 0) {
                    --lastKey;
                }
                break;
            }
            if (mapData[checkpoint][2 + car] == 1) {
                // Two fixed checkpoints widen the player's catch box: with margin 80 the next test
                // becomes |dx| < 140 and |dy| < 150.
                if (mapData[checkpoint][0] == 73 && mapData[checkpoint][1] == 10) {
                    margin = 80;
                } else if (mapData[checkpoint][0] == 59 && mapData[checkpoint][1] == 41) {
                    margin = 50;
                }
                if (Math.abs(dx) < 60 + margin && Math.abs(dy) < 70 + margin && car == 0 && checkpoint < mapData.length - 2) {
                    lastKey = checkpoint;
                    mapData[checkpoint][2 + car] = 0;
                } else if (car == 0 && checkpoint == mapData.length - 1) {
                    dx = mapData[mapData.length - 1][0] << 3;
                    dy = mapData[mapData.length - 1][1] << 3;
                    // && binds tighter than ||, so on difficulty 3 the wide window applies (20
                    // pixels above to 80 below the finish). Otherwise the window runs from 20
                    // above to 20 below. In both cases x must lie between 0 and 300 pixels right
                    // of the finish.
                    if (difficulty == 3 && carX >= 0 && carX <= dx + 300 && carY >= dy - 20 && carY <= dy + 80 || carX >= 0 && carX <= dx + 300 && carY >= dy - 20 && carY <= dy + 20) {
                        lastKey = checkpoint;
                        mapData[checkpoint][2 + car] = 0;
                    }
                } else if (difficulty < 2 && Math.abs(dx) <= 40 && Math.abs(dy) <= 90 && car == 0 && checkpoint >= mapData.length - 3) {
                    lastKey = checkpoint;
                    mapData[checkpoint][2 + car] = 0;
                } else if (Math.abs(dx) <= 70 + margin && Math.abs(dy) <= 20 + margin && car == 0 && checkpoint >= mapData.length - 2) {
                    lastKey = checkpoint;
                    mapData[checkpoint][2 + car] = 0;
                }
                // reach is gridData[car][3], which is also the rival's speed. A rival arrives when
                // both offsets are within one step; it then gets no step here and the loop moves
                // on to the next checkpoint.
                if (Math.abs(dx) <= reach && Math.abs(dy) <= reach && car != 0) {
                    mapData[checkpoint][2 + car] = 0;
                } else {
                    // Zeroing an axis that is already within reach makes a rival move straight
                    // along the other axis instead of diagonally.
                    if (Math.abs(dx) <= reach) {
                        dx = 0;
                    }
                    if (Math.abs(dy) <= reach) {
                        dy = 0;
                    }
                    // For the player the direction is its own heading gridData[0][2], not the
                    // vector to the checkpoint; only rivals steer toward it.
                    if (dx > 0 && dy > 0 && car > 0 || car == 0 && gridData[car][2] == 3) {
                        direction = 3;
                    } else if (dx > 0 && dy < 0 && car > 0 || car == 0 && gridData[car][2] == 1) {
                        direction = 1;
                    } else if (dx < 0 && dy > 0 && car > 0 || car == 0 && gridData[car][2] == 5) {
                        direction = 5;
                    } else if (dx < 0 && dy < 0 && car > 0 || car == 0 && gridData[car][2] == 7) {
                        direction = 7;
                    } else if (dx == 0 && dy < 0 && car > 0 || car == 0 && gridData[car][2] == 0) {
                        direction = 0;
                    } else if (dx == 0 && dy > 0 && car > 0 || car == 0 && gridData[car][2] == 4) {
                        direction = 4;
                    } else if (dx < 0 && dy == 0 && car > 0 || car == 0 && gridData[car][2] == 6) {
                        direction = 6;
                    } else if (dx > 0 && dy == 0 && car > 0 || car == 0 && gridData[car][2] == 2) {
                        direction = 2;
                    }
                    step = DIR_OFFSETS[direction];
                }
                // Rival cars pick a new speed after every third of the checkpoints
                if (car > 0 && mapData[checkpoint][2 + car] == 0 && gridData[car][4] > 0) {
                    ++gridData[car][11];
                    // With 30 checkpoints a rival changes speed after every 10 it reaches; [12]
                    // alternates 1, 2, 1, 2.
                    if (gridData[car][11] >= mapData.length / 3) {
                        gridData[car][11] = 0;
                        if (gridData[car][12] + 1 == 3) {
                            gridData[car][12] = 1;
                        } else {
                            ++gridData[car][12];
                        }
                        byte[] speeds;
                        if (gridData[car][12] == 1) {
                            speeds = CROSS_TABLE[gridData[0][10]];
                        } else if (gridData[car][12] == 1) {
                            speeds = DIAG_TABLE[gridData[0][10]];
                        } else {
                            speeds = ROW_TABLE[gridData[0][10]];
                        }
                        // The row comes from the player's [10] and the column from this rival's
                        // [10]; both must be 0 to 2.
                        gridData[car][3] = speeds[gridData[car][10]];
                    }
                }
                if (mapData[checkpoint][2 + car] == 0) {
                    continue;
                }
                break;
            }
        }
        // Without a step the car gets zero movement for this tick.
        if (step != null) {
            counters[0] = step[0];
            counters[1] = step[1];
        } else {
            counters[1] = 0;
            counters[0] = 0;
        }
        counters[2] = direction;
        counters[3] = checkpoint;
    }

    public void drawCarStatus(int car) {
        pollInput();
        if (car == 3) {
            return;
        }
        int[] carData = gridData[car];
        int offsetX = 20;
        int offsetY = 20;
        int frameWidth = 40;
        int frameHeight = 40;
        int spriteIndex;
        // Headings 1, 3 and 7 share one diagonal frame; 5 has its own.
        switch (carData[2]) {
            case 0:
            case 4:
                spriteIndex = 0;
                break;
            case 1:
            case 3:
            case 7:
                spriteIndex = 1;
                break;
            case 2:
            case 6:
                spriteIndex = 2;
                break;
            case 5:
            default:
                spriteIndex = 3;
        }
        Image sprite;
        // Each colour set holds four frames: 0 to 3, 5 to 8 and 9 to 12.
        if (gridData[car][10] == 0) {
            sprite = renderer.spriteFrames[spriteIndex];
        } else if (gridData[car][10] == 1) {
            sprite = renderer.spriteFrames[5 + spriteIndex];
        } else {
            sprite = renderer.spriteFrames[9 + spriteIndex];
        }
        int drawX = carData[0] - renderer.scrollX - offsetX;
        int drawY = carData[1] - renderer.scrollY - offsetY;
        if (carData[5] == 10 || carData[5] == 1 || carData[5] == 0 || carData[5] == 3) {
            switch (carData[2]) {
                case 0:
                case 1:
                case 2:
                case 5:
                    renderer.screenGraphics.setClip(drawX, drawY, frameWidth, frameHeight);
                    // Math.abs keeps the frame in 0..2 even after avoidCollision stores -5: -5 % 3
                    // is -2 in Java, so frame 2 is shown.
                    renderer.screenGraphics.drawImage(sprite, drawX - frameWidth * Math.abs(carData[7] % 3), drawY, 20);
                    renderer.screenGraphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
                    break;
                case 6:
                case 7:
                    renderer.drawImageClippedLeft(sprite, drawX, drawY, Math.abs(carData[7] % 3), frameWidth, frameHeight);
                    break;
                case 3:
                case 4:
                default:
                    renderer.drawImageClippedRight(sprite, drawX, drawY, Math.abs(carData[7] % 3), frameWidth, frameHeight);
            }
            if (carData[5] > 0 && carData[5] != 3 && carData[5] != 10) {
                // Only state 1 advances the frame: states 3 and 10 are excluded and state 0 fails
                // the > 0 test.
                carData[7] = Math.abs((carData[7] + 1) % 3);
            }
        }

        renderer.screenGraphics.setColor(0);
        renderer.screenGraphics.fillRect(0, canvas.screenHeight - 11, canvas.screenWidth, 11);
        renderer.screenGraphics.setColor(65280);
        // Draws one dot per slot from 2 down to [14]: a value of 0 shows three dots, 3 shows none.
        for (int slot = 2; slot >= gridData[0][14]; --slot) {
            renderer.screenGraphics.fillArc(canvas.screenWidth - 35 + 10 * slot, 2, 5, 5, 0, 360);
        }

        // Integer division rounds down: health 100 on difficulty 1 gives 100 / 40 * 4 = 8 pixels.
        int barWidth = gridData[0][4] / (difficulty == 1 ? 40 : 25) * 4;
        // Any positive health that rounds to 0 still shows 1 pixel. On difficulty 1 the test has
        // no > 0, so any value up to 40, zero included, gives 1.
        if (gridData[0][4] > 0 && gridData[0][4] <= 25 && difficulty != 1 || gridData[0][4] <= 40 && difficulty == 1) {
            barWidth = 1;
        }

        renderer.screenGraphics.setColor(16711680);
        renderer.screenGraphics.fillRect(29, canvas.screenHeight - 8, barWidth, 7);
        renderer.screenGraphics.setColor(65280);
        // Speed 7 gives 8 * (7 % 6) = 8 pixels.
        renderer.screenGraphics.fillRect(91, canvas.screenHeight - 8, 8 * (gridData[0][3] % 6), 7);
        if (gridData[0][14] < 3) {
            canvas.drawText("Nitro", canvas.screenWidth >> 1, 2, 35, 0);
        }

        // After this method the clip stays at the second icon's rectangle.
        renderer.screenGraphics.setClip(2, canvas.screenHeight - 10, 26, 10);
        renderer.screenGraphics.drawImage(renderer.spriteFrames[13], 2, canvas.screenHeight - 10, 20);
        renderer.screenGraphics.setClip(69, canvas.screenHeight - 10, 22, 10);
        renderer.screenGraphics.drawImage(renderer.spriteFrames[13], 43, canvas.screenHeight - 10, 20);
    }

    private byte isBlocked(int car, int x, int y) {
        // Checks only cars 0 to 2, each within 30 pixels on both axes.
        for (int other = 0; other < 3; ++other) {
            if (car != other) {
                int dx = x - gridData[other][0];
                int dy = y - gridData[other][1];
                if (Math.abs(dx) <= 30 && Math.abs(dy) <= 30) {
                    return 1;
                }
            }
        }
        return 0;
    }

    private byte avoidCollision(int car, int x, int y) {
        int pushX = 1;
        int pushY = 1;
        for (int other = 0; other < 3; ++other) {
            if (car != other) {
                int dx = x - gridData[other][0];
                int dy = y - gridData[other][1];
                int carDir = gridData[car][2];
                int otherDir = gridData[other][2];
                if (Math.abs(dx) <= 30 && Math.abs(dy) <= 30 && gridData[car][8] == 0) {
                    int rival;
                    if (other == 0 || car == 0) {
                        // The player touches a rival: the player is pushed aside
                        rival = other == 0 ? car : other;
                        if (carDir == otherDir) {
                            if (carDir == 2) {
                                pushX = gridData[0][0] - gridData[rival][0] > 0 ? 2 : -2;
                            } else if (carDir == 6) {
                                pushX = gridData[0][0] - gridData[rival][0] < 0 ? 2 : -2;
                            } else if (carDir == 1 || carDir == 0 || carDir == 7) {
                                pushY = gridData[0][1] - gridData[rival][1] < 0 ? 2 : -2;
                            } else if (carDir == 3 || carDir == 4 || carDir == 5) {
                                pushY = gridData[0][1] - gridData[rival][1] > 0 ? 2 : -2;
                            }
                        } else {
                            // With different headings the car is pushed back against its own step
                            // on both axes.
                            pushY = pushX = -2;
                        }
                        // The push uses the player's heading from before the turn below, so this
                        // line must stay ahead of that update.
                        int[] step = DIR_OFFSETS[gridData[0][2]];
                        ++gridData[rival][2];
                        // A speed of 0 would give a zero push, so it is raised to 1.
                        if (gridData[0][3] == 0) {
                            gridData[0][3] = 1;
                        }
                        // Turns the player one step clockwise, wrapping 7 to 0.
                        gridData[0][2] = (gridData[0][2] + 1) % 8;
                        dx = step[0] * gridData[0][3] * pushX;
                        dy = step[1] * gridData[0][3] * pushY;
                        x = gridData[0][0] + dx;
                        y = gridData[0][1] + dy;
                        int direction = getDirection(dx, dy);
                        byte areaBlocked = isAreaFree(0, x, y, direction);
                        // The pushed position is kept only if tiles and other cars leave room; the
                        // cooldown and state below are set either way.
                        if (areaBlocked == 0 && isBlocked(0, x, y) == 0) {
                            gridData[0][0] = x;
                            gridData[0][1] = y;
                        }
                        // Handling needs [8] to be 0, so this car is skipped for collisions until
                        // [8] is back at 0.
                        gridData[0][8] = 100;
                        gridData[0][5] = 3;
                    }
                    if (car > 0 && other > 0) {
                        // Two rivals touch: the first one turns and is pushed away
                        rival = other;
                        if (carDir == otherDir) {
                            if (carDir == 2) {
                                pushX = gridData[car][0] - gridData[rival][0] > 0 ? 3 : -3;
                            } else if (carDir == 6) {
                                pushX = gridData[car][0] - gridData[rival][0] < 0 ? 3 : -3;
                            } else if (carDir == 1 || carDir == 0 || carDir == 7) {
                                pushY = gridData[car][1] - gridData[rival][1] < 0 ? 3 : -3;
                            } else if (carDir == 3 || carDir == 4 || carDir == 5) {
                                pushY = gridData[car][1] - gridData[rival][1] > 0 ? 3 : -3;
                            }
                        } else {
                            pushY = pushX = -4;
                        }
                        // Stores -5 as the animation frame, which drawCarStatus shows as frame 2.
                        gridData[car][7] = -5;
                        gridData[car][2] = (gridData[car][2] + 1) % 8;
                        gridData[other][7] = 0;
                        int[] step = DIR_OFFSETS[gridData[car][2]];
                        dx = step[0] * gridData[car][3] * pushX;
                        dy = step[1] * gridData[car][3] * pushY;
                        x = gridData[car][0] + dx;
                        y = gridData[car][1] + dy;
                        int direction = getDirection(dx, dy);
                        byte areaBlocked = isAreaFree(car, x, y, direction);
                        if (isBlocked(car, x, y) == 0 && areaBlocked == 0) {
                            gridData[car][0] = x;
                            gridData[car][1] = y;
                        }
                        gridData[car][8] = 100;
                        gridData[other][8] = 100;
                        gridData[car][5] = 3;
                        gridData[other][5] = 3;
                    }
                    // Only the first touching car is handled per call.
                    return 1;
                }
            }
        }
        return isBlocked(car, gridData[car][0], gridData[car][1]) != 0 ? (byte) 1 : 0;
    }

    /**
     * Checks the tiles in front of a car moving in the given direction.
     *
     * @return 0 if the area is free, 1 if it is off the map or hits a solid tile
     */
    private byte isAreaFree(int car, int x, int y, int direction) {
        int boxWidth = 20;
        int boxHeight = 20;
        int tileCount = renderer.tileIndexMap.length;
        // Optional rectangle inside the area that is not checked
        int skipHeight = -1;
        int skipWidth = -1;
        int checkLeft = -1;
        int skipLeft = -1;
        int left;
        int right;
        int top;
        int bottom;
        switch (direction) {
            case 0:
            case 4:
                left = x - boxWidth / 2;
                right = x + boxWidth / 2;
                // For direction 0 at (100, 100) the box covers columns 90 to 110 and rows 79 to
                // 96, a strip just above the car.
                top = direction == 0 ? y - 4 - boxHeight / 2 - 7 : y + 4;
                bottom = direction == 0 ? y - 4 : y + 4 + boxHeight / 2 + 7;
                break;
            case 1:
            case 7:
                left = direction == 1 ? x - boxWidth / 5 + 2 : x - boxWidth / 2 - 9;
                right = direction == 1 ? x + boxWidth / 2 + 9 : x + boxWidth / 5 - 3;
                top = y - 7 - boxHeight / 2 - 2;
                bottom = y - 3;
                skipLeft = direction == 1 ? (left + right) / 2 + 1 : (left + right) / 2 - 3 - 10;
                // checkLeft holds the top row of the skipped rectangle.
                checkLeft = top;
                skipWidth = 11;
                skipHeight = 9;
                break;
            case 2:
            case 6:
                left = direction == 2 ? x + 4 : x - 7 - boxWidth / 2 - 5;
                right = direction == 2 ? x + 4 + boxWidth / 2 + 5 : x - 7;
                top = y - boxWidth / 2 - 4;
                bottom = y + boxWidth / 2 + 4;
                break;
            case 3:
            // Direction 5 and -1 (a zero vector) both fall here and get the lower-left box.
            default:
                left = direction == 3 ? x - boxWidth / 5 + 2 : x - boxWidth / 2 - 10;
                right = direction == 3 ? x + boxWidth / 2 + 10 : x + boxWidth / 5 - 2;
                top = y + 3;
                bottom = direction == 3 ? y + 7 + boxHeight / 3 + 4 : y + 7 + boxHeight / 3 + 4;
                skipLeft = direction == 3 ? (left + right) / 2 + 1 : (left + right) / 2 - 10;
                checkLeft = (top + bottom) / 2 - 2;
                skipWidth = 11;
                skipHeight = 11;
        }

        // The whole box must lie inside the map in pixels (tiles times 8); any part outside counts
        // as blocked.
        if (left >= 0 && top >= 0 && right < renderer.mapWidthTiles << 3 && bottom < renderer.mapHeightTiles << 3) {
            for (int row = top; row <= bottom; ++row) {
                for (int col = left; col <= right; ++col) {
                    if (skipLeft > -1 && col >= skipLeft && col <= skipLeft + skipWidth && row >= checkLeft && row <= checkLeft + skipHeight) {
                        continue;
                    }

                    // Pixels to 8-pixel tiles, row-major: col 20, row 17 on a 64-wide map gives 2
                    // + 2 * 64 = 130.
                    int tileIndex = (col >> 3) + (row >> 3) * renderer.mapWidthTiles;
                    if (tileIndex > -1 && tileIndex < tileCount) {
                        // Only the low 12 bits give the tile; tiles above 37 are solid.
                        if ((renderer.tileIndexMap[tileIndex] & 4095) > 37) {
                            return 1;
                        }
                    } else {
                        return 1;
                    }
                }
            }

            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Reads the map size as two powers of two, then the tile indices.
     */
    public void loadMap(DataInputStream dis) throws IOException {
        // Each size byte is an exponent: 6 gives 64 tiles, which is 512 pixels after the shift by
        // 3. An exponent of 15 or more no longer fits the short.
        short width = (short) (1 << dis.readUnsignedByte());
        short height = (short) (1 << dis.readUnsignedByte());
        renderer.mapWidthTiles = (short) width;
        renderer.mapHeightTiles = (short) height;
        renderer.spareInt1 = width;
        renderer.spareInt2 = height;
        renderer.spareInt3 = width << 3;
        renderer.spareInt4 = height << 3;
        // Reads exactly width * height tile indices in the row-major order isAreaFree uses.
        renderer.tileIndexMap = GameScreen.readShorts(dis, width * height);
    }
}
