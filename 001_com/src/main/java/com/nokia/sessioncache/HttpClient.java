/*
 * Both exchanges open their own connection and close it in a finally block, and both turn an
 * IOException into a JsonException that names the method and URL. fetch reads the whole body into
 * memory before decoding it. post deflates the body first when compress is set and marks it with a
 * Content-Encoding header. Both check for status 200 through checkStatus.
 */
package com.nokia.sessioncache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The library's HTTP exchanges over the MIDP connector: fetch GETs a text (the CCS configuration),
 * post sends a form body, deflated into a zlib stream by ZlibCompressor when asked. Any answer
 * other than 200 fails.
 */
final class HttpClient {

    static String fetch(String url) throws JsonException {
        HttpConnection conn = null;
        try {
            conn = (HttpConnection) Connector.open(url);
            conn.setRequestMethod(HttpConnection.GET);
            // The status is checked before the body is read, so the body of an error answer is
            // never read; the JsonException thrown here is not caught below and reaches the caller
            // unchanged.
            checkStatus(conn);
            InputStream in = conn.openInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            in.close();
            // The bytes are gathered first and decoded together, so a multi-byte UTF-8 character
            // split across two 512-byte reads still decodes correctly.
            return new String(body.toByteArray(), "UTF-8");
        } catch (IOException e) {
            throw new JsonException("GET " + url + " failed: " + e.getMessage());
        } finally {
            close(conn);
        }
    }

    static void post(String url, byte[] data, boolean compress) throws JsonException {
        HttpConnection conn = null;
        try {
            if (compress) {
                // Deflating happens before the connection opens, and only the local reference is
                // replaced, so the caller's array is left as it was.
                data = deflate(data);
            }
            conn = (HttpConnection) Connector.open(url);
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (compress) {
                conn.setRequestProperty("Content-Encoding", "deflate");
            }
            OutputStream out = conn.openOutputStream();
            out.write(data);
            out.close();
            // The status is read only after the output stream is closed, once the whole body has
            // been written.
            checkStatus(conn);
        } catch (IOException e) {
            throw new JsonException("POST " + url + " failed: " + e.getMessage());
        } finally {
            close(conn);
        }
    }

//-------------------------------------------------------------------------------


    private static byte[] deflate(byte[] data) {
        ZlibCompressor compressor = new ZlibCompressor();
        compressor.setInput(data, 0, data.length);
        // The loop below relies on isFinished becoming true after finish; each pass appends as
        // many bytes as deflate reports.
        compressor.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        while (!compressor.isFinished()) {
            out.write(buf, 0, compressor.deflate(buf, 0, buf.length));
        }
        return out.toByteArray();
    }

    private static void checkStatus(HttpConnection conn) throws IOException, JsonException {
        int status = conn.getResponseCode();
        if (status != HttpConnection.HTTP_OK) {
            throw new JsonException("HTTP status " + status + " from " + conn.getURL());
        }
    }

    private static void close(HttpConnection conn) {
        // conn is still null when Connector.open threw.
        if (conn != null) {
            try {
                conn.close();
            } catch (IOException ignored) {
            }
        }
    }

}
