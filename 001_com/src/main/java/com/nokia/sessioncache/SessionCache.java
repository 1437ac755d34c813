package com.nokia.sessioncache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * This class handles the reading and storing of cache entries from / to the RMS
 *
 */
class SessionCache {
    
    /**
     * Opens and returns a single store. should be closed when no longer in use
     * @throws TaskException if unable to open or create store
     * @return opened RecordStore instance
     */
    private static RecordStore openStore(String handle) {
        // The second argument creates the store if it does not exist yet, so a missing store never
        // fails here. Each open must be matched by a closeStore call; every caller does this in a
        // finally block.
        try {
            return RecordStore.openRecordStore(handle, true);
        } catch (RecordStoreException e) {
            throw new TaskException("Could not open RecordStore: " + handle);
        }
    }
    
    /**
     * Tries to close given RecordStore instance
     */
    private static void closeStore(RecordStore store) {
        try {
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            // A close failure is rethrown. Inside a finally block it replaces any exception
            // already being thrown.
            throw new TaskException("Could not close RecordStore", e);
        }
    }
    
    /**
     * Obtains ongoing session from recordset if one exists,
     * with an empty event list.
     * @throws TaskException if session loading fails, is corrupted etc.
     * @return loaded unclosed session or null
     */
    final Session loadOngoingSession() {
        // Both stores are opened before the try block, so the finally block always has two stores
        // to close, even on the early null return.
        RecordStore ongoingSession = openStore("NACOngoingSession");
        RecordStore session = openStore("NACSession");        
        
        try {
            if (ongoingSession.getNumRecords() <= 0) {
                return null;
            }
            
            RecordEnumeration e = ongoingSession.enumerateRecords(null, null, false);
            // Only the first record is read. saveSession keeps at most one record in this store by
            // overwriting it.
            byte[] buffer = e.nextRecord();
            
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            DataInputStream dis = new DataInputStream(bais);
            
            // The ongoing record holds just the NACSession record id of the session, for example
            // the 4 bytes of int 7 for session record 7.
            int recordId = dis.readInt();
            byte[] sessionRecord = session.getRecord(recordId);
            // The result is a StoredSession carrying the record id, with no events or custom parameters
            // attached.
            Session result = readSession(recordId, sessionRecord);
            
            return result;
        } catch (Exception e) {
            Logger.logException(e.getMessage(), e);
            throw new TaskException(e.getMessage());
        } finally {
            closeStore(ongoingSession);
            closeStore(session);
        }
    }
    
    /**
     * Finds ongoing session from recordstore
     * @throws TaskException if session loading failed, is corrupted etc.
     * @return session, or null if no session exists
     */
    private Session findOngoingSession() {
        // This returns a bare StoredSession. The matching entry from loadSessions replaces it so the
        // caller gets the events and parameters too. Matching is by name, and if names repeat the
        // last match wins.
        Session session = loadOngoingSession();
        if (session != null) {
            Vector sessions = loadSessions();
            for (int i = 0; i < sessions.size(); i++) {
                if (session.getName().equals( ((Session)(sessions.elementAt(i)) ).getName())) {                   
                    session = (Session)(sessions.elementAt(i));
                    session.setEvents(((Session)(sessions.elementAt(i))).getEvents());
                } 
            }
        }
        
        return session;
    }
    
