package com.cydelin.eggwardslab.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.cydelin.eggwardslab.Dgm;
import com.cydelin.eggwardslab.EggwardsLab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
    @Test
    public void onCreateWiresThePlatformHooksAndStartsTheGame() {
        AndroidLauncher activity = Robolectric.buildActivity(AndroidLauncher.class).create().get();
        assertEquals("Android", Dgm.platformOS.getPlatform());
        assertTrue(Dgm.purchaseManager instanceof PurchaseManagerGoogleBilling);
        assertTrue(Dgm.purchaseManager.installed());
        assertTrue(Dgm.gsClient == activity.gpgsClient);
        assertTrue(activity.getApplicationListener() instanceof EggwardsLab);

        Dgm.urlOpener.openURL("https://example.org/eggward");
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/eggward", intent.getDataString());
    }
}
