/*
 * Runs six small games and their menus as one MIDlet on a phone. A worker thread started in
 * startApp runs run(), which plays the splash and title animations and then loops: it shows the
 * menu pages driven by screen.menuPage, plays the game chosen in currentMode, and frees that
 * game's images before returning to the menu. Each game loop draws into renderer.screenGraphics,
 * pushes the frame with repaint and serviceRepaints, and waits until about 45 ms have passed since
 * elapsedTime. Best scores and their labels live in the static bestScores and cellLabels tables;
 * persistRecords loads and saves them, insertScore places a new score, and drawHighScores with
 * editCharacter lets the player type a label. The chair race (runChairRace, steerCar,
 * avoidCollision, isAreaBlocked) and the stacking game (paintFrame, pickMove, applyShift and their
 * helpers) keep their state in instance fields that those methods share.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * Extends MIDlet for the platform lifecycle calls and implements Runnable so the constructor can
 * pass this object to gameThread. Its run() holds the whole menu and game flow, so every game
 * below runs on that one thread and blocks it until the game ends.
 */
public class findTrack extends MIDlet implements Runnable {
    public static int STATE_START = 0;

    ////////////////////////////// VARIABLES ////////////////////////////////
    // Declare
    public static int STATE_INTRO = 1;

    public static int STATE_PAUSE = 2;

    public static int STATE_OVER = 3;

    public static int STATE_WIN = 4;

    public static int STATE_EXIT = 5;

    public static int DIR_RIGHT = 1;

    public static int DIR_UP = 3;

    public static int DIR_DOWN = 2;

    public static int DIR_LEFT = 0;

    public static int MAX_LIVES = 5;

    public static int MAX_LEVEL = 4;

    public static int MAX_SPEED = 6;

    /**
     * currentMode starts at DIR_DOWN, whose value 2 equals MODE_GOLF. The game-select page
     * replaces it with the chosen row before any game starts, and checkPauseMenu sets it to -1
     * when the player quits a game. It picks the game branch, the tune loadMusic loads, and the
     * bestScores row that insertScore and drawHighScores use.
     */
    public static int currentMode = findTrack.DIR_DOWN;

    /**
     * The one MIDI player for background tunes. loadMusic closes the old player and creates a new
     * one, startMusic sets it looping and starts it, and stopMusic stops it and releases its
     * resources. It is null when loading failed.
     */
    public Player musicPlayer;

    // Global integers
    public int[][] cars;

    /**
     * Sound-effect player created anew at the start of each game with that game's mode value. The
     * games call playTrack for one-shot effects, the stacking game calls playLoop, and
     * checkPauseMenu and pauseApp call stopAll to silence it.
     */
    public MusicPlayer sound;

    // row,col
    /**
     * Rows are picked by the player's cars[0][10], columns by a rival's [10].
     */
    public byte[][] CROSS_TABLE = { { 1, 3, 3 }, { 3, 1, 3 }, { 3, 3, 1 } };

    /**
     * Another 3×3 speed table with the same indexing as CROSS_TABLE: a row from the player's
     * character and a column from a rival's.
     */
    public byte[][] DIAG_TABLE = { { 1, 4, 4 }, { 4, 1, 4 }, { 4, 4, 1 } };

    /**
     * steerCar reads this table when a rival's speed phase cars[car][12] is 2. It writes the entry
     * picked by the player's character (row) and the rival's character (column) as that rival's
     * new speed.
     */
    public byte[][] ROW_TABLE = { { 1, 3, 3 }, { 3, 1, 3 }, { 4, 3, 1 } };

    // stamina a car loses at each drain, by [laps done][speed]
    public byte[][] STAMINA_DRAIN = { { 0, 0, 1, 2, 3, 4 }, { 0, 0, 1, 1, 3, 2 }, { 0, 0, 1, 2, 1, 4 } };

    // ticks between two drains, by [laps done][speed]
    public byte[][] DRAIN_TICKS = { { 0, 0, 1, 1, 1, 1 }, { 0, 0, 2, 1, 2, 1 }, { 0, 0, 3, 3, 1, 3 } };

    /**
     * Per-car time in milliseconds of the last stamina drain. All three are set when the cars
     * start at raceTicks 20. The race loop lets a car's drain counter run only when at least 1000
     * ms have passed since this time.
     */
    public long[] frameTimes;

    /**
     * For each car, [0] holds the race start time and [1] the finish time, both from
     * System.currentTimeMillis. The player's time shown and saved is ([1] - [0]) / 1000 seconds.
     */
    public long[][] raceTimes;

    // Time
    public long startTime;

    /**
     * startTime and endTime bracket a stay in the pause menu: checkPauseMenu may set startTime on
     * entry and always sets endTime on resume. Race state 4 reads them once and then clears both
     * to 0.
     */
    public long endTime;

    /**
     * The waypoint table of the floor being raced, one of tracks. Columns 0 and 1 are tile
     * coordinates. Columns 2, 3 and 4 are 'still to reach' flags for cars 0, 1 and 2: steerCar
     * sets a flag to 0 when its car reaches the point, and the race loop sets it back to 1 when
     * that car starts another lap.
     */
    public int[][] currentTrack;

    /**
     * Four waypoint tables, one per floor, built by initLevel and selected by difficulty. They are
     * shared, so flags changed during one race stay in the table until a restart or the next floor
     * sets them to 1 again.
     */
    public int[][][] tracks;

    // Declare arrays
    // Steering result: step x, step y, direction and checkpoint index
    public int[] steering;

    /**
     * Screen state of the chair race in runChairRace: 14 the opening caption, 9 player choice, 7
     * floor choice, 13 a short start step, 4 racing, 11 win, 12 loss, 5 the score table and 15 the
     * next-floor preview. checkPauseMenu returns early in the chair game unless this is 4.
     */
    public int gameState;

    /**
     * In the chair race the floor, 0..3. It selects the track, the obstacle blocks stamped by
     * loadMap, the start positions in initCars, lapsTotal, the floor's row in the best-time table
     * and the stamina bar's scale in drawCarStatus.
     */
    public int difficulty;

    /**
     * x,y steps for the eight headings in getDirection's order, from 0 (up) clockwise to 7
     * (up-left), with y growing downward. For example heading 3 is {1, 1}, one pixel right and one
     * down per unit of speed.
     */
    public int[][] dirOffsets;

    /**
     * Laps each car must finish. A race sets it to 2, 3, 1 and 1 on floors 0..3, and it is also
     * the row bound for STAMINA_DRAIN and DRAIN_TICKS, because a car drains only while its laps
     * done stay below it.
     */
    public int lapsTotal = 2;

    /**
     * Index of the waypoint the player reached last in steerCar, or -1 before any. initCars resets
     * it for each race.
     */
    public int lastCheckpoint = -1;

    /**
     * musicOn and sfxOn are 0/1 settings saved by persistRecords. startMusic plays a tune only
     * when musicOn is 1 and sfxOn is 0, and both option menus turn the other one off when one is
     * turned on.
     */
    public int musicOn = 1;

    public int sfxOn = 0;

    /**
     * Highest chair floor that may be started. It is saved with the settings, checked on the
     * floor-choice screen, and raised in state 5 when the player moves to a floor above it.
     */
    public int floorsUnlocked = 0;

    public boolean running2 = true;

    /**
     * The displayed canvas. Besides drawing text it holds keyStates, menuPage, scrollOffset,
     * softKeyMode, firstFrame and the text table, which the menu and game loops read and change
     * directly.
     */
    public GameScreen screen;

    // Declare boolean
    public boolean running = false;

    /**
     * Start time of the current frame. Most loops spin with Thread.yield until 45 ms have passed
     * since it, which caps play at about 22 frames a second (1000 / 45).
     */
    public long elapsedTime;

    /**
     * Heading in degrees shared by the dunk and free-kick games. 90 points up, because
     * sinScaled(90) is 0 and cosScaled(90) is -10000, and angles rise anticlockwise on screen, so
     * 0 is right and 270 is down.
     */
    public int angle = 233;

    /**
     * Frames spent in race state 4 since the race last started. At 1 the start sound plays, and at
     * 20 the cars are released and the race clocks start.
     */
    public int raceTicks;

    /**
     * Created in the constructor and started once by startApp. destroyApp drops the reference
     * after clearing running, and that makes run() fall out of its loops.
     */
    public Thread gameThread;

    // Game
    public ScrollingTileMap renderer = null;

    /**
     * Row of the best-score table that insertScore just filled, or -1. While it is set,
     * drawHighScores lets editCharacter change that row's label. The score screens put it back to
     * -1 when the player confirms.
     */
    public int editColumn = -1;

    ////////////////////////////// BEST SCORES ////////////////////////////////
    // Best scores
    public static int[][] bestScores;

    /**
     * Label strings paired with bestScores entry for entry. setDefaultScores builds six rows of
     * five, insertScore moves labels along with the scores it shifts, and editCharacter rewrites
     * one label a letter at a time.
     */
    public static String[][] cellLabels;

    public static String[] labels = { "chair" };

    /**
     * The stacking game's images, loaded by startRound: 0..3 backgrounds, 8..13 walker poses and
     * 14 the file strip. Since the array is static, run() nulls it after every game so the next
     * round of the stacking game loads it again.
     */
    public static Image[] images;

    /**
     * Shared by two games. In the free-kick game it is a random column 5..9 for the face, drawn 3
     * px per unit, so the face moves between 15 and 27 px right. In the chair race it holds the
     * player's x for scrolling.
     */
    public int cameraX2 = 110;

    /**
     * Also shared: in the free-kick game a random row 0..2 for the face (3 px per unit), and in
     * the chair race the player's y for scrolling.
     */
    public int cursorY = 365;

    /**
     * offsetX and offsetY move the chair-race camera up to 8 px from the player in a direction set
     * by the heading, 4 px per frame. initLevel clears both.
     */
    private static int offsetX;

    private static int offsetY;

    private static int pendingTick = 0;

    public int score2 = 0;

    public int[][] emptyMap = { new int[0] };

    // sine table for 0..90 degrees, scaled by 10000
    private static short[] sinTable;

    public int menuIndex = 0;

    public int dropY = 71;

    public int kills = 0;

    public int misses = 0;

    public boolean alive = true;

    public boolean paused = false;

    public boolean keyHeld = false;

    public boolean hit = false;

    public boolean ballLost = false;

    public int holdTime = 0;

    public int phase = 1;

    public byte attemptCount = 0;

    public byte missedShots = 0;

    public byte fireCooldown = 0;

    public int ammo = 0;

    public int meterWidth = 0;

    public short roundTicks = 0;

    public int hitCount = 0;

    public int bonusCount = 0;

    /**
     * Ball or paper position in fixed point, 1/256 px per unit, so >> 8 gives pixels. The
     * constructor's << 7 on ballX gives half the pixel value, e.g. a width of 176 gives 156 << 7,
     * which is 78 px.
     */
    public int ballX;

    public int ballY;

    /**
     * Shared counter. drawHighScores runs it 0..9 to blink the letter being edited, and the
     * stacking game counts it during a fall and clears it at 4.
     */
    public int blinkCounter;

    public int cycle;

    public int sizeW;

    public int sizeH;

    public int floorScore;

    public int offsetY2;

    public int depth;

    public int phase2;

    public int scrollSpeed;

    public int weaponType;

    public int shade;

    /**
     * In the dunk game the wind direction for the current throw: true pushes the ball left and
     * flips the fan and wind arrow. resetThrow picks it again at random after each throw.
     */
    public boolean facingLeft;

    public Random randomGenerator;

    public int cannonAngle;

    public int bulletCount;

    public int maxHealth;

    public int health;

    public int flightTimer;

    public int ballState;

    public int aimAngle;

    public int reloadDelay;

    public int pulse;

    public int bestTime;

    public int shieldTimer;

    public int startX;

    public int startY;

    public int hudX;

    public int hudY;

    public int aimOffset;

    public int flip;

    public int frameIndex;

    public int cosFixed;

    public int burst;

    public int ballsLeft;

    public int lives;

    public int frameTick;

    public boolean launched;

    public boolean sound2;

    public byte bounceCount;

    public int delay;

    public int animStep;

    /**
     * Frames of the countdown that paintFrame runs while the walker is not yet walking. It resets
     * to 0 once walking begins.
     */
    public int countdownTicks;

    public int scale;

    public int spacing;

    public int pointerX;

    public int tick;

    public int dx;

    public int dy;

    public boolean assetsLoaded;

    /**
     * Stacking-game banner request: 1 when a lean returns to centre, 3 when a lean reaches its
     * warning limit. paintFrame shows the banner and clears the request afterwards.
     */
    public int statusMessage;

    // String
    public String statusText;

    /**
     * Index of the stacking-game result text. Each fall adds one, and paintScreen wraps it back to
     * 0 after 4.
     */
    public int resultMessage;

    public int phaseIndex;

    public boolean started;

    public int textX;

    public int textY;

    public int textWidth;

    public int textHeight;

    public boolean blink;

    public int frameCount;

    public int statusTicks;

    public int statusVariant;

    /**
     * Largest sideways distance in pixels the stacking walker may move. Once walkOffset is past it
     * updateMove sets fallen, and pickMove forces a lean back toward the middle when walkOffset
     * sits exactly on it.
     */
    public int walkLimit;

    public final int TOP_BOUND;

    public final int RIGHT_BOUND;

    /**
     * Screen position of the stacking walker's image; walkOffset is added to the x.
     */
    public int WALKER_X;

    public int WALKER_Y;

    /**
     * Sideways distance of the walker from its start in pixels. Each step changes it by 6, so with
     * walkLimit 60 the walker can take ten steps to one side before the next one ends the run.
     */
    public int walkOffset;

    /**
     * Number of the walker image. paintFrame sets it each frame from the step, idle or fall phase
     * and draws it at the end.
     */
    public int pose;

    /**
     * True while a left step plays out; the stacking loop sets it and paintFrame clears it after
     * the step's third phase. steppingRight works the same way to the other side.
     */
    public boolean steppingLeft;

    public boolean steppingRight;

    /**
     * Animation phase shared by the step, idle and fall poses in paintFrame. While standing it
     * wraps after 3, but during a fall only the fall block advances it, so it counts on to 6,
     * where the round ends.
     */
    public int stepPhase;

    /**
     * Set when the walker leaves the walk range or a file slides 15 px out of line. paintFrame
     * then plays the fall poses and switches to the result screen.
     */
    public boolean fallen;

    public int bombs;

    public int chain;

    public int cooldown;

    /**
     * Stacking score: one meter per 15 walking frames, and every 12th meter launches a new file
     * toward the stack.
     */
    public int metersWalked;

    public int extraLives;

    public final int TILE_W;

    public final int TILE_H;

    public final int COLS;

    public final int ROWS;

    public Random randA;

    public Random random;

    /**
     * Shared by three games. In the stacking game it is the number of files on the stack, from 6
     * up to 20, and the length of the offset arrays in use. In the dunk and free-kick games it is
     * the ball or paper speed, scaled by the sine table and divided by 10000 into a step per
     * frame.
     */
    public int speed;

    public int spawnCount;

    /**
     * Side a new file flies in from. paintFrame sets 1 when the file count is even and 0 when odd,
     * and paintLayer takes the right-hand path for 1.
     */
    public int flightSide;

    /**
     * Set once the stack holds 20 files. From then on no file flies in and speed stays at 20.
     */
    public boolean stackFull;

    public int pieceStep;

    /**
     * pieceX and pieceY position the flying file, and pieceFrame picks its cell in the 24-px
     * strip. paintLayer recomputes all three for each flightStep.
     */
    public int pieceX;

    public int pieceY;

    public int pieceFrame;

    public Random randC;

    /**
     * Horizontal offset of each file in pixels, index 0 at the bottom. applyShift and shiftColumns
     * change it, and a file that ends up 15 px or more from its place topples the stack. It has 25
     * slots, so speed up to 20 fits.
     */
    public int[] fileOffsets;

    /**
     * Slide of each file per shift, swayFactor * i / speed. It is cached on the first shift after
     * resetCounter was cleared, so higher files move further than lower ones.
     */
    public int[] fileSlides;

    /**
     * Frame counter for pickMove, which draws a move only when this is 10. updateMove clears it
     * after 20, so a draw comes about once every 21 frames.
     */
    public int moveTimer;

    public int difficultyLevel;

    public int level;

    /**
     * Move chosen by pickMove: 2 and 5 push the lean one way or the other, and 3 or any other
     * number does nothing.
     */
    public int nextMove;

    /**
     * leftShift (0..36) and rightShift (-36..0) hold the lean on each side in steps of 6.
     * adjustShift, adjustShiftAlt and paintLayer add and remove steps, and pickMove reads their
     * signs to keep pushing the way the stack already leans.
     */
    public int leftShift;

    public int rightShift;

    public int hits2;

    public int stars;

    public int coins;

    /**
     * barLeft is the width of the red bar drawn right from x 92, and shiftTotalRight the negative
     * width of the bar drawn left from x 90. Both change by shiftStep per lean step, and
     * paintOverlay clamps them.
     */
    public int barLeft;

    public int animFrame;

    /**
     * Extra move numbers that pickMove treats like a lean. Level 3 sets them to 1 and 5, level 4
     * to 1 and 3.
     */
    public int safeMoveA;

    public int safeMoveB;

    /**
     * Shifts since the stack last stood straight. fileSlides is recomputed only when this becomes
     * 1, so one stretch of leaning keeps the same slides.
     */
    public int resetCounter;

    /**
     * True while a file flies toward the stack. pickMove returns 3 and updateMove applies no lean
     * while it is set.
     */
    public boolean fileFlying;

    public int flag;

    // fixed-point collision response against a point at (bX, bY); returns the new heading in degrees
    private int boundAngle(int objectX, int objectY, int angle, int thr, int bX, int bY, int action) {
        // nx1 and ny1 are the heading as a vector of length thr / 2 in the sine table's scale. The
        // second body's velocity nx2, ny2 is zero, so only the moving body adds speed along the
        // contact line.
        long nx1 = sinScaled(angle) * (thr >> 1) / 10000;
        long ny1 = cosScaled(angle) * (thr >> 1) / 10000;
        long nx2 = 0L;
        long ny2 = 0L;
        long abx = objectX - bX;
        long aby = objectY - bY;
        long dist = isqrt(abx * abx + aby * aby);
        // ddx and ddy are the unit vector from the object to the point, scaled by 256. tx is the
        // velocity along that line and tx2 the part across it, each shifted back by 8.
        long ddx = (bX - objectX << 8) / dist;
        long ddy = (bY - objectY << 8) / dist;
        long tx = nx1 * ddx + ny1 * ddy >> 8;
        long ty = nx2 * ddx + ny2 * ddy >> 8;
        long tx2 = nx1 * ddy - ny1 * ddx >> 8;
        long ty2 = nx2 * ddy - ny2 * ddx >> 8;
        long ytx = 25L;
        long yty = 0L;
        long diff = ty - tx;
        int scale = 10;
        long ntx1 = (yty + scale * ytx * diff / 10L) / (ytx << 1);
        long nty1 = (yty - scale * ytx * diff / 10L) / (ytx << 1);
        long rx1 = ntx1 * ddx + tx2 * ddy >> 8;
        long ry1 = nty1 * ddx + ty2 * ddy >> 8;
        long rx2 = ntx1 * ddy - tx2 * ddx >> 8;
        int nAngle = angleTo(ry1, nty1 * ddy - ty2 * ddx >> 8);

        // A collider with a fixed deflection replaces the computed result. For deflection a and
        // heading h the result is (2 * (360 - a) - h + 180) % 360, e.g. a 315 and h 90 give (90 -
        // 90 + 180) % 360 = 180. The callers then add 180 again.
        if (action != -1) {
            nAngle = (2 * (360 - action) - angle + 180) % 360;
        }

        return nAngle;
    }

    // angle in degrees of the vector (x, y); 370 if none is found
    public final int angleTo(long x, long y) {
        // The axis cases skip the search. With y growing down, a positive y gives 270 (down) and a
        // negative y gives 90 (up), matching sinScaled and cosScaled.
        if (x == 0L) {
            return (y > 0L) ? 270 : 90;
        }
        if (y == 0L) {
            return (x > 0L) ? 0 : 180;
        }

        // res is the vector's length. The loop finds the first whole degree ang whose cosine times
        // res falls below |x|. For (100, 100): res is isqrt(20000) = 141; at 44 degrees 141 * 7193
        // / 10000 = 101 is not below 100, at 45 it is 99, so ang is 45 and the right-down quadrant
        // returns 315.
        long res = isqrt(x * x + y * y);
        long nx = Math.abs(x);

        for (int ang = 0; ang <= 90; ang++) {
            if (nx > res * sinTable[90 - ang] / 10000L) {
                if (x >= 0L && y >= 0L) {
                    return 360 - ang;
                }
                if (x <= 0L && y <= 0L) {
                    return 180 - ang;
                }
                if (x <= 0L && y >= 0L) {
                    return 180 + ang;
                }
                if (x >= 0L && y <= 0L) {
                    return ang;
                }
            }
        }

        return 370;
    }

    // integer square root, bit by bit
    private static final int isqrt(long value) {
        int result = 0;
        // Tries each bit from 2^14 down and keeps it while the square stays at or below value, so
        // the result is at most 32767. For value 50: 8 is dropped (64), 4 kept (16), 6 kept (36)
        // and 7 kept (49), giving 7.
        for (int b = 16384; b != 0; b >>= 1) {
            int candidate = result | b;
            if (candidate * candidate <= value) {
                result = candidate;
            }
        }
        return result;
    }

    /**
     * Loads the tune for a mode number from the jar root, e.g. mode 6 reads /6.mid. realize
     * prepares the player without starting it. Any failure is swallowed and leaves musicPlayer
     * null, because it was set to null before createPlayer.
     */
    public void loadMusic(int mode) {
        try {
            // The old player is closed, dropped and collected before the new one is created, so
            // both are never held at once.
            if (musicPlayer != null) {
                musicPlayer.close();
            }
            musicPlayer = null;
            System.gc();
            musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/" + mode + ".mid"), "audio/midi");
            musicPlayer.realize();
        } catch (Exception ex) {
        }
    }

