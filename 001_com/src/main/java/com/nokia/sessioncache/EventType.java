package com.nokia.sessioncache;

/**
 * Type-safe enum of the event kinds. getCode gives the int that is stored with each event and
 * sent as its type. APP_START and APP_END mark the opt-in and opt-out records, which clearing and
 * trimming keep.
 */
public final class EventType {
    public static final EventType START = new EventType(0);
    public static final EventType STOP = new EventType(1);
    public static final EventType EVENT = new EventType(2);
    public static final EventType APP_START = new EventType(3);
    public static final EventType APP_END = new EventType(4);
    public static final EventType SESSION_END = new EventType(5);

    private int code;

//-------------------------------------------------------------------------------


    private EventType(int code) {
        this.code = code;
    }

//-------------------------------------------------------------------------------


    final int getCode() {
        return code;
    }

}
