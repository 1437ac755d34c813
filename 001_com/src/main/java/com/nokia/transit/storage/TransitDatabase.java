package com.nokia.transit.storage;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.exception.DuplicateRecordException;
import com.nokia.transit.exception.PersistenceSpaceException;
import com.nokia.transit.license.SelectedPlace;
import com.nokia.transit.model.Itinerary;
import com.nokia.transit.model.Transfer;
import com.nokia.transit.model.TransferList;
import com.nokia.transit.model2.RouteRequest;
import com.nokia.transit.parser.ConnectionParser;

import java.util.Calendar;
import java.util.Vector;

/**
 * This class manages all storage operations of the Transit application.
 * This class follow Singleton pattern
 * 
 */
public final class TransitDatabase {

	private static TransitDatabase instance;
	private RecordStoreDatabase store;
	/**
	 * Both limits are fixed at 10 by the constructor. maxStops also caps saved addresses.
	 */
	public final int maxRoutes;
	public final int maxStops;

	private TransitDatabase() {
		super ();
		this.maxRoutes = 10;
		this.maxStops = 10;
		store = new RecordStoreDatabase ("NokiaTransitDB", this.maxRoutes);
	}

	/**
	 * 
	 * Get single instance of TransitDatabase
	 * 
	 * @return TransitDatabase class
	 */
	public static synchronized TransitDatabase getInstance() {
		// Creation happens inside the synchronized method, so only one instance is ever built.
		if (instance == null) {
			instance = new TransitDatabase ();
		}
		return instance;
	}

	/**
	 * Clean up method used when closing application
	 * 
	 */
	public final synchronized void clear() {
		// The singleton reference is kept after closing.
		this.store.close ();
	}

	/**
	 * Checks if this is the first application launch
	 * 
	 * @return Boolean true if this is first launch
	 */
	public final synchronized boolean isFirstLaunch() {
		// Record 1 holds the flag. When nothing is stored yet, this counts as the first launch.
		Boolean result = store.readBoolean (1);
		if (result == null) {
			return true;
		} else {
			return result.booleanValue ();
		}
	}

	/**
	 * Indicates that first launch has been done
	 * 
	 * @param done ignored, false is always stored
	 */
	public final synchronized void markFirstLaunchDone(boolean done) {
		// After this call isFirstLaunch returns false.
		store.writeBoolean (1,
			new Boolean(false));
	}

    /**
     * Records 6 and 8 hold the favourite destinations and favourite journeys reminders; each
     * reads as enabled until the matching disable method stores false.
     */
    public final synchronized boolean isDestinationsReminderEnabled() {
        Boolean result = store.readBoolean(6);
        if (result == null) {
            return true;
        } else {
            return result.booleanValue();
        }
    }
    public final synchronized boolean isJourneysReminderEnabled() {
        Boolean result = store.readBoolean(8);
        if (result == null) {
            return true;
        } else {
            return result.booleanValue();
        }
    }
    
    // False is always stored; the argument is ignored.
    public final synchronized void disableDestinationsReminder(boolean done) {
        store.writeBoolean (6,
            new Boolean(false));
    }
    
    // False is always stored; the argument is ignored.
    public final synchronized void disableJourneysReminder(boolean done) {
        store.writeBoolean (8,
            new Boolean(false));
    }
	/**
	 * Get all recent routes stored. Recent routes are stored in a '\002'
	 * separated list. Each route is the string of Transfer objects from origin
	 * to destination separated by '\u0081'
	 * 
	 * @return List of RouteRequest serialized in String
	 */
	public final synchronized RouteRequest[] getRouteRequests() {
		// Record 2 holds the recent routes. With nothing stored, an empty array is returned, never
		// null.
		String data = store.readString (2);
		if (data == null) {
			return new RouteRequest[0];
		}
		String[] lines = TransitService.split (data, '\002');
		RouteRequest[] routes = new RouteRequest[lines.length];
		for (int i = 0; i < routes.length; i++) {
			// A stored entry that does not parse makes the whole call throw.
			routes[i] = parseRouteRequest (lines[i]);
		}
		return routes;
	}

