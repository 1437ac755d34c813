/*
 * Wraps one HTTP connection. open connects through HttpConnector and turns a non-200 status into
 * StatusException. openStream then opens the input stream, so it needs a successful open first.
 * close releases both and clears the fields.
 */
package com.nokia.net;

import app.map.HttpConnector;
import com.nokia.maps.service.StatusException;
import com.nokia.maps.service.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public class HttpClient {
	private InputStream inputStream;
	private HttpConnection connection;
	
	public void open( String url ) throws IOException, StatusException {
		open( url, null);
	}
	
	public InputStream openStream() throws IOException {
        // The stream is kept so close can release it.
        inputStream = ((InputConnection)connection).openInputStream();
		return inputStream;
	}
	
	public void close() {
		Utils.closeQuietly(inputStream);
		inputStream = null;
		HttpConnector.close(connection);
        connection = null;
	}

	public void open( String url, Hashtable properties ) throws IOException, StatusException {
        int code = 0;
        connection = HttpConnector.open(url, null, null);
        if ((code = connection.getResponseCode()) != HttpConnection.HTTP_OK) {
            // A 400 response carries status code 0, and any other non-200 response carries code 2.
            if (code == HttpConnection.HTTP_BAD_REQUEST) {
                throw new StatusException("HTTP error: " + code + " url:" + url, 0 ) ;
            }
            throw new StatusException("HTTP error: " + code + " url:" + url, 2);
        }
	}
}
