/*
 * Shows the download total in the map's top-right corner: render scales the ByteCounter total into
 * a short number plus unit label, then draws it in white over a dark shadow offset by one pixel.
 */
package app.map;

import com.nokia.maps.service.ByteCounter;
import com.nokia.ui.AbstractWidget;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * An indicator in the right-hand corner of the map that displays how many
 * bytes have been downloaded.
 */
public final class DownloadIndicator extends AbstractWidget
{
  private static final String[] UNIT_LABELS = { "X", "KB", "MB", "GB", "TB" };

  public DownloadIndicator()
  {
    super( "DownloadIndicator", "1.0" );
  }

  public final void render( Graphics g )
  {
    long total = ByteCounter.getInstance().getTotal();
    double value = total;
    int unit = 0;

    // The loop runs at least once, so unit starts at 1: 1234567 bytes becomes 1.234567 with unit
    // 2, shown as 1.23MB.
    do
    {
      value /= 1000;
      unit++;
    }
    while( value > 1000 );

    String str = String.valueOf( value );
    // Three characters are kept when there is no point or it sits at index 3, so 123.456 gives
    // 123.
    int nsigfigs = 4;
    int ndec = str.indexOf( "." );
    if( -1 == ndec || ndec == 3 )
    {
      nsigfigs = 3;
    }
    if( str.length() > nsigfigs )
    {
      str = str.substring( 0, nsigfigs );
    }

    StringBuffer sb = new StringBuffer();
    sb.append( str );
    sb.append(  UNIT_LABELS[ unit ] );
    str = sb.toString();

    Font savedFont = g.getFont();
    g.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL ) );
    g.setColor( 0x124191 );
    g.drawString( str, owner.getWidth(), 1, Graphics.TOP | Graphics.RIGHT );
    g.setColor( 0xffffff );
    g.drawString( str, owner.getWidth() - 1, 0, Graphics.TOP | Graphics.RIGHT );
    g.setFont( savedFont );
  }
}
