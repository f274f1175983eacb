/*
 * Moves a particle in a straight line from its origin to a destination at a fixed speed scaled by
 * Dgm.delta. moved() advances one step per call and snaps to the target, returning true once both
 * axes have arrived.
 */
package com.cydelin.eggwardslab;

public class MoveSparkParticle extends SparkParticle{
	public float x, y;// current location
	
	public int objectiveIndexRow;
	public int objectiveIndexCol;
	
	public float moveSpeed=(Dgm.boardSize*700)/72.0f;
	
	public float sx, sy;//origin
	public float dx, dy;//destination
	
	public boolean arrived;

	public int value;
	
	public MoveSparkParticle() {
		super(24);
	}

	public final boolean moved(){
		// for spark
		if(x==dx && y==dy)
			return true;
	
    	// Adding 90 degrees and then using sin and -cos gives the cosine and sine of the original
    	// direction, a unit vector toward the target.
    	double angle=(float)Math.toRadians((float)(Math.toDegrees(Math.atan2(dy-y, dx-x))+90.0));
    	
    	float offX=(float)(Math.sin(angle)*moveSpeed*Dgm.delta);
    	float offY=(float)(-Math.cos(angle)*moveSpeed*Dgm.delta);
    	
    	boolean xDone, yDone;
    	
    	if(offX!=0){
    		if(offX>0){
    			// An overshooting step is cut so the particle lands exactly on the destination
    			// axis.
    			if(x+offX>=dx){
    				xDone=true;
    				offX=dx-x;
    			}else
    				xDone=false;    			
    		}else if(x+offX<=dx){
    			xDone=true;
				offX=dx-x;
    		}else
    			xDone=false;
    	}else if(x==dx)
    		xDone=true;
    	else
    		xDone=false;
    	
    	if(offY!=0){
    		if(offY>0){
    			if(y+offY>=dy){
    				yDone=true;
    				offY=dy-y;
    			}else
    				yDone=false;    			
    		}else if(y+offY<=dy){
    			yDone=true;
    			offY=dy-y;
    		}else
    			yDone=false;
    	}else if(y==dy)
    		yDone=true;
    	else
    		yDone=false;
    	
    	move(offX, offY);
    	return xDone&&yDone?true:false;
	}

	public final void move(float offX, float offY){
		if(offX!=0 || offY!=0){
			x+=offX;
			y+=offY;
		}
	}
	
	public final void setPosition(float x, float y){
		// Also records the origin.
		sx=this.x=x;
		sy=this.y=y;
	}
	
	public final void setDestination(float x, float y){
		dx=x;
		dy=y;
		// Clears arrived; moved() reports arrival through its return value and never sets this
		// field.
		arrived=false;
	}
}
