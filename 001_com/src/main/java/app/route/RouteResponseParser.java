package app.route;

import com.nokia.route.h;
import com.nokia.route.i;

import java.io.IOException;
import java.util.Vector;

/**
 * Parses response and returns an array of routes.
 */
public final class RouteResponseParser {

    /**
     * Only "route" entries nested in "response" are collected, in response order. With no routes
     * the result is a zero-length array, never null.
     */
    public static com.nokia.a.e.c_2[] parseRoutes(com.nokia.a.c.f parser) throws com.nokia.a.a.g, IOException {

        Vector routes = new Vector();

        // 62, 45 and 60 are token codes of the parser
        parser.a(62);
        while (parser.a() != 45) {
            if ("response".equals(parser.b())) {
                while (parser.a() != 60) {
                    if ("route".equals(parser.b())) {
                        parseRoute(parser, routes);
                        // continue restarts the loop, so the d() check is not applied after a
                        // nested parse.
                        continue;
                    } else if (parser.d() == 62) {
                        parser.h();
                    }
                }
            }
        }

        com.nokia.a.e.c_2[] result = new com.nokia.a.e.c_2[routes.size()];
        routes.copyInto(result);
        return result;
    }

    /**
     * The route is appended only after its whole loop finishes; an exception leaves routes
     * unchanged.
     */
    private static void parseRoute(com.nokia.a.c.f parser, Vector routes) throws IOException {

        com.nokia.a.e.c_2 route = new com.nokia.a.e.c_2();

        while (parser.a() != 60) {
            while (parser.a() != 60) {
                if ("waypoint".equals(parser.b())) {
                    Vector waypoints = new Vector();
                    while (parser.a() != 60) {
                        waypoints.addElement(parseWaypoint(parser));
                    }
                    // The waypoints keep their response order.
                    i[] waypointArray = new i[waypoints.size()];
                    waypoints.copyInto(waypointArray);

                    route.a(waypointArray);
                    continue;

                } else if ("shape".equals(parser.b())) {
                    parseShape(parser, route);
                    continue;
                } else if ("leg".equals(parser.b())) {
                    parseLegs(parser);
                    continue;
                } else if ("mode".equals(parser.b())) {
                    parseMode(parser);
                    continue;
                } else if ("summary".equals(parser.b())) {
                    parseSummary(parser);
                    continue;
                } else if (parser.d() == 62) {
                    parser.h();
                }
            }
        }
        routes.addElement(route);
    }

    private static com.nokia.a.e.b_2 parseMode(com.nokia.a.c.f parser) throws IOException {
        com.nokia.a.e.b_2 routeOptions = new com.nokia.a.e.b_2();
        while (parser.a() != 60) {
            if ("type".equals(parser.b())) {
                // indexOfExact gives -1 for an unknown string, and that -1 is stored as is.
                routeOptions.a(indexOfExact(parser.c(), RouteConstants.ROUTE_TYPES));
            } else if ("transportModes".equals(parser.b())) {
                Vector modes = new Vector();
                while (parser.a() != 60) {
                    modes.addElement(parser.c());
                }

                String[] vectorNames = new String[modes.size()];
                modes.copyInto(vectorNames);
                // modeNumbers[i] corresponds to vectorNames[i]; "car","publicTransport" becomes
                // {0, 2}.
                int[] modeNumbers = new int[vectorNames.length];

                for (int index = 0; index < modes.size(); index++) {
                    modeNumbers[index] = indexOfExact(vectorNames[index], RouteConstants.TRANSPORT_MODES);
                }

                routeOptions.a(modeNumbers);

            } else if ("trafficMode".equals(parser.b())) {
                routeOptions.b(indexOfExact(parser.c(), RouteConstants.TRAFFIC_MODES));
            } else if ("feature".equals(parser.b())) {
                Vector features = new Vector();
                while (parser.a() != 60) {
                    while (parser.a() != 60) {
                        if ("value".equals(parser.b())) {
                            features.addElement(parser.c());
                            continue;
                        } else if (parser.d() == 62) {
                            parser.h();
                        }
                    }
                }

                String[] featureNames = new String[features.size()];
                features.copyInto(featureNames);
                routeOptions.a(featureNames);

            } else if (parser.d() == 62) {
                parser.h();
            }
        }
        return routeOptions;
    }

    private static h parseSummary(com.nokia.a.c.f parser) throws IOException {
        h summary = new h();
        while (parser.a() != 60) {
            if ("distance".equals(parser.b())) {
                // Each value is narrowed to int before it is stored.
                int distance = (int) parser.e();
                summary.a((double) distance);
            } else if ("baseTime".equals(parser.b())) {
                int baseTime = (int) parser.e();
                summary.b(baseTime);
            } else if ("trafficTime".equals(parser.b())) {
                int trafficTime = (int) parser.e();
                summary.a(trafficTime);
            } else if ("flags".equals(parser.b())) {
                Vector flags = new Vector();
                while (parser.a() != 60) {
                    flags.addElement(parser.c());
                }
                String[] flagsArray = new String[flags.size()];
                flags.copyInto(flagsArray);
                summary.a(flagsArray);
            }
        }
        return summary;
    }

