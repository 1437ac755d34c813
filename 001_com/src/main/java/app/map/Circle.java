/*
 * Represents a filled circle as a geographic box that is drawn as an ellipse filling it. The
 * constructor builds the box once from the center and radius. queryRect and draw turn its corners
 * into pixels through PixelPoint, which keeps them at the maximum zoom level and shifts them down
 * to the zoom in use. queryRect adds the circle to the result when the query window overlaps the
 * box or the window's center lies within the radius. draw also handles a box that crosses the
 * world's horizontal wrap.
 */
package app.map;

import com.nokia.maps.service.GeoBounds;
import com.nokia.maps.service.GeoPoint;
import com.nokia.maps.service.TransitService;
import com.nokia.map.ZoomableLocation;
import java.util.Vector;

public final class Circle extends StyledShape
  implements ZoomableLocation {
  private GeoPoint center;
  private double radius;

  public Circle(double radius, GeoPoint center,
                NodeVisitor mapView) {
    super(mapView);
    this.center = center;
    this.radius = radius;
    
    // The points at bearings 0, 90, 180 and 270 from the center give the box edges: north the top
    // latitude, south the bottom, west and east the sides.
    GeoPoint north = TransitService.destination(this.center, this.radius,   0.0);
    GeoPoint east  = TransitService.destination(this.center, this.radius,  90.0);
    GeoPoint south = TransitService.destination(this.center, this.radius, 180.0);
    GeoPoint west  = TransitService.destination(this.center, this.radius, 270.0);

    // queryRect and draw read these bounds directly, so they are set here before either can run.
    this.bounds = new GeoBounds(
        new GeoPoint(north.getLatitude(), west.getLongitude(), Float.NaN),
        new GeoPoint(south.getLatitude(), east.getLongitude(), Float.NaN));
  }

  public final void queryRect(Rect r, Vector result, int zoom) {
    // Both bounds corners are converted to max-zoom pixels: ca is the top-left corner, cb the
    // bottom-right one.
    PixelPoint ca = new PixelPoint(this.bounds.getNorthWest()); 
    PixelPoint cb = new PixelPoint(this.bounds.getSouthEast());
    Rect visibleRect = new Rect(ca.getX(), ca.getY(), cb.getX(), cb.getY());

    // The window arrives in pixels at the given zoom. Shifting left by maxZoom - zoom moves it
    // into the same max-zoom space as ca and cb, so at zoom 18 each value is multiplied by 4.
    PixelPoint pa = new PixelPoint(r.left, r.top, zoom); 
    PixelPoint pb = new PixelPoint(r.right, r.bottom, zoom);
    Rect query = new Rect();
    query.left   = pa.getX(); query.top = pa.getY();
    query.right  = pb.getX(); query.bottom = pb.getY();
    
    boolean contained = query.contains(visibleRect.left, visibleRect.top) &&
                        query.contains(visibleRect.right, visibleRect.bottom);
    // one rectangle has a corner inside the other
    boolean intersects = query.contains(visibleRect.left, visibleRect.top) ||
                         query.contains(visibleRect.right, visibleRect.bottom) ||
                         query.contains(visibleRect.left, visibleRect.right) ||
                         query.contains(visibleRect.right, visibleRect.top) ||
                         visibleRect.contains(query.left, query.top) ||
                         visibleRect.contains(query.right, query.bottom) ||
                         visibleRect.contains(query.left, query.bottom) ||
                         visibleRect.contains(query.right, query.top);

    if (!intersects && !contained) {
      // the circle may still cover the window: check the
      // distance to the window's center against the radius
      GeoPoint topLeft = new PixelPoint(query.left, query.top).toGeo();
      GeoPoint bottomRight = new PixelPoint(query.right, query.bottom).toGeo();
      GeoBounds window = new GeoBounds(topLeft, bottomRight);
      GeoPoint windowCenter = window.getCenter();
      double distance = TransitService.distance(this.center, windowCenter);

      // The negated test means a NaN distance also returns without adding the circle.
      if (!(distance <= this.radius)) return;
    }
    result.addElement(this);
  }

  public final void draw(MapEngine engine, Vector adjacent) {
    engine.setColor(this.getColor());
      
    PixelPoint pixel0 = new PixelPoint(this.bounds.getNorthWest());
    PixelPoint pixel1 = new PixelPoint(this.bounds.getSouthEast());
    int viewX = engine.originX;
    int viewY = engine.originY;

    int x0 = pixel0.xAtZoom(engine.zoom);
    int y0 = pixel0.yAtZoom(engine.zoom);
    int x1 = pixel1.xAtZoom(engine.zoom);
    int y1 = pixel1.yAtZoom(engine.zoom);
    int x = x0 - viewX;
    int y = y0 - viewY;
    int dw = x1 - x0;
    int w = dw;
    int h = y1 - y0;

    // A negative width means the east edge wrapped past the world edge. For x0 = 250 and x1 = 10,
    // dw is -240, and with a tile size of 256, w becomes 16.
    if (dw < 0) {
      w += engine.getTileSizePixels();
    }
    
    // draw a second copy when the shape wraps around the world's edge
    engine.fillArc(x, y, w, h);
    if (dw < 0)
      engine.fillArc(x - engine.getTileSizePixels(), y, w, h);

    engine.commitShape();
  }
}
