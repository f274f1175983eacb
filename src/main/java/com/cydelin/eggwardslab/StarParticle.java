/*
 * Runs a ring of fading, spinning star sprites that all share one region, "Star White" by default,
 * drawn white. It has the same slot arrays and per-update aging as the spark burst but never
 * removes itself: the owner calls update and render each frame and reset to clear.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

public class StarParticle {

	public TextureRegion region;
	public float pos[][];
	public float[] alpha, size, scale, r, left;

	public int next, count;

	public StarParticle() {
		// Defaults to 18 slots.
		this(18);
	}

	public StarParticle(final int aCount) {
		count = aCount;
		pos = new float[count][2];
		alpha = new float[count];
		size = new float[count];
		scale = new float[count];
		r = new float[count];
		left = new float[count];
		setRegion(Dgm.atlas.findRegion("Star White"));
	}

	/**
	 * Swapping the region also changes stars that are already live.
	 */
	public void setRegion(final TextureRegion aRegion) {
		region = aRegion;
	}

	/**
	 * Each live star fades over about 50 calls. The owner decides when to discard the object.
	 */
	public void update() {
		for (int i = 0; i < count; i++) {
			if (alpha[i] > 0f) {
				alpha[i] -= 0.02f;
				scale[i] -= 0.01f;
				pos[i][1] -= 0.2f;
				r[i] += left[i];
			}
		}
	}

	public void render() {
		for (int i = 0; i < count; i++) {
			if (alpha[i] > 0f) {
				Dgm.batch.setColor(1f, 1f, 1f, alpha[i]);
				Dgm.batch.draw(region, pos[i][0] - size[i] / 2, pos[i][1] - size[i] / 2, size[i] / 2, size[i] / 2,
						size[i], size[i], scale[i], -scale[i], r[i]);
				Dgm.batch.setColor(1f, 1f, 1f, 1f);
			}
		}
	}

	/**
	 * Fills the next slot in the ring, overwriting the oldest star once all slots are live.
	 */
	public void add(final float aX, final float aY, final float aSize) {
		pos[next][0] = aX;
		pos[next][1] = aY;
		alpha[next] = 1f;
		size[next] = aSize;
		scale[next] = 1f;
		r[next] = MathUtils.random(359);
		left[next] = MathUtils.random(1, 5);
		if (MathUtils.randomBoolean()) {
			left[next] *= -1;
		}
		next++;
		if (next >= count) {
			next = 0;
		}
	}

	public void reset() {
		for (int i = 0; i < count; i++) {
			alpha[i] = 0f;
			scale[i] = 0f;
		}
		// Also rewinds next, so the next add fills slot 0.
		next = 0;
	}

}
