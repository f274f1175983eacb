/*
 * Shows a pop-up with a grid of in-game items, three per row, and the player's coin count. Which
 * shared item array is passed in sets the mode: heart items get a life-countdown header, move
 * items get a "Get more moves" header, start one column to the right and relabel the button SKIP.
 * Taps are passed to each item at the same spots where render draws it. store() keeps the current
 * items and next dialog so show() with no arguments can reopen it. Closing picks what opens next
 * from the next dialog's type and the player's life and coins.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class InGameItemDialogBox extends DialogBox2{
	public InGameItem[] items, lastitems;
	public DialogBox2 nextDialog, lastnextDialog;
	public float ix, iy, iSize, cSize, gx, gy, gap;
	public Tokens tokens; // checked when the dialog is closed without a next dialog.
	public StringBuffer sb = new StringBuffer();
	public TextureRegion coinRegion;
	public float coinSize, coinY, xo;
	public String[] lasttitles;
	public float bw, bh;
	public InGameItemDialogBox() 
	{
		super(new String[]{"BACK"}, new String[]{""});
		setColRow(14, 5);
		setTitleCol(12);
		gx=30*Dgm.scaleW;
		gy=gx*3;
		iSize=80*Dgm.scaleW;
		// Left edge of a centred three-column grid: three icons and four gaps wide, moved right by
		// one gap; at scaleW=1 that is x+w/2-180+30.
		ix=x+w/2-(iSize*3+gx*4)/2+gx;
		iy=y+gx+th/2;
		cSize=28*Dgm.scaleW;
		gap=gx/6;
		coinRegion=Dgm.atlas.findRegion("Coin");
		coinSize=36*Dgm.scaleW;
		xo=2*Dgm.scaleW;
		
	}

	private void initiate()
	{
		int rowCount=0;
		// Array equals is reference identity, so the mode depends on being handed the exact shared
		// array.
		if(items.equals(InGameItem.heartItems)) 
		{
			rowCount++;
		}
		// the move dialog starts its items in the second column
		int count=0;
		if(items.equals(InGameItem.moveItems)) 
		{
			count=1;
		}
		for (int i = 0; i < items.length; i++) 
		{
			count++;
			// Wraps after the fourth step, so four items starting at count 0 add one row.
			if(count>3)
			{
				count=0;
				rowCount++;
			}
		}
		int r=5;
		if(items.equals(InGameItem.moveItems)) {r=7;}
		// A row count of 1 or 2 sets the height even for move items, overriding the 7.
		if(rowCount==2) r=17;
		else if(rowCount==1) r=12;
		setColRow(14, r);
		setTitleCol(12);
		// Recomputed after setColRow from the current x, y, w and th.
		gx=30*Dgm.scaleW;
		gy=gx*3;
		iSize=80*Dgm.scaleW;
		ix=x+w/2-(iSize*3+gx*4)/2+gx;
		iy=y+gx+th/2;
		cSize=28*Dgm.scaleW;
		gap=gx/6;
		// Centres the coin icon on the dialog's bottom edge; coinSize comes from the constructor.
		coinY=y-coinSize/2;
	}
	@Override
	public void update() {
		super.update();
		// Items get taps only while dy equals limit.
		if(Gdx.input.justTouched() && dy==limit)
		{
			float yy=0;
			// These offsets must match the yy that render uses, or hit areas drift from the drawn
			// icons.
			if(items.equals(InGameItem.heartItems)) yy=font.getLineHeight()*1.5f+mediumFont.getLineHeight()*3;
			if(items.equals(InGameItem.moveItems)) yy=mediumFont.getLineHeight()*2;
			int count=0;
			int a=0;
			if(items.equals(InGameItem.moveItems)) count=1;
			for (int i = 0; i < items.length; i++) 
			{
				items[i].update(ix+(gx+iSize)*count, iy+a*(gy+iSize)+yy, Dgm.mx, Dgm.my);
				count++;
				// Wraps after the third column; with move items starting at column 1, the first
				// row holds two.
				if(count>2)
				{
					count=0;
					a++;
				}
			}
		}
	}
	@Override
	public void render() {
		if(y+dy+h<0) return;
		super.render();
		float yy=0;
		GlyphLayout glyph=Dgm.getGlyph(font, "Coin "+Dgm.pmHeader.coinText);
		// Text and icon are centred as one block of text, then xo, then icon. The icon sits at the
		// block's left edge plus the text width and xo.
		Dgm.batch.draw(coinRegion, x+w/2-(coinSize+glyph.width+xo)/2+glyph.width+xo, coinY+dy, coinSize, coinSize);
		font.setColor(titleBackgroundColor);
		// Four copies shifted 2*scaleW each way draw an outline in titleBackgroundColor under the
		// white text drawn last.
		font.draw(Dgm.batch, "Coin "+Dgm.pmHeader.coinText, Dgm.scaleW*2+x+w/2-(coinSize+glyph.width+xo)/2, coinY+coinSize/2-glyph.height/2+dy);
		font.draw(Dgm.batch, "Coin "+Dgm.pmHeader.coinText, x+w/2-(coinSize+glyph.width+xo)/2-Dgm.scaleW*2, coinY+coinSize/2-glyph.height/2+dy);
		font.draw(Dgm.batch, "Coin "+Dgm.pmHeader.coinText, x+w/2-(coinSize+glyph.width+xo)/2, coinY+coinSize/2-glyph.height/2+dy+Dgm.scaleW*2);
		font.draw(Dgm.batch, "Coin "+Dgm.pmHeader.coinText, x+w/2-(coinSize+glyph.width+xo)/2, coinY+coinSize/2-glyph.height/2+dy-Dgm.scaleW*2);
		font.setColor(Color.WHITE);
		font.draw(Dgm.batch, "Coin "+Dgm.pmHeader.coinText, x+w/2-(coinSize+glyph.width+xo)/2, coinY+coinSize/2-glyph.height/2+dy);
		if(items.equals(InGameItem.heartItems)) 
		{
			yy=iy+0*(gy+iSize);
			mediumFont.setColor(textColor);
			glyph.setText(mediumFont, "Time to next life");
			mediumFont.draw(Dgm.batch, "Time to next life", Dgm.hw-glyph.width/2, yy+dy);
			yy+=mediumFont.getLineHeight()*1.5f;
			// sb is drawn as given; nothing in this class writes to it.
			glyph.setText(font, sb);
			// outline of the countdown text
			font.setColor(0, 0, 0, 1);
			font.draw(Dgm.batch, sb, Dgm.hw-glyph.width/2+Dgm.scaleW*2, yy+dy);
			font.draw(Dgm.batch, sb, Dgm.hw-glyph.width/2-Dgm.scaleW*2, yy+dy);
			font.draw(Dgm.batch, sb, Dgm.hw-glyph.width/2, yy+dy+Dgm.scaleW*2);
			font.draw(Dgm.batch, sb, Dgm.hw-glyph.width/2, yy+dy-Dgm.scaleW*2);
			font.setColor(1, 1, 1, 1);
			font.draw(Dgm.batch, sb, Dgm.hw-glyph.width/2, yy+dy);
			yy+=font.getLineHeight()*1.5f;
			glyph.setText(mediumFont, "or get a full set instantly");
			mediumFont.draw(Dgm.batch, "or get a full set instantly", Dgm.hw-glyph.width/2, yy+dy);
			
			// offset of the item grid below the header text
			yy=font.getLineHeight()*1.5f+mediumFont.getLineHeight()*3;
			mediumFont.setColor(1, 1, 1, 1);
		}
		int count=0;
		if(items.equals(InGameItem.moveItems)) 
		{
			yy=iy+0*(gy+iSize);
			mediumFont.setColor(textColor);
			glyph.setText(mediumFont, "Get more moves");
			mediumFont.draw(Dgm.batch, "Get more moves", Dgm.hw-glyph.width/2, yy+dy);
			
			yy=mediumFont.getLineHeight()*2;
			mediumFont.setColor(1, 1, 1, 1);
			count=1;
		}
		// The pooled glyph is returned only after its last use above.
		Dgm.freeGlyph(glyph);
		font.setColor(Color.WHITE);
		int a=0;
		for (int i = 0; i < items.length; i++) 
		{
			items[i].render(ix+(gx+iSize)*count, iy+a*(gy+iSize)+yy, dy);
			count++;
			if(count>2)
			{
				count=0;
				a++;
			}
		}
	}

	@Override
	public void doAction(int i) {
		// Every button index closes the dialog.
		doClose();
	}

	public boolean isShowHeart()
	{
		return show && items.equals(InGameItem.heartItems);
	}

	public boolean isShowMove()
	{
		return show && items.equals(InGameItem.moveItems);
	}

	public void store()
	{
		lasttitles=titles;
		lastnextDialog=nextDialog;
		lastitems=items;
	}

	@Override
	public void show()
	{
		// Needs store() first: until then lastitems is null and show(...) fails on items.equals.
		show(lastitems, lasttitles, lastnextDialog);
	}

	public void show(InGameItem[] items, String[] texts, DialogBox2 nextDialog) 
	{
		this.items=items;
		initiate();
		this.nextDialog=nextDialog;
		if(items.equals(InGameItem.moveItems)) 
		{
			buttonTexts[0]="SKIP";
		}
		else
		{
			buttonTexts[0]="BACK";
		}
		show=true;
	}

	public void show(InGameItem[] items, String[] texts, DialogBox2 nextDialog, Tokens tokens)
	{
		show(items, texts, nextDialog);
		// Set after show, so the three-argument show keeps any earlier tokens.
		this.tokens=tokens;
	}

	@Override
	public void doClose() {
		if(nextDialog==null) 
		{
			if(tokens!=null)
			{
				tokens.checkAfterInGameDialog();
				// Cleared so that a later close does not check the tokens again.
				tokens=null;
			}
			return;
		}
		
		if(nextDialog instanceof MissionDialogBox2 || nextDialog instanceof BuyBoosterDialogBox)
		{
			// With no life left, these types fall to the last else branch, which opens nothing.
			if(Dgm.player.life>0) 
			{
				nextDialog.show();
				return;
			}
		}
		// A sticker dialog opens only if the player has enough coins for Dgm.stickerDialog's
		// price.
		if(nextDialog instanceof StickerDialogBox && Dgm.player.coin>=Dgm.stickerDialog.price)
		{
			nextDialog.show();
		}
		else
		if(nextDialog instanceof WaitingRoomDialogBox)	
		{
			if(Dgm.player.life<=0) 
			{
				nextDialog.show();
			}
			else
			{
				// With lives remaining, the waiting room is skipped and its own next dialog opens.
				// If it has none, music is set for the current scene.
				DialogBox2 x=((WaitingRoomDialogBox) nextDialog).nextDialog;
				if(x!=null)x.show();
				else
				{
					if(Dgm.scene.getName().equals("ProgressionMapScene")) SoundManager.playMusic(SoundManager.map);
					if(Dgm.scene.getName().equals("GameScene")) SoundManager.stopMusic();
				}
			}
		}
		else
		{
			// Reopens this dialog with its stored state when it names itself as next.
			if(nextDialog.equals(this)) show();
		}
	}

}
