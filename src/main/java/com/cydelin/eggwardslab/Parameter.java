/*
 * Holds default reward amounts, gift-box odds and counts, level and chapter limits, and a version
 * string, all in public fields.
 */
package com.cydelin.eggwardslab;

public class Parameter {

    public int duelReward, inviteReward, shareReward, referralReward,
            giftBoxChance, giftBoxLifeNum, giftBoxCoinNum, defaultGiftBoxChance,
            shareElapsedTime, inviteElapsedTime, giftBoxCoinHighscore, giftBoxBoosterNum, openLevelLimit, openChapterLimit;
    public String lastUpdateRank, version;
    
    public Parameter() {
        duelReward = 2;
        inviteReward = 25;
        shareReward = 25;
        referralReward = 2;
        shareElapsedTime = 3;
        inviteElapsedTime = 14;
        giftBoxChance = 3;
        // The starting chance is kept here, so it survives changes to giftBoxChance.
        defaultGiftBoxChance = giftBoxChance;
        giftBoxLifeNum = 1;
        giftBoxCoinNum = 2;
        giftBoxCoinHighscore = 1;
        giftBoxBoosterNum = 1;
        openLevelLimit = 3;
        openChapterLimit = 5;
        lastUpdateRank = "";
        version = "15f";
    }
    
}
