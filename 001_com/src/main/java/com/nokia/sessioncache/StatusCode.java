package com.nokia.sessioncache;

/**
 * Adds an integer code alongside the key and value passed to KeyValue.
 */
final class StatusCode extends KeyValue {
    
    static  int STATE_NEW = 0;
    static  int STATE_OPEN = 1;
    static  int STATE_ACTIVE = 2;
    static  int STATE_CLOSED = 3;
    
    private int code;

    StatusCode(String key, String value, int code) {
        super(key, value);
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
    
}
