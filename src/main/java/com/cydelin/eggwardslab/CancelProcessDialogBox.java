/*
 * Modal "Please Wait" box that shows a message while a Process runs and lets the player cancel it
 * through the process's shared canceled flag. setInfoAndShow binds the process and clears its
 * flag, while the button or closing the box sets it. hide ends a data sync by marking it canceled
 * and reporting the data as up to date.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

public class CancelProcessDialogBox extends DialogBox2 {

    public Process currentProcess;
    
    public String info = "";
    public Color textColor = new Color(126 / 255f, 64 / 255f, 43 / 255f, 1);
    public Process synchronizingProcess;
    
    public CancelProcessDialogBox() {
        super(new String[]{"Cancel"}, new String[]{"Please Wait"});

        setColRow(20, 2);
        setTitleCol(8);
          
        synchronizingProcess = new Process();
    }
    
    @Override
    public void update() {
        // A reply that comes before the box has begun to drop still ends the sync.
        if (!show && gone()) hide();
        super.update();
    }

    @Override
    public void render() {
        if (y + dy + h < 0) {
            return;
        }
        super.render();
            
        // Centre of the box, found from the corner size plus half its columns and rows of centre
        // tiles.
        float x = this.x + cornerSize + (col / 2) * centerSize;
        float y = cornerSize + (row / 2) * centerSize + this.y + dy;
        
        mediumFont.setColor(textColor);
        GlyphLayout glyph = Dgm.getGlyph(mediumFont, info);
        mediumFont.draw(Dgm.batch, info, x - glyph.width / 2, y - glyph.height / 2);
        mediumFont.setColor(Color.WHITE);
    }
    
    public void setInfoAndShow(String info, Process process) {
        this.info = info;
        show = true;
        currentProcess = process;
        currentProcess.canceled = false;
    }

    public void action(int action) {
        if (currentProcess != null) {
            currentProcess.canceled = true;
        } 
    }
    
    @Override
    public void close() {
        if (currentProcess != null) {
            currentProcess.canceled = true;
        }
    }
    
    @Override
    public void hide() {
        // Only a sync that is not already canceled reports success; other messages leave the
        // process untouched.
        if (info.equals("Synchronizing Data") && currentProcess != null) {
            if (currentProcess.canceled == false) {
                currentProcess.canceled = true;
                Dgm.infoDialogBox.setInfoAndShow("Your data is up to date");
            }
        }
    }
}
