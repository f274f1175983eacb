/*
 * Shows the "Great" pop-up image at a size scaled by Dgm.scaleW, and plays its own sounds when it
 * enters and leaves.
 */
package com.cydelin.eggwardslab;

public class GreatPopAnim extends GoPopAnim {
	public GreatPopAnim() {
		super();
		region = Dgm.atlas.findRegion("Great");
		setSize(Dgm.scaleW * 442, Dgm.scaleW * 166);
	}
	
	@Override
	public void doIn() {
		SoundManager.playSound("great in", 1.0f);
	}
	
	@Override
	public void doOut() {
		SoundManager.playSound("great out", 1.0f);
	}
}
