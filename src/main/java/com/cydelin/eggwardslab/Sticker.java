/*
 * Describes one collectible sticker, read from a text file of keyword lines. init parses the image
 * name, texts, chapter numbers and level ids, then loads the matching atlas regions and builds a
 * Newspaper from the sticker. solved reports whether the nine listed levels are all won. update
 * records that the sticker was shared and refreshes the map's lock state.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Sticker {

	public int id;
	public int chapter, nextChapter;
	public int[] levelIds;
	public TextureRegion[] regions;
	public TextureRegion stickerRegion;
	public TextureRegion openingRegion;
	public String image, text, clueText, closingText;

	public boolean shared;

	public Newspaper newspaper;

	public Sticker(final int aId) {
		id = aId;
	}

	public void init(final FileHandle file) {

		// Each line is matched by prefix, so a later line with the same keyword overwrites an
		// earlier one.
		BufferedReader br = new BufferedReader(new InputStreamReader(file.read()));
		String line;
		try {
			while (true) {
				line = br.readLine();
				if (line == null)
					break;
				if (line.startsWith("image")) {
					image = line.substring("image".length()).trim();
				}
				if (line.startsWith("text")) {
					text = line.substring("text".length()).trim();
				}
				if (line.startsWith("clueText")) {
					clueText = line.substring("clueText".length()).trim();
				}
				if (line.startsWith("closingText")) {
					closingText = line.substring("closingText".length()).trim();
				}
				// Example: "chapter 1-2 10,11,12" gives chapter 1, nextChapter 2 and levelIds
				// {10,11,12}. A non-numeric part throws NumberFormatException, which is swallowed
				// and leaves the fields partly set.
				if (line.startsWith("chapter")) {
					line = line.substring("chapter".length()).trim();
					String[] args = line.split(" ");
					try {
						String[] chapters = args[0].split("-");
						chapter = Integer.parseInt(chapters[0]);
						nextChapter = Integer.parseInt(chapters[1]);
						args = args[1].split(",");
						levelIds = new int[args.length];
						for (int i = 0; i < args.length; i++) {
							levelIds[i] = Integer.parseInt(args[i]);
						}
					} catch (final NumberFormatException e) {
					}
				}
			}
			// Regions and the newspaper are created only after the whole file is read, because
			// loadAsset needs image. After an IOException neither is created.
			br.close();
			loadAsset();
			newspaper = new Newspaper(this);
		} catch (final IOException e) {
		}

	}

	/**
	 * Looks up "<image>", "<image> Opening" and "<image> Piece 0" through "Piece 8".
	 */
	private void loadAsset() {
		stickerRegion = Dgm.atlas.findRegion(image);
		openingRegion = Dgm.atlas.findRegion(image + " Opening");

		regions = new TextureRegion[9];
		for (int i = 0; i < regions.length; i++) {
			regions[i] = Dgm.atlas.findRegion(image + " Piece " + i);
		}
	}

	/**
	 * Gives a caption for chapters 0 to 3, with the player id placed in front only for chapter 0.
	 * Any other chapter gives an empty string.
	 */
	public String getShareText() {
		if (chapter == 0)
			return Dgm.player.id + " found out what happened to Donato on his birthday. Yep, he\u2019s stuck.";
		if (chapter == 1)
			return "Still looking good!";
		if (chapter == 2)
			return "Oh the horror!";
		if (chapter == 3)
			return "Factory Sweet Factory.";
		return "";
	}

	public boolean contains(final int levelID) {
		for (int i = 0; i < levelIds.length; i++) {
			if (levelIds[i] == levelID) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks the first nine level ids. Ids for which Dgm.getLevel returns null are skipped and do
	 * not block solving.
	 */
	public boolean solved() {
		for (int i = 0; i < 9; i++) {
			final Level level = Dgm.getLevel(levelIds[i]);
			if (level != null) {
				if (level.win != true) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Stores the flag under "sticker shared <chapter>" and flushes at once. Then it re-runs
	 * checkLocked while saving and restoring currentlevel, so the selected level stays the same.
	 */
	public void update() {
		Dgm.data.prefs.putBoolean("sticker shared " + chapter, true);
		Dgm.data.prefs.flush();
		shared = true;
		final Level currentlevel = Dgm.map2.currentlevel;
		Dgm.map2.checkLocked();
		Dgm.map2.currentlevel = currentlevel;
	}

	/**
	 * newspaper stays null if init never completed.
	 */
	public void dispose() {
		if (newspaper != null) {
			newspaper.dispose();
		}
	}

}
