/*
 * Stores the player's progress, settings and timers in one libGDX Preferences store, and moves
 * that data between the store, the in-memory game state reached through Dgm, and a remote web
 * service. loadPlayer reads the store into memory, runs getPlayerHistory for the current game
 * mode, then runs loadSticker. The safe* methods write memory back and flush. For the server side,
 * syncLevels asks for saved data, syncData merges a server JSON reply into the store and reloads,
 * and backup merges local progress into the server copy and sends it. Game mode 0 uses plain level
 * keys and mode 1 uses keys prefixed with "season", and season scores sent while offline are
 * queued in the store as a map string.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * All methods share the single prefs handle; most writers flush before returning, so each method's
 * changes reach storage together.
 */
public class Data {
    public Preferences prefs;
    public boolean newInstall;

    public Data() {
        // Gdx.app must already be set when this runs, so a Data can only be built after the libGDX
        // application has started.
        prefs = Gdx.app.getPreferences("com.cydelin.game.eggwardslab");;
    }

    /**
     * Changes only the in-memory id and does nothing when there is no player; safeIdentity is what
     * writes the id to the store.
     */
    public void writePlayerId(String id) {
        if(Dgm.player != null) {
            Dgm.player.id = id;
        }
    }

    /**
     * Needs Dgm.player and Dgm.footer to exist, because it writes into both.
     */
    public void loadPlayer() {
        // When the stored version code differs from "15f", and also when it is missing because it
        // then reads as "0", the day counters are seeded with their full periods and their
        // timestamps with now. daysPast and checkNewDay then count from this run, and the version
        // is marked so that the seeding happens once.
        if(isNewVersion()) {
            prefs.putString("version code", "15f");
            prefs.putInteger("last days past 3", Dgm.parameter.shareElapsedTime);
            prefs.putInteger("last days past 14", Dgm.parameter.inviteElapsedTime);
            prefs.putLong("last days past 3 millis", System.currentTimeMillis());
            prefs.putLong("last days past 14 millis", System.currentTimeMillis());
            prefs.putLong("last day", System.currentTimeMillis());

            prefs.putBoolean("active skill 0", true);
            prefs.putBoolean("active skill 1", true);
            prefs.flush();
        }

        // When no id is stored this gives the empty string, which the network methods treat as
        // having no player id.
        Dgm.player.id = prefs.getString("id", "");
        Dgm.player.setCoin(prefs.getInteger("coin", 0));
        getPlayerHistory();

        // The footer counters are set in the same loop, so footer.activeSkills needs at least as
        // many entries as activeSkillLeft.
        for(int i = 0; i < Dgm.player.activeSkillLeft.length; i ++) {
            Dgm.player.activeSkillLeft[i] = prefs.getInteger("active skill left " + i, 0);
            Dgm.footer.activeSkills[i].setCount(Dgm.player.activeSkillLeft[i]);
        }

        for(int i = 0; i < Dgm.player.avatars.length; i ++) {
            Dgm.player.avatars[i].on = prefs.getBoolean("avatar on " + i, false);
        }

        // -1 is what cleanAll stores for no chosen avatar; in that case setId is skipped and the
        // current avatar stays.
        int avatarId = prefs.getInteger("avatar id", -1);
        if(avatarId >= 0) {
            Dgm.player.setId(avatarId);
        }

        // This runs after getPlayerHistory because loadSticker compares chapters against the
        // highestLevel just loaded.
        loadSticker();
    }

    /**
     * Mode 0 reads the plain keys and mode 1 reads the "season" keys; any other mode leaves the
     * player untouched. Only levels 1 to highestLevel are read, so with a highest level of 4,
     * level 5 keeps whatever values it already holds in memory.
     */
    public void getPlayerHistory() {
        if(Dgm.gameMode == 0) {
            Dgm.player.highestLevel = prefs.getInteger("highest level", 1);
            for (int i = 1; i <= Dgm.player.highestLevel; i++) {
                Level level = Dgm.getLevel(i);
                if (level != null) {
                    level.stars = prefs.getInteger("level star " + i, 0);
                    level.highScore = prefs.getInteger("level highscore " + i, 0);
                    level.win = prefs.getBoolean("level win " + i, false);
                }
            }

            // The last played level defaults to the highest level. If getLevel finds no level with
            // that id, player.level is set from its result anyway.
            int lastLevelId = prefs.getInteger("last level", Dgm.player.highestLevel);
            Dgm.player.level = Dgm.getLevel(lastLevelId);
        }

        if(Dgm.gameMode == 1) {
            Dgm.player.highestLevel = prefs.getInteger("season highest level", 1);
            for(int i = 1; i <= Dgm.player.highestLevel; i ++) {
                Level level = Dgm.getLevel(i);
                if(level != null) {
                    level.stars = prefs.getInteger("season level star " + i, 0);
                    level.highScore = prefs.getInteger("season level highscore " + i, 0);
                    level.win = prefs.getBoolean("season level win " + i, false);
                }
            }

            int lastLevelId = prefs.getInteger("season last level", Dgm.player.highestLevel);
            Dgm.player.level = Dgm.getLevel(lastLevelId);
        }
    }


