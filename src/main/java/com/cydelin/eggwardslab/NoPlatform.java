/*
 * A PlatformOS that reports "Unidentified", so checks for "Android" or "Desktop" fail.
 */
package com.cydelin.eggwardslab;

public class NoPlatform implements PlatformOS {

    @Override
    public String getPlatform() {
        return "Unidentified";
    }
}
