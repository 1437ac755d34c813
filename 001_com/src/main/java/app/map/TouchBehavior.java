package app.map;

import com.nokia.map.h;
import com.nokia.map.l;

/**
 * A behaviour that handles pointer events on the map through a set of touch states.
 */
public final class TouchBehavior extends com.nokia.a.b.a_2 implements com.nokia.a.d.a_2
{
  TouchPressState state;
  TouchPressState idleState;
  TouchMoveState dragState;
  TouchReleaseState pressState;

  l origin = new l( 0, 0 );
  boolean enabled = true;
  /**
   * Starting at Long.MAX_VALUE makes the first elapsedSinceLast return a negative value.
   */
  private long lastTime = Long.MAX_VALUE;
  h map;

  public TouchBehavior( h map )
  {
    super( "TouchBehavior", "0.1" );
    this.idleState = new TouchPressState( this );
    this.dragState = new TouchMoveState( this );
    this.pressState = new TouchReleaseState( this );
    this.map = map;
    this.state = idleState;
  }

  public final com.nokia.a.d.a_2 a() { return this; }

  /** Number of milliseconds elapsed between the last call and now. */
  final long elapsedSinceLast()
  {
    long now = System.currentTimeMillis();
    long elapsed = now - lastTime;
    lastTime = now;
    return elapsed;
  }

  /** Return true if p1 and p2 are reasonably near according to specific tolerance. */
  static boolean isNear( l p1, l p2 )
  {
    // Both differences must be strictly under 16: 15 apart is near, 16 is not.
    return ( Math.abs( p1.a() - p2.a() ) < 16 &&
      Math.abs( p1.b() - p2.b() ) < 16 );
  }

  public boolean a( int x, int y )
  {
    return false;
  }

  public boolean b( int x, int y )
  {
    return false;
  }

  public boolean a( int gameAction, int x, int y )
  {
    return false;
  }

  public boolean c( int x, int y )
  {
    l point = new l( x, y );
    TouchPressState current = state;
    // This event is handled here rather than by the state. The new point and the previous origin
    // go to a.b, then the point becomes the origin.
    current.behavior.a.b( point, current.behavior.origin );
    current.behavior.origin = point;
    // Always returns to idleState, whatever the current state was.
    current.behavior.state = current.behavior.idleState;
    return true;
  }

  public boolean d( int x, int y )
  {
    l point = new l( x, y );
    // Dragging and release go to the current state, and both always report the event as handled.
    state.pointerDragged( point );
    return true;
  }

  public boolean e( int x, int y )
  {
    l point = new l( x, y );
    state.pointerReleased( point );
    return true;
  }
}
