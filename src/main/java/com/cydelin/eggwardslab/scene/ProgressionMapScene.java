/*
 * Drives the progression map screen each frame through the shared Dgm object. Lives refresh on a
 * timer first. Both chapter comics then update, and until both report finished nothing else runs.
 * After that the header, menu, map and a set of modal dialogs update, each dialog only while the
 * dialogs named in its guard are gone. The exit dialog updates every frame without a guard. render
 * paints the map, then the dialog backdrops, then the dialog bodies, then exit/quit, header, menu
 * and bubble, and draws the comics last. enter resets state and routes input to the map; leave
 * clears input.
 */
package com.cydelin.eggwardslab.scene;

import com.badlogic.gdx.Gdx;
import com.cydelin.eggwardslab.Chapter1Comic;
import com.cydelin.eggwardslab.Chapter2Comic;
import com.cydelin.eggwardslab.Dgm;
import com.cydelin.eggwardslab.Menu;
import com.cydelin.eggwardslab.Scene;
import com.cydelin.eggwardslab.SoundManager;
import com.cydelin.eggwardslab.Timer;

public class ProgressionMapScene implements Scene {
	/**
	 * Paces the life refresh in update. It is created in init, so init must run before update or
	 * enter touches it.
	 */
	public Timer lifeTimer;
	/**
	 * Created in init and reset on each enter, where messageDelay is also set to 1000.
	 */
	public Timer messageTimer;

	// set delay
	public long messageDelay;


	@Override
	public void init() {
		// Both timers exist only after this call; enter calls messageTimer.reset() and update
		// calls lifeTimer.elapsed, so either would fail with a null timer.
		lifeTimer = new Timer();
		messageTimer = new Timer();
	}