    /**
     * Loads all sessions from cache with their custom parameters and events.
     * @throws TaskException if session loading fails, is corrupted etc.
     * @return vector of sessions of Session type
     */
    final Vector loadSessions() {
        RecordStore session = openStore("NACSession");
        RecordStore evt = openStore("NACEvent");
        RecordStore evc = openStore("NACEventCustomP");
        RecordStore sec = openStore("NACSessionCustomP");
        
        // Sessions are keyed by name, and events by their record id as a decimal string.
        Hashtable sessions = new Hashtable();
        Hashtable events = new Hashtable();
        Vector sessionArray = new Vector();
                
        // Order matters. Sessions must be loaded before events, and events before event
        // parameters, so each lookup below can find its owner.
        try {
            if (session.getNumRecords() > 0) {
                StoredEvent event;
                
                // read sessions from session store:
                RecordEnumeration e = session.enumerateRecords(null, null, false);
                while (e.hasNextElement()) {
                    Session currentSession;
                    int recordId = e.nextRecordId();
                    currentSession = readSession(recordId, session.getRecord(recordId));
                    
                    sessions.put(currentSession.getName(), currentSession);
                    sessionArray.addElement(currentSession);
                }
                
                // read events and add them under their sessions:
                e = evt.enumerateRecords(null, null, false);
                while (e.hasNextElement()) {
                    int i = e.nextRecordId();
                    event = readEvent(i, evt.getRecord(i));
                    // Event parameters store this slot, for example "12", in their description,
                    // and that is how they find their event below.
                    events.put(String.valueOf(event.getSlot()), event);
                    
                    // Events whose session key names no loaded session are read but left
                    // unattached.
                    Session curr = (Session)sessions.get(event.getSessionKey());
                    if (curr != null) {
                        curr.addEvent(event);
                    }
                }
                
                // read custom parameters for each event:
                e = evc.enumerateRecords(null, null, false);
                while (e.hasNextElement()) {
                    int i = e.nextRecordId();
                    Parameter param = readParam(i, evc.getRecord(i));

                    event = (StoredEvent)(events.get(param.getDescription()));
                    if (event != null) {
                        event.addParameter(param);
                    }
                }
            }

            // read custom parameters for each session:
            RecordEnumeration e = sec.enumerateRecords(null, null, false);
            while (e.hasNextElement()) {
                int i = e.nextRecordId();
                
                Parameter param = readParam(i, sec.getRecord(i));
                // Session parameters hold the session name in their description, as set by
                // saveCustomParam.
                Session curr = (Session)sessions.get(param.getDescription());
                
                if (curr != null) {
                    curr.addParameter(param);
                }
            }
        } catch (Exception e) {
            Logger.logException(e.getMessage(), e);
            throw new TaskException(e.getMessage(), e);
        } finally {
            closeStore(evt);
            closeStore(session);
            closeStore(evc);
            closeStore(sec);
        }
        
        return sessionArray;
    }
    
    /**
     * Loads all stored events with their custom parameters
     * @throws TaskException if session loading fails, is corrupted etc.
     * @return vector of events
     */
    private Vector loadEvents() {
        Vector array = new Vector();
        RecordStore evt = openStore("NACEvent");        
        RecordStore evc = openStore("NACEventCustomP");
        Hashtable events = new Hashtable();
        
        try {
            RecordEnumeration e = evt.enumerateRecords(null, null, false);
            int key;
            StoredEvent event;
            
            while (e.hasNextElement()) {
                key = e.nextRecordId();
                event = readEvent(key, evt.getRecord(key));
                // Keyed by record id, which is the same value readEvent stores as the slot.
                events.put(String.valueOf(key), event);
                array.addElement(event);
            }
            
            // add custom params to their corresponding events:
            e = evc.enumerateRecords(null, null, false);
            while (e.hasNextElement()) {
                key = e.nextRecordId();
                Parameter param = readParam(key, evc.getRecord(key));
                
                BaseEvent curr = (BaseEvent)(events.get(param.getDescription()));
                if (curr != null) {
                    curr.addParameter(param);
                }
            }
        } catch (Exception e) {
            Logger.logException(e.getMessage(), e);
            throw new TaskException(e.getMessage());
        } finally {
            closeStore(evt);
            closeStore(evc);
        }
        
        return array;
    }
    
    /**
     * Loads number of events currently in storage. Does not read the actual events
     * @throws TaskException 
     * @return amount of stored events
     */
    static int getEventCount() {
        RecordStore evt = openStore("NACEvent");
        int size = 0;
        
        try {
            // This counts records only; none are read or parsed.
            size = evt.getNumRecords();
        } catch (RecordStoreNotOpenException e) {
            Logger.logException(e.getMessage(), e);
            throw new TaskException(e.getMessage());
        } finally {
            closeStore(evt);
        }
        
        return size;
    }
    
