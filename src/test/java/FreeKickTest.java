/*
 * Plays ten-kick rounds of the kicking game with four FIREs per kick, each waited on through
 * pressCount. A goal waits for an angle near 90, eight or more strength bars and a power of 8
 * before the last FIRE; a miss fires at 129 and then at once. After each kick the test checks the
 * target height and launch speed, then whether the goal or the miss timer started.
 */
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Field Goal Kick (currentMode 4): ten kicks of a paper ball at the face. */
public class FreeKickTest extends Emulator {
    static findTrack game;
    /**
     * Face positions seen before each kick, to show that it moves.
     */
    static Set<String> faces = new HashSet<>();

    /**
     * One kick: angle, height and power each fixed by a FIRE. A goal is aimed near 90 with 7..9
     * strength bars and power 10, which lands in the face's box wherever it stands.
     */
    static void kick(boolean goal) {
        waitFor(10000, () -> game.pressCount == 1 && game.aiming && !game.thrown);
        faces.add(game.cameraX2 + "," + game.cursorY);
        if (goal) {
            waitFor(5000, () -> game.angle >= 87 && game.angle <= 96);
            fire(() -> game.pressCount == 2);
            assertTrue(game.choosingStrength && !game.aiming);
            waitFor(5000, () -> game.strengthBars >= 8);
            fire(() -> game.pressCount == 3);
            assertTrue(game.choosingSwing && !game.choosingStrength);
            waitFor(5000, () -> game.powerLevel == 8 && game.swingCounter < 10);
        } else {
            waitFor(5000, () -> game.angle == 129);
            fire(() -> game.pressCount == 2);
            fire(() -> game.pressCount == 3);
        }
        fire(() -> game.pressCount == 4);
        assertTrue(game.thrown);
        int power = game.powerLevel, bars = game.strengthBars;
        // Power 0 aims at height 90; otherwise 4 per level, so 10 gives 40.
        assertEquals(power == 0 ? 90 : power * 4, game.targetHeight);
        if (goal) {
            assertEquals(10, power);
            // 8 bars give 350 + 512 = 862; the speed may also be 100 lower.
            int speed = 350 + (bars << 6);
            assertTrue(speed + " from 10 * 35 + bars * 64, " + game.speed, game.speed == speed || game.speed == speed - 100);
        }
        waitFor(10000, () -> game.goalTimer > 0 || game.missTimer > 0);
        assertEquals(goal, game.goalTimer > 0);
        assertEquals(!goal, game.missTimer > 0);
    }

    @Test
    public void tenKicksScoreGoalsAndMissesThenContinueOrEnterTheScore() {
        game = startGame(4);
        // Ten misses end the round on the continue prompt, where SOFT_LEFT plays again.
        for (int i = 0; i < 10; i++)
            kick(false);
        waitFor(5000, () -> game.screen.softKeyMode == 3);
        pressUntil(SOFT_LEFT, () -> game.screen.softKeyMode == 0);

        for (int i = 0; i < 10; i++)
            kick(i < 3);
        assertTrue("the face moves between kicks", faces.size() > 1);
        waitFor(5000, () -> game.screen.softKeyMode == 3);
        // Three goals of 10 score 30, which places at column 3 of row 4; SOFT_RIGHT opens name
        // entry there and FIRE saves it.
        pressUntil(SOFT_RIGHT, () -> game.screen.softKeyMode == 5);
        assertEquals("three goals of 10 enter the row", 30, findTrack.bestScores[4][3]);
        assertEquals(3, game.editColumn);
        pressUntil(FIRE, () -> game.screen.menuPage == -1);
        assertEquals(-1, game.editColumn);
    }
}