	/**
	 * Parsing method that transform a string containing all Transfer object
	 * separated by '\u0081' in a RouteRequest object
	 * 
	 * @param data List of Transfer objects in String
	 * @return RouteRequest
	 */
	private synchronized RouteRequest parseRouteRequest(String data) {
		RouteRequest routeRequest = new RouteRequest ();

		// Fields are read in the order serializeRoute writes them: nine per Transfer, origin first
		// and then destination. A latitude, longitude or distance that is not a number throws
		// NumberFormatException.
		String[] lines = TransitService.split (data, '\u0081');
		int k = 0;

		// Parse origin
		Transfer origin = new Transfer ();
		origin.setId (lines[k++]);
		origin.setStartName (lines[k++]);
		origin.setEndName (lines[k++]);
		origin.setLatitude (Double.parseDouble (lines[k++]));
		origin.setLongitude (Double.parseDouble (lines[k++]));
		origin.setIconCode (lines[k++]);
		origin.setDistance (Double.parseDouble (lines[k++]));
		origin.setRating (lines[k++]);
		origin.setType (lines[k++]);

		routeRequest.setOrigin (origin);

		// Parse destination
		Transfer destination = new Transfer ();
		destination.setId (lines[k++]);
		destination.setStartName (lines[k++]);
		destination.setEndName (lines[k++]);
		destination.setLatitude (Double.parseDouble (lines[k++]));
		destination.setLongitude (Double.parseDouble (lines[k++]));
		destination.setIconCode (lines[k++]);
		destination.setDistance (Double.parseDouble (lines[k++]));
		destination.setRating (lines[k++]);
		destination.setType (lines[k++]);

		routeRequest.setDestination (destination);

		return routeRequest;
	}

	/**
	 * This methods stored recent routes in the system. It first checks if this
	 * route exists, if It does not exist, just add and keep the list to at
	 * maximum of 10 objects. If It already exists, it will remove the previous
	 * reference and add it to the top of the list
	 * 
	 * @param route RouteRequest to store
	 */
	public final synchronized void saveRecentRoute(RouteRequest route) {
		StringBuffer buffer = new StringBuffer ();
		String stringData = store.readString (2);
		if (stringData != null) {
			String[] routes = TransitService.split (stringData, '\002');

			// A route already present is moved to the front. containsRoute matches with
			// Transfer.equals, while removeRecentRoute matches on the origin and destination start
			// names.
			if (containsRoute (route, routes)) {
				removeRecentRoute (route);
			} else {
				String routeString = serializeRoute (route);
				// Null means a required name is missing, and nothing is written.
				if (routeString == null) {
					return;
				}
				buffer.append (routeString);
				buffer.append ('\002');

				// Below the limit the whole old list follows the new entry. At the limit only the
				// first maxRoutes - 1 old entries are kept, so with 10 the list holds 1 new + 9
				// old and the oldest entry is dropped.
				if (routes.length < this.maxRoutes) {
					buffer.append (stringData);
				} else {
					for (int index = 0; index < this.maxRoutes - 1; index++) {
						buffer.append (routes[index]);
						// No separator goes after the last kept entry, which is index 8 when
						// maxRoutes is 10.
						if (index != this.maxRoutes - 2) {
							buffer.append ('\002');
						}
					}
				}
				store.writeString (2,
					buffer.toString ());
			}
		} else {
			// The first stored route has no separator after it.
			String routeString = serializeRoute (route);
			if (routeString == null) {
				return;
			}
			buffer.append (routeString);
			store.writeString (2,
				buffer.toString ());
		}
	}

