/*
 * Runs the progression map scene, working mostly through shared objects held as statics on Dgm. On
 * entry it refreshes lives, resets every dialog, sends touch input to map3's gesture detector,
 * starts the map music and resets the map; on leaving it detaches input. Each update refreshes
 * lives on a timer, updates the header and menu, then lets the map and each dialog update only
 * when the dialogs named in its condition report gone(), so an open dialog keeps the map and most
 * other dialogs from taking input. render draws map, dialog backdrops, dialog bodies, exit and
 * quit dialogs, header, menu and map bubble, later draws landing above earlier ones.
 */
package com.cydelin.eggwardslab.scene;

import com.badlogic.gdx.Gdx;
import com.cydelin.eggwardslab.Dgm;
import com.cydelin.eggwardslab.Menu;
import com.cydelin.eggwardslab.Scene;
import com.cydelin.eggwardslab.SoundManager;
import com.cydelin.eggwardslab.Timer;

public class ProgressionMapScene2 implements Scene
{
    /**
     * Decides when lives are refreshed in update; created in init, so init must run before update.
     */
    public Timer lifeTimer;
    public Timer messageTimer;
    public long messageDelay;

    @Override
    public void init()
    {
        // Timers are built here rather than in enter, so lifeTimer is not restarted each time the
        // scene is entered.
        lifeTimer = new Timer();
        messageTimer = new Timer();
    }

    @Override
    public void enter()
    {
        messageTimer.reset();
        messageDelay = 1000;
        // Lives are refreshed at once on entry, rather than waiting up to a minute for lifeTimer
        // in update.
        Dgm.data.updateLife(Dgm.ingameItemDialog.sb);
        // Every dialog is reset so none is left open from an earlier visit, which would otherwise
        // block map input through the gone() checks in update.
        Dgm.exitDialog.reset();
        Dgm.quitDialog.reset();
        // The map's gesture detector gets all touch input while this scene is active; leave clears
        // it again.
        Gdx.input.setInputProcessor(Dgm.map3.gestureDetector);
        Dgm.missionDialog.reset();
        Dgm.buyBoosterDialog.reset();
        Dgm.selectCharacterDialog.reset();
        Dgm.characterDialog.reset();
        Dgm.giftDialog.reset();
        Dgm.ingameItemDialog.reset();
        Dgm.noMoreLevelDialog.reset();
        Dgm.waitingRoomDialog.reset();
        Dgm.messageDialog.reset();
        Dgm.messageNotificationDialog.reset();
        Dgm.infoDialogBox.reset();
        // A player with no avatar gets id 0 before checkAvatar runs.
        if (Dgm.player.avatar == null)
        {
            Dgm.player.setId(0);
        }
        Dgm.menu.checkAvatar();
        SoundManager.playMusic(SoundManager.map);
        Dgm.map3.reset();
    }

