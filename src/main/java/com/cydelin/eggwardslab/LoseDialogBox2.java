/*
 * Shows the level-failed dialog with REPLAY and EXIT buttons. It draws a heading, a broken-heart
 * icon, a framed panel tiled from atlas regions, and the level's objectives with their check
 * marks. The constructor computes every position once from Dgm's screen half-width and scale, and
 * render adds the base class's vertical offset dy to each y. show fills in the title, coin award
 * and score text before taking input. doAction and doClose hand input back to the current map's
 * gesture detector, pick the map scene by game mode and track replays of the same level.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.text.NumberFormat;

public class LoseDialogBox2 extends DialogBox2 {
    /**
     * When set before show, show asks the player for a coin award based on Move.stars; otherwise
     * coin stays zero.
     */
    public boolean giveCoin;

    public BitmapFont failedFont, qFont;
    public TextureRegion brokenHeartRegion, coinRegion;
    /**
     * fx, fy place the heading text and bx, by the heart's corner; bwh and bhh are half sizes used
     * as the heart's draw origin.
     */
    public float fx, fy, gap, bx, by;
    public float bwh, bhh;
    public float bw, bh;
    /**
     * The names are looked up in this order into pRegions, so render's indexes 0 to 5 depend on
     * it; reordering changes which tile is drawn where.
     */
    public static final String[] PROFILE_REGION_NAMES = {"Profile Corner Top", "Profile Side Middle", "Profile Corner Bottom", "Profile Side Top", "Profile Center", "Profile Side Bottom"};
    public TextureRegion[] pRegions = new TextureRegion[PROFILE_REGION_NAMES.length];
    /**
     * Panel size is two corners plus the tiled centre: with pCol 11 and pRow 1 that is 104*2+11*32
     * = 560 by 104*2+32 = 240, times scaleW.
     */
    public float pCornerSize, pCenterSize, pw, ph, px, py;
    public int pCol, pRow;

    public float oY;
    public String scoreText = "";
    public float sX;
    public int coin;

    public LoseDialogBox2() {
        super(new String[]{"REPLAY", "EXIT"}, new String[]{""});

        for (int i = 0; i < PROFILE_REGION_NAMES.length; i++) pRegions[i] = Dgm.atlas.findRegion(PROFILE_REGION_NAMES[i]);
        brokenHeartRegion = Dgm.atlas.findRegion("Broken Heart");
        coinRegion = Dgm.atlas.findRegion("Coin small");

        extended = false;
        setColRow(22, 18);
        setTitleCol(12);

        failedFont = Dgm.genFont(Dgm.fontSizes.get("30"));
        qFont = Dgm.genFont(Dgm.fontSizes.get("26"));
        GlyphLayout failedTextGlyph = Dgm.getGlyph(failedFont, "You failed!");
        fx = Dgm.hw - failedTextGlyph.width / 2;
        Dgm.freeGlyph(failedTextGlyph);

        // Layout runs downward: heart 1.5 line heights below the heading, panel one gap below the
        // heart, objectives five gaps below the panel's top. The heart's 130 by 118 size scaled by
        // 0.8 gives 104 by 94.4, times scaleW.
        gap = 10 * Dgm.scaleW;
        fy = y + th / 2f + gap;

        bw = 130 * Dgm.scaleW * 0.8f;
        bh = 118 * Dgm.scaleW * 0.8f;
        bwh = bw / 2;
        bhh = bh / 2;
        bx = Dgm.hw - bwh;
        by = fy + failedFont.getLineHeight() * 1.5f;
        pCornerSize = 104 * Dgm.scaleW;
        pCenterSize = 32 * Dgm.scaleW;
        pCol = 11;
        pRow = 1;
        pw = pCornerSize * 2 + pCol * pCenterSize;
        ph = pCornerSize * 2 + pRow * pCenterSize;
        px = Dgm.hw - pw / 2;
        py = by + bh + gap;

        oY = py + gap * 5;
        retryCount = 0;
        lastLevel = 0;
    }

    @Override
    public void render() {
        // Skips all drawing once the box, offset by dy, lies entirely on the negative side of y
        // zero.
        if (y + dy + h < 0) return;
        super.render();

        failedFont.draw(Dgm.batch, "You failed!", fx, fy + dy);
        // The y scale of -1 flips each region vertically about its origin; every draw below does
        // the same.
        Dgm.batch.draw(brokenHeartRegion, bx, by + dy, bwh, bhh, bw, bh, 1, -1, 0);
        // Both top corners use region 0 and both bottom corners region 2, with the right-hand ones
        // mirrored by an x scale of -1, so only left-side corner art is needed.
        Dgm.batch.draw(pRegions[0], px, py + dy, pCornerSize / 2, pCornerSize / 2, pCornerSize, pCornerSize, 1, -1, 0);
        Dgm.batch.draw(pRegions[0], px + pCornerSize + pCenterSize * pCol, py + dy, pCornerSize / 2, pCornerSize / 2, pCornerSize, pCornerSize, -1, -1, 0);
        Dgm.batch.draw(pRegions[2], px, py + pCornerSize + pRow * pCenterSize + dy, pCornerSize / 2, pCornerSize / 2, pCornerSize, pCornerSize, 1, -1, 0);
        Dgm.batch.draw(pRegions[2], px + pCornerSize + pCenterSize * pCol, py + pCornerSize + pRow * pCenterSize + dy, pCornerSize / 2, pCornerSize / 2, pCornerSize, pCornerSize, -1, -1, 0);
        // Top and bottom edges are tiled pCol times between the corners, side edges pRow times,
        // and the centre region is stretched over the rest.
        for (int i = 0; i < pCol; i++) {
            Dgm.batch.draw(pRegions[3], px + pCornerSize + i * pCenterSize, py + dy, pCenterSize / 2, pCornerSize / 2, pCenterSize, pCornerSize, 1, -1, 0);
            Dgm.batch.draw(pRegions[5], px + pCornerSize + i * pCenterSize, py + pCornerSize + pRow * pCenterSize + dy, pCenterSize / 2, pCornerSize / 2, pCenterSize, pCornerSize, 1, -1, 0);
        }
        for (int i = 0; i < pRow; i++) {
            Dgm.batch.draw(pRegions[1], px, py + pCornerSize + i * pCenterSize + dy, pCornerSize / 2, pCenterSize / 2, pCornerSize, pCenterSize, 1, -1, 0);
            Dgm.batch.draw(pRegions[1], px + pCornerSize + pCenterSize * pCol, py + pCornerSize + i * pCenterSize + dy, pCornerSize / 2, pCenterSize / 2, pCornerSize, pCenterSize, -1, -1, 0);
        }
        Dgm.batch.draw(pRegions[4], px + pCornerSize, py + pCornerSize + dy, pCenterSize * pCol / 2, pCenterSize * pRow / 2, pCenterSize * pCol, pCenterSize * pRow, 1, -1, 0);

        float objectiveWidth = 0;
        int count = 0;
        // Only the total number of quotas across all groups is used.
        for (int i = 0; i < Dgm.player.level.objective.quotaGroups.size; i++) {
            QuotaGroup qg = Dgm.player.level.objective.quotaGroups.get(i);
            for (int j = 0; j < qg.quotas.size; j++)
                count++;
        }
        objectiveWidth += Dgm.player.level.objective.cw * count;
        // Total spacing is gap*(5-count)*(count-1): 0 for one quota, 3 gaps for two, 4 for three,
        // 3 for four. cw then includes a share of it, e.g. two quotas of width C give 2C+3g and cw
        // = C+1.5g. The local gap hides the field.
        float gap = this.gap * (4 - count + 1) * (count - 1);
        objectiveWidth += gap;
        float objectiveX = Dgm.hw - objectiveWidth / 2;
        float cw = objectiveWidth / count;
        Dgm.player.level.objective.renderObjective(objectiveX, oY + dy, cw);
        Dgm.player.level.objective.renderCheck(objectiveX, oY + dy, cw);
    }

    @Override
    public void show() {
        titles[0] = "Level " + Dgm.player.level.id;
        coin = 0;
        if (giveCoin) coin = Dgm.player.getCoin(Move.stars);
        // Uses the default locale's integer grouping, so 12345 becomes "12,345" in an English
        // locale.
        scoreText = "Score " + NumberFormat.getIntegerInstance().format(Dgm.player.level.score) + " pts";
        GlyphLayout glyph = Dgm.getGlyph(qFont, scoreText);
        sX = Dgm.hw - glyph.width / 2;
        Dgm.freeGlyph(glyph);
        reset();
        Gdx.input.setInputProcessor(detector);
        show = true;
    }

    /**
     * retryCount counts consecutive replays of lastLevel; exit and close clear it, and replaying a
     * different level restarts it at 0.
     */
    public int retryCount;
    public int lastLevel;

    @Override
    public void doClose() {
        // Mode 0 uses map2 and "ProgressionMapScene", mode 1 uses map3 and "ProgressionMapScene2";
        // any other mode changes neither input nor scene.
        if (Dgm.gameMode == 0) Gdx.input.setInputProcessor(Dgm.map2.gestureDetector);
        if (Dgm.gameMode == 1) Gdx.input.setInputProcessor(Dgm.map3.gestureDetector);
        lastLevel = Dgm.player.level.id;
        retryCount = 0;

        if (Dgm.gameMode == 0) {
            Dgm.map2.justFinishedLevel = true;
            Dgm.setScene("ProgressionMapScene");
        }
        if (Dgm.gameMode == 1) {
            Dgm.map3.justFinishedLevel = true;
            Dgm.setScene("ProgressionMapScene2");
        }

        if (Dgm.analytics != null)
            Dgm.analytics.sendEvent("Level " + Dgm.player.level.id, "Quit", DateRange.getCurrentDateRange(), 1l);
    }

    @Override
    public void doDroped() {
        SoundManager.playSound("character loose " + Dgm.player.avatar.id, 1.0f);
    }

    @Override
    public void doAction(int action_index) {
        if (Dgm.gameMode == 0) Gdx.input.setInputProcessor(Dgm.map2.gestureDetector);
        if (Dgm.gameMode == 1) Gdx.input.setInputProcessor(Dgm.map3.gestureDetector);
        // With lives left, replaying level 5 after lastLevel 5 raises retryCount from 0 to 1,
        // while level 6 sets lastLevel 6 and retryCount 0. With no lives, the mission dialog only
        // gets the level, and the waiting room opens with it unless it is already showing.
        if (action_index == 0) {
            if (Dgm.player.life > 0) {
                if (lastLevel == Dgm.player.level.id) retryCount++;
                else {
                    lastLevel = Dgm.player.level.id;
                    retryCount = 0;
                }
                Dgm.missionDialog.show(Dgm.player.level.id);
            } else {
                Dgm.missionDialog.level = Dgm.player.level.id;
                if (!Dgm.waitingRoomDialog.show) Dgm.waitingRoomDialog.show(Dgm.missionDialog);
            }
        }
        // Exit repeats doClose's steps; the input processor was already restored above.
        if (action_index == 1) {
            lastLevel = Dgm.player.level.id;
            retryCount = 0;

            if (Dgm.gameMode == 0) {
                Dgm.map2.justFinishedLevel = true;
                Dgm.setScene("ProgressionMapScene");
            }
            if (Dgm.gameMode == 1) {
                Dgm.map3.justFinishedLevel = true;
                Dgm.setScene("ProgressionMapScene2");
            }

            if (Dgm.analytics != null)
                Dgm.analytics.sendEvent("Level " + Dgm.player.level.id, "Quit", DateRange.getCurrentDateRange(), 1l);
        }
    }
}
