package app.route;

import com.nokia.net.JsonParser;

import java.io.IOException;

/**
 * Reads the "details" value of an error response.
 */
public final class DetailsParser {

    public static String parseDetails(JsonParser parser) throws com.nokia.maps.service.StatusException, IOException {
        String details = "";
        parser.expectToken(JsonParser.OPEN);
        // Reads until token 45, the end of the document. A later "details" value overwrites an earlier one, and "" is
        // returned when none appears.
        while (parser.nextToken() != 45) {
            if ("details".equals(parser.getName())) {
                details = parser.getValue();
                continue;
            } else if (parser.getToken() == JsonParser.OPEN) {
                parser.skipObject();
            }
        }
        return details;
    }

}
