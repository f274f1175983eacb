/*
 * Checks the life economy and map presents. It covers how lives come back from the saved "last
 * login" time, the waiting room that opens when a door is tapped with no lives left, the hearts
 * bought there, the refund of a life on a win, and how presents are generated and paid out. Most
 * steps drive the game through Story taps and waits. The odds test instead calls the present
 * generator directly inside game.run with a fixed seed, so its counts are repeatable.
 */
package com.cydelin.eggwardslab;

import static org.junit.Assert.*;

import com.badlogic.gdx.math.MathUtils;

import org.junit.After;
import org.junit.Test;

/** Lives, the waiting room, hearts for coins, map presents. */
public class LivesAndPresentsTest {
    Story game = new Story();

    @After
    public void stop() {
        game.stop();
    }

    /**
     * Writes the life count and a login time minutesAgo minutes plus 20 extra seconds in the past,
     * then has the game recompute lives and write the countdown into the dialog's StringBuilder.
     */
    void lastLogin(long minutesAgo, int life) {
        game.run(() -> {
            Dgm.data.prefs.putInteger("life", life);
            Dgm.data.prefs.putLong("last login", System.currentTimeMillis() - minutesAgo * 60000 - 20000);
            Dgm.data.updateLife(Dgm.ingameItemDialog.sb);
        });
    }

    /** A life per full 15 minutes since "last login", up to 5, and the countdown. */
    @Test
    public void livesComeBackEveryFifteenMinutesUpToFive() {
        game.toMainMenu();
        // 44 minutes 20 seconds holds two full 15-minute periods, so 1 + 2 = 3 lives.
        lastLogin(44, 1);
        assertEquals(3, Dgm.player.life);
        lastLogin(10, 3);
        assertEquals(3, Dgm.player.life);
        // 10 minutes 20 seconds into a 15-minute period leaves about 4:40, read as 04:39 down to
        // 04:37 depending on how long the step took.
        assertTrue(Dgm.ingameItemDialog.sb.toString().matches("04:(39|38|37)"));
        // 300 minutes would give 20 more lives, but the count is capped at 5.
        lastLogin(300, 3);
        assertEquals(5, Dgm.data.prefs.getInteger("life"));
    }

    @Test
    public void withNoLifeTheDoorOpensTheWaitingRoomWhereHeartsAreBought() {
        game.toMapReady();
        // No lives and a fresh login time, so the countdown shows 14 minutes and some seconds.
        lastLogin(0, 0);
        game.signIn(30);
        game.toDoor(1);
        game.settle(Dgm.waitingRoomDialog);
        assertFalse(Dgm.missionDialog.show);
        assertTrue(Dgm.ingameItemDialog.sb.toString().matches("14:\\d\\d"));
        // Moving the login time back a full period lets a later frame grant one life.
        game.run(() -> Dgm.data.prefs.putLong("last login", System.currentTimeMillis() - 15 * 60000));
        game.waitFor(() -> Dgm.player.life == 1);
        // Button 0 of the waiting room opens the heart shop; item 0 gives one life for 25 of the
        // 30 coins, leaving 5.
        game.button(Dgm.waitingRoomDialog, 0);
        game.getItem(0);
        assertEquals(2, Dgm.player.life);
        assertEquals(5, Dgm.player.coin);
        game.getItem(1);
        assertEquals("too few coins: nothing is bought", 2, Dgm.player.life);
        // Closing the shop lets the door go on to its mission dialog.
        game.button(Dgm.ingameItemDialog, 0);
        game.waitFor(() -> Dgm.missionDialog.show);
    }

    @Test
    public void winRefundsTheLifeAndAThreeStarNewHighScoreLeavesACoinPresentAtTheNextDoor() {
        game.wonUpTo(1).play(1);
        // Entering level 1 has already taken one life from the saved count.
        assertEquals(4, Dgm.data.prefs.getInteger("life"));
        game.lastMove(true);
        game.waitFor(() -> Dgm.winDialog.show);
        assertEquals(5, Dgm.player.life);
        // The three-star new high score sets the present chance to 100; once the present has paid
        // out, it drops back to 3.
        assertEquals(100, Dgm.parameter.giftBoxChance);
        int coins = Dgm.player.coin;
        game.button(Dgm.winDialog, 1);
        PMap2.Floor floor = Dgm.map2.chapters.get(0).floors.get(0);
        // The present shows up on door 1 of the first floor, the door after the level just won.
        game.waitFor(() -> floor.doors.get(1).status == PMap2.Door.OPEN_PRESENT);
        PMap2.Present present = floor.present;
        assertEquals(PMap2.PresentType.COIN, present.index);
        assertEquals("Wow a present!", String.join(" ", Dgm.map2.bubble.texts));
        // Status 3 is the paid-out state, after which the coin appears in the prefs.
        game.waitFor(() -> present.status == 3);
        assertEquals(coins + 1, Dgm.data.prefs.getInteger("coin"));
        assertEquals(3, Dgm.parameter.giftBoxChance);
        game.waitFor(() -> Dgm.missionDialog.show);
    }

