/*
 * Runs the main menu screen, with its state shared through the static fields of Dgm. The art is
 * laid out on a 768x1024 design area that is scaled by screen height and centred horizontally.
 * init sizes and randomises everything once. enter resets every dialog, starts the menu music,
 * loads the player and starts the server checks. update moves the clouds, smoke and swaying trees
 * and turns a tap into a banner link or the PLAY action. render draws the scene back to front,
 * with the dialogs and the menu on top.
 */
package com.cydelin.eggwardslab.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.cydelin.eggwardslab.Banner;
import com.cydelin.eggwardslab.Dgm;
import com.cydelin.eggwardslab.Menu;
import com.cydelin.eggwardslab.Scene;
import com.cydelin.eggwardslab.SmokeParticle;
import com.cydelin.eggwardslab.SnowAnim;
import com.cydelin.eggwardslab.SoundManager;
import com.cydelin.eggwardslab.Timer;
import com.cydelin.eggwardslab.WebService2;

import java.util.HashMap;
import java.util.Map;

public class MainMenuScene implements Scene {

	// x, y, width, height, origin x, origin y, rotation
	public float[][]treePos = {
			{632,721,34,81,17,67,0},
			{722,706,27,55,1,50,0},
			{674,680,23,47,10,46,0},
			{196,660,19,32,5,30,0},
			{159,648,19,37,11,36,0},
			{28,658,25,41,18,39,0},
			{58,695,29,48,7,46,0},
			{136,712,21,40,14,38,0},
			{115,1035,180,365,121,350,0},
			{700,970,138,280,68,270,0}
	};

	public Timer messageTimer;
	public long messageDelay;
	public TextureRegion logoRegion;
	public float x, y, lw, lh;
	public float px, py, bw, bh;
	public TextureRegion guestButtonRegion;
	public float ly;
	public String ext;
	public BitmapFont mediumFont;
	public TextureRegion towerRegion;
	public float towerX, towerY, towerW, towerH;
	public BitmapFont font;
	public float h, w;
	public float scaleH;
	public TextureRegion[] cloudRegions;
	public float[][] cloudPos, cloudSize;
	public int[] cloudIndex;
	public boolean[] treeLeft;
	public Timer inviteTimer;
	public TextureRegion facebooButtonRegion;
	public float fw, fh, fx, fy;
	public float wy;
	public SmokeParticle[] smokeParticles;
	public Timer smokeTimer;
	public float[][] smokePos = {
			{315,70},
			{367,84},
			{417,102},
			{466,133}
	};
	public SnowAnim snowAnim;

