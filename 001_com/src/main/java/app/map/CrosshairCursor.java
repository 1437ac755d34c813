package app.map;

import com.nokia.ui.a_2;
import com.nokia.map.f;
import javax.microedition.lcdui.Graphics;

/**
 * A cursor graphic drawn in the middle of the map.
 */ 
public final class CrosshairCursor extends a_2
{
  private int cursorX;
  private int cursorY;

  public CrosshairCursor()
  {
    super( "DefaultCursor", "1.0" );
  }

  /**
   * Subtracting 3, half the 6-pixel marker, centres it on the halved f() and g() values.
   */
  public final void a( f viewport )
  {
    super.a( viewport );
    // Place the cursor in the middle of the map.
    cursorX = ( viewport.f() / 2 ) - 6/2;
    cursorY = ( viewport.g() / 2 ) - 6/2;
  }

  public final void a( Graphics g )
  {
    g.setColor( 0 );
    // Round it off a bit
    int arc = 6; 
    g.drawRoundRect( cursorX, cursorY, arc, arc, arc, arc );
    // The outer ring extends 2 pixels on each side. An arc equal to the size draws a circle.
    g.drawRoundRect( cursorX - 2, cursorY - 2, arc + 4, arc + 4, arc + 4, arc + 4 );
  }
}
