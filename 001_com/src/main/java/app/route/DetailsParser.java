package app.route;

import java.io.IOException;

/**
 * Reads the "details" value of an error response.
 */
public final class DetailsParser {

    public static String parseDetails(com.nokia.a.c.f parser) throws com.nokia.a.a.g, IOException {
        String details = "";
        parser.a(62);
        // Reads until token 45. A later "details" value overwrites an earlier one, and "" is
        // returned when none appears.
        while (parser.a() != 45) {
            if ("details".equals(parser.b())) {
                details = parser.c();
                continue;
            } else if (parser.d() == 62) {
                parser.h();
            }
        }
        return details;
    }

}
