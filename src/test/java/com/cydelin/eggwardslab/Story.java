package com.cydelin.eggwardslab;

import com.cydelin.eggwardslab.scene.GameScene;
import com.cydelin.eggwardslab.scene.MainMenuScene;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** How a player gets around in story mode. */
public class Story extends GameHarness {

    public void tapPlay() {
        MainMenuScene menu = (MainMenuScene) Dgm.scene;
        tap(menu.px + menu.bw / 2, menu.py + menu.bh / 2);
    }

    /** A new user: PLAY, SELECT the first character, PLAY. */
    public Story newUserToMap() {
        tapPlay();
        button(Dgm.selectCharacterDialog, 1);
        waitFor(() -> Dgm.selectCharacterDialog.gone());
        tapPlay();
        until("ProgressionMapScene", 10);
        return this;
    }

    /** The same from the start, past the newspaper and its puzzle. */
    public Story toMapReady() {
        toMainMenu();
        newUserToMap();
        tap(10, 10);
        button(Dgm.stickerDialog, 0);
        waitFor(() -> Dgm.stickerDialog.gone());
        return this;
    }

    /** A player who won levels 1..n (their prefs) presses PLAY. */
    public Story wonUpTo(int n) {
        toMainMenu();
        run(() -> {
            for (int i = 1; i <= n; i++) {
                Dgm.data.prefs.putBoolean("level win " + i, true);
                Dgm.data.prefs.putInteger("level highscore " + i, 100);
                Dgm.data.prefs.putInteger("level star " + i, 1);
            }
            Dgm.data.prefs.putInteger("highest level", n);
            Dgm.data.prefs.putBoolean("new install", false);
            Dgm.data.prefs.putInteger("avatar id", 0);
        });
        tapPlay();
        until("ProgressionMapScene", 10);
        return this;
    }

    /** The dialog's button i, once it is at rest. */
    public void button(DialogBox2 d, int i) {
        settle(d);
        tap(d.bx[i] + d.bw / 2, d.by + d.dy + d.bh / 2);
    }

    /** Taps the dialog's X. */
    public void close(DialogBox2 d) {
        settle(d);
        tap(d.x + d.cornerSize * 2 + d.col * d.centerSize - d.gcW + d.closeSize / 2, d.y - d.gcH + d.dy + d.closeSize / 2);
    }

    public void settle(DialogBox2 d) {
        waitFor(() -> d.show && d.dy >= d.limit);
    }

    /** Frames a few ms apart (the map waits on the clock), 20 s at most. */
    public void waitFor(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); LockSupport.parkNanos(2000000)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("waited in vain");
            frames(1);
        }
    }

    /** The map takes taps: avatar standing, doors shut, no dialog or bubble. */
    public boolean idle() {
        PMap2 map = Dgm.map2;
        return map.canTouch && map.avatar.status == 1 && (map.path == null || map.path.size == 0) && map.bubble.texts.size == 0
                && Dgm.missionDialog.gone() && Dgm.stickerDialog.gone() && (map.currentDoor == null || map.currentDoor.status == PMap2.Door.CLOSED);
    }

    /** Waits for the map, closing the mission the walk opens. */
    public void settleMap() {
        waitFor(() -> Dgm.missionDialog.show || idle());
        if (Dgm.missionDialog.show) close(Dgm.missionDialog);
        waitFor(this::idle);
    }

    static PMap2.Door door(int level) {
        for (PMap2.Chapter c : Dgm.map2.chapters)
            for (PMap2.Floor f : c.floors)
                for (PMap2.Door d : f.doors) if (d.level == level) return d;
        return null;
    }

    /** Taps a level's door (map gesture) and waits until it opens. */
    public void toDoor(int level) {
        PMap2.Door it = door(level);
        waitFor(() -> it.status != PMap2.Door.CLOSED || Dgm.missionDialog.show || idle());
        if (Dgm.missionDialog.show && Dgm.missionDialog.level != level) settleMap();
        if (it.status == PMap2.Door.CLOSED) run(() -> {
            input.x = (int) (it.x + it.w / 2);
            input.y = (int) (it.y + it.h / 2 + Dgm.map2.scrollY);
            game.render();
            input.processor.touchDown(input.x, input.y, 0, 0);
            input.processor.touchUp(input.x, input.y, 0, 0);
        });
        waitFor(() -> it.status == PMap2.Door.OPENED);
    }

    /** The level's door, PLAY, and PLAY in the skill shop of a match-3 level. */
    public Tokens play(int level) {
        toDoor(level);
        button(Dgm.missionDialog, 0);
        if (Dgm.getLevel(level).gameType == 0) button(Dgm.buyBoosterDialog, 0);
        until("GameScene", 200);
        Tokens tokens = ((GameScene) Dgm.scene).tokens;
        waitFor(() -> tokens.status == Tokens.SELECT);
        return tokens;
    }

    /** The last move; to win, first 3 stars and the objective. */
    public void lastMove(boolean win) {
        if (win) {
            run(() -> Dgm.player.level.score = Dgm.move.maxScore);
            waitFor(() -> Move.stars == 3);
        }
        run(() -> {
            if (win)
                for (QuotaGroup g : Dgm.player.level.objective.quotaGroups)
                    for (Quota q : g.quotas) q.amount = q.quota;
            Dgm.move.limit = 0;
        });
    }

    /** Taps "get" under item i of the item dialog. */
    public void getItem(int i) {
        InGameItemDialogBox d = Dgm.ingameItemDialog;
        settle(d);
        boolean moves = d.items == InGameItem.moveItems;
        float yy = moves ? d.mediumFont.getLineHeight() * 2 : d.items == InGameItem.heartItems ? d.font.getLineHeight() * 1.5f + d.mediumFont.getLineHeight() * 3 : 0;
        int k = i + (moves ? 1 : 0);
        InGameItem it = d.items[i];
        tap(d.ix + (d.gx + d.iSize) * (k % 3) + it.iSize / 2, d.iy + k / 3 * (d.gy + d.iSize) + yy + it.iSize + it.gap * 2 + it.cSize + it.bh / 2);
    }

    public void signIn(int coins) {
        run(() -> {
            Dgm.gsClient.logIn();
            Dgm.player.setCoin(coins);
            Dgm.data.prefs.putInteger("coin", coins);
        });
    }

    /** The menu's button i, opening the menu first. */
    public void menu(int i) {
        Menu m = Dgm.menu;
        if (!Menu.toggled) tap(m.mx + m.mw / 2, m.my + m.mh / 2);
        tap(m.mx + m.mw / 2, m.my - (i + 1) * (m.bSize + m.gap) + m.bSize / 2);
    }
}
