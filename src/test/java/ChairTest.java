import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Chair racing (currentMode 1): three office chairs race the corridors over four floors. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChairTest extends Emulator {
    /**
     * The running MIDlet from e_, also assigned by HighScoreTest before it calls lap(); racer()
     * instances never go here.
     */
    static findTrack game;

    /** A fresh MIDlet with floor 0's track and the three cars on its start, player 0. */
    static findTrack racer() throws Exception {
        findTrack f = fresh();
        // initCars places the cars on the start of the loaded track, so the level has to be loaded
        // first.
        call(f, "initLevel");
        call(f, "initCars", 0);
        return f;
    }

    @Test
    public void a_getDirectionNamesTheEightHeadings() throws Exception {
        findTrack f = racer();
        // Each case is {dx, dy, expected}: 0 is straight up (negative y) and the heading grows by
        // one per 45 degrees clockwise, so {5, 5} is down-right, 3, and a zero move has no
        // heading, -1.
        int[][] cases = { { 0, -5, 0 }, { 5, -5, 1 }, { 5, 0, 2 }, { 5, 5, 3 }, { 0, 5, 4 }, { -5, 5, 5 }, { -5, 0, 6 },
                { -5, -5, 7 }, { 0, 0, -1 } };
        for (int[] c : cases)
            assertEquals(c[0] + "," + c[1], c[2], f.getDirection(c[0], c[1]));
    }

    @Test
    public void b_isAreaFreeBlocksOnWallsAndMapEdges() throws Exception {
        findTrack f = racer();
        // The map is a static shared with the running game, so it is swapped for a test map and
        // restored in finally.
        short[] saved = ScrollingTileMap.tileIndexMap;
        try {
            // An all-zero 16 x 16 map of 8-pixel tiles; a tile's index is column + row * 16, so
            // pixel (64, 64) lies in column 8, row 8.
            ScrollingTileMap.tileIndexMap = new short[16 * 16];
            // The edge checks read these sizes, so they must match the test map: 16 tiles, 128
            // pixels each way.
            f.renderer.mapWidthTiles = 16;
            f.renderer.mapHeightTiles = 16;
            // The arguments are the car, x, y and heading; heading 2 is right, as in getDirection,
            // and an empty map gives 0, free.
            assertEquals((byte) 0, call(f, "isAreaBlocked", 0, 64, 64, 2));
            ScrollingTileMap.tileIndexMap[9 + 8 * 16] = 37;
            assertEquals("tile 37 is floor", (byte) 0, call(f, "isAreaBlocked", 0, 64, 64, 2));
            // Column 9, row 8 is the tile just right of column 8, so a wall there blocks heading 2
            // but not heading 6, left.
            ScrollingTileMap.tileIndexMap[9 + 8 * 16] = 38;
            assertEquals("above 37 is wall", (byte) 1, call(f, "isAreaBlocked", 0, 64, 64, 2));
            assertEquals("the wall is ahead, not behind", (byte) 0, call(f, "isAreaBlocked", 0, 64, 64, 6));
            // With the same wall, x 10 heading left and y 120 heading down reach past the
            // 128-pixel map, which counts as blocked like a wall.
            assertEquals("past the left edge", (byte) 1, call(f, "isAreaBlocked", 0, 10, 64, 6));
            assertEquals("past the bottom edge", (byte) 1, call(f, "isAreaBlocked", 0, 64, 120, 4));
        } finally {
            ScrollingTileMap.tileIndexMap = saved;
        }
    }

    @Test
    public void c_playSoundStepsThroughCheckpointsInOrder() throws Exception {
        // Checkpoint 1 sits at tile (13, 37), converted to pixels by << 3; column 2 of a
        // checkpoint is the player's open flag, which steerCar clears to 0 on arrival.
        findTrack f = racer();
        // the player at checkpoint 1 reaches it and heads its own way to checkpoint 2
        f.cars[0][0] = 13 << 3;
        f.cars[0][1] = 37 << 3;
        f.cars[0][2] = 2;
        f.steerCar(0);
        assertEquals(0, f.currentTrack[1][2]);
        // steering holds steerCar's result; its last entry is 2, the player's own heading set just
        // above.
        assertEquals(2, f.steering[3]);
        assertArrayEquals(new int[] { 1, 0, 2, 2 }, f.steering);
        // far from checkpoint 2 it stays open, and checkpoint 3 is not looked at
        f.cars[0][0] = 73 << 3;
        f.cars[0][1] = 10 << 3;
        f.steerCar(0);
        assertEquals(1, f.currentTrack[2][2]);
        assertEquals(1, f.currentTrack[3][2]);
        // a rival steers toward its next checkpoint, here up and right from the start
        f.cars[1][0] = 13 << 3;
        f.cars[1][1] = 37 << 3;
        f.cars[1][3] = 3;
        f.steerCar(1);
        assertEquals(0, f.currentTrack[1][3]);
        assertEquals(2, f.steering[3]);
        assertEquals(1, f.steering[2]);
    }

    @Test
    public void d_insertScoreKeepsOneBestTimePerFloor() throws Exception {
        findTrack f = racer();
        // currentMode is static, so it is saved for the finally block to restore together with the
        // default table.
        int mode = findTrack.currentMode;
        try {
            findTrack.currentMode = 1;
            f.difficulty = 1;
            // In chair mode the score row holds one best time per floor, indexed by difficulty: 95
            // lands at column 1, and editColumn reports that column.
            call(f, "insertScore", 95, true);
            assertEquals(1, f.editColumn);
            assertEquals(95, findTrack.bestScores[1][1]);
            assertEquals("other floors keep theirs", 90, findTrack.bestScores[1][2]);
            // Reset so the next call shows whether it placed anything: a slower 96 leaves
            // editColumn at -1.
            f.editColumn = -1;
            call(f, "insertScore", 96, true);
            assertEquals("a slower time is not kept", -1, f.editColumn);
            assertEquals(95, findTrack.bestScores[1][1]);
        } finally {
            findTrack.currentMode = mode;
            // setDefaultScores is static, hence the null target; it undoes the 95 written above.
            call(null, "setDefaultScores");
        }
    }

    /** Drives the player through every checkpoint of one lap by placing it on each in turn. */
    static void lap() {
        // Lap count when this lap starts; the loop stops early once it changes.
        int laps = game.cars[0][9];
        for (int i = 1; i < game.currentTrack.length && game.cars[0][9] == laps; i++) {
            final int checkpoint = i;
            // Each poll moves the player back onto the checkpoint and keeps column 5 at 1, the
            // value the tests wait for once a race runs. It ends when the game thread has cleared
            // the checkpoint's player flag, when the race has left state 4, or when the lap was
            // already counted.
            waitFor(5000, () -> {
                if (game.gameState != 4 || game.cars[0][9] != laps)
                    return true;
                game.cars[0][0] = game.currentTrack[checkpoint][0] << 3;
                game.cars[0][1] = game.currentTrack[checkpoint][1] << 3;
                game.cars[0][5] = 1;
                return game.currentTrack[checkpoint][2] == 0;
            });
        }
        // Waiting for the count, or for the race to end on the final lap, keeps the next lap()
        // from starting early.
        waitFor(5000, () -> game.cars[0][9] == laps + 1 || game.gameState != 4);
    }

    @Test
    public void e_raceAFloorWinUnlockTheNextThenLoseAndRetry() {
        // The chair race opens on its taunt, state 14, rather than on its own soft keys.
        game = startGame(1);
        assertEquals("the taunt", 14, game.gameState);
        pressUntil(FIRE, () -> game.gameState == 9);
        // RIGHT here picks the second player, checked below as cars[0][10] == 1.
        press(RIGHT);
        pressUntil(FIRE, () -> game.gameState == 7);
        assertEquals(0, game.difficulty);
        // In state 7 difficulty is the floor under selection; only floor 1 is open, so FIRE on
        // floor 2 stays in state 7.
        pressUntil(RIGHT, () -> game.difficulty == 1);
        press(FIRE);
        sleep(200);
        assertEquals("floor 2 is locked", 7, game.gameState);
        pressUntil(LEFT, () -> game.difficulty == 0);
        press(SOFT_RIGHT);
        assertEquals("no pause before the race", 4, game.screen.softKeyMode);
        pressUntil(FIRE, () -> game.gameState == 4);
        assertEquals("player 2 chosen", 1, game.cars[0][10]);
        assertEquals(2, game.lapsTotal);

        // Column 5 turns 1 once the race is running; the player starts at speed 1 in column 3.
        waitFor(5000, () -> game.cars[0][5] == 1);
        assertEquals(1, game.cars[0][3]);
        // Each UP raises the speed by one, from 2 up to 5.
        for (int speed = 2; speed <= 5; speed++) {
            final int s = speed;
            pressUntil(UP, () -> game.cars[0][3] == s);
        }
        press(UP);
        assertEquals("speed stays within 1..5", 5, game.cars[0][3]);
        pressUntil(DOWN, () -> game.cars[0][3] == 4);
        int heading = game.cars[0][2];
        // LEFT turns one step anticlockwise, (heading + 7) % 8, so heading 2 becomes 1; RIGHT
        // turns it back.
        pressUntil(LEFT, () -> game.cars[0][2] == (heading + 7) % 8);
        pressUntil(RIGHT, () -> game.cars[0][2] == heading);
        int stamina = game.cars[0][4];
        game.frameTimes[0] = Long.MAX_VALUE / 2; // holds off the boost's first timed tick
        // FIRE boosts to speed 5 and keeps the speed before it, 4, in column 15.
        pressUntil(FIRE, () -> game.cars[0][3] == 5 && game.cars[0][15] > 0);
        int saved = game.cars[0][15];
        // Pressed by hand rather than with pressUntil, since nothing is expected to change.
        game.screen.keyPressed(FIRE);
        sleep(200);
        game.screen.keyReleased(FIRE);
        assertEquals("a second press keeps the speed saved", saved, game.cars[0][15]);
        // Lets the boost's timer run; the boost is over when column 14 is 1 and column 15 is back
        // at 0.
        game.frameTimes[0] = 0;
        waitFor(10000, () -> game.cars[0][14] == 1 && game.cars[0][15] == 0);
        // a rival's pass may end the boost; the player's car then drains in the loop's next pass
        long drainBy = System.currentTimeMillis() + 3000;
        while (game.cars[0][4] >= stamina && System.currentTimeMillis() < drainBy)
            sleep(5);
        assertTrue("stamina drains", game.cars[0][4] < stamina);
        waitFor(30000, () -> game.currentTrack[1][3] == 0 && game.currentTrack[1][4] == 0); // rivals reach waypoints

        // heading right at speed 5 toward a wall at x 904, far from the track: one step of 4
        short[] map = ScrollingTileMap.tileIndexMap;
        // Column 113 from row 56 to 63 covers x 904..911 and y 448..511, which the car at (880,
        // 480) meets heading right.
        for (int row = 56; row < 64; row++)
            map[113 + row * 128] = 38;
        // The car is stopped and a frame allowed to pass before it is placed; column 5 goes back
        // to 1 only once heading and speed are set.
        game.cars[0][5] = 0;
        sleep(100);
        game.cars[0][0] = 880;
        game.cars[0][1] = 480;
        game.cars[0][2] = 2;
        game.cars[0][3] = 5;
        game.cars[0][5] = 1;
        waitFor(5000, () -> game.cars[0][0] != 880);
        sleep(200);
        // 880 + 4: one step, after which the car stays in front of the wall.
        assertEquals("the longest free step, taken once", 884, game.cars[0][0]);
        // Clears the wall again so the laps below are not blocked.
        for (int row = 56; row < 64; row++)
            map[113 + row * 128] = 0;

        // During the race SOFT_RIGHT pauses (softKeyMode 1) and FIRE resumes (0).
        pressUntil(SOFT_RIGHT, () -> game.screen.softKeyMode == 1);
        pressUntil(FIRE, () -> game.screen.softKeyMode == 0);

        lap();
        assertEquals(1, game.cars[0][9]);
        lap();
        // After the second of lapsTotal 2 laps the race ends in state 11, a win; the time went
        // into floor 0's column of the table.
        waitFor(5000, () -> game.gameState == 11);
        assertEquals("the floor's best time", 0, game.editColumn);
        assertTrue(findTrack.bestScores[1][0] < 300);
        // SOFT_LEFT opens name entry (state 5), and FIRE saves it, reaching state 15, where the
        // next floor is made ready.
        pressUntil(SOFT_LEFT, () -> game.gameState == 5);
        assertEquals(5, game.screen.softKeyMode);
        pressUntil(FIRE, () -> game.gameState == 15);
        assertEquals("winning unlocks floor 2", 1, game.floorsUnlocked);
        assertEquals(1, game.difficulty);
        assertEquals(3, game.lapsTotal);
        pressUntil(FIRE, () -> game.gameState == 4);

        // a rival finishes first
        waitFor(5000, () -> game.cars[1][5] == 1);
        // Rival 1 gets the full lap count and all its checkpoint flags cleared, so it finishes
        // before the player and the race ends in state 12.
        game.cars[1][9] = game.lapsTotal;
        for (int i = 1; i < game.currentTrack.length; i++)
            game.currentTrack[i][3] = 0;
        waitFor(5000, () -> game.gameState == 12);
        assertEquals(3, game.screen.softKeyMode);
        // SOFT_LEFT retries: the same floor restarts with the player's lap count at 0.
        pressUntil(SOFT_LEFT, () -> game.gameState == 4);
        assertEquals("retry the same floor", 1, game.difficulty);
        assertEquals(0, game.cars[0][9]);
        waitFor(5000, () -> game.cars[1][5] == 1);
        game.cars[1][9] = game.lapsTotal;
        for (int i = 1; i < game.currentTrack.length; i++)
            game.currentTrack[i][3] = 0;
        waitFor(5000, () -> game.gameState == 12);
        pressUntil(SOFT_RIGHT, () -> game.screen.menuPage == -1);

        // back to floor 1 with floor 3 earned: winning it keeps floor 3 open
        startGame(1);
        // Set during the taunt, before the floor is chosen.
        game.floorsUnlocked = 2;
        pressUntil(FIRE, () -> game.gameState == 9);
        // No RIGHT this time, and floor selection opens on floor 0.
        pressUntil(FIRE, () -> game.gameState == 7);
        pressUntil(FIRE, () -> game.gameState == 4);
        assertEquals(0, game.difficulty);
        lap();
        lap();
        waitFor(5000, () -> game.gameState == 11);
        pressUntil(SOFT_LEFT, () -> game.gameState == 5);
        // SOFT_LEFT on name entry also reaches state 15; floorsUnlocked stays 2, although winning
        // floor 0 alone gave 1 above.
        pressUntil(SOFT_LEFT, () -> game.gameState == 15);
        assertEquals("floors earned stay open", 2, game.floorsUnlocked);
    }
}
