/*
 * Models one shop entry, whose item id selects its price, quantity, artwork and effect. The static
 * init builds four groups of entries (life, boosters, coin packs, moves) from the parallel price
 * and quantity tables, and titles holds the matching dialog headings. It must run only after Dgm's
 * atlas, fonts and scaleW are ready, because each constructor reads them. Each frame, render draws
 * the icon, quantity, price and a "get" button, and update hit-tests that same button layout. A
 * hit calls buy, which either starts a real-money coin purchase or spends coins on lives, boosters
 * or moves and saves the new totals to prefs.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.text.NumberFormat;

public class InGameItem {
	/**
	 * Parallel tables indexed by item id. Ids 0-2 are real-money coin packs whose price is in
	 * cents, so 99 is shown as "$ 0.99". Every other id costs its price in coins.
	 */
	public static final int[] QUANTITIES 	= {100, 300, 500, 1, 3, 5, 1, 1, 1, 1, 1};
	public static final int[] PRICES 		= {99, 199, 499, 25, 50, 100, 25, 25, 25, 25, 50};
	
	public static InGameItem[] iapItems;
	public static InGameItem[] heartItems;
	public static InGameItem[] boosterItems;
	public static InGameItem[] moveItems;
	
	public static String[][] titles;
	
	public int id;
	public int price;
	public int quantity;
	
	public TextureRegion region;
	
	public float iSize;
	public float bw;
	public float bh;
	public float cSize;
	public float gap;
	
	public TextureRegion buyButtonRegion;
	public TextureRegion coinRegion;
	public BitmapFont pFont;
	public BitmapFont cFont;
	public BitmapFont qFont;
	public TextureRegion foreground;
	public TextureRegion background;
	
	public boolean aup;
	public float ay;
	public float as;
	public TextureRegion aregion;		//animated region
	
	/**
	 * The title rows are ordered life, boosters, coins, moves; buy relies on titles[2] being the
	 * coin heading.
	 */
	public static void init() {
		titles = new String[][] {
			new String[] { "Get more life" },
			new String[] { "Get boosters" },
			new String[] { "Get more coins" },
			new String[] { "Get more moves" }
		};
		
		int[] typeIndexes;
		int index;
		
		// Each listed id pulls its own table entries; for example, id 4 becomes price 50, quantity
		// 3.
		typeIndexes = new int[] { 3, 4, 5 };		//life
		heartItems = new InGameItem[typeIndexes.length];
		for (index = 0; index < typeIndexes.length; index++) {
			heartItems[index] = new InGameItem(typeIndexes[index], PRICES[typeIndexes[index]], QUANTITIES[typeIndexes[index]]);
		}
		
		typeIndexes = new int[] { 6, 7 };			//boosters
		boosterItems = new InGameItem[typeIndexes.length];
		for (index = 0; index < typeIndexes.length; index++) {
			boosterItems[index] = new InGameItem(typeIndexes[index], PRICES[typeIndexes[index]], QUANTITIES[typeIndexes[index]]);
		}
		
		typeIndexes = new int[] { 0, 1, 2 };		//iab
		iapItems = new InGameItem[typeIndexes.length];
		for (index = 0; index < typeIndexes.length; index++) {
			iapItems[index] = new InGameItem(typeIndexes[index], PRICES[typeIndexes[index]], QUANTITIES[typeIndexes[index]]);
		}
		
		typeIndexes = new int[] { 8 };
		moveItems = new InGameItem[typeIndexes.length];
		for (index = 0; index < typeIndexes.length; index++) {
			moveItems[index] = new InGameItem(typeIndexes[index], PRICES[typeIndexes[index]], QUANTITIES[typeIndexes[index]]);
		}
	}
	
	/**
	 * Layout sizes scale with Dgm.scaleW. The button keeps a 181:59 aspect ratio: with scaleW 1,
	 * iSize is 80, bw is 96 and bh is about 31.3.
	 */
	public InGameItem(int id, int price, int quantity) {
		this.id = id;
		this.price = price;
		this.quantity = quantity;
		
		this.iSize = Dgm.scaleW * 80;
		this.bw = iSize * 1.2f;
		this.bh = this.bw / 181.0f * 59.0f;
		
		this.cSize = Dgm.scaleW * 28;
		this.gap = Dgm.scaleW * 5;
		
		this.buyButtonRegion = Dgm.atlas.findRegion("Button blue");
		this.coinRegion = Dgm.atlas.findRegion("Coin");
		
		this.pFont = Dgm.genFont(Dgm.fontSizes.get("16"));
		this.cFont = Dgm.genFont(Dgm.fontSizes.get("20"));
		this.qFont = Dgm.genFont(Dgm.fontSizes.get("26"));
		
		// Ids 0-2 and 8 set no frame or background, so those fields stay null and render skips
		// drawing them.
		switch (id) {
			case 0:
				this.region = Dgm.atlas.findRegion("Coins S");
				break;
			case 1:
				this.region = Dgm.atlas.findRegion("Coins M");
				break;
			case 2:
				this.region = Dgm.atlas.findRegion("Coins L");
				break;
			case 3: case 4: case 5:
				this.region = Dgm.atlas.findRegion("Heart");
				this.foreground = Dgm.atlas.findRegion("Icon Frame Red");
				this.background = Dgm.atlas.findRegion("Icon Background Pink");
				break;
			case 6:
				this.region = Dgm.atlas.findRegion("Whisk");
				this.foreground = Dgm.atlas.findRegion("Icon Frame Turqoise");
				this.background = Dgm.atlas.findRegion("Icon Background Light Blue");
				break;
			case 7:
				this.region = Dgm.atlas.findRegion("Frozen");
				this.foreground = Dgm.atlas.findRegion("Icon Frame Turqoise");
				this.background = Dgm.atlas.findRegion("Icon Background Light Blue");
				break;
			case 8:
				this.region = Dgm.atlas.findRegion(CharacterDialogBox2.SKILL_REGION_NAMES[5]);
				break;
			case 9: case 10:
				this.region = Dgm.atlas.findRegion("Present");
				this.foreground = Dgm.atlas.findRegion("Icon Frame Magenta");
				this.background = Dgm.atlas.findRegion("Icon Background Blue");
				break;
			default:
				break;
		}
	}
	
	/**
	 * Starts a pop effect drawn by render: the scale grows from 0 by 0.1 per frame up to 1.2, then
	 * shrinks back to a floor of 1.0. The y offset falls by 2*scaleW per frame from -10*scaleW
	 * until it passes -80*scaleW, which takes about 35 frames.
	 */
	public void animate(TextureRegion aregion) {
		this.aup = true;
		this.ay = -Dgm.scaleW * 10;
		this.as = 0;
		this.aregion = aregion;
	}
	
	/**
	 * The button rectangle is rebuilt with the same maths render uses: below the icon, then a gap,
	 * the price row of height cSize, and another gap. The bounds are strict, so a touch exactly on
	 * an edge misses.
	 */
	public void update(float x, float y, int touchX, int touchY) {
		float dy = y + this.iSize + this.gap;
		float bx = x + this.iSize / 2 - bw / 2;
		float by = dy + this.cSize + this.gap;
		if (touchX > bx && touchX < bx + this.bw &&
			touchY > by && touchY < by + this.bh) {
			if (Dgm.gsClient.isSessionActive())
				buy();
			else {
				// Ids above 2 are paid with coins; ids 0-2 are bought with real money.
				String info = (this.id > 2) ? "Please login to spend coins" : "Please login to purchase coins";
				Dgm.exitDialog.showLogin(info, "LOGIN");
				Dgm.exitDialog.lastDialog = Dgm.ingameItemDialog;
			}
		}
	}
	
	/**
	 * by is a vertical offset added to every draw. Every sprite is drawn with a negative y scale,
	 * so each appears flipped vertically about its own centre.
	 */
	public void render(float x, float y, float by) {
		Dgm.batch.setColor(Color.WHITE);
		pFont.setColor(Color.WHITE);
		cFont.setColor(Color.WHITE);
		// A booster (id 6 or 7) is greyed out once its stock reaches 5, which is the same cap buy
		// enforces.
		if (this.id > 5 && this.id < 8 && Dgm.player.activeSkillLeft[this.id - 6] >= 5) {
			Dgm.batch.setColor(Color.DARK_GRAY);
			pFont.setColor(Color.LIGHT_GRAY);
			cFont.setColor(Color.DARK_GRAY);
		}
		if (this.background != null && (this.id < 6 || this.id > 7))
			Dgm.batch.draw(this.background, x, y + by, this.iSize / 2, this.iSize / 2, this.iSize, this.iSize, 1, -1, 0);
		
		// Heart icons are drawn at 80% size.
		float scale = (this.id > 2 && this.id < 6) ? 0.8f : 1.0f;
		Dgm.batch.draw(this.region, x, y + by, this.iSize / 2, this.iSize / 2, this.iSize, this.iSize, scale, -scale, 0);
		
		if (this.foreground != null && (this.id < 6 || this.id > 11))
			Dgm.batch.draw(this.foreground, x, y + by, this.iSize / 2, this.iSize / 2, this.iSize, this.iSize, 1, -1, 0);
		
		// The animation advances once per render call, so its speed depends on the frame rate. The
		// region is cleared when the effect ends.
		if (this.aregion != null) {
			if (this.aup) {
				this.as += 0.1f;
				if (this.as > 1.2f) {
					this.as = 1.2f;
					this.aup = false;
				}
			}
			else {
				this.as -= 0.1f;
				if (this.as < 1.0f)
					this.as = 1.0f;
			}
			Dgm.batch.draw(this.aregion, x, y + this.ay + by, this.iSize / 2, this.iSize / 2, this.iSize, this.iSize, this.as, -this.as, 0);
			this.ay -= Dgm.scaleW * 2;
			if (this.ay < -Dgm.scaleW * 80)
				this.aregion = null;
		}
		
		// Quantities are shown only for coin packs and hearts. Two black copies at offsets -10 and
		// -6 sit behind a white copy at -8, giving a dark outline. The default locale formats
		// numbers, for example 1000 as "1,000".
		if (this.id < 6) {
			String string = NumberFormat.getInstance().format(this.quantity);
			GlyphLayout layout = Dgm.getGlyph(this.qFont, string);
			this.qFont.setColor(Color.BLACK);
			this.qFont.draw(Dgm.batch, string, x + this.iSize - layout.width - Dgm.scaleW * 10, y + this.iSize - layout.height - Dgm.scaleW * 8 + by);
			this.qFont.draw(Dgm.batch, string, x + this.iSize - layout.width - Dgm.scaleW * 6, y + this.iSize - layout.height - Dgm.scaleW * 8 + by);
			this.qFont.setColor(Color.WHITE);
			this.qFont.draw(Dgm.batch, string, x + this.iSize - layout.width - Dgm.scaleW * 8, y + this.iSize - layout.height - Dgm.scaleW * 8 + by);
			Dgm.freeGlyph(layout);
		}
		
		// Coin packs show their price in dollars (199 cents becomes 1.99); all other items show
		// the raw coin price, such as 25.
		float cps = (this.id < 3) ? (float)this.price / 100 : (float)this.price;
		String string = NumberFormat.getInstance().format((double)cps);
		
		// The price group's width is the coin icon plus the text with a leading space. Coin packs
		// are re-measured as "$ " plus the price, with no icon.
		GlyphLayout prevGlyph = Dgm.getGlyph(this.cFont, " " + string);
		float cw = this.cSize + prevGlyph.width;
		
		if (this.id <= 2) {
			prevGlyph.setText(this.cFont, "$ " + string);
			cw = prevGlyph.width;
		}
		
		// Centres the price group under the icon.
		float cg = x + this.iSize / 2 - cw / 2;			//price + coin group
		float cy = y + this.iSize + this.gap;					//coin position
		
		if (this.id > 2) {
			Dgm.batch.draw(this.coinRegion, cg, cy + by, this.cSize / 2, this.cSize / 2, this.cSize, this.cSize, 1, -1, 0);
			this.cFont.draw(Dgm.batch, " " + string, cg + this.cSize, cy + this.cSize / 2 - prevGlyph.height / 2 + by);	//price
		}
		else {
			this.cFont.draw(Dgm.batch, "$ " + string, cg, cy + this.cSize / 2 - prevGlyph.height / 2 + by);				//price
		}
		
		float bx = x + this.iSize / 2 - this.bw / 2;
		// This button top must match the by value computed in update, or touches will miss the
		// drawn button.
		float by2 = cy + this.cSize + this.gap;
		
		Dgm.batch.draw(this.buyButtonRegion, bx, by2 + by, this.bw / 2, this.bh / 2, this.bw, this.bh, 1, -1, 0);	//button
		
		// Centres "get" vertically on the button using the font's cap height, with a 5*scaleW
		// adjustment.
		float gy = by2 + this.bh / 2 - this.pFont.getCapHeight() / 2 - Dgm.scaleW * 5;
		prevGlyph.setText(this.pFont, "get");
		float gx = bx + this.bw / 2 - prevGlyph.width / 2;
		this.pFont.draw(Dgm.batch, "get", gx, gy + by);						//"get"
		
		// Resets the tint so a greyed-out booster does not darken later draws.
		Dgm.batch.setColor(Color.WHITE);
		
		// Hands back the layout taken from Dgm.getGlyph.
		Dgm.freeGlyph(prevGlyph);
	}
	
	/**
	 * Ids 0-2 never enter the first branch. A coin item the player cannot afford opens the
	 * coin-pack dialog instead, saving the current dialog state first; if purchaseManager is null,
	 * it does nothing.
	 */
	public void buy() {
		if (this.id > 2 && Dgm.player.coin < this.price) {
			if (Dgm.purchaseManager == null) {
				return;
			}
			Dgm.ingameItemDialog.store();
			Dgm.ingameItemDialog.show(iapItems, titles[2], Dgm.ingameItemDialog);
		}
		else {
			switch (this.id) {
				case 0: case 1: case 2:
					// No coins change hands here. The SKU table is chosen by platform name and
					// indexed by id, so its first three entries must follow the order of ids 0-2.
					if (Dgm.purchaseManager != null) {
						if (Dgm.purchaseManager.installed()) {
							String[] SKU = Dgm.SKU;
							if (Dgm.platformOS.getPlatform().equals("iOS"))
								SKU = Dgm.SKU_IOS;
							Dgm.purchaseManager.purchase(SKU[this.id]);
						}
						else {
							Dgm.infoDialogBox.setInfoAndShow("Service Unavailable");
						}
					}
					break;
				case 3: case 4: case 5:					//heart
					// With 5 or more lives, nothing happens and no coins are spent.
					if (Dgm.player.life < 5) {
						animate(this.region);
						SoundManager.playSound("tier 1", 1.0f);
						
						Dgm.player.addLife(this.quantity);
						
						// Reads the saved balance before deducting, so updateCoin gets the old
						// value along with the change. The prefs are flushed before that report is
						// sent.
						int coin = Dgm.data.prefs.getInteger("coin", 0);
						Dgm.player.addCoin(-this.price, "");					//remove coin
						
						Dgm.data.prefs.putInteger("life", Dgm.player.life);
						Dgm.data.prefs.putInteger("coin", Dgm.player.coin);
						Dgm.data.prefs.flush();
						
						Dgm.data.updateCoin(coin, -this.price, 1, "heart " + this.id);
						
						if (Dgm.analytics != null)
							Dgm.analytics.sendEvent("Life", "Qty " + this.quantity, DateRange.getCurrentDateRange(), 1L);
					}
					break;
				case 6: case 7:							//boosters
					// Each booster is capped at 5 in stock.
					if (Dgm.player.activeSkillLeft[this.id - 6] >= 5)
						return;

					SoundManager.playSound("tier 1", 1.0f);
					int coin = Dgm.data.prefs.getInteger("coin", 0);
					Dgm.player.addCoin(-this.price, "");					//remove coin
					
					Dgm.player.activeSkillLeft[this.id - 6]++;
					// Keeps the footer counter in step; the stock is saved under "active skill
					// left 0" or "active skill left 1".
					Dgm.footer.activeSkills[this.id - 6].setCount(Dgm.player.activeSkillLeft[this.id - 6]);
					
					Dgm.data.prefs.putInteger("coin", Dgm.player.coin);
					Dgm.data.prefs.putInteger("active skill left " + (this.id - 6), Dgm.player.activeSkillLeft[this.id - 6]);
					Dgm.data.prefs.flush();
					
					Dgm.data.updateCoin(coin, -this.price, 1, "booster " + this.id);
					
					// The event label gets " *retry" when the level is being retried.
					if (Dgm.looseDialog.retryCount > 0) {
						if (Dgm.analytics != null)
							Dgm.analytics.sendEvent("Level " + Dgm.player.level.id, Footer.boosterNames[this.id - 6] + " *retry", DateRange.getCurrentDateRange(), 1L);
					}
					else {
						if (Dgm.analytics != null)
							Dgm.analytics.sendEvent("Level " + Dgm.player.level.id, Footer.boosterNames[this.id - 6], DateRange.getCurrentDateRange(), 1L);
					}
					
					break;
				case 8:								//move
					SoundManager.playSound("tier 1", 1.0f);
					// Always adds 5 moves, whatever the quantity table says.
					Dgm.move.add(5);
					coin = Dgm.data.prefs.getInteger("coin", 0);
					Dgm.player.addCoin(-this.price, "");					//remove coin
					
					Dgm.data.prefs.putInteger("coin", Dgm.player.coin);
					Dgm.data.prefs.flush();
					
					Dgm.data.updateCoin(coin, -this.price, 1, "move " + this.id);
					
					// Closes the dialog, then runs the tokens check once and clears it so it
					// cannot run again.
					Dgm.ingameItemDialog.show = false;
					if (Dgm.ingameItemDialog.tokens != null) {
						Dgm.ingameItemDialog.tokens.checkAfterInGameDialog();
						Dgm.ingameItemDialog.tokens = null;
					}
					
					if (Dgm.looseDialog.retryCount > 0) {
						if (Dgm.analytics != null)
							Dgm.analytics.sendEvent("Level " + Dgm.player.level.id, "Move *retry", DateRange.getCurrentDateRange(), 1L);
					}
					else {
						if (Dgm.analytics != null)
							Dgm.analytics.sendEvent("Level " + Dgm.player.level.id, "Move", DateRange.getCurrentDateRange(), 1L);
					}
					break;
				default:
					break;
			}
		}
	}
}
