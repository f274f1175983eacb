/*
 * Plays a five-panel comic as a timed state machine. The backdrop fades in, the panels then fade
 * in one per step, each step advancing once the timer reports delay elapsed, and a final step
 * fades everything out. show must run first to load the panels for the current avatar and reset
 * the state. update advances one fading step per call, and render draws the backdrop, the framed
 * panels and a hint. A tap jumps straight to the fade-out, and reaching zero calls finished,
 * switches to map music and unlocks the map's fading.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Chapter1Comic extends Comic {

    public static final int STEP0 = 0;
    public static final int STEP1= 1;
    public static final int STEP2 = 2;
    public static final int STEP3 = 3;
    public static final int STEP4 = 4;
    public static final int STEP5 = 5;
    public static final int STEP6= 6;
    
    /**
     * Starts true, so update and render do nothing until show runs.
     */
    public boolean finished = true;
    
    public float alpha0;
    public TextureRegion aplhaRegion = Dgm.atlas.findRegion("Plain");
    public float gap = Dgm.scaleW * 4;
    public TextureRegion[] regions = new TextureRegion[5];
    /**
     * Per panel, in order: drawn size, position, frame size, current alpha and rotation in
     * degrees.
     */
    public float[][] sizes = new float[5][2];
    public float[][] pos = new float[5][2];
    public float[][] plainSizes = new float[5][2];
    public float[] alphas = new float[5];
    public float[] r = new float[5];
    
    public Timer timer = new Timer();
    public long delay = 4600;
    
    public int status;
    public boolean showing;
    
    public boolean touched;
    
    public BitmapFont font;
    
    public Chapter1Comic() {
        pos[0][0] = Dgm.scaleW * 62;
        pos[0][1] = Dgm.scaleW * 102;

        pos[1][0] = Dgm.scaleW * 424;
        pos[1][1] = Dgm.scaleW * 204;

        pos[2][0] = Dgm.scaleW * 78;
        pos[2][1] = Dgm.scaleW * 438;

        pos[3][0] = Dgm.scaleW * 430;
        pos[3][1] = Dgm.scaleW * 556;

        pos[4][0] = Dgm.scaleW * 192;
        pos[4][1] = Dgm.scaleW * 372;

        r[0] = -5;
        r[1] = 5;
        r[2] = 5;
        r[3] = -5;
        r[4] = 0;
        
        font = Dgm.genFont(Dgm.fontSizes.get("30"));
    }
    
    @Override
    public void show() {
        // Panels 1, 3 and 5 depend on the player's avatar id; panels 2 and 4 are shared.
        regions[0] = Dgm.atlas.findRegion("comic 1 " + Dgm.player.avatar.id + " 1");
        regions[1] = Dgm.atlas.findRegion("comic 1 scale 2");
        regions[2] = Dgm.atlas.findRegion("comic 1 " + Dgm.player.avatar.id + " 3");
        regions[3] = Dgm.atlas.findRegion("comic 1 scale 4");
        regions[4] = Dgm.atlas.findRegion("comic 1 " + Dgm.player.avatar.id + " 5");
        
        for (int i = 0;i < sizes.length;i++) {
            // The last panel uses a fixed scaled size of 380 by 279 instead of its region size.
            if (i < sizes.length - 1) {
                sizes[i][0] = Dgm.scaleW * regions[i].getRegionWidth();
                sizes[i][1] = Dgm.scaleW * regions[i].getRegionHeight();
            } else {
                sizes[i][0] = Dgm.scaleW * 380;
                sizes[i][1] = Dgm.scaleW * 279;
            }
            
            // The frame is gap larger on each side and is drawn behind the panel as a border.
            plainSizes[i][0] = sizes[i][0] + gap * 2;
            plainSizes[i][1] = sizes[i][1] + gap * 2;
            
            alphas[i] = 0;
        }
        
        timer.reset();
        touched = false;
        
        finished = false;
        
        status = STEP0;
        
        alpha0 = 0;
    }
    
    @Override
    public void update() {
        if (finished == true) {
            return;
        }
        
        // a tap skips straight to the fade-out
        if (touched == false && Gdx.input.justTouched()) {
            // touched latches, so only the first tap counts; a tap during STEP0 starts the
            // fade-out from the backdrop's current alpha without ever starting the comic music.
            touched = true;
            status = STEP6;
        }
        
        switch(status) {
            case STEP0:
                // Rising by 0.1 per update takes about ten updates to reach full; the timer is
                // reset here so STEP1's delay counts from the full backdrop.
                alpha0 += 0.1f;
                if (alpha0 >= 1) {
                    alpha0 = 1;

                    timer.reset();
                    
                    SoundManager.playMusic(SoundManager.comic);
                    
                    status = STEP1;
                }   
                
                break;
            case STEP1:
                alphas[0] += 0.1f;
                if (alphas[0] > 1) {
                    alphas[0] = 1;
                }
                // A panel keeps its alpha after its step ends, so earlier panels stay visible
                // while later ones fade in.
                if (timer.elapsed(delay) == true) {
                    status = STEP2;
                }
                
                break;
            case STEP2:
                alphas[1] += 0.1f;
                if (alphas[1] > 1) {
                    alphas[1] = 1;
                }
                if (timer.elapsed(delay) == true) {
                    status = STEP3;
                }
                
                break;
            case STEP3:
                alphas[2] += 0.1f;
                if (alphas[2] > 1) {
                    alphas[2] = 1;
                }
                if (timer.elapsed(delay) == true) {
                    status = STEP4;
                }
                
                break;
            case STEP4:
                alphas[3] += 0.1f;
                if (alphas[3] > 1) {
                    alphas[3] = 1;
                }
                if (timer.elapsed(delay) == true) {
                    status = STEP5;
                }
                
                break;
            case STEP5:
                alphas[4] += 0.1f;
                if (alphas[4] > 1) {
                    alphas[4] = 1;
                }
                if (timer.elapsed(delay) == true) {
                    status = STEP6;
                }
                
                break;
            case STEP6:
                // Panels fade along with the backdrop, but the finish test uses only alpha0; after
                // it passes, every panel alpha is set to zero.
                alpha0 -= 0.1f;
                for (int i = 0;i < alphas.length;i++) {
                    alphas[i] -= 0.1f;
                }
                if (alpha0 <= 0) {
                    alpha0 = 0;
                    for (int i = 0;i < alphas.length;i++) {
                        alphas[i] = 0;
                    }
                    
                    finished();
                    finished = true;
                    
                    // Lets the map resume its fading now that the comic has ended.
                    Dgm.map2.fadeLocked = false;
                }   
                break;
        }   

    }

    @Override
    public void render() {
        if (finished == true) {
            return;
        }
        
        // Full-screen black backdrop, drawn from the plain region tinted by alpha0.
        Dgm.batch.setColor(0, 0, 0, alpha0);
        Dgm.batch.draw(aplhaRegion, 0, 0, Dgm.w, Dgm.h);
        
        for (int i = 0;i < regions.length;i++) {
            Dgm.batch.setColor(1, 1, 1, alphas[i]);
            
            // The offset sizes/2 - plainSizes/2 equals -gap, so the frame is centred on the panel;
            // both rotate by r[i] about their centres and flip in y.
            Dgm.batch.draw(aplhaRegion, pos[i][0] + (sizes[i][0] / 2 - plainSizes[i][0] / 2), pos[i][1] + (sizes[i][1] / 2 - plainSizes[i][1] / 2),
                    plainSizes[i][0] / 2, plainSizes[i][1] / 2, plainSizes[i][0], plainSizes[i][1], 1, -1, r[i]); 
            Dgm.batch.draw(regions[i], pos[i][0], pos[i][1], sizes[i][0] / 2, sizes[i][1] / 2,
                    sizes[i][0], sizes[i][1], 1, -1, r[i]); 
        }
        
        Dgm.batch.setColor(1, 1, 1, 1);
               
        // The hint shows only while the first panel is on screen.
        if (status == STEP1) {
            font.setColor(1, 1, 1, 1);
            GlyphLayout glyph = Dgm.getGlyph(font, "Tap to continue");
            font.draw(Dgm.batch, "Tap to continue", Dgm.hw - glyph.width / 2, Dgm.h - glyph.height * 2);
            Dgm.freeGlyph(glyph);

        }

    }

    @Override
    public void finished() {
        // Stops the comic music and starts the map music.
        showing = false;
        
        SoundManager.stopMusic();
        SoundManager.playMusic(SoundManager.map);
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }
    
}
