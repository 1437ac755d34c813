/*
 * Turns the routing service's JSON response into CalculatedRoute objects by walking a streaming
 * parser token by token. parseRoutes() finds the "response" object and hands each "route" member
 * to parseRoute(), which sends route members to helper parsers. Each helper consumes tokens up to
 * its own closing token, so the caller's loop resumes at the next member. Only the waypoints and
 * the shape reach the CalculatedRoute, and the shape also yields its bounding box.
 */
package app.route;

import com.nokia.maps.service.GeoBounds;
import com.nokia.maps.service.GeoPoint;
import com.nokia.maps.service.StatusException;
import com.nokia.net.JsonParser;
import com.nokia.route.RouteOptions;
import com.nokia.route.RouteParamValidator;
import com.nokia.route.RouteSegment;
import com.nokia.route.RouteSummary;
import com.nokia.route.WaypointInfo;

import java.io.IOException;
import java.util.Vector;

/**
 * Parses response and returns an array of routes.
 */
public final class RouteResponseParser {

    public static com.nokia.route.CalculatedRoute[] parseRoutes(JsonParser parser) throws StatusException, IOException {

        Vector routes = new Vector();

        // 45 is the parser's end-of-document token
        parser.expectToken(JsonParser.OPEN);
        while (parser.nextToken() != 45) {
            if ("response".equals(parser.getName())) {
                // The loop ends at the response object's closing token. Members other than route
                // are skipped when they open an object, and the outer loop then runs on to token
                // 45.
                while (parser.nextToken() != JsonParser.CLOSE) {
                    if ("route".equals(parser.getName())) {
                        parseRoute(parser, routes);
                        // continue restarts the loop, so the getToken() check is not applied after a
                        // nested parse.
                        continue;
                    } else if (parser.getToken() == JsonParser.OPEN) {
                        parser.skipObject();
                    }
                }
            }
        }

        // With no route member the result is a zero-length array rather than null, and complete()
        // passes that to the callback.
        com.nokia.route.CalculatedRoute[] result = new com.nokia.route.CalculatedRoute[routes.size()];
        routes.copyInto(result);
        return result;
    }

    private static void parseRoute(JsonParser parser, Vector routes) throws IOException {

        com.nokia.route.CalculatedRoute route = new com.nokia.route.CalculatedRoute();

        // The outer loop steps over each element of the route value and the inner one over that
        // element's members. One CalculatedRoute is made per call and added once after both loops,
        // so the members of every element go into the same object.
        while (parser.nextToken() != JsonParser.CLOSE) {
            while (parser.nextToken() != JsonParser.CLOSE) {
                if ("waypoint".equals(parser.getName())) {
                    Vector waypoints = new Vector();
                    // Each element of the waypoint array gives one WaypointInfo, so two waypoints
                    // in the response give an array of length 2.
                    while (parser.nextToken() != JsonParser.CLOSE) {
                        waypoints.addElement(parseWaypoint(parser));
                    }
                    WaypointInfo[] waypointArray = new WaypointInfo[waypoints.size()];
                    waypoints.copyInto(waypointArray);

                    route.validateWaypoints(waypointArray);
                    continue;

                } else if ("shape".equals(parser.getName())) {
                    parseShape(parser, route);
                    continue;
                } else if ("leg".equals(parser.getName())) {
                    // These calls must consume the member's tokens. Without them, the loop would
                    // read the nested names as route members.
                    parseLegs(parser);
                    continue;
                } else if ("mode".equals(parser.getName())) {
                    parseMode(parser);
                    continue;
                } else if ("summary".equals(parser.getName())) {
                    parseSummary(parser);
                    continue;
                } else if (parser.getToken() == JsonParser.OPEN) {
                    parser.skipObject();
                }
            }
        }
        routes.addElement(route);
    }

