/*
 * Draws and animates a level's header: a score counter, a gauge, a progress bar made of a start
 * segment plus cropped extension segments, and three star groups of one, two and three stars
 * placed at 30%, 70% and 90% of the bar. setMaxScore sets the thresholds, the step size and
 * scoreText that update and render rely on, and resets score, bar and stars. addScore changes the
 * level score at once, while each update call steps the displayed lastScore toward it, fills the
 * bar through setProgress and starts a group's fill animation when its threshold is reached,
 * counting it in the shared static stars. Rendering, atlas, fonts, player and level all come from
 * Dgm's static state.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.text.NumberFormat;

public class Header {
	/**
	 * Fractions of the level's max score at which the one-, two- and three-star groups fill; also
	 * their positions along the progress bar.
	 */
	public static final float[] STARS = {0.30f, 0.70f, 0.90f};
	/**
	 * Stars earned in the current level, shared statically; zeroed by setMaxScore and raised once
	 * per group in update.
	 */
	public static int stars = 0;
	
	public float headerH = 42 * Dgm.scaleW;
	public TextureRegion scoreBarShadowRegion;
	public float scoreBarShadowRegionH;
	
	public TextureRegion scoreCounterRegion;
	public float scoreCounterRegionWidth;
	
	public float scoreGaugeStartX;
	public TextureRegion scoreGaugeStartRegion;
	public float scoreGaugeStartRegionWidth;
	
	public TextureRegion scoreGaugeExtentionRegion;
	public float scoreGaugeExtentionX;
	public float scoreGaugeExtentionRegionWidth;
	
	public TextureRegion progressBarStartRegion;
	public float progressBarStartRegionWidth;
	public float progressBarStartX;
	public float progressBarH;
	public float progressBarY;
	public TextureRegion progressBarExtentionRegion;
	public TextureRegion[] progressBarExtentionRegions;
	public float maxProgress;
	public float maxProgressStart;
	public float progressBarExtentionRegionWidth;
	public float maxProgressExtention;
	
	/**
	 * Per-segment drawn width and right texture coordinate; index 0 is the start region, index i
	 * is extension region i-1.
	 */
	public float[] progressWidths;
	public float[] progressU2s;
	public int progressIndex;
	public float regionV;
	public float regionV2;
	public float startU;
	public float startU2;
	public float extentionU;
	public float extentionU2;
	/**
	 * Bar span, in pixels from progressBarStartX, of the segment now filling: it runs from start
	 * to end and divider is its full width.
	 */
	public float start;
	public float divider;
	public float end;
	public BitmapFont scoreFont;	
	public float scoreTextX;
	public float scoreTextY;
	public String scoreText;
	/**
	 * Score shown on the bar, stepped toward the real level score by update so the bar fills
	 * gradually.
	 */
	public int lastScore;
	
	private static final int STAR_EMPTY = 0;
	private static final int STAR = 1;
	public TextureRegion[] starRegions;
	public float starW;
	public float starH;
	public ScoreStarGroup[] scoreStarGroups;
	
	public float scoreTitleX;
	public float scoreTitleY;
	public BitmapFont scoreTitleFont;
	
	public int maxScore;
	/**
	 * Per-update step for lastScore, a hundredth of maxScore; with maxScore below 100 it is 0 and
	 * the bar does not advance.
	 */
	public int scoreIteration;
	public GlyphLayout scoreTextBounds = new GlyphLayout();
	
	public Header() {
		// setup texture region
		scoreBarShadowRegion = Dgm.atlas.findRegion("Score Bar Shadow");
		scoreBarShadowRegionH = 14 * Dgm.scaleW;
		scoreCounterRegion = Dgm.atlas.findRegion("Score Counter");
		scoreCounterRegionWidth = scoreCounterRegion.getRegionWidth() * Dgm.scaleW;
		scoreGaugeStartX = 237 * Dgm.scaleW;
		scoreGaugeStartRegion = Dgm.atlas.findRegion("Score Gauge Start");
		scoreGaugeStartRegionWidth = scoreGaugeStartRegion.getRegionWidth() * Dgm.scaleW;
		scoreGaugeExtentionRegion = Dgm.atlas.findRegion("Score Gauge Ext");
		// The extension stretches from the end of the gauge start to the right screen edge.
		scoreGaugeExtentionX = scoreGaugeStartX + scoreGaugeStartRegionWidth;
		scoreGaugeExtentionRegionWidth = Dgm.w - (scoreGaugeStartX + scoreGaugeStartRegionWidth);
		progressBarStartRegion = Dgm.atlas.findRegion("Progress Bar Start");
		progressBarStartRegionWidth = progressBarStartRegion.getRegionWidth() * Dgm.scaleW;
		progressBarStartX = scoreGaugeStartX + (78 * Dgm.scaleW);
		progressBarH = 16 * Dgm.scaleW;
		progressBarY = 13 * Dgm.scaleW;
		progressBarExtentionRegion = Dgm.atlas.findRegion("Progress Bar Extention");
		progressBarExtentionRegionWidth = progressBarExtentionRegion.getRegionWidth() * Dgm.scaleW;
			
		maxProgress = Dgm.w - progressBarStartX;
		// Dividing by maxProgress and multiplying back gives the scaled region width, so the start
		// segment and each extension segment span one region width.
		maxProgressStart = progressBarStartRegionWidth / maxProgress * maxProgress;
		maxProgressExtention = progressBarExtentionRegionWidth / maxProgress * maxProgress;
		
		// Counts the segments needed to cover maxProgress: one start segment, then extension
		// segments, the last possibly overhanging. Example: maxProgress 300, start 40, extension
		// 20 gives 1 + 13 = 14 segments.
		progressIndex = 0;
		float progress = 0;
		while (progress < maxProgress) {
			if (progressIndex <= 0) progress += maxProgressStart;
			else progress += maxProgressExtention;
			progressIndex++;
		}
		
		progressWidths = new float[progressIndex];
		progressU2s = new float[progressIndex];
		// Each extension segment gets its own copy of the region so its texture coordinates can be
		// cropped independently.
		progressBarExtentionRegions = new TextureRegion[progressIndex - 1];
		for (int i = 0; i < progressBarExtentionRegions.length; i++)
			progressBarExtentionRegions[i] = new TextureRegion(progressBarExtentionRegion);
		// The index is reused after counting; setProgress starts filling at the start segment.
		progressIndex = 0;
		
		regionV = progressBarStartRegion.getV();
		regionV2 = progressBarStartRegion.getV2();
		startU = progressBarStartRegion.getU();
		startU2 = progressBarStartRegion.getU2();
		extentionU = progressBarExtentionRegion.getU();
		extentionU2 = progressBarExtentionRegion.getU2();
		start = 0;
		divider = maxProgressStart;
		end = maxProgressStart;
		
		scoreFont = Dgm.genFont(Dgm.fontSizes.get("26"));		
		scoreTextX = 237 * Dgm.scaleW;
		scoreTextY = 10 * Dgm.scaleW;
		
		starRegions = new TextureRegion[2];
		starRegions[STAR_EMPTY] = Dgm.atlas.findRegion("Star-Empty");
		starRegions[STAR] = Dgm.atlas.findRegion("Star");
		starW = 29 * Dgm.scaleW;
		starH = 30 * Dgm.scaleW;
		
		scoreStarGroups = new ScoreStarGroup[3];
		for (int i = 0; i < scoreStarGroups.length; i++) {
			scoreStarGroups[i] = new ScoreStarGroup(i + 1);
		}
		
		scoreTitleFont = scoreFont;
		GlyphLayout tb = new GlyphLayout(scoreTitleFont, "Score");
		scoreTitleX = (45 * Dgm.scaleW) - tb.width / 2;
		scoreTitleY = 11 * Dgm.scaleW;
	}
	
	/**
	 * Example: maxScore 1000 gives thresholds 300, 700 and 900 and a step of 10, so the bar fills
	 * in 100 updates.
	 */
	public void setMaxScore(int maxScore) {
		this.maxScore = maxScore;
		for (int i = 0; i < scoreStarGroups.length; i++) 
			scoreStarGroups[i].maxScore = (int)(this.maxScore * STARS[i]);					
		scoreIteration = maxScore / 100;
		lastScore = 0;
		stars = 0;
		// resetScore also zeroes the level score and clears the bar; resetStarGroup runs after it,
		// returning every star to empty and not morphing.
		resetScore();
		resetStarGroup();
	}
	
	private void resetStarGroup() {
		for (int i = 0; i < scoreStarGroups.length; i++) scoreStarGroups[i].reset();
	}
	
	public void update() {
		for (int i = 0; i < scoreStarGroups.length; i++) 
			scoreStarGroups[i].update();
		// Animates only while the displayed score lags the real one; the step is clamped so it
		// never passes the real score.
		if (lastScore < Dgm.player.level.score) {
			lastScore += scoreIteration;
			if (lastScore > Dgm.player.level.score) lastScore = Dgm.player.level.score;
			setProgress(lastScore);
			for (int i = 0; i < scoreStarGroups.length; i++) {
				ScoreStarGroup group = scoreStarGroups[i];
				// A group triggers only while all its stars still show the empty region; checking
				// morp beforehand makes the star count and sound fire once per group, and a filled
				// group no longer passes canAnimate.
				if (group.canAnimate())
				if (lastScore >= group.maxScore) {
					if (group.morp == false) {
						stars++;
						SoundManager.playSound("character " + (i+1) + " star " + Dgm.player.avatar.id, 1.0f);
					}
					group.morp = true;
					for (int j = 0; j < group.scoreStars.length; j++) {
						group.scoreStars[j].morp = true;
					}
				}
			}
		}
	}
	
	public void render() {
		// Each draw uses a y scale of -1, flipping the region vertically around its centre origin;
		// the shadow sits just below the header height.
		Dgm.batch.draw(scoreBarShadowRegion, 0, headerH, Dgm.w / 2, scoreBarShadowRegionH / 2, Dgm.w, scoreBarShadowRegionH, 1, -1, 0);
		Dgm.batch.draw(scoreGaugeStartRegion, scoreGaugeStartX, 0, scoreGaugeStartRegionWidth / 2, headerH / 2, scoreGaugeStartRegionWidth, headerH, 1, -1, 0);
		Dgm.batch.draw(scoreGaugeExtentionRegion, scoreGaugeExtentionX, 0, scoreGaugeExtentionRegionWidth / 2, headerH / 2, scoreGaugeExtentionRegionWidth, headerH, 1, -1, 0);
		Dgm.batch.draw(scoreCounterRegion, 0, 0, scoreCounterRegionWidth / 2, headerH / 2, scoreCounterRegionWidth, headerH, 1, -1, 0);
		
		// Extension segment i sits after the start region at (i - 1) extension widths; narrower
		// segments show a cropped texture because setProgress narrows the texture coordinates to
		// match the width.
		for (int i = 0; i < progressWidths.length; i++) {
			if (i == 0) Dgm.batch.draw(progressBarStartRegion, progressBarStartX, progressBarY, progressWidths[i] / 2.0f, progressBarH/ 2.0f,
					progressWidths[i], progressBarH, 1, -1, 0);
			else Dgm.batch.draw(progressBarExtentionRegions[i-1], 
					progressBarStartX + progressBarStartRegionWidth + ((i - 1) * maxProgressExtention), progressBarY, progressWidths[i] / 2.0f, progressBarH/ 2.0f,
					progressWidths[i], progressBarH, 1, -1, 0);
		}				
		
		scoreTitleFont.draw(Dgm.batch, "Score", scoreTitleX, scoreTitleY);
		scoreTextBounds.setText(scoreFont, scoreText);
		// Subtracting the measured width right-aligns the score at scoreTextX.
		scoreFont.draw(Dgm.batch, scoreText, scoreTextX - scoreTextBounds.width, scoreTextY);

		for (int i = 0; i < scoreStarGroups.length; i++) {
		 	scoreStarGroups[i].render();
		}
	}
	
	private final void resetScore() {
		Dgm.player.level.score = 0;		
		progressIndex = 0;
		progressIndex = 0;
		start = 0;
		divider = maxProgressStart;
		end = maxProgressStart;
		// Formatted with the default locale's integer grouping, as in addScore.
		scoreText = NumberFormat.getIntegerInstance().format(Dgm.player.level.score);
		
		// Every segment is emptied with zero width and a zero-width texture span.
		for (int i = 0; i < progressWidths.length; i++) {
			progressWidths[i] = 0;
			if (i == 0) {
				progressU2s[i] = startU;
				progressBarStartRegion.setRegion(startU, regionV, startU, regionV2);
			}
			else {
				progressU2s[i] = extentionU;
				progressBarExtentionRegions[i-1].setRegion(extentionU, regionV, extentionU, regionV2);
			}
		}
		
		for (int i = 0; i < scoreStarGroups.length; i++) {
			ScoreStarGroup group = scoreStarGroups[i];
			if (group.canAnimate())
			if (Dgm.player.level.score >= group.maxScore) {
				group.morp = true;
				for (int j = 0; j < group.scoreStars.length; j++) {
					group.scoreStars[j].morp = true;
				}
			}
		}
	}
	
	/**
	 * Changes the real score and its text at once; the bar and stars catch up through update. The
	 * level's maxScore is raised whenever the new total exceeds it.
	 */
	public final void addScore(int score) {
		Dgm.player.level.score += score;
		scoreText = NumberFormat.getIntegerInstance().format(Dgm.player.level.score);
		if (Dgm.player.level.maxScore < Dgm.player.level.score) 
			Dgm.player.level.maxScore = Dgm.player.level.score;
	}
	
	private final void setProgress(float score) {
		float progressScale = score / maxScore;
		// Scores more than 110% of maxScore leave the bar unchanged.
		if (progressScale > 1.10f) return;
		float currProgress = progressScale * maxProgress;
		// The segment's width is the progress beyond its start, clamped to its full width; the
		// texture's right edge moves in proportion, so a half-filled segment shows the left half
		// of its region.
		progressWidths[progressIndex] = ((currProgress - start) / divider) * divider;
		if (progressWidths[progressIndex] > divider)
			progressWidths[progressIndex] = divider;
		if (progressIndex == 0) {
			progressU2s[progressIndex] = startU + (progressWidths[progressIndex]/divider)*(startU2 - startU);
			progressBarStartRegion.setRegion(startU, regionV, progressU2s[progressIndex], regionV2);
		}
		else {
			progressU2s[progressIndex] = extentionU + (progressWidths[progressIndex]/divider)*(extentionU2-extentionU);
			progressBarExtentionRegions[progressIndex -1].setRegion(extentionU, regionV,
					progressU2s[progressIndex], regionV2);
		}
		
		// Advances at most one segment per call, never past the last. Example with start width 40
		// and extension 20: progress 150 fills segment 0 to 40 and moves on to span 40 to 60;
		// later calls fill the following segments.
		if (progressIndex < progressWidths.length - 1)
		if (currProgress > end) {
			start = end;
			divider = maxProgressExtention;
			end += divider;
			progressIndex++;
		}
	}
	
	/**
	 * Stars shown for one threshold; num stars sit at that threshold's share of the bar, and morp
	 * is true while their fill animation runs.
	 */
	public class ScoreStarGroup {
		public ScoreStar[] scoreStars;
		public boolean morp;
		public int maxScore;
		
		public ScoreStarGroup(int num) {
			scoreStars = new ScoreStar[num];
			
			for (int i = 0; i < scoreStars.length; i++) {
				scoreStars[i] = new ScoreStar();
				scoreStars[i].starX = progressBarStartX + maxProgress * STARS[num-1] - starW/2;
				scoreStars[i].starY = headerH/2 - starH/2; 
			}
			
			// Two or three stars are fanned out and tilted 10 degrees each way; in the three-star
			// group the third stays centred and upright.
			if (num == 2) {
				scoreStars[0].starX -= starW / 3;
				scoreStars[0].rotation = -10;
				scoreStars[1].starX += starW / 3;
				scoreStars[1].rotation = 10;
			}
			if (num == 3) {
				scoreStars[0].starX -= starW / 2;
				scoreStars[0].rotation = -10;
				scoreStars[1].starX += starW / 2;
				scoreStars[1].rotation = 10;
			}
		}			
		
		/**
		 * True only while every star still shows the empty region, so a group that has filled is
		 * not triggered again.
		 */
		public boolean canAnimate() {
			for (int i = 0; i < scoreStars.length; i++) {
				if (scoreStars[i].regionIndex > 0) return false;
			}
			return true;
		}
		
		/**
		 * When idle, stars above normal size shrink by 0.1 per call; when morphing, each star
		 * steps its animation, and the group stops morphing once every star reports completion on
		 * the same call.
		 */
		public void update() {
			if (morp == false) {
				for (int i = 0; i < scoreStars.length; i++) {
					ScoreStar star = scoreStars[i];
					if (star.scale > 1.0f) star.scale -= 0.1;
					
				}
			}
			
			else {
				boolean allmorped = true;
				for (int i = 0; i < scoreStars.length; i++) {
					if (scoreStars[i].morp() == false) allmorped = false;
				}
				
				if (allmorped) 
					morp = false;
			}
		}
		
		public void reset() {
			for (int i = 0; i < scoreStars.length; i++) 
				scoreStars[i].reset();
			morp = false;
		}
		
		public void render() {
			for (int i = 0; i < scoreStars.length; i++)
				scoreStars[i].render();
		}
	}
	
	public class ScoreStar {
		public float starX;
		public float starY;
		public boolean morp;
		public int regionIndex;
		public float scale = 1;
		public float morpScale;
		public float alpha = 1;
		public float rotation;
		public boolean up = true;
		
		/**
		 * Rotation and position are kept; only the animation state returns to an empty, unscaled
		 * star.
		 */
		public void reset() {
			regionIndex = STAR_EMPTY;
			morpScale = 0;
			alpha = 1;
			scale = 1;
			morp = false;
			up = true;
		}
		
		/**
		 * Steps the fill animation once and returns true only on the call that finishes it.
		 * Rising: a halo of the filled star grows 0.1 and fades 0.02 per call, hidden after about
		 * 51 calls, while the star grows 0.05 per call up to 1.5, switching to the filled region
		 * on passing it after about 11 calls. Falling: the star shrinks back to 1 in about 10 more
		 * calls.
		 */
		public boolean morp() {
			if (morp) {
				if (up) {
					alpha -= 0.02f;
					morpScale += 0.10f;
					
					scale += 0.05f;
					if (scale > 1.50f) {
						scale = 1.50f;
						regionIndex = STAR;
					}
					
					if (alpha < 0) {
						alpha = 0;
						morpScale = 1;
						up = false;
					}
				}
				else {
					scale -= 0.05f;
					if (scale <= 1) {
						scale = 1;
						morp = false;
						return true;
					}
				}
			}
			return false;
		}
		
		/**
		 * The halo, a filled star at morpScale and the current alpha, is drawn under the star
		 * itself; colour is restored to opaque white for later draws.
		 */
		public void render() {
			if (alpha > 0) {
				Dgm.batch.setColor(1, 1, 1, alpha);
				Dgm.batch.draw(starRegions[STAR], starX, starY, starW/2, starH/2, starW, starH, morpScale, -morpScale, rotation);
				Dgm.batch.setColor(1, 1, 1, 1);
			}
			Dgm.batch.draw(starRegions[regionIndex], starX, starY, starW/2, starH/2, starW, starH, scale, -scale, rotation);
		}
	}
}
