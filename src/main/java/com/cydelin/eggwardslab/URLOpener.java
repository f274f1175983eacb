/*
 * Declares one callback that is handed a string to open as a URL.
 */
package com.cydelin.eggwardslab;

public interface URLOpener {
    public void openURL(String s);
}
