/*
 * Draws four "Scale" pieces that start at one point, drift apart diagonally and fade out; set
 * starts the effect and each update call advances it. Alpha falls by 0.05 per update, so the
 * effect lasts 20 updates. After that the object removes itself from the Tokens list and returns
 * to Dgm.scaleAnimationPool.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ScaleAnimation {
	public float alpha;
	public TextureRegion[] regions;
	public float[][] pos;
	public float speed;
	public float w, h;
	public ScaleAnimation () {
		regions = new TextureRegion[4];
		for (int i = 0; i < regions.length; i++)
			regions[i] = Dgm.atlas.findRegion("Scale " + i);
		pos = new float[4][2];
		speed = 1 * Dgm.scaleW;
	}
	public void set (float x, float y) {
		for (int i = 0; i < regions.length; i++) {
			pos[i][0] = x;
			pos[i][1] = y;
		}
		alpha = 1;
	}
	public void update(Tokens t) {
		if (alpha <= 0) return;
		alpha -= 0.05f;
		if (alpha <= 0) {
			alpha = 0;
			t.scaleAnimations.removeValue(this, false);
			Dgm.scaleAnimationPool.free(this);
		}
		// Move the four pieces apart diagonally
		pos[0][0] -= speed;
		pos[0][1] -= speed;
		pos[1][0] += speed;
		pos[1][1] -= speed;
		pos[2][0] -= speed;
		pos[2][1] += speed;
		pos[3][0] += speed;
		pos[3][1] += speed;
	}
	public void render() {
		if (alpha <= 0) return;
		Dgm.batch.setColor(1, 1, 1, alpha);
		float s = Dgm.boardSize;
		// Each piece is drawn at board size and flipped vertically about its centre by the -1
		// scale.
		for (int i = 0; i < pos.length; i++)
			Dgm.batch.draw(regions[i], pos[i][0], pos[i][1],
				s / 2, s / 2, s, s, 1, -1, 0);
		Dgm.batch.setColor(1, 1, 1, 1);
	}
}
