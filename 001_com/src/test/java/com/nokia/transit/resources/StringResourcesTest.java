/*
 * Reads the text of every .java file under src/main/java, relative to the working folder, and
 * checks the en-GB StringResources against what that code asks for. Each quoted key with the S40_
 * or s40legal_ prefix must resolve to a non-blank text other than the key itself. Each literal
 * getFormattedString call with an inline String array is replayed with marker arguments, and every
 * marker must appear in the result. Two fixed format results, and the fallback of ten other
 * locales to the English welcome title, are checked directly.
 */
package com.nokia.transit.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Every string key the MIDlet's code asks for has a text in the strings file, and the format
 * method fills the arguments into its text.
 */
public class StringResourcesTest {

	/**
	 * Matches only string literals; group 1 is the key without its quotes, so the literal
	 * "S40_MOREINFO_VERSION" gives S40_MOREINFO_VERSION.
	 */
	private static final Pattern KEY = Pattern.compile("\"((?:S40_|s40legal_)[A-Za-z0-9_]+)\"");
	/**
	 * Group 1 is the key and group 2 the text between the array's braces, up to the first closing
	 * brace.
	 */
	private static final Pattern FORMAT_CALL = Pattern.compile(
			"getFormattedString\\(\\s*\"([A-Za-z0-9_]+)\"\\s*,\\s*new\\s+String\\s*\\[\\s*\\]\\s*\\{([^}]*)\\}");

	private static List<String> sources() throws Exception {
		List<String> texts = new ArrayList<String>();
		collect(new File("src/main/java"), texts);
		// An empty list means the working folder is wrong, and every later check would then pass
		// on nothing.
		assertFalse("the MIDlet's sources are read from 001_com/src/main/java", texts.isEmpty());
		return texts;
	}

	private static void collect(File dir, List<String> texts) throws Exception {
		File[] files = dir.listFiles();
		// listFiles gives null for a path that is not a readable folder; that branch adds nothing.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				collect(f, texts);
			} else if (f.getName().endsWith(".java")) {
				texts.add(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			}
		}
	}

	@Test
	public void everyKeyTheCodeAsksForHasAText() throws Exception {
		StringResources strings = StringResources.forLocale("en-GB");
		Set<String> missing = new TreeSet<String>();
		int keys = 0;
		for (String text : sources()) {
			Matcher m = KEY.matcher(text);
			while (m.find()) {
				keys++;
				String key = m.group(1);
				String value = strings.getString(key);
				// A result equal to the key, or one that is blank, counts as missing. The TreeSet
				// keeps the failure message sorted and free of repeats.
				if (value.equals(key) || value.trim().length() == 0) {
					missing.add(key);
				}
			}
		}
		// A lower bound, so a pattern that stops matching fails instead of passing with no keys.
		assertTrue("the code asks for string keys", keys > 100);
		assertTrue("keys without a text: " + missing, missing.isEmpty());
	}

	@Test
	public void everyFormatCallFillsItsArguments() throws Exception {
		StringResources strings = StringResources.forLocale("en-GB");
		int calls = 0;
		for (String text : sources()) {
			Matcher m = FORMAT_CALL.matcher(text);
			while (m.find()) {
				calls++;
				String key = m.group(1);
				// Empty braces give 0 arguments; "{a, b}" splits into 2.
				int argc = m.group(2).trim().length() == 0 ? 0 : m.group(2).split(",").length;
				String[] args = new String[argc];
				for (int i = 0; i < argc; i++) {
					// Each position gets its own marker, so "<arg0>" and "<arg1>" show separately
					// that each slot was filled.
					args[i] = "<arg" + i + ">";
				}
				String result = strings.getFormattedString(key, args);
				for (int i = 0; i < argc; i++) {
					assertTrue(key + " shows its argument " + i + ": " + result, result.indexOf(args[i]) >= 0);
				}
				// Any brace left in the result is a placeholder that no argument filled.
				assertFalse(key + " leaves no placeholder: " + result, result.indexOf('{') >= 0);
			}
		}
		assertTrue("the code formats strings", calls > 10);
	}

	@Test
	public void formatPutsEachArgumentInItsPlace() {
		StringResources strings = StringResources.forLocale("en-GB");
		assertEquals("Version 1.0.3", strings.getFormattedString("S40_MOREINFO_VERSION", new String[] {"1.0.3"}));
		assertEquals("Platform 4", strings.getFormattedString("S40_TRIPDETAILS_PLATFORM", new String[] {"4"}));
	}

	@Test
	public void otherLocalesFallBackToTheEnglishTexts() {
		String english = StringResources.forLocale("en-GB").getString("S40_WELCOME_TITLE");
		// Each tag must give exactly the en-GB text.
		String[] tags = {"da-DK", "en-US", "es-ES", "fi-FI", "fr-FR", "hu-HU", "nl-NL", "nb-NO", "ru-RU", "sv-SE"};
		for (int i = 0; i < tags.length; i++) {
			assertEquals(tags[i], english, StringResources.forLocale(tags[i]).getString("S40_WELCOME_TITLE"));
		}
	}
}
