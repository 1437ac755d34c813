package com.nokia.sessioncache;

/**
 *
 * Temporary holder for event-sessionid data.
 */
final class EventRecord {

    /**
     * Reference to event object.
     */
    private BaseEvent event;
    /**
     * Reference to the session id.
     */
    private String sessionId;

    /**
     * Default constructor.
     * @param event the event object.
     * @param sessionId the session id.
     */
    EventRecord(BaseEvent event, String sessionId) {
        // Neither value is checked, so a null event or session id is stored as given.
        this.event = event;
        this.sessionId = sessionId;
    }

    /**
     * Gets the event record.
     * @return the current event record.
     */
    final BaseEvent getEvent() {
        return this.event;
    }

    /**
     * Gets the session id.
     * @return the current session id.
     */
    final String getSessionId() {
        return this.sessionId;
    }
}
