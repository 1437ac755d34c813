/*
 * Holds one downloaded map tile with its expiry time and grid position. It also keeps a use count
 * and a persisted flag, which TileRingBuffer.trim reads when deciding what to evict.
 */
package app.map;

public final class CacheEntry {
    final long expiry;
    final String scheme;
    final int zoom;
    final int tileX;
    final int tileY;
    public final byte[] data;
    int useCount;
    boolean persisted;

    public CacheEntry(long expiry, String scheme, int zoom, int tileX, int
            tileY, byte[] data) {
        this.expiry = expiry;
        this.scheme = scheme;
        this.zoom = zoom;
        this.tileY = tileY;
        this.tileX = tileX;
        this.data = data;
        useCount = 1;
        persisted = false;
    }

    public final void addUse() {
        useCount++;
    }

    /**
     * An entry is valid up to and including its expiry instant, so expiry 1000 is still valid at
     * time 1000.
     */
    public final boolean isValidAt(long time) {
        return expiry >= time;
    }

    public final boolean matches(String scheme, int zoom, int tileX, int tileY) {
        return this.zoom == zoom && this.tileY == tileY && this.tileX == tileX &&
               this.scheme.equalsIgnoreCase(scheme);
    }
}
