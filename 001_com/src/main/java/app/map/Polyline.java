/*
 * Represents a map line as a list of vertices held in max-zoom pixel coordinates inside a
 * PathClipper. queryRect and drawSegments both rely on findFirstHit, which returns the index of
 * the first segment touching a rectangle widened by half the stroke, or Integer.MAX_VALUE for
 * none. It caches that answer per widened rectangle. drawSegments starts at that index, merges
 * vertices closer than 5 pixels at the current zoom, and fills each remaining segment as two
 * triangles plus joins to the previous segment. draw repeats this one world width to each side
 * when the clipper's flipped flag is set.
 */
package app.map;

import com.nokia.maps.service.GeoBounds;
import com.nokia.maps.service.GeoPoint;
import com.nokia.maps.service.TransitService;
import com.nokia.map.ScreenPoint;
import com.nokia.map.ZoomableLocation;
import java.util.Hashtable;
import java.util.Vector;

public final class Polyline extends StyledShape
  implements ZoomableLocation {
  private PathClipper points;
  private int strokeWidth;
  private Hashtable cache;

  // Construct the polyline from an array of coordinates
  public Polyline(GeoPoint[] pts, int strokeWidth, NodeVisitor mapView) {
    super(mapView);
    // Fewer than 2 or more than 32768 points throw before any state is built.
    if (pts.length < 2)
      throw new RuntimeException("Need at least two points for a line.");
    if (pts.length > 32768)
      throw new RuntimeException("Sorry too many points for a line.");
    this.strokeWidth = 3;
    this.cache = new Hashtable();

    PixelPoint[] pixels = new PixelPoint[pts.length];

    // The bounds are the union of one single-point box per vertex.
    GeoBounds bounds = new GeoBounds(pts[0]);
    for (int i = 1; i < pts.length; i++) bounds = bounds.union(new GeoBounds(pts[i]));
    this.bounds = bounds;
    
    this.points = new PathClipper(true);

    for (int k = 0; k < pixels.length; k++) {
      pixels[k] = new PixelPoint(pts[k]);
      this.points.addVertex(pixels[k]);
    }
    // The world width in max-zoom pixels is passed to wrapCoordinates, which uses the same scale
    // as the vertices.
    int worldSize = (1 << TiledViewport.maxZoom) * TiledViewport.tileSize;
    this.points.wrapCoordinates(worldSize);
  }

  /**
   * Scales the window up to max-zoom pixels and adds the line when any segment touches it after
   * widening by the stroke.
   */
  public final void queryRect(Rect r, Vector result, int zoom) {
    PixelPoint pa = new PixelPoint(r.left, r.top, zoom); 
    PixelPoint pb = new PixelPoint(r.right, r.bottom, zoom);
    Rect query = new Rect();
    query.left   = pa.getX(); query.top = pa.getY();
    query.right  = pb.getX(); query.bottom = pb.getY();    

    int zoomDelta = TiledViewport.maxZoom - zoom;
    if (findFirstHit(query, zoomDelta) != Integer.MAX_VALUE) {
      result.addElement(this);
    }
  }

  public final void draw(MapEngine engine, Vector adjacent) {
    int s = engine.getTileSizePixels();
    engine.setColor(this.getColor());
    drawSegments(engine, 0, engine.originX, engine.originY, engine.zoom);
    if (this.points.flipped) {
      // also draw the copies one world width to the left and right
      drawSegments(engine, -s, engine.originX, engine.originY, engine.zoom);
      drawSegments(engine,  s, engine.originX, engine.originY, engine.zoom);    
    }
    engine.commitShape();
  }

  /**
   * The view origin and tile size are at the engine's zoom. Vertices are shifted right by delta to
   * match that zoom, then offset by the origin and by dx for the wrapped copies. Drawing starts at
   * the first hit segment and runs to the last vertex.
   */
  private void drawSegments(MapEngine engine, int dx, int viewX, int viewY, int zoom) {
    if (this.points.points.size() <= 0) return;
    // shift between the stored coordinates and the engine's zoom level
    int delta = engine.maxZoom - zoom;
    Rect tileRect = new Rect();
    int size = engine.tileSize;
    // The visible tile is scaled into max-zoom pixels so it can be compared with the stored
    // vertices.
    tileRect.left = viewX << delta;
    tileRect.top  = viewY << delta;
    tileRect.right = (viewX + size) << delta;
    tileRect.bottom = (viewY + size) << delta;

    // Find the first hit
    int startIndex = findFirstHit(tileRect, delta);
    if (startIndex == Integer.MAX_VALUE) return;

    Rect clipRect = new Rect(0, 0, size, size);
    int[] joinPoint = null;
    int i = startIndex;
    while (i < this.points.points.size() - 1) {   
      ScreenPoint start = this.points.getVertex(i);
      int sx = start.getX();
      int sy = start.getY();

      // skip vertices that lie within 5 pixels of the segment start
      int ei = i;
      while (true) {
        ei++;
        if (ei >= this.points.points.size()) {
          ei = this.points.points.size() - 1;
          break;
        }
        int ex = this.points.getVertex(ei).getX();
        int ey = this.points.getVertex(ei).getY();
        long v = ((ex - sx) >> delta);
        long v2 = ((ey - sy) >> delta);
        long d = v * v + v2 * v2;
        // A squared distance of 25 is 5 pixels at the current zoom. When no later vertex is that
        // far, the segment ends at the last vertex, which ends the outer loop.
        if (d > 25L) {
          // segment end found
          break;
        }
      }
      i = ei;
      ScreenPoint end = this.points.getVertex(i);
      
      int px0 = (start.getX() >> delta) - viewX + dx;
      int py0 = (start.getY() >> delta) - viewY;
      int px1 = (end.getX() >> delta) - viewX + dx;
      int py1 = (end.getY() >> delta) - viewY;

      long tdx = px1 - px0;
      long tdy = py1 - py0;
      if (0 == tdy && tdx == tdy) {
        // zero-length segment, nothing to draw
      } else {
        // The offset (oriX, oriY) is perpendicular to the segment and strokeWidth long, rounded
        // half away from zero. For tdx = 3, tdy = 4 and width 3, scale is 0.6, nx = -2.4 and ny =
        // 1.8, which gives (-2, 2).
        double scale = strokeWidth / Math.sqrt(tdx * tdx + tdy * tdy);
        double nx = -scale * tdy;
        double ny = scale * tdx;
        int oriX = (int)(nx < 0.0 ? nx - 0.5 : nx + 0.5);
        int oriY = (int)(ny < 0.0 ? ny - 0.5 : ny + 0.5);

        // These two triangles together cover the quadrilateral whose corners are the start and end
        // points, each shifted by plus and minus the offset.
        engine.fillPolygon(clipRect,
                           px0 + oriX, py0 + oriY,
                           px0 - oriX, py0 - oriY,
                           px1 + oriX, py1 + oriY);
        engine.fillPolygon(clipRect,
                            px1 + oriX,   py1 + oriY,
                            px1 - oriX,   py1 - oriY,
                            px0 - oriX,   py0 - oriY);

        // The first drawn segment has no predecessor, so it only allocates the holder. Later
        // segments fill wedges between the previous end's offset corners and this start.
        if (joinPoint == null) {
          joinPoint = new int[4];
        } else {
          // fill the gap to the previous segment
          engine.fillPolygon(clipRect,
                            joinPoint[0] + joinPoint[1], joinPoint[2] + joinPoint[3],   
                            px0 + oriX, py0 + oriY, px0, py0);
          engine.fillPolygon(clipRect,
                            joinPoint[0] - joinPoint[1], joinPoint[2] - joinPoint[3],   
                            px0 - oriX, py0 - oriY, px0, py0);
        }
        // The end point and offset are saved as x, offset x, y, offset y for the next segment's
        // join.
        joinPoint[0] = px1;
        joinPoint[1] = oriX;
        joinPoint[2] = py1;
        joinPoint[3] = oriY;
      }
    }
  }

  /**
   * Scans the segments in order and returns the index of the first one that meets the rectangle
   * after widening. A bounding-box test comes first, then the endpoints, then the edges of
   * axis-aligned segments, then line-edge crossings.
   */
  private int findFirstHit(Rect tileRect, int delta) {
    Rect r = new Rect(tileRect);
    // The half-stroke margin is in zoom pixels and is shifted into max-zoom units. A width of 3
    // gives 2, which becomes 32 when delta is 4.
    int stroke = TransitService.round(this.strokeWidth / 2.0 + 0.5) << delta;
    int iend = this.points.points.size() - 1;
    r.left -= stroke;
    r.right += stroke;

    r.top -= stroke;
    r.bottom += stroke;

    Integer value = (Integer)this.cache.get(new RectKey(r));
    int start = (value != null) ? value.intValue() : -1;
    // A cached miss is stored as Integer.MAX_VALUE, which is also non-negative, so misses are
    // answered from the cache too.
    if (start >= 0) return start;

      start = Integer.MAX_VALUE;
      for (int i = 0; i < iend; i++) {
        ScreenPoint start0 = this.points.getVertex(i);
        ScreenPoint end0   = this.points.getVertex(i + 1);
        
        boolean hit = false;
        // The segment's box is tested against the rect before any exact test.
        int minY = Math.min(start0.getY(), end0.getY());
        if (minY <= r.bottom) {
          int maxY = Math.max(start0.getY(), end0.getY());
          if (maxY >= r.top) {
            int minX = Math.min(start0.getX(), end0.getX());
            if (minX <= r.right) { 
              int maxX = Math.max(start0.getX(), end0.getX());
              if (maxX >= r.left) {
                // Either endpoint inside the rectangle is a hit without any line arithmetic.
                if (r.contains(start0)) {
                  hit = true;
                } else if (r.contains(end0)) { 
                  hit = true;
                } else {
                  // When getX() is equal, a hit needs the top or bottom edge inside the segment's getY()
                  // range.
                  if (start0.getX() == end0.getX()) {
                    if (r.bottom >= minY && r.bottom <= maxY) {
                      hit = true;
                    } else if (r.top >= minY && r.top <= maxY) {
                      hit = true;
                    }
                  }
                
                  if (start0.getY() == end0.getY()) {
                    if (r.right >= minX && r.right <= maxX) {
                      hit = true;
                    } else if (r.left >= minX && r.left <= maxX) {
                      hit = true;
                    }
                  } else {
                    // intersect the segment's line with the rectangle's edges
                    float kx = (end0.getY() - start0.getY()) / (float)(end0.getX() - start0.getX());
                    float ks = start0.getY() - kx * start0.getX();
                    int yAtLeft = TransitService.round(r.left * kx + ks);
                    int yAtRight = TransitService.round(r.right * kx + ks);
                    int xAtBottom = TransitService.round((r.bottom - ks) / kx);
                    int xAtTop = TransitService.round((r.top - ks) / kx);

                    if (yAtLeft >= r.top && yAtLeft <= r.bottom) {
                      hit = true;
                    } else if (xAtTop >= r.left && xAtTop <= r.right) { 
                      hit = true;
                    } else if (yAtRight >= r.top && yAtRight <= r.bottom) {
                      hit = true;
                    } else if (xAtBottom >= r.left && xAtBottom <= r.right) {
                      hit = true;
                    }
                  }
                }
              }
            }
          }
        }
        if (hit) {
          start = i;
          break;
        }
      }
      // The key is the widened rectangle, matching the lookup above.
      this.cache.put(new RectKey(r), new Integer(start));
      
    return start;
  }
}
