/*
 * Plays a full-screen comic panel as a fade sequence that update() advances once per frame and
 * render() draws. show() resets the state. STEP0 darkens the screen, STEP1 fades the framed panel
 * in and waits on the timer, and STEP2 fades everything out, restores the map music and clears
 * Dgm.map2.fadeLocked. A tap skips straight to STEP2.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Chapter2Comic extends Comic {

    public static final int STEP0 = 0;
    public static final int STEP1 = 1;
    public static final int STEP2 = 2;

    public boolean showing;
    /**
     * How long STEP1 waits, passed to timer.elapsed, before the sequence fades out on its own.
     */
    public long delay = 19700;

    public TextureRegion aplhaRegion;
    public TextureRegion region;
    public float gap;
    public float size;
    public float x;
    public float y;
    public float plainSize;
    public Timer timer;
    public boolean finished;
    public int status;

    public boolean touched;

    public BitmapFont font;

    public float alpha0;

    public float alpha1;

    public Chapter2Comic () {
        timer = new Timer();
        // Starts true so that update and render do nothing until show() is called.
        finished = true;
        aplhaRegion = Dgm.atlas.findRegion("Plain");
        region = Dgm.atlas.findRegion("comic 2");

        gap = 4 * Dgm.scaleW;
        size = 640 * Dgm.scaleW;
        x = Dgm.hw - size / 2;
        y = Dgm.hh - size / 2;
        // The frame extends gap past the panel on each side, e.g. with scaleW 1 it is 640 + 2 * 4
        // = 648 across.
        plainSize = size + gap * 2;

        font = Dgm.genFont(Dgm.fontSizes.get("30"));
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void show() {
        touched = false;
        finished = false;
        alpha1 = 0;
        alpha0 = 0;
        status = STEP0;
        timer.reset();
        showing = true;
    }

    @Override
    public void update() {
        if (finished) return;
        // Only the first tap counts, and it forces STEP2 from any step, so the fade-out starts
        // from whatever alpha values were reached.
        if (!touched && Gdx.input.justTouched()) {
            touched = true;
            status = STEP2;
        }
        switch (status) {
            case STEP0:
                alpha0 += 0.1f;
                if (alpha0 >= 1) {
                    alpha0 = 1;
                    // The STEP1 wait is counted from the moment the backdrop is opaque, which is
                    // also when the comic music starts.
                    timer.reset();
                    SoundManager.playMusic(SoundManager.comic);
                    status = STEP1;
                }
                break;
            case STEP1:
                alpha1 += 0.1f;
                if (alpha1 > 1) alpha1 = 1;
                if (timer.elapsed(delay)) status = STEP2;
                break;
            case STEP2:
                alpha0 -= 0.1f;
                alpha1 -= 0.1f;
                // alpha1 never exceeds alpha0 here, so the backdrop reaching 0 ends the fade. A
                // tap on the first STEP0 frame takes alpha0 from 0 to -0.1 and finishes at once.
                if (alpha0 <= 0) {
                    alpha1 = 0;
                    alpha0 = 0;
                    finished();
                    finished = true;
                    Dgm.map2.fadeLocked = false;
                }
                break;
        }
    }

    @Override
    public void render() {
        if (finished) return;
        Dgm.batch.setColor(0, 0, 0, alpha0);
        Dgm.batch.draw(aplhaRegion, 0, 0, Dgm.w, Dgm.h);
        Dgm.batch.setColor(1, 1, 1, alpha1);
        // Centring the larger frame on the panel's center puts its corner at x - gap, y - gap.
        Dgm.batch.draw(aplhaRegion, x + size / 2 - plainSize / 2, y + size / 2 - plainSize / 2,
                plainSize / 2, plainSize / 2,
                plainSize, plainSize, 1, -1, 0);
        Dgm.batch.draw(region, x, y, size / 2, size / 2, size, size, 1, -1, 0);
        Dgm.batch.setColor(Color.WHITE);
        if (status == STEP1) {
            font.setColor(Color.WHITE);
            GlyphLayout glyph = Dgm.getGlyph(font, "Tap to continue");
            font.draw(Dgm.batch, "Tap to continue", Dgm.hw - glyph.width / 2, Dgm.h - glyph.height * 2);
            Dgm.freeGlyph(glyph);
        }
    }

    @Override
    public void finished() {
        showing = false;
        SoundManager.stopMusic();
        SoundManager.playMusic(SoundManager.map);
    }

    @Override
    public boolean isShowing() {
        return showing;
    }
}
