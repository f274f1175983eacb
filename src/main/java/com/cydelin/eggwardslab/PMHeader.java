/*
 * Draws the top bar, where a heart with the life count and a coin with the coin count each sit on
 * an input bar with a button at its right end. Every position is a base size times Dgm.scaleW,
 * worked out once in the constructor. update hit-tests the two buttons against Dgm.mx and Dgm.my
 * on a fresh touch, and setLife and setCoin reformat the text and right-align it against its
 * button.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.text.NumberFormat;

public class PMHeader {

    public TextureRegion heartRegion, coinRegion, inputRegion, buttonRegion;
    public float mw, mh, hmw, hmh, mx, my, iw, ih, hiw, hih, bs, hbs, iy, by, ix, ix2, bx, bx2, hx, hSize, cx, cSize, tx, tx2, ty, ms, iw2, hiw2;
    public String lifeText, coinText;
    public BitmapFont font;
    public boolean up;

    public PMHeader() {
        heartRegion = Dgm.atlas.findRegion("Heart");
        coinRegion = Dgm.atlas.findRegion("Coin");
        inputRegion = Dgm.atlas.findRegion("Input Bar");
        buttonRegion = Dgm.atlas.findRegion("Button");

        mw = 84 * Dgm.scaleW;
        mh = 68 * Dgm.scaleW;
        hSize = 62 * Dgm.scaleW;
        cSize = 64 * Dgm.scaleW;
        hmw = mw / 2;
        hmh = mh / 2;
        mx = 38 * Dgm.scaleW;
        my = 4 * Dgm.scaleW;
        iw = 191 * Dgm.scaleW;
        ih = 57 * Dgm.scaleW;
        hiw = iw / 2;
        hih = ih / 2;
        // This vertically centres the input bar on the icon's midline, my + hmh.
        iy = my + hmh - hih;
        iw2 = 191 * Dgm.scaleW;
        hiw2 = iw2 / 2;
        bs = 59 * Dgm.scaleW;
        hbs = bs / 2;
        by = iy + hih - hbs - 4 * Dgm.scaleW;
        ix = 202 * Dgm.scaleW;
        ix2 = 500 * Dgm.scaleW;
        // The icons are centred on the left edge of each bar.
        hx = ix - hSize / 2;
        cx = ix2 - cSize / 2;
        // Each button starts half its width before the bar's right end, so it overhangs that end.
        bx = ix + iw - hbs;
        bx2 = ix2 + iw2 - hbs;

        font = Dgm.genFont(Dgm.fontSizes.get("30"));

        ty = iy + 10 * Dgm.scaleW;
        // These calls must follow the setup of font, bx and bx2, because they measure text against
        // them.
        setLife(0);
        setCoin(0);
        ms = 1;
    }

    public void update() {
        if (Gdx.input.justTouched()) {
            // The first button opens the waiting-room dialog only when it is not already showing.
            if (Dgm.mx > bx && Dgm.mx < bx + bs
                    && Dgm.my > by && Dgm.my < by + bs && !Dgm.waitingRoomDialog.show) {
                SoundManager.playSound("button", 1f);
                Dgm.waitingRoomDialog.show(null);
            }

            // The second button shows the item dialog, then shows "Service Unavailable" when no
            // purchase manager is installed; otherwise it plays the sound and shows the item
            // dialog again.
            if (Dgm.mx > bx2 && Dgm.mx < bx2 + bs
                    && Dgm.my > by && Dgm.my < by + bs && !Dgm.ingameItemDialog.show) {
                Dgm.ingameItemDialog.show(InGameItem.iapItems, InGameItem.titles[2], null);
                if (Dgm.purchaseManager == null || !Dgm.purchaseManager.installed()) {
                    Dgm.infoDialogBox.setInfoAndShow("Service Unavailable");
                }
                else {
                    SoundManager.playSound("button", 1f);
                    Dgm.ingameItemDialog.show(InGameItem.iapItems, InGameItem.titles[2], null);
                }
            }
        }
    }

    public void render() {
        // The draw order is bars, buttons, icons and then text, so the numbers appear on top.
        Dgm.batch.draw(inputRegion, ix, iy, hiw, hih, iw, ih, 1, -1, 0);
        Dgm.batch.draw(inputRegion, ix2, iy, hiw2, hih, iw2, ih, 1, -1, 0);
        Dgm.batch.draw(buttonRegion, bx, by, hbs, hbs, bs, bs, 1, -1, 0);
        Dgm.batch.draw(buttonRegion, bx2, by, hbs, hbs, bs, bs, 1, -1, 0);
        Dgm.batch.draw(heartRegion, hx, my, hSize / 2, hSize / 2, hSize, hSize, 1, -1, 0);
        Dgm.batch.draw(coinRegion, cx, my, cSize / 2, cSize / 2, cSize, cSize, 1, -1, 0);
        font.draw(Dgm.batch, lifeText, tx, ty);
        font.draw(Dgm.batch, coinText, tx2, ty);
    }


    public void setCoin(int coin) {
        // The number is grouped for the default locale; for example, 12345 becomes "12,345" in
        // English.
        coinText = NumberFormat.getInstance().format(coin);
        GlyphLayout layout = Dgm.getGlyph(font, coinText);
        // The text ends 5 scaled units left of the button, so wider numbers grow leftward.
        tx2 = bx2 - 5 * Dgm.scaleW - layout.width;
        Dgm.freeGlyph(layout);
    }

    public void setLife(int life) {
        lifeText = NumberFormat.getInstance().format(life);
        GlyphLayout layout = Dgm.getGlyph(font, lifeText);
        tx = bx - 5 * Dgm.scaleW - layout.width;
        Dgm.freeGlyph(layout);
    }

}
