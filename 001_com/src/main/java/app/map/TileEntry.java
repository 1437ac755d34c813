/*
 * Holds the state of one displayed map tile: its screen position, its image, its loading flags and
 * the map objects found on it. Each mutator takes the entry's lock, so loader, renderer and view
 * threads change the flags together. release and markEmpty move an entry between its loaded,
 * pending and invalid states.
 */
package app.map;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Key is x, y, zoom and duplicateIndex; state -1 means no state set, and centerDistance starts at
 * Long.MAX_VALUE until the collecting viewport sets it.
 */
public final class TileEntry {
   int screenX;
   int screenY;
   public final int x;
   public final int y;
   public final int zoom;
   /**
    * Tells apart entries that share x, y and zoom; sameKey compares it but matchesRequest does
    * not, so one request matches every such copy.
    */
   private final int duplicateIndex;
   public long centerDistance;
   int state;
   boolean loaded;
   boolean pending;
   boolean invalid;
   Image image;
   /**
    * Keeps the image that was current when a pending entry was released.
    */
   Image oldImage;
   Vector objects;
   final Object lock = new Object();

   public TileEntry(int screenX, int screenY, int x, int y, int zoom, int duplicateIndex) {
      this.screenX = screenX;
      this.screenY = screenY;
      this.x = x;
      this.y = y;
      this.zoom = zoom;
      this.state = -1;
      this.duplicateIndex = duplicateIndex;
      this.loaded = false;
      this.centerDistance = Long.MAX_VALUE;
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
    * Moves the entry to its new screen position (screenX, screenY) and distance from the view
    * center (centerDistance), as collected for the current view.
    */
   public final void setTargetInfo(int screenX, int screenY, long centerDistance) {
      synchronized(this.lock) {
         this.screenX = screenX;
         this.screenY = screenY;
         this.centerDistance = centerDistance;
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
      } else if(other.duplicateIndex != this.duplicateIndex) {
         return false;
      } else {
         return true;
      }
   }

   public final boolean matchesRequest(TileRequest request) {
      if(request.x != this.x) {
         return false;
      } else if(request.y != this.y) {
         return false;
      } else if(request.zoom != this.zoom) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Clears the entry and returns true, unless it is already invalid and not loaded, in which case
    * nothing changes and false is returned. If a load is pending, the current image is kept in
    * oldImage before being dropped.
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
    * An entry that is neither loaded nor pending and has no state set is marked loaded but invalid
    * with no objects, and true is returned; any other entry is left unchanged and false is
    * returned.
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
