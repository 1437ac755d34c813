package com.nokia.transit.parse;

import com.nokia.transit.exception.ParseException;
import com.nokia.transit.model.Itinerary;
import com.nokia.transit.model.Stage;
import com.nokia.transit.model2.PlaceList;
import com.nokia.transit.model2.Route;
import com.nokia.transit.model2.RouteRequest;
import com.nokia.transit.model2.StepList;
import com.nokia.transit.model2.TripList;
import com.nokia.transit.model2.WaypointList;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This class transforms a String with XML representation into model.
 *
 */
public class TransitParser extends ResponseParser {
    /**
     * Transforms an XML String to a list of cities.
     *
     **/
    public static WaypointList parseCities(final String s) throws ParseException {
        WaypointList result = null;
        try {
            result = new WaypointList();
            // The string goes through getBytes and InputStreamReader, both using the platform
            // default charset. A null string fails here and is reported as ParseException.
            InputStream is = new ByteArrayInputStream(s.getBytes());
            KXmlParser builder = new KXmlParser();
            InputStreamReader isr = new InputStreamReader(is);
            builder.setInput(isr);
            Document root = new Document();
            root.parse(builder);
            addCities(result, root.getRootElement());
        } catch (Throwable e) {
            // Every failure is wrapped in ParseException.
            throw rethrowUnchecked(new ParseException(e));
        }

        return result;
    }

