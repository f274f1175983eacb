package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

/**
 * The newspaper that opens a chapter: the sticker's Opening image with its text. It ends after
 * DURATION ms or on a tap, and then turns the sticker dialog to its puzzle.
 */
public class Newspaper {
	public static final long DURATION = 6000;
	public Sticker sticker;
	public StickerDialogBox dialog;
	public TextureRegion plainRegion;
	public BitmapFont font;
	public Timer timer;
	public boolean showing;

	public Newspaper(Sticker sticker) {
		this.sticker = sticker;
		plainRegion = Dgm.atlas.findRegion("Plain");
		font = Dgm.genFont(Dgm.fontSizes.get("26"));
		timer = new Timer();
	}

	public void show(StickerDialogBox dialog) {
		this.dialog = dialog;
		showing = true;
		timer.reset();
	}

	public void update() {
		if (!showing) return;
		// While it shows, the dialog counts as up, so the map, the menu and other dialogs wait.
		dialog.dy = dialog.limit;
		if (timer.elapsed(DURATION) || Gdx.input.justTouched()) {
			showing = false;
			dialog.dy = dialog.mH;
			dialog.status = StickerDialogBox.PUZZLE;
			SoundManager.playMusic(SoundManager.map);
		}
	}

	public void render() {
		if (!showing) return;
		Dgm.batch.setColor(0, 0, 0, 0.8f);
		Dgm.batch.draw(plainRegion, 0, 0, Dgm.w, Dgm.h);
		Dgm.batch.setColor(1, 1, 1, 1);
		float w = Dgm.w * 0.9f;
		float h = w * sticker.openingRegion.getRegionHeight() / sticker.openingRegion.getRegionWidth();
		float y = Dgm.hh - h / 2 - 60 * Dgm.scaleW;
		Dgm.batch.draw(sticker.openingRegion, Dgm.hw - w / 2, y, w / 2, h / 2, w, h, 1, -1, 0);
		if (sticker.text != null)
			font.draw(Dgm.batch, sticker.text, Dgm.hw - w / 2, y + h + 30 * Dgm.scaleW, w, Align.center, true);
	}

	public void dispose() {
		showing = false;
	}
}
