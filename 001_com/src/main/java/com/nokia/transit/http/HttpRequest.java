/*
 * Performs one blocking HTTP GET through the MIDP Connector and turns the response status into
 * either the body bytes or one of the transit exceptions. Headers queued by addHeader are copied
 * onto the connection before the status is first read, because reading it sends the request. A
 * cancel flag, set from another thread, is checked before the status is read and after each chunk
 * of body. The connection and stream sit in fields shared by execute and isReachable, and each
 * method closes them in its finally block.
 */
package com.nokia.transit.http;

import com.nokia.transit.exception.NoConnectionException;
import com.nokia.transit.exception.NotFoundException;
import com.nokia.transit.exception.TimeoutException;
import com.nokia.transit.logging.AsyncLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * This class makes one connection through HTTP, now only GET method without
 * parameters is implemented. It doesn't check url for validity.
 */
public final class HttpRequest {
 
    private String url;
    private int type;
    /**
     * Written by cancel from another thread. Once set it is never cleared for this object.
     */
    private boolean cancelled = false;
    /**
     * Holds HttpHeader entries in insertion order, and applyHeaders sends them in that order.
     */
    private Vector headers = new Vector();
    private HttpConnection hc;
    /**
     * Only execute assigns this stream. isReachable only closes it if it is set.
     */
    private InputStream is = null;

    /**
     * Constructor.
     *
     * @param url URL to fetch.
     * @param requestType Request Type
     */
    public HttpRequest(final String url, final int requestType) {
        this.type = requestType;
        this.url = url;
    }

    /**
     * Constructor.
     *
     * @param url URL to fetch.
     */
    public HttpRequest(final String url) {
        // type stays 0 here, so RequestManager.cancel(0) would also cancel requests built this
        // way.
        this.url = url;
    }

    /**
     * Execute and return the body bytes.
     */
    public final byte[] execute() throws TimeoutException, NoConnectionException, NotFoundException {
        try {
            byte[] result = null;

            if (url != null) {
                try {
                    // A URL whose connection is not an HttpConnection fails this cast with
                    // ClassCastException. That is not an IOException, so it skips the catch below
                    // and goes through the finally and rethrowUnchecked.
                    hc = (HttpConnection) Connector.open(url);
                    hc.setRequestMethod(HttpConnection.GET);
                    applyHeaders(hc);

                    // If cancel arrived while the connection was opening, the status is never
                    // requested.
                    if (cancelled) {
                        throw new NotFoundException();
                    } else {
                        // Status 408 maps to TimeoutException, 302 to NoConnectionException and
                        // 200 to the body. Any other code, such as 404, leaves result null.
                        if (hc.getResponseCode() == HttpConnection.HTTP_CLIENT_TIMEOUT) {
                            throw new TimeoutException();
                        }
                        if (hc.getResponseCode() == HttpConnection.HTTP_MOVED_TEMP) {
                            throw new NoConnectionException();
                        }
                        if (hc.getResponseCode() == HttpConnection.HTTP_OK) {
                            is = hc.openInputStream();
                            // getLength gives -1 when Content-Length is absent.
                            int len = (int) hc.getLength();
                            
                            result = readStream(is, len);
                        }
                    }
                } catch (IOException e) {
                    // After cancel, an I/O failure is reported as NotFoundException. Otherwise it
                    // is wrapped as NoConnectionException.
                    AsyncLogger.logWarn(e.getMessage(), e);
                    if (cancelled) {
                        throw new NotFoundException();
                    } else {
                        throw new NoConnectionException(e);
                    }
                } finally {
                    // Each close has its own try, so a failed stream close still lets the
                    // connection close.
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        AsyncLogger.logWarn(e.getMessage(), e);
                    }
                    try {
                        if (hc != null) {
                            hc.close();
                        }
                    } catch (IOException e) {
                        AsyncLogger.logWarn(e.getMessage(), e);
                    }
                }
            } else {
                // This is thrown inside the outer try, so it passes through rethrowUnchecked
                // unchanged.
                throw new NullPointerException("URL can't be null");
            }
            return result;
        } catch (Throwable t) {
            // Checked exceptions such as NotFoundException reach the caller unwrapped.
            throw rethrowUnchecked(t);
        }
    }

    private void applyHeaders(HttpConnection connection) throws IOException {
        int count = headers.size();
        for (int i = 0; i < count; i++) {
            HttpHeader header = (HttpHeader) headers.elementAt(i);
            connection.setRequestProperty(header.name, header.value);
        }
    }

    private byte[] readStream(InputStream in, int len) throws NotFoundException, IOException {
        int count = 0;
        // Sizes the read buffer. With Content-Length 5000 it is 5000 bytes. A length of 0 gives an
        // empty buffer, so read returns 0 and the result is empty.
        int length = (len == -1) ? 1024 : len;
        byte[] data = new byte[length];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The loop ends when read returns 0, or -1 at end of stream, or when cancel is seen right
        // after a read. In that last case the chunk just read is not written.
        while ((count = in.read(data)) > 0 && !cancelled) {
            out.write(data, 0, count);
        }
       
        byte[] result;
        if (cancelled) {
            throw new NotFoundException();
        } else {
            result = out.toByteArray();
        }
        return result;
    }

    /**
     * Cancel this request from other thread.
     */
    public final void cancel() {
        // This only sets the flag, so a read already blocked in the stream goes on until it
        // returns.
        cancelled = true;
    }

    /**
     * Add one more header to request.
     */
    public final void addHeader(final String name, final String value) {
        // Headers must be added before execute, because applyHeaders reads the list only once,
        // while the connection is being set up.
        headers.addElement(new HttpHeader(name, value));
    }

    /**
     * Get the type of this request.
     */
    public final int getType() {
        return type;
    }

    /**
     * @return true if the URL answers with a status below 400 other than 302.
     */
    public final boolean isReachable() {
        boolean result = false;
        
        if (url != null) {
            try {
                hc = (HttpConnection) Connector.open(url);
                // Example: 200 and 304 give true, while 302 and 404 give false.
                result = (hc.getResponseCode() < HttpConnection.HTTP_BAD_REQUEST)
                && (hc.getResponseCode() != HttpConnection.HTTP_MOVED_TEMP);                
            } catch (Exception e) {
                // Any failure to open or query the URL counts as unreachable.
                result = false;
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    AsyncLogger.logWarn(e.getMessage(), e);
                }
                try {
                    if (hc != null) {
                        hc.close();
                    }
                } catch (IOException e) {
                    AsyncLogger.logWarn(e.getMessage(), e);
                }
            }           
        } else {
            // This is thrown outside the try, so it reaches the caller.
            // RequestManager.isNetworkAvailable catches it and reports false.
            throw new NullPointerException("URL can't be null");
        }
        
        return result;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to the type variable is unchecked and does nothing at run time, so the original
        // throwable propagates as is. The return type only lets callers write throw.
        throw (T) thrown;
    }
}