	@Override
	public void update() {
		// Lives normally refresh at an interval of 60000. While the item dialog shows hearts or
		// the waiting room is shown, the interval drops to 1000, sixty times as often.
		long lifeDelay = 60000;
		if (Dgm.ingameItemDialog.isShowHeart() || Dgm.waitingRoomDialog.show) {
			lifeDelay = 1000;
		}

		// This runs before the comic check, so lives keep refreshing while a comic is playing.
		if (lifeTimer.elapsed(lifeDelay)) {
			Dgm.data.updateLife(Dgm.ingameItemDialog.sb);
		}

		// While either comic is unfinished, the early return gives the comic the whole frame:
		// header, menu, map and dialogs are all skipped.
		updateComic();
		if (!isComicFinished()) {
			return;
		}

		// Header and menu update in every frame without a comic, whatever dialogs are open.
		Dgm.pmHeader.update();
		// menu bar
		Dgm.menu.update();
		// map
		if (!Menu.toggled && Dgm.quitDialog.gone() && Dgm.exitDialog.gone() && Dgm.missionDialog.gone() && Dgm.buyBoosterDialog.gone() && Dgm.selectCharacterDialog.gone() && Dgm.characterDialog.gone() && Dgm.giftDialog.gone() && Dgm.ingameItemDialog.gone() && Dgm.stickerDialog.gone() && Dgm.noMoreLevelDialog.gone() && Dgm.waitingRoomDialog.gone() && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone() && Dgm.infoDialogBox.gone() && Dgm.tutorialDialog.gone()) {
			// The map takes input only with the menu closed and every listed dialog gone,
			// including the quit dialog. This stops taps on a dialog from also moving the map.
			Dgm.map2.update();
		}
		//quit dialog
		if (Dgm.missionDialog.gone() && Dgm.selectCharacterDialog.gone() && Dgm.exitDialog.gone() && Dgm.characterDialog.gone() && Dgm.buyBoosterDialog.gone() && Dgm.giftDialog.gone() && Dgm.ingameItemDialog.gone() && Dgm.stickerDialog.gone() && Dgm.noMoreLevelDialog.gone() && Dgm.waitingRoomDialog.gone() && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone() && Dgm.infoDialogBox.gone() && Dgm.tutorialDialog.gone()) {
			// Unlike the map guard, this one ignores Menu.toggled and does not check the quit
			// dialog itself. When adding a dialog, add its gone() check to each of these guards.
			Dgm.quitDialog.update();
		}
		//mission
		if (Dgm.exitDialog.gone() && Dgm.selectCharacterDialog.gone() && Dgm.characterDialog.gone() && Dgm.buyBoosterDialog.gone() && Dgm.quitDialog.gone() && Dgm.giftDialog.gone() && Dgm.ingameItemDialog.gone() && Dgm.stickerDialog.gone() && Dgm.noMoreLevelDialog.gone() && Dgm.waitingRoomDialog.gone() && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone() && Dgm.infoDialogBox.gone() && Dgm.tutorialDialog.gone()) {
			Dgm.missionDialog.update();
		}
		//select character dialog
		if (Dgm.exitDialog.gone() && Dgm.missionDialog.gone() && Dgm.quitDialog.gone() && Dgm.characterDialog.gone() && Dgm.buyBoosterDialog.gone() && Dgm.giftDialog.gone() && Dgm.ingameItemDialog.gone() && Dgm.stickerDialog.gone() && Dgm.noMoreLevelDialog.gone() && Dgm.waitingRoomDialog.gone() && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone() && Dgm.infoDialogBox.gone() && Dgm.tutorialDialog.gone()) {
			Dgm.selectCharacterDialog.update();
		}
		//character dialog - change character
		if (Dgm.exitDialog.gone() && Dgm.missionDialog.gone() && Dgm.quitDialog.gone() && Dgm.selectCharacterDialog.gone() && Dgm.buyBoosterDialog.gone() && Dgm.giftDialog.gone() && Dgm.ingameItemDialog.gone() && Dgm.stickerDialog.gone() && Dgm.noMoreLevelDialog.gone() && Dgm.waitingRoomDialog.gone() && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone() && Dgm.infoDialogBox.gone() && Dgm.tutorialDialog.gone()) {
			Dgm.characterDialog.update();
		}

		//buy booster dialog
		if (Dgm.exitDialog.gone() && Dgm.missionDialog.gone() && Dgm.quitDialog.gone() && Dgm.characterDialog.gone() && Dgm.selectCharacterDialog.gone() && Dgm.giftDialog.gone() && Dgm.ingameItemDialog.gone() && Dgm.stickerDialog.gone() && Dgm.noMoreLevelDialog.gone() && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone() && Dgm.infoDialogBox.gone() && Dgm.tutorialDialog.gone()) {
			// This guard leaves out waitingRoomDialog, so the booster dialog still updates while
			// the waiting room is open.
			Dgm.buyBoosterDialog.update();
		}

		//gift dialog
		if (Dgm.exitDialog.gone() && Dgm.missionDialog.gone() && Dgm.quitDialog.gone() && Dgm.characterDialog.gone() && Dgm.selectCharacterDialog.gone() && Dgm.buyBoosterDialog.gone() && Dgm.ingameItemDialog.gone() && Dgm.stickerDialog.gone() && Dgm.noMoreLevelDialog.gone() && Dgm.waitingRoomDialog.gone() && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone() && Dgm.infoDialogBox.gone() && Dgm.tutorialDialog.gone()) {
			Dgm.giftDialog.update();
		}

		//ingame item dialog
		if (Dgm.exitDialog.gone() && Dgm.missionDialog.gone() && Dgm.quitDialog.gone() && Dgm.characterDialog.gone() && Dgm.selectCharacterDialog.gone() && Dgm.buyBoosterDialog.gone() && Dgm.giftDialog.gone() && Dgm.stickerDialog.gone() && Dgm.noMoreLevelDialog.gone() && Dgm.waitingRoomDialog.gone() && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone() && Dgm.infoDialogBox.gone() && Dgm.tutorialDialog.gone()) {
			// Besides being updated here, this dialog's isShowHeart() shortens the life interval
			// above, and its sb is passed to updateLife.
			Dgm.ingameItemDialog.update();
		}

		//new sticker dialog
		if (Dgm.exitDialog.gone() && Dgm.missionDialog.gone() && Dgm.quitDialog.gone() && Dgm.characterDialog.gone() && Dgm.selectCharacterDialog.gone() && Dgm.buyBoosterDialog.gone() && Dgm.giftDialog.gone() && Dgm.ingameItemDialog.gone() && Dgm.noMoreLevelDialog.gone() && Dgm.waitingRoomDialog.gone() && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone() && Dgm.infoDialogBox.gone() && Dgm.tutorialDialog.gone()) {
			Dgm.stickerDialog.update();
		}

		//no more level dialog
		if (Dgm.exitDialog.gone() && Dgm.missionDialog.gone() && Dgm.quitDialog.gone() && Dgm.characterDialog.gone() && Dgm.selectCharacterDialog.gone() && Dgm.buyBoosterDialog.gone() && Dgm.giftDialog.gone() && Dgm.ingameItemDialog.gone() && Dgm.stickerDialog.gone() && Dgm.waitingRoomDialog.gone() && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone() && Dgm.infoDialogBox.gone() && Dgm.tutorialDialog.gone()) {
			Dgm.noMoreLevelDialog.update();
		}

		//waiting room dialog
		if (Dgm.exitDialog.gone() && Dgm.missionDialog.gone() && Dgm.quitDialog.gone() && Dgm.characterDialog.gone() && Dgm.selectCharacterDialog.gone() && Dgm.buyBoosterDialog.gone() && Dgm.giftDialog.gone() && Dgm.ingameItemDialog.gone() && Dgm.stickerDialog.gone() && Dgm.noMoreLevelDialog.gone() && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone() && Dgm.infoDialogBox.gone() && Dgm.tutorialDialog.gone()) {
			// The waiting room's show flag, read above, also shortens the life interval.
			Dgm.waitingRoomDialog.update();
		}
		
		//message to friend dialog
		if (Dgm.exitDialog.gone() && Dgm.missionDialog.gone() && Dgm.quitDialog.gone() && Dgm.characterDialog.gone() && Dgm.selectCharacterDialog.gone() && Dgm.buyBoosterDialog.gone() && Dgm.giftDialog.gone() && Dgm.ingameItemDialog.gone() && Dgm.stickerDialog.gone() && Dgm.noMoreLevelDialog.gone() && Dgm.waitingRoomDialog.gone() && Dgm.messageNotificationDialog.gone() && Dgm.infoDialogBox.gone() && Dgm.tutorialDialog.gone()) {
			Dgm.messageDialog.update();
		}
		
		//message notification dialog
		if (Dgm.exitDialog.gone() && Dgm.missionDialog.gone() && Dgm.quitDialog.gone() && Dgm.characterDialog.gone() && Dgm.selectCharacterDialog.gone() && Dgm.buyBoosterDialog.gone() && Dgm.giftDialog.gone() && Dgm.ingameItemDialog.gone() && Dgm.stickerDialog.gone() && Dgm.noMoreLevelDialog.gone() && Dgm.waitingRoomDialog.gone() && Dgm.messageDialog.gone() && Dgm.infoDialogBox.gone() && Dgm.tutorialDialog.gone()) {
			Dgm.messageNotificationDialog.update();
		}

		//tutorial dialog
		if (Dgm.exitDialog.gone() && Dgm.missionDialog.gone() && Dgm.quitDialog.gone() && Dgm.characterDialog.gone() && Dgm.selectCharacterDialog.gone() && Dgm.buyBoosterDialog.gone() && Dgm.giftDialog.gone() && Dgm.ingameItemDialog.gone() && Dgm.stickerDialog.gone() && Dgm.noMoreLevelDialog.gone() && Dgm.waitingRoomDialog.gone() && Dgm.infoDialogBox.gone() && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone()) {
			// Tutorial and info dialogs exclude each other, as the info guard below checks
			// tutorialDialog.gone().
			Dgm.tutorialDialog.update();
		}

		//info dialog
		if (Dgm.exitDialog.gone() && Dgm.missionDialog.gone() && Dgm.quitDialog.gone() && Dgm.characterDialog.gone() && Dgm.selectCharacterDialog.gone() && Dgm.buyBoosterDialog.gone() && Dgm.giftDialog.gone() && Dgm.ingameItemDialog.gone() && Dgm.stickerDialog.gone() && Dgm.noMoreLevelDialog.gone() && Dgm.waitingRoomDialog.gone() && Dgm.tutorialDialog.gone() && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone()) {
			Dgm.infoDialogBox.update();
		}

		//exit dialog
		Dgm.exitDialog.update();

	}

