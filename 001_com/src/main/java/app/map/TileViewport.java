package app.map;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A viewport that wraps horizontally and collects
 * the tiles that are visible in it.
 */
public final class TileViewport extends TiledViewport {
  public TileViewport(int size) { super(size); }

  public final synchronized void scrollBy(int dx, int dy) {
    offsetX += dx;
    offsetY += dy;

    // The world repeats horizontally, so the offset wraps around.
    if (offsetX + viewWidth / 2 > worldSize) {
      // The shift is a whole world width, so the same ground stays under the view.
      offsetX -= worldSize;
    } else if (offsetX < -viewWidth / 2) {
      offsetX += worldSize;
    }
    // The base method takes dy back once the view's center row leaves the world vertically.
    super.scrollBy(dx, dy);
  }

  /**
   * Collects the visible tiles that intersect
   * the viewport.
   */
  public final void collectTiles(Vector result) {
    // The vector is reused, so old entries are dropped first.
    result.setSize(0);
    Rect tileRect = getVisibleRect();
    Rect viewportRect = getViewportRect();

    // index of the first visible tile
    int startX = tileRect.left / TiledViewport.tileSize;
    int startY = tileRect.top / TiledViewport.tileSize;
    // pixel offset into the first visible tile
    int tileOffsetX = tileRect.left % TiledViewport.tileSize;
    int tileOffsetY = tileRect.top % TiledViewport.tileSize;
    
    // Adding the offset into the first tile and 1 covers partial tiles at both ends. Width 240,
    // offset 100 and tile 256 give 2.
    int tilesPerWidth = (viewportRect.right - viewportRect.left + tileOffsetX) / TiledViewport.tileSize + 1;
    int tilesPerHeight = (viewportRect.bottom - viewportRect.top + tileOffsetY) / TiledViewport.tileSize + 1;

    int tilesPerMap = 1 << this.zoom;

    for (int yy = 0; yy < tilesPerHeight; yy++) {
      for (int x = 0; x < tilesPerWidth; x++) {
        // Rows outside the map are skipped, columns wrap around
        int xx = x + startX;
        // startX is never negative because getVisibleRect() keeps left at 0 or above.
        if (xx >= tilesPerMap) xx %= tilesPerMap;
        int y = yy + startY;
        if ((y < 0) || (y >= tilesPerMap)) continue;      
        // If the tile is already in the result set, then
        // increase the ref count for duplicates

        int refCount = 0;
        int zoom = this.zoom;
        int tileY = y;
        int tileX = xx;

        // A view wider than the world repeats a tile. refCount is how many earlier entries hold
        // the same tile, so the first copy gets 0.
        for (Enumeration e = result.elements(); e.hasMoreElements(); ) {
          TileEntry other = (TileEntry)e.nextElement();
          boolean sameTile = (other.x == tileX && 
                              other.y == tileY &&
                              other.zoom == zoom);
          if (sameTile)
            refCount++;
        }

        // Subtracting the offset starts the first tile left of or above the view edge.
        int screenX = x * TiledViewport.tileSize + viewportRect.left - tileOffsetX;
        int screenY = yy * TiledViewport.tileSize + viewportRect.top - tileOffsetY;
        TileEntry entry = new TileEntry(screenX, 
                                        screenY,
                                        xx, y, this.zoom, refCount);

        int centerX = screenX + TiledViewport.tileSize / 2;
        int centerY = screenY + TiledViewport.tileSize / 2;
        int viewCenterX = (viewportRect.right  - viewportRect.left) / 2;
        int viewCenterY = (viewportRect.bottom - viewportRect.top) / 2;
        // This holds the squared distance from the tile center to the view center. long keeps the
        // products from overflowing int: offsets 300 and 400 give 250000.
        entry.centerDistance = (long)(centerX - viewCenterX) * (centerX - viewCenterX) + 
                           (long)(centerY - viewCenterY) * (centerY - viewCenterY);

        result.addElement(entry);
      }
    }
  }
}
