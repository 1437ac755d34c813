package app.map;

import com.nokia.ui.AbstractWidget;
import com.nokia.map.MapViewport;
import javax.microedition.lcdui.Graphics;

/**
 * A cursor graphic drawn in the middle of the map.
 */ 
public final class CrosshairCursor extends AbstractWidget
{
  private int cursorX;
  private int cursorY;

  public CrosshairCursor()
  {
    super( "DefaultCursor", "1.0" );
  }

  /**
   * Subtracting 3, half the 6-pixel marker, centres it on the halved width and height.
   */
  public final void attach( MapViewport viewport )
  {
    super.attach( viewport );
    // Place the cursor in the middle of the map.
    cursorX = ( viewport.getWidth() / 2 ) - 6/2;
    cursorY = ( viewport.getHeight() / 2 ) - 6/2;
  }

  public final void render( Graphics g )
  {
    g.setColor( 0 );
    // Round it off a bit
    int arc = 6; 
    g.drawRoundRect( cursorX, cursorY, arc, arc, arc, arc );
    // The outer ring extends 2 pixels on each side. An arc equal to the size draws a circle.
    g.drawRoundRect( cursorX - 2, cursorY - 2, arc + 4, arc + 4, arc + 4, arc + 4 );
  }
}
