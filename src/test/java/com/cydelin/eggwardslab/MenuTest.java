/*
 * Exercises the in-game menu and related settings. It checks that the music and sound toggles
 * survive a restart through saved prefs, that the date-based Christmas theme changes the visuals
 * and the music tracks, and that tutorial replays start their level with its hand, spend no life
 * and leave progress untouched. Tutorial entries are reached by computing tap points from the
 * tutorial dialog's grid layout.
 */
package com.cydelin.eggwardslab;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.cydelin.eggwardslab.scene.MainMenuScene;

import java.util.Calendar;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** Music and sound, the Tutorial list, Exit, the Christmas theme. */
public class MenuTest {
    Story game = new Story();

    @After
    public void stop() {
        game.stop();
    }

    @Test
    public void mapMenuTogglesMusicAndSoundKeptAcrossARestartAndExitsToTheMainMenu() {
        game.toMapReady();
        // On the map, menu buttons 1 and 2 turn music and sound off.
        game.menu(1);
        game.menu(2);
        assertFalse(Menu.musicOn || Menu.soundOn);
        game.menu(0);
        assertEquals("MainMenuScene", Dgm.scene.getName());
        // Leaving for the main menu closes the menu frame.
        assertFalse(Menu.toggled);
        // Snapshots the saved prefs before the run stops so they can be restored into the next
        // one.
        Map<String, ?> saved = Dgm.data.prefs.get();
        game.stop();

        game = new Story();
        // currentMusic is static and outlives the Story, so it is cleared here; a later null then
        // shows that nothing started in the new run.
        SoundManager.currentMusic = null;
        game.start();
        // The saved prefs are written back before the splash tap, so the load that follows reads
        // them.
        game.run(() -> Gdx.app.getPreferences("com.cydelin.game.eggwardslab").put(saved).flush());
        game.tap(0, 0);
        game.until("MainMenuScene", 2000);
        assertFalse(Menu.musicOn || Menu.soundOn);
        assertNull("the menu music did not start", SoundManager.currentMusic);
        // On the main menu, button 2 turns music on again, saves that choice, and starts the menu
        // track that matches the theme.
        game.menu(2);
        assertTrue(Dgm.data.prefs.getBoolean("musicOn"));
        assertEquals(Dgm.christmasTheme ? SoundManager.menuChristmas : SoundManager.menu, SoundManager.currentMusic);
    }

    static String name(Object region) {
        // Expects an atlas region and fails with a cast error on anything else.
        return ((TextureAtlas.AtlasRegion) region).name;
    }

    /** The theme follows the date (14-31 December) and dresses menu, map, level, music. */
    @Test
    public void christmasThemeDressesMenuMapAndLevel() {
        game.start();
        game.tap(0, 0);
        Calendar today = Calendar.getInstance();
        // At startup the theme flag is set from today's date: true only from the 14th of December
        // onward. The test then forces it on so the rest runs on any date.
        assertEquals(today.get(Calendar.MONTH) == Calendar.DECEMBER && today.get(Calendar.DAY_OF_MONTH) >= 14, Dgm.christmasTheme);
        Dgm.christmasTheme = true;
        game.until("MainMenuScene", 2000);
        MainMenuScene menu = (MainMenuScene) Dgm.scene;
        assertEquals("menu background christmas", name(menu.background));
        assertNotNull(menu.snowAnim);
        assertEquals(SoundManager.menuChristmas, SoundManager.currentMusic);
        game.newUserToMap();
        assertEquals(SoundManager.mapChristmas, SoundManager.currentMusic);
        boolean scenery = false;
        for (PMap2.Floor f : Dgm.map2.chapters.get(0).floors)
            for (PMap2.Scenery s : f.sceneries) scenery |= name(s.tr).startsWith("Christmas scenery");
        assertTrue(scenery);
        // The tap ends the newspaper and the button closes the sticker puzzle, as in toMapReady.
        game.tap(10, 10);
        game.button(Dgm.stickerDialog, 0);
        game.play(1);
        assertEquals(SoundManager.ingameChristmas, SoundManager.currentMusic);
        game.menu(1);
        // Turning music off and on again must restore the themed in-game track rather than the
        // plain one.
        game.menu(1);
        assertEquals("music back on keeps the Christmas track", SoundManager.ingameChristmas, SoundManager.currentMusic);
    }

    void tapTutorial(int i) {
        game.menu(3);
        TutorialDialogBox d = Dgm.tutorialDialog;
        game.settle(d);
        // Tutorial buttons sit in a two-column grid: i % 2 picks the column and i / 2 the row, so
        // i = 5 is column 1, row 2.
        game.tap(d.px + d.gapw * (i % 2) + d.gbw / 2, d.py + d.gap * (i / 2) + d.dy + d.gbh / 2);
    }

    /** Tutorial i: its level and hand, no life spent; the in-game Exit goes back. */
    void replay(int i) {
        // The current level is kept so the replay can be shown to leave it unchanged.
        Level before = Dgm.player.level;
        tapTutorial(i);
        game.until("GameScene", 200);
        assertEquals(TutorialDialogBox.LEVELS[i], Dgm.player.level.id);
        game.waitFor(() -> Dgm.hand.active);
        assertEquals(5, Dgm.player.life);
        game.menu(0);
        game.button(Dgm.quitDialog, 0);
        game.until("ProgressionMapScene", 200);
        assertSame(before, Dgm.player.level);
        game.waitFor(() -> Dgm.map2.canTouch);
    }

    @Test
    public void tutorialsUpToThePuzzleReplayWhileTheLaterOnesStayLocked() {
        game.wonUpTo(30).settleMap();
        // With wins only up to 30, tutorial 5 is still locked; the dialog staying open after a few
        // frames shows that no level started.
        tapTutorial(5);
        game.frames(5);
        assertTrue("Scale opens at level 31", Dgm.tutorialDialog.show);
        game.close(Dgm.tutorialDialog);
        game.waitFor(() -> Dgm.tutorialDialog.gone());
        for (int i = 0; i < 5; i++) replay(i);
    }

    @Test
    public void scaleSpiderWebAndCaramelReplayAndAnEndedReplayGivesNothing() {
        game.wonUpTo(121).settleMap();
        // With wins up to 121, tutorials 5 to 7 can be replayed as well.
        for (int i = 5; i < 8; i++) replay(i);
        Level before = Dgm.player.level;
        tapTutorial(0);
        game.until("GameScene", 200);
        game.lastMove(true);
        game.until("ProgressionMapScene", 2000);
        // Winning a replayed tutorial shows no win dialog, pays no coins and keeps level 1 at the
        // one star that wonUpTo saved.
        assertFalse(Dgm.winDialog.show);
        assertEquals(0, Dgm.player.coin);
        assertEquals(1, Dgm.getLevel(1).stars);
        assertSame(before, Dgm.player.level);
    }
}
