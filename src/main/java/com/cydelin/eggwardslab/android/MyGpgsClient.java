package com.cydelin.eggwardslab.android;

import android.app.Activity;

import de.golfgl.gdxgamesvcs.GpgsClient;

/**
 * The Google Play Games client of the game: the library's client, returning its own type from
 * initialize and giving the signed-in player's id.
 */
public class MyGpgsClient extends GpgsClient {
    @Override
    public MyGpgsClient initialize(Activity context, boolean enableDriveAPI) {
        super.initialize(context, enableDriveAPI);
        return this;
    }

    public String getPlayerId() {
        return isSessionActive() ? playerId : null;
    }
}
