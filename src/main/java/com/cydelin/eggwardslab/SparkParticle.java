/*
 * Draws a burst of small star sparks from a fixed number of slots kept in parallel arrays, one
 * index per spark. add fills the slots in a ring and gives each spark a random star region, angle
 * and spin. update fades, shrinks, lowers and rotates every live spark. Once none is left, the
 * object removes itself from the Tokens group's sparkParticles and returns to
 * Dgm.sparkParticlePool. render tints each spark with its own rgb entry.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

public class SparkParticle {

	public TextureRegion[] regions;
	public float pos[][];
	/**
	 * A slot is live while its alpha is above 0. left is the signed spin added to r on each
	 * update.
	 */
	public float[] alpha, size, scale, r, left;

	/**
	 * next is the slot the next add overwrites, and count is the capacity.
	 */
	public int next, count;
	public float rgb[][];

	public static String[] particleNames = new String[] { "Star 4", "Star 8" };

	public SparkParticle() {
		this(12);
	}

	public SparkParticle(final int aCount) {
		count = aCount;
		pos = new float[count][2];
		alpha = new float[count];
		size = new float[count];
		scale = new float[count];
		r = new float[count];
		left = new float[count];
		regions = new TextureRegion[count];
		rgb = new float[count][3];
		setColor(Color.WHITE);
	}

	/**
	 * Alpha drops by 0.02 per call, so a spark lives about 50 updates. Over that time its scale
	 * falls from 1 to about 0.5 and its y falls by 10.
	 */
	public void update(final Tokens group) {
		for (int i = 0; i < count; i++) {
			if (alpha[i] > 0f) {
				alpha[i] -= 0.02f;
				scale[i] -= 0.01f;
				pos[i][1] -= 0.2f;
				r[i] += left[i];
			}
		}
		// After the last spark fades, this object leaves the group and goes back to the pool, so
		// the caller must not keep using it.
		if (clean()) {
			group.sparkParticles.removeValue(this, false);
			Dgm.sparkParticlePool.free(this);
		}
	}

	public boolean clean() {
		for (int i = 0; i < count; i++) {
			if (alpha[i] > 0f) {
				return false;
			}
		}
		return true;
	}

	public void render() {
		for (int i = 0; i < count; i++) {
			if (alpha[i] > 0f) {
				Dgm.batch.setColor(rgb[i][0], rgb[i][1], rgb[i][2], alpha[i]);
				// The origin is the spark's centre and the y scale is negated, so the region is
				// drawn flipped vertically while it rotates by r.
				Dgm.batch.draw(regions[i], pos[i][0] - size[i] / 2, pos[i][1] - size[i] / 2, size[i] / 2, size[i] / 2,
						size[i], size[i], scale[i], -scale[i], r[i]);
				// Restores the white tint so later batch draws are not tinted.
				Dgm.batch.setColor(1f, 1f, 1f, 1f);
			}
		}
	}

	/**
	 * When every slot is live, the oldest spark is overwritten. The start angle is 0 to 359 and
	 * the spin is 1 to 5 per update in either direction.
	 */
	public void add(final float aX, final float aY, final float aSize) {
		pos[next][0] = aX;
		pos[next][1] = aY;
		alpha[next] = 1f;
		size[next] = aSize;
		scale[next] = 1f;
		r[next] = MathUtils.random(359);
		regions[next] = Dgm.atlas.findRegion(particleNames[MathUtils.random(particleNames.length - 1)]);
		left[next] = MathUtils.random(1, 5);
		if (MathUtils.randomBoolean()) {
			left[next] *= -1;
		}
		next++;
		if (next >= count) {
			next = 0;
		}
	}

	/**
	 * next is left as it is, so adding resumes at the same slot.
	 */
	public void reset() {
		for (int i = 0; i < count; i++) {
			alpha[i] = 0f;
			scale[i] = 0f;
		}
	}

	public void setColor(final Color color) {
		for (int i = 0; i < count; i++) {
			rgb[i][0] = color.r;
			rgb[i][1] = color.g;
			rgb[i][2] = color.b;
		}
	}

	/**
	 * Example: intervalcount 3 colours slots 0, 3, 6 and 9 and makes the rest white. An
	 * intervalcount of 0 throws ArithmeticException.
	 */
	public void setMixColor(final Color color, final int intervalcount) {
		for (int i = 0; i < count; i++) {
			if (i % intervalcount == 0) {
				rgb[i][0] = color.r;
				rgb[i][1] = color.g;
				rgb[i][2] = color.b;
			} else {
				rgb[i][0] = 1f;
				rgb[i][1] = 1f;
				rgb[i][2] = 1f;
			}
		}
	}
}
