/*
 * Looks up tiles in an in-memory TileRingBuffer under a key built from the provider name and tile
 * size. The ring is trimmed on each lookup, and each hit raises the entry's use count.
 */
package app.map;

final public class TileCacheFacade {
    public final TileRingBuffer table;
    public DiskCache diskCache;

    public final byte[] getTile(TileRequest request) {
        String key = buildKey(request);
        CacheEntry entry = table.find(key, request.zoom, request.x, request.y);
        table.trim(false);

        if (null != entry) {
            entry.addUse();
        }

        return entry != null ? entry.data : null;
    }

    public TileCacheFacade(int tableSize, int reserve) {
        table = new TileRingBuffer(tableSize, reserve);
        diskCache = null;
    }

    /**
     * For provider "Normal" with tile size 256, the key is "normal.256".
     */
    public static String buildKey(TileRequest request) {
        StringBuffer sb = new StringBuffer(request.provider.getProviderName().toLowerCase());
        sb.append(".");
        sb.append(request.provider.getTileSize());
        return sb.toString();
    }
}
