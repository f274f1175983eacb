/*
 * Pop animation of the "Go" region, 220 by 130 scaled units, playing sounds as it comes in and
 * goes out. The bounce offset moves x: it is added normally and subtracted while OUT.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class GoPopAnim extends PopAnim {
	public TextureRegion region;
	
	public GoPopAnim() {
		region = Dgm.atlas.findRegion("Go");
		setSize(220 * Dgm.scaleW, 130 * Dgm.scaleW);
	}
	
	@Override
	public void render() {
		super.render();
		if (status == HIDE) return;
		float x = mover.x + bouncer.bounceY;
		if (status == OUT) x = mover.x - bouncer.bounceY;
		Dgm.batch.draw(region, x, mover.y, w / 2, h / 2, w, h, 1, -1, 0);
	}

	@Override
	public void doIn() {
		SoundManager.playSound("bake in", 1f);
	}

	@Override
	public void doOut() {
		SoundManager.playSound("bake out", 1f);
	}

}