    /**
     * A GET_DATA request goes out only with an active session and a non-empty player id. Otherwise
     * nothing is sent and the cancel-process dialog is hidden here.
     */
    public void syncLevels() {
        if(Dgm.gsClient.isSessionActive() && Dgm.player.id != null && !Dgm.player.id.equals("")) {
            Dgm.webService2.sendRequest(WebService2.GET_DATA, Dgm.player.id, WebService2.GET_DATA);
        }
        else {
            if(Dgm.cancelProcessDialogBox.show) {
                Dgm.cancelProcessDialogBox.show = false;
            }
        }
    }

    /**
     * A canceled sync returns before anything is written and leaves the dialog's show flag as it
     * is. server must not be null; getBytes never returns null, so the null check below always
     * passes.
     */
    public void syncData(String server) {
        if(Dgm.cancelProcessDialogBox.synchronizingProcess.canceled) return;
        byte[] arr = server.getBytes();

        if(arr != null) {
            PersonalData personalData = parsetByteArrayToLevels(arr);
            if(personalData != null) {
                // The stored highest level is only raised. A server value lower than the local one
                // is ignored.
                if(Dgm.player.highestLevel < personalData.highestLevel) { // max level check
                    prefs.putInteger("highest level", personalData.highestLevel);
                }

                // Unlike the highest level, the last level takes the server value whenever it
                // differs, whether higher or lower. Dgm.player.level must be non-null here.
                if(Dgm.player.level.id != personalData.currentLevel) { // last level check
                    prefs.putInteger("last level", personalData.currentLevel);
                }

                for(int i = 0; i < personalData.levelInfos.size; i ++) {
                    LevelInfo levelInfo = personalData.levelInfos.get(i);
                    Level level = Dgm.getLevel(levelInfo.levelId);
                    if (level != null) { // update level
                        // If any one of score, win or stars is better on the server, each field
                        // takes the better of the local and server values.
                        if (level.highScore < levelInfo.score || (!level.win && levelInfo.win) || level.stars < levelInfo.star) {
                            // For example, a local level with score 800, no win and 2 stars,
                            // against a server entry with 500, a win and 1 star, becomes 800, a
                            // win and 2 stars.
                            level.highScore = Math.max(level.highScore, levelInfo.score);
                            level.win = level.win || levelInfo.win;
                            level.stars = Math.max(level.stars, levelInfo.star);

                            Dgm.data.prefs.putInteger("level star " + level.id, level.stars);
                            Dgm.data.prefs.putInteger("level highscore " + level.id, level.highScore);
                            Dgm.data.prefs.putBoolean("level win " + level.id, level.win);
                        }
                    }
                    else { // create level
                        // A level id not loaded in memory cannot be compared, so the server values
                        // are written straight into the store.
                        Dgm.data.prefs.putInteger("level star " + levelInfo.levelId, levelInfo.star);
                        Dgm.data.prefs.putInteger("level highscore " + levelInfo.levelId, levelInfo.score);
                        Dgm.data.prefs.putBoolean("level win " + levelInfo.levelId, levelInfo.win);
                    }
                }

                // free memory
                Dgm.levelInfoPool.free(personalData.levelInfos);
            }
        }

        // Flushing before loadPlayer lets the reload read the merged values. This updates the
        // in-memory levels and player and reruns loadSticker.
        Dgm.data.prefs.flush();
        loadPlayer();

        Dgm.cancelProcessDialogBox.show = false;
    }

    /**
     * sticker.shared is read before any flag is written, so a flag set in this pass reaches memory
     * only on the next call. The comparisons are strict: if a chapter's level ids run from 5 to 8,
     * a highest level of 6 writes only "opened", and 9 writes both flags. A highest level of 8
     * does not yet mark it as shared.
     */
    public void loadSticker() {
        for(int i = 0; i < Dgm.stickers.size; i ++) {
            Sticker sticker = Dgm.stickers.get(i);
            sticker.shared = prefs.getBoolean("sticker shared " + sticker.chapter, false);

            if(!sticker.shared) {
                if(sticker.levelIds[sticker.levelIds.length - 1] < Dgm.player.highestLevel) {
                    prefs.putBoolean("sticker shared " + sticker.chapter, true);
                }

                if(sticker.levelIds[0] < Dgm.player.highestLevel) {
                    prefs.putBoolean("sticker opened " + sticker.chapter, true);
                }
            }
        }

        prefs.flush();
    }

    /**
     * getLong without a default gives 0 when the key is missing, so a fresh store counts as many
     * days past. Only whole 24-hour spans count, not calendar days: 23 hours 59 minutes gives 0.
     * The timestamp is then reset to now.
     */
    public void checkNewDay() {
        long now = System.currentTimeMillis();
        long lastDay = prefs.getLong("last day");

        long millis = now - lastDay;
        int day = (int)(millis / 1000 / 60 / 60/ 24);
        if(day > 0) {
            prefs.putLong("last day", now);
            prefs.putBoolean("show invite", true);
            prefs.flush();
        }
    }

