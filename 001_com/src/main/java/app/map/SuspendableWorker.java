package app.map;

/**
 * A suspendable worker has the ability to be woken up in response to certain
 * events.
 */
public final class SuspendableWorker extends WorkerThread
{
  /**
   * Set by wake under the lock and cleared by doWork when it starts the work.
   */
  private boolean pending;
  private boolean working;
  private Object lock = new Object();

  protected final void doWork() throws InterruptedException
  {
    if( pending )
    {
      pending = false;
      working = true;

      // Purge the root directory of the disk cache.
      DiskCache cache = null;
      final String resources = cache.getRootPath();
      cache.purgeDirectory( resources + '/', false );
      working = false;
    }

    // Note: This can be woken by an interruption.
    synchronized( lock )
    {
      // Checked under the lock, so a wake between this check and the wait cannot be missed. A
      // wake during the work skips notify because working is set. Pending stays true, so the
      // next call does the work again instead of waiting.
      if( !pending )
      {
        lock.wait();
      }
    }
  }

  protected final void onFinish()
  {
    // Just in case the work isn't finished
    working = false;
  }

  /** Stop working immediately. */
  public final void shutdown()
  {
    super.shutdown();
    wake( true );
  }

  /** 
   * Wake the worker and trigger it to run. This will let the thread
   * perform work.
   */
  public final void wake( boolean stopping )
  {
    synchronized( lock )
    {
      pending = true;
      if( stopping )
      {
        // Interrupting makes a blocked wait throw InterruptedException, which a notify would not.
        interrupt();
      }
      else if( !working )
      {
        lock.notify();
      }
    }
  }
}