    /**
     * Each name selects a table in RouteConstants, and the value becomes that table's index
     * through indexOfExact; for example, type "fastest" gives 1.
     */
    private static RouteOptions parseMode(JsonParser parser) throws IOException {
        RouteOptions routeOptions = new RouteOptions();
        while (parser.nextToken() != JsonParser.CLOSE) {
            if ("type".equals(parser.getName())) {
                // indexOfExact gives -1 for an unknown string, which setRouteType rejects.
                routeOptions.setRouteType(indexOfExact(parser.getValue(), RouteConstants.ROUTE_TYPES));
            } else if ("transportModes".equals(parser.getName())) {
                Vector modes = new Vector();
                while (parser.nextToken() != JsonParser.CLOSE) {
                    modes.addElement(parser.getValue());
                }

                String[] vectorNames = new String[modes.size()];
                modes.copyInto(vectorNames);
                int[] modeNumbers = new int[vectorNames.length];

                // modeNumbers follows the order of the transportModes array, so
                // ["car","publicTransport"] becomes {0, 2}, and an unknown name becomes -1.
                for (int index = 0; index < modes.size(); index++) {
                    modeNumbers[index] = indexOfExact(vectorNames[index], RouteConstants.TRANSPORT_MODES);
                }

                routeOptions.setTransportModes(modeNumbers);

            } else if ("trafficMode".equals(parser.getName())) {
                routeOptions.setTrafficMode(indexOfExact(parser.getValue(), RouteConstants.TRAFFIC_MODES));
            } else if ("feature".equals(parser.getName())) {
                Vector features = new Vector();
                while (parser.nextToken() != JsonParser.CLOSE) {
                    // feature is an array of objects. The outer loop visits each object and the
                    // inner loop its members, keeping only the value strings in response order.
                    while (parser.nextToken() != JsonParser.CLOSE) {
                        if ("value".equals(parser.getName())) {
                            features.addElement(parser.getValue());
                            continue;
                        } else if (parser.getToken() == JsonParser.OPEN) {
                            parser.skipObject();
                        }
                    }
                }

                String[] featureNames = new String[features.size()];
                features.copyInto(featureNames);
                routeOptions.setAvoidFeatures(featureNames);

            } else if (parser.getToken() == JsonParser.OPEN) {
                parser.skipObject();
            }
        }
        return routeOptions;
    }

    private static RouteParamValidator parseSummary(JsonParser parser) throws IOException {
        RouteParamValidator summary = new RouteParamValidator();
        while (parser.nextToken() != JsonParser.CLOSE) {
            if ("distance".equals(parser.getName())) {
                // The cast truncates toward zero, so a distance of 1234.9 is checked as 1234.
                // baseTime and trafficTime are treated the same way.
                int distance = (int) parser.getDouble();
                summary.requireNonNegativeDistance(distance);
            } else if ("baseTime".equals(parser.getName())) {
                int baseTime = (int) parser.getDouble();
                summary.requireNonNegativeTime(baseTime);
            } else if ("trafficTime".equals(parser.getName())) {
                int trafficTime = (int) parser.getDouble();
                summary.requireNonNegativeDuration(trafficTime);
            } else if ("flags".equals(parser.getName())) {
                Vector flags = new Vector();
                while (parser.nextToken() != JsonParser.CLOSE) {
                    flags.addElement(parser.getValue());
                }
                String[] flagsArray = new String[flags.size()];
                flags.copyInto(flagsArray);
                summary.sanitizeLinkFlags(flagsArray);
            }
        }
        return summary;
    }

    /**
     * Each element of the leg array yields one RouteSegment, so the returned length equals the
     * number of legs. The segments are added as constructed.
     */
    private static RouteSegment[] parseLegs(JsonParser parser) throws IOException {

        Vector legs = new Vector();

        while (parser.nextToken() != JsonParser.CLOSE) {
            RouteSegment leg = new RouteSegment();

            while (parser.nextToken() != JsonParser.CLOSE) {
                // A new list is made for every leg member, so only the maneuver member fills it.
                // For every other member, maneuverArray has length 0.
                Vector maneuvers = new Vector();
                if ("maneuver".equals(parser.getName())) {

                    while (parser.nextToken() != JsonParser.CLOSE) {
                        // One RouteSummary is added per maneuver element, whatever fields that
                        // element holds.
                        RouteSummary maneuver = new RouteSummary();

                        // the maneuver values are read but not stored
                        while (parser.nextToken() != JsonParser.CLOSE) {
                            if ("position".equals(parser.getName())) {
                                parsePosition(parser);
                                continue;
                            } else if ("travelTime".equals(parser.getName())) {
                                parser.getDouble();
                                parser.getDouble();
                                continue;
                            } else if ("length".equals(parser.getName())) {
                                parser.getDouble();
                                parser.getDouble();
                                continue;
                            } else if ("instruction".equals(parser.getName())) {
                                parser.getValue();
                                continue;
                            } else if ("action".equals(parser.getName())) {
                                indexOfExact(parser.getValue(), RouteConstants.MANEUVER_ACTIONS);
                                continue;
                            } else if ("direction".equals(parser.getName())) {
                                indexOfExact(parser.getValue(), RouteConstants.DIRECTIONS);
                                continue;
                            } else if (parser.getToken() == JsonParser.OPEN) {
                                parser.skipObject();
                            }
                        }
                        maneuvers.addElement(maneuver);
                    }

                }
                RouteSummary[] maneuverArray = new RouteSummary[maneuvers.size()];
                maneuvers.copyInto(maneuverArray);
            }

            legs.addElement(leg);
        }

        RouteSegment[] result = new RouteSegment[legs.size()];
        legs.copyInto(result);
        return result;
    }

