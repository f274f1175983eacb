/*
 * A one-button dialog that draws the game logo at half size with a coming-soon message below it.
 * The logo and text follow the dialog's dy offset.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class NoMoreLevelDialogBox extends DialogBox2 {

    public TextureRegion logoRegion;
    public float lw, lh, gap;

    public NoMoreLevelDialogBox() {
        super(new String[] {"Close"}, null);
        setColRow(14, 8);
        logoRegion = Dgm.atlas.findRegion("logo game");
        // The logo is drawn at half of its 654 by 251 size, scaled by screen width.
        lw = 654 * Dgm.scaleW * 0.5f;
        lh = 251 * Dgm.scaleW * 0.5f;
        gap = 80 * Dgm.scaleW;
    }

    @Override
    public void render() {
        if(y + dy + h < 0)
            return;
        super.render();

        float cy = y + gap + th / 2;
        // A Y scale of -1 flips the region vertically, as in the other batch draws here.
        Dgm.batch.draw(logoRegion, Dgm.hw - lw / 2, cy + dy, lw / 2, lh / 2, lw, lh,
                1, -1, 0);

        mediumFont.setColor(textColor);
        GlyphLayout layout = Dgm.getGlyph(mediumFont, "New levels are coming soon");
        mediumFont.draw(Dgm.batch, "New levels are coming soon", Dgm.hw - layout.width / 2, cy + lh + gap / 3 + dy);
        mediumFont.setColor(1f, 1f, 1f, 1f);
        // The layout is freed only after its width has been used for centring.
        Dgm.freeGlyph(layout);

    }
}
