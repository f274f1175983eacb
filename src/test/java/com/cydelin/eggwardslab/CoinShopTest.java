package com.cydelin.eggwardslab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.cydelin.eggwardslab.scene.MainMenuScene;

import org.junit.After;
import org.junit.Test;

/**
 * The coin shop and Restore Purchase on the desktop start, where no billing exists. The helpers
 * tap where the code puts the buttons; the Android tests use them too.
 */
public class CoinShopTest {
    GameHarness game = new GameHarness();

    @After
    public void stop() {
        game.stop();
    }

    /** Renders until the dialog has slid fully in, as taps count only then. */
    public static void settle(GameHarness g, DialogBox2 d) {
        for (int i = 0; i < 200 && d.dy != d.limit; i++) g.frames(1);
        assertEquals("dialog shown", d.limit, d.dy, 0);
    }

    public static void tapButton(GameHarness g, DialogBox2 d, int i) {
        settle(g, d);
        g.tap(d.bx[i] + d.bw / 2, d.by + d.dy + d.bh / 2);
    }

    /** Main menu -> menu frame -> button i of the column (0 Settings, 1 Google sign-in). */
    public static void menuButton(GameHarness g, int i) {
        Menu m = Dgm.menu;
        if (!Menu.toggled) g.tap(m.mx + m.mw / 2, m.my + m.mh / 2);
        g.tap(m.mx + m.mw / 2, m.my - (i + 1) * (m.bSize + m.gap) + m.bSize / 2);
    }

    /** PLAY; on a fresh install pick the first character with SELECT, then PLAY again. */
    public static void toMap(GameHarness g) {
        Menu m = Dgm.menu;
        if (Menu.toggled) g.tap(m.mx + m.mw / 2, m.my + m.mh / 2);
        MainMenuScene s = (MainMenuScene) Dgm.scene;
        g.tap(s.px + s.bw / 2, s.py + s.bh / 2);
        if (Dgm.selectCharacterDialog.show) {
            tapButton(g, Dgm.selectCharacterDialog, 1);
            for (int i = 0; i < 200 && !Dgm.selectCharacterDialog.gone(); i++) g.frames(1);
            g.tap(s.px + s.bw / 2, s.py + s.bh / 2);
        }
        g.until("ProgressionMapScene", 1);
        g.pastNewspaper();
    }

    /** The coin "+" of the map's header, then the coin-pack list. */
    public static void openCoinShop(GameHarness g) {
        PMHeader h = Dgm.pmHeader;
        g.tap(h.bx2 + h.bs / 2, h.by + h.bs / 2);
        assertEquals(InGameItem.iapItems, Dgm.ingameItemDialog.items);
        settle(g, Dgm.ingameItemDialog);
    }

    /** "get" under coin pack i, where InGameItem.update hit-tests it. */
    public static void tapGet(GameHarness g, int i) {
        InGameItemDialogBox d = Dgm.ingameItemDialog;
        InGameItem item = d.items[i];
        float x = d.ix + (d.gx + d.iSize) * i;
        g.tap(x + item.iSize / 2, d.iy + item.iSize + item.gap + item.cSize + item.gap + item.bh / 2);
    }

    /** Main menu -> menu -> Settings -> Restore Purchase. */
    public static void restorePurchase(GameHarness g) {
        menuButton(g, 0);
        SettingsDialogBox s = Dgm.settingsDialogBox;
        settle(g, s);
        g.tap(s.x + s.cornerSize + (s.col / 2) * s.centerSize, s.y + s.yb2 + s.dy + (s.bbh - s.bbsh) / 2);
    }

    public static void assertInfoShown(GameHarness g, String text) {
        settle(g, Dgm.infoDialogBox);
        assertEquals(text, Dgm.infoDialogBox.info);
    }

    @Test
    public void coinPlusOnTheMapTellsServiceUnavailableOnceTheListCloses() {
        game.toMainMenu();
        assertNull(Dgm.purchaseManager);
        toMap(game);
        openCoinShop(game);
        tapButton(game, Dgm.ingameItemDialog, 0);
        assertInfoShown(game, "Service Unavailable");
    }

    @Test
    public void restorePurchaseInSettingsTellsServiceUnavailable() {
        game.toMainMenu();
        restorePurchase(game);
        assertInfoShown(game, "Service Unavailable");
        assertFalse(Dgm.restorePressed);
    }
}
