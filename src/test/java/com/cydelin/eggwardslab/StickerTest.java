/*
 * Covers chapter stickers. It checks the newspaper that opens the first chapter, the puzzle shown
 * after a chapter level is first won, and the share panel that unlocks the next chapter, by rating
 * in chapter 0 or for 100 coins in chapter 1. It also checks the comic that plays on the first
 * ride up to a new chapter, and how sticker solving and floor locks follow level wins and the
 * highest level reached.
 */
package com.cydelin.eggwardslab;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;

/** Chapter stickers and the comics of the first rides up. */
public class StickerTest {
    Story game = new Story();

    @After
    public void stop() {
        game.stop();
    }

    @Test
    public void newspaperOpensTheFirstChapterAndATapTurnsItToThePuzzle() {
        game.toMainMenu();
        // Thirty frames let the newspaper open before its state is read.
        game.newUserToMap().frames(30);
        StickerDialogBox d = Dgm.stickerDialog;
        assertEquals(0, d.sticker.chapter);
        assertTrue(d.sticker.newspaper.showing && Dgm.data.prefs.getBoolean("sticker opened 0"));
        assertFalse("the map waits under it", d.gone());
        // The dialog stays in OPENING and is not dismissed by the passage of frames alone.
        assertEquals("it stays until its time is up", StickerDialogBox.OPENING, d.status);
        // A tap moves the newspaper on to the puzzle.
        game.tap(10, 10);
        assertEquals(StickerDialogBox.PUZZLE, d.status);
        game.button(d, 0);
        game.waitFor(() -> d.gone());
        // Closing the puzzle turns on the door tutorial on the map.
        assertTrue(Dgm.map2.showDoorTutorial);
    }

    @Test
    public void firstWinOfAChapterLevelShowsThePuzzleWithItsPiece() {
        game.toMapReady().play(1);
        game.lastMove(true);
        game.button(Dgm.winDialog, 1);
        game.settle(Dgm.stickerDialog);
        assertEquals(StickerDialogBox.PUZZLE, Dgm.stickerDialog.status);
        assertEquals(0, Dgm.stickerDialog.sticker.chapter);
        assertFalse(Dgm.stickerDialog.sticker.solved());
        game.button(Dgm.stickerDialog, 0);
        // After the puzzle closes, the walk goes on to level 2's mission dialog.
        game.waitFor(() -> Dgm.missionDialog.show && Dgm.missionDialog.level == 2);
    }

    /** The share panel's first button: Rate Us in chapter 0, else the coins. */
    void shareButton() {
        StickerDialogBox d = Dgm.stickerDialog;
        game.settle(d);
        assertEquals(StickerDialogBox.SHARE, d.status);
        // In chapter 0 the first button sits left of centre, under a half-width offset of the
        // picture; in other chapters it sits at the screen centre. Its height stacks the gaps, the
        // title, the picture and the button row.
        game.tap(d.sticker.chapter != 0 ? Dgm.hw : Dgm.hw - d.pSize / 2 + d.bw / 2, d.y + d.gap * 2 + d.th / 2 + d.pSize + d.bSize[1][1] + d.bh / 2);
    }

    /** The ride up plays the comic until a tap, then the chapter's newspaper runs out of time. */
    void rideUpWith(Comic comic, int chapter) {
        // Waits for the comic to begin before the tap that lets it move on.
        game.waitFor(() -> !comic.isFinished());
        game.tap(10, 10);
        game.waitFor(() -> comic.isFinished() && Dgm.stickerDialog.show);
        assertEquals(chapter, Dgm.map2.chapterIndex);
        assertEquals(chapter, Dgm.stickerDialog.sticker.chapter);
        Newspaper newspaper = Dgm.stickerDialog.sticker.newspaper;
        assertTrue(newspaper.showing);
        // Setting the timer back by a full DURATION makes the newspaper expire on the next frames;
        // two frames are enough for the status to reach PUZZLE.
        game.run(() -> newspaper.timer.lastTime -= Newspaper.DURATION);
        game.frames(2);
        assertEquals(StickerDialogBox.PUZZLE, Dgm.stickerDialog.status);
    }

    @Test
    public void chapterZeroUnlocksByRatingThenTheFirstRideUpPlaysTheFirstComic() {
        String[] opened = new String[1];
        // Winning levels 1 to 25 completes chapter 0, whose sticker holds those levels, so the
        // share panel opens.
        game.wonUpTo(25);
        // Replaces Gdx.net with a proxy that records the name of the last method called and
        // returns true, so no real page is opened.
        game.run(() -> Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] {Net.class}, (p, m, a) -> {
            opened[0] = m.getName();
            return true;
        }));
        shareButton();
        assertEquals("the rate page opened", "openURI", opened[0]);
        assertTrue(Dgm.data.prefs.getBoolean("sticker shared 0"));
        // Rating pays no coins.
        assertEquals(0, Dgm.player.coin);
        rideUpWith(Dgm.chapter1Comic, 1);
    }

    @Test
    public void chapterOneUnlocksForAHundredCoinsThenTheRideUpPlaysTheSecondComic() {
        game.wonUpTo(50);
        shareButton();
        // Without 100 coins the share does not go through.
        assertFalse("too few coins", Dgm.stickerDialog.sticker.shared);
        game.run(() -> Dgm.player.setCoin(120));
        shareButton();
        // 120 - 100 = 20 coins are left after buying the unlock.
        assertEquals(20, Dgm.data.prefs.getInteger("coin"));
        assertTrue(Dgm.data.prefs.getBoolean("sticker shared 1"));
        rideUpWith(Dgm.chapter2Comic, 2);
    }

    /** Solved when its levels are won; the next chapter opens once it is shared or passed. */
    @Test
    public void stickerSolvingAndChapterLocks() {
        game.toMainMenu();
        game.run(() -> {
            Sticker s = Dgm.getStickerAtChapter(0);
            // Levels 1 to 24 are marked won and 25 is not, so the sticker is one level short.
            for (int i = 1; i <= 25; i++) Dgm.getLevel(i).win = i != 25;
            assertFalse(s.solved());
            Dgm.getLevel(25).win = true;
            assertTrue(s.solved());
            // checkLocked alone leaves the next chapter's first floor locked; only the sticker's
            // update opens it.
            Dgm.map2.checkLocked();
            PMap2.Floor next = Dgm.map2.chapters.get(1).floors.get(0);
            assertEquals(PMap2.Floor.LOCKED, next.locked);
            s.update();
            assertEquals(PMap2.Floor.NOT_LOCKED, next.locked);

            // A highest level of 51, past chapter 1's levels, makes loadSticker mark chapter 1 as
            // shared and opened while chapter 2 stays unshared.
            Dgm.player.highestLevel = 51;
            Dgm.data.loadSticker();
            assertTrue(Dgm.data.prefs.getBoolean("sticker shared 1"));
            assertFalse(Dgm.data.prefs.getBoolean("sticker shared 2"));
            assertTrue(Dgm.data.prefs.getBoolean("sticker opened 1"));
        });
    }
}
