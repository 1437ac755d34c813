/*
 * Fills a level range, a label and a list of GeoBounds boxes from a JsonParser, reading name and
 * value pairs until nextToken returns '<'. Keys other than minLevel, maxLevel, label and boxes are
 * not stored, and a missing level key leaves that bound at the int extreme.
 */
package app.map;

import com.nokia.maps.service.GeoBounds;
import com.nokia.maps.service.GeoPoint;
import com.nokia.maps.service.StatusException;
import com.nokia.net.JsonParser;

import java.io.IOException;
import java.util.Vector;

public final class LevelBoxes {
    String label;
    int minLevel = Integer.MIN_VALUE;
    int maxLevel = Integer.MAX_VALUE;
    Vector boxes;

    public final void parse(JsonParser parser) throws StatusException, IOException {
        while(parser.nextToken() != '<') {
            String key = parser.getName();
            if ("minLevel".equals(key)) {
                this.minLevel = parser.getInt();
            } else if ("maxLevel".equals(key)) {
                this.maxLevel = parser.getInt();
            } else if ("label".equals(key)) {
                this.label = parser.getValue();
            } else if ("boxes".equals(key)) {
                // A fresh Vector each time the key appears; boxes stays null when it never does.
                this.boxes = new Vector();

                // every box is read as four numbers: the coordinates of two opposite corners
                while(parser.nextToken() != '<') {
                    parser.expectToken(':');
                    double firstA = parser.getDouble();
                    parser.expectToken(':');
                    double firstB = parser.getDouble();
                    parser.expectToken(':');
                    double secondA = parser.getDouble();
                    parser.expectToken(':');
                    double secondB = parser.getDouble();
                    GeoPoint corner = new GeoPoint(firstA, firstB, Float.NaN);
                    double span;
                    // span is made zero or negative, so the opposite corner's latitude is never
                    // above the corner's. Its longitude is offset from the corner's by secondB -
                    // firstB, whatever its sign.
                    if ((span = secondA - firstA) > 0.0D) {
                        corner.setLatitude(secondA);
                        span = -span;
                    }

                    // Example: the numbers 10, 20, 12, 25 give span 2, so the corner moves to (12,
                    // 20), span becomes -2 and the opposite corner is (10, 25).
                    GeoPoint oppositeCorner = new GeoPoint(corner.getLatitude() + span, corner.getLongitude() + (secondB - firstB), Float.NaN);
                    this.boxes.addElement(new GeoBounds(corner, oppositeCorner));
                    // Each box ends with a '<' token, checked by expectToken.
                    parser.expectToken('<');
                }
            }
        }

    }

    /**
     * Package-private, so only code in app.map creates instances.
     */
    LevelBoxes() {
    }
}
