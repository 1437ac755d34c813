package app.map;

import com.nokia.map.TileProvider;

public final class TileRequest {
   public TileProvider provider;
   public int x;
   public int y;
   public int zoom;

   /**
    * x and y hold tile indices, not pixels.
    */
   public TileRequest(TileProvider provider, int tileX, int tileY, int zoom) {
      this.provider = provider;
      this.x = tileX;
      this.y = tileY;
      this.zoom = zoom;
   }
}
