package app.map;

import javax.microedition.lcdui.Image;

public final class TileUrlProvider extends com.nokia.a.d.k {
   private final String baseUrl;

   public TileUrlProvider(String baseUrl, int size) {
      // 86400000 ms equals 24 hours.
      super(size, 86400000L);
      this.baseUrl = baseUrl;
   }

   public final String a() {
      return this.baseUrl;
   }

   public final String b(int zoom, int x, int y) {
      // Segments go in the order zoom, x, y, size, then format; changing the order changes every
      // tile URL.
      com.nokia.a.c.g url = new UrlBuilder();
      url.b(this.baseUrl);
      int size = this.c();
      url.a(zoom);
      url.a(x);
      url.a(y);
      url.a(size);
      url.b("png8");
      return url.toString();
   }

   public final Image a(byte[] data) {
      // data must be non-null, as its length is read.
      return RenderFacade.getInstance().decodeImage(data, data.length);
   }
}
