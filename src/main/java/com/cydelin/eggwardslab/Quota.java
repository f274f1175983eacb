/*
 * Tracks one level goal: its kind (id), the target (quota), the progress so far (amount) and the
 * text and icons shown for it. The constructor picks atlas regions by kind, and the addToQuota
 * overloads advance progress and then call update to refresh the text. A quota of -1 means the
 * count is not tracked, so increments are skipped and the text stays blank. The destroy goal with
 * token 1 uses -1 while pending and -2 once it is met.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.text.NumberFormat;

public class Quota {
    public static final int SCORE = 0;
    public static final int CLEAR = 1;
    public static final int DROPI = 2;
    public static final int DROPU = 3;
    public static final int FINDI = 4;
    public static final int FINDU = 5;
    public static final int COMBINE = 6;
    public static final int DESTROY = 7;
    public static final int FINDP = 8;
    public static final int SOLVEP = 9;
    /**
     * Display labels indexed by the kind constants above, so their order must match them.
     */
    public static final String[] NAMES = {"Score", "Clear",
            "Drop", "Drop", "Find", "Find", "Combine", "Destroy", "Find", "Solve"};
    public int id;
    public int quota;
    public int amount;
    public String text;
    public TextureRegion tokenRegion;
    public TextureRegion backgroundTokenRegion;
    public int tokenId;
    public int orderId;
    public Quota(int id, int quota) {
        this.id = id;
        this.quota = quota;
    }
    public Quota(int id, int tokenId, int quota) {
        this(id, quota);
        this.tokenId = tokenId;
        if (id == CLEAR) {
            int tokenType = 0, t = 0;
            // Id 21 uses a macaron region, and other ids are split into a row and column of
            // TOKEN_REGION_NAMES: for example, 9 gives row 1, column 2, and 16 gives row 2, column
            // 2.
            if (tokenId == 21) tokenRegion = Dgm.atlas.findRegion(Token.MACARON_REGION_NAMES[0]);
            else {
                // Token ids 7..13 map to the second region row, ids above 13 to the third
                if (tokenId >= 7 && tokenId <= 13) {
                    tokenType = 1;
                    t = tokenId - 7;
                } else t = tokenId;
                if (tokenId > 13) {
                    tokenType = 2;
                    t -= 14;
                }
                tokenRegion = Dgm.atlas.findRegion(Token.TOKEN_REGION_NAMES[tokenType][t]);
            }
        }
        if (id == DROPI) tokenRegion = Dgm.atlas.findRegion(Token.INGREDIENT_REGION_NAMES[tokenId]);
        if (id == DROPU) tokenRegion = Dgm.atlas.findRegion(Token.TOOL_REGION_NAMES[tokenId]);
        if (id == DESTROY) {
            tokenRegion = Dgm.atlas.findRegion(Token.OBSTACLE_REGION_NAMES[this.tokenId]);
            // Obstacle 4 also keeps obstacle 3's region as its background region.
            if (this.tokenId == 4)
                backgroundTokenRegion = Dgm.atlas.findRegion(Token.OBSTACLE_REGION_NAMES[3]);
        }
        if (id == FINDI) tokenRegion = Dgm.atlas.findRegion(Token.INGREDIENT_REGION_NAMES[tokenId]);
        if (id == FINDU) tokenRegion = Dgm.atlas.findRegion(Token.TOOL_REGION_NAMES[tokenId]);
    }
    public final void update() {
        switch (id) {
            case SCORE:
                text = NumberFormat.getIntegerInstance().format(quota);
                break;
            case CLEAR: case DROPI: case DROPU:
            case FINDI: case FINDU: case COMBINE: case DESTROY:
                // Shows what is left, for example quota 10 with amount 3 gives "7".
                if (quota != -1) text = (quota - amount) + "";
                else text = "";
                break;
            case FINDP:
                text = quota + "";
                break;
            case SOLVEP:
                text = "";
                break;
        }
    }
    public void addToQuota(int type, Tokens tokens) {
        // Once the goal is marked done (-2), the scan is skipped until reset; the type argument
        // plays no part.
        if (quota == -2) return;
        boolean noExtended = true;
        for (int i = 0; i < tokens.tokens.size; i++) {
            if (tokens.tokens.get(i).obstacleId == 1) {
                noExtended = false;
                break;
            }
        }
        // No obstacle of kind 1 left: mark the quota as done
        if (noExtended) quota = -2;
    }
    public void addToQuota(int a) {
        if (quota == -1) return;
        amount += a;
        // The cap keeps the remaining count from going below zero: with quota 5 and amount 4,
        // adding 3 leaves amount at 5.
        if (amount >= quota) amount = quota;
        update();
    }
    public void addToQuota() {
        if (quota == -1) return;
        amount++;
        if (amount >= quota) amount = quota;
        update();
    }
    public boolean completed() {
        // This goal counts only through the -2 marker, because with quota -1 and amount 0 the
        // general test would already report it met.
        if (id == DESTROY && tokenId == 1) {
            if (quota == -2) return true;
            else return false;
        }
        return amount >= quota;
    }
    public void reset() {
        amount = 0;
        // Puts the destroy goal back into its pending -1 state before the text is refreshed.
        if (id == DESTROY && tokenId == 1) quota = -1;
        update();
    }
}
