/*
 * Runs a background loop that merges redraw and tile-update requests for one MapView. Callers set
 * flags under a private lock and notify it. The thread waits for either flag, pauses about 7 ms so
 * more requests can arrive, and then handles each flag that is set once.
 */
package app.map;

import com.nokia.maps.service.Utils;

public final class RedrawThread extends Thread {
   private final Object lock;
   private final MapView target;
   private boolean running;
   private boolean redrawPending;
   private boolean flushPending;
   private boolean fullRedraw;

   public RedrawThread(MapView target) {
      this.target = target;
      this.lock = new Object();
   }

   public final void requestFlush() {
      synchronized(this.lock) {
         this.flushPending = true;
         this.lock.notify();
      }
   }

   public final void requestRedraw(boolean full) {
      synchronized(this.lock) {
         if(full) {
            // Only a true value is stored, so a later partial request cannot downgrade a pending
            // full redraw before a pass consumes it.
            this.fullRedraw = full;
         }

         this.redrawPending = true;
         this.lock.notify();
      }
   }

   public final void quit() {
      synchronized(this.lock) {
         this.running = false;
         this.interrupt();
      }
   }

   public final void run() {
      this.running = true;
      Object sleeper = new Object();

      try {
         while(this.running) {
            synchronized(this.lock) {
               if(!this.flushPending && !this.redrawPending) {
                  this.lock.wait();
               }
            }

            Utils.waitQuietly(sleeper, 7L);
            boolean redraw;
            boolean full;
            synchronized(this.lock) {
               redraw = this.redrawPending;
               this.redrawPending = false;
               full = this.fullRedraw;
               this.fullRedraw = false;
            }

            // Each pass redraws before updating tiles, and clears both flags so repeated requests
            // collapse into one pass.
            if(redraw) {
               this.target.onVisibilityChanged(full);
            }

            boolean flush;
            synchronized(this.lock) {
               flush = this.flushPending;
               this.flushPending = false;
            }

            if(flush) {
               this.target.updateTiles();
            }
         }
      } catch (InterruptedException e) {
         return;
      } catch (Throwable t) {
         this.target.onError(t);
         return;
      }

   }
}
