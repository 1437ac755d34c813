package app.map;

import java.util.Vector;

/**
 * The visitor passed in is kept in map. bounds stays null until a subclass sets it. visible starts
 * true and nothing here changes it.
 */
public abstract class MapObject implements com.nokia.a.d.i {
  public NodeVisitor map;
  private boolean visible;
  public com.nokia.a.a.e bounds;
  public com.nokia.a.d.e listener;

  public MapObject(NodeVisitor visitor) {
    this.map = visitor;
    visible = true;
    bounds = null;
  }

  public abstract void draw(MapEngine engine, Vector adjacent);
  public abstract void queryRect(Rect r, Vector visible, int zoom);
  public final boolean d() { return visible; }

  /**
   * Always 0.
   */
  public final int b() { return 0; }
  public final com.nokia.a.a.e a() { return this.bounds; }
}
