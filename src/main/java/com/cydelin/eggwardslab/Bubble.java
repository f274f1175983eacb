/*
 * Lays out and draws a speech bubble holding a short text. set breaks the text into near-square
 * lines, measures them, and derives the text, bubble and tail rectangles around an anchor point;
 * render then draws them with an extra vertical offset. All layout is kept in the public fields,
 * so set must run before render shows anything, and clear empties the lines so render draws
 * nothing.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

public class Bubble {
    
    public TextureRegion bubble = Dgm.atlas.findRegion("Bubble");
    public TextureRegion bubbleTail = Dgm.atlas.findRegion("Bubble Tail");
    
    public BitmapFont font = Dgm.genFont(Dgm.fontSizes.get("20"));
    public StringBuffer sb = new StringBuffer();
    
    /**
     * Margin between the text block and the bubble edge, also used as the gap between the anchor
     * and the text block.
     */
    public float size = Dgm.scaleW * 28f;
    public Array<String> texts = new Array<String>();
    
    public float x;
    public float y;
    public float tw;
    public float th;
    public float fh;
    public float bx;
    public float by;
    public float bubbleW;
    public float bubbleH;
    public float tailW;
    public float tailH;
    public float tx;
    public float ty;
    public float ts;
    
    public Color textColor = new Color(59 / 255f, 110 / 255f, 185 / 255f, 1);
    
    public long elapsed;
    
    public float oBubbleW = Dgm.scaleW * 209;
    public float oBubbleH = Dgm.scaleW * 170;
    public float oTailW = Dgm.scaleW * 37;
    public float oTailH = Dgm.scaleW * 40;
    public float oTailY = Dgm.scaleW * 4;
    
    public void set(String text, float subx, float suby) {
        
        elapsed = 3000;
        
        String[] words = text.split(" ");
        // Each line holds rowSize words, so there are about as many lines as words per line; e.g.
        // 5 words give rowSize 3, and the lines hold 3 then 2 words.
        int rowSize = (int)Math.ceil(Math.sqrt(words.length));
        int colSize = words.length / rowSize;

        texts.clear();
        
        // split the words into roughly square lines
        int count = 0;
        while (count < words.length) {
            sb.delete(0, sb.length());
            for (int i = count;i < count + rowSize;i++) {
                if (i < words.length) {
                    sb.append(words[i] + " ");
                }
            }
            texts.add(sb.toString().trim());
            count += rowSize;
        }
     
        GlyphLayout glyph;
        // tw becomes the widest line, th the summed line heights plus 8 scaled units per line, and
        // fh the tallest line plus 8 units, which render uses as the step between lines.
        tw = 0;
        th = 0;
        fh = 0;
        for (int i = 0;i < texts.size;i++) {
            glyph = Dgm.getGlyph(font, texts.get(i));
            if (glyph.width > tw) {
                tw = glyph.width;
            }
            th += glyph.height;
            if (fh < glyph.height) {
                fh = glyph.height;
            }
            Dgm.freeGlyph(glyph);
        }
        fh += Dgm.scaleW * 8;
        th += texts.size * 8 * Dgm.scaleW;
        
        
        // The text block sits th + size before the anchor in y and beside it in x. Right of the
        // screen's middle hw it ends at subx and the tail is mirrored (ts -1); otherwise it starts
        // at subx.
        y = suby - th - size;
        x = subx - tw / 2;
        if (x > Dgm.hw) {
            x -= tw / 2;
            ts = -1;
        } else {
            x += tw / 2;
            ts = 1;
        }
        bubbleW = tw + size * 2;
        bubbleH = th + size * 2;
        
        // The tail scales with the bubble by the ratio of the reference sizes; e.g. with scaleW 1
        // and tw 100, bubbleW is 156 and tailW is about 27.6.
        tailW = bubbleW / oBubbleW * oTailW;
        tailH = bubbleH / oBubbleH * oTailH;

        // The bubble is centred on the text block, and the tail starts or ends at its middle so
        // that the mirrored draw still meets the centre.
        bx = x + tw / 2 - bubbleW / 2;
        by = y + th / 2 - bubbleH / 2;
        if (ts == -1) {
            tx = bx + bubbleW / 2;
        } else {
            tx = bx + bubbleW / 2 - tailW;
        }
        // The tail overlaps the bubble's edge by oTailY, scaled by the tail's height ratio.
        ty = by + bubbleH - oTailY * tailH / oTailH;
    }
    
    public void render(float subSum) {
        if (texts.size <= 0) {
            return;
        }
        
        // subSum shifts every draw in y, and the -1 y scale flips the regions vertically.
        Dgm.batch.draw(bubbleTail, tx, ty + subSum, tailW / 2, tailH / 2, tailW, tailH, ts, -1, 0);
        Dgm.batch.draw(bubble, bx, by + subSum, bubbleW / 2, bubbleH / 2, bubbleW, bubbleH, 1, -1, 0);
        
        font.setColor(textColor);
        GlyphLayout glyph;
        for (int i = 0;i < texts.size;i++) {
            glyph = Dgm.getGlyph(font, texts.get(i));
            // Each line is centred on the text block and stepped by fh.
            font.draw(Dgm.batch, texts.get(i), x + tw / 2 - glyph.width / 2, y + fh * i + subSum);
            Dgm.freeGlyph(glyph);
        }
        font.setColor(Color.WHITE);
    }
    
    public void clear() {
        texts.clear();
    }
}