    /**
     * day selects a counter by matching one of the two configured periods; if both periods are
     * equal, both branches run. A counter loses one step per call in which at least 24 hours have
     * passed, however many days have passed. With a period of 3 and a stored 3, the third such
     * call reaches 0, resets the counter to 3 and sets "message 1".
     */
    public void daysPast(int day) {
        long now = System.currentTimeMillis();

        if(day == Dgm.parameter.shareElapsedTime) { // 3 days past
            long lastDays = prefs.getLong("last days past 3 millis");
            long millis = now - lastDays;
            int past = (int)(millis / 1000 / 60 / 60 / 24);
            if(past > 0) {
                int days = prefs.getInteger("last days past 3");
                prefs.putLong("last days past 3 millis", now);

                days --;
                if(days <= 0) {
                    days = Dgm.parameter.shareElapsedTime;
                    Dgm.data.prefs.putInteger("message 1", 1); // share message
                }
                prefs.putInteger("last days past 3", days);
                prefs.flush();
            }
        }

        // Works like the branch above with its own keys, and sets "message 0" when its counter
        // runs out.
        if(day == Dgm.parameter.inviteElapsedTime) {
            long lastDays = prefs.getLong("last days past 14 millis");
            long millis = now - lastDays;
            int past = (int)(millis / 1000 / 60 / 60/ 24);
            if(past > 0) {
                int days = prefs.getInteger("last days past 14");
                prefs.putLong("last days past 14 millis", now);

                days --;
                if(days <= 0) {
                    days = Dgm.parameter.inviteElapsedTime;
                    Dgm.data.prefs.putInteger("message 0", 1); // invite message
                }
                prefs.putInteger("last days past 14", days);
                prefs.flush();
            }
        }
    }

    /**
     * Gives back one life for each full 15 minutes since "last login", up to 5, and writes the
     * time left to the next life into sb as mm:ss. For example, 37 minutes 20 seconds ago with 2
     * lives gives floor(37/15) = 2 lives, for a total of 4. The countdown is 14 - 37 % 15 = 7
     * minutes and 59 - 20 = 39 seconds, so sb reads "07:39".
     */
    public void updateLife(StringBuffer sb) {
        long lastLogin = prefs.getLong("last login", -1);
        long now = System.currentTimeMillis();
        Dgm.player.life = prefs.getInteger("life", 5);

        long millis = now - lastLogin;
        long second = (millis / 1000) % 60;
        long minute = millis / (60 * 1000);

        // -1 means no login was recorded, which is also the state cleanAll leaves. The player then
        // gets the full 5 lives and the clock starts now.
        if(lastLogin == -1) {
            Dgm.player.life = 5;
            prefs.putLong("last login", now);
        }
        else {
            // minute is a long, so minute / 15 is already whole periods. The timestamp moves to
            // now only when a life is gained, so leftover minutes are dropped at that point.
            int life = (int)Math.floor(minute / 15);
            if(life > 0) {
                prefs.putLong("last login", now);

                life += Dgm.player.life;
                if(life > 5) life = 5;
                Dgm.player.life = life;
            }
        }

        prefs.putInteger("life", Dgm.player.life);
        prefs.flush();
        Dgm.player.setLife(Dgm.player.life);

        // The caller's buffer is cleared and reused. The countdown is worked out from the elapsed
        // time measured before any timestamp reset.
        sb.delete(0, sb.length());
        minute = 14 - (minute % 15);
        if(minute < 10) sb.append("0");
        sb.append(minute);
        sb.append(":");
        second = 59 - second;
        if(second < 10) sb.append("0");
        sb.append(second);
    }

    /**
     * Sets coins to 500000 in memory and in the store, and stores levels 1 to level as won, with 3
     * stars and a score of 30000. It writes only to the store, so the in-memory Level objects show
     * this after the next loadPlayer.
     */
    public void winUntil(int level) {
        Dgm.player.setCoin(500000);
        prefs.putInteger("coin", 500000);

        prefs.putInteger("highest level", level);
        prefs.putInteger("last level", level);
        for(int i = 1; i <= level; i ++) {
            Level l = Dgm.getLevel(i);
            if(l != null) {
                prefs.putInteger("level star " + l.id, 3);
                prefs.putInteger("level highscore " + l.id, 30000);
                prefs.putBoolean("level win " + l.id, true);
            }
        }
        prefs.flush();
    }

    /**
     * Uses the season keys and stores only the win flags; season stars and high scores stay as
     * they were.
     */
    public void winLeagueUntil(int level) {
        Dgm.player.setCoin(500000);
        prefs.putInteger("coin", 500000);

        prefs.putInteger("season highest level", level);
        prefs.putInteger("season last level", level);
        for(int i = 1; i <= level; i ++) {
            Level l = Dgm.getLevel(i);
            if(l != null) {
                prefs.putBoolean("season level win " + l.id, true);
            }
        }
        prefs.flush();
    }

