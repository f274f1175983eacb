/*
 * A ring of ten board-sized copies of one region that fade out. add writes into the slot after the
 * last one, overwriting the oldest. update lowers each visible alpha by 0.1, so an entry added at
 * 1 disappears after about ten updates. clean reports true once every slot has faded, and render
 * restores the batch colour to white after each draw.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ShadowParticle {
	public TextureRegion region;
	public float[][] pos;
	public float[] alpha;
	public int count = 10;
	public int next;
	public float w;
	public float h;
	public float r;
	{
		pos = new float[count][2];
		alpha = new float[count];
		reset();
	}
	
	public ShadowParticle(){
		super();
	}
	
	public void setRegion(TextureRegion r) {
		region = r;
	}

	public void reset(){
		w = Dgm.boardSize;
        h = Dgm.boardSize;
		for (int i=0; i<count; i++){
			pos[i][0] = 0;
			pos[i][1] = 0;
			alpha[i] = 0;
		}
	}
	
	public void update(){
		for (int i=0; i<count; i++){
			if (alpha[i] > 0){
				alpha[i] -= 0.1f;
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
		for (int i=0; i<count; i++){
			if (alpha[i] > 0){
				Dgm.batch.setColor(1f, 1f, 1f, alpha[i]);
				Dgm.batch.draw(region, pos[i][0], pos[i][1], w/2, h/2
						, w, h, 1, -1f, r);
				Dgm.batch.setColor(1f, 1f, 1f, 1f);
			}
		}
	}	
	
	public void add(float x, float y, float a){
		pos[next][0] = x;
		pos[next][1] = y;
		alpha[next] = a;
		next++;
		// next wraps to 0, so the eleventh add replaces the first entry.
		if (next >= count)
			next = 0;
	}

}
