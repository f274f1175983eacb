/*
 * Puts desktop versions into Dgm's platform hooks before the window opens: a game-services client,
 * a platform name and a URL opener that goes through Gdx.net. It then runs EggwardsLab in a
 * window.
 */
package com.cydelin.eggwardslab.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.cydelin.eggwardslab.Dgm;
import com.cydelin.eggwardslab.EggwardsLab;
import com.cydelin.eggwardslab.PlatformOS;
import com.cydelin.eggwardslab.URLOpener;
import com.cydelin.eggwardslab.android.MyGpgsClient;

/**
 * Starts the game in a desktop window, with the hooks AndroidLauncher sets on Android. There is
 * no billing service on the desktop.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Dgm.gsClient = new MyGpgsClient();
        Dgm.platformOS = new PlatformOS() {
            @Override
            public String getPlatform() {
                return "Desktop";
            }
        };
        Dgm.urlOpener = new URLOpener() {
            @Override
            public void openURL(String s) {
                // Gdx.net exists only once the application below has started, which is before the
                // game can call openURL.
                com.badlogic.gdx.Gdx.net.openURI(s);
            }
        };
        EggwardsLab game = new EggwardsLab();
        // Dgm.purchaseManager is never set here, so this returns at once.
        game.installPurchaseManager();
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Eggward's Lab");
        // 600 wide gives scaleW = 600 / 768 = 0.78125, and 800 / 600 = 4/3 makes the screen
        // normal.
        config.setWindowedMode(600, 800);
        new Lwjgl3Application(game, config);
    }
}
