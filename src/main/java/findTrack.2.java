import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet's game thread. run() shows the intro, then loops menu, game and cleanup until running
 * is cleared. Each frame draws into renderer.screenGraphics, then repaint and serviceRepaints; in
 * MIDP, serviceRepaints waits for the pending paint to finish.
 */
public class findTrack extends MIDlet implements Runnable {
  /**
   * The mode values double as the game-select row (rows 0..5 become currentMode), the MusicPlayer
   * and playMusic argument, and the bestScores row, so they must keep matching the menu order of
   * texts 12..17.
   */
  public static int MODE_CHALLENGE = 1;
  public static int MODE_THROW = 3;
  public static int MODE_GOLF = 2;
  public static int MODE_DUNK = 0;
  public static int MODE_SHOOTOUT = 5;
  public static int MODE_FREEKICK = 4;
  public static int MODE_MENU = 6;
  public static int currentMode = findTrack.MODE_GOLF;
  public Player musicPlayer;
  public int[][] levelGrid;
  public MusicPlayer sound;

  // row,col
  public byte[][] CROSS_TABLE = { { 1, 3, 3 }, { 3, 1, 3 }, { 3, 3, 1 } };
  public byte[][] DIAG_TABLE = { { 1, 4, 4 }, { 4, 1, 4 }, { 4, 4, 1 } };
  public byte[][] ROW_TABLE = { { 1, 3, 3 }, { 3, 1, 3 }, { 4, 3, 1 } };

  // look up table for turning
  public byte[][] TURN_TABLE = { { 0, 0, 1, 2, 3, 4 }, { 0, 0, 1, 1, 3, 2 }, { 0, 0, 1, 2, 1, 4 } };

  public long[] recordTimes;
  public long[][] recordTable;
  public long startTime;
  public long endTime;
  public int[][][] scoreTables;
  public int[][] scoreRows;
  public int musicOn2 = 1;
  public int musicOn = 0;
  public GameScreen screen;
  public boolean running = false;
  public long elapsedTime;
  public int angle = 233;
  public ScrollingTileMap renderer = null;
  public int newEntry = -1;
  public static int[][] bestScores;
  public static Image[] images;
  public int targetColumn = 110;
  public int targetRow = 365;
  private static short[] sinTable;
  public int bonus = 0;
  public int armOffset = 71;
  public int strengthBars = 0;
  public int swingCounter = 0;
  public boolean aiming = true;
  public boolean choosingStrength = false;
  public boolean choosingSwing = false;
  public boolean thrown = false;
  public int targetHeight = 0;
  public int pressCount = 1;
  public byte goalTimer = 0;
  public byte missTimer = 0;
  public byte paperFrame = 0;
  public short paperOffset = 0;
  public int powerLevel = 0;
  public int meterLength = 0;
  public short faceOffset = 0;
  public int originX = 0;
  public int originY = 0;
  public int ballX;
  public int ballY;
  public int animFrame;
  public int flightCounter;
  public int spinOffset;
  public int spinFrame;
  public int shadowOffset;
  public boolean facingLeft;
  public Random randomGenerator;
  public int windStrength;
  public int bounceState;
  public int airborne;
  public int speed;
  public int velocityX;
  public int velocityY;
  public int driftX;
  public int driftY;
  public int aimOffset;
  public int aimFrame;
  public int aimTicks;
  public int hitCount;
  public int score;
  public int minutesLeft;
  public int secondsLeft;
  public int tickCount;
  public boolean aimingShot;
  public boolean launched;
  public byte launchPresses;
  public int shootoutState;
  public boolean gameActive;
  public String playerName;
  public boolean shotReady;
  public int menuCounter;
  public final int capacity;
  public int keeperPosition;
  public boolean shootHigh;
  public boolean shootLow;
  public int shotTimer;
  public boolean shotInProgress;
  public int shootoutScore;
  public Random levelRandom;
  public int frameCount;
  public int strengthCounter;