    /**
     * Only Coverage > Cities > City elements are read, and other names are skipped. Text nodes,
     * such as whitespace between tags, are skipped at each level.
     */
    private static void addCities(final WaypointList cityList, final Element root) {
        for (int k = 0; k < root.getChildCount(); k++) {
            Element coverage = root.getElement(k);
            if (coverage != null && isNamed(coverage, "Coverage")) {
                for (int i = 0; i < coverage.getChildCount(); i++) {
                    Element cities = coverage.getElement(i);
                    if (cities != null && isNamed(cities, "Cities")) {
                        for (int j = 0; j < cities.getChildCount(); j++) {
                            Element city = cities.getElement(j);
                            if (city != null && isNamed(city, "City")) {
                                try {
                                    cityList.addCity(parseLocation(city));
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses a String and generates a Station List.
     *
     * @param xml String with data.
     * @return Station list.
     */
    public static StepList parseStations(final String xml) throws ParseException {
        StepList result = null;
        try {
            result = new StepList();
            InputStream is = new ByteArrayInputStream(xml.getBytes());
            KXmlParser builder = new KXmlParser();
            InputStreamReader isr = new InputStreamReader(is);
            builder.setInput(isr);
            Document root = new Document();
            root.parse(builder);
            addStations(result, root.getRootElement());
        } catch (Throwable t) {
            // Unlike the other parsers here, only the message is kept, not the cause.
            throw new ParseException(t.getMessage());
        }

        return result;
    }

    private static void addStations(final StepList stationList, final Element root) {
        for (int k = 0; k < root.getChildCount(); k++) {
            // Text nodes are skipped with instanceof checks at both levels, so whitespace between
            // tags is allowed here.
            if (root.getChild(k) instanceof Element) {
                Element c1 = (Element) root.getChild(k);
                if (c1.getName().equalsIgnoreCase("Stations")) {
                    for (int i = 0; i < c1.getChildCount(); i++) {
                        if ((c1.getChild(i) instanceof Element)
                            && (((Element) c1.getChild(i)).getName().equalsIgnoreCase("Stn"))) {
                            stationList.addStation(parseStop((Element) c1.getChild(i)));
                        }
                    }
                } else if (c1.getName().equalsIgnoreCase("Message")) {
                    parseInfo(c1);
                }
            }
        }
    }

    /**
     * Transforms an XML String to a list of Connections.
     *
     * @param rr RouteRequest whose results should be parsed.
     * @param s XML String, representing a list of connections.
     * @return Complete route with all legs.
     */
    public static Route parseConnections(final RouteRequest rr, final String s) throws ParseException {
        Route route = null;
        try {
            route = new Route();
            route.setRequest(rr);
            InputStream is = new ByteArrayInputStream(s.getBytes());
            KXmlParser builder = new KXmlParser();
            InputStreamReader isr = new InputStreamReader(is);
            builder.setInput(isr);
            Document root = new Document();
            root.parse(builder);
            addConnections(route, root.getRootElement());
        } catch (Throwable t) {
            throw new ParseException(t);
        }

        return route;
    }

    private static void addConnections(final Route route, final Element root) {
        for (int k = 0; k < root.getChildCount(); k++) {
            // Text nodes are skipped at the top level, as instanceof skips them at the next.
            Element c1 = root.getElement(k);
            if (c1 == null) {
                continue;
            }
            if (c1.getName().equalsIgnoreCase("Connections")) {
                for (int i = 0; i < c1.getChildCount(); i++) {
                    if (c1.getChild(i) instanceof Element) {
                        Element c2 = (Element) c1.getChild(i);
                        if (c2.getName().equalsIgnoreCase("Connection")) {
                            try {
                                Itinerary trip = parseTrip(c2);
                                // The request must have an origin and a destination; a missing one
                                // fails the whole parse as ParseException. Every connection gets
                                // the origin's shown name (its start name; its name is an id) as its
                                // note and the destination's as its summary.
                                String origin = route.getRequest().getOrigin().getStartName();
                                String destination = route.getRequest().getDestination().getStartName();
                                trip.setNote(origin);
                                trip.setSummary(destination);
                                // The first stage's start and the last stage's end are renamed to
                                // the requested names, replacing names from the response. In a
                                // one-stage trip both changes fall on the same stage.
                                if (trip.getStageCount() > 0) {
                                    Stage first = trip.getStage(0);
                                    Stage last = trip.getStage(trip.getStageCount() - 1);
                                    if (first.getSegment().getStation() != null) {
                                        first.getSegment().getStation().setName(origin);
                                    } else {
                                        first.getSegment().getPlace().setName(origin);
                                    }
                                    if (last.getJourney().getStation() != null) {
                                        last.getJourney().getStation().setName(destination);
                                    } else {
                                        last.getJourney().getPlace().setName(destination);
                                    }
                                }
                               
                                // An OutOfMemoryError while parsing or renaming drops only this
                                // connection.
                                route.addLeg(trip);
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            }
                        } else if (c2.getName().equalsIgnoreCase("Operators")) {
                            // The operators become the route results (the provider info).
                            route.setResults(parseOperators(c2));
                        }
                    }
                }
            } else if (c1.getName().equalsIgnoreCase("Message")) {
                route.setSummary(parseInfo(c1));
            }
        }
    }

    /**
     * Transforms an XML String to a list of Stations.
     *
     * @param s XML String, representing a list of stations.
     * @return List of stations.
     */
    public static PlaceList parseStationList(final String s) throws ParseException {
        PlaceList result = null;
        try {
            result = new PlaceList();
            InputStream is = new ByteArrayInputStream(s.getBytes());
            KXmlParser builder = new KXmlParser();
            InputStreamReader isr = new InputStreamReader(is);
            builder.setInput(isr);
            Document root = new Document();
            root.parse(builder);
            addStationList(result, root.getRootElement());
        } catch (Throwable t) {
            throw new ParseException(t);
        }

        return result;
    }

    private static void addStationList(final PlaceList placeList, final Element root) {
        for (int k = 0; k < root.getChildCount(); k++) {
            if (root.getChild(k) instanceof Element) {
                Element c1 = (Element) root.getChild(k);
                if (c1.getName().equalsIgnoreCase("Stations")) {
                    for (int i = 0; i < c1.getChildCount(); i++) {
                        if ((c1.getChild(i) instanceof Element)
                            && (((Element) c1.getChild(i)).getName().equalsIgnoreCase("Stn"))) {
                            try {
                                // An OutOfMemoryError drops only this station; the ones parsed
                                // before it are kept.
                                placeList.addPlace(parseStop((Element) c1.getChild(i)));
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (c1.getName().equalsIgnoreCase("Message")) {
                    parseInfo(c1);
                }
            }
        }
    }

    /**
     * Transforms an XML String to a list of Departures.
     *
     * @param s XML String, representing a list of Departures.
     * @return List of departures.
     */
    public static TripList parseDepartures(final String s) throws ParseException {
        TripList result = null;
        try {
            result = new TripList();
            InputStream is = new ByteArrayInputStream(s.getBytes());
            KXmlParser builder = new KXmlParser();
            InputStreamReader isr = new InputStreamReader(is);
            builder.setInput(isr);
            Document root = new Document();
            root.parse(builder);
            addDepartures(result, root.getRootElement());
        } catch (Throwable t) {
            throw new ParseException(t);
        }

        return result;
    }

    private static void addDepartures(final TripList tripList, final Element root) {
        for (int k = 0; k < root.getChildCount(); k++) {
            // Text nodes between top-level elements are skipped.
            Element c1 = root.getElement(k);
            if (c1 == null) {
                continue;
            }
            if (c1.getName().equalsIgnoreCase("NextDepartures")) {
                for (int i = 0; i < c1.getChildCount(); i++) {
                    if ((c1.getChild(i) instanceof Element)
                        && (((Element) c1.getChild(i)).getName().equalsIgnoreCase("Dep"))) {
                        try {
                            tripList.addTrip(parseDeparture((Element) c1.getChild(i)));
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (c1.getName().equalsIgnoreCase("Message")) {
                parseInfo(c1);
            }
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is unchecked at run time, so the original throwable escapes as is. The
        // RuntimeException return type lets callers write "throw rethrowUnchecked(t)".
        throw (T) thrown;
    }
}
