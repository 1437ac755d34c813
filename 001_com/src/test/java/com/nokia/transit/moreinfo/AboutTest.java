package com.nokia.transit.moreinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.transit.location.PhoneUser;

/**
 * About: the version and vendor of the app's descriptor, the terms and privacy pages with
 * their links, the notices, the useful information, the support link and the way to coverage.
 */
public class AboutTest {

	private static PhoneUser user;

	@BeforeClass
	public static void start() {
		user = PhoneUser.start(PhoneUser.HOME);
		user.acceptTerms();
	}

	@AfterClass
	public static void stop() {
		user.stop();
	}

	@Test
	public void aboutItsPagesAndLinks() {
		user.tap("About");
		user.waitFor("AboutScreen");
		assertNotNull(user.find("Version " + PhoneUser.VERSION));
		assertNotNull(user.find("Vendor: " + PhoneUser.VENDOR));

		user.tap("Terms and privacy");
		user.waitFor("MoreInfoScreen");
		user.tap("Useful information");
		user.waitFor("UsefulInfoScreen");
		user.waitUntilShown("Using this application means you accept");
		user.back();
		assertEquals(Arrays.asList("http://mobile.example/privacy/services/terms/service"), openLinks("MoreInfoScreen"));
		user.tap("Privacy");
		assertEquals(Arrays.asList("http://mobile.example/privacy/policy", "http://mobile.example/privacy/services/map-apps"),
				openLinks("PrivacyScreen"));
		user.back();
		user.tap("Notices");
		assertEquals(Arrays.asList("http://legal.example/supplier-notices.html", "http://legal.example/oss-notices.html"),
				openLinks("NoticesScreen"));
		user.back();
		user.back();

		user.tap("See where the service works");
		user.waitFor("CurrentCityScreen");
		user.back();
		assertEquals(Arrays.asList("http://link.example/support/help"), openLinks("AboutScreen"));
	}

	/** Taps each link of the screen, in order, and returns what the phone was asked to open. */
	private static List<String> openLinks(String screen) {
		user.waitFor(screen);
		user.console();
		for (Object item : user.items()) {
			if (item.getClass().getSimpleName().equals("TextBlock")) {
				user.tap(item);
			}
		}
		return user.openedLinks();
	}
}
