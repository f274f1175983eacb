/*
 * Runs one board effect at a single cell. reset sets the effect's cell, image and type and rewinds
 * its animation. construct then plays a sound and claims tokens by the rule for that type: types
 * 1, 2 and 15 pick by id, distance or board membership, types 3 to 11 sweep rows and columns
 * through the cell, and types 12 to 14 change matching tokens where they stand. update and render
 * drive a fading pulse and a one-time squash on the image, and renderShine adds rotating layers.
 * animated is polled until every claimed token has moved and its trail is clean, then returns them
 * to Dgm.tokenPool and hides the effect.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

/**
 * Between construct and the clearing call to animated, the claimed tokens live only in this
 * object's list, not in the shared Tokens list.
 */
public class Combo {

    public TextureRegion region;
    /**
     * Draw position of the combo image; construct also uses (x, y) as the mover target for every
     * pulled token and as the centre of the type 2 distance test.
     */
    public int x;
    public int y;
    /**
     * Chooses ps in reset, the sound and selection rule in construct, and the shine pattern in
     * renderShine; only 1 to 15 reach any case.
     */
    public int comboType;
    /**
     * Compared with token.id by types 1 and 12 to 14; construct overwrites the value 7 with a
     * random id for those types, so animated later reports the picked id.
     */
    public int tokenId;
    public int tokenTier;
    /**
     * Scale of the fading copy drawn by render; starts at ps and grows 0.02 per update until a
     * runs out.
     */
    public float s;
    /**
     * Passed as the batch alpha for the fading copy; starts at 1 and falls 0.05 per update.
     */
    public float a;
    /**
     * Gates the pulse, the squash, both image draws and the shine; animated sets it false once the
     * claimed tokens are cleared.
     */
    public boolean showToken;
    public boolean playSound;
    /**
     * Base scale picked from comboType by reset: 1.5, 2 or 3. The solid image and every shine
     * layer use it.
     */
    public float ps;
    /**
     * Tokens pulled toward (x, y); they are removed from tokens.tokens while here and handed to
     * Dgm.tokenPool by animated.
     */
    public Array<Token> tokens;
    /**
     * Step per update in squash phase 0; phases 1 to 3 move at half this rate.
     */
    public float morpIteration = 0.05f;
    /**
     * Peak of the squash: sw swings to +morpMax, then -morpMax/2, then +morpMax/2, then back to 0.
     */
    public float morpMax = 0.2f;
    /**
     * sw is added to the x scale; sh is added to the negated y scale and drives the vertical
     * offset. update keeps sh equal to -sw.
     */
    public float sw;
    public float sh;
    /**
     * Set once the squash sequence ends, which stops the status switch in update; reset clears it.
     */
    public boolean bounced;
    /**
     * Squash phase 0 to 3 used only by update.
     */
    public int status;

    /**
     * Only the list is allocated; every other field keeps its Java default (ps 0, region null)
     * until reset runs.
     */
    public Combo() {
        tokens = new Array<>();
    }

    /**
     * Copies id, tier, image, position and combo type from the token; the token reference itself
     * is not stored.
     */
    public void reset(Token token) {
        reset(token.id, token.tier, token.region, token.x, token.y, token.comboType);
    }

