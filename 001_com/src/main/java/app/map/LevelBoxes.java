package app.map;

import java.io.IOException;
import java.util.Vector;

/**
 * Holds a label, a level range and a list of boxes read from a parser. The range defaults to the
 * whole int range, so a bound that is never read excludes no level.
 */
public final class LevelBoxes {
    String label;
    int minLevel = Integer.MIN_VALUE;
    int maxLevel = Integer.MAX_VALUE;
    Vector boxes;

    public final void parse(com.nokia.a.c.f parser) throws com.nokia.a.a.g, IOException {
        while(parser.a() != '<') {
            String key = parser.b();
            if ("minLevel".equals(key)) {
                this.minLevel = parser.f();
            } else if ("maxLevel".equals(key)) {
                this.maxLevel = parser.f();
            } else if ("label".equals(key)) {
                this.label = parser.c();
            } else if ("boxes".equals(key)) {
                this.boxes = new Vector();

                // every box is read as four numbers: the coordinates of two opposite corners
                while(parser.a() != '<') {
                    parser.a(':');
                    double firstA = parser.e();
                    parser.a(':');
                    double firstB = parser.e();
                    parser.a(':');
                    double secondA = parser.e();
                    parser.a(':');
                    double secondB = parser.e();
                    com.nokia.a.a.f corner = new com.nokia.a.a.f(firstA, firstB, Float.NaN);
                    double span;
                    // span is made zero or negative, so the opposite corner's first coordinate is
                    // never above corner.a(). Its second coordinate is offset from corner.b() by
                    // secondB - firstB, whatever its sign.
                    if ((span = secondA - firstA) > 0.0D) {
                        corner.a(secondA);
                        span = -span;
                    }

                    com.nokia.a.a.f oppositeCorner = new com.nokia.a.a.f(corner.a() + span, corner.b() + (secondB - firstB), Float.NaN);
                    this.boxes.addElement(new com.nokia.a.a.e(corner, oppositeCorner));
                    parser.a('<');
                }
            }
        }

    }

    LevelBoxes() {
    }
}
