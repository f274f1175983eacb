/*
 * Checks the data and rules that story play rests on: doors, levels, boards and stickers,
 * season-level parsing and lookup by game mode, board placement and avatar animations, star
 * thresholds, objective completion, and match scoring. A single static harness loads the game once
 * in @BeforeClass and is shared by every test. Tests that change global Dgm state (game mode,
 * season lists, scores) undo it in finally blocks so later tests see the story data unchanged.
 */
package com.cydelin.eggwardslab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules story play rests on, in the loaded game: its level data, lookups, stars and ends. */
public class StoryRulesTest {
    /**
     * Static, so all tests share one loaded game and the load runs only once.
     */
    static GameHarness game = new GameHarness();

    @BeforeClass
    public static void load() {
        game.toMainMenu();
    }

    @AfterClass
    public static void stop() {
        game.stop();
    }

    static int quotas(Level l) {
        // Counts quotas across all of a level's quota groups.
        int n = 0;
        for (QuotaGroup g : l.objective.quotaGroups) n += g.quotas.size;
        return n;
    }

    @Test
    public void everyDoorOpensAPlayableLevelAndEveryStickerHoldsItsChaptersLevels() {
        Set<Integer> doors = new HashSet<>();
        for (PMap2.Chapter c : Dgm.map2.chapters)
            for (PMap2.Floor f : c.floors)
                for (PMap2.Door d : f.doors)
                    if (d.level > 0) assertTrue("door " + d.level + " twice", doors.add(d.level));
        // As many distinct door levels as loaded levels; with the check below, doors map
        // one-to-one onto levels 1 to size.
        assertEquals(Dgm.levels.size, doors.size());
        for (int id = 1; id <= Dgm.levels.size; id++) {
            Level l = Dgm.getLevel(id);
            String at = "level " + id;
            assertTrue(at, doors.contains(id));
            // The board a level holds must be the same object that is registered under its
            // boardId.
            assertSame(at, Dgm.boards.get(l.boardId), Dgm.boards.get(l.board.id));
            assertTrue(at, quotas(l) >= 1 && quotas(l) <= 4);
            assertTrue(at, l.moveLimit > 0 && l.maxScore >= 100);
            int cells = 0;
            for (int c = 0; c < l.board.cols; c++)
                for (int r = 0; r < l.board.rows; r++)
                    if (l.board.ids[c][r] > 0) {
                        cells++;
                        if (l.gameType == 0) assertNotNull(at + " cell " + c + "," + r, l.ids[c][r]);
                    }
            if (l.gameType == 0) assertTrue(at, l.numTokens >= 2 && l.numTokens <= 7);
            else if (l.gameType == 1) assertTrue(at, cells % 2 == 0 && cells <= 48);
            else {
                // Any other level must be type 2, a puzzle with an atlas image and two distinct
                // points per piece.
                assertEquals(at, 2, l.gameType);
                assertNotNull(at, Dgm.atlas.findRegion("Puzzle " + l.puzzleAsset));
                Set<String> points = new HashSet<>();
                for (int[] p : l.puzzlePoints) assertTrue(at, points.add(p[0] + "," + p[1]));
                assertEquals(at, 2 * l.puzzlePieceNum, points.size());
            }
        }
        // Every chapter except the last has a sticker whose levels all lie in that chapter.
        for (int c = 0; c < Dgm.map2.chapters.size - 1; c++) {
            Sticker s = Dgm.getStickerAtChapter(c);
            assertEquals(c, s.chapter);
            assertTrue(s.levelIds.length >= 9);
            for (int id : s.levelIds) assertEquals("sticker " + c + " level " + id, c, Dgm.map2.getChapter(id));
        }
        assertNull(Dgm.getStickerAtChapter(Dgm.map2.chapters.size + 1));
    }

