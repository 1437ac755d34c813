/*
 * Stand-in for the app's backend servers: the data set they answer from (stops, lines with their
 * timetables, places, covered cities and their operators), read from the classpath resource
 * stubs/server/dataset.txt, plus the geometry helpers the answers share.
 */
package stubs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class TransitData {

    static final class Operator {
        String id, name, type, url;
    }

    static final class Stop {
        int index;
        String id, name, street, city, district;
        double lat, lon;
        boolean accessible;
    }

    static final class Line {
        String name, colour;
        int code;
        Operator operator;
        int first, last, headway;
        Stop[] stops;
        int[] offsets;
    }

    /** One run of a line in one direction on one day; times in minutes from the day searched. */
    static final class Trip {
        Line line;
        int direction;
        Stop[] stops;
        int[] times;

        Stop terminus() {
            return stops[stops.length - 1];
        }

        String platform() {
            // Rail stops have a platform each way; other modes have none.
            return line.code <= 4 ? String.valueOf(direction + 1) : null;
        }
    }

    static final class Place {
        String id, title, categoryId, categoryTitle, icon, street, city;
        double lat, lon, rating;
    }

    static final class City {
        String name, displayName, state, country, quality;
        double lat, lon;
        int lines, stops;
        List<Operator> operators = new ArrayList<>();
    }

    LocalDate validFrom, validTo;
    final Map<String, Operator> operators = new LinkedHashMap<>();
    final List<Stop> stops = new ArrayList<>();
    final Map<String, Stop> stopsById = new LinkedHashMap<>();
    final List<Line> lines = new ArrayList<>();
    final List<Place> places = new ArrayList<>();
    final List<City> cities = new ArrayList<>();

    static TransitData load() throws IOException {
        TransitData data = new TransitData();
        InputStream in = TransitData.class.getResourceAsStream("/stubs/server/dataset.txt");
        if (in == null) {
            throw new IOException("stubs/server/dataset.txt not on the classpath");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII))) {
            String text;
            while ((text = reader.readLine()) != null) {
                text = text.trim();
                if (text.length() == 0 || text.startsWith("#")) {
                    continue;
                }
                data.add(text.split("\\|", -1));
            }
        }
        return data;
    }

    private void add(String[] f) {
        switch (f[0]) {
            case "validity":
                validFrom = LocalDate.parse(f[1]);
                validTo = LocalDate.parse(f[2]);
                break;
            case "operator": {
                Operator o = new Operator();
                o.id = f[1];
                o.name = f[2];
                o.type = f[3];
                o.url = f[4];
                operators.put(o.id, o);
                break;
            }
            case "stop": {
                Stop s = new Stop();
                s.index = stops.size();
                s.id = f[1];
                s.name = f[2];
                s.lat = Double.parseDouble(f[3]);
                s.lon = Double.parseDouble(f[4]);
                s.street = f[5];
                s.city = f[6];
                s.district = f[7];
                s.accessible = "1".equals(f[8]);
                stops.add(s);
                stopsById.put(s.id, s);
                break;
            }
            case "line": {
                Line l = new Line();
                l.name = f[1];
                l.code = Integer.parseInt(f[2]);
                l.colour = f[3];
                l.operator = operators.get(f[4]);
                l.first = clock(f[5]);
                l.last = clock(f[6]);
                l.headway = Integer.parseInt(f[7]);
                String[] calls = f[8].trim().split("\\s+");
                l.stops = new Stop[calls.length];
                l.offsets = new int[calls.length];
                for (int i = 0; i < calls.length; i++) {
                    String[] call = calls[i].split(":");
                    l.stops[i] = stopsById.get(call[0]);
                    l.offsets[i] = Integer.parseInt(call[1]);
                }
                lines.add(l);
                break;
            }
            case "place": {
                Place p = new Place();
                p.id = f[1];
                p.title = f[2];
                p.categoryId = f[3];
                p.categoryTitle = f[4];
                p.icon = f[5];
                p.lat = Double.parseDouble(f[6]);
                p.lon = Double.parseDouble(f[7]);
                p.street = f[8];
                p.city = f[9];
                p.rating = Double.parseDouble(f[10]);
                places.add(p);
                break;
            }
            case "city": {
                City c = new City();
                c.name = f[1];
                c.displayName = f[2];
                c.state = f[3];
                c.country = f[4];
                c.lat = Double.parseDouble(f[5]);
                c.lon = Double.parseDouble(f[6]);
                c.quality = f[7];
                c.lines = Integer.parseInt(f[8]);
                c.stops = Integer.parseInt(f[9]);
                for (String id : f[10].split(",")) {
                    c.operators.add(operators.get(id));
                }
                cities.add(c);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown record in the data set: " + f[0]);
        }
    }

    private static int clock(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    /**
     * The trips that run on the days dayFrom..dayTo (0 = the day searched), both ways, with their
     * times counted in minutes from the start of the day searched.
     */
    List<Trip> trips(int dayFrom, int dayTo) {
        List<Trip> trips = new ArrayList<>();
        for (Line line : lines) {
            int n = line.stops.length;
            int span = line.offsets[n - 1];
            for (int day = dayFrom; day <= dayTo; day++) {
                for (int start = line.first; start <= line.last; start += line.headway) {
                    for (int direction = 0; direction < 2; direction++) {
                        Trip trip = new Trip();
                        trip.line = line;
                        trip.direction = direction;
                        trip.stops = new Stop[n];
                        trip.times = new int[n];
                        for (int i = 0; i < n; i++) {
                            int k = direction == 0 ? i : n - 1 - i;
                            trip.stops[i] = line.stops[k];
                            int offset = direction == 0 ? line.offsets[k] : span - line.offsets[k];
                            trip.times[i] = day * 1440 + start + offset;
                        }
                        trips.add(trip);
                    }
                }
            }
        }
        return trips;
    }

    City nearestCity(double lat, double lon) {
        City best = null;
        for (City c : cities) {
            if (best == null || distance(lat, lon, c.lat, c.lon) < distance(lat, lon, best.lat, best.lon)) {
                best = c;
            }
        }
        return best;
    }

    // ---- geometry and text helpers shared by the answers

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** Walking time in whole minutes (4.5 km/h), at least one. */
    static int walkMinutes(double metres) {
        return Math.max(1, (int) Math.ceil(metres / 75.0));
    }

    /** A coordinate as plain decimal text, six places. */
    static String coord(double value) {
        return String.format(Locale.ROOT, "%.6f", value);
    }

    /**
     * True if every word of the query occurs in the text, ignoring case (an empty query matches
     * everything).
     */
    static boolean matches(String query, String text) {
        String hay = text.toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (word.length() > 0 && hay.indexOf(word) < 0) {
                return false;
            }
        }
        return true;
    }

    static <T> List<T> sortedByDistance(List<T> items, final double lat, final double lon, final Position<T> pos) {
        List<T> sorted = new ArrayList<>(items);
        Collections.sort(sorted, (a, b) -> Double.compare(distance(lat, lon, pos.lat(a), pos.lon(a)),
                distance(lat, lon, pos.lat(b), pos.lon(b))));
        return sorted;
    }

    /** The items within the radius (metres), nearest first. */
    static <T> List<T> within(List<T> items, double lat, double lon, Position<T> pos, double radius) {
        List<T> found = new ArrayList<>();
        for (T item : sortedByDistance(items, lat, lon, pos)) {
            if (distance(lat, lon, pos.lat(item), pos.lon(item)) <= radius) {
                found.add(item);
            }
        }
        return found;
    }

    interface Position<T> {
        double lat(T item);

        double lon(T item);
    }

    static final Position<Stop> STOP = new Position<Stop>() {
        public double lat(Stop s) {
            return s.lat;
        }

        public double lon(Stop s) {
            return s.lon;
        }
    };

    static final Position<Place> PLACE = new Position<Place>() {
        public double lat(Place p) {
            return p.lat;
        }

        public double lon(Place p) {
            return p.lon;
        }
    };

    static final Position<City> CITY = new Position<City>() {
        public double lat(City c) {
            return c.lat;
        }

        public double lon(City c) {
            return c.lon;
        }
    };
}
