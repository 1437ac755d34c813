/*
 * Mutable integer screen point whose coordinates start at -1 until they are set; translate shifts
 * it in place.
 */
package com.nokia.map;

/**
 * Basic 2D point implementation.
 */
public class ScreenPoint {
    // invalid position by default
    private int x = -1;

    private int y = -1;

    public ScreenPoint() {
    }

    public ScreenPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Copies the two coordinates, so later changes to p do not affect this point.
     */
    public ScreenPoint(ScreenPoint p) {
        this.x = p.x;
        this.y = p.y;
    }

    public final int getX() {
        return x;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final int getY() {
        return y;
    }

    public final void setY(int y) {
        this.y = y;
    }

    /**
     * Adds the offsets, e.g. (10, 20) translated by (-3, 5) becomes (7, 25).
     */
    public final void translate(int tx, int ty) {
        this.x += tx;
        this.y += ty;
    }
}
