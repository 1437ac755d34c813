package com.nokia.map;

import com.nokia.net.ContentDownloader;

import java.io.IOException;

/**
 * Provides PNG formatted image data.
 */
public abstract class PngTileProvider extends TileProvider {

    private static String mimeType = "image/png";

    /**
     * 86400000 ms = 24 × 60 × 60 × 1000.
     */
    public PngTileProvider(final int tileSize, final long cacheExpiryMillis) {
        // the given expiry is ignored; tiles expire after one day
        super(tileSize, 86400000L);
    }

    public abstract String getTileUrl(int zoom, int x, int y);

    /**
     * Uses a new ContentDownloader for every tile. The result is whatever download returns for the
     * getTileUrl address with "image/png".
     */
    public final byte[] getTileData(int zoom, int x, int y) throws IOException {
        ContentDownloader downloader = new ContentDownloader();
        return downloader.download(getTileUrl(zoom, x, y), mimeType);
    }
}
