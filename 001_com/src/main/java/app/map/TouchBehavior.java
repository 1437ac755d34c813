package app.map;

import com.nokia.map.Repaintable;
import com.nokia.map.ScreenPoint;
import com.nokia.map.InputListener;
import com.nokia.ui.AbstractWidget;

/**
 * A behaviour that handles pointer events on the map through a set of touch states.
 */
public final class TouchBehavior extends AbstractWidget implements InputListener
{
  TouchState state;
  TouchState idleState;
  TouchTappedState tappedState;
  TouchPressedState pressState;

  ScreenPoint origin = new ScreenPoint( 0, 0 );
  boolean enabled = true;
  /**
   * Starting at Long.MAX_VALUE makes the first elapsedSinceLast return a negative value.
   */
  private long lastTime = Long.MAX_VALUE;
  Repaintable map;

  public TouchBehavior( Repaintable map )
  {
    super( "TouchBehavior", "0.1" );
    this.idleState = new TouchState( this );
    this.tappedState = new TouchTappedState( this );
    this.pressState = new TouchPressedState( this );
    this.map = map;
    this.state = idleState;
  }

  public final InputListener getInputListener() { return this; }

  /** Number of milliseconds elapsed between the last call and now. */
  final long elapsedSinceLast()
  {
    long now = System.currentTimeMillis();
    long elapsed = now - lastTime;
    lastTime = now;
    return elapsed;
  }

  /** Return true if p1 and p2 are reasonably near according to specific tolerance. */
  static boolean isNear( ScreenPoint p1, ScreenPoint p2 )
  {
    // Both differences must be strictly under 16: 15 apart is near, 16 is not.
    return ( Math.abs( p1.getX() - p2.getX() ) < 16 &&
      Math.abs( p1.getY() - p2.getY() ) < 16 );
  }

  public boolean onKeyRelease( int keyCode, int gameAction )
  {
    return false;
  }

  public boolean onKeyPress( int keyCode, int gameAction )
  {
    return false;
  }

  public boolean onKeyRepeat( int keyCode, int gameAction, int repeatCount )
  {
    return false;
  }

  public boolean onPointerDrag( int x, int y )
  {
    ScreenPoint point = new ScreenPoint( x, y );
    // This event is handled here rather than by the state. The new point and the previous origin
    // go to panAndRecenter, then the point becomes the origin.
    owner.panAndRecenter( point, origin );
    origin = point;
    // Always returns to idleState, whatever the current state was.
    state = idleState;
    return true;
  }

  public boolean onPointerPress( int x, int y )
  {
    ScreenPoint point = new ScreenPoint( x, y );
    // Press and release go to the current state, and both always report the event as handled.
    state.pointerPressed( point );
    return true;
  }

  public boolean onPointerRelease( int x, int y )
  {
    ScreenPoint point = new ScreenPoint( x, y );
    state.pointerReleased( point );
    return true;
  }
}
