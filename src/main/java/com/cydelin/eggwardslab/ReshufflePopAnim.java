/*
 * A GreatPopAnim using the "Shuffling" region at 359 by 190, scaled by Dgm.scaleW.
 */
package com.cydelin.eggwardslab;

public class ReshufflePopAnim extends GreatPopAnim {
	public ReshufflePopAnim() {
		region = Dgm.atlas.findRegion("Shuffling");
		setSize(359*Dgm.scaleW, 190*Dgm.scaleW);
	}
}
