/*
 * Dialog with one CLOSE button. Any choice closes it, and closing from GameScene switches to
 * ProgressionMapScene. show only raises the show flag. Rendering is skipped once the whole box
 * lies above y 0.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class GiftDialogBox extends DialogBox2 {
	public int nextLevel;
	public TextureRegion region;
	public BitmapFont font;
	public float gap, cSize;
	
	public GiftDialogBox() {
		super(new String[]{"CLOSE"});
		reset();
		font = Dgm.genFont(Dgm.fontSizes.get("26"));
		gap = Dgm.scaleW * 50;
		cSize = Dgm.scaleW * 32;
	}
	
	@Override
	public void render() {
		if (y + dy + h < 0) return;
		super.render();
	}
	
	public void show(int levelId, int type) {
		show = true;
	}
	
	@Override
	public void doAction(int choice) {
		doClose();
	}
	
	@Override
	public void doClose() {
		if (Dgm.scene.getName().equals("GameScene")) Dgm.setScene("ProgressionMapScene");
	}
}
