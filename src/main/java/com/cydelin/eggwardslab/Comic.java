/*
 * Abstract comic sequence: show, update and render it, and mark or query its showing and finished
 * state.
 */
package com.cydelin.eggwardslab;

public abstract class Comic {
	
	public abstract void show();
	public abstract boolean isShowing();
	public abstract boolean isFinished();
	public abstract void finished();
	public abstract void update();
	public abstract void render();

}
