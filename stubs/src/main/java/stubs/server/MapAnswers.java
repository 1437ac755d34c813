/*
 * Stand-in for the app's backend servers: the map engine's servers (tiles, the newest-copyright
 * and map-info documents, pedestrian routing) and the static map image. Tiles and images are
 * plain generated PNGs (a background with a grid); the route is a walk between the waypoints.
 */
package stubs.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

final class MapAnswers {

    /** The map schemes served: id, copyright family, background and grid colours. */
    private static final String[][] SCHEMES = {
            {"normal.day.mobile", "normal", "f2efe9", "d9d3c7"},
            {"terrain.day.mobile", "terrain", "e3ecd5", "c6d3b3"},
            {"satellite.day", "satellite", "3d4a33", "56644a"},
            {"hybrid.day.mobile", "hybrid", "3d4a33", "a8a8a8"},
            {"normal.day.transit.mobile", "normal", "f2efe9", "c9cfd9"},
    };
    private static final String MAP_ID = "1.0.0.1";

    private final TransitData data;

    MapAnswers(TransitData data) {
        this.data = data;
    }

    // ---- maptiler/v2/copyright/newest: the schemes and the newest map

    String newestCopyright() {
        StringBuilder json = new StringBuilder("{\"response\":{\"zoomLevels\":{\"min\":0,\"max\":20},\"schemes\":{\"scheme\":[");
        for (int i = 0; i < SCHEMES.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"id\":\"").append(SCHEMES[i][0]).append("\"}");
        }
        return json.append("]},\"maps\":{\"map\":[{\"id\":\"").append(MAP_ID).append("\",\"newest\":true}]}}}").toString();
    }

    // ---- maptiler/v2/info: the copyright labels of each scheme family, by zoom and area

    String mapInfo() {
        // The data set's area, [north, west, south, east], padded a little.
        double north = -90, west = 180, south = 90, east = -180;
        for (TransitData.Stop stop : data.stops) {
            north = Math.max(north, stop.lat);
            south = Math.min(south, stop.lat);
            west = Math.min(west, stop.lon);
            east = Math.max(east, stop.lon);
        }
        String area = String.format(Locale.ROOT, "[%.4f,%.4f,%.4f,%.4f]", north + 0.05, west - 0.05, south - 0.05, east + 0.05);
        String world = "[85.0,-180.0,-85.0,180.0]";
        StringBuilder json = new StringBuilder("{");
        String[] families = {"normal", "terrain", "satellite", "hybrid"};
        for (int i = 0; i < families.length; i++) {
            String base = families[i].equals("satellite") ? "Stand-in imagery" : "Stand-in map data";
            json.append(i > 0 ? "," : "").append('"').append(families[i]).append("\":[");
            json.append("{\"label\":\"(c) ").append(base).append("\",\"minLevel\":0,\"maxLevel\":20,\"boxes\":[").append(world).append("]}");
            if (!families[i].equals("satellite")) {
                json.append(",{\"label\":\"Stand-in transit data\",\"minLevel\":10,\"maxLevel\":20,\"boxes\":[").append(area).append("]}");
            }
            json.append(']');
        }
        return json.append('}').toString();
    }

    // ---- maptiler/v2/maptile/...: a tile for any path, .../{scheme}/{zoom}/{x}/{y}/{size}/{format}

    byte[] tile(String path) throws IOException {
        String[] parts = path.split("/");
        int last = parts.length - 1;
        // Read back from the end; the format segment is optional.
        if (last >= 0 && integer(parts[last]) == null) {
            last--;
        }
        Integer size = last >= 0 ? integer(parts[last]) : null;
        Integer y = last >= 1 ? integer(parts[last - 1]) : null;
        Integer x = last >= 2 ? integer(parts[last - 2]) : null;
        Integer zoom = last >= 3 ? integer(parts[last - 3]) : null;
        String scheme = last >= 4 ? parts[last - 4] : "";
        // Any format segment is ignored and the answer is always a PNG, whereas the real tile
        // server encodes the tile in the format that the path asks for.
        int side = size == null || size < 16 || size > 1024 ? 256 : size;
        String[] colours = SCHEMES[0];
        for (String[] s : SCHEMES) {
            if (s[0].equals(scheme)) {
                colours = s;
            }
        }
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color background = new Color(Integer.parseInt(colours[2], 16));
        // Neighbouring tiles differ a little, so tile edges show.
        if (x != null && y != null && ((x + y) & 1) == 1) {
            background = blend(background, Color.GRAY, 0.06);
        }
        g.setColor(background);
        g.fillRect(0, 0, side, side);
        g.setColor(new Color(Integer.parseInt(colours[3], 16)));
        int cells = zoom == null ? 4 : 2 + Math.min(6, zoom / 3);
        for (int i = 1; i < cells; i++) {
            int p = i * side / cells;
            g.drawLine(p, 0, p, side);
            g.drawLine(0, p, side, p);
        }
        g.setStroke(new BasicStroke(2));
        g.drawRect(0, 0, side - 1, side - 1);
        g.dispose();
        return png(image);
    }

    // ---- mapview: the static map image of c=lat,lon at zoom z, w x h pixels

    byte[] staticMap(Map<String, String> query) throws IOException {
        // Only w and h are read: the c and z parameters are ignored, so the dot always sits in the
        // middle of a plain grid rather than on a map of the point asked for.
        int width = clamp(TransitAnswers.number(query, "w", 240)), height = clamp(TransitAnswers.number(query, "h", 100));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xf2efe9));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0xd9d3c7));
        for (int p = 32; p < Math.max(width, height); p += 32) {
            g.drawLine(p, 0, p, height);
            g.drawLine(0, p, width, p);
        }
        // The point asked for, in the middle.
        g.setColor(new Color(0x00aeef));
        g.fillOval(width / 2 - 6, height / 2 - 6, 12, 12);
        g.setColor(Color.WHITE);
        g.drawOval(width / 2 - 6, height / 2 - 6, 12, 12);
        g.dispose();
        return png(image);
    }

    // ---- routing/7.2/calculateroute.json: a walk through the waypoints; null with the details of a bad request

    /** Walking speed, metres a second. */
    private static final double SPEED = 1.25;

    String route(Map<String, String> query, String[] error) {
        List<double[]> waypoints = new ArrayList<>();
        for (int i = 0; query.containsKey("waypoint" + i); i++) {
            String value = query.get("waypoint" + i);
            String[] parts = value.startsWith("geo!") ? value.substring(4).split(",") : new String[0];
            Double lat = parts.length >= 2 ? TransitAnswers.parse(parts[0]) : null, lon = parts.length >= 2 ? TransitAnswers.parse(parts[1]) : null;
            if (lat == null || lon == null || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
                error[0] = "Waypoint " + i + " is malformed: " + value;
                return null;
            }
            waypoints.add(new double[] {lat, lon});
        }
        if (waypoints.size() < 2) {
            error[0] = "At least two waypoints are needed: waypoint0 and waypoint1 as geo!latitude,longitude";
            return null;
        }
        // The walk goes east or west first, then north or south, in steps of at most 50 m.
        List<double[]> shape = new ArrayList<>();
        StringBuilder maneuvers = new StringBuilder();
        shape.add(waypoints.get(0));
        double total = 0;
        for (int i = 0; i + 1 < waypoints.size(); i++) {
            double[] a = waypoints.get(i), b = waypoints.get(i + 1);
            double[][] corners = {a, {a[0], b[1]}, b};
            for (int k = 0; k < 2; k++) {
                double[] from = corners[k], to = corners[k + 1];
                double length = TransitData.distance(from[0], from[1], to[0], to[1]);
                if (length < 1) {
                    continue;
                }
                int steps = (int) Math.ceil(length / 50);
                for (int s = 1; s <= steps; s++) {
                    shape.add(new double[] {from[0] + (to[0] - from[0]) * s / steps, from[1] + (to[1] - from[1]) * s / steps});
                }
                String heading = k == 0 ? (to[1] > from[1] ? "east" : "west") : (to[0] > from[0] ? "north" : "south");
                maneuvers.append(maneuvers.length() > 0 ? "," : "").append(maneuver(from, "Walk " + heading + " for "
                        + Math.round(length) + " m.", length, "depart"));
                total += length;
            }
        }
        double[] end = waypoints.get(waypoints.size() - 1);
        maneuvers.append(maneuvers.length() > 0 ? "," : "").append(maneuver(end, "Arrive at your destination.", 0, "arrive"));
        StringBuilder json = new StringBuilder("{\"response\":{\"metaInfo\":{\"mapVersion\":\"").append(MAP_ID).append("\"},\"route\":[{");
        json.append("\"waypoint\":[");
        for (int i = 0; i < waypoints.size(); i++) {
            double[] w = waypoints.get(i);
            // The mapped position is the waypoint itself and is not moved onto a road as a real
            // routing answer would be.
            json.append(i > 0 ? "," : "").append("{\"mappedPosition\":").append(position(w)).append(",\"originalPosition\":")
                    .append(position(w)).append(",\"type\":\"stopOver\",\"spot\":0.0,\"sideOfStreet\":\"neither\",\"shapeIndex\":")
                    .append(i == 0 ? 0 : shapeIndex(shape, w)).append('}');
        }
        // The mode is only echoed back: the shape, lengths and times are always a walk at SPEED
        // along straight lines, whatever type or transport mode is asked for.
        String mode = query.containsKey("mode") ? query.get("mode") : "shortest;pedestrian";
        String[] modeParts = mode.split(";");
        String traffic = "disabled";
        for (String part : modeParts) {
            if (part.startsWith("traffic:")) {
                traffic = part.substring(8);
            }
        }
        json.append("],\"mode\":{\"type\":").append(TransitAnswers.jsonString(modeParts[0])).append(",\"transportModes\":[")
                .append(TransitAnswers.jsonString(modeParts.length > 1 ? modeParts[1] : "pedestrian")).append("],\"trafficMode\":")
                .append(TransitAnswers.jsonString(traffic)).append(",\"feature\":[]},\"shape\":[");
        for (int i = 0; i < shape.size(); i++) {
            json.append(i > 0 ? "," : "").append('"').append(TransitData.coord(shape.get(i)[0])).append(',')
                    .append(TransitData.coord(shape.get(i)[1])).append('"');
        }
        // trafficTime and baseTime are the same number because traffic is never taken into
        // account, even when the mode turns traffic on.
        long seconds = Math.round(total / SPEED);
        json.append("],\"leg\":[{\"maneuver\":[").append(maneuvers).append("],\"length\":").append(Math.round(total))
                .append(",\"travelTime\":").append(seconds).append("}],\"summary\":{\"distance\":").append(Math.round(total))
                .append(",\"trafficTime\":").append(seconds).append(",\"baseTime\":").append(seconds)
                .append(",\"flags\":[],\"text\":\"The walk is ").append(Math.round(total)).append(" m and takes ")
                .append((seconds + 59) / 60).append(" min.\"}}],\"language\":\"en-us\"}}");
        return json.toString();
    }

    private static String maneuver(double[] at, String instruction, double length, String action) {
        return "{\"position\":" + position(at) + ",\"instruction\":" + TransitAnswers.jsonString(instruction) + ",\"travelTime\":"
                + Math.round(length / SPEED) + ",\"length\":" + Math.round(length) + ",\"action\":\"" + action + "\"}";
    }

    private static String position(double[] point) {
        return "{\"latitude\":" + TransitData.coord(point[0]) + ",\"longitude\":" + TransitData.coord(point[1]) + "}";
    }

    private static int shapeIndex(List<double[]> shape, double[] point) {
        int best = 0;
        for (int i = 0; i < shape.size(); i++) {
            if (TransitData.distance(shape.get(i)[0], shape.get(i)[1], point[0], point[1])
                    < TransitData.distance(shape.get(best)[0], shape.get(best)[1], point[0], point[1])) {
                best = i;
            }
        }
        return best;
    }

    // ---- helpers

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Color blend(Color a, Color b, double t) {
        return new Color((int) (a.getRed() * (1 - t) + b.getRed() * t), (int) (a.getGreen() * (1 - t) + b.getGreen() * t),
                (int) (a.getBlue() * (1 - t) + b.getBlue() * t));
    }

    private static int clamp(double pixels) {
        return (int) Math.max(1, Math.min(2048, pixels));
    }

    private static Integer integer(String text) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
