package com.nokia.map;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * TileProvider contains basic information about image caching and
 * specification. Only raw data is provided.
 */
public abstract class TileProvider {
    private final int tileSize;
    private final long cacheExpiryMillis;

    /**
     * Only 128 or 256 pixel tiles are accepted; any other size throws IllegalArgumentException.
     * cacheExpiryMillis is stored unchecked, so zero or negative values pass.
     */
    public TileProvider(int tileSize, long cacheExpiryMillis) {
        if ((128 != tileSize) &&
                (256 != tileSize)) {
            throw new IllegalArgumentException(
                    "Providers can only provide 128x128 or 256x256" +
                    " pixel tiles " + tileSize + " isn't valid.");
        }

        this.tileSize = tileSize;
        this.cacheExpiryMillis = cacheExpiryMillis;
    }

    /**
     * Returns a string describing the provider.
     */
    public abstract String getProviderName();

    /**
     * Returns raw data to be decoded by the client.
     */
    public abstract byte[] getTileData(int zoom, int x, int y) throws IOException;

    public abstract Image decodeTile(byte[] data);

    /**
     * expiry (ms)
     */
    public final long getCacheExpiry() {
        // Value in milliseconds as given to the constructor.
        return cacheExpiryMillis;
    }

    /**
     * tile size supported (pixels)
     */
    public final int getTileSize() {
        return tileSize;
    }

}
