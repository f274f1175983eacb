/*
 * Tracks a level's objectives, held as groups of quotas, and draws them as a row of order cards
 * with progress text, flying spark particles and animated check marks. Game events enter through
 * the update...Quota methods: score and solve-puzzle events credit a quota at once, while the
 * others spawn a pooled MoveSparkParticle that flies to the matching card and credits its quota in
 * update when it arrives. sort must run once the quotas are in place, because it assigns each
 * quota's orderId, which indexes cpos and the four check-mark arrays that update, render and
 * renderCheck share. Each frame update advances particles and check-mark animation, and render
 * draws rope, cards, particles, then marks. reset returns live particles to the pool and clears
 * progress and mark state.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

import static com.cydelin.eggwardslab.Dgm.*;

/**
 * At most four quotas across all groups fit, because orderId indexes cpos and the check-mark
 * arrays, each of length four; a fifth quota would throw ArrayIndexOutOfBoundsException in update
 * or any renderer.
 */
public class Objective {
    /**
     * Every loop here walks groups in list order and quotas in list order within each group, which
     * is the same order sort uses to number them, so after sort the first matching quota a search
     * finds is the one with the lowest orderId.
     */
    public Array<QuotaGroup> quotaGroups;
    public TextureRegion orderRegion;
    public TextureRegion ropeRegion;
    /**
     * The rope is drawn as wide as the screen, and ropeH keeps the region's aspect ratio against a
     * 768-unit base width.
     */
    public float ropeW, ropeH;

    /**
     * targetFont, built from size key "20", draws headings and label lines; font, from key "30",
     * draws the large remaining-count text.
     */
    public BitmapFont targetFont, font;

    /**
     * Orders groups by ascending id; used only by sort.
     */
    public Comparator<QuotaGroup> comparator;

    //check mark
    public TextureRegion[] crossRegions;
    /**
     * One timer per card slot, reset when that slot's quota completes, so the frame steps of its
     * check mark are spaced by elapsed(100L).
     */
    public Timer[] checkMarkTimers;
    /**
     * Set for a slot when its quota completes; only reset clears it, and while set the slot's
     * frames keep advancing.
     */
    public boolean[] animateCheckmarks;
    /**
     * Per-slot mark state: 0 means no mark; 1 to 3 show crossRegions[state - 1]; at 3 the pop
     * scaling also runs; 4 means the animation is over and the last frame stays drawn.
     */
    public int[] checkMarkIndices;
    /**
     * False while a slot's mark grows toward 1.5, true once it has peaked and is shrinking back to
     * 1.0.
     */
    public boolean[] animatedUp;
    /**
     * Drawn scale of each slot's mark, 1.0 at rest and at most 1.5 during the pop.
     */
    public float[] checkScales;
    /**
     * checkSize is the side of a check mark and oSize the side of a quota's token icon, both
     * scaled by scaleW.
     */
    public float checkSize, oSize;

    /**
     * cw and ch are the card width and height; startY is the distance from a card's y to its
     * heading text.
     */
    public float cw, ch, startY;

    /**
     * Card anchor points in base units, one per orderId: x is the card's horizontal centre and y
     * the point the card is hung from. The initializer runs per instance, so the constructor
     * scales a fresh copy each time; with scaleW 2, {284, 66} becomes {568, 132 + 56 = 188}.
     */
    public float[][] cpos = {
            {284, 66},
            {412, 66},
            {544, 56},
            {674, 30}
    };

    /**
     * Sparks in flight toward a card; each is obtained from moveSparkParticlePool and must be
     * freed back to it when removed from this list.
     */
    public Array<MoveSparkParticle> moveSparkParticles;

    /**
     * Reads atlas, w, scaleW, fontSizes and genFont from Dgm, so those must be ready before any
     * Objective is built.
     */
    public Objective() {
        ropeRegion = atlas.findRegion("Rope");
        ropeW = w;
        // Example: with w 1536 and a rope region 40 pixels tall, ropeH = (1536 / 768) * 40 = 80.
        ropeH = (ropeW / 768.0f) * ropeRegion.getRegionHeight();

        // A further downward shift of 28 base units, already scaled, applied to every anchor's y.
        float hmm = 28.0f * scaleW;
        for (int i = 0; i < cpos.length; i++) {
            cpos[i][0] *= scaleW;
            cpos[i][1] *= scaleW;

            // Added after the scaling so the shift is not scaled a second time.
            cpos[i][1] += hmm;
        }

        moveSparkParticles = new Array<>();

        orderRegion = atlas.findRegion("Captain Order");

        quotaGroups = new Array<>();

        targetFont = genFont(fontSizes.get("20"));
        font = genFont(fontSizes.get("30"));

        //sort comparator
        comparator = new Comparator<QuotaGroup>() {
            @Override
            public int compare(QuotaGroup t, QuotaGroup t1) {
                // Uses comparisons rather than subtracting ids, so very large or negative ids
                // cannot overflow and flip the order.
                return t.id < t1.id ? -1 : (t.id > t1.id ? 1 : 0);
            }
        };

        // Holds the three check-mark animation frames, loaded below as "Checkmark 0" to "Checkmark
        // 2".
        crossRegions = new TextureRegion[3];

        animateCheckmarks = new boolean[4];
        checkMarkIndices = new int[4];
        checkMarkTimers = new Timer[4];
        animatedUp = new boolean[4];
        checkScales = new float[4];
        // Timers are created once and only reset later; scales start at rest size 1.0.
        for (int i = 0; i < checkMarkTimers.length; i++) {
            checkMarkTimers[i] = new Timer();
            checkScales[i] = 1.0f;
        }

        for (int i = 0; i < crossRegions.length; i++)
            crossRegions[i] = atlas.findRegion("Checkmark " + i);

        // With scaleW 1, cw = 82 * 1.4 = 114.8, ch = 101 * 1.4 = 141.4 and startY = 28 * 1.4 =
        // 39.2; the 1.4 factor enlarges the card and its inner offset together.
        checkSize = 70.0f * scaleW;
        cw = 82.0f * scaleW * 1.4f;
        ch = 101.0f * scaleW * 1.4f;
        startY = 28.0f * scaleW * 1.4f;
        oSize = 50.0f * scaleW;
    }

