/*
 * Stand-in for JSR-179's javax.microedition.location.QualifiedCoordinates (the Location API is
 * not served by any registry): a position with its horizontal accuracy in metres.
 */
package javax.microedition.location;

public class QualifiedCoordinates {

	private final double latitude;

	private final double longitude;

	private final float horizontalAccuracy;

	public QualifiedCoordinates(double latitude, double longitude, float horizontalAccuracy) {
		if (latitude < -90 || latitude > 90 || longitude < -180 || longitude >= 180) {
			throw new IllegalArgumentException("coordinates out of range");
		}
		this.latitude = latitude;
		this.longitude = longitude;
		this.horizontalAccuracy = horizontalAccuracy;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getHorizontalAccuracy() {
		return horizontalAccuracy;
	}
}
