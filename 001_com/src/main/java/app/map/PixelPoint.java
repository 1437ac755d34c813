package app.map;

import com.nokia.maps.service.a_2;
import com.nokia.maps.service.f;
import com.nokia.map.l;

/**
 * A point in pixels of the maxZoom world.
 */
public final class PixelPoint extends l {

  public PixelPoint(int px, int py) {
    super(px, py);
  }

  public PixelPoint(int px, int py, int zoom) {
    // Coordinates are stored at the resolution of the maximum zoom level
    int zoomDelta = TiledViewport.maxZoom - zoom;
    // maxZoom 20, zoom 15 and px 10 give 320.
    super.a(px << zoomDelta);
    super.b(py << zoomDelta);
  }

  public final int xAtZoom(int zoom) {
    int zoomDelta = TiledViewport.maxZoom - zoom;
    // Arithmetic shift, so negative values round toward minus infinity.
    return this.a() >> zoomDelta;
  }

  public final int yAtZoom(int zoom) {
    int zoomDelta = TiledViewport.maxZoom - zoom;
    return this.b() >> zoomDelta;
  }


  PixelPoint(f pos) {
    // Map into the range [0.0, 1.0] x [0.0, 1.0]
    double xFrac = (pos.b() / 180.0 + 1.0) / 2.0;
    double yFrac = (a_2.c(pos.a()) + 1.0) / 2.0;
    // Subtracting 1 maps longitude 180 to the last pixel rather than one past it.
    double mapSize = (1 << TiledViewport.maxZoom) * TiledViewport.tileSize - 1.0;
    this.a(a_2.a(xFrac * mapSize));
    this.b(a_2.a((1 - yFrac) * mapSize));
  }

  public final f toGeo() {
    // This divides by the full size, not the size minus 1 that the f constructor uses.
    double mapSize = (1 << TiledViewport.maxZoom) * TiledViewport.tileSize;
    // The shift is 0 here, so this is the raw stored value.
    double xFrac = xAtZoom(TiledViewport.maxZoom) / mapSize;
    double yFrac = 1 - (yAtZoom(TiledViewport.maxZoom) / mapSize);
    double x = xFrac * 2 - 1;
    double y = yFrac * 2 - 1;
    
    return new f(a_2.d(y),
                 x * 180,
                 Float.NaN);
  }
    
}
