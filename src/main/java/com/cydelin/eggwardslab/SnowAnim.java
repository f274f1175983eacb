/*
 * Snowflakes as pooled Mover objects. Each flake starts on the top edge or the right edge and
 * heads to a point dropH lower in x and higher in y. The constructor seeds ten batches of five.
 * update adds another batch whenever timer.elapsed(200) reports true, and returns a flake to the
 * pool once it has arrived or has left the screen. render draws each flake with its own alpha,
 * then resets the batch colour.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public class SnowAnim  {
	
	public Pool<Mover> dropParticlePool;
	private Array<Mover> snows;
	private Timer timer;
	private TextureRegion snowRegion;
	private float dropH;
	
	public SnowAnim(TextureRegion snowRegion){
		this.snowRegion = snowRegion;
		dropParticlePool = new Pool<Mover>();
		snows = new Array<Mover>();
		timer = new Timer();
		dropH = Gdx.graphics.getHeight() * 0.8f;
		for (int i=0; i<10; i++)
			dropSnow();
	}
	
	public void update() {
		if (timer.elapsed(200)){
			dropSnow();
		}

		// The loop walks backwards so removing the current flake doesn't skip the next one.
		for (int a = snows.size - 1; a >= 0; a--) {
			Mover m = snows.get(a);
			if (m.moved()){
				snows.removeValue(m, false);
				dropParticlePool.free(m);				
			} else if (m.x+m.size <0 || m.y+m.size > Gdx.graphics.getHeight()){
				snows.removeValue(m, false);
				dropParticlePool.free(m);	
			}
		}
	}
	
	
	private void dropSnow(){
		for (int i=0; i<5; i++){
			Mover m = dropParticlePool.obtain(Mover.class);
			
			// random(100) includes 100, so small sizes cover 75 of 101 values and the middle band
			// covers 77 to 94; 75, 76 and 95 to 100 all fall into the large band.
			int z = MathUtils.random(100);
			if (z<75){
				m.size = MathUtils.random(4, 11);
			}else if (z>76 && z<95){
				m.size = MathUtils.random(12, 16);
			}else {
				m.size = MathUtils.random(17, 21);
			}
			m.size = Dgm.scaleW * m.size;
			// Smaller flakes move faster and are more opaque. A size 8 flake at scaleW 1 gets
			// speed 125 and alpha 0.625. Alpha is capped at 1 for scaled sizes under 2.
			m.speed = (1/m.size) * 1000;
			m.alpha = (1/m.size) + 0.5f; 
			if (m.alpha > 1)
				m.alpha = 1;
			int x = randStartX();
			int y = randStartY(x);
			m.setPosition(x+m.size, y-m.size);
	
			m.setDestination(x-dropH, y+dropH);
			snows.add(m);
		}
	}
	
	public void render(){
		for (int i = 0; i < snows.size; i++) {
			Mover m = snows.get(i);
			Dgm.batch.setColor(1f, 1f, 1f, m.alpha);
			Dgm.batch.draw(snowRegion, m.x, m.y, m.size/2, m.size/2, m.size, m.size, 1, -1, 0);
        }
		Dgm.batch.setColor(1f, 1f, 1f, 1f);
	}
	
	private int randStartX(){
		int x = 0;
		// Half of starts pick a random x along y = 0; the rest sit at x = width with a random y,
		// chosen by randStartY.
		if (MathUtils.randomBoolean())
			x = MathUtils.random(Gdx.graphics.getWidth()-1);
		else 
			x = Gdx.graphics.getWidth();
		return x;
	}
	
	private int randStartY(int x){
		int y = 0;
		if (x >= Gdx.graphics.getWidth())
			y = MathUtils.random(Gdx.graphics.getHeight()-1);
		else y = 0;
		return y;
	}
	
	/**
	 * snows is set to null, so update and render must not be called after this.
	 */
	public void dispose(){
		if (dropParticlePool != null){
			dropParticlePool.clear();
			dropParticlePool = null;			
		}
		snows.clear();
		snows = null;
	}
}
