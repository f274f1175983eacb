/*
 * Plays story mode end to end on the real game through GameHarness, with a Finger input that
 * replaces the harness input once the game exists. Each test seeds saved preferences, passes the
 * splash, and then taps, drags and presses dialog buttons at the coordinates the game itself uses,
 * waiting between steps on clock-bounded conditions. The assertions check lives, saved progress,
 * level results and which scene or dialog follows, for a match-3 win and loss, a pairs level, and
 * a puzzle level that survives a restart.
 */
package com.cydelin.eggwardslab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.MathUtils;
import com.cydelin.eggwardslab.scene.GameScene;
import com.cydelin.eggwardslab.scene.MainMenuScene;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

/** Story mode played from the main menu as a player does: the map, a level of each kind, its ends. */
public class StoryTest {
    /** The harness input plus a finger held down and its move in the frame, for swaps. */
    static class Finger extends GameHarness.TestInput {
        /**
         * down feeds isTouched for as long as the finger is held, apart from touched, which the
         * harness uses for justTouched; dx and dy are the finger's move within that frame.
         */
        boolean down;
        int dx, dy;

        @Override
        public boolean isTouched() {
            return down;
        }

        @Override
        public int getDeltaX() {
            return dx;
        }

        @Override
        public int getDeltaY() {
            return dy;
        }
    }

    GameHarness game = new GameHarness();
    /**
     * start sets Gdx.input to this Finger, so the harness's own tap and tapButton, which write to
     * game.input, no longer reach the game; this class drives its own touch instead.
     */
    Finger in = new Finger();

    @After
    public void stop() {
        game.stop();
    }

    /** Starts on saved preferences and opens the main menu. */
    void start(Map<String, ?> prefs) {
        game.start();
        // The preferences are put and flushed on the game's thread after create and before the
        // splash is passed; an empty map leaves the harness's fresh preferences directory as it
        // is.
        game.run(() -> {
            Gdx.input = in;
            Preferences p = Gdx.app.getPreferences("com.cydelin.game.eggwardslab");
            p.put(prefs);
            p.flush();
        });
        // This is the tap that passes the splash, as toMainMenu does.
        tap(0, 0);
        game.until("MainMenuScene", 2000);
    }

    /** One frame touched at (x, y), the finger moving by (dx, dy), then one frame released. */
    void touch(float x, float y, int dx, int dy) {
        // Both frames run in one task on the game thread, so the touched frame and the released
        // frame follow each other with no frame in between.
        game.run(() -> {
            in.x = (int) x;
            in.y = (int) y;
            in.touched = in.down = true;
            in.dx = dx;
            in.dy = dy;
            game.game.render();
            // Clearing touched, down and the move keeps the release frame from seeing a second
            // touch or drag.
            in.touched = in.down = false;
            in.dx = in.dy = 0;
            game.game.render();
        });
    }

    void tap(float x, float y) {
        touch(x, y, 0, 0);
    }

