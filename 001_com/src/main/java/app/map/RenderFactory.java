/*
 * Builds map objects that all share one MapView, created from the given resolution, width and
 * height. createView returns that same instance on every call, and the circles, polylines and
 * location sinks it creates are all bound to it.
 */
package app.map;

import com.nokia.map.LocationSink;
import com.nokia.map.MapFactory;
import com.nokia.map.MapViewport;
import com.nokia.map.ZoomableLocation;
import com.nokia.maps.service.GeoPoint;

public final class RenderFactory extends MapFactory {
   private final MapView engine;

   public RenderFactory(int resolution, int width, int height) {
      this.engine = new MapView(resolution, width, height);
   }

   public final MapViewport createView() {
      return this.engine;
   }

   public final ZoomableLocation createLocation(double radius, GeoPoint center) {
      return new Circle(radius, center, this.engine);
   }

   public final ZoomableLocation createLocationFromPath(GeoPoint[] points) {
      return new Polyline(points, 3, this.engine);
   }

   public final LocationSink createLocationSink() {
      return new NodeContainer(this.engine);
   }
}