	/**
	 * 
	 * Moves the stored entry of the route to the top of the recent routes
	 * 
	 * @param route RouteRequest
	 */
	private synchronized void removeRecentRoute(RouteRequest route) {
		StringBuffer sb = new StringBuffer ();
		String data = store.readString (2);
		String[] routes = TransitService.split (data, '\002');
		for (int i = 0; i < routes.length; i++) {
			String result = routes[i];
			RouteRequest currentRequest = parseRouteRequest (result);
			if (currentRequest.getOrigin ().getStartName ().equals (
				route.getOrigin ().getStartName ())
					&& currentRequest.getDestination ().getStartName ().equals (
						route.getDestination ().getStartName ())) {
				// The matched entry is replaced by a fresh serialization of the given route and
				// put first. The others keep their order, each followed by '\002'.
				sb.append (serializeRoute (route));
				sb.append ('\002');
				for (int j = 0; j < routes.length; j++) {
					if (j == i) {
						continue;
					}
					sb.append (routes[j]);
					sb.append ('\002');
				}
				store.writeString (2,
					sb.toString ());
				// Only the first matching entry is moved.
				break;
			}
		}
	}

	/**
	 * This method tells if a route already exists in the list of recent routes
	 * 
	 * @param route RouteRequest to look for
	 * @param routes List of RouteRequests in String
	 * @return Boolean true if route exists
	 */
	private synchronized boolean containsRoute(RouteRequest route,
	String[] routes) {
		for (int i = 0; i < routes.length; i++) {
			String result = routes[i];
			RouteRequest currentRequest = parseRouteRequest (result);
			// Every stored entry is fully parsed, so a malformed one throws here.
			if (currentRequest.getOrigin ().equals (route.getOrigin ())
				&& currentRequest.getDestination ().equals (
					route.getDestination ())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pack into the Transfer instances its properties separated by '\u0081' and
	 * then it packs multiple Transfer instances in a String to be stored The
	 * string format looks something like this [transfer1]\u0081[transfer2]
	 * 
	 * @param routeRequest RouteRequest to serialize
	 * @return String of route requests, or null if a required id or name is missing
	 */
	private synchronized String serializeRoute(RouteRequest routeRequest) {

		StringBuffer sb = new StringBuffer ();

		// Origin
		if (routeRequest.getOrigin ().getId () != null) {
			sb.append (routeRequest.getOrigin ().getId ());
		} else {
			// Id, start name and end name must be non-null for both ends. Otherwise null is
			// returned and callers write nothing.
			return null;
		}
		sb.append ('\u0081');
		if (routeRequest.getOrigin ().getStartName () != null) {
			sb.append (routeRequest.getOrigin ().getStartName ());
		} else {
			return null;
		}
		sb.append ('\u0081');
		if (routeRequest.getOrigin ().getEndName () != null) {
			sb.append (routeRequest.getOrigin ().getEndName ());
		} else {
			return null;
		}
		sb.append ('\u0081');
		sb.append (routeRequest.getOrigin ().getLatitude ());
		sb.append ('\u0081');
		sb.append (routeRequest.getOrigin ().getLongitude ());
		sb.append ('\u0081');
		// The icon code and type are appended as they are, so a null one is stored as the text
		// "null".
		sb.append (routeRequest.getOrigin ().getIconCode ());
		sb.append ('\u0081');
		sb.append (routeRequest.getOrigin ().getDistance ());
		sb.append ('\u0081');

		// A null rating is saved as an empty String ("").
		sb.append ((routeRequest.getOrigin ().getRating () != null) ?
			routeRequest.getOrigin ().getRating () : "");
		sb.append ('\u0081');
		sb.append (routeRequest.getOrigin ().getType ());
		sb.append ('\u0081');

		// Destination
		if (routeRequest.getDestination ().getId () != null) {
			sb.append (routeRequest.getDestination ().getId ());
		} else {
			return null;
		}
		sb.append ('\u0081');
		if (routeRequest.getDestination ().getStartName () != null) {
			sb.append (routeRequest.getDestination ().getStartName ());
		} else {
			return null;
		}
		sb.append ('\u0081');
		if (routeRequest.getDestination ().getEndName () != null) {
			sb.append (routeRequest.getDestination ().getEndName ());
		} else {
			return null;
		}
		sb.append ('\u0081');
		sb.append (routeRequest.getDestination ().getLatitude ());
		sb.append ('\u0081');
		sb.append (routeRequest.getDestination ().getLongitude ());
		sb.append ('\u0081');
		sb.append (routeRequest.getDestination ().getIconCode ());
		sb.append ('\u0081');
		sb.append (routeRequest.getDestination ().getDistance ());
		sb.append ('\u0081');

		// A null rating is saved as an empty String ("").
		sb.append ((routeRequest.getDestination ().getRating () != null) ?
			routeRequest.getDestination ().getRating () : "");
		sb.append ('\u0081');
		sb.append (routeRequest.getDestination ().getType ());
		sb.append ('\u0081');
		return sb.toString ();
	}

	public final synchronized void saveLocation(double latitude,
	double longitude) {
		// Record 3 stores "lat|lng"; for example, 1.5 and 2.25 give "1.5|2.25".
		this.store.writeString (3,
			new StringBuffer ().append (latitude).append ('|').append (
				longitude).toString ());
	}

	public final synchronized String getLocation() {
		String location = store.readString (3);

		// With nothing saved, a fixed default in the same "lat|lng" form is returned.
		if (location == null) {
			// Return default location
			return "47.64483|-122.141197";
		} else {
			return location;
		}
	}

	public final synchronized boolean isLocationFresh() {
		long timestamp;
		try {
			// Record 4 holds epoch milliseconds as decimal text written by saveTimestamp. A stored
			// time in the future gives a negative difference and also counts as fresh.
			timestamp = Long.parseLong (store.readString (4));
		} catch (NumberFormatException ex) {
			// A missing or malformed timestamp throws a NumberFormatException
			return false;
		} catch (RuntimeException ex) {
			// Any other failure while reading the timestamp
			return false;
		}
		// Return true if location was retrieved within the last 24 hours
		if (Calendar.getInstance ().getTime ().getTime () - timestamp < 86400000) { // 24 * 60 * 60 * 1000
			return true;
		} else {
			return false;
		}
	}

	public final synchronized void saveTimestamp(long currentTime) {
		// Written as decimal text so that isLocationFresh can read it back with Long.parseLong.
		store.writeString (4,
			new Long (currentTime).toString ());
	}

	/**
	 * 
	 * Get saved stops
	 * 
	 * @return TransferList
	 */
	public final synchronized TransferList getSavedStops() {

		TransferList transfers = new TransferList ();
		String stringData = store.readString (5);
		// A stored value of length 1 is the " " written by removeSavedStop when the list empties,
		// and it reads as no stops.
		if (stringData != null && stringData.length () != 1) {
			String[] savedStops = TransitService.split (stringData, '\002');
			Vector stops = new Vector ();
			for (int i = 0, j = savedStops.length; i < j; i++) {
				String stopString = savedStops[i];
				Transfer stop = new Transfer ();
				String[] stopData = TransitService.split (stopString, '\u0081');
				// Entries with fewer than eight fields are skipped. Fields follow the
				// serializeStop order: favourite name, id, start, end, latitude, longitude, icon code,
				// rating, type.
				if (stopData.length >= 8) {
					stop.setFavouriteName (stopData[0]);
					stop.setId (stopData[1]);
					stop.setStartName (stopData[2]);
					stop.setEndName (stopData[3]);
					stop.setLatitude (Double.parseDouble (stopData[4]));
					stop.setLongitude (Double.parseDouble (stopData[5]));
					stop.setIconCode (stopData[6]);
					stop.setRating (stopData[7]);
					stop.setType (stopData[8]);
					stops.addElement (stop);
				}
			}
			// In the case of corrupt data
			if (stops.size () == 0) {
				// If every entry was skipped, an empty list is returned.
				return transfers;
			}
			transfers = new TransferList (stops);
		}
		return transfers;
	}

	/**
	 * 
	 * Add stop
	 * 
	 * @param stop Transfer
	 */
	public final synchronized void addSavedStop(Transfer stop) {
		StringBuffer sb = new StringBuffer ();

		String stringData = store.readString (5);
		// No stored data, or the " " placeholder, counts as empty.
		if (stringData != null && stringData.length () > 1) {
			String[] savedStops = TransitService.split (stringData, '\002');
			// The limit is checked first, so a full list throws PersistenceSpaceException even for
			// a stop that is already stored.
			if (savedStops.length >= this.maxStops) {
				throw new PersistenceSpaceException ();
			}
			if (containsStop (stop, savedStops)) {
				// Duplicates are found by start and end names only.
				throw new DuplicateRecordException ();
			}
			// The new stop goes in front of the stored ones.
			sb.append (serializeStop (stop));
			sb.append ('\002');
			sb.append (stringData);
		} else {
			sb.append (serializeStop (stop));
		}
		store.writeString (5, sb.toString ());
	}

	/**
	 * This method puts the given stops in front of the stored stops. It
	 * returns the given stops that are already stored; when there are any,
	 * nothing is written.
	 * 
	 * @param stops List of Transfer objects
	 * @return List of Transfer objects that are already stored
	 */
	public final synchronized TransferList replaceSavedStops(TransferList stops) {
		StringBuffer sb = new StringBuffer ();
		String stringData = store.readString (5);
		TransferList failedStops = new TransferList ();
		int stopCount = stops.getTransferCount ();

		// No stored data, or the " " placeholder, counts as empty. All given stops are then
		// written, separated by '\002', if there are at most maxStops of them.
		if (stringData == null || stringData.length () <= 1) {
			if (stopCount > this.maxStops) {
				throw new PersistenceSpaceException ();
			} else {
				for (int index = 0; index < stopCount; index++) {
					sb.append (serializeStop (stops.getTransfer (index)));
					if (index < stopCount - 1) {
						sb.append ('\002');
					}
				}
			}
		} else {
			String[] savedStops = TransitService.split (stringData, '\002');
			// newStopCount is the number of given stops not yet stored. For example, 3 given
			// with 1 already stored gives 2; 2 + 8 stored = 10 fits, while 2 + 9 throws.
			int newStopCount = countNewStops (stops, savedStops);

			if (newStopCount + savedStops.length > this.maxStops) {
				throw new PersistenceSpaceException ();
			} else {
				int count = 0;
				for (int i = 0; i < stopCount; i++) {
					Transfer stop = stops.getTransfer (i);

					if (!containsStop (stop, savedStops)) {
						sb.append (serializeStop (stop));
						sb.append ('\002');
						count++;
						// The old list is appended after the last new stop, so new stops come
						// first in the given order.
						if (count == newStopCount) {
							sb.append (stringData);
						}
					} else {
						// Any stop listed here stops the write at the end.
						failedStops.addTransfer (stop);
					}
				}
			}
		}
		if (failedStops.getTransferCount () <= 0 && sb.length () > 0) {
			store.writeString (5, sb.toString ());
		}
		return failedStops;
	}

	/**
	 * This method counts how many stops has to be added
	 * 
	 * @param stops List of Transfer objects
	 * @param savedStops List of Transfer objects in String
	 * @return Int count of stops not contained in the savedStops
	 */
	private synchronized int countNewStops(TransferList stops,
	String[] savedStops) {
		int count = 0;
		int j = stops.getTransferCount ();
		for (int i = 0; i < j; i++) {
			Transfer currentStop = stops.getTransfer (i);
			if (!containsStop (currentStop, savedStops)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * This method verifies if a stop is found in a list of stops
	 * 
	 * @param stop Transfer object
	 * @param stops List of Transfer objects in String
	 * @return Boolean true if the stop is found
	 */
	private synchronized boolean containsStop(Transfer stop, String[] stops) {
		// Fields 2 and 3 of a stored entry are the start and end names, and entries with fewer
		// than four fields never match. The given stop's start and end names must be non-null, or
		// equals throws.
		for (int j = 0, jj = stops.length; j < jj; j++) {
			String storedStop = stops[j];
			String[] storedStopData = TransitService.split (storedStop, '\u0081');
			if (storedStopData.length >= 4) {
				String start = storedStopData[2];
				String end = storedStopData[3];
				if (stop.getStartName ().equals (start)
					&& stop.getEndName ().equals (end)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Pack the properties of the Transfer instance, each followed by '\u0081',
	 * into a String to be stored
	 * 
	 * @param stop Transfer object
	 * @return String object with the serialized transfer
	 */
	private synchronized String serializeStop(Transfer stop) {
		// A null favourite name, rating or type is written as "", and the favourite name is trimmed.
		// Other fields are appended as they are.
		StringBuffer sb = new StringBuffer ();
		sb.append (stop.getFavouriteName () != null ? stop.getFavouriteName ().trim () : "");
		sb.append ('\u0081');
		sb.append (stop.getId ());
		sb.append ('\u0081');
		sb.append (stop.getStartName ());
		sb.append ('\u0081');
		sb.append (stop.getEndName ());
		sb.append ('\u0081');
		sb.append (stop.getLatitude ());
		sb.append ('\u0081');
		sb.append (stop.getLongitude ());
		sb.append ('\u0081');
		sb.append (stop.getIconCode ());
		sb.append ('\u0081');
		sb.append (stop.getRating () != null ? stop.getRating () : "");
		sb.append ('\u0081');
		sb.append (stop.getType () != null ? stop.getType () : "");
		sb.append ('\u0081');
		return sb.toString ();
	}

	private synchronized Transfer parseStop(int i) {

		Transfer stop = null;
		String stringData = store.readString (5);
		// Returns null when nothing is stored.
		if (stringData == null) {
			return null;
		}

		String[] savedStops = TransitService.split (stringData, '\002');

		if (i < stringData.length ()) {
			String stopData = savedStops[i];
			String[] stopProperties = TransitService.split (stopData, '\u0081');
			int k = 0;
			stop = new Transfer ();
			// Fields are read in the serializeStop order.
			stop.setFavouriteName (stopProperties[k++]);
			stop.setId (stopProperties[k++]);
			stop.setStartName (stopProperties[k++]);
			stop.setEndName (stopProperties[k++]);
			stop.setLatitude (Double.parseDouble (stopProperties[k++]));
			stop.setLongitude (Double.parseDouble (stopProperties[k++]));
			stop.setIconCode (stopProperties[k++]);
			stop.setRating (stopProperties[k++]);
			stop.setType (stopProperties[k++]);
		}
		return stop;
	}

	public final synchronized void removeSavedStop(Transfer stop) {
		StringBuffer sb = new StringBuffer ();

		String stringData = store.readString (5);
		if (stringData == null) {
			return;
		}

		String[] savedStops = TransitService.split (stringData, '\002');

		for (int index = 0, len = savedStops.length; index < len; index++) {
			Transfer current = parseStop (index);
			// Each stored entry is parsed and compared with Transfer.equals, and every equal entry
			// is dropped. Each kept entry after the first is preceded by a separator.
			if (!current.equals (stop)) {
				if (sb.length () > 0) {
					sb.append ('\002');
				}
				sb.append (savedStops[index]);
			}
		}
		int num = sb.length ();
		// An emptied list is stored as a single space rather than nothing. getSavedStops and
		// replaceSavedStops read that as empty.
		store.writeString (5, num > 0 ? sb.toString () : " ");
	}

	/**
	 * Saves the stop over the stored stop with the same start and end names.
	 * 
	 * This method does not remove or insert anything, it only saves a stop in
	 * the same position it already is
	 * 
	 * @param stop Transfer to save
	 */
	public final synchronized void updateSavedStop(Transfer stop) {
		String stringData = store.readString (5);
		if (stringData == null) {
			return;
		}

		String[] stops = TransitService.split (stringData, '\002');

		// Only entries with the same start and end names as the given stop are replaced; the
		// others keep their place.
		stringData = rebuildStopList (stop, stops);
		store.writeString (5, stringData);
	}

	/**
	 * Rebuilds the stored stop list with the matching entry replaced by the
	 * given stop. Entries with fewer than four fields are left out.
	 * 
	 * @param stop Transfer to put in place
	 * @param stops List of Transfer objects in String
	 * @return the rebuilt list
	 */
	private synchronized String rebuildStopList(Transfer stop, String[] stops) {
		StringBuffer sb = new StringBuffer ();
		int i = 0;
		for (int j = stops.length; i < j; i++) {
			String storedStop = stops[i];
			String[] storedStopData = TransitService.split (storedStop, '\u0081');
			if (storedStopData.length >= 4) {
				String start = storedStopData[2];
				String end = storedStopData[3];
				// Every entry with matching start and end names is replaced, not just the first.
				if (stop.getStartName ().equals (start)
					&& stop.getEndName ().equals (end)) {
					sb.append (serializeStop (stop));
				} else {
					sb.append (stops[i]);
				}
				if (i < j - 1) {
					sb.append ('\002');
				}

			}
		}
		return sb.toString ();
	}

	/**
	 * 
	 * Get saved addresses
	 * 
	 * @return array of SelectedPlace, or null if none are stored
	 */

	public final synchronized SelectedPlace[] getSavedAddresses() {
		String stringData = store.readString (7);
		// Record 7 holds the addresses. With nothing stored, null is returned rather than an empty
		// array.
		if (stringData == null) {
			return null;
		}

		String[] savedAddresses = TransitService.split (stringData, '\002');
		SelectedPlace[] placeList = new SelectedPlace[savedAddresses.length];
		for (int i = 0, j = placeList.length; i < j; i++) {
			placeList[i] = new SelectedPlace ();
			// An entry that fails to split or parse becomes an empty name with a new Itinerary, so
			// the array length always equals the number of stored entries.
			try {
				String[] addressData = TransitService.split (savedAddresses[i], '\u0081');
				placeList[i].setName (addressData[0]);
				placeList[i].setPlace (ConnectionParser.parseConnection (addressData[1]));

			} catch (Exception ex) {
				placeList[i].setName ("");
				placeList[i].setPlace (new Itinerary ());
			}
		}
		return placeList;
	}

	/**
	 * 
	 * Add address
	 * 
	 * @param name
	 * @param place
	 */
	public final synchronized void addSavedAddress(String name, Itinerary place) {
		StringBuffer sb = new StringBuffer ();

		String stringData = store.readString (7);
		if (stringData != null) {
			String[] savedAddresses = TransitService.split (stringData, '\002');
			// Addresses share the maxStops limit of 10.
			if (savedAddresses.length >= this.maxStops) {
				throw new PersistenceSpaceException ();
			}
			sb.append (name);
			sb.append ('\u0081');
			sb.append (TransitService.connectionToXml (place));
			sb.append ('\002');
			sb.append (stringData);
			store.writeString (7,
				sb.toString ());
		} else {
			sb.append (name);
			sb.append ('\u0081');
			sb.append (TransitService.connectionToXml (place));
			store.writeString (7,
				sb.toString ());
		}
	}

    public final synchronized void clearSavedAddresses() {
        store.writeString(7, null);
    }

    public final synchronized void clearRecentRoutes() {
        store.writeString(2, null);
    }
    
    public final synchronized void clearSavedStops() {
        store.writeString(5, null);
    }
}
