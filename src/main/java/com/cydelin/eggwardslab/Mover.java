/*
 * Moves a point toward a target at speed times Dgm.delta per call. setPosition places it with no
 * target, and setDestination or set picks a target and records the start point. moved is then
 * called each update and returns true on arrival, while getLengthScale reports how much of the
 * path remains.
 */
package com.cydelin.eggwardslab;

public class Mover {

    public float x, y, dx, dy, sx, sy, speed, size;
    public float alpha;

    public Mover() {
    }

    public Mover(float speed) {
        this.speed = speed;
        alpha = 1;
    }

    /**
     * Takes one step toward (dx, dy) and returns true once both axes are on it. A step that would
     * pass the target on an axis is cut to land exactly there.
     */
    public final boolean moved() {
        if(x == dx && y == dy)
            return true;

        // Adding 90 degrees makes sin and -cos give the cosine and sine of the heading, so the
        // step is speed*delta along the line. For example, an offset of (3, 4) with speed*delta 5
        // gives a step of (3, 4).
        float angle = (float)Math.toRadians((float)(Math.toDegrees(Math.atan2((dy - y), (dx - x))) + 90.0));
        float mx = (float)(Math.sin(angle) * speed * Dgm.delta);
        float my = (float)(-Math.cos(angle) * speed * Dgm.delta);
        boolean xDest = false, yDest = false;
        if(mx != 0) {
            if(mx > 0) {
                if(x + mx >= dx) {
                    mx = dx - x;
                    xDest = true;
                }
            }
            else if(x + mx <= dx) {
                mx = dx - x;
                xDest = true;
            }
        }
        else if(x == dx)
            xDest = true;
        if(my != 0) {
            if(my > 0) {
                if(y + my >= dy) {
                    my = dy - y;
                    yDest = true;
                }
            }
            else if(y + my <= dy) {
                my = dy - y;
                yDest = true;
            }
        }
        else if(y == dy)
            yDest = true;

        move(mx, my);
        if(xDest && yDest)
            return true;

        return false;
    }

    public final void move(float mx, float my) {
        if(mx == 0 && my == 0)
            return;
        x += mx;
        y += my;
    }

    public final void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        this.sx = x;
        this.sy = y;
        this.dx = x;
        this.dy = y;
    }

    public final void setDestination(float dx, float dy) {
        this.dx = dx;
        this.dy = dy;
        this.sx = x;
        this.sy = y;
    }

    /**
     * This is the squared remaining distance over the squared start-to-target distance: start
     * (0,0), target (10,0) and x=5 give 25/100 = 0.25. The divisor is zero when start equals
     * target.
     */
    public final float getLengthScale() {
        float sw = sx - dx;
        float sh = sy - dy;
        float hl = sw * sw + sh * sh;
        float w = x - dx;
        float h = y - dy;
        return (w * w + h * h) / hl;
    }

    public final void set(float x, float y, float speed) {
        setDestination(x, y);
        this.speed = speed;
    }
}
