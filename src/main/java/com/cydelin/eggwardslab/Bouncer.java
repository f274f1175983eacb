/*
 * Runs a short squash-and-bounce animation. bounce() starts it, and each update() call advances
 * one step through statuses 0 to 4. Along the way sw and sh move in opposite directions while
 * bounceY rises to bounceMax and falls back. The animation ends with all values at 0 and bounce
 * false.
 */
package com.cydelin.eggwardslab;

public class Bouncer {
	public float sw, sh, bounceY;
	public float bounceMax = Dgm.boardSize / 8;
	/**
	 * The rise and the fall each take about six update calls.
	 */
	public float bounceIteration = bounceMax / 6;
	public float morpIteration = .05f;
	public float morpMax = .2f;
	public int status;
	public boolean bounce;


	public void reset() {
		sw = 0;
		sh = 0;
		bounceY = 0;
		bounce = false;
		status = 0;
	}

	public void bounce() {
		bounce = true;
		bounceY = 0;
		sw = 0;
		sh = 0;
		status = 0;
	}

	public void update() {
		if (!bounce)
			return;
		// Status 0 widens sw up to morpMax; statuses 1 and 2 move bounceY up and then down while
		// narrowing sw at half speed; statuses 3 and 4 settle sw back to 0.
		switch (status) {
		case 0:
			sw += morpIteration;
			sh -= morpIteration;
			if (sw > morpMax) {
				sw = morpMax;
				sh = -morpMax;
				status = 1;
			}
			break;
		case 1:
			sw -= morpIteration / 2;
			sh += morpIteration / 2;
			if (sw < -morpMax / 2) {
				sw = -morpMax / 2;
				sh = +morpMax / 2;
			}
			bounceY += bounceIteration;
			if (bounceY >= bounceMax) {
				bounceY = bounceMax;
				status = 2;
			}
			break;
		case 2:
			sw -= morpIteration / 2;
			sh += morpIteration / 2;
			if (sw < -morpMax) {
				sw = -morpMax;
				sh = +morpMax;
			}
			bounceY -= bounceIteration;
			if (bounceY <= 0) {
				bounceY = 0;
				status = 3;
			}
			break;
		case 3:
			sw += morpIteration / 2;
			sh -= morpIteration / 2;
			if (sw > morpMax / 2) {
				sw = morpMax / 2;
				sh = -morpMax / 2;
				status = 4;
			}
			break;
		case 4:
			sw -= morpIteration / 2;
			sh += morpIteration / 2;
			if (sw < 0) {
				sw = 0;
				sh = 0;
				bounce = false;
			}
			break;
		}
	}
}