    /**
     * Resets the store only; memory keeps its values until loadPlayer runs again. The version
     * code, sound settings, the queued season scores, the cached season data, skill unlock flags,
     * skill credits and the season level keys are not touched.
     */
    public void cleanAll() {
        prefs.putBoolean("ever duel", false);

        prefs.putInteger("numPlay", 0);

        prefs.putInteger("last days past 3", Dgm.parameter.shareElapsedTime);
        prefs.putInteger("last days past 14", Dgm.parameter.inviteElapsedTime);
        prefs.putLong("last days past 3 millis", System.currentTimeMillis());
        prefs.putLong("last days past 14 millis", System.currentTimeMillis());

        prefs.putBoolean("new install", true);

        prefs.putInteger("highest level", 1);
        prefs.putInteger("last level", 1);

        // Level ids are walked from 1 to the size of Dgm.levels, and any id that getLevel does not
        // find is skipped.
        for(int i = 1; i <= Dgm.levels.size; i ++) {
            Level level = Dgm.getLevel(i);
            if(level != null) {
                prefs.putInteger("level star " + level.id, 0);
                prefs.putInteger("level highscore " + level.id, 0);
                prefs.putBoolean("level win " + level.id, false);
            }
        }

        prefs.putInteger("avatar id", -1);

        for(int i = 0; i < Dgm.player.avatars.length; i ++) {
            prefs.putBoolean("avatar on " + i, false);
        }

        for(int i = 0; i < Dgm.player.activeSkillLeft.length; i ++) {
            prefs.putInteger("active skill left " + i, 0);
        }

        prefs.putString("id", "");

        prefs.putInteger("coin", 0);

        // Lives are stored as 0 together with a last login of -1; the next updateLife call sees
        // the -1 and grants 5 lives.
        prefs.putInteger("life", 0);
        prefs.putLong("last login", -1);

        for(int i = 0; i < Dgm.stickers.size; i ++) {
            Sticker sticker = Dgm.stickers.get(i);
            prefs.putBoolean("sticker shared " + sticker.chapter, false);
            prefs.putBoolean("sticker opened " + sticker.chapter, false);
        }

        prefs.flush();
    }

    /**
     * Persists the id that writePlayerId placed on the player, so the two calls are used as a
     * pair.
     */
    public void safeIdentity() {
        prefs.putString("id", Dgm.player.id);
        prefs.flush();
    }

    /**
     * The arguments map, in order, to avatar slots 0 to 5, each as "avatar level i" and "avatar xp
     * i". The highest level is overwritten even when the new value is lower.
     */
    public void safeCommon(int level, int elementLevel, int elementXp, int soilderLevel, int soilderXp, int archernLevel, int archernXp, int swordmanLevel, int swordmanXp, int knightLevel, int knightXp, int huntmanLevel, int huntmamXp) {
        prefs.putInteger("highest level", level);

        prefs.putInteger("avatar level 0", elementLevel);
        prefs.putInteger("avatar xp 0", elementXp);

        prefs.putInteger("avatar level 1", soilderLevel);
        prefs.putInteger("avatar xp 1", soilderXp);

        prefs.putInteger("avatar level 2", archernLevel);
        prefs.putInteger("avatar xp 2", archernXp);

        prefs.putInteger("avatar level 3", swordmanLevel);
        prefs.putInteger("avatar xp 3", swordmanXp);

        prefs.putInteger("avatar level 4", knightLevel);
        prefs.putInteger("avatar xp 4", knightXp);

        prefs.putInteger("avatar level 5", huntmanLevel);
        prefs.putInteger("avatar xp 5", huntmamXp);

        prefs.flush();
    }

    /**
     * Always writes the mode 0 keys, whatever Dgm.gameMode holds.
     */
    public void safeLevel(Level level) {
        prefs.putInteger("level star " + level.id, level.stars);
        prefs.putInteger("level highscore " + level.id, level.highScore);
        prefs.putBoolean("level win " + level.id, level.win);
        prefs.flush();
    }

    /**
     * Turns avatars off both in memory and in the store, saves lives, coins and skill counts, and
     * saves the current level's result under the keys of the current mode. Dgm.player.level must
     * be non-null.
     */
    public void safePlayerOnWin() {
        for(int i = 0; i <	Dgm.player.avatars.length; i ++) {
            Dgm.player.avatars[i].on = false;
        }

        prefs.putInteger("life", Dgm.player.life);

        if(Dgm.gameMode == 0) {
            prefs.putInteger("level star " + Dgm.player.level.id, Dgm.player.level.stars);
            prefs.putInteger("level highscore " + Dgm.player.level.id, Dgm.player.level.highScore);
            prefs.putBoolean("level win " + Dgm.player.level.id, Dgm.player.level.win);

            prefs.putInteger("highest level", Dgm.player.highestLevel);
            prefs.putInteger("last level", Dgm.player.level.id);
        }

        if(Dgm.gameMode == 1) {
            prefs.putInteger("season level star " + Dgm.player.level.id, Dgm.player.level.stars);
            prefs.putInteger("season level highscore " + Dgm.player.level.id, Dgm.player.level.highScore);
            prefs.putBoolean("season level win " + Dgm.player.level.id, Dgm.player.level.win);

            prefs.putInteger("season highest level", Dgm.player.highestLevel);
            prefs.putInteger("season last level", Dgm.player.level.id);

            // A queue value of 0 marks a fresh score; writeQueueSeasonScores sends 1 when it
            // replays queued scores. With no session, sendSeasonScore queues the score instead.
            sendSeasonScore(Dgm.player.level.id, Dgm.player.level.highScore, 0);
        }

        prefs.putInteger("coin", Dgm.player.coin);

        for(int i = 0; i < Dgm.player.activeSkillLeft.length; i ++) {
            prefs.putInteger("active skill left " + i, Dgm.player.activeSkillLeft[i]);
        }

        for(int i = 0; i <	Dgm.player.avatars.length; i ++) {
            prefs.putBoolean("avatar on " + i, false);
        }

        prefs.flush();

        // Only mode 0 progress starts a server backup: a GET_DATA request tagged BACKUP_DATA.
        if(Dgm.gsClient.isSessionActive() && Dgm.player.id != null && !Dgm.player.id.equals("")) {
            if(Dgm.gameMode == 0) {
                Dgm.webService2.sendRequest(WebService2.GET_DATA, Dgm.player.id, WebService2.BACKUP_DATA);
            }
        }
    }