    @Test
    public void aSeasonLevelParsedFromItsLinesIsWhatGetLevelReadsInMode1AndTheStoryInMode0() {
        game.run(() -> {
            // Registers board 77 as a season board for the level lines below to name.
            Dgm.seasonBoards.put(77, Dgm.boards.get(4));
            Level l = new Level(1);
            String[] lines = {"gameType 1", "board 77", "missionType 1 x", "missionType 1 45", "maxScore 900", "findPair"};
            // initBoardId is called before init so the board is known when the level is set up.
            l.initBoardId(lines);
            l.init(lines);
            Dgm.seasonLevels.add(l);
            try {
                assertEquals("77 1 1 45 900", l.boardId + " " + l.gameType + " " + l.moveType + " " + l.moveLimit + " " + l.maxScore);
                Quota pairs = l.objective.quotaGroups.get(0).quotas.get(0);
                // findPair adds a FINDP quota that the test expects to target 6 on this board.
                assertEquals(Quota.FINDP + " 6", pairs.id + " " + pairs.quota);
                // In mode 0 getLevel reads the story list and returns null past its end.
                assertEquals(Dgm.levels.get(0), Dgm.getLevel(1));
                assertNull(Dgm.getLevel(Dgm.levels.size + 1));
                Dgm.gameMode = 1;
                // In mode 1 it reads the season list, which holds only this level, so id 2 is
                // null.
                assertSame(l, Dgm.getLevel(1));
                assertNull(Dgm.getLevel(2));
            } finally {
                Dgm.gameMode = 0;
                Dgm.seasonBoards.remove(77);
                Dgm.seasonLevels.clear();
            }
        });
    }

    @Test
    public void boardsAreCentredInThePlayAreaAndEveryAvatarHasEveryAnimation() {
        game.run(() -> {
            for (int n = 3; n <= 9; n++) {
                Dgm.initBoard(n, n);
                // For square boards from 3 to 9 cells wide, the board's centre must fall within 1
                // pixel of the screen's half width and inside the play area.
                assertEquals(Dgm.hw, Dgm.boardX + n * Dgm.boardSize / 2, 1);
                assertTrue(Dgm.boardY >= Dgm.boardAreaY && Dgm.boardY + Dgm.boardH <= Dgm.boardAreaY + Dgm.boardAreaH);
            }
            for (int a = 0; a < 6; a++)
                for (int s = 0; s < 6; s++) assertTrue(Dgm.getAnim(a, s).regions.size > 0);
            assertTrue(Dgm.getAnim(6, 0) == null && Dgm.getAnim(0, 6) == null && Dgm.getAnim(-1, 1) == null);
        });
    }

    /** Feeds a score to the bar until it has counted it. */
    static int starsFor(int score) {
        Dgm.move.setMaxScore(1000);
        Dgm.player.level.score = score;
        // The score bar counts up over several updates, so it is fed 200 times to make sure it
        // reaches the full score.
        for (int i = 0; i < 200; i++) Dgm.move.updateScore();
        return Move.stars;
    }

    @Test
    public void starsAt30_60_90PercentOfMaxScoreAndTheHighScoreStripShowsTheBest() {
        game.run(() -> {
            Level one = Dgm.getLevel(1);
            Dgm.player.level = one;
            Dgm.player.setId(0);
            try {
                // With a max score of 1000, stars start at 300, 600 and 900: 299 gives 0, 300
                // gives 1, 899 gives 2, 5000 gives 3.
                assertEquals(0, starsFor(299));
                assertEquals(1, starsFor(300));
                assertEquals(2, starsFor(899));
                assertEquals(3, starsFor(5000));
                one.highScore = 1234;
                Dgm.addPlayerScoreAndCalculateHighScore(1);
                // The highscore strip's first entry takes the level's best score.
                assertEquals(1234, Dgm.highscores.get(0).highScore);
            } finally {
                // Level 1 is shared with other tests, so its scores are cleared again.
                one.highScore = 0;
                one.score = 0;
            }
        });
    }

