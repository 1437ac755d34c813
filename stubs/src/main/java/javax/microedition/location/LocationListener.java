/*
 * Stand-in for JSR-179's javax.microedition.location.LocationListener (the Location API is not
 * served by any registry): the app only passes null, to clear the listener.
 */
package javax.microedition.location;

public interface LocationListener {

	void locationUpdated(LocationProvider provider, Location location);

	void providerStateChanged(LocationProvider provider, int newState);
}
