package app.map;

import com.nokia.maps.service.GeoPoint;
import com.nokia.maps.service.TransitService;
import com.nokia.map.ScreenPoint;

/**
 * A point in pixels of the maxZoom world.
 */
public final class PixelPoint extends ScreenPoint {

  public PixelPoint(int px, int py) {
    super(px, py);
  }

  public PixelPoint(int px, int py, int zoom) {
    // Coordinates are stored at the resolution of the maximum zoom level
    int zoomDelta = TiledViewport.maxZoom - zoom;
    // maxZoom 20, zoom 15 and px 10 give 320.
    super.setX(px << zoomDelta);
    super.setY(py << zoomDelta);
  }

  public final int xAtZoom(int zoom) {
    int zoomDelta = TiledViewport.maxZoom - zoom;
    // Arithmetic shift, so negative values round toward minus infinity.
    return this.getX() >> zoomDelta;
  }

  public final int yAtZoom(int zoom) {
    int zoomDelta = TiledViewport.maxZoom - zoom;
    return this.getY() >> zoomDelta;
  }


  PixelPoint(GeoPoint pos) {
    // Map into the range [0.0, 1.0] x [0.0, 1.0]
    double xFrac = (pos.getLongitude() / 180.0 + 1.0) / 2.0;
    double yFrac = (TransitService.mercatorY(pos.getLatitude()) + 1.0) / 2.0;
    // Subtracting 1 maps longitude 180 to the last pixel rather than one past it.
    double mapSize = (1 << TiledViewport.maxZoom) * TiledViewport.tileSize - 1.0;
    this.setX(TransitService.round(xFrac * mapSize));
    this.setY(TransitService.round((1 - yFrac) * mapSize));
  }

  public final GeoPoint toGeo() {
    // This divides by the full size, not the size minus 1 that the GeoPoint constructor uses.
    double mapSize = (1 << TiledViewport.maxZoom) * TiledViewport.tileSize;
    // The shift is 0 here, so this is the raw stored value.
    double xFrac = xAtZoom(TiledViewport.maxZoom) / mapSize;
    double yFrac = 1 - (yAtZoom(TiledViewport.maxZoom) / mapSize);
    double x = xFrac * 2 - 1;
    double y = yFrac * 2 - 1;
    
    return new GeoPoint(TransitService.inverseMercatorY(y),
                 x * 180,
                 Float.NaN);
  }
    
}
