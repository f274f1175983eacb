/*
 * A message dialog built on DialogBox2 that shows centered text and, in its login variant, an
 * optional "Do not remind me." checkbox. Each show method sets the buttons, rows and content
 * before raising show. update then toggles the checkbox on touches inside its row and saves the
 * choice to preferences, while render draws the text, frame and checkmark at matching offsets.
 * Pressing the first button on the new-version message opens a store page chosen by platform, and
 * every action clears content.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

public class ExitDialogBox2 extends DialogBox2 {

	public String content = "";
	public BitmapFont font;
	
	public float gap;
	
	public DialogBox2 lastDialog;
	
	public ExitDialogBox2() {
		super(new String[]{"YES", "NO"});
		
		reset();
		
		font = Dgm.genFont(Dgm.fontSizes.get("26"));
		fgrRegion = Dgm.atlas.findRegion("Icon Frame Yellow");
		centangRegion = Dgm.atlas.findRegion("Checkmark 2");
		// Frame size cs and checkmark size cms scale with the screen width factor, so at scaleW
		// 1.5 they become 48 and 75.
		cs = 32 * Dgm.scaleW;
		cms = 50 * Dgm.scaleW;
	}
	
	public TextureRegion fgrRegion;
	public TextureRegion centangRegion;
	public float cs, cms;
	public boolean select;
	public boolean showSelect;
	public boolean toLogin;
	
	@Override
	public void update() {
		super.update();
		
		if( !show )
			return;
		
		if( toLogin ) {
			if( Gdx.input.justTouched() && showSelect ) {
				// The hit box starts at the frame's left edge and spans the checkmark's height,
				// matching where render draws the checkmark; its width is the label text width
				// alone.
				float ex = x+cornerSize;
				float ey = dy+y+h - centerSize*2 - cs/2 - cms/2;
				
				float boxH = cms;
				GlyphLayout glyph = Dgm.getGlyph( font, "Do not remind me." );
				float textW = glyph.width;
				Dgm.freeGlyph( glyph );
				
				if( Dgm.mx > ex && Dgm.mx < ex+textW && Dgm.my > ey && Dgm.my < ey+boxH ) {
					// Flipping select saves its inverse under the preference key, so checking the
					// box stores false, and flush persists it at once.
					select ^= true;
					if( select )
						Dgm.data.prefs.putBoolean("remind me to login", false);
					else
						Dgm.data.prefs.putBoolean("remind me to login", true);
					
					Dgm.data.prefs.flush();
				}
			}
		}
	}
	
	@Override
	public void render() {
		// Skip drawing while the whole box, shifted by dy, lies below the bottom edge.
		if( y+dy+h <0 )
			return;
		
		super.render();
		
		GlyphLayout glyph = Dgm.getGlyph( font, content );
		font.setColor( textColor );
		font.draw( Dgm.batch, content, x+w/2 - glyph.width/2, dy+y+h/2 - glyph.height/2 - font.getCapHeight(), glyph.width, Align.center, false );
		Dgm.freeGlyph( glyph );
		
		if(  showSelect) {
			float ex = x+cornerSize;
			GlyphLayout glyph2 = Dgm.getGlyph( font, "Do not remind me." );
			font.draw( Dgm.batch, "Do not remind me.", ex + cms,
					dy+y+h-centerSize*2-cs/2 -glyph2.height/2 );
			// Frame and checkmark are drawn with scaleY -1 about their centers, which flips them
			// vertically.
			Dgm.batch.draw( fgrRegion, 
					ex, dy+y+h-centerSize*2-cs,
					cs/2, cs/2, cs, cs, 1, -1, 0);
			
			if( select ) {
				Dgm.batch.draw( centangRegion, 
						ex, dy+y+h-centerSize*2-cs/2-cms/2,
						cms/2, cms/2, cms, cms, 1, -1, 0);
			}
			Dgm.freeGlyph( glyph2 );
		}
		
		// Restore white so later draws with this font do not keep textColor.
		font.setColor(1,1,1,1);
	}
	
	@Override
	public void doClose() {
		// Closing counts as the second button, so it never opens the store and only clears
		// content.
		doAction( 1 );
	}
	
	@Override
	public void doAction(int action) {
		if( action == 0 ) {
			if( content.equals("Goode news!\nNew version available.") ) {
				switch ( Gdx.app.getType() ) {
					case Android:
						Gdx.net.openURI("https://play.google.com/store/apps/details?id=YOUR_ANDROID_APP_ID&hl=en");
						break;
					case iOS:
						Gdx.net.openURI("https://itunes.apple.com/id/app/eggwards-lab/idYOUR_IOS_APP_ID?mt=8");
						break;
					default:
						break;
				}
			}
		}
		
		content = "";
	}

	public void showNewUpdateAvailable(String text) {
		setColRow( 20, 1 );
		
		showSelect = false;
		buttonTexts = new String[]{"GET\nUPDATE", "CLOSE"};
		recreateButtons();
		setButtonX();
		
		select = false;
		
		content = text;
		
		show = true;
	}

	public void showLogin(String text, String text2) {
		// The checkbox appears only for this exact message, which also gets eight rows instead of
		// one to make room for it.
		showSelect = text.equals("Logging keeps your progress\n" +
		"and coins up to date.");
		
		if( showSelect ) {
			setColRow( 20, 8 );
		}
		else
			setColRow( 20, 1 );
		
		buttonTexts = new String[]{"CLOSE"};
		recreateButtons();
		setButtonX();
		
		select = false;
		
		content = text;
		toLogin = true;
		
		show = true;
	}
	
	public void show(String text, DialogBox2 lastDialog, boolean twoButton) {
		setColRow( 20, 1 );
		
		if( twoButton ) {
			buttonTexts = new String[]{"YES", "NO"};
		} else {
			buttonTexts = new String[]{"CLOSE"};
		}
		recreateButtons();
		
		setButtonX();
		
		this.lastDialog = lastDialog;
		showSelect = false;
		content = text;
		show = true;
	}
}
