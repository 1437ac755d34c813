package app.map;

import java.util.Timer;

/**
 * Implements a scheduler that executes timer tasks.
 */
public final class TaskScheduler
{
  private Timer timer = new Timer();

  /** Schedule the given runnable to execute after timeout ms. */
  public final CancellableTask schedule( Runnable runnable, long timeout )
  {
    ScheduledRunnable scheduledRunnable = null;
    try 
    { 
      scheduledRunnable = new ScheduledRunnable( runnable );
      timer.schedule( scheduledRunnable, timeout ); 
    }
    catch( IllegalStateException e ) 
    {  
      // The timer has been cancelled; ignore it.
    }
    // Returns null when the timer is already cancelled; callers must allow for that.
    return scheduledRunnable;
  }
}
