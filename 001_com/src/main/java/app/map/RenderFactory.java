package app.map;

/**
 * Every view, circle, polyline and container made here shares the one MapView engine.
 */
public final class RenderFactory extends com.nokia.a.d.g {
   private final MapView engine;

   public RenderFactory(int width, int height, int tileSize) {
      this.engine = new MapView(width, height, tileSize);
   }

   public final com.nokia.a.d.f a() {
      return this.engine;
   }

   public final com.nokia.a.d.c_2 a(double radius, com.nokia.a.a.f center) {
      return new Circle(radius, center, this.engine);
   }

   public final com.nokia.a.d.c_2 a(com.nokia.a.a.f[] points) {
      return new Polyline(points, 3, this.engine);
   }

   public final com.nokia.a.d.e b() {
      return new NodeContainer(this.engine);
   }
}
