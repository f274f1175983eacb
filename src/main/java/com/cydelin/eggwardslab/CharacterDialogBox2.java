/*
 * Shows a character's profile inside the dialog frame drawn by DialogBox2: the player's avatar, a
 * nine-slice panel under it, the wrapped description, and a skill icon with its name. show(id,
 * region) fills the title, description and skill text from arrays indexed by the same id that
 * later picks the icon in render(). Every drawn y adds dy, so the contents move with the box.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

/**
 * Dialog Box for a Character
 */
public class CharacterDialogBox2 extends DialogBox2 {

    /**
     * Order matters. render uses index 0 for the corners on the py edge, 2 for the corners on the
     * opposite edge, 1 for the left and right sides, 3 and 5 for the two long edges, and 4 for the
     * center.
     */
    public static final String[] PROFILE_REGION_NAMES = {
            "Profile Corner Top",
            "Profile Side Middle",
            "Profile Corner Bottom",
            "Profile Side Top",
            "Profile Center",
            "Profile Side Bottom"
    };

    public static final String[] ABILITY_REGION_NAMES = {
            "Ability Corner Top",
            "Ability Side Middle",
            "Ability Corner Bottom",
            "Ability Side Top",
            "Ability Center",
            "Ability Side Bottom"
    };

    public static final String[] SKILL_REGION_NAMES = {
            "5 Points",
            "Recover Hearts",
            "Tier 2 Tokens",
            "Tier 3 Tokens",
            "Macarons",
            "5 Moves Time"
    };

    public int id;
    public String desc;

    public TextureRegion[] pRegions;
    public TextureRegion[] sRegions;

    public String skill;

    public float gap;
    public float aSize;
    public float ax, ay;
    public float bbw, bbh;
    public float bwh, bhh;
    public float bbx, bby;

    public float pCornerSize, pCenterSize;
    public int pCol, pRow;
    public float pw, ph;
    public float px, py;

    public float descX, descY;
    public float descW;

    public BitmapFont descFont;

    public int abCol, abRow;

    public float sSize;

    public CharacterDialogBox2 () {
        // The "Profile" title is overwritten with the character's full name by show.
        super(new String[] { "BACK" }, new String[] { "Profile" });
        desc = "";
        skill = "";
        pRegions = new TextureRegion[PROFILE_REGION_NAMES.length];
        for (int i = 0; i < PROFILE_REGION_NAMES.length; i++) {
            pRegions[i] = Dgm.atlas.findRegion(PROFILE_REGION_NAMES[i]);
        }
        sRegions = new TextureRegion[SKILL_REGION_NAMES.length];
        for (int i = 0; i < SKILL_REGION_NAMES.length; i++) {
            sRegions[i] = Dgm.atlas.findRegion(SKILL_REGION_NAMES[i]);
        }

        setColRow(20, 22);
        setTitleCol(12);

        gap = 10 * Dgm.scaleW;
        aSize = 300 * Dgm.scaleW;
        ax = x + w / 2 - aSize / 2;
        ay = y + gap + th / 2;

        bbw = 170 * Dgm.scaleW;
        bbh = 20 * Dgm.scaleW;
        bwh = bbw / 2;
        bhh = bbh / 2;
        bbx = Dgm.hw - bwh;

        pCornerSize = 104 * Dgm.scaleW;
        pCenterSize = 32 * Dgm.scaleW;
        pCol = 8;
        pRow = 5;
        // This is the corners plus the tiled middle cells. With scaleW 1 the panel is 2 * 104 + 8
        // * 32 = 464 wide and 2 * 104 + 5 * 32 = 368 tall.
        pw = pCornerSize * 2 + pCol * pCenterSize;
        ph = pCornerSize * 2 + pRow * pCenterSize;
        px = Dgm.hw - pw / 2;
        // The panel starts halfway down the avatar, and because render draws the avatar first, the
        // panel covers its lower half.
        py = ay + aSize * 0.5f;

        descX = px + gap * 3;
        descY = py + gap * 3;
        // The text is inset by three gaps on both sides, e.g. 464 - 60 = 404 wide at scaleW 1.
        descW = pw - gap * 6;
        descFont = Dgm.genFont(Dgm.fontSizes.get("20"));

        abCol = 12;
        abRow = 3;

        sSize = 50 * Dgm.scaleW;
    }

