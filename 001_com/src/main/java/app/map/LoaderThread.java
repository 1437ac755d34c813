/*
 * Runs one tile-loading worker for a TileLoader. It takes requests from the loader's shared queue
 * and serves each from the tile cache when the provider allows caching; otherwise it fetches the
 * data and stores it. Either way the bytes go to the listener. The queue's monitor is both the
 * lock and the place where workers wait. Interrupt exceptions are swallowed and the loop re-checks
 * running, so an interrupt ends the thread only after shutdown has cleared that flag.
 */
package app.map;

import com.nokia.maps.service.TransitService;
import com.nokia.maps.service.Utils;

import java.io.IOException;
import java.io.InterruptedIOException;

final class LoaderThread extends Thread {
   private TileLoader owner;
   private final TileCacheFacade store;
   /**
    * Position in the worker array; worker 0 keeps loading even when memory is low.
    */
   private final int index;
   private boolean running;

   LoaderThread(TileLoader owner, TileCacheFacade store, int index) {
      this.owner = owner;
      this.store = store;
      this.index = index;
      this.running = true;
   }

   public final void shutdown() {
      this.running = false;
      this.interrupt();
   }

   /**
    * Empties the pending queue and reports the error at most once per waiting period, because
    * waiting is cleared before the callback runs.
    */
   private void handleError(Throwable error) {
      TileLoader loader = this.owner;
      loader.queue.setSize(0);
      if(loader.waiting) {
         loader.waiting = false;
         loader.listener.onError(error);
      }

   }

   public final void run() {
      while(this.running) {
         try {
            TileRequest request = null;

            do {
               synchronized(this.owner.queue) {
                  if(this.owner.queue.isEmpty()) {
                     // This is a single check, not a loop: after any wake-up the poll below may
                     // still find nothing, and the outer do loop then waits again.
                     this.owner.queue.wait();
                  }
               }

               // Only the first worker keeps loading while free memory is low.
               if(this.index == 0 || Utils.getFreeMemory() > 1048576L) {
                  TileRequest polled = null;
                  if(!this.owner.queue.isEmpty()) {
                     polled = this.owner.pollRequest();
                  }

                  request = polled;
               } else {
                  // Every worker except 0 pauses for 5000 ms when free memory is at or below
                  // 1048576 bytes, after notifying the other workers.
                  this.owner.wakeWorkers();
                  Thread.sleep(5000L);
               }
            } while(request == null);

            // A provider with a non-positive expiry is never cached and is always fetched.
            boolean cacheable = request.provider.getCacheExpiry() > 0L;
            byte[] data = null;
            if(cacheable) {
               data = this.store.getTile(request);
            }

            if(data == null) {
               data = request.provider.getTileData(request.zoom, request.x, request.y);
               if(cacheable) {
                  try {
                     long expiry = request.provider.getCacheExpiry();
                     // The entry expires that many ms after the fetch, e.g. 86400000 gives one day
                     // later.
                     long expires = System.currentTimeMillis() + expiry;
                     CacheEntry entry;
                     (entry = new CacheEntry(expires, TileCacheFacade.buildKey(request), request.zoom, request.x, request.y, data)).addUse();
                     this.store.table.makeRoom(false);
                     this.store.table.put(entry);
                  } catch (InterruptedException e) {
                  }
               }
            }

            this.owner.listener.onTileLoaded(request, data);
         } catch (InterruptedIOException e) {
         } catch (InterruptedException e) {
         } catch (IOException e) {
            TransitService.getInstance();
            this.handleError(e);
         } catch (Throwable t) {
            this.handleError(t);
         }
      }

   }

   final void interruptThread() {
      this.interrupt();
   }
}
