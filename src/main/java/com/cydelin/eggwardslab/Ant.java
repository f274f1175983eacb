/*
 * Board creature sprite that walks to a token cell and then loops an eating animation anchored to
 * it. set places it on the first token, moveTo retargets it, and update, called once per frame,
 * steps MOVE until the pixel target is reached, then switches to EAT. Frames 0–3 form the eating
 * loop and 4–7 the walking loop.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Ant {
    public static final int EAT = 0;
    public static final int MOVE = 1;

    public float x, y;
    public int side;
    public int index;

    public TextureRegion[] regions;

    public Timer animTimer;

    public Token token;
    public int tx, ty;

    public float w, h;
    public int status;
    public float speed;

    public Ant() {
        animTimer = new Timer();
        regions = new TextureRegion[8];
        for (int i = 0; i < regions.length; i++) {
            regions[i] = Dgm.atlas.findRegion("Ant " + i);
        }
        w = 50 * Dgm.scaleW;
        h = 39 * Dgm.scaleW;

        speed = Dgm.boardSize / 8;
    }

    /**
     * The ant already sits on its target, so the first MOVE update finds both axes matched and
     * switches straight to EAT.
     */
    public void set(Tokens tokens, Token token) {
        x = token.x + Dgm.boardHalfSize - w / 2f;
        y = token.y + Dgm.boardHalfSize - h / 2f;

        this.token = token;
        moveTo(this.token);

        tx = token.x;
        ty = token.y;
    }

    public void moveTo(Token token) {
        // Calls setId(8, 0) on the currently held token, if any, before switching to the new one.
        if (this.token != null) this.token.setId(8, 0);
        this.token = token;
        // side is 1 when the ant is right of the target pixel, otherwise -1, including when equal;
        // render uses it as the x scale so the sprite faces its travel.
        if ((int) x > (int) (token.x + Dgm.boardHalfSize - w / 2f)) {
            side = 1;
        } else {
            side = -1;
        }
        index = 4;
        status = MOVE;
    }

    public void update(Tokens tokens) {
        switch (status) {
            case EAT:
                if (animTimer.elapsed(80)) {
                    if (++index > 3) index = 0;
                }
                if (token != null) {
                    this.x = token.x + Dgm.boardHalfSize - w / 2f;
                    this.y = token.y + Dgm.boardHalfSize - h / 2f;
                }
                break;
            case MOVE:
                if (animTimer.elapsed(20)) {
                    if (++index > 7) index = 4;
                }

                // targets are snapped to whole pixels
                int targetX = (int) (token.x + Dgm.boardHalfSize - w / 2f);
                int targetY = (int) (token.y + Dgm.boardHalfSize - h / 2f);

                // Moves along x first and starts on y only once the x pixels match, so paths are
                // L-shaped. Each step is clamped at the target, so with x=100, targetX=90 and
                // speed=6, x goes to 94 and then 88, which is clamped to 90.
                if ((int) x != targetX) {
                    if (x > targetX) {
                        x -= speed;
                        if (x <= targetX) x = targetX;
                    } else if (x < targetX) {
                        x += speed;
                        if (x >= targetX) x = targetX;
                    }
                } else if ((int) y != targetY) {
                    if (y > targetY) {
                        y -= speed;
                        if (y <= targetY) y = targetY;
                    } else if (y < targetY) {
                        y += speed;
                        if (y >= targetY) y = targetY;
                    }
                } else {
                    status = EAT;
                }
                break;
        }
    }

    public void render() {
        // Resets the batch tint to opaque white so a color left by earlier draws does not carry
        // over to the ant.
        Dgm.batch.setColor(1f, 1f, 1f, 1f);
        Dgm.batch.draw(regions[index], x, y,
                w / 2f, h / 2f, w, h, side, -1, 0);
    }
}
