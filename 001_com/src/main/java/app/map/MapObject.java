/*
 * Base for map shapes. It holds the map visitor and a geographic bounds box that subclasses fill
 * in, and it declares drawing and rectangle queries. Visibility starts true, and getZoom always
 * returns 0.
 */
package app.map;

import com.nokia.map.Locatable;
import com.nokia.map.LocationSink;
import com.nokia.maps.service.GeoBounds;

import java.util.Vector;

public abstract class MapObject implements Locatable {
  public NodeVisitor map;
  private boolean visible;
  public GeoBounds bounds;
  public LocationSink listener;

  public MapObject(NodeVisitor visitor) {
    this.map = visitor;
    visible = true;
    bounds = null;
  }

  public abstract void draw(MapEngine engine, Vector adjacent);
  public abstract void queryRect(Rect r, Vector visible, int zoom);
  public final boolean isVisible() { return visible; }

  public final int getZoom() { return 0; }
  public final GeoBounds getPosition() { return this.bounds; }
}
