/*
 * A level-start dialog with one PLAY button. show(level) fetches the level from Dgm, builds the
 * highscore line, sets the title and resets every quota. render then draws the star row, a tiled
 * profile frame, a "Mission :" caption, the objective quotas and the highscore, each offset by dy.
 * show must run before render, since render reads selectedLevel. doClose and doAction both hand
 * input back to the current map's gesture detector before leaving, or before starting the level
 * according to its gameType.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import java.text.NumberFormat;

public class MissionDialogBox2 extends DialogBox2 {
	public int level;
	public Level selectedLevel;
	public String scoreText;
	public Array<String> scoreTexts;
	/**
	 * Order matters: render uses index 0 and 2 for corners, 1 for left/right sides, 3 and 5 for
	 * top/bottom edges, 4 for the centre.
	 */
	public static final String[] PROFILE_REGION_NAMES = { "Profile Corner Top", "Profile Side Middle", "Profile Corner Bottom", "Profile Side Top", "Profile Center", "Profile Side Bottom" };
	public float[] sx, sy;
	public float sw, sh, swh, shh;
	public TextureRegion starEmptyRegion, starRegion;
	public BitmapFont font, qFont;
	public float gap, gapH;
	public float px, py, pw, ph, oy;
	public float pCornerSize, pCenterSize;
	public TextureRegion[] pRegions;
	public int pCol, pRow;
	
	public MissionDialogBox2() {
		super(new String[] { "PLAY" }, new String[] { "" } );
		extended = false;
		setColRow(22, 18);
		setTitleCol(12);
		starEmptyRegion = Dgm.atlas.findRegion("Cookie Star Empty");
		starRegion = Dgm.atlas.findRegion("Cookie Star");
		pRegions = new TextureRegion[PROFILE_REGION_NAMES.length];
		for (int i = 0; i < PROFILE_REGION_NAMES.length; i++) {
			pRegions[i] = Dgm.atlas.findRegion(PROFILE_REGION_NAMES[i]);
		}
		sx = new float[3];
		sy = new float[3];
		sw = Dgm.scaleW * 109.0F;
		sh = Dgm.scaleW * 111.0F;
		swh = sw / 2;
		shh = sh / 2;
		// The middle star is centred on Dgm.hw and its neighbours sit one star width to either
		// side; the outer two are offset 0.2*sh from the middle one in y.
		sx[1] = Dgm.hw - swh;
		sx[0] = sx[1] - sw ;
		sx[2] = sx[1] + sw ;
		font = Dgm.genFont(Dgm.fontSizes.get("34"));
		qFont = Dgm.genFont(Dgm.fontSizes.get("26"));
		gap = Dgm.scaleW * 10.0F;
		sy[1] = y + th/2 + gap ;
		sy[0] = sy[2] = sy[1] + sh*0.2f;
		pCornerSize = Dgm.scaleW * 104.0F;
		pCenterSize = Dgm.scaleW * 32.0F;
		pCol = 11;
		pRow = 2;
		// With scaleW 1 the frame is 104*2 + 11*32 = 560 wide and 104*2 + 2*32 = 272 high.
		pw = pCornerSize*2 + pCol*pCenterSize;
		ph = pCornerSize*2 + pRow*pCenterSize;
		px = Dgm.hw - pw/2;
		// The frame starts one gap past the outer stars, and the caption baseline oy sits three
		// gaps inside it.
		py = sy[0] + sh + gap ;
		oy = py + gap*3;
	}
	
	@Override
	public void render() {
		// Skips drawing once the dialog's far edge y+dy+h is negative, so it lies fully outside
		// the view.
		if (y + dy + h < 0)
			return;
		super.render();
		// Stars at indices from stars up to 2 are drawn empty and the rest filled; the rotation
		// i*20-20 gives -20, 0 and 20 degrees, and scaleY -1 flips each region vertically.
		for (int i = selectedLevel.stars; i < 3; i++) {
			Dgm.batch.draw(starEmptyRegion, sx[i], sy[i] + dy, swh, shh, sw, sh, 1, -1, i*20 - 20);
		}
		for (int i = 0; i < selectedLevel.stars; i++) {
			Dgm.batch.draw(starRegion, sx[i], sy[i] + dy, swh, shh, sw, sh, 1, -1, i*20 - 20);
		}
		//profile
		Dgm.batch.draw(pRegions[0], px, py + dy, pCornerSize/2, pCornerSize/2, pCornerSize, pCornerSize, 1, -1, 0);
		// The right-hand corners reuse the left regions mirrored with scaleX -1.
		Dgm.batch.draw(pRegions[0], px + pCornerSize + pCol*pCenterSize, py + dy, pCornerSize/2, pCornerSize/2, pCornerSize, pCornerSize, -1, -1, 0);
		Dgm.batch.draw(pRegions[2], px, py + pCornerSize + pRow*pCenterSize + dy, pCornerSize/2, pCornerSize/2, pCornerSize, pCornerSize, 1, -1, 0);
		Dgm.batch.draw(pRegions[2], px + pCornerSize + pCol*pCenterSize, py + pCornerSize + pRow*pCenterSize + dy, pCornerSize/2, pCornerSize/2, pCornerSize, pCornerSize, -1, -1, 0);
		// Top and bottom edges are tiled pCol times between the corners, matching the width used
		// for pw.
		for (int i = 0; i < pCol; i++) {
			Dgm.batch.draw(pRegions[3], px + pCornerSize + i*pCenterSize, py + dy, pCenterSize/2, pCornerSize/2, pCenterSize, pCornerSize, 1, -1, 0);
			Dgm.batch.draw(pRegions[5], px + pCornerSize + i*pCenterSize, py + pCornerSize + pRow*pCenterSize + dy, pCenterSize/2, pCornerSize/2, pCenterSize, pCornerSize, 1, -1, 0);
		}
		for (int i = 0; i < pRow; i++) {
			Dgm.batch.draw(pRegions[1], px, py + pCornerSize + i*pCenterSize + dy, pCornerSize/2, pCenterSize/2, pCornerSize, pCenterSize, 1, -1, 0);
			Dgm.batch.draw(pRegions[1], px + pCornerSize + pCol*pCenterSize, py + pCornerSize + i*pCenterSize + dy, pCornerSize/2, pCenterSize/2, pCornerSize, pCenterSize, -1, -1, 0);
		}
		Dgm.batch.draw(pRegions[4], px + pCornerSize, py + pCornerSize + dy, pCol*pCenterSize/2, pRow*pCenterSize/2, pCol*pCenterSize, pRow*pCenterSize, 1, -1, 0);
		
		GlyphLayout glyph = Dgm.getGlyph(qFont, "Mission :");
		qFont.draw(Dgm.batch, "Mission :", Dgm.hw - glyph.width/2, oy + dy); // quota
		Dgm.freeGlyph(glyph);
		// Counts quotas across all groups; the loop only increments once per quota.
		int quotaCount = 0;
		for (int i = 0; i < selectedLevel.objective.quotaGroups.size; i++) {
			QuotaGroup quotaGroup = selectedLevel.objective.quotaGroups.get(i);
			for (int j = 0; j < quotaGroup.quotas.size; j++) {
				quotaCount ++;
			}
		}
		// Spacing shrinks as quotas grow: with cw 100, one quota gives 100, two give 200 + 3*gap,
		// three give 300 + 4*gap.
		float boxWidth = selectedLevel.objective.cw*quotaCount + gap*(4-quotaCount + 1)*(quotaCount-1);
		float objectiveX = Dgm.hw - boxWidth/2;
		float objectiveY = oy + dy + qFont.getLineHeight() + gap*1.5f ;
		// Each quota is given an equal slot of boxWidth/quotaCount.
		selectedLevel.objective.renderObjective(objectiveX, objectiveY, boxWidth/quotaCount);
		if (scoreText != null && scoreText.length() > 0) {
			// Places the score line one line height above the objective's lower edge at
			// objectiveY+startY+ch.
			float scoreTextY = objectiveY + selectedLevel.objective.startY + selectedLevel.objective.ch - qFont.getLineHeight(); 
			glyph = Dgm.getGlyph(qFont, scoreText);
			qFont.draw(Dgm.batch, scoreText, Dgm.hw - glyph.width/2, scoreTextY);
			Dgm.freeGlyph(glyph);
		}
	}

	@Override
	public void show() {
		show(level);
	}
	
	public void show(int level) {
		// The dialog's own detector takes input until doClose or doAction hands it back to a map.
		Gdx.input.setInputProcessor(detector);
		playerScrollX = 0;
		this.level = level;
		show = true;
		selectedLevel = Dgm.getLevel(level);
		// The integer formatter adds locale grouping; an empty string makes render skip the score
		// line.
		if (selectedLevel.highScore > 0) {
			scoreText = "Highscore : " + NumberFormat.getIntegerInstance().format(selectedLevel.highScore);
		} else {
			scoreText = "";
		}
		titles[0] = "Level " + level;
		// Resetting each quota here makes the dialog show the level's objectives from their reset
		// state.
		for (int i = 0; i < selectedLevel.objective.quotaGroups.size; i++) {
			for (int j = 0; j < selectedLevel.objective.quotaGroups.get(i).quotas.size; j++) {
				selectedLevel.objective.quotaGroups.get(i).quotas.get(j).reset();
			}
		}
	}
	
	@Override
	public void doClose() {
		// Input goes back to whichever map scene is current; from GameScene the mode picks the map
		// scene to return to, otherwise that map's door is closed.
		if (Dgm.scene.getName().equals("ProgressionMapScene"))
			Gdx.input.setInputProcessor(Dgm.map2.gestureDetector);
		if (Dgm.scene.getName().equals("ProgressionMapScene2"))
			Gdx.input.setInputProcessor(Dgm.map3.gestureDetector);
		if (Dgm.scene.getName().equals("GameScene")) {
			if (Dgm.gameMode == 0)
				Dgm.setScene("ProgressionMapScene");
			if (Dgm.gameMode == 1)
				Dgm.setScene("ProgressionMapScene2");
		} else if (Dgm.scene.getName().equals("ProgressionMapScene")) {
			Dgm.map2.closeDoor();
		} else if (Dgm.scene.getName().equals("ProgressionMapScene2")) {
			Dgm.map3.closeDoor();
		}
	}
	
	@Override
	public void doAction(int index) {
		if (Dgm.scene.getName().equals("ProgressionMapScene"))
			Gdx.input.setInputProcessor(Dgm.map2.gestureDetector);
		if (Dgm.scene.getName().equals("ProgressionMapScene2"))
			Gdx.input.setInputProcessor(Dgm.map3.gestureDetector);
		// Type 0 reloads each avatar's on flag from prefs, forces the current avatar on and opens
		// the booster dialog; types 1 and 2 enter the game directly, telling the map whether the
		// call came from GameScene.
		switch(selectedLevel.gameType){
			case 0:
				for (int i = 0; i < Dgm.player.avatars.length; i++)
					Dgm.player.avatars[i].on = Dgm.data.prefs.getBoolean("avatar on " + i, false);
				Dgm.player.avatars[Dgm.player.avatar.id].on = true;
				Dgm.buyBoosterDialog.show(selectedLevel);
				break;
			case 1:
			case 2:
				if(Dgm.gameMode == 0)
					Dgm.map2.enterGame(Dgm.scene.getName().equals("GameScene"), selectedLevel);
				if(Dgm.gameMode == 1)
					Dgm.map3.enterGame(Dgm.scene.getName().equals("GameScene"), selectedLevel);
				break;
			default:
				break;
		}
	}
}
