/*
 * Draws a row of booster buttons, Whisk and Frozen, and runs their effects on the token board.
 * Each button is an inner ActiveSkill whose status goes from INACTIVE to PREPARED when tapped with
 * charges left, then to ACTIVATED or back to INACTIVE on the next board tap. Footer.update walks
 * that state on every call and switches tokens.status between SELECT, BOOSTER and MATCH. Whisk
 * sweeps a Mover along a zigzag of waypoints and marks tokens in the 3x3 cells around it. Frozen
 * calls Dgm.move.frozen() at once when Dgm.move.type is 1. Spent charges are saved to preferences,
 * and the static init() must run before any Footer renders because it fills the shared regions.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Footer {	
	/**
	 * While Dgm.hand is active on one of these level ids, only the Frozen button (id 1) stays
	 * usable; see update.
	 */
	public static final int[] FROZEN_LEVELS = new int[]{5, 35, 70, 125};
	/**
	 * Same rule for the Whisk button (id 0); a level id listed in neither array disables nothing.
	 */
	public static final int[] WHISK_LEVELS = new int[]{2, 32, 62, 122};
	
	/**
	 * Values for ActiveSkill.status.
	 */
	public static final int INACTIVE = 0;
	public static final int PREPARED = 1;
	/**
	 * Only Whisk ever reaches ACTIVATED; Frozen goes from PREPARED straight back to INACTIVE.
	 */
	public static final int ACTIVATED = 2;
	
	// resources
	public static TextureRegion buttonRegion;
	public static TextureRegion counterRegion;
	public static TextureRegion buttonHighlighRegion;
	public static TextureRegion[] boosterRegions;
	public static TextureRegion[] boosterInactiveRegions;
	/**
	 * The index in this array is the booster id used everywhere else (0 Whisk, 1 Frozen), and its
	 * length sets how many buttons and region slots exist.
	 */
	public static String[] boosterNames = new String[]{"Whisk", "Frozen"};
	public static TextureRegion[] whiskRegions;
	
	/**
	 * Looks up each region by name in Dgm.atlas, which must already be loaded; libGDX findRegion
	 * returns null for a name it lacks. Each booster needs a normal region and one with the "
	 * innactive" suffix, spelled as here.
	 */
	public static final void init() {
		buttonRegion = Dgm.atlas.findRegion("Button");
		boosterRegions = new TextureRegion[boosterNames.length];
		boosterInactiveRegions = new TextureRegion[boosterNames.length];
		for (int i = 0; i < boosterNames.length; i++) {
			boosterRegions[i] = Dgm.atlas.findRegion(boosterNames[i]);
			boosterInactiveRegions[i] = Dgm.atlas.findRegion(boosterNames[i] + " innactive");
		}
		counterRegion = Dgm.atlas.findRegion("Booster Count");
		buttonHighlighRegion = Dgm.atlas.findRegion("Button Highlight");
		
		// Four frames named "Whisk 0" to "Whisk 3", matching the 0 to 3 range that animId cycles
		// through in updateWhisk.
		whiskRegions = new TextureRegion[4];
		for (int i = 0; i < whiskRegions.length; i++) whiskRegions[i] = Dgm.atlas.findRegion("Whisk " + i);
	}	
	
	/**
	 * A non-static inner class, so each button reads the enclosing Footer's sizes, font and hs.
	 * x,y is the button corner, cx,cy the count badge corner, and fx,fy where the count text is
	 * drawn.
	 */
	public class ActiveSkill {
		public int id, status = INACTIVE;
		public float x, y, cx, cy, fx, fy;
		public String text;
		public ActiveSkill(int id) {this.id = id;}
		/**
		 * Rebuilds the count text and centres it horizontally in the badge; with csize 44 and a
		 * glyph 12 wide, fx = cx + 22 - 6 = cx + 16. fy keeps the value set in the constructor.
		 */
		public void setCount(int count) {
			text = "" + count;
			GlyphLayout glyph = Dgm.getGlyph(Footer.this.font, text);
			fx = cx + Footer.this.csize / 2 - glyph.width / 2;
			Dgm.freeGlyph(glyph);
		}
		/**
		 * Dispatches on id: 0 runs the Whisk animation, 1 calls updateFrost.
		 */
		public void update(Tokens tokens) {
			switch (id) {
				case 0:Footer.this.updateWhisk(tokens);break;
				case 1:Footer.this.updateFrost(tokens);break;
			}
		}
		public void render() {
			// The highlight uses the pulsing hs and is drawn before the icon, so the icon sits on
			// top of it.
			if (status == PREPARED) // highlight
				Dgm.batch.draw(buttonHighlighRegion, x, y, Footer.this.bSize / 2, Footer.this.bSize / 2, Footer.this.bSize, Footer.this.bSize, Footer.this.hs, -Footer.this.hs, 0);
			// A booster with zero charges shows its inactive icon.
			TextureRegion region = Dgm.player.activeSkillLeft[id] == 0 ? boosterInactiveRegions[id] : boosterRegions[id];
			Dgm.batch.draw(region, x, y, Footer.this.bSize / 2, Footer.this.bSize / 2, Footer.this.bSize, Footer.this.bSize, 1, -1, 0);
			// With no charges the badge spot shows buttonRegion instead of a count, and only when
			// the player has this booster enabled.
			if (Dgm.player.activeSkillLeft[id] <= 0) {
				if (Dgm.player.activeSkillEnabled[id]) {
					Dgm.batch.draw(buttonRegion, cx, cy, Footer.this.csize / 2, Footer.this.csize / 2, Footer.this.csize, Footer.this.csize, 1, -1, 0);
				}
			}
			else {
				if (Dgm.player.activeSkillEnabled[id]) {
					Dgm.batch.draw(counterRegion, cx, cy, Footer.this.csize / 2, Footer.this.csize / 2, Footer.this.csize, Footer.this.csize, 1, -1, 0);
					// The font is shared by both buttons, so it is set back to white after the
					// count is drawn in black.
					Footer.this.font.setColor(0, 0, 0, 1);
					Footer.this.font.draw(Dgm.batch, text, fx, fy);
					Footer.this.font.setColor(1, 1, 1, 1);
				}
			}
		}
	}	
	/**
	 * Must stay above the layout fields, because x reads activeSkills.length and Java runs field
	 * initializers in textual order.
	 */
	public ActiveSkill[] activeSkills = new ActiveSkill[boosterNames.length];
	
	// properties
	public float w = 129 * Dgm.scaleW;
	public float h = 125 * Dgm.scaleW;
	public float gap = 40 * Dgm.scaleW;
	public float x = Dgm.w - activeSkills.length * (w+gap) + gap;
	public float y = Dgm.h - h;	
	public float bx = 13 * Dgm.scaleW;
	public float by = 9 * Dgm.scaleW;
	public float cx = 90 * Dgm.scaleW;
	public float cy = 0 * Dgm.scaleW;
	/**
	 * hs is the highlight scale animated in update, bSize the button side and csize the badge
	 * side.
	 */
	public float hs, bSize, csize;
	public float fx, fy;
	public BitmapFont font;
	/**
	 * Direction of the hs pulse: true while growing.
	 */
	public boolean up;
	public float rw, rh, rollSpeed;
	public int rx1, ry1, rx2, ry2;
	public Timer animTimer;
	public float moveSpeed;
	public Mover mover;
	public float ts, tr, wx, wy, sx, sy;
	public float tx, ty, tfx, tfy, fw, fh, tffx, tffy;
	/**
	 * animId is the current whisk frame, 0 to 3.
	 */
	public int animId, fireCount;
	/**
	 * t0 is the token picked on the board for the prepared booster.
	 */
	public Token t0, t1;
	
	/**
	 * Sets the stinger scale of t0 and t1 back to 1 and skips either one that is null; it runs
	 * before a pick is dropped or a booster is cancelled.
	 */
	private void resetTokens() {
		if (t0 != null) t0.stinger.s = 1;
		if (t1 != null) t1.stinger.s = 1;
	}
	
	public Footer() {
		// Buttons are 120 units times scaleW when Dgm.normal is set and 148 otherwise.
		bSize = Dgm.normal ? 120 * Dgm.scaleW : 148 * Dgm.scaleW;
		csize = 44 * Dgm.scaleW;
		
		font = Dgm.genFont(Dgm.fontSizes.get("24"));
		// A layout of "0" gives the first offset for the count text; it is freed after the loop.
		GlyphLayout glyph = Dgm.getGlyph(font, "0");
		fx = cx + csize / 2;
		fy = cy + csize / 2;
		hs = 1;
		
		// Centres the buttons horizontally. Two 120-wide buttons and a 40 gap make a row 280 wide,
		// so xx = hw - 140 and the buttons start at xx and xx + 160.
		float xx = Dgm.hw - (bSize * activeSkills.length + gap) / 2;
		float yy = Dgm.h - bSize -  5 * Dgm.scaleW;
		for (int i = 0; i < activeSkills.length; i++) {
			activeSkills[i] = new ActiveSkill(i);
			activeSkills[i].x = xx + i * (bSize + gap);
			activeSkills[i].y = yy;
			// Each badge sits cx to the right of its button, on the row's y plus cy.
			activeSkills[i].cx = cx + activeSkills[i].x;
			activeSkills[i].cy = cy + yy;
			activeSkills[i].fx = activeSkills[i].cx + csize / 2 - glyph.width / 2;
			activeSkills[i].fy = activeSkills[i].cy + csize / 2 - glyph.height / 2;
		}
		Dgm.freeGlyph(glyph);
		
		// whisk
		rw = Dgm.boardSize;
		rh = Dgm.boardSize * 3;
		rollSpeed = (rw) / 8;
		animTimer = new Timer();
		// Whisk travel speed scales with the board cell, so a 72-unit cell gives 1000.
		moveSpeed = 1000 * Dgm.boardSize / 72f;
		mover = new Mover(moveSpeed);
		ts = 256 * Dgm.scaleW;
		tr = 15;
		wx = 71 * Dgm.scaleW;
		wy = 140 * Dgm.scaleW;
		sx = 83 * Dgm.scaleW;
		sy = 168 * Dgm.scaleW;
		tx = 0 * Dgm.scaleW;
		ty = 174 * Dgm.scaleW;
		tfx = 36 * Dgm.scaleW;
		tfy = 75 * Dgm.scaleW;
		fw = 116 * Dgm.scaleW;
		fh = 152 * Dgm.scaleW;
		tffx = 59 * Dgm.scaleW;
		tffy = 112 * Dgm.scaleW;
	}
	
	/**
	 * Puts every button back to INACTIVE without touching tokens.status, t0 or any charges.
	 */
	public void resetSkills() {
		for (int i = 0; i < activeSkills.length; i++) activeSkills[i].status = INACTIVE;
	}

	public void update(Tokens tokens) {
		// hs swings between 1.1 and 1.3 in steps of 0.02, one step per call, so half a swing takes
		// about ten calls.
		if (up) {
			hs += 0.02f;
			if (hs > 1.3f) {
				hs = 1.3f;
				up = false;
			}
		}
		else {
			hs -= 0.02f;
			if (hs < 1.1f) {
				hs = 1.1f;
				up = true;
			}
		}
		
		// on booster levels while the hand is active, only that level's booster can be used
		boolean visible = Dgm.hand.active;
		boolean noBooster = true;
		for (int i = 0; i < WHISK_LEVELS.length; i++)
			if (tokens.level.id == WHISK_LEVELS[i]) {noBooster = false;break;}
		for (int i = 0; i < FROZEN_LEVELS.length; i++)
			if (tokens.level.id == FROZEN_LEVELS[i]) {noBooster = false;break;}
		
		for (int i = 0; i < activeSkills.length; i++) {
			boolean disabled = false;
			// Example: with the hand active on level 32, only WHISK_LEVELS contains it, so button
			// 0 stays enabled and button 1 is disabled.
			if (visible && !noBooster) {
				disabled = true; // default
				if (i == 0) {
					for (int j = 0; j < WHISK_LEVELS.length; j++) {
						if (tokens.level.id == WHISK_LEVELS[j]) {disabled = false;break;}
					}
				}
				else if (i == 1) {
					for (int j = 0; j < FROZEN_LEVELS.length; j++) {
						if (tokens.level.id == FROZEN_LEVELS[j]) {disabled = false;break;}
					}
				}
			}
			
			switch (activeSkills[i].status) {
				case INACTIVE:
					// A tap counts only inside the button, while the board is in SELECT and the
					// button is not disabled.
					if (Dgm.mx > activeSkills[i].x && Dgm.mx < activeSkills[i].x + bSize && Dgm.my > activeSkills[i].y && Dgm.my < activeSkills[i].y + bSize) {
						if (tokens.status == Tokens.SELECT && !disabled) {
							if (Gdx.input.justTouched()) {
								resetTokens();
								SoundManager.playSound("button", 1f);
								// With charges, any other prepared button is cleared so that at
								// most one is PREPARED. The pulse restarts from 1, the pick and
								// waypoint index are cleared, and the board switches to BOOSTER so
								// the next board tap picks a target.
								if (Dgm.player.activeSkillLeft[activeSkills[i].id] > 0) {
									for (int j = 0; j < activeSkills.length; j++) 
										if (activeSkills[j].status == PREPARED) activeSkills[j].status = INACTIVE;
									hs = 1;
									up = true;
									t0 = null;
									t1 = null;
									selectStatus = 0;
									activeSkills[i].status = PREPARED;
									tokens.status = Tokens.BOOSTER;
								}
								else {
									// With no charges, an enabled booster opens the in-game item
									// dialog with the booster items, unless that dialog is already
									// showing.
									if (Dgm.player.activeSkillEnabled[activeSkills[i].id]) {
										if (!Dgm.ingameItemDialog.show) Dgm.ingameItemDialog.show(InGameItem.boosterItems, InGameItem.titles[1], null);
									}
								}
							}
						}
					}
					break;
				case PREPARED:
					// A tap on the prepared button itself is ignored; only a tap outside it picks
					// a target.
					if (Dgm.mx < activeSkills[i].x || Dgm.mx > activeSkills[i].x + bSize || Dgm.my < activeSkills[i].y || Dgm.my > activeSkills[i].y + bSize) {
						// tokens.status BOOSTER is set when a booster is prepared. Target picking and
						// the ACTIVATED update only run in that state.
						if (Gdx.input.justTouched() && tokens.status == Tokens.BOOSTER) {
							switch (activeSkills[i].id) {
								case 0:
									// t0 was cleared when the button was prepared, so this picks
									// the token in the touched cell, using Me.getRealRow for the
									// row.
									if (t0 == null) {
										int col = Me.getCol(Dgm.mx);
										int row = Me.getRealRow(Dgm.my);
										t0 = Me.getToken(Dgm.boardX + col * Dgm.boardSize, Dgm.boardY + row * Dgm.boardSize, tokens, true);
									}
									// With no real token under the touch, cancel back to SELECT.
									// No charge is used.
									if (t0 != null && t0.isToken()) {
										// The whisk starts one cell left of the board on row 0 and
										// heads for column 8. updateData spends the charge only on
										// this path.
										animId = 0;
										mover.setPosition(Dgm.boardX + -1 * Dgm.boardSize, Dgm.boardY + 0 * Dgm.boardSize);
										mover.speed = moveSpeed;
										mover.setDestination(Dgm.boardX + 8 * Dgm.boardSize, Dgm.boardY + 0 * Dgm.boardSize);
										updateData(i);
										SoundManager.playSound("whisk", 1f);
										activeSkills[i].status = ACTIVATED;
									}
									else {
										resetTokens();
										tokens.status = Tokens.SELECT;
										activeSkills[i].status = INACTIVE;
									}
									break;
								case 1:
									if (t0 == null) {
										int col = Me.getCol(Dgm.mx);
										int row = Me.getRealRow(Dgm.my);
										t0 = Me.getToken(Dgm.boardX + col * Dgm.boardSize, Dgm.boardY + row * Dgm.boardSize, tokens, true);
									}
									// Frozen spends a charge only when a token was picked and
									// Dgm.move.type is 1. Either way the board returns to SELECT
									// in this same call.
									if (t0 != null && Dgm.move.type == 1) {
										updateData(i);
										Dgm.move.frozen();
										resetTokens();
										tokens.status = Tokens.SELECT;
										activeSkills[i].status = INACTIVE;
									}
									else {
										resetTokens();
										tokens.status = Tokens.SELECT;
										activeSkills[i].status = INACTIVE;
									}
									break;
							}
						}
					}
					break;
				case ACTIVATED:
					// The effect runs only while the board stays in BOOSTER; updateWhisk switches
					// it to MATCH when the sweep ends.
					if (tokens.status == Tokens.BOOSTER) activeSkills[i].update(tokens);
					break;
			}
			
		}
	}
	
	/**
	 * Each time animTimer.elapsed(50) is true, this advances the whisk frame and scans the 3x3
	 * cells around the mover's cell. A token that can match is marked with status 4, a stinger of
	 * 1.1 and a bounce. If t0's id is 7, every such token is marked; otherwise only tokens with
	 * t0's id are marked, and they also take t0's tier and comboType. The status != 4 check stops
	 * a token from being hit twice as the whisk passes.
	 */
	private void updateWhisk(Tokens tokens) {
		if (animTimer.elapsed(50)) {
			animId++;if (animId > 3) animId = 0;						
			int col = Me.getCol((int)mover.x);
			int row = Me.getRow((int)mover.y);
			int x = Dgm.boardX + col * Dgm.boardSize;
			int y = Dgm.boardY + row * Dgm.boardSize;					
			// These are read from t0, which the pick step checked before it set ACTIVATED.
			int tier = t0.tier;
			boolean isFrozen = t0.id == 7;
			
			Token token;							
			int ix, iy;
			// Column left of the mover's cell: rows -1, 0 and +1.
			ix = x - Dgm.boardSize; iy = y - Dgm.boardSize;
			token = Me.getToken(ix, iy, tokens, true);
			if (token != null && token.isToken() && token.status != 4) {
				if (token.canMatch()) {
					if (isFrozen) {
						token.status = 4;
						token.stinger.s = 1.1f;
						token.bouncer.bounce();
					}
					else {
						if (t0.id == token.id) {
							token.setId(token.id, tier);
							token.comboType = t0.comboType;
							token.status = 4;
							token.stinger.s = 1.1f;
							token.bouncer.bounce();
						}
					}					
				}
			}	
			
			ix = x - Dgm.boardSize; iy = y;
			token = Me.getToken(ix, iy, tokens, true);
			if (token != null && token.isToken() && token.status != 4) {
				if (token.canMatch()) {
					if (isFrozen) {
						token.status = 4;
						token.stinger.s = 1.1f;
						token.bouncer.bounce();
					}
					else {
						if (t0.id == token.id) {
							token.setId(token.id, tier);
							token.comboType = t0.comboType;
							token.status = 4;
							token.stinger.s = 1.1f;
							token.bouncer.bounce();
						}
					}					
				}
			}								
			
			ix = x - Dgm.boardSize; iy = y + Dgm.boardSize;
			token = Me.getToken(ix, iy, tokens, true);
			if (token != null && token.isToken() && token.status != 4) {
				if (token.canMatch()) {
					if (isFrozen) {
						token.status = 4;
						token.stinger.s = 1.1f;
						token.bouncer.bounce();
					}
					else {
						if (t0.id == token.id) {
							token.setId(token.id, tier);
							token.comboType = t0.comboType;
							token.status = 4;
							token.stinger.s = 1.1f;
							token.bouncer.bounce();
						}
					}					
				}
			}				
			
			// The mover's own column.
			ix = x; iy = y - Dgm.boardSize;
			token = Me.getToken(ix, iy, tokens, true);
			if (token != null && token.isToken() && token.status != 4) {
				if (token.canMatch()) {
					if (isFrozen) {
						token.status = 4;
						token.stinger.s = 1.1f;
						token.bouncer.bounce();
					}
					else {
						if (t0.id == token.id) {
							token.setId(token.id, tier);
							token.comboType = t0.comboType;
							token.status = 4;
							token.stinger.s = 1.1f;
							token.bouncer.bounce();
						}
					}					
				}
			}			
			
			ix = x; iy = y;
			token = Me.getToken(ix, iy, tokens, true);
			if (token != null && token.isToken() && token.status != 4) {
				if (token.canMatch()) {
					if (isFrozen) {
						token.status = 4;
						token.stinger.s = 1.1f;
						token.bouncer.bounce();
					}
					else {
						if (t0.id == token.id) {
							token.setId(token.id, tier);
							token.comboType = t0.comboType;
							token.status = 4;
							token.stinger.s = 1.1f;
							token.bouncer.bounce();
						}
					}					
				}
			}			
			
			ix = x; iy = y + Dgm.boardSize;
			token = Me.getToken(ix, iy, tokens, true);
			if (token != null && token.isToken() && token.status != 4) {
				if (token.canMatch()) {
					if (isFrozen) {
						token.status = 4;
						token.stinger.s = 1.1f;
						token.bouncer.bounce();
					}
					else {
						if (t0.id == token.id) {
							token.setId(token.id, tier);
							token.comboType = t0.comboType;
							token.status = 4;
							token.stinger.s = 1.1f;
							token.bouncer.bounce();
						}
					}					
				}
			}				
			
			// Column right of the mover's cell.
			ix = x + Dgm.boardSize; iy = y - Dgm.boardSize;
			token = Me.getToken(ix, iy, tokens, true);
			if (token != null && token.isToken() && token.status != 4) {
				if (token.canMatch()) {
					if (isFrozen) {
						token.status = 4;
						token.stinger.s = 1.1f;
						token.bouncer.bounce();
					}
					else {
						if (t0.id == token.id) {
							token.setId(token.id, tier);
							token.comboType = t0.comboType;
							token.status = 4;
							token.stinger.s = 1.1f;
							token.bouncer.bounce();
						}
					}					
				}
			}																
											
			ix = x + Dgm.boardSize; iy = y;
			token = Me.getToken(ix, iy, tokens, true);
			if (token != null && token.isToken() && token.status != 4) {
				if (token.canMatch()) {
					if (isFrozen) {
						token.status = 4;
						token.stinger.s = 1.1f;
						token.bouncer.bounce();
					}
					else {
						if (t0.id == token.id) {
							token.setId(token.id, tier);
							token.comboType = t0.comboType;
							token.status = 4;
							token.stinger.s = 1.1f;
							token.bouncer.bounce();
						}
					}					
				}
			}
			
			ix = x + Dgm.boardSize; iy = y + Dgm.boardSize;
			token = Me.getToken(ix, iy, tokens, true);
			if (token != null && token.isToken() && token.status != 4) {
				if (token.canMatch()) {
					if (isFrozen) {
						token.status = 4;
						token.stinger.s = 1.1f;
						token.bouncer.bounce();
					}
					else {
						if (t0.id == token.id) {
							token.setId(token.id, tier);
							token.comboType = t0.comboType;
							token.status = 4;
							token.stinger.s = 1.1f;
							token.bouncer.bounce();
						}
					}					
				}
			}
		}
		// Waypoints after the opening run: (8,2), (0,2), (0,4), (8,4), (8,6), (0,6), (0,8), then
		// (9,8) past the board edge, in columns and rows. Each step advances only once
		// mover.moved() reports the current destination reached.
		switch (selectStatus) {
			case 0: 
				if (mover.moved()) {
					mover.setDestination(Dgm.boardX + 8 * Dgm.boardSize, Dgm.boardY + 2 * Dgm.boardSize);
					selectStatus = 1;
				}
				break;
			case 1: 
				if (mover.moved()) {
					mover.setDestination(Dgm.boardX + 0 * Dgm.boardSize, Dgm.boardY + 2 * Dgm.boardSize);
					selectStatus = 2;
				}
				break;
			case 2: 
				if (mover.moved()) {
					mover.setDestination(Dgm.boardX + 0 * Dgm.boardSize, Dgm.boardY + 4 * Dgm.boardSize);
					selectStatus = 3;
				}
				break;				
			case 3: 
				if (mover.moved()) {
					mover.setDestination(Dgm.boardX + 8 * Dgm.boardSize, Dgm.boardY + 4 * Dgm.boardSize);
					selectStatus = 4;
				}
				break;
			case 4: 
				if (mover.moved()) {
					mover.setDestination(Dgm.boardX + 8 * Dgm.boardSize, Dgm.boardY + 6 * Dgm.boardSize);
					selectStatus = 5;
				}
				break;
			case 5: 
				if (mover.moved()) {
					mover.setDestination(Dgm.boardX + 0 * Dgm.boardSize, Dgm.boardY + 6 * Dgm.boardSize);
					selectStatus = 6;
				}
				break;
			case 6: 
				if (mover.moved()) {
					mover.setDestination(Dgm.boardX + 0 * Dgm.boardSize, Dgm.boardY + 8 * Dgm.boardSize);
					selectStatus = 7;
				}
				break;
			case 7: 
				if (mover.moved()) {
					mover.setDestination(Dgm.boardX + 9 * Dgm.boardSize, Dgm.boardY + 8 * Dgm.boardSize);
					selectStatus = 8;
				}
				break;
			case 8: 
				// At the last waypoint the button returns to INACTIVE and the board to MATCH;
				// selectStatus stays 8 until the next prepare resets it.
				if (mover.moved()) {
					activeSkills[0].status = INACTIVE;
					tokens.status = Tokens.MATCH;
				}
				break;
		}
	}
	/**
	 * Index into the whisk waypoint path, set to 0 each time a booster is prepared.
	 */
	public int selectStatus;
	private void updateFrost(Tokens tokens) {
	}
	
	public void render() {
		for (int i = 0; i < activeSkills.length; i++) {
			activeSkills[i].render();
			// The whisk sprite is drawn after its button, so it appears over the footer.
			if (activeSkills[i].status == ACTIVATED) renderActivated(activeSkills[i].id);
		}			
	}
	
	private void renderActivated(int id) {
		switch (id) {
			case 0:
				// Draws the current frame at the mover position minus the wx, wy offset, flipped
				// vertically like the other sprites.
				Dgm.batch.draw(whiskRegions[animId], mover.x - wx, mover.y - wy, ts / 2, ts / 2, ts, ts, 1, -1, 0);
				break;
		}
	}
	
	/**
	 * Spends one charge of button i without going below 0 and refreshes its count text. It then
	 * writes the new count and a zero credit key to preferences and flushes them so they persist.
	 */
	private void updateData(int i) {
		Dgm.player.activeSkillLeft[activeSkills[i].id]--;
		if (Dgm.player.activeSkillLeft[activeSkills[i].id] <= 0) Dgm.player.activeSkillLeft[activeSkills[i].id] = 0;
		
		Dgm.data.prefs.putInteger("active skill left " + activeSkills[i].id + " credit", 0); // zero
		activeSkills[i].setCount(Dgm.player.activeSkillLeft[activeSkills[i].id]);
		// The key uses i while the counts use the id; the two are equal because the constructor
		// builds ActiveSkill(i) at index i.
		Dgm.data.prefs.putInteger("active skill left " + i, Dgm.player.activeSkillLeft[activeSkills[i].id]);
		Dgm.data.prefs.flush();
	}
	
}
