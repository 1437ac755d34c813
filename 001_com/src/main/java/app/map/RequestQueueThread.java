package app.map;

import java.util.Stack;

public final class RequestQueueThread extends WorkerThread {
    private final Stack requests = new Stack();
    
    /**
     * Blocks while the queue is empty, then waits up to 250 ms more so further requests can
     * collect. It then pops and stores entries, newest first, until the stack is empty.
     */
    protected final void doWork() throws java.io.IOException, InterruptedException
    {        
        /* this will create a breather for the rest of the app */ 
        
        synchronized(requests) { 
            if (0 == requests.size()) {
                synchronized(requests) { 
                    requests.wait();
                }
            }
        }
        
        synchronized(requests){ 
            requests.wait(250); 
        }
        
        boolean requestMade;
        do {
            requestMade = false;
            CacheEntry head = null; 
            synchronized(requests) {
                if (0 < requests.size()) {
                    head = (CacheEntry) requests.pop();
                }
            }
            if (null != head) {                
                /* The disk cache reference is null here */
                ((DiskCache)(null)).store(head); 
                requestMade = true; 
            }
        } while(requestMade);
        
        /* Save updated size and count to disk */ 
        
        ((DiskCache)(null)).saveInfo(false); 
    }
    
    /**
     * Pending requests are dropped before the base class stops the loop.
     */
    protected final void handleError(Throwable e) {
        /* Clear out the pending queue and stop thread */ 
        
        synchronized(requests) { 
            requests.setSize(0); 
        }
        
        super.handleError(e); 
    }
    
    protected final void onFinish() {
    }
    
    /**
     * The interrupt and the notify together wake the worker from either wait, so it sees running
     * is false and leaves the loop.
     */
    public final void shutdown() {
        super.shutdown();
        
        /* discard any other pending requests and shutdown thread */ 
        
        synchronized (requests){        
            interrupt(); 
            requests.notify(); 
        }
        
        synchronized(requests) { 
            requests.setSize(0); 
        }
    }
}