    /**
     * Restarts the animation for a new combo. A type outside 1 to 15 matches no case and leaves ps
     * at its previous value, which is 0 on a fresh instance. The claimed-token list is not cleared
     * here; animated clears it. Example: type 9 gives ps = 3, so s and both draws start at scale
     * 3.
     */
    public void reset(int id, int tier, TextureRegion region, int x, int y, int type) {
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                ps = 1.5f;
                break;
            case 6:
            case 7:
            case 8:
            case 12:
            case 13:
            case 14:
                ps = 2;
                break;
            case 9:
            case 10:
            case 11:
            case 15:
                ps = 3;
                break;
        }
        // Starting s at ps makes the fading copy begin exactly on top of the solid one.
        this.s = ps;
        this.a = 1;
        this.region = region;
        this.x = x;
        this.y = y;
        this.comboType = type;
        this.tokenId = id;
        this.tokenTier = tier;
        this.showToken = true;
        this.playSound = true;
        // Zeroing sw, sh, status and bounced rewinds the squash to phase 0 so it plays once more.
        this.sh = 0;
        this.sw = 0;
        this.bounced = false;
        this.status = 0;
    }

    /**
     * Called every frame. The pulse and the squash advance only while showToken is set, but the
     * trails of pulled tokens are updated regardless.
     */
    public void update() {
        if (showToken) {
            // With a step of 0.05, a reaches 0 after about 20 updates (1 − 20 × 0.05), or 21 if
            // float rounding leaves it slightly above 0. At that point a returns to 1 and s snaps
            // back to ps. The peak is about ps + 0.4, for example 1.9 when ps is 1.5.
            s += 0.02f;
            a -= 0.05f;
            if (a <= 0f) {
                a = 1;
                s = ps;
            }
            // Each phase moves sw and sh by equal amounts in opposite directions, and each clamp
            // sets sh = -sw, so sh stays the negative of sw. With the default steps: phase 0
            // climbs to 0.2 in about 4 to 5 updates, phase 1 falls 0.3 at 0.025 per update (about
            // 12 to 13), phase 2 rises 0.2 (about 8 to 9), and phase 3 falls 0.1 (about 4 to 5).
            if (!bounced) {
                switch (status) {
                    case 0:
                        sw += morpIteration;
                        sh -= morpIteration;
                        // Clamping to the exact peak drops any overshoot, so the next phase always
                        // starts from the same value.
                        if (sw > morpMax) {
                            sw = morpMax;
                            sh = -morpMax;
                            status = 1;
                        }
                        break;
                    case 1:
                        sw -= (morpIteration / 2f);
                        sh += (morpIteration / 2f);
                        if (sw < -morpMax / 2f) {
                            sw = -morpMax / 2f;
                            sh = morpMax / 2f;
                            status = 2;
                        }
                        break;
                    case 2:
                        sw += (morpIteration / 2f);
                        sh -= (morpIteration / 2f);
                        if (sw > morpMax / 2f) {
                            sw = morpMax / 2f;
                            sh = -morpMax / 2f;
                            status = 3;
                        }
                        break;
                    case 3:
                        sw -= (morpIteration / 2f);
                        sh += (morpIteration / 2f);
                        // The sequence ends once sw passes below 0. Zeroing both values returns
                        // render to the plain ps scale with no offset.
                        if (sw < 0f) {
                            sw = 0f;
                            sh = 0f;
                            bounced = true;
                        }
                        break;
                }
            }
        }
        // Trails must keep advancing while their tokens fly in, because animated waits for every
        // trail to report clean.
        for (int i = 0; i < tokens.size; i++) {
            Token token = tokens.get(i);
            token.shadowParticle.update();
        }
    }

    /**
     * Pulled tokens are drawn first, each trail before its token, so the combo image lands on top
     * of them. Both image copies use origin boardHalfSize, so scaling happens about that point
     * relative to (x, y). The negative y scale flips the region vertically. Since sh = -sw, the y
     * offset -sh × boardSize equals sw × boardSize: for example sw 0.2 with boardSize 100 shifts
     * the image 20 units.
     */
    public void render() {
        for (int i = 0; i < tokens.size; i++) {
            Token token = tokens.get(i);
            token.shadowParticle.render();
            token.render();
        }
        if (showToken) {
            // The fading copy is drawn before the opaque one, so the opaque image covers its
            // centre.
            Dgm.batch.setColor(1, 1, 1, a);
            Dgm.batch.draw(region, x, y + ((-sh) * Dgm.boardSize),
                    Dgm.boardHalfSize, Dgm.boardHalfSize,
                    Dgm.boardSize, Dgm.boardSize,
                    s + sw, -s - sh,
                    0f);
            // Restores opaque white so later draws on the shared batch are not faded by a.
            Dgm.batch.setColor(1, 1, 1, 1);
            Dgm.batch.draw(region, x, y + ((-sh) * Dgm.boardSize),
                    Dgm.boardHalfSize,
                    Dgm.boardHalfSize,
                    Dgm.boardSize,
                    Dgm.boardSize,
                    ps + sw,
                    -ps - sh,
                    0f);
        }
    }

    /**
     * Each layer's draw position plus its origin (boardOneQuarterSizePer2) lands exactly on (x +
     * boardHalfSize, y + boardHalfSize), so every layer rotates about that one point. Every layer
     * is scaled by ps and flipped vertically like the image.
     */
    public void renderShine() {
        if (showToken) {
            // Types 2 and 6 to 11 get four shineRegion copies 45 degrees apart that turn with
            // Token.shineRotation. They also get two slim copies 90 degrees apart that turn the
            // opposite way through the negated angle.
            if (comboType == 2
                    || comboType == 6
                    || comboType == 7
                    || comboType == 8
                    || comboType == 9
                    || comboType == 10
                    || comboType == 11
            ) {
                Dgm.batch.setColor(1, 1, 1, Token.shineAlpha);
                Dgm.batch.draw(Token.shineRegion, x + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2, y + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2, Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize, Dgm.boardOneQuarterSize,
                        ps, -ps, Token.shineRotation);
                Dgm.batch.draw(Token.shineRegion, x + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2, y + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2, Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize, Dgm.boardOneQuarterSize,
                        ps, -ps, Token.shineRotation + 90);
                Dgm.batch.draw(Token.shineRegion, x + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2, y + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2, Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize, Dgm.boardOneQuarterSize,
                        ps, -ps, Token.shineRotation + 45);
                Dgm.batch.draw(Token.shineRegion, x + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2, y + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2, Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize, Dgm.boardOneQuarterSize,
                        ps, -ps, Token.shineRotation + 135);
                Dgm.batch.draw(Token.shineSlimRegion, x + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2, y + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2, Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize, Dgm.boardOneQuarterSize,
                        ps, -ps, -Token.shineRotation);
                Dgm.batch.draw(Token.shineSlimRegion, x + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2, y + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2, Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize, Dgm.boardOneQuarterSize,
                        ps, -ps, -Token.shineRotation + 90);
                // Restores opaque white after drawing at Token.shineAlpha.
                Dgm.batch.setColor(1, 1, 1, 1);
            }
            // This chain is separate from the block above, but the type sets 3 to 5 and 2, 6 to 11
            // do not overlap, so at most one pattern is drawn. Type 4 gets a fixed shine at 0
            // degrees plus two slim layers mirrored at ±shineRotation2. Types 1 and 12 to 15 draw
            // no shine.
            if (comboType == 4) {
                Dgm.batch.setColor(1, 1, 1, Token.shineAlpha);
                Dgm.batch.draw(Token.shineRegion, x + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2, y + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2, Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize, Dgm.boardOneQuarterSize,
                        ps, -ps, 0);
                Dgm.batch.draw(Token.shineSlimRegion, x + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2, y + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2, Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize, Dgm.boardOneQuarterSize,
                        ps, -ps, -Token.shineRotation2);
                Dgm.batch.draw(Token.shineSlimRegion, x + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2, y + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2, Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize, Dgm.boardOneQuarterSize,
                        ps, -ps, Token.shineRotation2);
                Dgm.batch.setColor(1, 1, 1, 1);
            } else if (comboType == 3) {
                Dgm.batch.setColor(1, 1, 1, Token.shineAlpha);
                Dgm.batch.draw(Token.shineRegion, x + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2, y + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2, Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize, Dgm.boardOneQuarterSize,
                        ps, -ps, 90);
                Dgm.batch.draw(Token.shineSlimRegion, x + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2, y + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2, Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize, Dgm.boardOneQuarterSize,
                        ps, -ps, -Token.shineRotation2 + 90);
                Dgm.batch.draw(Token.shineSlimRegion, x + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2, y + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2, Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize, Dgm.boardOneQuarterSize,
                        ps, -ps, Token.shineRotation2 + 90);
                Dgm.batch.setColor(1, 1, 1, 1);
            } else if (comboType == 5) {
                Dgm.batch.setColor(1, 1, 1, Token.shineAlpha);
                Dgm.batch.draw(Token.shineRegion, x + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2, y + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2, Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize, Dgm.boardOneQuarterSize,
                        ps, -ps, 0);
                Dgm.batch.draw(Token.shineSlimRegion, x + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2, y + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2, Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize, Dgm.boardOneQuarterSize,
                        ps, -ps, -Token.shineRotation2);
                Dgm.batch.draw(Token.shineSlimRegion, x + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2, y + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2, Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize, Dgm.boardOneQuarterSize,
                        ps, -ps, Token.shineRotation2);
                Dgm.batch.draw(Token.shineRegion, x + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2, y + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2, Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize, Dgm.boardOneQuarterSize,
                        ps, -ps, 90);
                Dgm.batch.draw(Token.shineSlimRegion, x + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2, y + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2, Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize, Dgm.boardOneQuarterSize,
                        ps, -ps, -Token.shineRotation2 + 90);
                Dgm.batch.draw(Token.shineSlimRegion, x + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2, y + Dgm.boardHalfSize - Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSizePer2, Dgm.boardOneQuarterSizePer2,
                        Dgm.boardOneQuarterSize, Dgm.boardOneQuarterSize,
                        ps, -ps, Token.shineRotation2 + 90);
                Dgm.batch.setColor(1, 1, 1, 1);
            }
        }
    }

    /**
     * Meant to run once after reset. The first switch only chooses a sound; the second claims
     * tokens. Types 1 and 12 to 15 also credit clear quota id 21 at the combo's position here,
     * before any token is taken.
     */
    public void construct(Tokens tokens) {
        switch (comboType) {
            case 1:
            case 12:
            case 13:
            case 14:
            case 15:
                tokens.comboMacaronSound.play(1);
                tokens.level.objective.updateClearQuota(21, 0, x, y, tokens);
                break;
            case 2:
            case 5:
                tokens.combo1HVSound.play(1);
                break;
            case 3:
            case 4:
                tokens.combo1Sound.play(1);
                break;
            case 6:
            case 7:
                tokens.combo3Sound.play(1);
                break;
            case 8:
                tokens.combo3HVSound.play(1);
                break;
            case 9:
            case 10:
                tokens.combo5Sound.play(1);
                break;
            case 11:
                tokens.combo5HVSound.play(1);
                break;
        }
        // A rule shared by every claiming branch: a token with tier above 0, id 7, or a
        // destroyable obstacle is not pulled. Its status becomes 4, and an obstacle also gets a
        // spark. Any other token is reset, aimed at (x, y) at Dgm.comboMoveSpeed, has its trail
        // restarted, and is moved into this.tokens.
        switch (comboType) {
            case 1:
                // id 7 stands for a random token kind
                if (tokenId == 7) {
                    // MathUtils.random(int) includes both ends, so numTokens 5 yields 0 to 4,
                    // covering every id on the level. The overwritten tokenId stays in the field
                    // for animated.
                    tokenId = MathUtils.random(tokens.level.numTokens - 1);
                }
                for (int i = 0; i < tokens.tokens.size; i++) {
                    Token token = tokens.tokens.get(i);
                    // Type 1 takes tokens with the chosen id that are not already claimed, pass
                    // isToken, and lie inside the board.
                    if (token.id == tokenId && !this.tokens.contains(token, false) && token.isToken() && tokens.insideBoard(token)) {
                        if (token.tier > 0 || token.id == 7 || token.isDestroyableObstacle()) {
                            token.status = 4;
                            if (token.isDestroyableObstacle()) {
                                addSpark(token, tokens);
                            }
                        } else {
                            token.resetPosition();
                            token.mover.set(x, y, Dgm.comboMoveSpeed);
                            token.shadowParticle.reset();
                            this.tokens.add(token);
                        }
                    }
                }

                // Removal waits until the scan is done because removing from tokens.tokens inside
                // its own index loop would shift later elements down, and the one after each
                // removed token would be skipped. Types 2 and 15 do the same.
                for (int i = 0; i < this.tokens.size; i++) {
                    Token token = this.tokens.get(i);
                    tokens.tokens.removeValue(token, false);
                }
                break;

            case 2:
                // Type 2 claims isComboAble tokens whose Euclidean distance from (x, y) is at most
                // Dgm.tlLen. An orthogonal neighbour lies at boardSize; a diagonal one lies at
                // about 1.414 × boardSize, so it is taken only when tlLen is at least that.
                for (int i = 0; i < tokens.tokens.size; i++) {
                    Token token = tokens.tokens.get(i);
                    if (!this.tokens.contains(token, false)) {
                        float xDist = x - token.x;
                        float yDist = y - token.y;
                        float dist = (float) Math.sqrt(xDist * xDist + yDist * yDist);
                        if (dist <= Dgm.tlLen && token.isComboAble()) {
                            if (token.tier > 0 || token.id == 7 || token.isDestroyableObstacle()) {
                                token.status = 4;
                                if (token.isDestroyableObstacle()) {
                                    addSpark(token, tokens);
                                }
                            } else {
                                token.resetPosition();
                                token.mover.set(x, y, Dgm.comboMoveSpeed);
                                token.shadowParticle.reset();
                                this.tokens.add(token);
                            }
                        }
                    }
                }

                for (int i = 0; i < this.tokens.size; i++) {
                    Token token = this.tokens.get(i);
                    tokens.tokens.removeValue(token, false);
                }
                break;
            case 3:
                // Type 3 does one lookup per column at the combo's y, with xPos = boardX +
                // boardSize × i (column 2 gives boardX + 2 × boardSize). The loop runs over column
                // indices rather than tokens.tokens, so removing a token at once does not disturb
                // it.
                for (int i = 0; i < tokens.level.board.cols; i++) {
                    int xPos = Dgm.boardX + (Dgm.boardSize * i);
                    Token token = Me.getToken(xPos, y, tokens, true);
                    if (token != null) {
                        if (token.isComboAble()) {
                            if (token.tier > 0 || token.id == 7 || token.isDestroyableObstacle()) {
                                token.status = 4;
                                if (token.isDestroyableObstacle()) {
                                    addSpark(token, tokens);
                                }
                            } else {
                                token.resetPosition();
                                token.mover.set(x, y, Dgm.comboMoveSpeed);
                                token.shadowParticle.reset();
                                this.tokens.add(token);
                                tokens.tokens.removeValue(token, false);
                            }
                        }
                    }
                }
                break;
            case 4:
                // Type 4 does the same sweep along the combo's x, one lookup per row.
                for (int i = 0; i < tokens.level.board.rows; i++) {
                    int yPos = Dgm.boardY + (Dgm.boardSize * i);
                    Token token = Me.getToken(x, yPos, tokens, true);
                    if (token != null) {
                        if (token.isComboAble()) {
                            if (token.tier > 0 || token.id == 7 || token.isDestroyableObstacle()) {
                                token.status = 4;
                                if (token.isDestroyableObstacle()) {
                                    addSpark(token, tokens);
                                }
                            } else {
                                token.resetPosition();
                                token.mover.set(x, y, Dgm.comboMoveSpeed);
                                token.shadowParticle.reset();
                                this.tokens.add(token);
                                tokens.tokens.removeValue(token, false);
                            }
                        }
                    }
                }
                break;
            case 5:
                // Type 5 runs the type 3 row sweep and then the type 4 column sweep.
                for (int i = 0; i < tokens.level.board.cols; i++) {
                    int xPos = Dgm.boardX + (Dgm.boardSize * i);
                    Token token = Me.getToken(xPos, y, tokens, true);
                    if (token != null) {
                        if (token.isComboAble()) {
                            if (token.tier > 0 || token.id == 7 || token.isDestroyableObstacle()) {
                                token.status = 4;
                                if (token.isDestroyableObstacle()) {
                                    addSpark(token, tokens);
                                }
                            } else {
                                token.resetPosition();
                                token.mover.set(x, y, Dgm.comboMoveSpeed);
                                token.shadowParticle.reset();
                                this.tokens.add(token);
                                tokens.tokens.removeValue(token, false);
                            }

                        }
                    }
                }
                for (int i = 0; i < tokens.level.board.rows; i++) {
                    int yPos = Dgm.boardY + (Dgm.boardSize * i);
                    Token token = Me.getToken(x, yPos, tokens, true);
                    if (token != null) {
                        if (token.isComboAble()) {
                            if (token.tier > 0 || token.id == 7 || token.isDestroyableObstacle()) {
                                token.status = 4;
                                if (token.isDestroyableObstacle()) {
                                    addSpark(token, tokens);
                                }
                            } else {
                                token.resetPosition();
                                token.mover.set(x, y, Dgm.comboMoveSpeed);
                                token.shadowParticle.reset();
                                this.tokens.add(token);
                                tokens.tokens.removeValue(token, false);
                            }
                        }
                    }
                }
                break;
            case 6:
                // Type 6 covers three rows, j = row − 1 to row + 1, across every column. For a
                // combo on row 0 this gives j = −1, 0, 1, and the position for j = −1 is still
                // looked up; only a non-null result is handled. Me.getRow(y) gives the same value
                // on every column.
                for (int i = 0; i < tokens.level.board.cols; i++) {
                    int xPos = Dgm.boardX + (Dgm.boardSize * i);
                    int row = Me.getRow(y);
                    for (int j = row - 1; j <= row + 1; j++) {
                        int yPos = Dgm.boardY + (Dgm.boardSize * j);
                        Token token = Me.getToken(xPos, yPos, tokens, true);
                        if (token != null) {
                            if (token.isComboAble()) {
                                if (token.tier > 0 || token.id == 7 || token.isDestroyableObstacle()) {
                                    token.status = 4;
                                    if (token.isDestroyableObstacle()) {
                                        addSpark(token, tokens);
                                    }
                                } else {
                                    token.resetPosition();
                                    token.mover.set(x, y, Dgm.comboMoveSpeed);
                                    token.shadowParticle.reset();
                                    this.tokens.add(token);
                                    tokens.tokens.removeValue(token, false);
                                }
                            }
                        }
                    }
                }
                break;
            case 7:
                // Type 7 is the column version: three columns around Me.getCol(x), swept over
                // every row.
                for (int i = 0; i < tokens.level.board.rows; i++) {
                    int yPos = Dgm.boardY + (Dgm.boardSize * i);
                    int col = Me.getCol(x);
                    for (int j = col - 1; j <= col + 1; j++) {
                        int xPos = Dgm.boardX + (Dgm.boardSize * j);
                        Token token = Me.getToken(xPos, yPos, tokens, true);
                        if (token != null) {
                            if (token.isComboAble()) {
                                if (token.tier > 0 || token.id == 7 || token.isDestroyableObstacle()) {
                                    token.status = 4;
                                    if (token.isDestroyableObstacle()) {
                                        addSpark(token, tokens);
                                    }
                                } else {
                                    token.resetPosition();
                                    token.mover.set(x, y, Dgm.comboMoveSpeed);
                                    token.shadowParticle.reset();
                                    this.tokens.add(token);
                                    tokens.tokens.removeValue(token, false);
                                }
                            }
                        }
                    }
                }
                break;
            case 8:
                // Type 8 runs the three-row band and then the three-column band.
                for (int i = 0; i < tokens.level.board.cols; i++) {
                    int xPos = Dgm.boardX + (Dgm.boardSize * i);
                    int row = Me.getRow(y);
                    for (int j = row - 1; j <= row + 1; j++) {
                        int yPos = Dgm.boardY + (Dgm.boardSize * j);
                        Token token = Me.getToken(xPos, yPos, tokens, true);
                        if (token != null) {
                            if (token.isComboAble()) {
                                if (token.tier > 0 || token.id == 7 || token.isDestroyableObstacle()) {
                                    token.status = 4;
                                    if (token.isDestroyableObstacle()) {
                                        addSpark(token, tokens);
                                    }
                                } else {
                                    token.resetPosition();
                                    token.mover.set(x, y, Dgm.comboMoveSpeed);
                                    token.shadowParticle.reset();
                                    this.tokens.add(token);
                                    tokens.tokens.removeValue(token, false);
                                }
                            }
                        }
                    }
                }

                for (int i = 0; i < tokens.level.board.rows; i++) {
                    int yPos = Dgm.boardY + (Dgm.boardSize * i);
                    int col = Me.getCol(x);
                    for (int j = col - 1; j <= col + 1; j++) {
                        int xPos = Dgm.boardX + (Dgm.boardSize * j);
                        Token token = Me.getToken(xPos, yPos, tokens, true);
                        if (token != null) {
                            if (token.isComboAble()) {
                                if (token.tier > 0 || token.id == 7 || token.isDestroyableObstacle()) {
                                    token.status = 4;
                                    if (token.isDestroyableObstacle()) {
                                        addSpark(token, tokens);
                                    }
                                } else {
                                    token.resetPosition();
                                    token.mover.set(x, y, Dgm.comboMoveSpeed);
                                    token.shadowParticle.reset();
                                    this.tokens.add(token);
                                    tokens.tokens.removeValue(token, false);
                                }
                            }
                        }
                    }
                }
                break;
            case 9:
                // Type 9 widens the band to five rows: row 3 covers rows 1 to 5.
                for (int i = 0; i < tokens.level.board.cols; i++) {
                    int xPos = Dgm.boardX + (Dgm.boardSize * i);
                    int row = Me.getRow(y);
                    for (int j = row - 2; j <= row + 2; j++) {
                        int yPos = Dgm.boardY + (Dgm.boardSize * j);
                        Token token = Me.getToken(xPos, yPos, tokens, true);
                        if (token != null) {
                            if (token.isComboAble()) {
                                if (token.tier > 0 || token.id == 7 || token.isDestroyableObstacle()) {
                                    token.status = 4;
                                    if (token.isDestroyableObstacle()) {
                                        addSpark(token, tokens);
                                    }
                                } else {
                                    token.resetPosition();
                                    token.mover.set(x, y, Dgm.comboMoveSpeed);
                                    token.shadowParticle.reset();
                                    this.tokens.add(token);
                                    tokens.tokens.removeValue(token, false);
                                }
                            }
                        }
                    }
                }
                break;
            case 10:
                // Type 10 covers five columns, col − 2 to col + 2, over every row.
                for (int i = 0; i < tokens.level.board.rows; i++) {
                    int yPos = Dgm.boardY + (Dgm.boardSize * i);
                    int col = Me.getCol(x);
                    for (int j = col - 2; j <= col + 2; j++) {
                        int xPos = Dgm.boardX + (Dgm.boardSize * j);
                        Token token = Me.getToken(xPos, yPos, tokens, true);
                        if (token != null) {
                            if (token.isComboAble()) {
                                if (token.tier > 0 || token.id == 7 || token.isDestroyableObstacle()) {
                                    token.status = 4;
                                    if (token.isDestroyableObstacle()) {
                                        addSpark(token, tokens);
                                    }
                                } else {
                                    token.resetPosition();
                                    token.mover.set(x, y, Dgm.comboMoveSpeed);
                                    token.shadowParticle.reset();
                                    this.tokens.add(token);
                                    tokens.tokens.removeValue(token, false);
                                }
                            }
                        }
                    }
                }
                break;
            case 11:
                // Type 11 runs the five-row band and then the five-column band.
                for (int i = 0; i < tokens.level.board.cols; i++) {
                    int xPos = Dgm.boardX + (Dgm.boardSize * i);
                    int row = Me.getRow(y);
                    for (int j = row - 2; j <= row + 2; j++) {
                        int yPos = Dgm.boardY + (Dgm.boardSize * j);
                        Token token = Me.getToken(xPos, yPos, tokens, true);
                        if (token != null) {
                            if (token.isComboAble()) {
                                if (token.tier > 0 || token.id == 7 || token.isDestroyableObstacle()) {
                                    token.status = 4;
                                    if (token.isDestroyableObstacle()) {
                                        addSpark(token, tokens);
                                    }
                                } else {
                                    token.resetPosition();
                                    token.mover.set(x, y, Dgm.comboMoveSpeed);
                                    token.shadowParticle.reset();
                                    this.tokens.add(token);
                                    tokens.tokens.removeValue(token, false);
                                }
                            }
                        }
                    }
                }
                for (int i = 0; i < tokens.level.board.rows; i++) {
                    int yPos = Dgm.boardY + (Dgm.boardSize * i);
                    int col = Me.getCol(x);
                    for (int j = col - 2; j <= col + 2; j++) {
                        int xPos = Dgm.boardX + (Dgm.boardSize * j);
                        Token token = Me.getToken(xPos, yPos, tokens, true);
                        if (token != null) {
                            if (token.isComboAble()) {
                                if (token.tier > 0 || token.id == 7 || token.isDestroyableObstacle()) {
                                    token.status = 4;
                                    if (token.isDestroyableObstacle()) {
                                        addSpark(token, tokens);
                                    }
                                } else {
                                    token.resetPosition();
                                    token.mover.set(x, y, Dgm.comboMoveSpeed);
                                    token.shadowParticle.reset();
                                    this.tokens.add(token);
                                    tokens.tokens.removeValue(token, false);
                                }

                            }
                        }
                    }
                }
                break;
            case 12:
                // Types 12 to 14 pull nothing. Each matching plain token stays in tokens.tokens
                // and is passed to Me.combo with 3, given tier 1 through setId, bounced, and set
                // to status 5. Nothing is added to this.tokens, and animated returns true at once
                // for these types.
                if (tokenId == 7) {
                    tokenId = MathUtils.random(tokens.level.numTokens - 1);
                }
                for (int i = 0; i < tokens.tokens.size; i++) {
                    Token token = tokens.tokens.get(i);
                    if (token.id == tokenId && token.isToken() && tokens.insideBoard(token)) {
                        if (token.tier > 0 || token.id == 7 || token.isDestroyableObstacle()) {
                            token.status = 4;
                            if (token.isDestroyableObstacle()) {
                                addSpark(token, tokens);
                            }
                        } else {
                            Me.combo(token, 3, tokens);
                            token.setId(token.id, 1);
                            token.bouncer.bounce();
                            token.status = 5;
                        }
                    }
                }
                break;
            case 13:
                if (tokenId == 7) {
                    tokenId = MathUtils.random(tokens.level.numTokens - 1);
                }
                for (int i = 0; i < tokens.tokens.size; i++) {
                    Token token = tokens.tokens.get(i);
                    if (token.id == tokenId && token.isToken() && tokens.insideBoard(token)) {
                        if (token.tier > 0 || token.id == 7 || token.isDestroyableObstacle()) {
                            token.status = 4;
                            if (token.isDestroyableObstacle()) {
                                addSpark(token, tokens);
                            }
                        } else {
                            // Type 13 passes 4 to Me.combo and sets tier 1.
                            Me.combo(token, 4, tokens);
                            token.setId(token.id, 1);
                            token.bouncer.bounce();
                            token.status = 5;
                        }
                    }
                }
                break;
            case 14:
                if (tokenId == 7) {
                    tokenId = MathUtils.random(tokens.level.numTokens - 1);
                }
                for (int i = 0; i < tokens.tokens.size; i++) {
                    Token token = tokens.tokens.get(i);
                    if (token.id == tokenId && token.isToken() && tokens.insideBoard(token)) {
                        if (token.tier > 0 || token.id == 7 || token.isDestroyableObstacle()) {
                            token.status = 4;
                            if (token.isDestroyableObstacle()) {
                                addSpark(token, tokens);
                            }
                        } else {
                            // Type 14 passes 2 to Me.combo and sets tier 2.
                            Me.combo(token, 2, tokens);
                            token.setId(token.id, 2);
                            token.bouncer.bounce();
                            token.status = 5;
                        }
                    }
                }
                break;
            case 15:
                // Type 15 ignores tokenId and claims every token that passes isToken and lies
                // inside the board.
                for (int i = 0; i < tokens.tokens.size; i++) {
                    Token token = tokens.tokens.get(i);
                    if (!this.tokens.contains(token, false) && token.isToken() && tokens.insideBoard(token)) {
                        if (token.tier > 0 || token.id == 7 || token.isDestroyableObstacle()) {
                            token.status = 4;
                            if (token.isDestroyableObstacle()) {
                                addSpark(token, tokens);
                            }
                        } else {
                            token.resetPosition();
                            token.mover.set(x, y, Dgm.comboMoveSpeed);
                            token.shadowParticle.reset();
                            this.tokens.add(token);
                        }
                    }
                }
                for (int i = 0; i < this.tokens.size; i++) {
                    Token token = this.tokens.get(i);
                    tokens.tokens.removeValue(token, false);
                }
                break;
        }
        // Runs after the sweep so that each claimed token is handled exactly once, in list order.
        // Each token gets bee and ant release, destroy quota, the obstacle check, and a spark
        // (which also credits clear quota).
        for (int i = 0; i < this.tokens.size; i++) {
            Token token = this.tokens.get(i);

            //check if token is eaten by bee
            Bee bee = tokens.eatenByBee(token);
            // The bee that held this token loses its reference and switches to Bee.FLOAT, with a
            // sound; an ant only loses its reference.
            if (bee != null) {
                bee.token = null;
                bee.status = Bee.FLOAT;
                tokens.beeSoundFx.play(1F);
            }
            //check if token is eaten by ant
            Ant ant = tokens.eatenByAnt(token);
            if (ant != null) {
                ant.token = null;
            }

            // Destroy quota is reported only for obstacle ids 1 to 4; any other value skips it.
            if (token.obstacleId == 1 ||
                    token.obstacleId == 2 ||
                    token.obstacleId == 3 ||
                    token.obstacleId == 4
                    ) {
                tokens.level.objective.updateDestroyQuota(token.obstacleId, token.x, token.y, tokens);
            }
            Me.checkObstacle(token, tokens);
            addSpark(token, tokens);
        }
    }

    /**
     * Gets a pooled particle and adds sparkParticle.count points, each placed at a random offset
     * within the token's cell. Because boardSize is an int here, MathUtils.random includes both
     * ends, so a boardSize of 64 gives offsets 0 to 64. Every call also credits clear quota with
     * the token's id and tier, for blocked tokens and pulled tokens alike.
     */
    private void addSpark(Token token, Tokens tokens) {
        SparkParticle sparkParticle = Dgm.sparkParticlePool.obtain(SparkParticle.class);
        for (int i = 0; i < sparkParticle.count; i++) {
            sparkParticle.add(token.x + MathUtils.random(Dgm.boardSize),
                    token.y + MathUtils.random(Dgm.boardSize), Dgm.boardHalfSize);
        }
        tokens.sparkParticles.add(sparkParticle);
        tokens.level.objective.updateClearQuota(token.id, token.tier, token.x, token.y, tokens);
    }

    /**
     * Polled until it returns true. Types 12 to 14 are done at once. For the others, each call
     * refreshes the claimed tokens, and only the call on which every trail is clean settles the
     * combo and returns true.
     */
    public boolean animated(Tokens tokens) {
        if (comboType == 12 || comboType == 13 || comboType == 14) {
            return true;
        } else {
            boolean cleared = true;
            // count starts at 1 and gains 1 for each token whose moved() is true on the clearing
            // call: three pulled tokens that have all moved give 4, which is passed to
            // Me.addComboPoint.
            int count = 1;
            for (int i = 0; i < this.tokens.size; i++) {
                Token token = this.tokens.get(i);
                // Alpha is reset to 0.8 on every call and then set to 0 for tokens whose moved()
                // is true. Those tokens stop feeding their trail; the others add a trail point at
                // their current position.
                token.alpha = 0.8f;
                if (!token.moved()) {
                    token.shadowParticle.add(token.x, token.y, 0.5f);
                } else {
                    token.alpha = 0;
                    count++;
                }
                // A single trail that is not clean keeps the combo alive for another call. An
                // empty list clears at once, with count 1.
                if (!token.shadowParticle.clean()) {
                    cleared = false;
                }

            }
            if (cleared) {
                tokens.dropMatchSound.play(1.6f);
                // A tokenId still equal to 7 (types that never replace it) is credited as id 21,
                // the same id construct uses.
                if (tokenId == 7) {
                    tokens.level.objective.updateClearQuota(21, 0, x, y, tokens);
                } else {
                    tokens.level.objective.updateClearQuota(tokenId, tokenTier, x, y, tokens);
                }
                // The tokens must be freed before the list is cleared, since free walks the list's
                // contents; clearing first would free nothing. These tokens were already removed
                // from tokens.tokens in construct.
                Dgm.tokenPool.free(this.tokens);
                Me.addComboPoint(comboType, tokenId, count, x, y, tokens);
                this.tokens.clear();
                // Stops the pulse, squash, image and shine until the next reset.
                this.showToken = false;
            }
            return cleared;
        }
    }
}
