/*
 * Produces a brief burst of eight tinted, rotated sprites around a token's board position. set()
 * picks the colours and lays the pieces out. update() fades a shared alpha and pushes every piece
 * outward, and render() draws them. Once the alpha reaches zero the particle removes itself from
 * tokens.tokenParticles and goes back to Dgm.tokenParticlePool, so set() must run again before it
 * is reused.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class TokenParticle {
    /**
     * Per-piece arrays, each sized 8 by the constructor, holding position, rotation in degrees and
     * colour; index i is the same piece in every array.
     */
    public float x[], y[];
    public float r[];
    public float s;
    public float a;
    public Color c[];
    public float speed;
    
    /**
     * Shared by all instances and reassigned by each constructor call.
     */
    public static TextureRegion region;
    
    // Indexed by token id; 8 and 9 are used for obstacle tokens
    public static final Color[][] COLORS = {
        { new Color(1, 0.18039216f, 0.1764706f, 1), 
        new Color(1, 0.9019608f, 0.09019608f, 1), 
        new Color(0.16470589f, 0.56078434f, 0.32156864f, 1), 
        new Color(0.07058824f, 0.20392157f, 0.59607846f, 1) 
        },
        { new Color(0.38039216f, 0.18039216f, 0.07058824f, 1), 
        new Color(0.9843137f, 0.40392157f, 0.43137255f, 1), 
        },
        { new Color(0.34509805f, 0.15294118f, 0.21568628f, 1), 
        new Color(0.9647059f, 0.9254902f, 0.93333334f, 1), 
        },
        { new Color(0.7372549f, 0.4745098f, 0.3019608f, 1), 
        new Color(0.93333334f, 0.62352943f, 0.60784316f, 1), 
        },
        { new Color(0.2f, 0.08627451f, 0.043137256f, 1), 
        new Color(0.94509804f, 0.76862746f, 0.39215687f, 1), 
        },
        { new Color(0.98039216f, 0.89411765f, 0.7764706f, 1), 
        new Color(0.7529412f, 0.22745098f, 0.4627451f, 1), 
        },
        { new Color(0.44313726f, 0.25882354f, 0.18039216f, 1), 
        new Color(0.88235295f, 0.6862745f, 0.40784314f, 1), 
        },
        { new Color(0.99215686f, 0.19607843f, 0.19607843f, 1), 
        new Color(0.8509804f, 0.5058824f, 0.22745098f, 1), 
        new Color(0.83137256f, 0.79607844f, 0.19607843f, 1), 
        new Color(0.4f, 0.8352941f, 0.19607843f, 1), 
        new Color(0.21960784f, 0.8509804f, 0.75686276f, 1), 
        new Color(0.23137255f, 0.23529412f, 0.85882354f, 1), 
        new Color(0.8352941f, 0.20392157f, 0.827451f, 1), 
        new Color(1, 1, 1, 1), 
        },
        { new Color(1, 1, 1, 1), 
        },
        { new Color(1, 0.5f, 0, 1), 
        }
    };
    
    public TokenParticle() {
        TokenParticle.region = Dgm.atlas.findRegion("Token Particle");
        x = new float[8];
        y = new float[8];
        r = new float[8];
        s = Dgm.scaleW * 24;
        speed = Dgm.scaleW * 1;
        c = new Color[8];
    }
    
    /**
     * Obstacle id 1 fills every piece with COLORS[8][0] and ids 2 to 4 with COLORS[9][0]; any
     * other token cycles through COLORS[token.id], so the four-entry palette 0 gives pieces
     * 0,1,2,3,0,1,2,3 and a two-entry palette alternates.
     */
    public void set(Tokens tokens, Token token) {
        if (token.obstacleId == 1) {
            for (int i = 0; i < c.length; i++) {
                c[i] = COLORS[8][0];
            }
        } 
        else if (token.obstacleId == 2 || token.obstacleId == 3 || token.obstacleId == 4) {
            for (int i = 0; i < c.length; i++) {
                c[i] = COLORS[9][0];
            }
        }
        else {
            // Cycle through the token's palette
            int idx = 0;
            for (int i = 0; i < c.length; i++) {
                c[i] = COLORS[token.id][idx++];
                if (idx > COLORS[token.id].length - 1) {
                    idx = 0;
                }
            }
        }
        // Rotations step by 45 degrees, from 0 to 315.
        for (int i = 0; i < r.length; i++) {
            r[i] = i * 45;
        }
        a = 1;
        // The eight positions walk the border of an s-by-s square whose largest corner is (tx,
        // ty): odd indices are corners and even indices are edge midpoints, starting at y = ty -
        // s.
        float tx = token.x + Dgm.boardHalfSize;
        float ty = token.y + Dgm.boardHalfSize;
        x[0] = tx - s / 2;
        y[0] = ty - s;
        x[1] = tx;
        y[1] = ty - s;
        x[2] = tx;
        y[2] = ty - s / 2;
        x[3] = tx;
        y[3] = ty;
        x[4] = tx - s / 2;
        y[4] = ty;
        x[5] = tx - s;
        y[5] = ty;
        x[6] = tx - s;
        y[6] = ty - s / 2;
        x[7] = tx - s;
        y[7] = ty - s;
    }
    
    public void update(Tokens tokens) {
        // At 0.05 per call a particle lives about twenty updates.
        a -= 0.05f;
        if (a <= 0) {
            a = 0;
            tokens.tokenParticles.removeValue(this, false);
            Dgm.tokenParticlePool.free(this);
        }
        // Each piece moves speed units away from the square's centre, with midpoints moving along
        // one axis and corners moving diagonally.
        y[0] -= speed;
        x[1] += speed;
        y[1] -= speed;
        x[2] += speed;
        x[3] += speed;
        y[3] += speed;
        y[4] += speed;
        x[5] -= speed;
        y[5] += speed;
        x[6] -= speed;
        x[7] -= speed;
        y[7] -= speed;
    }
    
    public void render() {
        if (a <= 0) {
            return;
        }
        for (int i = 0; i < r.length; i++) {
            Dgm.batch.setColor(c[i].r, c[i].g, c[i].b, a);
            // The centre origin makes each piece rotate in place, and the y scale of -1 flips the
            // region.
            Dgm.batch.draw(region, x[i], y[i], s / 2, s / 2, s, s, 1, -1, r[i]);
        }
        // The batch is reset to white so later draws on it are not tinted.
        Dgm.batch.setColor(1, 1, 1, 1);
    }
}
