/*
 * A CancellableTask subclass that TaskScheduler creates for each scheduled runnable.
 */
package app.map;

final class ScheduledRunnable extends CancellableTask
{
  public ScheduledRunnable( Runnable r )
  {
    super( r );
  }
}
