/*
 * Shows a centered logo image and moves to the loading scene after two seconds or on the first
 * touch; init loads and sizes the logo from the screen width and registers it in the shared atlas.
 */
package com.cydelin.eggwardslab.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.cydelin.eggwardslab.Dgm;
import com.cydelin.eggwardslab.Scene;
import com.cydelin.eggwardslab.Timer;

public class SplashScene implements Scene
{
    public TextureRegion ratataLogoRegion;
    public float x, y, size, sizeH, h;
    public Timer timer;

    @Override
    public void init()
    {
        // Screens narrower than 600 px use the 128 px region at x 256 of logo.png; wider screens
        // use the 256 px region at x 0.
        int w = 128;
        int x = 256;
        if (Gdx.graphics.getWidth() >= 600)
        {
            w = 256;
            x = 0;
        } 
        ratataLogoRegion = new TextureRegion(new Texture(Gdx.files.internal("data/logo.png")), x, 0, w, w);
        Dgm.atlas.addRegion("data/logo.png", ratataLogoRegion);

        size = w;
        sizeH = size / 2;

        // Centers the logo: with w 256, sizeH is 128, so the top-left corner sits 128 px left of
        // and above screen center.
        this.x = Dgm.hw - sizeH;
        this.y = Dgm.hh - sizeH;

        timer = new Timer();
    }

    @Override
    public void enter()
    {

    }

    @Override
    public void update()
    {
        if (timer.elapsed(2000) || Gdx.input.justTouched())
        {
            Dgm.setScene("LoadingScene");
        }
    }

    @Override
    public void render()
    {
        // Scale y of -1 flips the logo vertically about its center (origin sizeH, sizeH), so it
        // stays centered.
        Dgm.batch.draw(ratataLogoRegion, x, y, sizeH, sizeH, size, size, 1, -1, 0);
    }

    @Override
    public void leave()
    {

    }

    @Override
    public void dispose()
    {

    }

    @Override
    public String getName()
    {
        return "SplashScene";
    }

}
