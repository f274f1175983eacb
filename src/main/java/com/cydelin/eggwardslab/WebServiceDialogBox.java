/*
 * Shows a waiting dialog while one or more web service clients are pending, animating the first
 * client's text with zero to three trailing dots. Callers register a client with show(client) and
 * report it finished with update(client). When the list empties, the text clears and the button
 * switches from Cancel to Close. Pressing the button or calling reset() cancels every pending HTTP
 * request.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Array;

public class WebServiceDialogBox extends DialogBox2 {
	public BitmapFont font;
	public float gap;
	public String text = "";
	
	public int closeStatus;
	public Array<WebService.Client> clients;
	public Timer timer;
	public int textIndex;
	private StringBuilder stringBuilder;
	
	public WebServiceDialogBox() {
		super(new String[] { "Cancel" });
		reset();
		font = Dgm.genFont(Dgm.fontSizes.get("26"));
		gap = 70 * Dgm.scaleW;
		drawXButton = false;
		clients = new Array<WebService.Client>();
		timer = new Timer();
		stringBuilder = new StringBuilder();
	}
	
	@Override
	public void update() {
		super.update();
		
		if (clients.size <= 0 ) {
			// Hides only after update(client) has cleared the text and 100 ms have passed since it
			// restarted the timer.
			if (text.length() <= 0 && timer.elapsed(100)) { show = false; }
		}
		else {
			if (timer.elapsed(500)) {
				// Steps 0, 1, 2, 3, 0 every 500 ms, so a client text of "Loading" shows as
				// "Loading", "Loading.", "Loading..", "Loading..." and then wraps.
				textIndex ++; if (textIndex > 3) textIndex = 0;
				stringBuilder.delete(0, stringBuilder.length());
				
				stringBuilder.append(clients.get(0).text);
				for (int i = 0; i < textIndex; i ++) { stringBuilder.append("."); }
				text = stringBuilder.toString();
			}
			
		}
	}
	
	@Override
	public void render() {
		if (y + dy + h < 0) return;
		super.render();
		GlyphLayout glyph = Dgm.getGlyph(font, text);
		font.setColor(textColor);
		font.draw(Dgm.batch, text, x + w / 2 - glyph.width/2, y + gap + dy, glyph.width, 1, false);
		font.setColor(1,1,1,1);
		Dgm.freeGlyph(glyph);
	}

	
	public void show(WebService.Client client) {
		if (client != null) {
			buttonTexts[0] = "Cancel";
			// Duplicate clients are ignored, and only the first client's text is shown at once;
			// later clients are shown when they reach index 0.
			if (!clients.contains(client, false)) {
				if (clients.size <= 0) {
					text = client.text;
				}
				clients.add(client);
				closeStatus = 0;
			}
		}
		if (show == false)  show = true;
	}
	
	
	@Override
	public void reset() {
		super.reset();
		cancelAll();
	}
	
	private void cancelAll() {
		// The constructor calls reset() before clients is created, so this guard is needed there.
		if (clients == null) return;
		for (int i = 0; i < clients.size; i ++) {
			WebService.Client client = clients.get(i);
			if (client != null) {
				client.cancelled = true;
				// Sets the client's cancelled flag and also cancels its HTTP request through
				// libGDX.
				Gdx.net.cancelHttpRequest(client.httpRequest);
			}
		}
		textIndex = 0;
		clients.clear();
	}

	
	public void update(WebService.Client client) {
		if (clients.contains(client, false)) {
			clients.removeValue(client, false);
		}
		// Restarting the timer gives the 100 ms delay before update() hides the box.
		timer.reset();
		// The length check makes this run once; after it, the button reads Close until the next
		// show(client).
		if (clients.size <= 0  && text.length() > 0) {
			text = "";
			buttonTexts[0] = "Close";
		}
	}
	
	
	@Override
	public void doAction(int index) {
		cancelAll();
		show = false;
	}
}