  public void run() {

    // wait until the renderer has its graphics
    while (renderer.screenGraphics == null) {
    }
    flushInput();

    Image chair = null;

    try {
      if (chair == null) {
        chair = Image.createImage("/chair/11.png");
      }
    } catch (Exception ex) {
    }

    persistRecords((byte) 0);

    int currentState = 0;

    screen.pendingIndex = -6;

    // The intro runs 230 frames with no delay of its own. The chair window moves right 1 px every
    // 3 frames while the strip offset cycles three 40 px frames, 10 frames each. At frame 25 the
    // window starts at x 38 and shows strip frame 2 (offset -80).
    while (currentState++ < 230 && running) {
      renderer.screenGraphics.setColor(0);
      renderer.screenGraphics.fillRect(0, 0, screen.screenWidth, screen.screenHeight);
      renderer.screenGraphics.drawImage(screen.logoImage, screen.screenWidth >> 1, screen.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
      renderer.screenGraphics.setClip(30 + currentState / 3, 140, 40, chair.getHeight());
      renderer.screenGraphics.drawImage(chair, 30 + currentState / 3 - currentState / 10 % 3 * 40, 140, Graphics.LEFT | Graphics.TOP);
      renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);

      screen.repaint();
      screen.serviceRepaints();
    } // for intro

    animFrame = 0;

    int btAnim1 = 0;
    int btAnim3 = 0;
    int btAnim2 = 0;
    int btAnim4 = 0;

    try {
      if (screen.backImage == null) {
        screen.backImage = Image.createImage("/arrows.png");
        screen.cursorImage = Image.createImage("/beatthis.png");
      }
    } catch (Exception ex) {
    }

    // maintain flickering Beat This text
    while (running) {

      beginFrame();

      renderer.screenGraphics.setColor(0);
      renderer.screenGraphics.fillRect(0, 0, screen.screenWidth, screen.screenHeight);

      // The test reads the old value and the body sees the new one, so frames 1..51 are drawn, 10
      // ms apart.
      if (animFrame++ > 50) {
        screen.pendingIndex = -3;
        break;
      }
      try {
        Thread.sleep(10L);
      } catch (Exception ex) {
      }

      renderer.screenGraphics.drawImage(screen.logoImage, screen.screenWidth / 2, screen.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

      if (animFrame >= 0) {
        renderer.screenGraphics.setClip(btAnim1, 163, 55, 11);
        renderer.screenGraphics.drawImage(screen.cursorImage, btAnim1, 163, Graphics.LEFT | Graphics.TOP);

        renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
      }

      if (animFrame > 3) {
        renderer.screenGraphics.setClip(btAnim2, 177, 34, 15);
        renderer.screenGraphics.drawImage(screen.backImage, btAnim2, 177, Graphics.LEFT | Graphics.TOP);

        renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
      }

      if (animFrame > 9) {
        renderer.screenGraphics.setClip(btAnim3, 163, 55, 11);
        renderer.screenGraphics.drawImage(screen.cursorImage, btAnim3 - 55, 163, Graphics.LEFT | Graphics.TOP);

        renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
      }

      if (animFrame > 14) {
        renderer.screenGraphics.setClip(btAnim4, 177, 34, 15);
        renderer.screenGraphics.drawImage(screen.backImage, btAnim4 - 33, 177, Graphics.LEFT | Graphics.TOP);

        renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
      }

      // Drawing above already used the old positions, so a value set here shows from the next
      // frame. For example, btAnim2 steps 0, 23, 63, 103, 123 over frames 3 to 7.
      switch (animFrame) {// flash

        case 0:
          btAnim1 = 0;
          break;
        case 1:
          btAnim1 = 16;
          break;
        case 2:
          btAnim1 = 32;
          break;

        case 3:
          btAnim2 = 0;
          break;
        case 4:
          btAnim2 = 23;
          break;
        case 5:
          btAnim2 = 63;
          break;
        case 6:
          btAnim2 = 103;
          break;
        case 7:
          btAnim2 = 123;
          break;

        case 8:
          btAnim3 = 148;
          break;
        case 9:
          btAnim3 = 128;
          break;
        case 10:
          btAnim3 = 108;
          break;
        case 11:
          btAnim3 = 98;
          break;
        case 12:
          btAnim3 = 88;
          break;
        case 13:
          btAnim3 = 98;
          break;

        case 14:
          btAnim4 = 0;
          break;
        case 15:
          btAnim4 = 19;
          break;
        case 16:
          btAnim4 = 49;
          break;
        case 17:
          btAnim4 = 99;
          break;
        case 18:
        case 20:
          btAnim4 = 119;
          break;
        case 19:
          btAnim4 = 122;
          break;
        default:
          break;
      }// switch

      screen.repaint();
      screen.serviceRepaints();
    }// while

    Object released = null;
    screen.backImage = null;
    screen.cursorImage = null;

    System.gc();

    screen.pendingIndex = -3;

    playMusic(MODE_MENU);

    resetState();

    try {
      screen.logoImage = Image.createImage("/title.png");
    } catch (Exception ex) {
    }

    int counter = 0;

    while (counter++ < 230 && running) {
      renderer.screenGraphics.drawImage(screen.logoImage, screen.screenWidth >> 1, screen.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
      screen.drawText("Loading...", screen.screenWidth >> 1, screen.screenHeight - 20, Graphics.HCENTER | Graphics.TOP, 0);

      screen.repaint();
      screen.serviceRepaints();
    }

    int spare = 0;

    screen.logoImage = null;

    System.gc();

    try {
      screen.logoImage = Image.createImage("/patch.png");
    } catch (Exception ex) {
    }

    screen.pendingIndex = -1;

    screen.setSoftKeyMode(1);

    while (running) {// start run

      while (screen.pendingIndex < 29 && running) {

        beginFrame();
        updateBall();

        // pendingIndex drives the menu: -1 main, 1 game select, -10 and -11 the two help pages for
        // currentMode, 2 and 5 text pages, 3 high scores, 4 options, 7 the prompt reached from
        // options, and 6 exit. Any value of 29 or more leaves this loop and starts currentMode.
        if (screen.pendingIndex == -1) {// main menu

          for (int i = 0; i <= 5; i++) {
            // Row y works out to h/2 - 10 + 12 * i. On a 160 px high screen the six rows sit at
            // 70, 82, and so on to 130.
            screen.drawText(screen.texts[i], screen.screenWidth >> 1, 20 + ((screen.screenHeight >> 1) - 5 * 12 / 2) - 10 + i * 12 + 10, Graphics.HCENTER | Graphics.TOP, bonus == i ? 0 : 1);
          }

          if (screen.keyStates[6]) {
            bonus = (bonus + 1) % 6;
          }
          if (screen.keyStates[1]) {
            bonus = bonus > 0 ? bonus - 1 : 5;
          }
          if (screen.keyStates[8] || screen.keyStates[GameScreen.rightSoftKeyCode]) {

            // stops music before leaving the menu
            if (musicPlayer.getState() == Player.STARTED) {
              resetShot();
            }

            screen.clearKeys();
            if (bonus == 1 || bonus == 2 || bonus == 4) {
              screen.setSoftKeyMode(6);
            }
            if (bonus == 5) {
              screen.setSoftKeyMode(3);
            }
            if (bonus == 3) {
              screen.setSoftKeyMode(1);
            }
            if (bonus == 0) {
              screen.setSoftKeyMode(2);
            }

            // Main menu row r opens page r + 1: row 0 game select, 1 and 4 text pages, 2 high
            // scores, 3 options, 5 exit.
            screen.pendingIndex = bonus + 1;
            bonus = 0;

            screen.scrollOffset = 0;
          }
        }
        // choose game
        else if (screen.pendingIndex == 1) {

          beginFrame();

          for (int i = 12; i <= 17; i++) {
            screen.drawText(screen.texts[i], screen.screenWidth >> 1, 20 + ((screen.screenHeight >> 1) - 5 * 12 / 2) - 10 + (i - 12) * 12 + 10, Graphics.HCENTER | Graphics.TOP, bonus == i - 12 ? 0 : 1);
          }

          if (screen.keyStates[6]) {
            bonus = (bonus + 1) % 6;
          }
          if (screen.keyStates[1]) {
            bonus = bonus > 0 ? bonus - 1 : 5;
          }
          if (screen.keyStates[8] || screen.keyStates[GameScreen.rightSoftKeyCode]) {
            screen.clearKeys();

            screen.setSoftKeyMode(4);

            screen.pendingIndex = -10;
            currentMode = bonus;
            bonus = 0;
          }
          if (screen.keyStates[GameScreen.leftSoftKeyCode]) {
            screen.clearKeys();
            screen.pendingIndex = -1;
            screen.setSoftKeyMode(1);
            bonus = 0;
          }

        }// if 1
        else if (screen.pendingIndex == -10) {
          beginFrame();

          screen.drawMenuText(26 + currentMode, screen.screenWidth, (screen.screenHeight - 60) / 12, (screen.screenHeight >> 1) - 30, Graphics.HCENTER | Graphics.TOP);

          if (screen.keyStates[8] || screen.keyStates[GameScreen.rightSoftKeyCode]) {
            screen.clearKeys();
            screen.pendingIndex = -11;
          }

          if (screen.keyStates[6]) {
            screen.scrollOffset++;
          }
          if (screen.keyStates[1]) {
            screen.scrollOffset--;
          }
        }// else if -10
        else if (screen.pendingIndex == -11) {
          beginFrame();

          screen.drawMenuText(32 + currentMode, screen.screenWidth, (screen.screenHeight - 60) / 12, (screen.screenHeight >> 1) - 30, Graphics.HCENTER | Graphics.TOP);

          if (screen.keyStates[8] || screen.keyStates[GameScreen.rightSoftKeyCode]) {

            screen.clearKeys();
            screen.clearSoftKeys();

            screen.pendingIndex = 29;
          }
          if (screen.keyStates[6]) {
            screen.scrollOffset++;
          }
          if (screen.keyStates[1]) {
            screen.scrollOffset--;
          }
        } else if (screen.pendingIndex == 2) {

          beginFrame();
          screen.drawMenuText(6, screen.screenWidth, (screen.screenHeight - 90) / 12, 60, Graphics.HCENTER | Graphics.TOP);

          if (screen.keyStates[6]) {
            screen.scrollOffset++;
          }
          if (screen.keyStates[1]) {
            screen.scrollOffset--;
          }
          if (screen.keyStates[GameScreen.leftSoftKeyCode]) {
            screen.clearKeys();
            screen.setSoftKeyMode(1);
            bonus = 0;
            screen.scrollOffset = 0;
            screen.pendingIndex = -1;
          }
        }// else if 2
        else if (screen.pendingIndex == 5) {

          beginFrame();
          screen.drawMenuText(7, screen.screenWidth, (screen.screenHeight - 90) / 12, 60, Graphics.HCENTER | Graphics.TOP);

          if (screen.keyStates[6]) {
            screen.scrollOffset++;
          }
          if (screen.keyStates[1]) {
            screen.scrollOffset--;
          }
          if (screen.keyStates[GameScreen.leftSoftKeyCode]) {
            screen.clearKeys();
            screen.setSoftKeyMode(1);
            bonus = 0;
            screen.scrollOffset = 0;
            screen.pendingIndex = -1;
          }
        }// else if 5
        else if (screen.pendingIndex == 3) {

          drawHighScores(screen.scrollOffset, -1);

          beginFrame();
          int left = screen.getWidth() / 2;

          renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
          renderer.screenGraphics.setColor(0xFFFFFF);

          if (screen.scrollOffset < 5) {
            int x = 83;
            int y = 195;

            beginFrame();
            renderer.screenGraphics.drawLine(x, y, x + 9, y);
            renderer.screenGraphics.drawLine(x + 1, y + 1, x + 1 + 7, y + 1);
            renderer.screenGraphics.drawLine(x + 2, y + 2, x + 2 + 5, y + 2);
            renderer.screenGraphics.drawLine(x + 3, y + 3, x + 3 + 3, y + 3);
            renderer.screenGraphics.drawLine(x + 4, y + 4, x + 4 + 1, y + 4);
          }// if <5

          if (screen.scrollOffset > 0) {

            int x = 83;
            int y = 189;

            beginFrame();
            renderer.screenGraphics.drawLine(x, y + 4, x + 9, y + 4);
            renderer.screenGraphics.drawLine(x + 1, y + 3, x + 1 + 7, y + 3);
            renderer.screenGraphics.drawLine(x + 2, y + 2, x + 2 + 5, y + 2);
            renderer.screenGraphics.drawLine(x + 3, y + 1, x + 3 + 3, y + 1);
            renderer.screenGraphics.drawLine(x + 4, y, x + 4 + 1, y);
          }// if >0

          if (screen.keyStates[GameScreen.leftSoftKeyCode]) {

            screen.setSoftKeyMode(1);
            bonus = 0;
            screen.scrollOffset = 0;
            screen.pendingIndex = -1;
          }

          // scrollOffset on the high-score page stays within 0..5.
          if (screen.keyStates[6]) {
            if (screen.scrollOffset < 5)
              screen.scrollOffset++;
          }
          if (screen.keyStates[1]) {
            if (screen.scrollOffset > 0)
              screen.scrollOffset--;
          }

        }// else if high scores
        else if (screen.pendingIndex == 7) {

          screen.drawMenuText(131, screen.screenWidth, screen.screenHeight / 12, screen.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);

          // From this prompt, left returns to options with row 2 selected, and right opens the
          // high-score page.
          if (screen.keyStates[GameScreen.leftSoftKeyCode]) {
            bonus = 2;
            screen.scrollOffset = 0;
            screen.pendingIndex = 4;
            screen.setSoftKeyMode(1);
          } else if (screen.keyStates[GameScreen.rightSoftKeyCode]) {
            flushInput();
            screen.pendingIndex = 3;
            screen.setSoftKeyMode(6);
            screen.clearKeys();
          }
        }// else if 7
        else if (screen.pendingIndex == 4) {

          screen.drawText(screen.texts[3], screen.screenWidth >> 1, 80, Graphics.HCENTER | Graphics.TOP, 0);

          for (int i = 18; i <= 21; i++) {
            screen.drawText(screen.texts[i] + (i == 18 ? (musicOn2 == 1 ? " On " : " Off") : i == 19 ? (musicOn == 1 ? " On " : " Off") : ""),
                screen.screenWidth >> 1,
                20 + ((screen.screenHeight >> 1) - 2 * 12 / 2) - 10 + (i - 18) * 12 + 10,
                Graphics.HCENTER | Graphics.TOP,
                bonus == i - 18 ? 0 : 1);
          }

          if (screen.keyStates[GameScreen.rightSoftKeyCode] || screen.keyStates[8]) {
            if (bonus == 0) {
              // The two music flags exclude each other: switching one on switches the other off,
              // and both may be off. Only musicOn2 decides whether a game starts with playMusic.
              musicOn2 = (musicOn2 == 0 ? 1 : 0);
              if (musicOn2 == 1) {
                musicOn = 0;
              }
            }
            if (bonus == 1) {
              musicOn = (musicOn == 0 ? 1 : 0);
              if (musicOn == 1) {
                musicOn2 = 0;
              }
            }

            if (bonus == 2) {
              screen.setSoftKeyMode(3);
              screen.pendingIndex = 7;
            }

            if (bonus == 3) {
              screen.setSoftKeyMode(1);
              bonus = 0;
              screen.scrollOffset = 0;
              screen.pendingIndex = -1;
            }
            screen.clearKeys();
          }

          if (screen.keyStates[6]) {
            bonus = (bonus + 1) % 4;
          }
          if (screen.keyStates[1]) {
            bonus = bonus > 0 ? bonus - 1 : 3;
          }

          resetShot();

        }// end of else if sound control
        else if (screen.pendingIndex == 6) {
          screen.drawText(screen.texts[8], screen.screenWidth >> 1, 30 + (screen.screenHeight >> 1), Graphics.HCENTER | Graphics.TOP, 1);
          if (screen.keyStates[GameScreen.rightSoftKeyCode]) {
            destroyApp(true);
            return;
          }
          if (screen.keyStates[GameScreen.leftSoftKeyCode]) {
            screen.setSoftKeyMode(1);
            screen.pendingIndex = -1;
            screen.clearKeys();
          }
        }// exit
        screen.clearKeys();

        screen.repaint();
        screen.serviceRepaints();
      }// while(pendingIndex < 29)

      if (musicOn2 == 1) {
        playMusic(currentMode);
      }

      // Every game mode leaves through this block, by break game or by falling out, and returns to
      // the shared cleanup below.
      game: {
        if (currentMode == MODE_SHOOTOUT) {

          sound = new MusicPlayer(this, MODE_SHOOTOUT);

          startRound();

          shootoutState = 1;

          screen.setSoftKeyMode(0);

          // playGame() is polled only while shootoutState is 1. States 0 and 2 wait for a soft
          // key.
          while (running && (shootoutState != 1 || !playGame())) {

            if (screen.keyStates[2]) {
              // A shot needs state 1, no shot already chosen or in flight, and shotReady. Up
              // shoots high and down shoots low. Keys are cleared even when the press is ignored,
              // so a press during a shot is dropped.
              if (shootoutState == 1 && !shootLow && !shootHigh && !shotInProgress && shotReady) {
                shootHigh = true;
                if (keeperPosition != 10 && keeperPosition != 11) {
                  shotTimer = 0;
                }
              }
              screen.clearKeys();
            }

            if (screen.keyStates[5]) {
              if (shootoutState == 1 && !shootHigh && !shootLow && !shotInProgress && shotReady) {
                shootLow = true;
                if (keeperPosition <= 108) {
                  shotTimer = 0;
                }
              }
              screen.clearKeys();
            }

            if (screen.keyStates[GameScreen.leftSoftKeyCode] && shootoutState == 2) {
              showPopup(shootoutScore, true);
              if (newEntry > -1) {
                screen.clearKeys();
                screen.setSoftKeyMode(5);
                while (running) {// where to insert into list

                  renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                  drawHighScores(currentMode, newEntry);

                  if (screen.keyStates[GameScreen.rightSoftKeyCode] || screen.keyStates[8]) {
                    screen.clearKeys();
                    newEntry = -1;
                    screen.setSoftKeyMode(1);

                    break;
                  }
                  screen.repaint();
                  screen.serviceRepaints();
                  while (System.currentTimeMillis() - elapsedTime < 45L && running) {
                    Thread.yield();
                  }
                }
              }// if

              screen.setSoftKeyMode(1);
              resetRound();
              break;
            }

            if (shootoutState == 1 && playGame()) {
              break;
            }

            if (screen.keyStates[GameScreen.rightSoftKeyCode]) {
              screen.clearKeys();
              // The right soft key restarts only from state 0 or 2, never mid-play.
              if (shootoutState == 0 || shootoutState == 2) {
                resetRound();
                screen.setSoftKeyMode(0);
                shootoutState = 1;
              }
            }

            if (running) {
              drawShootout(renderer.screenGraphics);
              screen.repaint();
              screen.serviceRepaints();
            }
          }
        } else if (currentMode == MODE_THROW) {

          sound = new MusicPlayer(this, MODE_THROW);

          try {
            int throwsMade = 0;
            int captionTimer = 0;
            renderer.loadTileset("TIL.png");
            DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("throwatface/Map3.dat"));
            loadMap(dis);
            dis.close();
            int viewX = 0;
            int viewY = 0;
            renderer.centerOn(viewX, 0);
            screen.clearSoftKeys();
            screen.setSoftKeyMode(1);

            // choose player
            while (running) {
              renderer.scrollTo(viewX, 0);
              renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
              renderer.screenGraphics.setColor(0);
              renderer.screenGraphics.fillRoundRect(5, 60, screen.screenWidth - 10, 80, 5, 5);
              renderer.screenGraphics.setColor(0xFFFFFF);
              renderer.screenGraphics.setStrokeStyle(Graphics.DOTTED);
              renderer.screenGraphics.drawRoundRect(5, 60, screen.screenWidth - 10, 80, 5, 5);
              renderer.screenGraphics.setStrokeStyle(Graphics.SOLID);
              screen.drawText(screen.texts[130], screen.screenWidth >> 1, (screen.screenHeight >> 1) - 24, Graphics.HCENTER | Graphics.TOP, 0);

              for (int i = 101; i <= 102; i++) {
                screen.drawText(screen.texts[i], screen.screenWidth >> 1, (screen.screenHeight >> 1) - (102 - 101) * 12 / 2 - 10 + (i - 101) * 12 + 10, Graphics.HCENTER | Graphics.TOP, bonus == i - 101 ? 0 : 1);
              }

              screen.repaint();
              screen.serviceRepaints();
              while (System.currentTimeMillis() - elapsedTime < 45L) {
                Thread.yield();
              }

              if (screen.keyStates[6]) {
                bonus = (bonus + 1) % 2;
              }
              if (screen.keyStates[1]) {
                bonus = bonus > 0 ? bonus - 1 : 1;
              }
              if (screen.keyStates[8] || screen.keyStates[GameScreen.rightSoftKeyCode]) {
                screen.setSoftKeyMode(4);
                screen.clearKeys();
                break;
              }
              screen.clearKeys();
            }

            // instructions
            int captionIndex = 103 + Math.abs(randomGenerator.nextInt()) % 3;
            while (running) {
              if (screen.keyStates[8] || screen.keyStates[GameScreen.rightSoftKeyCode]) {
                screen.clearKeys();
                screen.setSoftKeyMode(0);
                break;
              }
              if (screen.keyStates[6]) {
                screen.scrollOffset++;
              }
              if (screen.keyStates[1]) {
                screen.scrollOffset--;
              }
              updateBall();
              screen.drawMenuText(captionIndex, screen.screenWidth + 5, (screen.screenHeight - 60) / 12, screen.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
              screen.repaint();
              screen.serviceRepaints();
              while (System.currentTimeMillis() - elapsedTime < 45L) {
                Thread.yield();
              }
            }

            String[] fileNames = { bonus == 0 ? "boy.png" : "player_girl.png", "sprite_com.png", "girl.png",
                "girl_01.png", "boy_01.png", "sprite_ball 01.png", "boss.png", "U-R-Fired.png",
                "Boss_text.png" };
            // spriteFrames follows the order of fileNames. The third argument of drawSpriteFrame
            // and spriteFrames[7] and [8] index into it, and entry 0 depends on the player chosen
            // (bonus 0 gives boy.png).
            renderer.spriteFrames = new Image[fileNames.length];
            for (int i = 0; i < fileNames.length; i++) {
              renderer.spriteFrames[i] = Image.createImage("/throwatface/" + fileNames[i]);
              System.out.println(" " + fileNames[i]);
            }

            byte throwTimer = 0;
            byte selected = 0;
            short[] playerPos = { 3, (short) (screen.screenHeight - 68) };
            // Pairs of x, y. The draw loop steps by 2, so the length must stay even.
            short[] shadowPos = { -18, 107, 110, 116 };
            // x, y, timer, sprite, width, state, marker x, marker y
            short[][] targets = { { 100, 80, 0, 2, 60, 0, 25, 10 }, { 65, 59, 0, 3, 36, 0, 10, 10 },
                { -3, 74, 0, 4, 62, 0, 18, 14 } };
            // state, x, y, limit, timer
            short[] boss = { 0, 200, 37, 117, 0 };
            int colX = 1;
            int colY = 2;
            int colTarget = 3;
            int colAge = 4;
            int colType = 0;
            int typePlayer = 1;
            int typeEnemy = 2;
            int stateIdle = 0;
            int stateThrow = 1;
            int stateHit = 2;
            int stateWindup = 3;
            int poolSize = 8;
            int[][] balls = new int[poolSize][5];
            byte[] freeSlots = new byte[poolSize];
            int allocated = 0;
            int releasedSlots = 0;
            for (int i = 0; i < poolSize; i++) {
              freeSlots[i] = (byte) i;
            }
            byte spawnTimer = 0;
            // Fixed seed: each entry into this mode starts the same random series for spawns, boss
            // timing and captions. Play again does not reseed, so a replay continues the series.
            Random random = new Random(40L);
            byte hitsTaken = 0;
            byte bossHits = 0;
            short hits = 0;
            resetState();

            while (running) {

              // Spawn interval: 50 ticks while hits is under 10, and 35 once hits reaches 10.
              // Spawns happen only while boss[1] is past boss[3] (117), so no target winds up
              // while the boss is walking across.
              if (spawnTimer++ >= (hits < 10 ? 50 : hits < 10 ? 45 : 35) && boss[1] > boss[3]) {
                spawnTimer = 0;
                int t = Math.abs(random.nextInt()) % targets.length;
                targets[t][5] = (short) stateWindup;
                targets[t][2] = -12;
              }

              // spawnTimer is pinned at 48 while the boss is on screen, so the first spawn comes 3
              // ticks after boss[1] passes boss[3]: 48 and 49 fail the >= 50 test and 50 passes.
              if (boss[1] > 0 && boss[1] < boss[3]) {
                spawnTimer = 48;
              }
              elapsedTime = System.currentTimeMillis();

              if (throwTimer > 0) {
                throwTimer--;
              }
              if (throwTimer < 0) {
                throwTimer++;
              }

              // player releases a ball
              if (throwTimer == 6 && allocated < releasedSlots + poolSize) {
                // Free-slot ring buffer: allocated and releasedSlots only ever grow, and "&
                // poolSize - 1" parses as "& (poolSize - 1)", so poolSize must stay a power of
                // two. With poolSize 8 the mask is 7, and the ninth allocation (allocated 8) reads
                // freeSlots[0], the slot the first finished ball wrote back. The enclosing test
                // allocated < releasedSlots + poolSize keeps at most 8 balls live, so a slot is
                // never handed out twice.
                byte slot = freeSlots[allocated++ & poolSize - 1];
                balls[slot][colX] = playerPos[0] + 30;
                balls[slot][colY] = playerPos[1];
                balls[slot][colType] = typePlayer;
                balls[slot][colTarget] = selected;
                balls[slot][colAge] = 0;
              }

              if (bossHits <= 0 && hitsTaken <= 9) {

                if (playGame()) {
                  break;
                }

                if (boss[0] != 1) {
                  if (screen.keyStates[8] && throwTimer == 0) {
                    // A throw runs 11 ticks. The ball leaves when the countdown reads 6, five
                    // ticks after the press, and the next throw needs the countdown back at 0.
                    throwTimer = 11;
                    // Throwing while the boss stands between 10 and boss[3] - 20 sets bossHits.
                    // That fails the round test above and ends the round with the fired image.
                    if (boss[0] == 0 && boss[1] > 10 && boss[1] < boss[3] - 20) {
                      boss[0] = 1;
                      bossHits++;
                      screen.setSoftKeyMode(3);
                    }
                  } else if (screen.keyStates[2]) {
                    selected = (byte) ((selected + 1) % targets.length);
                  } else if (screen.keyStates[5]) {
                    selected = selected > 0 ? (byte) (selected - 1) : (byte) (targets.length - 1);
                  }
                }
                screen.clearKeys();
                renderer.scrollTo(viewX, 0);

                // boss[1] is both the walk position and a countdown. It climbs from 200 until it
                // passes 500 plus a random 0..255, then jumps to -40 and climbs through the
                // negatives, with the boss text shown from -40 to -31. The boss is on screen only
                // while 0 < boss[1] < boss[3].
                if (boss[0] == 0) {
                  boss[1]++;
                  if (boss[1] > 500 + (Math.abs(random.nextInt()) & 0xff)) {
                    captionIndex = 107 + Math.abs(random.nextInt()) % 3;
                    captionTimer = 40;
                    sound.playTrack(2);
                    boss[1] = -40;
                  }
                  if (boss[1] == -15) {
                  }
                } else if (boss[0] == 1) {
                  if (boss[4] == 2) {
                    sound.playTrack(1);
                  }
                  boss[4]++;
                  if (boss[4] > 20) {
                    boss[4] = 0;
                    boss[0] = 0;
                  }
                }

                for (byte target = 0; target < targets.length; target++) {
                  short targetY = targets[target][1];
                  short frame = 0;
                  if (targets[target][5] == stateHit) {
                    frame = 3;
                    if (targets[target][2]++ > 6) {
                      targets[target][2] = 0;
                      targets[target][5] = (short) stateIdle;
                    }
                  }
                  // A windup starts at timer -12 and turns into a throw when the post-increment
                  // test reads 1, after 14 ticks. The throw restarts the timer at -5.
                  if (targets[target][5] == stateWindup) {
                    frame = 1;
                    if (targets[target][2]++ > 0) {
                      targets[target][2] = -5;
                      targets[target][5] = (short) stateThrow;
                    }
                  } else if (targets[target][5] == stateThrow) {
                    // The throw frame is timer / 6 clamped to 1..2, so timer -5..11 shows frame 1
                    // and 12 and up shows frame 2.
                    frame = (short) (targets[target][2] / 6);
                    if (frame <= 0) {
                      frame = 1;
                    }
                    if (frame > 2) {
                      frame = 2;
                    }
                    // This increment runs before the release test below, so the return ball leaves
                    // when the timer first reads 12, 17 ticks after the throw began at -5. It
                    // leaves once per throw.
                    if (targets[target][2]++ > 20) {
                      targets[target][2] = 0;
                      targets[target][5] = (short) stateIdle;
                    }
                    // target throws back
                    if (targets[target][2] == 12 && allocated < releasedSlots + poolSize) {
                      byte slot = freeSlots[allocated++ & poolSize - 1];
                      balls[slot][colX] = targets[target][0];
                      balls[slot][colY] = targets[target][1];
                      balls[slot][colType] = typeEnemy;
                      balls[slot][colAge] = 0;
                    }
                  }
                  renderer.drawSpriteFrame(viewX + targets[target][0], viewY + targetY, targets[target][3], frame, targets[target][4]);
                  if (target == selected && System.currentTimeMillis() / 100L % 3L == 0L) {
                    renderer.drawSpriteFrame(viewX + targets[target][0] + targets[target][6], viewY + targetY + targets[target][7], 5, 3, 22);
                  }
                }

                for (byte i = 0; i < shadowPos.length; i += 2) {
                  renderer.drawSpriteFrame(viewX + shadowPos[i], viewY + shadowPos[i + 1], 1, 0, 66);
                }

                for (byte ball = 0; ball < poolSize; ball++) {
                  if (balls[ball][colType] != 0) {
                    if (balls[ball][colType] == typePlayer) {
                      // A player ball in flight while the boss is in view also counts, once per
                      // tick per ball, so bossHits can pass 1. Only whether it is above 0 is ever
                      // read.
                      if (boss[1] > 0 && boss[1] < boss[3] - 20) {
                        bossHits++;
                        screen.setSoftKeyMode(3);
                      }
                      // Homing: each tick the ball covers a sixth of the gap to the target's aim
                      // point (x + width/2 - 3, y + 2), plus 4 px of lift on the first 4 ticks.
                      // From 120 px away the steps start at 20, then 16.
                      int dx = targets[balls[ball][colTarget]][0] - balls[ball][colX];
                      int dy = targets[balls[ball][colTarget]][1] - balls[ball][colY];
                      int stepX = dx + ((targets[balls[ball][colTarget]][4] >> 1) - 3);
                      dy += 2;
                      if (stepX != 0) {
                        stepX /= 6;
                      }
                      if (dy != 0) {
                        dy /= 6;
                      }
                      if (balls[ball][colAge] < 4) {
                        dy -= 4;
                      }
                      renderer.drawSpriteFrame(viewX + (balls[ball][colX] += stepX), viewY + (balls[ball][colY] += dy), 5,
                          balls[ball][colAge] / 7, 22);
                      if (balls[ball][colAge]++ > 15) {
                        // A player ball scores only if its target is winding up or throwing when
                        // the ball lands, 17 ticks after release. An idle or already-hit target
                        // just plays the miss sound.
                        if (targets[balls[ball][colTarget]][5] != stateThrow && targets[balls[ball][colTarget]][5] != stateWindup) {
                          sound.playTrack(5);
                        } else {
                          captionIndex = 110 + Math.abs(random.nextInt()) % 3;
                          captionTimer = 40;
                          hits++;
                          sound.playTrack(3);
                          targets[balls[ball][colTarget]][5] = (short) stateHit;
                          targets[balls[ball][colTarget]][2] = 0;
                        }
                        balls[ball][colType] = 0;
                        // Each finished ball writes its index back at releasedSlots. Every write
                        // must match exactly one allocation, or the live count (allocated -
                        // releasedSlots) drifts and a slot is reused while its ball is still
                        // flying.
                        freeSlots[releasedSlots++ & poolSize - 1] = ball;
                      }
                    } else if (balls[ball][colType] == typeEnemy) {
                      // Return balls close a fifth of the gap each tick toward a point 20 px right
                      // of and 30 px below the player's corner. They land on the 9th tick, when
                      // age first passes 7.
                      int dx = playerPos[0] - balls[ball][colX];
                      int dy = playerPos[1] + 30 - balls[ball][colY];
                      dx += 20;
                      if (dx != 0) {
                        dx /= 5;
                      }
                      if (dy != 0) {
                        dy /= 5;
                      }
                      if (balls[ball][colAge] < 4) {
                        dy -= 3;
                      }
                      renderer.drawSpriteFrame(viewX + (balls[ball][colX] += dx), viewY + (balls[ball][colY] += dy), 5,
                          2 - balls[ball][colAge] / 5, 22);
                      if (balls[ball][colAge]++ > 7) {
                        // The player can be hit only while throwTimer is positive, which is during
                        // a throw. Between throws every return ball misses. A hit sets throwTimer
                        // to -10: it counts back up over 10 ticks, shows frame 4, and blocks
                        // throws, since a throw needs throwTimer == 0.
                        if (throwTimer > 0) {
                          sound.playTrack(8);
                          hitsTaken++;
                          if (hitsTaken > 9) {
                            screen.clearKeys();
                            screen.setSoftKeyMode(3);
                          }
                          throwTimer = -10;
                        } else {
                          sound.playTrack(5);
                        }
                        balls[ball][colType] = 0;
                        freeSlots[releasedSlots++ & poolSize - 1] = ball;
                      }
                    }
                  }
                }

                if (boss[1] > 0 && boss[1] < boss[3] && bossHits == 0) {
                  int size = 40;
                  // Near its limit the boss sprite is trimmed to the distance left, e.g. 20 px
                  // wide at boss[1] = 97.
                  if (boss[3] - boss[1] < 40) {
                    size = boss[3] - boss[1];
                  }
                  renderer.drawSpriteFrame(viewX + boss[1] - 10 + (boss[0] == 0 ? 0 : -10),
                      viewY + boss[2] + ((boss[0] / 2 & 3) == 0 ? -1 : 0), 6, 0, size);
                }

                if (throwTimer < 0) {
                  renderer.drawSpriteFrame(viewX + playerPos[0], viewY + playerPos[1], 0, 4, 78);
                } else {
                  // 3 - throwTimer / 3 maps the countdown 11..1 to frames 0..3. An idle player (0)
                  // uses frame 0.
                  renderer.drawSpriteFrame(viewX + playerPos[0], viewY + playerPos[1], 0, throwTimer == 0 ? 0 : 3 - throwTimer / 3, 78);
                }

                // health bar
                renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                renderer.screenGraphics.setColor(94, 0, 47);
                renderer.screenGraphics.fillRoundRect(screen.screenWidth - 50 - 2 - 10, screen.screenHeight - 24 - 1, 51, 7, 5, 5);
                for (int i = 0; i < 10; i++) {
                  // Ten pips. Pip i stays red while i < 10 - hitsTaken, so after 3 hits the last
                  // three are white.
                  renderer.screenGraphics.setColor(10 - hitsTaken > i ? 0xFF0000 : 0xFFFFFF);
                  renderer.screenGraphics.fillRoundRect(screen.screenWidth - 50 - 1 + i * 5 - 10, screen.screenHeight - 24, 5, 5, 5, 5);
                }

                if (boss[1] < -30) {
                  if (boss[1] > -50) {
                    renderer.screenGraphics.setClip(screen.screenWidth - 80 - 15, screen.screenHeight - 80, 76, renderer.spriteFrames[8].getHeight());
                    renderer.screenGraphics.drawImage(renderer.spriteFrames[8], screen.screenWidth - 80 - 15 - (boss[1] < -40 ? 0 : 76),
                        screen.screenHeight - 80, Graphics.LEFT | Graphics.TOP);
                  }
                  renderer.drawImageClippedRight(renderer.spriteFrames[0],
                      viewX + 10 - 35 + (screen.screenWidth >> 1) - renderer.scrollX + (40 - boss[1]),
                      viewY + playerPos[1] - renderer.scrollY, 1, 78, renderer.spriteFrames[0].getHeight());
                }

                if (captionTimer > 0) {
                  captionTimer--;
                  renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                  renderer.screenGraphics.setColor(0);
                  renderer.screenGraphics.fillRect(0, 0, screen.screenWidth, 30);
                  screen.drawMenuText(captionIndex, screen.screenWidth + 10, (screen.screenHeight - 60) / 12, -5, Graphics.HCENTER | Graphics.TOP);
                }

                screen.repaint();
                screen.serviceRepaints();
                // Frames are held to at least 45 ms (about 22 per second), counted from
                // elapsedTime set at the top of the tick.
                while (System.currentTimeMillis() - elapsedTime < 45L) {
                  Thread.yield();
                }
              } else {
                // round over
                resetShot();
                renderer.scrollTo(viewX, 0);
                captionIndex = 0;
                captionTimer = 0;

                for (byte target = 0; target < targets.length; target++) {
                  short targetY = targets[target][1];
                  short frame = 0;
                  if (targets[target][5] == stateHit) {
                    frame = 3;
                    if (targets[target][2]++ > 6) {
                      targets[target][2] = 0;
                      targets[target][5] = (short) stateIdle;
                    }
                  }
                  if (targets[target][5] == stateWindup) {
                    frame = 1;
                    if (targets[target][2]++ > 0) {
                      targets[target][2] = -5;
                      targets[target][5] = (short) stateThrow;
                    }
                  } else if (targets[target][5] == stateThrow) {
                    frame = (short) (targets[target][2] / 6);
                    if (frame <= 0) {
                      frame = 1;
                    }
                    if (frame > 2) {
                      frame = 2;
                    }
                    if (targets[target][2]++ > 20) {
                      targets[target][2] = 0;
                      targets[target][5] = (short) stateIdle;
                    }
                    if (targets[target][2] == 12 && allocated < releasedSlots + poolSize) {
                      byte slot = freeSlots[allocated++ & poolSize - 1];
                      balls[slot][colX] = targets[target][0];
                      balls[slot][colY] = targets[target][1];
                      balls[slot][colType] = typeEnemy;
                      balls[slot][colAge] = 0;
                    }
                  }
                  renderer.drawSpriteFrame(viewX + targets[target][0], viewY + targetY, targets[target][3], frame, targets[target][4]);
                  if (target == selected && System.currentTimeMillis() / 100L % 3L == 0L) {
                    renderer.drawSpriteFrame(viewX + targets[target][0] + targets[target][6], viewY + targetY + targets[target][7], 5, 3, 22);
                  }
                }

                // bossHits > 0 means the round ended on the boss. Otherwise it ended on hitsTaken
                // passing 9.
                if (bossHits > 0) {
                  if (boss[1] > 0 && boss[1] < boss[3]) {
                    if (boss[3] - boss[1] < 40) {
                      boss[1] = (short) (boss[3] - 35);
                    }
                    renderer.drawSpriteFrame(viewX + boss[1] - 10 + (boss[0] == 0 ? 0 : -10),
                        viewY + boss[2] + ((boss[0] / 2 & 3) == 0 ? -1 : 0), 6, 1, 40);
                  }
                  renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                  renderer.screenGraphics.drawImage(renderer.spriteFrames[7], screen.screenWidth >> 1, screen.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                  renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                  renderer.screenGraphics.setColor(0);
                  renderer.screenGraphics.fillRect(0, 0, screen.screenWidth, screen.screenHeight);
                  int message;
                  // The score is compared with index 4 of the THROW row of bestScores. Beating it
                  // picks text 117 instead of 113.
                  if (hits > bestScores[findTrack.MODE_THROW][4]) {
                    message = 117;
                  } else {
                    message = 113;
                  }
                  screen.drawMenuText(message, screen.screenWidth + 5, (screen.screenHeight - 60) / 12, 40, Graphics.HCENTER | Graphics.TOP);
                }

                renderer.screenGraphics.setColor(0);
                renderer.screenGraphics.fillRect(0, screen.screenHeight - 60 - 5, screen.screenWidth, 66);
                screen.drawText(screen.texts[41] + " : " + hits, screen.screenWidth >> 1, screen.screenHeight - 60, Graphics.HCENTER | Graphics.TOP, 0);
                screen.drawText(screen.texts[128], screen.screenWidth >> 1, screen.screenHeight - 36, Graphics.HCENTER | Graphics.TOP, 0);

                if (screen.keyStates[GameScreen.leftSoftKeyCode]) {
                  screen.clearKeys();
                  showPopup(hits, true);
                  if (newEntry > -1) {
                    screen.clearKeys();
                    screen.setSoftKeyMode(5);
                    while (true) {
                      renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                      drawHighScores(currentMode, newEntry);
                      if (screen.keyStates[8]) {
                        break;
                      }
                      if (screen.keyStates[GameScreen.rightSoftKeyCode]) {
                        break;
                      }
                      screen.repaint();
                      screen.serviceRepaints();
                      while (System.currentTimeMillis() - elapsedTime < 45L) {
                        Thread.yield();
                      }
                    }
                    screen.clearKeys();
                    newEntry = -1;
                    screen.setSoftKeyMode(1);
                    break;
                  }
                  screen.setSoftKeyMode(1);
                  break;
                }

                // play again
                if (screen.keyStates[GameScreen.rightSoftKeyCode]) {
                  resetState();
                  screen.clearKeys();
                  captionIndex = 0;
                  captionTimer = 0;
                  screen.setSoftKeyMode(0);
                  for (int i = 0; i < targets.length; i++) {
                    targets[i][2] = 0;
                    targets[i][5] = 0;
                  }
                  hits = 0;
                  balls = new int[poolSize][5];
                  freeSlots = new byte[poolSize];
                  allocated = 0;
                  releasedSlots = 0;
                  for (int i = 0; i < poolSize; i++) {
                    freeSlots[i] = (byte) i;
                  }
                  throwTimer = 0;
                  screen.clearKeys();
                  // Play again must rebuild all round state: targets, the ball pool and both
                  // counters, boss, bossHits, hitsTaken and spawnTimer. The round loop tests
                  // bossHits and hitsTaken to decide whether play resumes.
                  boss = new short[] { 0, 200, 37, 117, 0 };
                  bossHits = 0;
                  hitsTaken = 0;
                  spawnTimer = 0;
                }

                screen.repaint();
                screen.serviceRepaints();
                while (System.currentTimeMillis() - elapsedTime < 45L) {
                  Thread.yield();
                }
              }
            }
          } catch (Exception ex) {
          }
        } else if (currentMode == MODE_DUNK) {

          screen.images = new Image[11];
          sound = new MusicPlayer(this, MODE_DUNK);

          sinTable = screen.loadShorts("/sin", 91);

          try {
            screen.images[0] = Image.createImage("/dunk/bg.png");
            screen.images[1] = Image.createImage("/dunk/DustbinA.png");
            screen.images[2] = Image.createImage("/dunk/fan.png");
            screen.images[3] = Image.createImage("/dunk/Ball.png");
            screen.images[4] = Image.createImage("/dunk/Table.png");
            screen.images[5] = Image.createImage("/dunk/shadow.png");
            screen.images[6] = Image.createImage("/dunk/DustbinB.png");
            screen.images[7] = Image.createImage("/dunk/arrow.png");
            screen.images[8] = Image.createImage("/dunk/rectangle.png");
            screen.images[9] = Image.createImage("/dunk/directionarrow.png");
            screen.images[10] = Image.createImage("/dunk/speedbubble.png");
          } catch (Exception ex) {
          }

          int rimBounces = 0;
          int spinTicks = 0;
          int ballFrame = 0;
          int missMessage = 0;
          int missStreak = 0;
          int dunkMessage = 0;
          int rimMessage = 0;
          short floorHits = 0;
          short soundTicks = 0;
          aimingShot = true;
          tickCount = 0;
          minutesLeft = 3;
          secondsLeft = 0;
          score = 0;
          short cooldown = 0;

          screen.setSoftKeyMode(0);

          screen.clearKeys();

          resetState();

          // playGame() is polled only while time remains. At 0:00 the || short-circuits and the
          // game-over keys take over.
          while (running && (secondsLeft + minutesLeft <= 0 || !playGame())) {

            if (tickCount <= 0) {
              spawnTarget();
            }

            // The clock pauses while cooldown is positive. A launch sets cooldown to 15, and it
            // counts down only on ticks where the ball lies still on the floor or in the bin, so
            // flight time costs no clock time.
            if (cooldown <= 0) {
              tickCount++;

              // One game second is 15 ticks.
              if (tickCount % 15 == 0) {
                secondsLeft--;
              }
            }

            if (tickCount % 17 == 0 && minutesLeft == 0 && secondsLeft == 0) {
              screen.setSoftKeyMode(3);
            }

            // An m:00 reading rolls over to (m - 1):59 in the same tick, before drawing. So 3:00
            // shows 2:59 at once, and 0:00 is the only :00 ever shown; it ends the game.
            if (secondsLeft <= 0) {
              if (minutesLeft == 0) {
                resetShot();

                // draw game over screen
                renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                renderer.screenGraphics.setColor(0);
                renderer.screenGraphics.fillRect(0, 0, screen.screenWidth, screen.screenHeight);
                screen.drawText(screen.texts[128], screen.screenWidth >> 1, 30 + (screen.screenHeight >> 1), Graphics.HCENTER | Graphics.TOP, 0);
                screen.drawText("YOUR SCORE : " + score, screen.screenWidth >> 1, 30 + (screen.screenHeight >> 2), Graphics.HCENTER | Graphics.TOP, 0);

                if (screen.keyStates[GameScreen.rightSoftKeyCode]) {
                  screen.clearKeys();
                  screen.setSoftKeyMode(0);
                  tickCount = 0;
                  minutesLeft = 3;
                  secondsLeft = 0;
                  score = 0;
                  screen.clearKeys();
                } else if (screen.keyStates[GameScreen.leftSoftKeyCode]) {

                  showPopup(score, true);

                  if (newEntry > -1) {

                    screen.clearKeys();
                    screen.setSoftKeyMode(5);

                    while (true) {
                      renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                      drawHighScores(currentMode, newEntry);

                      if (screen.keyStates[8]) {
                        break;
                      }
                      if (screen.keyStates[GameScreen.rightSoftKeyCode]) {
                        break;
                      }
                      screen.clearKeys();
                      screen.repaint();
                      screen.serviceRepaints();

                      while (System.currentTimeMillis() - elapsedTime < 45L) {
                        Thread.yield();
                      }
                    }
                    screen.clearKeys();
                    newEntry = -1;
                    screen.setSoftKeyMode(1);
                    break;
                  }// if

                  screen.setSoftKeyMode(1);
                  screen.pendingIndex = -1;
                  screen.clearKeys();
                  break;
                }

                screen.repaint();
                screen.serviceRepaints();
                while (System.currentTimeMillis() - elapsedTime < 45L) {
                  Thread.yield();
                }
                continue;
              }
              minutesLeft--;
              secondsLeft = 59;
            }

            elapsedTime = System.currentTimeMillis();

            // background
            renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
            renderer.screenGraphics.setColor(0xFFFFFF);
            renderer.screenGraphics.fillRect(0, 0, screen.screenWidth, screen.screenHeight);
            renderer.screenGraphics.drawImage(screen.images[0], 0, 0, Graphics.LEFT | Graphics.TOP);

            // dustbins
            renderer.screenGraphics.drawImage(screen.images[1], (screen.screenWidth >> 1) - 16 + 7, (screen.screenHeight >> 1) - 20 + 8, Graphics.LEFT | Graphics.TOP);

            renderer.screenGraphics.drawImage(screen.images[6], (screen.screenWidth >> 1) - 23, (screen.screenHeight >> 1) - 20 + 12, Graphics.LEFT | Graphics.TOP);

            // score and time panels
            renderer.screenGraphics.drawImage(screen.images[8], 0, screen.screenHeight - (2 * screen.images[8].getHeight() + 4), Graphics.LEFT | Graphics.TOP);
            renderer.screenGraphics.drawImage(screen.images[8], screen.screenWidth - 38, screen.screenHeight - (2 * screen.images[8].getHeight() + 4), Graphics.LEFT | Graphics.TOP);

            // Pads single-digit seconds, e.g. 1:05 rather than 1:5.
            if (secondsLeft > 9) { // display time
              screen.drawText("" + minutesLeft + ":" + secondsLeft, screen.screenWidth - 15, screen.screenHeight - (2 * screen.images[8].getHeight() - 2), Graphics.HCENTER | Graphics.TOP, 0);
            } else {
              screen.drawText("" + minutesLeft + ":0" + secondsLeft, screen.screenWidth - 15, screen.screenHeight - (2 * screen.images[8].getHeight() - 2), Graphics.HCENTER | Graphics.TOP, 0);
            }

            screen.drawText("" + score, 8, screen.screenHeight - (2 * screen.images[8].getHeight() - 2), Graphics.LEFT | Graphics.TOP, 0);

            // wind indicator and ball before launch
            if (!launched) {
              renderer.screenGraphics.setClip(0, 0, 128, 128);
              renderer.screenGraphics.drawImage(screen.images[10], (screen.screenWidth >> 1) - 10, (screen.screenHeight >> 2) - 3, Graphics.LEFT | Graphics.TOP);

              if (!facingLeft)
                renderer.screenGraphics.drawImage(screen.images[9], (screen.screenWidth >> 1) - 2, screen.screenHeight >> 2, Graphics.LEFT | Graphics.TOP);
              else
                renderer.drawImageClippedRight(screen.images[9], (screen.screenWidth >> 1) - 5, screen.screenHeight >> 2, 0, 16, 8);

              screen.drawText("" + windStrength, (screen.screenWidth >> 1) + 1, (screen.screenHeight >> 2) + 9, Graphics.LEFT | Graphics.TOP, 0);

              renderer.screenGraphics.setClip(ballX >> 8, (ballY >> 8) - 5, 22, 22);
              renderer.screenGraphics.drawImage(screen.images[3], ballX >> 8, (ballY >> 8) - 5, Graphics.LEFT | Graphics.TOP);
            }

            if (launched) {

              if (airborne == 0) {

                // shadow for ball
                renderer.screenGraphics.setClip((ballX >> 8) - 4, 120, 14, 5);
                renderer.screenGraphics.drawImage(screen.images[5], (ballX >> 8) - 5 - shadowOffset, 120, Graphics.LEFT | Graphics.TOP);

                // redraw small dustbin so the ball passes behind it
                renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);

                renderer.screenGraphics.drawImage(screen.images[6], (screen.screenWidth >> 1) - 23, (screen.screenHeight >> 1) - 20 + 12, Graphics.LEFT | Graphics.TOP);
              }

              // flying ball
              renderer.screenGraphics.setClip(ballX >> 8, ballY >> 8, 22, 22);

              if (spinTicks++ < 2) {

                renderer.screenGraphics.drawImage(screen.images[3], (ballX >> 8) - spinOffset - spinFrame, ballY >> 8, Graphics.LEFT | Graphics.TOP);

              } else if (spinTicks++ < 5) {
                spinFrame += 22;

                renderer.screenGraphics.drawImage(screen.images[3], (ballX >> 8) - spinOffset - spinFrame, ballY >> 8, Graphics.LEFT | Graphics.TOP);

              } else if (spinTicks++ < 8) {
                spinFrame += 22;

                renderer.screenGraphics.drawImage(screen.images[3], (ballX >> 8) - spinOffset - spinFrame, ballY >> 8, Graphics.LEFT | Graphics.TOP);

              } else {

                renderer.screenGraphics.setClip(ballX >> 8, ballY >> 8, 22, 22);

                renderer.screenGraphics.drawImage(screen.images[3], (ballX >> 8) - spinOffset - spinFrame, ballY >> 8, Graphics.LEFT | Graphics.TOP);
              }

              if (spinTicks > 8 || speed == 0) {
                spinTicks = 0;
                spinFrame = 0;
              }
            }// if

            // fan
            if (facingLeft) {
              renderer.drawImageClippedRight(screen.images[2], screen.screenWidth - 42, (screen.screenHeight >> 1) - 20, animFrame % 2 == 0 ? 0 : 1, 50, 67);
            } else {
              renderer.screenGraphics.setClip((screen.screenWidth >> 10) - 10, (screen.screenHeight >> 1) - 20, 50, 67);
              renderer.screenGraphics.drawImage(screen.images[2], (screen.screenWidth >> 10) - 10 - (animFrame % 2 == 0 ? 0 : 50), (screen.screenHeight >> 1) - 20, Graphics.TOP | Graphics.LEFT);
            }
            animFrame++;

            if (launched) {
              flightCounter++;
            }

            // spinOffset takes only 0, 88 and 176, stepping every 8 flight ticks. So > 154 here
            // and > 172 for the dunk both mean it has stepped twice since launch. shadowOffset
            // moves 17 per step with it.
            if (flightCounter % 8 == 0 && spinOffset < 176) {
              spinOffset += 88;
              shadowOffset += 17;
            }

            if (screen.keyStates[8]) {
              screen.clearKeys();
              launchPresses++;

              if (launchPresses == 1) { // launch
                sound.playTrack(0);
                rimBounces = 0;
                aimingShot = false;
                launched = true;

                spinOffset = 0;
                shadowOffset = 0;
                // Launch speed is 1144 for any angle from 81 to 99, and 1024 + |angle - 90| * 6
                // otherwise, so 80 gives 1084 and 45 gives 1294. Wind changes the angle only after
                // the speed is fixed.
                airborne = 1;

                // speed depends on how straight the shot is
                speed = angle < 100 && angle > 80 ? 1144 : 1024 + Math.abs(angle - 90) * 6;

                // wind bends the shot
                if (facingLeft) {
                  angle += 2 * windStrength;
                } else {
                  angle -= 2 * windStrength;
                }
                missMessage = Math.abs(randomGenerator.nextInt() % 5);
                dunkMessage = Math.abs(randomGenerator.nextInt() % 3);
                rimMessage = Math.abs(randomGenerator.nextInt() % 4);

                floorHits = 0;
                soundTicks = 0;

                cooldown = 15;
              }
            }// if

            // Every sinScaled and cosScaled product in this file is divided by 10000, so these two
            // must keep the scale all call sites assume. Positions are in 1/256 px: ballX >> 8 is
            // the pixel.
            velocityX = sinScaled(angle) * speed / 10000;
            velocityY = cosScaled(angle) * speed / 10000;

            ballX += 3 * velocityX;
            ballY += 6 * velocityY;

            // 7680 is 30 px in 1/256 units, the length of the aim vector.
            int arrowX = sinScaled(angle) * 7680 / 10000;
            int arrowY = cosScaled(angle) * 7680 / 10000;

            // swinging aim arrow
            if (aimingShot) {
              renderer.screenGraphics.setClip((ballX >> 8) + 5, (ballY >> 8) - 25 - 5, 30, 28);

              if (aimFrame < 12) {
                renderer.drawImageClippedRight(screen.images[7], (ballX >> 8) - 14, (ballY >> 8) - 25 - 5, aimOffset / 27, 30, 28);
              } else if (aimFrame > 12 && aimFrame < 24) {
                renderer.screenGraphics.drawImage(screen.images[7], (ballX >> 8) + 5 - aimOffset, (ballY >> 8) - 25 - 5, Graphics.LEFT | Graphics.TOP);
              }

              aimFrame++;// 24 frame loop
              aimTicks++;

              // Starting from 90, one 24-frame loop goes +7 for 6 frames to 132, -7 back to 90, -7
              // down to 48, then +7 back to 90. Frame 25 resets to frame 0 and angle 90. The
              // limits are tested before each step, so 135 and 45 can be overshot by up to 6.
              if (aimFrame <= 6) {
                aimOffset += 30;
                if (angle <= 135) {
                  angle += 7;
                }
              } else if (aimFrame <= 12) {
                aimOffset -= 30;
                if (angle >= 90) {
                  angle -= 7;
                }
              } else if (aimFrame <= 18) {
                aimOffset += 30;
                if (angle >= 45) {
                  angle -= 7;
                }
              } else if (aimFrame <= 24) {
                aimOffset -= 30;
                if (angle <= 90) {
                  angle += 7;
                }
              }

              if (aimFrame > 24) {
                aimFrame = 0;
                angle = 90;
              }
            }

            // distance from ball to the big dustbin
            int ballCenterX = originX + ballX + 2816;
            int ballCenterY = originY + ballY + 3072;

            // The shift binds after the addition: ((w >> 1) + 6) << 8. A 128 px wide screen gives
            // 70 px = 17920.
            int binX = (screen.screenWidth >> 1) + 6 << 8;
            int binY = (screen.screenHeight >> 1) + 5 << 8;

            int difX = binX - ballCenterX;
            int difY = binY - ballCenterY;
            // 1000 is a sentinel. While the ball is level with or below the bin point (difY <= 0),
            // every diff < 15 and diff < 17 test below fails.
            int diff = 1000;
            if (difY > 0) {
              diff = isqrt((long) (difX * difX + difY * difY)) >> 8;
            }

            if (speed > 0) {// wind
              ballX += 32 * windStrength * (facingLeft ? -1 : 1);
              driftX += 38 * windStrength * (facingLeft ? -1 : 1);
            }

            if (airborne == 1) { // gravity
              // Per-tick decay: 100 above 200, 75 above 75, then 0. A 1144 launch stays up 12
              // ticks: ten steps to 144, then 69, then 0.
              speed = speed > 75 ? speed > 200 ? speed - 100 : speed - 75 : 0;
            }

            if (airborne == 1) {
              driftY += velocityY << 1;
              driftX += velocityX << 1;
            }

            // At speed 0 the throw becomes a fall at speed 386, angle 270 shifted by twice the
            // wind.
            if (speed == 0 && airborne == 1) {
              // ball drops
              bounceState = 0;
              airborne = 0;
              speed = 386;
              angle = facingLeft ? 270 - 2 * windStrength : 270 + 2 * windStrength;

              if (spinOffset > 154 && ballY >> 8 > (screen.screenHeight >> 1) - 20 + 12
                  && ballX >> 8 > (screen.screenWidth >> 1) - 23
                  && ballX >> 8 < (screen.screenWidth >> 1) - 23 + 17 + 27) {

                // bounces off the rim
                speed = 250;

                // The rim bounce uses angle 0 when the ball's centre is right of the bin point and
                // 180 when left.
                angle = ballCenterX > binX ? 0 : 180;

                airborne = 1;

                if (ballX >> 8 < (screen.screenWidth >> 1) - 23 + 17
                    && ballX >> 8 > (screen.screenWidth >> 1) - 23 + 17 + 27
                    && ballY >> 8 > 95) {
                  speed = 0;
                }
              }
            } else if (ballY >> 8 > 95 && airborne == 0 && bounceState == 0) {
              // ball hits the floor
              soundTicks++;
              // soundTicks counts ticks in the current resting state, and launch resets it.
              // Sounds, and the dunk score, fire only when it first reaches 1, so each shot plays
              // and scores once.
              if (soundTicks == 1 && !aimingShot) {
                sound.playTrack(1);
              }
              speed = 0;

              if (launched) {

                // At most one floor bounce per shot: launch resets rimBounces to 0, and it never
                // passes 1 here.
                if (rimBounces < 1) {
                  rimBounces++;
                  speed = 150;
                  angle = ballCenterX > binX ? 45 : 135;
                  airborne = 1;

                  if (rimBounces > 1) {
                    speed = 0;
                  }
                }

                if (ballX >> 8 > (screen.screenWidth >> 1) - 23
                    && ballX >> 8 < (screen.screenWidth >> 1) - 23 + 17 + 27) {
                  speed = 150;
                  angle = ballCenterX > binX ? 0 : 180;

                  if (ballY >> 8 >= 95) {
                    speed = 0;
                  }
                }
              }// if (launched)

              // The shot is over when the ball has been launched and lies still. Testing floorHits
              // == 1 counts a miss once, not on every idle tick.
              if (launched && speed == 0 && airborne == 0) {
                floorHits++;
                if (cooldown > 0) {
                  cooldown--;
                }

                // After more than 3 misses in a row, rim texts (75 onward) replace the miss texts
                // (70 onward). A dunk resets missStreak.
                if (missStreak > 3) {
                  renderer.screenGraphics.setColor(0);
                  renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                  renderer.screenGraphics.fillRect(0, 0, screen.screenWidth, 47);
                  screen.drawMenuText(75 + rimMessage, screen.screenWidth, screen.screenHeight / 12, 5, Graphics.HCENTER | Graphics.TOP);
                } else {
                  renderer.screenGraphics.setColor(0);
                  renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                  renderer.screenGraphics.fillRect(0, 0, screen.screenWidth, 45);
                  screen.drawMenuText(70 + missMessage, screen.screenWidth, screen.screenHeight / 12, 5, Graphics.HCENTER | Graphics.TOP);

                  if (floorHits == 1) {
                    missStreak++;
                  }
                }
              }

              // The next spawnTarget waits for cooldown to reach 0 and then for tickCount to hit a
              // multiple of 36, or 24 after a dunk.
              if (launched && tickCount % 36 == 0 && cooldown == 0) {
                spawnTarget();
              }

            } else if (diff < 17 && airborne == 0 && bounceState == 0 && rimBounces <= 0) {
              // ball in the dustbin
              speed = 0;
              ballX = (screen.screenWidth >> 1) - 10 + 4 << 8;
              ballY = (screen.screenHeight >> 1) - 14 << 8;

              if (spinOffset > 172 && diff < 17) {

                soundTicks++;
                if (soundTicks == 1) {
                  sound.playTrack(2);
                  missStreak = 0;
                  // Guarded by soundTicks == 1, so a dunk scores 3 once even though the ball sits
                  // in the bin for many ticks.
                  score += 3; // 3 for a dunk
                }

                // Drawing the small bin over the resting ball makes it appear inside.
                renderer.screenGraphics.setClip(0, 0, 128, 128);
                renderer.screenGraphics.drawImage(screen.images[6], (screen.screenWidth >> 1) - 23, (screen.screenHeight >> 1) - 20 + 12, Graphics.LEFT | Graphics.TOP);
              }

              if (launched && speed == 0 && airborne == 0 && rimBounces <= 0) {
                missStreak = 0;

                renderer.screenGraphics.setColor(0);
                renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                renderer.screenGraphics.fillRect(0, 0, screen.screenWidth, 45);

                screen.drawMenuText(79 + dunkMessage, screen.screenWidth, screen.screenHeight / 12, 5, Graphics.HCENTER | Graphics.TOP);
              }

              if (cooldown > 0) {
                cooldown--;
              }

              if (launched && tickCount % 24 == 0 && cooldown == 0) {
                spawnTarget();
              }

            } else if (diff < 15 && Math.abs(ballCenterX - binX) >> 8 > 20 && airborne == 0 && bounceState == 0 && speed > 0) {
              // glances off the dustbin
              speed = -584;
              airborne = 1;
              angle = ballCenterX > binX ? 45 : 135;
            }

            screen.repaint();
            screen.serviceRepaints();
          }// while (running)
        } else {
          if (currentMode == MODE_GOLF) {

            sound = new MusicPlayer(this, MODE_GOLF);

            renderer.spriteFrames = new Image[2];

            renderer.loadTileset("TIL.png");

            try {
              DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/golf/map1.dat"));
              loadMap(dis);
              dis.close();
              String[] fileName = { "spr.png", "eagle.png", "birdie.png", "par.png", "bogey.png", "dblebogey.png",
                  "outofbounds.png" };

              renderer.spriteFrames = new Image[fileName.length];
              for (int i = 0; i < fileName.length; i++) {
                renderer.spriteFrames[i] = Image.createImage("/golf/" + fileName[i]);
              }

            } catch (Exception ex) {
            }

            sinTable = screen.loadShorts("/sin", 91);

            short[] dat = screen.loadShorts("/golf/dat", 261);
            short[][] green = null;

            // x, y, radius, deflection angle
            int[][] colliders = new int[50][4];
            // A hole's greens may add up to at most 50 colliders. Type 0 adds 10, type 1 adds 4,
            // type 2 adds 5, type 3 adds 7, type 4 adds 12, type 5 adds 1, and other types add
            // none. Four type 4 greens need 48, and a fifth would run past the array.
            int colliderCount = 0;
            int viewX = 0;
            // 12800 is 50 px in 1/256 units. The course is viewed 50 px down the map, and every
            // tile lookup adds this offset.
            int viewY = 12800;
            int curX = 0;
            int curY = 0;
            int shotPower = 0;
            int curAngle = 0;
            int shotAngle = 0;
            int trailX = 0;
            int trailY = 0;
            int chargedPower = 0;

            short goalX = 29;
            short goalY = 38;

            renderer.centerOn(0, viewY >> 8);
            int powerScale = 3;
            short stateTimer = 0;
            // state: 0 load the next hole, 1 ball rolling, 2 holed, 3 aiming, 4 out of bounds, 5
            // power meter, 6 course finished. playGame() is not polled in states 0, 2 and 6.
            int state = 0;
            int origX = 0;
            int origY = 0;
            short[] holeScores = new short[10];
            byte hole = -1;
            short strokes = 1;
            short[] pars = { 3, 3, 3, 4, 4, 4, 4, 4, 4, 4 };
            short[] bounceLine = new short[4];
            short[] aimLine = new short[4];
            int parBanner = 0;
            int strokeWarning = 0;

            screen.setSoftKeyMode(0);
            // Pixel offset from the ball sprite's corner to the point used for collisions, holing
            // and tile tests.
            int ballOffsetX = 23;
            int ballOffsetY = 18;
            resetState();
            screen.clearKeys();

            while (true) {
              if (!running || state != 0 && state != 2 && state != 6 && playGame()) {
                break game;
              }

              // load next hole
              if (state == 0) {
                hole++;
                parBanner = 0;
                strokeWarning = 0;
                strokes = 0;
                new Random();
                byte wanted = hole;
                int pos = 0;
                int found = -1;
                // dat holds the holes one after another, each preceded by -999. found starts at
                // -1, so hole n begins after the (n + 1)th marker. After a marker come goalX,
                // goalY, startX, startY, a count, then count triples (x, y, type). If there are
                // fewer than hole + 1 markers, pos stays 0 and the hole is read from the start of
                // the table.
                for (int i = 0; i < dat.length; i++) {
                  if (dat[i] == -999 && ++found == wanted) {
                    pos = i + 1;
                  }
                }
                goalX = dat[pos++];
                goalY = dat[pos++];
                origX = curX = dat[pos++] << 8;
                origY = curY = dat[pos++] << 8;
                green = new short[dat[pos++]][3];
                for (int i = 0; i < green.length; i++) {
                  for (int j = 0; j < green[i].length; j++) {
                    green[i][j] = dat[pos++];
                  }
                }
                colliderCount = 0;
                for (int i = 0; i < green.length; i++) {
                  switch (green[i][2]) {
                    case 0:
                      colliders[colliderCount][0] = green[i][0] + 7;
                      colliders[colliderCount][1] = green[i][1] + 22;
                      colliders[colliderCount][2] = 5;
                      colliders[colliderCount++][3] = -1;
                      colliders[colliderCount][0] = green[i][0] + 24;
                      colliders[colliderCount][1] = green[i][1] + 24;
                      colliders[colliderCount][2] = 6;
                      colliders[colliderCount++][3] = -1;
                      colliders[colliderCount][0] = green[i][0] + 25;
                      colliders[colliderCount][1] = green[i][1] + 10;
                      colliders[colliderCount][2] = 6;
                      colliders[colliderCount++][3] = -1;
                      colliders[colliderCount][0] = green[i][0] + 34;
                      colliders[colliderCount][1] = green[i][1] + 9;
                      colliders[colliderCount][2] = 7;
                      colliders[colliderCount++][3] = -1;
                      colliders[colliderCount][0] = green[i][0] + 30;
                      colliders[colliderCount][1] = green[i][1] + 19;
                      colliders[colliderCount][2] = 5;
                      colliders[colliderCount++][3] = 315;
                      colliders[colliderCount][0] = green[i][0] + 34;
                      colliders[colliderCount][1] = green[i][1] + 12;
                      colliders[colliderCount][2] = 5;
                      colliders[colliderCount++][3] = 315;
                      colliders[colliderCount][0] = green[i][0] + 32;
                      colliders[colliderCount][1] = green[i][1] + 8;
                      colliders[colliderCount][2] = 5;
                      colliders[colliderCount++][3] = 45;
                      colliders[colliderCount][0] = green[i][0] + 17;
                      colliders[colliderCount][1] = green[i][1] + 16;
                      colliders[colliderCount][2] = 7;
                      colliders[colliderCount++][3] = 140;
                      colliders[colliderCount][0] = green[i][0] + 22;
                      colliders[colliderCount][1] = green[i][1] + 10;
                      colliders[colliderCount][2] = 7;
                      colliders[colliderCount++][3] = 140;
                      colliders[colliderCount][0] = green[i][0] + 17;
                      colliders[colliderCount][1] = green[i][1] + 23;
                      colliders[colliderCount][2] = 5;
                      colliders[colliderCount++][3] = 225;
                      break;
                    case 1:
                      colliders[colliderCount][0] = green[i][0] + 22;
                      colliders[colliderCount][1] = green[i][1] + 23;
                      colliders[colliderCount][2] = 5;
                      colliders[colliderCount++][3] = -1;
                      colliders[colliderCount][0] = green[i][0] + 27;
                      colliders[colliderCount][1] = green[i][1] + 21;
                      colliders[colliderCount][2] = 4;
                      colliders[colliderCount++][3] = -1;
                      colliders[colliderCount][0] = green[i][0] + 17;
                      colliders[colliderCount][1] = green[i][1] + 22;
                      colliders[colliderCount][2] = 5;
                      colliders[colliderCount++][3] = -1;
                      colliders[colliderCount][0] = green[i][0] + 22;
                      colliders[colliderCount][1] = green[i][1] + 15;
                      colliders[colliderCount][2] = 10;
                      colliders[colliderCount++][3] = -1;
                      break;
                    case 2:
                      colliders[colliderCount][0] = green[i][0] + 17;
                      colliders[colliderCount][1] = green[i][1] + 10;
                      colliders[colliderCount][2] = 6;
                      colliders[colliderCount++][3] = -1;
                      colliders[colliderCount][0] = green[i][0] + 22;
                      colliders[colliderCount][1] = green[i][1] + 16;
                      colliders[colliderCount][2] = 4;
                      colliders[colliderCount++][3] = 225;
                      colliders[colliderCount][0] = green[i][0] + 28;
                      colliders[colliderCount][1] = green[i][1] + 21;
                      colliders[colliderCount][2] = 6;
                      colliders[colliderCount++][3] = -1;
                      colliders[colliderCount][0] = green[i][0] + 28;
                      colliders[colliderCount][1] = green[i][1] + 13;
                      colliders[colliderCount][2] = 5;
                      colliders[colliderCount++][3] = -1;
                      colliders[colliderCount][0] = green[i][0] + 21;
                      colliders[colliderCount][1] = green[i][1] + 10;
                      colliders[colliderCount][2] = 5;
                      colliders[colliderCount++][3] = -1;
                      break;
                    case 3:
                      colliders[colliderCount][0] = green[i][0] + 15;
                      colliders[colliderCount][1] = green[i][1] + 22;
                      colliders[colliderCount][2] = 6;
                      colliders[colliderCount++][3] = -1;
                      colliders[colliderCount][0] = green[i][0] + 24;
                      colliders[colliderCount][1] = green[i][1] + 18;
                      colliders[colliderCount][2] = 6;
                      colliders[colliderCount++][3] = -1;
                      colliders[colliderCount][0] = green[i][0] + 34;
                      colliders[colliderCount][1] = green[i][1] + 13;
                      colliders[colliderCount][2] = 6;
                      colliders[colliderCount++][3] = -1;
                      colliders[colliderCount][0] = green[i][0] + 24;
                      colliders[colliderCount][1] = green[i][1] + 19;
                      colliders[colliderCount][2] = 6;
                      colliders[colliderCount++][3] = 315;
                      colliders[colliderCount][0] = green[i][0] + 32;
                      colliders[colliderCount][1] = green[i][1] + 15;
                      colliders[colliderCount][2] = 5;
                      colliders[colliderCount++][3] = 315;
                      colliders[colliderCount][0] = green[i][0] + 21;
                      colliders[colliderCount][1] = green[i][1] + 17;
                      colliders[colliderCount][2] = 5;
                      colliders[colliderCount++][3] = 135;
                      colliders[colliderCount][0] = green[i][0] + 29;
                      colliders[colliderCount][1] = green[i][1] + 13;
                      colliders[colliderCount][2] = 5;
                      colliders[colliderCount++][3] = 135;
                      break;
                    case 4:
                      colliders[colliderCount][0] = green[i][0] + 7;
                      colliders[colliderCount][1] = green[i][1] + 19;
                      colliders[colliderCount][2] = 3;
                      colliders[colliderCount++][3] = -1;
                      colliders[colliderCount][0] = green[i][0] + 7;
                      colliders[colliderCount][1] = green[i][1] + 11;
                      colliders[colliderCount][2] = 3;
                      colliders[colliderCount++][3] = -1;
                      colliders[colliderCount][0] = green[i][0] + 25;
                      colliders[colliderCount][1] = green[i][1] + 11;
                      colliders[colliderCount][2] = 3;
                      colliders[colliderCount++][3] = -1;
                      colliders[colliderCount][0] = green[i][0] + 25;
                      colliders[colliderCount][1] = green[i][1] + 19;
                      colliders[colliderCount][2] = 3;
                      colliders[colliderCount++][3] = -1;
                      colliders[colliderCount][0] = green[i][0] + 7;
                      colliders[colliderCount][1] = green[i][1] + 15;
                      colliders[colliderCount][2] = 3;
                      colliders[colliderCount++][3] = 180;
                      colliders[colliderCount][0] = green[i][0] + 25;
                      colliders[colliderCount][1] = green[i][1] + 15;
                      colliders[colliderCount][2] = 3;
                      colliders[colliderCount++][3] = 0;
                      colliders[colliderCount][0] = green[i][0] + 12;
                      colliders[colliderCount][1] = green[i][1] + 19;
                      colliders[colliderCount][2] = 3;
                      colliders[colliderCount++][3] = 270;
                      colliders[colliderCount][0] = green[i][0] + 18;
                      colliders[colliderCount][1] = green[i][1] + 19;
                      colliders[colliderCount][2] = 3;
                      colliders[colliderCount++][3] = 270;
                      colliders[colliderCount][0] = green[i][0] + 23;
                      colliders[colliderCount][1] = green[i][1] + 19;
                      colliders[colliderCount][2] = 3;
                      colliders[colliderCount++][3] = 270;
                      colliders[colliderCount][0] = green[i][0] + 12;
                      colliders[colliderCount][1] = green[i][1] + 11;
                      colliders[colliderCount][2] = 3;
                      colliders[colliderCount++][3] = 90;
                      colliders[colliderCount][0] = green[i][0] + 18;
                      colliders[colliderCount][1] = green[i][1] + 11;
                      colliders[colliderCount][2] = 3;
                      colliders[colliderCount++][3] = 90;
                      colliders[colliderCount][0] = green[i][0] + 23;
                      colliders[colliderCount][1] = green[i][1] + 11;
                      colliders[colliderCount][2] = 3;
                      colliders[colliderCount++][3] = 90;
                      break;
                    case 5:
                      colliders[colliderCount][0] = green[i][0] + 23;
                      colliders[colliderCount][1] = green[i][1] + 18;
                      colliders[colliderCount][2] = 7;
                      colliders[colliderCount++][3] = -1;
                      break;
                    default:
                      break;
                  }
                }
                // Each new hole starts aiming straight at the goal point.
                curAngle = angleTo((long) (goalX - (curX >> 8)), (long) (goalY - (curY >> 8)));
                state = 3;
                continue;
              }

              int scrollY = viewY >> 8;
              int scrollX = viewX >> 8;
              int ballTileX = curX >> 8;
              int ballTileY = curY >> 8;
              renderer.scrollTo(0, scrollY);

              if (state == 3) {
                // aiming
                if (screen.keyStates[5]) {
                  // The angle wraps in steps of 4: left from 4 or less jumps to 360, and right
                  // from 356 or more jumps to 0.
                  curAngle = curAngle > 4 ? curAngle - 4 : 360;
                  strokeWarning = 0;
                  parBanner = 50;
                }
                if (screen.keyStates[2]) {
                  curAngle = curAngle < 356 ? curAngle + 4 : 0;
                  strokeWarning = 0;
                  parBanner = 50;
                }
                if (screen.keyStates[8]) {
                  if (strokeWarning != 0) {
                    strokeWarning = 0;
                  } else {
                    stateTimer = 0;
                    state = 5;
                  }
                  parBanner = 50;
                  screen.clearKeys();
                }
              } else if (state == 5) {
                // choosing power
                if (screen.keyStates[8]) {
                  sound.playTrack(4);
                  state = 1;
                  // Power is doubled here. The value comes from the meter as drawn on the previous
                  // tick, because this key test runs before the meter is updated. Pressing at an
                  // empty meter gives shotPower 0, which the stop check turns straight into a
                  // wasted stroke.
                  shotPower = chargedPower << 1;
                  chargedPower = 0;
                  shotAngle = curAngle;
                  origX = curX;
                  origY = curY;
                  screen.clearKeys();
                  parBanner = 50;
                }
                screen.clearKeys();
              }

              for (byte i = 0; i < green.length; i++) {
                renderer.drawSpriteFrame(scrollX + green[i][0], scrollY + green[i][1], 0, green[i][2], 48);
              }
              renderer.drawSpriteFrame(scrollX + goalX - 24, scrollY + goalY - 18, 0, 7, 48);

              // out of bounds
              if (state == 4) {
                renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                renderer.screenGraphics.drawImage(renderer.spriteFrames[6], screen.screenWidth >> 1, screen.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                if (stateTimer++ > 60) {
                  curAngle = angleTo((long) (goalX - (curX >> 8)), (long) (goalY - (curY >> 8)));
                  state = 3;
                  stateTimer = 0;
                }
                screen.repaint();
                screen.serviceRepaints();
                while (System.currentTimeMillis() - elapsedTime < 45L) {
                  Thread.yield();
                }
                continue;
              }

              if (state != 2) {
                renderer.drawSpriteFrame(ballTileX + scrollX, ballTileY + scrollY, 0, 6, 48);
              }

              int lineX = sinScaled(curAngle) * (screen.screenHeight << 8) / 10000;
              int lineY = cosScaled(curAngle) * (screen.screenHeight << 8) / 10000;
              renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);

              if (state == 5) {
                renderer.screenGraphics.setColor(0);
                if (bounceLine != null) {
                  renderer.screenGraphics.fillArc(aimLine[2] - 3, aimLine[3] - 3, 8, 8, 0, 360);
                  renderer.screenGraphics.drawLine(bounceLine[0], bounceLine[1], bounceLine[2], bounceLine[3]);
                }
                renderer.screenGraphics.drawLine(aimLine[0], aimLine[1], aimLine[2], aimLine[3]);
              }

              // trace the aim line until it hits something
              if (state == 3) {
                renderer.screenGraphics.setColor(0);
                int traceX = curX + (ballOffsetX << 8);
                int traceY = curY + (ballOffsetY << 8);
                int endX = curX + lineX + (ballOffsetX << 8);
                int endY = curY + lineY + (ballOffsetY << 8);
                int startTraceX = traceX;
                int startTraceY = traceY;
                int spanY = endY - traceY;
                int spanX = endX - traceX;
                if (Math.abs(spanX) > Math.abs(spanY)) {
                  int slope = spanY == 0 ? 0 : spanY * (spanX < 0 ? -256 : 256) / spanX;
                } else {
                  int slope = spanX == 0 ? 0 : spanX * (spanY < 0 ? -256 : 256) / spanY;
                }
                int stepX = sinScaled(curAngle) * 768 / 10000;
                int stepY = cosScaled(curAngle) * 768 / 10000;
                // The trace steps 3 px (768) along curAngle over a line screenHeight px long. It
                // stops within 2 px (512) of the end on the longer axis, at the screen edge, on an
                // out-of-bounds tile, or at a collider.
                while ((Math.abs(traceX - endX) > 512 && Math.abs(spanX) > Math.abs(spanY)
                    || Math.abs(spanX) <= Math.abs(spanY) && Math.abs(traceY - endY) > 512) && traceX >> 8 >= 0) {
                  if (traceX >> 8 > screen.screenWidth || traceY >> 8 < 0) {
                    break;
                  }
                  if (traceY >> 8 > screen.screenHeight || curAngle != bounceOffEdges(traceX, traceY, 0, 0, curAngle, 0, 0, screen.screenWidth, screen.screenHeight)) {
                    break;
                  }
                  traceX += stepX;
                  traceY += stepY;
                  int blocked = 0;
                  short tile = (short) (((short) (traceX >> 8) >> 3)
                      + ((short) (traceY >> 8) + (viewY >> 8) >> 3) * renderer.mapWidth);
                  try {
                    if (tile <= -1) {
                      break;
                    }
                    if (tile >= ScrollingTileMap.tileIndexMap.length) {
                      break;
                    }
                    tile = (short) (ScrollingTileMap.tileIndexMap[tile] & 0x7fff);
                  } catch (Exception ex) {
                  }
                  if (tile == 298 || tile == 299 || tile == 14 || tile == 266 || tile == 267 || tile == 234
                      || tile == 202 || tile == 170 || tile == 79) {
                    break;
                  }
                  int hitFound = 0;
                  int bounceAngle = 0;
                  // Two passes. In the first, any overlapping collider sets bounceAngle, but only
                  // one with a fixed deflection (not -1) stops the scan, so a fixed-angle collider
                  // wins over a -1 one whatever the list order. If only -1 colliders overlap, the
                  // second pass takes the first of them.
                  for (int i = 0; i < colliderCount; i++) {
                    if (hitFound == 0) {
                      long dx = traceX - (colliders[i][0] << 8);
                      long dy = traceY - (colliders[i][1] << 8);
                      // The 3840 box (15 px) skips isqrt for far colliders. The hit distance is (5
                      // + radius) px, because + binds before <<; radius 5 gives 10 px = 2560. A
                      // radius above 10 would be cut off by the box along the axes. The 3 px trace
                      // step cannot jump past the smallest hit circle (5 + 3 = 8 px).
                      if (Math.abs(dx) <= 3840L && Math.abs(dy) <= 3840L
                          && isqrt(dx * dx + dy * dy) <= 5 + colliders[i][2] << 8) {
                        stepX = sinScaled(curAngle) * 512 / 10000;
                        stepY = cosScaled(curAngle) * 512 / 10000;
                        bounceAngle = (deflectAngle(traceX + stepX, traceY + stepY, curAngle, 256, colliders[i][0] << 8,
                            colliders[i][1] << 8, colliders[i][3]) + 180) % 360;
                        if (colliders[i][3] != -1) {
                          hitFound = 1;
                        }
                      }
                    }
                  }
                  if (hitFound == 0) {
                    for (int i = 0; i < colliderCount; i++) {
                      if (hitFound == 0) {
                        long dx = traceX - (colliders[i][0] << 8);
                        long dy = traceY - (colliders[i][1] << 8);
                        if (Math.abs(dx) <= 3840L && Math.abs(dy) <= 3840L
                            && isqrt(dx * dx + dy * dy) <= 5 + colliders[i][2] << 8) {
                          stepX = sinScaled(curAngle) * 256 / 10000;
                          stepY = cosScaled(curAngle) * 256 / 10000;
                          bounceAngle = (deflectAngle(traceX + stepX, traceY + stepY, curAngle, 256, colliders[i][0] << 8,
                              colliders[i][1] << 8, colliders[i][3]) + 180) % 360;
                          hitFound = 1;
                        }
                      }
                    }
                  }
                  // No hit on this step: drop any earlier bounce preview, so the power state never
                  // draws a stale one.
                  if (hitFound == 0) {
                    bounceLine = null;
                    continue;
                  }
                  renderer.screenGraphics.setColor(0xFFFFFF);
                  renderer.screenGraphics.fillArc((traceX >> 8) - 3, (traceY >> 8) - 3, 8, 8, 0, 360);
                  int bounceX = sinScaled(bounceAngle) * 5120 / 10000;
                  int bounceY = cosScaled(bounceAngle) * 5120 / 10000;
                  int bounceEndX = traceX + bounceX;
                  int bounceEndY = traceY + bounceY;
                  renderer.screenGraphics.drawLine(traceX >> 8, traceY >> 8, bounceEndX >> 8, bounceEndY >> 8);
                  bounceLine = new short[4];
                  bounceLine[0] = (short) (traceX >> 8);
                  bounceLine[1] = (short) (traceY >> 8);
                  bounceLine[2] = (short) (bounceEndX >> 8);
                  bounceLine[3] = (short) (bounceEndY >> 8);
                  break;
                }
                renderer.screenGraphics.drawLine(startTraceX >> 8, startTraceY >> 8, traceX >> 8, traceY >> 8);
                aimLine[0] = (short) (startTraceX >> 8);
                aimLine[1] = (short) (startTraceY >> 8);
                aimLine[2] = (short) (traceX >> 8);
                aimLine[3] = (short) (traceY >> 8);
              }

              if (state == 5 || state == 3) {
                renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                renderer.screenGraphics.setColor(0);
                if (strokeWarning > 0) {
                  strokeWarning--;
                  renderer.screenGraphics.fillRect(0, 0, screen.screenWidth, 50);
                  screen.drawMenuText(122 + strokes % 3, screen.screenWidth + 5, (screen.screenHeight - 60) / 12, 0, Graphics.HCENTER | Graphics.TOP);
                }
                // parBanner counts up on every drawn tick, so the PAR label shows for the first 50
                // ticks of a hole. The aim and fire keys set it to 50 to hide it.
                if (parBanner++ < 50) {
                  renderer.screenGraphics.fillRect((screen.screenWidth >> 1) - 25, (screen.screenHeight >> 1) - 4, 50, 14);
                  screen.drawText("PAR " + pars[hole], screen.screenWidth >> 1, screen.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP, 0);
                }
              }

              // course finished
              if (state == 6) {
                byte total = 0;
                for (int i = 0; i < 10; i++) {
                  total += holeScores[i];
                }
                renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                renderer.screenGraphics.setColor(0);
                renderer.screenGraphics.fillRect(0, screen.screenHeight - 36 - 5, screen.screenWidth, 41);
                screen.drawText("SCORE :" + total, screen.screenWidth >> 1, screen.screenHeight - 36, Graphics.HCENTER | Graphics.TOP, 0);
                screen.drawText(screen.texts[128], screen.screenWidth >> 1, screen.screenHeight - 24, Graphics.HCENTER | Graphics.TOP, 0);
                if (screen.keyStates[GameScreen.leftSoftKeyCode]) {
                  showPopup(total, false);
                  if (newEntry > -1) {
                    screen.clearKeys();
                    screen.setSoftKeyMode(5);
                    while (true) {
                      renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                      drawHighScores(currentMode, newEntry);
                      if (screen.keyStates[GameScreen.rightSoftKeyCode]) {
                        break;
                      }
                      if (screen.keyStates[8]) {
                        break;
                      }
                      screen.repaint();
                      screen.serviceRepaints();
                      while (System.currentTimeMillis() - elapsedTime < 45L) {
                        Thread.yield();
                      }
                    }
                    screen.clearKeys();
                    newEntry = -1;
                    screen.setSoftKeyMode(1);
                    break game;
                  }
                  screen.setSoftKeyMode(1);
                  break game;
                }
                if (screen.keyStates[GameScreen.rightSoftKeyCode]) {
                  screen.setSoftKeyMode(0);
                  screen.clearKeys();
                  holeScores = new short[10];
                  // hole is set to -1 because state 0 increments it before use.
                  hole = -1;
                  strokes = 1;
                  state = 0;
                }
                screen.repaint();
                screen.serviceRepaints();
                while (System.currentTimeMillis() - elapsedTime < 45L) {
                  Thread.yield();
                }
              } else {
                // ball holed
                if (state == 2) {
                  // Leaving the card needs a key or the 20000-tick limit, and never before
                  // stateTimer passes 85. After hole 9, the tenth and last, the course-finished
                  // state follows.
                  if ((stateTimer++ > 20000 || screen.keyStates[GameScreen.rightSoftKeyCode] || screen.keyStates[8]) && stateTimer > 85) {
                    screen.clearKeys();
                    state = hole == 9 ? 6 : 0;
                    if (state == 6) {
                      screen.setSoftKeyMode(3);
                      continue;
                    }
                    resetState();
                    screen.setSoftKeyMode(0);
                    continue;
                  }
                  if (stateTimer == 1) {
                    // strokes has not yet counted the holing shot, hence the + 1. For example, 3
                    // earlier strokes on a par 3 hole score +1. The byte cast keeps the value in
                    // -128..127.
                    holeScores[hole] = (short) (byte) (strokes + 1 - pars[hole]);
                  }
                  if (stateTimer > 10 && stateTimer < 70) {
                    for (int i = 0; i < green.length; i++) {
                      // Greens drift an eighth of the way to the screen centre on each tick from
                      // 11 to 69. This edits green in place, which is only undone because state 0
                      // rebuilds green from dat for the next hole.
                      green[i][0] += (screen.screenWidth >> 1) - green[i][0] >> 3;
                      green[i][1] += (screen.screenHeight >> 1) - green[i][1] >> 3;
                    }
                  }
                  if (stateTimer > 80) {
                    // score card
                    if (stateTimer == 85) {
                      screen.setSoftKeyMode(4);
                    }
                    renderer.screenGraphics.setColor(0x333399);
                    renderer.screenGraphics.fillRoundRect(screen.screenWidth * 2 / 6 - screen.screenWidth / 12 - 1, 50, (screen.screenWidth >> 1) + 4, 12, 5, 5);
                    for (int i = 0; i < 10; i++) {
                      renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                      renderer.screenGraphics.setColor(0x333399);
                      renderer.screenGraphics.fillRect(screen.screenWidth * 2 / 6 - screen.screenWidth / 12 - 1, 20 + i * 12 + 40,
                          (screen.screenWidth >> 1) + 4, 12);
                      renderer.screenGraphics.setColor(0);
                      renderer.screenGraphics.fillRect(screen.screenWidth * 2 / 6 - screen.screenWidth / 12 + 1, 20 + i * 12 + 40 + 1,
                          screen.screenWidth / 6 - 1, 10);
                      renderer.screenGraphics.fillRect(screen.screenWidth * 3 / 6 - screen.screenWidth / 12 + 1, 20 + i * 12 + 40 + 1,
                          screen.screenWidth / 6 - 1, 10);
                      renderer.screenGraphics.fillRect(screen.screenWidth * 4 / 6 - screen.screenWidth / 12 + 1, 20 + i * 12 + 40 + 1,
                          screen.screenWidth / 6 - 1, 10);
                      if (i <= hole) {
                        screen.drawText("" + (i + 1), screen.screenWidth * 2 / 6, 20 + i * 12 + 3 + 40, Graphics.HCENTER | Graphics.TOP, 0);
                        screen.drawText("" + pars[i], screen.screenWidth * 3 / 6, 20 + i * 12 + 3 + 40, Graphics.HCENTER | Graphics.TOP, 0);
                        if (i != hole || stateTimer / 2 % 2 != 1) {
                          screen.drawText((holeScores[i] > 0 ? "+" : "") + holeScores[i], screen.screenWidth * 4 / 6,
                              20 + i * 12 + 3 + 40, Graphics.HCENTER | Graphics.TOP, 0);
                        }
                      }
                    }
                  } else {
                    int rating = -1;
                    if (stateTimer == 10) {
                      sound.playTrack(0);
                    }
                    // rating 0..4 picks eagle, birdie, par, bogey and double bogey images
                    // (spriteFrames 1..5). For example, 3 strokes on a par 4 is rating 1. Above 4
                    // no image is drawn and text 127 is shown. Under par, text 125 or 126 is
                    // chosen by stroke parity.
                    if (strokes + 1 == pars[hole]) {
                      rating = 2;
                    }
                    if (strokes + 1 > pars[hole]) {
                      rating = 2 + (strokes + 1 - pars[hole]);
                    }
                    if (strokes + 1 < pars[hole]) {
                      rating = 2 - (pars[hole] - (strokes + 1));
                      if (rating < 0) {
                        rating = 0;
                      }
                    }
                    if (rating < 5) {
                      renderer.screenGraphics.drawImage(renderer.spriteFrames[1 + rating], screen.screenWidth >> 1, screen.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    int message = 121;
                    if (rating < 2) {
                      message = 125 + strokes % 2;
                    } else if (rating > 4) {
                      message = 127;
                    }
                    renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                    renderer.screenGraphics.setColor(0);
                    renderer.screenGraphics.fillRect(0, 0, screen.screenWidth, 50);
                    screen.drawMenuText(message, screen.screenWidth + 5, (screen.screenHeight - 60) / 12, 5, Graphics.HCENTER | Graphics.TOP);
                  }
                }

                int moveX = sinScaled(curAngle) * shotPower / 10000;
                int moveY = cosScaled(curAngle) * shotPower / 10000;
                // Ball stopped: strokes counts completed strokes. Aiming resumes at the angle the
                // shot was fired at, not the angle left after bounces.
                if (moveX == moveY && moveX == 0 && state == 1) {
                  // ball stopped
                  strokes++;
                  // More than 4 strokes shows warning text 122 + strokes % 3 for 50 ticks. Any aim
                  // or fire key clears it.
                  if (strokes > 4) {
                    strokeWarning = 50;
                  }
                  curAngle = shotAngle;
                  state = 3;
                }
                int angleBefore = curAngle;
                // The angle is compared before and after the edge check. A changed angle means the
                // ball would leave the screen, and the tile test below treats that like an
                // out-of-bounds tile.
                curAngle = bounceOffEdges(curX + (ballOffsetX << 8), curY + (ballOffsetY << 8), moveX, moveY, curAngle, 0, 0, screen.screenWidth, screen.screenHeight);
                int angleAfter = curAngle;
                int bounced = 0;
                if (shotPower > 0) {
                  // Same priority as the aim trace, but here each -1 hit also changes curAngle and
                  // the move before later colliders are tested. The second pass runs only if no
                  // fixed-angle collider was hit.
                  for (int i = 0; i < colliderCount; i++) {
                    if (bounced == 0) {
                      long dx = curX + moveX + (ballOffsetX << 8) - (colliders[i][0] << 8);
                      long dy = curY + moveY + (ballOffsetY << 8) - (colliders[i][1] << 8);
                      if (Math.abs(dx) <= 3840L && Math.abs(dy) <= 3840L
                          && isqrt(dx * dx + dy * dy) <= 5 + colliders[i][2] << 8) {
                        if (colliders[i][3] != -1) {
                          bounced = 1;
                        }
                        curAngle = (deflectAngle(curX + moveX + (ballOffsetX << 8), curY + moveY + (ballOffsetY << 8), curAngle, shotPower,
                            colliders[i][0] << 8, colliders[i][1] << 8, colliders[i][3]) + 180) % 360;
                        moveX = sinScaled(curAngle) * shotPower / 10000;
                        moveY = cosScaled(curAngle) * shotPower / 10000;
                      }
                    }
                  }
                  if (bounced == 0) {
                    for (int i = 0; i < colliderCount; i++) {
                      if (bounced == 0) {
                        long dx = curX + moveX + (ballOffsetX << 8) - (colliders[i][0] << 8);
                        long dy = curY + moveY + (ballOffsetY << 8) - (colliders[i][1] << 8);
                        if (Math.abs(dx) <= 3840L && Math.abs(dy) <= 3840L
                            && isqrt(dx * dx + dy * dy) <= 5 + colliders[i][2] << 8) {
                          bounced = 1;
                          curAngle = (deflectAngle(curX + moveX + (ballOffsetX << 8), curY + moveY + (ballOffsetY << 8), curAngle, shotPower,
                              colliders[i][0] << 8, colliders[i][1] << 8, colliders[i][3]) + 180) % 360;
                          moveX = sinScaled(curAngle) * shotPower / 10000;
                          moveY = cosScaled(curAngle) * shotPower / 10000;
                        }
                      }
                    }
                  }
                }

                long toGoalX = curX + (ballOffsetX << 8) - (goalX << 8);
                long toGoalY = curY + (ballOffsetY << 8) - (goalY << 8);
                // The ball is holed when its offset centre is within 5 px (1280) of the goal
                // point. state != 2 keeps this from retriggering while the card is up.
                if (isqrt(toGoalX * toGoalX + toGoalY * toGoalY) <= 1280 && state != 2) {
                  strokeWarning = 0;
                  sound.playTrack(2);
                  resetShot();
                  state = 2;
                  stateTimer = 0;
                  shotPower = 0;
                  screen.clearSoftKeys();
                }

                // power meter
                if (state == 5) {
                  renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                  int cycle = 50;
                  int meterX = screen.screenWidth - 6 - 1;
                  stateTimer = stateTimer < cycle ? (short) (stateTimer + 1) : (short) 0;
                  // Triangle wave over a 50-tick cycle: stateTimer 0..25 rises and 26..50 falls,
                  // so meterLevel is 0..25. chargedPower = level * 256 / 25 * 3, at most 768,
                  // doubled on the press to a shotPower of 1536. At 16 less per tick, that ball
                  // rolls for at most 96 ticks.
                  int meterLevel = stateTimer > cycle / 2 ? cycle - stateTimer : (int) stateTimer;
                  for (int i = 0; i < 10; i++) {
                    renderer.screenGraphics.setColor(0x640000 + i * 0x0A0000);
                    renderer.screenGraphics.fillRect(meterX, 6 + i * 40 / 10, 6, 3);
                  }
                  renderer.screenGraphics.setColor(0xFFFFFF);
                  // White covers the empty part of the meter from the top, (25 - level) * 40 / 25
                  // px high, so a full meter shows no white.
                  renderer.screenGraphics.fillRect(meterX, 6, 6, (cycle / 2 - meterLevel) * 40 / (cycle / 2));
                  chargedPower = meterLevel * 256 / (cycle / 2) * powerScale;
                }

                short tile = (short) (((short) ((curX + moveX >> 8) + ballOffsetX) >> 3)
                    + ((short) ((curY + moveY >> 8) + ballOffsetY) + (viewY >> 8) >> 3) * renderer.mapWidth);
                short tileType;
                if (tile > -1) {
                  if (tile < ScrollingTileMap.tileIndexMap.length) {
                    tileType = (short) (ScrollingTileMap.tileIndexMap[tile] & 0x7fff);
                  } else {
                    tileType = -1;
                  }
                } else {
                  tileType = -1;
                }
                // These nine tile ids count as out of bounds. It is the same list the aim trace
                // stops on, and the two must stay equal or the aim line disagrees with play. Tiles
                // are 8 px: (x >> 3) + ((y + viewY/256) >> 3) * mapWidth. For example, the point
                // (40, 100) with a 50 px scroll is tile 5 + 18 * mapWidth. An index off the map
                // gives -1, which is not in the list, so the ball keeps moving.
                if (tileType != 298 && tileType != 299 && tileType != 14 && tileType != 266 && tileType != 267 && tileType != 234
                    && tileType != 202 && tileType != 170 && tileType != 79 && angleBefore == angleAfter) {
                  curX += moveX;
                  curY += moveY;
                } else {
                  // out of bounds, back to the last spot
                  sound.playTrack(3);
                  // Out of bounds: the ball returns to where this shot started (origX/origY) and
                  // the shot costs a stroke. State 4 then shows the image for about 60 ticks
                  // before aiming resumes.
                  stateTimer = 0;
                  state = 4;
                  curX = origX;
                  curY = origY;
                  shotPower = 0;
                  strokes++;
                  if (strokes > 4) {
                    strokeWarning = 50;
                  }
                }
                if (shotPower > 0) {
                  shotPower -= 16;
                }
                if (shotPower < 0) {
                  shotPower = 0;
                }
                screen.repaint();
                screen.serviceRepaints();
              }
            }
          }

          if (currentMode == MODE_FREEKICK) {

            sound = new MusicPlayer(this, MODE_FREEKICK);

            sinTable = screen.loadShorts("/sin", 91);

            renderer.loadTileset("freekick/TIL.png");

            screen.images = new Image[16];

            try {
              DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/freekick/Map"));
              loadMap(dis);
              dis.close();

              screen.images[0] = Image.createImage("/freekick/Image01.png");
              screen.images[1] = Image.createImage("/freekick/Image02.png");
              screen.images[2] = Image.createImage("/freekick/hand_hitting.png");
              screen.images[3] = Image.createImage("/freekick/Hand.png");
              screen.images[4] = Image.createImage("/freekick/paper.png");
              screen.images[5] = Image.createImage("/freekick/Powermeter.png");
              screen.images[7] = Image.createImage("/freekick/faceSprite.png");
              screen.images[8] = Image.createImage("/freekick/stack.png");
              screen.images[9] = Image.createImage("/freekick/meter.png");
              screen.images[10] = Image.createImage("/freekick/GOAL.png");
              screen.images[11] = Image.createImage("/freekick/MISS.png");
              screen.images[12] = Image.createImage("/freekick/transparentimage.png");
              screen.images[13] = Image.createImage("/freekick/Pad1.png");
              screen.images[14] = Image.createImage("/freekick/Pad2.png");
              screen.images[15] = Image.createImage("/freekick/score.png");

            } catch (Exception ex) {
            }

            // Subtraction binds before the shift: (w / 2 - 35) << 8. A 128 px screen puts the ball
            // at x 29 px.
            ballX = screen.screenWidth / 2 - 35 << 8;
            ballY = screen.screenHeight - 45 << 8;

            byte kickScore = 0;
            byte kicksTaken = 0;

            initFiniteA();

            renderer.centerOn(0, 0);

            int goalMessage = 0;
            int missMessage = 0;

            screen.setSoftKeyMode(0);

            pressCount = 1;
            aiming = true;
            animFrame = 0;
            strengthCounter = 0;
            swingCounter = 0;
            faceOffset = 0;

            resetState();

            while (true) {
              if (!running) {
                break game;
              }
              elapsedTime = System.currentTimeMillis();

              if (kicksTaken < 10 && playGame()) {
                break game;
              }

              renderer.screenGraphics.setColor(0xFFFFFF);
              renderer.screenGraphics.fillRect(0, 0, screen.screenWidth, screen.screenHeight);

              renderer.scrollTo(0, 0);

              // face
              renderer.screenGraphics.setClip(screen.screenWidth / 3 - 5 + 3 * targetColumn, 4, 36, 47);
              renderer.screenGraphics.drawImage(screen.images[0], screen.screenWidth / 3 - 5 + 3 * targetColumn - faceOffset, 4, Graphics.LEFT | Graphics.TOP);

              renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);

              renderer.screenGraphics.drawImage(screen.images[1], screen.screenWidth / 3 - 20 - 10 + 3 * targetColumn, 51, Graphics.LEFT | Graphics.TOP);

              // pads
              renderer.screenGraphics.drawImage(screen.images[14], screen.screenWidth / 3 - 70, screen.screenHeight - 35, Graphics.LEFT | Graphics.TOP);
              renderer.screenGraphics.drawImage(screen.images[14], screen.screenWidth / 3 - 65, screen.screenHeight - 70, Graphics.LEFT | Graphics.TOP);
              renderer.screenGraphics.drawImage(screen.images[14], screen.screenWidth / 3 - 50, screen.screenHeight - 105, Graphics.LEFT | Graphics.TOP);

              renderer.screenGraphics.drawImage(screen.images[13], screen.screenWidth / 3 - 20 - 30, screen.screenHeight - 35, Graphics.LEFT | Graphics.TOP);
              renderer.screenGraphics.drawImage(screen.images[13], screen.screenWidth / 3 - 20 - 20, screen.screenHeight - 70, Graphics.LEFT | Graphics.TOP);
              renderer.screenGraphics.drawImage(screen.images[13], screen.screenWidth / 3 - 30, screen.screenHeight - 105, Graphics.LEFT | Graphics.TOP);

              renderer.drawImageClippedRight(screen.images[14], screen.screenWidth / 3 + 95, screen.screenHeight - 35, 0, 28, 14);
              renderer.drawImageClippedRight(screen.images[14], screen.screenWidth / 3 + 95, screen.screenHeight - 70, 0, 28, 14);
              renderer.drawImageClippedRight(screen.images[14], screen.screenWidth / 3 + 80, screen.screenHeight - 105, 0, 28, 14);

              renderer.drawImageClippedRight(screen.images[13], screen.screenWidth / 3 + 55 + 26, screen.screenHeight - 35, 0, 24, 14);
              renderer.drawImageClippedRight(screen.images[13], screen.screenWidth / 3 + 50 + 21, screen.screenHeight - 70, 0, 24, 14);
              renderer.drawImageClippedRight(screen.images[13], screen.screenWidth / 3 + 45 + 16, screen.screenHeight - 105, 0, 24, 14);

              // score
              renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
              renderer.screenGraphics.drawImage(screen.images[15], screen.screenWidth - screen.images[15].getWidth(), 1, Graphics.LEFT | Graphics.TOP);
              screen.drawText("" + kickScore, screen.screenWidth - screen.images[15].getWidth() + 10, 4, Graphics.HCENTER | Graphics.TOP, 0);

              renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
              // One 1 px mark per kick taken, stacked 4 px apart going up.
              for (int i = 0; i < kicksTaken; i++) {
                renderer.screenGraphics.setColor(0xFFFFFFF);
                renderer.screenGraphics.fillRect(screen.screenWidth - screen.images[15].getWidth() + 14,
                    screen.images[15].getHeight() - 3 - i * 4, 6, 1);
              }

              int xdash = sinScaled(angle) * 7680 / 10000;
              int ydash = cosScaled(angle) * 7680 / 10000;

              if (aiming) {

                // direction
                renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                renderer.screenGraphics.drawImage(screen.images[5], screen.screenWidth / 2 - 35 - 13 + 33, screen.screenHeight - 40 - 25 - 13, Graphics.LEFT | Graphics.TOP);

                renderer.screenGraphics.setColor(0);
                renderer.screenGraphics.drawLine((originX + ballX >> 8) + 5 + 35, (originY + ballY >> 8) - 5, (originX + ballX + xdash >> 8) + 5 + 33,
                    (originY + ballY + ydash >> 8) + 2 - 2);

                renderer.screenGraphics.setClip((ballX >> 8) + 23, (ballY >> 8) - 3, 34, 9);
                renderer.screenGraphics.drawImage(screen.images[8], (ballX >> 8) + 23, (ballY >> 8) - 3 - 9, Graphics.LEFT | Graphics.TOP);

                animFrame++;
                // Aim sweep: frames 1-20 raise the angle by 3 up to about 127, 21-50 lower it to
                // about 45, and 51-80 raise it again. The loop then restarts at frame 20, so the
                // first rise is not repeated.
                if (animFrame <= 20) {
                  if (angle < 127) {
                    angle += 3;
                  }
                } else if (animFrame <= 50) {
                  if (angle > 45) {
                    angle -= 3;
                  }
                } else if (animFrame <= 80 && angle < 127) {
                  angle += 3;
                }

                if (animFrame > 80) {
                  animFrame = 20;
                }
              } else if (choosingStrength) {
                strengthCounter++;
                // Bars climb to 9 over counts 1-11 and fall over 12-23. They hold at 24 and 25,
                // then the counter restarts.
                if (strengthCounter < 12) {
                  if (strengthBars < 9) {
                    strengthBars++;
                  }
                } else if (strengthCounter < 24 && strengthBars > 0) {
                  strengthBars--;
                }

                if (strengthCounter > 24) {
                  strengthCounter = 0;
                }

                renderer.screenGraphics.setClip((ballX >> 8) + 23, (ballY >> 8) - 3, 34, 9);
                renderer.screenGraphics.drawImage(screen.images[8], (ballX >> 8) + 23, (ballY >> 8) - 3, Graphics.LEFT | Graphics.TOP);

                renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);

                // strength meter
                renderer.screenGraphics.drawImage(screen.images[9], screen.screenWidth / 2 - 35 - 13 + 50, screen.screenHeight - 40 - 25 - 15, Graphics.LEFT | Graphics.TOP);

                for (int i = 0; i < strengthBars; i++) {
                  renderer.screenGraphics.setColor(0xFFFFFF);

                  renderer.screenGraphics.fillRect(screen.screenWidth / 2 - 35 - 13 + 50 + 2, screen.screenHeight - 40 - 25 - 9 - i * 3 + 22, 4, 2);
                }
              } else if (choosingSwing) {

                renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);

                int offsetXx = sinScaled(angle) * (meterLength << 8) / 10000;
                int offsetYy = cosScaled(angle) * (meterLength << 8) / 10000;

                int offsetXX = sinScaled(angle) * (meterLength + 2 << 8) / 10000;
                int offsetYY = cosScaled(angle) * (meterLength + 2 << 8) / 10000;

                renderer.screenGraphics.setClip(screen.screenWidth / 3 - 8 - 4 + 3 * targetColumn, 42 + 3 * targetRow, 52, 25);
                renderer.screenGraphics.drawImage(screen.images[12], screen.screenWidth / 3 - 8 - 4 + 3 * targetColumn - targetRow * 52, 42 + 3 * targetRow, Graphics.LEFT | Graphics.TOP);

                renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                renderer.screenGraphics.drawImage(screen.images[5], screen.screenWidth / 2 - 35 - 13 + 33, screen.screenHeight - 40 - 25 - 13, Graphics.LEFT | Graphics.TOP);

                renderer.screenGraphics.setColor(0);
                renderer.screenGraphics.drawLine((originX + ballX >> 8) + 5 + 35, (originY + ballY >> 8) - 5 + 3,
                    (originX + ballX + offsetXx >> 8) + 5 + 34, originY + ballY + offsetYy >> 8);

                renderer.screenGraphics.setClip((ballX >> 8) + 23, (ballY >> 8) - 3, 34, 9);
                renderer.screenGraphics.drawImage(screen.images[8], (ballX >> 8) + 23, (ballY >> 8) - 3 - 18, Graphics.LEFT | Graphics.TOP);

                swingCounter++;
                // Swing meter: 20 ticks up (powerLevel by 2 to 20, meterLength by 3 to 30), then
                // 10 ticks down to 0. The caps are tested before each step.
                if (swingCounter <= 20) {
                  if (powerLevel < 19) {
                    powerLevel += 2;
                  }
                  if (meterLength < 29) {
                    meterLength += 3;
                  }
                } else if (swingCounter <= 30) {
                  if (powerLevel > 0) {
                    powerLevel -= 2;
                  }
                  if (meterLength > 0) {
                    meterLength -= 3;
                  }
                }
                if (swingCounter > 30) {
                  swingCounter = 0;
                }
              }

              // hands
              if (airborne != 0) {
                renderer.screenGraphics.setClip(screen.screenWidth / 3 - 24 + 3 * targetColumn, 45 + 3 * targetRow, 38, 50 - 3 * targetRow);
                renderer.screenGraphics.drawImage(screen.images[3], screen.screenWidth / 3 - 19 - 5 + 3 * targetColumn, 45 + 3 * targetRow, Graphics.LEFT | Graphics.TOP);
                renderer.drawImageClippedRight(screen.images[3], screen.screenWidth / 3 - 19 - 5 + 37 + 3 * targetColumn, 45 + 3 * targetRow, 0, 38, 50 - 3 * targetRow);
              }

              paperFrame++;
              if (thrown) {
                renderer.screenGraphics.setClip((ballX >> 8) + 30, (ballY >> 8) + 6, 19, 16);
                renderer.screenGraphics.drawImage(screen.images[4], (ballX >> 8) + 30 - paperOffset, (ballY >> 8) + 6, Graphics.LEFT | Graphics.TOP);
              } else {
                renderer.screenGraphics.setClip((ballX >> 8) + 30, (ballY >> 8) + 6, 19, 16);
                renderer.screenGraphics.drawImage(screen.images[4], (ballX >> 8) + 30, (ballY >> 8) + 6, Graphics.LEFT | Graphics.TOP);
              }

              // paper frame
              if (thrown && paperFrame % 3 == 0 && ballY >> 8 > screen.screenWidth / 2) {
                paperOffset = 20;
              } else if (thrown && airborne == 1 && speed == 0) {
                paperOffset = 40;
              } else if (thrown && paperFrame % 3 == 0 && airborne == 0 && speed > 0) {
                paperOffset = 60;
              }

              if (angle >= 135 && angle <= 130 || angle >= 35 && angle <= 45) {
                paperOffset = 100;
              }

              // arm
              renderer.screenGraphics.setClip(screen.screenWidth / 2 - 35 + 30, screen.screenHeight - 53, 74, 55);
              renderer.screenGraphics.drawImage(screen.images[2], screen.screenWidth / 2 - 35 - armOffset + 30, screen.screenHeight - 53, Graphics.LEFT | Graphics.TOP);

              if (airborne == 0) {
                renderer.screenGraphics.setClip(screen.screenWidth / 3 - 24 + 3 * targetColumn, 45 + 3 * targetRow, 38, 50 - 3 * targetRow);
                renderer.screenGraphics.drawImage(screen.images[3], screen.screenWidth / 3 - 19 - 5 + 3 * targetColumn, 45 + 3 * targetRow, Graphics.LEFT | Graphics.TOP);
                renderer.drawImageClippedRight(screen.images[3], screen.screenWidth / 3 - 19 - 5 + 37 + 3 * targetColumn, 45 + 3 * targetRow, 0, 38, 50 - 3 * targetRow);
              }

              // Each fire press advances one phase: 2 strength, 3 swing, 4 throw. Presses past 4
              // start nothing here.
              if (screen.keyStates[8] && kicksTaken < 10) {
                pressCount++;
                if (pressCount == 2) {
                  choosingStrength = true;
                  aiming = false;
                } else if (pressCount == 3) {
                  aiming = false;
                  choosingStrength = false;
                  choosingSwing = true;
                } else if (pressCount == 4) {
                  aiming = false;
                  choosingStrength = false;
                  choosingSwing = false;
                  thrown = true;
                  armOffset = 0;

                  // strengthBars never exceeds 9, so strengthBars >> 4 is 0, and >> 2 is 0 for
                  // fewer than 4 bars. Power 14 with 3 bars gives 14 * 24 * 2 = 672. Power 10 with
                  // 5 bars gives 350 + 320 = 670. Power 20 with 2 bars is overridden below to 700.
                  if (powerLevel > 10 && strengthBars < 6) {
                    speed = powerLevel * 24 * ((strengthBars >> 4) + 2);
                  } else {
                    speed = powerLevel * 35 + (strengthBars << 6);
                  }

                  if (powerLevel >= 18 && strengthBars < 4) {
                    speed = powerLevel * 35 * ((strengthBars >> 2) + 1);
                  }

                  if (powerLevel == 0) {
                    speed = 0;
                  }

                  // targetHeight is 4 px per power step, or 90 for a zero-power throw. The miss
                  // test measures the paper's height against it.
                  targetHeight = powerLevel * 4;
                  if (powerLevel == 0) {
                    targetHeight = 90;
                  }

                  goalMessage = Math.abs(randomGenerator.nextInt() % 3);
                  missMessage = Math.abs(randomGenerator.nextInt() % 4);
                  airborne = 1;
                }
                screen.clearKeys();
              }

              if (screen.keyStates[6]) {
              }

              velocityX = sinScaled(angle) * speed / 10000;
              velocityY = cosScaled(angle) * speed / 10000;

              ballX += 5 * velocityX;
              ballY += 6 * velocityY;

              if (airborne == 1) {
                // Decay: 100 above 200, 16 above 16, else 0. A 672 throw goes 572, 472, 372, 272,
                // 172, then drops 16 per tick.
                speed = speed > 16 ? speed > 200 ? speed - 100 : speed - 16 : 0;
              }

              if (speed == 0 && airborne == 1) {// drop
                paperOffset = 60;
                airborne = 0;
                speed = 130;
                angle = 270;
              }

              // Face hit box in pixels: x from w/3 - 51 + 3 * targetColumn to w/3 - 7 + 3 *
              // targetColumn, and y from 29 + 3 * targetRow to 61 + 3 * targetRow. Only a paper at
              // rest (airborne 0) inside it scores.
              if (ballX >> 8 >= screen.screenWidth / 3 - 24 + 3 * targetColumn - 27
                  && ballX >> 8 <= screen.screenWidth / 3 + 3 + 3 * targetColumn - 10
                  && ballY >> 8 >= 45 + 3 * targetRow - 16 + 10 - 10
                  && ballY >> 8 <= 45 + 3 * targetRow + 6 + 10) {
                // hit the face
                if (airborne == 0) {
                  speed = 0;

                  paperOffset = 140;

                  // goalTimer drives the goal sequence: the sound on 1, the two GOAL frames up to
                  // 19, the text up to 29, and from 31 the kick is scored and counted. At exactly
                  // 30 nothing happens.
                  goalTimer++;
                  if (goalTimer == 1) {
                    sound.playTrack(0);
                  }
                  if (goalTimer < 10) {
                    renderer.screenGraphics.setClip(screen.screenWidth / 2 - 20, screen.screenHeight / 2, 50, 18);
                    renderer.screenGraphics.drawImage(screen.images[10], screen.screenWidth / 2 - 50 - 20, screen.screenHeight / 2, Graphics.LEFT | Graphics.TOP);
                  } else if (goalTimer < 20) {
                    faceOffset = 144;
                    renderer.screenGraphics.setClip(screen.screenWidth / 2 - 20, screen.screenHeight / 2, 50, 18);
                    renderer.screenGraphics.drawImage(screen.images[10], screen.screenWidth / 2 - 20, screen.screenHeight / 2, Graphics.LEFT | Graphics.TOP);
                  } else if (goalTimer < 30) {
                    faceOffset = 72;

                    renderer.screenGraphics.setColor(0);
                    renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                    renderer.screenGraphics.fillRect(0, screen.screenHeight >> 2, screen.screenWidth, 45);

                    screen.drawMenuText(82 + goalMessage, screen.screenWidth - 5, screen.screenHeight / 12, (screen.screenHeight >> 2) + 5, Graphics.HCENTER | Graphics.TOP);
                  } else if (goalTimer > 30) {
                    initFiniteA();
                    // kickScore is a byte. Ten goals at 10 points peak at 100.
                    kickScore += 10;
                    kicksTaken++;
                    if (kicksTaken == 10) {
                      screen.setSoftKeyMode(3);
                    }
                  }
                }
              } else if (thrown && airborne == 0 && ballY >> 8 > Math.abs((ballY >> 8) - targetHeight) || ballY >> 8 < -20) {
                // missed
                speed = 0;

                // The enclosing test groups as (thrown && at rest && y > |y - targetHeight|) || y
                // < -20, so a paper above -20 px counts as a miss whether thrown or not.
                missTimer++;

                paperOffset = 140;

                if (missTimer == 1) {
                  sound.playTrack(1);
                }

                if (missTimer < 5) {
                  renderer.screenGraphics.setClip(screen.screenWidth / 2 - 25, screen.screenHeight / 2, 50, 18);
                  renderer.screenGraphics.drawImage(screen.images[11], screen.screenWidth / 2 - 25, screen.screenHeight / 2, Graphics.LEFT | Graphics.TOP);
                } else if (missTimer < 10) {
                  faceOffset = 108;
                  renderer.screenGraphics.setClip(screen.screenWidth / 2 - 25, screen.screenHeight / 2, 50, 18);
                  renderer.screenGraphics.drawImage(screen.images[11], screen.screenWidth / 2 - 50 - 25, screen.screenHeight / 2, Graphics.LEFT | Graphics.TOP);
                } else if (missTimer < 20) {
                  renderer.screenGraphics.setColor(0);
                  renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                  renderer.screenGraphics.fillRect(0, screen.screenHeight >> 2, screen.screenWidth, 45);

                  screen.drawMenuText(85 + missMessage, screen.screenWidth - 5, screen.screenHeight / 12, (screen.screenHeight >> 2) + 5, Graphics.HCENTER | Graphics.TOP);
                } else if (missTimer > 20) {
                  initFiniteA();
                  kicksTaken++;
                  if (kicksTaken == 10) {
                    screen.setSoftKeyMode(3);
                  }
                }
              }

              // Ten kicks end the game, and the fire key is ignored from then on.
              if (kicksTaken >= 10) {// game over
                resetShot();

                renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                renderer.screenGraphics.setColor(0);
                renderer.screenGraphics.fillRect(0, 0, screen.screenWidth, screen.screenHeight);
                screen.drawText("YOUR SCORE : " + kickScore, screen.screenWidth >> 1, 30 + (screen.screenHeight >> 2), Graphics.HCENTER | Graphics.TOP, 0);
                screen.drawText(screen.texts[128], screen.screenWidth >> 1, 30 + (screen.screenHeight >> 1), Graphics.HCENTER | Graphics.TOP, 0);

                if (screen.keyStates[GameScreen.rightSoftKeyCode]) {
                  kicksTaken = 0;
                  kickScore = 0;
                  resetState();
                  screen.setSoftKeyMode(0);
                  screen.clearKeys();
                } else if (screen.keyStates[GameScreen.leftSoftKeyCode]) {

                  showPopup(kickScore, true);

                  if (newEntry > -1) {

                    screen.clearKeys();
                    screen.setSoftKeyMode(5);

                    while (true) {
                      renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                      drawHighScores(currentMode, newEntry);

                      if (screen.keyStates[8]) {
                        break;
                      }
                      if (screen.keyStates[GameScreen.rightSoftKeyCode]) {
                        break;
                      }
                      screen.repaint();
                      screen.serviceRepaints();
                    }
                    screen.clearKeys();
                    newEntry = -1;
                    screen.setSoftKeyMode(1);
                    break game;
                  }// if

                  screen.setSoftKeyMode(1);
                  screen.pendingIndex = -1;
                  screen.clearKeys();
                  break game;
                }
              }

              screen.repaint();
              screen.serviceRepaints();

              while (System.currentTimeMillis() - elapsedTime < 45L) {
                Thread.yield();
              }
            }
          }

          if (currentMode == MODE_CHALLENGE) {
            sound = new MusicPlayer(this, MODE_CHALLENGE);
            loadChallengeAssets();
            initChallenge();
            playChallenge();
          }
        }
      }

      // release the game's images
      if (screen.images != null) {
        // Every mode ends here. Dropping the images, tile map and sinTable lets System.gc reclaim
        // them before the menu, and each mode loads what it needs again on entry.
        for (int i = 0; i < screen.images.length; i++) {
          screen.images[i] = null;
        }
      }
      screen.images = null;

      if (renderer.spriteFrames != null) {
        for (int i = 0; i < renderer.spriteFrames.length; i++) {
          renderer.spriteFrames[i] = null;
        }
      }
      renderer.spriteFrames = null;

      if (images != null) {
        for (int i = 0; i < images.length; i++) {
          images[i] = null;
        }
      }

      images = null;

      renderer.spriteFrames = null;
      renderer.tilesetImage = null;
      renderer.spareImage = null;
      ScrollingTileMap.tileIndexMap = null;
      sinTable = null;

      screen.clearKeys();

      screen.repaint();

      bonus = 0;
      screen.serviceRepaints();

      // back to the main menu
      screen.pendingIndex = -1;

      resetShot();
      System.gc();

      try {
        Thread.sleep(40L);
      } catch (Exception ex) {
      }
    }// while(running)

  }// run method

}
