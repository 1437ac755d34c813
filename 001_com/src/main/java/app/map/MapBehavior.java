package app.map;

import com.nokia.map.l;
import javax.microedition.lcdui.Canvas;

/**
 * A map behaviour that zooms and pans the map in response to keys.
 */
public final class MapBehavior extends com.nokia.a.b.a_2 implements com.nokia.a.d.a_2
{
  public MapBehavior()
  {
    super( "MapBehavior", "1.0" );
  }

  public final com.nokia.a.d.a_2 a() { return this; }
  public boolean c( int x, int y ) { return false; }
  public boolean d( int x, int y ) { return false; }
  public boolean e( int x, int y ) { return false; }

  public boolean a( int keyCode, int gameAction )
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

  public boolean b( int keyCode, int gameAction )
  {
    boolean result = zoomByKey( keyCode, 0 );
    if( !result )
    {
      result = panByKey( gameAction, 0 );
    }
    return result;
  }

  public boolean a( int keyCode, int gameAction, int repeatCount )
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
    // The step grows with the repeat count and is capped at a.f() / 32. With a.f() 240 the cap is
    // 7, so repeat 10 moves 7.
    int distance = 1 + repeatCount;
    int edge = a.f() / 32;
    // When a.f() is below 32 the cap is 0, so recognised keys move nothing.
    if( distance > edge )
    {
      distance = edge;
    }
    boolean result = false;
    l origin = new l( 0, 0 );
    l delta = null;

    switch( gameAction )
    {
    case Canvas.UP:
      delta = new l( 0, -distance );
      result = true;
      break;
    case Canvas.DOWN:
      delta = new l( 0, distance );
      result = true;
      break;
    case Canvas.LEFT:
      delta = new l( -distance, 0 );
      result = true;
      break;
    case Canvas.RIGHT:
      delta = new l( distance, 0 );
      result = true;
      break;
    }

    if( result && repeatCount >= 0 )
    {
      a.a( origin, delta );
    }

    return result;
  }

  private boolean zoomByKey( int keyCode, int repeatCount )
  {
    boolean result = false;
    // Repeat counts of 0 and -1 both step by 1.
    int factor = repeatCount > 0 ? repeatCount : 1;
    double level = a.a();

    if( keyCode == Canvas.KEY_STAR )
    {
      double max = a.e();
      // Clamped at a.e(): level 3, max 5 and repeat 4 give 5.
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
      a.a( level, 0, 0 );
    }

    return result;
  }
}
