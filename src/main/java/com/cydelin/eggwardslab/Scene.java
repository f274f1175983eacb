/*
 * Lifecycle methods a screen provides, plus its name.
 */
package com.cydelin.eggwardslab;

public interface Scene {
	public void init();
	public void enter();
	public void dispose();
	public void leave();
	public void update();
	public void render();
	public String getName();
}