    /**
     * The reply "No file" means the server holds no save, and the backup is then built from the
     * store alone. A parsed server save is merged with local progress first. result must not be
     * null.
     */
    public void backup(String result) {
        byte[] data = null;
        if(!result.equals("No file")) {
            data = result.getBytes();
        }

        byte[] arr = null;
        if(data != null) {
            PersonalData personalData = parsetByteArrayToLevels(data);
            if(personalData != null) {
                arr = parseDataToByteArray(personalData);
            }
            else {
                arr = parseDataToByteArray();
            }
        }
        else {
            arr = parseDataToByteArray();
        }

        if(arr != null) {
            // The session and id are checked again at send time, so a sign-out since the request
            // means the merged data is not sent.
            if(Dgm.gsClient.isSessionActive() && Dgm.player.id != null && !Dgm.player.id.equals("")) {
                Dgm.webService2.sendRequest(WebService2.BACKUP_DATA, new String(arr), WebService2.BACKUP_DATA);
            }
        }

    }

    /**
     * The platform code is "1" for Android, "2" for iOS and "0" for any other platform string. The
     * numbers are sent as decimal strings.
     */
    public void updateCoin(int coin, int addedCoin, int type, String source) {
        if(Dgm.gsClient.isSessionActive() && Dgm.player.id != null && !Dgm.player.id.equals("")) {
            String playerId = Dgm.player.id;
            String platform = "0";
            if(Dgm.platformOS.getPlatform().equals("Android")) {
                platform = "1";
            }
            else if(Dgm.platformOS.getPlatform().equals("iOS")) {
                platform = "2";
            }

            String t = "" + type;
            String c = "" + coin;
            String a = "" + addedCoin;

            Map<String, String> form = new HashMap<String, String>();
            form.put("playerId", playerId);
            form.put("platform", platform);
            form.put("type", t);
            form.put("item", source);
            form.put("lastCoin", c);
            form.put("addedCoin", a);

            Dgm.webService2.sendRequest(WebService2.UPDATE_COIN, form, WebService2.UPDATE_COIN);
        }
    }

    /**
     * Unlike safePlayerOnWin, this writes no level result and no coins; it saves only lives, skill
     * counts and the avatar flags it turns off.
     */
    public void safePlayerOnLose() {
        for(int i = 0; i <	Dgm.player.avatars.length; i ++) {
            Dgm.player.avatars[i].on = false;
        }

        prefs.putInteger("life", Dgm.player.life);

        for(int i = 0; i < Dgm.player.activeSkillLeft.length; i ++) {
            prefs.putInteger("active skill left " + i, Dgm.player.activeSkillLeft[i]);
        }

        for(int i = 0; i <	Dgm.player.avatars.length; i ++) {
            prefs.putBoolean("avatar on " + i, false);
        }

        prefs.flush();
    }

    /**
     * Unlocks a skill slot for good once the level id passes that slot's threshold. The stored
     * flag stays true afterwards, so replaying an earlier level does not lock it again.
     */
    public void safePlayerOnMissionStart() {
        prefs.putInteger("life", Dgm.player.life);

        boolean enabled = false;
        for(int i = 0; i < Dgm.player.activeSkillEnabled.length; i ++) {
            enabled = prefs.getBoolean("active skill left enabled " + i, false);
            if(!enabled) {
                // && binds tighter than ||, so each line is its own id-and-slot test. On level 4,
                // slots 0 and 1 unlock and slot 2 waits for a level id above 4. A slot index above
                // 5 is never unlocked by this test.
                if(Dgm.player.level.id > 2 && i == 0 ||
                        Dgm.player.level.id > 3 && i == 1 ||
                        Dgm.player.level.id > 4 && i == 2 ||
                        Dgm.player.level.id > 6 && i == 3 ||
                        Dgm.player.level.id > 32 && i == 4 ||
                        Dgm.player.level.id > 5 && i == 5) {
                    prefs.putBoolean("active skill left enabled " + i, true);
                    enabled = true;
                }
            }

            Dgm.player.activeSkillEnabled[i] = enabled;
        }

        if(Dgm.gameMode == 0) {
            prefs.putInteger("last level", Dgm.player.level.id);
        }

        if(Dgm.gameMode == 1) {
            prefs.putInteger("season last level", Dgm.player.level.id);
        }

        prefs.flush();

        if(Dgm.analytics != null) {
            if(Dgm.looseDialog.retryCount > 0) {
                // A retry sends this extra event before the avatar event. Avatar.NAMES must have
                // an entry for every avatar id.
                Dgm.analytics.sendEvent("Level " + Dgm.player.level.id, "Retry", DateRange.getCurrentDateRange(), 1L);
            }
            Dgm.analytics.sendEvent("Level " + Dgm.player.level.id, Avatar.NAMES[Dgm.player.avatar.id], DateRange.getCurrentDateRange(), 1L);
        }
    }

    public void safeAvatar() {
        prefs.putInteger("avatar id", Dgm.player.avatar.id);
        prefs.flush();
    }

