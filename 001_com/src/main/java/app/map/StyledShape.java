package app.map;

public abstract class StyledShape extends MapObject {
  private int color;

  StyledShape(NodeVisitor visitor) {
    super(visitor);
    this.color = 0xFF000000;
  }

  /**
   * Sets the color of this shape and
   * notifies the map.
   */
  public final void setColor(int color) {
    // The field is set before the map is notified, so the visitor sees the new color.
    this.color = color;
    this.map.visit(this);
  }

  public final int getColor() { return color; }
}
