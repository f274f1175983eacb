/*
 * Yes/No quit confirmation. Pressing YES in the game scene clears every avatar's on flag, in
 * memory and in prefs, then returns to the map that matches gameMode. Pressing YES from either map
 * scene opens the main menu. doAction handles no other button.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

public class QuitDialogBox2 extends DialogBox2
{
	public BitmapFont font;
	public float gap;
	
	public QuitDialogBox2()
	{
		super(new String[] { "YES", "NO" });

		reset();
		
		font = Dgm.genFont(Dgm.fontSizes.get("26"));
		gap = 70 * Dgm.scaleW;
	}

	@Override
	public void render()
	{
		// Drawing is skipped when the whole box, including its slide offset dy, lies below y = 0.
		if (y + dy + h < 0)
		{
			return;
		}
		
		super.render();
		
		String text = "Are you sure you\nwant to quit?";
		GlyphLayout glyph = Dgm.getGlyph(font, text);
		font.setColor(textColor);
		// Alignment 1 centres each of the two lines within the measured text width.
		font.draw(Dgm.batch, text, x + w / 2f - glyph.width / 2f, y + gap + dy, glyph.width, 1, false);
		font.setColor(1, 1, 1, 1);
		Dgm.freeGlyph(glyph);
		
	}

	@Override
	public void doAction(int button)
	{
		if (button == 0)
		{
			if (Dgm.scene.getName().equals("GameScene"))
			{
				for (int i = 0; i < Dgm.player.avatars.length; i++)
				{
					Dgm.data.prefs.putBoolean("avatar on " + i, false);
					Dgm.player.avatars[i].on = false;
				}
				// The flush writes the cleared flags to storage before the scene changes.
				Dgm.data.prefs.flush();
				if (Dgm.gameMode == 0)
				{
					Dgm.setScene("ProgressionMapScene");
				}
				if (Dgm.gameMode == 1)
				{
					Dgm.setScene("ProgressionMapScene2");
				}
			}
			else if (Dgm.scene.getName().equals("ProgressionMapScene") || Dgm.scene.getName().equals("ProgressionMapScene2"))
			{
				Dgm.setScene("MainMenuScene");
			}
		}
	}
}
