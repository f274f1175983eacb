/*
 * Groups a font size, color and scaled flag into one value, all set by the constructor.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.Color;

public class FontParam {
	public int size;
	public Color color;
	public boolean scaled;
	public FontParam( int size, Color color, boolean scaled ) {
		this.size = size;
		this.color = color;
		this.scaled = scaled;
	}
}
