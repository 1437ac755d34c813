/*
 * An integer rectangle with inclusive edges whose horizontal range may wrap around.
 */
package app.map;

import com.nokia.map.ScreenPoint;

public final class Rect {
  public int top, bottom, left, right;

  public Rect(int l, int t, int r, int b) {
    this.left = l; this.top = t; this.right = r; this.bottom = b;
  }

  public Rect() { }

  public Rect(Rect r) {
    this.left = r.left; this.top = r.top;
    this.right = r.right; this.bottom = r.bottom;
  }

  /**
   * When left > right, x is in range if it is at least left or at most right. With left = 250 and
   * right = 10, x = 5 is inside and x = 100 is outside. The y range never wraps.
   */
  public final boolean contains(int x, int y) {
    boolean inRange = true;
    if (left <= right) {
      if (x < left || x > right) inRange = false;
    } else {
      if (x < left && x > right) inRange = false;
    }

    if (y < top || y > bottom) inRange = false;
    return inRange;
  }

  public final boolean contains(ScreenPoint pt) {
    return contains(pt.getX(), pt.getY());
  }
}
