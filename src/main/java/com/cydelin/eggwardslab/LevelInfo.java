/*
 * Plain record of a level's saved result: id, score, stars and win flag.
 */
package com.cydelin.eggwardslab;

public class LevelInfo
{
	public int levelId;
	public int score;
	public int star;
	public boolean win;
}
