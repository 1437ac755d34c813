package app.map;

import com.nokia.net.KeyValueCache;

import java.util.Hashtable;

/**
 * A KeyValueCache kept in a Hashtable; get returns null for an absent key.
 */
public final class HashKeyValueCache extends KeyValueCache {
    private final Hashtable table = new Hashtable();

    public final Object get(Object key) {
        return table.get(key);
    }

    public final void put(Object key, Object value) {
        table.put(key, value);
    }
}
