/*
 * A memory pairs game played on the active cells of the current level's board. reset gives each
 * active cell a slot in tokens and deals a shuffled deck of paired region ids into those slots.
 * update runs a state machine on status, driven by touches and timers, and render draws each cell
 * face down or face up. reset, update, render and the touch test all visit active cells in the
 * same column-major order (columns outer, rows inner), so a running counter is the tokens index;
 * changing one walk would break the others. reset must run before update or render, because tokens
 * and anims are null until it does.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

public class Match2 {
    /**
     * Values for status. The only moves between them are OPENING to GAME, GAME to BONUS, BONUS to
     * END and END to RESULT.
     */
    public static final int OPENING = 0;
    public static final int GAME = 1;
    public static final int END = 2;
    public static final int BONUS = 3;
    public static final int RESULT = 4;

    public int status;
    public Tokens tokenss;
    public Timer animTimer;

    public TextureRegion fgrRegion;
    public TextureRegion bgrRegion;
    public TextureRegion bgrRegion2;

    public ObjectMap<Integer, TextureRegion> availableRegions;
    public Array<Integer> regionsIds;
    public Array<Integer> ids;

    /**
     * One row per active cell: [0] region id (a key of availableRegions), [1] face state (0
     * hidden, 1 shown), [2] pair result (0 none, 1 mismatched and shaking, 2 matched and pulsing,
     * 3 matched and finished).
     */
    public int[][] tokens;
    /**
     * One row per active cell, parallel to tokens: [0] draw scale (1 at rest, up to 1.2 during the
     * match pulse), [1] horizontal shake offset added to x when drawing.
     */
    public float[][] anims;
    /**
     * Cell size in pixels, set once in the constructor. For example, boardSize 60 gives fs 90 and
     * an icon size ps of 63.
     */
    public int fs;
    public int boardX;
    public int boardY;

    public BitmapFont qFont;

    public float ps;

    public boolean wait;
    public boolean win;
    /**
     * A value of -1 means no cell is picked. x0/y0 and x1/y1 hold the picked cells' screen
     * corners, used for point popups and quota updates.
     */
    public int index0, index1;
    public float x0, x1, y0, y1;
    public boolean animate;
    /**
     * True while matched tokens scale up and false while they scale back down.
     */
    public boolean up;
    public boolean shakeLeft;
    /**
     * 0 means no pair animation has started yet. It counts shake ticks for a mismatch and acts
     * only as a started flag for a match.
     */
    public int shakeNum;
    /**
     * Records whether the previous pair mismatched. A match that follows a match scores 200
     * instead of 100. reset sets it to true, so the first match of a round scores 100.
     */
    public boolean lastIncorrect;
    public boolean incorrect;

    public PopAnim playPopAnim;
    /**
     * Both pop animations are made once; reset picks one by the level's moveType.
     */
    public PopAnim bakeAnim = new GoPopAnim();
    public PopAnim timeAttackAnim = new TimeAttackPopAnim();

    public Array<PointFont> pointFonts = new Array<>();
    public Array<ComboPointFont> comboPointFonts = new Array<>();

    /**
     * Region keys are handed out consecutively from 0: ingredients first, then tools, then the
     * first row of TOKEN_REGION_NAMES. reset relies on the keys being exactly 0..size-1.
     */
    public Match2(Tokens tokens) {
        tokenss =  tokens;
        animTimer = new Timer();

        fgrRegion = Dgm.atlas.findRegion("Icon Frame Red");
        bgrRegion = Dgm.atlas.findRegion("Icon Background Purple");
        bgrRegion2 = Dgm.atlas.findRegion("Icon Background Yellow");
        availableRegions = new ObjectMap<Integer, TextureRegion>();

        regionsIds = new Array<Integer>();
        int id = 0;
        for (int i = 0; i < Token.INGREDIENT_REGION_NAMES.length; i++) {
            availableRegions.put(id, Dgm.atlas.findRegion(Token.INGREDIENT_REGION_NAMES[i]));
            id++;
        }
        for (int i = 0; i < Token.TOOL_REGION_NAMES.length; i++) {
            availableRegions.put(id, Dgm.atlas.findRegion(Token.TOOL_REGION_NAMES[i]));
            id++;
        }
        for (int i = 0; i < Token.TOKEN_REGION_NAMES[0].length; i++) {
            availableRegions.put(id, Dgm.atlas.findRegion(Token.TOKEN_REGION_NAMES[0][i]));
            id++;
        }

        ids = new Array<Integer>();

        // The board's icons are shown at 1.5 times boardSize.
        fs = (int) (Dgm.boardSize * 9 / 6f);
        ps = fs * 0.7f;

        qFont = Dgm.genFont(Dgm.fontSizes.get("34"));
    }

    public void reset() {
        if (Dgm.player.level.moveType == 0)
            playPopAnim = bakeAnim;
        else
            playPopAnim = timeAttackAnim;
        playPopAnim.in();

        // Pooled popups from the previous round go back to their pools before the lists are
        // emptied, so they can be obtained again.
        Dgm.pointFontPool.free(pointFonts);
        pointFonts.clear();
        Dgm.comboPointFontPool.free(comboPointFonts);
        comboPointFonts.clear();

        // Counts cells with a positive board id. Only these cells get a token, and the counter t
        // elsewhere skips the same cells.
        int size = 0;
        for (int i = 0; i < Dgm.player.level.board.cols; i++) {
            for (int j = 0; j < Dgm.player.level.board.rows; j++) {
                if (Dgm.player.level.board.ids[i][j] > 0) {
                    size++;
                }
            }
        }

        tokens = new int[size][3];
        anims = new float[size][2];

        // regionsIds is refilled with every region key so that each round can draw from the full
        // set.
        ids.clear();
        regionsIds.clear();
        for (int i = 0; i < availableRegions.size; i++) {
            regionsIds.add(i);
        }

        // Draws size/2 distinct region ids. Each pick is removed from regionsIds, so it cannot
        // repeat. This needs at least size/2 regions to be available.
        while (ids.size < size / 2) {
            int rand = MathUtils.random(regionsIds.size - 1);
            int r = regionsIds.get(rand);
            if (!ids.contains(r, true)) {
                ids.add(r);
                regionsIds.removeIndex(rand);
            }
        }

        // Writes each chosen id into two consecutive slots, face down, with scale 1 and no offset.
        // With an odd size, the last slot keeps the array defaults of all zeros.
        int t = 0;
        for (int i = 0; i < ids.size; i++) {
            tokens[t][0] = ids.get(i);
            tokens[t][1] = 0;
            tokens[t][2] = 0;
            anims[t][0] = 1;
            anims[t][1] = 0;
            t++;
            tokens[t][0] = ids.get(i);
            tokens[t][1] = 0;
            tokens[t][2] = 0;
            anims[t][0] = 1;
            anims[t][1] = 0;
            t++;
        }

        // Shuffles by size/2+2 random swaps of column 0 only, which is enough because the other
        // columns are still zero. For example, 16 cells give 10 swaps. A swap may pick the same
        // slot twice and do nothing.
        for (int i = 0; i < size / 2 + 2; i++) {
            int rand0 = MathUtils.random(size - 1);
            int rand1 = MathUtils.random(size - 1);
            int a = tokens[rand0][0];
            int b = tokens[rand1][0];
            tokens[rand0][0] = b;
            tokens[rand1][0] = a;
        }

        // Clears the selection and all animation flags, then returns to OPENING so the pop
        // animation plays again.
        lastIncorrect = true;
        status = OPENING;
        index0 = index1 = -1;
        win = false;
        animate = false;
        up = false;
        shakeNum = 0;
        animTimer.reset();

        // Centres the grid. For example, w 720, fs 90 and 4 columns give boardX = 360 - 180 = 180.
        // boardY is centred inside the board area the same way.
        boardX = Dgm.w / 2 - fs * Dgm.player.level.board.cols / 2;
        boardY = Dgm.boardY + Dgm.boardH / 2 - fs * Dgm.player.level.board.rows / 2;

        Dgm.player.level.objective.reset();
    }

    public void update() {
        // Runs every frame in every status, before the state switch.
        Dgm.move.updateFrozen();

        switch (status) {
            case OPENING:
                // Stays in OPENING until the pop animation's out() reports true. The move timer is
                // then reset, so play time counts from that moment.
                if (playPopAnim.out()) {
                    Dgm.move.timer.reset();
                    Dgm.hand.showTutorial(this);

                    status = GAME;
                }
                break;

            case GAME:
                // Touches and the move limit are handled only while no pair animation is running,
                // so a third tile cannot be picked mid-animation.
                if (!animate) {
                    // Running out of moves between pairs goes straight to BONUS as a loss.
                    if (Dgm.move.limit <= 0) {
                        animTimer.reset();
                        win = false;
                        status = BONUS;
                        return;
                    }

                    // Time does not advance while the tutorial hand is active.
                    if (!Dgm.hand.active) {
                        Dgm.move.updateFrozenTime();
                        Dgm.move.elapsedTime();
                    }

                    // The hit test repeats the column-major walk, so t is the touched cell's
                    // tokens index. The bounds are strict, so a touch exactly on a cell edge hits
                    // no cell.
                    if (Gdx.input.justTouched()) {
                        int t = 0;
                        for (int i = 0; i < Dgm.player.level.board.cols; i++) {
                            for (int j = 0; j < Dgm.player.level.board.rows; j++) {
                                if (Dgm.player.level.board.ids[i][j] > 0) {
                                    int x = boardX + i * fs;
                                    int y = boardY + j * fs;
                                    if (Dgm.mx > x && Dgm.mx < x + fs &&
                                            Dgm.my > y && Dgm.my < y + fs) {
                                        SoundManager.playSound("button", 1f);
                                        // A hidden tile is turned face up and fills index0 first,
                                        // then index1. Tapping the face-up first pick turns it
                                        // back down and costs a move. Tapping any other shown
                                        // tile, including finished matches, does nothing.
                                        if (tokens[t][1] == 0) {
                                            tokens[t][1] = 1;
                                            if (index0 == -1) {
                                                index0 = t;
                                                x0 = x;
                                                y0 = y;
                                            } else {
                                                index1 = t;
                                                x1 = x;
                                                y1 = y;
                                            }
                                        } else if (tokens[t][1] == 1) {
                                            if (index0 == t) {
                                                tokens[t][1] = 0;
                                                index0 = -1;
                                                Dgm.move.sub();
                                            }
                                        }
                                    }
                                    t++;
                                }
                            }
                        }
                    }
                    // A pair is judged in the same frame the second tile is picked. Either result
                    // costs one move and sets animate, which hands control to the animation branch
                    // below.
                    if (index0 != -1 && index1 != -1) {
                        if (tokens[index0][0] == tokens[index1][0]) {
                            tokens[index0][2] = 2;
                            tokens[index1][2] = 2;
                            incorrect = false;
                            SoundManager.playSound("drop match", 1f);

                            Dgm.player.level.objective.updateFindPQuota(x0, y0, Dgm.player.level, 1);
                            Dgm.player.level.objective.updateFindPQuota(x1, y1, Dgm.player.level, 0);

                            // Worked example: a match scores 100 on each tile (200 total) after a
                            // mismatch, or 200 on each tile (400 total) after a match.
                            int point = 100;
                            if (!lastIncorrect)
                                point = 200;
                            addPoint(x0, y0, point);
                            addPoint(x1, y1, point);
                        } else {
                            tokens[index0][2] = 1;
                            tokens[index1][2] = 1;
                            incorrect = true;
                        }
                        lastIncorrect = incorrect;
                        index0 = index1 = -1;
                        animate = true;
                        Dgm.move.sub();
                    }
                } else {
                    // On the first animation frame, the branch looks for flagged tokens and starts
                    // the timer. For a match, it also sets up so the pulse begins by growing.
                    if (shakeNum <= 0) {
                        if (incorrect) {
                            for (int i = 0; i < tokens.length; i++) {
                                if (tokens[i][2] == 1) {
                                    shakeNum = 1;
                                    animTimer.reset();
                                    break;
                                }
                            }
                        } else {
                            for (int i = 0; i < tokens.length; i++) {
                                if (tokens[i][2] == 2) {
                                    shakeNum = 1;
                                    up = true;
                                    animTimer.reset();
                                    break;
                                }
                            }
                        }
                    }
                    if (shakeNum > 0) {
                        if (incorrect) {
                            // Each time animTimer.elapsed(50) is true, the flag-1 tokens swap
                            // between plus and minus 2*scaleW. After the tenth toggle, shakeNum
                            // reaches 11 and the shake ends.
                            if (animTimer.elapsed(50)) {
                                shakeLeft = !shakeLeft;
                                for (int i = 0; i < tokens.length; i++) {
                                    if (tokens[i][2] == 1) {
                                        if (shakeLeft) {
                                            anims[i][1] = -2 * Dgm.scaleW;
                                        } else {
                                            anims[i][1] = 2 * Dgm.scaleW;
                                        }
                                    }
                                }
                                shakeNum++;
                                if (shakeNum > 10) {
                                    shakeNum = 0;
                                    // The mismatched pair is turned face down again with its flag
                                    // and offset cleared, so it can be picked once more.
                                    for (int i = 0; i < tokens.length; i++) {
                                        if (tokens[i][2] == 1) {
                                            tokens[i][2] = 0;
                                            anims[i][1] = 0;
                                            tokens[i][1] = 0;
                                        }
                                    }
                                    if (Dgm.move.limit > 0) {
                                        animate = false;
                                        // This break leaves the switch, not a loop, so the
                                        // objective and popup updates after the switch still run
                                        // this frame.
                                        break;
                                    } else {
                                        animTimer.reset();
                                        status = BONUS;
                                        return;
                                    }
                                }
                            }
                        } else {
                            // Grows matched tokens by 0.05 per frame until they are clamped at 1.2
                            // (about four frames from 1.0). The next branch shrinks them back to 1
                            // at the same rate.
                            if (up) {
                                boolean completed = true;
                                for (int i = 0; i < tokens.length; i++) {
                                    if (tokens[i][2] == 2) {
                                        anims[i][0] += 0.05f;
                                        if (anims[i][0] >= 1.2f) {
                                            anims[i][0] = 1.2f;
                                        } else {
                                            completed = false;
                                        }
                                    }
                                }
                                if (completed) {
                                    up = false;
                                }
                            } else {
                                boolean completed = true;
                                for (int i = 0; i < tokens.length; i++) {
                                    if (tokens[i][2] == 2) {
                                        anims[i][0] -= 0.05f;
                                        if (anims[i][0] <= 1f) {
                                            anims[i][0] = 1f;
                                        } else {
                                            completed = false;
                                        }
                                    }
                                }
                                // Once the shrink is done, flag-2 tokens become 3. win is true
                                // only if every token is now 3.
                                if (completed) {
                                    for (int i = 0; i < tokens.length; i++) {
                                        if (tokens[i][2] == 2) {
                                            tokens[i][2] = 3;
                                            anims[i][0] = 1;
                                        }
                                        if (tokens[i][2] != 3) {
                                            completed = false;
                                        }
                                    }
                                    win = completed;
                                    if (completed) {
                                        // After a win, this block repeats each frame until
                                        // animTimer.elapsed(1000) holds. It counts from the reset
                                        // made when the pulse started.
                                        if (animTimer.elapsed(1000)) {
                                            status = BONUS;
                                            return;
                                        }
                                    } else {
                                        shakeNum = 0;
                                        if (Dgm.move.limit > 0) {
                                            animate = false;
                                            break;
                                        } else {
                                            animTimer.reset();
                                            status = BONUS;
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;

            case END:
                // A pending beforeTutorial skips all dialogs and rewards and returns to the
                // progression map.
                if (Dgm.player.beforeTutorial != null) {
                    Gdx.input.setInputProcessor(Dgm.map2.gestureDetector);
                    Dgm.setScene("ProgressionMapScene");
                    return;
                }

                if (win) {
                    // The dialog's show flag guards this block so rewards are given once. Setting
                    // status to RESULT below also ends END after one frame.
                    if (!Dgm.winDialog.show) {
                        SoundManager.stopMusic();
                        if (Dgm.player.level.moveType == 0)
                            SoundManager.playSound("win", 1f);
                        else if (Dgm.player.level.moveType == 1)
                            SoundManager.playSound("timeattack win", 1f);

                        Dgm.winDialog.giveCoin = false;
                        Dgm.looseDialog.giveCoin = false;
                        // Coins are given only when this run's Move.stars beats the stars stored
                        // for the level. s is the coin balance read before the coins are added,
                        // and it is passed to updateCoin with the amount.
                        if (Dgm.player.level.stars < Move.stars) {
                            int s = Dgm.data.prefs.getInteger("coin", 0);
                            Dgm.player.addCoin(Dgm.player.getCoin(Move.stars), "");
                            Dgm.winDialog.giveCoin = true;
                            Dgm.looseDialog.giveCoin = true;
                            Dgm.player.level.stars = Move.stars;
                            Dgm.data.updateCoin(s, Dgm.player.getCoin(Move.stars), 0, "bonus highscore level " + Dgm.player.level.id);
                        }

                        // The gift box is forced when a level with a positive id is cleared with 3
                        // or more stars and beats an existing positive high score. This check runs
                        // before highScore is updated below, so it compares against the previous
                        // best.
                        if (Dgm.player.level.id > 0) {
                            if (Move.stars >= 3)
                                if (Dgm.player.level.highScore > 0) {
                                    if (Dgm.player.level.highScore < Dgm.player.level.score) {
                                        Dgm.parameter.giftBoxChance = 100;
                                        Dgm.map2.nextPresentType = 1;
                                    }
                                }
                        }

                        Dgm.player.addLife(1);

                        if (Dgm.player.level.id > Dgm.player.highestLevel)
                            Dgm.player.highestLevel = Dgm.player.level.id;

                        // firstWin is set only when the level had not been won before this run.
                        if (!Dgm.player.level.win)
                            Dgm.player.level.firstWin = true;

                        Dgm.player.level.win = win;

                        if (Dgm.player.level.highScore < Dgm.player.level.score)
                            Dgm.player.level.highScore = Dgm.player.level.score;

                        Dgm.data.safePlayerOnWin();
                        Dgm.winDialog.show();

                        Dgm.addPlayerScoreAndCalculateHighScore(Dgm.player.level.id);
                    }
                } else {
                    if (!Dgm.looseDialog.show) {
                        SoundManager.stopMusic();
                        if (Dgm.player.level.moveType == 0)
                            SoundManager.playSound("lose", 1f);
                        else if (Dgm.player.level.moveType == 1)
                            SoundManager.playSound("timeattack lose", 1f);
                        Dgm.looseDialog.show();

                        Dgm.addPlayerScoreAndCalculateHighScore(Dgm.player.level.id);
                    }
                }
                status = RESULT;
                break;

            case BONUS:
                // Turns each remaining move into 1000 bonus points, one move each time
                // animTimer.elapsed(200) is true. For example, 3 moves left add 3000 points. Once
                // no moves are left, status moves to END after elapsed(500).
                if (Dgm.move.limit > 0) {
                    if (animTimer.elapsed(200)) {
                        Dgm.move.limit--;
                        Dgm.move.update();
                        addBonusPoint(1000);
                        SoundManager.playSound("tier 1", 1f);
                        animTimer.reset();
                    }
                } else {
                    if (animTimer.elapsed(500))
                        status = END;
                }
                break;

            case RESULT:
                break;
        }

        // Runs in every status, so popups keep animating during BONUS, END and RESULT.
        Dgm.player.level.objective.update(tokenss);
        for (int i = 0; i < pointFonts.size; i++) {
            pointFonts.get(i).update(this);
        }
        for (int i = 0; i < comboPointFonts.size; i++) {
            comboPointFonts.get(i).update(this);
        }
    }

    public void render() {
        // Uses the same column-major walk, so t matches each cell's tokens index.
        int t = 0;
        for (int i = 0; i < Dgm.player.level.board.cols; i++) {
            for (int j = 0; j < Dgm.player.level.board.rows; j++) {
                if (Dgm.player.level.board.ids[i][j] > 0) {
                    float x = boardX + i * fs;
                    float y = boardY + j * fs;

                    // A hidden cell draws the purple background with a white "?" centred on it. A
                    // shown cell draws the yellow background with its region icon, ps wide,
                    // centred on it. Both sides are drawn about the cell centre, with scale
                    // anims[t][0] horizontally and its negative vertically. The shake offset moves
                    // only x.
                    if (tokens[t][1] == 0) {
                        Dgm.batch.draw(bgrRegion, x + anims[t][1], y, fs / 2, fs / 2,
                                fs, fs, anims[t][0], -anims[t][0], 0);

                        qFont.setColor(1, 1, 1, 1);
                        GlyphLayout g = Dgm.getGlyph(qFont, "?");
                        qFont.draw(Dgm.batch, "?", x + fs / 2 - g.width / 2 + anims[t][1], y + fs / 2 - g.height / 2);

                        // The glyph layout obtained from Dgm.getGlyph is handed back through
                        // Dgm.freeGlyph after drawing.
                        Dgm.freeGlyph(g);
                    } else {
                        Dgm.batch.draw(bgrRegion2, x + anims[t][1], y, fs / 2, fs / 2,
                                fs, fs, anims[t][0], -anims[t][0], 0);

                        int id = tokens[t][0];
                        Dgm.batch.draw(availableRegions.get(id), x + fs / 2 - ps / 2 + anims[t][1], y + fs / 2 - ps / 2,
                                ps / 2, ps / 2, ps, ps, anims[t][0], -anims[t][0], 0);
                    }
                    // The frame is drawn last, over both faces, with the same scale and offset so
                    // it moves with the tile.
                    Dgm.batch.draw(fgrRegion, x + anims[t][1], y, fs / 2, fs / 2,
                            fs, fs, anims[t][0], -anims[t][0], 0);

                    t++;
                }
            }
        }

        Dgm.player.level.objective.render();
        for (int i = 0; i < pointFonts.size; i++) {
            pointFonts.get(i).render();
        }
        for (int i = 0; i < comboPointFonts.size; i++) {
            comboPointFonts.get(i).render();
        }

        // playPopAnim is null until the first reset.
        if (playPopAnim != null)
            playPopAnim.render();
    }

    /**
     * Places the popup at the centre of the cell whose corner is (x, y) and adds the points to the
     * move score.
     */
    public void addPoint(float x, float y, int point) {
        PointFont pointFont = Dgm.pointFontPool.obtain(PointFont.class);
        pointFont.set(point, x + fs / 2, y + fs / 2);
        pointFonts.add(pointFont);

        Dgm.move.addScore(point);
    }

    /**
     * Places the bonus popup at the centre of a random grid cell, which may be an inactive cell,
     * and adds the points to the move score.
     */
    public void addBonusPoint(int point) {
        ComboPointFont comboFont = Dgm.comboPointFontPool.obtain(ComboPointFont.class);
        int len = Dgm.player.level.board.cols;
        int rows = Dgm.player.level.board.rows;
        comboFont.set(point, boardX + fs / 2 + MathUtils.random(len - 1) * fs, boardY + fs / 2 + MathUtils.random(rows - 1) * fs, Token.colors);
        comboPointFonts.add(comboFont);

        Dgm.move.addScore(point);
    }

}
