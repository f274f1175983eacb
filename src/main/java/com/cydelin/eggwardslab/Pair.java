/*
 * Holds two tokens forming a hint and draws a pulsing hint image over both. update and render do
 * nothing until set supplies both tokens, and elapsed clears the pair once the timer passes delay.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Pair {

    public Token token, pair;
    public TextureRegion hintRegion;
    public float s;
    public boolean up;
    public long delay;
    public Timer timer;

    public Pair() {
        // This value is the limit passed to timer.elapsed.
        delay = 5000l;
        timer = new Timer();
        hintRegion = Dgm.atlas.findRegion("Hint");
    }

    public void reset() {
        timer.reset();
        token = null;
        pair = null;
    }

    public final Pair set(Token token, Token match) {
        this.token = token;
        this.pair = match;
        return this;
    }

    public final boolean elapsed() {
        if (timer.elapsed(delay)) {
           // Resetting here clears the tokens, so the hint stops drawing as soon as it expires.
           reset();
            return true;
        }
        return false;
    }

    public final void update() {
        if (token == null || pair == null)
            return;

        // This step pulses the scale between 0.9 and 1.1 by 0.02 per update. Since s starts at 0,
        // the first call clamps it to 0.9 and turns upward.
        if (up) {
            s += 0.02f;
            if (s > 1.1f) {
                s = 1.1f;
                up = false;
            }
        } else {
            s -= 0.02f;
            if (s < 0.9f) {
                s = 0.9f;
                up = true;
            }
        }
    }

    public final void render() {
        if(token == null || pair == null)
            return;
        // Using -s flips the image vertically while it pulses around the tile's centre.
        Dgm.batch.draw(hintRegion, token.x, token.y, Dgm.boardHalfSize, Dgm.boardHalfSize, Dgm.boardSize, Dgm.boardSize, s, -s, 0);
        Dgm.batch.draw(hintRegion, pair.x, pair.y, Dgm.boardHalfSize, Dgm.boardHalfSize, Dgm.boardSize, Dgm.boardSize, s, -s, 0);
    }

}
