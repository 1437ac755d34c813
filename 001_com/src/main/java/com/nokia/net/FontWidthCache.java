/*
 * Memoizes Font.stringWidth results in one shared instance, keeping a separate HashKeyValueCache
 * of widths for each Font. Each cache is created the first time its font is measured.
 */
package com.nokia.net;

import app.map.HashKeyValueCache;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * An utility class for using a cache for retrieving String widths.
 */
public final class FontWidthCache {
    private final Hashtable widthsByFont = new Hashtable();

    private static FontWidthCache instance = null;

    public static FontWidthCache getInstance() {
        if (instance == null) {
            instance = new FontWidthCache();
        }

        return instance;
    }

    private FontWidthCache() {
    }

    /**
     * On a miss, the string is measured once and its width is stored as an Integer. Later calls
     * with the same font and string return the stored width.
     */
    public final int getStringWidth(Font font, String string) {
        if (!widthsByFont.containsKey(font)) {
            widthsByFont.put(font, new HashKeyValueCache());
        }

        // Hashtable holds Objects, so the cache is cast back; the entry was added just above.
        KeyValueCache widthsCache = (KeyValueCache) widthsByFont.get(font);
        Object width = widthsCache.get(string);
        if (width == null) {
            width = new Integer(font.stringWidth(string));
            widthsCache.put(string, width);
        }

        return ((Integer) width).intValue();
    }
}
