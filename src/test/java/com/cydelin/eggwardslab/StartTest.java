package com.cydelin.eggwardslab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        assertEquals("LoadingScene", Dgm.scene.getName());
        game.until("MainMenuScene", 2000);
        assertTrue(Dgm.sounds.size > 0);
        assertEquals(14, Dgm.musics.size);
        assertTrue(!Menu.toggled);
        game.tap(Dgm.menu.mx + Dgm.menu.mw / 2, Dgm.menu.my + Dgm.menu.mh / 2);
        assertTrue(Menu.toggled);
    }
}
