/*
 * Holds a player id, current and highest level, and a growable list of level records.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.utils.Array;

public class PersonalData {

    public Array<LevelInfo> levelInfos;
    public int currentLevel, highestLevel;
    public String playerId;

    public PersonalData() {
        levelInfos = new Array<LevelInfo>();
    }
}
