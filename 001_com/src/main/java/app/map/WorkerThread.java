/*
 * Runs doWork repeatedly at minimum priority until running is cleared. An InterruptedException
 * just starts the next round. Other errors go to handleError, which by default stops the loop, and
 * onFinish runs after every round.
 */
package app.map;

public abstract class WorkerThread extends Thread {
    boolean running; 
    
    protected abstract void doWork() throws java.io.IOException, InterruptedException;
    protected abstract void onFinish();
    
    protected void handleError(Throwable err) {
        shutdown(); 
    }
    public void run() {
        
        setPriority(Thread.MIN_PRIORITY);
        
        running = true; 
        
        while (running) {
            try { 
                doWork(); 
            } catch (java.lang.InterruptedException e) { 
            } catch (Throwable e) {
                handleError(e);
            } finally {
                onFinish();
            }
        }     
    }
    
    protected void shutdown() {
        running = false; 
    }
}
