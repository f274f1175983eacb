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

/** Story mode played from the main menu as a new player does: the map, a level of each kind, its end. */
public class StoryTest {
    /** The harness input plus a finger held down and its move in the frame, for swaps. */
    static class Finger extends GameHarness.TestInput {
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
    Finger in = new Finger();

    @After
    public void stop() {
        game.stop();
    }

    /** Starts on saved progress (the preferences' keys and values) and opens the main menu. */
    void start(Map<String, ?> prefs) {
        game.start();
        game.run(() -> {
            Gdx.input = in;
            Preferences p = Gdx.app.getPreferences("com.cydelin.game.eggwardslab");
            for (Map.Entry<String, ?> e : prefs.entrySet()) {
                Object v = e.getValue();
                if (v instanceof Boolean) p.putBoolean(e.getKey(), (Boolean) v);
                else if (v instanceof Integer) p.putInteger(e.getKey(), (Integer) v);
                else if (v instanceof Long) p.putLong(e.getKey(), (Long) v);
                else if (v instanceof Float) p.putFloat(e.getKey(), (Float) v);
                else p.putString(e.getKey(), "" + v);
            }
            p.flush();
        });
        tap(0, 0);
        game.until("MainMenuScene", 2000);
    }

    void touch(float x, float y, int dx, int dy) {
        game.run(() -> {
            in.x = (int) x;
            in.y = (int) y;
            in.touched = in.down = true;
            in.dx = dx;
            in.dy = dy;
            game.game.render();
            in.touched = in.down = false;
            in.dx = in.dy = 0;
            game.game.render();
        });
    }

    void tap(float x, float y) {
        touch(x, y, 0, 0);
    }

    /** A tap that the maps' gesture detector sees. */
    void gestureTap(float x, float y) {
        game.run(() -> {
            in.x = (int) x;
            in.y = (int) y;
            game.game.render();
            in.processor.touchDown((int) x, (int) y, 0, 0);
            in.processor.touchUp((int) x, (int) y, 0, 0);
            game.game.render();
        });
    }

