/*
 * Defines a fixed set of close reasons as shared constant instances, each with a name readable
 * only inside this package.
 */
package com.nokia.sessioncache;

public final class CloseReason {
    private String name;
    
    /**
     * Being private, this constructor limits instances to SESSION_CLOSE and APP_CLOSE, so reasons
     * can be compared by reference.
     */
    private CloseReason(int code, String name) {
        this.name = name;
    }
    
    final String getName() {
        return name;
    }

    public static final CloseReason SESSION_CLOSE = new CloseReason(0, "sessionClose");
    
    public static final CloseReason APP_CLOSE = new CloseReason(1, "appClose");
    
}
