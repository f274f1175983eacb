package com.cydelin.eggwardslab;

/**
 * Throttles a named sound. play sounds only while canPlay is set, then clears it and restarts the
 * timer. update sets it again once the timer reports that delay has elapsed. canPlay starts false,
 * so nothing plays until update or reset allows it.
 */
public class SimultaneousSound {
	public String name;
	public boolean canPlay;
	public Timer timer;
	public long delay;
	
	public SimultaneousSound(String n, long d){
		name = n;
		timer = new Timer();
		delay = d;
	}
	
	public void update(){
		// The single & evaluates timer.elapsed on every call, even when canPlay is already true.
		if (!canPlay & timer.elapsed(delay))
			canPlay = true;
	}
	
	public void play(float volume){
		this.play(1f, volume);
	}
	
	public void play(float pit, float volume){
		if (!canPlay)
			return;
		
		SoundManager.playSound(name, pit, volume);
		canPlay = false;
		timer.reset();
	}
	
	public void reset(){
		canPlay = true;
		timer.reset();
	}

}
