/*
 * In-game scene that plays one level using one of three boards chosen by the level's gameType: 0
 * is Tokens with the footer, 1 is Match2 and 2 is Puzzle. Match2 and Puzzle are built over the
 * same Tokens instance. Each frame, update refreshes lives on a timer and advances the active
 * board only while the menu and every dialog are closed. It then updates each dialog only while
 * the others are gone. render draws the background, board, footer, moves and hand, then the dialog
 * layers, with the exit and quit dialogs and the menu on top. enter prepares the board, move
 * counter, dialogs, music and background for the current level.
 */
package com.cydelin.eggwardslab.scene;

import com.cydelin.eggwardslab.Background;
import com.cydelin.eggwardslab.Dgm;
import com.cydelin.eggwardslab.Match2;
import com.cydelin.eggwardslab.Me;
import com.cydelin.eggwardslab.Menu;
import com.cydelin.eggwardslab.Puzzle;
import com.cydelin.eggwardslab.Scene;
import com.cydelin.eggwardslab.SoundManager;
import com.cydelin.eggwardslab.Timer;
import com.cydelin.eggwardslab.Tokens;

public class GameScene implements Scene {

    /**
     * Paces life refreshes in update; the wait passed to it is chosen again every frame.
     */
    public Timer timer;
    /**
     * One background per index 0 to 4; bgId picks the one drawn.
     */
    public Background[] backgrounds;
    /**
     * Set in enter from the level's chapter; it must stay within 0 to 4 or render indexes past the
     * array.
     */
    public int bgId;
    public Tokens tokens;
    public Match2 match2;
    public Puzzle puzzle;
    public boolean tutorial;

    @Override
    public void init () {
        // Five backgrounds, each built from its own index.
        backgrounds = new Background[5];
        for (int i = 0; i < backgrounds.length; i++) {
            backgrounds[i] = new Background(i);
        }
        tokens = new Tokens();
        timer = new Timer();
        // Match2 and Puzzle both receive this same Tokens object.
        match2 = new Match2(tokens);
        puzzle = new Puzzle(tokens);
    }

