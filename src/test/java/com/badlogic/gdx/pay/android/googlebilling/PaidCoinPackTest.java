/*
 * Starts the game on Android signed in and opens the map's coin shop. It records every HTTP
 * request instead of sending it and marks the purchase manager paid. It then buys pack 1 and
 * checks that 300 coins reach the player, the prefs and the header exactly once. It also checks
 * that the purchase and the coin change are each reported once.
 */
package com.badlogic.gdx.pay.android.googlebilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.cydelin.eggwardslab.CoinShopAndroidTest;
import com.cydelin.eggwardslab.CoinShopTest;
import com.cydelin.eggwardslab.Dgm;
import com.cydelin.eggwardslab.GameHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** Only here, beside the billing stand-in, may a purchase be paid. */
@RunWith(RobolectricTestRunner.class)
public class PaidCoinPackTest {
    GameHarness game = new GameHarness();

    @After
    public void stop() {
        game.stop();
    }

    @Test
    public void aPaidPackIsCreditedOnceAndReported() {
        CoinShopAndroidTest.startSignedInOnAndroid(game);
        CoinShopTest.toMap(game);
        CoinShopTest.openCoinShop(game);
        // A list that allows adds from another thread while the test reads it.
        List<String> sent = new CopyOnWriteArrayList<>();
        game.run(() -> {
            Net net = Gdx.net;
            // Every other Net call goes to the real object; sendHttpRequest only records the URL
            // and body and returns without sending, so no response comes back.
            Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] {Net.class}, (p, m, a) -> {
                if (!m.getName().equals("sendHttpRequest")) return m.invoke(net, a);
                Net.HttpRequest request = (Net.HttpRequest) a[0];
                sent.add(request.getUrl() + "?" + request.getContent());
                return null;
            });
        });
        ((PurchaseManagerGoogleBilling) Dgm.purchaseManager).paid = true;

        // Index 1 is the 300-coin pack, bought from 0 coins, as the lastCoin=0 check below shows.
        CoinShopTest.tapGet(game, 1);
        game.frames(30);
        assertEquals(300, Dgm.player.coin);
        assertEquals(300, Dgm.data.prefs.getInteger("coin", 0));
        assertEquals("300", Dgm.pmHeader.coinText);
        // No error or cancel message was shown.
        assertFalse(Dgm.infoDialogBox.show);
        List<String> iap = sent.stream().filter(s -> s.contains("db_purchaseIAP.php")).collect(Collectors.toList());
        assertEquals(1, iap.size());
        // orderId is checked only by its prefix, since the rest comes from the transaction.
        for (String field : new String[] {"playerId=local-player", "item=" + Dgm.SKU[1], "orderId=order-", "lastCoin=0", "addedCoin=300"})
            assertTrue(iap.get(0), iap.get(0).contains(field));
        List<String> ledger = sent.stream().filter(s -> s.contains("db_updateCoin.php")).collect(Collectors.toList());
        assertEquals(1, ledger.size());
        // type=2 is the code that credit passes to updateCoin for a purchase.
        assertTrue(ledger.get(0), ledger.get(0).contains("type=2") && ledger.get(0).contains("addedCoin=300"));
    }
}
