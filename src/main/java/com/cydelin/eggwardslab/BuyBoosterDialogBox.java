/*
 * Dialog that lets the player buy the skills of six avatars before entering a level, laid out in
 * three columns and two rows. The constructor computes the grid metrics once from the dialog's
 * position. render draws each icon with its coin price and a "get" button, and update repeats the
 * same position maths to hit-test those buttons on a touch, once dy has reached limit. A purchase
 * deducts coins, stores the unlocked flag in preferences and reports the change, and it only goes
 * through while a game services session is active. show records the level that doAction later
 * enters, and doClose returns to the map that matches gameMode.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class BuyBoosterDialogBox extends DialogBox2 {

    public Level selectedLevel;
    
    /**
     * Cost in coins of each skill; render declares a local String of the same name, so there it
     * reads this.price.
     */
    public int price = 10;
    
    public TextureRegion buyButtonRegion = Dgm.atlas.findRegion("Button blue");
    public TextureRegion coinRegion = Dgm.atlas.findRegion("Coin");
   
    public BitmapFont pFont = Dgm.genFont(Dgm.fontSizes.get("16"));
    public BitmapFont cFont = Dgm.genFont(Dgm.fontSizes.get("20"));
    
    public float gx;
    public float gy;
    public float iSize;
    public float bw;
    public float bh;
    public float ix;
    public float iy;
    public float cSize;
    public float gap;
    public float coinSize;
    public float coinY;
    public float xo;
    
    public BuyBoosterDialogBox() {
        super(new String[]{"PLAY"}, new String[]{""});
        
        setColRow(14, 12);
        setTitleCol(12);

        gx = Dgm.scaleW * 30;
        // gx is the horizontal gap; gy is three times larger to leave room under each icon for the
        // price row and the button.
        gy = gx * 3;
        iSize = Dgm.scaleW * 80;
        bw = iSize * 1.2f;
        // Keeps the button at a 181 by 59 proportion.
        bh = bw / 181 * 59;
        
        // Centres three icons plus four gaps in the dialog width; the trailing + gx skips the left
        // gap, so ix is the first icon's left edge.
        ix = x + w / 2 - (iSize * 3 + gx * 4) / 2 + gx;
        iy = y + gx + th / 2;
        
        cSize = Dgm.scaleW * 28;
        
        gap = gx / 6;
        
        coinSize = Dgm.scaleW * 36;
        // The coin counter is centred on the dialog's edge at y.
        coinY = y - coinSize / 2;
        xo = Dgm.scaleW * 2;
    }
    
    @Override
    public void update() {
        super.update();
        
        // Touches are ignored until the dialog reaches its resting offset, so a tap during the
        // slide cannot buy.
        if (!Gdx.input.justTouched() || dy != limit) {
            return;
        }
        
        int col = 0;
        int row = 0;
        float x;
        float y;
        float yo;
        // Same column and row walk as render: col wraps after 2, so index i sits at column i % 3
        // and row i / 3.
        for (int i = 0;i < 6;i++) {
            x = ix + col * (gx + iSize);
            y = iy + row * (gy + iSize);
            
            // The current avatar and skills already owned have no button to hit.
            if (i != Dgm.player.avatar.id && Dgm.player.avatars[i].on == false) {
                yo = y + iSize + gap;
                x = x + iSize / 2 - bw / 2;
                // The button comes after the icon, a gap, the price row cSize and another gap,
                // matching where render draws it.
                y = yo + cSize + gap;
                if (Dgm.mx > x && Dgm.mx < x + bw && Dgm.my > y && Dgm.my < y + bh) {
                    if (Dgm.player.coin >= price) {
                        // spending coins requires an active session
                        if (Dgm.gsClient != null && Dgm.gsClient.isSessionActive() == true) {
                            SoundManager.playSound("tier 1", 1);
                            Dgm.player.avatars[i].on = true;
                            // The stored coin is read before the deduction, so updateCoin gets the
                            // previous balance together with the -price change.
                            int coin = Dgm.data.prefs.getInteger("coin", 0);
                            Dgm.player.addCoin(-price, "");
                            Dgm.data.prefs.putInteger("coin", Dgm.player.coin);
                            Dgm.data.prefs.putBoolean("avatar on " + i, true);
                            Dgm.data.prefs.flush();
                            Dgm.data.updateCoin(coin, -price, 1, "skill " + i);
                            
                            // Purchases made after a retry are tagged " *retry" in the analytics
                            // event, so they are counted separately.
                            if (Dgm.looseDialog.retryCount > 0) {
                                if (Dgm.analytics != null) {
                                    Dgm.analytics.sendEvent("Level " + Dgm.player.level.id, Skill.NAMES[i] + " *retry", DateRange.getCurrentDateRange(), 1L);
                                }
                            } else {
                                if (Dgm.analytics != null) {
                                    Dgm.analytics.sendEvent("Level " + Dgm.player.level.id, Skill.NAMES[i], DateRange.getCurrentDateRange(), 1L);
                                }
                            }
                        } else {
                            Dgm.exitDialog.showLogin("Please login to spend coins.", "LOGIN");
                        }
                    } else {
                        // Without enough coins, in-app items are offered, but only when that
                        // dialog is not already open and a purchase manager is installed.
                        if (Dgm.ingameItemDialog.show == false && Dgm.purchaseManager != null && Dgm.purchaseManager.installed() == true) {
                            Dgm.ingameItemDialog.show(InGameItem.iapItems, InGameItem.titles[2], this);
                        }
                    }   
                }
            }

            col++;
            if (col > 2) {
                row++;
                col = 0;
            }
        }
    }
    
    @Override
    public void render() {
        // Nothing is drawn once the whole dialog lies before y 0.
        if (y + dy + h < 0) {
            return;
        }
        
        super.render();
        
        float x;
        float y;
        float yo;
        float size;
        String price;
        GlyphLayout glyph;
        
        
        String text = "Coin " + Dgm.pmHeader.coinText;
        glyph = Dgm.getGlyph(font, text);
        // Centres the text, the xo gap and the coin icon together, with the icon placed after the
        // text.
        x = this.x + w / 2 - (coinSize + glyph.width + xo) / 2;
        Dgm.batch.draw(coinRegion, x + glyph.width + xo, coinY + dy, coinSize, coinSize);
        // outline drawn by offsetting the text in four directions
        font.setColor(titleBackgroundColor);
        font.draw(Dgm.batch, text, x + Dgm.scaleW * 2, this.coinY + coinSize / 2 - glyph.height / 2 + dy);
        font.draw(Dgm.batch, text, x - Dgm.scaleW * 2, this.coinY + coinSize / 2 - glyph.height / 2 + dy);
        font.draw(Dgm.batch, text, x, this.coinY + coinSize / 2 - glyph.height / 2 + dy + Dgm.scaleW * 2);
        font.draw(Dgm.batch, text, x, this.coinY + coinSize / 2 - glyph.height / 2 + dy - Dgm.scaleW * 2);
        font.setColor(Color.WHITE);
        font.draw(Dgm.batch, text, x, this.coinY + coinSize / 2 - glyph.height / 2 + dy);
        Dgm.freeGlyph(glyph);
        font.setColor(Color.WHITE);
        
        int col = 0;
        int row = 0;
        for (int i = 0;i < 6;i++) {

            Dgm.batch.setColor(Color.WHITE);
            // Skills not yet owned are darkened.
            if (Dgm.player.avatars[i].on == false) {
                Dgm.batch.setColor(Color.DARK_GRAY);
            }
            
            TextureAtlas.AtlasRegion skill = Dgm.atlas.findRegion(CharacterDialogBox2.SKILL_REGION_NAMES[i]);
            x = this.ix + col * (gx + iSize);
            y = this.iy + row * (gy + iSize);
            Dgm.batch.draw(skill, x, y + dy, iSize / 2, iSize / 2, iSize, iSize, 1, -1, 0);
             
            if (i != Dgm.player.avatar.id) {
                
                Dgm.batch.setColor(Color.WHITE);
                pFont.setColor(Color.WHITE);
                cFont.setColor(Color.WHITE);

                // Owned skills still show their price and button, but greyed out.
                if (Dgm.player.avatars[i].on == true) {
                    Dgm.batch.setColor(Color.DARK_GRAY);
                    pFont.setColor(Color.LIGHT_GRAY);
                    cFont.setColor(Color.DARK_GRAY);
                }

                price = " " + this.price;
                glyph = Dgm.getGlyph(cFont, price);
                size = cSize + glyph.width;
                // The price row, a coin icon followed by the price string with total width size,
                // is centred under the icon.
                x = iSize / 2 + this.ix + col * (gx + iSize) - size / 2;
                y = iy + row * (gy + iSize);
                yo = y + iSize + gap;
                Dgm.batch.draw(coinRegion, x, yo + dy, cSize / 2, cSize / 2, cSize, cSize, 1, -1, 0);
                cFont.draw(Dgm.batch, price, x + cSize, yo + cSize / 2 - glyph.height / 2 + dy);
                Dgm.freeGlyph(glyph);

                x = this.ix + col * (gx + iSize) + iSize / 2 - bw / 2;
                y = iy + row * (gy + iSize);
                yo = y + iSize + gap;
                Dgm.batch.draw(this.buyButtonRegion, x, yo + cSize + gap + dy, bw / 2, bh / 2, bw, bh, 1, -1, 0);
                glyph = Dgm.getGlyph(pFont, "get");
                // The label is centred vertically in the button using the cap height, then nudged
                // by 5 scaled units.
                y = y + iSize + gap + cSize + gap + bh / 2 - pFont.getCapHeight() / 2 - Dgm.scaleW * 5;
                x = x + bw / 2 - glyph.width / 2;
                pFont.draw(Dgm.batch, "get", x, y + dy);
                Dgm.freeGlyph(glyph);
            }
             
            col++;
            if (col > 2) {
                row++;
                col = 0;
            }
        }

        // Resets the tint so later draws on the shared batch are not darkened.
        Dgm.batch.setColor(Color.WHITE);
    }
    
    public void show(Level level) {
        show = true;
        // Kept for doAction, which enters this level.
        selectedLevel = level;
    }
    
    @Override
    public void doClose() {
        // Closing from the game returns to the map for gameMode 0 or 1; closing from a map shuts
        // that map's door instead.
        if (Dgm.scene.getName().equals("GameScene")) {
            if (Dgm.gameMode == 0) {
                Dgm.setScene("ProgressionMapScene");
            }
            if (Dgm.gameMode == 1) {
                Dgm.setScene("ProgressionMapScene2");
            }
        } else {
            if (Dgm.scene.getName().equals("ProgressionMapScene")) {
                Dgm.map2.closeDoor();
            }

            if (Dgm.scene.getName().equals("ProgressionMapScene2")) {
                Dgm.map3.closeDoor();
            }
        }
    }
    
    @Override
    public void doAction(int action) {
        if (Dgm.gameMode == 0) {
            // The boolean tells enterGame whether the dialog was opened from GameScene.
            Dgm.map2.enterGame(Dgm.scene.getName().equals("GameScene"), selectedLevel);
        }
        if (Dgm.gameMode == 1) {
            Dgm.map3.enterGame(Dgm.scene.getName().equals("GameScene"), selectedLevel);
        }
    }
    
}
