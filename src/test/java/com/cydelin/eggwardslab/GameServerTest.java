/*
 * Drives the real game through GameHarness against a StandInServer that is started once for the
 * whole class on a loopback port, with the game pointed at it through the eggwardslab.host system
 * property. Each test picks a player id and name, taps its way to the main menu and then acts as a
 * player would: signing in from the corner menu, visiting the season map, winning levels by
 * filling their quotas, or calling Dgm.data's sync, backup and queue methods on the game thread.
 * Replies come back on the network thread, so waitFor keeps rendering frames until the effect
 * shows in the game's state or in what the server records (coins, ledger, saves, season scores).
 * Some tests seed the server over plain HTTP before the game starts.
 */
package com.cydelin.eggwardslab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.cydelin.eggwardslab.scene.GameScene;
import com.cydelin.eggwardslab.scene.MainMenuScene;
import com.cydelin.eggwardslab.server.StandInServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The game's server calls against the stand-in game server on a loopback port, driven as a player would. */
public class GameServerTest {
    /**
     * Shared by every test; the queue test stops it and starts a new one on the same port and
     * data, so the host the game was given still reaches it.
     */
    static StandInServer server;
    /**
     * A temporary copy of stubs/server/data, so tests can rewrite files such as version.json
     * without touching the stubs.
     */
    static File data;
    /**
     * Read back from the server rather than fixed; http() and the host property are both built
     * from it.
     */
    static int port;
    /**
     * JUnit 4 makes a new instance per test, so each test gets its own harness; restartToMainMenu
     * swaps in another one.
     */
    GameHarness game = new GameHarness();
    /**
     * URLs the game asks to open, collected once toMainMenu has installed the opener.
     */
    List<String> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        data = Files.createTempDirectory("standin").toFile();
        for (File f : new File("stubs/server/data").listFiles()) Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        server = StandInServer.start(0, data);
        port = server.port();
        // Set before any game starts, so every game in this class sends its requests to this
        // server.
        System.setProperty("eggwardslab.host", "http://127.0.0.1:" + port + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void stop() {
        // Exits the headless application after each test, so the next test's harness starts its
        // own.
        game.stop();
    }

    /** Renders frames until the condition holds; replies arrive on the network thread. */
    void waitFor(String what, BooleanSupplier done) {
        // The condition is checked before each frame, so a condition that already holds returns at
        // once without rendering; at most 1000 frames, each followed by a 5 ms sleep that gives
        // the network thread time to answer.
        for (int i = 0; i < 1000; i++) {
            if (done.getAsBoolean()) return;
            game.frames(1);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no " + what);
    }

    MainMenuScene toMainMenu(String id, String name) {
        // The player id and name go into system properties before the game starts, so each test
        // runs as its own player on the shared server.
        System.setProperty("eggwardslab.playerId", id);
        System.setProperty("eggwardslab.playerName", name);
        game.toMainMenu();
        // Installed only after the menu is reached, so only URLs opened from then on land in
        // opened.
        Dgm.urlOpener = opened::add;
        // Waits for the season panel, its data and all four banners, which later steps tap on and
        // assert against.
        waitFor("season panel and banners", () -> Dgm.season.inited && Dgm.seasonDataLoaded && Dgm.banners.size == 4);
        return (MainMenuScene) Dgm.scene;
    }

    /** Stops the game and starts it again on the same preferences, up to the main menu. */
    MainMenuScene restartToMainMenu(String id, String name) {
        game.stop();
        // Keeping the preferences path lets the new HeadlessApplication read what the stopped one
        // wrote, which is how a sign-in carries over a restart.
        String prefs = game.prefs;
        game = new GameHarness();
        game.prefs = prefs;
        return toMainMenu(id, name);
    }

    /** Opens the corner menu and taps its button i (counted upward from the frame). */
    void menuButton(int i) {
        Menu m = Dgm.menu;
        // Opens the menu only when it is closed; a tap on the toggle while it is open would close
        // it instead.
        if (!Menu.toggled) game.tap(m.mx + m.mw / 2, m.my + m.mh / 2);
        // Button i's centre lies (i + 1) steps of bSize + gap from my, moved back by half a
        // button: with bSize 100, gap 10 and i = 1 that is my - 220 + 50 = my - 170. Button 0 is
        // Exit on the season map and Settings on the main menu, as the tests use it.
        game.tap(m.mx + m.mw / 2, m.my - (i + 1) * (m.bSize + m.gap) + m.bSize / 2);
    }

    /** The main menu's Google button, then the menu is closed again. */
    void tapGoogleButton() {
        // Button 1 signs in when signed out and out when signed in; the second tap, on the toggle,
        // closes the menu again.
        menuButton(1);
        game.tap(Dgm.menu.mx + Dgm.menu.mw / 2, Dgm.menu.my + Dgm.menu.mh / 2);
    }

    void press(DialogBox2 d, int button) {
        // Waits until the dialog is shown and has dropped all the way (dy equals limit), since the
        // button's screen y moves with dy; unlike tapButton it does not wait for the dialog to
        // leave.
        waitFor("dialog down", () -> d.show && d.dy == d.limit);
        game.tap(d.bx[button] + d.bw / 2, d.by + d.dy + d.bh / 2);
    }

    /** A tap on a map, which reads taps through its GestureDetector. */
    void mapTap(float x, float y) {
        // Renders one frame with the pointer in place, then hands touchDown and touchUp straight
        // to the registered input processor; touched stays false, so the frame itself sees no
        // justTouched tap.
        game.run(() -> {
            game.input.x = (int) x;
            game.input.y = (int) y;
            game.game.render();
            InputProcessor p = game.input.processor;
            p.touchDown((int) x, (int) y, 0, 0);
            p.touchUp((int) x, (int) y, 0, 0);
        });
    }

    /** Season PLAY; a new install first picks its character and presses PLAY again. */
    void toSeasonMap() {
        Season s = Dgm.season;
        game.tap(s.bx + s.bW / 2, s.by + s.bH / 2);
        // Only a new install shows the character choice; button 1 picks, and PLAY must be tapped
        // again once the dialog is gone.
        if (Dgm.selectCharacterDialog.show) {
            press(Dgm.selectCharacterDialog, 1);
            waitFor("selection closed", () -> Dgm.selectCharacterDialog.gone());
            game.tap(s.bx + s.bW / 2, s.by + s.bH / 2);
        }
        // Allows 10 frames for the season map scene to appear.
        game.until("ProgressionMapScene2", 10);
    }

    /** Taps the door of level id on the map of the current mode, plays it (PLAY, PLAY) and finishes it with every quota met. */
    void winLevel(int id) {
        // If no door has this level id, door stays null and the tap below fails the test with a
        // NullPointerException; when several match, the last one found is used.
        float[] door = null;
        if (Dgm.gameMode == 1) {
            for (PMap3.Floor f : Dgm.map3.chapters.get(0).floors)
                for (PMap3.Door d : f.doors) if (d.level == id) door = new float[] {d.x + d.w / 2, d.y + d.h / 2 + Dgm.map3.scrollY};
            waitFor("map takes taps", () -> Dgm.map3.canTouch);
        } else {
            for (PMap2.Floor f : Dgm.map2.chapters.get(0).floors)
                for (PMap2.Door d : f.doors) if (d.level == id) door = new float[] {d.x + d.w / 2, d.y + d.h / 2 + Dgm.map2.scrollY};
            waitFor("map takes taps", () -> Dgm.map2.canTouch);
        }
        mapTap(door[0], door[1]);
        // Button 0 of the mission dialog and then of the booster dialog are the two PLAY presses.
        press(Dgm.missionDialog, 0);
        press(Dgm.buyBoosterDialog, 0);
        waitFor("game", () -> Dgm.scene.getName().equals("GameScene"));
        Tokens tokens = ((GameScene) Dgm.scene).tokens;
        waitFor("board ready", () -> tokens.status == Tokens.SELECT);
        // Changed on the game thread through run, so no frame sees half the quotas filled; every
        // quota's amount is set to its target and the score to the move's maximum.
        game.run(() -> {
            for (int g = 0; g < tokens.level.objective.quotaGroups.size; g++)
                for (Quota q : tokens.level.objective.quotaGroups.get(g).quotas) q.amount = q.quota;
            Dgm.player.level.score = Dgm.move.maxScore;
        });
        // Three stars must show before the level is ended, so the win is scored with them.
        waitFor("three stars", () -> Move.stars == 3);
        game.run(() -> {
            // No moves left plus a completed objective makes the next frames end the level as a
            // win.
            Dgm.move.limit = 0;
            tokens.status = Tokens.OBJECTIVE_COMPLETED;
        });
        waitFor("win dialog", () -> Dgm.winDialog.show);
    }

    static String http(String path, String body) throws Exception {
        // Talks to the server directly, without the game, to seed or read data.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + path).openConnection();
        if (body != null) {
            // With a body, setDoOutput makes HttpURLConnection send a POST; without one it sends a
            // GET.
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // A reply with an error status makes getInputStream throw an IOException, which fails the
        // calling test.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void signInFromTheMenuThenTheNextMenuEntryLogsInAndPaysThePrizeIntoTheLedger() {
        toMainMenu("login1", "Ann");
        // Signing in alone sends nothing: the server has no coins for the player until the main
        // menu is entered again.
        assertFalse(Dgm.gsClient.isSessionActive());
        tapGoogleButton();
        assertTrue(Dgm.gsClient.isSessionActive());
        assertEquals("login1", Dgm.data.prefs.getString("id"));
        assertEquals(null, server.coins("login1"));

        // back to the main menu through the season map's Exit: the login goes out
        toSeasonMap();
        // Exit from the season map back to the main menu, whose entry sends the login and pays a
        // prize of 5 coins, ledger type 3.
        menuButton(0);
        assertEquals("MainMenuScene", Dgm.scene.getName());
        waitFor("login prize", () -> Dgm.player.coin == 5);
        waitFor("ledger", () -> server.ledger("login1").size() == 1);
        Map<String, Object> prize = server.ledger("login1").get(0);
        assertEquals(3, prize.get("type"));
        assertEquals("prize", prize.get("item"));
        assertEquals(5, prize.get("addedCoin"));
        assertEquals(Integer.valueOf(5), server.coins("login1"));

        // A second tap on the same button signs the player out.
        tapGoogleButton();
        assertFalse(Dgm.gsClient.isSessionActive());
    }

    @Test
    public void aPlayerSignedInAtTheLastStopIsSignedInAgainAtTheNextStartAndTheMainMenuLogsIn() {
        toMainMenu("resume1", "Ida");
        tapGoogleButton();
        assertEquals(null, server.coins("resume1"));
        // The restart reuses the preferences, so the session is active again and the main menu's
        // login pays the prize without another tap.
        restartToMainMenu("resume1", "Ida");
        assertTrue(Dgm.gsClient.isSessionActive());
        waitFor("login prize", () -> Dgm.player.coin == 5);
        assertEquals(Integer.valueOf(5), server.coins("resume1"));

        // logged off, the next start stays signed out
        tapGoogleButton();
        // After signing out, the restart finds no session to resume.
        restartToMainMenu("resume1", "Ida");
        assertFalse(Dgm.gsClient.isSessionActive());
    }

    @Test
    public void aFreshInstallOfAKnownPlayerGetsItsCoinsAndLevelsBackOnce() throws Exception {
        // Seeds the server with 40 coins and a backup whose highest level is 3 before this
        // player's first start, so the game begins with empty local data.
        http("db_login.php?playerId=back1&coin=40", null);
        http("f_backupData.php?dump", "{\"personal\":{\"playerId\":\"back1\",\"currentLevel\":3,\"highestLevel\":3},"
                + "\"levels\":[{\"id\":1,\"score\":900,\"win\":true,\"stars\":3},{\"id\":2,\"score\":500,\"win\":true,\"stars\":1}]}");
        toMainMenu("back1", "Bob");
        tapGoogleButton();
        toSeasonMap();
        menuButton(0);
        // After sign-in and a return to the main menu, the server's coins and levels come back and
        // the info dialog confirms it.
        waitFor("restored coins", () -> Dgm.player.coin == 40);
        waitFor("Your data is up to date", () -> Dgm.infoDialogBox.show);
        assertEquals("Your data is up to date", Dgm.infoDialogBox.info);
        assertEquals(3, Dgm.data.prefs.getInteger("highest level"));
        assertEquals(900, Dgm.data.prefs.getInteger("level highscore 1"));
        // Read with a default of true, so false here means the game wrote the flag, which stops
        // the coins being restored a second time.
        assertFalse(Dgm.data.prefs.getBoolean("can sync coin", true));
    }

    @Test
    public void settingsSyncDataAfterASeasonVisitMergesTheServerSaveUpwardAndSaysSo() throws Exception {
        http("f_backupData.php?dump", "{\"personal\":{\"playerId\":\"sync1\",\"currentLevel\":4,\"highestLevel\":4},"
                + "\"levels\":[{\"id\":3,\"score\":700,\"win\":true,\"stars\":2}]}");
        toMainMenu("sync1", "Cy");
        // Local story: highest level 6, level 3 at 100 points and 1 star, won; the server holds
        // level 3 at 700 and 2 stars.
        localLevels(6, new int[] {3, 100, 1, 1});
        tapGoogleButton();
        toSeasonMap();
        menuButton(0); // Exit, back to the main menu
        // The first press was Exit on the season map; on the main menu the same button opens
        // Settings.
        menuButton(0); // Settings
        SettingsDialogBox s = Dgm.settingsDialogBox;
        waitFor("settings", () -> s.dy == s.limit);
        // Taps the middle column of the settings dialog (corner, then half the centre tiles) on
        // the row at yb1, moved down with dy, which is where the sync button lies.
        game.tap(s.x + s.cornerSize + (s.col / 2) * s.centerSize, s.y + s.yb1 + s.dy + s.bbh / 2);
        waitFor("Your data is up to date", () -> Dgm.infoDialogBox.show);
        assertEquals("Your data is up to date", Dgm.infoDialogBox.info);
        // the story's own highest level 6 stays; the server's better level 3 comes over
        assertEquals(6, Dgm.data.prefs.getInteger("highest level"));
        assertEquals(6, Dgm.player.highestLevel);
        assertEquals(700, Dgm.getLevel(3).highScore);
        assertEquals(2, Dgm.getLevel(3).stars);
    }

    @Test
    public void aHigherServerVersionShowsTheUpdatePrompt() throws Exception {
        File version = new File(data, "version.json");
        // The server now reports a higher version than the game's; the finally block writes
        // version 15 back so later tests, sharing the data directory, get no prompt.
        Files.writeString(version.toPath(), "{\"version\":\"15.1\"}");
        try {
            toMainMenu("ver1", "Di");
            waitFor("prompt", () -> Dgm.newVersionDialogBox.show);
            assertEquals("Please update Eggward accordingly.", Dgm.newVersionDialogBox.info);
        } finally {
            Files.writeString(version.toPath(), "{\"version\":\"15\"}");
        }
    }

    @Test
    public void theBannersAreOnTheMainMenuAndATapOpensTheirUrl() {
        toMainMenu("banner1", "Ed");
        // Banners are named bannerName0 to bannerName3; the first sits at x = 0, and a tap on its
        // centre opens its URL through the urlOpener installed by toMainMenu.
        for (int i = 0; i < 4; i++) assertNotNull(Dgm.banners.get("bannerName" + i));
        Banner b = Dgm.banners.get("bannerName0");
        assertEquals(0, b.x, 0);
        game.tap(b.x + b.s / 2, b.y + b.s / 2);
        assertEquals(List.of("http://127.0.0.1:8765/banners/banner.png"), opened);
    }

    @Test
    public void aSeasonLevelWonSendsItsScoreAndTheLeaderboardShowsIt() {
        toMainMenu("season1", "Flo");
        Season s = Dgm.season;
        // The season's description and end time shown on the main menu come from the server's
        // season data.
        assertEquals("Season 1 will end in:", s.desc);
        assertEquals("31-1-2027  23:59:59 (GMT +7)", s.time);
        tapGoogleButton();
        toSeasonMap();
        // Game mode 1 is the season map, drawn by map3, which holds a single chapter here.
        assertEquals(1, Dgm.gameMode);
        assertEquals(1, Dgm.map3.chapters.size);
        winLevel(1);
        int score = Dgm.player.level.highScore;
        assertTrue(score > 0);
        // The season score is keyed by level number on the server; the lambda compares it against
        // the local high score until they match.
        waitFor("score at the server", () -> Integer.valueOf(score).equals(server.seasonScores("season1").get(1)));
    }


    @Test
    public void aStoryWinIsBackedUpAndItsCoinsGoToTheLedger() {
        toMainMenu("story1", "Gus");
        tapGoogleButton();
        MainMenuScene mm = (MainMenuScene) Dgm.scene;
        // The story PLAY button on the main menu; a new install then picks its character and
        // presses PLAY again.
        game.tap(mm.px + mm.bw / 2, mm.py + mm.bh / 2);
        press(Dgm.selectCharacterDialog, 1);
        waitFor("selection closed", () -> Dgm.selectCharacterDialog.gone());
        game.tap(mm.px + mm.bw / 2, mm.py + mm.bh / 2);
        game.until("ProgressionMapScene", 10);
        // The first visit shows a newspaper that ends on a tap, then the sticker dialog.
        game.tap(0, 0); // the newspaper, then the sticker's X
        StickerDialogBox st = Dgm.stickerDialog;
        waitFor("sticker", () -> st.dy == st.limit);
        // The close button sits at the dialog's right edge (two corners plus col centre tiles)
        // less gcW, and above its top by gcH, moved with dy; its centre is half closeSize in.
        game.tap(st.x + st.cornerSize * 2 + st.col * st.centerSize - st.gcW + st.closeSize / 2, st.y - st.gcH + st.dy + st.closeSize / 2);
        waitFor("sticker closed", () -> st.gone());
        winLevel(1);
        waitFor("backup", () -> server.save("story1") != null);
        String save = server.save("story1");
        // The backup must hold highest level 1 and level 1 with its recorded high score, won with
        // 3 stars; the save string is printed if it does not.
        assertTrue(save, save.contains("\"highestLevel\":1") && save.contains("{\"id\":1,\"score\":" + Dgm.getLevel(1).highScore + ",\"win\":true,\"stars\":3}"));
        waitFor("ledger", () -> server.ledger("story1").size() == 1);
        Map<String, Object> bonus = server.ledger("story1").get(0);
        // Story bonuses go to the ledger as type 0, named after the level, and the server's coin
        // total must match the player's.
        assertEquals(0, bonus.get("type"));
        assertEquals("bonus highscore level 1", bonus.get("item"));
        assertEquals(Dgm.player.coin, (int) server.coins("story1"));
    }

    @Test
    public void theSeasonLeaderboardsListThePlayersBestFirstAndClose() throws Exception {
        // Seeds two other players: Hal with 900 on level 1, and Ivy with 800 on level 1 plus 400
        // on level 2, a total of 1200 over two levels.
        http("db_login.php?playerId=lb1&displayName=Hal&coin=0", null);
        http("db_seasonScores.php?playerId=lb1&level=1&score=900&fromQueue=0", null);
        http("db_login.php?playerId=lb2&displayName=Ivy&coin=0", null);
        http("db_seasonScores.php?playerId=lb2&level=1&score=800&fromQueue=0", null);
        http("db_seasonScores.php?playerId=lb2&level=2&score=400&fromQueue=0", null);
        toMainMenu("lb3", "Jo");
        Season s = Dgm.season;
        game.tap(s.lbx + s.lbs / 2, s.lby + s.lbs / 2);
        assertTrue(s.showLeaderboards);
        // other tests' players may be on the board too: Ivy (1200 over 2 levels) ranks above Hal (900)
        waitFor("rows", () -> s.leaderboardItems != null && s.leaderboardItems.length >= 2
                && s.leaderboardItems[s.leaderboardItems.length - 1] != null);
        String names = "";
        for (Season.LeaderboardItem row : s.leaderboardItems) {
            names += row.displayName + " ";
            if (row.displayName.equals("Ivy"))
                assertEquals(NumberFormat.getIntegerInstance().format(1200) + "  lvl.2", row.levelScore);
        }
        assertTrue(names, names.matches(".*Ivy .*Hal .*"));
        // a name is drawn on one line
        List<Float> lines = new ArrayList<>();
        // Swaps in a font built from the same data and regions that records the y of each glyph
        // run drawn for Ivy's name; one run per frame means the name fit on one line.
        game.run(() -> s.nameFont = new BitmapFont(s.nameFont.getData(), s.nameFont.getRegions(), true) {
            @Override
            public GlyphLayout draw(Batch batch, CharSequence text, float x, float y, float width, int align, boolean wrap) {
                GlyphLayout layout = super.draw(batch, text, x, y, width, align, wrap);
                if (text.toString().equals("Ivy")) for (GlyphLayout.GlyphRun run : layout.runs) lines.add(run.y);
                return layout;
            }
        });
        game.frames(1);
        assertEquals(1, lines.size());
        // The leaderboard's close button; the panel closes on the next frames.
        game.tap(s.cbx + s.cbs / 2, s.cby + s.cbs / 2);
        waitFor("closed", () -> !s.showLeaderboards);
    }

    @Test
    public void aSeasonScoreIsQueuedWhileTheServerIsDownAndSentAtTheNextSignIn() throws Exception {
        toMainMenu("queue1", "Kim");
        tapGoogleButton();
        toSeasonMap();
        // With the server down, the season score cannot be sent and must land in the preferences
        // queue as a map of level to score.
        server.stop();
        try {
            winLevel(1);
            int score = Dgm.player.level.highScore;
            waitFor("queued", () -> ("{1=" + score + "}").equals(Dgm.data.prefs.getString("queueSeasonScore", null)));
        } finally {
            // Restarted on the same port and data, so the host the game already holds reaches the
            // new server.
            server = StandInServer.start(port, data);
        }
        int score = Dgm.player.level.highScore;
        // Button 1 of the win dialog returns to the season map, and Exit then goes to the main
        // menu.
        press(Dgm.winDialog, 1);
        game.until("ProgressionMapScene2", 100);
        menuButton(0);
        assertEquals("MainMenuScene", Dgm.scene.getName());
        tapGoogleButton(); // out
        tapGoogleButton(); // and in again
        // Signing in again sends the queued score; the queue key is then removed from the
        // preferences.
        waitFor("score at the server", () -> Integer.valueOf(score).equals(server.seasonScores("queue1").get(1)));
        waitFor("queue emptied", () -> !Dgm.data.prefs.contains("queueSeasonScore"));
    }

    /** Local story progress: level id -> {score, stars, win 0/1}, then reloaded as at a menu entry. */
    void localLevels(int highest, int[]... levels) {
        // Each array is {level id, score, stars, win as 0 or 1}; the values are flushed and then
        // reloaded through loadPlayer, so the player in memory matches the preferences.
        game.run(() -> {
            Dgm.data.prefs.putInteger("highest level", highest);
            for (int[] l : levels) {
                Dgm.data.prefs.putInteger("level highscore " + l[0], l[1]);
                Dgm.data.prefs.putInteger("level star " + l[0], l[2]);
                Dgm.data.prefs.putBoolean("level win " + l[0], l[3] == 1);
            }
            Dgm.data.prefs.flush();
            Dgm.data.loadPlayer();
        });
    }

    @Test
    public void syncOnlyRaisesTheHighestLevelAndKeepsTheBetterOfEachLevelField() {
        toMainMenu("rule1", "Lu");
        localLevels(3, new int[] {1, 500, 2, 1}, new int[] {2, 300, 1, 1});
        game.run(() -> Dgm.data.syncData("{\"personal\":{\"playerId\":\"rule1\",\"currentLevel\":2,\"highestLevel\":2},\"levels\":["
                + "{\"id\":1,\"score\":400,\"win\":true,\"stars\":3},{\"id\":2,\"score\":200,\"win\":true,\"stars\":1}]}"));
        // The server's highest level 2 is below the local 3, so the local one stays, while the
        // last level is taken from the server's currentLevel 2.
        assertEquals(3, Dgm.player.highestLevel);
        assertEquals(2, Dgm.data.prefs.getInteger("last level"));
        // more stars on the server: they come over, the better local score stays
        assertEquals(500, Dgm.getLevel(1).highScore);
        assertEquals(3, Dgm.getLevel(1).stars);
        // nothing better on the server: the local level stays
        assertEquals(300, Dgm.getLevel(2).highScore);
    }

    @Test
    public void backupKeepsTheBetterOfEachLevelAndTheServersHigherLevels() {
        toMainMenu("rule2", "Mo");
        localLevels(2, new int[] {1, 500, 2, 1}, new int[] {2, 100, 3, 0});
        String[] sent = new String[1];
        // Parses the server's save into levels and turns the merge with the local ones back into
        // the bytes a backup would send, all on the game thread.
        game.run(() -> sent[0] = new String(Dgm.data.parseDataToByteArray(Dgm.data.parsetByteArrayToLevels(
                ("{\"personal\":{\"playerId\":\"rule2\",\"currentLevel\":4,\"highestLevel\":4},\"levels\":[{\"id\":1,\"score\":400,\"win\":true,\"stars\":3},"
                + "{\"id\":2,\"score\":300,\"win\":true,\"stars\":1},{\"id\":4,\"score\":50,\"win\":true,\"stars\":1}]}").getBytes()))));
        // Spaces are removed so the checks do not depend on how the JSON is laid out.
        String save = sent[0].replace(" ", "");
        // Highest level 4 comes from the server, which is above the local 2; currentLevel 2 is the
        // local one.
        assertTrue(save, save.contains("\"highestLevel\":4,\"currentLevel\":2"));
        // a better local score keeps the server's stars; more local stars keep the server's score and win
        assertTrue(save, save.contains("{\"id\":1,\"score\":500,\"win\":true,\"stars\":3}"));
        // Level 2 is 100 points, 3 stars and not won locally against 300, 1 star and won on the
        // server, giving 300, won, with 3 stars.
        assertTrue(save, save.contains("{\"id\":2,\"score\":300,\"win\":true,\"stars\":3}"));
        // Level 4 exists only on the server and is kept as it is.
        assertTrue(save, save.contains("{\"id\":4,\"score\":50,\"win\":true,\"stars\":1}"));
    }

    @Test
    public void theSeasonQueueKeepsTheBestScorePerLevelUntilTheServerTakesIt() {
        toMainMenu("rule3", "Ned");
        tapGoogleButton();
        game.run(() -> {
            // Two entries for level 3: the later 900 is lower, so 1200 stays queued.
            Dgm.data.queueSeasonScores(3, 1200);
            Dgm.data.queueSeasonScores(3, 900);
            Dgm.data.queueSeasonScores(2, 800);
        });
        assertEquals("{2=800, 3=1200}", Dgm.data.prefs.getString("queueSeasonScore"));
        // Removing level 3 leaves only level 2 queued; writing the queue then sends it, and the
        // key goes once the server takes it.
        game.run(() -> Dgm.data.deleteFromQueueSeasonScores(3));
        assertEquals("{2=800}", Dgm.data.prefs.getString("queueSeasonScore"));
        game.run(() -> Dgm.data.writeQueueSeasonScores());
        waitFor("level 2 taken", () -> Integer.valueOf(800).equals(server.seasonScores("rule3").get(2)));
        waitFor("queue emptied", () -> !Dgm.data.prefs.contains("queueSeasonScore"));
        // level 99 is not in the season: the server refuses it, so it is queued
        game.run(() -> Dgm.data.sendSeasonScore(99, 500, 0));
        waitFor("refused score queued", () -> "{99=500}".equals(Dgm.data.prefs.getString("queueSeasonScore", null)));
    }

    @Test
    public void aSeasonScoreLostInTransitIsQueuedWithItsOwnLevelAndScore() {
        toMainMenu("rule4", "Oz");
        tapGoogleButton();
        List<HttpResponseListener> sent = new ArrayList<>();
        game.run(() -> {
            Net net = Gdx.net;
            // A Net that records each request's response listener (its second argument) and never
            // sends, so the test decides how each request ends.
            Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] {Net.class}, (p, m, a) -> {
                sent.add((HttpResponseListener) a[1]);
                return null;
            });
            Dgm.data.sendSeasonScore(3, 1200, 0);
            Dgm.data.sendSeasonScore(4, 900, 0);
            // The real Net is put back before the first request fails, so only that failure's
            // handling runs.
            Gdx.net = net;
            sent.get(0).failed(new IOException("connection reset"));
        });
        // Only the failed request is queued, with its own level 3 and score 1200, not those of the
        // later call for level 4.
        assertEquals("{3=1200}", Dgm.data.prefs.getString("queueSeasonScore", null));
    }
}
