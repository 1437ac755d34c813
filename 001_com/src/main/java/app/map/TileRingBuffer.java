/*
 * Fixed-size ring of cached tiles, with newestIndex marking the latest slot. find and put drop
 * expired entries as they scan and move the found or added tile into the newest slot. trim evicts
 * under memory pressure.
 */
package app.map;

public final class TileRingBuffer {
    private final CacheEntry[] entries;
    private int newestIndex;
    private int reserve;

    /**
     * Starting at the last slot makes the first append wrap to slot 0.
     */
    public TileRingBuffer(int size, int reserve) {
        entries = new CacheEntry[size];
        newestIndex = entries.length - 1;
        this.reserve = reserve;
    }

    /**
     * A match is moved to the newest slot through removeAt and put, then returned. Returns null
     * when nothing matches.
     */
    public final synchronized CacheEntry find(String scheme, int zoom, int tileX, int tileY) {
        long curTime = System.currentTimeMillis();

        for (int k = 0; k < entries.length; k++) {
            final CacheEntry entry = entries[k];
            if (null != entry) {
                if (!entry.isValidAt(curTime)) { // tile has expired
                    removeAt(k);
                }
                else if (entry.matches(scheme, zoom, tileX, tileY)) {
                    removeAt(k);
                    put(entry);
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * Removes any copy of the same tile (scheme compared case-insensitively) and any expired entry
     * before appending, so the new record replaces an older copy.
     */
    public final synchronized void put(CacheEntry record) {
        long curTime = System.currentTimeMillis();

        for (int k = 0; k < entries.length; k++) {
            final CacheEntry existing = entries[k];
            if (null != existing) {
                if (existing.matches(record.scheme, record.zoom, record.tileX, record.tileY) ||
                        !existing.isValidAt(curTime)) {
                    removeAt(k);
                }
            }
        }
        append(record);
    }

    /**
     * Makes room before a loader stores a fresh tile, trimming the ring as a lookup does.
     */
    public final void makeRoom(boolean aggressive) throws InterruptedException {
        trim(aggressive);
    }

    /**
     * Advances newestIndex with wrap-around and overwrites that slot. With size 4 and newestIndex
     * 3, the record goes to slot 0.
     */
    private synchronized void append(CacheEntry record) {
        newestIndex++;
        if (entries.length <= newestIndex) {
            newestIndex = 0;
        }
        entries[newestIndex] =  record;
    }

    /**
     * Clears the slot and shifts neighbours toward it. When the slot is at or before newestIndex,
     * the slots below move up one and the last slot wraps into slot 0. The slot just after
     * newestIndex, or slot 0 when newestIndex is last, ends up null.
     */
    private synchronized void removeAt(int index) {
        /* Shift items on the left side of the index over to the right 1 */
        entries[index] = null;
        if (index <= newestIndex) {
            while (index > 0) {
                entries[index] = entries[index - 1];
                index--;
            }
            /* Place the last entry at the first position */
            index = entries.length - 1;
            entries[0] = entries[index];
        }

        /* Shift items on the right side of the index over to the left by 1 */
        while (index > (newestIndex) + 1) {
            entries[index] = entries[index - 1];
            index--;
        }

        if ((entries.length - 1) <= newestIndex) {
            entries[0] = null;
        } else {
            entries[(newestIndex + 1)] = null;
        }
    }

    /**
     * Runs two passes unless the call is non-aggressive and at least 1 MiB is free. Each pass
     * removes persisted entries and those whose use count is below the pass number, scanning from
     * reserve slots behind the newest and wrapping around. Below 256 KiB free, the whole ring is
     * cleared.
     */
    public final synchronized void trim(boolean aggressive) {
        for (int i = 0; i < 2; i++) {
            if (!aggressive && 1024L * 1024L <= com.nokia.maps.service.Utils.getFreeMemory()) {
                break;
            }
            int index = (newestIndex - reserve);
            if (0 > index) {
                index += entries.length;
            }

            for (int ki = index; ki < entries.length; ki++) {
                final CacheEntry entry = entries[ki];
                if (null != entry) {
                    if (entry.persisted || entry.useCount < i) {
                        removeAt(ki);
                    }
                }
            }

            for (int ki = 0; ki < index; ki++) {
                final CacheEntry entry = entries[ki];
                if (null != entry) {
                    if (entry.persisted || entry.useCount < i) {
                        removeAt(ki);
                    }
                }
            }
        }

        if (256L * 1024L > com.nokia.maps.service.Utils.getFreeMemory()) {
            clear();
        }
    }

    private synchronized void clear() {
        for (int k = 0; k < entries.length; k++) {
            entries[k] = null;
        }
        newestIndex = 0;
    }
}
