/*
 * Reports the fixed platform name "Android" through PlatformOS.
 */
package com.cydelin.eggwardslab.android;

import com.cydelin.eggwardslab.PlatformOS;

public class AndroidPlatformOS implements PlatformOS {
    @Override
    public String getPlatform () {
        return "Android";
    }
}
