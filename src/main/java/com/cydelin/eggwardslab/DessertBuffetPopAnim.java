/*
 * Pop-up with a "Dessert" image above a "Buffet" image, surrounded by twenty fading bubbles held
 * in parallel arrays. in regenerates every bubble. Each render fades and moves them and respawns
 * spent ones unless the animation is leaving, then draws the bubbles flagged as behind, the two
 * images, and the rest in front.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

public class DessertBuffetPopAnim extends PopAnim {
	
	public TextureRegion dessert;
	public TextureRegion buffet;
	public TextureRegion bubble;
	
	public float dw;
	public float dh;
	public float bw;
	public float bh;
	public float gap;
	public float bSize;
	public float[][] pos;
	public float[] alpha;
	public float[] size;
	public float[] speed;
	public boolean[] behind;

	public DessertBuffetPopAnim() {
		dessert = Dgm.atlas.findRegion("Dessert");
		buffet = Dgm.atlas.findRegion("Buffet");
		bubble = Dgm.atlas.findRegion("Dessert Buffet Bubble");
		
		// The negative gap overlaps the buffet image 20 units into the dessert image, so at scaleW
		// 1 the total height is 131 - 20 + 140 = 251.
		gap = -20 * Dgm.scaleW;
		bSize = 24 * Dgm.scaleW;
		
		dw = 420 * Dgm.scaleW;
		dh = 131 * Dgm.scaleW;
		bh = 140 * Dgm.scaleW;
		bw = 369 * Dgm.scaleW;
		
		setSize(dw, dh + gap + bh);
		
		pos = new float[20][2];
		alpha = new float[20];
		size = new float[20];
		speed = new float[20];
		behind = new boolean[20];
	}
	
	@Override
	public void in() {
		super.in();
		for (int i = 0; i < alpha.length; i++) {
			regen(i);
		}
	}
	
	private void regen(int i) {
		size[i] = MathUtils.random(.5f, 2f);
		// Speed is inverse to size: at scaleW 1 a size-1 bubble moves dh/30 ≈ 4.37 per frame and
		// loses 0.087 alpha, so it is gone in about 9 frames; a size-2 bubble lasts about 18.
		speed[i] = 1f / size[i] * dh / 30f;
		pos[i][0] = MathUtils.random(0, dw);
		pos[i][1] = MathUtils.random(0, dh + gap + bh);
		behind[i] = MathUtils.randomBoolean();
		alpha[i] = .8f;
	}
	
	private void render(int i, float cx) {
		alpha[i] -= speed[i] * 0.02f;
		if (alpha[i] <= 0) {
			alpha[i] = 0;
			// While leaving, spent bubbles are not respawned, so the bubbles thin out.
			if (status != OUT) {
				regen(i);
			}
		}
		if (alpha[i] <= 0) {
			return;
		}
		pos[i][1] -= speed[i];
		Dgm.batch.setColor(1, 1, 1, alpha[i]);
		Dgm.batch.draw(bubble, cx + pos[i][0], mover.y + pos[i][1], bSize / 2, bSize / 2, 
				bSize, bSize, size[i], -size[i], 0);
		Dgm.batch.setColor(1, 1, 1, 1);
	}
	
	@Override
	public void render() {
		super.render();
		if (status == HIDE) {
			return;
		}
		// The horizontal offset follows the bounce, reversed while leaving.
		float cx = mover.x + bouncer.bounceY;
		if (status == OUT) {
			cx = mover.x - bouncer.bounceY;
		}
		
		// bubbles behind the text
		for (int i = 0; i < alpha.length; i++) {
			if (!behind[i]) {
				continue;
			}
			if (alpha[i] <= 0) {
				continue;
			}
			render(i, cx);
		}
		
		Dgm.batch.draw(dessert, cx, mover.y, w / 2f, dh / 2f, w, dh, 1f, -1f, 0f);
		// The x value reduces to Dgm.w - cx - dw, which mirrors the dessert position across the
		// screen so the two images slide in from opposite sides.
		Dgm.batch.draw(buffet, Dgm.w - cx - bw - (dw - bw), mover.y + gap + dh, bw / 2f, bh / 2f, bw, bh, 1f, -1f, 0f);
		
		// bubbles in front of the text
		for (int i = 0; i < alpha.length; i++) {
			if (behind[i]) {
				continue;
			}
			if (alpha[i] <= 0) {
				continue;
			}
			render(i, cx);
		}
	}
	
	@Override
	public void doIn() {
		// Music is stopped before the entry sound plays.
		SoundManager.stopMusic();
		SoundManager.playSound("dessert buffet in", 1.0f);
	}

	@Override
	public void doOut() {
		SoundManager.playSound("dessert buffet out", 1.0f);
	}
}
