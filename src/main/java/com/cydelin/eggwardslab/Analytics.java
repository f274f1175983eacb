/*
 * Reporting contract: categorized events with a numeric value, plus resume and pause hooks.
 */
package com.cydelin.eggwardslab;

public interface Analytics {
    void sendEvent(String category, String action, String label, long value);

    void onResume();

    void onPause();
}