    @Override
    public void update () {
        // lives refresh faster while a heart or waiting room dialog is shown
        long duration = 60000;
        if (Dgm.ingameItemDialog.isShowHeart() || (Dgm.waitingRoomDialog.show)) {
            duration = 1000;
        }
        // When the timer reports the chosen wait has passed, lives are recomputed, with the item
        // dialog's sb passed along. For example, while the heart dialog is open this is checked
        // against 1000 ms instead of 60000.
        if (timer.elapsed(duration)) {
            Dgm.data.updateLife(Dgm.ingameItemDialog.sb);
        }
        // The hand is advanced only in game mode 0, although render draws it in every mode.
        if (Dgm.gameMode == 0) {
            Dgm.hand.update();
        }
        // The board takes input only when the menu is closed and all twelve dialogs report gone,
        // so any open dialog freezes the level beneath it.
        if (!Menu.toggled && Dgm.quitDialog.gone() && Dgm.winDialog.gone() && Dgm.looseDialog.gone() &&
                Dgm.missionDialog.gone() && Dgm.buyBoosterDialog.gone() && Dgm.ingameItemDialog.gone() &&
                Dgm.stickerDialog.gone() && Dgm.waitingRoomDialog.gone() && Dgm.messageNotificationDialog.gone() &&
                Dgm.exitDialog.gone() && Dgm.tutorialDialog.gone() && Dgm.infoDialogBox.gone()) {
            // gameType 0 also updates the footer with the tokens; Match2 and Puzzle update alone,
            // and other values update no board.
            switch (Dgm.player.level.gameType) {
                case 0:
                    tokens.update();
                    Dgm.footer.update(tokens);
                    break;
                case 1:
                    match2.update();
                    break;
                case 2:
                    puzzle.update();
                    break;

                default:
                    break;
            }
        }
        // Score and bouncer advance every frame, even while a dialog is open.
        Dgm.move.updateScore();
        Dgm.move.bouncer.update();

        // Each of the following dialogs updates only while every other dialog in this group,
        // including exit, is gone, so one open dialog blocks the updates of the rest. The menu and
        // exit dialog are outside this scheme and update every frame.
        if (Dgm.winDialog.gone() && Dgm.looseDialog.gone() && Dgm.missionDialog.gone() && Dgm.buyBoosterDialog.gone() &&
                Dgm.ingameItemDialog.gone() && Dgm.stickerDialog.gone() && Dgm.waitingRoomDialog.gone() &&
                Dgm.messageNotificationDialog.gone() && Dgm.exitDialog.gone() && Dgm.tutorialDialog.gone() && Dgm.infoDialogBox.gone()) {
            Dgm.quitDialog.update();
        }

        if (Dgm.quitDialog.gone() && Dgm.looseDialog.gone() && Dgm.missionDialog.gone() && Dgm.buyBoosterDialog.gone() &&
                Dgm.ingameItemDialog.gone() && Dgm.stickerDialog.gone() && Dgm.waitingRoomDialog.gone() &&
                Dgm.messageNotificationDialog.gone() && Dgm.exitDialog.gone() && Dgm.tutorialDialog.gone() && Dgm.infoDialogBox.gone()) {
            Dgm.winDialog.update();
        }

        if (Dgm.winDialog.gone() && Dgm.quitDialog.gone() && Dgm.missionDialog.gone() && Dgm.buyBoosterDialog.gone() &&
                Dgm.ingameItemDialog.gone() && Dgm.stickerDialog.gone() && Dgm.waitingRoomDialog.gone() &&
                Dgm.messageNotificationDialog.gone() && Dgm.exitDialog.gone() && Dgm.tutorialDialog.gone() && Dgm.infoDialogBox.gone()) {
            Dgm.looseDialog.update();
        }

        if (Dgm.winDialog.gone() && Dgm.looseDialog.gone() && Dgm.quitDialog.gone() && Dgm.buyBoosterDialog.gone() &&
                Dgm.ingameItemDialog.gone() && Dgm.stickerDialog.gone() && Dgm.waitingRoomDialog.gone() && Dgm.messageNotificationDialog.gone() &&
                Dgm.exitDialog.gone() && Dgm.tutorialDialog.gone() && Dgm.infoDialogBox.gone()) {
            Dgm.missionDialog.update();
        }

        if (Dgm.winDialog.gone() && Dgm.looseDialog.gone() && Dgm.missionDialog.gone() && Dgm.buyBoosterDialog.gone() &&
                Dgm.quitDialog.gone() && Dgm.stickerDialog.gone() && Dgm.waitingRoomDialog.gone() &&
                Dgm.messageNotificationDialog.gone() && Dgm.exitDialog.gone() && Dgm.tutorialDialog.gone() && Dgm.infoDialogBox.gone()) {
            Dgm.ingameItemDialog.update();
        }

        if (Dgm.winDialog.gone() && Dgm.looseDialog.gone() && Dgm.missionDialog.gone() && Dgm.quitDialog.gone() &&
                Dgm.ingameItemDialog.gone() && Dgm.stickerDialog.gone() && Dgm.waitingRoomDialog.gone() &&
                Dgm.messageNotificationDialog.gone() && Dgm.exitDialog.gone() && Dgm.tutorialDialog.gone() && Dgm.infoDialogBox.gone()) {
            Dgm.buyBoosterDialog.update();
        }

        // The sticker dialog also needs game mode 0 before it updates.
        if (Dgm.winDialog.gone() && Dgm.looseDialog.gone() && Dgm.gameMode == 0 && Dgm.missionDialog.gone() && Dgm.quitDialog.gone() &&
                Dgm.ingameItemDialog.gone() && Dgm.buyBoosterDialog.gone() && Dgm.waitingRoomDialog.gone() &&
                Dgm.messageNotificationDialog.gone() && Dgm.exitDialog.gone() && Dgm.tutorialDialog.gone() && Dgm.infoDialogBox.gone()) {
            Dgm.stickerDialog.update();
        }

        if (Dgm.winDialog.gone() && Dgm.looseDialog.gone() && Dgm.missionDialog.gone() && Dgm.quitDialog.gone() && Dgm.ingameItemDialog.gone() &&
                Dgm.buyBoosterDialog.gone() && Dgm.stickerDialog.gone() && Dgm.messageNotificationDialog.gone() && Dgm.exitDialog.gone() && Dgm.tutorialDialog.gone() && Dgm.infoDialogBox.gone()) {
            Dgm.waitingRoomDialog.update();
        }

        if (Dgm.winDialog.gone() && Dgm.looseDialog.gone() && Dgm.missionDialog.gone() && Dgm.quitDialog.gone() && Dgm.ingameItemDialog.gone() &&
                Dgm.buyBoosterDialog.gone() && Dgm.stickerDialog.gone() && Dgm.waitingRoomDialog.gone() && Dgm.exitDialog.gone() && Dgm.tutorialDialog.gone() && Dgm.infoDialogBox.gone()) {
            Dgm.messageNotificationDialog.update();
        }

        // Like the sticker dialog, the tutorial dialog updates only in game mode 0.
        if (Dgm.winDialog.gone() && Dgm.looseDialog.gone() && Dgm.gameMode == 0 && Dgm.missionDialog.gone() && Dgm.quitDialog.gone() && Dgm.ingameItemDialog.gone() &&
                Dgm.buyBoosterDialog.gone() && Dgm.stickerDialog.gone() && Dgm.waitingRoomDialog.gone() && Dgm.messageNotificationDialog.gone() && Dgm.exitDialog.gone() && Dgm.infoDialogBox.gone()) {
            Dgm.tutorialDialog.update();
        }

        if (Dgm.winDialog.gone() && Dgm.looseDialog.gone() && Dgm.missionDialog.gone() && Dgm.quitDialog.gone() && Dgm.ingameItemDialog.gone() &&
                Dgm.buyBoosterDialog.gone() && Dgm.stickerDialog.gone() && Dgm.waitingRoomDialog.gone() && Dgm.exitDialog.gone() && Dgm.messageNotificationDialog.gone() && Dgm.tutorialDialog.gone()) {
            Dgm.infoDialogBox.update();
        }

        // The menu and exit dialog update on every frame, after all the gated dialogs.
        Dgm.menu.update();
        Dgm.exitDialog.update();
    }

