package com.nokia.sessioncache;

final class StoredSession extends Session {
    private int recordId;
//-------------------------------------------------------------------------------

    StoredSession(Session source, int recordId) {
        // Built from source through the Session(Session) constructor, adding the record id.
        super(source);
        this.recordId = recordId;
    }
//-------------------------------------------------------------------------------


    final int getRecordId() {
        return recordId;
    }

}
