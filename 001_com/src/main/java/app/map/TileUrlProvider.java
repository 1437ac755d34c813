/*
 * Supplies PNG tiles addressed by URL and cached for one day (86400000 ms). getTileUrl appends
 * path segments in this order: base URL, zoom, x, y, tile size, then png8. Fetched bytes are
 * decoded through RenderFacade.
 */
package app.map;

import com.nokia.map.PngTileProvider;
import com.nokia.net.ServiceUrl;

import javax.microedition.lcdui.Image;

public final class TileUrlProvider extends PngTileProvider {
   private final String baseUrl;

   public TileUrlProvider(String baseUrl, int size) {
      super(size, 86400000L);
      this.baseUrl = baseUrl;
   }

   public final String getProviderName() {
      return this.baseUrl;
   }

   public final String getTileUrl(int zoom, int x, int y) {
      ServiceUrl url = new UrlBuilder();
      url.appendPath(this.baseUrl);
      int size = this.getTileSize();
      url.appendPathId(zoom);
      url.appendPathId(x);
      url.appendPathId(y);
      url.appendPathId(size);
      url.appendPath("png8");
      return url.toString();
   }

   public final Image decodeTile(byte[] data) {
      return RenderFacade.getInstance().decodeImage(data, data.length);
   }
}