    private static com.nokia.a.e.e[] parseLegs(com.nokia.a.c.f parser) throws IOException {

        Vector legs = new Vector();

        while (parser.a() != 60) {
            com.nokia.a.e.e leg = new com.nokia.a.e.e();

            while (parser.a() != 60) {
                Vector maneuVector = new Vector();
                if ("maneuver".equals(parser.b())) {

                    while (parser.a() != 60) {
                        com.nokia.a.e.a_2 maneuver = new com.nokia.a.e.a_2();

                        // the maneuver values are read but not stored
                        while (parser.a() != 60) {
                            if ("position".equals(parser.b())) {
                                parsePosition(parser);
                                continue;
                            } else if ("travelTime".equals(parser.b())) {
                                parser.e();
                                parser.e();
                                continue;
                            } else if ("length".equals(parser.b())) {
                                parser.e();
                                parser.e();
                                continue;
                            } else if ("instruction".equals(parser.b())) {
                                parser.c();
                                continue;
                            } else if ("action".equals(parser.b())) {
                                indexOfExact(parser.c(), RouteConstants.MANEUVER_ACTIONS);
                                continue;
                            } else if ("direction".equals(parser.b())) {
                                indexOfExact(parser.c(), RouteConstants.DIRECTIONS);
                                continue;
                            } else if (parser.d() == 62) {
                                parser.h();
                            }
                        }
                        maneuVector.addElement(maneuver);
                    }

                }
                com.nokia.a.e.a_2[] maneusArray = new com.nokia.a.e.a_2[maneuVector.size()];
                maneuVector.copyInto(maneusArray);
            }

            legs.addElement(leg);
        }

        com.nokia.a.e.e[] result = new com.nokia.a.e.e[legs.size()];
        legs.copyInto(result);
        return result;
    }

    /**
     * Each point string is "lat,lng" or "lat,lng,alt". A third value is dropped, so altitude is
     * always NaN; "52.5, 13.4, 34" gives 52.5 and 13.4.
     */
    private static void parseShape(com.nokia.a.c.f parser, com.nokia.a.e.c_2 route) throws IOException {

        // parse route geometry and store it
        Vector shapePoints = new Vector();
        while (parser.a() != 60) {
            String point = parser.c();
            double altitude = Double.NaN;

            // A point without a comma throws StringIndexOutOfBoundsException, and non-numeric text
            // makes parseDouble throw NumberFormatException.
            String point1 = point.substring(0, point.indexOf(",")).trim();
            String point2;
            // it may have: lat,long,alt
            point = point.substring(point.indexOf(",") + 1).trim();
            if (point.indexOf(",") > 0) {
                point2 = point.substring(0, point.indexOf(",")).trim();
            } else {
                point2 = point.trim();
            }

            double lat = Double.parseDouble(point1);
            double lng = Double.parseDouble(point2);
            com.nokia.a.a.f gp = new com.nokia.a.a.f(lat, lng, (float) altitude);
            shapePoints.addElement(gp);
        }

        com.nokia.a.a.f[] points = new com.nokia.a.a.f[shapePoints.size()];
        shapePoints.copyInto(points);
        // The points must be stored before computeBounds, which needs at least one point.
        route.a(points);

        // compute the bounding box
        route.a(computeBounds(points));
    }

    private static i parseWaypoint(com.nokia.a.c.f parser) throws IOException {
        i waypoint = new i();
        while (parser.a() != 60) {
            // the positions are currently not used for the result
            if ("mappedPosition".equals(parser.b())) {
                parsePosition(parser);
            }

            if ("originalPosition".equals(parser.b())) {
                parsePosition(parser);
            }
        }
        return waypoint;
    }

    private static com.nokia.a.a.f parsePosition(com.nokia.a.c.f parser) throws IOException {
        // Latitude or longitude missing from the response stays 0.0.
        com.nokia.a.a.f geo = new com.nokia.a.a.f(0.0D, 0.0D, 0);
        while (parser.a() != 60) {
            if ("latitude".equals(parser.b())) {
                geo.a(parser.e());
            }
            if ("longitude".equals(parser.b())) {
                geo.b(parser.e());
            }
        }
        return geo;
    }

    /**
     * Computes the minimum bounding box
     * @param coordinates array of coordinates
     * @return bounding box
     */
    private static com.nokia.a.a.e computeBounds(com.nokia.a.a.f[] coordinates) {

        // All four bounds start at the first point, so an empty array throws
        // ArrayIndexOutOfBoundsException.
        double minLat = coordinates[0].a();
        double maxLat = coordinates[0].a();
        double maxLng = coordinates[0].b();
        double minLng = coordinates[0].b();

        for (int index = 1; index < coordinates.length; index++) {
            double lat = coordinates[index].a();
            double lng = coordinates[index].b();

            // The else-if is enough because min and max start equal: no value can exceed the max
            // and also fall below the min.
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

        // topLeft takes the largest latitude and the smallest longitude. Points (1,5) and (3,2)
        // give topLeft (3,2) and bottomRight (1,5).
        com.nokia.a.a.f topLeft = new com.nokia.a.a.f(maxLat, minLng, Float.NaN);
        com.nokia.a.a.f bottomRight = new com.nokia.a.a.f(minLat, maxLng, Float.NaN);
        return new com.nokia.a.a.e(topLeft, bottomRight);
    }

    /**
     * Finds the matching string from an array
     * @param str to look for
     * @param ary array of strings
     * @return index of the string in the array
     */
    private static int indexOfExact(String str, String[] ary) {
        int idx;
        // Searches from the end, so a duplicate returns its last index. The loop ends at -1 when
        // nothing matches, and a null str never matches.
        for (idx = ary.length - 1; idx >= 0; idx--) {
            if (ary[idx].equals(str)) {
                break;
            }
        }
        return idx;
    }

}
