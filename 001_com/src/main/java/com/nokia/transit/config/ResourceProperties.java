/*
 * Reads a classpath resource of key=value lines into a Hashtable that getProperty then queries.
 * The private constructor means instances come only from load, which reads the text with
 * readResource, splits it on '\n' and then each line on '='.
 */
package com.nokia.transit.config;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.logging.AsyncLogger;

import java.io.InputStream;
import java.util.Hashtable;

public class ResourceProperties {
	private Hashtable values = new Hashtable ();

	private ResourceProperties() {
	}

	public static ResourceProperties load(String fileName) {
		ResourceProperties props = new ResourceProperties ();

		String content = ResourceProperties.readResource (fileName);
		
		String[] lines = TransitService.split (content, '\n');
		
		int count = lines.length;
		for (int i = 0; i < count; ++i) {
			String line = lines[i];
			String[] split = TransitService.split (line, '=');
			String key = split[0];
			// Only the first two pieces of a line are used, and a later line with the same key
			// replaces the earlier value.
			String value = split[1];
			props.values.put (key, value);
		}

		return props;
	}

	private static String readResource(String fileName) {
		InputStream istream = null;

		try {
			StringBuffer buffer = new StringBuffer();

			// getResourceAsStream returns null for a missing resource; read then throws and the
			// catch rewraps it as a RuntimeException carrying only the message.
			istream = ResourceProperties.class.getResourceAsStream (fileName);

			int read;
			while ((read = istream.read()) != -1) {
				buffer.append ((char)read);
			}

			return buffer.toString ();
		} catch (Exception ex) {
			throw new RuntimeException (ex.getMessage ());
		} finally {
			try {
				if (istream != null) {
					istream.close ();
				}
			} catch (Throwable ex) {
				AsyncLogger.logWarn (ex.getMessage(), ex);
			}
		}
	}

	public final String getProperty(String key) {
		return (String)this.values.get (key);
	}
}
