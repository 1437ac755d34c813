package app.map;

import java.util.TimerTask;

/**
 * A cancellable timer task is a timer task that can be cancelled while it is waiting its timeout.
 */
public class CancellableTask extends TimerTask
{
  private Runnable task;

  public CancellableTask( Runnable r )
  {
    this.task = r;
  }
  
  /** 
   * Run the timer task if it is enabled. Once invoked, the task cannot be run again. 
   */
  public synchronized void run()
  {
    if( null != task )
    {
      task.run();
    }
    // Clearing the task makes any later run do nothing.
    task = null;
  }

  /** 
   * Cancel the task if it has not yet run. Cancellation does not affect a running
   * task. 
   */
  public synchronized boolean cancel()
  {
    // Both methods are synchronized, so cancel waits for a running task to finish.
    if( null != task )
    {
      task = null;
      return super.cancel();
    }
    // True once the task has already run or been cancelled.
    return true;
  }
}