    /**
     * Sends the same version string that isNewVersion compares against.
     */
    public void checkVersion() {
        Map<String, String> form = new HashMap<String, String>();
        form.put("version", "15f");
        Dgm.webService2.sendRequest(WebService2.GET_VERSION, form, WebService2.GET_VERSION);
    }

    /**
     * A score that cannot be sent is queued, with only the best score kept per level. The queue
     * argument is passed on to the server as fromQueue.
     */
    public void sendSeasonScore(int level, int score, int queue) {
        if(Dgm.gsClient.isSessionActive() && Dgm.player.id != null && !Dgm.player.id.equals("")) {
            Map<String, String> form = new HashMap<String, String>();
            form.put("playerId", Dgm.player.id);
            String l = "" + level;
            form.put("level", l);
            String s = "" + score;
            form.put("score", s);

            String q = "" + queue;
            form.put("fromQueue", q);

            Dgm.webService2.sendRequest(WebService2.SEND_SEASON_SCORE, form, WebService2.SEND_SEASON_SCORE);
        }
        else {
            queueSeasonScores(level, score);
        }
    }

    /**
     * The queue is stored as HashMap.toString, for example "{3=1200, 5=800}". It is read back by
     * stripping the braces and splitting on ", " and "=". With that stored value, queuing (3,
     * 1500) gives 3=1500, while (3, 900) leaves it unchanged.
     */
    public void queueSeasonScores(int level, int score) {
        String result = prefs.getString("queueSeasonScore", null);

        Map<Integer, Integer> keyValues = new HashMap<Integer, Integer>();

        if(result == null) { // null
            keyValues.put(level, score);
        }
        else {
            String ss = result.substring(1, result.length() - 1);
            String tmp[] = ss.split(", ");
            for(int j = 0; j < tmp.length; j ++) {
                String t[] = tmp[j].split("=");
                keyValues.put(Integer.parseInt(t[0]), Integer.parseInt(t[1]));
            }

            Integer scores = keyValues.get(level);
            if(scores == null) {
                keyValues.put(level, score);
            }
            else {
                if(scores < score) {
                    keyValues.remove(level);
                    keyValues.put(level, score);
                }
            }
        }

        prefs.putString("queueSeasonScore", keyValues.toString()); // queue update
        prefs.flush();
    }

    /**
     * Removes one level's entry from the queue. deleteFromQueueSeasonScores removes the key
     * instead of storing an empty map, so a stored queue written by these methods always holds at
     * least one entry.
     */
    public void deleteFromQueueSeasonScores(int level) {
        String result = prefs.getString("queueSeasonScore", null);
        if(result == null) return;

        String ss = result.substring(1, result.length() - 1);
        String tmp[] = ss.split(", ");
        Map<Integer, Integer> keyValues = new HashMap<Integer, Integer>();
        for(int j = 0; j < tmp.length; j ++) {
            String t[] = tmp[j].split("=");
            keyValues.put(Integer.parseInt(t[0]), Integer.parseInt(t[1]));
        }

        keyValues.remove(level);

        if(keyValues.size() > 0) {
            prefs.putString("queueSeasonScore", keyValues.toString()); // queue update
            prefs.flush();
        }
        else {
            Dgm.data.prefs.remove("queueSeasonScore");
            Dgm.data.prefs.flush();
        }
    }

    /**
     * Unlike the score calls, this sends no matter the session or player id.
     */
    public void checkBanners() {
        Map<String, String> form = new HashMap<String, String>();
        form.put("playerId", "");
        Dgm.webService2.sendRequest(WebService2.CHECK_BANNERS, form, WebService2.CHECK_BANNERS);
    }

    /**
     * Each queued entry is resent with queue flag 1. Entries stay in the store here. If the
     * session is down, sendSeasonScore queues them again, and since the best score is kept per
     * level, the queue does not grow.
     */
    public void writeQueueSeasonScores() {
        String result = prefs.getString("queueSeasonScore", null);
        if(result == null) return;

        String ss = result.substring(1, result.length() - 1);
        // Stops on an empty map string "{}", which would split into one empty field.
        if(ss.length() <= 0) return;

        String tmp[] = ss.split(", ");
        for(int j = 0; j < tmp.length; j ++) {
            String t[] = tmp[j].split("=");
            int level = Integer.parseInt(t[0]);
            int score = Integer.parseInt(t[1]);
            sendSeasonScore(level, score, 1);
        }
    }

    /**
     * The player id goes under the "season" form key; no session check is done.
     */
    public void checkSeason() {
        Map<String, String> form = new HashMap<String, String>();
        form.put("season", Dgm.player.id);
        Dgm.webService2.sendRequest(WebService2.GET_SEASON, form, WebService2.GET_SEASON);
    }

    public void getSeasonLeaderboards() {
        Map<String, String> form = new HashMap<String, String>();
        form.put("season", Dgm.player.id);
        Dgm.webService2.sendRequest(WebService2.GET_SEASON_LEADERBOARDS, form, WebService2.GET_SEASON_LEADERBOARDS);
    }

    /**
     * The cached JSON saved by saveSeasonData is used when present; otherwise it is requested from
     * the server. The loaded flag stops a second load from adding the season levels and chapter
     * again.
     */
    public void getSeasonData() {
        if(Dgm.seasonDataLoaded) return;

        String result = prefs.getString("seasonData", null);
        if(result == null) {
            Map<String, String> form = new HashMap<String, String>();
            form.put("seasonData", Dgm.player.id);
            Dgm.webService2.sendRequest(WebService2.GET_SEASON_DATA, form, WebService2.GET_SEASON_DATA);
        }
        else {
            loadSeasonData(new JsonReader().parse(result));
        }
    }

