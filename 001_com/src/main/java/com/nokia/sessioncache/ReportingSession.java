package com.nokia.sessioncache;

import com.nokia.transit.license.AppConfig;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The ReportingSession class provides methods to configure the reporting session,
 * to start and to stop sessions, to log events.<p> Before logging any event, a session must
 * be started using {@link ReportingSession#startSession}. When no more events need to be logged,  the session must
 * be stopped using stopSession.</p>
 */
public final class ReportingSession {
    /**
     * CCS configuration service URL.
     */
    private static String configUrl = AppConfig.getAnalyticsServer() + "?";
    /**
     * Flag to indicate if network is available.
     */
    static boolean networkEnabled = false;
    /**
     * Flag to indicate if session started.
     */
    static boolean sessionStarted = false;
    /**
     * Flag to indicate if application information saved.
     */
    static boolean appInfoStored = false;
    /**
     * Reference to TaskQueue.
     */
    static TaskQueue storage = TaskQueue.getInstance();
    /**
     * The lock object.
     */
    static Object lock = new Object();
    /**
     * Current session.
     */
    private static Session currentSession = null;

    /**
     * This method prepares initial data storage and starts a session.
     * @param screen Application class name.
     * @param appKey NAC application key.
     * @param language Application language tag.
     * @param appVersion Application version.
     * @param params extra parameters (not used; the start events get an empty table).
     * @throws com.nokia.sessioncache.AnalyticsException if a start session is invoked when a session is already opened, if some fields have invalid values or some storage errors occurs.
     */
    public static void startSession(String screen, String appKey, String language, String appVersion, Hashtable params) throws AnalyticsException {
        Logger.logDebug("Starting session. screen: " + screen);
        // Any table passed by the caller is replaced, so start events always carry an empty
        // parameter table.
        params = new Hashtable();

        // validate screen, appKey and appVersion
        if (ReportingSession.isBlank(screen)) {
            throw new AnalyticsException("Invalid screen name!");
        }
        if (ReportingSession.isBlank(appKey)) {
            throw new AnalyticsException("Invalid application key!");
        }
        if (ReportingSession.isBlank(appVersion)) {
            throw new AnalyticsException("Invalid application version!");
        }

        // Stores are initialised only when the event parameter store is missing. An initialisation
        // failure aborts the start before any app info is saved.
        if (!SessionCache.hasEventCustomStore()) {
            Logger.logDebug("Initializing RMS");
            try {
                SessionCache.initStores();
            } catch (TaskException ex) {
                Logger.logException(ex.getMessage(), ex);
                throw new AnalyticsException("Error initializing recorstores!");
            }
        }
        try {
            Logger.logDebug("Storing application info");
            Settings.storeAppInfo(appKey, appVersion);
        } catch (ProcessException pe) {
            throw new AnalyticsException("Error saving application info");
        }
        // The sender thread does nothing while this flag is false. It is set as soon as app info
        // is saved, before the duplicate-session check below.
        appInfoStored = true;
        // Only a session held in memory counts as open here. A session left in storage by an
        // earlier run is handled next.
        if (currentSession != null) {
            throw new AnalyticsException("Session is already opened!");
        }
        try {
            // load any unfinished session and close it
            currentSession = storage.loadOngoingSession();
            if (currentSession != null) {
                Logger.logDebug("UNFINISHED session detected");
                BaseEvent event = new BaseEvent(EventType.STOP.getCode(), BaseEvent.UNKNOWN_SCREEN, BaseEvent.EMPTY, null);
                storage.saveEvent(event, currentSession.getName());
            }
        } catch (TaskException ex) {
            Logger.logException(ex.getMessage(), ex);
            throw new AnalyticsException("Error starting session!");
        }

        // This replaces the reference to any unfinished session loaded above.
        currentSession = new Session();
        currentSession.setAppKey(appKey);
        currentSession.setAppVersion(appVersion);
        if (!isBlank(language)) {
            currentSession.setLanguage(language);
        } else {
            // A blank or null language is stored as the literal text "null".
            currentSession.setLanguage("null");
        }
        currentSession.setDevice(new DeviceInfo(Settings.getDeviceName(), NacUtils.getPlatformName(), NacUtils.getMnc()));

        try {
            // While reporting is disabled, a session is persisted only when an opt-in or opt-out
            // is pending. Its START and pending events are written, then the session is cleared
            // and no longer marked ongoing.
            if (!Settings.isEnabled()) {
                KeyValue pending = Settings.getPendingKeyValue();
                if (pending != null) {
                    storage.saveSession(currentSession);
                    BaseEvent event = new BaseEvent(EventType.START.getCode(), BaseEvent.SCREEN_LABEL, screen, params);
                    storage.saveEvent(event, currentSession.getName());
                    // The pending value must be an Integer; it becomes the event type code. The
                    // pending key is used as both event name and screen.
                    event = new BaseEvent(((Integer) pending.getValue()).intValue(), pending.getKey(), pending.getKey(), null);
                    storage.saveEvent(event, currentSession.getName());
                    Settings.clearPending();
                    storage.clearCurrentSession();
                    storage.removeOngoingSession();
                }
            } else {
                storage.saveSession(currentSession);
                // While enabled, a pending event takes the place of the START event, and sampling
                // is skipped for this session.
                KeyValue pending = Settings.getPendingKeyValue();
                if (pending != null) {
                    BaseEvent event = new BaseEvent(((Integer) pending.getValue()).intValue(), pending.getKey(), pending.getKey(), params);
                    storage.saveEvent(event, currentSession.getName());
                    Settings.clearPending();
                } else {
                    BaseEvent event = new BaseEvent(EventType.START.getCode(), BaseEvent.SCREEN_LABEL, screen, params);
                    storage.saveEvent(event, currentSession.getName());
                    int rate = Settings.getSamplingRate();
                    // The session is sampled by wall-clock second: it is kept only when the
                    // current second is a multiple of the rate. With rate 4, second 1000 keeps it
                    // and second 1001 closes it. Rate 1 keeps every session.
                    if ((System.currentTimeMillis() / 1000) % rate != 0) {
                        // The START event is already saved, and the session stays current so
                        // stopSession still works. logEvent drops events while it is not open.
                        currentSession.close(false);
                        Logger.logDebug("Session events will not be logged");
                    } else {
                        Logger.logDebug("Session events will be logged");
                    }
                }
            }
        } catch (TaskException ex) {
            Logger.logException(ex.getMessage(), ex);
            throw new AnalyticsException("Error starting session!");
        } catch (ProcessException pe) {
            Logger.logException(pe.getMessage(), pe);
            throw new AnalyticsException(pe.getMessage(), pe);
        }
        // This flag makes the next sender run regardless of how many events are stored.
        sessionStarted = true;
        startSender();
        Logger.logDebug("Session started:" + appKey);
    }

    /**
     * Stops a session specifying also the session close reason.
     * @param screen Application class name.
     * @param closeReason the close reason.
     * @throws com.nokia.sessioncache.AnalyticsException if a stop session is invoked when no session is opened or
     *      the screen field has an invalid value.
     **/
    public static void stopSession(String screen, CloseReason closeReason) throws AnalyticsException {
        Logger.logDebug("Stopping session. screen: " + screen);
        if (isBlank(screen)) {
            throw new AnalyticsException("Invalid screen name!");
        }
        try {
            // While disabled, the in-memory session is dropped without a STOP event. No error is
            // raised even if no session was open.
            if (!Settings.isEnabled()) {
                Logger.logDebug("Logging is disabled.");
                if (currentSession != null) {
                    currentSession = null;
                }
                return;
            }
        } catch (ProcessException pe) {
            Logger.logException(pe.getMessage(), pe);
            throw new AnalyticsException(pe.getMessage(), pe);
        }

        if (currentSession == null) {
            Logger.logDebug("No current session available");
            throw new AnalyticsException("No opened session!");
        }
        try {
            // The STOP event is written only if storage still marks a session as ongoing. It is
            // filed under the in-memory session's name, not the loaded one. This runs under the
            // senders' lock: a sender that read the stored sessions before the STOP event was
            // saved would otherwise delete the no longer ongoing session and leave the event unsent.
            synchronized (lock) {
                Session current = storage.loadOngoingSession();
                if (current != null) {
                    BaseEvent event = new BaseEvent(EventType.STOP.getCode(), closeReason.getName(), screen, null);
                    storage.saveEvent(event, currentSession.getName());
                    storage.removeOngoingSession();
                }
            }
        } catch (TaskException ex) {
            Logger.logException(ex.getMessage(), ex);
            throw new AnalyticsException("Error closing session!");
        }

        currentSession = null;
        // Only SESSION_CLOSE forces a send. Other reasons leave data until the bundle-size or
        // opt-in conditions trigger a send.
        if (closeReason == CloseReason.SESSION_CLOSE) {
            sessionStarted = true;
            startSender();
        }
        Logger.logDebug("Stopped session. screen: " + screen + ", reason: " + closeReason.getName());
    }

    /**
     * Logs a new event.
     * @param screen application class name.
     * @param eventName event name.
     * @param eventType event type.
     * @throws com.nokia.sessioncache.AnalyticsException if events are logged when no session is opened or if screen has an invalid value.
     */
    public static void logEvent(String screen, String eventName, EventType eventType) throws AnalyticsException {
        logEvent(screen, eventName, eventType, null);
    }

    /**
     * Logs an event with parameters.
     * @param screen the application class name.
     * @param eventName the event name.
     * @param eventType the event type.
     * @param extra additional extra-value parameters.
     * @throws com.nokia.sessioncache.AnalyticsException if events are logged when no session is opened or if screen has an invalid value.
     */
    public static void logEvent(String screen, String eventName, EventType eventType, Hashtable extra) throws AnalyticsException {
        Logger.logDebug("Logging event: " + eventName);
        // the screen parameter is required in order to know from which screen the event was originated.
        // each event log should provide the screen parameter
        if (ReportingSession.isBlank(screen)) {
            throw new AnalyticsException("Invalid screen name!");
        }
        try {
            if (!Settings.isEnabled()) {
                Logger.logDebug("Logging is disabled.");
                // The sender still runs while logging is disabled, so stored data is sent once its
                // conditions are met.
                startSender();
                return;
            }
        } catch (ProcessException pe) {
            Logger.logException(pe.getMessage(), pe);
            throw new AnalyticsException(pe.getMessage(), pe);
        }

        if (currentSession == null) {
            Logger.logDebug("No current session available");
            throw new AnalyticsException("A session should be created before logging events.");
        }
        // A session closed by sampling in startSession stays current but silently drops events.
        if (currentSession.isOpen()) {
            try {
                BaseEvent event = new BaseEvent(eventType.getCode(), eventName, screen, extra);
                ReportingSession.storage.saveEvent(event, currentSession.getName());
            } catch (TaskException ex) {
                Logger.logException(ex.getMessage(), ex);
                throw new AnalyticsException("Error saving event!");
            }
            // Each logged event starts a new sender thread. The threads run one at a time on the
            // shared lock.
            startSender();
            Logger.logDebug("Logged event:" + eventName + " screen: " + screen);
        } else {
            Logger.logDebug("No event logged due to event logging frequency setting");
        }
    }

    /**
     * Enables events logging and sets the OptIn flag to true.
     * If no session is open and an opt-in is already pending, the pending value is cleared.
     * @throws com.nokia.sessioncache.AnalyticsException if a settings or storage error occurs
     */
    public static void optIn() throws AnalyticsException {
        Logger.logDebug("Setting OptIn flag");
        try {
            // Calling this while already enabled does nothing.
            if (!Settings.isEnabled()) {
                Logger.logDebug("Enable data reporting");
                Settings.setEnabled(true);
                Settings.saveSettings();
                // With a session in memory, the opt-in is logged at once as a START event named
                // "optIn" on screen "optIn".
                if (currentSession != null) {
                    storage.saveSession(currentSession);
                    logEvent("optIn", "optIn", EventType.START, null);
                    Settings.clearPending();
                } else if (!Settings.isOptInPending()) {
                    Settings.queueOptIn();
                } else {//any pending optIn/optOut is dropped!
                    Settings.clearPending();
                }
            }
        } catch (ProcessException pe) {
            Logger.logException(pe.getMessage(), pe);
            throw new AnalyticsException(pe.getMessage(), pe);
        } catch (TaskException te) {
            Logger.logException(te.getMessage(), te);
            throw new AnalyticsException(te.getMessage(), te);
        }
        Logger.logDebug("OptIn flag set");
    }

    /**
     * Sets the network as enabled.
     */
    public static void enableNetwork() {
        Logger.logDebug("Network enabled.");
        ReportingSession.networkEnabled = true;
        //try reporting
        startSender();
    }

    /**
     * Set the number of events corresponding to a stored batch.
     * @param value the requested size of the batch (the stored size is always 2).
     * @throws com.nokia.sessioncache.AnalyticsException if the maximum cache size is not greater than the batch size
     */
    public static void setMinBundleSize(int value) throws AnalyticsException {
        // The argument is ignored; the bundle size is fixed at 2. This requires a maximum cache
        // size of at least 3.
        Logger.logDebug("Setting MinBundleSize: " + 2);
        try {
            if (getMaxCacheSize() <= 2) {
                Logger.logDebug("MinBundleSize (" + 2 + ") is smaller than MaxCacheSize (" + getMaxCacheSize() + ")");
                throw new AnalyticsException("MaxCacheSize should have a bigger value than MinBundleSize. ");
            }
            Settings.setMinBundleSize(2);
        } catch (ProcessException pe) {
            Logger.logException(pe.getMessage(), pe);
            throw new AnalyticsException(pe.getMessage(), pe);
        }
        Logger.logDebug("MinBundleSize set");
    }

    /**
     * Get the value of maximum cache size allowed by data reporting library.
     * @return the maximum cache size value
     * @throws AnalyticsException in case of errors
     */
    private static int getMaxCacheSize() throws AnalyticsException {
        try {
            return Settings.getMaxCacheSize();
        } catch (ProcessException pe) {
            Logger.logException(pe.getMessage(), pe);
            throw new AnalyticsException(pe.getMessage(), pe);
        }
    }

    /**
     * Check if data reporting status is enabled.
     * @return true if enabled, false otherwise
     * @throws AnalyticsException in case of errors
     */
    public static boolean isLoggingEnabled() throws AnalyticsException {
        try {
            return Settings.isEnabled();
        } catch (ProcessException pe) {
            Logger.logException(pe.getMessage(), pe);
            throw new AnalyticsException(pe.getMessage(), pe);
        }
    }

    /**
     * Starts the new data sender thread.
     */
    private static void startSender() {
        // Every call creates a new thread. DataSenderTask serialises them on
        // ReportingSession.lock.
        Thread thread = new Thread(new DataSenderTask());
        thread.start();
    }

    /**
     * Encodes a vector of session objects into JSON and posts them to the server.
     * @param data the vector of session objects containing session events.
     * @throws JsonException if an exception occures.
     */
    static void postSessions(Vector data) throws JsonException {
        JsonObject bundle = RequestBuilder.buildRequest(data);
        //create json payload
        String json = bundle.toString();
        Logger.logMessage("Decoded JSON: " + json);
        //url encode
        json = NacUtils.urlEncode(json);
        json = "e=" + json;
        Logger.logMessage("JSON: " + json);

        HttpClient.post(Settings.getServerUrl(), json.getBytes(), true);
    }

    /**
     * Fetches the CCS configuration.
     * @return the fetched configuration, or null on error.
     */
    static Vector fetchConfiguration() {
        Logger.logDebug("HTTP: Getting CSS Configuration");
        try {
            String url = NacUtils.buildCcsRequest(configUrl);
            String response = HttpClient.fetch(url);
            Vector config = new Vector();
            Logger.logMessage("HTTP RESPONSE: " + response);
            JsonResult result = JsonParser.parse(response);
            JsonObject section;
            
            JsonObject root = (JsonObject) result.getRoot();
            // A missing root or an error object yields an empty vector, but an exception yields
            // null. Callers must handle both.
            if(root==null){
                return config;
            }
            JsonObject error = (JsonObject) root.get("error");
            if (error != null) {
                Logger.logDebug("Received error response: " + error.getString("code") + ", " + error.getString("message"));
                return config;
            }
            section = (JsonObject) root.get("logging");
            String val;
            if (section != null) {
                val = section.getString("disableLocation");
                config.addElement(new StatusCode("disableLocation", val, StatusCode.STATE_CLOSED));
                val = section.getString("alwaysAnonymous");
                config.addElement(new StatusCode("alwaysAnonymous", val, StatusCode.STATE_CLOSED));
                val = section.getString("frequencyCapping");
                config.addElement(new StatusCode("frequencyCapping", val, StatusCode.STATE_CLOSED));
                val = section.getString("type");
                config.addElement(new StatusCode("type", val, StatusCode.STATE_CLOSED));
            }
            section = (JsonObject) root.get("storage");
            if (section != null) {
                val = section.getString("minBundleSize");
                config.addElement(new StatusCode("minBundleSize", val, StatusCode.STATE_CLOSED));
                val = section.getString("minSendingInterval");
                config.addElement(new StatusCode("minSendingInterval", val, StatusCode.STATE_CLOSED));
                val = section.getString("maxCacheSize");
                config.addElement(new StatusCode("maxCacheSize", val, StatusCode.STATE_CLOSED));
            }
            section = (JsonObject) root.get("server");
            if (section != null) {
                val = section.getString("version");
                config.addElement(new StatusCode("version", val, StatusCode.STATE_NEW));
                val = section.getString("expiration");
                config.addElement(new StatusCode("expirationDelta", val, StatusCode.STATE_OPEN));
                // The fetch time in milliseconds is stored next to expirationDelta.
                val = String.valueOf(System.currentTimeMillis());
                config.addElement(new StatusCode("date_saved", val, StatusCode.STATE_OPEN));
                val = section.getString("uri");
                // A blank server URI is not recorded, so any previously stored server entry is not
                // overwritten here.
                if (!JsonUtil.isBlank(val)) {
                    config.addElement(new StatusCode("last_server", val, StatusCode.STATE_ACTIVE));
                }
            }
            return config;
        } catch (Exception ex) {
            Logger.logException(ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * Updates the client configuration(settings) with values from the CCS.
     * @param config the vector of returned values.
     * @return true if the configuration was applied, false on error.
     */
    static boolean updateConfiguration(Vector config) {
        Logger.logDebug("Updating client configuration");
        try {
            // Any exception here, including one caused by a null vector, is reported as false
            // rather than thrown.
            Settings.applyConfiguration(config);
            return true;
        } catch (Exception e) {
            Logger.logException(e.getMessage(), e);
        }
        return false;
    }

    /**
     * Checks if a string is blank.
     * @param str  a String value
     * @return true if the given string value is null or empty.
     */
    private static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        // Strings of only whitespace also count as blank.
        if (str.trim().length() == 0) {
            return true;
        }
        return false;
    }
}