    /** Seeded: about 3 in 100 door visits get a present, of all kinds, paid when opened; with lives and boosters full, coins. */
    @Test
    public void presentOddsAndPayouts() {
        game.toMainMenu();
        game.run(() -> {
            PMap2.Floor floor = Dgm.map2.chapters.get(0).floors.get(0);
            PMap2.Door door = floor.doors.get(0);
            // A fixed seed makes the 3000 draws and the kinds they produce the same on every run.
            MathUtils.random.setSeed(7);
            int[] kinds = new int[4];
            for (int i = 0; i < 3000; i++) {
                Dgm.map2.genPresent(door, floor, 0, true, -1);
                if (door.present == null) continue;
                int num = door.present.num, kind = door.present.index;
                kinds[kind]++;
                // Expected amounts: kind 0 gives 1 or 2, kind 1 gives 2 or 4, and the other kinds
                // give 1.
                assertTrue(kind == 0 ? num == 1 || num == 2 : kind == 1 ? num == 2 || num == 4 : num == 1);
            }
            int presents = kinds[0] + kinds[1] + kinds[2] + kinds[3];
            // About 3 in 100 of 3000 visits is 90, so any count between 50 and 150 passes; a
            // non-zero product means each of the four kinds appeared at least once.
            assertTrue("" + presents, presents > 50 && presents < 150 && kinds[0] * kinds[1] * kinds[2] * kinds[3] > 0);
            // Lives are set below the cap so that a life present has room to be added.
            Dgm.player.life = 2;
            // Kind runs over 0 and 2: a life present, then a present for booster 0.
            for (int kind = 0; kind < 3; kind += 2) {
                do Dgm.map2.genPresent(door, floor, 0, true, -1); while (door.present == null || door.present.index != kind);
                PMap2.Present p = door.present;
                int had = kind == 0 ? Dgm.player.life : Dgm.player.activeSkillLeft[0];
                // Steps the present from status 1 until it reaches 3, when it has paid out.
                for (p.status = 1; p.status != 3; ) p.update();
                assertEquals(had + p.num, kind == 0 ? Dgm.data.prefs.getInteger("life") : Dgm.data.prefs.getInteger("active skill left 0"));
            }
            // With lives and both boosters at 5 and the chance forced to 100, every draw must be a
            // single coin.
            Dgm.player.life = Dgm.player.activeSkillLeft[0] = Dgm.player.activeSkillLeft[1] = 5;
            Dgm.parameter.giftBoxChance = 100;
            for (int i = 0; i < 50; i++) {
                Dgm.map2.genPresent(door, floor, 0, true, -1);
                assertEquals(PMap2.PresentType.COIN, door.present.index);
                assertEquals(1, door.present.num);
            }
        });
    }

    /** The 5 coins on chapter 0's third floor (its floor file), once the avatar has collected them, are gone after a restart. */
    @Test
    public void aCollectedMapPresentStaysCollectedAfterARestart() {
        game.wonUpTo(7).settleMap();
        PMap2.Present present = Dgm.map2.chapters.get(0).floors.get(2).presents.first();
        assertEquals(PMap2.PresentType.COIN, present.index);
        int coins = Dgm.data.prefs.getInteger("coin");
        game.run(present::doAction);
        game.waitFor(() -> present.status == 3);
        assertEquals(coins + 5, Dgm.data.prefs.getInteger("coin"));
        game.stop();
        // The saved prefs string is carried into a fresh Story, which stands in for a restart.
        String prefs = game.prefs;
        game = new Story();
        game.prefs = prefs;
        game.wonUpTo(7).settleMap();
        // The collected present is not rebuilt when the floor loads again, and the coin total
        // shows it paid only once.
        assertEquals(0, Dgm.map2.chapters.get(0).floors.get(2).presents.size);
        assertEquals("paid once", coins + 5, Dgm.data.prefs.getInteger("coin"));
    }
}
