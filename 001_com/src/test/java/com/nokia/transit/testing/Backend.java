package com.nokia.transit.testing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.BackendServer;

/**
 * Starts the stand-in backend server once for the test JVM, on a free port of 127.0.0.1, and points
 * the app's settings at it: a copy of the main /config.properties with this port is written to a
 * folder of its own, which {@link Emulator} puts ahead of the app's classes.
 */
public final class Backend {

	private static BackendServer server;

	private static File settingsFolder;

	private Backend() {
	}

	public static synchronized BackendServer start() {
		if (server == null) {
			try {
				server = BackendServer.start(0);
				String settings = new String(Files.readAllBytes(new File("src/main/resources/config.properties").toPath()),
						StandardCharsets.US_ASCII);
				settingsFolder = Files.createTempDirectory("settings").toFile();
				settingsFolder.deleteOnExit();
				File file = new File(settingsFolder, "config.properties");
				file.deleteOnExit();
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(settings.replace("127.0.0.1:8765", "127.0.0.1:" + server.getPort()).getBytes(StandardCharsets.US_ASCII));
				} finally {
					out.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/** The folder holding the settings that point at the running server, or null before start. */
	static synchronized File getSettingsFolder() {
		return settingsFolder;
	}
}
