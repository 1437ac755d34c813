/*
 * Stand-in for the app's backend servers: the public-transport, places and geocoding answers
 * (stations by name and nearby, journeys, the station board, coverage, the places search and
 * reverse geocoding), each computed from the request over the data set. XML is compact (no
 * whitespace between elements) and ASCII, times are local yyyy-MM-ddTHH:mm:ss, durations
 * PT#H#M#S, x is the longitude and y the latitude; a Message (code, level) only tells of an error.
 */
package stubs.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.JourneyPlanner.Journey;
import stubs.server.JourneyPlanner.Leg;
import stubs.server.TransitData.City;
import stubs.server.TransitData.Operator;
import stubs.server.TransitData.Place;
import stubs.server.TransitData.Stop;
import stubs.server.TransitData.Trip;

final class TransitAnswers {

    /** Error codes the app knows (TransitService.getBackendError). */
    static final String NO_CONNECTION = "K890";
    static final String OUTSIDE_TIMETABLE = "K9360";
    static final String BAD_REQUEST = "GW0001";
    static final String UNKNOWN_STATION = "SS0007";

    private final TransitData data;

    TransitAnswers(TransitData data) {
        this.data = data;
    }

    // ---- search/by_name: stations whose name holds the query, nearest first

    String stationsByName(Map<String, String> query) {
        String name = query.get("name");
        Double x = number(query, "x"), y = number(query, "y");
        if (name == null || name.trim().length() == 0) {
            return message(BAD_REQUEST, "Parameter name missing");
        }
        // The app sends 0,0 when it knows no position: then the name alone decides.
        boolean located = x != null && y != null && (x != 0 || y != 0);
        double radius = number(query, "radius", 10000);
        List<Stop> found = new ArrayList<>();
        for (Stop s : located ? TransitData.sortedByDistance(data.stops, y, x, TransitData.STOP) : data.stops) {
            if (TransitData.matches(name, s.name) && (!located || TransitData.distance(y, x, s.lat, s.lon) <= radius)) {
                found.add(s);
            }
        }
        return stations(found, (int) number(query, "max", 5), located ? y : null, located ? x : null);
    }

    // ---- search/by_geocoord: stations within the radius, nearest first

    String stationsNearby(Map<String, String> query) {
        Double x = number(query, "x"), y = number(query, "y");
        if (!valid(y, x)) {
            return message(BAD_REQUEST, "Parameters x and y missing or out of range");
        }
        List<Stop> found = TransitData.within(data.stops, y, x, TransitData.STOP, number(query, "radius", 5000));
        return stations(found, (int) number(query, "max", 5), y, x);
    }

    private String stations(List<Stop> found, int max, Double lat, Double lon) {
        Xml xml = new Xml().open("Res").open("Stations");
        for (int i = 0; i < found.size() && i < max; i++) {
            Stop s = found.get(i);
            if (lat == null) {
                stn(xml, s, null, null);
            } else {
                double d = TransitData.distance(lat, lon, s.lat, s.lon);
                stn(xml, s, String.valueOf(Math.round(d)), duration(TransitData.walkMinutes(d)));
            }
        }
        return xml.close("Stations").close("Res").toString();
    }

    // ---- metarouter/rest/routeservice/v2/route: journeys over the timetable

