package app.map;

import com.nokia.map.ScreenPoint;
import com.nokia.map.InputListener;
import com.nokia.ui.AbstractWidget;
import javax.microedition.lcdui.Canvas;

/**
 * A map behaviour that zooms and pans the map in response to keys.
 */
public final class MapBehavior extends AbstractWidget implements InputListener
{
  public MapBehavior()
  {
    super( "MapBehavior", "1.0" );
  }

  public final InputListener getInputListener() { return this; }
  public boolean onPointerDrag( int x, int y ) { return false; }
  public boolean onPointerPress( int x, int y ) { return false; }
  public boolean onPointerRelease( int x, int y ) { return false; }

  public boolean onKeyRelease( int keyCode, int gameAction )
  {
    // Repeat count -1 reports a key as recognised without changing the map. Zoom is tried first,
    // so star and pound never pan.
    boolean result = zoomByKey( keyCode, -1 );
    if( !result )
    {
      result = panByKey( gameAction, -1 );
    }

    return result;
  }

  public boolean onKeyPress( int keyCode, int gameAction )
  {
    boolean result = zoomByKey( keyCode, 0 );
    if( !result )
    {
      result = panByKey( gameAction, 0 );
    }
    return result;
  }

  public boolean onKeyRepeat( int keyCode, int gameAction, int repeatCount )
  {
    boolean result = zoomByKey( keyCode, repeatCount );
    if( !result )
    {
      result = panByKey( gameAction, repeatCount );
    }
    return result;
  }

  private synchronized boolean panByKey( int gameAction, int repeatCount )
  {
    // The step grows with the repeat count and is capped at the view width / 32. With width 240
    // the cap is 7, so repeat 10 moves 7.
    int distance = 1 + repeatCount;
    int edge = owner.getWidth() / 32;
    // When the width is below 32 the cap is 0, so recognised keys move nothing.
    if( distance > edge )
    {
      distance = edge;
    }
    boolean result = false;
    ScreenPoint origin = new ScreenPoint( 0, 0 );
    ScreenPoint delta = null;

    switch( gameAction )
    {
    case Canvas.UP:
      delta = new ScreenPoint( 0, -distance );
      result = true;
      break;
    case Canvas.DOWN:
      delta = new ScreenPoint( 0, distance );
      result = true;
      break;
    case Canvas.LEFT:
      delta = new ScreenPoint( -distance, 0 );
      result = true;
      break;
    case Canvas.RIGHT:
      delta = new ScreenPoint( distance, 0 );
      result = true;
      break;
    }

    if( result && repeatCount >= 0 )
    {
      owner.pan( origin, delta );
    }

    return result;
  }

  private boolean zoomByKey( int keyCode, int repeatCount )
  {
    boolean result = false;
    // Repeat counts of 0 and -1 both step by 1.
    int factor = repeatCount > 0 ? repeatCount : 1;
    double level = owner.getZoomLevel();

    if( keyCode == Canvas.KEY_STAR )
    {
      double max = owner.getMaxZoom();
      // Clamped at the maximum zoom: level 3, max 5 and repeat 4 give 5.
      level = ( level + factor > max ) ? max : level + factor;
      result = true;
    }
    else if( keyCode == Canvas.KEY_POUND )
    {
      // The level never goes below 0.
      level = ( level - factor < 0 ) ? 0 : level - factor;
      result = true;
    }

    if( result && repeatCount >= 0 )
    {
      owner.zoomAt( level, 0, 0 );
    }

    return result;
  }
}
