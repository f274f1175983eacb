package com.cydelin.eggwardslab;

import static com.cydelin.eggwardslab.CoinShopTest.assertInfoShown;
import static com.cydelin.eggwardslab.CoinShopTest.menuButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydelin.eggwardslab.android.AndroidLauncher;
import com.cydelin.eggwardslab.android.AndroidPlatformOS;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The coin shop with billing present: AndroidLauncher wires the billing stand-in (which answers
 * every purchase unpaid), then the game is played headless, as the GL surface never renders under
 * Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinShopAndroidTest {
    GameHarness game = new GameHarness();

    @After
    public void stop() {
        game.stop();
    }

    /** AndroidLauncher sets and installs the billing; the game runs to the main menu, signed in. */
    public static void startSignedInOnAndroid(GameHarness game) {
        Robolectric.buildActivity(AndroidLauncher.class).create();
        game.toMainMenu();
        Dgm.platformOS = new AndroidPlatformOS();
        menuButton(game, 1);
        assertTrue(Dgm.gsClient.isSessionActive());
    }

    @Test
    public void getACoinPackShowsTheUnpaidAnswer() {
        startSignedInOnAndroid(game);
        CoinShopTest.toMap(game);
        CoinShopTest.openCoinShop(game);
        CoinShopTest.tapGet(game, 2);
        game.frames(1);
        assertTrue(Dgm.infoDialogBox.show);
        assertEquals("Payment not completed", Dgm.infoDialogBox.info);
        CoinShopTest.tapButton(game, Dgm.ingameItemDialog, 0);
        assertInfoShown(game, "Payment not completed");
        assertEquals(0, Dgm.player.coin);
    }

    @Test
    public void restorePurchaseFindsNothingToRestore() {
        startSignedInOnAndroid(game);
        CoinShopTest.restorePurchase(game);
        assertInfoShown(game, "Nothing to restore");
        assertFalse(Dgm.restorePressed);
        CoinShopTest.tapButton(game, Dgm.infoDialogBox, 0);
        // A restore answer the player did not ask for, from the billing's own thread, shows nothing.
        Dgm.purchaseManager.purchaseRestore();
        game.frames(30);
        assertFalse(Dgm.infoDialogBox.show);
    }
}