	@Override
	public void init() {
		ext = "";
		if (Dgm.christmasTheme) {
			ext = " christmas";
			snowAnim = new SnowAnim(Dgm.atlas.findRegion("Smoke Particle"));
		}

		messageTimer = new Timer();
		inviteTimer = new Timer();

		background = Dgm.atlas.findRegion("menu background" + ext);
		towerRegion = Dgm.atlas.findRegion("tower" + ext);
		logoRegion = Dgm.atlas.findRegion("logo game");
		guestButtonRegion = Dgm.atlas.findRegion("Button pink");
		facebooButtonRegion = Dgm.atlas.findRegion("Button blue");
		h = Dgm.h;
		// Worked example: a screen 2048 high gives scaleH 2 and a design width w of 1536, so the
		// design area starts at Dgm.hw - 768.
		scaleH = h / 1024f;
		w = scaleH * 768;
		lw = 654 * Dgm.scaleW;
		lh = 251 * Dgm.scaleW;
		x = Dgm.hw - lw / 2;
		y = Dgm.h * 0.15f;
		towerW = 424 * scaleH;
		towerH = 814 * scaleH;
		towerX = 166 * scaleH;
		towerY = 64 * scaleH;


		treeLeft = new boolean[treePos.length];
		for (int i = 0; i < treePos.length; i++) {
			for (int j = 0; j < treePos[i].length; j++) {
				// The scaling is done in place on the shared array, so calling init a second time
				// would scale these values again.
				if (j < 6) treePos[i][j] *= scaleH;
				else {
					// random starting sway angle and direction
					treePos[i][j] = MathUtils.random(10);
					treeLeft[i] = MathUtils.randomBoolean();
					// The start angle is a whole number from -10 to 10, which can lie outside the
					// sway range. update clamps it to ±5 when it is pushed further out in its
					// current direction; for example, 8 with treeLeft false becomes 5 on the next
					// update.
					if (MathUtils.randomBoolean()) treePos[i][j] *= -1;
					
				}
			}
		}
		bw = 181 * Dgm.scaleW * 1.5f;
		bh = 59 * Dgm.scaleW * 1.5f;
		px = Dgm.hw - bw / 2;
		// The PLAY button is placed at a fixed fraction of the screen height, raised by an offset
		// that scales with width.
		py = Dgm.h * 0.68359375f - 52 * Dgm.scaleW;

		ly = Dgm.h * 0.87890625f;

		fw = 36 * Dgm.scaleW * 1.2f;
		fh = 35 * Dgm.scaleW * 1.2f;
		fx = px + 26 * Dgm.scaleW;
		fy = ly + 16 * Dgm.scaleW;
		wy = Dgm.h * 0.03125f;
		font = Dgm.genFont(Dgm.fontSizes.get("34"));
		mediumFont = Dgm.genFont(Dgm.fontSizes.get("26"));


		// Only positions relative to the design area are stored here, scaled once in place; update
		// adds the area's left edge to x on every spawn.
		for (int i = 0; i < smokePos.length; i++) for (int j = 0; j < smokePos[i].length; j++) smokePos[i][j] *= scaleH;
		// Emitter i spawns at smokePos[i], so this array and smokePos must have the same length.
		smokeParticles = new SmokeParticle[4];
		for (int i = 0; i < smokeParticles.length; i++) {
			smokeParticles[i] = new SmokeParticle(50);
			smokeParticles[i].big = true;
			smokeParticles[i].reset();
		}

		// Each emitter gets its own tint, which is applied to all of its particles.
		smokeParticles[3].setColor(new Color(0.7529411764705882f, 0.14117647058823528f, 0.1803921568627451f, 1));
		smokeParticles[0].setColor(new Color(0.9764705882352941f, 0.8235294117647058f, 0.2196078431372549f, 1));
		smokeParticles[2].setColor(new Color(0.23137254901960785f, 0.7215686274509804f, 0.19607843137254902f, 1));
		smokeParticles[1].setColor(new Color(0.023529411764705882f, 0.3137254901960784f, 0.792156862745098f, 1));

		smokeTimer = new Timer();


		cloudRegions = new TextureRegion[2];
		for (int i = 0; i < cloudRegions.length; i++) cloudRegions[i] = Dgm.atlas.findRegion("Cloud " + i + ext);
		cloudPos = new float[5][2];
		cloudSize = new float[5][2];
		cloudIndex = new int[5];
		for (int i = 0; i < cloudPos.length; i++) {
			// x is measured from the design area's left edge, so clouds start anywhere across one
			// and a half screen widths.
			cloudPos[i][0] = MathUtils.random(Dgm.w * 1.5f);
			cloudPos[i][1] = MathUtils.random(Dgm.h * 0.1f, Dgm.h * 0.2f);
			// Chooses cloud art 0 or 1, matching the two entries of cloudRegions.
			cloudIndex[i] = MathUtils.random(1);
			cloudSize[i][0] = MathUtils.random(186, 221) * scaleH;
			cloudSize[i][1] = MathUtils.random(163, 171) * scaleH;
		}
	}

	@Override
	public void enter() {
		// Resetting the timer and every dialog means no dialog left open on an earlier visit shows
		// on return.
		messageTimer.reset();
		messageDelay =  1000;
		Dgm.exitDialog.reset();
		Dgm.characterDialog.reset();
		Dgm.selectCharacterDialog.reset();
		Dgm.messageDialog.reset();

		Dgm.messageNotificationDialog.reset();

		Dgm.settingsDialogBox.reset();

		Dgm.infoDialogBox.reset();

		Dgm.newVersionDialogBox.reset();
		Dgm.cancelProcessDialogBox.reset();

		SoundManager.playMusic(SoundManager.menu);
		// The menu's server calls (sync, login restore) work on the story's progress, also after a season visit.
		Dgm.gameMode = 0;
		Dgm.data.loadPlayer();
		Dgm.menu.checkAvatar();
		Dgm.data.checkNewDay();
		// Only when a game-services session is active is the player's name and id sent to the
		// server through login.
		if (Dgm.gsClient.isSessionActive()) login(Dgm.gsClient.getPlayerDisplayName(), Dgm.gsClient.getPlayerId());

		Dgm.data.checkVersion();
		Dgm.data.checkSeason();
		Dgm.data.getSeasonData();
		Dgm.data.checkBanners();
	}

