import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet once per test JVM in MicroEmulator's headless host and drives its keys. */
public class Emulator {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    /** -6 sets keyStates[GameScreen.rightSoftKeyCode] (Select, Yes), -7 the left one (Back, No, Pause). */
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static findTrack game;

    public static synchronized findTrack start() {
        if (game == null) {
            System.setProperty("java.awt.headless", "true");
            new Thread(() -> Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                    "--resizableDevice", "176", "208", "findTrack" })).start();
            waitFor(30000, () -> MIDletBridge.getCurrentMIDlet() instanceof findTrack);
            game = (findTrack) MIDletBridge.getCurrentMIDlet();
        }
        return game;
    }

    /** From the start, through the menu, the game list and both instruction pages into game row. */
    public static findTrack startGame(int row) {
        findTrack game = start();
        waitFor(60000, () -> game.screen.menuPage == -1 && game.screen.softKeyMode == 1);
        pressUntil(SOFT_LEFT, () -> game.screen.menuPage == 1);
        for (int r = 1; r <= row; r++) {
            final int next = r;
            pressUntil(DOWN, () -> game.menuSelection == next);
        }
        pressUntil(FIRE, () -> game.screen.menuPage == -10);
        pressUntil(FIRE, () -> game.screen.menuPage == -11);
        pressUntil(FIRE, () -> game.screen.menuPage == 29);
        // the game has started once it sets its own soft keys (the chair race starts on its taunt)
        waitFor(10000, () -> game.screen.softKeyMode != 4 || row == 1 && game.gameState == 14);
        return game;
    }

    /** A MIDlet of its own, not started, for the rules its methods hold. */
    public static findTrack fresh() {
        start();
        Graphics live = ScrollingTileMap.screenGraphics;
        findTrack f = new findTrack();
        ScrollingTileMap.screenGraphics = live;
        return f;
    }

    /** Calls a method of findTrack by name, private ones included. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        for (Method m : findTrack.class.getDeclaredMethods())
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        throw new NoSuchMethodException(name);
    }

    /** Holds FIRE until the game thread has seen it. */
    public static void fire(BooleanSupplier seen) {
        game.screen.keyPressed(FIRE);
        waitFor(3000, seen);
        game.screen.keyReleased(FIRE);
    }

    /** Waits until the condition holds; fails the test after timeoutMs. */
    public static void waitFor(long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out after " + timeoutMs + " ms");
            sleep(5);
        }
    }

    /** Presses and releases a key, as a user would, holding it for a frame or two. */
    public static void press(int keyCode) {
        game.screen.keyPressed(keyCode);
        sleep(60);
        game.screen.keyReleased(keyCode);
        sleep(30);
    }

    /**
     * Presses a key until the condition holds: a loop may clear a press that lands between its key
     * checks and its clearKeys, as it does for a user.
     */
    public static void pressUntil(int keyCode, BooleanSupplier condition) {
        for (int i = 0; i < 5 && !condition.getAsBoolean(); i++) {
            press(keyCode);
            long end = System.currentTimeMillis() + 500;
            while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
                sleep(5);
        }
        if (!condition.getAsBoolean())
            throw new AssertionError("key " + keyCode + " had no effect");
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
