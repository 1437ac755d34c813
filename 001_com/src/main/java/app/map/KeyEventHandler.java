package app.map;

import com.nokia.map.MapLayer;
import javax.microedition.lcdui.Canvas;

/**
 * Forwards press, repeat and release events to the behaviours of the map
 * layers. While an event is held it is repeated every 100 ms with an
 * increasing tick count.
 */
public final class KeyEventHandler implements Runnable
{
  private int keyCode = -1;
  private int gameAction = -1;
  private TaskScheduler taskTimer;
  private CancellableTask pendingTask;
  private Canvas canvas;
  private ChildList layers;
  /**
   * Reset to 0 by cancelPending, so the first repeat after a press or release sees 1.
   */
  private int tick = 0;

  public KeyEventHandler( Canvas canvas, TaskScheduler taskTimer, ChildList layers )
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
      if( layer.getInputListener() != null && layer.getInputListener().onKeyRepeat( keyCode, gameAction, tick ) )
      {
        canvas.repaint();
      }
    }

    // Reschedules itself until cancelPending. If schedule returns null the chain stops, and the
    // next repeat calls run directly.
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
  
  public final boolean onPress( int keyCode, int gameAction )
  {
    // Stops the repeat before storing the new key, so an old chain never reports it with a stale
    // tick.
    cancelPending();
    this.keyCode = keyCode;
    this.gameAction = gameAction;

    boolean result = false;
    MapLayer[] children = layers.toArray();
    // Later layers do not see the press once one returns true.
    for( int i = 0; i < children.length && !result; i++ )
    {
      MapLayer layer = children[ i ];
      if( layer.getInputListener() != null )
      {
        result = layer.getInputListener().onKeyPress( keyCode, gameAction );
      }
    }

    if( result )
    {
      canvas.repaint();
    }

    return result;
  }

  public final void onRepeat( int keyCode, int gameAction )
  {
    this.keyCode = keyCode;
    this.gameAction = gameAction;
    
    // A press alone starts no repeat; the first key repeat does. During a repeat, a key repeat
    // only updates the key.
    if( pendingTask == null )
    {
      run();
    }
  }

  public final boolean onRelease( int keyCode, int gameAction )
  {
    cancelPending();
    this.keyCode = keyCode;
    this.gameAction = gameAction;

    boolean result = false;
    MapLayer[] children = layers.toArray();
    for( int i = 0; i < children.length && !result; i++ )
    {
      MapLayer layer = children[ i ];
      if( layer.getInputListener() != null )
      {
        result = layer.getInputListener().onKeyRelease( keyCode, gameAction );
      }
    }

    if( result )
    {
      canvas.repaint();
    }

    return result;
  }
}
