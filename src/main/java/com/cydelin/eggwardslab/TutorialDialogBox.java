/*
 * Shows tutorial buttons in a two-column grid, greyed out until the player's highest level reaches
 * the matching LEVELS entry. update() and render() walk the same grid, so a tap on an unlocked
 * button hides the dialog and doTutorial() moves the player into that tutorial's level.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class TutorialDialogBox extends DialogBox2 {
    /**
     * Parallel arrays: TUTORIALS[i] unlocks once highestLevel >= LEVELS[i], so Puzzle unlocks at
     * 30.
     */
    public static final String[] TUTORIALS = {"Match 3", "Whisk", "Ice Cube", "Match 2", "Puzzle", "Scale", "Spider Web", "Caramel"};
    public static final int[] LEVELS = {1, 2, 5, 9, 30, 31, 61, 121};
    
    TextureRegion greenButtonRegion;
    public float gbw, gbh, gapw, gap, px, py;
    public BitmapFont tFont;
    
    public TutorialDialogBox() {
        super (new String[] {"CLOSE"}, new String[] {"Tutorials"});
        setColRow(20, 18);
        setTitleCol(14);
        
        greenButtonRegion = Dgm.atlas.findRegion("Button Green");
        gbw = Dgm.scaleW * 181 * 1.5f;
        gbh = Dgm.scaleW * 59 * 1.5f;
        // Columns sit one button width apart with no gap and rows are 10% of a button height
        // apart; px places the left column so the two columns meet at Dgm.hw.
        gapw = gbw;
        gap = 1.1f * gbh;
        px = Dgm.hw - gapw;
        py = y + th / 2 + gbh / 2;
        
        tFont = Dgm.genFont(Dgm.fontSizes.get("26"));
    }
    
    @Override
    public void update() {
        super.update();
        if (!show) {
            return;
        }
        
        if (Gdx.input.justTouched()) {
            // Buttons are laid out in two columns
            int j = 0, m = 0;
            float tx, ty;
            for (int i = 0; i < TUTORIALS.length; i++) {
               
                tx = px + gapw * j;
                ty = py + gap * m + dy;
               
                if (Dgm.mx > tx && Dgm.mx < tx + gbw
                        && Dgm.my > ty && Dgm.my < ty + gbh) {
                    // A tap on a locked button does nothing, and the loop keeps checking the
                    // remaining buttons.
                    if (Dgm.player.highestLevel >= LEVELS[i]) {
                        show = false;
                        doTutorial(i);
                        break;
                    }
                   
                }
                
                j++;
                if (j > 1) {
                    j = 0;
                    m++;
                }
            }
        }
    }
    
    @Override
    public void render() {
        // Nothing is drawn once the whole box lies above y = 0.
        if (y + dy + h < 0) {
            return;
        }
        super.render();
        
        int j = 0, m = 0;
        float tx, ty;
        for (int i = 0; i < TUTORIALS.length; i++) {
            
            tx = px + gapw * j;
            ty = py + gap * m + dy;
            
            boolean treshold = Dgm.player.highestLevel >= LEVELS[i];
            // Locked buttons get a darker tint and lighter text; both colours are restored
            // afterwards so the next button starts untinted.
            if (!treshold) {
                Dgm.batch.setColor(0.5f, 0.5f, 0.5f, 1);
                tFont.setColor(0.8f, 0.8f, 0.8f, 1);
            }
            Dgm.batch.draw(greenButtonRegion, tx, py + gap * m + dy, gbw / 2, gbh / 2, gbw, gbh, 1, -1, 0);
            GlyphLayout glyph = Dgm.getGlyph(tFont, TUTORIALS[i]);
            float x = tx + gbw / 2 - glyph.width / 2;
            float y = ty + gbh / 2 - tFont.getCapHeight() / 2 - 5 * Dgm.scaleW;
            tFont.draw(Dgm.batch, TUTORIALS[i], x, y);
            Dgm.freeGlyph(glyph);
            if (!treshold) {
                Dgm.batch.setColor(1, 1, 1, 1);
                tFont.setColor(1, 1, 1, 1);
            }
            
            j++;
            if (j > 1) {
                j = 0;
                m++;
            }
        }
        
    }
    
    public void doTutorial(int idx) {
        // beforeTutorial keeps the current level, and the player fields are set before the save
        // call and the scene switch.
        Dgm.player.beforeTutorial = Dgm.player.level;
        Dgm.player.level = Dgm.getLevel(LEVELS[idx]);
        SoundManager.playSound("character begin game " + Dgm.player.avatar.id, 1.0f);
        Dgm.player.newGame = true;
        Dgm.data.safePlayerOnMissionStart();
        Dgm.setScene("GameScene");
    }
}
