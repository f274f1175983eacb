/*
 * Draws and animates a modal dialog panel built from tiled atlas pieces, with a close button, up
 * to three labelled buttons, an optional outlined title banner and an optional extended strip that
 * shows high-score entries in a horizontally scrollable row. update() runs once per frame
 * alongside renderAlpha() and render(). It slides the panel by the offset dy between the
 * off-screen value mH and limit, fades the dim overlay, and hit-tests touches, while both render
 * methods add dy to every y they draw. Subclasses react through empty hooks: action() and close()
 * on the tap, hide() when the slide-out starts, doAction() and doClose() once the panel is off
 * screen, and doDroped() when it lands. The layout fields written by setColRow() feed
 * setButtonX(), setTitleCol(), the hit tests and render().
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;

public class DialogBox2 implements GestureDetector.GestureListener {

    /**
     * x and y are the frame origin, centred on Dgm.hw and Dgm.hh by setColRow. dy is the slide
     * offset added to every drawn and hit-tested y. tx, ty and titleY place the title banner and
     * its first text line. maxPlayerX is the lower clamp for playerScrollX.
     */
    public float x, y, dy, tx, ty, titleY, maxPlayerX;
    /**
     * Index order matters. render() uses 0 and 2 as corners, 1 as side tiles, 3 and 5 as top and
     * bottom edges, 4 as fill, and 6 and 7 as the ends and tiles of the extended divider.
     * titleRegions uses the same names with a "Title " prefix.
     */
    public static final String[] REGION_NAMES = {"Checker Corner Top", "Checker Side Middle", "Checker Corner Bottom",
            "Checker Side Top", "Checker Center", "Checker Side Bottom", "Checker Vertical Side", "Checker Vertical Center"};
    public final Color[] COLORS = {new Color(1.0f, 0.69803921568627450980392156862745f, 0.047058823529411764705882352941176f, 1),
            new Color(0.66274509803921568627450980392157f, 0.66274509803921568627450980392157f, 0.66274509803921568627450980392157f, 1),
            new Color(0.88627450980392156862745098039216f, 0.40392156862745098039215686274510f, 0.050980392156862745098039215686275f, 1)};

    /**
     * col and row count centre tiles across and down. action holds the tapped button's index until
     * the slide-out finishes, and reset() sets it to -1. titleCol counts title centre tiles.
     */
    public int col, row, action, titleCol;

    /**
     * show is the target state: true slides the panel in and enables input, false slides it out.
     */
    public boolean show;

    public String[] buttonTexts;

    /**
     * buttonTextss[i] is buttonTexts[i] split on newlines; render() draws only the first two lines
     * of a multi-line label.
     */
    public String[][] buttonTextss;

    public Color titleColor;

    /**
     * Every size derives from cornerSize. w and h are the whole frame, mH is the off-screen dy and
     * limit is the resting dy. bsh shifts button labels vertically.
     */
    public float cornerSize, centerSize, closeSize, tw, th,
            gcW, gcH, bw, bh, bsh, h, w, titleCornerW, titleCornerH, titleCenterSize, mH, limit;

    public float crownW, crownH;

    public TextureRegion[] regions, titleRegions;

    public TextureRegion[] frames, crowns;

    public TextureRegion closeRegion, buttonRegion, alphaRegion;

    public TextureRegion christmasBellRegion;

    public BitmapFont font, multilineFont, mediumFont, nameFont;

    /**
     * bx holds each button's left edge; all buttons share the top edge by, which setColRow puts at
     * y + h.
     */
    public float[] bx;

    /**
     * actives[i] false draws that label grey and makes update() ignore taps on it.
     */
    public boolean[] actives;

    /**
     * extended adds a four-row strip below the main area for the player row. playShow and playHide
     * let each sound play once per transition. closing records that the X started the slide-out.
     */
    public boolean extended, drawXButton = true, playShow, playHide, closing;

    /**
     * alpha is the overlay opacity, moved 0.05 per update between 0 and 0.5.
     */
    public float alpha, by;

    public String[] titles;

    public Color textColor = new Color(0.77254901960784313725490196078431f, 0.38039215686274509803921568627451f, 0.13725490196078431372549019607843f, 1),
            titleBackgroundColor = new Color(0.30980392156862745098039215686275f, 0.32156862745098039215686274509804f,
            0.72549019607843137254901960784314f, 1);

    /**
     * fs and ps are frame and photo sizes, pg the photo's inset in its frame and fg a small
     * vertical gap. playerX is the scroll velocity added to playerScrollX each update. cbW and cbH
     * size the bells.
     */
    public float fs, ps, pg, fg, playerStartX, playerGap, playerScrollX, playerX, cbW, cbH;

    public TextureRegion emptyPhotoRegion;

    /**
     * Loads every region, derives sizes, builds the per-button arrays, lays out a 20 by 1 frame
     * and the title, and creates the gesture detector. For example, Dgm.scaleW 1.5 gives
     * cornerSize 156, centerSize 30 and bw 271.5.
     */
    public DialogBox2(String[] texts, String[] titles) {
        regions = new TextureRegion[REGION_NAMES.length];
        titleRegions = new TextureRegion[REGION_NAMES.length];
        for (int i = 0; i < REGION_NAMES.length; i++) {
            regions[i] = Dgm.atlas.findRegion(REGION_NAMES[i]);
            titleRegions[i] = Dgm.atlas.findRegion("Title " + REGION_NAMES[i]);
        }

        frames = new TextureRegion[4];
        crowns = new TextureRegion[3];
        for (int i = 0; i < crowns.length; i++)
            crowns[i] = Dgm.atlas.findRegion("Crown " + i);

        frames[0] = Dgm.atlas.findRegion("Icon Frame Yellow");
        frames[1] = Dgm.atlas.findRegion("Icon Frame Silver");
        frames[2] = Dgm.atlas.findRegion("Icon Frame Bronze");
        frames[3] = Dgm.atlas.findRegion("Icon Frame Turqoise");
        closeRegion = Dgm.atlas.findRegion("Close Button");
        buttonRegion = Dgm.atlas.findRegion("Button pink");
        alphaRegion = Dgm.atlas.findRegion("Plain");
        christmasBellRegion = Dgm.atlas.findRegion("Christmas bell");

        cornerSize = Dgm.scaleW * 104;
        // Each size is cornerSize / 104 * n, which equals Dgm.scaleW * n.
        centerSize = cornerSize / 104 * 20;
        closeSize = cornerSize / 104 * 65;
        gcW = cornerSize / 104 * 54;
        gcH = cornerSize / 104 * 8;
        bw = cornerSize / 104 * 181;
        bh = cornerSize / 104 * 59;
        bsh = cornerSize / 104 * 5;

        buttonTexts = texts;
        bx = new float[buttonTexts.length];
        buttonTextss = new String[buttonTexts.length][];
        actives = new boolean[buttonTexts.length];
        for (int i = 0; i < buttonTexts.length; i++) {
            actives[i] = true;
            buttonTextss[i] = buttonTexts[i].split("\n");
        }
        // setColRow must run before setTitleCol and the player layout below, because both read x,
        // y and w.
        setColRow(20, 1);
        font = Dgm.genFont(Dgm.fontSizes.get("30"));
        mediumFont = Dgm.genFont(Dgm.fontSizes.get("26"));
        multilineFont = Dgm.genFont(Dgm.fontSizes.get("18"));
        nameFont = Dgm.genFont(Dgm.fontSizes.get("20"));
        this.titles = titles;
        titleCornerW = cornerSize / 104 * 37;
        titleCornerH = cornerSize / 104 * 49;
        titleCenterSize = cornerSize / 104 * 21;
        // setTitleCol returns unchanged when titles is null, so titleCol stays 0 for untitled
        // dialogs.
        setTitleCol(16);
        titleColor = new Color(0.54509803921568627450980392156863f, 0.99215686274509803921568627450980f,
                0.95294117647058823529411764705882f, 1);
        // Player frames and crowns
        fs = Dgm.scaleW * 80;
        ps = Dgm.scaleW * 74;
        // With 80 and 74 scaled units, pg is 3, centring the photo inside its frame.
        pg = (fs - ps) / 2;
        fg = Dgm.scaleW * 5;
        crownW = Dgm.scaleW * 54;
        crownH = Dgm.scaleW * 45;
        emptyPhotoRegion = Dgm.atlas.findRegion("Icon Empty");
        detector = new GestureDetector(this);
        // These are computed once, from the x of the 20 by 1 layout, and later setColRow calls do
        // not update them. playerGap puts entry 1 centred on screen when playerScrollX is 0.
        playerStartX = x + cornerSize;
        playerGap = Dgm.hw - fs / 2 - playerStartX;
        // Christmas bells
        cbW = Dgm.scaleW * 90;
        cbH = Dgm.scaleW * 94;
    }

    public DialogBox2(String[] texts) {
        this(texts, null);
    }

    public void update() {
        if (!show) {
            // Slide-out runs only until dy reaches mH.
            if (dy > mH) {
                // playHide is only set during a slide-in, so the hide sound and the hide() hook
                // run once at the start of each slide-out.
                if (playHide) {
                    SoundManager.playSound("dialog gone", 0.6f, 1);
                    playHide = false;
                    playShow = true;
                    hide();
                }
                // dy moves by cornerSize per frame and is clamped to exactly mH, which gone()
                // relies on.
                dy -= cornerSize;
                if (dy <= mH) {
                    dy = mH;
                    // The close and action callbacks wait until the panel is fully off screen.
                    // Clearing closing and action makes each one fire once.
                    if (closing) {
                        doClose();
                        closing = false;
                    }
                    if (action >= 0) {
                        doAction(action);
                        action = -1;
                    }
                }
            }
            if (alpha > 0.00f) {
                alpha -= 0.05f;
                if (alpha < 0)
                    alpha = 0;
            }
        } else {
            // Momentum scrolling of the player row runs only while the panel is shown.
            scrollPlayer();
            if (alpha < 0.5f) {
                alpha += 0.05f;
                if (alpha > 0.5f)
                    alpha = 0.5f;
            }
            // Slide-in raises dy by cornerSize per frame. doDroped() fires on the frame dy reaches
            // limit, so once per arrival.
            if (dy < limit) {
                if (playShow) {
                    SoundManager.playSound("dialog show", 0.6f, 1);
                    playShow = false;
                    playHide = true;
                }
                dy += cornerSize;
                if (dy >= limit) {
                    dy = limit;
                    doDroped();
                }
            } else {
                // Touches are tested only after the panel has landed, and only on the frame a
                // touch begins, against Dgm.mx and Dgm.my in the same space the pieces are drawn
                // in.
                if (Gdx.input.justTouched()) {
                    float tempX, tempY;
                    // This is the same rectangle as the X drawn in render(): the frame's right
                    // edge less gcW, and its top less gcH.
                    tempX = x + cornerSize * 2 + col * centerSize - gcW;
                    tempY = y - gcH + dy;
                    if (drawXButton && Dgm.mx > tempX && Dgm.mx < tempX + closeSize &&
                            Dgm.my > tempY && Dgm.my < tempY + closeSize) {
                        show = false;
                        closing = true;
                        close();
                    }
                    for (int i = 0; i < buttonTexts.length; i++) {
                        tempX = bx[i];
                        tempY = by + dy;
                        if (Dgm.mx > tempX && Dgm.mx < tempX + bw && Dgm.my > tempY && Dgm.my < tempY + bh &&
                                actives[i]) {
                            // A hit on an active button records its index, plays the click and
                            // clears show so the slide-out starts next update. action() runs now,
                            // and doAction(i) runs after the slide-out.
                            action = i;
                            SoundManager.playSound("button", 1);
                            show = false;
                            action();
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the frame as a tiled box: side tiles, one stretched fill, corners and edges, then the
     * X, the buttons and the title. Right-hand pieces reuse the left regions mirrored with scaleX
     * -1, and every piece is flipped with scaleY -1 about its own centre, so each stays within its
     * rectangle.
     */
    public void render() {
        for (int i = 0; i < row; i++) {
            Dgm.batch.draw(regions[1], x, y + cornerSize + i * centerSize + dy,
                    cornerSize / 2, centerSize / 2, cornerSize, centerSize, 1, -1, 0);
            Dgm.batch.draw(regions[1], x + cornerSize + col * centerSize, y + cornerSize + i * centerSize + dy,
                    cornerSize / 2, centerSize / 2, cornerSize, centerSize, -1, -1, 0);
        }
        // One stretched fill covers all col by row centre tiles.
        Dgm.batch.draw(regions[4], x + cornerSize, y + cornerSize + dy,
                (col * centerSize) / 2, (row * centerSize) / 2,
                col * centerSize,
                row * centerSize, 1, -1, 0);
        // Empty hook between the fill and the border, drawn over the fill and under the border.
        renderScisor();
        Dgm.batch.draw(regions[0], x, y + dy,
                cornerSize / 2, cornerSize / 2, cornerSize, cornerSize, 1, -1, 0);
        Dgm.batch.draw(regions[0], x + cornerSize + centerSize * col, y + dy,
                cornerSize / 2, cornerSize / 2, cornerSize, cornerSize, -1, -1, 0);
        for (int i = 0; i < col; i++) {
            Dgm.batch.draw(regions[3], x + cornerSize + centerSize * i, y + dy,
                    centerSize / 2, cornerSize / 2, centerSize, cornerSize, 1, -1, 0);
            // In extended mode the bottom edge becomes divider tiles, and the real bottom edge
            // moves down by one cornerSize plus four centre rows. This ends at y + h, matching the
            // extra height setColRow adds.
            if (extended) {
                Dgm.batch.draw(regions[7], x + cornerSize + centerSize * i, y + cornerSize + centerSize * row + dy,
                        centerSize / 2, cornerSize / 2, centerSize, cornerSize, 1, -1, 0);
                Dgm.batch.draw(regions[5], x + cornerSize + centerSize * i, y + cornerSize * 2 + centerSize * (row + 4) + dy,
                        centerSize / 2, cornerSize / 2, centerSize, cornerSize, 1, -1, 0);
            } else
                Dgm.batch.draw(regions[5], x + cornerSize + centerSize * i, y + cornerSize + centerSize * row + dy,
                        centerSize / 2, cornerSize / 2, centerSize, cornerSize, 1, -1, 0);
        }
        if (extended) {
            Dgm.batch.draw(regions[4], x + cornerSize, y + cornerSize * 2 + centerSize * row + dy,
                    col * centerSize / 2, centerSize * 4 / 2,
                    col * centerSize, centerSize * 4, 1, -1, 0);
            // The player row is drawn over the strip's fill but before its side pieces, which are
            // drawn on top.
            renderPlayer();
            for (int i = 0; i < 4; i++) {
                Dgm.batch.draw(regions[1], x, y + cornerSize * 2 + centerSize * row + i * centerSize + dy,
                        cornerSize / 2, centerSize / 2, cornerSize, centerSize, 1, -1, 0);
                Dgm.batch.draw(regions[1], x + cornerSize + col * centerSize,
                        y + cornerSize * 2 + centerSize * row + i * centerSize + dy,
                        cornerSize / 2, centerSize / 2, cornerSize, centerSize, -1, -1, 0);
            }
            Dgm.batch.draw(regions[6], x, y + cornerSize + centerSize * row + dy,
                    cornerSize / 2, cornerSize / 2, cornerSize, cornerSize, 1, -1, 0);
            Dgm.batch.draw(regions[6], x + cornerSize + centerSize * col, y + cornerSize + centerSize * row + dy,
                    cornerSize / 2, cornerSize / 2, cornerSize, cornerSize, -1, -1, 0);
            Dgm.batch.draw(regions[2], x, y + cornerSize * 2 + centerSize * (row + 4) + dy,
                    cornerSize / 2, cornerSize / 2, cornerSize, cornerSize, 1, -1, 0);
            Dgm.batch.draw(regions[2], x + cornerSize + centerSize * col, y + cornerSize * 2 + centerSize * (row + 4) + dy,
                    cornerSize / 2, cornerSize / 2, cornerSize, cornerSize, -1, -1, 0);
        } else {
            Dgm.batch.draw(regions[2], x, y + cornerSize + centerSize * row + dy,
                    cornerSize / 2, cornerSize / 2, cornerSize, cornerSize, 1, -1, 0);
            Dgm.batch.draw(regions[2], x + cornerSize + centerSize * col, y + cornerSize + centerSize * row + dy,
                    cornerSize / 2, cornerSize / 2, cornerSize, cornerSize, -1, -1, 0);
        }
        if (drawXButton)
            Dgm.batch.draw(closeRegion, x + cornerSize * 2 + col * centerSize - gcW, y - gcH + dy,
                    closeSize / 2, closeSize / 2, closeSize, closeSize, 1, -1, 0);
        for (int i = 0; i < buttonTexts.length; i++) {
            Dgm.batch.draw(buttonRegion, bx[i], by + dy,
                    bw / 2, bh / 2, bw, bh, 1, -1, 0);
            // A single-line label uses font, centred by cap height. A multi-line label uses
            // multilineFont, with the second line one cap height plus 4 scaled units below the
            // first.
            if (buttonTextss[i].length <= 1) {
                if (actives[i])
                    font.setColor(1, 1, 1, 1);
                else
                    font.setColor(0.5f, 0.5f, 0.5f, 1);
                float tempY = by + bh / 2 - font.getCapHeight() / 2 - bsh + dy;
                GlyphLayout glyph = Dgm.getGlyph(font, buttonTexts[i]);
                font.draw(Dgm.batch, buttonTexts[i], bx[i] + bw / 2 - glyph.width / 2, tempY);
                // font is also used for the title and the player ranks, so its colour is restored
                // to white after each label.
                font.setColor(1, 1, 1, 1);
                Dgm.freeGlyph(glyph);
            } else {
                GlyphLayout glyph = Dgm.getGlyph(multilineFont, buttonTexts[i]);
                float tempY = by + bh / 2 - glyph.height / 2 - bsh + dy;
                if (actives[i])
                    multilineFont.setColor(1, 1, 1, 1);
                else
                    multilineFont.setColor(0.5f, 0.5f, 0.5f, 1);

                glyph.setText(multilineFont, buttonTextss[i][0]);
                multilineFont.draw(Dgm.batch, buttonTextss[i][0],
                        bx[i] + bw / 2 - glyph.width / 2, tempY);
                glyph.setText(multilineFont, buttonTextss[i][1]);
                multilineFont.draw(Dgm.batch, buttonTextss[i][1],
                        bx[i] + bw / 2 - glyph.width / 2, tempY + multilineFont.getCapHeight() + Dgm.scaleW * 4);

                multilineFont.setColor(1, 1, 1, 1);
                Dgm.freeGlyph(glyph);
            }
        }
        // Untitled dialogs stop here. The banner below uses the layout computed by setTitleCol.
        if (titles == null)
            return;
        // The banner is a small tiled box: four mirrored corners, two mid side pieces, and
        // titleCol top and bottom edge tiles.
        Dgm.batch.draw(titleRegions[0], tx, ty + dy,
                titleCornerW / 2, titleCornerH / 2, titleCornerW, titleCornerH, 1, -1, 0);
        Dgm.batch.draw(titleRegions[0], tx + titleCornerW + titleCol * titleCenterSize, ty + dy,
                titleCornerW / 2, titleCornerH / 2, titleCornerW, titleCornerH, -1, -1, 0);
        Dgm.batch.draw(titleRegions[2], tx, ty + titleCornerH + dy,
                titleCornerW / 2, titleCornerH / 2, titleCornerW, titleCornerH, 1, -1, 0);
        Dgm.batch.draw(titleRegions[2], tx + titleCornerW + titleCol * titleCenterSize, ty + titleCornerH + dy,
                titleCornerW / 2, titleCornerH / 2, titleCornerW, titleCornerH, -1, -1, 0);
        Dgm.batch.draw(titleRegions[1], tx, ty + titleCornerH + dy,
                titleCornerW / 2, titleCenterSize / 2, titleCornerW, titleCenterSize, 1, -1, 0);
        Dgm.batch.draw(titleRegions[1], tx + titleCornerW + titleCol * titleCenterSize, ty + titleCornerH + dy,
                titleCornerW / 2, titleCenterSize / 2, titleCornerW, titleCenterSize, -1, -1, 0);
        for (int i = 0; i < titleCol; i++) {
            Dgm.batch.draw(titleRegions[3], tx + titleCornerW + i * titleCenterSize, ty + dy,
                    titleCenterSize / 2, titleCornerH / 2, titleCenterSize, titleCornerH, 1, -1, 0);
            Dgm.batch.draw(titleRegions[5], tx + titleCornerW + i * titleCenterSize, ty + titleCornerH + dy,
                    titleCenterSize / 2, titleCornerH / 2, titleCenterSize, titleCornerH, 1, -1, 0);
        }
        // Outline pass: each line is drawn four times in titleBackgroundColor, offset 2 scaled
        // units left, right, up and down. The fill pass below then draws it in titleColor on top.
        font.setColor(titleBackgroundColor);
        for (int i = 0; i < titles.length; i++) {
            GlyphLayout glyph = Dgm.getGlyph(font, titles[i]);
            font.draw(Dgm.batch, titles[i],
                    tx + tw / 2 - glyph.width / 2 + Dgm.scaleW * 2, titleY + font.getLineHeight() * i + dy);
            font.draw(Dgm.batch, titles[i],
                    tx + tw / 2 - glyph.width / 2 - Dgm.scaleW * 2, titleY + font.getLineHeight() * i + dy);
            font.draw(Dgm.batch, titles[i],
                    tx + tw / 2 - glyph.width / 2, titleY + font.getLineHeight() * i + dy - Dgm.scaleW * 2);
            font.draw(Dgm.batch, titles[i],
                    tx + tw / 2 - glyph.width / 2, titleY + font.getLineHeight() * i + dy + Dgm.scaleW * 2);
            Dgm.freeGlyph(glyph);
        }
        font.setColor(titleColor);
        for (int i = 0; i < titles.length; i++) {
            GlyphLayout glyph = Dgm.getGlyph(font, titles[i]);
            font.draw(Dgm.batch, titles[i],
                    tx + tw / 2 - glyph.width / 2, titleY + font.getLineHeight() * i + dy);
            Dgm.freeGlyph(glyph);
        }
        font.setColor(Color.WHITE);

        // The bells sit at both ends of the banner, mirrored and tilted 15 degrees in opposite
        // directions.
        if (Dgm.christmasTheme) {
            Dgm.batch.draw(christmasBellRegion, tx - cbW / 2, ty + titleCornerH / 2 - cbH / 3 + dy,
                    cbW / 2, cbH / 2, cbW, cbH, -1, -1, 15);
            Dgm.batch.draw(christmasBellRegion,
                    tx + titleCornerW + titleCol * titleCenterSize, ty + titleCornerH / 2 - cbH / 3 + dy,
                    cbW / 2, cbH / 2, cbW, cbH, 1, -1, -15);
        }
    }

    /**
     * Stretches alphaRegion over the screen, tinted black at the current alpha, only while show is
     * true. It then restores the batch colour so later draws are not tinted.
     */
    public void renderAlpha() {
        if (!show)
            return;
        Dgm.batch.setColor(0, 0, 0, alpha);
        Dgm.batch.draw(alphaRegion, 0, 0, Dgm.w, Dgm.h);
        Dgm.batch.setColor(1, 1, 1, 1);
    }

    public void renderScisor() {
    }

    /**
     * Returns the panel to the off-screen position with no overlay, no pending action or close,
     * and the show sound re-armed. Layout is not changed.
     */
    public void reset() {
        dy = mH;
        alpha = 0;
        show = false;
        action = -1;
        closing = false;
        playShow = true;
    }

    /**
     * Example with Dgm.scaleW 1, col 20 and row 1: w = 208 + 400 = 608, h = 208 + 20 = 228, x = hw
     * - 304. Because it also resets dy, calling it snaps the panel off screen. It must be called
     * again after extended changes.
     */
    public void setColRow(int col, int row) {
        this.col = col;
        this.row = row;
        w = cornerSize * 2 + this.col * centerSize;
        h = cornerSize * 2 + this.row * centerSize;
        if (extended)
            h += centerSize * 4 + cornerSize;
        x = Dgm.hw - w / 2;
        y = Dgm.hh - h / 2;
        by = y + h;
        setButtonX();
        // With dy = mH, the bottom of the buttons, y + h + bh + dy, equals bh minus its integer
        // part, so the panel and buttons sit at or just past coordinate 0.
        mH = -y - h - (int) bh;
        dy = mH;
    }

    /**
     * One button is centred, two are centred in each half of the frame, and three sit in a row
     * with gaps. Any other count leaves bx unchanged.
     */
    public void setButtonX() {
        float gap, tx;
        if (buttonTexts.length == 1)
            bx[0] = x + w / 2 - bw / 2;
        else if (buttonTexts.length == 2)
            for (int i = 0; i < buttonTexts.length; i++)
                bx[i] = x + w / 4 - bw / 2 + i * w / 2;
        else if (buttonTexts.length == 3) {
            gap = Dgm.scaleW * 20;
            // Example with Dgm.scaleW 1: the row spans 3 * 181 + 2 * 20 = 583. It starts 291.5
            // left of the frame centre, with a step of 201 per button.
            tx = x + w / 2 - (bw + gap) * 3 / 2 + gap / 2;
            for (int i = 0; i < buttonTexts.length; i++)
                bx[i] = tx + (bw + gap) * i;
        }
    }

    /**
     * Use this after buttonTexts is replaced; every button becomes active. It does not place the
     * buttons, so bx stays all zeros until setButtonX runs.
     */
    public void recreateButtons() {
        bx = new float[buttonTexts.length];
        buttonTextss = new String[buttonTexts.length][];
        actives = new boolean[buttonTexts.length];
        for (int i = 0; i < buttonTexts.length; i++) {
            actives[i] = true;
            buttonTextss[i] = buttonTexts[i].split("\n");
        }
    }

    /**
     * Centres the banner horizontally over the frame, straddling its top edge. For example, 16
     * columns at scale 1 give tw = 74 + 336 = 410. titleY centres titles.length lines of font
     * vertically inside the banner.
     */
    public void setTitleCol(int col) {
        if (titles == null)
            return;
        titleCol = col;
        tw = titleCornerW * 2 + titleCol * titleCenterSize;
        th = titleCornerH * 2;
        tx = x + w / 2 - tw / 2;
        ty = y - th / 2;
        titleY = ty + th / 2 - titles.length * font.getLineHeight() / 2;
    }

    /**
     * Empty hook; nothing in this class calls it.
     */
    public void show() {
    }

    /**
     * Called from update() at the start of each slide-out.
     */
    public void hide() {
    }

    /**
     * The exact float comparison holds because dy is only ever assigned mH itself when it rests
     * there.
     */
    public boolean gone() {
        return dy == mH;
    }

    /**
     * Called on the tap that picked a button, while the panel is still on screen; action holds the
     * index.
     */
    public void action() {
    }

    /**
     * Called on the tap of the X, before the slide-out.
     */
    public void close() {
    }

    /**
     * Called once the panel is fully off screen after a button tap, with that button's index.
     */
    public void doAction(int action) {
    }

    /**
     * Called once the panel is fully off screen after the X was tapped.
     */
    public void doClose() {
    }

    /**
     * Called once per slide-in, on the frame dy reaches limit.
     */
    public void doDroped() {
    }

    // Player chooser
    public GestureDetector detector;

    /**
     * Lays out one column per Dgm.highscores entry at playerStartX + playerGap * i +
     * playerScrollX. The local x shadows the field, so this.x is used for the frame bounds.
     */
    private void renderPlayer() {
        font.setColor(1, 1, 1, 1);
        mediumFont.setColor(1, 1, 1, 1);
        int count = Dgm.highscores.size;
        float tempY = y + cornerSize * 1.5f + centerSize * (row + 1) + dy;
        for (int i = 0; i < count; i++) {
            Player player = Dgm.highscores.get(i);
            GlyphLayout glyph = Dgm.getGlyph(mediumFont, player.highScoreText);
            float x = playerStartX + playerGap * i + playerScrollX;
            float tempX = x + fs / 2 - glyph.width / 2;
            // An entry is skipped entirely unless its score text lies strictly inside the frame's
            // horizontal span.
            if (tempX > this.x && tempX + glyph.width < this.x + w) {
                float otempX = x + pg, otempY = tempY - fg;
                // Ranks 1 to 3 get their crown and their own frame. Later ranks get a "#n" label
                // and frames[3].
                if (i < 3)
                    Dgm.batch.draw(crowns[i], x + fs / 2 - crownW / 2, otempY,
                            crownW / 2, crownH / 2, crownW, crownH, 1, -1, 0);
                else {
                    glyph.setText(font, "#" + (i + 1));
                    font.draw(Dgm.batch, "#" + (i + 1), x + fs / 2 - glyph.width / 2, tempY + fg);
                }
                // The photo is inset by pg on both axes; for example, a 74-unit photo sits 3 units
                // inside an 80-unit frame.
                Dgm.batch.draw(emptyPhotoRegion, otempX, otempY + crownH + pg + pg,
                        ps / 2, ps / 2, ps, ps, 1, -1, 0);
                Dgm.batch.draw((i < 3) ? frames[i] : frames[3], x, otempY + crownH + pg,
                        fs / 2, fs / 2, fs, fs, 1, -1, 0);
                otempY += crownH + pg + fs + fg;
                // Every entry is labelled "You" above its score text.
                glyph.setText(nameFont, "You");
                nameFont.draw(Dgm.batch, "You", x + fs / 2 - glyph.width / 2, otempY);
                otempY += glyph.height + fg / 2;
                mediumFont.draw(Dgm.batch, player.highScoreText, tempX, otempY);
                Dgm.freeGlyph(glyph);
            }
        }
    }

    /**
     * All gesture handlers return false so that the detector does not consume events, and the ones
     * below only act in extended mode.
     */
    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        // A tap stops any momentum.
        if (extended) {
            playerX = 0;
        }
        return false;
    }

    @Override
    public boolean longPress(float x, float y) {
        return false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        if (extended) {
            // For example, a fling of 1200 gives playerX 24. scrollPlayer then decays it by 1
            // before each add, moving the row 23 + 22 + ... + 1 = 276 units.
            playerX = (int)(velocityX / 50);
        }
        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        if (extended) {
            // Panning drags the row by the truncated deltaX and cancels momentum.
            playerScrollX += (int)deltaX;
            playerX = 0;
        }
        return false;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        // Releasing a pan leaves no momentum.
        if (extended) {
            playerX = 0;
        }
        return false;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    @Override
    public void pinchStop() {

    }

    /**
     * Runs from update() while shown. It decays playerX toward 0 by 1 per frame, adds it to
     * playerScrollX, and then clamps the scroll.
     */
    private void scrollPlayer() {
        if (!extended)
            return;
        if (playerX != 0) {
            if (playerX > 0) {
                playerX -= 1;
                if (playerX < 0)
                    playerX = 0;
            } else if (playerX < 0) {
                playerX += 1;
                if (playerX > 0)
                    playerX = 0;
            }
            playerScrollX += playerX;
        }
        // The scroll range runs from maxPlayerX to 0, where 0 puts entry 0 at playerStartX. The
        // lower bound is checked last, so it wins if the bounds cross.
        if (playerScrollX > 0)
            playerScrollX = 0;
        if (playerScrollX < maxPlayerX)
            playerScrollX = maxPlayerX;
    }
}
