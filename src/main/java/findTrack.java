import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class findTrack extends MIDlet implements Runnable {
    public static int STATE_START = 0;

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

    public static int currentMode = findTrack.DIR_DOWN;

    public Player musicPlayer;

    public int[][] grid;

    public MusicPlayer sound;

    public byte[][] CROSS_TABLE = { { 1, 3, 3 }, { 3, 1, 3 }, { 3, 3, 1 } };

    public byte[][] DIAG_TABLE = { { 1, 4, 4 }, { 4, 1, 4 }, { 4, 4, 1 } };

    public byte[][] ROW_TABLE = { { 1, 3, 3 }, { 3, 1, 3 }, { 4, 3, 1 } };

    public byte[][] TURN_TABLE = { { 0, 0, 1, 2, 3, 4 }, { 0, 0, 1, 1, 3, 2 }, { 0, 0, 1, 2, 1, 4 } };

    public byte[][] BOUNCE_TABLE = { { 0, 0, 1, 1, 1, 1 }, { 0, 0, 2, 1, 2, 1 }, { 0, 0, 3, 3, 1, 3 } };

    public long[] frameTimes;

    public long[][] bestTimes;

    public long startTime;

    public long endTime;

    public int[][] currentTrack;

    public int[][][] frames;

    public int[] counters;

    public int gameState;

    public int difficulty;

    public int[][] dirOffsets;

    public int lapsTotal = 2;

    public int lastKey = -1;

    public int musicOn2 = 1;

    public int musicOn = 0;

    public int hintsOn = 0;

    public boolean running2 = true;

    public GameScreen screen;

    public boolean running = false;

    public long elapsedTime;

    public int angle = 233;

    public int energy;

    public Thread gameThread;

    public ScrollingTileMap renderer = null;

    public int editColumn = -1;

    public static int[][] bestScores;

    public static String[][] cellLabels;

    public static String[] labels = { "chair" };

    public static Image[] images;

    public int cameraX2 = 110;

    public int cursorY = 365;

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

    public short shadowOffset = 0;

    public int ammo = 0;

    public int meterWidth = 0;

    public short roundTicks = 0;

    public int hitCount = 0;

    public int bonusCount = 0;

    public int ballX;

    public int ballY;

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

    public boolean facingLeft;

    public Random random2;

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

    public boolean aiming;

    public boolean launched;

    public boolean sound2;

    public byte bounceCount;

    public int delay;

    public int animStep;

    public int tickCount;

    public int scale;

    public int spacing;

    public int pointerX;

    public int tick;

    public int dx;

    public int dy;

    public boolean assetsLoaded;

    public int goalIndex;

    public String statusText;

    public int row;

    public int phaseIndex;

    public boolean started;

    public int textX;

    public int textY;

    public int textWidth;

    public int textHeight;

    public boolean blink;

    public int frameCount;

    public int targetScore;

    public int bestScore;

    public int timeLimit;

    public final int TOP_BOUND;

    public final int RIGHT_BOUND;

    public int BOTTOM_BOUND;

    public int LEFT_BOUND;

    public int cursor;

    public int cursorStep;

    public boolean kickedLeft;

    public boolean kickedRight;

    public int fade;

    public boolean goalScored;

    public int bombs;

    public int chain;

    public int cooldown;

    public int ammoReserve;

    public int extraLives;

    public final int TILE_W;

    public final int TILE_H;

    public final int COLS;

    public final int ROWS;

    public Random randA;

    public Random random;

    public int speed;

    public int spawnCount;

    public int trailLength;

    public boolean inverted;

    public int pieceStep;

    public int pieceX;

    public int cameraOffsetX;

    public int pieceOffset;

    public Random randC;

    public int[] xs;

    public int[] ys;

    public int moveTimer;

    public int difficultyLevel;

    public int level;

    public int nextMove;

    public int leftShift;

    public int rightShift;

    public int hits2;

    public int stars;

    public int coins;

    public int barLeft;

    public int animFrame;

    public int safeMoveA;

    public int safeMoveB;

    public int resetCounter;

    public boolean moving;

    public int flag;

    // fixed-point collision response against a point at (bX, bY); returns the new heading in degrees
    private int boundAngle(int objectX, int objectY, int angle, int thr, int bX, int bY, int action) {
        // The heading is split into a velocity of magnitude thr/2: sinScaled gives the x part and
        // cosScaled the y part, both scaled by 10000, which the division removes.
        long nx1 = sinScaled(angle) * (thr >> 1) / 10000;
        long ny1 = cosScaled(angle) * (thr >> 1) / 10000;
        long nx2 = 0L;
        long ny2 = 0L;
        long abx = objectX - bX;
        long aby = objectY - bY;
        // objectX, objectY must differ from bX, bY: a zero dist makes the long divisions below
        // throw ArithmeticException.
        long dist = isqrt(abx * abx + aby * aby);
        // Shift binds looser than minus, so this is (bX - objectX) << 8, one part of the unit
        // normal from object to point in 8.8 fixed point.
        long ddx = (bX - objectX << 8) / dist;
        long ddy = (bY - objectY << 8) / dist;
        // tx is the velocity along the normal and tx2 the part across it; nx2 and ny2 are zero, so
        // ty and ty2 are always 0.
        long tx = nx1 * ddx + ny1 * ddy >> 8;
        long ty = nx2 * ddx + ny2 * ddy >> 8;
        long tx2 = nx1 * ddy - ny1 * ddx >> 8;
        long ty2 = nx2 * ddy - ny2 * ddx >> 8;
        long ytx = 25L;
        long yty = 0L;
        long diff = ty - tx;
        int scale = 10;
        // With ytx 25, yty 0 and scale 10 these reduce to ntx1 = -tx/2 and nty1 = tx/2; for tx 40
        // that is -20 and 20.
        long ntx1 = (yty + scale * ytx * diff / 10L) / (ytx << 1);
        long nty1 = (yty - scale * ytx * diff / 10L) / (ytx << 1);
        long rx1 = ntx1 * ddx + tx2 * ddy >> 8;
        long ry1 = nty1 * ddx + ty2 * ddy >> 8;
        long rx2 = ntx1 * ddy - tx2 * ddx >> 8;
        // Because ty2 is 0, the vector passed to angleTo is nty1 times the normal.
        int nAngle = angleTo(ry1, nty1 * ddy - ty2 * ddx >> 8);

        // A non -1 action replaces the computed heading with a mirror about that angle; action 0
        // and angle 30 give (720 - 30 + 180) % 360 = 150. Java's % keeps the sign, so the result
        // is negative when angle exceeds 2 * (360 - action) + 180.
        if (action != -1) {
            nAngle = (2 * (360 - action) - angle + 180) % 360;
        }

        return nAngle;
    }

    // angle in degrees of the vector (x, y); 370 if none is found
    public final int angleTo(long x, long y) {
        // Angles grow counter-clockwise with y pointing down, so positive y maps to 270 and
        // negative y to 90.
        if (x == 0L) {
            return (y > 0L) ? 270 : 90;
        }
        if (y == 0L) {
            return (x > 0L) ? 0 : 180;
        }

        long res = isqrt(x * x + y * y);
        long nx = Math.abs(x);

        // Finds the first whole degree where |x| exceeds length * sinTable[90 - ang] / 10000, then
        // picks the quadrant from the signs of x and y; 370 is returned if no step matches.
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
        // b starts at 2^14, so the result never exceeds 32767 and candidate * candidate stays
        // inside int range; any value from 32767² up returns 32767. isqrt(50) is 7.
        int result = 0;
        for (int b = 16384; b != 0; b >>= 1) {
            int candidate = result | b;
            if (candidate * candidate <= value) {
                result = candidate;
            }
        }
        return result;
    }

    public void showScreen(int mode) {
        try {
            // The old player is dropped and collected before the new one is created, so both are
            // never held at once.
            musicPlayer = null;
            System.gc();
            // Loads "/" + mode + ".mid", so mode 2 reads /2.mid. On any failure the exception is
            // swallowed and musicPlayer stays null.
            musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/" + mode + ".mid"), "audio/midi");
            musicPlayer.realize();
        } catch (Exception ex) {
        }
    }

    public void stopMusic() {
        // Only acts while musicOn2 is 1; deallocate releases the player's resources after stop.
        if (musicOn2 == 1) {
            try {
                if (musicPlayer != null) {
                    musicPlayer.stop();
                    musicPlayer.deallocate();
                }
            } catch (Exception ex) {
            }
        }
    }

    public void resetState() {
        if (musicOn2 == 1 && musicOn == 0) {
            try {
                // The old player is stopped before showScreen replaces it. If loading failed,
                // setLoopCount throws on the null player, the catch swallows it and music stays
                // off.
                stopMusic();
                showScreen(currentMode);
                // A loop count of -1 repeats the MIDI without end.
                musicPlayer.setLoopCount(-1);
                musicPlayer.start();
            } catch (Exception ex) {
            }
        }
    }

    public findTrack() {
        // Shift binds looser than minus, so this is (screenWidth - 20) << 7, while ballY below
        // uses << 8.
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
        random2 = new Random();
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
        tickCount = 0;
        scale = 1;
        spacing = 10;
        pointerX = 0;
        tick = 0;
        dx = 0;
        dy = 0;
        assetsLoaded = false;
        goalIndex = 0;
        statusText = " ";
        row = 0;
        phaseIndex = -1;
        started = false;
        textX = 44;
        textY = 63;
        textWidth = 118;
        textHeight = 99;
        blink = false;
        frameCount = 0;
        targetScore = 0;
        bestScore = 0;
        timeLimit = 60;
        TOP_BOUND = 62;
        RIGHT_BOUND = 90;
        BOTTOM_BOUND = 57;
        LEFT_BOUND = 80;
        cursor = 0;
        cursorStep = 8;
        kickedLeft = false;
        kickedRight = false;
        fade = 0;
        goalScored = false;
        bombs = 0;
        chain = 0;
        cooldown = 0;
        ammoReserve = 0;
        extraLives = 0;
        TILE_W = 24;
        TILE_H = 18;
        COLS = 74;
        ROWS = 100;
        randA = new Random();
        random = new Random();
        speed = 6;
        spawnCount = 0;
        trailLength = 0;
        inverted = false;
        pieceStep = 0;
        pieceX = 0;
        cameraOffsetX = 0;
        pieceOffset = 0;
        randC = new Random();
        xs = new int[25];
        ys = new int[25];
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
        moving = false;
        flag = 0;
        // The screen must exist before the renderer, which takes it, and the back buffer is
        // created before anything draws.
        screen = new GameScreen(this);
        short width = (short) GameScreen.screenWidth;
        renderer = new ScrollingTileMap(width, (short) GameScreen.screenHeight, screen);
        renderer.createBackBuffer();
        renderer.spareByte1 = 20;
        renderer.spareByte2 = 20;
        gameThread = new Thread(this);
    }

    public void startApp() throws MIDletStateChangeException {
        // startApp runs again after every resume; the running check keeps the thread from being
        // started twice, which would throw IllegalThreadStateException.
        if (!running)
            gameThread.start();
        Display.getDisplay(this).setCurrent(this.screen);
        running = true;
    }

    public void destroyApp(boolean cond) {
        // Records are written before running is cleared and the MIDlet reports itself destroyed.
        persistRecords((byte) 1);

        running = false;
        gameThread = null;
        notifyDestroyed();
    }

    // bounces the heading off the edges of a rectangle given in tile units
    private int reflectAngle(int x, int y, int dx, int dy, int a, int objectX, int objectY, int objectW,
            int objectH) {
        // x, y, dx and dy are in 1/256 units; the rectangle is shifted by 8 to match, and pad 768
        // is 3 whole units.
        int pad = 768;
        int px = objectX << 8;
        int py = objectY << 8;
        int pw = objectW << 8;
        int ph = objectH << 8;

        // The edges are tested in else-if order, so a corner hit only flips the horizontal part.
        if (x + dx <= px) {
            if (dx < 0) {
                // Mirrors about the vertical: 150 becomes 30 and 210 becomes 330.
                if (a < 180) {
                    a = Math.abs(180 - a);
                } else {
                    a = 270 + (270 - a);
                }
                int snap = px - (x + pad);
            }
        } else if (x + pad + dx >= px + pw) {
            if (dx > 0) {
                if (a < 90) {
                    a = 90 + (90 - a);
                } else {
                    a = 270 + (270 - a);
                }
                int snap = px + pw - (x - pad);
            }
        } else if (y + dy <= py) {
            if (dy < 0) {
                // Mirrors about the horizontal: 90 becomes 270. An angle of 0 becomes 360, which
                // sinScaled and cosScaled reduce by % 360.
                a = Math.abs(360 - a);
                int snap = py - (y + pad);
            }
        } else if (y + pad + dy >= py + ph && dy > 0) {
            a = Math.abs(360 - a);
            int snap = py + ph - (y - pad);
        }

        return a;
    }

    // cosine-like lookup scaled by 10000
    public static final int sinScaled(int i) {
        // i must be non-negative: a negative i keeps its sign through %, lands in the first branch
        // and indexes above 90.
        int a = i % 360;

        if (a <= 90) {
            // sinTable[90 - a] makes this the cosine of a, not the sine.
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
        int a = i % 360;

        // Every branch yields minus the sine of a, so y grows downward; 90 gives -sinTable[90].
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

    public void resetBall() {
        roundTicks = 0;
        ballLost = false;
        dropY = 71;
        phase = 1;
        fireCooldown = 0;
        shadowOffset = 0;
        hit = false;
        bestTime = 0;
        ballX = GameScreen.screenWidth / 2 - 35 << 8;
        ballY = GameScreen.screenHeight - 45 << 8;
        ballState = 0;
        angle = 90;
        kills = 0;
        ammo = 0;
        meterWidth = 0;
        blinkCounter = 0;
        misses = 0;
        // The range is 5..9, except that Math.abs leaves Integer.MIN_VALUE negative and that
        // single draw gives 2.
        cameraX2 = 5 + Math.abs(random2.nextInt()) % 5;
        cursorY = Math.abs(random2.nextInt()) % 3;
        attemptCount = 0;
        missedShots = 0;
        alive = true;
    }

    public void spawnTarget() {
        // shade follows the facing from the previous spawn, because facingLeft is drawn again only
        // at the end of this method.
        if (facingLeft) {
            shade = 128;
        } else {
            shade = 0;
        }
        frameIndex = 0;
        hudX = (GameScreen.screenWidth - 7 << 7) + 19;
        hudY = (GameScreen.screenHeight - 15 << 8) + 18;
        aiming = true;
        launched = false;
        pulse = 0;
        // 1..10, with the same Math.abs exception for Integer.MIN_VALUE.
        bulletCount = 1 + Math.abs(random2.nextInt()) % 10;
        floorScore = 0;
        scrollSpeed = 0;
        angle = 90;
        bestTime = 0;
        ballState = 0;
        ballX = GameScreen.screenWidth - 20 << 7;
        ballY = GameScreen.screenHeight - 15 << 8;
        facingLeft = random2.nextInt() % 2 == 0;
        bounceCount = 0;
    }

    public void pollInput() {
    }

    // clears the back buffer and draws the header image centred at the top
    private void updateBall() {
        // The clip is reset first so the fill covers the whole screen whatever clip was left by
        // earlier drawing.
        ScrollingTileMap.screenGraphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        ScrollingTileMap.screenGraphics.setColor(16624417);
        ScrollingTileMap.screenGraphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        // Anchor 17 is HCENTER | TOP, so the image is centred on x and its top sits at y 1.
        ScrollingTileMap.screenGraphics.drawImage(GameScreen.patchImage, GameScreen.screenWidth >> 1, 1, 17);
    }
}
