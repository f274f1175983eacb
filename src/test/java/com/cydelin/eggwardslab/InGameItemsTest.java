/*
 * Drives the game through a Story harness to check in-game purchases: five extra moves bought when
 * a level runs out of moves, the free boosters the hand gives on levels 2 and 5, and boosters
 * bought from an unlocked but empty footer slot. Each test reads its results both from the live
 * player state and from the saved prefs, so the checks cover what is persisted.
 */
package com.cydelin.eggwardslab;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Moves for coins, the Whisk and Frozen boosters and their hands. */
public class InGameItemsTest {
    Story game = new Story();

    @After
    public void stop() {
        game.stop();
    }

    @Test
    public void outOfMovesFiveMoreForTwentyFiveCoinsOnceSignedInThenSkipToTheLoss() {
        Tokens tokens = game.toMapReady().play(1);
        // Coins are set without signing in, so the first purchase attempt must be refused with the
        // login prompt.
        game.run(() -> Dgm.player.setCoin(30));
        game.lastMove(false);
        game.waitFor(() -> Dgm.ingameItemDialog.isShowMove());
        game.getItem(0);
        assertEquals("Please login to spend coins", Dgm.exitDialog.content);
        game.button(Dgm.exitDialog, 0);
        game.waitFor(() -> Dgm.exitDialog.gone());
        // A limit still at 0 shows that the refused purchase added no moves.
        assertEquals(0, Dgm.move.limit);
        // signIn sets 30 coins in both the player and the prefs; the purchase then costs 25,
        // leaving 30 - 25 = 5 coins in the prefs.
        game.signIn(30);
        game.getItem(0);
        assertEquals(5, Dgm.move.limit);
        assertEquals(5, Dgm.data.prefs.getInteger("coin"));
        game.waitFor(() -> tokens.status == Tokens.SELECT);
        game.lastMove(false);
        // On the second out-of-moves, button 0 declines the offer and goes straight to the loss.
        game.button(Dgm.ingameItemDialog, 0);
        game.waitFor(() -> Dgm.looseDialog.show);
        assertFalse(tokens.win);
        assertEquals(5, Dgm.player.coin);
        // The life spent on entering the level is not refunded by a loss, so the count stays one
        // below its starting value.
        assertEquals("a loss keeps the life spent", 4, Dgm.player.life);
    }

    void tapBooster(int i) {
        Footer.ActiveSkill b = Dgm.footer.activeSkills[i];
        // Taps the centre of footer button i; each button is a bSize square whose corner is at (x,
        // y).
        game.tap(b.x + Dgm.footer.bSize / 2, b.y + Dgm.footer.bSize / 2);
    }

    /** Booster i, then the board's middle token. */
    void use(int i, Tokens tokens) {
        tapBooster(i);
        assertEquals(Footer.PREPARED, Dgm.footer.activeSkills[i].status);
        // Taps the centre of the middle cell: with 7 columns, 7 / 2 + 0.5 = 3.5 cells from boardX,
        // which is the middle of column 3.
        game.tap(Dgm.boardX + (tokens.level.board.cols / 2 + 0.5f) * Dgm.boardSize, Dgm.boardY + (tokens.level.board.rows / 2 + 0.5f) * Dgm.boardSize);
    }

    @Test
    public void levelTwoHandGivesAFreeWhiskThatSweepsTheBoard() {
        Tokens tokens = game.wonUpTo(1).play(2);
        assertTrue(Dgm.hand.active);
        assertEquals(1, Dgm.player.activeSkillLeft[0]);
        use(0, tokens);
        assertEquals(0, Dgm.player.activeSkillLeft[0]);
        // Waits for the booster to finish and the board to accept input again before the score is
        // read.
        game.waitFor(() -> Dgm.footer.activeSkills[0].status == Footer.INACTIVE && tokens.status == Tokens.SELECT);
        assertTrue("the swept tokens scored", Dgm.player.level.score > 0);
        // Once the free Whisk is used, the hand is gone and the saved flag for booster 0 reads
        // false.
        assertFalse(Dgm.hand.active || Dgm.data.prefs.getBoolean("active skill 0"));
    }

    @Test
    public void levelFiveHandGivesAFreeFrozenThatStopsTheClock() {
        Tokens tokens = game.wonUpTo(4).play(5);
        assertTrue(Dgm.hand.active);
        assertEquals(1, Dgm.player.activeSkillLeft[1]);
        use(1, tokens);
        assertTrue(Dgm.move.frozen);
        // The free Frozen is used up in the saved count as well as on the live clock.
        assertEquals(0, Dgm.data.prefs.getInteger("active skill left 1"));
    }

    /** Whisk unlocks after level 2, Frozen after 3; an empty unlocked booster opens its shop. */
    @Test
    public void levelThreeUnlocksWhiskWhoseEmptyButtonSellsItForTwentyFiveCoinsUpToFive() {
        game.wonUpTo(2).play(3);
        // After wins up to level 2, only the Whisk slot is enabled.
        assertTrue(Dgm.player.activeSkillEnabled[0]);
        assertFalse(Dgm.player.activeSkillEnabled[1]);
        tapBooster(1);
        assertFalse("Frozen is still locked", Dgm.ingameItemDialog.show);
        game.signIn(200);
        tapBooster(0);
        game.settle(Dgm.ingameItemDialog);
        assertSame(InGameItem.boosterItems, Dgm.ingameItemDialog.items);
        // Six purchases against a cap of five: 200 - 5 × 25 = 75 coins, and the sixth buys
        // nothing.
        for (int i = 0; i < 6; i++) game.getItem(0);
        assertEquals(5, Dgm.data.prefs.getInteger("active skill left 0"));
        assertEquals(75, Dgm.player.coin);
        // Item 1 of the booster shop adds a Frozen for another 25 coins, leaving 75 - 25 = 50.
        game.getItem(1);
        assertEquals(1, Dgm.player.activeSkillLeft[1]);
        assertEquals(50, Dgm.data.prefs.getInteger("coin"));
    }
}
