/*
 * Carries a cancel flag that starts false; it has no other state.
 */
package com.cydelin.eggwardslab;

public class Process
{
	public boolean canceled;
	
	public Process ()
	{
		canceled = false;
	}
}
