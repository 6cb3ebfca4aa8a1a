/*
 * Plays one Paper War game through the live MIDlet. It picks the second player, fights until ten
 * hits on the player end the round, replays, then waits for the boss and ends the game back on the
 * main menu. Effects is built for mode 3, and its count tallies events by the indices in the
 * constants. battle keeps the player throwing until the soft-key mode leaves 0 (play) or time runs
 * out.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Paper War (currentMode 3): a paper-ball battle across the department bay. */
public class PaperWarTest extends Emulator {

    /**
     * Indices passed to effects.count.
     */
    static final int BOSS = 2, HIT = 3, MISS = 5, PLAYER_HIT = 8;
    static findTrack game;
    static Effects effects;

    /** Throws at the targets in turn; stays still while the boss walks across. */
    static void battle(long untilMs) {
        // Three presses in four are FIRE and every fourth (i = 3, 7, 11 ...) is LEFT. A rise in
        // the BOSS count makes it wait 10 s without pressing.
        int bossSeen = effects.count(BOSS);
        for (int i = 0; game.screen.softKeyMode == 0 && System.currentTimeMillis() < untilMs; i++) {
            if (effects.count(BOSS) > bossSeen) {
                bossSeen = effects.count(BOSS);
                sleep(10000); // until he has walked past
                continue;
            }
            press(i % 4 == 3 ? LEFT : FIRE);
            sleep(150);
        }
    }

    @Test
    public void chooseAPlayerThrowTakeTenHitsReplayThenGetFiredByTheBoss() {
        game = startGame(3);
        assertEquals("choose male or female", 1, game.screen.softKeyMode);
        effects = new Effects(game, 3);
        // Row 1 picks the second player, and two FIREs pass modes 4 and 0.
        pressUntil(DOWN, () -> game.menuSelection == 1);
        pressUntil(FIRE, () -> game.screen.softKeyMode == 4);
        pressUntil(FIRE, () -> game.screen.softKeyMode == 0);
        int[] pixel = new int[1];
        game.renderer.spriteFrames[0].getRGB(pixel, 0, 1, 0, 0, 1, 1);
        // The mask drops the alpha byte, and the colour identifies the chosen sprite sheet.
        assertEquals("player_girl.png", 0x28A028, pixel[0] & 0xFFFFFF);

        battle(System.currentTimeMillis() + 120000);
        assertEquals("ten hits end the round", 3, game.screen.softKeyMode);
        assertEquals(10, effects.count(PLAYER_HIT));
        assertTrue("hits on winding-up or throwing targets", effects.count(HIT) > 0);
        assertTrue("throws at idle targets and return balls miss", effects.count(MISS) > 0);

        pressUntil(SOFT_LEFT, () -> game.screen.softKeyMode == 0);
        // The total of landed throws before the replay, to show that the replay keeps producing
        // them.
        int landed = effects.count(HIT) + effects.count(MISS) + effects.count(PLAYER_HIT);
        battle(System.currentTimeMillis() + 3000);
        assertEquals("the replay plays on", 0, game.screen.softKeyMode);
        assertTrue(effects.count(HIT) + effects.count(MISS) + effects.count(PLAYER_HIT) > landed);

        int boss = effects.count(BOSS);
        waitFor(40000, () -> effects.count(BOSS) > boss);
        sleep(3000);
        assertEquals(0, game.screen.softKeyMode);
        pressUntil(FIRE, () -> game.screen.softKeyMode == 3);
        assertEquals("still in Paper War", 3, findTrack.currentMode);
        assertEquals(29, game.screen.menuPage);
        pressUntil(SOFT_RIGHT, () -> game.screen.softKeyMode != 3);
        // The end may first ask to save (mode 5); FIRE then leads on to mode 1.
        if (game.screen.softKeyMode == 5)
            pressUntil(FIRE, () -> game.screen.softKeyMode == 1);
        waitFor(3000, () -> game.screen.menuPage == -1);
    }
}
