/*
 * Looks up the atlas region named Plain once, when the object is built, and keeps it in
 * alphaRegion.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class BlackBackground {
    public TextureRegion alphaRegion;

    public BlackBackground() {
        alphaRegion = Dgm.atlas.findRegion("Plain");
    }

    public void renderAlpha() {
    }
}
