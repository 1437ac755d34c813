package com.nokia.sessioncache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The library's settings, held as text values by name and kept in the record store "-1" (made by
 * SessionCache.initStores) as one record: an int count, then UTF name and value pairs. They are
 * read on first use, and every change is written back at once.
 * <p>Names: "enabled" and "optInPending" (true/false), "pendingName" and "pendingType" (the
 * opt-in record waiting for a session), "appKey" and "appVersion", and what the CCS answer gives
 * (see ReportingSession.fetchConfiguration): "disableLocation", "alwaysAnonymous" (true/false),
 * "frequencyCapping" (a session is logged when the start second divides by it), "type" (location
 * mode 0 none, 1 simple, 2 full), "minBundleSize", "minSendingInterval", "maxCacheSize" (stored
 * events), "version", "expirationDelta" (seconds), "date_saved" (millis) and "last_server"
 * (upload URL).</p>
 */
final class Settings {
    private static final String STORE = "-1";

    private static final int DEFAULT_MIN_BUNDLE_SIZE = 2;
    private static final int DEFAULT_MAX_CACHE_SIZE = 100;

    private static Hashtable values = null;

//-------------------------------------------------------------------------------


    static synchronized void initialize() throws ProcessException {
        // Writes the settings record if the store has none yet; what is set already stays.
        load();
        saveSettings();
    }

    /**
     * Forgets every setting, except the application key and version when keepAppInfo is set.
     */
    static synchronized void reset(boolean keepAppInfo) throws ProcessException {
        String appKey = getSetting("appKey");
        String appVersion = getSetting("appVersion");
        values = new Hashtable();
        if (keepAppInfo) {
            put("appKey", appKey);
            put("appVersion", appVersion);
        }
        saveSettings();
    }

    static synchronized void saveSettings() throws ProcessException {
        RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            Hashtable current = load();
            out.writeInt(current.size());
            for (Enumeration names = current.keys(); names.hasMoreElements();) {
                String name = (String) names.nextElement();
                out.writeUTF(name);
                out.writeUTF((String) current.get(name));
            }
            byte[] record = bytes.toByteArray();
            store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                RecordEnumeration e = store.enumerateRecords(null, null, false);
                store.setRecord(e.nextRecordId(), record, 0, record.length);
            } else {
                store.addRecord(record, 0, record.length);
            }
        } catch (Exception e) {
            throw new ProcessException("Could not save settings: " + e.getMessage());
        } finally {
            close(store);
        }
    }

    static synchronized String getSetting(String name) throws ProcessException {
        return (String) load().get(name);
    }

//-------------------------------------------------------------------------------


    static synchronized void storeAppInfo(String appKey, String appVersion) throws ProcessException {
        put("appKey", appKey);
        put("appVersion", appVersion);
        saveSettings();
    }

    /**
     * The device name that the platform gives.
     */
    static String getDeviceName() {
        return System.getProperty("microedition.platform");
    }

    static synchronized boolean isEnabled() throws ProcessException {
        return getBoolean("enabled");
    }

    static synchronized void setEnabled(boolean enabled) throws ProcessException {
        put("enabled", String.valueOf(enabled));
        saveSettings();
    }

//-------------------------------------------------------------------------------


    /**
     * Queues the opt-in record (an APP_START event named "optIn") for the next session, and marks
     * an opt-in as waiting to be sent.
     */
    static synchronized void queueOptIn() throws ProcessException {
        put("pendingName", "optIn");
        put("pendingType", String.valueOf(EventType.APP_START.getCode()));
        put("optInPending", "true");
        saveSettings();
    }

    /**
     * The queued record as its name and its Integer type code, or null.
     */
    static synchronized KeyValue getPendingKeyValue() throws ProcessException {
        String name = getSetting("pendingName");
        if (name == null) {
            return null;
        }
        return new KeyValue(name, new Integer(getInt("pendingType", 0)));
    }

    static synchronized void clearPending() throws ProcessException {
        load().remove("pendingName");
        load().remove("pendingType");
        saveSettings();
    }

    static synchronized boolean isOptInPending() throws ProcessException {
        return getBoolean("optInPending");
    }

    static synchronized void setOptInPending(boolean pending) throws ProcessException {
        put("optInPending", String.valueOf(pending));
        saveSettings();
    }

