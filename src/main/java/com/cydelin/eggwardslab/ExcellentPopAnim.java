/*
 * A GreatPopAnim showing the "Excellent" region at 512 by 155, scaled.
 */
package com.cydelin.eggwardslab;

public class ExcellentPopAnim extends GreatPopAnim {

	public ExcellentPopAnim() {
		region = Dgm.atlas.findRegion("Excellent");
		setSize(512f * Dgm.scaleW, 155f * Dgm.scaleW);
	}
}
