import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class findTrack extends MIDlet implements Runnable {

	public static int currentMode = findTrack.DIR_DOWN;
	public int[][] grid;
	public MusicPlayer sound;
	public byte[][] CROSS_TABLE = {{1, 3, 3}, {3, 1, 3}, {3, 3, 1}};
	public long[] frameTimes;
	public long[][] bestTimes;
	public long startTime;
	public int[][][] frames;
	public GameScreen canvas;
	public long frameStart;
	public ScrollingTileMap renderer = null;
	public int selection = -1;
	public static Image[] images;
	public boolean hitLeft = false;
	public int blinkCounter;
	public int aimMode;
	public int tickCount;
	public int column;
	public int pointerY;
	public int dx;
	public boolean assetsLoaded;
	public int goalIndex;
	public String statusText;
	public int row;
	public int flag;
	public boolean hitWindowOpen;
	public boolean blink;
	public int blinkSource;
	public int targetScore;
	public int bestScore;
	public int timeLimit;
	public int BOTTOM_BOUND;
	public int LEFT_BOUND;
	public int cursor;
	public int cursorStep;
	public boolean kickedLeft;
	public boolean kickedRight;
	public int fade;
	public boolean goalScored;
	public int bodyOffsetX;
	public int bodyOffsetY;
	public int secondTimer;
	public int ammoReserve;
	public int speed;
	public int trailLength;
	public boolean inverted;
	public int zoom;
	public int pieceX;
	public int cameraOffsetX;
	public int pieceOffset;
	public Random randC;
	public int[] xs;
	public int[] ys;
	public int moveTimer;
	public int maxCombo;
	public int multiplierStep;
	public int nextMove;
	public int leftShift;
	public int rightShift;
	public int shiftStep;
	public int warning;
	public int shiftTotalRight;
	public int barLeft;
	public int safeMoveA;
	public int safeMoveB;
	public int resetCounter;
	public boolean moving;
	public int fallSpeed;

	public void resetState() {
		column = 0;
		blink = false;
		cursorStep = 8;
		speed = 6;
		maxCombo = 3;
		trailLength = 0;
		multiplierStep = 1;
		cursor = 0;
		fallSpeed = 0;
		bodyOffsetX = 0;
		bodyOffsetY = 0;
		leftShift = 0;
		rightShift = 0;
		shiftTotalRight = 0;
		barLeft = 0;
		aimMode = 1;
		hitWindowOpen = false;
		kickedLeft = false;
		kickedRight = false;
		moving = false;
		goalScored = false;
		inverted = false;
		ammoReserve = 0;
		dx = 0;
		pointerY = 0;
		resetCounter = 0;
		fade = 0;
		secondTimer = 0;
		flag = 0;
		statusText = "";
		// Only the first 6 entries are cleared, because speed was just set to 6.
		for (int i = 0; i < speed; i++) {
			xs[i] = 0;
			ys[i] = 0;
		}
	}

	/**
	 * A move is chosen only when moveTimer is exactly 10 and no file is flying. Every other call
	 * returns 3, which updateMove ignores. A 2 lowers rightShift and a 5 raises leftShift.
	 */
	public int pickMove(final int level, final int moveTimer) {

		int moves = 10;   // default
		if (moveTimer == 10 && !moving) {

			if (level < 3) {
				moves = 8;
			}
			if (level == 3) {
				moves = 7;
				safeMoveA = 1;
				safeMoveB = 5;
			}
			if (level == 4) {
				safeMoveA = 1;
				safeMoveB = 3;
				moves = 6;
			}

			// The remainder of nextInt can be negative, so abs keeps the result in 0..moves-1.
			nextMove = Math.abs(randC.nextInt() % moves);

			final int ranNm = nextMove;

			// With no lean, the move is forced. At cursor == timeLimit it is 2, at -timeLimit it
			// is 5, and otherwise the lower half of the range gives 2 and the upper half gives 5.
			if (leftShift == 0 && rightShift == 0) {
				if (Math.abs(cursor) == timeLimit) {
					if (cursor == timeLimit) {
						return 2;
					}
					if (cursor == -timeLimit) {
						return 5;
					}
				} else {
					if (nextMove < moves / 2) {
						return 2;
					}
					return 5;
				}
			}

			if (ranNm == 2
					|| ranNm == 5
					|| ranNm == 0
					|| ranNm == safeMoveA
					|| (ranNm == safeMoveB
					&& (!kickedLeft || !kickedRight)
					&& level < 5)) {

				if (cursor < 0 || cursor > 0) {
					// These repeat the move that matches the current lean. xs needs at least speed
					// entries, and speed can reach 20.
					if (rightShift < 0 || xs[speed - 1] < 0) {
						return 2;
					}
					if (leftShift > 0 || xs[speed - 1] > 0) {
						return 5;
					}
				}
				if (cursor == 0) {
					if (rightShift < 0 || xs[speed - 1] < 0) {
						return 2;
					}
					if (leftShift > 0 || xs[speed - 1] > 0) {
						return 5;
					}
				}
			}

			if (level > 4 && (!kickedLeft || !kickedRight)) {
				if (cursor < 0 || cursor > 0) {
					if (rightShift < 0 || xs[speed - 1] < 0) {
						return 2;
					}
					if (leftShift > 0 || xs[speed - 1] > 0) {
						return 5;
					}
				}
				if (cursor == 0) {
					if (rightShift < 0 || xs[speed - 1] < 0) {
						return 2;
					}
					if (leftShift > 0 || xs[speed - 1] > 0) {
						return 5;
					}
				}
			}

			return ranNm;

		}
		return 3;
	}

	public void pauseApp() {

		// On the menu, firstFrame is set before sound stops and the round finishes.
		if (canvas.menuState == 0) {
			canvas.firstFrame = 1;
		}
		sound.stopAll();
		finishRound();

	}

	public void paintScreen(Graphics g) {

		switch (aimMode) {
		case 1:
			paintFrame(g);
			break;

		case 2:
			g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
			// row selects one of five result messages, texts 93..97.
			if (row > 4)
				row = 0;
			canvas.drawMenuText(93 + row, canvas.screenWidth,
					(canvas.screenHeight / 12), 20, 0x11);

			canvas.drawText(canvas.texts[41] + " " + ammoReserve,
					canvas.screenWidth / 2, canvas.screenHeight / 2, 0x11, 0);
			canvas.drawText(canvas.texts[128], canvas.screenWidth / 2,
					(2 * canvas.screenHeight) / 3, 0x11, 0);

			break;

		default:
			break;
		}
	}

	public void drawBlink(Graphics graphics, int source) {
	}

	public void paintFrame(Graphics graphics) {
		try {
			ScrollingTileMap.screenGraphics.setClip(0, 0,
					canvas.screenWidth, canvas.screenHeight);
			// pointerY selects background frame 0..3 and is reset when it reaches 4 below.
			graphics.drawImage(images[0 + (pointerY / 1)], canvas.screenWidth / 2, 0, Graphics.TOP | Graphics.LEFT);
			renderer.drawImageClippedRight(images[0 + (pointerY / 1)], 0, 0, 0, canvas.screenWidth / 2, canvas.screenHeight);
			if (blink) {
				drawBlink(graphics, blinkSource);
			}
			if (!hitWindowOpen) {

				fade = 0;
				pointerY = 0;

			} else {
				if (!goalScored) {
					pointerY++;
					secondTimer++;
				}
			}

			updateMove();
			// animation
			if (pointerY % 1 == 0 && !goalScored) {
				if (kickedRight) {
					if (fade == 0) {
						bodyOffsetX = 4;
						bodyOffsetY = 4;
						cursorStep = 110;
					} else if (fade == 1) {
						bodyOffsetX = 6;
						bodyOffsetY = 2;
						// Each kick step moves the character 6 px and leans the stack toward the
						// kick.
						cursor += 6;
						cursorStep = 111;
						adjustShiftAlt(false);
						shiftColumns(1);
					} else {

						kickedRight = false;
						fade = 2;
					}
				}
				if (kickedLeft) {
					if (fade == 0) {
						bodyOffsetX = 0;
						bodyOffsetY = 3;
						cursorStep = 10;
					} else if (fade == 1) {
						bodyOffsetX = -2;
						bodyOffsetY = 2;

						cursorStep = 11;
						cursor -= 6;
						adjustShift(false);
						shiftColumns(-1);
					} else {
						kickedLeft = false;
						fade = 0;
					}

				}
				if (!kickedRight) {
					if (!kickedLeft) {
						if (fade == 0) {
							bodyOffsetX = 0;
							bodyOffsetY = 0;
							cursorStep = 8;
						} else if (fade == 1) {
							bodyOffsetX = 1;
							bodyOffsetY = 1;
							cursorStep = 9;
						} else if (fade == 2) {

							bodyOffsetX = 4;
							bodyOffsetY = 0;

							cursorStep = 108;
						} else if (fade == 3) {

							bodyOffsetX = 4;
							bodyOffsetY = 0;

							cursorStep = 109;
						}

					}
				}

				fade++;
				if (fade > 3) {

					fade = 0;
				}

			}
			if (goalScored) {
				kickedLeft = false;
				kickedRight = false;
				// dx counts frames since the goal. On the second frame fade restarts, so the end
				// poses begin at 0.
				if (dx++ == 1)
					fade = 0;
				blinkCounter++;
				if (blinkCounter % 1 == 0) {
					if (cursor > timeLimit) {
						if (fade == 0) {
							cursorStep = 13;
						} else if (fade == 1) {
							cursorStep = 12;
						} else if (fade == 2) {
							cursorStep = 12;
						} else if (fade >= 6) {
							cursorStep = 12;
							goalScored = false;
							aimMode = 2;
							canvas.setSoftKeyMode(3);
							row++;
							hitWindowOpen = false;
							finishRound();
							canvas.clearKeys();

						}
					}

					else if (cursor < -timeLimit) {
						if (fade == 0) {
							cursorStep = 113;
						}
						if (fade == 1) {
							cursorStep = 12;
						} else if (fade == 2) {
							cursorStep = 12;
						} else if (fade >= 6) {
							cursorStep = 12;
							goalScored = false;
							aimMode = 2;
							canvas.setSoftKeyMode(3);
							row++;

							hitWindowOpen = false;
							finishRound();
							canvas.clearKeys();

						}
					} else {
						if (fade == 0) {
							cursorStep = 10;

						}
						if (fade == 1) {
							cursorStep = 10;
						} else if (fade == 2) {
							cursorStep = 12;
						} else if (fade >= 6) {
							cursorStep = 12;

							aimMode = 2;
							canvas.setSoftKeyMode(3);
							row++;

							hitWindowOpen = false;
							finishRound();
							canvas.clearKeys();

						}
					}
					fade++;
				}
			}

			paintOverlay(graphics);
			if (goalScored) {
				if (fade > 2)
					cursorStep = 12;
			}
			// Values above 100 draw images[cursorStep - 100] through renderer. Poses 8..13 and
			// 108..113 both use slots 8..13.
			if (cursorStep > 100) {

				renderer.drawImageClippedRight(images[cursorStep - 100], BOTTOM_BOUND + (cursor), LEFT_BOUND, 0, 62, 90);
			} else {

				graphics.drawImage(images[cursorStep], BOTTOM_BOUND + (cursor), LEFT_BOUND, Graphics.TOP | Graphics.LEFT);

			}

			trailLength = (speed % 2 == 0) ? 1 : 0;
			drawStack(graphics, goalScored, blinkCounter, fade);
			if (moving) {

				if (!goalScored) {

					if (!inverted) {
						paintLayer(graphics, trailLength);

					}
				}
			}
			// 15 frames make one meter, and every 12 meters a file flight starts.
			if (secondTimer >= 15) {

				ammoReserve++;
				secondTimer = 0;
				if (ammoReserve % 12 == 0) {

					moving = true;
					blink = true;

				}
			}

			if (pointerY >= 4) {
				resetCounter = 0;
				pointerY = 0;

			}

			if (blinkCounter >= 4) {
				blinkCounter = 0;
			}

		} catch (Exception var5) {

		}

		if (ammoReserve <= 1) {

			canvas.drawText(" " + ammoReserve + " Meter", (canvas.screenWidth) / 2, canvas.screenHeight - 24, 0x11, 0);

		} else {

			canvas.drawText(" " + ammoReserve + " Meters", (canvas.screenWidth) / 2, canvas.screenHeight - 24, 0x11, 0);

		}

		if (!goalScored) {
			if (goalIndex == 1) {
				if (bestScore == 0) {
					statusText = canvas.texts[89];
				}
				else if (bestScore == 1) {
					statusText = canvas.texts[90];

				}

			}
			else if (goalIndex == 3) {
				if (bestScore == 0) {
					statusText = canvas.texts[91];

				}
				else if (bestScore == 1) {
					statusText = canvas.texts[92];

				}

			}
		} else {

			statusText = "";
		}
		// A status message stays for 10 frames. bestScore then flips, so the next message of the
		// same kind uses the other text.
		if (goalIndex != 0) {
			targetScore++;

			if (targetScore <= 10) {
				canvas.drawText(statusText,
						canvas.screenWidth / 2,
						24,
						0x11, 0);

				if (targetScore >= 10) {
					statusText = "";
					goalIndex = 0;
					targetScore = 0;
					if (bestScore == 0) {
						bestScore = 1;

					} else {
						bestScore = 0;

					}

				}
			}
		}

		// countdown before the run starts
		if (!hitWindowOpen) {
			statusText = " ";
			// Labels change every 10 frames. At 50 the run opens and the looping track starts.
			tickCount++;
			if (tickCount == 10)
				statusText = "3";
			else if (tickCount == 20)
				statusText = "2";
			else if (tickCount == 30)
				statusText = "1";
			else if (tickCount == 40)
				statusText = "Go";

			canvas.drawText(statusText,
					canvas.screenWidth / 2,
					24,
					0x11, 0);
			if (tickCount >= 50) {

				tickCount = 0;

				hitWindowOpen = true;
				statusText = "";
				startGame();
				sound.playLoop(1, -1);

			}

		}

	}

	// draws the stack of files carried by the character
	public void drawStack(Graphics g, boolean scrolling, int scrollOffset, int pattern) {

		int baseFrame = 3;
		int rowStep = 0;
		int baseX = 74 + bodyOffsetX + cursor;
		int baseY = 100 + bodyOffsetY;
		int spread = 0;
		int drop = 0;
		if (dx <= 1) {
			pattern = 0;
		}
		if (rightShift == 0 && leftShift == 0) {
			// With no lean on either side, the offsets are zeroed and resetCounter is cleared so
			// ys is recomputed on the next shift.
			for (int i = speed - 1; i >= 0; i--) {
				xs[i] = 0;
				ys[i] = 0;
				resetCounter = 0;
			}
		}
		if (!scrolling) {
			int rise = 2;
			for (int i = 0; i < speed; i++) {
				// Files rise 2 px each. Even files use frame 4 and sit one pixel higher.
				int frame = i % 2 == 0 ? 4 : 0;
				g.setClip(baseX + xs[i], baseY - (i * rise + frame / 4), 24, 18);
				g.drawImage(images[14], baseX - 24 * frame + xs[i], baseY - (i * rise + frame / 4), Graphics.TOP | Graphics.LEFT);
			}
		} else {
			if (pattern == 0) {
				spread = 5;
				rowStep = 4;
				drop = 0;
			} else if (pattern == 1) {
				spread = 9;
				drop = 15;
				rowStep = 4;
			} else if (pattern == 2) {
				spread = 12;
				rowStep = 1;
				drop = 40;
			} else if (pattern >= 3) {
				spread = 15;
				drop = 40;
				rowStep = 1;
			}
			for (int i = 0; i < speed; i++) {
				int side = i % 2 == 0 ? 1 : -1;
				g.setClip(baseX + xs[i] + drop % speed * -side + spread * side, baseY + i * rowStep + drop, 24, 18);
				g.drawImage(images[14],
						baseX + xs[i] + drop % speed * -side + spread * side - 24 * (baseFrame + (i + 4) % 7 * side),
						baseY + i * rowStep + drop, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	// moving animation for the pieces
	public void paintLayer(Graphics g, int type) {

		if (pointerY % 1 == 0) {
			zoom++;
		}
		if (type == 1) {
			if (zoom == 0) {
				pieceX = canvas.screenWidth - 30;
				cameraOffsetX = 55;
				pieceOffset = 6;
			} else if (zoom == 1) {
				pieceX = cursor + canvas.screenWidth - 50 + ((xs[speed - 2]));
				cameraOffsetX = 55;
				pieceOffset = 5;
			} else if (zoom == 2) {
				pieceX = cursor + canvas.screenWidth - 60 + ((xs[speed - 2]));
				cameraOffsetX = 60;
				pieceOffset = 5;
			} else if (zoom == 3) {
				pieceX = cursor + canvas.screenWidth - 60 + ((xs[speed - 2]));
				cameraOffsetX = 60;
				pieceOffset = 5;
			}
		} else {
			if (zoom == 0) {
				pieceX = 10;
				cameraOffsetX = 55;
				pieceOffset = 1;
			} else if (zoom == 1) {
				pieceX = 30 + ((xs[speed - 2]));
				cameraOffsetX = 55;
				pieceOffset = 2;
			} else if (zoom == 2) {
				pieceX = 40 + ((xs[speed - 2]));
				cameraOffsetX = 60;
				pieceOffset = 2;
			} else if (zoom == 3) {
				pieceX = 40 + ((xs[speed - 2]));
				cameraOffsetX = 60;
				pieceOffset = 2;
			}
		}

		g.setClip(pieceX, cameraOffsetX - speed, 24, 18);
		g.drawImage(images[14], pieceX - 24 * pieceOffset, cameraOffsetX - speed, Graphics.TOP | Graphics.LEFT);

		// end of the trajectory
		if (zoom == 3) {
			zoom = 0;
			moving = false;
			if (!inverted)
				speed++;

			// Growth stops at 20 files. Setting inverted also stops paintFrame from starting
			// further flights.
			if (speed >= 20) {
				inverted = true;
				speed = 20;
				multiplierStep = 6;
			} else {
				// Every second file raises multiplierStep (at most 5) and maxCombo (at most 10).
				// This lowers the warning limits and raises shiftStep.
				if (speed % 2 == 0) {
					if (multiplierStep++ > 5) {
						multiplierStep = 5;
					}
					maxCombo++;
					if (maxCombo >= 10)
						maxCombo = 10;
				}
			}

			if (type == 1) {

				if (leftShift > 0) {
					leftShift -= 6;
					barLeft -= shiftStep;
				} else {
					if (rightShift > 0) {

					} else {
						rightShift -= 6;
						shiftTotalRight -= shiftStep;
					}

				}
				applyShift(maxCombo, -1);

			} else {

				if (rightShift < 0) {
					rightShift += 6;
					shiftTotalRight += shiftStep;
				} else {
					if (leftShift >= 0) {
						leftShift += 6;
						barLeft += shiftStep;
					}
				}
				applyShift(maxCombo, 1);
			}
			// fall motion
			for (int i = speed - 1; i >= 1; i--) {
				xs[i] = xs[i - 1];
				xs[0] = 0;
			}
		}
	}

	public void updateMove() {

		moveTimer++;
		// multiplierStep serves as the level passed to pickMove.
		nextMove = pickMove(multiplierStep, moveTimer);

		if (nextMove == 2) {
			if (!moving && hitWindowOpen) {
				applyShift(maxCombo, -1);
				adjustShift(true);
			}
			nextMove = 3;

		}
		else {
			if (nextMove == 5) {
				if (!moving && hitWindowOpen) {
					applyShift(maxCombo, 1);
					adjustShiftAlt(true);
				}
				nextMove = 3;

			}

		}
		// moveTimer cycles from 1 to 21, so a move is picked about once every 21 frames.
		if (moveTimer > 20) {
			moveTimer = 0;
		}

		// Leaving the ±timeLimit range ends the run. The same flag is set when the stack topples.
		if (Math.abs(cursor) > timeLimit && !goalScored) {

			goalScored = true;

			sound.playTrack(0);
		}

		if (goalScored) {
			for (int i = speed - 1; i >= 0; i--) {
				xs[i] = 0;

			}
		}

	}

	public void adjustShift(boolean value) {

		if (value) {
			rightShift -= 6;
			shiftTotalRight -= shiftStep;
		}
		else {
			if (rightShift < 0) {
				rightShift += 6;
				if (rightShift == 0)
					goalIndex = 1;
				shiftTotalRight += shiftStep;
			} else {
				leftShift += 6;
				barLeft += shiftStep;
			}

		}

		// maxCombo must stay above 1 or this divides by zero, and the exception ends the frame in
		// paintFrame's catch. maxCombo 3 gives a limit of 10/2*6 = 30, and maxCombo 10 gives 1*6 =
		// 6.
		if (leftShift < (10 / (maxCombo - 1)) * 6 && warning == 1) {
			warning = 0;
		} else if (rightShift > -((10 / (maxCombo - 1)) * 6) && warning == 1) {
			warning = 0;

		}
		// warning acts as a latch. goalIndex 3 is raised once when a side reaches the limit, and
		// again only after warning has been cleared above.
		if (leftShift >= (10 / (maxCombo - 1)) * 6 && warning == 0) {
			warning = 1;
			goalIndex = 3;
		} else
		if (rightShift <= -((10 / (maxCombo - 1)) * 6) && warning == 0) {
			warning = 1;
			goalIndex = 3;

		}
		// Each lean counter is capped at six steps of 6, that is ±36.
		if (rightShift <= -(6 * 6)) {

			rightShift = -(6 * 6);
		}
		if (leftShift >= (6 * 6)) {

			leftShift = (6 * 6);
		}

	}

	public void adjustShiftAlt(boolean leftRight) {

		if (leftRight) {

			leftShift += 6;
			barLeft += shiftStep;
		}
		else {
			if (leftShift > 0) {
				leftShift -= 6;
				if (leftShift == 0)
					goalIndex = 1;
				barLeft -= shiftStep;

			} else {
				rightShift -= 6;
				shiftTotalRight -= shiftStep;

			}
		}
		// This divides by maxCombo itself, not maxCombo - 1, so the same maxCombo gives a lower
		// limit than adjustShift: 3 gives 10/3*6 = 18.
		if (leftShift < (10 / maxCombo) * 6 && warning == 1) {
			warning = 0;
		} else if (rightShift > -((10 / maxCombo) * 6) && warning == 1) {
			warning = 0;

		}
		if (leftShift >= (10 / maxCombo) * 6 && warning == 0) {
			warning = 1;
			goalIndex = 3;

		} else if (rightShift <= -((10 / maxCombo) * 6) && warning == 0) {
			warning = 1;
			goalIndex = 3;

		}

		if (leftShift >= (6 * 6)) {

			leftShift = (6 * 6);
		}
		if (rightShift <= -(6 * 6)) {

			rightShift = -(6 * 6);
		}

	}

	// draws the balance bar at the top of the screen
	public void paintOverlay(Graphics graphics) {

		// shiftStep is also read by adjustShift, adjustShiftAlt and paintLayer, so they see a new
		// maxCombo only after this has run. The steps are 3→9, 4→14, 5→18, 6 or 7→24, and 8 or
		// more→36.
		if (maxCombo == 3) {
			shiftStep = 9;
		} else if (maxCombo == 4) {
			shiftStep = 14;
		} else if (maxCombo == 5) {
			shiftStep = 18;
		} else if (maxCombo == 6 || maxCombo == 7) {
			shiftStep = 24;
		} else if (maxCombo >= 8) {
			shiftStep = 36;
		}

		// During play each half of the bar stops at 65 px. After a goal, the half on the side the
		// cursor left by is filled to 72.
		if (barLeft >= 65 && !goalScored) {
			barLeft = 65;
			shiftTotalRight = 0;
		} else
		if (barLeft >= 68 || (cursor > 0 && goalScored && shiftTotalRight >= 0)) {

			barLeft = 72;
			shiftTotalRight = 0;
		}
		if (shiftTotalRight <= -65 && !goalScored) {
			barLeft = 0;
			shiftTotalRight = -65;

		} else if (shiftTotalRight <= -65 || (cursor < 0 && goalScored && barLeft <= 0)) {
			barLeft = 0;
			shiftTotalRight = -72;
		}

		// A side whose lean counter is 0 shows no red. rightShift is checked first.
		if (rightShift == 0) {
			shiftTotalRight = 0;

		} else if (leftShift == 0) {
			barLeft = 0;

		}

		graphics.setColor(0, 0, 0);
		graphics.fillRect(4 + 84, 5, 4, 8);
		graphics.fillRect(0, 0, 44 * 4, 40);
		graphics.setColor(0, 0x99, 0);
		graphics.fillRect(16, 5, 18 * 4 + 2, 8);
		graphics.setColor(0, 0xcc, 0xff);
		graphics.fillRect(88 + 4, 5, 18 * 4 + 2, 8);
		graphics.setColor(0xff, 0, 0);

		graphics.fillRect(90 + 2, 6, barLeft, 6);
		graphics.setColor(0xff, 0, 0);
		// shiftTotalRight is never positive, so this bar grows leftwards from x 90.
		graphics.fillRect(90 + shiftTotalRight, 6, 0 - shiftTotalRight, 6);

	}

	public void shiftColumns(int direction) {
		resetCounter++;
		for (int i = speed - 1; i >= 0; i--) {
			if (resetCounter == 1) {
				// ys is filled only on the first shift after resetCounter was cleared. maxCombo 3
				// with speed 6 gives 0,0,1,1,2,2, so higher files slide further.
				ys[i] = (maxCombo * i) / speed;

			}
		}
		for (int i = speed - 1; i >= 0; i--) {
			if (direction == 0) {
				xs[i] = xs[i];

			} else {
				xs[i] = xs[i] - (ys[i] * direction);
			}

		}
		for (int i = speed - 1; i >= 0; i--) {
			// xs[0] is only ever assigned 0 or changed by 0, so this compares each file's offset
			// with 15. The first file to reach it topples the stack.
			if ((Math.abs(xs[i]) - xs[0]) >= 15 && !goalScored) {
				goalScored = true;
				System.out.println(cursor);
				sound.playTrack(0);

			}
		}
		if (goalScored) {
			for (int i = speed - 1; i >= 0; i--) {
				xs[i] = 0;
			}
		}

	}

	/**
	 * The maxCombo parameter hides the field. File i gets d*(maxCombo*i/speed) added, so maxCombo
	 * 3, speed 6, d 1 adds 0,0,1,1,2,2.
	 */
	public void applyShift(int maxCombo, int d) {

		resetCounter++;
		for (int i = speed - 1; i >= 0; i--) {
			if (resetCounter == 1) {
				ys[i] = (maxCombo * i) / speed;
			}

			xs[i] += d * (((maxCombo * i) / speed));
		}

		for (int i = speed - 1; i >= 0; i--) {
			if ((Math.abs(xs[i]) - xs[0]) >= 15 && !goalScored) {
				goalScored = true;

				sound.playTrack(0);

			}
		}

		if (goalScored) {
			for (int i = speed - 1; i >= 0; i--) {
				xs[i] = 0;

			}
		}

	}

	public void startRound() {

		// images is static, so later calls return here before resetState and leave play state as
		// it was.
		if (images != null) {
			return;
		}

		images = new Image[16];
		// Any failed load skips the images after it. Slots 4..7 and 15 are never filled.
		try {
			for (int k = 0; k < 4; k++) {
				images[k] = Image.createImage("/stack/bg" + (k + 1) + ".png");
			}

			for (int p = 8; p < 13; p++) {
				images[p] = Image.createImage("/stack/character" + (p - 7) + ".png");
			}

			images[13] = Image.createImage("/stack/character6.png");
			images[14] = Image.createImage("/stack/files.png");

		}
		catch (Exception var3) {
		}

		resetState();
		assetsLoaded = true;

	}

}