    /**
     * Sorts groups by id, then numbers every quota from 0 in visiting order. Example: groups with
     * ids 3 (two quotas) and 1 (one quota) end up as id 1 with orderId 0, then id 3 with orderIds
     * 1 and 2.
     */
    public void sort() {
        quotaGroups.sort(comparator);

        //Set orderID
        int orderId = 0;
        // The counter runs across groups rather than restarting per group, so orderIds are unique
        // and continuous over all quotas.
        for (int g = 0; g < quotaGroups.size; g++) {
            for (int q = 0; q < quotaGroups.get(g).quotas.size; q++) {
                quotaGroups.get(g).quotas.get(q).orderId = orderId;
                orderId++;
            }
        }
    }

    /**
     * Matches group ids only, not quota ids; an empty list gives false.
     */
    public boolean contains(int id) {
        //search id
        for (int g = 0; g < quotaGroups.size; g++) {
            if (quotaGroups.get(g).id == id)
                return true;
        }

        return false;
    }

    /**
     * Clears play progress but keeps the quota set and its orderIds, so sort need not run again
     * after a reset.
     */
    public void reset() {
        // Freeing before clearing matters: the pool takes the particles from this list, and
        // clearing first would drop them without returning them.
        moveSparkParticlePool.free(moveSparkParticles);
        moveSparkParticles.clear();

        for (int g = 0; g < quotaGroups.size; g++) {
            for (int q = 0; q < quotaGroups.get(g).quotas.size; q++)
                quotaGroups.get(g).quotas.get(q).reset();
        }

        // Timers are left as they are; update resets a slot's timer whenever its quota completes,
        // before the timer is read.
        for (int i = 0; i < animateCheckmarks.length; i++) {
            animateCheckmarks[i] = false;
            checkMarkIndices[i] = 0;
            animatedUp[i] = false;
            checkScales[i] = 1.0f;
        }
    }

    /**
     * Call once per frame: it moves sparks, credits quotas when sparks arrive, starts a mark for
     * each newly completed quota and steps mark animations.
     */
    public void update(Tokens tokens) {
        for (int p = 0; p < moveSparkParticles.size; p++) {
            MoveSparkParticle particle = moveSparkParticles.get(p);

            // While a spark has not reached its card it leaves a small trail of sparkle around
            // itself; once moved() reports true it bursts once, credits its quota, then lingers
            // until clean().
            if (particle.moved()) {

                // arrived guards the one-time burst and credit, since a moved particle stays in
                // the list for several frames until clean() reports true.
                if (!particle.arrived) {
                    // The burst spreads over a random offset of up to boardHalfSize around the
                    // spark, with a size between a sixteenth-board-style half quarter and a half,
                    // larger than the in-flight trail.
                    particle.add(particle.x - boardQuarterSize + MathUtils.random(boardHalfSize),
                            particle.y - boardQuarterSize + MathUtils.random(boardHalfSize),
                            MathUtils.random(boardQuarterSize / 2, boardHalfSize));

                    particle.arrived = true;
                    // objectiveIndexCol and objectiveIndexRow are the group and quota indices
                    // stored when the spark was spawned, so the groups and quota lists must not be
                    // reordered or shrunk while sparks fly.
                    Quota quota = quotaGroups.get(particle.objectiveIndexCol).quotas.get(particle.objectiveIndexRow);

                    // A DESTROY quota whose tokenId is 1 receives the Tokens object along with the
                    // amount; every other quota gets only the amount.
                    if (quota.id == Quota.DESTROY && quota.tokenId == 1)
                        quota.addToQuota(particle.value, tokens);
                    else quota.addToQuota(particle.value);
                }

                if (particle.clean()) {
                    moveSparkParticles.removeValue(particle, false);
                    moveSparkParticlePool.free(particle);
                    // Stepping back after removeValue keeps the loop from skipping the element
                    // that shifted into this index.
                    p--;
                }
            } else {
                // In flight the trail size ranges from half of boardQuarterSize up to
                // boardQuarterSize, smaller than the arrival burst.
                particle.add(particle.x - boardQuarterSize + MathUtils.random(boardHalfSize),
                        particle.y - boardQuarterSize + MathUtils.random(boardHalfSize),
                        MathUtils.random(boardQuarterSize / 2, boardQuarterSize));
            }

            particle.update(tokens);
        }

        //Create cross mark
        for (int g = 0; g < quotaGroups.size; g++) {
            // Scans every quota for completion; the zero-state guard makes each slot's mark start,
            // and its sound play, only once until reset.
            for (int q = 0; q < quotaGroups.get(g).quotas.size; q++) {
                Quota quota = quotaGroups.get(g).quotas.get(q);

                if (quota.completed() && checkMarkIndices[quota.orderId] == 0) {
                    animateCheckmarks[quota.orderId] = true;
                    checkMarkIndices[quota.orderId] = 1;
                    // The timer restarts here so the first frame is held for elapsed(100L) before
                    // stepping to the next.
                    checkMarkTimers[quota.orderId].reset();

                    SoundManager.playSound("mission checked", 1.0f);
                }
            }
        }

        //Check mark animation
        for (int i = 0; i < animateCheckmarks.length; i++) {
            // Steps the frame from 1 to 2 to 3, one step each time the slot's timer has passed
            // elapsed(100L); the timer is not reset here, so it is up to elapsed to pace the
            // following steps.
            if (animateCheckmarks[i] && checkMarkIndices[i] < 3 && checkMarkTimers[i].elapsed(100L)) {
                checkMarkIndices[i]++;

                // The clamp keeps the state from passing 3 here, leaving 4 to be set only when the
                // pop ends.
                if (checkMarkIndices[i] > 3) checkMarkIndices[i] = 3;
            }

            // At frame 3 the mark grows by 0.05 per update to a clamped 1.5, then shrinks by 0.05
            // per update back to 1.0, about ten updates each way, and state 4 stops the scaling.
            if (checkMarkIndices[i] == 3) {
                if (!animatedUp[i]) {
                    checkScales[i] += 0.05f;

                    if (checkScales[i] > 1.5f) {
                        checkScales[i] = 1.5f;
                        animatedUp[i] = true;
                    }
                } else {
                    checkScales[i] -= 0.05f;

                    if (checkScales[i] < 1.0f) {
                        checkScales[i] = 1.0f;
                        // State 4 ends the pop; renderCheck clamps 4 to the last frame, so the
                        // finished mark keeps showing at scale 1.0.
                        checkMarkIndices[i] = 4;
                    }
                }
            }
        }
    }