    String route(Map<String, String> query) {
        Double startX = number(query, "startX"), startY = number(query, "startY"), destX = number(query, "destX"), destY = number(query, "destY");
        if (!valid(startY, startX) || !valid(destY, destX)) {
            return message(BAD_REQUEST, "Start or destination missing or out of range");
        }
        LocalDateTime time = time(query);
        if (time == null) {
            return message(BAD_REQUEST, "Parameter time malformed");
        }
        if (time.toLocalDate().isBefore(data.validFrom) || time.toLocalDate().isAfter(data.validTo)) {
            return message(OUTSIDE_TIMETABLE, "Date outside the timetable period " + data.validFrom + " to " + data.validTo);
        }
        boolean arriveBy = "1".equals(query.get("arrival"));
        String products = query.get("prod");
        List<Trip> trips = new ArrayList<>();
        for (Trip t : data.trips(-1, 1)) {
            // prod holds one flag a mode code; a 0 leaves that mode out.
            if (products == null || t.line.code >= products.length() || products.charAt(t.line.code) != '0') {
                trips.add(t);
            }
        }
        JourneyPlanner planner = new JourneyPlanner(data.stops, trips, startY, startX, destY, destX);
        int minute = time.getHour() * 60 + time.getMinute();
        List<Journey> journeys = planner.search(minute, arriveBy, (int) Math.min(10, number(query, "forward", 4)),
                (int) Math.min(10, number(query, "backward", 1)));
        if (journeys.isEmpty()) {
            return message(NO_CONNECTION, "No connection found");
        }
        LocalDate day = time.toLocalDate();
        Xml xml = new Xml().open("Res").open("Connections");
        Map<String, Operator> operators = new LinkedHashMap<>();
        for (int i = 0; i < journeys.size(); i++) {
            Journey j = journeys.get(i);
            int rides = j.rides();
            xml.open("Connection", "id", "C" + i + "-" + at(day, j.dep()).toString().replaceAll("[^0-9]", ""),
                    "transfers", String.valueOf(Math.max(0, rides - 1)), "duration", duration(j.arr() - j.dep()));
            xml.open("Dep", "time", clock(day, j.dep()));
            addr(xml, startY, startX);
            xml.close("Dep").open("Arr", "time", clock(day, j.arr()));
            addr(xml, destY, destX);
            xml.close("Arr").open("Sections");
            for (Leg leg : j.legs) {
                xml.open("Sec", "uncertainty", "0");
                if (leg.isWalk()) {
                    xml.open("Dep", "time", clock(day, leg.dep));
                    place(xml, leg.fromStop, startY, startX);
                    xml.close("Dep");
                    xml.empty("Walk", "distance", String.valueOf(leg.distance), "duration", duration(leg.arr - leg.dep));
                    xml.open("Arr", "time", clock(day, leg.arr));
                    place(xml, leg.toStop, destY, destX);
                    xml.close("Arr");
                } else {
                    Trip t = leg.trip;
                    operators.put(t.line.operator.id, t.line.operator);
                    xml.open("Dep", "time", clock(day, leg.dep), "platform", t.platform());
                    stn(xml, t.stops[leg.from], null, null);
                    line(xml, t);
                    xml.close("Dep").open("Journey");
                    StringBuilder graph = new StringBuilder();
                    for (int k = leg.from; k <= leg.to; k++) {
                        xml.open("Stop", "arr", k > leg.from ? clock(day, t.times[k]) : null,
                                "dep", k < leg.to ? clock(day, t.times[k]) : null);
                        stn(xml, t.stops[k], null, null);
                        xml.close("Stop");
                        graph.append(k > leg.from ? " " : "").append(TransitData.coord(t.stops[k].lon)).append(',')
                                .append(TransitData.coord(t.stops[k].lat));
                    }
                    xml.close("Journey").open("Arr", "time", clock(day, leg.arr), "platform", t.platform());
                    stn(xml, t.stops[leg.to], null, null);
                    xml.close("Arr").text("Graph", graph.toString());
                }
                xml.close("Sec");
            }
            xml.close("Sections").close("Connection");
        }
        if (!operators.isEmpty()) {
            xml.open("Operators");
            for (Operator o : operators.values()) {
                xml.open("Op", "name", o.name, "type", o.type).open("Link", "href", o.url).textOnly(o.name).close("Link").close("Op");
            }
            xml.close("Operators");
        }
        return xml.close("Connections").close("Res").toString();
    }

    // ---- metarouter/rest/boardservice/v2/stationboard: the next departures at a stop

