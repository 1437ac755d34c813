package com.nokia.transit.http;

import com.nokia.transit.exception.NoConnectionException;
import com.nokia.transit.exception.NotFoundException;
import com.nokia.transit.exception.TimeoutException;
import com.nokia.transit.license.AppConfig;

import java.util.Vector;

/**
 * This class maintains all HTTP connections. A new request cancels the
 * running requests of the same type.
 *
 */
public final class RequestManager {
    /**
     * Created lazily by getInstance; the class-level lock there keeps two callers from each
     * creating their own instance.
     */
    private static RequestManager instance;
    private Vector requests = new Vector();
    private int requestType;

    private RequestManager() {
    }

    /**
     * Single instance.
     */
    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * Get data from that URL, decoded with the platform default charset.
     */
    public final String fetch(final String url, final int requestType) throws TimeoutException, NoConnectionException, NotFoundException {
        final byte[] data = fetchBytes(url, requestType);
        return data != null ? new String(data) : null;
    }

    /**
     * Get the bytes of that URL.
     */
    public final byte[] fetchBytes(final String url, final int requestType) throws TimeoutException, NoConnectionException, NotFoundException {
        // Holds the type of the latest fetch for getRequestType; each call overwrites it,
        // whichever thread makes it.
        this.requestType = requestType;
        HttpRequest request = new HttpRequest(url, requestType);

        switch (requestType) {
            // this request type expects a JSON response
            case 6:
                request.addHeader("Accept", "application/json");
                break;
        }
        request.addHeader("Accept-Language", System.getProperty("microedition.locale"));
        request.addHeader("X-MapVersion", AppConfig.getMapsVersion());
        request.addHeader("Connection", "close");

        // Older requests of this type are cancelled before this one is registered, so the new
        // request never cancels itself. The older ones end with NotFoundException.
        cancel(requestType);
        requests.addElement(request);
        // Blocks the caller until the body is read. The result is null when the status is not 200,
        // 408 or 302.
        return request.execute();
    }

    /**
     * Cancel all requests with specific requestType.
     */
    public final synchronized void cancel(final int requestType) {
        // The list is rebuilt rather than edited in place, so indices stay valid during the loop.
        // Finished requests stay listed until their type is cancelled.
        Vector remaining = new Vector();
        int count = requests.size();
        for (int i = 0; i < count; i++) {
            HttpRequest request = (HttpRequest) requests.elementAt(i);
            if (request.getType() == requestType) {
                request.cancel();
            } else {
                remaining.addElement(request);
            }
        }
        requests = remaining;
    }

    /**
     * Network availability.
     *
     * @return true if network is available.
     */
    public static boolean isNetworkAvailable() {
        boolean result;
        try {
            HttpRequest request = new HttpRequest(AppConfig.getProbeServer());
            result = request.isReachable();
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * @return the requestType
     */
    public final int getRequestType() {
        return requestType;
    }
}
