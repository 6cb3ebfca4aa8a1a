import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Exit from the main menu: No returns, Yes ends the MIDlet after writing the records. */
public class ExitTest extends Emulator {
    @Test
    public void exitAsksThenNoReturnsAndYesEndsTheMidletWritingTheRecords() throws Exception {
        findTrack game = start();
        waitFor(60000, () -> game.screen.pendingIndex == -1 && game.screen.currentMenu == 1);
        pressUntil(UP, () -> game.bonus == 5);
        pressUntil(SOFT_LEFT, () -> game.screen.pendingIndex == 6);
        assertEquals("Yes", game.screen.rightLabel);
        assertEquals("No", game.screen.leftLabel);
        pressUntil(SOFT_RIGHT, () -> game.screen.pendingIndex == -1);
        assertTrue(game.running);

        findTrack.bestScores[3][0] = 77;
        findTrack.cellLabels[3][0] = "ANNA";
        pressUntil(UP, () -> game.bonus == 5);
        pressUntil(SOFT_LEFT, () -> game.screen.pendingIndex == 6);
        pressUntil(SOFT_LEFT, () -> !game.running);
        assertNull(game.gameThread);

        RecordStore rs = RecordStore.openRecordStore("office", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        for (int i = 0; i < 15; i++) {
            in.readUTF();
            in.readInt();
        }
        assertEquals("ANNA", in.readUTF());
        assertEquals(77, in.readInt());
    }
}