    @Override
    public void render() {
        // Skips drawing once the whole box, shifted by dy, lies beyond the 0 edge.
        if (y + dy + h < 0) return;
        super.render();
        Dgm.batch.draw(Dgm.player.avatar.region, ax, ay + dy, aSize / 2, aSize / 2, aSize, aSize, 1, -1, 0);
        Dgm.batch.draw(pRegions[0], px, py + dy, pCornerSize / 2, pCornerSize / 2, pCornerSize, pCornerSize, 1, -1, 0);
        // The same corner region, mirrored with an x scale of -1, serves the opposite side. Every
        // draw also uses a y scale of -1, flipping each region about its center.
        Dgm.batch.draw(pRegions[0], px + pCornerSize + pCol * pCenterSize, py + dy, pCornerSize / 2, pCornerSize / 2, pCornerSize, pCornerSize, -1, -1, 0);
        Dgm.batch.draw(pRegions[2], px, py + pCornerSize + pRow * pCenterSize + dy, pCornerSize / 2, pCornerSize / 2, pCornerSize, pCornerSize, 1, -1, 0);
        Dgm.batch.draw(pRegions[2], px + pCornerSize + pCol * pCenterSize, py + pCornerSize + pRow * pCenterSize + dy, pCornerSize / 2, pCornerSize / 2, pCornerSize, pCornerSize, -1, -1, 0);
        // Edge pieces are tiled pCol times along the two long edges and pRow times down the sides.
        // The center is then one stretched region.
        for (int i = 0; i < pCol; i++) {
            Dgm.batch.draw(pRegions[3], px + pCornerSize + i * pCenterSize,
                    py + dy, pCenterSize / 2, pCornerSize / 2, pCenterSize, pCornerSize, 1, -1, 0);
            Dgm.batch.draw(pRegions[5], px + pCornerSize + i * pCenterSize,
                    py + pCornerSize + pRow * pCenterSize + dy, pCenterSize / 2, pCornerSize / 2, pCenterSize, pCornerSize, 1, -1, 0);
        }
        for (int i = 0; i < pRow; i++) {
            Dgm.batch.draw(pRegions[1], px,
                    py + pCornerSize + i * pCenterSize + dy, pCornerSize / 2, pCenterSize / 2, pCornerSize, pCenterSize, 1, -1, 0);
            Dgm.batch.draw(pRegions[1], px + pCornerSize + pCol * pCenterSize,
                    py + pCornerSize + i * pCenterSize + dy, pCornerSize / 2, pCenterSize / 2, pCornerSize, pCenterSize, -1, -1, 0);
        }
        Dgm.batch.draw(pRegions[4], px + pCornerSize, py + pCornerSize + dy,
                pCol * pCenterSize / 2, pRow * pCenterSize / 2,
                pCol * pCenterSize, pRow * pCenterSize, 1, -1, 0);
        descFont.draw(Dgm.batch, desc, descX, descY + dy, descW, Align.left, true);
        // The description is laid out again with the same width and wrapping, to measure how tall
        // the drawn text was.
        GlyphLayout glyph = Dgm.getGlyph(descFont, desc);
        glyph.setText(descFont, desc, Color.WHITE, descW, Align.left, true);
        // Takes the magnitude of the height, in case the layout reports it as negative.
        float h0 = glyph.height < 0 ? glyph.height * -1 : glyph.height;
        // The skill line sits three line heights below the end of the description.
        float sy0 = descY + dy + h0 + descFont.getLineHeight() * 3;
        descFont.draw(Dgm.batch, "Skill: ", descX, sy0);
        glyph.setText(descFont, "Skill: ");
        // id picks the icon, so it must be a valid index into sRegions. The icon is offset by one
        // and a half label heights below the label's baseline.
        Dgm.batch.draw(sRegions[id], descX, sy0 + glyph.height * 1.5f, sSize / 2, sSize/ 2, sSize, sSize, 1, -1, 0);
        descFont.draw(Dgm.batch, skill, descX + sSize + gap, sy0 + sSize - descFont.getLineHeight() * 2 + glyph.height * 1.5f);
        Dgm.freeGlyph(glyph);
    }

    @Override
    public void doAction(int action) {
        // The action index is not used. Both this and doClose return to the character selection
        // dialog.
        Dgm.selectCharacterDialog.show = true;
    }

    @Override
    public void doClose() {
        Dgm.selectCharacterDialog.show = true;
    }

    public void show(int id, TextureRegion region) {
        this.id = id;
        // The same id must index Skill.NAMES, Avatar.FULL_NAMES, Avatar.DESC and, later in render,
        // sRegions.
        skill = Skill.NAMES[id];
        titles[0] = Avatar.FULL_NAMES[id];
        desc = Avatar.DESC[id];
        show = true;
    }
}
