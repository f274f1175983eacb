/*
 * A piece of the puzzle image. Its mover holds the home slot (sx, sy) and the current position (x,
 * y), and onPosition compares them exactly.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class PuzzlePiece
{
	public PuzzlePiece ()
	{
		mover = new Mover(Dgm.boardSize * 700 / 72.0f * 3);
		region = new TextureRegion();
	}
	
	public boolean onPosition ()
	{
		return mover.sx == mover.x && mover.sy == mover.y;
	}
	
	public float alpha = 0;
	public float scale = 1;
	public Mover mover;
	public TextureRegion region;
}
