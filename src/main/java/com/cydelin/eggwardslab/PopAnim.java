/*
 * Banner that slides in from the left edge to the screen centre, pauses, then slides off to the
 * right. in() starts it; out() must then be called once per frame and steps status through IN,
 * IDLE and OUT to HIDE, returning true only once status is HIDE. doIn, doIdle and doOut are empty
 * hooks that run at each transition and that subclasses can override.
 */
package com.cydelin.eggwardslab;

public class PopAnim
{
	public static final int HIDE = 0;
	public static final int IN = 1;
	public static final int IDLE = 2;
	public static final int OUT = 3;
	
	public int status;
	public float w;
	public float h;
	public Mover mover;
	public Timer timer;
	public Bouncer bouncer;
	
	public PopAnim ()
	{
		mover = new Mover(Dgm.comboMoveSpeed * 3);
		timer = new Timer();
		bouncer = new Bouncer();
	}
	
	public void setSize(float w, float h)
	{
		this.w = w;
		this.h = h;
		mover.setPosition(-w, Dgm.hh - h);
	}
	
	public void render ()
	{
		if (status == HIDE)
		{
			return;
		}
	}
	
	public boolean out ()
	{
		bouncer.update();
		
		switch (status)
		{
			// The default case also catches HIDE, so the frame that sets HIDE still returns false
			// and the next call returns true.
			default:
				return true;
			case IN:

				if (mover.moved())
				{
					timer.reset();
					bouncer.bounce();
					doIdle();
					status = IDLE;
				}
				break;
			case IDLE:
				if (timer.elapsed(1000))
				{
					mover.setDestination(Dgm.w, Dgm.hh - h);
					bouncer.bounce();
					doOut();
					status = OUT;
				}
				break;
			case OUT:
				// Waits until the bounce started on leaving IDLE has settled before checking
				// whether the banner has arrived.
				if (bouncer.bounce == false && bouncer.bounceY <= 0)
				{
					if (mover.moved())
					{
						status = HIDE;
					}
				}
				break;
		}

		return false;
	}
	
	public void in ()
	{
		mover.setPosition(-w, Dgm.hh - h);
		mover.setDestination(Dgm.hw - w / 2, Dgm.hh - h);
		doIn();
		status = IN;
	}
	
	public void doIn ()
	{
		
	}
	
	public void doIdle ()
	{
		
	}
	
	public void doOut ()
	{
		
	}
}