	@Override
	public void render() {
		// Later calls paint over earlier ones, so the map sits at the bottom and each step below
		// lies on top of the one before.
		Dgm.map2.render();
		Dgm.menu.renderAvatar();
		// All backdrops are drawn before any dialog body, so every body lands above every
		// backdrop.
		Dgm.selectCharacterDialog.renderAlpha();
		Dgm.characterDialog.renderAlpha();
		Dgm.missionDialog.renderAlpha();
		Dgm.buyBoosterDialog.renderAlpha();
		Dgm.giftDialog.renderAlpha();
		Dgm.ingameItemDialog.renderAlpha();
		Dgm.stickerDialog.renderAlpha();
		Dgm.noMoreLevelDialog.renderAlpha();
		Dgm.messageDialog.renderAlpha();
		Dgm.waitingRoomDialog.renderAlpha();
		Dgm.messageNotificationDialog.renderAlpha();
		Dgm.infoDialogBox.renderAlpha();
		Dgm.tutorialDialog.renderAlpha();
		Dgm.selectCharacterDialog.render();
		Dgm.characterDialog.render();
		Dgm.missionDialog.render();
		Dgm.buyBoosterDialog.render();
		Dgm.giftDialog.render();
		// The waiting room body is drawn before the item dialog body, although its backdrop was
		// drawn after it.
		Dgm.waitingRoomDialog.render();
		Dgm.ingameItemDialog.render();
		Dgm.stickerDialog.render();
		Dgm.noMoreLevelDialog.render();
		Dgm.messageDialog.render();
		Dgm.messageNotificationDialog.render();
		Dgm.infoDialogBox.render();
		Dgm.tutorialDialog.render();
		// exit dialog
		Dgm.exitDialog.renderAlpha();
		// Exit and quit come after every other dialog, so they cover any dialog still open.
		Dgm.quitDialog.renderAlpha();
		Dgm.exitDialog.render();
		Dgm.quitDialog.render();
		Dgm.pmHeader.render();
		Dgm.menu.render();
		// The map bubble is drawn over the header and menu, and the comics go on top of
		// everything.
		Dgm.map2.renderBubble();
		renderComic();
	}

