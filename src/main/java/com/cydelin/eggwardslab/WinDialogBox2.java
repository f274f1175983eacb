/*
 * Level-complete dialog that counts up earned stars with particles and sounds and draws a
 * nine-slice panel holding the score and the level's objectives. show() resets the counters,
 * computes the coin reward and centres the score text. update() then reveals one star at a time up
 * to Move.stars once the box sits at y >= 0. The RETRY and NEXT buttons either reopen the mission
 * dialog, open the waiting room, or return to the progression map of the current game mode.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

import java.text.NumberFormat;

public class WinDialogBox2 extends DialogBox2 {
	public boolean count;
	public int stars, coin;
	public float[] s, sx, sy;
	public float sw, sh, swh, shh, sX, gap;
	public BitmapFont qFont;
	public TextureRegion starRegion, starEmptyRegion;
	public TextureRegion[] pRegions;
	
	public static final String[] PROFILE_REGION_NAMES = new String[] { "Profile Corner Top",
		"Profile Side Middle", "Profile Corner Bottom", "Profile Side Top",
		"Profile Center", "Profile Side Bottom" };
	
	public boolean giveCoin;
	public StarParticle particle;
	public Timer timer;
	public float pCornerSize;
	public float pCenterSize;
	public int pCol;
	public int pRow;
	public float pw;
	public float ph;
	public float px;
	public float py;
	public float oY;
	public float oW;
	public String scoreText = "";
	
	public WinDialogBox2() {
		super(new String[] { "RETRY", "NEXT"}, new String[]{""});
		extended = true;
		
		setColRow(22, 18);
		setTitleCol(12);
		
		pRegions = new TextureRegion[PROFILE_REGION_NAMES.length];
		for(int i = 0; i < PROFILE_REGION_NAMES.length; i++) {
			pRegions[i] = Dgm.atlas.findRegion(PROFILE_REGION_NAMES[i]);
		}
		
		starEmptyRegion = Dgm.atlas.findRegion("Cookie Star Empty");
		starRegion = Dgm.atlas.findRegion("Cookie Star");
		qFont = Dgm.genFont(Dgm.fontSizes.get("26"));
		
		// Stars
		sx = new float[3]; sy = new float[3];
		s = new float[3];
		sw = 109 * Dgm.scaleW; sh = 111 * Dgm.scaleW;
		swh = sw/2; shh = sh/2;
		// The middle star is centred on Dgm.hw and the outer two sit one star width to either
		// side, so the row spans 3 * sw.
		sx[1] = Dgm.hw - swh;
		sx[0] = sx[1] - sw; sx[2] = sx[1] + sw;
		
		font = Dgm.genFont(Dgm.fontSizes.get("34"));
		
		gap = 10 * Dgm.scaleW;
		sy[1] = y + th/2 + gap;
		// The outer stars are offset by 20% of the star height from the middle one, about 22 *
		// scaleW for sh = 111 * scaleW.
		sy[0] = sy[2] = sy[1] + sh * .2f;
		
		particle = new StarParticle();
		timer = new Timer();
		
		pCornerSize = 104 * Dgm.scaleW;
		pCenterSize = 32 * Dgm.scaleW;
		pCol = 11; pRow = 2;
		// With 11 by 2 centre tiles, the panel is 2 * 104 + 11 * 32 = 560 wide and 2 * 104 + 2 *
		// 32 = 272 high, both times scaleW.
		pw = pCornerSize * 2 + pCol * pCenterSize;
		ph = pCornerSize * 2 + pRow * pCenterSize;
		px = Dgm.hw - pw/2;
		py = sy[0] + sh + gap;
		
		// The score line sits three gaps, 30 * scaleW, past py.
		oY = py  +gap * 3;
	}

	@Override
	public void update() {
		super.update();
		if (y + dy + h < 0) return;
		// Stars only start counting once the box has arrived at y >= 0.
		if (y >= 0) {
				if ((stars < Move.stars)) {
					// Two-phase delay: timer.elapsed(200) first sets count, and after that each
					// star is added on timer.elapsed(400).
					if (!count) {
						if (timer.elapsed(200)) {
							count = true;
						}
					}
					else if (timer.elapsed(400)) {
						stars ++;
						
						for (int i = 0; i <6; i++) {
							// Six particles are scattered at random points inside the new star's
							// box; stars - 1 is its index after the increment.
							float cx = MathUtils.random(sw); float cy = MathUtils.random(sh);
							particle.add( sx[stars - 1] + cx, sy[stars - 1] + cy, 40 * Dgm.scaleW);
						}
							
						SoundManager.playSound(stars + " star", 1);
						 
						// The avatar's result sound plays only when the last earned star appears,
						// and its name is built from the star count and the avatar id.
						if (stars >= Move.stars) { SoundManager.playSound("character result " + stars + " star " + Dgm.player.avatar.id, 1); }
					}
				}
				
		}
		if (stars > 0) 
			for (int i = 0; i < stars; i ++) {if (s[i] > 1) s[i] -= 0.1f;}
		
		particle.update();
	}
	
	@Override
	public void render() {
		if (y + dy + h < 0) return;
		
		super.render();
		
		for (int i = 0; i < 3; i ++) {
			// Rotation -20 + 20 * i tilts the three stars -20, 0 and 20 degrees, and the y scale
			// of -1 flips each region vertically.
			Dgm.batch.draw(starEmptyRegion, sx[i], sy[i] + dy, swh, shh, sw, sh, 1, -1, -20 + 20 * i);
		}
		
		for (int i = 0; i < stars; i ++) {
			Dgm.batch.draw(starRegion, sx[i], sy[i] + dy, swh, shh, sw, sh, 1, -1, -20 + 20 * i);
		}
		
		particle.render();
		
		// Corners of profile panel
		Dgm.batch.draw(pRegions[0], px, py + dy, pCornerSize/2, pCornerSize/2, pCornerSize, pCornerSize, 1, -1, 0);
		// The right-hand corners reuse the left regions, mirrored with an x scale of -1.
		Dgm.batch.draw(pRegions[0], px + pCornerSize + pCol * pCenterSize, py + dy, pCornerSize/2, pCornerSize/2, pCornerSize, pCornerSize, -1, -1, 0);
		Dgm.batch.draw(pRegions[2], px, py + pCornerSize + pRow * pCenterSize + dy, pCornerSize/2, pCornerSize/2, pCornerSize, pCornerSize, 1, -1, 0);
		Dgm.batch.draw(pRegions[2], px + pCornerSize + pCol * pCenterSize, py + pCornerSize + pRow * pCenterSize + dy, pCornerSize/2, pCornerSize/2, pCornerSize, pCornerSize, -1, -1, 0);
		
		// Top & Bottom edges of profile panel
		for (int i = 0; i < pCol; i ++) {
			Dgm.batch.draw(pRegions[3], px + pCornerSize + i * pCenterSize , py + dy, pCenterSize/2, pCornerSize/2, pCenterSize, pCornerSize, 1, -1, 0);
			Dgm.batch.draw(pRegions[5], px + pCornerSize + i * pCenterSize, py + pCornerSize + pRow * pCenterSize + dy, pCenterSize/2, pCornerSize/2, pCenterSize, pCornerSize, 1, -1, 0);
		}
		
		// Left & Right edges of profile panel
		for (int i = 0; i < pRow; i ++) {
			Dgm.batch.draw(pRegions[1], px, py + pCornerSize + i * pCenterSize + dy, pCornerSize/2, pCenterSize/2, pCornerSize, pCenterSize, 1, -1, 0);
			Dgm.batch.draw(pRegions[1], px + pCornerSize + pCol * pCenterSize, py + pCornerSize + i * pCenterSize + dy, pCornerSize/2, pCenterSize/2, pCornerSize, pCenterSize, -1, -1, 0);
		}
		
		// Middle of profile panel
		Dgm.batch.draw(pRegions[4], px + pCornerSize, py + pCornerSize + dy, pCol * pCenterSize/2, pRow * pCenterSize/2, 
				pCol * pCenterSize, pRow * pCenterSize, 1, -1, 0);
		qFont.draw(Dgm.batch, scoreText, sX, oY + dy);
		
		// Quotas
		int c = 0;
		// c counts every quota across all quota groups.
		for (int k = 0; k < Dgm.player.level.objective.quotaGroups.size; k++) {
			QuotaGroup qg = Dgm.player.level.objective.quotaGroups.get(k);
			for (int i = 0; i < qg.quotas.size; i++) {	
				c ++;
			}
		}
		// For c = 2 and gap = 10 this gives 2 * cw + 30; for c = 1 the gap term is zero. cw below
		// is the width shared out per quota.
		float width = Dgm.player.level.objective.cw * c + gap * (4 - c + 1) * (c - 1);
		float x = Dgm.hw - width/2;
		float cw = width/c;
		
		float yy = oY + dy + qFont.getLineHeight() + gap * 3;
		Dgm.player.level.objective.renderObjective(x, yy, cw);
		Dgm.player.level.objective.renderCheck(x, yy, cw);
	}
	
	@Override
	public void show() {
		Gdx.input.setInputProcessor(detector);
		reset();
		show = true;
		titles[0] = "Level " + Dgm.player.level.id;
		
		stars = 0;
		for (int i = 0; i < 3; i ++) { s[i] = 1.4f; }
		
		count = false;
		particle.reset();
		// Coins are granted only when giveCoin is set, based on the earned star count.
		coin = 0; if (giveCoin) coin = Dgm.player.getCoin(Move.stars);
		
		scoreText = "Score " + NumberFormat.getIntegerInstance().format(Dgm.player.level.score) + " pts";
		GlyphLayout glyph = Dgm.getGlyph(qFont, scoreText);
		// The score text is centred once here, so render() needs no new layout for its position
		// each frame.
		sX = Dgm.hw - glyph.width/2;
		Dgm.freeGlyph(glyph);
	}

	@Override
	public void doClose() {
		// Game mode 0 uses map2 and mode 1 uses map3. Each flags the map to advance, marks the
		// level as just finished and asks it to generate a present before switching scenes.
		if (Dgm.gameMode == 0) {
			Dgm.map2.goNextLevel = true;
			Dgm.map2.justFinishedLevel = true;
			Dgm.map2.generatePresent = true;
			Gdx.input.setInputProcessor(Dgm.map2.gestureDetector);
			Dgm.setScene("ProgressionMapScene");
		}
		
		if (Dgm.gameMode == 1) {
			Dgm.map3.goNextLevel = true;
			Dgm.map3.justFinishedLevel = true;
			Dgm.map3.generatePresent = true;
			Gdx.input.setInputProcessor(Dgm.map3.gestureDetector);
			Dgm.setScene("ProgressionMapScene2");
		}
	}
	
	@Override
	public void doAction(int index) {
		if (Dgm.gameMode == 0) {
			Gdx.input.setInputProcessor(Dgm.map2.gestureDetector);
		}
		if (Dgm.gameMode == 1) {
			Gdx.input.setInputProcessor(Dgm.map3.gestureDetector);
		}
		
		int i = Dgm.player.level.id;
		
		// Index 1 is NEXT. Index 0, RETRY, reopens the mission dialog for the same level if lives
		// remain and its door is available, and otherwise returns to the map.
		if (index == 1) doClose();
		else {
			if (Dgm.player.life > 0) {
				if (Dgm.gameMode == 0) {
					if (Dgm.map2.isDoorAvailable(i)) {
						Dgm.missionDialog.show(i);
					} else doClose(); 
				}
				if (Dgm.gameMode == 1) {
					if (Dgm.map3.isDoorAvailable(i)) {
						Dgm.missionDialog.show(i);
					} else doClose();
				}
			} else {
				// With no lives left, the level is stored on the mission dialog and the waiting
				// room is opened, if not already showing, with the mission dialog passed to it.
				Dgm.missionDialog.level = i;
				if (!Dgm.waitingRoomDialog.show) Dgm.waitingRoomDialog.show(Dgm.missionDialog);
			}
		}
	}

	@Override
	public void doDroped() {
		// Restarting the timer here makes the star count-up delay start from this point.
		timer.reset();
	}
}