    /**
     * Season levels are created and given board ids first, the boards are built next, and only
     * then is each level initialised, so level.init runs with every season board already in
     * Dgm.seasonBoards. Entries are looked up by keys "1" up to the array size. New levels are
     * added after any already in Dgm.seasonLevels.
     */
    public void loadSeasonData(JsonValue json) {
        JsonValue values = json.get("level");
        int i = 0;
        for (i = 0; i < values.size; i++) {
            JsonValue v = values.get("" + (i + 1));
            Level level = new Level(i + 1);
            level.initBoardId(v.asStringArray());
            Dgm.seasonLevels.add(level);
        }

        JsonValue boards = json.get("board");
        for (i = 0; i < boards.size; i++) {
            JsonValue v = boards.get("" + (i + 1));
            Board board = new Board(i + 1);
            board.init(v.asStringArray());
            Dgm.seasonBoards.put((i + 1), board);
        }

        for(i = 0; i < Dgm.seasonLevels.size; i ++) {
            Level level = Dgm.seasonLevels.get(i);
            JsonValue v = values.get("" + (i + 1));
            level.init(v.asStringArray());
        }

        JsonValue chapterValue = json.get("chapter");
        // The chapter is placed 40 scaled pixels above the origin, maxY grows by the same amount,
        // and construct is called after the chapter is added so it includes the new space.
        PMap3.Chapter chapter = Dgm.map3.init(chapterValue);
        if(chapter != null) {
            chapter.sy = -(int)(40 * Dgm.scaleW);
            Dgm.map3.chapters.add(chapter);
            Dgm.map3.maxY += (int)(40 * Dgm.scaleW);
            Dgm.map3.construct();
        }

        Dgm.seasonDataLoaded = true;
    }

    public void saveSeasonData(JsonValue json) {
        prefs.putString("seasonData", json.toString());
        prefs.flush();
    }

    /**
     * Removing the cache makes the next getSeasonData fetch from the server, as long as
     * seasonDataLoaded is still false.
     */
    public void clearSeasonData() {
        prefs.remove("seasonData");
        prefs.flush();
    }

    public void loadSoundData() {
        // Both settings default to on when they have never been saved.
        Menu.soundOn = prefs.getBoolean("soundOn", true);
        Menu.musicOn = prefs.getBoolean("musicOn", true);
    }

    public void safeSoundData() {
        prefs.putBoolean("soundOn", Menu.soundOn);
        prefs.putBoolean("musicOn", Menu.musicOn);
        prefs.flush();
    }

    /**
     * A missing key reads as "0", so a fresh install counts as a new version.
     */
    public boolean isNewVersion() {
        return !prefs.getString("version code", "0").equals("15f");
    }

    /**
     * On level 2 the stored credit is taken off skill slot 0, and on level 5 off slot 1. The count
     * is clamped at 0 and the credit is then zeroed so it is taken only once. For example, 3 left
     * with a credit of 5 gives 0. getInteger gives 0 for a missing credit, which skips the block.
     */
    public void checkTutorialLevel() {
        if(Dgm.player.level.id == 2) {
            int credit = prefs.getInteger("active skill left 0 credit");
            if(credit > 0) {
                Dgm.player.activeSkillLeft[0] -= credit;
                if(Dgm.player.activeSkillLeft[0] <= 0) Dgm.player.activeSkillLeft[0] = 0;

                prefs.putInteger("active skill left 0 credit", 0);
                Dgm.footer.activeSkills[0].setCount(Dgm.player.activeSkillLeft[0]);
                Dgm.data.prefs.putInteger("active skill left 0", Dgm.player.activeSkillLeft[0]);
                Dgm.data.prefs.flush();
            }
        }

        if(Dgm.player.level.id == 5) {
            int credit = prefs.getInteger("active skill left 1 credit");
            if(credit > 0) {
                Dgm.player.activeSkillLeft[1] -= credit;
                if(Dgm.player.activeSkillLeft[1] <= 0) Dgm.player.activeSkillLeft[1] = 0;

                prefs.putInteger("active skill left 1 credit", 0);
                Dgm.footer.activeSkills[1].setCount(Dgm.player.activeSkillLeft[1]);
                Dgm.data.prefs.putInteger("active skill left 1", Dgm.player.activeSkillLeft[1]);
                Dgm.data.prefs.flush();
            }
        }
    }

    /**
     * Expects {"personal": {playerId, currentLevel, highestLevel}, "levels": [{id, score, win,
     * stars}]}. The LevelInfo objects come from Dgm.levelInfoPool, so whoever receives the result
     * must free personalData.levelInfos.
     */
    public final PersonalData parsetByteArrayToLevels(byte[] arr) {
        if(arr == null) return null;
        PersonalData data = new PersonalData();

        String json = new String(arr);
        JsonReader jr = new JsonReader();

        JsonValue jv = jr.parse(json);

        JsonValue personal = jv.get("personal");
        data.playerId = personal.getString("playerId");
        data.currentLevel = personal.getInt("currentLevel");
        data.highestLevel = personal.getInt("highestLevel");

        JsonValue levels = jv.get("levels");
        int j = 0;
        int len = levels.size;
        for(j = 0; j < len; j ++) {
            JsonValue level = levels.get(j);
            LevelInfo levelInfo = Dgm.levelInfoPool.obtain(LevelInfo.class);
            levelInfo.levelId = level.getInt("id");
            levelInfo.score = level.getInt("score");
            levelInfo.win = level.getBoolean("win");
            levelInfo.star = level.getInt("stars");

            data.levelInfos.add(levelInfo);
        }

        return data;
    }

