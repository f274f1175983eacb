/*
 * Holds the player's avatars, coin and life counts, levels and scores. The to…String methods write
 * id-first query strings into one reused StringBuffer. Coin and life setters clamp at zero and
 * push the new value to Dgm.pmHeader, so that header must exist before they run.
 */
package com.cydelin.eggwardslab;

public class Player {

    public Avatar avatar, avatars[];
    public boolean newGame, hidden, activeSkillEnabled[];
    public Level beforeTutorial, level;
    public int coin, life, highScore, highestLevel, nextHighscore, activeSkillLeft[];
    public String id, highScoreText, nextHighScoretext;
    public StringBuffer sb;

    public Player() {
        highScoreText = "";
        nextHighScoretext = "";
        // Six avatars are created with ids 0 to 5, and setId picks one by index.
        avatars = new Avatar[6];
        for(int i = 0; i < avatars.length; i++) {
            avatars[i] = new Avatar();
            avatars[i].setId(i);
        }
        activeSkillLeft = new int[2];
        activeSkillEnabled = new boolean[2];
        sb = new StringBuffer();
    }

    public void reset() {
        highScoreText = "";
        highestLevel = 0;
        highScore = 0;
        nextHighscore = 0;
        nextHighScoretext = "";
        sb.delete(0, sb.length());
    }

    public String toUser() {
        sb.delete(0, sb.length());
        // The coin value comes from stored preferences rather than the coin field.
        sb.append("id=" + id);

        int pref1 = Dgm.data.prefs.getInteger("coin", 0);
        sb.append("&coin=" + pref1);
        return sb.toString();
    }

    public String toAvatarString() {
        sb.delete(0, sb.length());
        sb.append("id=" + id);
        sb.append("&level=" + highestLevel);
        for(int i = 0; i < avatars.length; i++) {
            // Every avatar contributes aL and aX parameters, each with a value of 0.
            sb.append("&aL" + i + "=" + 0);
            sb.append("&aX" + i + "=" + 0);
        }
        return sb.toString();
    }

    public String toHighestLevelString() {
        sb.delete(0, sb.length());
        sb.append("id=" + id);
        sb.append("&highestLevel=" + highestLevel);
        return sb.toString();
    }

    public String toLevelString(Level level) {
        sb.delete(0, sb.length());
        sb.append("id=" + id);
        sb.append("&level=" + level.id);
        sb.append("&score=" + level.highScore);
        if(level.win)
            sb.append("&win=1");
        else
            sb.append("&win=0");
        sb.append("&star=" + level.stars);

        return sb.toString();
    }

    public void setId(int id) {
        avatar = avatars[id];
    }

    /**
     * Negative amounts can lower life but never below zero; for example, life 2 plus -5 gives 0.
     */
    public void addLife(int l) {
        life += l;
        if(life <= 0)
            life = 0;
        Dgm.pmHeader.setLife(life);
    }

    public void setLife(int l) {
        life = l;
        if(life <= 0)
            life = 0;
        Dgm.pmHeader.setLife(life);
    }

    public void addCoin(int c, String reason) {
        coin += c;

        if(coin <= 0)
            coin = 0;
        Dgm.pmHeader.setCoin(coin);
    }

    public void setCoin(int c) {
        coin = c;
        if(coin <= 0)
            coin = 0;
        Dgm.pmHeader.setCoin(coin);
    }

    /**
     * This returns true only when a level saved before the tutorial was restored.
     */
    public boolean endTutorial() {
        if(beforeTutorial != null) {
            level = beforeTutorial;
            beforeTutorial = null;
            return true;
        }
        return false;
    }

    /**
     * One to three stars give the same number of coins, and any other value gives 0.
     */
    public int getCoin(int star) {
        if(star == 3)
            return 3;
        else if(star == 2)
            return 2;
        else if(star == 1)
            return 1;
        return 0;
    }
}
