/*
 * Stand-in for JSR-179's javax.microedition.location.LocationProvider (the Location API is not
 * served by any registry). Its one provider reports the position that the system property
 * "stubs.location" gives, as "latitude,longitude[,accuracy in metres]" (the accuracy defaults to
 * 50), e.g. -Dstubs.location=60.1699,24.9384,25. Without it there is no fix, and getLocation
 * fails at once with a LocationException, as a phone's provider does when its timeout runs out.
 */
package javax.microedition.location;

public class LocationProvider {

	/** The system property that gives the position. */
	public static final String PROPERTY = "stubs.location";

	private LocationListener listener;

	protected LocationProvider() {
	}

	public static LocationProvider getInstance(Criteria criteria) {
		return new LocationProvider();
	}

	public Location getLocation(int timeout) {
		if (timeout == 0 || timeout < -1) {
			throw new IllegalArgumentException("timeout");
		}
		String setting = System.getProperty(PROPERTY);
		if (setting == null || setting.trim().length() == 0) {
			throw new LocationException("no position: " + PROPERTY + " is not set");
		}
		String[] parts = setting.split(",");
		try {
			double latitude = Double.parseDouble(parts[0].trim());
			double longitude = Double.parseDouble(parts[1].trim());
			float accuracy = parts.length > 2 ? Float.parseFloat(parts[2].trim()) : 50f;
			return new Location(new QualifiedCoordinates(latitude, longitude, accuracy));
		} catch (RuntimeException e) {
			throw new LocationException("bad " + PROPERTY + " \"" + setting + "\": expected latitude,longitude[,accuracy]");
		}
	}

	/** Nothing is pending here: each getLocation answers at once. */
	public void reset() {
	}

	public void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge) {
		this.listener = listener;
	}
}
