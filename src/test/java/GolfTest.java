import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Putt putt golf (currentMode 2): ten holes of table golf. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GolfTest extends Emulator {

    static final int APPLAUSE = 0, HOLED = 2, OUT_OF_BOUNDS = 3, SHOT = 4;

    /** A MIDlet of its own, not started, with the sine table the golf loop loads. */
    static findTrack golfer() throws Exception {
        findTrack f = fresh();
        Field sin = findTrack.class.getDeclaredField("sinTable");
        sin.setAccessible(true);
        sin.set(null, GameScreen.readShorts(new DataInputStream(GolfTest.class.getResourceAsStream("/sin")), 91));
        return f;
    }

    @Test
    public void a_isqrtAndAngleToGiveTheValuesInTheirComments() throws Exception {
        findTrack f = golfer();
        assertEquals(7, call(null, "isqrt", 50L));
        assertEquals(32767, call(null, "isqrt", 32767L * 32767L));
        assertEquals(32767, call(null, "isqrt", 40000L * 40000L));
        assertEquals(270, f.angleTo(0, 5));
        assertEquals(90, f.angleTo(0, -5));
        assertEquals(0, f.angleTo(5, 0));
        assertEquals(180, f.angleTo(-5, 0));
        assertEquals(45, f.angleTo(100, -100));
        assertEquals(135, f.angleTo(-100, -100));
        assertEquals(225, f.angleTo(-100, 100));
        assertEquals(315, f.angleTo(100, 100));
    }

    @Test
    public void b_reflectAngleMirrorsOffEachEdge() throws Exception {
        findTrack f = golfer();
        // a 176 x 208 screen; x, y and the move in 1/256 px
        Object[] left = { 256, 100 << 8, -512, 0, 150, 0, 0, 176, 208 };
        assertEquals(30, call(f, "reflectAngle", left));
        left[4] = 210;
        assertEquals(330, call(f, "reflectAngle", left));
        assertEquals(150, call(f, "reflectAngle", 175 << 8, 100 << 8, 512, 0, 30, 0, 0, 176, 208));
        assertEquals(270, call(f, "reflectAngle", 88 << 8, 256, 0, -512, 90, 0, 0, 176, 208));
        assertEquals(90, call(f, "reflectAngle", 88 << 8, 207 << 8, 0, 512, 270, 0, 0, 176, 208));
        assertEquals("inside, no change", 45, call(f, "reflectAngle", 88 << 8, 100 << 8, 512, -512, 45, 0, 0, 176, 208));
    }

    @Test
    public void c_boundAngleTurnsTheBallOffAColliderOrByItsFixedDeflection() throws Exception {
        findTrack f = golfer();
        // moving right (0) onto a point straight ahead: the heading comes back as 0, which the
        // loop turns by 180 into a straight bounce back
        assertEquals(0, call(f, "boundAngle", 0, 0, 0, 512, 10 << 8, 0, -1));
        assertEquals(150, call(f, "boundAngle", 0, 0, 30, 512, 10 << 8, 0, 0));
    }

    @Test
    public void z_playTenHolesOutOfBoundsOnceThenContinue() {
        findTrack game = startGame(2);
        Effects effects = new Effects(game, 2);
        sleep(200);

        // hole 1: turn the aim away and shoot off the screen, then hole it from the start
        game.screen.keyPressed(LEFT);
        sleep(600);
        game.screen.keyReleased(LEFT);
        shoot(effects, 25);
        waitFor(5000, () -> effects.played.contains(OUT_OF_BOUNDS));
        sleep(3500); // the out-of-bounds image, then aiming at the goal again
        for (int hole = 1; hole <= 10; hole++) {
            int before = effects.count(HOLED);
            shoot(effects, 18);
            waitFor(8000, () -> effects.count(HOLED) == before + 1);
            assertTrue("the ball rolls at 45 ms a tick", effects.at[HOLED] - effects.at[SHOT] > 300);
            waitFor(8000, () -> game.screen.softKeyMode == 4);
            assertEquals(hole, effects.count(APPLAUSE));
            if (hole < 10)
                pressUntil(FIRE, () -> game.screen.softKeyMode == 0);
        }
        pressUntil(FIRE, () -> game.screen.softKeyMode == 3);
        pressUntil(SOFT_LEFT, () -> game.screen.softKeyMode == 0);
    }

    /** FIRE starts the power meter; FIRE after ticks meter ticks shoots. */
    static void shoot(Effects effects, int ticks) {
        int shots = effects.count(SHOT);
        for (int i = 0; i < 3 && effects.count(SHOT) == shots; i++) {
            press(FIRE);
            sleep(ticks * 45 - 90);
            press(FIRE);
            sleep(300);
        }
        assertEquals(shots + 1, effects.count(SHOT));
    }
}
