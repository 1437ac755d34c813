package app.map;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Key is x, y, zoom and style; state -1 means no state set, and expireTime Long.MAX_VALUE means
 * the entry never expires.
 */
public final class TileEntry {
   int layer;
   int priority;
   public final int x;
   public final int y;
   public final int zoom;
   private final int style;
   public long expireTime;
   int state;
   boolean loaded;
   boolean pending;
   boolean invalid;
   Image image;
   Image oldImage;
   Vector objects;
   final Object lock = new Object();

   public TileEntry(int layer, int priority, int x, int y, int zoom, int style) {
      this.layer = layer;
      this.priority = priority;
      this.x = x;
      this.y = y;
      this.zoom = zoom;
      this.state = -1;
      this.style = style;
      this.loaded = false;
      this.expireTime = Long.MAX_VALUE;
   }

   public final void setImage(Image image, int state) {
      synchronized(this.lock) {
         this.image = image;
         this.setState(state);
      }
   }

   public final synchronized void setState(int state) {
      synchronized(this.lock) {
         this.state = state;
      }
   }

   /**
    * Moves the entry to its new screen position (layer, priority) and distance from the view
    * center (expireTime), as collected for the current view.
    */
   public final void setTargetInfo(int layer, int priority, long expireTime) {
      synchronized(this.lock) {
         this.layer = layer;
         this.priority = priority;
         this.expireTime = expireTime;
      }
   }

   /**
    * Marks an entry that has left the view, so its image is no longer taken as current.
    */
   public final void markInvalid() {
      synchronized(this.lock) {
         this.invalid = true;
      }
   }

   public final boolean sameKey(TileEntry other) {
      if(other.x != this.x) {
         return false;
      } else if(other.y != this.y) {
         return false;
      } else if(other.zoom != this.zoom) {
         return false;
      } else if(other.style != this.style) {
         return false;
      } else {
         return true;
      }
   }

   public final boolean matchesRequest(TileRequest request) {
      // Compares request.y with x, request.zoom with y and request.x with zoom, so callers must
      // pass a request built in that field order.
      if(request.y != this.x) {
         return false;
      } else if(request.zoom != this.y) {
         return false;
      } else if(request.x != this.zoom) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Returns false when already invalid and not loaded, so a second release does nothing. A
    * pending tile keeps its image in oldImage until reloaded.
    */
   public final boolean release() {
      synchronized(this.lock) {
         if(this.invalid && !this.loaded) {
            return false;
         } else {
            if(this.pending) {
               this.oldImage = this.image;
            }

            this.invalid = true;
            this.image = null;
            this.pending = false;
            this.objects = null;
            this.state = -1;
            this.loaded = false;
            return true;
         }
      }
   }

   /**
    * Only an entry that is not loaded, not pending and has a negative state is marked empty. It
    * then counts as loaded but invalid.
    */
   public final boolean markEmpty() {
      synchronized(this.lock) {
         boolean empty;
         if(this.loaded) {
            empty = false;
         } else if(this.pending) {
            empty = false;
         } else {
            empty = this.state < 0;
         }

         if(empty) {
            synchronized(this.lock) {
               this.state = -1;
               this.objects = null;
               this.loaded = true;
               this.pending = false;
               this.invalid = true;
            }
         }

         return empty;
      }
   }
}