	@Override
	public void update() {
		if (Dgm.christmasTheme) snowAnim.update();
		for (int i = 0; i < cloudPos.length; i++) {
			// Clouds drift right by 0.5 scaled units per update. Once a cloud's screen x passes
			// the right edge, it is given a new row, art and size and placed left of the screen,
			// at minus its width minus up to half a screen, so it comes back in after a gap.
			cloudPos[i][0] += Dgm.scaleW * 0.5f;
			if (Dgm.hw - w / 2 + cloudPos[i][0] > Dgm.w) {
				cloudPos[i][1] = MathUtils.random(Dgm.h * 0.1f, Dgm.h * 0.2f);
				cloudIndex[i] = MathUtils.random(1);
				cloudSize[i][0] = MathUtils.random(186, 221) * scaleH;
				cloudSize[i][1] = MathUtils.random(163, 171) * scaleH;
				cloudPos[i][0] = -cloudSize[i][0] - MathUtils.random(Dgm.hw);
			}
		}


		// Each time the timer reports 200 has elapsed, every emitter adds one particle at its
		// chimney point, with random values and a random angle from 0 to 359.
		if (smokeTimer.elapsed(200)) {
			for (int i = 0; i < smokeParticles.length; i++) smokeParticles[i].add(smokePos[i][0] + (Dgm.hw - w / 2), smokePos[i][1], MathUtils.random(0.8f, 1), MathUtils.random(1, 1.6f), MathUtils.random(359), scaleH * 1);
		}
		for (int i = 0; i < smokeParticles.length; i++) smokeParticles[i].update();

		// sway trees back and forth between -5 and 5 degrees
		for (int i = 0; i < treeLeft.length; i++) {
			if (treeLeft[i]) {
				// The angle moves 0.02 per update, so a full swing from -5 to 5 takes 500 updates.
				treePos[i][6] -= 0.02f;
				if (treePos[i][6] < -5) {
					treePos[i][6] = -5;
					treeLeft[i] = false;
				}
			} else {
				treePos[i][6] += 0.02f;
				if (treePos[i][6] > 5) {
					treePos[i][6] = 5;
					treeLeft[i] = true;
				}
			}

		}

		// The menu is not updated while the season leaderboards are shown.
		if (!Dgm.season.showLeaderboards) Dgm.menu.update();
		// A tap is handled only when the menu is not toggled and every dialog reports gone.
		if (!Menu.toggled && Gdx.input.justTouched() && Dgm.exitDialog.gone() && Dgm.selectCharacterDialog.gone() && Dgm.characterDialog.gone() && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone() && Dgm.settingsDialogBox.gone() && Dgm.infoDialogBox.gone() && Dgm.newVersionDialogBox.gone() && Dgm.cancelProcessDialogBox.gone()) {
			if (Dgm.season.inited) Dgm.season.updateTap();
			if (!Dgm.season.showLeaderboards) {
				// A banner is hit when the tap falls inside its s by s square, and its link opens
				// only if the url is non-empty.
				for (int i = 0; i < Dgm.banners.size; i++) {
					Banner banner = Dgm.banners.get("bannerName" + i);
					if (banner != null) {
						if (Dgm.mx > banner.x && Dgm.mx < banner.x + banner.s && Dgm.my > banner.y && Dgm.my < banner.y + banner.s && banner.url != null && banner.url.length() > 0) {
							Dgm.urlOpener.openURL(banner.url);
						}
					}
				}
			}
				// The hit rectangle is the same px, py, bw, bh rectangle used to draw the PLAY
				// button.
				if (Dgm.mx > px && Dgm.mx < px + bw && Dgm.my > py && Dgm.my < py + bh && !Dgm.season.showLeaderboards) {
					SoundManager.playSound("button", 1);
					// A missing preference counts as a new install.
					Dgm.data.newInstall = Dgm.data.prefs.getBoolean("new install", true);
					Dgm.gameMode = 0;
					Dgm.data.getPlayerHistory();

					// The player goes straight to the map unless this is a new install with
					// highestLevel at most 1.
					if (!Dgm.data.newInstall || Dgm.player.highestLevel > 1) {
						Dgm.map2.goNextLevel =true;
						Dgm.setScene("ProgressionMapScene");
					}
					else {
						// first launch: let the player pick a character before starting
						if (Dgm.player.avatar == null) {
							// With no avatar yet, the id is set to 0 and the character picker is
							// opened instead of changing scene.
							Dgm.player.setId(0);
							Dgm.selectCharacterDialog.show = true;
						} else {
							Dgm.map2.goNextLevel =true;
							Dgm.setScene("ProgressionMapScene");
						}
					}

				}
		}

		// Each dialog updates only when all the other dialogs are gone, so at most one of these
		// takes input in a frame. exitDialog is updated every frame.
		if (Dgm.exitDialog.gone() && Dgm.characterDialog.gone() && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone() && Dgm.settingsDialogBox.gone() && Dgm.infoDialogBox.gone() && Dgm.newVersionDialogBox.gone() && Dgm.cancelProcessDialogBox.gone()) Dgm.selectCharacterDialog.update();
		if (Dgm.exitDialog.gone() && Dgm.selectCharacterDialog.gone() && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone() && Dgm.settingsDialogBox.gone() && Dgm.infoDialogBox.gone() && Dgm.newVersionDialogBox.gone() && Dgm.cancelProcessDialogBox.gone()) Dgm.characterDialog.update();
		if (Dgm.exitDialog.gone() && Dgm.selectCharacterDialog.gone() && Dgm.characterDialog.gone() && Dgm.messageNotificationDialog.gone() && Dgm.settingsDialogBox.gone() && Dgm.infoDialogBox.gone() && Dgm.newVersionDialogBox.gone() && Dgm.cancelProcessDialogBox.gone()) Dgm.messageDialog.update();
		if (Dgm.exitDialog.gone() && Dgm.selectCharacterDialog.gone() && Dgm.characterDialog.gone() && Dgm.messageDialog.gone() && Dgm.settingsDialogBox.gone() && Dgm.infoDialogBox.gone() && Dgm.newVersionDialogBox.gone() && Dgm.cancelProcessDialogBox.gone()) Dgm.messageNotificationDialog.update();
		if (Dgm.exitDialog.gone() && Dgm.selectCharacterDialog.gone() && Dgm.characterDialog.gone() && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone() && Dgm.infoDialogBox.gone() && Dgm.newVersionDialogBox.gone() && Dgm.cancelProcessDialogBox.gone()) Dgm.settingsDialogBox.update();
		if (Dgm.exitDialog.gone() && Dgm.selectCharacterDialog.gone() && Dgm.characterDialog.gone() && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone() && Dgm.settingsDialogBox.gone() && Dgm.newVersionDialogBox.gone() && Dgm.cancelProcessDialogBox.gone()) Dgm.infoDialogBox.update();
		if (Dgm.exitDialog.gone() && Dgm.selectCharacterDialog.gone() && Dgm.characterDialog.gone() && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone() && Dgm.settingsDialogBox.gone() && Dgm.infoDialogBox.gone() && Dgm.newVersionDialogBox.gone())Dgm.cancelProcessDialogBox.update();
		if (Dgm.exitDialog.gone() && Dgm.selectCharacterDialog.gone() && Dgm.characterDialog.gone() && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone() && Dgm.settingsDialogBox.gone() && Dgm.infoDialogBox.gone() && Dgm.cancelProcessDialogBox.gone()) Dgm.newVersionDialogBox.update();
		Dgm.exitDialog.update();
		if (Dgm.season.inited) Dgm.season.update();
	}

