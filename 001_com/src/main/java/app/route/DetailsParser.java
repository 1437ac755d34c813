package app.route;

import java.io.IOException;

/**
 * Reads the "details" value of an error response.
 */
public final class DetailsParser {

    public static String parseDetails(com.nokia.net.JsonParser parser) throws com.nokia.maps.service.StatusException, IOException {
        String details = "";
        parser.expectToken(62);
        // Reads until token 45. A later "details" value overwrites an earlier one, and "" is
        // returned when none appears.
        while (parser.nextToken() != 45) {
            if ("details".equals(parser.getName())) {
                details = parser.getValue();
                continue;
            } else if (parser.getToken() == 62) {
                parser.skipObject();
            }
        }
        return details;
    }

}
