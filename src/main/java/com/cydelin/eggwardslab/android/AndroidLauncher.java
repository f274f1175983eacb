/*
 * Android activity that fills the shared Dgm statics with Android services (Play Games client,
 * platform name, Google Billing purchase manager, URL opener) and then starts the game through
 * libGDX. onActivityResult passes activity results on to the Play Games client.
 */
package com.cydelin.eggwardslab.android;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.cydelin.eggwardslab.Dgm;
import com.cydelin.eggwardslab.EggwardsLab;

public class AndroidLauncher extends AndroidApplication {
    MyGpgsClient gpgsClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        gpgsClient = new MyGpgsClient().initialize(this, false);
        Dgm.gsClient = gpgsClient;
        Dgm.platformOS = new AndroidPlatformOS();
        Dgm.purchaseManager = new PurchaseManagerGoogleBilling(this);
        Dgm.urlOpener = new AndroidURLOpener(this);
        EggwardsLab game = new EggwardsLab();
        // This runs after Dgm.purchaseManager is assigned above and before initialize hands the
        // game to libGDX.
        game.installPurchaseManager();
        initialize(game, config);
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        // The guard skips forwarding when no client is held.
        if (gpgsClient != null)
            gpgsClient.onGpgsActivityResult(request, response, data);
    }
}