	public TextureRegion background;

	@Override
	public void render() {

		// A scaleY of -1 flips the region vertically, as in the other atlas draws in this scene.
		Dgm.batch.draw(background, Dgm.hw - w / 2, 0, w / 2, h / 2, w, h, 1, -1, 0);
		Dgm.batch.setColor(Color.WHITE);

		for (int i = 0; i < smokeParticles.length; i++) smokeParticles[i].render();
		// trees behind the tower
		for (int i = 0; i < treePos.length - 2; i++) {
			float x = treePos[i][0] + Dgm.hw - w / 2;
			float y = treePos[i][1];
			float w = treePos[i][2];
			float h = treePos[i][3];
			float xo = treePos[i][4];
			float yo = treePos[i][5];
			float a = treePos[i][6];
			// The tree art is looked up by index and theme suffix each frame, and a tree whose
			// region is missing is skipped.
			TextureRegion region = Dgm.atlas.findRegion("Tree " + i + ext);
			// Offsetting by the origin puts the pivot at (x, y), so the rotation sways the tree
			// about that point.
			if (region != null) Dgm.batch.draw(region, x - xo, y - yo, xo, yo, w, h, 1, 1, a);
		}

		// Clouds are drawn before the tower so the tower covers them.
		for (int j = 0; j < cloudPos.length; j++) Dgm.batch.draw(cloudRegions[cloudIndex[j]], Dgm.hw - w / 2 + cloudPos[j][0], cloudPos[j][1], cloudSize[j][0] / 2, cloudSize[j][1] / 2, cloudSize[j][0], cloudSize[j][1], 1, -1, 0);
		Dgm.batch.draw(towerRegion, Dgm.hw - w / 2 + towerX, towerY, towerW / 2, towerH / 2, towerW, towerH, 1, -1, 0);
		// trees in front of the tower
		for (int i = treePos.length - 2; i < treePos.length; i++) {
			float x = treePos[i][0] + Dgm.hw - w / 2;
			float y = treePos[i][1];
			float w = treePos[i][2];
			float h = treePos[i][3];
			float xo = treePos[i][4];
			float yo = treePos[i][5];
			float a = treePos[i][6];
			TextureRegion region = Dgm.atlas.findRegion("Tree " + i + ext);
			if (region != null) Dgm.batch.draw(region, x - xo, y - yo, xo, yo, w, h, 1, 1, a);
		}

		if (Dgm.christmasTheme) snowAnim.render();

		// Up to four banners keyed bannerName0 to bannerName3 are drawn. The whole 256x256 texture
		// is scaled to s and flipped vertically.
		for (int i = 0; i < 4; i++) {
			Banner banner = Dgm.banners.get("bannerName" + i);
			if (banner != null) {
				Dgm.batch.draw(banner.texture, banner.x, banner.y, banner.s, banner.s, 0, 0, 256, 256, false, true);
			}
		}

		Dgm.batch.draw(logoRegion, x, y, lw / 2, lh / 2, lw, lh, 1, -1, 0);

		Dgm.batch.draw(guestButtonRegion, px, py, bw / 2, bh / 2, bw, bh, 1, -1, 0);
		// The text baseline is set so the cap height is centred on the button, nudged by a scaled
		// offset.
		float lx = ly - ly + py + bh / 2 - font.getCapHeight() / 2 - 5 * Dgm.scaleW;

		GlyphLayout glyph = Dgm.getGlyph(font, "PLAY");
		font.draw(Dgm.batch, "PLAY", px + bw / 2 - glyph.width / 2, lx);
		Dgm.freeGlyph(glyph);

		if (Dgm.season.inited) Dgm.season.render();

		Dgm.menu.renderAvatar();
		// Every dialog backdrop is drawn before any dialog body. The exit dialog, the menu and the
		// season overlay come last, so they sit on top.
		Dgm.selectCharacterDialog.renderAlpha();
		Dgm.characterDialog.renderAlpha();
		Dgm.messageDialog.renderAlpha();
		Dgm.messageNotificationDialog.renderAlpha();
		Dgm.settingsDialogBox.renderAlpha();
		Dgm.infoDialogBox.renderAlpha();
		Dgm.newVersionDialogBox.renderAlpha();
		Dgm.cancelProcessDialogBox.renderAlpha();

		Dgm.selectCharacterDialog.render();
		Dgm.characterDialog.render();
		Dgm.messageDialog.render();

		Dgm.messageNotificationDialog.render();
		Dgm.settingsDialogBox.render();
		Dgm.infoDialogBox.render();
		Dgm.newVersionDialogBox.render();
		Dgm.cancelProcessDialogBox.render();

		Dgm.exitDialog.renderAlpha();
		Dgm.exitDialog.render();
		Dgm.menu.render();

		if (Dgm.season.inited) Dgm.season.render1();
	}

	@Override
	public void leave() {
	}


	@Override
	public void dispose() {
		// snowAnim exists only with the Christmas theme, hence the null check.
		if (snowAnim != null) snowAnim.dispose();

		Dgm.season.dispose();
	}

	/**
	 * Sends a login request with the player id, display name, platform code and coin count. The
	 * platform code is 1 for Android, 2 for iOS and 0 otherwise.
	 */
	void login(String name, String playerId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("playerId", playerId);
		map.put("displayName", name);
		String platformId = "0";
		if (Dgm.platformOS.getPlatform().equals("Android")) platformId = "1";
		else if (Dgm.platformOS.getPlatform().equals("iOS")) platformId = "2";
		map.put("platform", platformId);
		// The coin count falls back to 0 when the player, the data or the preferences are absent.
		map.put("coin", "" + (Dgm.player!= null && Dgm.data != null && Dgm.data.prefs != null? Dgm.data.prefs.getInteger("coin", 0) : 0));

		// WebService2.LOGIN is passed as both the first and the third argument.
		Dgm.webService2.sendRequest(WebService2.LOGIN, map, WebService2.LOGIN);
	}

	@Override
	public String getName() {
		return "MainMenuScene";
	}
}
