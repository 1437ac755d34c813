package app.map;

import com.nokia.maps.service.Utils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Opens and closes the GET connections of the map library through
 * javax.microedition.io.Connector.
 */
public final class HttpConnector {
    private HttpConnector() {
    }

    /**
     * accept, when given, is sent as the Accept header, and each entry of headers as a header of its
     * own. The request is sent when the caller first reads the response.
     */
    public static HttpConnection open(String url, String accept, Hashtable headers) throws IOException {
        HttpConnection connection = (HttpConnection) Connector.open(url);
        connection.setRequestMethod(HttpConnection.GET);
        if (accept != null) {
            connection.setRequestProperty("Accept", accept);
        }
        if (headers != null) {
            Enumeration keys = headers.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                connection.setRequestProperty(key, (String) headers.get(key));
            }
        }
        return connection;
    }

    /**
     * A null connection is ignored, and a failure to close is swallowed.
     */
    public static void close(HttpConnection connection) {
        Utils.closeQuietly(connection);
    }
}