    /**
     * Stores new current session.
     * @param start
     * @throws TaskException if store fails
     * @return record id of the ongoing session entry
     */
    int saveSession(Session start) {
        RecordStore session = openStore("NACSession");
        RecordStore ongoing = openStore("NACOngoingSession");
        int recordId = 0;

        try {
            Session sess = start;
         
            // saving the current session to records
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            // The field order must stay identical to readSession: app key, language, app version,
            // name, manufacturer, model, version, timestamp. writeUTF throws on a null string.
            DataOutputStream output = new DataOutputStream(byteOutput);
            output.writeUTF(sess.getAppKey());
            output.writeUTF(sess.getLanguage());
            output.writeUTF(sess.getAppVersion());
            output.writeUTF(sess.getName());
            output.writeUTF(sess.getDevice().getManufacturer());
            output.writeUTF(sess.getDevice().getModel());
            output.writeUTF(sess.getDevice().getVersion());
            output.writeLong(sess.getTimestamp());
            byte[] record = byteOutput.toByteArray();
            // The NACSession record id becomes the session's record id, which the ongoing store
            // points at.
            recordId = session.addRecord(record, 0, record.length);
            
            // saving the current session count to records
            ByteArrayOutputStream byteCountOutput = new ByteArrayOutputStream();
            DataOutputStream outputCount = new DataOutputStream(byteCountOutput);
            outputCount.writeInt(recordId);
            
            Logger.logMessage("Amount records in session:" + ongoing.getNumRecords());
            int ongoingId = 0;
            byte[] recording = byteCountOutput.toByteArray();
            // This keeps the ongoing store at one record. An existing record is overwritten in
            // place rather than a second one being added.
            if (ongoing.getNumRecords() > 0) {
                RecordEnumeration e = ongoing.enumerateRecords(null, null, false);
                ongoingId = e.nextRecordId();
                ongoing.setRecord(ongoingId, recording, 0, recording.length);
            } else {
                ongoingId = ongoing.addRecord(recording, 0, recording.length);
            }
            
            // This returns the id of the ongoing-store record, not the NACSession record id held
            // in recordId.
            return ongoingId;
        } catch (Exception e) {
            Logger.logException(e.getMessage(), e);
            throw new TaskException(e.getMessage());
        } finally {
            closeStore(ongoing);
            closeStore(session);
        }
    }
    
    /**
     * Stores new event to session record store.
     * @param event event to store
     * @param sessionKey key of session where this event belongs to
     * @throws TaskException if store fails
     * @return index of the new event stored
     */
    int saveEvent(BaseEvent event, String sessionKey) {
        RecordStore evt = openStore("NACEvent");       
        int recordId = 0;
        
        try {
            // The session key is set on the caller's event before serializing, so the change is
            // visible outside this method.
            event.setSessionKey(sessionKey);
            // serializing event data into records
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(bao);
            BaseEvent curr = event;
            
            // The field order must match readEvent: type, name, details, timestamp, time zone,
            // session key.
            os.writeInt(curr.getType());
            os.writeUTF(curr.getName());
            os.writeUTF(curr.getDetails());
            os.writeLong(curr.getTimestamp());
            os.writeInt(curr.getTimeZone());
            os.writeUTF(curr.getSessionKey());
            
            byte[] data = bao.toByteArray(); 
            recordId = evt.addRecord(data, 0, data.length);
            
            // Parameters are saved only after the event record exists, because they reference its
            // record id.
            if (event.getParameters().size() > 0) {
                Logger.logDebug("Number of Custom Parameters: " + event.getParameters().size());
                saveEventCustomParams(event.getParameters(), recordId);
            }

        } catch (Exception e) {
            Logger.logException(e.getMessage(), e);
            throw new TaskException(e.getMessage());
        } finally {
            closeStore(evt);
        }
        
        return recordId;
    }
    
    /**
     * Adds custom parameter to a session that's currently stored in persistent session database.
     * @param param
     * @param sessionName
     * @throws TaskException if parameter adding fails
     * @return record id of the stored parameter
     */
    final int saveCustomParam(Parameter param, String sessionName) {
        RecordStore store = openStore("NACSessionCustomP");
        int key = 0;
        
        try {
            // This overwrites the caller's parameter description with the session identifier.
            // loadSessions matches this value against session names.
            param.setDescription(sessionName);
            Logger.logDebug("Adding custom parameter: " + param.getName() +
                            ":" + param.getValue() + " to session: " + sessionName);
            byte[] data = serializeParam(param);
            key = store.addRecord(data, 0, data.length);
        } catch (Exception e) {
            Logger.logException(e.getMessage(), e);
            throw new TaskException(e.getMessage());
        } finally {
            closeStore(store);
        }
        
        return key;
    }
    
