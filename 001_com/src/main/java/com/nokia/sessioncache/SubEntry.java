package com.nokia.sessioncache;

final class SubEntry extends Request {
    private int count;
//-------------------------------------------------------------------------------

    SubEntry(Request source, int count) {
        // Built from source through the Request(Request) constructor, adding a count.
        super(source);
        this.count = count;
    }
//-------------------------------------------------------------------------------


    final int getCount() {
        return count;
    }

}
