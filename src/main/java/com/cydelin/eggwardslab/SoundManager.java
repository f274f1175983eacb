/*
 * Loads the game's music tracks from Dgm.musics in init and keeps exactly one of them,
 * currentMusic, as the track being played. playMusic hands over playback: level and mini-game
 * tracks are stopped so they restart later, while the rest are paused so they resume. When
 * Dgm.christmasTheme is set, requests for menu, map, ingame, miniGame and timeAttack are swapped
 * for their seasonal variants. pause(true) picks the track again from the active scene and level
 * type. Sound effects are looked up by name in Dgm.sounds and gated by Menu.soundOn. init must run
 * before any playback, and dispose clears every track.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

public class SoundManager {

	/**
	 * One track per key in Dgm.musics; null before init and after dispose.
	 */
	public static Music menu, map, ingame, timeAttack, dessertBuffetMove, dessertButtetTimeAttack, nomorelives, comic,
			miniGame, menuChristmas, mapChristmas, ingameChristmas, miniGameChristmas, timeAttackChristmas;

	/**
	 * Last track started by playMusic or chosen by pause; it is compared with the fields above to
	 * decide between stop and pause.
	 */
	public static Music currentMusic;

	public static final void init() {
		menu = Dgm.musics.get("menu");
		menu.setLooping(true);
		map = Dgm.musics.get("map");
		map.setLooping(true);
		ingame = Dgm.musics.get("ingame");
		ingame.setLooping(true);
		timeAttack = Dgm.musics.get("timeattack");
		timeAttack.setLooping(true);
		dessertBuffetMove = Dgm.musics.get("dessert buffet move");
		dessertBuffetMove.setLooping(true);
		dessertButtetTimeAttack = Dgm.musics.get("dessert buffet timeattack");
		dessertButtetTimeAttack.setLooping(true);
		nomorelives = Dgm.musics.get("no more lives");
		nomorelives.setLooping(true);
		comic = Dgm.musics.get("comic");
		// The comic track plays once; every other track loops.
		comic.setLooping(false);
		miniGame = Dgm.musics.get("mini game");
		miniGame.setLooping(true);
		menuChristmas = Dgm.musics.get("menu christmas");
		menuChristmas.setLooping(true);
		mapChristmas = Dgm.musics.get("map christmas");
		mapChristmas.setLooping(true);
		ingameChristmas = Dgm.musics.get("ingame christmas");
		ingameChristmas.setLooping(true);
		miniGameChristmas = Dgm.musics.get("mini game christmas");
		miniGameChristmas.setLooping(true);
		timeAttackChristmas = Dgm.musics.get("timeattack christmas");
		timeAttackChristmas.setLooping(true);
	}

	/**
	 * Same as playMusic(Music), but seeks the selected track to aPosition (seconds in libGDX)
	 * before playing it.
	 */
	public static final void playMusic(final Music music, final float aPosition) {

		if (music == null)
			return;
		// With music off nothing is touched, and currentMusic keeps its earlier value.
		if (Menu.musicOn == false)
			return;

		if (currentMusic != null) {
			// Gameplay tracks are stopped, so their next play starts from the beginning. Menu, map
			// and comic are only paused, so they resume where they left off.
			if (currentMusic.equals(ingame) || currentMusic.equals(timeAttack) || currentMusic.equals(miniGame)
					|| currentMusic.equals(dessertButtetTimeAttack) || currentMusic.equals(dessertBuffetMove)
					|| currentMusic.equals(nomorelives) || currentMusic.equals(ingameChristmas)
					|| currentMusic.equals(timeAttackChristmas) || currentMusic.equals(miniGameChristmas)) {
				currentMusic.stop();
			} else
				currentMusic.pause();
		}
		if (music != null) {

			// Example: with christmasTheme true, playMusic(map) plays mapChristmas. The dessert
			// buffet tracks, nomorelives and comic have no variant and play as given.
			if (Dgm.christmasTheme == true) {
				if (music.equals(menu)) {
					currentMusic = menuChristmas;
				} else if (music.equals(map)) {
					currentMusic = mapChristmas;
				} else if (music.equals(ingame)) {
					currentMusic = ingameChristmas;
				} else if (music.equals(miniGame)) {
					currentMusic = miniGameChristmas;
				} else if (music.equals(timeAttack)) {
					currentMusic = timeAttackChristmas;
				} else
					currentMusic = music;
			} else
				currentMusic = music;
			// The seek comes after the theme swap, so it applies to the track that is actually
			// heard.
			currentMusic.setPosition(aPosition);
			currentMusic.play();
		}
	}

	/**
	 * No seek here: a paused track resumes from where it paused, and a stopped one starts over.
	 */
	public static final void playMusic(final Music music) {

		if (music == null)
			return;
		if (Menu.musicOn == false)
			return;

		if (currentMusic != null) {
			if (currentMusic.equals(ingame) || currentMusic.equals(timeAttack) || currentMusic.equals(miniGame)
					|| currentMusic.equals(dessertButtetTimeAttack) || currentMusic.equals(dessertBuffetMove)
					|| currentMusic.equals(nomorelives) || currentMusic.equals(ingameChristmas)
					|| currentMusic.equals(timeAttackChristmas) || currentMusic.equals(miniGameChristmas)) {
				currentMusic.stop();
			} else
				currentMusic.pause();
		}
		if (music != null) {

			if (Dgm.christmasTheme == true) {
				if (music.equals(menu)) {
					currentMusic = menuChristmas;
				} else if (music.equals(map)) {
					currentMusic = mapChristmas;
				} else if (music.equals(ingame)) {
					currentMusic = ingameChristmas;
				} else if (music.equals(miniGame)) {
					currentMusic = miniGameChristmas;
				} else if (music.equals(timeAttack)) {
					currentMusic = timeAttackChristmas;
				} else
					currentMusic = music;
			} else
				currentMusic = music;
			currentMusic.play();
		}
	}

	/**
	 * Does nothing when music is off. currentMusic stays assigned either way.
	 */
	public static final void stopMusic() {
		if (Menu.musicOn == false)
			return;
		if (currentMusic != null) {
			currentMusic.stop();
		}
	}

	/**
	 * Each track is disposed and then nulled, and so is currentMusic. init must run again before
	 * any music can play.
	 */
	public static final void dispose() {

		if (menu != null)
			menu.dispose();
		if (map != null)
			map.dispose();
		if (ingame != null)
			ingame.dispose();
		if (timeAttack != null)
			timeAttack.dispose();
		if (dessertBuffetMove != null)
			dessertBuffetMove.dispose();
		if (dessertButtetTimeAttack != null)
			dessertButtetTimeAttack.dispose();
		if (nomorelives != null)
			nomorelives.dispose();
		if (comic != null)
			comic.dispose();
		if (miniGame != null)
			miniGame.dispose();
		if (menuChristmas != null)
			menuChristmas.dispose();
		if (mapChristmas != null)
			mapChristmas.dispose();
		if (ingameChristmas != null)
			ingameChristmas.dispose();
		if (miniGameChristmas != null)
			miniGameChristmas.dispose();
		if (timeAttackChristmas != null)
			timeAttackChristmas.dispose();

		menu = null;
		map = null;
		ingame = null;
		timeAttack = null;
		dessertBuffetMove = null;
		dessertButtetTimeAttack = null;
		nomorelives = null;
		comic = null;
		miniGame = null;
		menuChristmas = null;
		mapChristmas = null;
		ingameChristmas = null;
		miniGameChristmas = null;
		timeAttackChristmas = null;

		currentMusic = null;
	}

	/**
	 * resume false only pauses the current track. resume true chooses the track for the current
	 * scene and plays it through playMusic, which applies the musicOn and theme rules.
	 */
	public static final void pause(final boolean resume) {
		if (resume == false) {
			if (currentMusic != null) {
				currentMusic.pause();
			}
		} else {
			// Example: in "GameScene" with gameType 0 and moveType 1, timeAttack is chosen, and
			// any gameType other than 0 gives miniGame. Other scene names or moveType values keep
			// the previous currentMusic.
			if (Dgm.scene.getName().equals("MainMenuScene"))
				currentMusic = SoundManager.menu;
			else if (Dgm.scene.getName().equals("ProgressionMapScene"))
				currentMusic = SoundManager.map;
			else if (Dgm.scene.getName().equals("GameScene")) {
				if (Dgm.player.level.gameType == 0) {
					if (Dgm.player.level.moveType == 0)
						currentMusic = SoundManager.ingame;
					else if (Dgm.player.level.moveType == 1)
						currentMusic = SoundManager.timeAttack;
				} else
					currentMusic = SoundManager.miniGame;
			}
			// playMusic first stops or pauses currentMusic, which is the very track it then plays.
			// So a gameplay track restarts from the beginning, while a menu or map track resumes.
			if (currentMusic != null)
				playMusic(currentMusic);
		}
	}

	/**
	 * Plays at full volume.
	 */
	public static final void playSound(final String aName, final float pitch) {
		playSound(aName, 1.0f, pitch);
	}

	/**
	 * Nothing plays when sound is off or the name has no entry in Dgm.sounds. The id returned by
	 * Sound.play is not stored, and pan 0 centres the sound.
	 */
	public static final void playSound(final String aName, final float volume, final float pitch) {
		if (Menu.soundOn == false)
			return;
		Sound aSound = Dgm.sounds.get(aName);
		if (aSound == null)
			return;
		aSound.play(volume, pitch, 0f);
	}

	/**
	 * Stops only the instance whose id is stored under aName in Dgm.soundIds. Names without a
	 * stored id are ignored, and this method does not check soundOn.
	 */
	public static final void stopSound(final String aName) {
		Long soundId = Dgm.soundIds.get(aName);
		if (soundId != null) {
			Dgm.sounds.get(aName).stop(soundId);
		}
	}

}