    @Test
    public void anObjectiveIsMetOnlyWhenEveryQuotaIsAndAWebGoalWhenNoWebIsLeft() {
        game.run(() -> {
            Level eight = Dgm.getLevel(8);
            Objective o = eight.objective;
            // Quotas are reset first because the level objects are shared across tests.
            for (QuotaGroup g : o.quotaGroups) for (Quota q : g.quotas) q.reset();
            assertFalse(o.finished());
            Quota score = o.quotaGroups.get(0).quotas.get(0), clear = o.quotaGroups.get(1).quotas.get(0);
            // Level 8 needs its score quota of 300 and five of its second quota; only the fifth
            // addition completes the objective.
            score.addToQuota(300);
            assertFalse(o.finished());
            for (int i = 0; i < 4; i++) clear.addToQuota();
            assertFalse(o.finished());
            clear.addToQuota();
            assertTrue(o.finished());
            for (QuotaGroup g : o.quotaGroups) for (Quota q : g.quotas) q.reset();

            Quota web = Dgm.getLevel(61).objective.quotaGroups.get(0).quotas.get(0);
            web.reset();
            assertFalse(web.completed());
            // One DESTROY against an empty board completes the web quota, since no web is left.
            web.addToQuota(Quota.DESTROY, new Tokens());
            assertTrue(web.completed());
            web.reset();
        });
    }

    static Token at(Tokens t, int col, int row) {
        // Looks up the token whose cell's corner is at (col, row), counted from the board's
        // origin.
        return Me.getToken(Dgm.boardX + col * Dgm.boardSize, Dgm.boardY + row * Dgm.boardSize, t, true);
    }

    @Test
    public void fiveInALineMakesAMacaronThreeClearAndEachClearedTokenScoresTenPerCascadeStep() {
        game.run(() -> {
            Dgm.seasonBoards.put(1, Dgm.boards.get(1));
            Dgm.gameMode = 1;
            try {
                String[] lines = {"board 1", "numTokens 5", "missionType 0 9", "maxScore 500", "score 200",
                        "g t-1 t-1 t-2 t-1 t-1", "g t-5 t-4 t-5 t-4 t-5", "g t-3 t-3 t-3 t-4 t-5", "g t-2 t-5 t-2 t-5 t-2", "g t-4 t-5 t-4 t-5 t-4"};
                Level l = new Level(1);
                l.initBoardId(lines);
                l.init(lines);
                Dgm.seasonLevels.add(l);
                Dgm.player.level = l;
                Tokens t = new Tokens();
                t.level = l;
                t.reset();
                // (0, 4) is in no line, but (0, 2) is in a line of three, whose middle token then
                // has status 4.
                assertFalse(Me.match(at(t, 0, 4), t));
                assertTrue(Me.match(at(t, 0, 2), t));
                assertEquals(4, at(t, 2, 2).status);
                // the middle of a line of five, turned to the line's dessert by a swap
                at(t, 2, 0).setId(0, 0);
                // The line of five leaves a dessert with id 7 and combo type 1 where it was
                // formed, and clears the token at the end of the line.
                assertTrue(Me.match(at(t, 2, 0), t));
                assertEquals("7 1", at(t, 2, 0).id + " " + at(t, 2, 0).comboType);
                assertEquals(4, at(t, 4, 0).status);

                l.score = 0;
                t.dropMatch = 1;
                // With dropMatch at 1, the cleared token adds 20; with eggwardOn also set, the
                // same call adds 30 more, for 50, and the score quota follows the total.
                Me.addPoint(at(t, 3, 3), t);
                assertEquals(20, l.score);
                t.eggwardOn = true;
                Me.addPoint(at(t, 3, 3), t);
                assertEquals(50, l.score);
                assertEquals(50, l.objective.quotaGroups.get(0).quotas.get(0).amount);
            } finally {
                // Restores story mode and empties the season lists so the following tests see the
                // story data.
                Dgm.gameMode = 0;
                Dgm.seasonBoards.remove(1);
                Dgm.seasonLevels.clear();
            }
        });
    }
}
