package com.nokia.transit.resources;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The texts the screens show, by key. They are read from a UTF-8 resource of key=value lines,
 * "/strings/&lt;locale tag&gt;.txt"; a tag without its own file falls back to the English file
 * "/strings/en-GB.txt". In a value, "\n" stands for a line break and {0}, {1}, ... for the
 * arguments of getFormattedString.
 */
public class StringResources {

	private static final String DEFAULT_TAG = "en-GB";

	private final Hashtable values = new Hashtable();

	private StringResources() {
	}

	public static StringResources forLocale(String tag) {
		StringResources res = new StringResources();
		if (tag == null || !res.load("/strings/" + tag + ".txt")) {
			res.load("/strings/" + DEFAULT_TAG + ".txt");
		}
		return res;
	}

	/**
	 * The text of the key, or the key itself when the strings file has no value for it.
	 */
	public String getString(String key) {
		String value = (String) values.get(key);
		return value != null ? value : key;
	}

	/**
	 * The text of the key with each {i} replaced by args[i].
	 */
	public String getFormattedString(String key, String[] args) {
		String pattern = getString(key);
		StringBuffer out = new StringBuffer(pattern.length() + 16);
		int i = 0;
		int len = pattern.length();
		while (i < len) {
			char c = pattern.charAt(i);
			if (c == '{') {
				int close = pattern.indexOf('}', i + 1);
				if (close > i + 1) {
					try {
						int index = Integer.parseInt(pattern.substring(i + 1, close));
						if (args != null && index >= 0 && index < args.length) {
							out.append(args[index]);
							i = close + 1;
							continue;
						}
					} catch (NumberFormatException e) {
						// not a placeholder: copied as it stands
					}
				}
			}
			out.append(c);
			i++;
		}
		return out.toString();
	}

	private boolean load(String path) {
		InputStream in = StringResources.class.getResourceAsStream(path);
		if (in == null) {
			return false;
		}
		try {
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer line = new StringBuffer();
			int c;
			while ((c = reader.read()) != -1) {
				if (c == '\n') {
					addLine(line.toString());
					line.setLength(0);
				} else if (c != '\r') {
					line.append((char) c);
				}
			}
			addLine(line.toString());
			return true;
		} catch (Exception e) {
			return !values.isEmpty();
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				// the values read so far stay
			}
		}
	}

	private void addLine(String line) {
		int eq = line.indexOf('=');
		if (eq <= 0) {
			return;
		}
		String key = line.substring(0, eq).trim();
		String raw = line.substring(eq + 1);
		StringBuffer value = new StringBuffer(raw.length());
		for (int i = 0; i < raw.length(); i++) {
			char c = raw.charAt(i);
			if (c == '\\' && i + 1 < raw.length() && raw.charAt(i + 1) == 'n') {
				value.append('\n');
				i++;
			} else {
				value.append(c);
			}
		}
		values.put(key, value.toString());
	}
}