    /** Frames until done; the game's timers run on the clock, so this is bounded in time. */
    void waitFor(String what, BooleanSupplier done) {
        // The bound is 15 s of wall-clock time, not a frame count, because the game's timers run
        // on the clock.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no " + what + " in " + Dgm.scene.getName());
            game.frames(1);
        }
    }

    /** Taps button i of a dialog once it has dropped in, and waits until it has left. */
    void press(DialogBox2 d, int i) {
        // Taps count only once the dialog has slid fully in, that is once dy has reached limit.
        waitFor("dialog", () -> d.show && d.dy >= d.limit);
        tap(d.bx[i] + d.bw / 2, d.by + d.dy + d.bh / 2);
        waitFor("dialog gone", d::gone);
    }

    void playFromMenu() {
        MainMenuScene menu = (MainMenuScene) Dgm.scene;
        tap(menu.px + menu.bw / 2, menu.py + menu.bh / 2);
    }

    void menuButton(int slot) {
        // The menu is toggled open without checking Menu.toggled, so callers must start with the
        // menu closed.
        tap(Dgm.menu.mx + Dgm.menu.mw / 2, Dgm.menu.my + Dgm.menu.mh / 2);
        tap(Dgm.menu.mx + Dgm.menu.mw / 2, Dgm.menu.my - (slot + 1) * (Dgm.menu.bSize + Dgm.menu.gap) + Dgm.menu.bSize / 2);
    }

    void briefing(int level) {
        waitFor("briefing", () -> Dgm.missionDialog.show && Dgm.missionDialog.dy >= Dgm.missionDialog.limit);
        assertEquals("Level " + level, Dgm.missionDialog.titles[0]);
    }

    /** A player whose saved progress ends on a won level: PLAY walks to the next door, whose level starts. */
    void continueAfter(int won, int seed) {
        Map<String, Object> prefs = new HashMap<>();
        // A returning player with a chosen avatar: for example, won = 22 sets the highest and last
        // level to 22, marks levels 1 to 22 won, and expects the briefing for level 23.
        prefs.put("new install", false);
        prefs.put("avatar id", 0);
        prefs.put("highest level", won);
        prefs.put("last level", won);
        for (int i = 1; i <= won; i++) prefs.put("level win " + i, true);
        start(prefs);
        playFromMenu();
        briefing(won + 1);
        // The seed is set after the briefing and before PLAY, so the board is dealt from it; the
        // harness clock fixes the hour as well.
        game.run(() -> MathUtils.random.setSeed(seed));
        press(Dgm.missionDialog, 0);
        // Only levels with gameType 0 pass through the booster shop; the others go straight into
        // the level.
        if (Dgm.getLevel(won + 1).gameType == 0) press(Dgm.buyBoosterDialog, 0);
        waitFor("level", () -> Dgm.scene instanceof GameScene);
    }

    Tokens tokens() {
        return ((GameScene) Dgm.scene).tokens;
    }

    /** The swap the game hints, dragged with the finger; false once the objective is met or play ended. */
    boolean swap() {
        Tokens t = tokens();
        // Play counts as over once the objective is met or the board reaches END, RESULT or
        // BUY_MOVE, and at that point no swap is tried.
        BooleanSupplier over = () -> t.level.objective.finished() || t.status == Tokens.END || t.status == Tokens.RESULT || t.status == Tokens.BUY_MOVE;
        waitFor("board", () -> t.status == Tokens.SELECT || over.getAsBoolean());
        if (over.getAsBoolean()) return false;
        Pair pair = Me.getMatch(t);
        // The drag starts at the centre of the hinted token, and its direction is the sign of the
        // offset to its partner times 20. A partner to the right, for example, gives dx = +20 and
        // dy = 0.
        touch(pair.token.x + Dgm.boardHalfSize, pair.token.y + Dgm.boardHalfSize, Integer.signum(pair.pair.x - pair.token.x) * 20, Integer.signum(pair.pair.y - pair.token.y) * 20);
        // Waiting to leave SELECT makes the next call wait for the board to settle rather than
        // swap twice in one state.
        waitFor("swap", () -> t.status != Tokens.SELECT);
        return true;
    }

    @Test
    public void newPlayerPicksACharacterAndWinsLevelOneThenWalksToTheNextDoor() {
        start(new HashMap<String, Object>());
        playFromMenu();
        SelectCharacterDialogBox2 select = Dgm.selectCharacterDialog;
        waitFor("character choice", () -> select.dy >= select.limit);
        // This taps the third portrait: the x offset skips one gap, then two portraits each with
        // their gap.
        tap(select.sX + select.gap + (select.gap + select.pW) * 2 + select.pW / 2, select.sY + select.gap / 2 + select.pH / 2 + select.dy);
        assertEquals(2, Dgm.player.avatar.id);
        press(select, 0);
        waitFor("profile", () -> Dgm.characterDialog.dy >= Dgm.characterDialog.limit);
        assertEquals(Avatar.FULL_NAMES[2], Dgm.characterDialog.titles[0]);
        assertEquals(Skill.NAMES[2], Dgm.characterDialog.skill);
        press(Dgm.characterDialog, 0);
        // Button 1 confirms the choice, which is why the avatar id saved afterwards is 2.
        press(select, 1);
        assertEquals(2, Dgm.data.prefs.getInteger("avatar id"));
        playFromMenu();
        assertEquals("ProgressionMapScene", Dgm.scene.getName());
        // the chapter's newspaper, then its sticker
        waitFor("sticker", () -> Dgm.stickerDialog.show && Dgm.stickerDialog.status == StickerDialogBox.OPENING);
        // The tap ends the newspaper and turns the sticker dialog to its puzzle.
        tap(Dgm.hw, Dgm.hh);
        press(Dgm.stickerDialog, 0);
        PMap2 map = Dgm.map2;
        waitFor("map", () -> map.canTouch);
        PMap2.Door door = map.chapters.get(0).floors.get(0).doors.get(0);
        // A door opens through the map's gesture listener, so one frame sets the touch point and
        // then touchDown and touchUp go straight to the input processor. The y value adds scrollY
        // to the door's position.
        game.run(() -> {
            in.x = (int) (door.x + door.w / 2);
            in.y = (int) (door.y + map.scrollY + door.h / 2);
            game.game.render();
            in.processor.touchDown(in.x, in.y, 0, 0);
            in.processor.touchUp(in.x, in.y, 0, 0);
        });
        briefing(1);
        press(Dgm.missionDialog, 0);
        assertTrue(Dgm.player.avatars[2].on);
        press(Dgm.buyBoosterDialog, 0);
        waitFor("level", () -> Dgm.scene instanceof GameScene);
        // Entering the level took a life (5 to 4), and the win below gives it back (5).
        assertEquals(4, Dgm.player.life);
        while (swap()) { }
        waitFor("win dialog", () -> Dgm.winDialog.show);
        assertTrue(tokens().win);
        Level one = Dgm.getLevel(1);
        assertTrue(one.win && one.stars >= 1 && one.highScore >= 100);
        assertEquals(5, Dgm.player.life);
        assertEquals(1, Dgm.data.prefs.getInteger("highest level"));
        press(Dgm.winDialog, 1);
        assertEquals("ProgressionMapScene", Dgm.scene.getName());
        // the first win of a chapter level shows its sticker piece
        assertEquals(StickerDialogBox.PUZZLE, Dgm.stickerDialog.status);
        press(Dgm.stickerDialog, 0);
        briefing(2);
    }

    @Test
    public void outOfMovesLosesReplayReentersTheLevelAndQuitEndsOnTheMapThenOnTheMainMenu() {
        // seed 17 deals a board on which the hinted swaps make no macaron in 18 moves
        continueAfter(22, 17);
        while (swap()) { }
        // out of moves: the offer of more moves, declined
        assertEquals(Tokens.BUY_MOVE, tokens().status);
        // Button 0 of the more-moves offer declines it.
        press(Dgm.ingameItemDialog, 0);
        waitFor("lose dialog", () -> Dgm.looseDialog.show);
        assertFalse(tokens().win || Dgm.getLevel(23).win);
        assertEquals(4, Dgm.player.life);
        press(Dgm.looseDialog, 0);
        press(Dgm.missionDialog, 0);
        press(Dgm.buyBoosterDialog, 0);
        waitFor("a new board", () -> tokens().status == Tokens.SELECT);
        // The replay costs another life (4 to 3), and the new board gets the full 18 moves again.
        assertEquals(3, Dgm.player.life);
        assertEquals(18, Dgm.move.limit);
        menuButton(0);
        press(Dgm.quitDialog, 0);
        assertEquals("ProgressionMapScene", Dgm.scene.getName());
        game.run(() -> {
            // BACK is pressed for a single frame only; back() opens the quit dialog on the map.
            in.key = Input.Keys.BACK;
            game.game.render();
            in.key = -1;
        });
        press(Dgm.quitDialog, 0);
        // Confirming the map's quit dialog leads to the main menu.
        assertEquals("MainMenuScene", Dgm.scene.getName());
    }

    @Test
    public void pairsLevelWonByFindingEveryPairThenRetryDealsANewBoard() {
        continueAfter(8, 1);
        Match2 m = ((GameScene) Dgm.scene).match2;
        Board b = Dgm.player.level.board;
        // the cards' centres in the order the game numbers them, column by column
        java.util.List<float[]> cards = new java.util.ArrayList<>();
        for (int i = 0; i < b.cols; i++)
            for (int j = 0; j < b.rows; j++)
                if (b.ids[i][j] > 0) cards.add(new float[] {m.boardX + i * m.fs + m.fs / 2f, m.boardY + j * m.fs + m.fs / 2f});
        waitFor("cards", () -> m.status == Match2.GAME);
        for (int a = 0; a < cards.size(); a++)
            for (int c = a + 1; c < cards.size(); c++)
                if (m.tokens[a][0] == m.tokens[c][0] && m.tokens[a][2] != 2) {
                    tap(cards.get(a)[0], cards.get(a)[1]);
                    tap(cards.get(c)[0], cards.get(c)[1]);
                    assertEquals(2, m.tokens[a][2]);
                    waitFor("pair", () -> !m.animate || m.status != Match2.GAME);
                }
        waitFor("win dialog", () -> Dgm.winDialog.show);
        assertTrue(m.win && Dgm.getLevel(9).win);
        assertEquals(5, Dgm.player.life);
        // Button 0 of the win dialog replays: the briefing comes back, and the new deal costs a
        // life.
        press(Dgm.winDialog, 0);
        press(Dgm.missionDialog, 0);
        waitFor("a new deal", () -> m.status == Match2.GAME);
        assertEquals(4, Dgm.player.life);
    }

    /** Swaps two pieces and waits until they have settled. */
    void swapPieces(Puzzle p, PuzzlePiece... two) {
        waitFor("puzzle", () -> p.status == Puzzle.GAME);
        // Each piece is tapped at its current place on the board, scaled, plus half a piece.
        for (PuzzlePiece piece : two) tap(p.boardX + piece.mover.x * p.scale + p.w / 2, p.boardY + piece.mover.y * p.scale + p.h / 2);
        // Both SWAP and RESWAP must be over before the next swap is tapped.
        waitFor("pieces settle", () -> p.status != Puzzle.SWAP && p.status != Puzzle.RESWAP);
    }

    @Test
    public void puzzleSolvedThenRetriedAndMisplacedToALossAndTheProgressSurvivesARestart() {
        continueAfter(29, 1);
        Puzzle p = ((GameScene) Dgm.scene).puzzle;
        waitFor("pieces", () -> p.status == Puzzle.GAME);
        PuzzlePiece[] all = p.pieces.toArray(PuzzlePiece.class);
        for (PuzzlePiece a : all)
            for (PuzzlePiece b : all)
                if (!a.onPosition() && b.mover.x == a.mover.sx && b.mover.y == a.mover.sy) swapPieces(p, a, b);
        waitFor("win dialog", () -> Dgm.winDialog.show);
        Level thirty = Dgm.getLevel(30);
        int stars = thirty.stars, score = thirty.highScore;
        assertTrue(p.win && thirty.win && stars >= 1 && score > 0);
        press(Dgm.winDialog, 0);
        press(Dgm.missionDialog, 0);
        waitFor("a new puzzle", () -> p.status == Puzzle.GAME);
        // two pieces that a swap leaves both misplaced, swapped until no move is left
        PuzzlePiece[] two = new PuzzlePiece[2];
        all = p.pieces.toArray(PuzzlePiece.class);
        for (PuzzlePiece x : all)
            for (PuzzlePiece y : all)
                if (x != y && !(y.mover.x == x.mover.sx && y.mover.y == x.mover.sy) && !(x.mover.x == y.mover.sx && x.mover.y == y.mover.sy)) {
                    two[0] = x;
                    two[1] = y;
                }
        while (Dgm.move.limit > 0) swapPieces(p, two);
        waitFor("lose dialog", () -> Dgm.looseDialog.show);
        assertFalse(p.win);
        // Button 1 of the lose dialog returns to the map.
        press(Dgm.looseDialog, 1);
        assertEquals("ProgressionMapScene", Dgm.scene.getName());
        assertEquals(4, Dgm.player.life);

        // a new game on the same preferences
        Map<String, ?> saved = new HashMap<>(Dgm.data.prefs.get());
        game.stop();
        game = new GameHarness();
        start(saved);
        assertEquals(30, Dgm.player.highestLevel);
        assertEquals(stars, Dgm.getLevel(30).stars);
        assertEquals(score, Dgm.getLevel(30).highScore);
        assertTrue(Dgm.getLevel(30).win && !Dgm.getLevel(31).win);
        playFromMenu();
        briefing(31);
        // lives are counted on the map
        assertEquals(4, Dgm.player.life);
    }
}
