/*
 * A ring of smoke puffs, each a quarter of the board size, in two modes chosen by big. In normal
 * mode, a puff fades and shrinks by 0.01 per update while its y drops by miny, stopping once alpha
 * or scale reaches zero. In big mode, a puff fades by 0.005, grows by 0.0251 and is tinted with
 * color. w and h stay zero until reset is called.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class SmokeParticle {
	public TextureRegion region;
	public float w;
	public float h;
	public float[][] pos;
	public float[] alpha;
	public float[] scale;
	public float[] r;
	public float[] miny;
	public int count;
	public int next;
	public boolean big;
	public Color color;
	
	/**
	 * The constructor does not set w, h or color; reset and setColor supply them.
	 */
	public SmokeParticle(int count){
		super();
		this.count = count;
        this.pos = new float[count][2];
        this.alpha = new float[count];
        this.scale = new float[count];
        this.r = new float[count];
        this.miny = new float[count];
        this.setRegion(Dgm.atlas.findRegion("Smoke Particle"));
        this.big = false;
	}
	
	public void setRegion(TextureRegion r) {
		this.region = r;
	}
	
	public void setColor(Color c){
		color = c;
	}
	
	public void reset(){
		w = Dgm.boardSize / 4;
        h = Dgm.boardSize / 4;
		for (int i=0; i<count; i++){
			pos[i][0] = 0;
			pos[i][1] = 0;
			alpha[i] = 0;
			scale[i] = 0;
			r[i] = 0;
			miny[i] = 0;			
		}
	}
	
	public void update(){
		if (!big){
			for (int i=0; i<count; i++){
				// A puff added at alpha 1 and scale 0.5 stops after 50 updates, when scale is
				// clamped to 0. render skips it from then on even though alpha is still positive.
				if (alpha[i] > 0 && scale[i] > 0){
					alpha[i] -= 0.01f;
					pos[i][1] -= miny[i];
					scale[i] -= 0.01f;
					if (scale[i] <= 0){
						scale[i] = 0;
					}
				}
			}
		}else {
			for (int i=0; i<count; i++){
				if (alpha[i] > 0){
					// A big puff added at alpha 0.5 lasts 100 updates, growing by 2.51 in scale
					// over that time.
					alpha[i] -= 0.005f;
					pos[i][1] -= miny[i];
					scale[i] += 0.0251f;
				}
			}
		}
	}
	
	public boolean clean(){
		for (int i=0; i<count; i++){
			if (alpha[i] > 0) return false;
		}
		return true;
	}
	
	public void render(){
		if (!big){
			for (int i=0; i<count; i++){
				if (alpha[i] > 0 && scale[i] > 0){
					Dgm.batch.setColor(1f, 1f, 1f, alpha[i]);
					// Subtracting w/2 and h/2 makes pos the puff's centre, and the w/2, h/2 origin
					// makes scale and rotation r[i] act about that centre.
					Dgm.batch.draw(region, pos[i][0] - w/2, pos[i][1] - h/2, w/2, h/2
							, w, h,  scale[i], -scale[i], r[i]);
				}
			}
		}else {
			for (int i=0; i<count; i++){
				if (alpha[i] > 0){
					// color is null until setColor is called, so a big puff needs it set before
					// rendering.
					Dgm.batch.setColor(color.r, color.g, color.b, alpha[i]);
					Dgm.batch.draw(region, pos[i][0] - w/2, pos[i][1] - h/2, w/2, h/2
							, w, h,  scale[i], -scale[i], r[i]);
				}	
			}
		}
		Dgm.batch.setColor(1f, 1f, 1f, 1f);
	}
	
	public void render(float offsetY){
		if (!big){
			for (int i=0; i<count; i++){
				if (alpha[i] > 0 && scale[i] > 0){
					Dgm.batch.setColor(1f, 1f, 1f, alpha[i]);
					// offsetY shifts only the drawn position; stored positions are unchanged.
					Dgm.batch.draw(region, pos[i][0] - w/2, pos[i][1] - h/2 + offsetY, w/2, h/2
						, w, h, scale[i], -scale[i], r[i]);
				}
			}
		}else {
			for (int i=0; i<count; i++){
				if (alpha[i] > 0){
					Dgm.batch.setColor(color.r, color.g, color.b, alpha[i]);
					Dgm.batch.draw(region, pos[i][0] - w/2, pos[i][1] - h/2 + offsetY, w/2, h/2
							, w, h,  scale[i], -scale[i], r[i]);	
				}
			}			
		}
		
		Dgm.batch.setColor(1f, 1f, 1f, 1f);
	}
	
	public void add(float x, float y, float a, float s, float r, float m){
		pos[next][0] = x;
		pos[next][1] = y;
		alpha[next] = a;
		scale[next] = s;
		miny[next] = m;
		// The parameter r hides the field, so this.r is needed to reach the rotation array.
		this.r[next] = r;
		next++;
		if (next >= count)
			next = 0;
	}

}
