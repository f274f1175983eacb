/*
 * A floating combo score that drifts by dy, grows and fades while it cycles through a set of
 * colours. One of the set methods primes a pooled instance; the update overload for its owner runs
 * each frame and, once alpha reaches zero, removes the instance from that owner's comboPointFonts
 * and frees it to Dgm.comboPointFontPool. render draws a fading, enlarged grey copy, then the
 * current colour with the next one blended over it.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public class ComboPointFont {
	
	public String point;
	public float x;
	public float y;
	public Array<Color> colors;
	public int nextColorIndex;
	public int colorIndex;
	public Color color;
	public Color nextColor;
	public float dy;
	public float alpha;
	public float nextAlpha;
	public float a;
	public float s;

	public ComboPointFont() {
		colors = new Array<Color>();
		colorIndex = 0;
		nextColorIndex = 1;
	}
	
	/**
	 * colors needs at least two entries because index 1 is read; color and nextColor start at
	 * entries 0 and 1 while colorIndex is random, so after the first crossfade the cycle continues
	 * from that random index.
	 */
	public void set(int point, float x, float y, Color[] colors) {
		this.x = x;
		this.y = y;
		this.point = point + "";
		a = 1;
		s = 1f;
		this.colors.clear();
		for (int i = 0; i < colors.length; i++) {
			this.colors.add(colors[i]);
		}
		color = this.colors.get(0);
		nextColor = this.colors.get(1);
		colorIndex = MathUtils.random(colors.length - 1);
		nextColorIndex = colorIndex + 1;
		if (nextColorIndex > colors.length - 1) {
			nextColorIndex = 0;
		}
		dy = 0;
		nextAlpha = 0f;
	}
	
	public void set(int point, float x, float y, Color color, Color nextColor) {
		this.x = x;
		this.y = y;
		this.point = point + "";
		a = 1;
		s = 1f;
		colors.clear();
		colors.add(color);
		colors.add(nextColor);
		this.color = color;
		this.nextColor = nextColor;
		colorIndex = 0;
		nextColorIndex = 1;
		dy = 0;
		nextAlpha = 0f;
	}
	
	public void update(Puzzle puzzle) {
		// Alpha drops 0.04 per call, so an instance lives about 25 calls while its scale grows
		// 0.05 per call to about 2.2.
		dy -= Dgm.pointFontYIteration;
		s += 0.05f;
		a -= 0.04f;
		if (a <= 0) {
			a = 0;
			puzzle.comboPointFonts.removeValue(this, false);
			Dgm.comboPointFontPool.free(this);
		}
		
		// update color fade
		nextAlpha += 0.1f;
		// nextAlpha rises 0.1 per call; once it passes 1, the next colour becomes current and the
		// one after it, wrapping to 0, starts fading in.
		if (nextAlpha > 1f) {
			nextAlpha = 0f;
			colorIndex = nextColorIndex;
			color = colors.get(colorIndex);
			nextColorIndex++;
			if (nextColorIndex > colors.size - 1) {
				nextColorIndex = 0;
			}
			nextColor = colors.get(nextColorIndex);
		}
	}
	
	public void update(Match2 match) {
		// Identical to the Puzzle overload except that it removes itself from the Match2 list; the
		// Tokens overload below does the same for Tokens.
		dy -= Dgm.pointFontYIteration;
		s += 0.05f;
		a -= 0.04f;
		if (a <= 0) {
			a = 0;
			match.comboPointFonts.removeValue(this, false);
			Dgm.comboPointFontPool.free(this);
		}

		// update color fade
		nextAlpha += 0.1f;
		if (nextAlpha > 1f) {
			nextAlpha = 0f;
			colorIndex = nextColorIndex;
			color = colors.get(colorIndex);
			nextColorIndex++;
			if (nextColorIndex > colors.size - 1) {
				nextColorIndex = 0;
			}
			nextColor = colors.get(nextColorIndex);
		}
	}
	
	public void update(Tokens tokens) {
		dy -= Dgm.pointFontYIteration;
		s += 0.05f;
		a -= 0.04f;
		if (a <= 0) {
			a = 0;
			tokens.comboPointFonts.removeValue(this, false);
			Dgm.comboPointFontPool.free(this);
		}
		
		// update color fade
		nextAlpha += 0.1f;
		if (nextAlpha > 1f) {
			nextAlpha = 0f;
			colorIndex = nextColorIndex;
			color = colors.get(colorIndex);
			nextColorIndex++;
			if (nextColorIndex > colors.size - 1) {
				nextColorIndex = 0;
			}
			nextColor = colors.get(nextColorIndex);
		}
	}
	
	public void render() {
		Dgm.comboFont.setColor(0.8f, 0.8f, 0.8f, a);
		
		// The grey copy is drawn at scale s and centred with a layout measured at that scale.
		Dgm.comboFont.getData().setScale(s);
		GlyphLayout glyph = Dgm.getGlyph(Dgm.comboFont, point);
		Dgm.comboFont.draw(Dgm.batch, point, x - glyph.width / 2f, y - glyph.height / 2f + dy);

		Dgm.comboFont.getData().setScale(1f);
		Dgm.comboFont.setColor(color);
		// It is re-measured at scale 1 so the coloured layers centre on x, y at normal size.
		glyph.setText(Dgm.comboFont, point);
		Dgm.comboFont.draw(Dgm.batch, point, x - glyph.width / 2f, y - glyph.height / 2f + dy);
		
		// The next colour drawn at nextAlpha over the current one gives the crossfade.
		Dgm.comboFont.setColor(nextColor.r, nextColor.g, nextColor.b, nextAlpha);
		Dgm.comboFont.draw(Dgm.batch, point, x - glyph.width / 2f, y - glyph.height / 2f + dy);

		// comboFont is shared through Dgm, so its colour goes back to opaque white, as its scale
		// went back to 1 above.
		Dgm.comboFont.setColor(1, 1, 1, 1);
		
		Dgm.freeGlyph(glyph);
	}

}
