/*
 * Holds the view's position over a square, horizontally repeating world in pixels at the current
 * zoom. offsetX and offsetY are the world pixel at the view's top-left corner. The projection
 * methods convert between longitude, Mercator latitude and those pixels, and getVisibleRect and
 * getViewportRect derive the world and screen regions that are actually covered.
 */
package app.map;

import com.nokia.maps.service.GeoBounds;
import com.nokia.maps.service.GeoPoint;
import com.nokia.maps.service.TransitService;
import com.nokia.map.ScreenPoint;

public abstract class TiledViewport {
  /**
   * Static, so each new viewport resets the tile size and max zoom shared by every instance and by
   * PixelPoint.
   */
  public static int tileSize;
  public static int maxZoom;
  public int worldSize;
  public int offsetX;
  public int offsetY;
  public int viewWidth;
  public int viewHeight;
  public int zoom;

  public TiledViewport(int size) {
    maxZoom = 20;
    tileSize = size;
    zoom = 0;
    worldSize = tileSize * (1 << zoom);
  }

  public final void setViewSize(int w, int h) {
    viewWidth = w;
    viewHeight = h;
    // With zero offsets this centers the world in the view. For a world of 256 and a width of 320,
    // offsetX drops by 32 to -32.
    offsetX -= (viewWidth / 2) - (worldSize / 2);
    offsetY -= (viewHeight / 2) - (worldSize / 2);
  }

  public final ScreenPoint project(GeoPoint pos) {
    ScreenPoint pixel = new ScreenPoint(0, 0);
    // Map into the range [0.0, 1.0] x [0.0, 1.0]
    double xFrac = (pos.getLongitude() / 180.0 + 1.0) / 2.0;
    double yFrac = (TransitService.mercatorY(pos.getLatitude()) + 1.0) / 2.0;
    int mapSize = tileSize * (1 << zoom);
    pixel.setX(TransitService.round(xFrac * mapSize));
    pixel.setY(TransitService.round((1 - yFrac) * mapSize));
    pixel.setX(pixel.getX() - this.offsetX);
    pixel.setY(pixel.getY() - this.offsetY);
    return pixel;
  }

  public final GeoBounds getGeoBounds() {
    Rect rect = getVisibleRect();
    int viewWidth = rect.right - rect.left;
    // When the view is as wide as the world or reaches its right edge, the bounds span the full
    // world width.
    if (this.worldSize <= viewWidth || this.worldSize <= rect.right) {
      rect.right = this.worldSize;
      rect.left = 0;
    }
    return new GeoBounds(tileToGeo(rect.left, rect.top), tileToGeo(rect.right, rect.bottom));
  }

  public final GeoPoint screenToGeo(int px, int py) {
    // Java's % keeps the sign, so a negative remainder is moved back into [0, worldSize). y is
    // clamped instead, because only x wraps.
    int x = (px + this.offsetX) % this.worldSize;
    if (x < 0) x += this.worldSize;
    int y = Math.min(Math.max(0, py + this.offsetY), this.worldSize - 1);
    return tileToGeo(x, y);
  }
 
  private GeoPoint tileToGeo(int px, int py) {
    double x = (px / (double) this.worldSize) * 2 - 1;
    double y = (1 - py / (double) this.worldSize) * 2 - 1;
    return new GeoPoint(TransitService.inverseMercatorY(y),
                 x * 180,
                 Float.NaN);
  }


  public final synchronized void setCenter(GeoPoint gp) {
    double xFrac = (gp.getLongitude() / 180.0 + 1.0) / 2.0;
    double yFrac = (TransitService.mercatorY(gp.getLatitude()) + 1.0) / 2.0;
    double mapWidth = this.worldSize;
    double mapHeight = this.worldSize;
    double tileCenterX = mapWidth * xFrac;
    double tileCenterY = mapHeight * (1 - yFrac);
    this.offsetX = (int)tileCenterX - this.viewWidth / 2;
    this.offsetY = (int)tileCenterY - this.viewHeight / 2;
  }

  public synchronized void scrollBy(int dx, int dy) {
    // When the offset is beyond half a view past the top or bottom of the world, the vertical
    // scroll is undone.
    if (offsetY + viewHeight / 2 > worldSize) {
      offsetY -= dy;
      return;
    }
    if (offsetY < -viewHeight / 2) {
      offsetY -= dy;
      return;
    }
  }

  public final Rect getVisibleRect() {
    // left is wrapped into the world, while a negative top is clamped to 0.
    Rect clipRect = new Rect(this.offsetX % this.worldSize, this.offsetY % this.worldSize, 0, 0);
    if (clipRect.left < 0) clipRect.left += worldSize;
    if (clipRect.top  < 0) clipRect.top = 0;
    
    int w = viewWidth;
    int h = viewHeight;
    int size = this.worldSize;
    int y = clipRect.top;
    int x = clipRect.left;
    // A view crossing the world's right edge gets a right value smaller than left, which
    // Rect.contains treats as a wrapped range. For a world of 256, x = 200 and w = 100, right is
    // 44.
    if (x + w > size) {
      clipRect.right = w - (size - x);
    } else {
      clipRect.right = x + w;
    }
      
    if (y + h > size) {
      clipRect.bottom = size;
    } else {
      clipRect.bottom = y + h;
    }

    return clipRect;
  }

  /**
   * Returns a rectangle describing the
   * relation between the view dimensions
   * and world dimensions.
   */
  public final Rect getViewportRect() {
    Rect viewportRect = new Rect();
    viewportRect.right = viewWidth;
    viewportRect.bottom = viewHeight;
    // Above the world, the map starts offsetY pixels down the screen. Below it, bottom stops where
    // the world ends.
    if (this.offsetY < 0) {
      viewportRect.top = -this.offsetY;
    }
    if (this.worldSize - this.offsetY < this.viewHeight) {
      viewportRect.bottom = this.worldSize - this.offsetY;
    }
    return viewportRect;
  }
}
