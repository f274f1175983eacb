/*
 * Draws one atlas region chosen by id across the full screen, with origin at screen center and y
 * scale -1 mirroring it vertically.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Background {
    public TextureRegion region;

    public Background(int id) {
        region = Dgm.atlas.findRegion("Background " + id);
    }

    public final void render() {
        Dgm.batch.draw(region, 0, 0,
                Dgm.hw, Dgm.hh,
                Dgm.w, Dgm.h, 1, -1, 0);
    }

    public void dispose() {
    }
}