    String stationBoard(Map<String, String> query) {
        String id = query.get("stnId");
        Stop stop = id == null ? null : data.stopsById.get(id);
        if (stop == null) {
            return message(UNKNOWN_STATION, "Unknown station " + id);
        }
        LocalDateTime time = time(query);
        if (time == null) {
            return message(BAD_REQUEST, "Parameter time malformed");
        }
        int minute = time.getHour() * 60 + time.getMinute();
        List<int[]> departures = new ArrayList<>();
        List<Trip> trips = data.trips(-1, 1);
        for (int t = 0; t < trips.size(); t++) {
            Trip trip = trips.get(t);
            // Every call but the last one of a trip is a departure.
            for (int k = 0; k + 1 < trip.stops.length; k++) {
                if (trip.stops[k] == stop && trip.times[k] >= minute) {
                    departures.add(new int[] {trip.times[k], t});
                }
            }
        }
        departures.sort((a, b) -> a[0] != b[0] ? Integer.compare(a[0], b[0]) : Integer.compare(a[1], b[1]));
        int max = (int) number(query, "max", 10);
        LocalDate day = time.toLocalDate();
        Xml xml = new Xml().open("Res").open("NextDepartures");
        for (int i = 0; i < departures.size() && i < max; i++) {
            Trip trip = trips.get(departures.get(i)[1]);
            xml.open("Dep", "time", clock(day, departures.get(i)[0]), "platform", trip.platform());
            stn(xml, stop, null, null);
            line(xml, trip);
            xml.close("Dep");
        }
        return xml.close("NextDepartures").close("Res").toString();
    }

    // ---- coverage/v1/city.xml (by position and radius) and coverage/v1/search.xml (by name)

    String citiesNear(Map<String, String> query) {
        Double x = number(query, "x"), y = number(query, "y");
        if (!valid(y, x)) {
            return message(BAD_REQUEST, "Parameters x and y missing or out of range");
        }
        List<City> found = TransitData.within(data.cities, y, x, TransitData.CITY, number(query, "radius", 300000));
        return cities(found, y, x);
    }

    String citiesNamed(Map<String, String> query) {
        String name = query.get("q");
        List<City> found = new ArrayList<>();
        for (City c : data.cities) {
            if (name == null || TransitData.matches(name, c.displayName)) {
                found.add(c);
            }
        }
        found.sort((a, b) -> a.name.compareTo(b.name));
        return cities(found, null, null);
    }

    private String cities(List<City> found, Double lat, Double lon) {
        Xml xml = new Xml().open("Res").open("Coverage");
        if (found.isEmpty()) {
            // Written empty: kxml2's kdom gives <Cities></Cities> an empty text child.
            return xml.empty("Cities").close("Coverage").close("Res").toString();
        }
        xml.open("Cities");
        for (City c : found) {
            xml.open("City", "name", c.name, "display_name", c.displayName, "state", c.state, "country", c.country,
                    "distance", lat == null ? null : String.valueOf(Math.round(TransitData.distance(lat, lon, c.lat, c.lon))),
                    "x", TransitData.coord(c.lon), "y", TransitData.coord(c.lat));
            xml.empty("Cvg", "quality", c.quality, "lines", String.valueOf(c.lines), "stops", String.valueOf(c.stops));
            xml.open("Operators");
            for (Operator o : c.operators) {
                // The app reads a covered city's Op@name as its routing type and Op@type as the
                // operator's name.
                xml.empty("Op", "name", o.type, "type", o.name);
            }
            xml.close("Operators").close("City");
        }
        return xml.close("Cities").close("Coverage").close("Res").toString();
    }

    // ---- search/6.2/reversegeocode: the nearest known place; null for a bad request

    /** Farthest a place may be from the position asked about. */
    private static final double GEOCODE_RADIUS = 300000;

