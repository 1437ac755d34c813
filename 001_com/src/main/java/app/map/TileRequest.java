package app.map;

public final class TileRequest {
   public com.nokia.a.d.j provider;
   public int x;
   public int y;
   public int zoom;

   /**
    * x and y hold tile indices, not pixels.
    */
   public TileRequest(com.nokia.a.d.j provider, int tileX, int tileY, int zoom) {
      this.provider = provider;
      this.x = tileX;
      this.y = tileY;
      this.zoom = zoom;
   }
}
