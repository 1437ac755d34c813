/*
 * Renders tiles from in-memory map objects instead of downloaded data. For each tile it sets up a
 * drawing surface at the tile's pixel origin, queries the NodeContainer for objects in the tile's
 * square, and draws them in two passes. Its cache expiry of -1 means LoaderThread never caches its
 * output, and getTileData always returns null.
 */
package app.map;

import java.util.Enumeration;
import java.util.Vector;

import com.nokia.map.TileProvider;

import javax.microedition.lcdui.Image;

public final class TileRenderer extends TileProvider {
   private final NodeContainer source;
   private final int maxZoom;
   private long lastYield;

   public TileRenderer(NodeContainer source, int tileSize, int maxZoom) {
      super(tileSize, -1L);
      this.source = source;
      this.maxZoom = maxZoom;
   }

   /**
    * Calls Thread.yield only when more than 4 ms have passed since the last yield, then restarts
    * that interval.
    */
   private void yieldIfNeeded() {
      long now = System.currentTimeMillis();
      if(this.lastYield + 4L < now) {
         this.lastYield = now;
         Thread.yield();
      }

   }

   public final String getProviderName() {
      return "MapObjectProvider";
   }

   public final byte[] getTileData(int zoom, int x, int y) {
      return null;
   }

   public final Image decodeTile(byte[] data) {
      throw new RuntimeException("No longer used.");
   }

   public final Image renderTile(TileEntry tile, Image target) {
      RenderFacade.getInstance();
      MapEngine canvas;
      (canvas = RenderFacade.createDelegate()).setSize(this.getTileSize(), this.getTileSize());
      canvas.tileSize = this.getTileSize();
      canvas.maxZoom = this.maxZoom;
      int zoom = tile.zoom;
      int size = this.getTileSize();
      // Tile coordinates times tile size give the pixel origin; tile (3, 5) at size 256 starts at
      // (768, 1280).
      int left = tile.x * size;
      int top = tile.y * size;
      canvas.zoom = zoom;
      canvas.setTileInfo(left, top, zoom);
      Rect bounds = new Rect(left, top, left + size, top + size);
      // Skip yielding during the first few milliseconds of rendering.
      this.lastYield = System.currentTimeMillis() + 4L + 1L;
      // With lastYield set 5 ms ahead, the first yield comes only after more than 9 ms.
      this.yieldIfNeeded();
      Vector found = new Vector();

      synchronized(this.source) {
         this.source.queryRect(bounds, found, zoom);
      }

      tile.objects = found;
      this.yieldIfNeeded();
      if(!found.isEmpty()) {
         Vector deferred = new Vector();

         Enumeration elements = found.elements();
         while(elements.hasMoreElements()) {
            MapObject object = (MapObject)elements.nextElement();
            this.yieldIfNeeded();
            object.draw(canvas, deferred);
         }

         // Objects put into deferred during the first pass are drawn after all first-pass objects,
         // this time with no deferral list.
         if(!deferred.isEmpty()) {
            Enumeration deferredElements = deferred.elements();
            while(deferredElements.hasMoreElements()) {
               MapObject object = (MapObject)deferredElements.nextElement();
               this.yieldIfNeeded();
               object.draw(canvas, null);
            }
         }

         return canvas.drawBufferOnto(target);
      }

      return target;
   }
}
