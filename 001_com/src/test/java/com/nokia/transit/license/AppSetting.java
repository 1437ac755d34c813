package com.nokia.transit.license;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import com.nokia.transit.config.ResourceProperties;
import com.nokia.transit.testing.Emulator;

/**
 * Points one of the running app's settings (AppConfig, read from config.properties) elsewhere,
 * e.g. a server at a test's own server. Runs in the MIDlet's class loader.
 */
public final class AppSetting implements Callable<Object> {
	private final String key;
	private final String value;

	public AppSetting(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public Object call() throws Exception {
		Field config = AppConfig.class.getDeclaredField("config");
		config.setAccessible(true);
		Field values = ResourceProperties.class.getDeclaredField("values");
		values.setAccessible(true);
		((Hashtable) values.get(config.get(null))).put(key, value);
		return null;
	}

	/** Sets the setting in the app that the emulator runs. */
	public static void set(Emulator emulator, String key, String value) throws Exception {
		Class<?> copy = Class.forName(AppSetting.class.getName(), true, emulator.getMIDletClassLoader());
		((Callable<?>) copy.getConstructor(String.class, String.class).newInstance(key, value)).call();
	}
}