    @Override
    public void render () {
        // bgId is an int field that starts at 0, so a render before enter draws background 0.
        backgrounds[bgId].render();


        // This uses the same gameType mapping as update; unknown types draw no board.
        switch (Dgm.player.level.gameType) {
            case 0:
                tokens.render();
                break;
            case 1:
                match2.render();

                break;
            case 2:
                puzzle.render();

                break;
            default:
                break;
        }
        // The footer is drawn for every game type, though update advances it only for type 0.
        Dgm.footer.render();

        Dgm.move.render();
        Dgm.hand.render();

        // Every renderAlpha pass runs before any dialog's render pass, so all dialog bodies are
        // drawn over all of these layers.
        Dgm.winDialog.renderAlpha();
        Dgm.looseDialog.renderAlpha();
        Dgm.missionDialog.renderAlpha();
        Dgm.buyBoosterDialog.renderAlpha();
        Dgm.ingameItemDialog.renderAlpha();
        Dgm.stickerDialog.renderAlpha();
        Dgm.waitingRoomDialog.renderAlpha();
        Dgm.messageNotificationDialog.renderAlpha();
        Dgm.tutorialDialog.renderAlpha();
        Dgm.infoDialogBox.renderAlpha();

        Dgm.winDialog.render();
        Dgm.looseDialog.render();
        Dgm.missionDialog.render();
        Dgm.buyBoosterDialog.render();
        Dgm.ingameItemDialog.render();
        Dgm.stickerDialog.render();
        Dgm.waitingRoomDialog.render();
        Dgm.messageNotificationDialog.render();
        Dgm.tutorialDialog.render();
        Dgm.infoDialogBox.render();

        // The exit and quit dialogs are drawn after the other dialogs, and the menu is drawn last,
        // so they appear on top.
        Dgm.exitDialog.renderAlpha();
        Dgm.quitDialog.renderAlpha();

        Dgm.exitDialog.render();
        Dgm.quitDialog.render();

        Dgm.menu.render();
    }

    @Override
    public void enter () {
        Dgm.footer.resetSkills();
        Me.reset();
        switch (Dgm.player.level.gameType) {
            case 0:
                // The tokens receive the current level and cleanTier before reset is called.
                tokens.level = Dgm.player.level;
                tokens.cleanTier = true;
                tokens.reset();
                break;

            case 1:
                match2.reset();
                break;

            case 2:
                puzzle.reset();
                break;
            default:
                break;
        }
        Dgm.move.setMaxScore(Dgm.player.level.maxScore);
        Dgm.move.resetFroze();
        // The move counter takes the level's move type, limit and game type after its max score
        // and froze state are set.
        Dgm.move.setType(Dgm.player.level.moveType, Dgm.player.level.moveLimit, Dgm.player.level.gameType);

        // Every dialog except the tutorial dialog is reset here, along with the hand.
        Dgm.exitDialog.reset();
        Dgm.quitDialog.reset();
        Dgm.looseDialog.reset();
        Dgm.winDialog.reset();
        Dgm.missionDialog.reset();
        Dgm.buyBoosterDialog.reset();
        Dgm.ingameItemDialog.reset();
        Dgm.stickerDialog.reset();
        Dgm.waitingRoomDialog.reset();
        Dgm.messageNotificationDialog.reset();
        Dgm.infoDialogBox.reset();
        Dgm.hand.reset();

        // For game type 0, moveType 0 plays ingame music and moveType 1 plays timeAttack; other
        // move types leave the current music playing. Every other game type plays miniGame.
        if (Dgm.player.level.gameType == 0) {
            if (Dgm.player.level.moveType == 0) {
                SoundManager.playMusic(SoundManager.ingame);
            } else if (Dgm.player.level.moveType == 1) {
                SoundManager.playMusic(SoundManager.timeAttack);
            }
        } else {
            SoundManager.playMusic(SoundManager.miniGame);
        }
        Dgm.menu.checkAvatar();
        // The background is picked from the level's chapter, which must fall in 0 to 4 to index
        // backgrounds.
        bgId = Dgm.map2.getChapter(Dgm.player.level.id);
    }


    @Override
    public void leave() {
        // The tutorial-level check runs only when leaving in game mode 0.
        if (Dgm.gameMode == 0) {
            Dgm.data.checkTutorialLevel();
        }
    }

    @Override
    public void dispose () {
        // This needs init to have run first, since backgrounds is only created there.
        for (int i = 0; i < backgrounds.length; i++) {
            backgrounds[i].dispose();
        }
    }

    @Override
    public String getName() {
        return "GameScene";
    }
}