	@Override
	public void enter() {
		// Entering the map ends any tutorial the player object is running.
		Dgm.player.endTutorial();
		messageTimer.reset();
		messageDelay = 1000;

		Dgm.data.loadSticker();
		// Lives refresh at once on entry rather than waiting a full timer interval.
		Dgm.data.updateLife(Dgm.ingameItemDialog.sb);
		
		// Exit and quit reset before input is handed to the map's gesture detector; leave later
		// sets the processor back to null.
		Dgm.exitDialog.reset();
		Dgm.quitDialog.reset();
		// reset input
		Gdx.input.setInputProcessor(Dgm.map2.gestureDetector);
		// mission
		Dgm.missionDialog.reset();
		Dgm.buyBoosterDialog.reset();
		Dgm.selectCharacterDialog.reset();
		Dgm.characterDialog.reset();
		Dgm.giftDialog.reset();
		Dgm.ingameItemDialog.reset();
		Dgm.stickerDialog.reset();
		Dgm.noMoreLevelDialog.reset();
		Dgm.waitingRoomDialog.reset();
		Dgm.messageDialog.reset();
		Dgm.messageNotificationDialog.reset();
		Dgm.infoDialogBox.reset();
		// A player without an avatar gets id 0 before menu.checkAvatar() reads it.
		if(Dgm.player.avatar == null){
			Dgm.player.setId(0);
		}
		Dgm.menu.checkAvatar();
		// music
		SoundManager.playMusic(SoundManager.map);
		// reset map
		Dgm.map2.reset();

		// Both comics are marked finished, so entering shows the map straight away. A comic plays
		// only if other code clears its finished flag after this.
		resetComic();
	}

	@Override
	public void leave() {
		// Comics are marked finished on the way out too, so none carries into the next entry.
		resetComic();
		// reset input
		Gdx.input.setInputProcessor(null);
	}

	@Override
	public void dispose() {

	}

	@Override
	public String getName() {
		// Fixed name string for this scene.
		return "ProgressionMapScene";
	}

	
	/**
	 * Casts to the concrete comic classes to write their finished field; a ClassCastException
	 * follows if Dgm holds another type there.
	 */
	public void resetComic() {
		((Chapter1Comic) Dgm.chapter1Comic).finished = true;
		((Chapter2Comic) Dgm.chapter2Comic).finished = true;
	}
	
	/**
	 * Returns true only when both comics report finished; update uses this to decide whether the
	 * map and dialogs run.
	 */
	public boolean isComicFinished(){
		if (!Dgm.chapter1Comic.isFinished()) {
			return false;
		}
		if (!Dgm.chapter2Comic.isFinished()) {
			return false;
		}
		return true;
	}
	

	/**
	 * Both comics update every frame, before the finished check in update.
	 */
	public void updateComic() {
		Dgm.chapter1Comic.update();
		Dgm.chapter2Comic.update();
	}
	
	/**
	 * Called last in render, so comics cover the map and every dialog.
	 */
	public void renderComic() {
		Dgm.chapter1Comic.render();
		Dgm.chapter2Comic.render();
	}
}
