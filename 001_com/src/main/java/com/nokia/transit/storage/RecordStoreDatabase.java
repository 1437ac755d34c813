/*
 * Stores nullable strings and booleans in a MIDP RecordStore, one value per record, with the index
 * passed as the record ID. The constructor pads the store with placeholder records, so every index
 * up to the requested size can be overwritten rather than added. Each read or write opens the
 * store by name, performs one operation and closes it again in a finally block. A single-byte "?"
 * record stands for null in both directions.
 */
package com.nokia.transit.storage;

import java.io.UnsupportedEncodingException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import com.nokia.transit.logging.AsyncLogger;

final class RecordStoreDatabase {

    private RecordStore store;
    private String recordStoreName;

    /** Opens the database, making sure it holds the given number of records. */
    public RecordStoreDatabase(String name, int size) {
        AsyncLogger.logInfo("Opening database " + name);

        recordStoreName = name;
        // If the store cannot be opened or padded, an IllegalArgumentException is thrown here, so
        // no instance is created.
        ensureRecords(size);
    }

    public final void close() {
        // The other methods close the store after each operation, so it is normally already closed
        // here; the resulting not-open exception is ignored and only other store errors are
        // logged.
        try {
            store.closeRecordStore();
        } catch (RecordStoreNotOpenException ex) {
        } catch (RecordStoreException ex) {
            AsyncLogger.logWarn(ex.getMessage(), ex);
        }
    }

    private void ensureRecords(int size) {
        try {
            store = RecordStore.openRecordStore(recordStoreName, true);
            int count = store.getNumRecords();
            // Records are only ever added, never removed: with 2 existing and size 5, three "?"
            // records are appended with the next IDs, and a store already at or above size is left
            // as is.
            if (count < size) {
                for (int i = count; i < size; i++) {
                    store.addRecord("?".getBytes(), 0, 1);
                }
            }
        } catch (Exception ex) {
            AsyncLogger.logWarn(ex.getMessage(), ex);
            throw new IllegalArgumentException(ex.getMessage());
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception ex) {
                AsyncLogger.logError(ex.getMessage(), ex);
            }
        }
    }

    public final String readString(int index) {
        byte[] data = readRecord(index);
        String text = null;
        try {
            text = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
        // The placeholder maps back to null, so a stored string that is exactly "?" also reads as
        // null.
        if ("?".equals(text)) {
            text = null;
        }
        return text;
    }

    public final Boolean readBoolean(int index) {
        byte[] data = readRecord(index);
        Boolean result = null;
        if (!"?".equals(new String(data))) {
            int value = 0;
            // Bytes are combined big-endian, with missing low bytes taken as zero, and only
            // records of four or more bytes fill the whole int. For example, encodeInt(1) gives 00
            // 00 00 01, which combines to 1 and reads as true; any other value reads as false.
            if (data.length == 1) {
                value = (0xFF & data[0]) << 24;
            } else if (data.length == 2) {
                value = ((0xFF & data[0]) << 24) | ((0xFF & data[1]) << 16);
            } else if (data.length == 3) {
                value = ((0xFF & data[0]) << 24) | ((0xFF & data[1]) << 16) | ((0xFF & data[2]) << 8);
            } else {
                value = ((0xFF & data[0]) << 24) | ((0xFF & data[1]) << 16) | ((0xFF & data[2]) << 8) | (0xFF & data[3]);
            }
            result = (value == 1) ? new Boolean(true) : new Boolean(false);
        }
        return result;
    }

    private byte[] readRecord(int index) {
        byte[] data = null;
        try {
            store = RecordStore.openRecordStore(recordStoreName, true);
            data = store.getRecord(index);
        } catch (Exception ex) {
            AsyncLogger.logWarn(ex.getMessage(), ex);
            // A missing record or any store error yields the placeholder bytes, so callers get
            // null instead of an exception.
            data = "?".getBytes();
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception ex) {
                AsyncLogger.logWarn(ex.getMessage(), ex);
            }
        }
        return data;
    }

    public final boolean writeString(int index, String value) {
        // Null is written as the placeholder, which readString turns back into null.
        if (value == null) {
            value = "?";
        }
        byte[] data = null;
        try {
            data = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
        return writeRecord(index, data);
    }

    public final boolean writeBoolean(int index, Boolean value) {
        byte[] data = null;
        if (value == null) {
            data = "?".getBytes();
        } else {
            // True and false are stored as the 4-byte big-endian ints 1 and 0 from encodeInt.
            if (value.booleanValue()) {
                data = encodeInt(1);
            } else {
                data = encodeInt(0);
            }
        }
        return writeRecord(index, data);
    }

    private boolean writeRecord(int index, byte[] data) {
        boolean successful = true;
        try {
            store = RecordStore.openRecordStore(recordStoreName, true);
            // setRecord only overwrites an existing ID, so the index must already exist, for
            // example from the constructor's padding; an absent ID makes the write fail, which is
            // logged and returned as false rather than thrown.
            store.setRecord(index, data, 0, data.length);
        } catch (Exception ex) {
            successful = false;
            AsyncLogger.logWarn(ex.getMessage(), ex);
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception ex) {
                AsyncLogger.logWarn(ex.getMessage(), ex);
            }
        }
        return successful;
    }

    /**
     * Write the value as big endian.
     *
     * @param value - The integer value.
     * @return An array with the big endian sequence of bytes.
     */
    private static byte[] encodeInt(int value) {
        byte[] data = new byte[4];
        data[0] = (byte)((value >> 24) & 0xFF);
        data[1] = (byte)((value >> 16) & 0xFF);
        data[2] = (byte)((value >> 8) & 0xFF);
        data[3] = (byte)(value & 0xFF);
        return data;
    }
}
