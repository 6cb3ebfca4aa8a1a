/*
 * Checks name entry after a chair race win, and the score table rules of insertScore and
 * editCharacter called directly on fresh instances. The race reuses ChairTest.lap(), which reads
 * ChairTest.game, so the game is stored there first. Every test writes the static tables, so the
 * @After method puts the defaults back.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Name entry for a high score, and the rules of the score table and its record store. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HighScoreTest extends Emulator {

    @After
    public void defaultTable() throws Exception {
        call(null, "setDefaultScores");
    }

    @Test
    public void a_aWinningTimeIsNamedInPlaceThenSaved() {
        // lap() reads ChairTest.game, so it must hold this game.
        findTrack game = ChairTest.game = startGame(1);
        pressUntil(FIRE, () -> game.gameState == 9);
        pressUntil(FIRE, () -> game.gameState == 7);
        pressUntil(FIRE, () -> game.gameState == 4);
        waitFor(5000, () -> game.cars[0][5] == 1);
        ChairTest.lap();
        ChairTest.lap();
        waitFor(5000, () -> game.gameState == 11);
        pressUntil(SOFT_LEFT, () -> game.screen.softKeyMode == 5);
        assertEquals("Save", game.screen.rightLabel);
        // Name entry opens on the row's old name with the cursor, menuSelection, on its first
        // letter.
        assertEquals(0, game.editColumn);
        assertEquals(0, game.menuSelection);

        // UP steps a letter back, J to I, and DOWN forward; RIGHT moves the cursor, and UP on A
        // wraps to Z.
        pressUntil(UP, () -> findTrack.cellLabels[1][0].equals("IACK"));
        pressUntil(DOWN, () -> findTrack.cellLabels[1][0].equals("JACK"));
        pressUntil(RIGHT, () -> game.menuSelection == 1);
        pressUntil(UP, () -> findTrack.cellLabels[1][0].equals("JZCK"));
        pressUntil(DOWN, () -> findTrack.cellLabels[1][0].equals("JACK"));
        // The cursor wraps across the four letters: left from 0 goes to 3, right from 3 to 0.
        pressUntil(LEFT, () -> game.menuSelection == 0);
        pressUntil(LEFT, () -> game.menuSelection == 3);
        pressUntil(RIGHT, () -> game.menuSelection == 0);
        pressUntil(DOWN, () -> findTrack.cellLabels[1][0].equals("KACK"));
        boolean[] blinks = new boolean[10];
        // Samples blinkCounter for a second; it must take each value 0..9.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; sleep(2))
            blinks[game.blinkCounter] = true;
        for (boolean b : blinks)
            assertTrue("the edited letter blinks through 0..9", b);

        pressUntil(FIRE, () -> game.gameState == 15);
        assertEquals("KACK", findTrack.cellLabels[1][0]);
        assertEquals(-1, game.editColumn);
    }

    @Test
    public void b_insertScorePlacesDescendingAscendingOrNowhere() throws Exception {
        findTrack f = fresh();
        int mode = findTrack.currentMode;
        try {
            findTrack.currentMode = 0; // {60, 50, 40, 30, 20}, higher is better
            // 45 falls between 50 and 40, so it takes column 2 and the entries below move down
            // one, names with them.
            call(f, "insertScore", 45, true);
            assertEquals(2, f.editColumn);
            assertArrayEquals(new int[] { 60, 50, 45, 40, 30 }, findTrack.bestScores[0]);
            assertEquals("the row below takes the old name", "DAVE", findTrack.cellLabels[0][3]);

            findTrack.currentMode = 2; // golf {-10, -5, 0, 5, 10}, lower is better
            // -7 goes between -10 and -5, column 1, and 10 drops off the end.
            call(f, "insertScore", -7, false);
            assertEquals(1, f.editColumn);
            assertArrayEquals(new int[] { -10, -7, -5, 0, 5 }, findTrack.bestScores[2]);

            findTrack.currentMode = 3;
            f.editColumn = -1;
            // 5 is below the lowest entry, 10, so nothing moves.
            call(f, "insertScore", 5, true);
            assertEquals("places nowhere", -1, f.editColumn);
            assertArrayEquals(new int[] { 30, 25, 20, 15, 10 }, findTrack.bestScores[3]);
        } finally {
            findTrack.currentMode = mode;
        }
    }

    @Test
    public void c_editCharacterWrapsLettersAndTheCursor() throws Exception {
        findTrack f = fresh();
        f.editColumn = 4; // "JOHN" in row 3
        boolean[] keys = f.screen.keyStates;
        keys[2] = true; // left from the first letter
        // editCharacter edits cellLabels[row][editColumn]; keys 2, 5, 1 and 6 act as left, right,
        // up and down, and each is cleared once handled.
        f.editCharacter(3);
        assertEquals(3, f.menuSelection);
        assertFalse("one press, one step", keys[2]);
        keys[5] = true;
        f.editCharacter(3);
        assertEquals(0, f.menuSelection);
        findTrack.cellLabels[3][4] = "AZ";
        keys[1] = true;
        // Up on A wraps to Z, and down on Z below wraps to A.
        f.editCharacter(3);
        assertEquals("ZZ", findTrack.cellLabels[3][4]);
        f.menuSelection = 1;
        keys[6] = true;
        f.editCharacter(3);
        assertEquals("ZA", findTrack.cellLabels[3][4]);
    }
}