    String reverseGeocode(Map<String, String> query) {
        String prox = query.get("prox");
        String[] parts = prox == null ? new String[0] : prox.split(",");
        Double lat = parts.length >= 2 ? parse(parts[0]) : null, lon = parts.length >= 2 ? parse(parts[1]) : null;
        if (!valid(lat, lon)) {
            return null;
        }
        Xml xml = new Xml().open("Search").open("Response").open("MetaInfo").text("Timestamp", LocalDateTime.now().withNano(0).toString())
                .close("MetaInfo");
        List<Place> near = TransitData.sortedByDistance(data.places, lat, lon, TransitData.PLACE);
        if (!near.isEmpty() && TransitData.distance(lat, lon, near.get(0).lat, near.get(0).lon) <= GEOCODE_RADIUS) {
            Place place = near.get(0);
            City city = data.nearestCity(place.lat, place.lon);
            xml.open("View").text("ViewId", "0").open("Result");
            xml.text("Relevance", "1.0").text("Distance", String.format(Locale.ROOT, "%.1f", TransitData.distance(lat, lon, place.lat, place.lon)));
            xml.text("MatchLevel", "houseNumber").open("Location").text("LocationId", place.id).text("LocationType", "point");
            xml.open("DisplayPosition").text("Latitude", TransitData.coord(place.lat)).text("Longitude", TransitData.coord(place.lon))
                    .close("DisplayPosition");
            xml.open("Address").text("Label", place.street + ", " + place.city).text("Country", city.country).text("State", city.state)
                    .text("City", place.city).text("Street", place.street).close("Address");
            xml.close("Location").close("Result").close("View");
        }
        return xml.close("Response").close("Search").toString();
    }

    // ---- places/v1/discover/search: places matching the query, nearest first (JSON); null for a bad request

    String places(Map<String, String> query) {
        String text = query.containsKey("q") ? query.get("q") : "";
        Double lat = null, lon = null;
        if (query.containsKey("at")) {
            String[] parts = query.get("at").split(",");
            lat = parts.length >= 2 ? parse(parts[0]) : null;
            lon = parts.length >= 2 ? parse(parts[1]) : null;
            if (!valid(lat, lon)) {
                return null;
            }
        }
        List<Place> ranked = lat == null ? data.places : TransitData.sortedByDistance(data.places, lat, lon, TransitData.PLACE);
        int size = (int) number(query, "size", 10);
        StringBuilder json = new StringBuilder("{\"results\":{\"items\":[");
        int count = 0;
        for (Place p : ranked) {
            if (count >= size || !TransitData.matches(text, p.title + " " + p.categoryTitle + " " + p.street + " " + p.city)) {
                continue;
            }
            json.append(count++ > 0 ? "," : "").append("{\"position\":[").append(TransitData.coord(p.lat)).append(',')
                    .append(TransitData.coord(p.lon)).append(']');
            if (lat != null) {
                json.append(",\"distance\":").append(Math.round(TransitData.distance(lat, lon, p.lat, p.lon)));
            }
            json.append(",\"title\":").append(jsonString(p.title));
            json.append(",\"averageRating\":").append(String.format(Locale.ROOT, "%.1f", p.rating));
            json.append(",\"category\":{\"id\":").append(jsonString(p.categoryId)).append(",\"title\":")
                    .append(jsonString(p.categoryTitle)).append('}');
            json.append(",\"icon\":").append(jsonString(p.icon));
            json.append(",\"vicinity\":").append(jsonString(p.street + ", " + p.city));
            json.append(",\"type\":\"urn:nlp-types:place\",\"id\":").append(jsonString(p.id)).append('}');
        }
        return json.append("]}}").toString();
    }

    // ---- parts

    private static void stn(Xml xml, Stop stop, String distance, String duration) {
        String flag = stop.accessible ? "1" : null;
        xml.empty("Stn", "id", stop.id, "name", stop.name, "x", TransitData.coord(stop.lon), "y", TransitData.coord(stop.lat),
                "distance", distance, "duration", duration, "street", stop.street, "district", stop.district, "city", stop.city,
                "blindguide", flag, "elevator", flag, "escalator", flag);
    }

    private static void line(Xml xml, Trip trip) {
        xml.open("Line", "name", trip.line.name, "code", String.valueOf(trip.line.code), "dir", trip.terminus().name)
                .open("At", "id", "color").textOnly(trip.line.colour).close("At").close("Line");
    }

