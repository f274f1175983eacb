/*
 * Opens the store review page for the platform that Dgm.platformOS reports, Android or iOS, and a
 * studio web page for any other platform.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;

public class Ratter {
    public void show() {
        if (Dgm.platformOS.getPlatform().equals("Android")) {
            Gdx.net.openURI("https://play.google.com/store/apps/details?id=YOUR_APP_ID");
        } else if (Dgm.platformOS.getPlatform().equals("iOS")) {
            Gdx.net.openURI("https://itunes.apple.com/WebObjects/MZStore.woa/wa/viewContentsUserReviews?id=YOUR_APP_ID&pageNumber=0&sortOrdering=2&type=Purple+Software&mt=8");
        } else {
            Gdx.net.openURI("https://studio.example");
        }
    }
}
