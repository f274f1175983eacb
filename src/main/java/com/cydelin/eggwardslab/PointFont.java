/*
 * Floating score label. set places it and resets its fade, each update call shifts it by dy and
 * then fades it, and render draws it horizontally centred on x. The three update overloads differ
 * only in which owner's pointFonts list the finished label is removed from before it goes back to
 * the shared Dgm.pointFontPool.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;

public class PointFont
{
	public float x;
	public float y;
	public float dy;
	public String point;
	public float a;
	public boolean up;
	
	public void set (int point, float x, float y)
	{
		this.x = x;
		this.y = y - Dgm.pointFont.getLineHeight() * 0.75f;
		this.point = point + "";
		a = 1;
		dy = 0;
		up = true;
	}
	
	public void update (Puzzle puzzle)
	{
		// dy keeps changing by the same step every frame in both phases. The up phase ends on the
		// first frame that dy is still above -boardQuarterSize.
		dy -= Dgm.pointFontYIteration;
		
		if (up == true)
		{
			if (dy > -Dgm.boardQuarterSize)
			{
				up = false;
			}
		}
		else
		{
			// Starting from a = 1, the fade takes about 50 frames to reach zero.
			a -= 0.02f;
			if (a <= 0)
			{
				a = 0;
				// After free, the pool may hand this object out again, so the caller must not use
				// it afterwards.
				puzzle.pointFonts.removeValue(this, false);
				Dgm.pointFontPool.free(this);
			}
		}
	}
	
	public void update (Match2 match)
	{
		dy -= Dgm.pointFontYIteration;
		
		if (up == true)
		{
			if (dy > -Dgm.boardQuarterSize)
			{
				up = false;
			}
		}
		else
		{
			a -= 0.02f;
			if (a <= 0)
			{
				a = 0;
				match.pointFonts.removeValue(this, false);
				Dgm.pointFontPool.free(this);
			}
		}
	}
	
	public void update(Tokens tokens)
	{
		dy -= Dgm.pointFontYIteration;
		
		if (up == true)
		{
			if (dy > -Dgm.boardQuarterSize)
			{
				up = false;
			}
		}
		else
		{
			a -= 0.02f;
			if (a <= 0)
			{
				a = 0;
				tokens.pointFonts.removeValue(this, false);
				Dgm.pointFontPool.free(this);
			}
		}
	}

	public void render ()
	{
		if (a > 0)
		{
			// The font is shared, so its colour is set for this label and then restored to opaque
			// white.
			Dgm.pointFont.setColor(1, 1, 1, a);
			GlyphLayout glyph = Dgm.getGlyph(Dgm.pointFont, point);
			Dgm.pointFont.draw(Dgm.batch, point, x - glyph.width / 2, y + dy);
			
			Dgm.pointFont.setColor(1, 1, 1, 1);
			Dgm.freeGlyph(glyph);
		}
	}
}