    /** A stop, or else the address at the given position. */
    private void place(Xml xml, Stop stop, double lat, double lon) {
        if (stop != null) {
            stn(xml, stop, null, null);
        } else {
            addr(xml, lat, lon);
        }
    }

    private void addr(Xml xml, double lat, double lon) {
        City city = data.nearestCity(lat, lon);
        xml.empty("Addr", "x", TransitData.coord(lon), "y", TransitData.coord(lat), "city", city.name, "state", city.state,
                "country", city.country);
    }

    static String message(String code, String text) {
        return new Xml().open("Res").open("Message", "code", code, "level", "E").textOnly(text).close("Message").close("Res").toString();
    }

    private static String duration(int minutes) {
        return "PT" + (minutes / 60) + "H" + (minutes % 60) + "M0S";
    }

    private static LocalDateTime at(LocalDate day, int minutes) {
        return day.atStartOfDay().plusMinutes(minutes);
    }

    private static String clock(LocalDate day, int minutes) {
        LocalDateTime time = at(day, minutes);
        return String.format(Locale.ROOT, "%04d-%02d-%02dT%02d:%02d:%02d", time.getYear(), time.getMonthValue(), time.getDayOfMonth(),
                time.getHour(), time.getMinute(), time.getSecond());
    }

    private static final Pattern TIME = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})T(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?.*");

    /** The request's local time (now when absent), or null when it is malformed. */
    private static LocalDateTime time(Map<String, String> query) {
        String text = query.get("time");
        if (text == null || text.length() == 0) {
            return LocalDateTime.now().withSecond(0).withNano(0);
        }
        Matcher matcher = TIME.matcher(text);
        if (!matcher.matches()) {
            return null;
        }
        try {
            return LocalDateTime.of(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3)),
                    Integer.parseInt(matcher.group(4)), Integer.parseInt(matcher.group(5)));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean valid(Double lat, Double lon) {
        return lat != null && lon != null && Math.abs(lat) <= 90 && Math.abs(lon) <= 180;
    }

    static Double number(Map<String, String> query, String key) {
        String text = query.get(key);
        return text == null ? null : parse(text);
    }

    static double number(Map<String, String> query, String key, double fallback) {
        Double value = number(query, key);
        return value == null || value < 0 ? fallback : value;
    }

    static Double parse(String text) {
        try {
            double value = Double.parseDouble(text.trim());
            return Double.isNaN(value) || Double.isInfinite(value) ? null : value;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String jsonString(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                json.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }

    /** Compact XML: no declaration, no whitespace between elements, attributes given in pairs (a null value is left out). */
    static final class Xml {
        private final StringBuilder out = new StringBuilder();

        Xml open(String name, String... attributes) {
            tag(name, attributes);
            out.append('>');
            return this;
        }

        Xml empty(String name, String... attributes) {
            tag(name, attributes);
            out.append("/>");
            return this;
        }

        Xml close(String name) {
            out.append("</").append(name).append('>');
            return this;
        }

        Xml text(String name, String text) {
            return open(name).textOnly(text).close(name);
        }

        Xml textOnly(String text) {
            escape(text);
            return this;
        }

        private void tag(String name, String[] attributes) {
            out.append('<').append(name);
            for (int i = 0; i + 1 < attributes.length; i += 2) {
                if (attributes[i + 1] != null) {
                    out.append(' ').append(attributes[i]).append("=\"");
                    escape(attributes[i + 1]);
                    out.append('"');
                }
            }
        }

        private void escape(String text) {
            for (char c : text.toCharArray()) {
                if (c == '&') {
                    out.append("&amp;");
                } else if (c == '<') {
                    out.append("&lt;");
                } else if (c == '>') {
                    out.append("&gt;");
                } else if (c == '"') {
                    out.append("&quot;");
                } else if (c > 0x7e) {
                    out.append("&#").append((int) c).append(';');
                } else {
                    out.append(c);
                }
            }
        }

        public String toString() {
            return out.toString();
        }
    }
}
