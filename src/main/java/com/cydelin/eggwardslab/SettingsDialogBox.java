/*
 * A settings box with a Close button and two drawn buttons stacked vertically, Sync Data above
 * Restore Purchase. update hit-tests taps against the same rectangles render draws. Sync needs an
 * active game-service session and a non-empty player id. Restore needs a purchase manager that
 * reports installed. Otherwise an info box shows "Service Unavailable", and either tap hides this
 * box.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

public class SettingsDialogBox extends DialogBox2{
	
	public String syncText = "Sync Data";
	public String restorePurchaseText = "Restore Purchase";
	public float bbw;
	public float bbh;
	public float bbsh;
	public float yb1;
	public float yb2;
	
	public SettingsDialogBox(){
		super(new String[] {"Close"}, new String[] {"Settings"});
		setColRow(20, 4);
		setTitleCol(10);
		bbw = 181 * Dgm.scaleW * 1.6f;
		bbh = 59 * Dgm.scaleW * 1.6f;
		bbsh = 5 * Dgm.scaleW * 1.6f;
		// The first button's offset from the box top is a quarter of the height built from two
		// corners and four centre rows (the row count given to setColRow). From that, half a
		// button is taken off and 40 scaled units are added.
		yb1 =  (cornerSize * 2 + centerSize * 4) / 2/ 2 - bbh / 2 + 40 * Dgm.scaleW;
		// The second button sits one button height plus 8 scaled units below the first.
		yb2 = yb1 + bbh + 8 * Dgm.scaleW;
	}
	
	public void update(){
		super.update();
		if (!show){
			return;
		}
		// Here bx is the button's left edge, while render's bx is its centre; both describe the
		// same horizontal span.
		float bx = x+ cornerSize + (col/2)*centerSize - bbw/2;  
		float by1 = y + yb1 + dy;
		float by2 = y + yb2 + dy;
		if (Gdx.input.justTouched()) {
			// The height test stops at bbh - bbsh, so the lowest bbsh band of each button does not
			// respond.
			if ( Dgm.mx > bx  && Dgm.mx < bx+bbw
					&& Dgm.my > by1 && Dgm.my < by1+bbh-bbsh){
				if (Dgm.gsClient.isSessionActive() && (Dgm.player.id != null && !Dgm.player.id .equals(""))){
					Dgm.cancelProcessDialogBox.setInfoAndShow("Synchronizing Data", Dgm.cancelProcessDialogBox.synchronizingProcess);
					Dgm.data.syncLevels();			
				}else {
					Dgm.infoDialogBox.setInfoAndShow("Service Unavailable");
				}
				show = false;
			} 
			
			if ( Dgm.mx > bx  && Dgm.mx < bx+bbw
					&& Dgm.my > by2 && Dgm.my < by2+bbh-bbsh){
				if (Dgm.purchaseManager != null && Dgm.purchaseManager.installed()){
					Dgm.restorePressed = true;
					Dgm.purchaseManager.purchaseRestore();
				}else {
					Dgm.infoDialogBox.setInfoAndShow("Service Unavailable");
				}
				show = false;
			}
		}
	}
	
	public void render(){
		if (y+dy+h < 0)
			return;
		super.render();
		float bx = x + cornerSize + (col/2)*centerSize;  
		float by1 = y + yb1 + dy;
		float by2 = y + yb2 + dy;
		Dgm.batch.draw(buttonRegion, bx - bbw/2, by1, bbw/2, bbh/2
				, bbw, bbh, 1, -1f, 0);
		Dgm.batch.draw(buttonRegion, bx - bbw/2, by2, bbw/2, bbh/2
				, bbw, bbh, 1, -1f, 0);
		GlyphLayout glyph = Dgm.getGlyph(mediumFont, syncText);
		// Labels are centred on the button and raised by bbsh, matching the band excluded from the
		// hit test.
		mediumFont.draw(Dgm.batch, syncText, bx -glyph.width/2, by1 +bbh /2 -bbsh - glyph.height/2);
		
		glyph = Dgm.getGlyph(mediumFont, restorePurchaseText);
		mediumFont.draw(Dgm.batch, restorePurchaseText, bx -glyph.width/2, by2 +bbh /2 -bbsh - glyph.height/2);
		Dgm.freeGlyph(glyph);
	}
}