//-------------------------------------------------------------------------------


    /**
     * One session in this many is logged; at least 1.
     */
    static synchronized int getSamplingRate() throws ProcessException {
        return Math.max(1, getInt("frequencyCapping", 1));
    }

    static synchronized int getMinBundleSize() throws ProcessException {
        return getInt("minBundleSize", DEFAULT_MIN_BUNDLE_SIZE);
    }

    static synchronized void setMinBundleSize(int size) throws ProcessException {
        put("minBundleSize", String.valueOf(size));
        saveSettings();
    }

    /**
     * The most events kept in the record store; more are trimmed.
     */
    static synchronized int getMaxCacheSize() throws ProcessException {
        return getInt("maxCacheSize", DEFAULT_MAX_CACHE_SIZE);
    }

    static synchronized int getLocationMode() throws ProcessException {
        if (getBoolean("disableLocation")) {
            return LocationMode.MODE_NONE.getValue();
        }
        return getInt("type", LocationMode.MODE_NONE.getValue());
    }

    static synchronized boolean isAnonymous() throws ProcessException {
        return getBoolean("alwaysAnonymous");
    }

    /**
     * The upload URL from the last configuration, or null when there is none or the settings
     * can't be read.
     */
    static synchronized String getServerUrl() {
        try {
            return getSetting("last_server");
        } catch (ProcessException e) {
            Logger.logException(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Stores each entry (a KeyValue of name and text) in place of the one held; an entry without
     * a value removes it.
     */
    static synchronized void applyConfiguration(Vector entries) throws ProcessException {
        for (int i = 0; i < entries.size(); i++) {
            KeyValue entry = (KeyValue) entries.elementAt(i);
            put(entry.getKey(), (String) entry.getValue());
        }
        saveSettings();
    }

    /**
     * True until a configuration with an expiration is saved, and again once it has expired.
     */
    static synchronized boolean isConfigStale() throws ProcessException {
        String saved = getSetting("date_saved");
        if (saved == null || getSetting("expirationDelta") == null) {
            return true;
        }
        try {
            return System.currentTimeMillis() - Long.parseLong(saved.trim()) > getInt("expirationDelta", 0) * 1000L;
        } catch (NumberFormatException e) {
            throw new ProcessException("Invalid setting date_saved: " + saved);
        }
    }

//-------------------------------------------------------------------------------


    private static Hashtable load() throws ProcessException {
        if (values == null) {
            Hashtable loaded = new Hashtable();
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore(STORE, true);
                if (store.getNumRecords() > 0) {
                    RecordEnumeration e = store.enumerateRecords(null, null, false);
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(e.nextRecord()));
                    for (int count = in.readInt(); count > 0; count--) {
                        String name = in.readUTF();
                        loaded.put(name, in.readUTF());
                    }
                }
            } catch (RecordStoreException e) {
                throw new ProcessException("Could not read settings: " + e.getMessage());
            } catch (IOException e) {
                throw new ProcessException("Could not read settings: " + e.getMessage());
            } finally {
                close(store);
            }
            values = loaded;
        }
        return values;
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException ignored) {
            }
        }
    }

    /**
     * A null value removes the setting.
     */
    private static void put(String name, String value) throws ProcessException {
        if (value == null) {
            load().remove(name);
        } else {
            load().put(name, value);
        }
    }

    private static boolean getBoolean(String name) throws ProcessException {
        String value = getSetting(name);
        return value != null && (value.trim().equals("true") || value.trim().equals("1"));
    }

    private static int getInt(String name, int defaultValue) throws ProcessException {
        String value = getSetting(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ProcessException("Invalid setting " + name + ": " + value);
        }
    }

}
