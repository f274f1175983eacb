/*
 * Loading screen that shows a "Loading" caption over a full-height background while Dgm.manager
 * loads, then calls Dgm.loadResources once. update is a state machine on process. Step 0 polls the
 * manager and cycles a dimmed letter. Step 1 walks the dimmed letter to the end, then raises s to
 * 1.2 and lowers it back to 1. Step 2 loads resources, and after that the machine stays idle. init
 * also sets the shared Christmas flag, which picks the background image.
 */
package com.cydelin.eggwardslab.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.cydelin.eggwardslab.CharacterProfile;
import com.cydelin.eggwardslab.Dgm;
import com.cydelin.eggwardslab.FontParam;
import com.cydelin.eggwardslab.Scene;
import com.cydelin.eggwardslab.Timer;

import java.util.Calendar;

public class LoadingScene implements Scene{
    /**
     * The caption is held letter by letter so each letter can be given its own alpha.
     */
    public static final String[] CHARS = new String[] {"L","o","a","d","i","n","g"};
    public BitmapFont font;
    public Sound sound;
    public int process;
    public float progress,h,w, scaleH;
    public float s;
    public boolean up;
    public Texture bgTexture, snowTexture;
    public TextureRegion bgRegion;
    public CharacterProfile characterProfile;
    public Timer timer;
    /**
     * Index into CHARS of the letter drawn at half alpha.
     */
    public int fIndex;

    @Override
    public void init() {
        sound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/drop match.mp3"));
        font = Dgm.genFont(new FontParam(32, Color.WHITE, true));
        timer = new Timer();
        characterProfile = new CharacterProfile();
        Calendar systemDate = Calendar.getInstance();
        // By the device clock, the theme is on from 14 to 31 December; Calendar.MONTH is
        // zero-based, so it is compared with the DECEMBER constant.
        Dgm.christmasTheme = systemDate.get(Calendar.MONTH) == Calendar.DECEMBER && systemDate.get(Calendar.DAY_OF_MONTH) >= 14 && systemDate.get(Calendar.DAY_OF_MONTH) <= 31;
        String fileExt = "";
        if (Dgm.christmasTheme) fileExt = " christmas";
        bgTexture = new Texture(Gdx.files.internal("data/loading background"+fileExt+".png"));
        // Only the 768x1024 region at the texture's top-left corner is used.
        bgRegion = new TextureRegion(bgTexture, 0, 0, 768, 1024);
        h = Dgm.h;
        // Scales the 1024-high art to the screen height; for example, h = 2048 gives scaleH 2 and
        // w 1536.
        scaleH = h / 1024;
        w =  768 * scaleH;
    }

    @Override
    public void update() {
        switch (process) {
            case 0:
                // When the manager reports it has finished, the drop sound plays once and the next
                // step begins.
                if (Dgm.manager.update()) {
                    sound.play();
                    process++;
                }
                progress = Dgm.manager.getProgress();
                // Every 100 ms the dimmed letter moves right, wrapping from index 6 back to 0.
                if (timer.elapsed(100)) {
                    fIndex++;
                    if (fIndex > CHARS.length-1) {
                        fIndex = 0;
                    }
                }
                break;
            case 1:
                // In the up phase, the dimmed letter first advances to index 6, then s grows by
                // 0.05 per frame and is clamped at 1.2. In the down phase, s shrinks back and is
                // clamped at 1, at which point step 2 starts.
                if (up) {
                    if (fIndex < CHARS.length-1) {
                        if (timer.elapsed(100)) {
                            fIndex++;
                            if (fIndex > CHARS.length-1) {
                                fIndex = CHARS.length-1;
                            }
                        }
                    } else {
                        s += .05f;
                        if (s > 1.2f) {
                            s = 1.2f;
                            up = false;
                        }
                    }

                } else {
                    s -= .05f;
                    if (s < 1) {
                        s = 1;
                        process++;
                    }
                }
                break;
            case 2:
                // This runs on a single frame; process then becomes 3, which falls to default, so
                // update does nothing more.
                Dgm.loadResources();
                process++;
                break;
            default:
                break;
        }
    }

    @Override
    public void render() {
        // The background is centred on Dgm.hw and drawn with scaleY -1 about its centre, which
        // flips it vertically.
        Dgm.batch.draw(bgRegion,Dgm.hw - w / 2, 0, w / 2, h / 2, w, h, 1, -1, 0);
        // The first pass sums the letter widths so the whole caption can be centred.
        float width = 0;
        for (int i=0; i<CHARS.length; i++) {
            GlyphLayout g = Dgm.getGlyph(font, CHARS[i]);
            width += g.width;
            Dgm.freeGlyph(g);
        }
        float startX = Dgm.hw - width / 2;
        float tmpOffsetX = 0;
        for (int i = 0; i<CHARS.length; i++) {
            // Each letter's x offset is the summed width of the letters before it.
            if (i>0) {
                GlyphLayout g = Dgm.getGlyph(font, CHARS[i-1]);
                tmpOffsetX += g.width;
                Dgm.freeGlyph(g);
            }
            // Dimming happens only in steps 0 and 1; from step 2 on, every letter is fully opaque.
            if (process < 2) {
                if (i == fIndex) {
                    font.setColor(1, 1, 1, .5f);
                } else {
                    font.setColor(1, 1, 1, 1f);
                }
            } else {
                font.setColor(1, 1, 1, 1);
            }
            // The baseline sits two line heights below the top of the screen.
            font.draw(Dgm.batch,CHARS[i],startX + tmpOffsetX, Dgm.h - font.getLineHeight() *2);
        }
        characterProfile.render();
    }

    @Override
    public void enter() {
        // enter rewinds the state machine, so entering again starts over from step 0.
        process = 0;
        progress = 0;
        s = 1;
        up = true;
        fIndex = 0;
    }

    @Override
    public void leave() {

    }

    @Override
    public void dispose() {
        // sound is set to null, so a second dispose skips it; characterProfile, however, is
        // disposed every time.
        if (sound!=null) {
            sound.dispose();
            sound = null;
        }
        characterProfile.dispose();
        if (bgTexture!=null) {
            bgTexture.dispose();
        }
    }

    @Override
    public String getName() {
        return "LoadingScene";
    }
}