    @Override
    public void update()
    {
        // Lives normally refresh once every 60000 ms; while the heart view of ingameItemDialog or
        // the waiting room is showing, the interval drops to 1000 ms, so the count on screen
        // tracks changes within about a second.
        long lifeInterval = 60 * 1000L;
        if ((Dgm.ingameItemDialog.isShowHeart()) || (Dgm.waitingRoomDialog.show))
        {
            lifeInterval = 1 * 1000L;
        }

        if (lifeTimer.elapsed(lifeInterval))
        {
            Dgm.data.updateLife(Dgm.ingameItemDialog.sb);
        }
        // Header and menu update every frame whatever dialogs are open.
        Dgm.pmHeader.update();
        Dgm.menu.update();
        // The map updates only when the menu is not toggled and all thirteen dialogs report
        // gone(), so taps meant for a dialog or the menu don't also move the map.
        if ((!Menu.toggled) && (Dgm.quitDialog.gone()) && (Dgm.exitDialog.gone())
                && (Dgm.missionDialog.gone()) && (Dgm.buyBoosterDialog.gone()) &&
                (Dgm.selectCharacterDialog.gone()) && (Dgm.characterDialog.gone()) && (Dgm.giftDialog.gone() && Dgm.ingameItemDialog.gone() &&
                Dgm.noMoreLevelDialog.gone() && Dgm.waitingRoomDialog.gone() && Dgm.messageDialog.gone() &&
                Dgm.messageNotificationDialog.gone() && Dgm.infoDialogBox.gone()) )
        {
            Dgm.map3.update();
        }
        // Each block below updates one dialog only while the other dialogs named in its condition
        // report gone(), so only one dialog at a time reacts; the buyBoosterDialog condition does
        // not name waitingRoomDialog, so those two can both update in the same frame.
        if (Dgm.missionDialog.gone() && Dgm.selectCharacterDialog.gone() && Dgm.exitDialog.gone() &&
                Dgm.characterDialog.gone() && Dgm.buyBoosterDialog.gone() && Dgm.giftDialog.gone() &&
                Dgm.ingameItemDialog.gone() && Dgm.noMoreLevelDialog.gone() && Dgm.waitingRoomDialog.gone()
                && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone() && Dgm.infoDialogBox.gone())
        {
            Dgm.quitDialog.update();
        }
        if (Dgm.exitDialog.gone() && Dgm.selectCharacterDialog.gone() && Dgm.characterDialog.gone()
                && Dgm.buyBoosterDialog.gone() && Dgm.quitDialog.gone() && Dgm.giftDialog.gone()
                && Dgm.ingameItemDialog.gone() && Dgm.noMoreLevelDialog.gone() && Dgm.waitingRoomDialog.gone()
                && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone() && Dgm.infoDialogBox.gone())
        {
            Dgm.missionDialog.update();
        }
        if (Dgm.exitDialog.gone() && Dgm.missionDialog.gone() && Dgm.quitDialog.gone()
                && Dgm.characterDialog.gone() && Dgm.buyBoosterDialog.gone() && Dgm.giftDialog.gone() &&
                Dgm.ingameItemDialog.gone() && Dgm.noMoreLevelDialog.gone() && Dgm.waitingRoomDialog.gone()
                && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone() && Dgm.infoDialogBox.gone())
        {
            Dgm.selectCharacterDialog.update();
        }
        if (Dgm.exitDialog.gone() && Dgm.missionDialog.gone() && Dgm.quitDialog.gone()
                && Dgm.selectCharacterDialog.gone() && Dgm.buyBoosterDialog.gone() && Dgm.giftDialog.gone()
                && Dgm.ingameItemDialog.gone() && Dgm.noMoreLevelDialog.gone() && Dgm.waitingRoomDialog.gone()
                && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone() && Dgm.infoDialogBox.gone())
        {
            Dgm.characterDialog.update();
        }
        if (Dgm.exitDialog.gone() && Dgm.missionDialog.gone() && Dgm.quitDialog.gone()
                && Dgm.characterDialog.gone() && Dgm.selectCharacterDialog.gone()
                && Dgm.giftDialog.gone() && Dgm.ingameItemDialog.gone() && Dgm.noMoreLevelDialog.gone()
                && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone() && Dgm.infoDialogBox.gone())
        {
            Dgm.buyBoosterDialog.update();
        }
        if (Dgm.exitDialog.gone() && Dgm.missionDialog.gone() && Dgm.quitDialog.gone()
                && Dgm.characterDialog.gone() && Dgm.selectCharacterDialog.gone() &&
                Dgm.buyBoosterDialog.gone() && Dgm.ingameItemDialog.gone() && Dgm.noMoreLevelDialog.gone()
                && Dgm.waitingRoomDialog.gone() && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone()
                && Dgm.infoDialogBox.gone())
        {
            Dgm.giftDialog.update();
        }
        if (Dgm.exitDialog.gone() && Dgm.missionDialog.gone() && Dgm.quitDialog.gone()
                && Dgm.characterDialog.gone() && Dgm.selectCharacterDialog.gone() &&
                Dgm.buyBoosterDialog.gone() && Dgm.giftDialog.gone() && Dgm.noMoreLevelDialog.gone()
                && Dgm.waitingRoomDialog.gone() && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone()
                && Dgm.infoDialogBox.gone())
        {
            Dgm.ingameItemDialog.update();
        }
        if (Dgm.exitDialog.gone() && Dgm.missionDialog.gone() && Dgm.quitDialog.gone()
                && Dgm.characterDialog.gone() && Dgm.selectCharacterDialog.gone() &&
                Dgm.buyBoosterDialog.gone() && Dgm.giftDialog.gone() && Dgm.ingameItemDialog.gone()
                && Dgm.waitingRoomDialog.gone() && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone()
                && Dgm.infoDialogBox.gone())
        {
            Dgm.noMoreLevelDialog.update();
        }
        if (Dgm.exitDialog.gone() && Dgm.missionDialog.gone() && Dgm.quitDialog.gone()
                && Dgm.characterDialog.gone() && Dgm.selectCharacterDialog.gone() &&
                Dgm.buyBoosterDialog.gone() && Dgm.giftDialog.gone() && Dgm.ingameItemDialog.gone()
                && Dgm.noMoreLevelDialog.gone() && Dgm.messageDialog.gone() && Dgm.messageNotificationDialog.gone()
                && Dgm.infoDialogBox.gone())
        {
            Dgm.waitingRoomDialog.update();
        }
        if (Dgm.exitDialog.gone() && Dgm.missionDialog.gone() && Dgm.quitDialog.gone()
                && Dgm.characterDialog.gone() && Dgm.selectCharacterDialog.gone() &&
                Dgm.buyBoosterDialog.gone() && Dgm.giftDialog.gone() && Dgm.ingameItemDialog.gone()
                && Dgm.noMoreLevelDialog.gone() && Dgm.waitingRoomDialog.gone() && Dgm.messageNotificationDialog.gone()
                && Dgm.infoDialogBox.gone())
        {
            Dgm.messageDialog.update();
        }
        if (Dgm.exitDialog.gone() && Dgm.missionDialog.gone() && Dgm.quitDialog.gone()
                && Dgm.characterDialog.gone() && Dgm.selectCharacterDialog.gone() &&
                Dgm.buyBoosterDialog.gone() && Dgm.giftDialog.gone() && Dgm.ingameItemDialog.gone()
                && Dgm.noMoreLevelDialog.gone() && Dgm.waitingRoomDialog.gone() && Dgm.messageDialog.gone() &&
                Dgm.infoDialogBox.gone())
        {
            Dgm.messageNotificationDialog.update();
        }
        if (Dgm.exitDialog.gone() && Dgm.missionDialog.gone() && Dgm.quitDialog.gone()
                && Dgm.characterDialog.gone() && Dgm.selectCharacterDialog.gone() &&
                Dgm.buyBoosterDialog.gone() && Dgm.giftDialog.gone() && Dgm.ingameItemDialog.gone()
                && Dgm.noMoreLevelDialog.gone() && Dgm.waitingRoomDialog.gone() && Dgm.messageDialog.gone()
                && Dgm.messageNotificationDialog.gone())
        {
            Dgm.infoDialogBox.update();
        }

        // exitDialog updates every frame with no condition, unlike the other dialogs.
        Dgm.exitDialog.update();
    }

