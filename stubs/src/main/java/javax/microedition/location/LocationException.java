/*
 * Stand-in for JSR-179's javax.microedition.location.LocationException (the Location API is not
 * served by any registry). The app calls the provider without declaring it, and catches it as
 * any Exception, so here it is unchecked.
 */
package javax.microedition.location;

public class LocationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public LocationException(String message) {
		super(message);
	}
}
