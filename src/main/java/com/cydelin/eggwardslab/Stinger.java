/*
 * Steps a scale value s one call at a time through a grow-then-shrink pulse; each method returns
 * true only on the call that completes the pulse, with up cleared for the next one.
 */
package com.cydelin.eggwardslab;

public class Stinger {
	public float s;
	public boolean up;
	public boolean sting(){
		if(!up){
			s += 0.2f;
			if(s > 1.2f){
				s = 1.2f;
				up = true;
			}
		}else{
			s -= 0.2f;
			if(s <= 0){
				s = 0;
				up = false;
				return true;
			}
		}
		return false;
	}
	public boolean halfStingDown(){
		if(!up){
			s += 0.05f;
			if(s > 1.3f){
				s = 1.3f;
				up = true;
			}
		}else{
			s -= 0.05f;
			if(s <= 0){
				s = 0;
				up = false;
				return true;
			}
		}
		return false;
	}
	public boolean halfStingUp(){
		if(!up){
			s += 0.05f;
			if(s > 1.3f){
				s = 1.3f;
				up = true;
			}
		}else{
			s -= 0.05f;
			if(s <= 1){
				s = 1;
				up = false;
				return true;
			}
		}
		return false;
	}
}
