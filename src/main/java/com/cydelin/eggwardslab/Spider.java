/*
 * Animates a spider that drops from above the screen onto a token on a silk thread. On landing it
 * marks the token with obstacle id 1, cycles its frames for one second, then climbs back and
 * returns itself to Dgm.spiderPool. set starts a drop, and update runs each frame, moving the
 * spider only along y through movedY. While the spider travels, its speed ramps from 1000 to at
 * most 2000. renderSilk draws the thread from the top of the screen down to the spider's current
 * y.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

public class Spider extends Mover {

	/**
	 * Fixed silk tint at 0.8 alpha.
	 */
	public static final Color SILK_COLOR = new Color(0.9019608f, 0.92941177f, 0.93333334f, 0.8f);
	public TextureRegion[] regions;
	public float w, h;
	/**
	 * Length of the silk thread, copied from y on each update so the thread ends at the spider.
	 */
	public float sh;
	public TextureRegion silkRegion;
	public boolean show;
	public Token token;
	/**
	 * timer measures the one-second stay on the token, and animTimer advances a frame every 100
	 * ms.
	 */
	public Timer timer;
	public Timer animTimer;
	/**
	 * Set once the landing actions have run, so they fire only once per drop.
	 */
	public boolean timerReseted;
	public Bouncer bouncer;
	public float sw;
	public int index;

	public Spider() {
		silkRegion = Dgm.atlas.findRegion("Plain Nearest");
		regions = new TextureRegion[8];
		for (int i = 0; i < regions.length; i++) {
			regions[i] = Dgm.atlas.findRegion("Spider " + i);
		}
		sw = 2 * Dgm.scaleW;
		w = 70 * Dgm.scaleW;
		h = 43 * Dgm.scaleW;

		timer = new Timer();
		speed = 2000f;
		bouncer = new Bouncer();
		animTimer = new Timer();
	}

	/**
	 * Starts the spider above the screen: x within ±w/8 of the token and y between -3h and -h.
	 * Speed restarts at 1000.
	 */
	public void set(final Tokens group, final Token aToken) {
		token = aToken;
		float r = MathUtils.random(w / 8);
		if (MathUtils.randomBoolean())
			r *= -1;
		x = aToken.x + r;
		y = -h - MathUtils.random(h * 2);
		setDestination(aToken.x, aToken.y);
		index = 0;
		show = true;
		bouncer.reset();
		group.spiderShowSound.play(1f);
		timerReseted = false;
		speed = 1000f;
	}

	public void update(final Tokens tokens) {
		if (show) {
			bouncer.update();
			if (movedY()) {
				if (!timerReseted) {
					bouncer.bounce();
					timerReseted = true;
					timer.reset();
					tokens.spiderWebSound.play(1f);
					doAction();
				} else {
					// Frames run 0 to 7 and then wrap back to 0.
					if (animTimer.elapsed(100)) {
						index++;
						if (index > regions.length - 1) {
							index = 0;
						}
					}
					// After 1000 ms on the token, the spider heads straight up to y = -h, starting
					// again at speed 1000.
					if (timer.elapsed(1000)) {
						show = false;
						speed = 1000f;
						setDestination(x, -h);
					}
				}
			} else {
				// While moving, speed grows by 50 per update until it reaches 2000.
				if (speed < 2000f) {
					speed += 50f;
				}
			}
		} else {
			// Back at -h, the spider removes itself and returns to the pool.
			if (movedY()) {
				tokens.spiders.removeValue(this, false);
				Dgm.spiderPool.free(this);
			} else {
				if (speed < 2000f) {
					speed += 50f;
				}
			}
		}
		sh = y;
	}

	public void renderSilk() {
		Dgm.batch.setColor(SILK_COLOR);
		// Draws a strip sw wide and sh tall, starting at y 0 at the spider's horizontal centre.
		Dgm.batch.draw(silkRegion, x + w / 2, 0f, sw / 2, sh / 2, sw, sh, 1f, -1f, 0f);
	}

	public void render() {
		Dgm.batch.setColor(1f, 1f, 1f, 1f);
		// bouncer.sw widens the sprite and bouncer.sh stretches it. The sprite is also lifted by
		// bounceY plus bouncer.sh times h.
		Dgm.batch.draw(regions[index], x, y - bouncer.bounceY - bouncer.sh * h, w / 2, h / 2, w, h,
				1f + bouncer.sw, -1f - bouncer.sh, 0f);
	}

	public void doAction() {
		token.setObstacleId(1);
	}

	// Moves toward the destination along y only; returns true once it is reached.
	public final boolean movedY() {
		if (y == dy)
			return true;

		// Scales speed to the board, times boardSize/72 doubled, and then applies it per frame
		// through Dgm.delta.
		final float speed = this.speed * Dgm.boardSize / 72f * 2f;

		// -cos(θ+90°) equals sin θ, so the step is the y share of the unit vector toward (dx, dy).
		// Because the spider is offset in x from dx by up to w/8, steps shrink as the remaining y
		// gap closes.
		float dist = (float) (-Math.cos(
				(float) Math.toRadians((float) (Math.toDegrees(Math.atan2(this.dy - this.y, this.dx - this.x)) + 90f)))
				* speed * Dgm.delta);

		boolean done = false;

		if (dist != 0f) {
			if (dist > 0f) {

				// The final step is clamped to land exactly on dy, so the y == dy check returns
				// early on the next call.
				if (this.y + dist >= this.dy) {
					dist = this.dy - this.y;
					done = true;
				}
			} else {
				if (this.y + dist <= this.dy) {
					dist = this.dy - this.y;
					done = true;
				}
			}
		} else {
			if (this.y == this.dy) {
				done = true;
			}
		}
		move(dist);
		return done;
	}

	public final void move(final float dist) {
		if (dist == 0f)
			return;
		y += dist;
	}

}
