/*
 * A character picker drawn as a grid of portraits, three per row, with a highlight frame over the
 * chosen cell and, above the box, the current avatar and its banner. A tap inside a portrait sets
 * the player id from that portrait's index, stores its cell in sc and sr, refreshes the menu
 * avatar and plays that character's sound. Button 0 opens the detail dialog for the current
 * avatar. Button 1 and closing both save the avatar and hide the box. doDroped rebuilds sc and sr
 * from the saved id so the highlight matches it.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class SelectCharacterDialogBox2 extends DialogBox2{

	public int sc;
	public int sr;
	public TextureRegion[] characterRegions;
	public TextureRegion[] bannerRegions;
	public TextureRegion highlightRegion;
	public float pW;
	public float pH;
	public float bW;
	public float bH;
	public float gap;
	public float hW;
	public float hH;
	public float sX;
	public float sY;
	public SelectCharacterDialogBox2(){
		super(new String[] {"PROFILE", "SELECT"}, new String[] {"Select your character"});
		characterRegions = new TextureRegion[Avatar.NAMES.length];
		bannerRegions = new TextureRegion[Avatar.NAMES.length];
		for (int i=0; i<Avatar.NAMES.length; i++){
			characterRegions[i] = Dgm.atlas.findRegion(Avatar.NAMES[i]+" Select");
			bannerRegions[i] = Dgm.atlas.findRegion("Banner "+Avatar.NAMES[i]+" Select");
		}
		highlightRegion = Dgm.atlas.findRegion("Character highlight");
		
		pW = 131 * Dgm.scaleW;
		pH = 129 * Dgm.scaleW;
		bW = 359 * Dgm.scaleW;
		bH = 124 * Dgm.scaleW;
		gap = 26 * Dgm.scaleW;
		hW = 169 * Dgm.scaleW;
		hH = 166 * Dgm.scaleW;
		setColRow(20, 12);
		setTitleCol(16);
		
		// The grid block is four gaps plus three portraits wide and two portraits plus three gaps
		// tall, centred across the box and in the area below half the title height.
		sX = x + w/2 - ( gap * 4 + pW * 3 ) / 2;
		sY = y + th/2 + (h - th/2)/2 - (gap * 3 + pH * 2) / 2;
		limit = bH;
	}

	public void update(){
		super.update();
		if (Gdx.input.justTouched()) {
			int row=0;
			int col=0;
			for (int i=0; i<Avatar.NAMES.length; i++){
								
				// This uses the same cell-origin formula that render draws with, so the two must
				// change together; the bounds are strict, so a tap on a cell edge misses.
				if (Dgm.mx > sX+gap+(gap+pW)*col  && Dgm.mx < sX+gap+pW+(gap+pW)*col
						&& Dgm.my > sY+gap/2+(gap+pH)*row+dy && Dgm.my < sY+gap/2+pH+(gap+pH)*row+dy){
					sc = col;
					sr = row;
					Dgm.player.setId(i);
					Dgm.menu.checkAvatar();
					SoundManager.playSound("character highlight " + i , 1f);
				}
				col++;
				// Columns wrap after index 2, so name i lands at col i%3, row i/3; for example,
				// i=4 gives col 1, row 1.
				if (col > 2){
					row ++;
					col = 0;			
				}	
			}
		}
	}
	
	public void render(){
		if (y+dy+h < 0)
			return;
		if (Dgm.player.avatar != null){
			TextureRegion reg = Dgm.player.avatar.region;
			// The avatar's origin is avatarHSize, so it is centred on the box's horizontal middle,
			// just above the title edge at y - th/2.
			Dgm.batch.draw(reg, x+w/2- Dgm.player.avatar.avatarHSize, y-th/2-Dgm.player.avatar.avatarHSize+dy, Dgm.player.avatar.avatarHSize, Dgm.player.avatar.avatarHSize
				, Dgm.player.avatar.avatarSize, Dgm.player.avatar.avatarSize, 1, -1f, 0);
		
			reg = bannerRegions[Dgm.player.avatar.id];
		
			Dgm.batch.draw(reg, x+w/2-bW/2, y-th/2-Dgm.player.avatar.avatarHSize-bH/2+dy, bW/2, bH/2
				, bW, bH, 1, -1f, 0);
		}
		super.render();
		int row=0;
		int col=0;
		for (int i=0; i<Avatar.NAMES.length; i++){
			Dgm.batch.draw(characterRegions[i], sX+gap+(gap+pW)*col, sY+gap/2+(gap+pH)*row+dy, pW/2, pH/2
					, pW, pH, 1, -1f, 0);			
			col++;
			if (col > 2){
				row ++;
				col = 0;			
			}			
		}
		// The highlight is centred on the selected cell. With scaleW 1, the offset is pW/2 - hW/2
		// = 65.5 - 84.5 = -19 in x, so the frame overhangs the portrait on every side.
		Dgm.batch.draw(highlightRegion, sX+gap+(gap+pW)*sc+pW/2-hW/2, sY+gap/2+(gap+pH)*sr+pH/2-hH/2+dy, hW/2, hH/2
				, hW, hH, 1, -1f, 0);
	}
	
	/**
	 * The index follows the button labels passed to super: 0 is PROFILE and 1 is SELECT.
	 */
	public void doAction(int i){
		if (i==0 && Dgm.player.avatar != null){
			Dgm.characterDialog.show(Dgm.player.avatar.id, characterRegions[Dgm.player.avatar.id]);
		}
		if (i==1){
			if (Dgm.player.avatar != null && Dgm.player.avatar.id>=0){
				SoundManager.playSound("character selection " + Dgm.player.avatar.id , 1f);
				Dgm.data.safeAvatar();
				show = false;
				Dgm.menu.checkAvatar();
				// Once a character is confirmed, the new-install flag is cleared in prefs, and
				// flush writes it out.
				if (Dgm.data.newInstall){
					Dgm.data.prefs.putBoolean("new install", false);
					Dgm.data.prefs.flush();
				}
			}
		}
	}
	
	/**
	 * Closing takes the SELECT path, so the box stays shown while no avatar is set.
	 */
	public void doClose(){
		doAction(1);
	}
	
	/**
	 * This counts cells up to the avatar id with the same three-column wrap. For id 4, sc goes 1,
	 * 2, then wraps to 0 with sr 1, then 1, giving col 1, row 1. With no avatar, the highlight
	 * stays on the first cell.
	 */
	public void doDroped(){
		sc = 0;
		sr = 0;
		if (Dgm.player.avatar == null) return;
		for (int i=0; i<Avatar.NAMES.length; i++){
			if (i >= Dgm.player.avatar.id)
				break;
			sc++;
			if (sc > 2){
				sc = 0;
				sr++;
			}
		}
		
	}
	
}
