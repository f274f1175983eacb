/*
 * A dialog that shows a line of text centred in a two-row box and offers one button. On Android or
 * Desktop the button is labelled Update and opens the game's store page; elsewhere it is labelled
 * Close and does nothing.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

public class NewVersionDialogBox extends DialogBox2 {

    public Color textColor;
    public String info;

    public NewVersionDialogBox() {
        // The button label is computed before the object exists, so getButtonText must stay
        // static.
        super(new String[] {getButtonText()}, new String[] {"New version available!"});
        info = "";
        setColRow(20, 2);
        setTitleCol(16);
        textColor = new Color((float)126 / 255, (float)64 / 255, (float)43 / 255, 1f);
    }

    @Override
    public void render() {
        // Drawing is skipped once the box, offset by dy, lies entirely above the top edge.
        if(y + dy + h < 0)
            return;
        super.render();

        // This finds the centre of the box's grid of tiles; the text is then shifted by half its
        // measured size.
        float cx = x + cornerSize + col / 2 * centerSize;
        float cy = cornerSize + row / 2 * centerSize + y + dy;
        mediumFont.setColor(textColor);
        GlyphLayout layout = Dgm.getGlyph(mediumFont, info);
        mediumFont.draw(Dgm.batch, info, cx - layout.width / 2, cy - layout.height / 2);
        // Resetting to white keeps the shared font from tinting later text.
        mediumFont.setColor(Color.WHITE);

    }

    public void setInfoAndShow(String info) {
        this.info = info;
        this.show = true;
    }

    @Override
    public void doAction(int index) {
        if(Dgm.platformOS.getPlatform().equals("Android") || Dgm.platformOS.getPlatform().equals("Desktop")) {
            if(Dgm.urlOpener != null)
                Dgm.urlOpener.openURL("https://play.google.com/store/apps/details?id=com.cydelin.eggwardslab.android&hl=en");
        }
    }

    public static String getButtonText() {
        if (Dgm.platformOS.getPlatform().equals("Android") || Dgm.platformOS.getPlatform().equals("Desktop")) {
            return "Update";
        }
        return "Close";
    }
}
