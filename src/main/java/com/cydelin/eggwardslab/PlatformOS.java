/*
 * Reports a platform name, which other classes compare with strings such as "Android".
 */
package com.cydelin.eggwardslab;

public interface PlatformOS {
    public String getPlatform();
}
