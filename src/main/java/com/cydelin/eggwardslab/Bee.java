/*
 * Flying creature that enters from a screen edge, flies to a token and settles on it to eat.
 * update, called once per frame, advances OFF, FLY, LAND and then EAT. gh is a vertical draw
 * offset kept between -50 and -30 scaled units. Frames 0–3 are for flight and 4–7 for eating.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Bee {
    public static final int EAT = 0;
    public static final int OFF = 1;
    public static final int FLY = 2;
    public static final int LAND = 3;
    public static final int FLOAT = 4;
    public static final int FLOAT_NO_TOKEN = 5;

    public float x, y, gh;
    public int side;
    public int index;

    public TextureRegion[] regions;

    public Timer animTimer;

    public Token token;
    public int tx, ty;

    public float w, h;
    public int status;
    public float speed;

    public Bee() {
        regions = new TextureRegion[8];
        for (int i = 0; i < regions.length; i++) {
            regions[i] = Dgm.atlas.findRegion("Bee " + i);
        }
        animTimer = new Timer();
        w = 70 * Dgm.scaleW;
        h = 70 * Dgm.scaleW;

        speed = Dgm.boardSize / 4;
    }

    /**
     * Spawns just outside the nearer horizontal edge, and copies y from the token, so the
     * following FLY phase only travels along x.
     */
    public void set(Tokens tokens, Token token) {
        if (token.x < Dgm.w / 2) {
            x = -w;
        } else {
            x = Dgm.w;
        }

        gh = -50 * Dgm.scaleW;
        y = token.y;
        moveTo(token);
    }

    public void moveTo(Token token) {
        this.token = token;
        // Skips the rise when the truncated x already equals token.x. side is -1 when the token
        // lies to the right, otherwise 1.
        if ((int) x == token.x) {
            status = FLY;
        } else {
            status = OFF;
        }
        index = 0;
        if (token.x > x) {
            side = -1;
        } else {
            side = 1;
        }

        tx = token.x;
        ty = token.y;
    }

    public void update(Tokens tokens) {
        switch (status) {
            case EAT:
                if (animTimer.elapsed(50)) {
                    if (++index > 7) index = 4;
                }
                if (token != null) {
                    this.x = token.x;
                    this.y = token.y;
                }
                break;
            case OFF:
                if (animTimer.elapsed(2)) {
                    if (++index > 3) index = 0;
                }
                // Rises by speed until gh is clamped at -50 scaled. Coming from set, gh already
                // starts there, so the first update switches to FLY.
                gh -= speed;
                if (gh <= -50 * Dgm.scaleW) {
                    gh = -50 * Dgm.scaleW;
                    status = FLY;
                }
                break;
            case FLY:
                if (animTimer.elapsed(2)) {
                    if (++index > 3) index = 0;
                }
                // Same L-shaped, clamped stepping as Ant, at a quarter of boardSize per step: with
                // x=-70, token.x=100 and speed=50, x goes -20, 30, 80, then 130, which is clamped
                // to 100.
                if ((int) x != token.x) {
                    if (x > token.x) {
                        x -= speed;
                        if (x <= token.x) x = token.x;
                    } else if (x < token.x) {
                        x += speed;
                        if (x >= token.x) x = token.x;
                    }
                } else if ((int) y != token.y) {
                    if (y > token.y) {
                        y -= speed;
                        if (y <= token.y) y = token.y;
                    } else if (y < token.y) {
                        y += speed;
                        if (y >= token.y) y = token.y;
                    }
                } else {
                    status = LAND;
                }
                break;
            case LAND:
                if (animTimer.elapsed(10)) {
                    if (++index > 3) index = 0;
                }
                // Descends until gh reaches -30 scaled, then starts eating at frame 4.
                gh += speed;
                if (gh >= -30 * Dgm.scaleW) {
                    gh = -30 * Dgm.scaleW;
                    status = EAT;
                    index = 4;
                }
                break;
            // update never moves out of these states and never reads token; gh only rises to the
            // -50 clamp.
            case FLOAT:
            case FLOAT_NO_TOKEN:
                if (animTimer.elapsed(10)) {
                    if (++index > 3) index = 0;
                }
                gh -= speed;
                if (gh <= -50 * Dgm.scaleW) {
                    gh = -50 * Dgm.scaleW;
                }
                break;

        }
    }

    public void render() {
        Dgm.batch.setColor(1f, 1f, 1f, 1f);
        Dgm.batch.draw(regions[index], x, y + gh,
                w / 2f, h / 2f, w, h, side, -1, 0);
    }
}