    @Override
    public void render()
    {
        // Draw order sets layering: the map first, then every dialog's renderAlpha layer before
        // any dialog body, so backdrops sit under all dialog content.
        Dgm.map3.render();
        Dgm.menu.renderAvatar();
        Dgm.selectCharacterDialog.renderAlpha();
        Dgm.characterDialog.renderAlpha();
        Dgm.missionDialog.renderAlpha();
        Dgm.buyBoosterDialog.renderAlpha();
        Dgm.giftDialog.renderAlpha();
        Dgm.ingameItemDialog.renderAlpha();
        Dgm.noMoreLevelDialog.renderAlpha();
        Dgm.messageDialog.renderAlpha();
        Dgm.waitingRoomDialog.renderAlpha();
        Dgm.messageNotificationDialog.renderAlpha();
        Dgm.infoDialogBox.renderAlpha();
        Dgm.selectCharacterDialog.render();
        Dgm.characterDialog.render();
        Dgm.missionDialog.render();
        Dgm.buyBoosterDialog.render();
        Dgm.giftDialog.render();
        Dgm.waitingRoomDialog.render();
        Dgm.ingameItemDialog.render();
        Dgm.noMoreLevelDialog.render();
        Dgm.messageDialog.render();
        Dgm.messageNotificationDialog.render();
        Dgm.infoDialogBox.render();
        // Exit and quit dialogs are drawn after the other dialogs, so they appear above them.
        Dgm.exitDialog.renderAlpha();
        Dgm.quitDialog.renderAlpha();
        Dgm.exitDialog.render();
        Dgm.quitDialog.render();
        // Header and menu are drawn after all dialogs, and the map bubble last of all, so they
        // stay on top.
        Dgm.pmHeader.render();
        Dgm.menu.render();
        Dgm.map3.renderBubble();
    }

    @Override
    public void leave()
    {
        // Clearing the processor stops gestures reaching map3 after the scene is left.
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void dispose()
    {

    }

    @Override
    public String getName()
    {
        return "ProgressionMapScene2";
    }
}
