/*
 * Mutable pair of integer coordinates, with public fields and no behavior.
 */
package com.cydelin.eggwardslab;

public class Point
{
	public int x;
	public int y;
}
