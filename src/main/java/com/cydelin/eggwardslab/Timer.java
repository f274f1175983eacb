/*
 * Millisecond stopwatch counting from lastTime; elapsed() restarts it when it fires, so polling it
 * gives a repeating trigger.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.utils.TimeUtils;

public class Timer {
	public long lastTime;
	public Timer(){
		lastTime = TimeUtils.millis();
	}
	public boolean elapsed(long time) {
		long now = TimeUtils.millis();
		if (now - lastTime >= time) {
			lastTime = now;
			return true;
		}
		return false;
	}
	public void reset(){
		lastTime = TimeUtils.millis();
	}
	public long getLastTime(){
		return TimeUtils.millis() - lastTime;
	}
	public void setTime(long time){
		lastTime = time;
	}
	public long toSecond(){
		// Seconds within the current minute; 125000 ms gives 5.
		return getLastTime() / 1000L % 60L;
	}
}
