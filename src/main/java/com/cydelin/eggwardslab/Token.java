/*
 * Models one piece on a tile-matching board. Each Token carries an identity: a token id and tier,
 * or an ingredient, tool or obstacle id, with -1 meaning none. It also holds a pixel position with
 * a start and a destination, and the texture regions and animation values used to draw it. Static
 * state that every token reads (shine rotation and alpha, the cycling macaron pair, waste frames,
 * colours, scale-banner geometry) is loaded by init and advanced by updateStatic, so init must run
 * after Dgm.atlas is ready and before any setId call with id 7 or 8. Per token, a setter chooses
 * the regions, update and updateObstacle step the animations, movedXY, moveAbsolute or moved step
 * the position, and render and renderShine draw through Dgm.batch.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

public class Token {

    /**
     * Equals the index of "Scale" in OBSTACLE_REGION_NAMES, the obstacle the code tests as
     * obstacleId == 0.
     */
    public static final int OBSTACLE_SCALE = 0;

    /**
     * Atlas names indexed by ingredientId in setIngredientId; each name must exist in Dgm.atlas,
     * since findRegion returns null for a missing name and the getU call that follows would then
     * throw.
     */
    public static final String INGREDIENT_REGION_NAMES[] =
    {
        "Flour",
        "Sugar",
        "Egg",
        "Butter",
        "Cream",
        "Milk",
        "Dumbble",
    };

    /**
     * Atlas names indexed by toolId in setToolId, with the same rule that every name must resolve
     * in the atlas.
     */
    public static final String TOOL_REGION_NAMES[] =
    {
        "Oven Mitts",
        "Thermometer",
        "Baking Tray",
        "Meassurement Cup",
        "Stove",
        "Oven",
        "Knife",
        "Cookie Cutter",
        "Blender",
        "Mixer",
    };

    /**
     * Seven colours that updateStatic walks through in order, wrapping from the last back to index
     * 0; every token with id 7 draws the same shared pair from this list.
     */
    public static final String MACARON_REGION_NAMES[] =
    {
        "Macaron Red",
        "Macaron Orange",
        "Macaron Yellow",
        "Macaron Green",
        "Macaron Cyan",
        "Macaron Blue",
        "Macaron Purple",
    };

    /**
     * Indexed as [tier][id]: three tier rows of seven ids, so setId accepts ids 0 to 6 here, while
     * ids 7 and 8 bypass this table.
     */
    public static final String TOKEN_REGION_NAMES[][] =
    {
        {
            "Cake 0",
            "Custard 0",
            "Pudding 0",
            "Frozen 0",
            "Pastry 0",
            "Pie 0",
            "Cookie 0",
        },
        {
            "Cake 1",
            "Custard 1",
            "Pudding 1",
            "Frozen 1",
            "Pastry 1",
            "Pie 1",
            "Cookie 1",
        },
        {
            "Cake 2",
            "Custard 2",
            "Pudding 2",
            "Frozen 2",
            "Pastry 2",
            "Pie 2",
            "Cookie 2",
        },
    };

    /**
     * Same [tier][id] layout as TOKEN_REGION_NAMES; setId loads the matching entry into
     * shadowParticle.
     */
    public static final String TOKEN_SHADOW_REGION_NAMES[][] =
    {
        {
            "Cake Shadow 0",
            "Custard Shadow 0",
            "Pudding Shadow 0",
            "Frozen Shadow 0",
            "Pastry Shadow 0",
            "Pie Shadow 0",
            "Cookie Shadow 0",
        },
        {
            "Cake Shadow 1",
            "Custard Shadow 1",
            "Pudding Shadow 1",
            "Frozen Shadow 1",
            "Pastry Shadow 1",
            "Pie Shadow 1",
            "Cookie Shadow 1",
        },
        {
            "Cake Shadow 2",
            "Custard Shadow 2",
            "Pudding Shadow 2",
            "Frozen Shadow 2",
            "Pastry Shadow 2",
            "Pie Shadow 2",
            "Cookie Shadow 2",
        },
    };

    /**
     * The index is the obstacleId: 0 scale, 1 web, 2 to 4 caramel with a rising layer count, since
     * setObstacleId stacks Caramel 0 under id 3 and Caramel 0 and 1 under id 4.
     */
    public static final String OBSTACLE_REGION_NAMES[] =
    {
        "Scale",
        "Web",
        "Caramel 0",
        "Caramel 1",
        "Caramel 2",
    };

    /**
     * Indexed by scaleStatus, which updateAfterSwap raises from 0 and clamps at 3.
     */
    public static final String OBSTACLE_STATUS_REGION_NAMES[] =
    {
        "Scale Diet",
        "Scale Wow",
        "Scale Help",
        "Scale SOS",
    };

    public static final int COMBINE_MATCH = 5;

    /**
     * Values for comboType; renderShine draws extra shine only for COMBO_V, COMBO_H and COMBO_HV,
     * and only at tier 1.
     */
    public static final int NONE = 0;
    public static final int COMBO_5 = 1;
    public static final int COMBO_TL = 2;
    public static final int COMBO_H = 3;
    public static final int COMBO_V = 4;
    public static final int COMBO_HV = 5;
    public static final int COMBO_TL_H = 6;
    public static final int COMBO_TL_V = 7;
    public static final int COMBO_TL_HV = 8;
    public static final int COMBO_TL_H_S = 9;
    public static final int COMBO_TL_V_S = 10;
    public static final int COMBO_TL_HV_S = 11;
    public static final int COMBO_5_H = 12;
    public static final int COMBO_5_V = 13;
    public static final int COMBO_5_TL = 14;
    public static final int COMBO_5_S = 15;

    /**
     * Direction codes stored through setDropDir.
     */
    public static final int DROP_DOWN = 0;
    public static final int DROP_LEFT = 1;
    public static final int DROP_RIGHT = 2;
    public static final int DROP_STOP = 3;
    public static final int DROP_CLEAR = 4;

    /**
     * A status value; canMove returns false while status equals it.
     */
    public static final int DROPPED_QUOTA = 6;

    /**
     * Status values. DROP and NONE are both 0, so canMatch's status == 0 test accepts a token in
     * either state; checkAsObstacle sets MATCH.
     */
    public static final int DROP = 0;
    public static final int MATCH = 4;
    public static final int SWAP = 2;
    public static final int RESWAP = 3;

    /**
     * reset sets ingredientId, toolId and obstacleId to -1, which the type predicates read as
     * none.
     */
    public int id, ingredientId, toolId, obstacleId, status;
    /**
     * x and y are the current draw position; setPosition makes the start (sx, sy) and the
     * destination (dx, dy) equal to it, and setDestination records the current position as the
     * start of a move.
     */
    public int x, y, dx, dy, sx, sy;

    /**
     * Opacity of the token layer in renderToken; for a macaron it caps both cross-fade alphas.
     */
    public float alpha = 1.0f;

    /**
     * Region for the current id and tier, chosen by setId; for id 8 update advances it frame by
     * frame.
     */
    public TextureRegion region;
    public TextureRegion ingredientRegion;
    public TextureRegion toolRegion;
    public TextureRegion obstacleRegion;
    /**
     * Underlayers drawn beneath the main caramel region: id 3 uses layer 0, id 4 uses both.
     */
    public TextureRegion obstacleLayerRegion0;
    public TextureRegion obstacleLayerRegion1;
    /**
     * Drawn as the scale's status banner; reloaded whenever scaleStatus changes.
     */
    public TextureRegion scaleStatusRegion;

    /**
     * Paces the id 8 frame advance in update: one frame each time elapsed(100L) reports true.
     */
    public Timer wasteTimer = new Timer();

    public boolean obstacleChecked;

    /**
     * Cleared by setIngredientId and setToolId.
     */
    public boolean markDrop;
    public boolean justDrop;

    public int tier; // 0 - 2

    /**
     * Second draw position while warping; render and renderToken read dest.x and dest.y whenever
     * warping is true, so it must be set first.
     */
    public Point dest;

    public static TextureRegion silkRegion;

    /**
     * Shine state read by every token and changed only in updateStatic: shineRotation spins from 0
     * to 359, shineRotation2 swings between -20 and 20, and shineAlpha pulses between 0.5 and 1.
     */
    public static TextureRegion shineRegion;
    public static TextureRegion shineSlimRegion;
    public static float shineRotation;
    public static float shineRotation2;
    public static float shineAlpha;
    public static boolean shineUp;

    /**
     * Shared macaron cross-fade: macaronRegion is the base colour and nextMacaronRegion the colour
     * fading in at nextMacaronAlpha.
     */
    public static int macaronIndex, nextMacaronIndex;
    public static float macaronAlpha, nextMacaronAlpha;
    public static TextureRegion macaronRegion;
    public static TextureRegion nextMacaronRegion;

    /**
     * Five frames loaded by init; wasteIndex selects the frame for a token with id 8.
     */
    public static TextureRegion wasteRegions[];
    public int wasteIndex;

    /**
     * Nine colours that init builds from 8-bit channel values divided by 255, the 0 to 1 range
     * Color expects.
     */
    public static Color colors[];

    /**
     * While true, each layer is drawn split between (x, y) and dest, and blur particles are
     * skipped.
     */
    public boolean warping;

    /**
     * Height of the part drawn at (x, y) while warping; copyTextureCoor resets it to the full
     * Dgm.boardSize, and the part at dest gets boardSize - dh.
     */
    public float dh;

    /**
     * Texture coordinates of the region most recently loaded by a setter or by update's waste
     * frame step.
     */
    public float u, v, u1, v1;

    /**
     * obstacleR is the rotation of the scale banner and obstacleS the scale used by the web and
     * scale animations; both are stepped in updateObstacle.
     */
    public float obstacleR, obstacleS;
    public boolean obstacleUp, obstacleRUp;
    public boolean animateObstacle;

    /**
     * Direction flag for the swing of shineRotation2 in updateStatic.
     */
    public static boolean arrowUp;

    /**
     * Size of the scale banner and its offset from the cell origin, set in init from Dgm.scaleW.
     */
    public static float scaleW;
    public static float scaleH;
    public static float scaleX;
    public static float scaleY;

    /**
     * setDropDir keeps the previous value in lastDropDir.
     */
    public int dropDir, lastDropDir;
    /**
     * An int copied from Dgm.moveSpeed when the token is constructed, so later changes to
     * Dgm.moveSpeed do not reach existing tokens.
     */
    public int speed = Dgm.moveSpeed;
    public int speedIndex;

    /**
     * The mover speed scales with board size: a boardSize of 72 gives 700 and 144 gives 1400, so
     * Dgm.boardSize must be set before any Token is built.
     */
    public Mover mover = new Mover(Dgm.boardSize * 700 / 72f);

    /**
     * Returns true while mover.moved() does; once it returns false, mover's coordinates are
     * truncated to int into x and y and false is returned.
     */
    public boolean moved()
    {
        if (mover.moved()) return true;
        x = (int)mover.x;
        y = (int)mover.y;
        return false;
    }

    /**
     * Moves the current direction into lastDropDir before storing the new one, so exactly one
     * previous direction is kept.
     */
    public void setDropDir(int dir)
    {
        lastDropDir = dropDir;
        dropDir = dir;
    }

    /**
     * Places the token with no pending move: current, start and destination all become (sx, sy),
     * so movedXY and moveAbsolute both return true at once.
     */
    public final void setPosition(int sx, int sy)
    {
        x = sx;
        y = sy;
        this.sx = sx;
        this.sy = sy;
        dx = sx;
        dy = sy;
    }

    /**
     * Starts a move from wherever the token is now; the start comes from x and y, not from any
     * earlier destination.
     */
    public final void setDestination(int dx, int dy)
    {
        this.dx = dx;
        this.dy = dy;
        this.sx = x;
        this.sy = y;
    }

    /**
     * Copies x and y into mover, the object moved() reads coordinates back from.
     */
    public final void resetPosition()
    {
        mover.setPosition(x, y);
    }

    /**
     * Snapshots the drawn regions into the *2 copies that render and renderToken draw at dest
     * while warping, and restores dh to full height. The obstacle and macaron copies are taken
     * only if their region has a texture, which a freshly constructed TextureRegion lacks until a
     * setter fills it.
     */
    public final void copyTextureCoor()
    {
        dh = Dgm.boardSize;
        currentRegion2.setRegion(currentRegion);

        if (currentObstacleRegion.getTexture() != null)
        {
            currentObstacleRegion2.setRegion(currentObstacleRegion);
        }

        if (currentMacaronRegion.getTexture() != null)
        {
            currentMacaronRegion2.setRegion(currentMacaronRegion);
        }

        if (currentMacaronNextRegion.getTexture() != null)
        {
            currentMacaronNextRegion2.setRegion(currentMacaronNextRegion);
        }
    }

    /**
     * Turns the cell into obstacle newObstacleId, an index into OBSTACLE_REGION_NAMES, and returns
     * the animation and scale status to their start values.
     */
    public void setObstacleId(int newObstacleId)
    {
        obstacleRegion = Dgm.atlas.findRegion(OBSTACLE_REGION_NAMES[newObstacleId]);
        u = obstacleRegion.getU();
        v = obstacleRegion.getV();
        u1 = obstacleRegion.getU2();
        v1 = obstacleRegion.getV2();

        currentObstacleRegion.setRegion(obstacleRegion);

        obstacleId = newObstacleId;
        warping = false;
        animateObstacle = false;

        obstacleR = 0;
        obstacleS = 0;
        obstacleRUp = true;
        obstacleUp = true;

        // Every obstacle type gets the first status region, not only the scale; scaleStatusCounter
        // is left as it is.
        scaleStatus = 0;
        scaleStatusRegion = Dgm.atlas.findRegion(OBSTACLE_STATUS_REGION_NAMES[scaleStatus]);

        // A web is drawn over a token, so setId reloads the token's region and shadow; this also
        // replaces u, v, u1 and v1 with the token's coordinates and sets wasteIndex to 0.
        if (newObstacleId == 1)
        {
            setId(id, tier);
        }

        // Caramel 1 draws the Caramel 0 region beneath itself; see render.
        if (newObstacleId == 3)
        {
            obstacleLayerRegion0 = Dgm.atlas.findRegion(OBSTACLE_REGION_NAMES[2]);
        }

        // Caramel 2 draws Caramel 0 and then Caramel 1 beneath itself.
        if (newObstacleId == 4)
        {
            obstacleLayerRegion0 = Dgm.atlas.findRegion(OBSTACLE_REGION_NAMES[2]);
            obstacleLayerRegion1 = Dgm.atlas.findRegion(OBSTACLE_REGION_NAMES[3]);
        }

        bouncer.reset();
    }

    /**
     * Turns the cell into an ingredient, forces tier 0 and clears the drop flags. obstacleId and
     * toolId are left unchanged, so isIngredient holds only if toolId is already -1.
     */
    public void setIngredientId(int newIngredientId)
    {
        ingredientRegion = Dgm.atlas.findRegion(INGREDIENT_REGION_NAMES[newIngredientId]);
        u = ingredientRegion.getU();
        v = ingredientRegion.getV();
        u1 = ingredientRegion.getU2();
        v1 = ingredientRegion.getV2();

        currentRegion.setRegion(ingredientRegion);

        ingredientId = newIngredientId;
        warping = false;
        markDrop = false;
        justDrop = false;
        tier = 0;

        bouncer.reset();
    }

    /**
     * Same as setIngredientId but for tools; isUtensil needs ingredientId to be -1 already.
     */
    public void setToolId(int newToolId)
    {
        toolRegion = Dgm.atlas.findRegion(TOOL_REGION_NAMES[newToolId]);
        u = toolRegion.getU();
        v = toolRegion.getV();
        u1 = toolRegion.getU2();
        v1 = toolRegion.getV2();

        currentRegion.setRegion(toolRegion);

        toolId = newToolId;
        warping = false;
        markDrop = false;
        justDrop = false;
        tier = 0;

        bouncer.reset();
    }

    /**
     * MathUtils.random(n) is inclusive, so newId ranges over 0 to numTokens - 1. With newTier the
     * token drops to tier 0; otherwise it keeps its tier. Example: numTokens 5 at tier 2 without
     * newTier gives one of ids 0 to 4 at tier 2.
     */
    public void setRandomId(boolean newTier, Tokens board)
    {
        int newId = MathUtils.random(board.level.numTokens - 1);
        int t = tier;

        if (newTier)
        {
            t = 0;
        }

        setId(newId, t);
    }

    /**
     * Sets id and tier and loads the matching region, shadow and coordinates. Id 8 starts on waste
     * frame 0, id 7 uses the macaron regions, and any other id is looked up as [newTier][newId],
     * so it must be 0 to 6 with a tier of 0 to 2. The wasteRegions and macaron regions come from
     * init, which must have run.
     */
    public void setId(int newId, int newTier)
    {
        if (newId == 8)
        {
            region = wasteRegions[0];
            shadowParticle.setRegion(wasteRegions[0]);
        }
        else if (newId == 7)
        {
            // The region is the first macaron; the macaron that renderToken draws comes from the
            // shared pair instead.
            region = Dgm.atlas.findRegion(MACARON_REGION_NAMES[0]);
            shadowParticle.setRegion(Dgm.atlas.findRegion("Macaron Shadow"));
        }
        else
        {
            region = Dgm.atlas.findRegion(TOKEN_REGION_NAMES[newTier][newId]);
            shadowParticle.setRegion(Dgm.atlas.findRegion(TOKEN_SHADOW_REGION_NAMES[newTier][newId]));
        }

        u = region.getU();
        v = region.getV();
        u1 = region.getU2();
        v1 = region.getV2();

        currentRegion.setRegion(region);

        // Snapshots the shared macaron pair for the warping draw path, which reads these per-token
        // copies rather than the shared regions.
        if (newId == 7)
        {
            currentMacaronRegion.setRegion(macaronRegion);
            currentMacaronNextRegion.setRegion(nextMacaronRegion);
        }

        id = newId;
        tier = newTier;
        warping = false;
        wasteIndex = 0;
        bouncer.reset();
    }

    /**
     * An ingredient needs ingredientId set and toolId at -1; obstacleId is not checked.
     */
    public boolean isIngredient()
    {
        return ingredientId >= 0 && toolId == -1;
    }

    /**
     * Mirror of isIngredient for tools.
     */
    public boolean isUtensil()
    {
        return toolId >= 0 && ingredientId == -1;
    }

    /**
     * Any obstacleId from 0 up counts, including a web that still covers a token.
     */
    public boolean isObstacle()
    {
        return obstacleId >= 0;
    }

    /**
     * A token is a cell with no ingredient or tool and either no obstacle or a web (id 1), so a
     * web leaves the token beneath it passing canMatch.
     */
    public boolean isToken()
    {
        return (obstacleId == -1 || obstacleId == 1) && ingredientId == -1 && toolId == -1;
    }

    /**
     * True for tokens and for obstacle ids 0 to 4, which covers every entry in
     * OBSTACLE_REGION_NAMES.
     */
    public boolean isComboAble()
    {
        if (isToken()) return true;
        return isDestroyableObstacle();
    }

    public boolean isDestroyableObstacle()
    {
        return obstacleId >= 0 && obstacleId <= 4;
    }

    /**
     * Clears the cell to a plain token: every type id goes to -1 and scale progress restarts,
     * while id, tier and status are left as they are.
     */
    public void reset()
    {
        obstacleChecked = false;
        obstacleId = -1;
        ingredientId = -1;
        toolId = -1;

        scaleStatus = 0;
        scaleStatusCounter = 0;
        if (id == 0)
        {
            scaleStatusRegion = Dgm.atlas.findRegion(OBSTACLE_STATUS_REGION_NAMES[scaleStatus]);
        }

        wasteIndex = 0;
    }

    /**
     * True for any cell that carries an ingredient or a tool, whatever its obstacleId.
     */
    public boolean isDropQuotaItem()
    {
        return ingredientId >= 0 || toolId >= 0;
    }

    /**
     * Every obstacle, a web included, makes a cell unmovable.
     */
    public boolean unMoveAbleItem()
    {
        return obstacleId >= 0;
    }

    /**
     * Needs status 0 (NONE, or DROP, which shares the value) and isToken, so a web-covered token
     * can match but ingredients, tools and other obstacles cannot.
     */
    public boolean canMatch()
    {
        return status == 0 && isToken();
    }

    /**
     * scaleStatusCounter counts updateAfterSwap calls since the last step; scaleStatus indexes
     * OBSTACLE_STATUS_REGION_NAMES.
     */
    public int scaleStatusCounter;
    public int scaleStatus;

    /**
     * Each call on an obstacle cell raises scaleStatusCounter. Once the counter passes
     * obstacleIncrement + 2 it resets and a scale advances one status, and true is returned only
     * on the call that removes a scale. Example with obstacleIncrement 1: the threshold is 3, so
     * every fourth call steps the status 0, 1, 2, 3, and the fourth step removes the scale,
     * sixteen calls in all. Only reset zeroes the counter.
     */
    public boolean updateAfterSwap(Tokens board)
    {
        boolean obstacleRemoved = false;

        // Cells with no obstacle neither count nor change.
        if (obstacleId == -1)
        {
            return false;
        }

        scaleStatusCounter++;

        if (scaleStatusCounter > board.obstacleIncrement + 2)
        {
            scaleStatusCounter = 0;

            // Other obstacles still consume and reset the counter but change nothing else.
            if (obstacleId == 0)
            {
                // The effect flag for the status being left is raised before the step, so
                // playScaleFxs needs entries 0 to 3.
                board.playScaleFxs[scaleStatus] = true;
                scaleStatus++;

                // Stepping past the last status removes the scale: the status stays at 3, the
                // level's ids and crackeds entries at the indices from Me.getCol and Me.getRow are
                // set, and a pooled ScaleAnimation is queued. obstacleId itself is not changed
                // here.
                if (scaleStatus > 3)
                {
                    scaleStatus = 3;

                    int scaleCol = Me.getCol(x);
                    int scaleRow = Me.getRow(y);
                    board.level.board.ids[scaleCol][scaleRow] = 0;
                    board.level.board.crackeds[scaleCol][scaleRow] = true;

                    ScaleAnimation scaleAnimation = Dgm.scaleAnimationPool.obtain(ScaleAnimation.class);
                    scaleAnimation.set(x, y);
                    board.scaleAnimations.add(scaleAnimation);

                    obstacleRemoved = true;
                }

                // Reloaded on every step, removal included, and animateObstacle starts the rock
                // and pulse in updateObstacle.
                scaleStatusRegion = Dgm.atlas.findRegion(OBSTACLE_STATUS_REGION_NAMES[scaleStatus]);
                animateObstacle = true;
            }
        }

        return obstacleRemoved;
    }

    /**
     * A token can move only with no obstacle of any kind and a status other than DROPPED_QUOTA.
     */
    public boolean canMove()
    {
        return !unMoveAbleItem() && status != DROPPED_QUOTA;
    }

    /**
     * Moves toward (dx, dy) at s = speed × boardSize / 72 × 2 per unit of Dgm.delta and returns
     * true once both axes sit on the destination. Example: speed 8 with boardSize 144 gives s =
     * 32.
     */
    public final boolean movedXY()
    {
        if (x == dx && y == dy)
        {
            return true;
        }

        float s = speed * Dgm.boardSize / 72f * 2;
        // Adding 90 degrees and then taking sin and -cos gives the cosine and sine of the
        // direction angle, so the step is s × delta along the unit vector toward the destination.
        double rotation = Math.toDegrees(Math.atan2(dy - y, dx - x));
        float angle = (float)Math.toRadians((float)(rotation + 90.0));

        float newPx = (float)(s * Math.sin(angle) * Dgm.delta);
        float newPy = (float)(s * -Math.cos(angle) * Dgm.delta);
        boolean touchedX = false;
        boolean touchedY = false;

        // Each axis is clamped so it never overshoots; a tiny floating residue, such as the x part
        // of a purely vertical move, still falls into the clamp and snaps to dx.
        if (newPx != 0)
        {
            if (newPx > 0)
            {
                if (x + newPx >= dx)
                {
                    newPx = dx - x;
                    touchedX = true;
                }
            }
            else if (newPx <= 0)
            {
                if (x + newPx <= dx)
                {
                    newPx = dx - x;
                    touchedX = true;
                }
            }
        }
        else
        {
            // A zero step counts as arrived only if the axis is already on target.
            if (x == dx)
            {
                touchedX = true;
            }
        }

        if (newPy != 0)
        {
            if (newPy > 0)
            {
                if (y + newPy >= dy)
                {
                    newPy = dy - y;
                    touchedY = true;
                }
            }
            else if (newPy <= 0)
            {
                if (y + newPy <= dy)
                {
                    newPy = dy - y;
                    touchedY = true;
                }
            }
        }
        else
        {
            if (y == dy)
            {
                touchedY = true;
            }
        }

        // Returns true on the call that finishes both axes, after that call's step has been
        // applied.
        move(newPx, newPy);
        return touchedX && touchedY;
    }

    public final void move(float px, float py)
    {
        if (px == 0 && py == 0)
        {
            return;
        }
        // Compound assignment narrows the float sum back to int, truncating toward zero, so only
        // whole-pixel progress is kept; for example x of 10 plus 0.7 stays 10.
        x += px;
        y += py;
    }

    /**
     * Steps each axis by Dgm.swapSpeed pixels, clamping at the destination, and returns true once
     * both axes match. Example: x 0, dx 10 and swapSpeed 4 give 4, 8, then 10.
     */
    public boolean moveAbsolute()
    {
        boolean moved = true;

        if (x < dx)
        {
            x += Dgm.swapSpeed;

            if (x > dx)
            {
                x = dx;
            }
        }
        else if (x > dx)
        {
            x -= Dgm.swapSpeed;

            if (x < dx)
            {
                x = dx;
            }
        }

        if (y < dy)
        {
            y += Dgm.swapSpeed;

            if (y > dy)
            {
                y = dy;
            }
        }
        else if (y > dy)
        {
            y -= Dgm.swapSpeed;

            if (y < dy)
            {
                y = dy;
            }
        }

        if (x != dx || y != dy)
        {
            moved = false;
        }

        return moved;
    }

    /**
     * blurParticle is drawn by renderBlurParticle with whatever region the caller passes;
     * shadowParticle gets the shadow region from setId.
     */
    public ShadowParticle shadowParticle = new ShadowParticle();
    public ShadowParticle blurParticle = new ShadowParticle();

    /**
     * stinger.s is the base scale for the draws in this class.
     */
    public Stinger stinger = new Stinger();

    /**
     * Reset by every setter; its bounceY, sw and sh values enter the position and scale of each
     * draw.
     */
    public Bouncer bouncer = new Bouncer();

    /**
     * The token's own regions, filled with setRegion, so drawing state lives per token; the *2
     * variants are the copyTextureCoor snapshots drawn at dest during a warp.
     */
    public TextureRegion currentRegion;
    public TextureRegion currentRegion2;
    public TextureRegion currentObstacleRegion;
    public TextureRegion currentObstacleRegion2;
    public TextureRegion currentMacaronRegion;
    public TextureRegion currentMacaronRegion2;
    public TextureRegion currentMacaronNextRegion;
    public TextureRegion currentMacaronNextRegion2;

    /**
     * Loads the static regions and values that every token reads; call it once Dgm.atlas and Dgm's
     * size values are ready and before any token takes id 7 or 8.
     */
    public static final void init()
    {
        // Frames named Waste 0 to Waste 4; update's bound of wasteIndex < 4 keeps the index inside
        // these five.
        wasteRegions = new TextureRegion[5];

        for (int i = 0; i < wasteRegions.length; i++)
        {
            wasteRegions[i] = Dgm.atlas.findRegion("Waste " + i);
        }

        silkRegion = Dgm.atlas.findRegion("Silk");

        shineRegion = Dgm.atlas.findRegion("Shine");
        shineSlimRegion = Dgm.atlas.findRegion("Shine Slim");
        shineAlpha = 1;

        // The cross-fade starts with colour 0 fully shown and colour 1 invisible.
        macaronIndex = 0;
        nextMacaronIndex = 1;
        macaronAlpha = 1;
        nextMacaronAlpha = 0;

        macaronRegion = Dgm.atlas.findRegion(MACARON_REGION_NAMES[macaronIndex]);
        nextMacaronRegion = Dgm.atlas.findRegion(MACARON_REGION_NAMES[nextMacaronIndex]);

        colors = new Color[]
        {
            new Color(0xFD / 255f, 0x01 / 255f, 0x00 / 255f, 1),
            new Color(0xFE / 255f, 0xC2 / 255f, 0x57 / 255f, 1),
            new Color(0x7C / 255f, 0x29 / 255f, 0xCC / 255f, 1),
            new Color(0xFF / 255f, 0x97 / 255f, 0x94 / 255f, 1),
            new Color(0x41 / 255f, 0x1C / 255f, 0x0F / 255f, 1),
            new Color(0xE2 / 255f, 0x38 / 255f, 0x86 / 255f, 1),
            new Color(0xAE / 255f, 0x4F / 255f, 0x22 / 255f, 1),
            new Color(0xFE / 255f, 0x0A / 255f, 0x0A / 255f, 1),
            new Color(0x4D / 255f, 0x35 / 255f, 0x40 / 255f, 1),
        };

        // A banner of 35 × 15 Dgm.scaleW units, centred across the cell and centred vertically on
        // a point 17 units from the cell origin. Example: Dgm.scaleW 2 and boardHalfSize 36 give
        // 70 × 30 at offset (1, 19).
        scaleW = Dgm.scaleW * 35;
        scaleH = Dgm.scaleW * 15;
        scaleX = Dgm.boardHalfSize - scaleW / 2;
        scaleY = Dgm.scaleW * 17 - scaleH / 2;
    }

    public static int maxIndices;

    /**
     * Advances the shared animations one step per call, not scaled by Dgm.delta, so their speed
     * follows the call rate; calling it once per token would multiply every speed by the token
     * count.
     */
    public static void updateStatic()
    {
        // shineRotation2 moves 0.5 per call, so one swing from -20 to 20 takes 80 calls.
        if (arrowUp)
        {
            shineRotation2 += 0.5f;

            if (shineRotation2 > 20)
            {
                shineRotation2 = 20;
                arrowUp = false;
            }
        }
        else
        {
            shineRotation2 -= 0.5f;

            if (shineRotation2 < -20)
            {
                shineRotation2 = -20;
                arrowUp = true;
            }
        }

        // While shineUp is true the alpha falls by 0.05 per call to 0.5; it then rises back to 1.
        if (shineUp)
        {
            shineAlpha -= 0.05f;

            if (shineAlpha < 0.5f)
            {
                shineAlpha = 0.5f;
                shineUp = false;
            }
        }
        else
        {
            shineAlpha += 0.05f;

            if (shineAlpha > 1)
            {
                shineAlpha = 1;
                shineUp = true;
            }
        }

        // Spins one degree per call and restarts at 0 after 359.
        shineRotation += 1;

        if (shineRotation > 359)
        {
            shineRotation = 0;
        }

        // The next colour fades in by 0.05 per call; once past 1 it becomes the base colour and
        // the one after it starts at alpha 0. Example: with nextMacaronIndex 6 the base becomes 6
        // and the next wraps to 0.
        nextMacaronAlpha += 0.05f;

        if (nextMacaronAlpha > 1)
        {
            nextMacaronAlpha = 0;

            // Swap
            macaronIndex = nextMacaronIndex;
            macaronRegion = Dgm.atlas.findRegion(MACARON_REGION_NAMES[macaronIndex]);
            nextMacaronIndex++;

            if (nextMacaronIndex > MACARON_REGION_NAMES.length - 1)
            {
                nextMacaronIndex = 0;
            }

            nextMacaronRegion = Dgm.atlas.findRegion(MACARON_REGION_NAMES[nextMacaronIndex]);
        }
    }

    /**
     * The empty regions must exist before any setter runs, since the setters copy into them with
     * setRegion.
     */
    public Token()
    {
        blurParticle.reset();
        currentRegion = new TextureRegion();
        currentRegion2 = new TextureRegion();

        currentObstacleRegion = new TextureRegion();
        currentObstacleRegion2 = new TextureRegion();

        currentMacaronRegion = new TextureRegion();
        currentMacaronRegion2 = new TextureRegion();
        currentMacaronNextRegion = new TextureRegion();
        currentMacaronNextRegion2 = new TextureRegion();
    }

    /**
     * Marks the token as matched; board is not read.
     */
    public void checkAsObstacle(Tokens board)
    {
        if (status != MATCH)
        {
            status = MATCH;
        }
    }

    /**
     * Per-frame instance step: bounce, obstacle animation and blur particle, and for id 8 the
     * waste frames advance until the last of the five is shown.
     */
    public void update(Tokens board)
    {
        bouncer.update();
        updateObstacle();
        blurParticle.update();

        if (id == 8)
        {
            // Testing before the increment caps wasteIndex at 4, the last frame; each step also
            // refreshes the shadow, the UV fields and the drawn region.
            if (wasteIndex < 4)
            {
                if (wasteTimer.elapsed(100L))
                {
                    wasteIndex++;
                    region = wasteRegions[wasteIndex];
                    shadowParticle.setRegion(wasteRegions[wasteIndex]);
                    u = region.getU();
                    v = region.getV();
                    u1 = region.getU2();
                    v1 = region.getV2();

                    currentRegion.setRegion(region);
                }
            }
        }
    }

    /**
     * Steps the web and scale animations; no other obstacle id animates here.
     */
    private void updateObstacle()
    {
        if (obstacleId == 1)
        {
            // A new web first grows obstacleS from 0 past 1 in steps of 0.1, which render uses
            // directly as the scale. It then pulses between 0 and 0.1 by 0.005 per call, and
            // render adds that to stinger.s.
            if (!animateObstacle)
            {
                obstacleS += 0.1f;

                if (obstacleS > 1)
                {
                    animateObstacle = true;
                    obstacleS = 0;
                }
            }
            else
            {
                if (obstacleUp)
                {
                    obstacleS += 0.005f;

                    if (obstacleS > 0.1f)
                    {
                        obstacleS = 0.1f;
                        obstacleUp = false;
                    }
                }
                else
                {
                    obstacleS -= 0.005f;

                    if (obstacleS < 0)
                    {
                        obstacleS = 0;
                        obstacleUp = true;
                    }
                }
            }
        }

        // A scale animates only after updateAfterSwap sets animateObstacle. The banner rocks one
        // degree per call between -6 and 6 while obstacleS rises by 0.1 to 2.4 and falls to 1. At
        // 1 the rotation returns to 0 and the animation stops until the next status step.
        if (obstacleId == 0)
        {
            if (animateObstacle)
            {
                if (obstacleRUp)
                {
                    obstacleR -= 1;

                    if (obstacleR < -6)
                    {
                        obstacleR = -6;
                        obstacleRUp = false;
                    }
                }
                else
                {
                    obstacleR += 1;

                    if (obstacleR > 6)
                    {
                        obstacleR = 6;
                        obstacleRUp = true;
                    }
                }

                // The first run after setObstacleId starts obstacleS at 0, so it climbs from 0
                // rather than 1; later runs start from 1.
                if (obstacleUp)
                {
                    obstacleS += 0.1f;

                    if (obstacleS > 2.4f)
                    {
                        obstacleS = 2.4f;
                        obstacleUp = false;
                    }
                }
                else
                {
                    obstacleS -= 0.1f;

                    if (obstacleS < 1)
                    {
                        obstacleS = 1;
                        obstacleUp = true;
                        obstacleR = 0;
                        animateObstacle = false;
                    }
                }
            }
        }
    }

    /**
     * Draws rotating shine sprites centred on the cell for tier 2 tokens, and for tier 1 tokens
     * with a directional comboType; scales never get shine.
     */
    public void renderShine()
    {
        if (obstacleId == 0)
        {
            return;
        }

        // Tier 2 draws four wide rays turning with shineRotation, 45° apart, and two slim rays
        // turning the opposite way, all at the pulsing shineAlpha.
        if (tier == 2)
        {
            Dgm.batch.setColor(1f, 1f, 1f, shineAlpha);

            // Each sprite is boardOneQuarterSize square with origin boardOneQuarterSizePer2. It
            // sits boardOneQuarterSizePer2 back from the point at half the cell size on each axis
            // and is shifted by bouncer.bounceY so it follows the token.
            Dgm.batch.draw(
                    shineRegion,
                    x + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2,
                    y + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2 - bouncer.bounceY,
                    Dgm.boardOneQuarterSizePer2,
                    Dgm.boardOneQuarterSizePer2,
                    Dgm.boardOneQuarterSize,
                    Dgm.boardOneQuarterSize,
                    stinger.s,
                    -stinger.s,
                    shineRotation);

            Dgm.batch.draw(
                    shineRegion,
                    x + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2,
                    y + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2 - bouncer.bounceY,
                    Dgm.boardOneQuarterSizePer2,
                    Dgm.boardOneQuarterSizePer2,
                    Dgm.boardOneQuarterSize,
                    Dgm.boardOneQuarterSize,
                    stinger.s,
                    -stinger.s,
                    shineRotation + 90);

            Dgm.batch.draw(
                    shineRegion,
                    x + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2,
                    y + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2 - bouncer.bounceY,
                    Dgm.boardOneQuarterSizePer2,
                    Dgm.boardOneQuarterSizePer2,
                    Dgm.boardOneQuarterSize,
                    Dgm.boardOneQuarterSize,
                    stinger.s,
                    -stinger.s,
                    shineRotation + 45);

            Dgm.batch.draw(
                    shineRegion,
                    x + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2,
                    y + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2 - bouncer.bounceY,
                    Dgm.boardOneQuarterSizePer2,
                    Dgm.boardOneQuarterSizePer2,
                    Dgm.boardOneQuarterSize,
                    Dgm.boardOneQuarterSize,
                    stinger.s,
                    -stinger.s,
                    shineRotation + 135);

            Dgm.batch.draw(
                    shineSlimRegion,
                    x + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2,
                    y + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2 - bouncer.bounceY,
                    Dgm.boardOneQuarterSizePer2,
                    Dgm.boardOneQuarterSizePer2,
                    Dgm.boardOneQuarterSize,
                    Dgm.boardOneQuarterSize,
                    stinger.s,
                    -stinger.s,
                    -shineRotation);

            Dgm.batch.draw(
                    shineSlimRegion,
                    x + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2,
                    y + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2 - bouncer.bounceY,
                    Dgm.boardOneQuarterSizePer2,
                    Dgm.boardOneQuarterSizePer2,
                    Dgm.boardOneQuarterSize,
                    Dgm.boardOneQuarterSize,
                    stinger.s,
                    -stinger.s,
                    -shineRotation + 90);

            // Restores opaque white so later batch draws are not tinted by shineAlpha.
            Dgm.batch.setColor(1f, 1f, 1f, 1f);
        }

        // Tier 1 draws nothing unless comboType is COMBO_V, COMBO_H or COMBO_HV.
        if (tier == 1)
        {
            // Vertical: a fixed ray at 0° with two slim rays swinging by plus and minus
            // shineRotation2 around it.
            if (comboType == COMBO_V)
            {
                Dgm.batch.setColor(1f, 1f, 1f, shineAlpha);

                Dgm.batch.draw(
                        shineRegion,
                        x + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2,
                        y + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2 - bouncer.bounceY,
                        Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize,
                        Dgm.boardOneQuarterSize,
                        stinger.s,
                        -stinger.s,
                        0);

                Dgm.batch.draw(
                        shineSlimRegion,
                        x + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2,
                        y + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2 - bouncer.bounceY,
                        Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize,
                        Dgm.boardOneQuarterSize,
                        stinger.s,
                        -stinger.s,
                        -shineRotation2);

                Dgm.batch.draw(
                        shineSlimRegion,
                        x + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2,
                        y + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2 - bouncer.bounceY,
                        Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize,
                        Dgm.boardOneQuarterSize,
                        stinger.s,
                        -stinger.s,
                        shineRotation2);

                Dgm.batch.setColor(1f, 1f, 1f, 1f);
            }
            else if (comboType == COMBO_H)
            {
                // Horizontal: the same set turned by 90°.
                Dgm.batch.setColor(1f, 1f, 1f, shineAlpha);

                Dgm.batch.draw(
                        shineRegion,
                        x + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2,
                        y + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2 - bouncer.bounceY,
                        Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize,
                        Dgm.boardOneQuarterSize,
                        stinger.s,
                        -stinger.s,
                        90);


                Dgm.batch.draw(
                        shineSlimRegion,
                        x + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2,
                        y + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2 - bouncer.bounceY,
                        Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize,
                        Dgm.boardOneQuarterSize,
                        stinger.s,
                        -stinger.s,
                        -shineRotation2 + 90);

                Dgm.batch.draw(
                        shineSlimRegion,
                        x + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2,
                        y + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2 - bouncer.bounceY,
                        Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize,
                        Dgm.boardOneQuarterSize,
                        stinger.s,
                        -stinger.s,
                        shineRotation2 + 90);

                Dgm.batch.setColor(1f, 1f, 1f, 1f);
            }
            else if (comboType == COMBO_HV)
            {
                // Both directions: the vertical and horizontal sets drawn together.
                Dgm.batch.setColor(1f, 1f, 1f, shineAlpha);

                Dgm.batch.draw(
                        shineRegion,
                        x + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2,
                        y + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2 - bouncer.bounceY,
                        Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize,
                        Dgm.boardOneQuarterSize,
                        stinger.s,
                        -stinger.s,
                        0);

                Dgm.batch.draw(
                        shineRegion,
                        x + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2,
                        y + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2 - bouncer.bounceY,
                        Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize,
                        Dgm.boardOneQuarterSize,
                        stinger.s,
                        -stinger.s,
                        90);


                Dgm.batch.draw(
                        shineSlimRegion,
                        x + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2,
                        y + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2 - bouncer.bounceY,
                        Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize,
                        Dgm.boardOneQuarterSize,
                        stinger.s,
                        -stinger.s,
                        -shineRotation2);

                Dgm.batch.draw(
                        shineSlimRegion,
                        x + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2,
                        y + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2 - bouncer.bounceY,
                        Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize,
                        Dgm.boardOneQuarterSize,
                        stinger.s,
                        -stinger.s,
                        shineRotation2);

                Dgm.batch.draw(
                        shineSlimRegion,
                        x + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2,
                        y + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2 - bouncer.bounceY,
                        Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize,
                        Dgm.boardOneQuarterSize,
                        stinger.s,
                        -stinger.s,
                        -shineRotation2 + 90);

                Dgm.batch.draw(
                        shineSlimRegion,
                        x + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2,
                        y + Dgm.boardHalfSize -  Dgm.boardOneQuarterSizePer2 - bouncer.bounceY,
                        Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize,
                        Dgm.boardOneQuarterSize,
                        stinger.s,
                        -stinger.s,
                        shineRotation2 + 90);

                Dgm.batch.setColor(1f, 1f, 1f, 1f);
            }
        }
    }

    /**
     * Draws the token layer first, then any ingredient, tool and obstacle over it, each with its
     * blur particle, so the overlay layers end up on top.
     */
    public void render()
    {
        renderToken();

        Dgm.batch.setColor(1, 1, 1, 1);

        // While warping, the snapshot currentRegion2 is drawn at dest with the remaining height
        // boardSize - dh and currentRegion at (x, y) with height dh, so the two parts add up to
        // one cell. Otherwise the full-height ingredient region is drawn. Example: boardSize 72
        // and dh 48 give 48 at (x, y) and 24 at dest.
        if (ingredientId >= 0)
        {
            TextureRegion region = ingredientRegion;
            renderBlurParticle(region);

            float dh = Dgm.boardSize;

            if (warping)
            {
                region = currentRegion;
                dh = this.dh;
                float remainDh = Dgm.boardSize - dh;

                Dgm.batch.draw(currentRegion2,
                        dest.x,
                        dest.y - bouncer.bounceY + -bouncer.sh * remainDh,
                        Dgm.boardHalfSize,
                        remainDh / 2f,
                        Dgm.boardSize,
                        remainDh,
                        stinger.s + bouncer.sw,
                        -stinger.s - bouncer.sh,
                        0);
            }

            // The origin sits at the centre of the drawn height and the negative y scale flips the
            // image about it; bouncer.sw and bouncer.sh are added to the scales, and sh × dh
            // shifts y.
            Dgm.batch.draw(region,
                    x,
                    y - bouncer.bounceY + -bouncer.sh * dh,
                    Dgm.boardHalfSize,
                    dh / 2f,
                    Dgm.boardSize,
                    dh,
                    stinger.s + bouncer.sw,
                    -stinger.s - bouncer.sh,
                    0);
        }

        // Tools use the same split drawing as ingredients, with toolRegion.
        if (toolId >= 0)
        {
            TextureRegion region = toolRegion;
            renderBlurParticle(region);

            float dh = Dgm.boardSize;

            if (warping)
            {
                region = currentRegion;
                dh = this.dh;
                float remainDh = Dgm.boardSize - dh;

                Dgm.batch.draw(currentRegion2,
                        dest.x,
                        dest.y - bouncer.bounceY + -bouncer.sh * remainDh,
                        Dgm.boardHalfSize,
                        remainDh / 2f,
                        Dgm.boardSize,
                        remainDh,
                        stinger.s + bouncer.sw,
                        -stinger.s - bouncer.sh,
                        0);
            }

            Dgm.batch.draw(region,
                    x,
                    y - bouncer.bounceY + -bouncer.sh * dh,
                    Dgm.boardHalfSize,
                    dh / 2f,
                    Dgm.boardSize,
                    dh,
                    stinger.s + bouncer.sw,
                    -stinger.s - bouncer.sh,
                    0);
        }

        if (obstacleId >= 0)
        {
            TextureRegion region = obstacleRegion;
            // Passes this.region, the token's region field, not the local obstacle region, and
            // skips the blur entirely for a scale.
            if (obstacleId != 0)
            {
                renderBlurParticle(this.region);
            }

            float dh = Dgm.boardSize;

            if (warping)
            {
                region = currentObstacleRegion;
                dh = this.dh;

                float remainDh = Dgm.boardSize - dh;

                Dgm.batch.draw(currentObstacleRegion2,
                        dest.x,
                        dest.y - bouncer.bounceY + -bouncer.sh * remainDh,
                        Dgm.boardHalfSize,
                        remainDh / 2f,
                        Dgm.boardSize,
                        remainDh,
                        stinger.s + bouncer.sw,
                        -stinger.s - bouncer.sh,
                        0);
            }

            // The obstacle scale starts at stinger.s; a web replaces it with its own grow or pulse
            // value from updateObstacle.
            float s = stinger.s;

            if (obstacleId == 1)
            {
                if (!animateObstacle)
                {
                    s = obstacleS;
                }
                else
                {
                    s = stinger.s + obstacleS;
                }
            }

            // Caramel underlayers are drawn first with the same transform so the main region lands
            // on top.
            if (obstacleId == 4)
            {
                Dgm.batch.draw(obstacleLayerRegion0,
                        x,
                        y - bouncer.bounceY + -bouncer.sh * dh,
                        Dgm.boardHalfSize,
                        dh / 2f,
                        Dgm.boardSize,
                        dh,
                        s + bouncer.sw,
                        -s - bouncer.sh,
                        0);

                Dgm.batch.draw(obstacleLayerRegion1,
                        x,
                        y - bouncer.bounceY + -bouncer.sh * dh,
                        Dgm.boardHalfSize,
                        dh / 2f,
                        Dgm.boardSize,
                        dh,
                        s + bouncer.sw,
                        -s - bouncer.sh,
                        0);
            }

            if (obstacleId == 3)
            {
                Dgm.batch.draw(obstacleLayerRegion0,
                        x,
                        y - bouncer.bounceY + -bouncer.sh * dh,
                        Dgm.boardHalfSize,
                        dh / 2f,
                        Dgm.boardSize,
                        dh,
                        s + bouncer.sw,
                        -s - bouncer.sh,
                        0);
            }

            // Caramel 0 is drawn at 60% opacity over the token beneath it, and the colour is reset
            // right after.
            if (obstacleId == 2)
            {
                Dgm.batch.setColor(1f, 1f, 1f, 0.6f);
            }

            Dgm.batch.draw(region,
                    x,
                    y - bouncer.bounceY + -bouncer.sh * dh,
                    Dgm.boardHalfSize,
                    dh / 2f,
                    Dgm.boardSize,
                    dh,
                    s + bouncer.sw,
                    -s - bouncer.sh,
                    0);

            if (obstacleId == 2)
            {
                Dgm.batch.setColor(1f, 1f, 1f, 1f);
            }

            // The scale gets a status banner on top, rotated by obstacleR about its centre; while
            // the status animation runs and the status is not MATCH, obstacleS is its scale.
            if (obstacleId == 0)
            {
                s = stinger.s;

                if (animateObstacle && status != MATCH)
                {
                    s = obstacleS;
                }

                Dgm.batch.draw(
                        scaleStatusRegion,
                        x + scaleX,
                        y + scaleY - bouncer.bounceY,
                        scaleW / 2,
                        scaleH / 2,
                        scaleW,
                        scaleH,
                        s,
                        -s,
                        obstacleR);
            }
        }
    }

    /**
     * Draws the base token only for cells with no ingredient or tool and with no obstacle, a web
     * or Caramel 0; scales and Caramel 1 and 2 hide it completely. Ids 8 and 7 have their own
     * paths, and every other id uses region.
     */
    private void renderToken()
    {
        if (ingredientId < 0 && toolId < 0 && obstacleId != 0 && (obstacleId < 3 || obstacleId > 4))
        {
            // Waste is drawn at alpha; here the dest part of a warp has no bouncer.sw or
            // bouncer.sh terms, unlike the overlay layers in render.
            if (id == 8)
            {
                renderBlurParticle(region);
                Dgm.batch.setColor(1, 1, 1, alpha);

                float dh = Dgm.boardSize;
                TextureRegion region = this.region;

                if (warping)
                {
                    region = currentRegion;
                    dh = this.dh;
                    float remainDh = Dgm.boardSize - dh;

                    Dgm.batch.draw(
                            currentRegion2,
                            dest.x,
                            dest.y - bouncer.bounceY,
                            Dgm.boardHalfSize,
                            remainDh / 2f,
                            Dgm.boardSize,
                            remainDh,
                            stinger.s,
                            -stinger.s,
                            0);
                }

                Dgm.batch.draw(
                        region,
                        x,
                        y - bouncer.bounceY + -bouncer.sh * dh,
                        Dgm.boardHalfSize,
                        dh / 2f,
                        Dgm.boardSize,
                        dh,
                        stinger.s + bouncer.sw,
                        -stinger.s - bouncer.sh,
                        0);
            }
            else if (id == 7)
            {
                // Draws the shared base colour and then the next colour over it, each alpha capped
                // by this token's alpha so a fading token fades both. Example: alpha 0.5 with
                // nextMacaronAlpha 0.8 draws the next colour at 0.5.
                renderBlurParticle(macaronRegion);
                float alpha0 = this.alpha;
                float alpha1 = macaronAlpha;
                float alpha2 = nextMacaronAlpha;

                if (alpha0 < alpha1)
                {
                    alpha1 = alpha0;
                }

                if (alpha0 < alpha2)
                {
                    alpha2 = alpha0;
                }

                Dgm.batch.setColor(1, 1, 1, alpha1);

                float dh = Dgm.boardSize;
                // Outside a warp the shared regions are drawn, so every macaron shows the same
                // colour; during a warp the per-token snapshots are used instead.
                TextureRegion region = macaronRegion;

                if (warping)
                {
                    region = currentMacaronRegion;
                    dh = this.dh;
                    float remainDh = Dgm.boardSize - dh;

                    Dgm.batch.draw(currentMacaronRegion2,
                            dest.x,
                            dest.y - bouncer.bounceY,
                            Dgm.boardHalfSize,
                            remainDh / 2f,
                            Dgm.boardSize,
                            remainDh,
                            stinger.s,
                            -stinger.s,
                            0);
                }

                Dgm.batch.draw(region,
                        x,
                        y - bouncer.bounceY + -bouncer.sh * dh,
                        Dgm.boardHalfSize,
                        dh / 2f,
                        Dgm.boardSize,
                        dh,
                        stinger.s + bouncer.sw,
                        -stinger.s - bouncer.sh,
                        0);

                Dgm.batch.setColor(1, 1, 1, alpha2);

                dh = Dgm.boardSize;
                region = nextMacaronRegion;

                if (warping)
                {
                    region = currentMacaronNextRegion;
                    dh = this.dh;
                    float remainDh = Dgm.boardSize - dh;

                    Dgm.batch.draw(currentMacaronNextRegion2,
                            dest.x,
                            dest.y - bouncer.bounceY,
                            Dgm.boardHalfSize,
                            remainDh / 2f,
                            Dgm.boardSize,
                            remainDh,
                            stinger.s,
                            -stinger.s,
                            0);
                }

                Dgm.batch.draw(region,
                        x,
                        y - bouncer.bounceY + -bouncer.sh * dh,
                        Dgm.boardHalfSize,
                        dh / 2f,
                        Dgm.boardSize,
                        dh,
                        stinger.s + bouncer.sw,
                        -stinger.s - bouncer.sh,
                        0);

                Dgm.batch.setColor(1, 1, 1, 1);
            }
            else
            {
                // Plain token ids 0 to 6 use the same split drawing as waste.
                renderBlurParticle(region);
                Dgm.batch.setColor(1, 1, 1, alpha);

                float dh = Dgm.boardSize;
                TextureRegion region = this.region;

                if (warping)
                {
                    region = currentRegion;
                    dh = this.dh;
                    float remainDh = Dgm.boardSize - dh;
                    Dgm.batch.draw(currentRegion2,
                            dest.x,
                            dest.y - bouncer.bounceY,
                            Dgm.boardHalfSize,
                            remainDh / 2f,
                            Dgm.boardSize,
                            remainDh,
                            stinger.s,
                            -stinger.s,
                            0);
                }

                Dgm.batch.draw(region,
                        x,
                        y - bouncer.bounceY + -bouncer.sh * dh,
                        Dgm.boardHalfSize,
                        dh / 2f,
                        Dgm.boardSize,
                        dh,
                        stinger.s + bouncer.sw,
                        -stinger.s - bouncer.sh,
                        0);
            }

            // Restores opaque white for the overlay draws that follow in render.
            Dgm.batch.setColor(1, 1, 1, 1);
        }
    }

    /**
     * Selects the tier 1 shine pattern in renderShine.
     */
    public int comboType;

    /**
     * Draws the blur particle with the given region, except while warping, when the image is split
     * between two positions.
     */
    private void renderBlurParticle(TextureRegion region)
    {
        if (warping)
        {
            return;
        }

        blurParticle.setRegion(region);
        blurParticle.render();
    }

}
