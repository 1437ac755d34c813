/*
 * Keeps Record objects in insertion order with no repeats, where a repeat means the very same
 * object.
 */
package com.nokia.transit.model;

import java.util.Vector;

public final class RecordSet {
    private Vector records = new Vector();

    public RecordSet() {
    }

    // Skips records that are already in the set.
    public final void addRecord(Record record) {
        int j = this.records.size();

        for(int i = 0; i < j; ++i) {
            // A linear scan, so each add costs time in proportion to the set size; a null record
            // is added to an empty set but throws here once the set holds anything.
            if (record.equals(this.records.elementAt(i))) {
                return;
            }
        }

        this.records.addElement(record);
    }

    public final Record getRecord(int index) {
        return index >= this.records.size() ? null : (Record)this.records.elementAt(index);
    }

    public final int getRecordCount() {
        return this.records.size();
    }
}
