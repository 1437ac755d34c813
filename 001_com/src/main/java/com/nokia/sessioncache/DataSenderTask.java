/*
 * Uploads stored analytics sessions on a thread of its own, one thread for each call to
 * ReportingSession.startSender. It sends only when stored events reach the minimum bundle size, an
 * opt-in is pending or a session has just started, and only when the network is enabled and app
 * info is stored. It then skips the run when the battery is below 10% and refreshes a stale
 * configuration. Sessions are then posted in groups that match the first remaining session, and
 * each group is deleted from storage before the next.
 */
package com.nokia.sessioncache;

import java.util.Vector;

/**
 * NAC Analytics Data reporting class for managing data sent to the server.
 */
final class DataSenderTask implements Runnable {

    /**
     * Starts performing this thread operation.
     */
    public final void run() {
        try {
            // stopSession saves its STOP event under this same lock, so the session list read
            // below cannot miss that event and then delete the session.
            synchronized (ReportingSession.lock) {
                //conditional start if enough data is reached for sending
                //network is enabled and we have a valid app token
                if (ReportingSession.storage.loadEvents() >= Settings.getMinBundleSize() || Settings.isOptInPending() || ReportingSession.sessionStarted) {
                    if (ReportingSession.networkEnabled && ReportingSession.appInfoStored) {

                        String batteryLevel =
                                System.getProperty("com.nokia.mid.batterylevel");
                        // The check needs at least one character before "%": "45%" parses as 45. A
                        // non-numeric prefix throws NumberFormatException, which the outer catch
                        // logs.
                        if (batteryLevel != null
                                && batteryLevel.indexOf("%") > 0) {
                            int level = Integer.parseInt(batteryLevel.substring(0,
                                    batteryLevel.indexOf("%")));
                            Logger.logMessage("Battery Level: " + level);
                            // A low battery ends the run with nothing sent or removed, so the data
                            // waits for a later sender.
                            if (level < 10) {
                                return;
                            }
                        } else {
                            Logger.logMessage("Battery Level: N/A");
                        }
                        if (Settings.isConfigStale()) {
                            //fetch ccs configuration
                            Vector config = ReportingSession.fetchConfiguration();
                            // If applying the configuration throws, appInfoStored becomes false.
                            // That stops this run and later ones until startSession sets it again.
                            ReportingSession.appInfoStored = ReportingSession.updateConfiguration(config);
                        }
                        if (ReportingSession.appInfoStored && Settings.getServerUrl() != null) {
                            // Clearing the flag means later senders run only on bundle size or a
                            // pending opt-in.
                            ReportingSession.sessionStarted = false;
                            Logger.logDebug("Preparing data");
                            Vector data = ReportingSession.storage.getList();
                            //send the sessions in groups of matching sessions until none is left to process
                            Vector deferred;
                            // For example, with stored sessions A, B and C where C matches A, the
                            // first pass posts A and C and defers B, and the second pass posts B
                            // alone.
                            do {
                                deferred = new Vector();
                                if (data.size() > 0) {
                                    Vector sendList = new Vector();
                                    Session firstSession = (Session) data.elementAt(0);
                                    for (int i = 0; i < data.size(); i++) {
                                        Session current = (Session) data.elementAt(i);
                                        if (firstSession.matches(current)) {
                                            sendList.addElement(current);
                                        } else {//send next time
                                            deferred.addElement(current);
                                        }
                                    }
                                    //dispatch data
                                    try {
                                        ReportingSession.postSessions(sendList);
                                    } catch (Exception ex) {
                                        Logger.logException("Error sending reporting data.", ex);
                                    }
                                    //clean the sent data, whether or not sending succeeded
                                    Logger.logDebug("Cleaning session data.");
                                    // Each session's events are removed before the session itself.
                                    for (int i = 0; i < sendList.size(); i++) {
                                        Session request = (Session) sendList.elementAt(i);
                                        Vector events = request.getEvents();
                                        for (int j = 0; j < events.size(); j++) {
                                            BaseEvent event = (BaseEvent) events.elementAt(j);
                                            ReportingSession.storage.removeEvent(event);
                                        }
                                        ReportingSession.storage.removeSession(request);
                                    }
                                    if (Settings.isOptInPending()) {
                                        Settings.setOptInPending(false);
                                    }
                                }
                                data = deferred;
                            } while (data.size() > 0);
                            Logger.logDebug("DONE");
                        } else {
                            Logger.logDebug("Cannot send data. No valid configuration.");
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure inside the lock, including a bad battery string, ends the run here after
            // logging.
            Logger.logException(ex.getMessage(), ex);
        }
    }
}
