/*
 * Checks the stack game (mode 5), first through the live MIDlet and then through unstarted
 * MIDlets. The live tests wait out the countdown, keep the stack balanced for at least 12 meters,
 * topple it and retry. walker builds a fresh MIDlet with a MusicPlayer and a reset round, so that
 * pickMove, applyShift, shiftColumns and adjustShift can be called directly and their results
 * checked field by field.
 */
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Stack o files (currentMode 5): keep the stack of files balanced while walking. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StackTest extends Emulator {
    static findTrack game;

    /** Waits through the countdown, collecting the labels it shows. */
    static Set<String> countdown() {
        // Polls every 2 ms so that each short-lived countdown label is caught before walking
        // starts.
        Set<String> shown = new HashSet<>();
        assertFalse(game.walking);
        while (!game.walking) {
            shown.add(game.statusText);
            sleep(2);
        }
        return shown;
    }

    /** Steps right until the walker leaves the range or the stack topples, then waits for the result. */
    static void topple() {
        // Keeps stepping right every 200 ms while stackState is 1, then expects the result screen
        // (mode 3).
        while (game.stackState == 1) {
            press(RIGHT);
            sleep(200);
        }
        assertEquals(3, game.screen.softKeyMode);
    }

    @Test
    public void a_walkCountsMetersStacksFilesWarnsAndTopples() {
        game = startGame(5);
        long t0 = System.currentTimeMillis();
        Set<String> shown = countdown();
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("3", "2", "1", "Go")));
        // 50 ticks of 45 ms come to 2250 ms, and the check only asks for more than 1500.
        assertTrue("the countdown is 50 ticks of 45 ms", System.currentTimeMillis() - t0 > 1500);

        // steps against the lean keep the stack upright, with a warning each time it is
        Set<String> warnings = new HashSet<>();
        boolean leaned = false;
        int files = game.speed;
        // Runs for at most 60 s. It stops once a file has been added and a warning seen, or when
        // the stack falls; speed holds the file count here.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end
                && (game.speed == files || warnings.isEmpty()) && !game.fallen; sleep(2)) {
            // Single-character countdown labels are skipped, so only longer status texts count as
            // warnings.
            if (game.statusText != null && game.statusText.length() > 1)
                warnings.add(game.statusText);
            if (game.leftShift != 0 || game.rightShift != 0) {
                leaned = true;
                // Steps against the lean (LEFT when rightShift is negative) and waits for the step
                // to finish before reading the shifts again.
                press(game.rightShift < 0 ? LEFT : RIGHT);
                waitFor(1000, () -> !game.steppingLeft && !game.steppingRight);
            }
        }
        assertFalse("the stack held for 12 meters", game.fallen);
        assertEquals("a file flew onto the stack", files + 1, game.speed);
        assertTrue(game.metersWalked >= 12);
        assertTrue("the stack leans", leaned);
        assertFalse("a warning showed", warnings.isEmpty());
        for (String w : warnings)
            assertTrue(w, java.util.Arrays.asList(game.screen.texts).subList(89, 93).contains(w));

        int walkOffset = game.walkOffset;
        // Six units of walking back, or a fall, before toppling it on purpose.
        pressUntil(LEFT, () -> game.walkOffset == walkOffset - 6 || game.fallen);
        topple();
        int meters = game.metersWalked;
        sleep(300);
        assertEquals("the meters stop at the fall", meters, game.metersWalked);

        // SOFT_LEFT retries with the meters cleared and a new countdown; SOFT_RIGHT afterwards
        // leaves to the menu.
        pressUntil(SOFT_LEFT, () -> game.stackState == 1);
        assertEquals(0, game.metersWalked);
        countdown();
        topple();
        pressUntil(SOFT_RIGHT, () -> game.screen.menuPage == -1);
    }

    @Test
    public void b_aSecondRunStartsWithTheCountdown() {
        game = startGame(5);
        assertEquals(1, game.stackState);
        countdown();
        topple();
        pressUntil(SOFT_RIGHT, () -> game.screen.menuPage == -1);
    }

    /** A MIDlet of its own, not started, for the rules its methods hold. */
    static findTrack walker() {
        findTrack f = fresh();
        f.sound = new MusicPlayer(f, 5);
        f.resetRound();
        return f;
    }

    @Test
    public void c_pickMoveForcesAMoveBackWhenTheStackIsUpright() {
        findTrack f = walker();
        // pickMove returns 3 (no move) except on tick 10. At +walkLimit it returns 2 and at
        // -walkLimit it returns 5, and it returns 3 again while a file is flying.
        assertEquals("no move off tick 10", 3, f.pickMove(1, 9));
        f.walkOffset = f.walkLimit;
        assertEquals(2, f.pickMove(1, 10));
        f.walkOffset = -f.walkLimit;
        assertEquals(5, f.pickMove(1, 10));
        f.fileFlying = true;
        assertEquals("none while a file flies", 3, f.pickMove(1, 10));
    }

    @Test
    public void d_shiftsToppleTheStackWhenAFileSlides15() {
        findTrack f = walker();
        // With six files, seven applyShift(3, 1) calls leave the pairs at 0, 7 and 14. The eighth
        // call pushes the top to 15, the stack falls and its offsets are cleared.
        f.speed = 6;
        for (int i = 0; i < 7; i++)
            f.applyShift(3, 1);
        assertArrayEquals(new int[] { 0, 0, 7, 7, 14, 14 }, java.util.Arrays.copyOf(f.fileOffsets, 6));
        assertFalse(f.fallen);
        f.applyShift(3, 1);
        assertTrue(f.fallen);
        assertEquals("a fallen stack is cleared", 0, f.fileOffsets[5]);

        f = walker();
        // shiftColumns(-1) builds the same lean: the top file is at 14 after seven calls, and the
        // eighth topples it.
        for (int i = 0; i < 7; i++)
            f.shiftColumns(-1);
        assertEquals(14, f.fileOffsets[5]);
        assertFalse(f.fallen);
        f.shiftColumns(-1);
        assertTrue(f.fallen);
    }

    @Test
    public void e_adjustShiftWarnsAtTheLimitAndWhenUprightAgain() {
        findTrack f = walker();
        f.swayFactor = 3; // limit 10 / 2 * 6 = 30
        // Each adjustShift(true) moves rightShift by -6. Four calls reach -24 without a message,
        // and the fifth reaches the limit of -30, setting message 3 and warning 1.
        for (int i = 0; i < 4; i++) {
            f.adjustShift(true);
            assertEquals(0, f.statusMessage);
        }
        f.adjustShift(true);
        assertEquals(-30, f.rightShift);
        assertEquals(3, f.statusMessage);
        assertEquals(1, f.warning);
        f.adjustShift(true);
        f.adjustShift(true);
        assertEquals("capped at six steps", -36, f.rightShift);
        f.statusMessage = 0;
        // Six steps back from -36 reach 0, which sets message 1 and clears the warning.
        for (int i = 0; i < 6; i++)
            f.adjustShift(false);
        assertEquals(0, f.rightShift);
        assertEquals("upright again", 1, f.statusMessage);
        assertEquals(0, f.warning);
    }
}