    /**
     * Adds custom parameters to event that's currently stored in persistent session database.
     * @param params
     * @param eventSlot
     * @throws TaskException if event adding fails
     */
    private void saveEventCustomParams(Vector params, int eventSlot) {
        RecordStore store = openStore("NACEventCustomP");
        
        try {
            for (int i = 0; i < params.size(); i++) {
                Parameter param = (Parameter)(params.elementAt(i));
                // The event slot is stored as a decimal string, for example slot 12 becomes "12".
                // This is the key loadSessions and loadEvents use to reattach the parameter.
                param.setDescription(String.valueOf(eventSlot));
                Logger.logDebug("Adding custom parameter: " + param.getName() +
                                ":" + param.getValue() + " to event: " + eventSlot);
                byte[] data = serializeParam(param);
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
            Logger.logException(e.getMessage(), e);
            throw new TaskException(e.getMessage());
        } finally {
            closeStore(store);
        }
    }
    
    /**
     * Removes current session from persistent database. Does not
     * affect any in-memory data structures
     * @throws TaskException if event removing fails
     */
    void removeOngoingSession() {
        // removes the current session from the ongoing store
        RecordStore ongoing = openStore("NACOngoingSession");
        
        try {
            RecordEnumeration e = ongoing.enumerateRecords(null, null, false);
            // Only the first record is deleted. On an empty store, nextRecordId throws and the
            // failure surfaces as TaskException.
            ongoing.deleteRecord(e.nextRecordId());
        } catch (Exception e) {
            Logger.logException(e.getMessage(), e);
            throw new TaskException(e.getMessage());
        } finally {
            closeStore(ongoing);
        }
    }
    
    
    /**
     * Reads session from byte record
     * @param recordId
     * @param data
     * @return
     * @throws IOException
     */
    private static Session readSession(int recordId, byte[] data) throws IOException {
        ByteArrayInputStream bais = new
        ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        
        // store params
        Session curr = new Session();
        // Fields are read in the exact order saveSession writes them. A short or reordered record
        // throws IOException.
        curr.setAppKey(dis.readUTF());
        curr.setLanguage(dis.readUTF());
        curr.setAppVersion(dis.readUTF());
        
        // initialize objects
        curr.setName(dis.readUTF());
        String manufacturer = dis.readUTF();
        String model = dis.readUTF();
        String version = dis.readUTF();
        
        // initialize objects
        curr.setTimestamp(dis.readLong());
        curr.setDevice(new DeviceInfo(manufacturer, model, version));
        
        // Wrapping the result in a StoredSession keeps the record id, which deleteSession needs to
        // delete the record later.
        return new StoredSession(curr, recordId);
    }
    
    /**
     * Serialize a Parameter.
     * @param param
     * The Parameter to be serialized.
     * @return
     * The data to be written to storage.
     * @throws IOException
     * if an I/O error occurs.
     */
    private static byte[] serializeParam(Parameter param)
    throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);
        
        // Record layout: name, type int, value as an int or a UTF string depending on the type,
        // then description.
        dout.writeUTF(param.getName());
        
        // Get the type
        int valueType = param.getType();
        
        // Get the value, cached in Object, and writeInt the appropriate format:
        Object value = param.getValue();
        String strValue;
        int intValue;
        dout.writeInt(valueType);
        switch (valueType) {
            case 1: // integer value
                // Type 1 expects an Integer value and type 2 a String. Any other value class
                // raises ClassCastException.
                intValue = ((Integer)value).intValue();
                dout.writeInt(intValue);
                break;
            case 2: // string value
                strValue = (String)value;
                dout.writeUTF(strValue);
                break;
            default:
                // This should never be thrown.
                throw new IOException("Invalid valueType " + valueType +
                                      " when serializing CustomParameter " +
                                      param.getValue());
        }
        
