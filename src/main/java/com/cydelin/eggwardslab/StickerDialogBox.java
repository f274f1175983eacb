/*
 * Drives a chapter sticker dialog through four states held in status. OPENING only updates and
 * renders the sticker's newspaper. PUZZLE draws the pieces of won levels on a puzzle base and
 * pulses the piece for the current level. CLOSING shows the finished sticker with its text, and
 * SHARE shows it with unlock buttons. show(Sticker, int) has to run first, because it sets the
 * sticker and status and resizes the box. update() advances the animations and handles button
 * touches, render() draws from the same layout values, and closing the box may activate the map's
 * elevator.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

public class StickerDialogBox extends DialogBox2{
	public Sticker sticker;
	public TextureRegion puzzleBaseRegion;
	/**
	 * Holds OPENING, PUZZLE, CLOSING or SHARE; show sets it, and update moves it from PUZZLE to
	 * CLOSING.
	 */
	public int status;
	public static final int OPENING = 0;
	public static final int PUZZLE = 1;
	public static final int CLOSING = 2;
	public static final int SHARE = 3;
	public float pSize;
	public float oSize;
	public float gap;
	// offsets of the nine puzzle pieces on the puzzle base
	public float ps[][];
	public float by;
	/**
	 * scale, up and upNum drive the pulse of the current level's piece: scale runs from 1 to 1.2
	 * and back, and upNum counts finished pulses.
	 */
	public float scale;
	public boolean up;
	public int upNum;
	public boolean animate;
	/**
	 * Set to 1 by show; in PUZZLE the pieces are drawn only while it is above zero, and in CLOSING
	 * it drops by 0.01 per update.
	 */
	public float alpha;
	public Timer timer;
	public TextureRegion rateUsRegion;
	public TextureRegion getWithCoinRegion;
	public TextureRegion coinRegion;
	public float bSize[][];
	public TextureRegion buyButtonRegion;
	public BitmapFont pFont;
	public float bw;
	public float bh;
	public int price = 100;
	public float cSize;
	public StickerDialogBox(){
		super(new String[]{"Continue"},new String[]{"Chapter 1"});
		reset();
		puzzleBaseRegion = Dgm.atlas.findRegion("Puzzle Base");
		setColRow(14,12);
		setTitleCol(14);
		oSize = Dgm.scaleW * 128;
		pSize = Dgm.scaleW * 256;
		gap = Dgm.scaleW * 20;
		ps = new float[9][2];
		ps[0][0] = Dgm.scaleW * 8;ps[0][1] = Dgm.scaleW * 142;
		ps[1][0] = Dgm.scaleW * 87;ps[1][1] = Dgm.scaleW * 142;
		ps[2][0] = Dgm.scaleW * 141;ps[2][1] = Dgm.scaleW * 166;
		ps[3][0] = Dgm.scaleW * 8;ps[3][1] = Dgm.scaleW * 84;
		ps[4][0] = Dgm.scaleW * 59;ps[4][1] = Dgm.scaleW * 84;
		ps[5][0] = Dgm.scaleW * 169;ps[5][1] = Dgm.scaleW * 60;
		ps[6][0] = Dgm.scaleW * 8;ps[6][1] = Dgm.scaleW * 8;
		ps[7][0] = Dgm.scaleW * 87;ps[7][1] = Dgm.scaleW * 8;
		ps[8][0] = Dgm.scaleW * 141;ps[8][1] = Dgm.scaleW * 8;
		timer = new Timer();
		rateUsRegion = Dgm.atlas.findRegion("Rate Us");
		getWithCoinRegion = Dgm.atlas.findRegion("Get With Coin");
		coinRegion = Dgm.atlas.findRegion("Coin");
		bSize = new float[2][2];
		bSize[0][0] = Dgm.scaleW * 67;bSize[0][1] = Dgm.scaleW * 55;
		bSize[1][0] = Dgm.scaleW * 75;bSize[1][1] = Dgm.scaleW * 57;
		buyButtonRegion = Dgm.atlas.findRegion("Button blue");
		pFont = Dgm.genFont(Dgm.fontSizes.get("16"));
		GlyphLayout layout = Dgm.getGlyph(pFont, "Rate Us");
		// Buttons are sized from the "Rate Us" label: width is the text width plus 20%, height
		// keeps a 181:59 ratio, and the coin icon is 7 scaled units shorter than the button; a
		// 100-wide label gives bw 120 and bh about 39.1.
		bw = layout.width * 1.2f;
		bh = (bw / 181f) * 59f;
		cSize = bh - Dgm.scaleW * 7;
		Dgm.freeGlyph(layout);
	}
	@Override
	public void update() {
		// In OPENING the base dialog is not updated; only the newspaper runs.
		if(status != OPENING)
			super.update();
		if(status == OPENING){
			if(sticker != null && sticker.newspaper != null)
				sticker.newspaper.update();
		}
		if(status == PUZZLE){
			if(!animate){
				// After a one-second wait the piece starts pulsing; the timer restarts once the
				// series of pulses ends.
				if(timer.elapsed(1000)){
					animate = true;
					up = false;
					upNum = 0;
				}
			}else{
				if(!up){
					// At 0.01 per update, each pulse takes about 40 updates: 20 up to 1.2 and 20
					// back to 1.
					scale += 0.01f;
					if(scale > 1.2f){
						scale = 1.2f;
						up = true;
					}
				}else{
					scale -= 0.01f;
					if(scale < 1){
						scale = 1;
						up = false;
						upNum++;
						// After the third pulse (upNum 3) the animation stops; a solved sticker
						// then moves to CLOSING, otherwise the cycle repeats after another second.
						if(upNum  > 2){
							animate = false;
							timer.reset();
							if(sticker.solved()){
								status = CLOSING;
								alpha = 1;
							}
						}
					}
				}	
			}
		}
		if(status == CLOSING){
		    if(alpha > 0){
		    	alpha -= 0.01f;
		    }
		}
		// Touches count only in SHARE and only while dy equals limit; buyY rebuilds render's y for
		// the buy-button row, without adding dy.
		if(Gdx.input.justTouched() && dy == limit && status == SHARE){
			float buyY = y + gap + th/2 + gap + pSize + bSize[1][1] + gap / 2;
			if(Dgm.my > buyY && Dgm.my < buyY + bh){
				// Chapter 0 has two buttons, Rate Us at the left edge of the sticker area and the
				// coin button at its right edge; other chapters have one coin button centred on
				// the half width.
				if(sticker.chapter == 0){
					float fromX = Dgm.hw - pSize / 2;
					if(Dgm.mx > fromX && Dgm.mx < fromX + bw){
						// Rate Us unlocks through sticker.update, closes this box and calls
						// Dgm.ratter.show().
						sticker.update();
						closing = true;
						show = false;
						Dgm.ratter.show();
					}
					fromX = Dgm.hw - pSize / 2 + pSize - bw;
					if(Dgm.mx > fromX && Dgm.mx < fromX + bw){
						if(Dgm.player.coin >= price){
							// The stored balance is read before the deduction so updateCoin gets
							// both the old value and the change; the new balance is written and
							// flushed first.
							int c = Dgm.data.prefs.getInteger("coin", 0);
							Dgm.player.addCoin(-price, "");
							Dgm.data.prefs.putInteger("coin", Dgm.player.coin);
							Dgm.data.prefs.flush();
							Dgm.data.updateCoin(c, -price, 1, "open chapter " + sticker.chapter);
							sticker.update();
							closing = true;
							show = false;
						}else{
							// With too few coins this box hides and the in-game item dialog opens
							// with this box passed to it, unless that dialog is already showing or
							// there is no purchase manager.
							if(!Dgm.ingameItemDialog.show && Dgm.purchaseManager != null){
								show = false;
								Dgm.ingameItemDialog.show(InGameItem.iapItems, InGameItem.titles[2], this);
							}
						}
					}
				}else{
					float fromX = Dgm.hw - bw / 2;
					if(Dgm.mx > fromX && Dgm.mx < fromX + bw){
						if(Dgm.player.coin >= price){
							int c = Dgm.data.prefs.getInteger("coin", 0);
							Dgm.player.addCoin(-price, "");
							Dgm.data.prefs.putInteger("coin", Dgm.player.coin);
							Dgm.data.prefs.flush();
							Dgm.data.updateCoin(c, -price, 1, "open chapter " + sticker.chapter);
							sticker.update();
							closing = true;
							show = false;
						}else{
							if(!Dgm.ingameItemDialog.show && Dgm.purchaseManager != null){
								show = false;
								Dgm.ingameItemDialog.show(InGameItem.iapItems, InGameItem.titles[2], this);
							}
						}
					}
				}
				
			}
		}
	}
	@Override
	public void render() {
		if(status == OPENING){
			if(sticker != null && sticker.newspaper != null)
				sticker.newspaper.render();
			return;
		}
		// Nothing is drawn while the box lies wholly above the screen, that is while y plus dy
		// plus height is below zero.
		if(y + dy + h < 0){
			return;
		}
		super.render();
		float fromX,fromY;
		fromX = Dgm.hw - pSize / 2;
		fromY = y + gap + th / 2;
		if(status == PUZZLE){
			// Each draw here uses a y scale of -1 (or -scale), which flips the region vertically
			// about its centre.
			Dgm.batch.draw(puzzleBaseRegion, fromX, fromY + dy, pSize / 2, pSize / 2, pSize, pSize, 1, -1, 0);
			if(alpha > 0){
				TextureRegion region;
				float w, h;
				int n = -1;
				// Only pieces whose level is won are drawn, at the offsets in ps; n records the
				// piece for the player's current level so it can be drawn again on top at the
				// pulse scale.
				for(int i = 0; i < 9; i++){
					int id = sticker.levelIds[i];
					Level level = Dgm.getLevel(id);
					if(level != null && level.win){
						Dgm.batch.setColor(1f, 1f, 1f, alpha);
						region = sticker.regions[i];
						if(id == Dgm.player.level.id && status == PUZZLE)
							n = i;
						w = region.getRegionWidth() * Dgm.scaleW;
						h = region.getRegionHeight() * Dgm.scaleW;
						Dgm.batch.draw(region, fromX + ps[i][0], fromY + ps[i][1] + dy, w / 2, h / 2, w, h, 1, -1, 0);
						Dgm.batch.setColor(Color.WHITE);
					}
				}
				if(n > -1){
					region = sticker.regions[n];
					w = region.getRegionWidth() * Dgm.scaleW;
					h = region.getRegionHeight() * Dgm.scaleW;
					Dgm.batch.draw(region, fromX + ps[n][0], fromY + ps[n][1] + dy, w / 2, h / 2, w, h, scale, -scale, 0);
				}
				
			}
			mediumFont.setColor(textColor);
			mediumFont.draw(Dgm.batch, sticker.clueText, x + cornerSize / 2, fromY + gap + pSize + dy, w - cornerSize, Align.center, true);
			mediumFont.setColor(1, 1, 1, 1);
		}
		if(status == CLOSING || status == SHARE){
			TextureRegion stickerRegion = sticker.stickerRegion;
			Dgm.batch.draw(stickerRegion, fromX, fromY + dy, pSize / 2, pSize / 2, pSize, pSize, 1, -1, 0);
			if(status == CLOSING){
				mediumFont.draw(Dgm.batch, sticker.closingText, x + cornerSize / 2, fromY + gap + pSize + dy, w - cornerSize, Align.center, true);
				mediumFont.setColor(1, 1, 1, 1);
			}
			if(status == SHARE){
				float buyY = fromY + gap + pSize;
				Dgm.batch.setColor(Color.WHITE);
				if(sticker.chapter == 0){
					Dgm.batch.draw(rateUsRegion, fromX, buyY + dy, bSize[0][0] / 2, bSize[0][1] / 2, bSize[0][0], bSize[0][1], 1, -1, 0);
					Dgm.batch.draw(getWithCoinRegion, fromX + pSize - bSize[1][0], buyY + dy, bSize[1][0] / 2, bSize[1][1] / 2, bSize[1][0], bSize[1][1], 1, -1, 0);
					buyY += bSize[1][1] + gap / 2;
					Dgm.batch.setColor(Color.WHITE);
					Dgm.batch.draw(buyButtonRegion, fromX, buyY + dy, bw / 2, bh / 2, bw, bh, 1, -1, 0);
					Dgm.batch.draw(buyButtonRegion, fromX + pSize - bw, buyY + dy, bw / 2, bh / 2, bw, bh, 1, -1, 0);
					float ty = buyY + bh / 2 - pFont.getCapHeight() / 2 - Dgm.scaleW * 5;
					GlyphLayout layout;
					layout = Dgm.getGlyph(pFont, "Rate Us");
					float tx = fromX + bw / 2 - layout.width / 2;
					Dgm.freeGlyph(layout);
					pFont.setColor(Color.WHITE);
					pFont.draw(Dgm.batch, "Rate Us", tx, dy + ty);
					pFont.setColor(Color.WHITE);
					layout = Dgm.getGlyph(pFont, " " + price);
					// The coin icon and the price text are centred together inside the right
					// button: the group starts at the button centre minus half of cSize plus the
					// text width.
					tx = fromX + pSize - bw / 2 - (cSize + layout.width) / 2;
					Dgm.batch.draw(coinRegion, tx, buyY + dy, cSize / 2, cSize / 2, cSize, cSize, 1, -1, 0);
					tx += cSize;
					pFont.draw(Dgm.batch, " " + price, tx, ty + dy);
					Dgm.freeGlyph(layout);
				}else{
					float bx = fromX + pSize / 2 - bSize[1][0] / 2;
					Dgm.batch.draw(getWithCoinRegion, bx, buyY + dy, bSize[1][0] / 2, bSize[1][1] / 2, bSize[1][0], bSize[1][1], 1, -1, 0);
					buyY += bSize[1][1] + gap / 2;
					Dgm.batch.setColor(Color.WHITE);
					bx = fromX + pSize / 2 - bw / 2;
					Dgm.batch.draw(buyButtonRegion, bx, buyY + dy, bw / 2, bh / 2, bw, bh, 1, -1, 0);
					float ty = buyY + bh / 2 - pFont.getCapHeight() / 2 - Dgm.scaleW * 5;
					GlyphLayout layout;
					pFont.setColor(Color.WHITE);
					layout = Dgm.getGlyph(pFont, " " + price);
					float tx = fromX + pSize / 2 - layout.width / 2 - cSize / 2;
					Dgm.batch.draw(coinRegion, tx, buyY + dy, cSize / 2, cSize / 2, cSize, cSize, 1, -1, 0);
					tx += cSize;
					pFont.draw(Dgm.batch, " " + price, tx, ty + dy);
					Dgm.freeGlyph(layout);
				}
			}
		}
	}
	public void show(Sticker sticker, int status){
		this.sticker = sticker;
		show = true;
		this.status = status;
		scale = 1;
		animate = false;
		alpha = 1;
		
		if(status == OPENING){
			// The sound and newspaper run only while the prefs flag "sticker opened" plus chapter
			// is unset, since getBoolean defaults to false.
			if(!Dgm.data.prefs.getBoolean("sticker opened " + sticker.chapter)){
				SoundManager.playSound("what happen to donato", 1f);
				sticker.newspaper.show(this);
			}
			
		}

		// SHARE titles the box with the next chapter and uses a taller 14x16 grid for the button
		// rows; other states use this chapter, so chapter 0 shows "Chapter 1".
		if(status == SHARE){
			titles[0] = "Chapter " + (sticker.nextChapter + 1);
			setColRow(14,16);
			setTitleCol(14);
			buttonTexts[0] = "Close";
		}else{
			titles[0] = "Chapter " + (sticker.chapter + 1);
			setColRow(14,12);
			setTitleCol(14);
			buttonTexts[0] = "Continue";
		}
	}
	@Override
	public void doClose(){
		showSticker();
		// Music restarts only on the progression map scene, and only when a current track exists
		// but has stopped.
		if(Dgm.scene.getName().equals("ProgressionMapScene")){
			if(SoundManager.currentMusic != null && !SoundManager.currentMusic.isPlaying()){
				SoundManager.playMusic(SoundManager.map);
			}
		}
	}
	@Override
	public void doAction(int index){
		if(Dgm.scene.getName().equals("ProgressionMapScene")){
			if(SoundManager.currentMusic != null && !SoundManager.currentMusic.isPlaying()){
				SoundManager.playMusic(SoundManager.map);
			}
		}
	}
	public void showSticker(){
		// The elevator activates only after a CLOSING or SHARE view of a shared sticker.
		if(status == CLOSING || status == SHARE){
			if(sticker.shared)
				Dgm.map2.activateElevator();
		}
	}
	@Override
	public void action(){
		closing = true;
	}
	@Override
	public void show() {
		show(sticker,status);
	}
	
}
