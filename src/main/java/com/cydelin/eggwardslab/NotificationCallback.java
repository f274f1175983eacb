/*
 * Holds the latest campaign and announcement texts; reset clears both and turns showMessages off.
 */
package com.cydelin.eggwardslab;

public class NotificationCallback {

    public String campaignAlert, announceAlert;
    public boolean showMessages;

    public void reset() {
        showMessages = false;
        campaignAlert = null;
        announceAlert = null;
    }

    public void onLogin() {
    }

    public void onReceiveDuel(int c) {
    }

    /**
     * Each new alert replaces the previous one, and null is stored as given.
     */
    public void onReceiveCampaign(String alert) {
        campaignAlert = alert;
    }

    public void onReceiveAnnounce(String message) {
        announceAlert = message;
    }
}
