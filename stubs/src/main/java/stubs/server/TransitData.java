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

    private void add(String[] fields) {
        switch (fields[0]) {
            case "validity":
                validFrom = LocalDate.parse(fields[1]);
                validTo = LocalDate.parse(fields[2]);
                break;
            case "operator": {
                Operator operator = new Operator();
                operator.id = fields[1];
                operator.name = fields[2];
                operator.type = fields[3];
                operator.url = fields[4];
                operators.put(operator.id, operator);
                break;
            }
            case "stop": {
                Stop stop = new Stop();
                stop.index = stops.size();
                stop.id = fields[1];
                stop.name = fields[2];
                stop.lat = Double.parseDouble(fields[3]);
                stop.lon = Double.parseDouble(fields[4]);
                stop.street = fields[5];
                stop.city = fields[6];
                stop.district = fields[7];
                stop.accessible = "1".equals(fields[8]);
                stops.add(stop);
                stopsById.put(stop.id, stop);
                break;
            }
            case "line": {
                Line line = new Line();
                line.name = fields[1];
                line.code = Integer.parseInt(fields[2]);
                line.colour = fields[3];
                line.operator = operators.get(fields[4]);
                line.first = clock(fields[5]);
                line.last = clock(fields[6]);
                line.headway = Integer.parseInt(fields[7]);
                String[] calls = fields[8].trim().split("\\s+");
                line.stops = new Stop[calls.length];
                line.offsets = new int[calls.length];
                for (int i = 0; i < calls.length; i++) {
                    String[] call = calls[i].split(":");
                    line.stops[i] = stopsById.get(call[0]);
                    line.offsets[i] = Integer.parseInt(call[1]);
                }
                lines.add(line);
                break;
            }
            case "place": {
                Place place = new Place();
                place.id = fields[1];
                place.title = fields[2];
                place.categoryId = fields[3];
                place.categoryTitle = fields[4];
                place.icon = fields[5];
                place.lat = Double.parseDouble(fields[6]);
                place.lon = Double.parseDouble(fields[7]);
                place.street = fields[8];
                place.city = fields[9];
                place.rating = Double.parseDouble(fields[10]);
                places.add(place);
                break;
            }
            case "city": {
                City city = new City();
                city.name = fields[1];
                city.displayName = fields[2];
                city.state = fields[3];
                city.country = fields[4];
                city.lat = Double.parseDouble(fields[5]);
                city.lon = Double.parseDouble(fields[6]);
                city.quality = fields[7];
                city.lines = Integer.parseInt(fields[8]);
                city.stops = Integer.parseInt(fields[9]);
                for (String id : fields[10].split(",")) {
                    city.operators.add(operators.get(id));
                }
                cities.add(city);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown record in the data set: " + fields[0]);
        }
    }

    private static int clock(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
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
        double haversine = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(haversine), Math.sqrt(1 - haversine));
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
        public double lat(Stop stop) {
            return stop.lat;
        }

        public double lon(Stop stop) {
            return stop.lon;
        }
    };

    static final Position<Place> PLACE = new Position<Place>() {
        public double lat(Place place) {
            return place.lat;
        }

        public double lon(Place place) {
            return place.lon;
        }
    };

    static final Position<City> CITY = new Position<City>() {
        public double lat(City city) {
            return city.lat;
        }

        public double lon(City city) {
            return city.lon;
        }
    };
}
