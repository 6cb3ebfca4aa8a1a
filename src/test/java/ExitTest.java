/*
 * Drives the main menu's Exit row: No returns to the menu, then after sfx is turned on and a score
 * planted, Yes ends the MIDlet. The record it writes is read back twice, once by parsing its bytes
 * and once through persistRecords on a fresh instance after the table is reset.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Exit from the main menu: No returns, Yes ends the MIDlet after writing the records the next start reads. */
public class ExitTest extends Emulator {
    @Test
    public void exitAsksThenNoReturnsAndYesEndsTheMidletWritingTheRecords() throws Exception {
        findTrack game = start();
        waitFor(60000, () -> game.screen.menuPage == -1 && game.screen.softKeyMode == 1);
        // UP from the first row wraps to row 5, Exit.
        pressUntil(UP, () -> game.menuSelection == 5);
        // SOFT_LEFT sets the right soft key, Select or Yes; SOFT_RIGHT is No.
        pressUntil(SOFT_LEFT, () -> game.screen.menuPage == 6);
        assertEquals("Yes", game.screen.rightLabel);
        assertEquals("No", game.screen.leftLabel);
        pressUntil(SOFT_RIGHT, () -> game.screen.menuPage == -1);
        assertTrue(game.running);

        // sfx on, which turns music off
        pressUntil(DOWN, () -> game.menuSelection == 1);
        pressUntil(DOWN, () -> game.menuSelection == 2);
        pressUntil(DOWN, () -> game.menuSelection == 3);
        pressUntil(SOFT_LEFT, () -> game.screen.menuPage == 4);
        pressUntil(DOWN, () -> game.menuSelection == 1);
        pressUntil(FIRE, () -> game.sfxOn == 1);
        pressUntil(UP, () -> game.menuSelection == 0);
        // On page 4, UP from row 0 wraps to row 3, which leaves for the menu.
        pressUntil(UP, () -> game.menuSelection == 3);
        pressUntil(FIRE, () -> game.screen.menuPage == -1);
        // Planted in the static table so it shows up in the record.
        findTrack.bestScores[3][0] = 77;
        findTrack.cellLabels[3][0] = "ANNA";
        pressUntil(UP, () -> game.menuSelection == 5);
        pressUntil(SOFT_LEFT, () -> game.screen.menuPage == 6);
        pressUntil(SOFT_LEFT, () -> !game.running);
        assertNull(game.gameThread);

        RecordStore rs = RecordStore.openRecordStore("office", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        // The record lists each mode's five name and score pairs in turn, so mode 3, column 0
        // comes after 3 * 5 + 0 = 15 pairs.
        for (int i = 0; i < 15; i++) {
            in.readUTF();
            in.readInt();
        }
        assertEquals("ANNA", in.readUTF());
        assertEquals(77, in.readInt());

        // the next start reads them over the default table
        call(null, "setDefaultScores");
        findTrack next = fresh();
        call(next, "persistRecords", (byte) 0);
        assertEquals("ANNA", findTrack.cellLabels[3][0]);
        assertEquals(77, findTrack.bestScores[3][0]);
        assertEquals(1, next.sfxOn);
        assertEquals(0, next.musicOn);
    }
}
