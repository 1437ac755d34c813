package app.map;

import com.nokia.map.MapLayer;
import javax.microedition.lcdui.Canvas;

/**
 * Forwards press, repeat and release events to the behaviours of the map
 * layers. While an event is held it is repeated every 100 ms with an
 * increasing tick count.
 */
public final class PointerEventHandler implements Runnable
{
  private int x = -1;
  private int y = -1;
  private TaskScheduler taskTimer;
  private CancellableTask pendingTask;
  private Canvas canvas;
  private ChildList layers;
  /**
   * Reset to 0 by cancelPending, so the first repeat after a press or release sees 1.
   */
  private int tick = 0;

  public PointerEventHandler( Canvas canvas, TaskScheduler taskTimer, ChildList layers )
  {
    this.canvas = canvas;
    this.taskTimer = taskTimer;
    this.layers = layers;
  }

  public final void run()
  {
    // Count the repeats since the last press.
    tick++;

    MapLayer[] list = layers.toArray();
    for( int i = 0; i < list.length; i++ )
    {
      MapLayer layer = list[ i ];
      // Every layer receives the repeat, unlike press and release, which stop at the first layer
      // that handles the event.
      if( layer.getInputListener() != null && layer.getInputListener().onKeyRepeat( x, y, tick ) )
      {
        canvas.repaint();
      }
    }

    // Reschedules itself until cancelPending. If schedule returns null the chain stops, and the
    // next drag calls run directly.
    pendingTask = taskTimer.schedule( this, 100 );
  }
  
  private void cancelPending() 
  {
    tick = 0;
    if( pendingTask != null )
    {
      pendingTask.cancel();
      pendingTask = null;
    }
  }
  
  public final boolean onPress( int x, int y )
  {
    // Stops the repeat before storing the new point, so an old chain never reports it with a stale
    // tick.
    cancelPending();
    this.x = x;
    this.y = y;

    boolean result = false;
    MapLayer[] children = layers.toArray();
    // Later layers do not see the press once one returns true.
    for( int i = 0; i < children.length && !result; i++ )
    {
      MapLayer layer = children[ i ];
      if( layer.getInputListener() != null )
      {
        result = layer.getInputListener().onKeyPress( x, y );
      }
    }

    if( result )
    {
      canvas.repaint();
    }

    return result;
  }

  public final void onDrag( int x, int y )
  {
    this.x = x;
    this.y = y;
    
    // A press alone starts no repeat; the first drag does. During a repeat, a drag only updates
    // the point.
    if( pendingTask == null )
    {
      run();
    }
  }

  public final boolean onRelease( int x, int y )
  {
    cancelPending();
    this.x = x;
    this.y = y;

    boolean result = false;
    MapLayer[] children = layers.toArray();
    for( int i = 0; i < children.length && !result; i++ )
    {
      MapLayer layer = children[ i ];
      if( layer.getInputListener() != null )
      {
        result = layer.getInputListener().onKeyRelease( x, y );
      }
    }

    if( result )
    {
      canvas.repaint();
    }

    return result;
  }
}