    /** Frames until the condition holds; the game's own timers run on the clock, so this also bounds time. */
    void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no " + what + " in " + Dgm.scene.getName() + (Dgm.scene instanceof GameScene ? " status " + tokens().status + " score " + Dgm.move.lastScore + "/" + Dgm.move.getLimitScore() + " moves " + Dgm.move.limit : ""));
            game.frames(1);
        }
    }

    /** Taps button i of a dialog once it has dropped in, and waits until it has left. */
    void press(DialogBox2 d, int i) {
        waitFor("dialog", () -> d.show && d.dy >= d.limit);
        tap(d.bx[i] + d.bw / 2, d.by + d.dy + d.bh / 2);
        waitFor("dialog gone", d::gone);
    }

    void playFromMenu() {
        MainMenuScene menu = (MainMenuScene) Dgm.scene;
        tap(menu.px + menu.bw / 2, menu.py + menu.bh / 2);
    }

    /** Walks to the door of a level on the map and waits for its mission briefing. */
    void openDoor(int level) {
        PMap2 map = Dgm.map2;
        waitFor("map ready", () -> map.canTouch && Dgm.stickerDialog.gone() && map.currentlevel == null);
        for (PMap2.Floor f : map.chapters.get(map.chapterIndex).floors)
            for (PMap2.Door d : f.doors)
                if (d.level == level) gestureTap(d.x + d.w / 2, d.y + map.scrollY + d.h / 2);
        waitFor("mission briefing", () -> Dgm.missionDialog.show && Dgm.missionDialog.dy >= Dgm.missionDialog.limit);
        assertEquals("Level " + level, Dgm.missionDialog.titles[0]);
    }

    Tokens tokens() {
        return ((GameScene) Dgm.scene).tokens;
    }

    static boolean ended(Tokens t) {
        return t.level.objective.finished() || t.status == Tokens.END || t.status == Tokens.RESULT || t.status == Tokens.BUY_MOVE;
    }

    /** One swap, the one the game hints, dragged with the finger; false once the level has ended. */
    boolean swap() {
        Tokens t = tokens();
        waitFor("board ready", () -> t.status == Tokens.SELECT || ended(t));
        if (ended(t)) return false;
        Pair pair = Me.getMatch(t);
        int dx = Integer.signum(pair.pair.x - pair.token.x) * 20, dy = Integer.signum(pair.pair.y - pair.token.y) * 20;
        touch(pair.token.x + Dgm.boardHalfSize, pair.token.y + Dgm.boardHalfSize, dx, dy);
        waitFor("swap", () -> t.status != Tokens.SELECT);
        return true;
    }

    /** A new player picks a character, opens its profile, plays to the map and starts level 1 through the skill shop. */
    void startLevelOne() {
        start(new HashMap<String, Object>());
        playFromMenu();
        SelectCharacterDialogBox2 select = Dgm.selectCharacterDialog;
        waitFor("character choice", () -> select.dy >= select.limit);
        tap(select.sX + select.gap + (select.gap + select.pW) * 2 + select.pW / 2, select.sY + select.gap / 2 + select.pH / 2 + select.dy);
        assertEquals(2, Dgm.player.avatar.id);
        press(select, 0);
        waitFor("profile", () -> Dgm.characterDialog.dy >= Dgm.characterDialog.limit);
        assertEquals(Avatar.FULL_NAMES[2], Dgm.characterDialog.titles[0]);
        assertEquals(Skill.NAMES[2], Dgm.characterDialog.skill);
        press(Dgm.characterDialog, 0);
        press(select, 1);
        assertEquals(2, Dgm.data.prefs.getInteger("avatar id"));
        playFromMenu();
        assertEquals("ProgressionMapScene", Dgm.scene.getName());
        // the chapter's newspaper, then its sticker
        waitFor("sticker", () -> Dgm.stickerDialog.show && Dgm.stickerDialog.status == StickerDialogBox.OPENING);
        tap(Dgm.hw, Dgm.hh);
        press(Dgm.stickerDialog, 0);
        openDoor(1);
        press(Dgm.missionDialog, 0);
        assertTrue(Dgm.player.avatars[2].on);
        press(Dgm.buyBoosterDialog, 0);
        waitFor("level", () -> Dgm.scene.getName().equals("GameScene"));
        assertEquals(1, Dgm.player.level.id);
        assertEquals(4, Dgm.player.life);
    }

    @Test
    public void newPlayerWinsLevelOneAndGoesOnToTheNextDoor() {
        startLevelOne();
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
        waitFor("level 2 briefing", () -> Dgm.missionDialog.show);
        assertEquals("Level 2", Dgm.missionDialog.titles[0]);
    }

    /** A player whose saved progress ends at a won level: PLAY walks to the next door and opens it. */
    void continueAfter(int won, int seed) {
        Map<String, Object> prefs = new HashMap<>();
        prefs.put("new install", false);
        prefs.put("avatar id", 0);
        prefs.put("highest level", won);
        prefs.put("last level", won);
        for (int i = 1; i <= won; i++) prefs.put("level win " + i, true);
        start(prefs);
        playFromMenu();
        waitFor("next briefing", () -> Dgm.missionDialog.show && Dgm.missionDialog.dy >= Dgm.missionDialog.limit);
        assertEquals("Level " + (won + 1), Dgm.missionDialog.titles[0]);
        game.run(() -> MathUtils.random.setSeed(seed));
        press(Dgm.missionDialog, 0);
    }

    void toLevel() {
        waitFor("level", () -> Dgm.scene.getName().equals("GameScene"));
    }

    void menuButton(int slot) {
        tap(Dgm.menu.mx + Dgm.menu.mw / 2, Dgm.menu.my + Dgm.menu.mh / 2);
        assertTrue(Menu.toggled);
        tap(Dgm.menu.mx + Dgm.menu.mw / 2, Dgm.menu.my - (slot + 1) * (Dgm.menu.bSize + Dgm.menu.gap) + Dgm.menu.bSize / 2);
    }

    @Test
    public void outOfMovesLosesThenReplayReentersTheLevelAndQuitEndsOnTheMap() {
        continueAfter(22, 11);
        press(Dgm.buyBoosterDialog, 0);
        toLevel();
        while (swap()) { }
        // out of moves with the macaron not made: the offer of more moves, declined
        assertEquals(Tokens.BUY_MOVE, tokens().status);
        press(Dgm.ingameItemDialog, 0);
        waitFor("lose dialog", () -> Dgm.looseDialog.show);
        assertFalse(tokens().win);
        assertFalse(Dgm.getLevel(23).win);
        assertEquals(4, Dgm.player.life);
        press(Dgm.looseDialog, 0);
        press(Dgm.missionDialog, 0);
        press(Dgm.buyBoosterDialog, 0);
        waitFor("a new board", () -> tokens().status == Tokens.SELECT);
        assertEquals(3, Dgm.player.life);
        assertEquals(15, Dgm.move.limit);
        menuButton(0);
        press(Dgm.quitDialog, 0);
        assertEquals("ProgressionMapScene", Dgm.scene.getName());
        assertEquals(23, Dgm.player.level.id);
        // Back on the map asks the same question, and YES ends on the main menu
        game.run(() -> {
            in.key = Input.Keys.BACK;
            game.game.render();
            in.key = -1;
        });
        press(Dgm.quitDialog, 0);
        assertEquals("MainMenuScene", Dgm.scene.getName());
    }

    @Test
    public void pairsLevelWonByFindingEveryPairThenRetryDealsANewBoard() {
        continueAfter(8, 1);
        toLevel();
        Match2 m = ((GameScene) Dgm.scene).match2;
        Board b = Dgm.player.level.board;
        // the cells in the order the game numbers them, column by column
        java.util.List<float[]> cells = new java.util.ArrayList<>();
        for (int i = 0; i < b.cols; i++)
            for (int j = 0; j < b.rows; j++)
                if (b.ids[i][j] > 0) cells.add(new float[] {m.boardX + i * m.fs + m.fs / 2f, m.boardY + j * m.fs + m.fs / 2f});
        waitFor("cards", () -> m.status == Match2.GAME);
        for (int a = 0; a < cells.size(); a++)
            for (int c = a + 1; c < cells.size(); c++)
                if (m.tokens[a][0] == m.tokens[c][0] && m.tokens[a][2] != 2) {
                    tap(cells.get(a)[0], cells.get(a)[1]);
                    tap(cells.get(c)[0], cells.get(c)[1]);
                    assertEquals(2, m.tokens[a][2]);
                    waitFor("pair", () -> !m.animate || m.status != Match2.GAME);
                }
        waitFor("win dialog", () -> Dgm.winDialog.show);
        assertTrue(m.win && Dgm.getLevel(9).win);
        assertEquals(9, Dgm.player.highestLevel);
        assertEquals(5, Dgm.player.life);
        press(Dgm.winDialog, 0);
        press(Dgm.missionDialog, 0);
        waitFor("a new deal", () -> m.status == Match2.GAME);
        assertEquals(4, Dgm.player.life);
        assertFalse(Dgm.winDialog.show);
    }

    void tapPiece(Puzzle p, PuzzlePiece piece) {
        tap(p.boardX + piece.mover.x * p.scale + p.w / 2, p.boardY + piece.mover.y * p.scale + p.h / 2);
    }

    /** Swaps two pieces and waits until they have settled. */
    void swapPieces(Puzzle p, PuzzlePiece a, PuzzlePiece b) {
        waitFor("puzzle", () -> p.status == Puzzle.GAME || p.status >= Puzzle.END);
        tapPiece(p, a);
        tapPiece(p, b);
        waitFor("pieces settle", () -> p.status != Puzzle.SWAP && p.status != Puzzle.RESWAP);
    }

    @Test
    public void puzzleSolvedWinsThenRetriedAndMisplacedToTheLastMoveLosesAndExitEndsOnTheMap() {
        continueAfter(29, 1);
        toLevel();
        Puzzle p = ((GameScene) Dgm.scene).puzzle;
        waitFor("pieces", () -> p.status == Puzzle.GAME);
        PuzzlePiece[] all = p.pieces.toArray(PuzzlePiece.class);
        for (PuzzlePiece a : all)
            for (PuzzlePiece b : all)
                if (!a.onPosition() && b.mover.x == a.mover.sx && b.mover.y == a.mover.sy) swapPieces(p, a, b);
        waitFor("win dialog", () -> Dgm.winDialog.show);
        assertTrue(p.win && Dgm.getLevel(30).win);
        press(Dgm.winDialog, 0);
        press(Dgm.missionDialog, 0);
        waitFor("a new puzzle", () -> p.status == Puzzle.GAME);
        // two pieces that a swap leaves both misplaced, swapped back and forth until no move is left
        PuzzlePiece a = null, b = null;
        all = p.pieces.toArray(PuzzlePiece.class);
        for (PuzzlePiece x : all)
            for (PuzzlePiece y : all)
                if (x != y && !(y.mover.x == x.mover.sx && y.mover.y == x.mover.sy) && !(x.mover.x == y.mover.sx && x.mover.y == y.mover.sy)) {
                    a = x;
                    b = y;
                }
        while (Dgm.move.limit > 0) swapPieces(p, a, b);
        waitFor("lose dialog", () -> Dgm.looseDialog.show);
        assertFalse(p.win);
        press(Dgm.looseDialog, 1);
        assertEquals("ProgressionMapScene", Dgm.scene.getName());
        assertTrue(Dgm.getLevel(30).win);
    }

    @Test
    public void starsHighestLevelAndLivesSurviveARestart() {
        continueAfter(29, 1);
        toLevel();
        Puzzle p = ((GameScene) Dgm.scene).puzzle;
        waitFor("pieces", () -> p.status == Puzzle.GAME);
        PuzzlePiece[] all = p.pieces.toArray(PuzzlePiece.class);
        for (PuzzlePiece a : all)
            for (PuzzlePiece b : all)
                if (!a.onPosition() && b.mover.x == a.mover.sx && b.mover.y == a.mover.sy) swapPieces(p, a, b);
        waitFor("win dialog", () -> Dgm.winDialog.show);
        int stars = Dgm.getLevel(30).stars, score = Dgm.getLevel(30).highScore;
        assertTrue(stars >= 1 && score > 0);
        // a second try, left through the in-game menu: its life stays spent
        press(Dgm.winDialog, 0);
        press(Dgm.missionDialog, 0);
        waitFor("a new puzzle", () -> p.status == Puzzle.GAME);
        menuButton(0);
        press(Dgm.quitDialog, 0);
        assertEquals(4, Dgm.player.life);
        Map<String, ?> saved = new HashMap<>(Dgm.data.prefs.get());
        game.stop();
        game = new GameHarness();
        start(saved);
        assertEquals(30, Dgm.player.highestLevel);
        assertEquals(stars, Dgm.getLevel(30).stars);
        assertEquals(score, Dgm.getLevel(30).highScore);
        assertTrue(Dgm.getLevel(30).win && !Dgm.getLevel(31).win);
        playFromMenu();
        waitFor("next briefing", () -> Dgm.missionDialog.show);
        assertEquals("Level 31", Dgm.missionDialog.titles[0]);
        // lives are counted on the map
        assertEquals(4, Dgm.player.life);
    }
}
