package app.route;

import com.nokia.maps.service.GeoPoint;
import com.nokia.maps.service.TransitService;
import com.nokia.route.CoordinateList;
import com.nokia.route.RouteOptions;

import java.util.Vector;

/**
 * This class provides methods for adding request parameters
 * e.g. language, waypoints, mode, etc...
 */
public final class RouteParameters extends com.nokia.net.ServiceUrl {

    /**
     * The constructor prepares and initalizes basic parameters
     */
    public RouteParameters() {
        super(com.nokia.net.NetworkProfile.detect().getRoutingServer());
        // These parameters are sent with every request; waypoints and mode are added later by
        // HttpRouteCalculator.
        appendEncodedParam("representation", "display");
        appendEncodedParam("routeattributes", "summary");
        appendEncodedParam("maneuverattributes", "ac,di,le");

        String metricSystem = "metric";
        if (TransitService.getInstance().isUsOrGb()) {
            metricSystem = "imperial";
        }

        appendEncodedParam("metricSystem", metricSystem);
        String locale = TransitService.getInstance().getLocaleProperty();
        // Matching is by substring in list order: for "pt-BR" the result is "pt".
        String prefLang = findFirstContained(locale, SUPPORTED_LANGUAGES);

        // The comma-separated property list is consulted only when no built-in language matches.
        if (prefLang == null) {
            String routeLanguages = TransitService.getInstance().getSetting("com.nokia.routelanguages");
            if (routeLanguages != null) {
                // convert comma-separated list to an array of Strings
                String delimiter = ",";
                String toTokenize = routeLanguages;
                Vector tokens = new Vector();
                // Splits on every comma, so "ar,he" gives {"ar","he"}.
                int comma = toTokenize.indexOf(delimiter);
                while (comma >= 0) {
                    tokens.addElement(toTokenize.substring(0, comma));
                    toTokenize = toTokenize.substring(comma + 1);
                    comma = toTokenize.indexOf(delimiter);
                }
                tokens.addElement(toTokenize);
                String[] languages = new String[tokens.size()];
                tokens.copyInto(languages);

                prefLang = findFirstContained(locale, languages);
            }
        }

        // No language parameter is sent when neither list matches.
        if (prefLang != null) {
            // A full locale wins over the bare language: "pt-BR" sends "pt-BR", while "de-DE"
            // sends "de".
            String language = findFirstContained(locale, SUPPORTED_LOCALES);
            if (language == null) {
                language = prefLang;
            }
            appendEncodedParam("language", language);
        }

        String instructionFormat = TransitService.getInstance().getSetting("com.nokia.routeinstructionformat");
        // Defaults to "text" when the property is unset.
        appendEncodedParam("instructionformat", instructionFormat != null ? instructionFormat : "text");
    }

    /**
     * Adds waypoints to the request URL.
     * @param coordinates list of waypoints to add
     */
    public final void addWaypoints(CoordinateList coordinates) {
        // Keys are numbered from 0 in array order (waypoint0, waypoint1, ...). Each value is
        // "geo!" followed by the two coordinate values joined by a comma.
        GeoPoint[] arrayOfCoors = coordinates.getCoordinates();
        int length = arrayOfCoors.length;
        for (int i = 0; i < length; i++) {
            GeoPoint coor = arrayOfCoors[i];
            appendEncodedParam(new StringBuffer("waypoint").append(i).toString(), new StringBuffer("geo!").append(coor.getLatitude()).append(",").append(coor.getLongitude()).toString());
        }
    }

    /**
     * Adds route type, transport mode, traffic mode and feature elements to the parameter list
     * @param routeOptions route mode element
     */
    public final void addMode(RouteOptions routeOptions) {
        // With indexes 1, 0 and 2 and no features, this builds "fastest;car;traffic:default". An
        // index outside a table throws ArrayIndexOutOfBoundsException.
        final StringBuffer sb = new StringBuffer();
        sb.append(RouteConstants.ROUTE_TYPES[routeOptions.getRouteType()]);
        sb.append(";");

        int[] modes = routeOptions.getTransportModes();
        // Only the first transport mode is sent; an empty array throws.
        sb.append(RouteConstants.TRANSPORT_MODES[modes[0]]);
        sb.append(";");
        sb.append("traffic:");
        sb.append(RouteConstants.TRAFFIC_MODES[routeOptions.getTrafficMode()]);

        String[] featureVector = routeOptions.getAvoidFeatures();
        if (featureVector.length > 0) {
            sb.append(";");
            int[] roadElements = routeOptions.getFeatureValues();
            for (int index = 0; index < featureVector.length; index++) {
                sb.append(featureVector[index]);
                sb.append(":");
                // Features without a matching number get 0, so {"tollroad","motorway"} with {1}
                // appends ";tollroad:1,motorway:0".
                sb.append(index < roadElements.length ? roadElements[index] : 0);
                sb.append(index < featureVector.length - 1 ? "," : "");
            }
        }
        appendEncodedParam("mode", sb.toString());
    }

    /** Looks up for each of the elements in <tt>elemList</tt> if it occurs in <tt>str</tt>
     * @return the first element that has been found
     */
    private static String findFirstContained(String str, String[] elemList) {
        // Returns the first list element found anywhere in str, so list order decides between
        // several matches; null if none.
        int len = elemList.length;
        for (int i = 0; i < len; ++i) {
            if (str.indexOf(elemList[i]) != -1) {
                return elemList[i];
            }
        }
        return null;
    }

    /**
     * Language codes looked up in the locale
     */
    private static final String[] SUPPORTED_LANGUAGES = {
            "en",
            "de",
            "cs",
            "da",
            "nl",
            "fi",
            "fr",
            "it",
            "no",
            "pl",
            "pt",
            "es",
            "sv",
            "zh",
            "hu",
            "el",
            "tr",
            "ro",
            "ja",
            "ru",
            "sl"
    };

    /**
     * Locale codes looked up in the locale
     */
    private static final String[] SUPPORTED_LOCALES = {
            "en-GB",
            "en-US",
            "zh-CN",
            "zh-TW",
            "pt-BR",
            "pt-PT"
    };

}
