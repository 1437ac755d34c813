/*
 * Stand-in for JSR-179's javax.microedition.location.Location (the Location API is not served by
 * any registry): one fix. The method bits below are JSR-179's; the app asks
 * com.nokia.mid.location.LocationUtil for MTA_ASSISTED | MTY_NETWORKBASED | MTE_SHORTRANGE |
 * MTE_CELLID (0x60018, written 393240 in the code).
 */
package javax.microedition.location;

public class Location {

	public static final int MTE_CELLID = 0x00000008;

	public static final int MTE_SHORTRANGE = 0x00000010;

	public static final int MTY_NETWORKBASED = 0x00020000;

	public static final int MTA_ASSISTED = 0x00040000;

	private final QualifiedCoordinates coordinates;

	protected Location(QualifiedCoordinates coordinates) {
		this.coordinates = coordinates;
	}

	public QualifiedCoordinates getQualifiedCoordinates() {
		return coordinates;
	}
}