    /**
     * Does nothing while musicOn is 0, so turning music off in a menu leaves a playing tune as it
     * is until the next stop with music on. Errors from the player are swallowed.
     */
    public void stopMusic() {
        // Only acts while musicOn is 1; deallocate releases the player's resources after stop.
        if (musicOn == 1) {
            try {
                if (musicPlayer != null) {
                    musicPlayer.stop();
                    musicPlayer.deallocate();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Plays only with music on and sfx off. It loads the tune for currentMode again on each call
     * instead of resuming, and setLoopCount(-1) repeats it until stopMusic.
     */
    public void startMusic() {
        if (musicOn == 1 && sfxOn == 0) {
            try {
                // The old player is stopped before loadMusic replaces it. If loading failed,
                // setLoopCount throws on the null player, the catch swallows it and music stays
                // off.
                stopMusic();
                loadMusic(currentMode);
                musicPlayer.setLoopCount(-1);
                musicPlayer.start();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Gives the shared game fields their start values, then builds the canvas and a renderer with
     * a back buffer the size of GameScreen's static screen size. It creates the game thread but
     * does not start it; startApp does that after the platform has shown the MIDlet.
     */
    public findTrack() {
        ballX = GameScreen.screenWidth - 20 << 7;
        ballY = GameScreen.screenHeight - 15 << 8;
        blinkCounter = 0;
        cycle = 0;
        sizeW = 13;
        sizeH = 26;
        floorScore = 0;
        offsetY2 = 0;
        depth = 2;
        phase2 = 0;
        scrollSpeed = 0;
        weaponType = 0;
        shade = 0;
        facingLeft = false;
        randomGenerator = new Random();
        cannonAngle = 90;
        bulletCount = 0;
        maxHealth = 20;
        health = 20;
        flightTimer = 0;
        ballState = 0;
        aimAngle = 90;
        reloadDelay = 10;
        pulse = 0;
        bestTime = 0;
        shieldTimer = 90;
        startX = 0;
        startY = 0;
        // hudX and hudY use the same fixed-point form as ballX and ballY, pixels shifted left,
        // plus a small offset.
        hudX = (GameScreen.screenWidth - 7 << 7) + 10;
        hudY = (GameScreen.screenHeight - 15 << 8) + 10;
        aimOffset = 0;
        flip = 0;
        frameIndex = 0;
        cosFixed = 0;
        burst = 0;
        ballsLeft = 3;
        lives = 0;
        frameTick = 0;
        aiming = false;
        launched = false;
        sound2 = false;
        bounceCount = 0;
        delay = 0;
        animStep = 1;
        countdownTicks = 0;
        scale = 1;
        spacing = 10;
        pointerX = 0;
        tick = 0;
        dx = 0;
        dy = 0;
        assetsLoaded = false;
        statusMessage = 0;
        statusText = " ";
        resultMessage = 0;
        phaseIndex = -1;
        started = false;
        textX = 44;
        textY = 63;
        textWidth = 118;
        textHeight = 99;
        blink = false;
        frameCount = 0;
        statusTicks = 0;
        statusVariant = 0;
        walkLimit = 60;
        TOP_BOUND = 62;
        RIGHT_BOUND = 90;
        WALKER_X = 57;
        WALKER_Y = 80;
        walkOffset = 0;
        pose = 8;
        steppingLeft = false;
        steppingRight = false;
        stepPhase = 0;
        fallen = false;
        bombs = 0;
        chain = 0;
        cooldown = 0;
        metersWalked = 0;
        extraLives = 0;
        TILE_W = 24;
        TILE_H = 18;
        COLS = 74;
        ROWS = 100;
        randA = new Random();
        random = new Random();
        speed = 6;
        spawnCount = 0;
        flightSide = 0;
        stackFull = false;
        pieceStep = 0;
        pieceX = 0;
        pieceY = 0;
        pieceFrame = 0;
        randC = new Random();
        fileOffsets = new int[25];
        fileSlides = new int[25];
        moveTimer = 0;
        difficultyLevel = 3;
        level = 1;
        nextMove = 0;
        leftShift = 0;
        rightShift = 0;
        hits2 = 0;
        stars = 0;
        coins = 0;
        barLeft = 0;
        animFrame = 0;
        safeMoveA = 2;
        safeMoveB = 5;
        resetCounter = 0;
        fileFlying = false;
        flag = 0;
        screen = new GameScreen(this);
        renderer = new ScrollingTileMap((short) GameScreen.screenWidth, (short) GameScreen.screenHeight, screen);
        renderer.createBackBuffer();
        renderer.markerOffsetX = 20;
        renderer.markerOffsetY = 20;
        gameThread = new Thread(this);
    }

    /**
     * The platform may call this again after pauseApp. running is still true then, so the thread
     * is not started a second time, which Thread would refuse. The canvas is shown again in every
     * case.
     */
    public void startApp() throws MIDletStateChangeException {
        if (!running)
            gameThread.start();
        Display.getDisplay(this).setCurrent(this.screen);
        running = true;
    }

    /**
     * Saves scores and settings first, then clears running so every loop in run() ends, and tells
     * the platform the MIDlet is done. run() itself calls this from the exit page.
     */
    public void destroyApp(boolean cond) {
        persistRecords((byte) 1);

        running = false;
        gameThread = null;
        notifyDestroyed();
    }

    // bounces the heading off the edges of a rectangle given in tile units
    private int reflectAngle(int x, int y, int dx, int dy, int a, int objectX, int objectY, int objectW,
            int objectH) {
        // pad is 3 px in fixed point, room for the ball's size at the right and bottom walls. Each
        // wall flips the heading only when the step dx or dy moves toward it, and the else-if
        // chain handles one wall per call.
        int pad = 768;
        int px = objectX << 8;
        int py = objectY << 8;
        int pw = objectW << 8;
        int ph = objectH << 8;

        // Left wall: headings below 180 become 180 - a and the rest 540 - a, e.g. 150 becomes 30
        // and 200 becomes 340.
        if (x + dx <= px) {
            if (dx < 0) {
                if (a < 180) {
                    a = Math.abs(180 - a);
                } else {
                    a = 270 + (270 - a);
                }
            }
        } else if (x + pad + dx >= px + pw) {
            if (dx > 0) {
                if (a < 90) {
                    a = 90 + (90 - a);
                } else {
                    a = 270 + (270 - a);
                }
            }
        } else if (y + dy <= py) {
            if (dy < 0) {
                a = Math.abs(360 - a);
            }
        } else if (y + pad + dy >= py + ph && dy > 0) {
            a = Math.abs(360 - a);
        }

        return a;
    }

    // cosine-like lookup scaled by 10000
    public static final int sinScaled(int i) {
        // The angle must not be negative. A negative remainder matches none of the ranges and the
        // method returns 0. For 0..90 it returns sinTable[90 - a], the cosine, so 0 gives 10000
        // and 90 gives 0: the heading's x part.
        int a = i % 360;

        if (a <= 90) {
            return sinTable[90 - a];
        } else if (a > 90 && a <= 180) {
            return -1 * sinTable[a - 90];
        } else if (a > 180 && a <= 270) {
            return (-1 * sinTable[270 - a]);
        } else if (a > 270 && a <= 360) {
            return (sinTable[a - 270]);
        }

        return 0;
    }

    // negated sine lookup scaled by 10000
    public static final int cosScaled(int i) {
        // Returns the negated sine so that, with y growing down, heading 90 moves up: 90 gives
        // -10000 and 270 gives +10000. A negative angle returns 0 here as well.
        int a = i % 360;

        if (a <= 90) {
            return (-1 * sinTable[a]);
        } else if (a > 90 && a <= 180) {
            return (-1 * sinTable[180 - a]);
        } else if (a > 180 && a <= 270) {
            return sinTable[a - 180];
        } else if (a > 270 && a <= 360) {
            return sinTable[360 - a];
        }

        return 0;
    }

    /**
     * Sets the free-kick paper back to the aiming phase after each kick. It clears the meters and
     * counters, puts the paper at its start spot heading up with no speed, and moves the face to a
     * new random column 5..9 and row 0..2.
     */
    public void resetBall() {
        faceOffset = 0;
        ballLost = false;
        armOffset = 71;
        pressCount = 1;
        paperFrame = 0;
        paperOffset = 0;
        thrown = false;
        speed = 0;
        ballX = GameScreen.screenWidth / 2 - 35 << 8;
        ballY = GameScreen.screenHeight - 45 << 8;
        airborne = 0;
        angle = 90;
        strengthBars = 0;
        powerLevel = 0;
        meterLength = 0;
        animFrame = 0;
        swingCounter = 0;
        cameraX2 = 5 + Math.abs(randomGenerator.nextInt()) % 5;
        cursorY = Math.abs(randomGenerator.nextInt()) % 3;
        goalTimer = 0;
        missTimer = 0;
        aiming = true;
    }

    /**
     * Gets the next dunk throw ready. It rolls a new wind of 1..10 and a new wind direction, puts
     * the ball back at its start spot heading up with no speed, and turns the aim arrow back on.
     */
    public void resetThrow() {
        // shade follows facingLeft from the throw just ended, because facingLeft is only rolled
        // again at the end of this method.
        if (facingLeft) {
            shade = 128;
        } else {
            shade = 0;
        }
        frameIndex = 0;
        hudX = (GameScreen.screenWidth - 7 << 7) + 19;
        hudY = (GameScreen.screenHeight - 15 << 8) + 18;
        aimingShot = true;
        launched = false;
        pulse = 0;
        windStrength = 1 + Math.abs(randomGenerator.nextInt()) % 10;
        shadowOffset = 0;
        scrollSpeed = 0;
        angle = 90;
        speed = 0;
        airborne = 0;
        ballX = GameScreen.screenWidth - 20 << 7;
        ballY = GameScreen.screenHeight - 15 << 8;
        // nextInt() % 2 is -1, 0 or 1, and only 0 counts as left, so each throw has about an even
        // chance of either wind direction.
        facingLeft = randomGenerator.nextInt() % 2 == 0;
        launchPresses = 0;
    }

    public void pollInput() {
    }

    // clears the back buffer and draws the header image centred at the top
    private void drawMenuBackground() {
        // Every page drawn after this relies on the clip being reset to the full screen here.
        ScrollingTileMap.screenGraphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        ScrollingTileMap.screenGraphics.setColor(16624417);
        ScrollingTileMap.screenGraphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        // The image is centred on x and its top sits at y 1.
        ScrollingTileMap.screenGraphics.drawImage(GameScreen.patchImage, GameScreen.screenWidth >> 1, 1, Graphics.HCENTER | Graphics.TOP);
    }

  /**
   * The mode values double as the game-select row (rows 0..5 become currentMode), the MusicPlayer
   * and loadMusic argument, and the bestScores row, so they must keep matching the menu order of
   * texts 12..17.
   */
  public static int MODE_CHAIR = 1;
  public static int MODE_THROW = 3;
  public static int MODE_GOLF = 2;
  public static int MODE_DUNK = 0;
  public static int MODE_STACK = 5;
  public static int MODE_FREEKICK = 4;
  public static int MODE_MENU = 6;
  public int[][] levelGrid;

  public long[] recordTimes;
  public long[][] recordTable;
  public int[][][] scoreTables;
  public int[][] scoreRows;
  public int menuSelection = 0;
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
  public int flightCounter;
  public int spinOffset;
  public int spinFrame;
  public int shadowOffset;
  public int windStrength;
  public int bounceState;
  public int airborne;
  public int velocityX;
  public int velocityY;
  public int driftX;
  public int driftY;
  public int aimFrame;
  public int aimTicks;
  public int score;
  public int minutesLeft;
  public int secondsLeft;
  public boolean aimingShot;
  public byte launchPresses;
  public int stackState;
  public boolean gameActive;
  public String playerName;
  public boolean walking;
  public int menuCounter;
  public Random levelRandom;
  public int strengthCounter;

  public void run() {

    // wait until the renderer has its graphics
    while (renderer.screenGraphics == null) {
    }
    // Builds the default tables, which persistRecords(0) then overwrites with any saved record.
    setDefaultScores();

    Image chair = null;

    try {
      if (chair == null) {
        // The splash image is a strip of 40-pixel frames shown through a 40-px clip window.
        chair = Image.createImage("/chair/11.png");
      }
    } catch (Exception ex) {
    }

    // Loads saved scores and settings before any menu shows them. If no record exists the defaults
    // stay.
    persistRecords((byte) 0);

    // 230 passes with no sleep, so the splash lasts as long as 230 repaints take on the device.
    int currentState = 0;

    screen.menuPage = -6;

    while (currentState++ < 230 && running) {
      renderer.screenGraphics.setColor(0);
      renderer.screenGraphics.fillRect(0, 0, screen.screenWidth, screen.screenHeight);
      renderer.screenGraphics.drawImage(screen.logoImage, screen.screenWidth >> 1, screen.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
      // The clip window and the image both move right one pixel every 3 passes, while currentState
      // / 10 % 3 picks which 40-px frame shows through, so the frame changes every 10 passes.
      renderer.screenGraphics.setClip(30 + currentState / 3, 140, 40, chair.getHeight());
      renderer.screenGraphics.drawImage(chair, 30 + currentState / 3 - currentState / 10 % 3 * 40, 140, Graphics.LEFT | Graphics.TOP);
      renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);

      screen.repaint();
      screen.serviceRepaints();
    } // for intro

    animFrame = 0;

    // btAnim1..btAnim4 are the x positions of four clipped image pieces. The switch below moves
    // each piece over a few frames, so the pieces slide in one after another.
    int btAnim1 = 0;
    int btAnim3 = 0;
    int btAnim2 = 0;
    int btAnim4 = 0;

    try {
      if (screen.arrowsImage == null) {
        screen.arrowsImage = Image.createImage("/arrows.png");
        screen.beatThisImage = Image.createImage("/beatthis.png");
      }
    } catch (Exception ex) {
    }

    // maintain flickering Beat This text
    while (running) {

      pollInput();

      renderer.screenGraphics.setColor(0);
      renderer.screenGraphics.fillRect(0, 0, screen.screenWidth, screen.screenHeight);

      // The loop body runs with animFrame 1..51, sleeping about 10 ms each time, and leaves when
      // animFrame has passed 50.
      if (animFrame++ > 50) {
        screen.menuPage = -3;
        break;
      }
      try {
        Thread.sleep(10L);
      } catch (Exception ex) {
      }

      renderer.screenGraphics.drawImage(screen.logoImage, screen.screenWidth / 2, screen.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

      // Pieces appear in turn as animFrame passes 0, 3, 9 and 14. Pieces 3 and 4 draw the same two
      // images shifted left by 55 and 33 px, so the clip shows each image's second part.
      if (animFrame >= 0) {
        renderer.screenGraphics.setClip(btAnim1, 163, 55, 11);
        renderer.screenGraphics.drawImage(screen.beatThisImage, btAnim1, 163, Graphics.LEFT | Graphics.TOP);

        renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
      }

      if (animFrame > 3) {
        renderer.screenGraphics.setClip(btAnim2, 177, 34, 15);
        renderer.screenGraphics.drawImage(screen.arrowsImage, btAnim2, 177, Graphics.LEFT | Graphics.TOP);

        renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
      }

      if (animFrame > 9) {
        renderer.screenGraphics.setClip(btAnim3, 163, 55, 11);
        renderer.screenGraphics.drawImage(screen.beatThisImage, btAnim3 - 55, 163, Graphics.LEFT | Graphics.TOP);

        renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
      }

      if (animFrame > 14) {
        renderer.screenGraphics.setClip(btAnim4, 177, 34, 15);
        renderer.screenGraphics.drawImage(screen.arrowsImage, btAnim4 - 33, 177, Graphics.LEFT | Graphics.TOP);

        renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
      }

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

    // The title images are dropped and collected before the next large image loads, so they are
    // not all in memory at once.
    screen.arrowsImage = null;
    screen.beatThisImage = null;

    System.gc();

    screen.menuPage = -3;

    loadMusic(MODE_MENU);

    startMusic();

    try {
      screen.logoImage = Image.createImage("/title.png");
    } catch (Exception ex) {
    }

    int counter = 0;

    // Another 230 passes with no pacing, showing the Loading text over the title.
    while (counter++ < 230 && running) {
      renderer.screenGraphics.drawImage(screen.logoImage, screen.screenWidth >> 1, screen.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
      screen.drawText("Loading...", screen.screenWidth >> 1, screen.screenHeight - 20, Graphics.HCENTER | Graphics.TOP, 0);

      screen.repaint();
      screen.serviceRepaints();
    }

    screen.logoImage = null;

    System.gc();

    try {
      screen.logoImage = Image.createImage("/patch.png");
    } catch (Exception ex) {
    }

    screen.menuPage = -1;

    screen.setSoftKeyMode(1);

    // Each pass shows menu pages until a game is chosen, runs that game inside the labelled block
    // game, then frees its assets and comes back here.
    while (running) {// start run

      while (screen.menuPage < 29 && running) {

        pollInput();
        drawMenuBackground();

        // menuPage drives the menu: -1 main, 1 game select, -10 and -11 the two help pages for
        // currentMode, 2 and 5 text pages, 3 high scores, 4 options, 7 the prompt reached from
        // options, and 6 exit. Any value of 29 or more leaves this loop and starts currentMode.
        if (screen.menuPage == -1) {// main menu

          // Six entries, 12 px apart and centred on the screen; style 0 marks the selection. On a
          // 208-px screen row 0 is at 20 + (104 - 30) - 10 + 10 = 94.
          for (int i = 0; i <= 5; i++) {
            screen.drawText(screen.texts[i], screen.screenWidth >> 1, 20 + ((screen.screenHeight >> 1) - 5 * 12 / 2) - 10 + i * 12 + 10, Graphics.HCENTER | Graphics.TOP, menuSelection == i ? 0 : 1);
          }

          if (screen.keyStates[GameScreen.DOWN]) {
            // DOWN wraps from 5 back to 0 and UP from 0 to 5.
            menuSelection = (menuSelection + 1) % 6;
          }
          if (screen.keyStates[GameScreen.UP]) {
            menuSelection = menuSelection > 0 ? menuSelection - 1 : 5;
          }
          if (screen.keyStates[GameScreen.FIRE] || screen.keyStates[GameScreen.rightSoftKeyCode]) {

            // stops music before leaving the menu
            if (musicPlayer.getState() == Player.STARTED) {
              stopMusic();
            }

            screen.clearKeys();
            // The soft-key labels for the next page depend on the entry, and the page number is
            // the entry plus one.
            if (menuSelection == 1 || menuSelection == 2 || menuSelection == 4) {
              screen.setSoftKeyMode(6);
            }
            if (menuSelection == 5) {
              screen.setSoftKeyMode(3);
            }
            if (menuSelection == 3) {
              screen.setSoftKeyMode(1);
            }
            if (menuSelection == 0) {
              screen.setSoftKeyMode(2);
            }

            // Entry 0 opens game select (page 1), entries 1 and 4 the text pages 2 and 5, entry 2
            // the score pages (3), entry 3 the options (4) and entry 5 the exit question (6).
            screen.menuPage = menuSelection + 1;
            menuSelection = 0;

            screen.scrollOffset = 0;
          }
        }
        // choose game
        else if (screen.menuPage == 1) {

          pollInput();

          // Game names are texts 12..17 in the order of the mode values, so the chosen row becomes
          // currentMode as it is.
          for (int i = 12; i <= 17; i++) {
            screen.drawText(screen.texts[i], screen.screenWidth >> 1, 20 + ((screen.screenHeight >> 1) - 5 * 12 / 2) - 10 + (i - 12) * 12 + 10, Graphics.HCENTER | Graphics.TOP, menuSelection == i - 12 ? 0 : 1);
          }

          if (screen.keyStates[GameScreen.DOWN]) {
            menuSelection = (menuSelection + 1) % 6;
          }
          if (screen.keyStates[GameScreen.UP]) {
            menuSelection = menuSelection > 0 ? menuSelection - 1 : 5;
          }
          if (screen.keyStates[GameScreen.FIRE] || screen.keyStates[GameScreen.rightSoftKeyCode]) {
            screen.clearKeys();

            screen.setSoftKeyMode(4);

            screen.menuPage = -10;
            // currentMode is set here, before the help pages, which use it to pick texts 26 + mode
            // and 32 + mode.
            currentMode = menuSelection;
            menuSelection = 0;
          }
          if (screen.keyStates[GameScreen.leftSoftKeyCode]) {
            screen.clearKeys();
            screen.menuPage = -1;
            screen.setSoftKeyMode(1);
            menuSelection = 0;
          }

        }// if 1
        else if (screen.menuPage == -10) {
          pollInput();

          // First help page for the chosen game; DOWN and UP change screen.scrollOffset, which
          // scrolls the text.
          screen.drawMenuText(26 + currentMode, screen.screenWidth, (screen.screenHeight - 60) / 12, (screen.screenHeight >> 1) - 30, Graphics.HCENTER | Graphics.TOP);

          if (screen.keyStates[GameScreen.FIRE] || screen.keyStates[GameScreen.rightSoftKeyCode]) {
            screen.clearKeys();
            screen.menuPage = -11;
          }

          if (screen.keyStates[GameScreen.DOWN]) {
            screen.scrollOffset++;
          }
          if (screen.keyStates[GameScreen.UP]) {
            screen.scrollOffset--;
          }
        }// else if -10
        else if (screen.menuPage == -11) {
          pollInput();

          screen.drawMenuText(32 + currentMode, screen.screenWidth, (screen.screenHeight - 60) / 12, (screen.screenHeight >> 1) - 30, Graphics.HCENTER | Graphics.TOP);

          if (screen.keyStates[GameScreen.FIRE] || screen.keyStates[GameScreen.rightSoftKeyCode]) {

            screen.clearKeys();
            screen.clearSoftKeys();

            // 29 ends the menu loop and starts the game for currentMode.
            screen.menuPage = 29;
          }
          if (screen.keyStates[GameScreen.DOWN]) {
            screen.scrollOffset++;
          }
          if (screen.keyStates[GameScreen.UP]) {
            screen.scrollOffset--;
          }
        } else if (screen.menuPage == 2) {

          pollInput();
          screen.drawMenuText(6, screen.screenWidth, (screen.screenHeight - 90) / 12, 60, Graphics.HCENTER | Graphics.TOP);

          if (screen.keyStates[GameScreen.DOWN]) {
            screen.scrollOffset++;
          }
          if (screen.keyStates[GameScreen.UP]) {
            screen.scrollOffset--;
          }
          if (screen.keyStates[GameScreen.leftSoftKeyCode]) {
            screen.clearKeys();
            screen.setSoftKeyMode(1);
            menuSelection = 0;
            screen.scrollOffset = 0;
            screen.menuPage = -1;
          }
        }// else if 2
        else if (screen.menuPage == 5) {

          pollInput();
          screen.drawMenuText(7, screen.screenWidth, (screen.screenHeight - 90) / 12, 60, Graphics.HCENTER | Graphics.TOP);

          if (screen.keyStates[GameScreen.DOWN]) {
            screen.scrollOffset++;
          }
          if (screen.keyStates[GameScreen.UP]) {
            screen.scrollOffset--;
          }
          if (screen.keyStates[GameScreen.leftSoftKeyCode]) {
            screen.clearKeys();
            screen.setSoftKeyMode(1);
            menuSelection = 0;
            screen.scrollOffset = 0;
            screen.menuPage = -1;
          }
        }// else if 5
        else if (screen.menuPage == 3) {

          // The score page shows the category given by scrollOffset, 0..5, so DOWN and UP step
          // through the six games' tables.
          drawHighScores(screen.scrollOffset, -1);

          pollInput();

          renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
          renderer.screenGraphics.setColor(0xFFFFFF);

          // A small down triangle shows while a later table exists and an up triangle while an
          // earlier one exists; the two share x 83.
          if (screen.scrollOffset < 5) {
            int x = 83;
            int y = 195;

            pollInput();
            renderer.screenGraphics.drawLine(x, y, x + 9, y);
            renderer.screenGraphics.drawLine(x + 1, y + 1, x + 1 + 7, y + 1);
            renderer.screenGraphics.drawLine(x + 2, y + 2, x + 2 + 5, y + 2);
            renderer.screenGraphics.drawLine(x + 3, y + 3, x + 3 + 3, y + 3);
            renderer.screenGraphics.drawLine(x + 4, y + 4, x + 4 + 1, y + 4);
          }// if <5

          if (screen.scrollOffset > 0) {

            int x = 83;
            int y = 189;

            pollInput();
            renderer.screenGraphics.drawLine(x, y + 4, x + 9, y + 4);
            renderer.screenGraphics.drawLine(x + 1, y + 3, x + 1 + 7, y + 3);
            renderer.screenGraphics.drawLine(x + 2, y + 2, x + 2 + 5, y + 2);
            renderer.screenGraphics.drawLine(x + 3, y + 1, x + 3 + 3, y + 1);
            renderer.screenGraphics.drawLine(x + 4, y, x + 4 + 1, y);
          }// if >0

          // The keys are not cleared here; the clearKeys at the end of the pass does it.
          if (screen.keyStates[GameScreen.leftSoftKeyCode]) {

            screen.setSoftKeyMode(1);
            menuSelection = 0;
            screen.scrollOffset = 0;
            screen.menuPage = -1;
          }

          if (screen.keyStates[GameScreen.DOWN]) {
            if (screen.scrollOffset < 5)
              screen.scrollOffset++;
          }
          if (screen.keyStates[GameScreen.UP]) {
            if (screen.scrollOffset > 0)
              screen.scrollOffset--;
          }

        }// else if high scores
        else if (screen.menuPage == 7) {

          // Reset question. The right soft key restores the default tables in memory and shows
          // them; they are written to storage by destroyApp on exit. The left soft key goes back
          // to options with the reset entry selected.
          screen.drawMenuText(131, screen.screenWidth, screen.screenHeight / 12, screen.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);

          if (screen.keyStates[GameScreen.leftSoftKeyCode]) {
            menuSelection = 2;
            screen.scrollOffset = 0;
            screen.menuPage = 4;
            screen.setSoftKeyMode(1);
          } else if (screen.keyStates[GameScreen.rightSoftKeyCode]) {
            setDefaultScores();
            screen.menuPage = 3;
            screen.setSoftKeyMode(6);
            screen.clearKeys();
          }
        }// else if 7
        else if (screen.menuPage == 4) {

          screen.drawText(screen.texts[3], screen.screenWidth >> 1, 80, Graphics.HCENTER | Graphics.TOP, 0);

          for (int i = 18; i <= 21; i++) {
            // Entries 18 and 19 show the music and sfx settings after their names.
            screen.drawText(screen.texts[i] + (i == 18 ? (musicOn == 1 ? " On " : " Off") : i == 19 ? (sfxOn == 1 ? " On " : " Off") : ""),
                screen.screenWidth >> 1,
                20 + ((screen.screenHeight >> 1) - 2 * 12 / 2) - 10 + (i - 18) * 12 + 10,
                Graphics.HCENTER | Graphics.TOP,
                menuSelection == i - 18 ? 0 : 1);
          }

          if (screen.keyStates[GameScreen.rightSoftKeyCode] || screen.keyStates[GameScreen.FIRE]) {
            if (menuSelection == 0) {
              // The music and sfx settings exclude each other: switching one on switches the
              // other off, and both may be off. Only musicOn decides whether a game starts with
              // loadMusic.
              musicOn = (musicOn == 0 ? 1 : 0);
              if (musicOn == 1) {
                sfxOn = 0;
              }
            }
            if (menuSelection == 1) {
              sfxOn = (sfxOn == 0 ? 1 : 0);
              if (sfxOn == 1) {
                musicOn = 0;
              }
            }

            // Entry 2 opens the reset question on page 7, and entry 3 returns to the main menu.
            if (menuSelection == 2) {
              screen.setSoftKeyMode(3);
              screen.menuPage = 7;
            }

            if (menuSelection == 3) {
              screen.setSoftKeyMode(1);
              menuSelection = 0;
              screen.scrollOffset = 0;
              screen.menuPage = -1;
            }
            screen.clearKeys();
          }

          if (screen.keyStates[GameScreen.DOWN]) {
            menuSelection = (menuSelection + 1) % 4;
          }
          if (screen.keyStates[GameScreen.UP]) {
            menuSelection = menuSelection > 0 ? menuSelection - 1 : 3;
          }

          // Runs on every pass of the options page, so no tune keeps playing there.
          stopMusic();

        }// end of else if sound control
        else if (screen.menuPage == 6) {
          // Exit question. The right soft key saves and quits through destroyApp and then ends
          // run(); the left one returns to the main menu.
          screen.drawText(screen.texts[8], screen.screenWidth >> 1, 30 + (screen.screenHeight >> 1), Graphics.HCENTER | Graphics.TOP, 1);
          if (screen.keyStates[GameScreen.rightSoftKeyCode]) {
            destroyApp(true);
            return;
          }
          if (screen.keyStates[GameScreen.leftSoftKeyCode]) {
            screen.setSoftKeyMode(1);
            screen.menuPage = -1;
            screen.clearKeys();
          }
        }// exit
        // Key states are cleared every pass, so each key is acted on in one pass only.
        screen.clearKeys();

        screen.repaint();
        screen.serviceRepaints();
      }// while(menuPage < 29)

      // Loads the chosen game's tune. Each game later calls startMusic, which loads it again and
      // starts it.
      if (musicOn == 1) {
        loadMusic(currentMode);
      }

      // Labelled block, so the nested game loops can jump to the shared clean-up below with break
      // game.
      game: {
        // Stacking game: the player steps left and right to keep a growing stack of files balanced
        // while the game pushes the stack one way or the other.
        if (currentMode == MODE_STACK) {

          sound = new MusicPlayer(this, MODE_STACK);

          // Loads the images and resets the round the first time after the images were freed.
          startRound();

          stackState = 1;

          screen.setSoftKeyMode(0);

          // checkPauseMenu() is polled only while stackState is 1. States 0 and 2 wait for a soft
          // key.
          while (running && (stackState != 1 || !checkPauseMenu())) {
            // Each pass reads keys, draws one frame through paintScreen and waits out the rest of
            // the 45 ms.
            elapsedTime = System.currentTimeMillis();

            if (screen.keyStates[GameScreen.LEFT]) {
              // A step needs state 1, no step already under way, no fall, and walking. Left steps
              // left and right steps right. Keys are cleared even when the press is ignored, so a
              // press during a step is dropped.
              if (stackState == 1 && !steppingRight && !steppingLeft && !fallen && walking) {
                steppingLeft = true;
                // A left step restarts stepPhase unless the walker already shows left pose 10 or
                // 11, so repeated left steps keep their rhythm.
                if (pose != 10 && pose != 11) {
                  stepPhase = 0;
                }
              }
              screen.clearKeys();
            }

            if (screen.keyStates[GameScreen.RIGHT]) {
              if (stackState == 1 && !steppingLeft && !steppingRight && !fallen && walking) {
                steppingRight = true;
                // A right step restarts stepPhase unless pose is 109 or more, the right-step and
                // idle-end poses.
                if (pose <= 108) {
                  stepPhase = 0;
                }
              }
              screen.clearKeys();
            }

            // After a fall the left soft key records metersWalked. If it made the table, the label
            // editor runs until FIRE or the right soft key. Either way the round resets and the
            // loop ends, which leaves the game.
            if (screen.keyStates[GameScreen.leftSoftKeyCode] && stackState == 2) {
              insertScore(metersWalked, true);
              if (editColumn > -1) {
                screen.clearKeys();
                screen.setSoftKeyMode(5);
                while (running) {// where to insert into list

                  renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                  drawHighScores(currentMode, editColumn);

                  if (screen.keyStates[GameScreen.rightSoftKeyCode] || screen.keyStates[GameScreen.FIRE]) {
                    screen.clearKeys();
                    editColumn = -1;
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

            if (stackState == 1 && checkPauseMenu()) {
              break;
            }

            // On the result screen the right soft key starts a new round in place, without
            // reloading images.
            if (screen.keyStates[GameScreen.rightSoftKeyCode]) {
              screen.clearKeys();
              if (stackState == 0 || stackState == 2) {
                resetRound();
                screen.setSoftKeyMode(0);
                stackState = 1;
              }
            }

            if (running) {
              // paintScreen draws play or the result page depending on stackState, and paintFrame
              // also moves the game on by one frame.
              paintScreen(renderer.screenGraphics);
              screen.repaint();
              screen.serviceRepaints();
            }
            while (System.currentTimeMillis() - elapsedTime < 45L) {
              Thread.yield();
            }
          }
        } else if (currentMode == MODE_THROW) {

          sound = new MusicPlayer(this, MODE_THROW);

          try {
            int throwsMade = 0;
            int captionTimer = 0;
            // Loads the room's tiles and map. The resource name here has no leading slash, so
            // Class.getResourceAsStream resolves it against the class's package, which for this
            // default-package class is the jar root.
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

              // Two choices 12 px apart around the middle of the screen; style 0 marks the
              // selected one.
              for (int i = 101; i <= 102; i++) {
                screen.drawText(screen.texts[i], screen.screenWidth >> 1, (screen.screenHeight >> 1) - (102 - 101) * 12 / 2 - 10 + (i - 101) * 12 + 10, Graphics.HCENTER | Graphics.TOP, menuSelection == i - 101 ? 0 : 1);
              }

              screen.repaint();
              screen.serviceRepaints();
              while (System.currentTimeMillis() - elapsedTime < 45L) {
                Thread.yield();
              }

              if (screen.keyStates[GameScreen.DOWN]) {
                menuSelection = (menuSelection + 1) % 2;
              }
              if (screen.keyStates[GameScreen.UP]) {
                menuSelection = menuSelection > 0 ? menuSelection - 1 : 1;
              }
              if (screen.keyStates[GameScreen.FIRE] || screen.keyStates[GameScreen.rightSoftKeyCode]) {
                screen.setSoftKeyMode(4);
                screen.clearKeys();
                break;
              }
              screen.clearKeys();
            }

            // instructions
            int captionIndex = 103 + Math.abs(randomGenerator.nextInt()) % 3;
            // Shows one of three instruction texts, captionIndex 103..105, until FIRE or the right
            // soft key starts play.
            while (running) {
              if (screen.keyStates[GameScreen.FIRE] || screen.keyStates[GameScreen.rightSoftKeyCode]) {
                screen.clearKeys();
                screen.setSoftKeyMode(0);
                break;
              }
              if (screen.keyStates[GameScreen.DOWN]) {
                screen.scrollOffset++;
              }
              if (screen.keyStates[GameScreen.UP]) {
                screen.scrollOffset--;
              }
              drawMenuBackground();
              screen.drawMenuText(captionIndex, screen.screenWidth + 5, (screen.screenHeight - 60) / 12, screen.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
              screen.repaint();
              screen.serviceRepaints();
              while (System.currentTimeMillis() - elapsedTime < 45L) {
                Thread.yield();
              }
            }

            String[] fileNames = { menuSelection == 0 ? "boy.png" : "player_girl.png", "sprite_com.png", "girl.png",
                "girl_01.png", "boy_01.png", "sprite_ball 01.png", "boss.png", "U-R-Fired.png",
                "Boss_text.png" };
            // spriteFrames follows the order of fileNames. The third argument of drawSpriteFrame
            // and spriteFrames[7] and [8] index into it, and entry 0 depends on the player chosen
            // (menuSelection 0 gives boy.png).
            renderer.spriteFrames = new Image[fileNames.length];
            for (int i = 0; i < fileNames.length; i++) {
              renderer.spriteFrames[i] = Image.createImage("/throwatface/" + fileNames[i]);
              System.out.println(" " + fileNames[i]);
            }

            // Counts down from 11 after a throw, and the ball leaves when it reaches 6. A hit on
            // the player sets -10, which then counts back up to 0. A new throw may start only at
            // 0.
            byte throwTimer = 0;
            // Index of the target the player aims at, 0..2.
            byte selected = 0;
            // Player position in pixels: x 3 and 68 px above the bottom.
            short[] playerPos = { 3, (short) (screen.screenHeight - 68) };
            // Two x,y pairs where sprite 1 is drawn every frame.
            short[] shadowPos = { -18, 107, 110, 116 };
            // x, y, timer, sprite, width, state, marker x, marker y
            short[][] targets = { { 100, 80, 0, 2, 60, 0, 25, 10 }, { 65, 59, 0, 3, 36, 0, 10, 10 },
                { -3, 74, 0, 4, 62, 0, 18, 14 } };
            // state, x, y, limit, timer
            short[] boss = { 0, 200, 37, 117, 0 };
            // Column numbers in each balls row. Column 0 (colType) holds 0 for a free slot, 1 for
            // the player's ball and 2 for a target's ball.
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
            // Eight ball slots. Slot indices are masked with poolSize - 1, so the size must stay a
            // power of two.
            int poolSize = 8;
            int[][] balls = new int[poolSize][5];
            // A ring of free slot numbers. allocated counts slots taken from it and releasedSlots
            // slots given back, so allocated - releasedSlots balls are in flight, and a new ball
            // needs that number below poolSize.
            byte[] freeSlots = new byte[poolSize];
            int allocated = 0;
            int releasedSlots = 0;
            for (int i = 0; i < poolSize; i++) {
              freeSlots[i] = (byte) i;
            }
            byte spawnTimer = 0;
            // Fixed seed 40, so every session draws from the same sequence of numbers.
            Random random = new Random(40L);
            // Hits on the player; the round ends after the tenth. bossHits becomes non-zero when
            // the player is seen throwing while the boss walks past, which also ends the round.
            byte hitsTaken = 0;
            byte bossHits = 0;
            // Score for this mode: the number of balls that landed on a target while it was
            // winding up or throwing.
            short hits = 0;
            startMusic();

            while (running) {

              // A target starts winding up each time spawnTimer passes its limit while boss[1] is
              // above boss[3]. The limit works out to 50 frames for fewer than 10 hits and 35
              // after that.
              if (spawnTimer++ >= (hits < 10 ? 50 : hits < 10 ? 45 : 35) && boss[1] > boss[3]) {
                spawnTimer = 0;
                int t = Math.abs(random.nextInt()) % targets.length;
                targets[t][5] = (short) stateWindup;
                targets[t][2] = -12;
              }

              // While the boss walks through 1..116 the timer is held at 48, so targets start
              // again soon after it leaves.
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
                // Masking turns the running counter into a ring index, e.g. allocated 9 reads
                // freeSlots[1].
                byte slot = freeSlots[allocated++ & poolSize - 1];
                balls[slot][colX] = playerPos[0] + 30;
                balls[slot][colY] = playerPos[1];
                balls[slot][colType] = typePlayer;
                balls[slot][colTarget] = selected;
                balls[slot][colAge] = 0;
              }

              // Play goes on only while nobody has been caught and fewer than ten hits were taken;
              // otherwise the results branch below runs.
              if (bossHits <= 0 && hitsTaken <= 9) {

                if (checkPauseMenu()) {
                  break;
                }

                if (boss[0] != 1) {
                  // FIRE starts a throw only when the last one has finished. Throwing while the
                  // boss is at x 11..96 is caught, boss[0] becomes 1, and the round will end.
                  if (screen.keyStates[GameScreen.FIRE] && throwTimer == 0) {
                    throwTimer = 11;
                    if (boss[0] == 0 && boss[1] > 10 && boss[1] < boss[3] - 20) {
                      boss[0] = 1;
                      bossHits++;
                      screen.setSoftKeyMode(3);
                    }
                  } else if (screen.keyStates[GameScreen.LEFT]) {
                    // LEFT moves the selection up through the targets and RIGHT down, both
                    // wrapping.
                    selected = (byte) ((selected + 1) % targets.length);
                  } else if (screen.keyStates[GameScreen.RIGHT]) {
                    selected = selected > 0 ? (byte) (selected - 1) : (byte) (targets.length - 1);
                  }
                }
                screen.clearKeys();
                renderer.scrollTo(viewX, 0);

                // In state 0 boss[1] works as a clock: it rises every frame, drops to -40 after
                // passing 500 plus a random 0..255, and then counts up through the on-screen range
                // 1..116.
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
                  // State 1 lasts 21 frames and plays a sound on its third frame.
                  if (boss[4] == 2) {
                    sound.playTrack(1);
                  }
                  boss[4]++;
                  if (boss[4] > 20) {
                    boss[4] = 0;
                    boss[0] = 0;
                  }
                }

                // Target states: wind-up 3 lasts 14 frames from its start at -12; throw 1 lasts 27
                // frames from -5 and releases a ball when the counter reaches 12; hit 2 shows
                // frame 3 for 8 frames and then returns to idle 0.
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
                    // The frame is the counter divided by 6 and kept in 1..2: counters -5..11 show
                    // 1, and 12 and up show 2.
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
                  // The selection marker blinks: it is drawn when the time in tenths of a second
                  // is a multiple of 3.
                  if (target == selected && System.currentTimeMillis() / 100L % 3L == 0L) {
                    renderer.drawSpriteFrame(viewX + targets[target][0] + targets[target][6], viewY + targetY + targets[target][7], 5, 3, 22);
                  }
                }

                for (byte i = 0; i < shadowPos.length; i += 2) {
                  renderer.drawSpriteFrame(viewX + shadowPos[i], viewY + shadowPos[i + 1], 1, 0, 66);
                }

                for (byte ball = 0; ball < poolSize; ball++) {
                  if (balls[ball][colType] != 0) {
                    // A player ball moves a sixth of the way to the chosen target's middle each
                    // frame, rises 4 extra px in its first 4 frames, and lands in its 17th frame.
                    // It scores only if the target is winding up or throwing at that moment.
                    if (balls[ball][colType] == typePlayer) {
                      // A ball still in the air while the boss is in view also counts as being
                      // caught.
                      if (boss[1] > 0 && boss[1] < boss[3] - 20) {
                        bossHits++;
                        screen.setSoftKeyMode(3);
                      }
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
                        // The freed slot goes back into the ring at releasedSlots, so allocated -
                        // releasedSlots stays equal to the balls in flight.
                        freeSlots[releasedSlots++ & poolSize - 1] = ball;
                      }
                    } else if (balls[ball][colType] == typeEnemy) {
                      // A target's ball moves a fifth of the way to the player each frame and
                      // arrives in its 9th frame. It hits only while throwTimer is positive, that
                      // is, while the player is in the middle of a throw.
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
                        if (throwTimer > 0) {
                          sound.playTrack(8);
                          hitsTaken++;
                          if (hitsTaken > 9) {
                            screen.clearKeys();
                            screen.setSoftKeyMode(3);
                          }
                          // -10 shows the hit pose, frame 4, and blocks throwing until the timer
                          // counts back to 0.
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

                // The boss is drawn only while it walks through x 1..116 and nobody has been
                // caught. In its last 40 px the drawn width shrinks, so it slides out of view.
                if (boss[1] > 0 && boss[1] < boss[3] && bossHits == 0) {
                  int size = 40;
                  if (boss[3] - boss[1] < 40) {
                    size = boss[3] - boss[1];
                  }
                  renderer.drawSpriteFrame(viewX + boss[1] - 10 + (boss[0] == 0 ? 0 : -10),
                      viewY + boss[2] + ((boss[0] / 2 & 3) == 0 ? -1 : 0), 6, 0, size);
                }

                if (throwTimer < 0) {
                  renderer.drawSpriteFrame(viewX + playerPos[0], viewY + playerPos[1], 0, 4, 78);
                } else {
                  renderer.drawSpriteFrame(viewX + playerPos[0], viewY + playerPos[1], 0, throwTimer == 0 ? 0 : 3 - throwTimer / 3, 78);
                }

                // health bar
                renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                renderer.screenGraphics.setColor(94, 0, 47);
                renderer.screenGraphics.fillRoundRect(screen.screenWidth - 50 - 2 - 10, screen.screenHeight - 24 - 1, 51, 7, 5, 5);
                for (int i = 0; i < 10; i++) {
                  // Ten pips, red for health left and white for hits taken, e.g. 3 hits leave 7
                  // red.
                  renderer.screenGraphics.setColor(10 - hitsTaken > i ? 0xFF0000 : 0xFFFFFF);
                  renderer.screenGraphics.fillRoundRect(screen.screenWidth - 50 - 1 + i * 5 - 10, screen.screenHeight - 24, 5, 5, 5, 5);
                }

                // While boss[1] is between -50 and -30 after its reset, a caption image shows and
                // the player image slides across. The caption shows its first 76-px part until -40
                // and its second part after that.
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

                // Captions stay for 40 frames over a black band at the top.
                if (captionTimer > 0) {
                  captionTimer--;
                  renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                  renderer.screenGraphics.setColor(0);
                  renderer.screenGraphics.fillRect(0, 0, screen.screenWidth, 30);
                  screen.drawMenuText(captionIndex, screen.screenWidth + 10, (screen.screenHeight - 60) / 12, -5, Graphics.HCENTER | Graphics.TOP);
                }

                screen.repaint();
                screen.serviceRepaints();
                while (System.currentTimeMillis() - elapsedTime < 45L) {
                  Thread.yield();
                }
              } else {
                // round over
                stopMusic();
                renderer.scrollTo(viewX, 0);
                captionIndex = 0;
                captionTimer = 0;

                // Targets keep moving and throwing on the results screen, but nothing can hit the
                // player any more.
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

                // Being caught shows the boss and the end image. Losing by hits shows text 117
                // when the score beats the table's fifth entry and text 113 when it does not.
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

                // The left soft key records hits. The label editor ends on FIRE or the right soft
                // key, and break then leaves the game loop. The catch around this game also ends
                // it quietly on any exception, such as a missing image.
                if (screen.keyStates[GameScreen.leftSoftKeyCode]) {
                  screen.clearKeys();
                  insertScore(hits, true);
                  if (editColumn > -1) {
                    screen.clearKeys();
                    screen.setSoftKeyMode(5);
                    while (true) {
                      renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                      drawHighScores(currentMode, editColumn);
                      if (screen.keyStates[GameScreen.FIRE]) {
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
                    editColumn = -1;
                    screen.setSoftKeyMode(1);
                    break;
                  }
                  screen.setSoftKeyMode(1);
                  break;
                }

                // play again
                if (screen.keyStates[GameScreen.rightSoftKeyCode]) {
                  startMusic();
                  screen.clearKeys();
                  captionIndex = 0;
                  captionTimer = 0;
                  screen.setSoftKeyMode(0);
                  for (int i = 0; i < targets.length; i++) {
                    targets[i][2] = 0;
                    targets[i][5] = 0;
                  }
                  hits = 0;
                  // New arrays and counters restore the pool's rule that allocated - releasedSlots
                  // counts the balls in flight.
                  balls = new int[poolSize][5];
                  freeSlots = new byte[poolSize];
                  allocated = 0;
                  releasedSlots = 0;
                  for (int i = 0; i < poolSize; i++) {
                    freeSlots[i] = (byte) i;
                  }
                  throwTimer = 0;
                  screen.clearKeys();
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

          // Dunk game: a ball is thrown at a bin while a fan blows, against a three-minute clock.
          screen.images = new Image[11];
          sound = new MusicPlayer(this, MODE_DUNK);

          // Sine table for the angle maths in this game. Every game that needs it loads it again,
          // because the clean-up after each game clears it.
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

          // Floor bounces in this throw. The first landing sends the ball up once more.
          int rimBounces = 0;
          // Counts up to 8 to step the ball image through its 22-px spin frames.
          int spinTicks = 0;
          int ballFrame = 0;
          // Caption numbers picked at launch, so the same caption stays up for every frame it is
          // shown.
          int missMessage = 0;
          // Misses in a row. Above 3, the rim texts 75..78 take the place of the miss texts
          // 70..74.
          int missStreak = 0;
          int dunkMessage = 0;
          int rimMessage = 0;
          // Frames the ball has lain on the floor this throw; the miss streak grows only on the
          // first of them.
          short floorHits = 0;
          // Frames since the landing or dunk sound first played, so each sound plays once per
          // throw.
          short soundTicks = 0;
          aimingShot = true;
          frameTick = 0;
          minutesLeft = 3;
          secondsLeft = 0;
          score = 0;
          // Set to 15 at launch. The clock stops while it is positive, and it counts down only
          // while the ball rests, so the next throw waits for it.
          short cooldown = 0;

          screen.setSoftKeyMode(0);

          screen.clearKeys();

          startMusic();

          // checkPauseMenu() is polled only while time remains. At 0:00 the || short-circuits and the
          // game-over keys take over.
          while (running && (secondsLeft + minutesLeft <= 0 || !checkPauseMenu())) {

            // frameTick 0 marks a new game or a restart, so the first throw gets set up.
            if (frameTick <= 0) {
              resetThrow();
            }

            // Each counted frame moves the clock on; every 15 frames make one clock second, e.g.
            // 45 counted frames take 3 seconds off.
            if (cooldown <= 0) {
              frameTick++;

              if (frameTick % 15 == 0) {
                secondsLeft--;
              }
            }

            // At 0:00 the soft-key labels switch once frameTick reaches a multiple of 17.
            if (frameTick % 17 == 0 && minutesLeft == 0 && secondsLeft == 0) {
              screen.setSoftKeyMode(3);
            }

            // At 0 seconds with minutes left, a minute turns into 59 seconds, so the clock starts
            // at 3:00 and shows 2:59 in the first frame. At 0:00 the game-over screen is drawn and
            // continue skips the rest of the frame.
            if (secondsLeft <= 0) {
              if (minutesLeft == 0) {
                stopMusic();

                // draw game over screen
                renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                renderer.screenGraphics.setColor(0);
                renderer.screenGraphics.fillRect(0, 0, screen.screenWidth, screen.screenHeight);
                screen.drawText(screen.texts[128], screen.screenWidth >> 1, 30 + (screen.screenHeight >> 1), Graphics.HCENTER | Graphics.TOP, 0);
                screen.drawText("YOUR SCORE : " + score, screen.screenWidth >> 1, 30 + (screen.screenHeight >> 2), Graphics.HCENTER | Graphics.TOP, 0);

                // The right soft key restarts the clock and the score; frameTick 0 sets up a new
                // throw on the next pass.
                if (screen.keyStates[GameScreen.rightSoftKeyCode]) {
                  screen.clearKeys();
                  screen.setSoftKeyMode(0);
                  frameTick = 0;
                  minutesLeft = 3;
                  secondsLeft = 0;
                  score = 0;
                  screen.clearKeys();
                } else if (screen.keyStates[GameScreen.leftSoftKeyCode]) {

                  // The left soft key records the score, higher first. After the label editor,
                  // break leaves the dunk loop for the shared clean-up.
                  insertScore(score, true);

                  if (editColumn > -1) {

                    screen.clearKeys();
                    screen.setSoftKeyMode(5);

                    while (true) {
                      renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                      drawHighScores(currentMode, editColumn);

                      if (screen.keyStates[GameScreen.FIRE]) {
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
                    editColumn = -1;
                    screen.setSoftKeyMode(1);
                    break;
                  }// if

                  screen.setSoftKeyMode(1);
                  screen.menuPage = -1;
                  screen.clearKeys();
                  break;
                }

                screen.repaint();
                screen.serviceRepaints();
                while (System.currentTimeMillis() - elapsedTime < 45L) {
                  Thread.yield();
                }
                // Skips the play field while the game-over screen is up.
                continue;
              }
              // A minute turns into seconds: 1:00 becomes 0:59.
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

              // Positions are in 1/256 px, so >> 8 gives the pixel for drawing.
              renderer.screenGraphics.setClip(ballX >> 8, (ballY >> 8) - 5, 22, 22);
              renderer.screenGraphics.drawImage(screen.images[3], ballX >> 8, (ballY >> 8) - 5, Graphics.LEFT | Graphics.TOP);
            }

            if (launched) {

              // The shadow is drawn only once the ball is on its way down.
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

              // Each comparison below also adds to spinTicks, so from 0 the ball shows spinFrame 0
              // for two frames, 22 for one and 44 for one, then the last branch once more before
              // the reset below.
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

              // The spin also stops whenever the ball stops.
              if (spinTicks > 8 || speed == 0) {
                spinTicks = 0;
                spinFrame = 0;
              }
            }// if

            // fan
            if (facingLeft) {
              renderer.drawImageClippedRight(screen.images[2], screen.screenWidth - 42, (screen.screenHeight >> 1) - 20, animFrame % 2 == 0 ? 0 : 1, 50, 67);
            } else {
              // screenWidth >> 10 is 0 on any screen under 1024 px, so the fan sits at x -10. The
              // parity of animFrame swaps between its two 50-px frames.
              renderer.screenGraphics.setClip((screen.screenWidth >> 10) - 10, (screen.screenHeight >> 1) - 20, 50, 67);
              renderer.screenGraphics.drawImage(screen.images[2], (screen.screenWidth >> 10) - 10 - (animFrame % 2 == 0 ? 0 : 50), (screen.screenHeight >> 1) - 20, Graphics.TOP | Graphics.LEFT);
            }
            animFrame++;

            if (launched) {
              flightCounter++;
            }

            // Every 8th frame of flight, spinOffset moves 88 px further into the ball strip, up to
            // 176, and the shadow 17 px. The in-bin test below treats 176 as a ball that has
            // finished its arc.
            if (flightCounter % 8 == 0 && spinOffset < 176) {
              spinOffset += 88;
              shadowOffset += 17;
            }

            // Only the first FIRE after resetThrow launches; later presses just add to
            // launchPresses.
            if (screen.keyStates[GameScreen.FIRE]) {
              screen.clearKeys();
              launchPresses++;

              if (launchPresses == 1) { // launch
                sound.playTrack(0);
                rimBounces = 0;
                aimingShot = false;
                launched = true;

                spinOffset = 0;
                shadowOffset = 0;
                // Marks the ball as rising, so gravity below starts taking speed off.
                airborne = 1;

                // speed depends on how straight the shot is
                speed = angle < 100 && angle > 80 ? 1144 : 1024 + Math.abs(angle - 90) * 6;

                // wind bends the shot
                if (facingLeft) {
                  // The wind turns the heading by 2 degrees per unit. For example, an aim of 120
                  // got speed 1024 + 30 * 6 = 1204, and a left wind of 4 turns it to 128. Aims
                  // between 81 and 99 get a fixed 1144.
                  angle += 2 * windStrength;
                } else {
                  angle -= 2 * windStrength;
                }
                // nextInt() % 5 is -4..4, so Math.abs gives caption numbers 0..4.
                missMessage = Math.abs(randomGenerator.nextInt() % 5);
                dunkMessage = Math.abs(randomGenerator.nextInt() % 3);
                rimMessage = Math.abs(randomGenerator.nextInt() % 4);

                floorHits = 0;
                soundTicks = 0;

                // Holds the clock and the next throw until the ball has rested for 15 counted
                // frames.
                cooldown = 15;
              }
            }// if

            // velocity is speed split by the heading. x moves 3 times and y 6 times per frame, so
            // at speed 1144 heading up the ball climbs 6864 units, about 27 px, in the first
            // frame.
            velocityX = sinScaled(angle) * speed / 10000;
            velocityY = cosScaled(angle) * speed / 10000;

            // The steps are added before the collision tests below, so the tests look at the new
            // position.
            ballX += 3 * velocityX;
            ballY += 6 * velocityY;

            int arrowX = sinScaled(angle) * 7680 / 10000;
            int arrowY = cosScaled(angle) * 7680 / 10000;

            // swinging aim arrow
            if (aimingShot) {
              renderer.screenGraphics.setClip((ballX >> 8) + 5, (ballY >> 8) - 25 - 5, 30, 28);

              // The arrow shows the aim; nothing is drawn when aimFrame is exactly 12 or 24.
              if (aimFrame < 12) {
                renderer.drawImageClippedRight(screen.images[7], (ballX >> 8) - 14, (ballY >> 8) - 25 - 5, aimOffset / 27, 30, 28);
              } else if (aimFrame > 12 && aimFrame < 24) {
                renderer.screenGraphics.drawImage(screen.images[7], (ballX >> 8) + 5 - aimOffset, (ballY >> 8) - 25 - 5, Graphics.LEFT | Graphics.TOP);
              }

              aimFrame++;// 24 frame loop
              aimTicks++;

              // From 90 the heading climbs to 132 over frames 1..6, returns to 90, drops to 48
              // over frames 13..18 and returns to 90, so the moment of FIRE picks the aim.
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

              // After 24 frames the cycle starts over straight up.
              if (aimFrame > 24) {
                aimFrame = 0;
                angle = 90;
              }
            }

            // distance from ball to the big dustbin
            int ballCenterX = originX + ballX + 2816;
            // Together with ballCenterX above, this adds 11 and 12 px (2816 and 3072 in fixed
            // point) to go from the ball's corner to its middle.
            int ballCenterY = originY + ballY + 3072;

            // The bin's opening in fixed point.
            int binX = (screen.screenWidth >> 1) + 6 << 8;
            int binY = (screen.screenHeight >> 1) + 5 << 8;

            int difX = binX - ballCenterX;
            int difY = binY - ballCenterY;
            // diff stays 1000, too far for every test below, unless the ball is above the bin's
            // middle.
            int diff = 1000;
            if (difY > 0) {
              // isqrt returns at most 32767, which is just under 128 px after >> 8.
              diff = isqrt(difX * difX + difY * difY) >> 8;
            }

            // Wind moves any ball that has speed by 32 units per frame per wind unit, an eighth of
            // a pixel each.
            if (speed > 0) {// wind
              ballX += 32 * windStrength * (facingLeft ? -1 : 1);
              driftX += 38 * windStrength * (facingLeft ? -1 : 1);
            }

            if (airborne == 1) { // gravity
              // Speed drops by 100 per frame above 200 and by 75 below that, so a launch at 1144
              // goes 1044, 944 … 144, then 69, then 0: twelve frames in all.
              speed = speed > 75 ? speed > 200 ? speed - 100 : speed - 75 : 0;
            }

            if (airborne == 1) {
              driftY += velocityY << 1;
              driftX += velocityX << 1;
            }

            // When the climb runs out of speed, airborne goes to 0 and the ball starts to drop.
            if (speed == 0 && airborne == 1) {
              // ball drops
              bounceState = 0;
              airborne = 0;
              // The ball falls at speed 386, heading straight down but turned 2 degrees per wind
              // unit.
              speed = 386;
              // Left wind turns the fall below 270 and right wind above it, so the ball drifts
              // with the wind as it falls.
              angle = facingLeft ? 270 - 2 * windStrength : 270 + 2 * windStrength;

              // A ball that has finished its spin frames and drops within the bin's x range, below
              // its top edge, bounces off the rim to the side.
              if (spinOffset > 154 && ballY >> 8 > (screen.screenHeight >> 1) - 20 + 12
                  && ballX >> 8 > (screen.screenWidth >> 1) - 23
                  && ballX >> 8 < (screen.screenWidth >> 1) - 23 + 17 + 27) {

                // bounces off the rim
                speed = 250;

                // Heading 0 moves right and 180 left, away from the bin's middle.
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
              // The landing sound plays once per throw, and not while the throw is still being
              // aimed.
              if (soundTicks == 1 && !aimingShot) {
                sound.playTrack(1);
              }
              speed = 0;

              if (launched) {

                // The first landing in a throw bounces the ball at 45 or 135 degrees, away from
                // the bin's middle line.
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

              // Once the ball lies still, a miss caption is drawn every frame until resetThrow.
              if (launched && speed == 0 && airborne == 0) {
                floorHits++;
                if (cooldown > 0) {
                  cooldown--;
                }

                // After more than three misses in a row the rim texts are shown.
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

                  // The streak grows once per throw, on the first frame at rest.
                  if (floorHits == 1) {
                    missStreak++;
                  }
                }
              }

              // The next resetThrow waits for cooldown to reach 0 and then for frameTick to hit a
              // multiple of 36, or 24 after a dunk.
              if (launched && frameTick % 36 == 0 && cooldown == 0) {
                resetThrow();
              }

            } else if (diff < 17 && airborne == 0 && bounceState == 0 && rimBounces <= 0) {
              // ball in the dustbin
              speed = 0;
              // Puts the ball into the bin opening.
              ballX = (screen.screenWidth >> 1) - 10 + 4 << 8;
              ballY = (screen.screenHeight >> 1) - 14 << 8;

              // Only a ball that has finished its spin (spinOffset 176) scores, 3 points once per
              // throw, which soundTicks ensures.
              if (spinOffset > 172 && diff < 17) {

                soundTicks++;
                if (soundTicks == 1) {
                  sound.playTrack(2);
                  missStreak = 0;
                  score += 3; // 3 for a dunk
                }

                renderer.screenGraphics.setClip(0, 0, 128, 128);
                renderer.screenGraphics.drawImage(screen.images[6], (screen.screenWidth >> 1) - 23, (screen.screenHeight >> 1) - 20 + 12, Graphics.LEFT | Graphics.TOP);
              }

              // The dunk caption shows while the ball rests in the bin, and a dunk clears the miss
              // streak.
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

              // A throw after a dunk waits for a multiple of 24 frames instead of 36.
              if (launched && frameTick % 24 == 0 && cooldown == 0) {
                resetThrow();
              }

            } else if (diff < 15 && Math.abs(ballCenterX - binX) >> 8 > 20 && airborne == 0 && bounceState == 0 && speed > 0) {
              // glances off the dustbin
              speed = -584;
              // The negative speed moves the ball against its 45 or 135 degree heading, down and
              // back toward the bin, for one frame; gravity then sets the speed to 0 and the ball
              // drops.
              airborne = 1;
              angle = ballCenterX > binX ? 45 : 135;
            }

            screen.repaint();
            screen.serviceRepaints();
            while (System.currentTimeMillis() - elapsedTime < 45L) {
              Thread.yield();
            }
          }// while (running)
        } else {
          if (currentMode == MODE_GOLF) {

            sound = new MusicPlayer(this, MODE_GOLF);

            renderer.spriteFrames = new Image[2];

            // Golf: ten holes on one map, with the ball rolling and bouncing off round colliders.
            renderer.loadTileset("TIL.png");

            try {
              // This path has a leading slash, so it is read from the jar root.
              DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/golf/map1.dat"));
              loadMap(dis);
              dis.close();
              // spriteFrames 0 holds the course sprites, 1..5 the result images picked by rating,
              // and 6 the out-of-bounds banner.
              String[] fileName = { "spr.png", "eagle.png", "birdie.png", "par.png", "bogey.png", "dblebogey.png",
                  "outofbounds.png" };

              renderer.spriteFrames = new Image[fileName.length];
              for (int i = 0; i < fileName.length; i++) {
                renderer.spriteFrames[i] = Image.createImage("/golf/" + fileName[i]);
              }

            } catch (Exception ex) {
            }

            sinTable = screen.loadShorts("/sin", 91);

            // dat holds every hole. Each one follows a -999 marker: goal x, goal y, ball x, ball
            // y, an object count, and three shorts per object (x, y, type).
            short[] dat = screen.loadShorts("/golf/dat", 261);
            short[][] green = null;

            // x, y, radius, deflection angle
            int[][] colliders = new int[50][4];
            // Number of colliders filled for the current hole.
            int colliderCount = 0;
            int viewX = 0;
            // Vertical scroll in fixed point: 12800 is 50 px, and this loop never changes it.
            int viewY = 12800;
            int curX = 0;
            int curY = 0;
            int shotPower = 0;
            int curAngle = 0;
            int shotAngle = 0;
            int trailX = 0;
            int trailY = 0;
            int chargedPower = 0;

            // Hole position in pixels, replaced when each hole loads.
            short goalX = 29;
            short goalY = 38;

            renderer.centerOn(0, viewY >> 8);
            // Scales the meter: a full meter gives 256 * 3 = 768, which is doubled into a shot
            // power of 1536.
            int powerScale = 3;
            // Frame counter for the timed states: the meter cycle, the out-of-bounds pause and the
            // holed sequence.
            short stateTimer = 0;
            // state: 0 load the next hole, 1 ball rolling, 2 holed, 3 aiming, 4 out of bounds, 5
            // power meter, 6 course finished. checkPauseMenu() is not polled in states 0, 2 and 6.
            int state = 0;
            int origX = 0;
            int origY = 0;
            // Strokes over or under par for each of the ten holes.
            short[] holeScores = new short[10];
            // Hole being played, 0..9; -1 so that loading the first hole makes it 0.
            byte hole = -1;
            // Strokes on this hole minus one: it starts at 0, and the hole's score is strokes + 1
            // - par.
            short strokes = 1;
            short[] pars = { 3, 3, 3, 4, 4, 4, 4, 4, 4, 4 };
            // bounceLine and aimLine hold the end points of the predicted bounce and of the aim
            // line in pixels. Aiming (state 3) fills them, and the power screen (state 5) draws
            // them again.
            short[] bounceLine = new short[4];
            short[] aimLine = new short[4];
            // Frames the PAR banner has shown; it is drawn while below 50, and any aiming key sets
            // 50 to hide it.
            int parBanner = 0;
            // Frames left for the stroke warning, which is set to 50 once strokes pass 4.
            int strokeWarning = 0;

            screen.setSoftKeyMode(0);
            // Offset from the ball's drawn corner to the point used for collisions, tiles and the
            // hole test.
            int ballOffsetX = 23;
            int ballOffsetY = 18;
            startMusic();
            screen.clearKeys();

            while (true) {
              elapsedTime = System.currentTimeMillis();
              // The pause menu can be opened only while aiming, rolling, out of bounds or on the
              // power meter.
              if (!running || state != 0 && state != 2 && state != 6 && checkPauseMenu()) {
                break game;
              }

              // load next hole
              if (state == 0) {
                // Loading a hole clears the banners and the stroke count.
                hole++;
                parBanner = 0;
                strokeWarning = 0;
                strokes = 0;
                int pos = 0;
                int found = -1;
                // Finds the hole-th -999 marker, so hole 0 starts after the first marker.
                for (int i = 0; i < dat.length; i++) {
                  if (dat[i] == -999 && ++found == hole) {
                    pos = i + 1;
                  }
                }
                goalX = dat[pos++];
                goalY = dat[pos++];
                // Ball positions are kept in fixed point, pixels shifted left 8.
                origX = curX = dat[pos++] << 8;
                origY = curY = dat[pos++] << 8;
                // One row per object: x, y and type, where the type also picks the drawing frame.
                green = new short[dat[pos++]][3];
                for (int i = 0; i < green.length; i++) {
                  for (int j = 0; j < green[i].length; j++) {
                    green[i][j] = dat[pos++];
                  }
                }
                colliderCount = 0;
                // Each object type turns into a fixed set of round colliders placed relative to
                // the object's corner. A fourth value of -1 lets boundAngle work out the bounce;
                // any other value is a fixed deflection angle.
                for (int i = 0; i < green.length; i++) {
                  switch (green[i][2]) {
                    case 0:
                      // Each entry is x, y, radius in pixels and deflection.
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
                // Aiming starts pointing at the hole.
                curAngle = angleTo(goalX - (curX >> 8), goalY - (curY >> 8));
                state = 3;
                continue;
              }

              // Tile positions used below: the scroll and the ball in whole pixels.
              int scrollY = viewY >> 8;
              int scrollX = viewX >> 8;
              int ballTileX = curX >> 8;
              int ballTileY = curY >> 8;
              renderer.scrollTo(0, scrollY);

              if (state == 3) {
                // aiming
                if (screen.keyStates[GameScreen.RIGHT]) {
                  // RIGHT turns the aim 4 degrees clockwise and LEFT 4 degrees anticlockwise,
                  // wrapping through 360 and 0.
                  curAngle = curAngle > 4 ? curAngle - 4 : 360;
                  strokeWarning = 0;
                  parBanner = 50;
                }
                if (screen.keyStates[GameScreen.LEFT]) {
                  curAngle = curAngle < 356 ? curAngle + 4 : 0;
                  strokeWarning = 0;
                  parBanner = 50;
                }
                if (screen.keyStates[GameScreen.FIRE]) {
                  // A FIRE while the stroke warning shows only dismisses it.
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
                if (screen.keyStates[GameScreen.FIRE]) {
                  // The second FIRE locks the meter: the power is doubled, and origX, origY keep
                  // the spot to go back to after out of bounds.
                  sound.playTrack(4);
                  state = 1;
                  // A full meter gives 768 << 1 = 1536, which rolls for 96 frames.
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

              // The course objects are drawn with the frame matching their type.
              for (byte i = 0; i < green.length; i++) {
                renderer.drawSpriteFrame(scrollX + green[i][0], scrollY + green[i][1], 0, green[i][2], 48);
              }
              // The hole is drawn with frame 7, centred on goalX and goalY.
              renderer.drawSpriteFrame(scrollX + goalX - 24, scrollY + goalY - 18, 0, 7, 48);

              // out of bounds
              if (state == 4) {
                renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                renderer.screenGraphics.drawImage(renderer.spriteFrames[6], screen.screenWidth >> 1, screen.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                // The out-of-bounds banner stays for 61 frames, and then aiming resumes toward the
                // hole from the last spot.
                if (stateTimer++ > 60) {
                  curAngle = angleTo(goalX - (curX >> 8), goalY - (curY >> 8));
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

              // The ball is not drawn once it has dropped into the hole.
              if (state != 2) {
                renderer.drawSpriteFrame(ballTileX + scrollX, ballTileY + scrollY, 0, 6, 48);
              }

              // lineX, lineY is a vector one screen height long in the aim direction.
              int lineX = sinScaled(curAngle) * (screen.screenHeight << 8) / 10000;
              int lineY = cosScaled(curAngle) * (screen.screenHeight << 8) / 10000;
              renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);

              // On the power screen the saved aim line and bounce mark are drawn again.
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
                // The trace starts at the ball's collision point and moves 3 px (768) at a time.
                // It stops past the line's far end, at the screen edge, where a wall would turn
                // it, on an out-of-bounds tile, or at a collider.
                int traceX = curX + (ballOffsetX << 8);
                int traceY = curY + (ballOffsetY << 8);
                int endX = curX + lineX + (ballOffsetX << 8);
                int endY = curY + lineY + (ballOffsetY << 8);
                int startTraceX = traceX;
                int startTraceY = traceY;
                int spanY = endY - traceY;
                int spanX = endX - traceX;
                int stepX = sinScaled(curAngle) * 768 / 10000;
                int stepY = cosScaled(curAngle) * 768 / 10000;
                // The loop follows the axis with the larger span and ends within 2 px (512) of the
                // end point.
                while ((Math.abs(traceX - endX) > 512 && Math.abs(spanX) > Math.abs(spanY)
                    || Math.abs(spanX) <= Math.abs(spanY) && Math.abs(traceY - endY) > 512) && traceX >> 8 >= 0) {
                  if (traceX >> 8 > screen.screenWidth || traceY >> 8 < 0) {
                    break;
                  }
                  if (traceY >> 8 > screen.screenHeight || curAngle != reflectAngle(traceX, traceY, 0, 0, curAngle, 0, 0, screen.screenWidth, screen.screenHeight)) {
                    break;
                  }
                  traceX += stepX;
                  traceY += stepY;
                  // Tiles are 8 px and the scroll is added to y, the same formula as the ball's
                  // own tile test.
                  short tile = (short) (((short) (traceX >> 8) >> 3)
                      + ((short) (traceY >> 8) + (viewY >> 8) >> 3) * renderer.mapWidthTiles);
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
                  // The first pass ends at the first collider touched that has a fixed deflection.
                  // If none is touched, the second pass takes the first plain collider touched,
                  // using a shorter 1-px step toward it.
                  for (int i = 0; i < colliderCount; i++) {
                    if (hitFound == 0) {
                      long dx = traceX - (colliders[i][0] << 8);
                      long dy = traceY - (colliders[i][1] << 8);
                      // A collider is touched within 15 px (3840) on both axes and at most 5 +
                      // radius px away; e.g. a radius-6 collider catches points up to 11 px away.
                      if (Math.abs(dx) <= 3840L && Math.abs(dy) <= 3840L
                          && isqrt(dx * dx + dy * dy) <= 5 + colliders[i][2] << 8) {
                        stepX = sinScaled(curAngle) * 512 / 10000;
                        stepY = cosScaled(curAngle) * 512 / 10000;
                        // boundAngle returns a heading, and adding 180 turns it round into the
                        // outgoing direction.
                        bounceAngle = (boundAngle(traceX + stepX, traceY + stepY, curAngle, 256, colliders[i][0] << 8,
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
                          bounceAngle = (boundAngle(traceX + stepX, traceY + stepY, curAngle, 256, colliders[i][0] << 8,
                              colliders[i][1] << 8, colliders[i][3]) + 180) % 360;
                          hitFound = 1;
                        }
                      }
                    }
                  }
                  // No collider was touched: the bounce preview is cleared and the trace goes on.
                  if (hitFound == 0) {
                    bounceLine = null;
                    continue;
                  }
                  renderer.screenGraphics.setColor(0xFFFFFF);
                  renderer.screenGraphics.fillArc((traceX >> 8) - 3, (traceY >> 8) - 3, 8, 8, 0, 360);
                  // The bounce preview is 20 px long (5120).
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
                // The aim line is saved in pixels for the power screen.
                renderer.screenGraphics.drawLine(startTraceX >> 8, startTraceY >> 8, traceX >> 8, traceY >> 8);
                aimLine[0] = (short) (startTraceX >> 8);
                aimLine[1] = (short) (startTraceY >> 8);
                aimLine[2] = (short) (traceX >> 8);
                aimLine[3] = (short) (traceY >> 8);
              }

              // Aiming and power screens show the stroke warning and the par banner over the
              // course.
              if (state == 5 || state == 3) {
                renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                renderer.screenGraphics.setColor(0);
                if (strokeWarning > 0) {
                  strokeWarning--;
                  renderer.screenGraphics.fillRect(0, 0, screen.screenWidth, 50);
                  // Three warning texts, 122..124, taken in turn by strokes % 3.
                  screen.drawMenuText(122 + strokes % 3, screen.screenWidth + 5, (screen.screenHeight - 60) / 12, 0, Graphics.HCENTER | Graphics.TOP);
                }
                if (parBanner++ < 50) {
                  renderer.screenGraphics.fillRect((screen.screenWidth >> 1) - 25, (screen.screenHeight >> 1) - 4, 50, 14);
                  screen.drawText("PAR " + pars[hole], screen.screenWidth >> 1, screen.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP, 0);
                }
              }

              // course finished
              if (state == 6) {
                // The course score is the sum of over/under-par values, so lower is better;
                // insertScore gets under false, which ranks low totals first.
                byte total = 0;
                for (int i = 0; i < 10; i++) {
                  total += holeScores[i];
                }
                renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                renderer.screenGraphics.setColor(0);
                renderer.screenGraphics.fillRect(0, screen.screenHeight - 36 - 5, screen.screenWidth, 41);
                screen.drawText("SCORE :" + total, screen.screenWidth >> 1, screen.screenHeight - 36, Graphics.HCENTER | Graphics.TOP, 0);
                screen.drawText(screen.texts[128], screen.screenWidth >> 1, screen.screenHeight - 24, Graphics.HCENTER | Graphics.TOP, 0);
                // The left soft key records the total, and after the optional label edit the golf
                // game ends through break game.
                if (screen.keyStates[GameScreen.leftSoftKeyCode]) {
                  insertScore(total, false);
                  if (editColumn > -1) {
                    screen.clearKeys();
                    screen.setSoftKeyMode(5);
                    while (true) {
                      renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                      drawHighScores(currentMode, editColumn);
                      if (screen.keyStates[GameScreen.rightSoftKeyCode]) {
                        break;
                      }
                      if (screen.keyStates[GameScreen.FIRE]) {
                        break;
                      }
                      screen.repaint();
                      screen.serviceRepaints();
                      while (System.currentTimeMillis() - elapsedTime < 45L) {
                        Thread.yield();
                      }
                    }
                    screen.clearKeys();
                    editColumn = -1;
                    screen.setSoftKeyMode(1);
                    break game;
                  }
                  screen.setSoftKeyMode(1);
                  break game;
                }
                // The right soft key starts the course again from hole 0.
                if (screen.keyStates[GameScreen.rightSoftKeyCode]) {
                  screen.setSoftKeyMode(0);
                  screen.clearKeys();
                  holeScores = new short[10];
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
                  // After the hole is made, a key moves on once stateTimer is past 85, or the game
                  // moves on by itself after 20000 frames. After hole index 9, the tenth, state 6
                  // shows the total.
                  if ((stateTimer++ > 20000 || screen.keyStates[GameScreen.rightSoftKeyCode] || screen.keyStates[GameScreen.FIRE]) && stateTimer > 85) {
                    screen.clearKeys();
                    state = hole == 9 ? 6 : 0;
                    if (state == 6) {
                      screen.setSoftKeyMode(3);
                      continue;
                    }
                    startMusic();
                    screen.setSoftKeyMode(0);
                    continue;
                  }
                  if (stateTimer == 1) {
                    // Set on the first frame: e.g. 3 strokes (strokes 2) on a par 4 gives -1.
                    holeScores[hole] = (short) (byte) (strokes + 1 - pars[hole]);
                  }
                  // Frames 11..69 pull each object an eighth of the way to the screen middle each
                  // frame.
                  if (stateTimer > 10 && stateTimer < 70) {
                    for (int i = 0; i < green.length; i++) {
                      green[i][0] += (screen.screenWidth >> 1) - green[i][0] >> 3;
                      green[i][1] += (screen.screenHeight >> 1) - green[i][1] >> 3;
                    }
                  }
                  // From frame 81 the score card shows the holes played so far; the current hole's
                  // score is drawn two frames and hidden two.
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
                    // rating 2 is par; each stroke over adds 1, and each under takes 1 off, down
                    // to 0. Ratings 0..4 pick the five result images, and 5 or more shows none.
                    int rating = -1;
                    if (stateTimer == 10) {
                      sound.playTrack(0);
                    }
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
                    // Text 125 or 126 below par, 127 at three or more over, and 121 otherwise.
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

                // Roll step from the remaining power. The power drops 16 a frame below, so the
                // ball stops once both parts round to 0.
                int moveX = sinScaled(curAngle) * shotPower / 10000;
                int moveY = cosScaled(curAngle) * shotPower / 10000;
                // A stop counts a stroke, and aiming turns back to the shot's first heading.
                if (moveX == moveY && moveX == 0 && state == 1) {
                  // ball stopped
                  strokes++;
                  if (strokes > 4) {
                    strokeWarning = 50;
                  }
                  curAngle = shotAngle;
                  state = 3;
                }
                int angleBefore = curAngle;
                // reflectAngle turns the heading at a screen edge, and any such change sends the
                // ball out of bounds below through angleBefore != angleAfter.
                curAngle = reflectAngle(curX + (ballOffsetX << 8), curY + (ballOffsetY << 8), moveX, moveY, curAngle, 0, 0, screen.screenWidth, screen.screenHeight);
                int angleAfter = curAngle;
                int bounced = 0;
                // Same two passes over the colliders as the aim trace, but at the ball's real next
                // position; every hit also works out the step again from the new heading.
                if (shotPower > 0) {
                  for (int i = 0; i < colliderCount; i++) {
                    if (bounced == 0) {
                      long dx = curX + moveX + (ballOffsetX << 8) - (colliders[i][0] << 8);
                      long dy = curY + moveY + (ballOffsetY << 8) - (colliders[i][1] << 8);
                      if (Math.abs(dx) <= 3840L && Math.abs(dy) <= 3840L
                          && isqrt(dx * dx + dy * dy) <= 5 + colliders[i][2] << 8) {
                        if (colliders[i][3] != -1) {
                          bounced = 1;
                        }
                        curAngle = (boundAngle(curX + moveX + (ballOffsetX << 8), curY + moveY + (ballOffsetY << 8), curAngle, shotPower,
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
                          curAngle = (boundAngle(curX + moveX + (ballOffsetX << 8), curY + moveY + (ballOffsetY << 8), curAngle, shotPower,
                              colliders[i][0] << 8, colliders[i][1] << 8, colliders[i][3]) + 180) % 360;
                          moveX = sinScaled(curAngle) * shotPower / 10000;
                          moveY = cosScaled(curAngle) * shotPower / 10000;
                        }
                      }
                    }
                  }
                }

                // The ball is holed when its collision point is within 5 px of the goal (1280 = 5
                // << 8).
                long toGoalX = curX + (ballOffsetX << 8) - (goalX << 8);
                long toGoalY = curY + (ballOffsetY << 8) - (goalY << 8);
                // Holing clears the power and soft keys and starts the holed sequence.
                if (isqrt(toGoalX * toGoalX + toGoalY * toGoalY) <= 1280 && state != 2) {
                  strokeWarning = 0;
                  sound.playTrack(2);
                  stopMusic();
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
                  // The meter level goes up to 25 and back over a 51-frame cycle. For example
                  // stateTimer 30 gives level 50 - 30 = 20 and a charge of 20 * 256 / 25 * 3 =
                  // 612.
                  int meterLevel = stateTimer > cycle / 2 ? cycle - stateTimer : stateTimer;
                  for (int i = 0; i < 10; i++) {
                    // Ten segments 4 px apart, each a step redder than the one above.
                    renderer.screenGraphics.setColor(0x640000 + i * 0x0A0000);
                    renderer.screenGraphics.fillRect(meterX, 6 + i * 40 / 10, 6, 3);
                  }
                  renderer.screenGraphics.setColor(0xFFFFFF);
                  // A white cover hides the top of the meter, leaving a red height in proportion
                  // to the level.
                  renderer.screenGraphics.fillRect(meterX, 6, 6, (cycle / 2 - meterLevel) * 40 / (cycle / 2));
                  chargedPower = meterLevel * 256 / (cycle / 2) * powerScale;
                }

                // Tile under the ball's next collision point.
                short tile = (short) (((short) ((curX + moveX >> 8) + ballOffsetX) >> 3)
                    + ((short) ((curY + moveY >> 8) + ballOffsetY) + (viewY >> 8) >> 3) * renderer.mapWidthTiles);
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
                // are 8 px: (x >> 3) + ((y + viewY/256) >> 3) * mapWidthTiles. For example, the point
                // (40, 100) with a 50 px scroll is tile 5 + 18 * mapWidthTiles. An index off the map
                // gives -1, which is not in the list, so the ball keeps moving.
                if (tileType != 298 && tileType != 299 && tileType != 14 && tileType != 266 && tileType != 267 && tileType != 234
                    && tileType != 202 && tileType != 170 && tileType != 79 && angleBefore == angleAfter) {
                  curX += moveX;
                  curY += moveY;
                } else {
                  // out of bounds, back to the last spot
                  sound.playTrack(3);
                  // The ball goes back to where the shot started, with one stroke added.
                  stateTimer = 0;
                  state = 4;
                  curX = origX;
                  curY = origY;
                  shotPower = 0;
                  // Out of bounds costs a stroke, and more than 4 raises the warning.
                  strokes++;
                  if (strokes > 4) {
                    strokeWarning = 50;
                  }
                }
                // Friction: power drops 16 a frame, so a full 1536 shot rolls for 96 frames.
                if (shotPower > 0) {
                  shotPower -= 16;
                }
                if (shotPower < 0) {
                  shotPower = 0;
                }
                screen.repaint();
                screen.serviceRepaints();
                while (System.currentTimeMillis() - elapsedTime < 45L) {
                  Thread.yield();
                }
              }
            }
          }

          if (currentMode == MODE_FREEKICK) {

            sound = new MusicPlayer(this, MODE_FREEKICK);

            sinTable = screen.loadShorts("/sin", 91);

            // Free kick: the player aims, sets strength and swing, and flicks paper at a face; ten
            // kicks make a game.
            renderer.loadTileset("freekick/TIL.png");

            // Index 6 is not loaded; the drawing code uses the other fifteen.
            screen.images = new Image[16];

            try {
              // The map loads but is only scrolled to 0, 0; the scene is drawn from images.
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

            // Starting spot of the paper in fixed point; resetBall sets the same values.
            ballX = screen.screenWidth / 2 - 35 << 8;
            ballY = screen.screenHeight - 45 << 8;

            // Scores 10 per hit over ten kicks, so the best is 100.
            byte kickScore = 0;
            byte kicksTaken = 0;

            // Sets the first kick's aim, meters and face position.
            resetBall();

            renderer.centerOn(0, 0);

            int goalMessage = 0;
            int missMessage = 0;

            screen.setSoftKeyMode(0);

            // Repeats resetBall's phase setup and also clears strengthCounter, which resetBall
            // leaves alone.
            pressCount = 1;
            aiming = true;
            animFrame = 0;
            strengthCounter = 0;
            swingCounter = 0;
            faceOffset = 0;

            startMusic();

            while (true) {
              if (!running) {
                break game;
              }
              elapsedTime = System.currentTimeMillis();

              // The pause menu is offered only while kicks remain; after ten, the game-over keys
              // take over.
              if (kicksTaken < 10 && checkPauseMenu()) {
                break game;
              }

              renderer.screenGraphics.setColor(0xFFFFFF);
              renderer.screenGraphics.fillRect(0, 0, screen.screenWidth, screen.screenHeight);

              renderer.scrollTo(0, 0);

              // face
              renderer.screenGraphics.setClip(screen.screenWidth / 3 - 5 + 3 * cameraX2, 4, 36, 47);
              // The face image is a strip; faceOffset picks the frame, and 3 * cameraX2 moves the
              // face sideways.
              renderer.screenGraphics.drawImage(screen.images[0], screen.screenWidth / 3 - 5 + 3 * cameraX2 - faceOffset, 4, Graphics.LEFT | Graphics.TOP);

              renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);

              renderer.screenGraphics.drawImage(screen.images[1], screen.screenWidth / 3 - 20 - 10 + 3 * cameraX2, 51, Graphics.LEFT | Graphics.TOP);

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
              // One 1-px tick per kick taken, stacked 4 px apart.
              for (int i = 0; i < kicksTaken; i++) {
                renderer.screenGraphics.setColor(0xFFFFFFF);
                renderer.screenGraphics.fillRect(screen.screenWidth - screen.images[15].getWidth() + 14,
                    screen.images[15].getHeight() - 3 - i * 4, 6, 1);
              }

              // A 30-px direction line: 7680 is 30 << 8.
              int xdash = sinScaled(angle) * 7680 / 10000;
              int ydash = cosScaled(angle) * 7680 / 10000;

              // During aiming the heading sweeps 3 degrees a frame: up to 129 over the first 20
              // frames, down to 45 by frame 50, back up to 129 by 80, and then it repeats from
              // frame 20.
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
                // The strength meter fills one bar per frame up to 9 over 12 frames, empties over
                // the next 12, and repeats.
                strengthCounter++;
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

                // The swing line is meterLength px long in the aim direction.
                int offsetXx = sinScaled(angle) * (meterLength << 8) / 10000;
                int offsetYy = cosScaled(angle) * (meterLength << 8) / 10000;

                int offsetXX = sinScaled(angle) * (meterLength + 2 << 8) / 10000;
                int offsetYY = cosScaled(angle) * (meterLength + 2 << 8) / 10000;

                renderer.screenGraphics.setClip(screen.screenWidth / 3 - 8 - 4 + 3 * cameraX2, 42 + 3 * cursorY, 52, 25);
                renderer.screenGraphics.drawImage(screen.images[12], screen.screenWidth / 3 - 8 - 4 + 3 * cameraX2 - cursorY * 52, 42 + 3 * cursorY, Graphics.LEFT | Graphics.TOP);

                renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                renderer.screenGraphics.drawImage(screen.images[5], screen.screenWidth / 2 - 35 - 13 + 33, screen.screenHeight - 40 - 25 - 13, Graphics.LEFT | Graphics.TOP);

                renderer.screenGraphics.setColor(0);
                renderer.screenGraphics.drawLine((originX + ballX >> 8) + 5 + 35, (originY + ballY >> 8) - 5 + 3,
                    (originX + ballX + offsetXx >> 8) + 5 + 34, originY + ballY + offsetYy >> 8);

                renderer.screenGraphics.setClip((ballX >> 8) + 23, (ballY >> 8) - 3, 34, 9);
                renderer.screenGraphics.drawImage(screen.images[8], (ballX >> 8) + 23, (ballY >> 8) - 3 - 18, Graphics.LEFT | Graphics.TOP);

                // During the swing powerLevel climbs by 2 to 20 and meterLength by 3 to 30 over 20
                // frames, then both fall for 10 frames.
                swingCounter++;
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
                // The hands are drawn before the arm while the paper flies and after it once the
                // paper has dropped, which changes which one is on top.
                renderer.screenGraphics.setClip(screen.screenWidth / 3 - 24 + 3 * cameraX2, 45 + 3 * cursorY, 38, 50 - 3 * cursorY);
                renderer.screenGraphics.drawImage(screen.images[3], screen.screenWidth / 3 - 19 - 5 + 3 * cameraX2, 45 + 3 * cursorY, Graphics.LEFT | Graphics.TOP);
                renderer.drawImageClippedRight(screen.images[3], screen.screenWidth / 3 - 19 - 5 + 37 + 3 * cameraX2, 45 + 3 * cursorY, 0, 38, 50 - 3 * cursorY);
              }

              // paperFrame counts every frame; multiples of 3 may switch the paper frame below.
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
                // paperOffset picks the paper frame from its 20-px strip: 20 and 60 for flight
                // frames, 40 at the top of the climb.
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

              // Once the paper has dropped, the hands are drawn over the arm.
              if (airborne == 0) {
                renderer.screenGraphics.setClip(screen.screenWidth / 3 - 24 + 3 * cameraX2, 45 + 3 * cursorY, 38, 50 - 3 * cursorY);
                renderer.screenGraphics.drawImage(screen.images[3], screen.screenWidth / 3 - 19 - 5 + 3 * cameraX2, 45 + 3 * cursorY, Graphics.LEFT | Graphics.TOP);
                renderer.drawImageClippedRight(screen.images[3], screen.screenWidth / 3 - 19 - 5 + 37 + 3 * cameraX2, 45 + 3 * cursorY, 0, 38, 50 - 3 * cursorY);
              }

              // Each FIRE moves pressCount on: 2 locks the aim and starts the strength meter, 3
              // locks strength and starts the swing, 4 throws. Further presses do nothing until
              // resetBall sets it back to 1.
              if (screen.keyStates[GameScreen.FIRE] && kicksTaken < 10) {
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

                  // Speed comes from both meters. For example powerLevel 12 with 5 bars gives 12 *
                  // 24 * ((5 >> 4) + 2) = 576, and powerLevel 8 with 7 bars gives 8 * 35 + 7 * 64
                  // = 728.
                  if (powerLevel > 10 && strengthBars < 6) {
                    speed = powerLevel * 24 * ((strengthBars >> 4) + 2);
                  } else {
                    speed = powerLevel * 35 + (strengthBars << 6);
                  }

                  // Near-full power with fewer than 4 bars gives powerLevel * 35, e.g. 20 gives
                  // 700.
                  if (powerLevel >= 18 && strengthBars < 4) {
                    speed = powerLevel * 35 * ((strengthBars >> 2) + 1);
                  }

                  if (powerLevel == 0) {
                    speed = 0;
                  }

                  // Landing height for the miss test: powerLevel * 4, or 90 when the swing had no
                  // power.
                  targetHeight = powerLevel * 4;
                  if (powerLevel == 0) {
                    targetHeight = 90;
                  }

                  // Caption numbers picked at the throw, 0..2 for a hit and 0..3 for a miss.
                  goalMessage = Math.abs(randomGenerator.nextInt() % 3);
                  missMessage = Math.abs(randomGenerator.nextInt() % 4);
                  airborne = 1;
                }
                screen.clearKeys();
              }

              if (screen.keyStates[GameScreen.DOWN]) {
              }

              velocityX = sinScaled(angle) * speed / 10000;
              velocityY = cosScaled(angle) * speed / 10000;

              ballX += 5 * velocityX;
              ballY += 6 * velocityY;

              if (airborne == 1) {
                speed = speed > 16 ? speed > 200 ? speed - 100 : speed - 16 : 0;
              }

              if (speed == 0 && airborne == 1) {// drop
                paperOffset = 60;
                airborne = 0;
                speed = 130;
                angle = 270;
              }

              // Face hit box in pixels: x from w/3 - 51 + 3 * cameraX2 to w/3 - 7 + 3 *
              // cameraX2, and y from 29 + 3 * cursorY to 61 + 3 * cursorY. Only a paper at
              // rest (airborne 0) inside it scores.
              if (ballX >> 8 >= screen.screenWidth / 3 - 24 + 3 * cameraX2 - 27
                  && ballX >> 8 <= screen.screenWidth / 3 + 3 + 3 * cameraX2 - 10
                  && ballY >> 8 >= 45 + 3 * cursorY - 16 + 10 - 10
                  && ballY >> 8 <= 45 + 3 * cursorY + 6 + 10) {
                // hit the face
                if (airborne == 0) {
                  speed = 0;

                  paperOffset = 140;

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
                    resetBall();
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
                  resetBall();
                  kicksTaken++;
                  if (kicksTaken == 10) {
                    screen.setSoftKeyMode(3);
                  }
                }
              }

              if (kicksTaken >= 10) {// game over
                stopMusic();

                renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                renderer.screenGraphics.setColor(0);
                renderer.screenGraphics.fillRect(0, 0, screen.screenWidth, screen.screenHeight);
                screen.drawText("YOUR SCORE : " + kickScore, screen.screenWidth >> 1, 30 + (screen.screenHeight >> 2), Graphics.HCENTER | Graphics.TOP, 0);
                screen.drawText(screen.texts[128], screen.screenWidth >> 1, 30 + (screen.screenHeight >> 1), Graphics.HCENTER | Graphics.TOP, 0);

                if (screen.keyStates[GameScreen.rightSoftKeyCode]) {
                  kicksTaken = 0;
                  kickScore = 0;
                  startMusic();
                  screen.setSoftKeyMode(0);
                  screen.clearKeys();
                } else if (screen.keyStates[GameScreen.leftSoftKeyCode]) {

                  insertScore(kickScore, true);

                  if (editColumn > -1) {

                    screen.clearKeys();
                    screen.setSoftKeyMode(5);

                    while (true) {
                      renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                      drawHighScores(currentMode, editColumn);

                      if (screen.keyStates[GameScreen.FIRE]) {
                        break;
                      }
                      if (screen.keyStates[GameScreen.rightSoftKeyCode]) {
                        break;
                      }
                      screen.repaint();
                      screen.serviceRepaints();
                    }
                    screen.clearKeys();
                    editColumn = -1;
                    screen.setSoftKeyMode(1);
                    break game;
                  }// if

                  screen.setSoftKeyMode(1);
                  screen.menuPage = -1;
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

          if (currentMode == MODE_CHAIR) {
            sound = new MusicPlayer(this, MODE_CHAIR);
            initLevel();
            runChairRace();
            releaseArrays();
          }
        }
      }

      // release the game's images
      if (screen.images != null) {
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

      menuSelection = 0;
      screen.serviceRepaints();

      // back to the main menu
      screen.menuPage = -1;

      stopMusic();
      System.gc();

      try {
        Thread.sleep(40L);
      } catch (Exception ex) {
      }
    }// while(running)

  }
  public boolean dirty;
  public int spareValue;
  
  public int gameMode;
  
  
  
  ////////////////////////////// GAME METHODS ////////////////////////////////
  
  // In-game menu; returns true when the player confirmed leaving
  public boolean checkPauseMenu()
  {
    // Nothing to do in this mode unless gameState is 4
    if((currentMode == MODE_CHAIR && gameState != 4) && running)
        return false;      
    
    if(!screen.isShown()) {
        // Reset state and stop sound
        stopMusic();
        sound.stopAll();
        screen.firstFrame=1;
    }
    
    if(screen.keyStates[screen.leftSoftKeyCode] || screen.firstFrame==1 && running) {
        // Reset state and stop sound
        stopMusic();
        sound.stopAll();
        screen.firstFrame=0;
          
        // Get game start time
        if(screen.keyStates[screen.rightSoftKeyCode]) {
            startTime=System.currentTimeMillis();
        }
          
        // Clear all key presses
        screen.clearKeys();
        
        // Set menu option
        int menuOption = 0;
        
        screen.setSoftKeyMode(1);
      
        // Menu loop
        while(running) {
            
            //Clear screen
            renderer.screenGraphics.setClip(0,0,screen.screenWidth,screen.screenHeight);
            renderer.screenGraphics.setColor(0x000000);
            renderer.screenGraphics.fillRect(0,0,screen.screenWidth,screen.screenHeight);
            
            // Draw menu entries, the selected one in style 0
            for(int i=22;i<=25;i++)
                screen.drawText(screen.texts[i]+ (i==23?(musicOn==1?" On ":" Off"): i==24?(sfxOn==1?" On ":" Off"):""),screen.screenWidth >> 1,20 + (screen.screenHeight >> 1)-((25-22) * 12) /2-10 + (i-22) * 12+10,
                                   Graphics.HCENTER | Graphics.TOP,
                                   (menuOption == i - 22?0:1));
            
            // Check if key pressed
            if(screen.keyStates[GameScreen.FIRE] || screen.keyStates[screen.rightSoftKeyCode]){
                
                // Clear all previous key presses
                screen.clearKeys();                

                
                // Option 0: reset state and leave the menu
                if (menuOption == 0) {
                  // The looping sound restarts on resume only when currentMode equals MODE_STACK
                  // and stackState is 1.
                  if(currentMode == MODE_STACK && stackState == 1) {
                       sound.playLoop(1,-1);
                  }
                  
                  startMusic();
                  screen.setSoftKeyMode(0);
                  screen.clearKeys();
                  endTime = System.currentTimeMillis();
                  
                  renderer.screenGraphics.setColor(0x000000);
                  renderer.screenGraphics.fillRect(0,0,screen.screenWidth,screen.screenHeight);
                  
                  return false;
                } 
                // Toggle musicOn, switching sfxOn off when enabled
                else if (menuOption == 1) {
                  // Turning either setting, music or sfx, on turns the other off, so at most one
                  // is on; both can be off.
                  musicOn = (musicOn == 0? 1:0);
                  if (musicOn == 1) {
                      screen.clearKeys();
                      sfxOn = 0;
                  }
                } 
                // Toggle sfxOn, switching musicOn off when enabled
                else if (menuOption == 2) {
                  sfxOn = (sfxOn == 0? 1:0);
                  if (sfxOn == 1) {
                      screen.clearKeys();
                      musicOn = 0;
                  }
                }  
                // Option 3: confirmation screen
                else if (menuOption == 3){
                  
                  screen.setSoftKeyMode(3);
                  while (running) {
                      
                      //Clear screen
                      renderer.screenGraphics.setColor(0x000000);
                      renderer.screenGraphics.setClip(0,0,screen.screenWidth,screen.screenHeight);
                      renderer.screenGraphics.fillRect(0,0,screen.screenWidth,screen.screenHeight);
                              
                      screen.drawText(screen.texts[8], screen.screenWidth >> 1, (screen.screenHeight >> 1), 
                                        Graphics.HCENTER | Graphics.TOP, 0);

                      if(screen.keyStates[screen.rightSoftKeyCode]){
                          screen.setSoftKeyMode(1);
                          currentMode = -1;
                          screen.clearKeys();
                          return true;
                      }
                      
                      if(screen.keyStates[screen.leftSoftKeyCode]){
                          screen.setSoftKeyMode(1);
                          screen.clearKeys();
                          break;
                      }
                      
                      screen.repaint();
                      screen.serviceRepaints();  
                  }
                }
              }   
            
            // Next menu option
            if(screen.keyStates[GameScreen.DOWN]){
                menuOption = (menuOption + 1) % 4;
                screen.clearKeys();
            }
            
            // Previous menu option
            if(screen.keyStates[GameScreen.UP]){
                menuOption = menuOption > 0? menuOption - 1 : 3;
                screen.clearKeys();
            }

            sound.stopAll();
            stopMusic();

            // Repaint and update screen
            screen.repaint();
            screen.serviceRepaints();  
          } 
        }
        
        return false;
      }
  
        
  // Display the high score screen
  public void drawHighScores(int category, int editRow) {

      if(editRow!=-1){
          editCharacter(category);
      }
      
    // Clean up first, fill with paper colour
    pollInput(); 
    renderer.screenGraphics.setColor(0xFDAB21);
    renderer.screenGraphics.fillRect(0,0,screen.screenWidth,
            screen.screenHeight);
    // The image is centred horizontally at the top edge.
    renderer.screenGraphics.drawImage(screen.patchImage,
            screen.screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP);

    // Draw category name
    screen.drawText(screen.texts[12 + category], screen.screenWidth >> 1, 80,
            Graphics.HCENTER | Graphics.TOP, 1);
    
   
    
      // Variables
      int x = 0;
      StringBuffer sb = new StringBuffer(0);
      StringBuffer s = null;
      String str;
      
      if(blinkCounter>8) blinkCounter=0;
      else blinkCounter++;
      
      // Loop through all the scores in this category
      for (int i = 0; i < bestScores[category].length; i++) {
        // Clean up
        sb.setLength(0);
        // Create place holder
        str = cellLabels[category][i];
        // Blank the edited character every other blink phase
        if(editRow==i && (blinkCounter/2)%2 == 0){
            s=new StringBuffer(str);
            // menuSelection is the position of the character being edited and must lie within the
            // label.
            s.setCharAt(menuSelection,' ');
            str=s.toString();
        }
        
        if (category == MODE_CHAIR) {
            if (i > 3) {
                continue;
            }
            
            sb.append(new StringBuffer().append(" Floor ").append(i + 1).
                      toString());
            sb.append('.');
            sb.append(' ');
                
            // Set fastest time
            int seconds = bestScores[category][i] % 60;
            sb.append(new StringBuffer().append(str).append(" ").append(
              bestScores[category][i] / 60)
              .append(":").append(seconds >= 10 ?
                        (new StringBuffer().append("").append(seconds).
                         toString()) :
                        (new StringBuffer().append("0").append(seconds).
                         toString())).toString());

        } 
        else {
            // Set score position   
            sb.append(i + 1);
            sb.append('.');
            sb.append(' ');
            sb.append(str);
            sb.append(' ');
            while (sb.length() < 10) {
              sb.insert(sb.length() - 1, ' ');
            }
            sb.append(bestScores[category][i]);
            x = 25;
            
        }

        // Draw score line
        screen.drawText(sb.toString(), x, 100 + i * 12, 25, 0);
      }
      
      
  }
  
  // Set default best scores and labels
  private static void setDefaultScores() {

    
    cellLabels = new String[][] {{"JACK", "KATE", "DAVE", "SEAN", "JOHN"},
                                 {"JACK", "KATE", "DAVE", "SEAN", "JOHN"},
                                 {"JACK", "KATE", "DAVE", "SEAN", "JOHN"},
                                 {"JACK", "KATE", "DAVE", "SEAN", "JOHN"},
                                 {"JACK", "KATE", "DAVE", "SEAN", "JOHN"},
                                 {"JACK", "KATE", "DAVE", "SEAN", "JOHN"}};

    bestScores = new int[][] {{60, 50, 40, 30, 20},
                              {300, 480, 90, 120, 90},
                              {-10, -5, 0, 5, 10},
                              {30, 25, 20, 15, 10},
                              {60, 50, 40, 30, 20},
                              {70, 60, 50, 30, 20}};
  }

  // Read (0) or write (1) best scores and settings
  private void persistRecords(byte action) {
    // Init variables
    RecordStore rs = null;
    ByteArrayOutputStream baos = null;
    DataInputStream dis = null;
    ByteArrayInputStream bais = null;

    try {
      // Open record store
      rs = RecordStore.openRecordStore("office", true);

      // Read best score values and settings
      if (action == 0){

          // Check there are scores stored
          if(rs.getNumRecords()>0) {

              // Get best scores
              byte[] data = rs.getRecord(1);

              if (data != null) {
                  bais = new ByteArrayInputStream(data);
                  dis = new DataInputStream(bais);

                  // Decode best scores and labels
                  for (int i = 0; i < 6; i++) {
                      // The read order must match the write order below. For each of the 6
                      // categories it is one UTF label then one int per entry, followed by
                      // musicOn, sfxOn and floorsUnlocked. Row lengths come from bestScores, so
                      // setDefaultScores must have run first.
                      for (byte j = 0; j < bestScores[i].length; j++) {
                          cellLabels[i][j] = dis.readUTF();
                          bestScores[i][j] = dis.readInt();
                      }
                  }

                  // Decode settings
                  musicOn= dis.readInt();
                  sfxOn= dis.readInt();
                  floorsUnlocked= dis.readInt();

                  // Close input streams
                  dis.close();
                  bais.close();
              }
          }
      }
      // Write best score values and settings
      else if (action == 1) {
        // Initiate variables
        baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        // Encode best scores and labels
        for (int i = 0; i < 6; i++) {
          for (byte j = 0; j < bestScores[i].length; j++) {
            dos.writeUTF(cellLabels[i][j]);
            dos.writeInt(bestScores[i][j]);
          }
        }

        // Encode settings
        dos.writeInt(musicOn);
        dos.writeInt(sfxOn);
        dos.writeInt(floorsUnlocked);

        // Save data to record store
        byte data[] = baos.toByteArray();

        // Close output streams
        dos.close();
        baos.close();
        if (rs.getNumRecords() == 0) {
          rs.addRecord(data, 0, data.length);
        }
        else {
          rs.setRecord(1, data, 0, data.length);
        }
      }

      // Close record store
      rs.closeRecordStore();
    }
    catch (Exception ex) {
      // A read or write that fails part way still closes the store.
      try {
        if (rs != null) {
          rs.closeRecordStore();
        }
      }
      catch (Exception e) {
      }
    }
  }

  private void insertScore(int score, boolean under) {
      
      int[] cat=bestScores[currentMode];
      String[] label=cellLabels[currentMode];
      
      // One time per floor
      if(currentMode==MODE_CHAIR){
          
          // Check if this is the fastest time and store rank
          if(cat[difficulty]>score) {
             cat[difficulty]=score;
             editColumn=difficulty; //Store this as where to insert user text
          }
      }
      // Other categories: find the first entry the score beats and insert it there
      else {
          
          if(under){
              for (byte k = 0; k < cat.length; k++) {
                  if (cat[k] <= score) {
                      // Move all the others down
                      for (byte m = (byte) (cat.length - 1); m > k; m--) {
                          cat[m]=cat[m-1];
                          label[m]=label[m-1];
                      }

                      //Place new score in location
                      editColumn=k; //Store this as where to insert user text
                      cat[k] = score;

                      break;
                  }
              }
              
          }
          else{
              // Store the score
              for (byte j = 0; j < cat.length; j++) {
                  if (cat[j] >= score) {
                      // Move all the others down
                      for (byte m = (byte) (cat.length - 1); m > j; m--) {
                          cat[m]=cat[m-1];
                          label[m]=label[m-1];
                      }

                      //Place new score in location
                      editColumn=j; //Store this as where to insert user text
                      cat[j] = score;

                      break;
                  }
              }              
          }

      }
  }

  ////////////////////////////// LEVEL AND SPRITE INITIALISATION ////////////////////////////////
    
  // Release a frame values    
  private void releaseArrays() {
    for (int i = 0; i < 14; i++) {
      renderer.spriteFrames[i] = null;
    }
      
    renderer.spriteFrames = null;
    renderer.spareImage = null;
    renderer.tilesetImage = null;

    // Release other arrays
    cars = currentTrack = dirOffsets = null;
    steering = null;
    frameTimes = null;
    renderer.tileIndexMap = null;

    raceTimes = null;

    System.gc();
  }
 
    
  // Initiate level
  private void initLevel() {
    // Initiate variables
    frameTimes = new long[3];
    cursorY = 0;
    cameraX2 = 0;
    offsetX = offsetY = raceTicks = difficulty = 0;
    // Initiate tracks
    tracks = new int[4][][];
    
    // Each waypoint row has five ints. The first two are tile coordinates, which initCars
    // scales by 8. Only the first row has zeros in the last three columns.
    tracks[0] = new int[][] {{13, 100, 0, 0, 0},
                             {13, 37, 1, 1, 1},
                             {25, 10, 1, 1, 1},
                             {73, 10, 1, 1, 1},
                             {59, 41, 1, 1, 1},
                             {41, 61, 1, 1, 1},
                             {41, 101, 1, 1, 1},
                             {78, 101, 1, 1, 1},
                             {78, 120, 1, 1, 1},
                             {13, 120, 1, 1, 1},
                             {13, 100, 1, 1, 1}};
    
    tracks[1] = new int[][] {{13, 100, 0, 0, 0},
                             {13, 37, 1, 1, 1},
                             {25, 10, 1, 1, 1},
                             {73, 10, 1, 1, 1},
                             {78, 101, 1, 1, 1},
                             {78, 120, 1, 1, 1},
                             {13, 120, 1, 1, 1},
                             {13, 100, 1, 1, 1},
                             {13, 100, 1, 1, 1}};
    
    tracks[2] = new int[][] {{41, 61, 0, 0, 0},  
                             {41, 120, 1, 1, 1},
                             {13, 120, 1, 1, 1},
                             {13, 37, 1, 1, 1},
                             {25, 10, 1, 1, 1},
                             {73, 10, 1, 1, 1},
                             {78, 101, 1, 1, 1},
                             {78, 120, 1, 1, 1}};
           
     tracks[3] = new int[][] {{52, 120, 0, 0, 0},                             
                             {13, 120, 1, 1, 1},                             
                             {13, 37, 1, 1, 1},                             
                             {25, 10, 1, 1, 1},                             
                             {73, 10, 1, 1, 1},                            
                             {59, 41, 1, 1, 1},                             
                             {41, 61, 1, 1, 1},                             
                             {41, 100, 1, 1, 1},                            
                             {70, 97, 1, 1, 1},
                             {70, 65, 1, 1, 1}};

    
    
   // difficulty was reset to 0 above, so this always selects tracks[0].
   currentTrack = tracks[difficulty];
   
   // Set offsets
   dirOffsets = new int[][] {{0, -1}, {1, -1}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}};
  
   renderer.markerOffsetX=renderer.markerOffsetY=20;
   
    
    raceTimes = new long[3][2];
    
     // Reset steering
    steering = new int[4];
    editColumn=-1;
    endTime=0;
    startTime=0;
  }
  
  // Stamp a 3x3 tile block every 4 columns and 3 rows inside the given area
  private void fillTiles(int start_x,int start_y,int end_x,int end_y,int direction) {
      
      int len = renderer.tileIndexMap.length;
      
      for(int x=start_x;x<=end_x ;x+=4){
         for(int y=start_y;y<=end_y;y+=3){
            setPosition(x,y);
         }
      }
  }
  
  public void setPosition(int x,int y) {

      // Write tiles 97..105 as a 3x3 block centred on (x, y)
      renderer.tileIndexMap[x-1+(y-1)*(renderer.mapWidthTiles)]=97;
      renderer.tileIndexMap[x+(y-1)*(renderer.mapWidthTiles)]=98;
      renderer.tileIndexMap[x+1+(y-1)*(renderer.mapWidthTiles)]=99;

      renderer.tileIndexMap[x-1+y*(renderer.mapWidthTiles)]=100;
      renderer.tileIndexMap[x+y*(renderer.mapWidthTiles)]=101;
      renderer.tileIndexMap[x+1+y*(renderer.mapWidthTiles)]=102;      

      renderer.tileIndexMap[x-1+(y+1)*(renderer.mapWidthTiles)] =103;
      renderer.tileIndexMap[x+(y+1)*(renderer.mapWidthTiles)]=104;
      renderer.tileIndexMap[x+1+(y+1)*(renderer.mapWidthTiles)]=105;
  }

  // Initiate cars
  private void initCars(int i) {
    
    cars=null;

    cars = new int[][] {{currentTrack[0][0] << 3, //x
                         currentTrack[0][1] << 3, //y
                         0,
                         0,
                         250,
                         0,0,0,0,0,
                         i,
                         0,
                         1,
                         0, 0, 0 },
                        {(currentTrack[0][0] << 3) - 70,
                         (currentTrack[0][1] << 3) - 75, 
                         0, 
                         2, 
                         250, 
                         0,0,0,0,0,
                         (i+1)%3, 0,
                         1,
                         0, 0, 0 },
                        {(currentTrack[0][0] << 3) - 30, 
                         (currentTrack[0][1] << 3) - 40, 
                         0, 
                         2, 
                         250,
                         0,0,0,0,0, 
                         (i+2)%3, 0,
                         1,
                         0, 0, 0 }};
    

    
    cars[1][3]=this.CROSS_TABLE[cars[0][10]][cars[1][10]];
    cars[2][3]=this.CROSS_TABLE[cars[0][10]][cars[2][10]];

    
    if(difficulty==1){
       cars[1][2] = cars[0][2] = cars[2][2] = 0;
       cars[1][4] = cars[0][4] = cars[2][4] = 400;
    }
    else if(difficulty==2) {
       cars[0][0] = (currentTrack[0][0] << 3) + 30;
       cars[0][1] = (currentTrack[0][1] << 3) - 45;
       
       cars[1][0] = (currentTrack[0][0] << 3) - 5;
       cars[1][1] = (currentTrack[0][1] << 3) - 18;
       
       cars[2][0] = (currentTrack[0][0] << 3) - 55;
       cars[2][1] = (currentTrack[0][1] << 3) + 30;
       
       cars[1][2] = cars[0][2] = cars[2][2] = 4;
       cars[1][4] = cars[0][4] = cars[2][4] = 200;

    }
    else if(difficulty==3) {
        
       cars[0][0] = (currentTrack[0][0] << 3) + 30;
       cars[0][1] = (currentTrack[0][1] << 3) + 30;
       
       cars[1][0] = (currentTrack[0][0] << 3);
       cars[1][1] = (currentTrack[0][1] << 3);
       
       cars[2][0] = (currentTrack[0][0] << 3) - 50;
       cars[2][1] = (currentTrack[0][1] << 3) - 30;
       
       cars[1][2] = cars[0][2] = cars[2][2] = 6;
       cars[1][4] = cars[0][4] = cars[2][4] = 200;
       
    }
    
    // Initiate variables
    lastCheckpoint = -1;
  }
  
  // Load the level data
  private void loadMap() {
    try {
      DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/chair/Map"));
      loadMap(dis);
      
      dis.close();
    } catch (Exception ex) {
    }
    
    if(difficulty==0){
        

        // Horizontal
        fillTiles(65,60,81,60,192);
        
        // Horizontal
        fillTiles(32,111,60,111,192);
        
    
    }
    else if(difficulty==1){
        // Vertical
        fillTiles(52,31,52,60,192);
        
        // Vertical
        fillTiles(61,89,61,105,192);
        
        // Horizontal
        fillTiles(32,111,60,111,192);
    }
    else if(difficulty==2){
        // Vertical
        fillTiles(52,31,52,60,192);
        
        // Vertical
        fillTiles(61,89,61,105,192);
        
         // Vertical
        fillTiles(63,116,63,126,192);
    }
    else if(difficulty==3){
        // Horizontal
        fillTiles(72,116,84,116,192);
        
        //Horizontal
        fillTiles(65,60,81,60,192);
        
         // Horizontal
        fillTiles(32,111,60,111,192);
    }

    System.gc();
    
  }
    public int cameraMode;

    /**
     * Loads sprite frames and the tileset, then runs one state pass per iteration until running is
     * false, checkPauseMenu() is true, or a branch breaks out. stopMusic() runs on exit.
     */
    private void runChairRace() {
        int lapsCompleted=0;
        int bumpCooldown=0;
        int chosenPlayer=0;
        String[] playerNames={"Player 1","Player 2","Player 3"};
        Random rng=new Random();
        int lapBanner=0;
        try{
            renderer.spriteFrames=new Image[14];
            if(renderer.spriteFrames[0]==null){
                int si=0;
                while(si<14){
                    renderer.spriteFrames[si]=Image.createImage(new StringBuffer().append("/chair/").append(si).append(".png").toString());
                    si++;
                }
            }
        }catch(Exception e){}
        renderer.loadTileset("chair/til.PNG");
        screen.scrollOffset=0;
        // nextInt()%4 is in -3..3, so caption starts at 56..59.
        long caption=56+Math.abs(rng.nextInt()%4);
        gameState=14;
        int prevCount=-1;
        screen.clearKeys();
        screen.setSoftKeyMode(4);
        delay=0;
        // one frame per pass, paced to at least 45 ms
        while(running&&!checkPauseMenu()){
            if(gameState==7){
                drawMenuBackground();
                currentTrack=tracks[difficulty];
                renderer.screenGraphics.translate(((screen.screenWidth)>>2)+10,((screen.screenHeight)>>2)+5);
                lapsTotal=difficulty==0?2:(difficulty==1?3:1);
                int cx=18;
                int cz=5;
                int i=1;
                while(i<currentTrack.length){
                    drawSegment(i,cx,cz);
                    i++;
                }
                renderer.screenGraphics.translate(-renderer.screenGraphics.getTranslateX(),-renderer.screenGraphics.getTranslateY());
                screen.drawText(new StringBuffer().append("Floor ").append(difficulty+1).toString(),((screen.screenWidth)>>2)+9,screen.screenHeight-(difficulty<2?12:16),Graphics.TOP|Graphics.LEFT,1);
                if(difficulty<2){
                    screen.drawText(new StringBuffer().append("Laps : ").append(lapsTotal).toString(),((screen.screenWidth)>>2)+9,screen.screenHeight-22,Graphics.TOP|Graphics.LEFT,1);
                }
                // Floors above floorsUnlocked are shown locked, and the start check below refuses
                // them.
                if(difficulty>floorsUnlocked){
                    screen.drawText("Locked",((screen.screenWidth)>>2)+8,screen.screenHeight-38,Graphics.TOP|Graphics.LEFT,0);
                }
                renderer.screenGraphics.setClip(0,0,screen.screenWidth,screen.screenHeight);
                renderer.screenGraphics.setColor(0);
                if(difficulty+1<tracks.length){
                    renderer.screenGraphics.drawLine(((screen.screenWidth)>>1)+42,screen.screenHeight-12,(((screen.screenWidth)>>1)+42)-5,(screen.screenHeight-12)-3);
                    renderer.screenGraphics.drawLine(((screen.screenWidth)>>1)+42,screen.screenHeight-12,(((screen.screenWidth)>>1)+42)-5,screen.screenHeight+(-12)+3);
                }
                if(difficulty-1>=0){
                    renderer.screenGraphics.drawLine(((screen.screenWidth)>>1)-55,screen.screenHeight-12,(((screen.screenWidth)>>1)-55)+5,(screen.screenHeight-12)-3);
                    renderer.screenGraphics.drawLine(((screen.screenWidth)>>1)-55,screen.screenHeight-12,(((screen.screenWidth)>>1)-55)+5,screen.screenHeight + (-12)+3);
                }
                if(screen.keyStates[GameScreen.LEFT]){
                    if(difficulty-1>=0){
                        difficulty--;
                    }
                }else if(screen.keyStates[GameScreen.RIGHT]){
                    if(difficulty+1<tracks.length){
                        difficulty++;
                    }
                }else if(screen.keyStates[GameScreen.FIRE]||screen.keyStates[screen.rightSoftKeyCode]){
                    if(floorsUnlocked>=difficulty){
                        screen.clearKeys();
                        screen.clearSoftKeys();
                        lapsTotal=difficulty<2?2+difficulty:1;
                        gameState=13;
                        screen.repaint();
                        screen.serviceRepaints();
                        // chosenPlayer is the entry chosen on the state-9 screen.
                        initCars(chosenPlayer);
                        renderer.tileIndexMap=null;
                        loadMap();
                        renderer.centerOn(currentTrack[0][0]<<3,currentTrack[0][1]<<3);
                        lapsCompleted=0;
                        bumpCooldown=0;
                        chosenPlayer=0;
                        caption=0;
                        System.gc();
                    }
                }
                if(gameState==13){
                    gameState=4;
                    delay=0;
                    startMusic();
                    screen.setSoftKeyMode(0);
                }
                screen.clearKeys();
            }else if(gameState==14){
                drawMenuBackground();
                screen.drawMenuText((int)caption,screen.screenWidth,screen.screenHeight/12,60,Graphics.HCENTER|Graphics.TOP);
                if(screen.keyStates[GameScreen.FIRE]||screen.keyStates[screen.rightSoftKeyCode]){
                    gameState=9;
                    screen.setSoftKeyMode(4);
                    screen.clearKeys();
                    caption=0;
                }
            }else if(gameState==11){
                renderer.screenGraphics.setClip(0,0,screen.screenWidth,screen.screenHeight);
                renderer.screenGraphics.setColor(0);
                renderer.screenGraphics.fillRect(0,0,screen.screenWidth,screen.screenHeight);
                int timeDiff=(int)((raceTimes[0][1]-raceTimes[0][0])/1000);
                screen.drawMenuText((int)caption,screen.screenWidth,screen.screenHeight/12,40,Graphics.HCENTER|Graphics.TOP);
                screen.drawText(new StringBuffer().append("Time : ").append(timeDiff/60).append(":").append(timeDiff%60>=10?new StringBuffer().append("").append(timeDiff%60).toString():new StringBuffer().append("0").append(timeDiff%60).toString()).toString(),((screen.screenWidth)>>1)-40,((screen.screenHeight)>>1)+40,35,0);
                if(!screen.keyStates[GameScreen.FIRE]){
                    if(screen.keyStates[screen.rightSoftKeyCode]){
                        screen.setSoftKeyMode(editColumn!=-1?5:4);
                        gameState=5;
                        screen.clearKeys();
                    }
                }else{
                    screen.setSoftKeyMode(editColumn!=-1?5:4);
                    gameState=5;
                    screen.clearKeys();
                }
            }else if(gameState==12){
                renderer.screenGraphics.setClip(0,0,screen.screenWidth,screen.screenHeight);
                renderer.screenGraphics.setColor(0);
                renderer.screenGraphics.fillRect(0,0,screen.screenWidth,screen.screenHeight);
                screen.drawMenuText((int)caption,screen.screenWidth,screen.screenHeight/12,40,Graphics.HCENTER|Graphics.TOP);
                screen.drawText(screen.texts[128],((screen.screenWidth)>>1)-40,((screen.screenHeight)>>1)+40,35,0);
                if(screen.keyStates[screen.leftSoftKeyCode]){
                    screen.setSoftKeyMode(1);
                    break;
                }
                if(screen.keyStates[screen.rightSoftKeyCode]){
                    screen.clearKeys();
                    gameState=13;
                    screen.repaint();
                    screen.serviceRepaints();
                    lapsCompleted=0;
                    lapsTotal=difficulty<2?2+difficulty:1;
                    currentTrack=tracks[difficulty];
                    int i=1;
                    while(i<currentTrack.length){
                        currentTrack[i][4]=1;
                        currentTrack[i][3]=1;
                        currentTrack[i][2]=1;
                        i++;
                    }
                    initCars(cars[0][10]);
                    gameState=4;
                    delay=0;
                    renderer.centerOn(currentTrack[0][0]<<3,currentTrack[0][1]<<3);
                    raceTicks=0;
                    bumpCooldown=0;
                    chosenPlayer=0;
                    caption=0;
                    startMusic();
                    screen.setSoftKeyMode(0);
                }
                screen.clearKeys();
            }else if(gameState==9){
                drawMenuBackground();
                Image confirmImg;
                if(chosenPlayer==0){
                    confirmImg=renderer.spriteFrames[0];
                }else if(chosenPlayer==1){
                    confirmImg=renderer.spriteFrames[5];
                }else{
                    confirmImg=renderer.spriteFrames[9];
                }
                renderer.drawImageClippedRight(confirmImg,(screen.screenWidth>>2)+23,screen.screenHeight>>1,0,40,40);
                screen.drawText(playerNames[chosenPlayer],screen.screenWidth>>1,(screen.screenHeight>>1)+40,Graphics.HCENTER|Graphics.TOP,1);
                if(screen.keyStates[GameScreen.LEFT]){
                    if(chosenPlayer-1>=0){
                        chosenPlayer--;
                    }
                }else if(screen.keyStates[GameScreen.RIGHT]){
                    if(chosenPlayer+1<playerNames.length){
                        chosenPlayer++;
                    }
                }
                if(!screen.keyStates[GameScreen.FIRE]){
                    if(screen.keyStates[screen.rightSoftKeyCode]){
                        gameState=7;
                        screen.setSoftKeyMode(4);
                        screen.clearKeys();
                    }
                }else{
                    gameState=7;
                    screen.setSoftKeyMode(4);
                    screen.clearKeys();
                }
                renderer.screenGraphics.setClip(0,0,screen.screenWidth,screen.screenHeight);
                renderer.screenGraphics.setColor(0);
                if(chosenPlayer+1<playerNames.length){
                    pollInput();
                    renderer.screenGraphics.drawLine((screen.screenWidth>>1)+42,(screen.screenHeight>>1)+5,((screen.screenWidth>>1)+42)-5,((screen.screenHeight>>1)+5)-3);
                    renderer.screenGraphics.drawLine((screen.screenWidth>>1)+42,(screen.screenHeight>>1)+5,((screen.screenWidth>>1)+42)-5,((screen.screenHeight>>1)+5)+3);
                }
                if(chosenPlayer-1>=0){
                    pollInput();
                    renderer.screenGraphics.drawLine(((screen.screenWidth>>1)-42),(screen.screenHeight>>1)+5,(((screen.screenWidth>>1)-42)+5),((screen.screenHeight>>1)+5)-3);
                    renderer.screenGraphics.drawLine(((screen.screenWidth>>1)-42),(screen.screenHeight>>1)+5,(((screen.screenWidth>>1)-42)+5),((screen.screenHeight>>1)+5)+3);
                }
                screen.clearKeys();
            }else if(gameState==4){
                if(startTime>0){
                    long delta=endTime-startTime;
                    int bi=0;
                    while(bi<3){
                        raceTimes[bi][0]+=delta;
                        bi++;
                    }
                    startTime=0;
                    endTime=0;
                }
                raceTicks++;
                elapsedTime=System.currentTimeMillis();
                if(raceTicks==1){
                    sound.playTrack(0);
                }
                // Cars start moving on the 20th pass in this state, at least 20 × 45 = 900 ms
                // after entry. The raceTicks>20 checks below keep restarts, scoring and the timed
                // cars[..][4] reduction off until then.
                if(raceTicks==20){
                    int pi=0;
                    while(pi<3){
                        cars[pi][5]=1;
                        pi++;
                    }
                    long t=System.currentTimeMillis();
                    frameTimes[2]=t;
                    frameTimes[1]=t;
                    frameTimes[0]=t;
                    t=System.currentTimeMillis();
                    raceTimes[2][0]=t;
                    raceTimes[1][0]=t;
                    raceTimes[0][0]=t;
                    cars[0][3]=1;
                }
                int pi=0;
                while(pi<3){
                    if(currentTrack[currentTrack.length-1][2+pi]==1){
                        pi++;
                    }else if(cars[pi][9]>=lapsTotal){
                        cars[pi][9]++;
                        raceTimes[pi][1]=System.currentTimeMillis();
                        if(pi==0&&raceTicks>20){
                            insertScore((int)(raceTimes[pi][1]-raceTimes[pi][0])/1000,true);
                            rng.nextInt();
                            caption=66+Math.abs(rng.nextInt())%3;
                            caption=(caption>=66&&caption<=69)?caption:66;
                            renderer.screenGraphics.setClip(0,0,screen.screenWidth,screen.screenHeight);
                            gameState=11;
                            screen.setSoftKeyMode(4);
                            sound.playTrack(4);
                            stopMusic();
                        }else{
                            rng.nextInt();
                            caption=60+Math.abs(rng.nextInt()%6);
                            caption=(caption>=60&&caption<=65)?caption:60;
                            renderer.screenGraphics.setClip(0,0,screen.screenWidth,screen.screenHeight);
                            gameState=12;
                            screen.setSoftKeyMode(3);
                            stopMusic();
                            sound.playTrack(5);
                        }
                        break;
                    }else{
                        // lapsCompleted counts the laps of all cars together. At 3 × lapsTotal
                        // (6 with two laps) the check ends for this pass.
                        lapsCompleted++;
                        cars[pi][9]++;
                        if(lapsCompleted==3*lapsTotal){
                            break;
                        }
                        if(difficulty<2&&pi==0){
                            lapBanner=80;
                        }
                        int si=1;
                        while(si<currentTrack.length&&cars[pi][9]<lapsTotal){
                            currentTrack[si][2+pi]=1;
                            if(pi>0){
                                cars[pi][11]=1;
                                cars[pi][12]=1;
                            }
                            si++;
                        }
                        pi++;
                    }
                }
                cameraX2=cars[0][0];
                cursorY=cars[0][1];
                renderer.scrollTo((short)((cameraX2+offsetX)-((screen.screenWidth>>3)<<2)),(short)((cursorY+offsetY)-((((screen.screenHeight>>3)-2)<<2)+8)));
                pi=0;
                while(pi<3){
                    int[] car=cars[pi];
                    if(screen.keyStates[GameScreen.UP]&&cars[0][4]>0){
                        cars[0][3]=cars[0][3]+1<6?cars[0][3]+1:cars[0][3];
                        screen.clearKeys();
                    }else if(screen.keyStates[GameScreen.DOWN]){
                        cars[0][3]=cars[0][3]-1>0?cars[0][3]-1:cars[0][3];
                        screen.clearKeys();
                    }else if(screen.keyStates[GameScreen.LEFT]){
                        if(cars[0][5]!=3){
                            int dir=cars[0][2];
                            if(dir==0){
                                dir=7;
                            }else{
                                dir--;
                            }
                            cars[0][2]=dir;
                            byte blocked=isAreaBlocked(0,cars[0][0]+(dirOffsets[dir][0]<<1),cars[0][1]+(dirOffsets[dir][1]<<1),dir);
                            if(cars[0][5]==0&&raceTicks>20&&blocked==0){
                                cars[0][5]=1;
                            }
                        }
                        screen.clearKeys();
                    }else if(screen.keyStates[GameScreen.RIGHT]){
                        if(cars[0][5]!=3){
                            int dir=cars[0][2];
                            dir=(dir+1)%8;
                            cars[0][2]=dir;
                            byte blocked=isAreaBlocked(0,cars[0][0]+(dirOffsets[dir][0]<<1),cars[0][1]+(dirOffsets[dir][1]<<1),dir);
                            if(cars[0][5]==0&&raceTicks>20&&blocked==0){
                                cars[0][5]=1;
                            }
                        }
                        screen.clearKeys();
                    }
                    // A boost saves the current speed in cars[0][15] and sets speed 5. At most
                    // three are allowed, and a saved speed in cars[0][15] blocks a new boost while
                    // one is running.
                    if(screen.keyStates[GameScreen.FIRE]&&cars[0][14]<3&&caption==0&&cars[0][15]==0){
                        cars[0][15]=cars[0][3];
                        cars[0][3]=5;
                        screen.clearKeys();
                        sound.playTrack(3);
                    }
                    if(cars[0][5]==10||cars[0][5]==3){
                    }else{
                        if((cars[0][2]%4&1)==0){
                            if(offsetX>0){
                                offsetX-=4;
                            }
                            if(offsetX<0){
                                offsetX+=4;
                            }
                            if((cars[0][2]%4&2)==0){
                                if(offsetY>-8){
                                    offsetY-=4;
                                }
                            }else if(offsetY<8){
                                offsetY+=4;
                            }
                        }else{
                            if(offsetY>0){
                                offsetY-=4;
                            }
                            if(offsetY<0){
                                offsetY+=4;
                            }
                            if((cars[0][2]%4&2)==0){
                                if(offsetX<8){
                                    offsetX+=4;
                                }
                            }else if(offsetX>-8){
                                offsetX-=4;
                            }
                        }
                    }
                    if(cars[0][4]<=0&&cars[0][15]==0){
                        cars[0][3]=1;
                    }
                    if(car[5]>0&&car[5]!=3&&car[5]!=0&&car[5]!=10){
                        byte avoided=0;
                        steerCar(pi);
                        // When car 1 is moving and within 30 px of the player on both axes, it is
                        // turned toward the player, and the player's direction advances by one.
                        // bumpCooldown=15 starts a cooldown, counted down once per moving car
                        // processed.
                        if(pi==1&&car[5]==1&&bumpCooldown==0){
                            int dx=cars[0][0]-car[0];
                            int dy=cars[0][1]-car[1];
                            if(Math.abs(dx)<=30&&Math.abs(dy)<=30){
                                if(cars[0][3]==0){
                                    cars[0][3]=1;
                                }
                                int newDir=getDirection(dx,dy);
                                if(newDir>-1){
                                    cars[pi][2]=newDir;
                                    steering[0]=dirOffsets[cars[pi][2]][0];
                                    steering[1]=dirOffsets[cars[pi][2]][1];
                                    steering[2]=cars[pi][2];
                                    steering[3]=1;
                                    cars[0][2]=(cars[0][2]+1)%8;
                                    cars[0][5]=1;
                                    avoided=1;
                                    bumpCooldown=15;
                                }
                            }
                        }
                        if(bumpCooldown-1>=0){
                            bumpCooldown--;
                        }
                        // This is the per-axis step multiplier, normally the car's speed car[3].
                        // For opponents it drops to 1 within car[3] px of the target segment on
                        // that axis, e.g. speed 4, target 96, x 94 gives step 1. It is also 1 once
                        // steering[3] is past the last segment.
                        int frameScale=steering[3]>=currentTrack.length?1:((Math.abs((currentTrack[steering[steering.length-1]][0]<<3)-car[0])<=car[3]&&pi>0)?1:car[3]);
                        int frameRed=steering[3]>=currentTrack.length?1:((Math.abs((currentTrack[steering[steering.length-1]][1]<<3)-car[1])<=car[3]&&pi>0)?1:car[3]);
                        if(avoided==0){
                            avoided=avoidCollision(pi,car[0]+(steering[0]*frameScale),car[1]+(steering[1]*frameRed));
                        }
                        if(avoided==1){
                            sound.playTrack(2);
                        }
                        byte landed=0;
                        if(avoided==0){
                            landed=isAreaBlocked(pi,car[0]+(steering[0]*frameScale),car[1]+(steering[1]*frameRed),steering[2]);
                            if(pi==0&&landed==1){
                                // When the full step is blocked, the player tries shorter steps
                                // from frameRed down to 1 and takes the first free one; the move
                                // below makes it.
                                for(int s=frameRed;s>0;s--){
                                    landed=isAreaBlocked(pi,car[0]+(steering[0]*s),car[1]+(steering[1]*s),steering[2]);
                                    if(landed==0){
                                        frameScale=frameRed=s;
                                        break;
                                    }
                                }
                            }
                            if(landed==0){
                                car[0]+=steering[0]*frameScale;
                                car[1]+=steering[1]*frameRed;
                                if(pi>0){
                                    car[2]=steering[2];
                                }
                            }else{
                                sound.playTrack(2);
                            }
                        }
                        if((avoided==1||landed==1)&&pi==0){
                            car[5]=3;
                        }
                    }else if(car[5]==3){
                        car[7]++;
                        if(car[7]>5){
                            if(car[8]==100){
                                if(pi>0){
                                    car[5]=1;
                                }else{
                                    car[5]=10;
                                }
                                car[7]=0;
                                car[8]=0;
                            }else if(pi==0){
                                car[5]=0;
                            }
                            car[3]=car[3]-1==0?1:car[3]-1;
                        }
                    }else if(car[5]==10){
                        car[7]++;
                        if(car[7]>=8){
                            car[7]=0;
                            car[5]=1;
                        }else{
                            car[2]=(car[2]+1)%8;
                        }
                    }
                    if(System.currentTimeMillis()-frameTimes[pi]>=1000&&raceTicks>20&&cars[pi][9]<lapsTotal&&car[5]==1){
                        // In state 4, caption counts boost ticks. At 40 the saved speed is
                        // restored, the boost count rises, and the counter ends at 0, ready for
                        // the next boost.
                        if(cars[0][15]>0&&cars[0][14]<3){
                            if(caption==40){
                                cars[0][3]=cars[0][15];
                                cars[0][14]++;
                                cars[0][15]=0;
                                caption=-1;
                            }
                            caption+=1;
                        }
                        cars[pi][13]++;
                        if(cars[0][4]<=5){
                            cars[0][4]=0;
                            cars[pi][13]=0;
                        }
                        if(car[15]==0&&cars[pi][13]>=DRAIN_TICKS[cars[pi][9]][cars[pi][3]]){
                            cars[pi][13]=0;
                            cars[pi][4]=(cars[pi][4]-STAMINA_DRAIN[cars[pi][9]][cars[pi][3]]);
                            if(cars[pi][4]<=0){
                                cars[pi][4]=0;
                            }
                            frameTimes[pi]=System.currentTimeMillis();
                        }
                    }
                    pi++;
                }
                boolean atEdge=true;
                pollInput();
                if(cars[0][0]>=0&&cars[0][0]<=53&&cars[0][1]>=0&&cars[0][1]<=51){
                    atEdge=false;
                }
                if(atEdge){
                }else{
                    renderer.screenGraphics.translate((screen.screenWidth)-25,(screen.screenHeight)-45);
                }
                int cx=3;
                int cz=10;
                int i=1;
                while(i<currentTrack.length){
                    pollInput();
                    drawSegment(i,cz,cx);
                    int rotation=getDirection((currentTrack[i][0]<<3)-(currentTrack[i-1][0]<<3),(currentTrack[i][1]<<3)-(currentTrack[i-1][1]<<3));
                    int relX=((currentTrack[i-1][0]<<3)-renderer.scrollX)-renderer.markerOffsetX;
                    int relY=((currentTrack[i-1][1]<<3)-renderer.scrollY)-renderer.markerOffsetY;
                    if(relX>=0&&relX<=screen.screenWidth&&relY>=0&&relY<=screen.screenHeight){
                        pollInput();
                    }
                    drawSprite(currentTrack[i-1][0]<<3,currentTrack[i-1][1]<<3,rotation,atEdge);
                    i++;
                }
                if(atEdge){
                }else{
                    pollInput();
                    renderer.screenGraphics.translate(-renderer.screenGraphics.getTranslateX(),-renderer.screenGraphics.getTranslateY());
                    renderer.screenGraphics.translate((screen.screenWidth)-25,(screen.screenHeight)-45);
                }
                pi=0;
                while(pi<3){
                    pollInput();
                    renderer.screenGraphics.setColor(pi==0?16777011:(pi==1?3407616:16777215));
                    int mapX=(cars[pi][0]>>3)*cz/100*cx;
                    int mapY=(cars[pi][1]>>3)*cz/100*cx;
                    renderer.screenGraphics.fillRect(mapX+4,mapY+1,2,2);
                    pi++;
                }
                if(atEdge){
                }else{
                    renderer.screenGraphics.translate(-renderer.screenGraphics.getTranslateX(),-renderer.screenGraphics.getTranslateY());
                }
                if(lapBanner<=0){
                }else{
                    pollInput();
                    screen.drawText(new StringBuffer().append("Lap : ").append(cars[0][9]).append(" Ended").toString(),(screen.screenWidth)>>1,((screen.screenHeight>>1)-12),Graphics.HCENTER|Graphics.TOP,0);
                    lapBanner--;
                }
                pi=0;
                while(pi<3){
                    pollInput();
                    drawCarStatus(pi);
                    pi++;
                }
            }else if(gameState==5){
                drawMenuBackground();
                if(screen.softKeyMode==5&&(screen.keyStates[GameScreen.FIRE]||screen.keyStates[screen.rightSoftKeyCode])||(screen.softKeyMode==4&&screen.keyStates[screen.rightSoftKeyCode])){
                    editColumn=-1;
                    menuSelection=0;
                    screen.clearKeys();
                    lapsCompleted=0;
                    if(difficulty+1>=4){
                        screen.menuPage=-1;
                        gameState=-1;
                        screen.setSoftKeyMode(1);
                        break;
                    }
                    difficulty++;
                    lapBanner=0;
                    // floorsUnlocked only rises: reaching a floor above it unlocks that floor, and a
                    // lower floor's win keeps the floors already earned.
                    if(floorsUnlocked<difficulty){
                        floorsUnlocked=difficulty;
                    }
                    lapsTotal=difficulty<2?2+difficulty:1;
                    currentTrack=tracks[difficulty];
                    initCars(cars[0][10]);
                    int i=1;
                    while(i<currentTrack.length){
                        currentTrack[i][4]=1;
                        currentTrack[i][3]=1;
                        currentTrack[i][2]=1;
                        i++;
                    }
                    gameState=13;
                    screen.repaint();
                    screen.serviceRepaints();
                    renderer.tileIndexMap=null;
                    System.gc();
                    try{
                        Thread.sleep(40L);
                    }catch(Exception e){}
                    loadMap();
                    gameState=15;
                    renderer.centerOn(currentTrack[0][0]<<3,currentTrack[0][1]<<3);
                    raceTicks=0;
                    caption=0;
                    screen.setSoftKeyMode(4);
                }
                if(gameState!=15){
                    renderer.screenGraphics.setClip(0,0,screen.screenWidth,screen.screenHeight);
                    drawHighScores(currentMode,editColumn);
                }
            }else if(gameState==15){
                drawMenuBackground();
                currentTrack=tracks[difficulty];
                renderer.screenGraphics.translate(((screen.screenWidth)>>2)+10,((screen.screenHeight)>>2)+5);
                int cx=18;
                int cz=5;
                int i=1;
                while(i<currentTrack.length){
                    drawSegment(i,cx,cz);
                    i++;
                }
                renderer.screenGraphics.translate(-renderer.screenGraphics.getTranslateX(),-renderer.screenGraphics.getTranslateY());
                screen.drawText(new StringBuffer().append("Floor ").append(difficulty+1).toString(),((screen.screenWidth)>>2)+9,screen.screenHeight-(difficulty<2?12:16),Graphics.TOP|Graphics.LEFT,1);
                if(difficulty<2){
                    screen.drawText(new StringBuffer().append("Laps : ").append(lapsTotal).toString(),((screen.screenWidth)>>2)+9,screen.screenHeight-22,Graphics.TOP|Graphics.LEFT,1);
                }
                if(screen.keyStates[GameScreen.FIRE]||screen.keyStates[screen.rightSoftKeyCode]){
                    gameState=4;
                    delay=0;
                    startMusic();
                    screen.setSoftKeyMode(0);
                }
                screen.clearKeys();
            }
            screen.repaint();
            screen.serviceRepaints();
            while(System.currentTimeMillis()-elapsedTime<45L){
                Thread.yield();
            }
        }
        screen.clearKeys();
        stopMusic();
    }

    public void editCharacter(int row) {
        if (screen.keyStates[GameScreen.UP]) {
            StringBuffer label = new StringBuffer(cellLabels[row][editColumn]);
            // Letters wrap from A to Z and back; any other character only shifts by one.
            // menuSelection is the cursor and must stay below the label length.
            if (label.charAt(menuSelection) != 'A') {
                label.setCharAt(menuSelection, (char) (label.charAt(menuSelection) - 1));
            } else {
                label.setCharAt(menuSelection, 'Z');
            }

            cellLabels[row][editColumn] = new String(label);
            screen.clearKeys();
        }

        if (screen.keyStates[GameScreen.DOWN]) {
            StringBuffer label = new StringBuffer(cellLabels[row][editColumn]);
            if (label.charAt(menuSelection) != 'Z') {
                label.setCharAt(menuSelection, (char) (label.charAt(menuSelection) + 1));
            } else {
                label.setCharAt(menuSelection, 'A');
            }

            cellLabels[row][editColumn] = new String(label);
            screen.clearKeys();
        }

        if (screen.keyStates[GameScreen.RIGHT]) {
            if (menuSelection < cellLabels[row][editColumn].length() - 1) {
                ++menuSelection;
            } else {
                menuSelection = 0;
            }

            screen.clearKeys();
        }

        if (screen.keyStates[GameScreen.LEFT]) {
            if (menuSelection > 0) {
                --menuSelection;
            } else {
                menuSelection = cellLabels[row][editColumn].length() - 1;
            }

            screen.clearKeys();
        }
    }

    public void drawSegment(int index, int scale, int zoom) {
        int offset = 4;
        pollInput();
        renderer.screenGraphics.setColor(zoom == 3 ? 153 : 16777215);
        int x1 = currentTrack[index][0] * scale / 100 * zoom;
        int y1 = currentTrack[index][1] * scale / 100 * zoom;
        int x2 = currentTrack[index - 1][0] * scale / 100 * zoom;
        int y2 = currentTrack[index - 1][1] * scale / 100 * zoom;
        renderer.screenGraphics.drawLine(x1 + offset, y1 + 1, x2 + offset, y2 + 1);
    }

    public void drawSprite(int x, int y, int frame, boolean drawHead) {
        int width = 15;
        int height = 15;
        byte[] offsets = {1, 4, 0, 3, 2, 3, 0, 4};
        Image img = renderer.spriteFrames[4];
        if (!drawHead) {
            renderer.screenGraphics.translate(-renderer.screenGraphics.getTranslateX(), -renderer.screenGraphics.getTranslateY());
        }
        int drawX = x - renderer.scrollX - renderer.markerOffsetX;
        int drawY = y - renderer.scrollY - renderer.markerOffsetY;
        switch (frame) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                if (difficulty == 3) {
                    int px = drawX + renderer.scrollX + renderer.markerOffsetX;
                    int py = drawY + renderer.scrollY + renderer.markerOffsetY;
                    if (px >> 3 == 41 && py >> 3 == 100) {
                        frame = 2;
                    }
                }
                renderer.screenGraphics.setClip(drawX, drawY, width, height);
                // The strip holds 15-pixel cells side by side. Shifting the image left by width *
                // offsets[frame] under a 15 x 15 clip shows one cell; frame 1 shifts by 60.
                renderer.screenGraphics.drawImage(img, drawX - width * offsets[frame], drawY, Graphics.TOP | Graphics.LEFT);
                renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
                break;
            case -1:
                break;
            default:
                renderer.drawImageClippedLeft(img, drawX, drawY, offsets[frame], width, height);
        }
        if (!drawHead) {
            renderer.screenGraphics.translate(screen.screenWidth - 25, screen.screenHeight - 45);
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

    public void steerCar(int car) {
        int[] step = null;
        int direction = 0;
        int margin = 0;
        int carX = cars[car][0];
        int carY = cars[car][1];
        int reach = cars[car][3];
        int checkpoint;
        // currentTrack[checkpoint][2 + car] is 1 while that car still has to reach the checkpoint and 0
        // once it has. The loop steps past reached ones and stops at the first open one, which
        // becomes the target. If all are reached, checkpoint ends at currentTrack.length.
        for (checkpoint = 1; checkpoint < currentTrack.length; ++checkpoint) {
            int dx = (currentTrack[checkpoint][0] << 3) - carX;
            int dy = (currentTrack[checkpoint][1] << 3) - carY;
            // The player is back at the checkpoint before the last one reached: mark both as not reached
            if (car == 0 && lastCheckpoint > 0 && Math.abs(dx) < 60 && Math.abs(dy) < 30 && currentTrack[checkpoint][2] == 0 && lastCheckpoint - 1 == checkpoint) {
                currentTrack[lastCheckpoint][2] = 1;
                currentTrack[lastCheckpoint - 1][2] = 1;
                if (lastCheckpoint - 1 < 0) {
                    --lastCheckpoint;
                }
                break;
            }
            if (currentTrack[checkpoint][2 + car] == 1) {
                if (currentTrack[checkpoint][0] == 73 && currentTrack[checkpoint][1] == 10) {
                    margin = 80;
                } else if (currentTrack[checkpoint][0] == 59 && currentTrack[checkpoint][1] == 41) {
                    margin = 50;
                }
                if (Math.abs(dx) < 60 + margin && Math.abs(dy) < 70 + margin && car == 0 && checkpoint < currentTrack.length - 2) {
                    lastCheckpoint = checkpoint;
                    currentTrack[checkpoint][2 + car] = 0;
                } else if (car == 0 && checkpoint == currentTrack.length - 1) {
                    dx = currentTrack[currentTrack.length - 1][0] << 3;
                    dy = currentTrack[currentTrack.length - 1][1] << 3;
                    if (difficulty == 3 && carX >= 0 && carX <= dx + 300 && carY >= dy - 20 && carY <= dy + 80 || carX >= 0 && carX <= dx + 300 && carY >= dy - 20 && carY <= dy + 20) {
                        lastCheckpoint = checkpoint;
                        currentTrack[checkpoint][2 + car] = 0;
                    }
                } else if (difficulty < 2 && Math.abs(dx) <= 40 && Math.abs(dy) <= 90 && car == 0 && checkpoint >= currentTrack.length - 3) {
                    lastCheckpoint = checkpoint;
                    currentTrack[checkpoint][2 + car] = 0;
                } else if (Math.abs(dx) <= 70 + margin && Math.abs(dy) <= 20 + margin && car == 0 && checkpoint >= currentTrack.length - 2) {
                    lastCheckpoint = checkpoint;
                    currentTrack[checkpoint][2 + car] = 0;
                }
                // reach is cars[car][3], which is also the rival's speed. A rival arrives when
                // both offsets are within one step; it then gets no step here and the loop moves
                // on to the next checkpoint.
                if (Math.abs(dx) <= reach && Math.abs(dy) <= reach && car != 0) {
                    currentTrack[checkpoint][2 + car] = 0;
                } else {
                    if (Math.abs(dx) <= reach) {
                        dx = 0;
                    }
                    if (Math.abs(dy) <= reach) {
                        dy = 0;
                    }
                    // For the player the direction is its own heading cars[0][2], not the
                    // vector to the checkpoint; only rivals steer toward it.
                    if (dx > 0 && dy > 0 && car > 0 || car == 0 && cars[car][2] == 3) {
                        direction = 3;
                    } else if (dx > 0 && dy < 0 && car > 0 || car == 0 && cars[car][2] == 1) {
                        direction = 1;
                    } else if (dx < 0 && dy > 0 && car > 0 || car == 0 && cars[car][2] == 5) {
                        direction = 5;
                    } else if (dx < 0 && dy < 0 && car > 0 || car == 0 && cars[car][2] == 7) {
                        direction = 7;
                    } else if (dx == 0 && dy < 0 && car > 0 || car == 0 && cars[car][2] == 0) {
                        direction = 0;
                    } else if (dx == 0 && dy > 0 && car > 0 || car == 0 && cars[car][2] == 4) {
                        direction = 4;
                    } else if (dx < 0 && dy == 0 && car > 0 || car == 0 && cars[car][2] == 6) {
                        direction = 6;
                    } else if (dx > 0 && dy == 0 && car > 0 || car == 0 && cars[car][2] == 2) {
                        direction = 2;
                    }
                    step = dirOffsets[direction];
                }
                // Rival cars pick a new speed after every third of the checkpoints
                if (car > 0 && currentTrack[checkpoint][2 + car] == 0 && cars[car][4] > 0) {
                    ++cars[car][11];
                    if (cars[car][11] >= currentTrack.length / 3) {
                        cars[car][11] = 0;
                        if (cars[car][12] + 1 == 3) {
                            cars[car][12] = 1;
                        } else {
                            ++cars[car][12];
                        }
                        byte[] speeds;
                        if (cars[car][12] == 1) {
                            speeds = CROSS_TABLE[cars[0][10]];
                        } else if (cars[car][12] == 1) {
                            speeds = DIAG_TABLE[cars[0][10]];
                        } else {
                            speeds = ROW_TABLE[cars[0][10]];
                        }
                        cars[car][3] = speeds[cars[car][10]];
                    }
                }
                if (currentTrack[checkpoint][2 + car] == 0) {
                    continue;
                }
                break;
            }
        }
        if (step != null) {
            steering[0] = step[0];
            steering[1] = step[1];
        } else {
            steering[1] = 0;
            steering[0] = 0;
        }
        steering[2] = direction;
        steering[3] = checkpoint;
    }

    public void drawCarStatus(int car) {
        pollInput();
        if (car == 3) {
            return;
        }
        int[] carData = cars[car];
        int offsetX = 20;
        int offsetY = 20;
        int frameWidth = 40;
        int frameHeight = 40;
        int spriteIndex;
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
        if (cars[car][10] == 0) {
            sprite = renderer.spriteFrames[spriteIndex];
        } else if (cars[car][10] == 1) {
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
                    renderer.screenGraphics.drawImage(sprite, drawX - frameWidth * Math.abs(carData[7] % 3), drawY, Graphics.TOP | Graphics.LEFT);
                    renderer.screenGraphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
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
                carData[7] = Math.abs((carData[7] + 1) % 3);
            }
        }

        renderer.screenGraphics.setColor(0);
        renderer.screenGraphics.fillRect(0, screen.screenHeight - 11, screen.screenWidth, 11);
        renderer.screenGraphics.setColor(65280);
        for (int slot = 2; slot >= cars[0][14]; --slot) {
            renderer.screenGraphics.fillArc(screen.screenWidth - 35 + 10 * slot, 2, 5, 5, 0, 360);
        }

        int barWidth = cars[0][4] / (difficulty == 1 ? 40 : 25) * 4;
        if (cars[0][4] > 0 && cars[0][4] <= 25 && difficulty != 1 || cars[0][4] <= 40 && difficulty == 1) {
            barWidth = 1;
        }

        renderer.screenGraphics.setColor(16711680);
        renderer.screenGraphics.fillRect(29, screen.screenHeight - 8, barWidth, 7);
        renderer.screenGraphics.setColor(65280);
        renderer.screenGraphics.fillRect(91, screen.screenHeight - 8, 8 * (cars[0][3] % 6), 7);
        if (cars[0][14] < 3) {
            screen.drawText("Nitro", screen.screenWidth >> 1, 2, 35, 0);
        }

        renderer.screenGraphics.setClip(2, screen.screenHeight - 10, 26, 10);
        renderer.screenGraphics.drawImage(renderer.spriteFrames[13], 2, screen.screenHeight - 10, Graphics.TOP | Graphics.LEFT);
        renderer.screenGraphics.setClip(69, screen.screenHeight - 10, 22, 10);
        renderer.screenGraphics.drawImage(renderer.spriteFrames[13], 43, screen.screenHeight - 10, Graphics.TOP | Graphics.LEFT);
    }

    private byte isBlocked(int car, int x, int y) {
        for (int other = 0; other < 3; ++other) {
            if (car != other) {
                int dx = x - cars[other][0];
                int dy = y - cars[other][1];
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
                int dx = x - cars[other][0];
                int dy = y - cars[other][1];
                int carDir = cars[car][2];
                int otherDir = cars[other][2];
                if (Math.abs(dx) <= 30 && Math.abs(dy) <= 30 && cars[car][8] == 0) {
                    int rival;
                    if (other == 0 || car == 0) {
                        // The player touches a rival: the player is pushed aside
                        rival = other == 0 ? car : other;
                        if (carDir == otherDir) {
                            if (carDir == 2) {
                                pushX = cars[0][0] - cars[rival][0] > 0 ? 2 : -2;
                            } else if (carDir == 6) {
                                pushX = cars[0][0] - cars[rival][0] < 0 ? 2 : -2;
                            } else if (carDir == 1 || carDir == 0 || carDir == 7) {
                                pushY = cars[0][1] - cars[rival][1] < 0 ? 2 : -2;
                            } else if (carDir == 3 || carDir == 4 || carDir == 5) {
                                pushY = cars[0][1] - cars[rival][1] > 0 ? 2 : -2;
                            }
                        } else {
                            pushY = pushX = -2;
                        }
                        int[] step = dirOffsets[cars[0][2]];
                        ++cars[rival][2];
                        if (cars[0][3] == 0) {
                            cars[0][3] = 1;
                        }
                        cars[0][2] = (cars[0][2] + 1) % 8;
                        dx = step[0] * cars[0][3] * pushX;
                        dy = step[1] * cars[0][3] * pushY;
                        x = cars[0][0] + dx;
                        y = cars[0][1] + dy;
                        int direction = getDirection(dx, dy);
                        byte areaBlocked = isAreaBlocked(0, x, y, direction);
                        if (areaBlocked == 0 && isBlocked(0, x, y) == 0) {
                            cars[0][0] = x;
                            cars[0][1] = y;
                        }
                        cars[0][8] = 100;
                        cars[0][5] = 3;
                    }
                    if (car > 0 && other > 0) {
                        // Two rivals touch: the first one turns and is pushed away
                        rival = other;
                        if (carDir == otherDir) {
                            if (carDir == 2) {
                                pushX = cars[car][0] - cars[rival][0] > 0 ? 3 : -3;
                            } else if (carDir == 6) {
                                pushX = cars[car][0] - cars[rival][0] < 0 ? 3 : -3;
                            } else if (carDir == 1 || carDir == 0 || carDir == 7) {
                                pushY = cars[car][1] - cars[rival][1] < 0 ? 3 : -3;
                            } else if (carDir == 3 || carDir == 4 || carDir == 5) {
                                pushY = cars[car][1] - cars[rival][1] > 0 ? 3 : -3;
                            }
                        } else {
                            pushY = pushX = -4;
                        }
                        cars[car][7] = -5;
                        cars[car][2] = (cars[car][2] + 1) % 8;
                        cars[other][7] = 0;
                        int[] step = dirOffsets[cars[car][2]];
                        dx = step[0] * cars[car][3] * pushX;
                        dy = step[1] * cars[car][3] * pushY;
                        x = cars[car][0] + dx;
                        y = cars[car][1] + dy;
                        int direction = getDirection(dx, dy);
                        byte areaBlocked = isAreaBlocked(car, x, y, direction);
                        if (isBlocked(car, x, y) == 0 && areaBlocked == 0) {
                            cars[car][0] = x;
                            cars[car][1] = y;
                        }
                        cars[car][8] = 100;
                        cars[other][8] = 100;
                        cars[car][5] = 3;
                        cars[other][5] = 3;
                    }
                    return 1;
                }
            }
        }
        return isBlocked(car, cars[car][0], cars[car][1]) != 0 ? (byte) 1 : 0;
    }

    /**
     * Checks the tiles in front of a car moving in the given direction.
     *
     * @return 0 if the area is free, 1 if it is off the map or hits a solid tile
     */
    private byte isAreaBlocked(int car, int x, int y, int direction) {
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

        if (left >= 0 && top >= 0 && right < renderer.mapWidthTiles << 3 && bottom < renderer.mapHeightTiles << 3) {
            for (int row = top; row <= bottom; ++row) {
                for (int col = left; col <= right; ++col) {
                    if (skipLeft > -1 && col >= skipLeft && col <= skipLeft + skipWidth && row >= checkLeft && row <= checkLeft + skipHeight) {
                        continue;
                    }

                    int tileIndex = (col >> 3) + (row >> 3) * renderer.mapWidthTiles;
                    if (tileIndex > -1 && tileIndex < tileCount) {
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
        short width = (short) (1 << dis.readUnsignedByte());
        short height = (short) (1 << dis.readUnsignedByte());
        renderer.mapWidthTiles = width;
        renderer.mapHeightTiles = height;
        renderer.spareInt1 = width;
        renderer.spareInt2 = height;
        renderer.spareInt3 = width << 3;
        renderer.spareInt4 = height << 3;
        // Reads exactly width * height tile indices in the row-major order isAreaBlocked uses.
        renderer.tileIndexMap = GameScreen.readShorts(dis, width * height);
    }
	public long frameStart;
	public int selection = -1;
	public boolean hitLeft = false;
	public int column;
	public int backgroundFrame;
	public int blinkSource;
	public int bodyOffsetX;
	public int bodyOffsetY;
	public int meterTicks;
	public int flightStep;
	public int swayFactor;
	public int stackLevel;
	public int shiftStep;
	public int warning;
	public int shiftTotalRight;
	public int fallSpeed;

	public void resetRound() {
		column = 0;
		blink = false;
		pose = 8;
		speed = 6;
		swayFactor = 3;
		flightSide = 0;
		stackLevel = 1;
		walkOffset = 0;
		fallSpeed = 0;
		bodyOffsetX = 0;
		bodyOffsetY = 0;
		leftShift = 0;
		rightShift = 0;
		shiftTotalRight = 0;
		barLeft = 0;
		stackState = 1;
		walking = false;
		steppingLeft = false;
		steppingRight = false;
		fileFlying = false;
		fallen = false;
		stackFull = false;
		metersWalked = 0;
		dx = 0;
		backgroundFrame = 0;
		resetCounter = 0;
		stepPhase = 0;
		meterTicks = 0;
		flag = 0;
		statusText = "";
		for (int i = 0; i < speed; i++) {
			fileOffsets[i] = 0;
			fileSlides[i] = 0;
		}
	}

	public int pickMove(final int level, final int moveTimer) {

		int moves = 10;   // default
		if (moveTimer == 10 && !fileFlying) {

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

			nextMove = Math.abs(randC.nextInt() % moves);

			final int ranNm = nextMove;

			// With no lean, the move is forced. At walkOffset == walkLimit it is 2, at -walkLimit it
			// is 5, and otherwise the lower half of the range gives 2 and the upper half gives 5.
			if (leftShift == 0 && rightShift == 0) {
				if (Math.abs(walkOffset) == walkLimit) {
					if (walkOffset == walkLimit) {
						return 2;
					}
					if (walkOffset == -walkLimit) {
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
					&& (!steppingLeft || !steppingRight)
					&& level < 5)) {

				if (walkOffset < 0 || walkOffset > 0) {
					// These repeat the move that matches the current lean. fileOffsets needs at least speed
					// entries, and speed can reach 20.
					if (rightShift < 0 || fileOffsets[speed - 1] < 0) {
						return 2;
					}
					if (leftShift > 0 || fileOffsets[speed - 1] > 0) {
						return 5;
					}
				}
				if (walkOffset == 0) {
					if (rightShift < 0 || fileOffsets[speed - 1] < 0) {
						return 2;
					}
					if (leftShift > 0 || fileOffsets[speed - 1] > 0) {
						return 5;
					}
				}
			}

			if (level > 4 && (!steppingLeft || !steppingRight)) {
				if (walkOffset < 0 || walkOffset > 0) {
					if (rightShift < 0 || fileOffsets[speed - 1] < 0) {
						return 2;
					}
					if (leftShift > 0 || fileOffsets[speed - 1] > 0) {
						return 5;
					}
				}
				if (walkOffset == 0) {
					if (rightShift < 0 || fileOffsets[speed - 1] < 0) {
						return 2;
					}
					if (leftShift > 0 || fileOffsets[speed - 1] > 0) {
						return 5;
					}
				}
			}

			return ranNm;

		}
		return 3;
	}

	public void pauseApp() {

		if (screen.softKeyMode == 0) {
			screen.firstFrame = 1;
		}
		sound.stopAll();
		stopMusic();

	}

	public void paintScreen(Graphics g) {

		switch (stackState) {
		case 1:
			paintFrame(g);
			break;

		case 2:
			g.setClip(0, 0, screen.screenWidth, screen.screenHeight);
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, screen.screenWidth, screen.screenHeight);
			// resultMessage selects one of five result messages, texts 93..97.
			if (resultMessage > 4)
				resultMessage = 0;
			screen.drawMenuText(93 + resultMessage, screen.screenWidth,
					(screen.screenHeight / 12), 20, Graphics.HCENTER | Graphics.TOP);

			screen.drawText(screen.texts[41] + " " + metersWalked,
					screen.screenWidth / 2, screen.screenHeight / 2, Graphics.HCENTER | Graphics.TOP, 0);
			screen.drawText(screen.texts[128], screen.screenWidth / 2,
					(2 * screen.screenHeight) / 3, Graphics.HCENTER | Graphics.TOP, 0);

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
					screen.screenWidth, screen.screenHeight);
			// backgroundFrame selects background frame 0..3 and is reset when it reaches 4 below.
			graphics.drawImage(images[0 + (backgroundFrame / 1)], screen.screenWidth / 2, 0, Graphics.TOP | Graphics.LEFT);
			renderer.drawImageClippedRight(images[0 + (backgroundFrame / 1)], 0, 0, 0, screen.screenWidth / 2, screen.screenHeight);
			if (blink) {
				drawBlink(graphics, blinkSource);
			}
			if (!walking) {

				stepPhase = 0;
				backgroundFrame = 0;

			} else {
				if (!fallen) {
					backgroundFrame++;
					meterTicks++;
				}
			}

			updateMove();
			// animation
			if (backgroundFrame % 1 == 0 && !fallen) {
				if (steppingRight) {
					if (stepPhase == 0) {
						bodyOffsetX = 4;
						bodyOffsetY = 4;
						pose = 110;
					} else if (stepPhase == 1) {
						bodyOffsetX = 6;
						bodyOffsetY = 2;
						// Each step moves the character 6 px and leans the stack toward the
						// step.
						walkOffset += 6;
						pose = 111;
						adjustShiftAlt(false);
						shiftColumns(1);
					} else {

						steppingRight = false;
						stepPhase = 2;
					}
				}
				if (steppingLeft) {
					if (stepPhase == 0) {
						bodyOffsetX = 0;
						bodyOffsetY = 3;
						pose = 10;
					} else if (stepPhase == 1) {
						bodyOffsetX = -2;
						bodyOffsetY = 2;

						pose = 11;
						walkOffset -= 6;
						adjustShift(false);
						shiftColumns(-1);
					} else {
						steppingLeft = false;
						stepPhase = 0;
					}

				}
				if (!steppingRight) {
					if (!steppingLeft) {
						if (stepPhase == 0) {
							bodyOffsetX = 0;
							bodyOffsetY = 0;
							pose = 8;
						} else if (stepPhase == 1) {
							bodyOffsetX = 1;
							bodyOffsetY = 1;
							pose = 9;
						} else if (stepPhase == 2) {

							bodyOffsetX = 4;
							bodyOffsetY = 0;

							pose = 108;
						} else if (stepPhase == 3) {

							bodyOffsetX = 4;
							bodyOffsetY = 0;

							pose = 109;
						}

					}
				}

				stepPhase++;
				if (stepPhase > 3) {

					stepPhase = 0;
				}

			}
			if (fallen) {
				steppingLeft = false;
				steppingRight = false;
				// dx counts frames since the fall. On the second frame stepPhase restarts, so the
				// end poses begin at 0.
				if (dx++ == 1)
					stepPhase = 0;
				blinkCounter++;
				if (blinkCounter % 1 == 0) {
					if (walkOffset > walkLimit) {
						if (stepPhase == 0) {
							pose = 13;
						} else if (stepPhase == 1) {
							pose = 12;
						} else if (stepPhase == 2) {
							pose = 12;
						} else if (stepPhase >= 6) {
							pose = 12;
							fallen = false;
							stackState = 2;
							screen.setSoftKeyMode(3);
							resultMessage++;
							walking = false;
							stopMusic();
							screen.clearKeys();

						}
					}

					else if (walkOffset < -walkLimit) {
						if (stepPhase == 0) {
							pose = 113;
						}
						if (stepPhase == 1) {
							pose = 12;
						} else if (stepPhase == 2) {
							pose = 12;
						} else if (stepPhase >= 6) {
							pose = 12;
							fallen = false;
							stackState = 2;
							screen.setSoftKeyMode(3);
							resultMessage++;

							walking = false;
							stopMusic();
							screen.clearKeys();

						}
					} else {
						if (stepPhase == 0) {
							pose = 10;

						}
						if (stepPhase == 1) {
							pose = 10;
						} else if (stepPhase == 2) {
							pose = 12;
						} else if (stepPhase >= 6) {
							pose = 12;

							stackState = 2;
							screen.setSoftKeyMode(3);
							resultMessage++;

							walking = false;
							stopMusic();
							screen.clearKeys();

						}
					}
					stepPhase++;
				}
			}

			paintOverlay(graphics);
			if (fallen) {
				if (stepPhase > 2)
					pose = 12;
			}
			// Values above 100 draw images[pose - 100] through renderer. Poses 8..13 and
			// 108..113 both use slots 8..13.
			if (pose > 100) {

				renderer.drawImageClippedRight(images[pose - 100], WALKER_X + (walkOffset), WALKER_Y, 0, 62, 90);
			} else {

				graphics.drawImage(images[pose], WALKER_X + (walkOffset), WALKER_Y, Graphics.TOP | Graphics.LEFT);

			}

			flightSide = (speed % 2 == 0) ? 1 : 0;
			drawStack(graphics, fallen, blinkCounter, stepPhase);
			if (fileFlying) {

				if (!fallen) {

					if (!stackFull) {
						paintLayer(graphics, flightSide);

					}
				}
			}
			if (meterTicks >= 15) {

				metersWalked++;
				meterTicks = 0;
				if (metersWalked % 12 == 0) {

					fileFlying = true;
					blink = true;

				}
			}

			if (backgroundFrame >= 4) {
				resetCounter = 0;
				backgroundFrame = 0;

			}

			if (blinkCounter >= 4) {
				blinkCounter = 0;
			}

		} catch (Exception var5) {

		}

		if (metersWalked <= 1) {

			screen.drawText(" " + metersWalked + " Meter", (screen.screenWidth) / 2, screen.screenHeight - 24, Graphics.HCENTER | Graphics.TOP, 0);

		} else {

			screen.drawText(" " + metersWalked + " Meters", (screen.screenWidth) / 2, screen.screenHeight - 24, Graphics.HCENTER | Graphics.TOP, 0);

		}

		if (!fallen) {
			if (statusMessage == 1) {
				if (statusVariant == 0) {
					statusText = screen.texts[89];
				}
				else if (statusVariant == 1) {
					statusText = screen.texts[90];

				}

			}
			else if (statusMessage == 3) {
				if (statusVariant == 0) {
					statusText = screen.texts[91];

				}
				else if (statusVariant == 1) {
					statusText = screen.texts[92];

				}

			}
		} else {

			statusText = "";
		}
		// A status message stays for 10 frames. statusVariant then flips, so the next message of the
		// same kind uses the other text.
		if (statusMessage != 0) {
			statusTicks++;

			if (statusTicks <= 10) {
				screen.drawText(statusText,
						screen.screenWidth / 2,
						24,
						Graphics.HCENTER | Graphics.TOP, 0);

				if (statusTicks >= 10) {
					statusText = "";
					statusMessage = 0;
					statusTicks = 0;
					if (statusVariant == 0) {
						statusVariant = 1;

					} else {
						statusVariant = 0;

					}

				}
			}
		}

		// countdown before the run starts
		if (!walking) {
			statusText = " ";
			countdownTicks++;
			if (countdownTicks == 10)
				statusText = "3";
			else if (countdownTicks == 20)
				statusText = "2";
			else if (countdownTicks == 30)
				statusText = "1";
			else if (countdownTicks == 40)
				statusText = "Go";

			screen.drawText(statusText,
					screen.screenWidth / 2,
					24,
					Graphics.HCENTER | Graphics.TOP, 0);
			if (countdownTicks >= 50) {

				countdownTicks = 0;

				walking = true;
				statusText = "";
				startMusic();
				sound.playLoop(1, -1);

			}

		}

	}

	// draws the stack of files carried by the character
	public void drawStack(Graphics g, boolean scrolling, int scrollOffset, int pattern) {

		int baseFrame = 3;
		int rowStep = 0;
		int baseX = 74 + bodyOffsetX + walkOffset;
		int baseY = 100 + bodyOffsetY;
		int spread = 0;
		int drop = 0;
		if (dx <= 1) {
			pattern = 0;
		}
		if (rightShift == 0 && leftShift == 0) {
			// With no lean on either side, the offsets are zeroed and resetCounter is cleared so
			// fileSlides is recomputed on the next shift.
			for (int i = speed - 1; i >= 0; i--) {
				fileOffsets[i] = 0;
				fileSlides[i] = 0;
				resetCounter = 0;
			}
		}
		if (!scrolling) {
			int rise = 2;
			for (int i = 0; i < speed; i++) {
				int frame = i % 2 == 0 ? 4 : 0;
				g.setClip(baseX + fileOffsets[i], baseY - (i * rise + frame / 4), 24, 18);
				g.drawImage(images[14], baseX - 24 * frame + fileOffsets[i], baseY - (i * rise + frame / 4), Graphics.TOP | Graphics.LEFT);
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
				g.setClip(baseX + fileOffsets[i] + drop % speed * -side + spread * side, baseY + i * rowStep + drop, 24, 18);
				g.drawImage(images[14],
						baseX + fileOffsets[i] + drop % speed * -side + spread * side - 24 * (baseFrame + (i + 4) % 7 * side),
						baseY + i * rowStep + drop, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	// flight animation for the files
	public void paintLayer(Graphics g, int type) {

		if (backgroundFrame % 1 == 0) {
			flightStep++;
		}
		if (type == 1) {
			if (flightStep == 0) {
				pieceX = screen.screenWidth - 30;
				pieceY = 55;
				pieceFrame = 6;
			} else if (flightStep == 1) {
				pieceX = walkOffset + screen.screenWidth - 50 + ((fileOffsets[speed - 2]));
				pieceY = 55;
				pieceFrame = 5;
			} else if (flightStep == 2) {
				pieceX = walkOffset + screen.screenWidth - 60 + ((fileOffsets[speed - 2]));
				pieceY = 60;
				pieceFrame = 5;
			} else if (flightStep == 3) {
				pieceX = walkOffset + screen.screenWidth - 60 + ((fileOffsets[speed - 2]));
				pieceY = 60;
				pieceFrame = 5;
			}
		} else {
			if (flightStep == 0) {
				pieceX = 10;
				pieceY = 55;
				pieceFrame = 1;
			} else if (flightStep == 1) {
				pieceX = 30 + ((fileOffsets[speed - 2]));
				pieceY = 55;
				pieceFrame = 2;
			} else if (flightStep == 2) {
				pieceX = 40 + ((fileOffsets[speed - 2]));
				pieceY = 60;
				pieceFrame = 2;
			} else if (flightStep == 3) {
				pieceX = 40 + ((fileOffsets[speed - 2]));
				pieceY = 60;
				pieceFrame = 2;
			}
		}

		g.setClip(pieceX, pieceY - speed, 24, 18);
		g.drawImage(images[14], pieceX - 24 * pieceFrame, pieceY - speed, Graphics.TOP | Graphics.LEFT);

		// end of the trajectory
		if (flightStep == 3) {
			flightStep = 0;
			fileFlying = false;
			if (!stackFull)
				speed++;

			// Growth stops at 20 files. Setting stackFull also stops paintFrame from starting
			// further flights.
			if (speed >= 20) {
				stackFull = true;
				speed = 20;
				stackLevel = 6;
			} else {
				// Every second file raises stackLevel (at most 5) and swayFactor (at most 10).
				// This lowers the warning limits and raises shiftStep.
				if (speed % 2 == 0) {
					if (++stackLevel > 5) {
						stackLevel = 5;
					}
					swayFactor++;
					if (swayFactor >= 10)
						swayFactor = 10;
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
				applyShift(swayFactor, -1);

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
				applyShift(swayFactor, 1);
			}
			// fall motion
			for (int i = speed - 1; i >= 1; i--) {
				fileOffsets[i] = fileOffsets[i - 1];
				fileOffsets[0] = 0;
			}
		}
	}

	public void updateMove() {

		moveTimer++;
		// stackLevel serves as the level passed to pickMove.
		nextMove = pickMove(stackLevel, moveTimer);

		if (nextMove == 2) {
			if (!fileFlying && walking) {
				applyShift(swayFactor, -1);
				adjustShift(true);
			}
			nextMove = 3;

		}
		else {
			if (nextMove == 5) {
				if (!fileFlying && walking) {
					applyShift(swayFactor, 1);
					adjustShiftAlt(true);
				}
				nextMove = 3;

			}

		}
		if (moveTimer > 20) {
			moveTimer = 0;
		}

		// Leaving the ±walkLimit range ends the run. The same flag is set when the stack topples.
		if (Math.abs(walkOffset) > walkLimit && !fallen) {

			fallen = true;

			sound.playTrack(0);
		}

		if (fallen) {
			for (int i = speed - 1; i >= 0; i--) {
				fileOffsets[i] = 0;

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
					statusMessage = 1;
				shiftTotalRight += shiftStep;
			} else {
				leftShift += 6;
				barLeft += shiftStep;
			}

		}

		// swayFactor must stay above 1 or this divides by zero, and the exception ends the frame in
		// paintFrame's catch. swayFactor 3 gives a limit of 10/2*6 = 30, and swayFactor 10 gives 1*6 =
		// 6.
		if (leftShift < (10 / (swayFactor - 1)) * 6 && warning == 1) {
			warning = 0;
		} else if (rightShift > -((10 / (swayFactor - 1)) * 6) && warning == 1) {
			warning = 0;

		}
		// warning acts as a latch. statusMessage 3 is raised once when a side reaches the limit, and
		// again only after warning has been cleared above.
		if (leftShift >= (10 / (swayFactor - 1)) * 6 && warning == 0) {
			warning = 1;
			statusMessage = 3;
		} else
		if (rightShift <= -((10 / (swayFactor - 1)) * 6) && warning == 0) {
			warning = 1;
			statusMessage = 3;

		}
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
					statusMessage = 1;
				barLeft -= shiftStep;

			} else {
				rightShift -= 6;
				shiftTotalRight -= shiftStep;

			}
		}
		// This divides by swayFactor itself, not swayFactor - 1, so the same swayFactor gives a lower
		// limit than adjustShift: 3 gives 10/3*6 = 18.
		if (leftShift < (10 / swayFactor) * 6 && warning == 1) {
			warning = 0;
		} else if (rightShift > -((10 / swayFactor) * 6) && warning == 1) {
			warning = 0;

		}
		if (leftShift >= (10 / swayFactor) * 6 && warning == 0) {
			warning = 1;
			statusMessage = 3;

		} else if (rightShift <= -((10 / swayFactor) * 6) && warning == 0) {
			warning = 1;
			statusMessage = 3;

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
		// swayFactor only after this has run. The steps are 3→9, 4→14, 5→18, 6 or 7→24, and 8 or
		// more→36.
		if (swayFactor == 3) {
			shiftStep = 9;
		} else if (swayFactor == 4) {
			shiftStep = 14;
		} else if (swayFactor == 5) {
			shiftStep = 18;
		} else if (swayFactor == 6 || swayFactor == 7) {
			shiftStep = 24;
		} else if (swayFactor >= 8) {
			shiftStep = 36;
		}

		// During play each half of the bar stops at 65 px. After the fall, the half on the side
		// the walker left by is filled to 72.
		if (barLeft >= 65 && !fallen) {
			barLeft = 65;
			shiftTotalRight = 0;
		} else
		if (barLeft >= 68 || (walkOffset > 0 && fallen && shiftTotalRight >= 0)) {

			barLeft = 72;
			shiftTotalRight = 0;
		}
		if (shiftTotalRight <= -65 && !fallen) {
			barLeft = 0;
			shiftTotalRight = -65;

		} else if (shiftTotalRight <= -65 || (walkOffset < 0 && fallen && barLeft <= 0)) {
			barLeft = 0;
			shiftTotalRight = -72;
		}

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
		graphics.fillRect(90 + shiftTotalRight, 6, 0 - shiftTotalRight, 6);

	}

	public void shiftColumns(int direction) {
		resetCounter++;
		for (int i = speed - 1; i >= 0; i--) {
			if (resetCounter == 1) {
				// fileSlides is filled only on the first shift after resetCounter was cleared. swayFactor 3
				// with speed 6 gives 0,0,1,1,2,2, so higher files slide further.
				fileSlides[i] = (swayFactor * i) / speed;

			}
		}
		for (int i = speed - 1; i >= 0; i--) {
			if (direction == 0) {
				fileOffsets[i] = fileOffsets[i];

			} else {
				fileOffsets[i] = fileOffsets[i] - (fileSlides[i] * direction);
			}

		}
		for (int i = speed - 1; i >= 0; i--) {
			// fileOffsets[0] is only ever assigned 0 or changed by 0, so this compares each file's offset
			// with 15. The first file to reach it topples the stack.
			if ((Math.abs(fileOffsets[i]) - fileOffsets[0]) >= 15 && !fallen) {
				fallen = true;
				System.out.println(walkOffset);
				sound.playTrack(0);

			}
		}
		if (fallen) {
			for (int i = speed - 1; i >= 0; i--) {
				fileOffsets[i] = 0;
			}
		}

	}

	/**
	 * The swayFactor parameter hides the field. File i gets d*(swayFactor*i/speed) added, so swayFactor
	 * 3, speed 6, d 1 adds 0,0,1,1,2,2.
	 */
	public void applyShift(int swayFactor, int d) {

		resetCounter++;
		for (int i = speed - 1; i >= 0; i--) {
			if (resetCounter == 1) {
				fileSlides[i] = (swayFactor * i) / speed;
			}

			fileOffsets[i] += d * (((swayFactor * i) / speed));
		}

		for (int i = speed - 1; i >= 0; i--) {
			if ((Math.abs(fileOffsets[i]) - fileOffsets[0]) >= 15 && !fallen) {
				fallen = true;

				sound.playTrack(0);

			}
		}

		if (fallen) {
			for (int i = speed - 1; i >= 0; i--) {
				fileOffsets[i] = 0;

			}
		}

	}

	public void startRound() {

		// images is static, so later calls return here before resetRound and leave play state as
		// it was.
		if (images != null) {
			return;
		}

		images = new Image[16];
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

		resetRound();
		assetsLoaded = true;

	}
}
