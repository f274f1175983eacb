/*
 * Shows one message's text centred in a dialog and picks the button labels from the message's
 * actionType. The message field is set before show() is called, and show() rebuilds the buttons.
 * render() draws message.text, or s when no message is set. Both doClose and doAction return to
 * ProgressionMapScene, or restart the map music if already there. Type 4 messages are deleted on
 * close, and type 5 rewards are applied through doAction.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Align;

public class MessageNotificationDialogBox extends DialogBox2 {
    public boolean act;
    public BitmapFont font;
    public String s = "";
    public MessageAction message;
    public float gap;
    public StringBuffer fbShareBuffer, fbInviteBuffer;

    public MessageNotificationDialogBox() {
        super(new String[]{
                "SKIP", "NO"
        });

        reset();

        font = Dgm.genFont(Dgm.fontSizes.get("26"));

        // The text wraps to the dialog width minus this horizontal padding.
        gap = 150 * Dgm.scaleW;

        fbShareBuffer = new StringBuffer();
        fbInviteBuffer = new StringBuffer();
    }

    @Override
    public void render() {
        // Drawing is skipped once the dialog has slid fully below the screen.
        if (y + dy + h < 0) return;
        super.render();

        if (message != null) {
            s = message.text;
        }

        GlyphLayout layout = Dgm.getGlyph(font, s);
        // The wrapped layout gives width and height for centring. The font is tinted for the draw
        // and reset to white afterwards, so later text is unaffected.
        layout.setText(font, s, textColor, w - gap, Align.center, true);
        font.setColor(textColor);
        font.draw(Dgm.batch, s, x + w / 2 - layout.width / 2, y + (float) h / 2 - layout.height / 2 - font.getCapHeight() / 2 + dy, layout.width, Align.center, true);
        font.setColor(1, 1, 1, 1);
        Dgm.freeGlyph(layout);
    }

    @Override
    public void show() {
        // With no message the dialog shows only CLOSE. Types 0 and 1 also store 2 under their own
        // preference key, and an actionType outside 0–5 keeps the previous labels.
        if (message == null) buttonTexts = new String[]{
                "CLOSE"
        };
        else {
            switch (message.actionType) {
                case 0:
                    buttonTexts = new String[]{
                            "SKIP", message.buttonText
                    };
                    Dgm.data.prefs.putInteger("message 0", 2);
                    break;
                case 1:
                    buttonTexts = new String[]{
                            "SKIP", message.buttonText
                    };
                    Dgm.data.prefs.putInteger("message 1", 2);
                    break;
                case 2:
                    buttonTexts = new String[]{
                            "DECLINE", "ACCEPT"
                    };
                    break;
                case 3:
                case 4:
                    buttonTexts = new String[]{
                            "CLOSE"
                    };
                    break;
                case 5:
                    buttonTexts = new String[]{"GET REWARD"};
                    break;
            }
        }

        recreateButtons();
        setButtonX();

        show = true;
    }

    @Override
    public void doClose() {
        // Closing a type 4 message deletes it, while other types stay in the list.
        if (message != null && message.actionType == 4) {
            Dgm.messageDialog.delMessage(message);
        }

        message = null;

        if (Dgm.scene.getName().equals("ProgressionMapScene")) SoundManager.playMusic(SoundManager.map);
        else Dgm.setScene("ProgressionMapScene");
    }

    @Override
    public void doAction(int button) {
        // The scene and music step runs before the null check, so it happens even with no message.
        if (Dgm.scene.getName().equals("ProgressionMapScene")) SoundManager.playMusic(SoundManager.map);
        else Dgm.setScene("ProgressionMapScene");

        if (message == null) return;
        // For type 5, button 0 is GET REWARD: rewards are applied and the message is deleted. For
        // type 4, button 0 is CLOSE, which also deletes the message.
        if (button == 0) {
            if (message.actionType == 5) {
                message.updateRewards();
                Dgm.messageDialog.delMessage(message);
            }
            if (message.actionType == 4) {
                Dgm.messageDialog.delMessage(message);
            }
        }
    }

    /**
     * Forwards to message.update() when a message is set.
     */
    public void updateMessage() {
        if (message == null) {
            return;
        }

        message.update();
    }
}
