/*
 * Draws and handles taps on a toggle frame that opens a column of buttons, plus an optional avatar
 * frame. The set of buttons depends on the current scene and platform. Static state (toggled,
 * soundOn, musicOn, showAvatar and the atlas regions) is shared by every instance and is read by
 * other classes. init must run before render so the regions exist, and checkAvatar sets the
 * showAvatar flag that update and renderAvatar read. update and render each compute the same
 * button rectangles on their own, so each array index must mean the same button in both methods'
 * switch cases.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Menu {
	/**
	 * The frame geometry is scaled by Dgm.scaleW. mx also serves as the margin: my is set so that
	 * the frame's far edge, my + mh, stays mx short of Dgm.h. These fields differ from Dgm.mx and
	 * Dgm.my, which update reads as the touch position.
	 */
	public float mw = Dgm.scaleW * 145 *0.8f;
	public float mh = Dgm.scaleW * 146 * 0.8f;
	public float mx = Dgm.scaleW * 4;
	public float my = Dgm.h - mh - mx;
	/**
	 * bSize is the side of each square button. mbbW and mbbH size the toggle icon, which is
	 * centered in the frame.
	 */
	public float bSize = Dgm.scaleW * 67;
	public float mbbW = Dgm.scaleW * 65;
	public float mbbH = Dgm.scaleW * 80;
	public float mbW = Dgm.scaleW * 115;
	/**
	 * mbH is the bar height for the progression maps and mbH2 is for the main menu, where render
	 * shortens it by one button on iOS. mbH3 is used for any other scene.
	 */
	public float mbH = Dgm.scaleW * 365;
	public float mbH2 = Dgm.scaleW * 365;
	public float mbH3 = Dgm.scaleW * 301;
	public float gap = Dgm.scaleW * 3;
	/**
	 * Shared across instances; reset() and several button actions set it back to false.
	 */
	public static boolean toggled = false;
	public static TextureRegion menuFrame, menuBar, menuBar2, menuButton1, menuButton2, soundOnRegion, soundOfRegion, musicOnRegion, musicOfRegion, shareRegion, inviteRegion,
	tutorialRegion, exitRegion, gameCenterRegion, settingsButtonRegion, googlePlayGameServiceRegion;
	public static boolean soundOn = false, musicOn = false;
	
	/**
	 * Only the lengths of these arrays are read in this class. Their order matches the switch
	 * cases in update and render: for example, index 0 of menuNames is Settings in both.
	 */
	static public String []menuFullNames = {"Exit Button", "Music Button", "Sound Button", "Tutorial Button"};
	static public String[] menuGameNames = {"Exit Button", "Music Button", "Sound Button"};
	static public String [] menuNames = {"Settings Button", "Google Play Game Center", "Music Button", "Sound Button"};
	static public String []iOSMenuNames = {"Settings Button",  "Music Button", "Sound Button"};
	
	static public boolean showAvatar = false;
	public static TextureRegion avatarPhotoRegion;
	/**
	 * The avatar frame sits gap away from the far corner: px = Dgm.w - aW - gap and py = Dgm.h -
	 * aH - gap.
	 */
	public float aW = Dgm.scaleW * 128;
	public float aH = Dgm.scaleW * 129;
	public float px = Dgm.w - aW - gap;
	public float py = Dgm.h - aH - gap;
	
	/**
	 * Static lookups into Dgm.atlas. TextureAtlas.findRegion returns null for a name it does not
	 * know, and that shows up only when the region is drawn.
	 */
	public static final void init() {
		menuFrame = Dgm.atlas.findRegion("Menu Frame");
		menuBar = Dgm.atlas.findRegion("Menu Bar");
		menuBar2 = Dgm.atlas.findRegion("Menu Bar 2");
		menuButton1 = Dgm.atlas.findRegion("Menu Closed");
		menuButton2 = Dgm.atlas.findRegion("Menu Opened");
		soundOfRegion = Dgm.atlas.findRegion("Sound Off Button");
		soundOnRegion =  Dgm.atlas.findRegion("Sound Button");
		musicOfRegion = Dgm.atlas.findRegion("Music Off Button");
		musicOnRegion = Dgm.atlas.findRegion("Music Button");
		tutorialRegion = Dgm.atlas.findRegion("Tutorial Button");
		exitRegion = Dgm.atlas.findRegion("Exit Button");
		shareRegion = Dgm.atlas.findRegion("Share Button");
		inviteRegion = Dgm.atlas.findRegion("Invite Button");
		googlePlayGameServiceRegion = Dgm.atlas.findRegion("Google Play Game Center");
		gameCenterRegion =Dgm.atlas.findRegion("Google Center");
		settingsButtonRegion = Dgm.atlas.findRegion("Settings Button");
	}
	
	/**
	 * Loads the stored sound settings when the menu is built.
	 */
	public Menu() {
		Dgm.data.loadSoundData();
	}
	
	/**
	 * Acts only on the first frame of a touch, and only while the sticker dialog is gone and the
	 * map avatar is not on an elevator. A tap on the frame flips toggled. With the menu open, a
	 * tap on a button runs its action, and any other tap closes the menu through the handled flag.
	 */
	public void update() {
		
		// Both hit tests use strict inequalities, so a touch exactly on an edge misses.
		boolean touchedHandler = (Dgm.mx > px && Dgm.mx < px + aW) && (Dgm.my > py && Dgm.my < py + aH) ;
		boolean toggleHandler =  (Dgm.mx > mx && Dgm.mx < mx + mw) && (Dgm.my > my && Dgm.my < my + mh);
		if (Gdx.input.justTouched() && Dgm.stickerDialog.gone() &&!Dgm.map2.onElevator()) {
			if (!toggled) {
				// The avatar opens the character dialog only while the menu is closed. The tap
				// still reaches the code below, which leaves toggled false unless the frame was
				// hit as well.
				if (showAvatar && Dgm.player.avatar != null && touchedHandler) {
					SoundManager.playSound("button", 1.0f);
					if (!Dgm.selectCharacterDialog.show) {
						// Restarts the avatar animation only when the dialog is being opened, not
						// when it is already shown.
						Dgm.map2.avatar.animIndex = 0;
						Dgm.selectCharacterDialog.show = true;
					}
				}
			} 
			if (toggleHandler) {
				toggled = !toggled;
				SoundManager.playSound("button", 1.0f);
			} else {
				boolean handled = false;
				if (toggled) {
					if (Dgm.scene.getName().equals("MainMenuScene")) {
						if (Dgm.platformOS.getPlatform().equals("iOS")) {

							for (int i =0; i < iOSMenuNames.length; ++i) {
								// Buttons form a column centered on the frame, each index stepping
								// bSize + gap further below my. With scaleW = 1, button 0 spans y
								// from my - 70 to my - 3, and button 1 spans my - 140 to my - 73.
								float mbx = (mx + mw / 2) - bSize / 2;
								float mby = my - (i + 1) * (bSize + gap);

								boolean touchedBar = (Dgm.mx > mbx && Dgm.mx < mbx + bSize) && (Dgm.my > mby
										&& Dgm.my < mby + bSize);
								
								if (touchedBar) {
									SoundManager.playSound("button", 1f);
									switch (i) {
									case 0:
										//Settings
										Dgm.settingsDialogBox.show = true;
										break;
									case 1:
										//Music
										musicOn = !musicOn;
										SoundManager.pause(musicOn);
										Dgm.data.safeSoundData();
										break;
									case 2:
										//Sound FX
										soundOn = !soundOn;
										Dgm.data.safeSoundData();
									}
									// The break leaves the loop after the first hit, so at most
									// one action runs per tap.
									handled = true;
									break;
								}
								
							}
							
						} else {
							for (int i =0; i < menuNames.length; ++i) {
								float mbx = (mx + mw / 2) - bSize / 2;
								float mby = my - (i + 1) * (bSize + gap);					
								boolean touchedBar = (Dgm.mx > mbx && Dgm.mx < mbx + bSize) && (Dgm.my > mby
										&& Dgm.my < mby + bSize);
								if (touchedBar) {
									SoundManager.playSound("button", 1f);
									switch (i) {
									case 0:
										//Settings
										Dgm.settingsDialogBox.show = true;
										break;
									case 1:
										//Google
										if (Dgm.gsClient.isSessionActive()) {
											Dgm.gsClient.logOff();
										} else {
											Dgm.gsClient.logIn();
										}
										break;
									case 2:
										//Music
										musicOn = !musicOn;
										SoundManager.pause(musicOn);
										Dgm.data.safeSoundData();
										break;
									case 3:
										//Sound FX
										soundOn = !soundOn;
										Dgm.data.safeSoundData();
									}
									handled = true;
									break;
								}
								
							}
						}
					} else 
						if (Dgm.scene.getName().equals("ProgressionMapScene") || Dgm.scene.getName().equals("ProgressionMapScene2")){
							final String []menuNames = Menu.menuFullNames;
							for (int i =0; i < menuNames.length; ++i) {
								float mbx = (mx + mw / 2) - bSize / 2;
								float mby = my - (i + 1) * (bSize + gap);
	
								boolean touchedBar = (Dgm.mx > mbx && Dgm.mx < mbx + bSize) && (Dgm.my > mby
										&& Dgm.my < mby + bSize);
								
								if (touchedBar) {
									SoundManager.playSound("button", 1f);
									
									switch (i) {
									case 0:
										//Exit Button
										//Reset dialogs here
										Dgm.buyBoosterDialog.reset();
										Dgm.giftDialog.reset();
										Dgm.ingameItemDialog.reset();
										Dgm.missionDialog.reset();
										Dgm.winDialog.reset();
										Dgm.looseDialog.reset();
										Dgm.ingameItemDialog.reset();
										Dgm.selectCharacterDialog.reset();
										Dgm.characterDialog.reset();
										Dgm.stickerDialog.reset();
										Dgm.messageDialog.reset();
										Dgm.messageNotificationDialog.reset();
										Dgm.settingsDialogBox.reset();
										Dgm.infoDialogBox.reset();
										Dgm.newVersionDialogBox.reset();
										Dgm.exitDialog.reset();
										// Restores the map's gesture detector as the input
										// processor and closes its door. gameMode 0 uses map2 and
										// 1 uses map3; any other value skips both.
										if (Dgm.gameMode == 0) {
											Gdx.input.setInputProcessor(Dgm.map2.gestureDetector);
											Dgm.map2.closeDoor();
										}
										if (Dgm.gameMode == 1) {
											Gdx.input.setInputProcessor(Dgm.map3.gestureDetector);
											Dgm.map3.closeDoor();
										}
										 Dgm.setScene("MainMenuScene");
										 // Closed here because the scene changes. handled is still
										 // set to true below.
										 toggled = false;
										
										break;
									case 1:
										//Music
										musicOn = !musicOn;
										SoundManager.pause(musicOn);
										Dgm.data.safeSoundData();
										break;
									case 2:
										//Sound FX
										soundOn = !soundOn;
										Dgm.data.safeSoundData();
										break;
									case 3:
										//Tutorial
										Dgm.tutorialDialog.show = !Dgm.tutorialDialog.show;
										toggled = false;
										
									}
									handled = true;
									break;
								}
								
							}
						} else 
							if (Dgm.scene.getName().equals("GameScene")) {
								final String []menuNames = Menu.menuGameNames;
								for (int i =0; i < menuNames.length; ++i) {
									float mbx = (mx + mw / 2) - bSize / 2;
									float mby = my - (i + 1) * (bSize + gap);

									boolean touchedBar = (Dgm.mx > mbx && Dgm.mx < mbx + bSize) && (Dgm.my > mby
											&& Dgm.my < mby + bSize);
									
									if (touchedBar) {
										SoundManager.playSound("button", 1f);
										
										
										switch (i) {
										case 0: {
											//Exit
											Dgm.buyBoosterDialog.reset();
											Dgm.giftDialog.reset();
											Dgm.ingameItemDialog.reset();
											Dgm.missionDialog.reset();											
											Dgm.winDialog.reset();
											Dgm.looseDialog.reset();
											Dgm.ingameItemDialog.reset();
											Dgm.selectCharacterDialog.reset();
											Dgm.characterDialog.reset();
											Dgm.stickerDialog.reset();
											Dgm.messageDialog.reset();
											Dgm.messageNotificationDialog.reset();
											Dgm.settingsDialogBox.reset();
											Dgm.infoDialogBox.reset();
											Dgm.newVersionDialogBox.reset();
											Dgm.exitDialog.reset();
											// In a game, exit does not change the scene. It clears
											// the other dialogs and shows the quit dialog.
											Dgm.quitDialog.show = true;
											toggled = false;;
											break;
										}
										case 1:
											//Music
											musicOn = !musicOn;
											SoundManager.pause(musicOn);
											Dgm.data.safeSoundData();
											break;
										case 2:
											//Sound FX
											soundOn = !soundOn;
											Dgm.data.safeSoundData();
											break;
									
									}
										handled = true;
										break;
									}

								}
							}
					}
					
				// Any tap that hit no button closes the menu, including taps in scenes that have
				// no buttons here.
				if (!handled) toggled = false;
			}
		}
	}
	
	/**
	 * t is 1 when the menu is open and -1 when closed, and it picks the toggle icon. The bar is
	 * drawn only when open, so there t is always 1 and the bar gets y scale -1 like the other
	 * draws. The frame and icon are drawn last, every frame.
	 */
	public void render() {
		int t = -1;
		if (toggled) t = 1;
		
		float mbHeight = 0;
		
		if (toggled) {
			if (Dgm.scene.getName().equals("MainMenuScene")) {
				mbHeight  = mbH2;
				if (Dgm.platformOS.getPlatform().equals("iOS")) {
					// The iOS column has one button fewer, so the bar shrinks by one button size
					// (67 scaled).
					mbHeight -= Dgm.scaleW * 67;
				}
				// The bar is centered on the frame horizontally and runs from the frame's center
				// toward smaller y by its full height.
				Dgm.batch.draw(menuBar2, (mx + mw/2) - mbW/2, (my  + mh/2) - (mbHeight), mbW/2, mbHeight/2, mbW, mbHeight, 1, -t, 0);
			} else
				if (Dgm.scene.getName().equals("ProgressionMapScene") || Dgm.scene.getName().equals("ProgressionMapScene2")){
			Dgm.batch.draw(menuBar, (mx + mw/2) - mbW/2, (my  + mh/2) - (mbH), mbW/2, mbH/2, mbW, mbH, 1, -t, 0);
				} else
					Dgm.batch.draw(menuBar2, (mx + mw/2) - mbW/2, (my  + mh/2) - (mbH3), mbW/2, mbH3/2, mbW, mbH3, 1, -t, 0);
			
		}
		
		if (toggled) {
			if (Dgm.scene.getName().equals("MainMenuScene")) {
				if (Dgm.platformOS.getPlatform().equals("iOS")) {
					final String[]menuNames = Menu.iOSMenuNames;
					for (int i =0; i < menuNames.length; i++) {
						TextureRegion region = null;
						switch (i) {
						case 0:
							// Settings is drawn dark gray while no Google session is active. The
							// batch color goes back to white right after this button so later
							// draws are not tinted.
							if (!Dgm.gsClient.isSessionActive()) {
								Dgm.batch.setColor(Color.DARK_GRAY);
							}
							region = Menu.settingsButtonRegion;
							break;
						case 1:
							region = (musicOn) ? musicOnRegion : musicOfRegion;
							break;
						case 2:
							region = (soundOn) ? soundOnRegion : soundOfRegion;
							break;
						
						}
						 Dgm.batch.draw(region, (mx + mw/2) - bSize/2, my  - (i + 1) * (bSize + gap), bSize/2, bSize/2, bSize, bSize, 1, -1, 0);
						if (i == 0) {
							if (!Dgm.gsClient.isSessionActive()) {
								Dgm.batch.setColor(Color.WHITE);
							}
						}
					}

				} else {
					final String[]menuNames = Menu.menuNames;
					for (int i =0; i < menuNames.length; i++) {
						TextureRegion region = null;
						switch (i) {
						case 0:
							if (!Dgm.gsClient.isSessionActive()) {
								Dgm.batch.setColor(Color.DARK_GRAY);
							}
							region = Menu.settingsButtonRegion;
							break;
						case 1:
							// The Google button is the reverse: it is dark gray while a session is
							// active and restored to white after drawing.
							if (Dgm.gsClient.isSessionActive()) {
								Dgm.batch.setColor(Color.DARK_GRAY);
							}
							region =  Menu.googlePlayGameServiceRegion;
							break;
						case 2:
							region = (musicOn) ? musicOnRegion : musicOfRegion;
							break;
						case 3:
							region = (soundOn) ? soundOnRegion : soundOfRegion;
							break;
						}
						 Dgm.batch.draw(region, (mx + mw/2) - bSize/2, my  - (i + 1) * (bSize + gap), bSize/2, bSize/2, bSize, bSize, 1, -1, 0);
						if (i == 0) {
							if (!Dgm.gsClient.isSessionActive()) {
								Dgm.batch.setColor(Color.WHITE);
							}
						}
						if (i == 1) {
							if (Dgm.gsClient.isSessionActive()) {
								Dgm.batch.setColor(Color.WHITE);
							}
						}
					}
				}
			}
					else 
					if (Dgm.scene.getName().equals("ProgressionMapScene") || Dgm.scene.getName().equals("ProgressionMapScene2")){
						final String[]menuNames = Menu.menuFullNames;
						for (int i =0; i < menuNames.length; i++) {
							TextureRegion region = null;
							switch (i) {
							case 0:
								region = Menu.exitRegion;
								break;
							case 1:
								region = (musicOn) ? musicOnRegion : musicOfRegion;
								break;
							case 2:
								region = (soundOn) ? soundOnRegion : soundOfRegion;
								break;
							case 3:
								region = Menu.tutorialRegion;
								break;
						
							}
							 Dgm.batch.draw(region, (mx + mw/2) - bSize/2, my  - (i + 1) * (bSize + gap), bSize/2, bSize/2, bSize, bSize, 1, -1, 0);
						}
						
					} else {
						final String[]menuNames = Menu.menuGameNames;
						for (int i =0; i < menuNames.length; i++) {
							TextureRegion region = null;
							switch (i) {
							case 0:
								region = Menu.exitRegion;
								break;
							case 1:
								region = (musicOn) ? musicOnRegion : musicOfRegion;
								break;
							case 2:
								region = (soundOn) ? soundOnRegion : soundOfRegion;
								break;
						
							}
							 Dgm.batch.draw(region, (mx + mw/2) - bSize/2, my  - (i + 1) * (bSize + gap), bSize/2, bSize/2, bSize, bSize, 1, -1, 0);
						}
						
					}
				}
		
		// Drawn after the bar so the frame covers the bar's upper end.
		Dgm.batch.draw(menuFrame, mx, my, mw/2, mh/2, mw, mh, 1, -1, 0);
		// Shows the closed icon when the menu is shut and the opened icon otherwise.
		TextureRegion region = (t == -1) ?  menuButton1 : menuButton2;
		 Dgm.batch.draw(region, (mx + mw/2) - mbbW/2, (my  + mh/2) - (mbbH/2), mbbW/2, mbbH/2, mbbW, mbbH, 1, -1, 0);	
		
	}
	
	/**
	 * Draws the frame and then the avatar photo in the same rectangle. This happens only when the
	 * player has an avatar, showAvatar is set and checkAvatar has found a region.
	 */
	public void renderAvatar() {
		if (Dgm.player.avatar != null && showAvatar) {
			if (avatarPhotoRegion != null) {
				Dgm.batch.draw(menuFrame,px, py, aW/2, aH/2, aW, aH, 1, -1, 0);

				Dgm.batch.draw(avatarPhotoRegion,px, py, aW/2, aH/2, aW, aH, 1, -1, 0);
				
			}
		}
		
	}
	
	public void reset() {
		toggled = false;
	}
	
	/**
	 * Shows the avatar in the main menu and both progression maps and hides it elsewhere. The
	 * photo region is looked up by avatar id, and is left unchanged when the player has no avatar.
	 */
	public void checkAvatar() {
		if (Dgm.scene.getName().equals("ProgressionMapScene") || Dgm.scene.getName().equals("ProgressionMapScene2") 
				|| Dgm.scene.getName().equals("MainMenuScene")) {
			showAvatar = true;
		} else showAvatar = false;
		
		if (Dgm.player.avatar != null) avatarPhotoRegion = Dgm.atlas.findRegion("Avatar icon " + Dgm.player.avatar.id);
	}

}
