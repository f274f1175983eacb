/*
 * Pops in a "Well done" banner flanked by two mirrored thumb images that swell and settle before
 * the banner slides away. out() steps a small state machine each frame. Once the entrance move
 * ends, it bounces and goes idle. In the next state the thumbs scale from 0.8 up to 1.4 and back
 * down to 1, and after 1000 ms the banner moves off to the right. It returns true only when status
 * matches none of its cases.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class WelldonePopAnim extends GreatPopAnim {
	public float ts, tg, tw, th;
	public boolean up;
	public TextureRegion thumbRegion;
	
	public WelldonePopAnim () {
		region = Dgm.atlas.findRegion("Welldone");
		thumbRegion = Dgm.atlas.findRegion("Welldone Thumb");
		setSize(330 * Dgm.scaleW, 220 * Dgm.scaleW);
		tw = 133 * Dgm.scaleW; th = 173 * Dgm.scaleW;
		ts = .8f;
		tg = 35 * Dgm.scaleW;
	}
	
	@Override
	public boolean out() {
		bouncer.update();
		switch (status) {
		case 1:
			if (mover.moved()) {
				timer.reset();
				bouncer.bounce();
				doIdle();
				status = IDLE;
			}
			break;
		case 2:
			// At 0.05 per frame the thumbs take about 12 frames to grow from 0.8 to 1.4, then
			// about 8 to shrink back to 1.
			if (!up) {ts += .05f;
				if (ts > 1.4f) { ts = 1.4f; up = true; }
			}
			else if (up) {
				if (ts > 1) { ts -= .05f; }
				else {
					if (timer.elapsed(1000)) {
						mover.setDestination(Dgm.w, Dgm.hh - h);
						bouncer.bounce();
						doOut();
						status = OUT;
					}
				}
			}
			break;
		case 3:
			if (!bouncer.bounce && bouncer.bounceY <=0)
				if (mover.moved()) {
					status = HIDE;
				}
			break;
		default:
			return true;
		}
		return false;
	}
	
	@Override
	public void in() {
		super.in();
		ts = .8f;
		up = false;
	}
	
	@Override
	public void render() {
		if (status != HIDE) {
			float x = mover.x + bouncer.bounceY;
			// The two thumbs use opposite x scales, so they mirror each other, and each sits tg
			// inside one edge of the banner.
			Dgm.batch.draw(thumbRegion, x - tg + w, mover.y, tw/2, th/2, 
					tw, th, ts, -ts, 0);
			Dgm.batch.draw(thumbRegion, x - tw + tg, mover.y, tw/2, th/2,
					tw, th, -ts, -ts, 0);
		}
		super.render();
	}
}
