/*
 * Abstract key/value store. FontWidthCache treats a null result from get as a miss.
 */
package com.nokia.net;

public abstract class KeyValueCache {

    public abstract Object get(Object key);

    public abstract void put(Object key, Object value);
}
