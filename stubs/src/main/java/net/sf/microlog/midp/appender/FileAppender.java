/*
 * Stand-in for Microlog's MIDP file appender (net.sf.microlog:microlog-logger-midp, which is not
 * served). The real one writes through a JSR-75 FileConnection; this one writes the same lines to
 * a plain file of the given name in the JVM's temporary directory (java.io.tmpdir), appending to
 * what is there. Only what AsyncLogger uses is here: the constructor, with setFileName and
 * setFormatter inherited from microlog-logger-core, plus what that core needs to open, write to
 * and close the file.
 */
package net.sf.microlog.midp.appender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.sf.microlog.core.appender.AbstractFileAppender;

public class FileAppender extends AbstractFileAppender {

	private File file;

	protected String createFileURI() {
		String dir = directory != null ? directory : System.getProperty("java.io.tmpdir");
		return new File(dir, fileName).getPath();
	}

	protected void createFile(String fileURI) throws IOException {
		file = new File(fileURI);
		if (!file.exists()) {
			file.createNewFile();
		}
	}

	protected void openOutputStream() throws IOException {
		outputStream = new FileOutputStream(file, true);
	}

	public synchronized void clear() {
		if (file == null) {
			return;
		}
		try {
			if (outputStream != null) {
				outputStream.close();
			}
			outputStream = new FileOutputStream(file, false);
		} catch (IOException e) {
			System.err.println("Failed to clear the log file " + e);
		}
	}

	public synchronized void close() throws IOException {
		if (outputStream != null) {
			outputStream.close();
			outputStream = null;
		}
		logOpen = false;
	}

	public long getLogSize() {
		return file != null ? file.length() : SIZE_UNDEFINED;
	}
}
