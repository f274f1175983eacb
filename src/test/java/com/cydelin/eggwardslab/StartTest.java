/*
 * Walks from the splash screen through loading to the main menu, then from a new user's PLAY to
 * the map and back again with the back key.
 */
package com.cydelin.eggwardslab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.cydelin.eggwardslab.scene.MainMenuScene;

import org.junit.After;
import org.junit.Test;

public class StartTest {
    GameHarness game = new GameHarness();

    @After
    public void stop() {
        game.stop();
    }

    @Test
    public void splashThenLoadingThenMainMenuWhoseMenuFrameOpens() {
        game.start();
        assertEquals("SplashScene", Dgm.scene.getName());
        game.tap(0, 0);
        // The tap switches to loading in the same step, before any wait.
        assertEquals("LoadingScene", Dgm.scene.getName());
        game.until("MainMenuScene", 2000);
        assertTrue(Dgm.sounds.size > 0);
        assertEquals(14, Dgm.musics.size);
        assertTrue(!Menu.toggled);
        // Tapping the centre of the menu frame opens it.
        game.tap(Dgm.menu.mx + Dgm.menu.mw / 2, Dgm.menu.my + Dgm.menu.mh / 2);
        assertTrue(Menu.toggled);
    }

    @Test
    public void backOnTheMapAsksToQuitAndYesGoesToTheMainMenu() {
        game.toMainMenu();
        MainMenuScene menu = (MainMenuScene) Dgm.scene;
        // A first PLAY opens character selection; button 1 picks a character, and a second PLAY
        // opens the map.
        game.tap(menu.px + menu.bw / 2, menu.py + menu.bh / 2);
        assertTrue(Dgm.selectCharacterDialog.show);
        game.tapButton(Dgm.selectCharacterDialog, 1);
        game.tap(menu.px + menu.bw / 2, menu.py + menu.bh / 2);
        game.until("ProgressionMapScene", 10);
        game.pastNewspaper();
        game.run(() -> {
            // Holds ESCAPE for a single render and then sets the key to -1, so the back press is
            // read once and not on every later frame.
            game.input.key = Input.Keys.ESCAPE;
            game.game.render();
            game.input.key = -1;
        });
        assertTrue(Dgm.quitDialog.show);
        game.tapButton(Dgm.quitDialog, 0);
        game.until("MainMenuScene", 10);
    }
}
