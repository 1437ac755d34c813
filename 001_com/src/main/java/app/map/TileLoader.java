/*
 * Coordinates a stack of tile requests and a fixed set of LoaderThread workers that share one
 * cache. addRequest does not notify, so workers waiting on the stack's monitor resume only when
 * wakeWorkers notifies them. Each worker takes its next request through pollRequest.
 */
package app.map;

import com.nokia.maps.service.Utils;

import java.util.Stack;

public final class TileLoader {
   final Stack queue;
   final MapListener listener;
   boolean waiting;
   /**
    * This field is static, so constructing a new loader shuts down the previous loader's workers
    * before starting its own.
    */
   static LoaderThread[] workers;
   TileCacheFacade store;

   public TileLoader(MapListener listener, int cacheSize, int workerCount) {
      this.listener = listener;
      this.waiting = false;
      boolean largeCache = Utils.hasFreeMemoryInfo();
      // The first cache argument is 16 times cacheSize when free-memory info is available,
      // otherwise 6 times; a cacheSize of 10 gives 160 or 60.
      this.store = new TileCacheFacade((largeCache?16:6) * cacheSize, cacheSize);
      this.queue = new Stack();
      if(workers != null) {
         for(int i = 0; i < workers.length; ++i) {
            workers[i].shutdown();
            workers[i] = null;
         }
      }

      workers = new LoaderThread[workerCount];

      for(int i = 0; i < workers.length; ++i) {
         workers[i] = new LoaderThread(this, this.store, i);
         workers[i].start();
      }

   }

   public final void wakeWorkers() {
      if(this.waiting) {
         this.queue.size();
         synchronized(this.queue) {
            this.queue.notifyAll();
         }
      }

   }

   final TileRequest pollRequest() {
      TileRequest[] pending;
      synchronized(this.queue) {
         pending = new TileRequest[this.queue.size()];
         this.queue.copyInto(pending);
      }

      TileRequest found = null;

      // Prefer a request whose tile is already cached.
      for(int i = 0; i < pending.length; ++i) {
         if(this.store.getTile(pending[i]) != null) {
            found = pending[i];
         }
      }

      synchronized(this.queue) {
         // This is re-checked under the lock because another worker may have taken the request in
         // the meantime; otherwise the most recently added request is popped.
         if(found != null && this.queue.contains(found)) {
            this.queue.removeElement(found);
         } else if(!this.queue.isEmpty()) {
            found = (TileRequest)this.queue.pop();
         } else {
            found = null;
         }

         return found;
      }
   }

   public final void addRequest(TileRequest request) {
      this.queue.size();
      synchronized(this.queue) {
         this.queue.addElement(request);
      }
   }
}
