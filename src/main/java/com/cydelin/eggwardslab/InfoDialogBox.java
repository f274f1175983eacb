/*
 * Shows one line of text centred in a small dialog with a Close button; setInfoAndShow sets the
 * text and opens it.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

public class InfoDialogBox extends DialogBox2{
	public String info = "";
	public Color textColor;
	public InfoDialogBox() {
		super(new String[]{"Close"}, new String[]{"Info"});
		setColRow(20, 2);
		setTitleCol(8);
		textColor=new Color(126/255f, 64/255f, 43/255f, 1);
	}
	@Override
	public void render()
	{
		if(y+dy+h<0) return;
		super.render();
		// Panel centre: one corner plus half the centre tiles in each direction.
		float xx=x+cornerSize+col/2*centerSize;
		float yy=cornerSize+row/2*centerSize+y+dy;
		mediumFont.setColor(textColor);
		GlyphLayout glyph=Dgm.getGlyph(mediumFont, info);
		mediumFont.draw(Dgm.batch, info, xx-glyph.width/2, yy-glyph.height/2);		
		mediumFont.setColor(Color.WHITE);
	}
	public void setInfoAndShow(String info)
	{
		this.info=info;
		show=true;
	}
	
}
