/*
 * Plays the throwing game through emulated keys, setting wind and facing directly on the running
 * MIDlet so each throw is repeatable. throwAt waits for a new tick and a ball being aimed, fixes
 * the wind, then fires when the swinging arrow shows the wanted angle; nextBall waits for the
 * following ball. Tests run in name order and share the static game, so c_ goes on with the game
 * b_ started.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Wasteketball (currentMode 0): throw the paper ball into the bin against the fan's wind. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DunkTest extends Emulator {
    static findTrack game;

    /** Sets the wind of the ball being aimed, then throws it when the swinging arrow shows angle. */
    static void throwAt(int angle, int wind, boolean fromLeft) {
        int tick = game.frameTick;
        waitFor(5000, () -> game.frameTick != tick);
        // frameTick above 0 means the clock has started; wind and facing are set only while the
        // ball is aimed and not yet launched.
        waitFor(20000, () -> game.aimingShot && !game.launched && game.frameTick > 0);
        game.windStrength = wind;
        game.facingLeft = fromLeft;
        waitFor(5000, () -> game.angle == angle);
        fire(() -> game.launched);
    }

    static void nextBall() {
        waitFor(20000, () -> game.aimingShot && !game.launched);
    }

    @Test
    public void a_throwScoresABasketMissesAndTheClockRunsOutToContinue() {
        game = startGame(0);
        assertEquals(0, findTrack.currentMode);
        waitFor(5000, () -> game.aimingShot && game.frameTick > 0);
        // Each game starts with a wind of 1 to 10 and minutesLeft at 2.
        assertTrue(game.windStrength >= 1 && game.windStrength <= 10);
        assertEquals(2, game.minutesLeft);

        int tick0 = game.frameTick;
        int lowest = 999, highest = 0;
        // Samples for 1.5 s: 15 to 45 ticks is 10 to 30 a second, and the arrow's range must reach
        // both sides of 90.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; sleep(2)) {
            lowest = Math.min(lowest, game.angle);
            highest = Math.max(highest, game.angle);
        }
        int ticks = game.frameTick - tick0;
        assertTrue("about 22 ticks a second, not " + ticks / 1.5, ticks >= 15 && ticks <= 45);
        assertTrue("the arrow swings around 90: " + lowest + ".." + highest, lowest < 90 && highest > 90);

        throwAt(90, 1, false);
        assertEquals("wind from the right bends 90 to 88", 88, game.angle);
        int inFlight = game.frameTick;
        sleep(150);
        int speed = game.speed;
        // A second FIRE while the ball flies is only counted as a press.
        fire(() -> game.launchPresses == 2);
        assertTrue("a second FIRE throws nothing", game.speed <= speed);
        // frameTick stands still while the ball is in flight, so the clock does not run.
        assertEquals("the clock waits for the throw", inFlight, game.frameTick);
        // A basket scores 3.
        waitFor(10000, () -> game.score == 3);
        nextBall();

        throwAt(132, 1, false);
        waitFor(5000, () -> !game.launched);
        assertEquals(3, game.score);

        // One second left ends the game; softKeyMode 3 is the continue prompt, where SOFT_LEFT
        // replays from score 0.
        game.minutesLeft = 0;
        game.secondsLeft = 1;
        waitFor(10000, () -> game.screen.softKeyMode == 3);
        pressUntil(SOFT_LEFT, () -> game.score == 0);
        assertEquals("replays from 3:00", 2, game.minutesLeft);
        assertEquals(0, game.screen.softKeyMode);

        game.minutesLeft = 0;
        game.secondsLeft = 1;
        waitFor(10000, () -> game.screen.softKeyMode == 3);
        // SOFT_RIGHT goes to the menu; a score of 0 enters no row, so the top stays the default
        // 60.
        pressUntil(SOFT_RIGHT, () -> game.screen.menuPage == -1);
        assertEquals(60, findTrack.bestScores[0][0]);
    }

    @Test
    public void b_launchSpeedFollowsTheAngleAndWindFromTheLeftBendsUp() {
        game = startGame(0);
        // From the left, a wind of 5 raises 69 by 10, to 79.
        throwAt(69, 5, true);
        assertEquals(79, game.angle);
        // Either value is accepted, the second 100 below the first.
        assertTrue("1024 + 21 * 6 at launch, " + game.speed, game.speed == 1150 || game.speed == 1050);
        waitFor(10000, () -> game.score == 3);
        nextBall();

        // 97 less 2 for the wind is 95, inside the 81..99 band.
        throwAt(97, 1, false);
        assertTrue("1144 for 81..99, " + game.speed, game.speed == 1144 || game.speed == 1044);
        waitFor(10000, () -> game.score == 6);
    }

    @Test
    public void c_aMissBouncesOnceOffTheFloorAndScoresNothing() {
        nextBall();
        int score = game.score;
        throwAt(48, 1, false);
        boolean bounced = false;
        while (game.launched) {
            // The bounce shows as airborne 1, speed 150 and the angle turned to 45 or 135.
            bounced |= game.airborne == 1 && game.speed == 150 && (game.angle == 45 || game.angle == 135);
            sleep(1);
        }
        assertTrue("one bounce off the floor", bounced);
        assertEquals(score, game.score);
    }
}
