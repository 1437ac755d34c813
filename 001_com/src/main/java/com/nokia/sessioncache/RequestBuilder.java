/*
 * Turns a vector of sessions into a nested JSON request. The result maps "e" to an envelope with
 * "h" (header), "c" (client), an optional "tt" parameter map and "b" (events). Header, client and
 * parameters come from the first session only. "b" holds one entry per event across all sessions.
 * Settings' location mode and anonymous flag decide which location and identity fields appear.
 * Parse and process exceptions are logged and swallowed.
 */
package com.nokia.sessioncache;

import java.util.Vector;

final class RequestBuilder {

    private static String KEY_ENVELOPE = "e";
    private static String KEY_HEADER = "h";
    private static String KEY_APP_KEY = "ak";
    private static String KEY_APP_TYPE = "at";

    private static String KEY_CLIENT = "c";

    private static String KEY_DEVICE_TYPE = "dt";
    private static String KEY_MANUFACTURER = "mi";
    private static String KEY_APP_VERSION = "av";
    private static String KEY_CARRIER = "cr";
    private static String KEY_RADIO_CONFIG = "rc";
    private static String KEY_LANGUAGE = "al";
    private static String KEY_NAC_VERSION = "nv";

    private static String KEY_EVENTS = "b";
    private static String KEY_TIMESTAMP = "ts";
    private static String KEY_TIME_ZONE = "tz";
    private static String KEY_SCREEN = "s";
    private static String KEY_EVENT_TYPE = "et";
    private static String KEY_EVENT_NAME = "ev";
    private static String KEY_SESSION_ID = "si";
    private static String KEY_PARAMS = "tt";

    private static String KEY_USER_ID = "ui";
    private static String KEY_PLATFORM_NAME = "pn";
    private static String KEY_PLATFORM_VERSION = "pv";
    private static String KEY_CELL_ID = "cid";
    private static String KEY_LOCATION_AREA_CODE = "lac";

//-------------------------------------------------------------------------------


    static JsonObject buildRequest(Vector requests) {
        if (requests == null)
            return new JsonObject();

        // The envelope is put into result last, so an exception caught below returns this object
        // still empty.
        final JsonObject result = new JsonObject();

        try {

            JsonObject envelope = new JsonObject();
            JsonObject header = new JsonObject();
            Session request = null;

            // Header, client and session parameters come only from the first request. An empty
            // vector yields an envelope without them.
            if (requests.size() > 0) {

                request = (Session) requests.elementAt(0);

                header.put(KEY_APP_KEY, request.getAppKey());
                header.put(KEY_APP_TYPE, "app");

                JsonObject client = new JsonObject();

                client.put(KEY_DEVICE_TYPE, request.getDevice().getModel());
                client.put(KEY_MANUFACTURER, request.getDevice().getManufacturer());
                client.put(KEY_APP_VERSION, request.getAppVersion());

                // avoid sending null
                if (!request.getDevice().getVersion().equals("null")) {
                    client.put(KEY_CARRIER, request.getDevice().getVersion());
                }
                // Exceptions here are ignored only for this debug line. The mode is read again
                // unguarded just below.
                try {
                    Logger.logDebug("location mode: " + Settings.getLocationMode());
                } catch (Exception e) {
                }
                // SIMPLE and FULL both add radio config. getCellMccMnc may return null, and that
                // null is put as it is.
                if (Settings.getLocationMode() != LocationMode.MODE_NONE.getValue()) {
                    client.put(KEY_RADIO_CONFIG, NacUtils.getCellMccMnc());
                }

                // avoid sending null
                if (!request.getLanguage().equals("null")) {
                    client.put(KEY_LANGUAGE, request.getLanguage());
                }

                client.put(KEY_NAC_VERSION, "j2me 2.1.5");

                /**
                 * Send user ID
                 */

                if (!Settings.isAnonymous()) {
                    if (System.getProperty("com.nokia.mid.imei") != null) {
                        String imei = null;

                        if ((imei = System.getProperty("com.nokia.mid.imei")) != null) {
                            imei = NacUtils.sha1Hex(imei);
                            Logger.logMessage("IMEI SHA-1: " + imei);
                        }

                        client.put(KEY_USER_ID, imei);
                    }
                }

                client.put(KEY_PLATFORM_NAME, "S40");

                String platformVersion = null;
                // Version is the part of microedition.platform after the first '/', or the whole
                // string when there is none.
                if ((platformVersion = NacUtils.getPlatformVersion()) != null) {
                    client.put(KEY_PLATFORM_VERSION, platformVersion);
                }

                // This requires anonymous mode, while the user ID requires non-anonymous mode, so
                // one request never carries both the hashed IMEI and cell data.
                if ((Settings.getLocationMode() == LocationMode.MODE_FULL.getValue()) && Settings.isAnonymous()) {
                    String cellId = NacUtils.getCellId();
                    String locAreaCode = NacUtils.getLac();

                    if (cellId != null) {
                        client.put(KEY_CELL_ID, cellId);
                    }

                    if (locAreaCode != null) {
                        client.put(KEY_LOCATION_AREA_CODE, locAreaCode);
                    }
                }

                envelope.put(KEY_CLIENT, client);

                envelope.put(KEY_HEADER, header);

                JsonObject allParams = new JsonObject();

                for (int ix = 0; ix < request.getParameters().size(); ix++) {
                    Parameter param = (Parameter) request.getParameters().elementAt(ix);
                    allParams.put(param.getName(), param.getValue());
                }


                if (allParams.length() > 0) {
                    // Only add parameters if needed
                    envelope.put(KEY_PARAMS, allParams);
                }
            }

            JsonArray events = new JsonArray();

            // Every request contributes its events to one shared events array.
            for (int ix = 0; ix < requests.size(); ix++) {

                Session session = (Session) requests.elementAt(ix);

                Vector entries = session.getEvents();

                for (int zx = 0; zx < entries.size(); zx++) {
                    BaseEvent event = (BaseEvent) entries.elementAt(zx);
                    JsonObject entry = new JsonObject();

                    // Timestamp and time zone are boxed as Long so toJson writes them unquoted.
                    // StringBuffer.append turns a null or non-string field into text, so a null
                    // becomes the string "null".
                    entry.put(KEY_TIMESTAMP, new Long(event.getTimestamp()));
                    entry.put(KEY_TIME_ZONE, new Long(event.getTimeZone()));
                    entry.put(KEY_SCREEN, new StringBuffer().append(event.getDetails()).toString());
                    entry.put(KEY_EVENT_TYPE, new StringBuffer().append(event.getType()).toString());
                    entry.put(KEY_EVENT_NAME, new StringBuffer().append(event.getName()).toString());
                    entry.put(KEY_SESSION_ID, new StringBuffer().append(event.getSessionKey()).toString());

                    events.add(entry);

                    JsonObject eventParams = new JsonObject();

                    for (int ox = 0; ox < event.getParameters().size(); ox += 1) {
                        Parameter param = (Parameter) event.getParameters().elementAt(ox);
                        eventParams.put(param.getName(), param.getValue());
                    }

                    if (eventParams.length() > 0) {
                        // Only add parameters if needed
                        entry.put(KEY_PARAMS, eventParams);
                    }
                }
            }

            // The events key is left out when no session has events.
            if (events.length() > 0) {
                envelope.put(KEY_EVENTS, events);
            }

            result.put(KEY_ENVELOPE, envelope);

        } catch (ParseException ex) {

            Logger.logException(ex.getMessage(), ex);

        } catch (ProcessException ex) {

            Logger.logException(ex.getMessage(), ex);

        }

        return result;
    }

}