    private static void parseShape(JsonParser parser, com.nokia.route.CalculatedRoute route) throws IOException {

        // parse route geometry and store it
        Vector shapePoints = new Vector();
        while (parser.nextToken() != JsonParser.CLOSE) {
            String point = parser.getValue();
            double altitude = Double.NaN;

            // Each entry is a "lat,lng" or "lat,lng,alt" string. For "52.5, 13.4, 34", latText is
            // "52.5", the rest is "13.4, 34", and the second comma cuts lngText to "13.4". For
            // "52.5,13.4" no comma remains, so lngText is "13.4". Altitude text is ignored and
            // altitude stays NaN. An entry without a comma makes substring throw, and non-numeric
            // text makes parseDouble throw; either ends in fail().
            String latText = point.substring(0, point.indexOf(",")).trim();
            String lngText;
            // it may have: lat,long,alt
            point = point.substring(point.indexOf(",") + 1).trim();
            if (point.indexOf(",") > 0) {
                lngText = point.substring(0, point.indexOf(",")).trim();
            } else {
                lngText = point.trim();
            }

            double lat = Double.parseDouble(latText);
            double lng = Double.parseDouble(lngText);
            GeoPoint gp = new GeoPoint(lat, lng, (float) altitude);
            shapePoints.addElement(gp);
        }

        // An empty shape array still reaches computeBounds, which reads coordinates[0] and throws
        // ArrayIndexOutOfBoundsException.
        GeoPoint[] points = new GeoPoint[shapePoints.size()];
        shapePoints.copyInto(points);
        route.setShape(points);

        // compute the bounding box
        route.setRouteLocation(computeBounds(points));
    }

    /**
     * The returned WaypointInfo comes from its default constructor. The response decides only how
     * many are made, not their content.
     */
    private static WaypointInfo parseWaypoint(JsonParser parser) throws IOException {
        WaypointInfo waypoint = new WaypointInfo();
        while (parser.nextToken() != JsonParser.CLOSE) {
            // the positions are currently not used for the result
            if ("mappedPosition".equals(parser.getName())) {
                parsePosition(parser);
            }

            if ("originalPosition".equals(parser.getName())) {
                parsePosition(parser);
            }
        }
        return waypoint;
    }

    /**
     * Coordinates start at 0.0, so a missing latitude or longitude is reported as 0.0.
     */
    private static GeoPoint parsePosition(JsonParser parser) throws IOException {
        GeoPoint geo = new GeoPoint(0.0D, 0.0D, 0);
        while (parser.nextToken() != JsonParser.CLOSE) {
            if ("latitude".equals(parser.getName())) {
                geo.setLatitude(parser.getDouble());
            }
            if ("longitude".equals(parser.getName())) {
                geo.setLongitude(parser.getDouble());
            }
        }
        return geo;
    }

    /**
     * Computes the minimum bounding box
     * @param coordinates array of coordinates
     * @return bounding box
     */
    private static GeoBounds computeBounds(GeoPoint[] coordinates) {

        // All four bounds start at the first point, so a one-point shape gives a zero-size box at
        // that point.
        double minLat = coordinates[0].getLatitude();
        double maxLat = coordinates[0].getLatitude();
        double maxLng = coordinates[0].getLongitude();
        double minLng = coordinates[0].getLongitude();

        for (int index = 1; index < coordinates.length; index++) {
            double lat = coordinates[index].getLatitude();
            double lng = coordinates[index].getLongitude();

            // Since min never exceeds max, no value can be both above max and below min, so the
            // else-if misses no update.
            if (lat > maxLat) {
                maxLat = lat;
            } else if (lat < minLat) {
                minLat = lat;
            }

            if (lng > maxLng) {
                maxLng = lng;
            } else if (lng < minLng) {
                minLng = lng;
            }
        }

        // Top-left is (max lat, min lng) and bottom-right is (min lat, max lng). For latitudes 10,
        // 12, 8 and longitudes 5, 3, 7, the box runs from (12, 3) to (8, 7).
        GeoPoint topLeft = new GeoPoint(maxLat, minLng, Float.NaN);
        GeoPoint bottomRight = new GeoPoint(minLat, maxLng, Float.NaN);
        return new GeoBounds(topLeft, bottomRight);
    }

    /**
     * Finds the matching string from an array
     * @param str to look for
     * @param ary array of strings
     * @return index of the string in the array
     */
    private static int indexOfExact(String str, String[] ary) {
        int idx;
        // Scans from the end, so with duplicates the last match wins. If nothing matches, the loop
        // leaves idx at -1, and a null str also gives -1 because equals(null) is false. For
        // example, "economic" in ROUTE_TYPES gives 2.
        for (idx = ary.length - 1; idx >= 0; idx--) {
            if (ary[idx].equals(str)) {
                break;
            }
        }
        return idx;
    }

}
