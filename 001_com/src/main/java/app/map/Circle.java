package app.map;

import com.nokia.maps.service.a_2;
import com.nokia.maps.service.e;
import com.nokia.maps.service.f;
import com.nokia.map.c_2;
import java.util.Vector;

public final class Circle extends StyledShape
  implements c_2 {
  private f center;
  private double radius;

  public Circle(double radius, f center,
                NodeVisitor mapView) {
    super(mapView);
    this.center = center;
    this.radius = radius;
    
    // The bounds take latitude from the north and south points and longitude from the west and
    // east points.
    f north = a_2.a(this.center, this.radius,   0.0);
    f east  = a_2.a(this.center, this.radius,  90.0);
    f south = a_2.a(this.center, this.radius, 180.0);
    f west  = a_2.a(this.center, this.radius, 270.0);

    this.bounds = new e(
        new f(north.a(), west.b(), Float.NaN),
        new f(south.a(), east.b(), Float.NaN));
  }

  public final void queryRect(Rect r, Vector result, int zoom) {
    // Both bounds corners are converted to max-zoom pixels; ca comes from b() and cb from a().
    PixelPoint ca = new PixelPoint(this.bounds.b()); 
    PixelPoint cb = new PixelPoint(this.bounds.a());
    Rect visibleRect = new Rect(ca.a(), ca.b(), cb.a(), cb.b());

    // The query rect is scaled from the given zoom to max-zoom pixels so both rects share one
    // space. With maxZoom 20 and zoom 18, x 100 becomes 400.
    PixelPoint pa = new PixelPoint(r.left, r.top, zoom); 
    PixelPoint pb = new PixelPoint(r.right, r.bottom, zoom);
    Rect r2 = new Rect();
    r2.left   = pa.a(); r2.top = pa.b();
    r2.right  = pb.a(); r2.bottom = pb.b();
    
    // True only when both corners of the circle's box lie inside the query rect.
    boolean contained = r2.contains(visibleRect.left, visibleRect.top) &&
                        r2.contains(visibleRect.right, visibleRect.bottom);
    // one rectangle has a corner inside the other
    boolean intersects = r2.contains(visibleRect.left, visibleRect.top) ||
                         r2.contains(visibleRect.right, visibleRect.bottom) ||
                         r2.contains(visibleRect.left, visibleRect.right) ||
                         r2.contains(visibleRect.right, visibleRect.top) ||
                         visibleRect.contains(r2.left, r2.top) ||
                         visibleRect.contains(r2.right, r2.bottom) ||
                         visibleRect.contains(r2.left, r2.bottom) ||
                         visibleRect.contains(r2.right, r2.top);

    if (!intersects && !contained) {
      // the circle may still cover the window: check the
      // distance to the window's center against the radius
      f a2 = new PixelPoint(r2.left, r2.top).toGeo();
      f b2 = new PixelPoint(r2.right, r2.bottom).toGeo();
      e window = new e(a2, b2);
      f windowCenter = window.c();
      double distance = a_2.a(this.center, windowCenter);

      // This form also rejects a NaN distance.
      if (!(distance <= this.radius)) return;
    }
    result.addElement(this);
  }

  public final void draw(MapEngine engine, Vector adjacent) {
    engine.setZoomLevel(this.c());
      
    PixelPoint pixel0 = new PixelPoint(this.bounds.b());
    PixelPoint pixel1 = new PixelPoint(this.bounds.a());
    int viewX = engine.tileX;
    int viewY = engine.tileY;

    // The stored max-zoom pixels are reduced to the engine's zoom level.
    int x0 = pixel0.xAtZoom(engine.zoom);
    int y0 = pixel0.yAtZoom(engine.zoom);
    int x1 = pixel1.xAtZoom(engine.zoom);
    int y1 = pixel1.yAtZoom(engine.zoom);
    // The position is made relative to the engine's tile origin.
    int x = x0 - viewX;
    int y = y0 - viewY;
    int dw = x1 - x0;
    int w = dw;
    int h = y1 - y0;

    // A negative width means the box crosses the world's right edge.
    if (dw < 0) {
      w += engine.getTileSizePixels();
    }
    
    // draw a second copy when the shape wraps around the world's edge
    engine.fillRect(x, y, w, h);
    if (dw < 0)
      engine.fillRect(x - engine.getTileSizePixels(), y, w, h);

    engine.invalidate();
  }
}
