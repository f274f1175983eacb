/*
 * Pop-up animation for two banner images and a clock. The time banner follows the mover, the
 * attack banner mirrors it from the opposite screen edge, and the clock scales in and out on top.
 * out() is polled and steps the status through arrival, a clock pulse with a one-second hold, and
 * exit.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class TimeAttackPopAnim extends PopAnim{
	public float cs;
	public TextureRegion time;
	public TextureRegion attack;
	public TextureRegion clock;
	public float gap;
	public float cw;
	public float ch;
	public float tw;
	public float th;
	public float aw;
	public float ah;
	public boolean up;
	public TimeAttackPopAnim(){
		super();
		time = Dgm.atlas.findRegion("Time Attack Time");
		attack = Dgm.atlas.findRegion("Time Attack Attack");
		clock = Dgm.atlas.findRegion("Time Attack Clock");
		gap = Dgm.scaleW * 20;
		cw = Dgm.scaleW * 200;
		ch = Dgm.scaleW * 183;
		tw = Dgm.scaleW * 319;
		th = Dgm.scaleW * 140;
		aw = Dgm.scaleW * 391;
		ah = Dgm.scaleW * 171;
		// Bounds: the width of the wider attack banner, and the height of both banners stacked
		// with gap between them.
		setSize(aw, ah + gap+ th);
	}
	@Override
	public void render() {
		super.render();
		if(status == HIDE)
			return;
		float dx;
		dx = mover.x + bouncer.bounceY;
		if(status == OUT)
			dx = mover.x - bouncer.bounceY;
		Dgm.batch.draw(time, dx, mover.y, w / 2, th / 2, w, th, 1, -1, 0);
		// The x simplifies to Dgm.w - dx - aw, so this banner moves opposite to the time banner.
		Dgm.batch.draw(attack, Dgm.w - dx - tw + (tw - aw), mover.y + gap + th, w / 2, ah / 2, w, ah, 1, -1, 0);
		if(cs > 0)
			Dgm.batch.draw(clock, dx + w / 2 - cw / 2, mover.y + th - ch / 2, cw / 2, ch / 2, cw, ch, cs, -cs, 0);
	}
	/**
	 * Updates the bouncer on every call and returns true only when status is outside 1 to 3.
	 */
	@Override
	public boolean out(){
		bouncer.update();
		switch(status){
		case 1:
			if(mover.moved()){
				timer.reset();
				bouncer.bounce();
				doIdle();
				status = IDLE;
			}
			return false;
		case 2:
			// The clock grows by 0.1 to 1.2 and shrinks back to about 1; after 1000 ms on the
			// timer the mover heads to (Dgm.w, Dgm.hh - h).
			if(!up){
				cs += 0.1f;
				if(cs > 1.2f){
					cs = 1.2f;
					up = true;
				}
			}else{
				if(up){
					if(cs > 1){
						cs -= 0.1f;
					}else{
						if(timer.elapsed(1000)){
							mover.setDestination( Dgm.w, Dgm.hh - h);
							bouncer.bounce();
							doOut();
							status = OUT;
						}
					}
				}
			}
			return false;
		case 3:
			if(cs > 0)
				cs -=0.1f;
			// Hides only once the bounce has finished, the clock is gone and the mover has
			// arrived.
			if(!bouncer.bounce && bouncer.bounceY <= 0 && cs <= 0){
				if(mover.moved()){
					status = HIDE;
				}
			}
			return false;
		default:
			return true;
		}
	}
	@Override
	public void in(){
		super.in();
		// Reset so the clock pops again on every entry.
		cs = 0;
		up = false;
	}
}
