/*
 * Drives the one live MIDlet from its start through the main menu, checking row wrapping, help and
 * about scrolling, the high-score categories, the settings page with its sound toggles and score
 * reset, the soft-key labels, digit keys and short-text scrolling. The tests run in name order and
 * share the game that startToMenu starts once. The navigating tests hand the game back on the main
 * menu (page -1) with row 0 selected, which open relies on, since it counts DOWN presses from row
 * 0. z_ runs last because it leaves the menu and starts a game.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu's own jobs, driven through the live MIDlet from its start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends Emulator {
    /**
     * The single running MIDlet shared by every test, set once before the first test.
     */
    static findTrack game;
    /**
     * The menuPage values seen during startup, each kept once per run of equal values, so a path
     * such as intro, title, menu is stored as -6, -3, -1.
     */
    static List<Integer> pages = new ArrayList<>();

    @BeforeClass
    public static void startToMenu() {
        game = start();
        // Polls the page for up to 60 s and appends a value only when it differs from the last one
        // stored. It stops only on the main menu (-1) once the title page (-3) has been recorded,
        // so an early -1 alone does not end the wait.
        waitFor(60000, () -> {
            int p = game.screen.menuPage;
            if (pages.isEmpty() || pages.get(pages.size() - 1) != p)
                pages.add(p);
            return p == -1 && pages.contains(-3);
        });
    }

    /** Opens main-menu row r from the main menu. */
    static void open(int row, int page) {
        // Steps the selection one row at a time and waits for each row before pressing again.
        // open(3, 4), for example, waits for rows 1, 2 and 3, then presses SOFT_LEFT until page 4
        // shows.
        for (int r = 1; r <= row; r++) {
            // The lambda needs an effectively final copy of the loop counter.
            final int next = r;
            pressUntil(DOWN, () -> game.menuSelection == next);
        }
        pressUntil(SOFT_LEFT, () -> game.screen.menuPage == page);
    }

    static void backToMenu(int key) {
        pressUntil(key, () -> game.screen.menuPage == -1);
        // Coming back to the menu resets the selection to row 0, which the next open depends on.
        assertEquals(0, game.menuSelection);
    }

    @Test
    public void a_startShowsIntroThenBeatThisThenMenuWithSixWrappingRows() {
        // intro (-6), then "beat this" and the title (-3), then the main menu (-1)
        assertEquals(-6, (int) pages.get(pages.indexOf(-3) - 1));
        assertEquals(1, game.screen.softKeyMode);
        assertEquals(0, game.menuSelection);
        // UP from row 0 wraps to row 5 and DOWN from row 5 wraps to row 0, so the menu has six
        // rows.
        pressUntil(UP, () -> game.menuSelection == 5);
        pressUntil(DOWN, () -> game.menuSelection == 0);
        pressUntil(DOWN, () -> game.menuSelection == 1);
        pressUntil(UP, () -> game.menuSelection == 0);
    }

    @Test
    public void b_helpAndAboutScrollWithinTheirTextAndReturn() {
        // Row 1 (help) opens page 2 and row 4 (about) opens page 5, matching open's row + 1.
        for (int row : new int[] { 1, 4 }) {
            open(row, row + 1);
            assertEquals("Menu", game.screen.leftLabel);
            // UP at the top leaves the offset at 0 and does not wrap.
            press(UP);
            assertEquals(0, GameScreen.scrollOffset);
            int last = -1;
            // Presses DOWN until one press no longer changes the offset, capped at 120 presses;
            // last holds the offset from before the final press.
            for (int i = 0; i < 120 && last != GameScreen.scrollOffset; i++) {
                last = GameScreen.scrollOffset;
                press(DOWN);
                sleep(20);
            }
            assertEquals("stops at the last page", last, GameScreen.scrollOffset);
            // Only help must be long enough to scroll; about may fit on one page.
            if (row == 1)
                assertTrue("help scrolls", last > 0);
            backToMenu(SOFT_RIGHT);
            // Leaving the page resets the shared scroll offset to 0.
            assertEquals(0, GameScreen.scrollOffset);
        }
    }

    @Test
    public void c_highScoresStepThroughTheSixCategoriesAndReturn() {
        // Row 2 opens page 3, where scrollOffset holds the category index 0 to 5.
        open(2, 3);
        for (int category = 1; category <= 5; category++) {
            final int c = category;
            pressUntil(DOWN, () -> GameScreen.scrollOffset == c);
        }
        // DOWN on the last category keeps it at 5 and does not wrap.
        press(DOWN);
        assertEquals(5, GameScreen.scrollOffset);
        pressUntil(UP, () -> GameScreen.scrollOffset == 4);
        backToMenu(SOFT_RIGHT);
    }

    @Test
    public void d_settingsToggleSoundResetScoresAndGoBack() {
        open(3, 4);
        // Settings open with music on and sound effects off.
        assertEquals(1, game.musicOn);
        assertEquals(0, game.sfxOn);
        pressUntil(FIRE, () -> game.musicOn == 0);
        assertEquals(0, game.sfxOn);
        pressUntil(DOWN, () -> game.menuSelection == 1);
        pressUntil(FIRE, () -> game.sfxOn == 1);
        pressUntil(UP, () -> game.menuSelection == 0);
        pressUntil(FIRE, () -> game.musicOn == 1);
        // Turning music back on forces sound effects off again.
        assertEquals("music on turns sfx off", 0, game.sfxOn);

        // A planted score shows whether the reset below clears the table.
        findTrack.bestScores[0][0] = 999;
        pressUntil(DOWN, () -> game.menuSelection == 1);
        pressUntil(DOWN, () -> game.menuSelection == 2);
        // Row 2 opens the confirmation page 7.
        pressUntil(FIRE, () -> game.screen.menuPage == 7);
        assertEquals("Yes", game.screen.rightLabel);
        assertEquals("No", game.screen.leftLabel);
        // SOFT_RIGHT backs out to settings with row 2 still selected and the scores untouched.
        pressUntil(SOFT_RIGHT, () -> game.screen.menuPage == 4);
        assertEquals(2, game.menuSelection);
        assertEquals(999, findTrack.bestScores[0][0]);
        pressUntil(FIRE, () -> game.screen.menuPage == 7);
        // SOFT_LEFT resets the table and opens the high scores (page 3). The planted 999 then
        // reads back as the default 60 with the name JACK.
        pressUntil(SOFT_LEFT, () -> game.screen.menuPage == 3);
        assertEquals(60, findTrack.bestScores[0][0]);
        assertEquals("JACK", findTrack.cellLabels[0][0]);
        backToMenu(SOFT_RIGHT);

        open(3, 4);
        // UP from row 0 wraps to row 3, and FIRE on that row returns to the main menu.
        pressUntil(UP, () -> game.menuSelection == 3);
        backToMenu(FIRE);
    }

    @Test
    public void e_softKeyModesLabelTheKeys() {
        GameScreen s = game.screen;
        // Expected left and right labels for soft-key modes 0 to 7, in that order.
        String[][] labels = { { "Pause", "" }, { "", "Select" }, { "Menu", "Select" }, { "No", "Yes" },
                { "", "Ok" }, { "", "Save" }, { "Menu", "" }, { "", "" } };
        try {
            for (int mode = 0; mode < labels.length; mode++) {
                s.setSoftKeyMode(mode);
                assertEquals("left " + mode, labels[mode][0], s.leftLabel);
                assertEquals("right " + mode, labels[mode][1], s.rightLabel);
            }
        } finally {
            // Restores mode 1, the main menu's labels, so later tests see the live menu as it was.
            s.setSoftKeyMode(1);
        }
    }

    @Test
    public void f_digitKeysActOnlyInSoftKeyModeZero() {
        // A second canvas over the same MIDlet, so that no game loop clears its keys.
        Graphics live = ScrollingTileMap.screenGraphics;
        // screenGraphics is saved before the constructor and put back after it, so the extra
        // canvas does not replace the static the live screen uses.
        GameScreen s = new GameScreen(game);
        ScrollingTileMap.screenGraphics = live;
        // Pairs each digit key with the game-action slot it should set in keyStates.
        int[][] digitToAction = { { Canvas.KEY_NUM2, Canvas.UP }, { Canvas.KEY_NUM4, Canvas.LEFT },
                { Canvas.KEY_NUM6, Canvas.RIGHT }, { Canvas.KEY_NUM8, Canvas.DOWN }, { Canvas.KEY_NUM5, Canvas.FIRE } };
        s.setSoftKeyMode(1);
        for (int[] d : digitToAction) {
            s.keyPressed(d[0]);
            // In mode 1 a digit leaves its action slot clear and sets slot 0 instead.
            assertFalse(s.keyStates[d[1]]);
            assertTrue(s.keyStates[0]);
            s.keyReleased(d[0]);
        }
        s.setSoftKeyMode(0);
        for (int[] d : digitToAction) {
            s.keyPressed(d[0]);
            // In mode 0 a digit sets its action slot and releasing it clears the slot again.
            assertTrue(s.keyStates[d[1]]);
            s.keyReleased(d[0]);
            assertFalse(s.keyStates[d[1]]);
        }
        // A digit outside the table still lands in slot 0 in mode 0.
        s.keyPressed(Canvas.KEY_NUM1);
        assertTrue(s.keyStates[0]);
    }

    @Test
    public void g_drawMenuTextKeepsAShortTextUnscrolled() {
        Graphics live = ScrollingTileMap.screenGraphics;
        GameScreen s = new GameScreen(game);
        ScrollingTileMap.screenGraphics = live;
        // A stale positive or negative offset is pulled back to 0 when the text is too short to
        // scroll.
        GameScreen.scrollOffset = 3;
        s.drawMenuText(8, 176, 9, 60, Graphics.HCENTER | Graphics.TOP);
        assertEquals(0, GameScreen.scrollOffset);
        GameScreen.scrollOffset = -2;
        s.drawMenuText(6, 176, 9, 60, Graphics.HCENTER | Graphics.TOP);
        assertEquals(0, GameScreen.scrollOffset);
    }

    @Test
    public void z_startGameShowsTheListAndBothInstructionPagesThenStartsTheChosenGame() {
        // Row 0 opens the game list (page 1). FIRE on its third entry sets currentMode 2 and shows
        // the first instructions page (-10). SOFT_LEFT shows the second page (-11), and FIRE
        // starts the game on page 29 with the chosen mode kept.
        open(0, 1);
        assertEquals("Menu", game.screen.leftLabel);
        pressUntil(DOWN, () -> game.menuSelection == 1);
        pressUntil(DOWN, () -> game.menuSelection == 2);
        pressUntil(FIRE, () -> game.screen.menuPage == -10);
        assertEquals(2, findTrack.currentMode);
        assertEquals("Ok", game.screen.rightLabel);
        pressUntil(SOFT_LEFT, () -> game.screen.menuPage == -11);
        pressUntil(FIRE, () -> game.screen.menuPage == 29);
        assertEquals(2, findTrack.currentMode);
    }
}
