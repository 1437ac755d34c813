/*
 * Carries one tile fetch: the provider to use, the zoom level and the tile's x and y.
 */
package app.map;

import com.nokia.map.TileProvider;

public final class TileRequest {
   public TileProvider provider;
   public int zoom;
   public int x;
   public int y;

   public TileRequest(TileProvider provider, int zoom, int tileX, int tileY) {
      this.provider = provider;
      this.zoom = zoom;
      this.x = tileX;
      this.y = tileY;
   }
}
