/*
 * Dialog showing an image, a "Time to next life" label and an outlined countdown taken from
 * Dgm.ingameItemDialog.sb. Its buttons open the heart item offer or the share and invite messages,
 * and doAction() decides what each button means from how many buttonTexts holds. On close it
 * restores music for the current scene and may reopen a MissionDialogBox2 stored by
 * show(DialogBox2). In GameScene with no lives left, it returns instead to the progression map for
 * the current gameMode.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class WaitingRoomDialogBox extends DialogBox2 {
    /**
     * Set only by show(DialogBox2); the plain show() keeps any earlier value.
     */
    public DialogBox2 nextDialog;
    public boolean stopMusic;
    public TextureRegion waitingRoomRegion;
    public float lw, lh;
    public float gap;
    
    public WaitingRoomDialogBox() {
        super(new String[] {"Get Now"}, null);
        setColRow(22, 16);
        waitingRoomRegion = Dgm.atlas.findRegion("Waiting Room");
        
        lw = 512 * Dgm.scaleW;
        lh = 363 * Dgm.scaleW;
        gap = 70 * Dgm.scaleW;
    }
    
    @Override
    public void update() {
        super.update();
    }

    @Override
    public void render() {
        if (y + dy + h < 0) {
            return;
        }
        super.render();
        // Despite the names, tx is the image's vertical top, centred in the box, and ty is its
        // horizontal left, centred on Dgm.hw.
        float tx = y + h / 2 - lh / 2;
        float ty = Dgm.hw - lw / 2;
        Dgm.batch.draw(waitingRoomRegion, ty, tx + dy, lw / 2, lh / 2, lw, lh, 1, -1, 0);
        mediumFont.setColor(textColor);
        GlyphLayout glyph = Dgm.getGlyph(mediumFont, "Time to next life");
        // The label sits gap below the image top and the countdown 1.5 line heights lower; both
        // shift with dy like the box.
        float s = tx + gap;
        mediumFont.draw(Dgm.batch, "Time to next life", Dgm.hw - glyph.width / 2, s + dy);
        mediumFont.setColor(1, 1, 1, 1);
        s += 1.5f * mediumFont.getLineHeight();
        
        // Draw the countdown with a black outline
        glyph.setText(font, Dgm.ingameItemDialog.sb);
        // Four black copies offset 2 scaled units left, right, down and up form an outline under
        // the white copy drawn last.
        font.setColor(0, 0, 0, 1);
        font.draw(Dgm.batch, Dgm.ingameItemDialog.sb, Dgm.hw - glyph.width / 2 + 2 * Dgm.scaleW, s + dy);
        font.draw(Dgm.batch, Dgm.ingameItemDialog.sb, Dgm.hw - glyph.width / 2 - 2 * Dgm.scaleW, s + dy);
        font.draw(Dgm.batch, Dgm.ingameItemDialog.sb, Dgm.hw - glyph.width / 2, s + dy + 2 * Dgm.scaleW);
        font.draw(Dgm.batch, Dgm.ingameItemDialog.sb, Dgm.hw - glyph.width / 2, s + dy - 2 * Dgm.scaleW);
        font.setColor(1, 1, 1, 1);
        font.draw(Dgm.batch, Dgm.ingameItemDialog.sb, Dgm.hw - glyph.width / 2, s + dy);
        
        Dgm.freeGlyph(glyph);
    }

    @Override
    public void show() {
        // Rebuilds per-button state by marking every button active and splitting its text into
        // lines at each newline; setButtonX() then positions the buttons.
        show = true;
        actives = new boolean[buttonTexts.length];
        buttonTextss = new String[buttonTexts.length][];
        for (int i = 0; i < buttonTexts.length; i++) {
            buttonTextss[i] = buttonTexts[i].split("\n");
            actives[i] = true;
        }
        setButtonX();
    }
    
    public void show(DialogBox2 nextDialog) {
        show();
        this.nextDialog = nextDialog;
    }

    @Override
    public void doAction(int code) {
        // The heart item button is always the last one: code 0 with one button, 1 with two, 2 with
        // three. It opens the item dialog only when that dialog is not already showing.
        if (buttonTexts.length == 1) {
            if (code == 0) {
                if (!Dgm.ingameItemDialog.show) {
                      Dgm.ingameItemDialog.show(InGameItem.heartItems, InGameItem.titles[0], this);
                }
            }
        }
        else if (buttonTexts.length == 2) {
            if (code == 1) {
                if (!Dgm.ingameItemDialog.show) {
                      Dgm.ingameItemDialog.show(InGameItem.heartItems, InGameItem.titles[0], this);
                }
            }
        }
        else if (buttonTexts.length == 3) {
            if (code == 2) {
                if (!Dgm.ingameItemDialog.show) {
                      Dgm.ingameItemDialog.show(InGameItem.heartItems, InGameItem.titles[0], this);
                }
            }

            // With three buttons, code 0 is share and code 1 is invite. A pending action from
            // Dgm.messageDialog is shown first; otherwise, if the matching pref flag is set, a
            // wait message is built.
            if (code == 0) {
                MessageAction action = Dgm.messageDialog.getShareAction();
                if (action != null) {
                    Dgm.messageNotificationDialog.message = action;
                    Dgm.messageNotificationDialog.show();
                }
                else if (Dgm.data.prefs.getBoolean("message share")) {
                    Dgm.messageNotificationDialog.message = null;
                    int days = Dgm.data.prefs.getInteger("last days past 3");
                    // Clearing the buffer first keeps text from piling up across taps; days of 0
                    // or 1 end in "day.", while 3 gives "Get more free coins in 3 days."
                    Dgm.messageNotificationDialog.fbShareBuffer.delete(0, Dgm.messageNotificationDialog.fbShareBuffer.length());
                    Dgm.messageNotificationDialog.fbShareBuffer.append("Enough sharing for now.\nGet more free coins in " + days);
                    if (days <= 1) {
                        Dgm.messageNotificationDialog.fbShareBuffer.append(" day.");
                    }
                    else {
                        Dgm.messageNotificationDialog.fbShareBuffer.append(" days.");
                    }
                    Dgm.messageNotificationDialog.s = Dgm.messageNotificationDialog.fbShareBuffer.toString();
                    Dgm.messageNotificationDialog.show();
                }
            }

            if (code == 1) {
                MessageAction action = Dgm.messageDialog.getInviteAction();
                if (action != null) {
                    Dgm.messageNotificationDialog.message = action;
                    Dgm.messageNotificationDialog.show();
                }
                else if (Dgm.data.prefs.getBoolean("message invite")) {
                    Dgm.messageNotificationDialog.message = null;
                    int days = Dgm.data.prefs.getInteger("last days past 14");
                    // Same pattern as share, using the invite buffer and the "last days past 14"
                    // pref.
                    Dgm.messageNotificationDialog.fbInviteBuffer.delete(0, Dgm.messageNotificationDialog.fbInviteBuffer.length());
                    Dgm.messageNotificationDialog.fbInviteBuffer.append("You have add everyone.\nAdd friends again in " + days);
                    if (days <= 1) {
                        Dgm.messageNotificationDialog.fbInviteBuffer.append(" day.");
                    }
                    else {
                        Dgm.messageNotificationDialog.fbInviteBuffer.append(" days.");
                    }
                    Dgm.messageNotificationDialog.s = Dgm.messageNotificationDialog.fbInviteBuffer.toString();
                    Dgm.messageNotificationDialog.show();
                }
            }
        }
    }
    
    @Override
    public void doClose() {
        // On the map, map music resumes and the next mission dialog reopens only while the player
        // has lives.
        if (Dgm.scene.getName().equals("ProgressionMapScene")) {
            SoundManager.playMusic(SoundManager.map);
            if (nextDialog != null && nextDialog instanceof MissionDialogBox2) {
                if (Dgm.player.life > 0) {
                    nextDialog.show();
                }
            }
        }
        if (Dgm.scene.getName().equals("GameScene")) {
            SoundManager.stopMusic();
            if (nextDialog != null && nextDialog instanceof MissionDialogBox2) {
                if (Dgm.player.life > 0) {
                    nextDialog.show();
                }
                else {
                    // With no lives, gameMode 0 or 1 selects which map scene to return to; any
                    // other mode stays in the game scene.
                    if (Dgm.gameMode == 0) {
                        Dgm.setScene("ProgressionMapScene");
                    }
                    if (Dgm.gameMode == 1) {
                        Dgm.setScene("ProgressionMapScene2");
                    }
                }
            }
        }
    }
    
    @Override
    public void doDroped() {
        // Stops the four win and lose sounds before the music starts.
        if (Dgm.scene.getName().equals("GameScene")) {
            SoundManager.stopSound("win");
            SoundManager.stopSound("lose");
            SoundManager.stopSound("timeattack win");
            SoundManager.stopSound("timeattack lose");
        }
        // The check avoids restarting the music if it is already playing.
        if (!SoundManager.nomorelives.isPlaying()) {
            SoundManager.playMusic(SoundManager.nomorelives);
        }
    }
}
