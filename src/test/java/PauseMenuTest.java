/*
 * Checks the pause menu shared by the games and the MIDlet's response to being hidden, shown and
 * paused. Each test starts a game with startGame and ends on the main menu, mostly through quit.
 * Effects counts sound stops and loops for the mode it is built with.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The pause menu every game shares, and what hiding, showing and pausing the MIDlet do. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseMenuTest extends Emulator {
    static findTrack game;

    @Test
    public void a_pauseResumesTogglesSoundAndQuitsAfterAsking() {
        game = startGame(0);
        Effects effects = new Effects(game, 0);
        // SOFT_RIGHT during play opens the pause menu (soft-key mode 1).
        pressUntil(SOFT_RIGHT, () -> game.screen.softKeyMode == 1);
        int stops = effects.stops;
        sleep(200);
        // Sound stops keep being counted while paused, so the menu silences sound repeatedly
        // rather than once.
        assertTrue("the menu keeps sound off", effects.stops > stops);
        int clock = game.frameTick;
        sleep(300);
        // frameTick is frozen while paused.
        assertEquals("the game waits", clock, game.frameTick);

        Object music = game.musicPlayer;
        // FIRE on row 0 resumes with a new music player object and the clock moving again.
        pressUntil(FIRE, () -> game.screen.softKeyMode == 0);
        assertNotSame("resume restarts the music", music, game.musicPlayer);
        waitFor(2000, () -> game.frameTick != clock);

        pressUntil(SOFT_RIGHT, () -> game.screen.softKeyMode == 1);
        // Rows 1 and 2 toggle music and sound effects, like the main settings page.
        press(DOWN);
        pressUntil(FIRE, () -> game.musicOn == 0);
        press(DOWN);
        pressUntil(FIRE, () -> game.sfxOn == 1);
        press(UP);
        pressUntil(FIRE, () -> game.musicOn == 1);
        assertEquals("music on turns sfx off", 0, game.sfxOn);

        // Two UPs from row 1 reach row 0 and then wrap to the quit row.
        press(UP);
        press(UP);
        pressUntil(FIRE, () -> game.screen.softKeyMode == 3);
        // SOFT_RIGHT declines and returns to the pause menu with the game still running in mode 0.
        pressUntil(SOFT_RIGHT, () -> game.screen.softKeyMode == 1);
        assertEquals(0, findTrack.currentMode);
        pressUntil(FIRE, () -> game.screen.softKeyMode == 3);
        // SOFT_LEFT confirms, landing on the main menu with its mode 1 labels.
        pressUntil(SOFT_LEFT, () -> game.screen.menuPage == -1);
        assertEquals(1, game.screen.softKeyMode);
    }

    @Test
    public void b_hidingSilencesAndShowingAgainOpensThePauseMenu() {
        game = startGame(0);
        Effects effects = new Effects(game, 0);
        int stops = effects.stops;
        Display display = Display.getDisplay(game);
        // Showing another displayable hides the canvas, which must stop the sound.
        display.setCurrent(new Form("call"));
        waitFor(3000, () -> effects.stops > stops);
        sleep(500); // a call lasts longer than a frame
        display.setCurrent(game.screen);
        waitFor(3000, () -> game.screen.isShown());
        // Becoming visible again opens the pause menu instead of resuming play.
        waitFor(3000, () -> game.screen.softKeyMode == 1);
        pressUntil(FIRE, () -> game.screen.softKeyMode == 0);

        int before = effects.stops;
        game.pauseApp();
        // A direct pauseApp call stops sound exactly once.
        assertEquals("pauseApp stops sound", before + 1, effects.stops);
        sleep(200);
        // Opens the pause menu only if pauseApp left the game running, so quit starts from row 0
        // in either case.
        if (game.screen.softKeyMode == 0)
            pressUntil(SOFT_RIGHT, () -> game.screen.softKeyMode == 1);
        quit();
    }

    @Test
    public void c_resumeRestartsTheStacksHeartbeat() {
        game = startGame(5);
        Effects effects = new Effects(game, 5);
        waitFor(10000, () -> game.walking);
        pressUntil(SOFT_RIGHT, () -> game.screen.softKeyMode == 1);
        // Resuming the stack game starts exactly one new sound loop.
        int loops = effects.loops;
        pressUntil(FIRE, () -> game.screen.softKeyMode == 0);
        assertEquals(loops + 1, effects.loops);
        pressUntil(SOFT_RIGHT, () -> game.screen.softKeyMode == 1);
        quit();
    }

    @Test
    public void d_theChairRacePausesOnlyWhileRacing() {
        game = startGame(1);
        press(SOFT_RIGHT);
        sleep(200);
        // SOFT_RIGHT during the taunt (state 14, mode 4) does not pause.
        assertEquals("no pause on the taunt", 14, game.gameState);
        assertEquals(4, game.screen.softKeyMode);
        pressUntil(FIRE, () -> game.gameState == 9);
        pressUntil(FIRE, () -> game.gameState == 7);
        // FIRE walks states 9, 7 and 4, and only in the race does SOFT_RIGHT pause.
        pressUntil(FIRE, () -> game.gameState == 4);
        pressUntil(SOFT_RIGHT, () -> game.screen.softKeyMode == 1);
        quit();
    }

    static void quit() {
        // From pause row 0, UP wraps to the quit row, FIRE asks (mode 3), and SOFT_LEFT confirms.
        press(UP);
        pressUntil(FIRE, () -> game.screen.softKeyMode == 3);
        pressUntil(SOFT_LEFT, () -> game.screen.menuPage == -1);
    }
}
