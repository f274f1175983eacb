/*
 * Shows one randomly chosen character: its portrait, its name banner and a nine-slice panel
 * holding its description and skill. The constructor loads every texture, cuts the regions and
 * computes the whole layout once from Dgm.scaleW and the screen centre, so render only reads
 * stored positions. A single index, picked at construction, selects the matching portrait, banner,
 * skill icon, description and skill name. dispose releases the loaded textures, but the regions
 * still point at them, so render must not run after dispose.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;

public class CharacterProfile {
	
	public int index;
	public String desc;
	public String skill;
	public Texture[] aTextures;
	public TextureRegion[] aRegions;
	public Texture regionTexture;
	public Texture banner0Texture;
	public Texture banner1Texture;
	public TextureRegion[] bannerRegions;
	public float x;
	public float y;
	public float w;
	public float h;
	public float limit;
	public int col;
	public int row;
	public float cornerSize;
	public float centerSize;
	public float gcW;
	public float gcH;
	public BitmapFont font;
	public BitmapFont mediumFont;
	public BitmapFont multilineFont;
	public float titleY;
	public float tx;
	public float ty;
	public float tw;
	public float th;
	public float titleCornerW;
	public float titleCornerH;
	public float titleCenterSize;
	public BitmapFont nameFont;
	public Color titleColor;
	public int titleCol;
	public Color textColor;
	public Color titleBackgroundColor;

	public float gap;
	public float aSize;
	public float ax;
	public float ay;

	public TextureRegion[] pRegions;
	public Texture iconTexture;
	public TextureRegion[] sRegions;
	public float pCornerSize;
	public float pCenterSize;
	public int pCol;
	public int pRow;
	public float pw;
	public float ph;
	public float px;
	public float py;
	public BitmapFont descFont;
	public float descX;
	public float descY;
	public float descW;
	public float sSize;

	public float bW;
	public float bH;
	
	public CharacterProfile() {
		// index runs from 0 to Avatar.NAMES.length - 1 inclusive and is used unchanged to index
		// aRegions, bannerRegions, sRegions, Avatar.DESC and Skill.NAMES; the slots filled here
		// run from 0 to 5.
		index = MathUtils.random(Avatar.NAMES.length - 1);
		desc = Avatar.DESC[index];
		skill = Skill.NAMES[index];
		
		textColor = new Color(197f / 255f, 97f / 255f, 35f / 255f, 1f);
		titleBackgroundColor = new Color(79f / 255f, 82f / 255f, 185f / 255f, 1f);
		
		aTextures = new Texture[6];
		aRegions = new TextureRegion[6];
		for (int i = 0; i < aTextures.length; i++) {
			aTextures[i] = new Texture(Gdx.files.internal("data/char " + i + ".png"));
			// Only the top-left 384 by 384 pixels of each portrait file are used.
			aRegions[i] = new TextureRegion(aTextures[i], 0, 0, 384, 384);
		}
		
		regionTexture = new Texture(Gdx.files.internal("data/Pop-up Dialogue.png"));
		banner0Texture = new Texture(Gdx.files.internal("data/Name Banner.png"));
		banner1Texture = new Texture(Gdx.files.internal("data/Player Selection.png"));
		// Banner slices come from two sheets in an order tied to index, not to file order; each is
		// 359 by 124, the same size that bW and bH scale.
		bannerRegions = new TextureRegion[Avatar.NAMES.length];
		bannerRegions[0] = new TextureRegion(banner0Texture, 0, 0, 359, 124);
		bannerRegions[1] = new TextureRegion(banner1Texture, 0, 264, 359, 124);
		bannerRegions[2] = new TextureRegion(banner0Texture, 0, 259, 359, 124);
		bannerRegions[3] = new TextureRegion(banner1Texture, 0, 388, 359, 124);
		bannerRegions[4] = new TextureRegion(banner0Texture, 0, 129, 359, 124);
		bannerRegions[5] = new TextureRegion(banner0Texture, 0, 388, 359, 124);
		
		
		cornerSize = 104 * Dgm.scaleW;
		// All dialog measurements are fractions of the 104-unit corner, so at scaleW 1 the centre
		// tile is 20, gcW is 54 and gcH is 8.
		centerSize = 20 / 104f * cornerSize;
		gcW = 54 / 104f * cornerSize;
		gcH = 8 / 104f * cornerSize;
		setColRow(20, 1);
		// font must exist before setTitleCol runs, because titleY reads its line height.
		font = Dgm.genFont(Dgm.fontSizes.get("30"));
		mediumFont = Dgm.genFont(Dgm.fontSizes.get("26"));
		
		multilineFont = Dgm.genFont(Dgm.fontSizes.get("18"));
		nameFont = Dgm.genFont(Dgm.fontSizes.get("20"));

		titleCornerW = 37 / 104f * cornerSize;
		titleCornerH = 49 / 104f * cornerSize;
		titleCenterSize = 21 / 104f * cornerSize;
		// setTitleCol reads x and w, so setColRow has to be called before it.
		setTitleCol(16);
		titleColor = new Color(139 / 255f, 253 / 255f, 243 / 255f, 1);
		
		// The layout is recomputed at the final 20 by 22 size and the title is re-centred on it;
		// at scaleW 1 the box is 208 + 20*20 = 608 wide and 208 + 22*20 = 648 high.
		setColRow(20, 22);
		setTitleCol(12);
		

		gap = 10 * Dgm.scaleW;
		aSize = 300 * Dgm.scaleW;
		// The portrait is centred horizontally on the box and placed gap plus half the title
		// height below its top edge, so these lines must follow the final setColRow and
		// setTitleCol.
		ax = x + w / 2f - aSize / 2f;
		ay = y + gap + th / 2f;
		
		pRegions = new TextureRegion[CharacterDialogBox2.PROFILE_REGION_NAMES.length];
		// Only six slices exist; render mirrors the west corners and the west edge horizontally to
		// get the east side.
		pRegions[0] = new TextureRegion(regionTexture, 376,   0, 104, 104);		// corner NW
		pRegions[1] = new TextureRegion(regionTexture, 376, 104, 104,  32);		// edge W
		pRegions[2] = new TextureRegion(regionTexture, 376, 136, 104, 104);		// corner SW
		pRegions[3] = new TextureRegion(regionTexture, 480,   0,  32, 104);		// edge N
		pRegions[4] = new TextureRegion(regionTexture, 480, 104,  32,  32);		// center
		pRegions[5] = new TextureRegion(regionTexture, 480, 136,  32, 104);		// edge S
		
		iconTexture = new Texture(Gdx.files.internal("data/Icons.png"));
		sRegions = new TextureRegion[CharacterDialogBox2.SKILL_REGION_NAMES.length];
		sRegions[0] = new TextureRegion(iconTexture,     0, 0, 80, 80);
		sRegions[1] = new TextureRegion(iconTexture,    80, 0, 80, 80);
		sRegions[2] = new TextureRegion(iconTexture,   160, 0, 80, 80);
		sRegions[3] = new TextureRegion(iconTexture,   240, 0, 80, 80);
		sRegions[4] = new TextureRegion(iconTexture,   320, 0, 80, 80);
		sRegions[5] = new TextureRegion(iconTexture,   400, 0, 80, 80);
		
		pCornerSize = 104 * Dgm.scaleW;
		pCenterSize = 32 * Dgm.scaleW;
		pCol = 8;
		pRow = 5;
		// At scaleW 1 the panel is 208 + 8*32 = 464 wide and 208 + 5*32 = 368 high, centred on
		// Dgm.hw.
		pw = pCornerSize * 2 + pCol * pCenterSize;
		ph = pCornerSize * 2 + pRow * pCenterSize;
		px = Dgm.hw - pw / 2f;
		// The panel starts halfway down the portrait and overlaps its lower half.
		py = ay + aSize * 0.5f;
		descFont = Dgm.genFont(Dgm.fontSizes.get("20"));
		descX = px + gap * 3f;
		descY = py + gap * 3f;
		// The description is inset by three gaps on each side, so six gaps come off the width.
		descW = pw - gap * 6f;
		sSize = 50 * Dgm.scaleW;
		
		bW = 359 * Dgm.scaleW;
		bH = 124 * Dgm.scaleW;
		
	}
	
	public void dispose() {
		
		if (regionTexture != null) {
			regionTexture.dispose();
			regionTexture = null;
		}
		if (aTextures != null) {
			for (int i = 0; i < aTextures.length; i++) {
				if (aTextures[i] != null) {
					aTextures[i].dispose();
					aTextures[i] = null;
				}
			}
			aTextures = null;
		}
		if (iconTexture != null) {
			iconTexture.dispose();
			iconTexture = null;
		}
		if (banner0Texture != null) {
			banner0Texture.dispose();
			banner0Texture = null;
		}
		if (banner1Texture != null) {
			banner1Texture.dispose();
			banner1Texture = null;
		}
		
	}
	
	public void render() {
		
		TextureRegion region = aRegions[index];
		// Each draw uses a y scale of -1 about the region centre to flip it vertically; the banner
		// is centred on the screen and on the portrait's top edge ay.
		Dgm.batch.draw(region, ax, ay, aSize / 2f, aSize / 2f, aSize, aSize, 1f, -1f, 0f);
		
		region = bannerRegions[index];
		Dgm.batch.draw(region, Dgm.w / 2 - bW / 2f, ay - bH / 2f, bW / 2f, bH / 2f, bW, bH, 1f, -1f, 0f);

		/**	1.  bg   **/
		// NW corner
		Dgm.batch.draw(pRegions[0], px, py, pCornerSize / 2, pCornerSize / 2, pCornerSize, pCornerSize, 1f, -1f, 0);
		// NE corner
		Dgm.batch.draw(pRegions[0], px + pCornerSize + pCol * pCenterSize, py, pCornerSize / 2, pCornerSize / 2, pCornerSize, pCornerSize, -1f, -1f, 0);
		// SW corner
		Dgm.batch.draw(pRegions[2], px, py + pCornerSize + pRow * pCenterSize, pCornerSize / 2, pCornerSize / 2, pCornerSize, pCornerSize, 1f, -1f, 0);
		// SE corner
		Dgm.batch.draw(pRegions[2], px + pCornerSize + pCol * pCenterSize, py + pCornerSize + pRow * pCenterSize, pCornerSize / 2, pCornerSize / 2, pCornerSize, pCornerSize, -1f, -1f, 0);
		
		// The north and south edges are tiled pCol times between the corners, each tile
		// pCenterSize wide.
		for (int col = 0; col < pCol; col++) {
			// north edge
			Dgm.batch.draw(pRegions[3], px + pCornerSize + col * pCenterSize, py, pCenterSize / 2, pCornerSize / 2, pCenterSize, pCornerSize, 1f, -1f, 0);
			// south edge
			Dgm.batch.draw(pRegions[5], px +pCornerSize + col * pCenterSize, py + pCornerSize + pRow * pCenterSize, pCenterSize / 2, pCornerSize / 2, pCenterSize, pCornerSize, 1f, -1f, 0);
		}
		// The east edge, like the NE and SE corners, reuses the west region with an x scale of -1
		// to mirror it.
		for (int row = 0; row < pRow; row++) {
			// west edge
			Dgm.batch.draw(pRegions[1], px, py + pCornerSize + row * pCenterSize, pCornerSize / 2, pCenterSize / 2, pCornerSize, pCenterSize, 1f, -1f, 0);
			// east edge
			Dgm.batch.draw(pRegions[1], px + pCornerSize + pCol * pCenterSize, py + pCornerSize + row * pCenterSize, pCornerSize / 2, pCenterSize / 2, pCornerSize, pCenterSize, -1f, -1f, 0);
		}
		
		// center
		Dgm.batch.draw(pRegions[4], px + pCornerSize, py + pCornerSize, pCol * pCenterSize / 2, pRow * pCenterSize / 2, pCol * pCenterSize, pRow * pCenterSize, 1f, -1f, 0f);
		descFont.draw(Dgm.batch, desc, descX, descY, descW, Align.left, true);
		
		// render skill icon
		GlyphLayout glyph = Dgm.getGlyph(descFont, desc);
		// The text is re-measured with the same width and wrapping as the draw so the height
		// matches what was drawn; the height can come out negative, so its absolute value is
		// taken.
		glyph.setText(descFont, desc, Color.WHITE, descW, Align.left, true);
		float h = glyph.height;
		if (h < 0) {
			h = h * -1;
		}
		// The skill label sits three line heights below the end of the wrapped description.
		float skY = descY + h + descFont.getLineHeight() * 3f;
		descFont.draw(Dgm.batch, "Skill: ", descX, skY);
		
		// The height of the one-line label sets the downward offset of the icon and the skill
		// name, 1.5 times that height.
		glyph.setText(descFont, "Skill: ");
		Dgm.batch.draw(sRegions[index], descX, skY + glyph.height * 1.5f, sSize / 2, sSize / 2, sSize, sSize, 1f, -1f, 0);
		// The skill name starts one gap to the right of the icon.
		descFont.draw(Dgm.batch, skill, descX + sSize + gap, skY + sSize - descFont.getLineHeight() * 2f + glyph.height * 1.5f);
		
		
		// The layout came from Dgm.getGlyph and is handed back through Dgm.freeGlyph.
		Dgm.freeGlyph(glyph);
	}
	
	/**
	 * The box is two corners plus col or row centre tiles, centred on Dgm.hw and Dgm.hh; anything
	 * derived from x, y, w or h must be recomputed after a call.
	 */
	public void setColRow(int col, int row) {
		this.col = col;
		this.row = row;
		w = (cornerSize * 2 + this.col * centerSize);
		h = (cornerSize * 2 + this.row * centerSize);
		x = Dgm.hw - w / 2f;
		y = Dgm.hh - h / 2f;
	}
	
	/**
	 * The title bar straddles the box's top edge: it is centred on x + w/2 with ty half its height
	 * above y, and titleY centres one font line vertically inside it.
	 */
	public void setTitleCol(int titleCol) {
		this.titleCol = titleCol;
		tw = (titleCornerW * 2 + titleCol * titleCenterSize);
		th = (titleCornerH * 2);
		tx = x + w / 2f - tw / 2f;
		ty = y - th / 2f;
		titleY = ty + th / 2f - font.getLineHeight() / 2f;
	}

}