    /**
     * Merges the in-memory levels into the server save and returns it as JSON bytes. The highest
     * level is the larger of the stored and server values, the current level is always the stored
     * one, and levels found only on the server are kept.
     */
    public final byte[] parseDataToByteArray(PersonalData data) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");

        int lastLevel = prefs.getInteger("last level", Dgm.player.highestLevel);
        int highestLevel = prefs.getInteger("highest level", 1);
        String playerId = prefs.getString("id", "");

        sb.append("\"personal\": {");
        sb.append("\"playerId\": \"" + playerId + "\",");
        if(highestLevel < data.highestLevel) highestLevel = data.highestLevel;
        sb.append("\"highestLevel\": " + highestLevel + ",");
        sb.append("\"currentLevel\": " + lastLevel);
        sb.append("}");

        sb.append(",");

        sb.append("\"levels\": [");
        // Levels are visited up to the merged highest level. A level above the local highest that
        // is missing from the server list is added with whatever its in-memory fields hold.
        for(int i = 1; i <= highestLevel; i ++) {
            Level l = Dgm.getLevel(i);
            if(l != null) {
                boolean found = false;

                for(int j = 0; j < data.levelInfos.size; j ++) {
                    LevelInfo levelInfo = data.levelInfos.get(j);
                    if(levelInfo.levelId == l.id) {
                        found = true;

                        // The local level updates the server entry when it has a higher score, a
                        // win the server lacks, or more stars. Each field then keeps the better of
                        // the local and server values.
                        if(l.highScore > levelInfo.score || (l.win && !levelInfo.win) || l.stars > levelInfo.star) {
                            levelInfo.score = Math.max(levelInfo.score, l.highScore);
                            levelInfo.win = levelInfo.win || l.win;
                            levelInfo.star = Math.max(levelInfo.star, l.stars);
                        }

                        break;
                    }
                }

                if(!found) {
                    LevelInfo levelInfo = Dgm.levelInfoPool.obtain(LevelInfo.class);
                    levelInfo.levelId = l.id;
                    levelInfo.star = l.stars;
                    levelInfo.score = l.highScore;
                    levelInfo.win = l.win;

                    data.levelInfos.add(levelInfo);
                }
            }
        }

        for(int j = 0; j < data.levelInfos.size; j ++) {
            LevelInfo levelInfo = data.levelInfos.get(j);
            sb.append("{");
            sb.append("\"id\": " + levelInfo.levelId + ",");
            sb.append("\"score\": " + levelInfo.score + ",");
            sb.append("\"win\": " + levelInfo.win + ",");
            sb.append("\"stars\": " + levelInfo.star);
            sb.append("}");

            // Commas go between entries and never after the last one.
            if(j < (data.levelInfos.size - 1))
                sb.append(",");
        }
        sb.append("]");

        sb.append("}");

        // The string is built before the LevelInfo objects go back to the pool, because the pool
        // may hand them out again.
        String arr = sb.toString();
        Dgm.levelInfoPool.free(data.levelInfos); // free memory
        return arr.getBytes();
    }

    /**
     * Builds a backup from the store alone. As it reads, it also overwrites each in-memory Level's
     * stars, score and win flag with the stored values.
     */
    public final byte[] parseDataToByteArray() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");

        int lastLevel = prefs.getInteger("last level", Dgm.player.highestLevel);
        int highestLevel = prefs.getInteger("highest level", 1);
        String playerId = prefs.getString("id", "");

        sb.append("\"personal\": {");
        sb.append("\"playerId\": \"" + playerId + "\",");
        sb.append("\"highestLevel\": " + highestLevel + ",");
        sb.append("\"currentLevel\": " + lastLevel);
        sb.append("}");

        sb.append(",");

        sb.append("\"levels\": [");
        for(int i = 1; i <= highestLevel; i ++) {
            Level l = Dgm.getLevel(i);
            if(l != null) {
                l.stars = prefs.getInteger("level star " + i, 0);
                l.highScore = prefs.getInteger("level highscore " + i, 0);
                l.win = prefs.getBoolean("level win " + i, false);
                sb.append("{");
                sb.append("\"id\": " + i + ",");
                sb.append("\"score\": " + l.highScore + ",");
                sb.append("\"win\": " + l.win + ",");
                sb.append("\"stars\": " + l.stars);
                sb.append("}");

                if(i <= highestLevel - 1)
                    sb.append(",");
            }
        }
        // When getLevel finds no level for the last id, the loop leaves a trailing comma; removing
        // it keeps the array valid JSON.
        if(sb.charAt(sb.length() - 1) == ',') sb.deleteCharAt(sb.length() - 1);
        sb.append("]");

        sb.append("}");

        return sb.toString().getBytes();
    }
}