    /**
     * Lays the cards out in a row instead of at cpos: card n sits at sx + n * sdx. Example: sx 10,
     * sdx 120 and orderId 2 give x = 250.
     */
    public void renderObjective(float sx, float sy, float sdx) {
        for (int g = 0; g < quotaGroups.size; g++) {
            for (int q = 0; q < quotaGroups.get(g).quotas.size; q++) {
                final Quota quota = quotaGroups.get(g).quotas.get(q);

                // Seven quota kinds share the token-count card; FINDP, SOLVEP and SCORE each draw
                // their own label lines; any other id draws nothing.
                switch (quota.id) {
                    case Quota.CLEAR:
                    case Quota.DROPI:
                    case Quota.DROPU:
                    case Quota.FINDI:
                    case Quota.FINDU:
                    case Quota.COMBINE:
                    case Quota.DESTROY: {
                        // The card is drawn twice at the same spot, first tinted black at 30%
                        // alpha, then untinted; the colour must be set back to white before the
                        // second draw or it, and everything drawn later with this batch, would
                        // stay tinted.
                        batch.setColor(0.0f, 0.0f, 0.0f, 0.3f);

                        float x = sx + quota.orderId * sdx;

                        // The negative Y scale flips the region about its centre origin, as in
                        // every draw in this class.
                        batch.draw(
                                orderRegion,             //textureRegion
                                x,                  //x
                                sy,                  //y
                                cw / 2.0f,                //originX
                                ch / 2.0f,                //originY
                                cw,                       //width
                                ch,                       //height
                                1.0f,                     //scaleX
                                -1.0f,                    //scaleY
                                0.0f);                    //rotation

                        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

                        batch.draw(
                                orderRegion,             //textureRegion
                                sx + quota.orderId * sdx,                  //x
                                sy,                  //y
                                cw / 2.0f,                //originX
                                ch / 2.0f,                //originY
                                cw,                       //width
                                ch,                       //height
                                1.0f,                     //scaleX
                                -1.0f,                    //scaleY
                                0.0f);                    //rotation

                        // Headings are dark red; the font is set back to white at the end of the
                        // case so later users of targetFont are not left tinted.
                        targetFont.setColor(colors.get("dark red"));

                        float ty = startY + sy;

                        // The layout from getGlyph is reused for every string in the case through
                        // setText and released with freeGlyph before the case ends.
                        GlyphLayout layout = getGlyph(targetFont, Quota.NAMES[quota.id]);

                        // Text is centred by moving half the card width in and half the text width
                        // back. Example: cw 114.8 and width 60 give x + 57.4 - 30 = x + 27.4.
                        targetFont.draw(batch, Quota.NAMES[quota.id], x + cw / 2.0f - layout.width / 2.0f, ty);

                        // Each following row sits 1.2 line heights below the one before.
                        ty = ty + targetFont.getLineHeight() * 1.2f;

                        // Centres the oSize-wide icon horizontally within the card.
                        float ox = cw / 2.0f - oSize / 2.0f;

                        // For DESTROY quotas with a background region, that region goes under the
                        // token icon at the same position and size.
                        if (quota.id == Quota.DESTROY && quota.backgroundTokenRegion != null)
                            batch.draw(quota.backgroundTokenRegion,  //textureRegion
                                    x + ox,    //x
                                    ty,        //y
                                    oSize / 2.0f,        //originX
                                    oSize / 2.0f,        //originY
                                    oSize,               //width
                                    oSize,               //height
                                    1.0f,              //scaleX
                                    -1.0f,             //scaleY
                                    0.0f);             //rotation

                        batch.draw(quota.tokenRegion,                  //textureRegion
                                x + ox,                    //x
                                ty,         //y
                                oSize / 2.0f,                  //originX
                                oSize / 2.0f,                  //originY
                                oSize,             //width
                                oSize,             //height
                                1.0f,              //scaleX
                                -1.0f,             //scaleY
                                0.0f);             //rotation

                        // The remaining count shows only while the quota is unfinished; once it is
                        // complete the check mark takes its place.
                        if (!quota.completed()) {
                            final String text = quota.text;

                            layout.setText(font, text);
                            font.setColor(colors.get("dark red"));

                            // Four dark-red copies of the text, nudged left, right, up and down by
                            // this offset, make an outline behind the white copy drawn last.
                            float offset = 2.0f * scaleW;

                            float bx = x + cw / 2.0f - layout.width / 2.0f;
                            // Places the count over the lower part of the icon: one icon height
                            // below the row's y, raised by half the text height.
                            float by = ty + oSize - layout.height / 2.0f;

                            //Shadow
                            font.draw(batch, text, bx - offset, by);
                            font.draw(batch, text, bx + offset, by);
                            font.draw(batch, text, bx, by - offset);
                            font.draw(batch, text, bx, by + offset);

                            font.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                            font.draw(batch, text, bx, by);

                            font.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                        }

                        targetFont.setColor(1.0f, 1.0f, 1.0f, 1.0f);

                        freeGlyph(layout);
                    }
                    break;
                    // FINDP cards show the target text over the fixed lines "pairs of" and
                    // "tokens", each 1.2 line heights lower.
                    case Quota.FINDP: {
                        batch.setColor(0.0f, 0.0f, 0.0f, 0.3f);

                        float x = sx + quota.orderId * sdx;

                        batch.draw(
                                orderRegion,             //textureRegion
                                x,                  //x
                                sy,                  //y
                                cw / 2.0f,                //originX
                                ch / 2.0f,                //originY
                                cw,                       //width
                                ch,                       //height
                                1.0f,                     //scaleX
                                -1.0f,                    //scaleY
                                0.0f);                    //rotation

                        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

                        batch.draw(
                                orderRegion,             //textureRegion
                                sx + quota.orderId * sdx,                  //x
                                sy,                  //y
                                cw / 2.0f,                //originX
                                ch / 2.0f,                //originY
                                cw,                       //width
                                ch,                       //height
                                1.0f,                     //scaleX
                                -1.0f,                    //scaleY
                                0.0f);                    //rotation

                        targetFont.setColor(colors.get("dark red"));

                        float ty = startY + sy;

                        GlyphLayout layout = getGlyph(targetFont, Quota.NAMES[quota.id]);

                        targetFont.draw(batch, Quota.NAMES[quota.id], x + cw / 2.0f - layout.width / 2.0f, ty);

                        ty = ty + targetFont.getLineHeight() * 1.2f;

                        // The layout is re-measured before each string so each line is centred on
                        // its own width.
                        layout.setText(targetFont, quota.text);
                        targetFont.draw(batch, quota.text, x + cw / 2.0f - layout.width / 2.0f, ty);

                        layout.setText(targetFont, "pairs of");
                        targetFont.draw(batch, "pairs of", x + cw / 2.0f - layout.width / 2.0f, ty + targetFont.getLineHeight() * 1.2f);

                        layout.setText(targetFont, "tokens");
                        targetFont.draw(batch, "tokens", x + cw / 2.0f - layout.width / 2.0f, ty + targetFont.getLineHeight() * 2.4f);

                        targetFont.setColor(1.0f, 1.0f, 1.0f, 1.0f);

                        freeGlyph(layout);
                    }
                    break;
                    // SOLVEP cards carry only the fixed words "the" and "puzzle" under the
                    // heading, with no quota text.
                    case Quota.SOLVEP: {
                        batch.setColor(0.0f, 0.0f, 0.0f, 0.3f);

                        float x = sx + quota.orderId * sdx;

                        batch.draw(
                                orderRegion,             //textureRegion
                                x,                  //x
                                sy,                  //y
                                cw / 2.0f,                //originX
                                ch / 2.0f,                //originY
                                cw,                       //width
                                ch,                       //height
                                1.0f,                     //scaleX
                                -1.0f,                    //scaleY
                                0.0f);                    //rotation

                        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

                        batch.draw(
                                orderRegion,             //textureRegion
                                sx + quota.orderId * sdx,                  //x
                                sy,                  //y
                                cw / 2.0f,                //originX
                                ch / 2.0f,                //originY
                                cw,                       //width
                                ch,                       //height
                                1.0f,                     //scaleX
                                -1.0f,                    //scaleY
                                0.0f);                    //rotation

                        targetFont.setColor(colors.get("dark red"));

                        float ty = startY + sy;

                        GlyphLayout layout = getGlyph(targetFont, Quota.NAMES[quota.id]);

                        targetFont.draw(batch, Quota.NAMES[quota.id], x + cw / 2.0f - layout.width / 2.0f, ty);

                        ty = ty + targetFont.getLineHeight() * 1.2f;

                        layout.setText(targetFont, "the");
                        targetFont.draw(batch, "the", x + cw / 2.0f - layout.width / 2.0f, ty);

                        layout.setText(targetFont, "puzzle");
                        targetFont.draw(batch, "puzzle", x + cw / 2.0f - layout.width / 2.0f, ty + targetFont.getLineHeight() * 1.2f);

                        targetFont.setColor(1.0f, 1.0f, 1.0f, 1.0f);

                        freeGlyph(layout);
                    }
                    break;
                    // SCORE cards show the target text with "points" on the line below.
                    case Quota.SCORE: {
                        batch.setColor(0.0f, 0.0f, 0.0f, 0.3f);

                        float x = sx + quota.orderId * sdx;

                        batch.draw(
                                orderRegion,             //textureRegion
                                x,                  //x
                                sy,                  //y
                                cw / 2.0f,                //originX
                                ch / 2.0f,                //originY
                                cw,                       //width
                                ch,                       //height
                                1.0f,                     //scaleX
                                -1.0f,                    //scaleY
                                0.0f);                    //rotation

                        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

                        batch.draw(
                                orderRegion,             //textureRegion
                                sx + quota.orderId * sdx,                  //x
                                sy,                  //y
                                cw / 2.0f,                //originX
                                ch / 2.0f,                //originY
                                cw,                       //width
                                ch,                       //height
                                1.0f,                     //scaleX
                                -1.0f,                    //scaleY
                                0.0f);                    //rotation

                        targetFont.setColor(colors.get("dark red"));

                        float ty = startY + sy;

                        GlyphLayout layout = getGlyph(targetFont, Quota.NAMES[quota.id]);

                        targetFont.draw(batch, Quota.NAMES[quota.id], x + cw / 2.0f - layout.width / 2.0f, ty);

                        ty = ty + targetFont.getLineHeight() * 1.2f;

                        layout.setText(targetFont, quota.text);
                        targetFont.draw(batch, quota.text, x + cw / 2.0f - layout.width / 2.0f, ty);

                        layout.setText(targetFont, "points");
                        targetFont.draw(batch, "points", x + cw / 2.0f - layout.width / 2.0f, ty + targetFont.getLineHeight() * 1.2f);

                        targetFont.setColor(1.0f, 1.0f, 1.0f, 1.0f);

                        freeGlyph(layout);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Same card drawing as the row version, but each card is placed from its cpos anchor, which is
     * the layout render uses.
     */
    public void renderObjective() {
        for (int g = 0; g < quotaGroups.size; g++) {
            for (int q = 0; q < quotaGroups.get(g).quotas.size; q++) {
                final Quota quota = quotaGroups.get(g).quotas.get(q);

                // Centres the card on the anchor's x and raises it 24 base units times 1.4 above
                // the anchor's y. Example with scaleW 1 and anchor {284, 94}: sx = 284 - 57.4 =
                // 226.6, sy = 94 - 33.6 = 60.4.
                float sx = cpos[quota.orderId][0] - cw / 2.0f;
                float sy = cpos[quota.orderId][1] - 24.0f * scaleW * 1.4f;

                // Each case below matches its twin in the row version except that sx takes the
                // place of x.
                switch (quota.id) {
                    case Quota.CLEAR:
                    case Quota.DROPI:
                    case Quota.DROPU:
                    case Quota.FINDI:
                    case Quota.FINDU:
                    case Quota.COMBINE:
                    case Quota.DESTROY: {
                        batch.setColor(0.0f, 0.0f, 0.0f, 0.3f);

                        batch.draw(
                                orderRegion,             //textureRegion
                                sx,                  //x
                                sy,                  //y
                                cw / 2.0f,                //originX
                                ch / 2.0f,                //originY
                                cw,                       //width
                                ch,                       //height
                                1.0f,                     //scaleX
                                -1.0f,                    //scaleY
                                0.0f);                    //rotation

                        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

                        batch.draw(
                                orderRegion,             //textureRegion
                                sx,                  //x
                                sy,                  //y
                                cw / 2.0f,                //originX
                                ch / 2.0f,                //originY
                                cw,                       //width
                                ch,                       //height
                                1.0f,                     //scaleX
                                -1.0f,                    //scaleY
                                0.0f);                    //rotation

                        targetFont.setColor(colors.get("dark red"));

                        float ty = startY + sy;

                        GlyphLayout layout = getGlyph(targetFont, Quota.NAMES[quota.id]);

                        targetFont.draw(batch, Quota.NAMES[quota.id], sx + cw / 2.0f - layout.width / 2.0f, ty);

                        ty = ty + targetFont.getLineHeight() * 1.2f;

                        float ox = cw / 2.0f - oSize / 2.0f;

                        // Only DESTROY quotas with a background region get this extra layer
                        // beneath the token icon.
                        if (quota.id == Quota.DESTROY && quota.backgroundTokenRegion != null)
                            batch.draw(quota.backgroundTokenRegion,  //textureRegion
                                    sx + ox,    //x
                                    ty,        //y
                                    oSize / 2.0f,        //originX
                                    oSize / 2.0f,        //originY
                                    oSize,               //width
                                    oSize,               //height
                                    1.0f,              //scaleX
                                    -1.0f,             //scaleY
                                    0.0f);             //rotation


                        batch.draw(quota.tokenRegion,                  //textureRegion
                                sx + ox,                    //x
                                ty,         //y
                                oSize / 2.0f,                  //originX
                                oSize / 2.0f,                  //originY
                                oSize,             //width
                                oSize,             //height
                                1.0f,              //scaleX
                                -1.0f,             //scaleY
                                0.0f);             //rotation

                        // Skipped once the quota completes, leaving room for the check mark drawn
                        // by renderCheck.
                        if (!quota.completed()) {
                            final String text = quota.text;

                            layout.setText(font, text);
                            font.setColor(colors.get("dark red"));

                            float offset = 2.0f * scaleW;

                            float bx = sx + cw / 2.0f - layout.width / 2.0f;
                            float by = ty + oSize - layout.height / 2.0f;

                            //Shadow
                            font.draw(batch, text, bx - offset, by);
                            font.draw(batch, text, bx + offset, by);
                            font.draw(batch, text, bx, by - offset);
                            font.draw(batch, text, bx, by + offset);

                            font.setColor(1.0f, 1.0f, 1.0f, 1.0f);

                            font.draw(batch, text, bx, by);

                            font.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                        }

                        targetFont.setColor(1.0f, 1.0f, 1.0f, 1.0f);

                        freeGlyph(layout);
                    }
                    break;
                    // The FINDP card's text lines sit at 0, 1.2 and 2.4 line heights below the
                    // first row.
                    case Quota.FINDP: {
                        batch.setColor(0.0f, 0.0f, 0.0f, 0.3f);

                        batch.draw(
                                orderRegion,             //textureRegion
                                sx,                  //x
                                sy,                  //y
                                cw / 2.0f,                //originX
                                ch / 2.0f,                //originY
                                cw,                       //width
                                ch,                       //height
                                1.0f,                     //scaleX
                                -1.0f,                    //scaleY
                                0.0f);                    //rotation

                        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

                        batch.draw(
                                orderRegion,             //textureRegion
                                sx,                  //x
                                sy,                  //y
                                cw / 2.0f,                //originX
                                ch / 2.0f,                //originY
                                cw,                       //width
                                ch,                       //height
                                1.0f,                     //scaleX
                                -1.0f,                    //scaleY
                                0.0f);                    //rotation

                        targetFont.setColor(colors.get("dark red"));

                        float ty = startY + sy;

                        GlyphLayout layout = getGlyph(targetFont, Quota.NAMES[quota.id]);

                        targetFont.draw(batch, Quota.NAMES[quota.id], sx + cw / 2.0f - layout.width / 2.0f, ty);

                        ty = ty + targetFont.getLineHeight() * 1.2f;

                        layout.setText(targetFont, quota.text);
                        targetFont.draw(batch, quota.text, sx + cw / 2.0f - layout.width / 2.0f, ty);

                        layout.setText(targetFont, "pairs of");
                        targetFont.draw(batch, "pairs of", sx + cw / 2.0f - layout.width / 2.0f, ty + targetFont.getLineHeight() * 1.2f);

                        layout.setText(targetFont, "tokens");
                        targetFont.draw(batch, "tokens", sx + cw / 2.0f - layout.width / 2.0f, ty + targetFont.getLineHeight() * 2.4f);

                        targetFont.setColor(1.0f, 1.0f, 1.0f, 1.0f);

                        freeGlyph(layout);
                    }
                    break;
                    // SOLVEP needs no numbers; its quota is credited by updateSolvePQuota.
                    case Quota.SOLVEP: {
                        batch.setColor(0.0f, 0.0f, 0.0f, 0.3f);

                        batch.draw(
                                orderRegion,             //textureRegion
                                sx,                  //x
                                sy,                  //y
                                cw / 2.0f,                //originX
                                ch / 2.0f,                //originY
                                cw,                       //width
                                ch,                       //height
                                1.0f,                     //scaleX
                                -1.0f,                    //scaleY
                                0.0f);                    //rotation

                        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

                        batch.draw(
                                orderRegion,             //textureRegion
                                sx,                  //x
                                sy,                  //y
                                cw / 2.0f,                //originX
                                ch / 2.0f,                //originY
                                cw,                       //width
                                ch,                       //height
                                1.0f,                     //scaleX
                                -1.0f,                    //scaleY
                                0.0f);                    //rotation

                        targetFont.setColor(colors.get("dark red"));

                        float ty = startY + sy;

                        GlyphLayout layout = getGlyph(targetFont, Quota.NAMES[quota.id]);

                        targetFont.draw(batch, Quota.NAMES[quota.id], sx + cw / 2.0f - layout.width / 2.0f, ty);

                        ty = ty + targetFont.getLineHeight() * 1.2f;

                        layout.setText(targetFont, "the");
                        targetFont.draw(batch, "the", sx + cw / 2.0f - layout.width / 2.0f, ty);

                        layout.setText(targetFont, "puzzle");
                        targetFont.draw(batch, "puzzle", sx + cw / 2.0f - layout.width / 2.0f, ty + targetFont.getLineHeight() * 1.2f);

                        targetFont.setColor(1.0f, 1.0f, 1.0f, 1.0f);

                        freeGlyph(layout);
                    }
                    break;
                    // The SCORE target text comes from quota.text, with a fixed "points" label
                    // under it.
                    case Quota.SCORE: {
                        batch.setColor(0.0f, 0.0f, 0.0f, 0.3f);

                        batch.draw(
                                orderRegion,             //textureRegion
                                sx,                  //x
                                sy,                  //y
                                cw / 2.0f,                //originX
                                ch / 2.0f,                //originY
                                cw,                       //width
                                ch,                       //height
                                1.0f,                     //scaleX
                                -1.0f,                    //scaleY
                                0.0f);                    //rotation

                        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

                        batch.draw(
                                orderRegion,             //textureRegion
                                sx,                  //x
                                sy,                  //y
                                cw / 2.0f,                //originX
                                ch / 2.0f,                //originY
                                cw,                       //width
                                ch,                       //height
                                1.0f,                     //scaleX
                                -1.0f,                    //scaleY
                                0.0f);                    //rotation

                        targetFont.setColor(colors.get("dark red"));

                        float ty = startY + sy;

                        GlyphLayout layout = getGlyph(targetFont, Quota.NAMES[quota.id]);

                        targetFont.draw(batch, Quota.NAMES[quota.id], sx + cw / 2.0f - layout.width / 2.0f, ty);

                        ty = ty + targetFont.getLineHeight() * 1.2f;

                        layout.setText(targetFont, quota.text);
                        targetFont.draw(batch, quota.text, sx + cw / 2.0f - layout.width / 2.0f, ty);

                        layout.setText(targetFont, "points");
                        targetFont.draw(batch, "points", sx + cw / 2.0f - layout.width / 2.0f, ty + targetFont.getLineHeight() * 1.2f);

                        targetFont.setColor(1.0f, 1.0f, 1.0f, 1.0f);

                        freeGlyph(layout);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Draws in layers: the rope, hung near the top of the screen, then the cards, then sparks
     * above the cards, then check marks on top of everything.
     */
    public void render() {
        //Draw rope
        batch.draw(ropeRegion, 0.0f, 4.0f * scaleW + 48.0f * scaleW / 2.0f, ropeW / 2.0f, ropeH / 2.0f, ropeW, ropeH, 1.0f, -1.0f, 0.0f);

        renderObjective();

        //Draw particle
        for (int p = 0; p < moveSparkParticles.size; p++)
            moveSparkParticles.get(p).render();

        renderCheck();
    }

    /**
     * Draws a mark for every slot whose state is above 0; slot i is the card with orderId i,
     * placed from the same cpos anchors as renderObjective().
     */
    public void renderCheck() {
        for (int i = 0; i < animateCheckmarks.length; i++) {
            if (checkMarkIndices[i] > 0) {
                // States 1 to 3 map to frames 0 to 2, and the finished state 4 is clamped to frame
                // 2.
                int index = checkMarkIndices[i] - 1;

                if (index > 2) index = 2;

                // Centres the mark on the anchor's x and sets it flush with the card's bottom
                // edge: card sy + ch - checkSize, where card sy is the anchor's y less 24 base
                // units times 1.4.
                float sx = cpos[i][0];
                float sy = cpos[i][1];
                sx -= checkSize / 2.0f;
                sy += ch - checkSize - 24.0f * scaleW * 1.4f;

                // The scale is applied about the mark's centre, so the pop grows it in place; the
                // negated Y scale keeps it flipped like the cards.
                batch.draw(crossRegions[index], sx, sy, checkSize / 2.0f, checkSize / 2.0f, checkSize, checkSize, checkScales[i], -checkScales[i], 0.0f);
            }
        }
    }

    /**
     * Row counterpart of renderCheck(): slot i is placed at sx + i * sdx, centred in the card
     * horizontally and flush with its bottom edge.
     */
    public void renderCheck(float sx, float sy, float sdx) {
        for (int i = 0; i < animateCheckmarks.length; i++) {
            if (checkMarkIndices[i] > 0) {
                int index = checkMarkIndices[i] - 1;

                if (index > 2) index = 2;

                float x = sx + i * sdx;
                float y = sy;
                x += cw / 2.0f - checkSize / 2.0f;
                y += ch - checkSize;

                batch.draw(crossRegions[index], x, y, checkSize / 2.0f, checkSize / 2.0f, checkSize, checkSize, checkScales[i], -checkScales[i], 0.0f);
            }
        }
    }

    /**
     * Adds the value straight to the first unfinished SCORE quota, with no spark; the position and
     * Tokens arguments are not read.
     */
    public void updateScoreQuota(int value, float x, float y, Tokens tokens) {
        for (int g = 0; g < quotaGroups.size; g++) {
            for (int q = 0; q < quotaGroups.get(g).quotas.size; q++) {
                Quota quota = quotaGroups.get(g).quotas.get(q);

                if (quota.id == Quota.SCORE && !quota.completed()) {
                    quota.addToQuota(value);
                    return;
                }
            }
        }
    }

    /**
     * Spawns one spark toward the first unfinished CLEAR quota whose tokenId matches the cleared
     * token; nothing is credited until the spark arrives in update.
     */
    public void updateClearQuota(int tid, int type, float x, float y, Tokens tokens) {
        for (int g = 0; g < quotaGroups.size; g++) {
            for (int q = 0; q < quotaGroups.get(g).quotas.size; q++) {
                Quota quota = quotaGroups.get(g).quotas.get(q);

                boolean search = false;
                if (quota.id == Quota.CLEAR && !quota.completed()) {
                    // Token id 21 matches a quota with tokenId 21 whatever the type.
                    if (tid == 0 + 21) {
                        if (quota.tokenId == 21) search = true;
                    } else {
                        //check group
                        if (type == 0 && quota.tokenId == tid) search = true;
                        // Other tokens map to a quota tokenId by type: type 0 keeps tid, type 1
                        // adds 7, type 2 adds 14. Example: tid 2 with type 1 matches tokenId 9.
                        if (type == 1 && quota.tokenId == tid + 7) search = true;
                        if (type == 2 && quota.tokenId == tid + 14) search = true;
                    }
                }

                if (search) {
                    // Every field the flight and the later credit rely on is set on the pooled
                    // particle before it joins the list.
                    MoveSparkParticle particle = moveSparkParticlePool.obtain(MoveSparkParticle.class);

                    particle.objectiveIndexCol = g;
                    particle.objectiveIndexRow = q;

                    particle.value = 1;

                    // Starts the spark offset by boardHalfSize on each axis from the given x and
                    // y.
                    particle.setPosition(x + boardHalfSize, y + boardHalfSize);

                    // Aims at the card's centre: the anchor's x, and the anchor's y plus half the
                    // card height.
                    particle.setDestination(cpos[quota.orderId][0], cpos[quota.orderId][1] + ch / 2.0f);

                    moveSparkParticles.add(particle);
                    // Returning after the first match means one event feeds at most one quota.
                    return;
                }
            }
        }
    }

    /**
     * Sends a one-point spark to the first unfinished DROPI quota with the given tokenId; if none
     * matches, nothing happens.
     */
    public void updateDropiQuota(int tid, float x, float y, Tokens tokens) {
        for (int g = 0; g < quotaGroups.size; g++) {
            for (int q = 0; q < quotaGroups.get(g).quotas.size; q++) {
                Quota quota = quotaGroups.get(g).quotas.get(q);

                if (quota.id == Quota.DROPI && quota.tokenId == tid && !quota.completed()) {
                    MoveSparkParticle particle = moveSparkParticlePool.obtain(MoveSparkParticle.class);

                    particle.objectiveIndexCol = g;
                    particle.objectiveIndexRow = q;

                    particle.value = 1;

                    particle.setPosition(x + boardHalfSize, y + boardHalfSize);

                    particle.setDestination(cpos[quota.orderId][0], cpos[quota.orderId][1] + ch / 2.0f);

                    moveSparkParticles.add(particle);

                    return;
                }
            }
        }
    }

    /**
     * Same as updateDropiQuota for DROPU quotas.
     */
    public void updateDropuQuota(int tid, float x, float y, Tokens tokens) {
        for (int g = 0; g < quotaGroups.size; g++) {
            for (int q = 0; q < quotaGroups.get(g).quotas.size; q++) {
                Quota quota = quotaGroups.get(g).quotas.get(q);

                if (quota.id == Quota.DROPU && quota.tokenId == tid && !quota.completed()) {
                    MoveSparkParticle particle = moveSparkParticlePool.obtain(MoveSparkParticle.class);

                    particle.objectiveIndexCol = g;
                    particle.objectiveIndexRow = q;

                    particle.value = 1;

                    particle.setPosition(x + boardHalfSize, y + boardHalfSize);

                    particle.setDestination(cpos[quota.orderId][0], cpos[quota.orderId][1] + ch / 2.0f);

                    moveSparkParticles.add(particle);

                    return;
                }
            }
        }
    }

    /**
     * The quota is credited when the spark lands; update then passes Tokens along only when this
     * DESTROY quota's tokenId is 1.
     */
    public void updateDestroyQuota(int tid, float x, float y, Tokens tokens) {
        for (int g = 0; g < quotaGroups.size; g++) {
            for (int q = 0; q < quotaGroups.get(g).quotas.size; q++) {
                Quota quota = quotaGroups.get(g).quotas.get(q);

                if (quota.id == Quota.DESTROY && quota.tokenId == tid && !quota.completed()) {
                    MoveSparkParticle particle = moveSparkParticlePool.obtain(MoveSparkParticle.class);

                    particle.objectiveIndexCol = g;
                    particle.objectiveIndexRow = q;

                    particle.value = 1;

                    particle.setPosition(x + boardHalfSize, y + boardHalfSize);

                    particle.setDestination(cpos[quota.orderId][0], cpos[quota.orderId][1] + ch / 2.0f);

                    moveSparkParticles.add(particle);

                    return;
                }
            }
        }
    }

    /**
     * Sends a one-point spark to the first unfinished FINDI quota with the given tokenId.
     */
    public void updateFindIQuota(int tid, float x, float y, Tokens tokens) {
        for (int g = 0; g < quotaGroups.size; g++) {
            for (int q = 0; q < quotaGroups.get(g).quotas.size; q++) {
                Quota quota = quotaGroups.get(g).quotas.get(q);

                if (quota.id == Quota.FINDI && quota.tokenId == tid && !quota.completed()) {
                    MoveSparkParticle particle = moveSparkParticlePool.obtain(MoveSparkParticle.class);

                    particle.objectiveIndexCol = g;
                    particle.objectiveIndexRow = q;

                    particle.value = 1;

                    particle.setPosition(x + boardHalfSize, y + boardHalfSize);

                    particle.setDestination(cpos[quota.orderId][0], cpos[quota.orderId][1] + ch / 2.0f);

                    moveSparkParticles.add(particle);

                    return;
                }
            }
        }
    }

    /**
     * Same as updateFindIQuota for FINDU quotas.
     */
    public void updateFindUQuota(int tid, float x, float y, Tokens tokens) {
        for (int g = 0; g < quotaGroups.size; g++) {
            for (int q = 0; q < quotaGroups.get(g).quotas.size; q++) {
                Quota quota = quotaGroups.get(g).quotas.get(q);

                if (quota.id == Quota.FINDU && quota.tokenId == tid && !quota.completed()) {
                    MoveSparkParticle particle = moveSparkParticlePool.obtain(MoveSparkParticle.class);

                    particle.objectiveIndexCol = g;
                    particle.objectiveIndexRow = q;

                    particle.value = 1;

                    particle.setPosition(x + boardHalfSize, y + boardHalfSize);

                    particle.setDestination(cpos[quota.orderId][0], cpos[quota.orderId][1] + ch / 2.0f);

                    moveSparkParticles.add(particle);

                    return;
                }
            }
        }
    }

    /**
     * Matches the first unfinished FINDP quota with no token check, and the spark carries the
     * given value rather than 1; level is not read.
     */
    public void updateFindPQuota(float x, float y, Level level, int value) {
        for (int g = 0; g < quotaGroups.size; g++) {
            for (int q = 0; q < quotaGroups.get(g).quotas.size; q++) {
                Quota quota = quotaGroups.get(g).quotas.get(q);

                if (quota.id == Quota.FINDP && !quota.completed()) {
                    MoveSparkParticle particle = moveSparkParticlePool.obtain(MoveSparkParticle.class);

                    particle.objectiveIndexCol = g;
                    particle.objectiveIndexRow = q;

                    // This value is what update adds to the quota when the spark arrives.
                    particle.value = value;

                    particle.setPosition(x + boardHalfSize, y + boardHalfSize);

                    particle.setDestination(cpos[quota.orderId][0], cpos[quota.orderId][1] + ch / 2.0f);

                    moveSparkParticles.add(particle);

                    return;
                }
            }
        }
    }

    /**
     * Credits one at once to the first unfinished SOLVEP quota, with no spark; level is not read.
     */
    public void updateSolvePQuota(Level level) {
        for (int g = 0; g < quotaGroups.size; g++) {
            for (int q = 0; q < quotaGroups.get(g).quotas.size; q++) {
                Quota quota = quotaGroups.get(g).quotas.get(q);

                if (quota.id == Quota.SOLVEP && !quota.completed()) {
                    quota.addToQuota(1);
                    return;
                }
            }
        }
    }

    /**
     * True only when no quota is unfinished, so a list with no groups or no quotas also counts as
     * finished.
     */
    public boolean finished() {
        for (int g = 0; g < quotaGroups.size; g++) {
            for (int q = 0; q < quotaGroups.get(g).quotas.size; q++) {
                if (!quotaGroups.get(g).quotas.get(q).completed())
                    return false;
            }
        }

        return true;
    }
}