        // Write the description and convert into a byte array
        dout.writeUTF(param.getDescription());
        return bout.toByteArray();
    }
    
    /**
     * Reads an event from byte record
     * @param recordId
     * @param data
     * @return
     * @throws IOException
     */
    private static StoredEvent readEvent(int recordId, byte[] data) throws IOException  {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        
        // initialize objects
        StoredEvent curr = new StoredEvent(dis.readInt(), // type
                                       dis.readUTF(), // name
                                       dis.readUTF(), // details
                                       recordId, // slot
                                       dis.readLong(), // timestamp
                                       dis.readInt(), // time zone
                                       null);
        
        curr.setSessionKey(dis.readUTF());
        return curr;
    }
    
    /**
     * Deserializes a Parameter from given data.
     * @param recordId
     * the slot from which the data was read, added to parameter
     * @param data
     * the data to be deserialized
     * @return
     * The Parameter resulting from deserializing the data
     * @throws IOException
     * On error reading from DataInputStream
     */
    private static Parameter readParam(int recordId, byte[] data)
    throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        
        String name;
        int valueType;
        Object value;
        
        // Extract the name:
        name = dis.readUTF();
        
        // Extract the appropriate data type:
        valueType = dis.readInt();
        switch (valueType) {
            case 1: // integer value
                // Types other than 1 and 2 are rejected, the same as in serializeParam.
                value = new Integer(dis.readInt());
                break;
                
            case 2: // string value
                value = dis.readUTF();
                break;
                
            default:
                throw new IOException("Invalid valueType " + valueType +
                                      " when deserializing CustomParameter");
        }
        
        String description = dis.readUTF();
        // The record id is kept as the index so removeCustomParam can delete this exact record.
        StoredParameter ret = new StoredParameter(name, value, description, recordId);
        
        return ret;
    }
    
    /**
     * This method removes a session. If the session is the ongoing one it is
     * left in place
     * @param session
     * @throws TaskException in case the Session is incorrect
     */
    final void removeSession(Session session) throws TaskException {
        // Only sessions loaded from storage as StoredSession carry a record id, so any other Session is
        // refused.
        if (session instanceof StoredSession) {
            Session current = loadOngoingSession();
            
            // if the Session is under construction - leave it in
            if (current == null || !session.getName().equals(loadOngoingSession().getName())) {
                // The session is deleted when there is no ongoing session or the names differ. The
                // ongoing session is never removed here.
                deleteSession(session);
            }
        } else {
            throw new TaskException("Cannot remove session.");
        }
    }
    
    /**
     * Private method used for deleting session from the store
     * @param session
     * @throws TaskException
     */
    private void deleteSession(Session session) {
        if (session instanceof StoredSession) {
            RecordStore store = openStore("NACSession");
            
            try {
                // This deletes the session record and its session parameters only. Callers remove
                // its events first, as trimStorage does.
                store.deleteRecord(((StoredSession)session).getRecordId());
                
                // remove all the CustomParams of the session
                Session currSess = session;
                for (int i = 0; i < currSess.getParameters().size(); i++) {
                    Logger.logMessage("  -- Removing Custom Param:" + ((Parameter)currSess.getParameters().elementAt(i)).getName());
                    removeCustomParam((Parameter)currSess.getParameters().elementAt(i),
                                      "NACSessionCustomP");
                }
            } catch (Exception e) {
                Logger.logException(e.getMessage(), e);
                throw new TaskException(e.getMessage());
            } finally {
                closeStore(store);
            }
        } else {
            throw new TaskException("Cannot remove session.");
        }
    }
    
    /**
     * Removes an event and its custom parameters from the record store.
     * @param event
     * @throws TaskException if it is not StoredEvent
     */
    final void removeEvent(BaseEvent event) {
        if (event instanceof StoredEvent) {
            RecordStore store = openStore("NACEvent");
            
            try {
                // The slot is the NACEvent record id assigned in saveEvent.
                store.deleteRecord(((StoredEvent)event).getSlot());
                
                // Remove custom params
                BaseEvent currSess = event;
                for (int i = 0; i < currSess.getParameters().size(); i++) {
                    Logger.logMessage("  -- Removing Custom Param:" + ((Parameter)currSess.getParameters().elementAt(i)).getName());
                    removeCustomParam((Parameter)currSess.getParameters().elementAt(i),
                                      "NACEventCustomP");
                }
            } catch (Exception e) {
                Logger.logException(e.getMessage(), e);
                throw new TaskException(e.getMessage());
            } finally {
                closeStore(store);
            }
        } else {
            throw new TaskException("Cannot remove event.");
        }
    }
    
    /**
     * Remove a CustomParam from the CustomParam store
     * @param param
     * @param storeName
     * @throws TaskException if removing the custom parameter fails
     */
    private static void removeCustomParam(Parameter param, String storeName) {
        // Parameters that are not StoredParameter carry no record index and are skipped silently.
        if (param instanceof StoredParameter) {
            RecordStore store = openStore(storeName);
            
            try {
                store.deleteRecord(((StoredParameter)param).getIndex());
            } catch (Exception e) {
                Logger.logException(e.getMessage(), e);
                throw new TaskException(e.getMessage());
            } finally {
                closeStore(store);
            }
        }
    }
    
    /**
     * Call this function to clear event data events after session end
     * @throws TaskException failed to clear session data
     */
    void clearCurrentSession() throws TaskException {
        // An ongoing session is expected here, because its name selects which events to remove.
        Session curr = loadOngoingSession();
        
        Vector evts = loadEvents();
        
        for (int i = 0; i < evts.size(); i++) {
            BaseEvent event = (BaseEvent)(evts.elementAt(i));
            // App start and app end events are kept. All other events of the ongoing session are
            // deleted.
            if (event.getSessionKey().equals(curr.getName()) &&
                event.getType() != EventType.APP_START.getCode() && 
                event.getType() != EventType.APP_END.getCode() ) {
                removeEvent(event);
            }
        }
    
        try {
            Settings.reset(true);
        } catch (ProcessException e) {
            throw new TaskException(e.getMessage());
        }
    }
    
    /**
     * Empties database space
     * @throws TaskException if database could not be cleared to make room for new entries
     */
    void trimStorage()  throws TaskException{
        // At most one reclaiming step runs per call. The steps are tried in order of preference.
        Vector sessions = loadSessions();

        Logger.logMessage("clearRecordStoreSpace: amount: " + sessions.size());
        if (sessions.size() > 0) {
            boolean hasOtherSession = false;
            boolean hasEvents = false;

            Session oldestSessionWithMultipleEvents = null;
            Session oldestSession = null;
            
            // the ongoing session is skipped when looking for sessions to remove:
            Session current = findOngoingSession();
            String currentSession;
            if (current != null) {
                currentSession = current.getName();
            } else {
                // This placeholder name keeps the equals check below from needing a null test when
                // no session is ongoing.
                currentSession = "-1";
            }
            
            for (int i = 0; i < sessions.size(); i++) {
                Session session = (Session)sessions.elementAt(i);
                if (currentSession.equals(session.getName())) {
                    // current sessionCache, skipping
                    continue;
                }

                // found multi event session, remember oldest:
                if (session.getEvents().size() > 2 &&
                    countEvents(session) >= 2 &&
                    (oldestSessionWithMultipleEvents == null ||
                     oldestSessionWithMultipleEvents.getTimestamp() > session.getTimestamp())) {
                    oldestSessionWithMultipleEvents = session;
                    hasEvents = true;
                }
                
                // remember oldest session:
                if (oldestSession == null || 
                        oldestSession.getTimestamp() > session.getTimestamp()) {
                    oldestSession = session;
                    // This is set whenever any session other than the ongoing one exists.
                    hasOtherSession = true;
                }
            }
            
            if (hasEvents) {
                // found a session with events, lets remove events from oldest one
                Logger.logMessage("Removing events from oldest session with events: " +
                                  oldestSessionWithMultipleEvents.getName());
                
                // remove all but app start and end events from oldest session and add a session end event:
                removeEventsFrom(oldestSessionWithMultipleEvents);
            } else if (hasOtherSession) {
                // no session with events, lets delete the oldest session
                Logger.logMessage("Removing oldest session: " +
                                  oldestSession.getName());
                // remove all events from oldest session, then the session itself:
                for (int i = 0; i < oldestSession.getEvents().size(); i++) {
                    Logger.logMessage("  -- Removing:" + ((StoredEvent)(oldestSession.getEvents().elementAt(i))).getSlot());
                    removeEvent((BaseEvent)(oldestSession.getEvents().elementAt(i)));
                }
                
                removeSession(oldestSession);
            } else {
                // removing events from the ongoing session:
                Logger.logMessage("Removing events from onGoingSession:" + current.getEvents().size());
                
                // Remove up to five oldest events from current session:
                int sz = current.getEvents().size();
                // The session is reloaded on each pass because removeEvent changes only storage,
                // not the in-memory event list. The loop stops once a single event remains.
                for (int i = 0; sz > 1 && i < 5; i++) {
                    current = findOngoingSession();
                    removeEvent(findOldestEvent(current));
                    sz = current.getEvents().size();
                }
            }
        }
    }
    
    // finds oldest event of given session,
    // skips apps start and end
    private static StoredEvent findOldestEvent(Session curr) {
        // With no event but app start and end, this is null, which removeEvent refuses.
        StoredEvent res = null;
        
        for (int i = 0; i < curr.getEvents().size(); i++) {
            StoredEvent evt = (StoredEvent)(curr.getEvents().elementAt(i));
            
            if (evt.getType() != EventType.APP_START.getCode() && 
                evt.getType() != EventType.APP_END.getCode() && (res == null || evt.getTimestamp() < res.getTimestamp())) {
                res = evt;
            }
        }
        
        return res;
    }

    // removes all events but apps start and end from given session
    private void removeEventsFrom(Session curr) {
        // Indexing is stable because removeEvent leaves the in-memory event vector unchanged.
        for (int i = 0; i < curr.getEvents().size(); i++) {
            if (((BaseEvent)(curr.getEvents().elementAt(i))).getType() == EventType.APP_START.getCode() || 
                ((BaseEvent)(curr.getEvents().elementAt(i))).getType() == EventType.APP_END.getCode()) {
                continue;
            }
                
            Logger.logMessage("  -- Removing:" + ((StoredEvent)(curr.getEvents().elementAt(i))).getSlot());
            removeEvent((BaseEvent)(curr.getEvents().elementAt(i)));
        }
        // A session end event is stored under the session name so the stripped session still
        // records that it closed.
        BaseEvent endSession = new BaseEvent(EventType.SESSION_END.getCode(), BaseEvent.DEFAULT_PRIORITY, BaseEvent.DEFAULT_NAME, null);
        saveEvent(endSession, curr.getName());
    }
    
    private static int countEvents(Session curr) {
        int res = 0;
        
        for (int i = 0; i < curr.getEvents().size(); i++) {
            // App start and app end events are not counted, matching the events trimStorage is
            // allowed to remove.
            if (((BaseEvent)(curr.getEvents().elementAt(i))).getType() == EventType.APP_START.getCode() || 
                ((BaseEvent)(curr.getEvents().elementAt(i))).getType() == EventType.APP_END.getCode()) {
                continue;
            }
            res++;
        }
        
        Logger.logMessage("Session:" + curr.getName() + " has " + curr.getEvents().size() + " all events");
        Logger.logMessage("Session:" + curr.getName() + " has " + res + " events");
        return res;
    }
    
    /**
     * Creates recordstores for the first time
     */
    static void initStores() {
        long current = System.currentTimeMillis();
        Logger.logDebug("Initializing record stores");
        
        // Opening with create enabled creates any missing store. The stores are then closed at
        // once, since only their existence is needed.
        RecordStore [] arr = new RecordStore [] {
            openStore("-1"),
            openStore("NACSessionCustomP"),
            openStore("NACEvent"),
            openStore("NACEventCustomP"),
            openStore("NACOngoingSession"),
            openStore("NACSession"),
        };
        
        for (int i = 0; i < arr.length; i++) {
            closeStore(arr[i]);
        }

        try {
            // A settings failure is only logged, so store creation still counts as done.
            Settings.initialize();
        } catch (ProcessException e) {
            Logger.logException(e.getMessage(), e);
        }
        
        Logger.logMessage("Done creating SessionCache Recordstores in :" + (System.currentTimeMillis() - current) + " millis");
    }
    
    static boolean hasEventCustomStore() {
        // This returns null when no stores exist, which is treated the same as the store being
        // absent.
        String[] allStores = RecordStore.listRecordStores();
        
        if (allStores != null) {
            // look for the event custom parameter store in the list
            for (int i = 0; i < allStores.length; i++) {
                if (allStores[i].equals("NACEventCustomP")) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
}
