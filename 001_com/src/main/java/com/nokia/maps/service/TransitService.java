/*
 * Provides a lazily created singleton that keeps per-session values such as the access token, app
 * id and device locale, together with many static helpers used by the rest of the app. Each
 * service method builds a query URL from a server base taken from AppConfig plus URL-encoded
 * parameters, fetches it through RequestManager and hands the response to a parser; all but
 * getMapImage return null when the fetch yields no data. Places and station-name results are then
 * re-scored by relevanceScore, which mixes text matching with distance from LocationService's last
 * location. Other helpers turn an Itinerary into XML, compute distances, destinations and Mercator
 * projections with their own atan, logarithm and exponential approximations, adjust colors, and
 * split, wrap and parse text, durations and date-times.
 */
package com.nokia.maps.service;

import com.nokia.net.LanguageCodes;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.exception.NoConnectionException;
import com.nokia.transit.exception.NotFoundException;
import com.nokia.transit.exception.ParseException;
import com.nokia.transit.exception.TimeoutException;
import com.nokia.transit.license.AppConfig;
import com.nokia.transit.license.DateTimeFormat;
import com.nokia.transit.location.LocationService;
import com.nokia.transit.logging.AsyncLogger;
import com.nokia.transit.model.Itinerary;
import com.nokia.transit.model.Journey;
import com.nokia.transit.model.NameValue;
import com.nokia.transit.model.Place;
import com.nokia.transit.model.Schedule;
import com.nokia.transit.model.Service;
import com.nokia.transit.model.Stage;
import com.nokia.transit.model.Station;
import com.nokia.transit.model.TimeRange;
import com.nokia.transit.model.Timetable;
import com.nokia.transit.model.Transfer;
import com.nokia.transit.model.TransferList;
import com.nokia.transit.model.Visit;
import com.nokia.transit.model2.Coordinates;
import com.nokia.transit.model2.PlaceList;
import com.nokia.transit.model2.Route;
import com.nokia.transit.model2.RouteRequest;
import com.nokia.transit.model2.StepList;
import com.nokia.transit.model2.Stop;
import com.nokia.transit.model2.StopList;
import com.nokia.transit.model2.TripList;
import com.nokia.transit.model2.WaypointList;
import com.nokia.transit.http.RequestManager;
import com.nokia.transit.parse.TransitParser;
import com.nokia.transit.resources.StringResources;
import com.nokia.transit.storage.TransitDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 *  Class representing interface towards TransitMap services.
 */
public class TransitService {

    //
    // Member variables
    //

    private static TransitService instance;

    /**
     * Looked up by getSetting, which casts each value to String, so any value stored here must be
     * a String or the cast fails.
     */
    private final Hashtable settings;
    /**
     * The token and the app id start as empty strings rather than null, so callers reading them
     * before any setter runs get "".
     */
    private String accessToken = "";
    private String appId = "";
    /**
     * ISO code derived from the device locale property by LanguageCodes; both this field and
     * localeProperty stay null when the device reports no locale.
     */
    private String locale;              
    private String localeProperty;      
    private boolean chinaHosts;
    /**
     * Set once in the constructor and never cleared afterwards; false when the locale property is
     * missing.
     */
    private boolean usOrGb; 
    /**
     * Supplies the value returned by getSessionId; created together with the singleton, so the
     * session id belongs to that one instance.
     */
    private Utils session = new Utils();
    

    //
    // Member functions
    //

    /**
     *  Returns session id.
     *  @return Session id.
     */
    public final String getSessionId() { 
        return session.getSessionId(); 
    }        

    /**
     *  Returns access token.
     *  @return Access token.
     */
    public final String getAccessToken() { 
        return accessToken; 
    }
    
    /**
     *  Sets access token.
     *  @param value Access token.
     */
    public final void setAccessToken(String value) { 
        accessToken = value; 
    }
    
    /**
     *  Returns app id.
     *  @return App id.
     */
    public final String getAppId() { 
        return appId; 
    }
    
    /**
     *  Returns locale code.
     *  @return Locale code.
     */
    public final String getLocale() { 
        return locale; 
    }        
    
    /**
     *  Returns locale property.
     *  @return Locale property.
     */
    public final String getLocaleProperty() { 
        return localeProperty; 
    }
    
    /**
     *  Sets app id.
     *  @param value App id.
     */
    public final void setAppId(String value) { 
        appId = value; 
    }
    
    /**
     *  Returns key value from settings table.
     *  @param key Setting's identifier.
     */
    public final String getSetting(String key) { 
        // Returns null for a key that was never stored, because Hashtable.get yields null for
        // absent keys.
        return (String) settings.get(key); 
    }
    
    /**
     *  Returns TransitService instances.
     *  @return TransitService instance.
     */
    public static TransitService getInstance() {
        // The instance is created on the first call; every later call returns that same object
        // with its token, app id and flags.
        if (instance==null) {
            instance = new TransitService();
        }
        return instance;
    }
    
    /**
     *  Returns true if the map service hosts in China are to be used.
     *  @return True if the China hosts are used, otherwise false.
     */
    public final boolean usesChinaHosts() {
        return chinaHosts;
    }
    
    /**
     *  Marks the map service hosts in China as the ones to use; the argument is not used.
     *  @param value Boolean China hosts state.
     */
    public final void setUseChinaHosts(boolean value) {
        chinaHosts = true;
    }
    
    /**
     *  Private constructor is hidden as part of singleton pattern.
     */
    private TransitService() {
        settings = new Hashtable();
        chinaHosts = false;
        // The raw property is kept as is; when it is null, locale stays null and usOrGb stays
        // false.
        localeProperty = System.getProperty("microedition.locale");
        if (localeProperty != null) {
            locale = LanguageCodes.toIso3Code(localeProperty);
            LanguageCodes.isLeftToRight(localeProperty);
            // Matches "-GB" or "-US" anywhere in the property, so any language paired with those
            // regions sets the flag, not only English.
            if (localeProperty.indexOf("-GB") != -1 || localeProperty.indexOf("-US") != -1) {
                usOrGb = true;
            }
        }
    }
    
    /**
     *  Returns true if locale property is either en-US or en-GB, otherwise false.
     *  @return True if locale property is either en-US or en-GB, otherwise false.
     */
    public final boolean isUsOrGb() {
        return usOrGb;
    }
    
    /**
     *  Static method loads a class with given class name, if found returns the class otherwise null.
     *  @param name Name of the class to search.
     *  @return Found class or null.
     */
    public static Class loadClass(String name) { 
        // Returns null instead of throwing when the class is absent, so callers can probe for
        // optional platform classes with a null check.
        Class cls = null; 
        try { 
            cls = Class.forName(name); 
        } catch (ClassNotFoundException e) {} 
        return cls; 
    }
    
    /**
     *  Rounds given double number as int.
     *  @param d Double value to round.
     *  @return Rounded int value.
     */
    public static int round(double d) {
        // The sign is removed first so that rounding works on the magnitude and is restored at the
        // end. Example: -2.7 becomes 2.7, floor 2, fraction 0.7, result 3, returned as -3.
        boolean negative = false;
        if (0d>d) {
            negative = true;
            d = -d;
        }
        double floor = Math.floor(d);
        double fraction = d-floor;
        int result = (int) floor;
        // The comparison is strict, so a fraction of exactly 0.5 rounds toward zero: 2.5 gives 2
        // and -2.5 gives -2, while 2.6 gives 3.
        if (0.5<fraction) {
            result = result+1;
        }
        if (negative) {
             result = -result;
         }
         return result;
    }     
    
    public static double atan(double x) {
        // atanRange handles only non-negative input; negative values use the odd symmetry atan(-x)
        // = -atan(x). Zero goes through the second branch and still yields zero.
        if (x>0) {
            return atanRange(x);
        }
        return -atanRange(-x);
    }    
    
    public static double atan2(double y, double x) {
        // When x is too small to change y in floating point, including x equal to zero, the angle
        // is taken as straight up or down. So atan2(0, 0) returns +π/2 here.
        if (y+x==y) {
            if (y>=0.0) {
                return +Math.PI/2.0;
            }
            return -Math.PI/2.0;
        }
        // For negative x the reduced angle is mirrored into the second or third quadrant; -y/x and
        // y/x are chosen so atanRange always receives a non-negative ratio.
        if (x<0.0) {
            if (y>=0.0) {
                return Math.PI - atanRange(-y/x);
            }
            return -Math.PI + atanRange(y/x);
        }
        if (y>0.0) {
            return atanRange(y/x);
        }
        return -atanRange(-y/x);
    }
    
    private static double atanRange(double x) {
        // Range reduction: below √2−1 (tan π/8) the core is used directly; above √2+1 (tan 3π/8)
        // it uses atan(x) = π/2 − atan(1/x); in between atan(x) = π/4 + atan((x−1)/(x+1)). Every
        // branch passes the core a value of magnitude at most about 0.414.
        if (x<0.41421356237309503) {
            return atanCore(x);
        }
        if (x>2.414213562373095) {
            return (Math.PI/2) - atanCore(1/x);
        }
        return (Math.PI/4) + atanCore((x-1) / (x+1));
    }         

    // Rational approximation of atan on the reduced range
    private static double atanCore(double x) {
        double x2 = x*x;
        // Fixed-coefficient rational function in x² multiplied by x, so it is odd and returns 0
        // for 0; it is only meant for the reduced range supplied by atanRange.
        return (((((x2 * 16.15364129822302 + 268.42548195503974) * x2 + 1153.029351540485 ) * x2 + 1780.406316433197 ) * x2 + 896.7859740366387) / 
               (((((x2 + 58.95697050844462) * x2 + 536.2653740312153) * x2 + 1666.7838148816338) * x2 + 2079.33497444541) * x2 + 896.7859740366387)) * x;                            
    }        

    /**
     *  Converts latitude in degrees to a normalized Mercator y value.
     */
    public static double mercatorY(double y) {
        // Latitude is clamped to ±85.05113 degrees so the tangent below stays finite and the
        // result stays within about ±1.
        y = Math.min(85.05113, Math.max(-85.05113, y));
        // The factor is π/360, so this computes tan(π/4 + φ/2) with φ the latitude in degrees.
        y = Math.tan((90+y) * 0.008726646259971648);
        // Dividing the natural log by π normalizes the projection. Example: latitude 0 gives
        // tan(π/4) = 1, log 0, result 0; latitude 85.05113 gives a value close to 1.
        y = logarithm(y) / Math.PI;
        return y;
    }        
    
    // Natural logarithm approximation
    private static double logarithm(double x) {
        // Zero and negative input have no real logarithm, so NaN is returned before the bit
        // manipulation below, which would otherwise misread the sign bit.
        if (x<=0) {
            return Double.NaN;
        }
        long i = Double.doubleToLongBits(x);
        // Extracts the unbiased binary exponent e from bits 52–62, so that x = m·2^e with the
        // mantissa m in [1, 2).
        int e = (int) (i>>52 & 0x7ffL) - 1023;
        // Keeps the 52 mantissa bits and forces the exponent field to the bias, rebuilding m as a
        // double between 1 and 2.
        x = Double.longBitsToDouble((i & 0xfffffffffffffL) | 0x3ff0000000000000L);
        // ln(m) is evaluated through s = (m−1)/(m+1), which lies in [0, 1/3) for m in [1, 2),
        // where the rational series converges quickly.
        x = ((x-1)/(x+1));
        // The total is ln(m) + e·ln 2. Example: x = 8 gives e = 3 and m = 1, so s = 0 and the
        // result is 3·0.6931… ≈ 2.0794.
        x = ((((0.42108737121797973 * (x*x) - 9.637690933686866 ) * (x*x) +  30.95729282153765) * (x*x) - 24.013917955921052) / 
           ((((x*x) - 8.911109027983123 ) * (x*x) + 19.48096607008897) * (x*x) - 12.006958977960526) * x) + (0.6931471805599453 * e);                                                  
        return x;         
    }
    
    /**
     *  Converts a normalized Mercator y value back to latitude in degrees.
     */
    public static double inverseMercatorY(double y) {
        // Undoes the division by π done in mercatorY before exponentiating.
        y = y * Math.PI;
        // Outside ±10000 the exponential is replaced by its limits, 0 below and infinity above, so
        // the bit assembly in the else branch never sees those extremes; atan then maps them to
        // −90 and +90 degrees.
        if (y<-10000) {
            y = 0;
        }
        else if (y>10000) {
            y = Double.POSITIVE_INFINITY;
        }
        else {
            // Exponential approximation
            double v = y * 1.4426950408889634; 
            long exponent = (long) Math.floor(v);
            double frac = v - exponent;        
            // Centering the fraction in [−0.5, 0.5) keeps the rational approximation accurate; the
            // √2 factor below restores the half step that this shift removed.
            frac += -0.5;     
            double odd = (((frac*frac) * 60.61485330061081 + 30286.971697440364) * (frac*frac) + 2080384.346694663) * frac;
            double even = (((frac*frac) + 1749.2876890930763) * (frac*frac) + 327725.15180829144) * (frac*frac) + 6002720.360238832;
            // The ratio approximates 2^frac for the original fraction and so lies in [1, 2), which
            // lets its mantissa bits be reused unchanged below.
            double ratio = Math.sqrt(2) * (even + odd) / (even - odd);
            long bits = Double.doubleToLongBits(ratio);
            exponent = exponent + 1023;
            // Replaces the exponent field with the integer part of v, giving ratio·2^exponent ≈
            // e^y.
            y = Double.longBitsToDouble((bits & 0xfffffffffffffL) | exponent << 52); 
        }
        // Latitude is 2·atan(e^y) − 90° in degrees. Example: y = 0 gives e^0 = 1, atan(1) = π/4,
        // and 360·(π/4)/π − 90 = 0.
        y = atan(y);
        y = 360.0 * y / Math.PI - 90;                
        return y;
    }    
    
    public static double distance(GeoPoint from, GeoPoint to) {
        double inputLat = from.getLatitude();            
        double inputLng = from.getLongitude();   
        double keyLat = to.getLatitude();
        double keyLng = to.getLongitude();
        // Haversine formula: h is the squared half-chord between the points, built from latitude
        // and longitude differences in radians.
        double lat = Math.toRadians(inputLat-keyLat);
        double lng = Math.toRadians(inputLng-keyLng);
        double h = Math.sin(lat/2) * 
                   Math.sin(lat/2) + 
                   Math.cos(Math.toRadians(inputLat)) * 
                   Math.cos(Math.toRadians(keyLat)) * 
                   Math.sin(lng/2) * 
                   Math.sin(lng/2);
        // c is the central angle in radians, turned into meters with an Earth radius of 6371007.2
        // m. Example: two points one degree of latitude apart on one meridian give c ≈ 0.017453
        // and about 111,195 m.
        double c = 2.0 * atan2(Math.sqrt(h), Math.sqrt(1.0-h));
        return 6371007.2 * c; // Distance in meters
    }
    
    public static GeoPoint destination(GeoPoint source, double dist, double bearing) {
        // dist is in meters and bearing in degrees clockwise from north; the angular distance is
        // the arc length divided by the same radius used in distance.
        double angular = dist / 6371007.2;
        bearing = Math.toRadians(bearing);
        double lat = Math.toRadians(source.getLatitude());
        double lng = Math.toRadians(source.getLongitude());
        // Spherical law for the sine of the target latitude; its sign is split off so the asin
        // below works on a non-negative value.
        double sinTargetLat = Math.sin(lat) * Math.cos(angular) + Math.cos(lat) * Math.sin(angular) * Math.cos(bearing);
        double sign = 1.0;
        if (sinTargetLat<0.0) {
            sinTargetLat = -sinTargetLat;
            sign = -1.0;
        }
        double targetLat;
        // Rounding can push the sine slightly above 1; that case yields NaN latitude rather than
        // an exception.
        if (sinTargetLat>1.0) {
            targetLat = Double.NaN;
        }
        else {
            double v = Math.sqrt(1.0-sinTargetLat*sinTargetLat); 
            // asin(s) is computed as atan(s/√(1−s²)); above 0.7 the complementary form π/2 −
            // atan(√(1−s²)/s) is used because the ratio near s = 1 would grow very large.
            if (sinTargetLat>0.7) {
                targetLat = 1.5707963267948966 - atan(v/sinTargetLat);
            }
            else {
                targetLat = atan(sinTargetLat/v);
            }
            targetLat = sign*targetLat;                
        }          
        // targetLat and targetLng hold radians; they are converted only when the result is built.
        double targetLng = atan2(Math.sin(bearing)*Math.sin(angular)*Math.cos(lat), Math.cos(angular)-Math.sin(lat)*Math.sin(targetLat));            
        targetLng = lng + targetLng;        
        // Adding 3π before the remainder keeps the dividend positive for longitudes above −3π, and
        // subtracting π then maps the result into [−π, π). Example: π + 0.1 becomes (4π + 0.1) mod
        // 2π = 0.1, minus π ≈ −3.0416.
        targetLng = (9.42477796076938 + targetLng) % (2.0*Math.PI);
        targetLng = targetLng - Math.PI;
        // Both radian values are converted to degrees; the third value, NaN, is passed because no
        // altitude is computed.
        GeoPoint result = new GeoPoint(Math.toDegrees(targetLat),
                                       Math.toDegrees(targetLng),
                                       Float.NaN);
        return result;                                       
    }

    /**
     *  Returns map image from the map tiles server.
     *  @param options Search options container.
     *  @return Map image.
     */
    public static Image getMapImage(com.nokia.transit.model2.SearchOptions options) throws NoConnectionException, TimeoutException, NotFoundException {
        // Builds the tile-server query from the search options; the parameter names are sent
        // exactly as written here.
        StringBuffer sb = new StringBuffer();
        sb.append(AppConfig.getTilesServer());
        sb.append("?");
        appendParam(sb, "app_id", "YOUR_MAP_APP_ID");
        appendParam(sb, "app_code", "YOUR_MAP_APP_CODE");            
        appendParam(sb, "nord", "");
        appendParam(sb, "nodot", "");
        // Radius and threshold are joined with a comma into a single parameter value, which
        // urlEncode then writes as "%2c".
        appendParam(sb, "c", options.getRadius() + "," + options.getThreshold());
        appendParam(sb, "z", String.valueOf(options.getTransfers()));
        appendParam(sb, "w", String.valueOf(options.getWalkOption()));
        appendParam(sb, "h", String.valueOf(options.getModeOption()));
        appendParam(sb, "u", String.valueOf(options.getSortOrder()));
        // The extra "ml" parameter is sent only for the China build variant.
        if (AppConfig.isChinaVariant()) {
            appendParam(sb, "ml", "chi");
        }            
        String url = sb.toString();
        RequestManager rm = RequestManager.getInstance();
        // The raw response bytes are decoded directly as an image; unlike the text services, no
        // null check is made before createImage.
        byte[] data = rm.fetchBytes(url, 7);
        return Image.createImage(data, 0, data.length);
    }
    
    public static TransferList reverseGeocode(Coordinates coordinates) throws ParseException, NoConnectionException, TimeoutException, NotFoundException {
        // The server base and the path are concatenated as is, so the configured base must end
        // with the path separator.
        StringBuffer sb = new StringBuffer();
        sb.append(AppConfig.getGeocodingServer());
        sb.append("search/6.2/reversegeocode?");                
        // Sends latitude and longitude followed by a third value of 50 in one comma-separated
        // "prox" parameter.
        appendParam(sb, "prox", coordinates.getLatitude() + "," + coordinates.getLongitude() + ",50");
        appendParam(sb, "languages", "en");
        appendParam(sb, "mode", "retrieveAddresses");
        appendParam(sb, "gen", "1");
        appendParam(sb, "responseattributes", "none");
        appendParam(sb, "token", "YOUR_APP_CODE");            
        appendParam(sb, "app_id", "YOUR_APP_ID");            
        String url = sb.toString();
        TransferList result = null;
        RequestManager rm = RequestManager.getInstance();
        // A null response leaves the result null; otherwise parse errors surface as ParseException
        // from parseReverseGeocodeXml.
        String data = rm.fetch(url, 2);        
        if (data != null) {            
            result = parseReverseGeocodeXml(data);
        }
        return result;
    }
    
    /**
     *  Returns search results for given location from the places search service.
     *  @param label Search location container.
     *  @return Search results.
     */
    public static com.nokia.transit.model2.StopList searchPlaces(com.nokia.transit.model2.Label label) throws ParseException, NoConnectionException, TimeoutException, NotFoundException {
        // Searches places by the label text near the stored location and re-scores each hit with
        // relevanceScore before returning.
        StringBuffer sb = new StringBuffer();
        sb.append(AppConfig.getPlacesServer());
        sb.append("places/v1/discover/search?");        
        appendParam(sb, "tf", "plain");
        appendParam(sb, "app_id", "YOUR_APP_ID");
        appendParam(sb, "app_code", "YOUR_APP_CODE");
        if (label.getText() != null) {
            appendParam(sb, "q", label.getText());
        }
        if (0.0 != 0) {
            appendParam(sb, "x", String.valueOf(0.0));
        }
        if (0.0 != 0) {
            appendParam(sb, "y", String.valueOf(0.0));
        }   
        // The stored location must be a '|'-separated string with at least two parts, read as
        // latitude then longitude; fewer parts make parts[1] fail with an index error.
        String[] parts = TransitService.split(TransitDatabase.getInstance().getLocation(), '|');
        appendParam(sb, "at", parts[0] + "," + parts[1]);           
        // Caps the server response at ten items.
        appendParam(sb, "size", "10");
        String url = sb.toString();            

        StopList result = null;
        RequestManager rm = RequestManager.getInstance();
        String data = rm.fetch(url, 6);
        if (data != null) {
            // parsePlacesJson replaces whatever relevance the parser set, because the loop below
            // overwrites every stop's relevance.
            result = parsePlacesJson(data);
            int count = result.getStopCount();
            // Each stop's relevance field is overwritten with its relevance score.
            for (int i=0; i<count; i++) {
                Transfer stop = result.getStop(i);
                // A null label text is scored like an empty search, so only the location weight
                // changes the score.
                double relevance = relevanceScore(stop, label.getText());
                stop.setRelevance(relevance);
            }
        }            
        return result;
    }
    
    public static com.nokia.transit.model2.StepList searchNearby(com.nokia.transit.model2.Waypoint waypoint) throws ParseException, NoConnectionException, TimeoutException, NotFoundException {
        // Finds up to five stations within 5000 of the waypoint's stop, sending longitude as x and
        // latitude as y.
        StringBuffer sb = new StringBuffer();
        sb.append(AppConfig.getPublicTransportServer());
        sb.append("search/by_geocoord?");                
        appendParam(sb, "max", "5");
        appendParam(sb, "x", String.valueOf(waypoint.getStop().getLongitude()));
        appendParam(sb, "y", String.valueOf(waypoint.getStop().getLatitude()));
        appendParam(sb, "accessId", "YOUR_ACCESS_ID");            
        appendParam(sb, "radius", "5000");
        appendParam(sb, "details", "0");
        String url = sb.toString();            
        StepList result = null;
        RequestManager rm = RequestManager.getInstance();
        String data = rm.fetch(url, 5);        
        if (data != null) {
            result = TransitParser.parseStations(data);                
        }            
        return result;
   }    
    
    /**
     *  Returns station board statuses for given station.
     *  @param stop Search options.
     *  @return Departure statuses.
     */
    public static com.nokia.transit.model2.TripList getStationBoard(Stop stop) throws ParseException, NoConnectionException, TimeoutException, NotFoundException {
        // Requests up to ten departures for the stop's place, identified both by coordinates and
        // by its station code.
        StringBuffer sb = new StringBuffer();
        sb.append(AppConfig.getPublicTransportServer());
        sb.append("metarouter/rest/boardservice/v2/stationboard?");                
        appendParam(sb, "max", "10");
        appendParam(sb, "lang", System.getProperty("microedition.locale"));            
        appendParam(sb, "startX", String.valueOf(stop.getPlace().getLongitude()));
        appendParam(sb, "startY", String.valueOf(stop.getPlace().getLatitude()));
        appendParam(sb, "stnId", stop.getPlace().getCode());
        appendParam(sb, "accessId", "YOUR_ACCESS_ID");
        appendParam(sb, "app_id", "YOUR_APP_ID");              
        // The board is always asked for the current device time; there is no parameter for a later
        // time.
        Calendar cal = Calendar.getInstance();
        appendParam(sb, "time", DateTimeFormat.formatIsoDateTime(cal.getTime()));
        String url = sb.toString();
        TripList result = null;
        RequestManager rm = RequestManager.getInstance();
        String data = rm.fetch(url, 4);
        if (data != null) {
            result = TransitParser.parseDepartures(data);
        }     
        return result;
    }    
    
    /**
     *  Returns routing connection for given journey request.
     *  @param request Interior journey request object.
     *  @return Routing connections.
     */
    public static com.nokia.transit.model2.Route getRoute(RouteRequest request) throws ParseException, NoConnectionException, TimeoutException, NotFoundException {
        // Routes between the request's origin and destination; longitude goes to the X parameters
        // and latitude to the Y parameters.
        StringBuffer sb = new StringBuffer();
        sb.append(AppConfig.getPublicTransportServer());
        sb.append("metarouter/rest/routeservice/v2/route?");  
        appendParam(sb, "lang", System.getProperty("microedition.locale"));            
        appendParam(sb, "startX", String.valueOf(request.getOrigin().getLongitude()));
        appendParam(sb, "startY", String.valueOf(request.getOrigin().getLatitude()));
        appendParam(sb, "destX", String.valueOf(request.getDestination().getLongitude()));
        appendParam(sb, "destY", String.valueOf(request.getDestination().getLatitude()));
        appendParam(sb, "client", "s40");
        appendParam(sb, "prod", "1111111111111111");
        String dt;
        // A request without a time is routed for the current moment; otherwise its own time is
        // sent in the same ISO format with milliseconds.
        if (request.getTime()==null) {
            Calendar cal = Calendar.getInstance();
            dt = DateTimeFormat.formatIsoDateTimeMillis(cal.getTime().getTime());
        }
        else {
            dt = DateTimeFormat.formatIsoDateTimeMillis(request.getTime().getTime()); 
        }
        appendParam(sb, "time", dt);
        // Mode 2 marks the time as an arrival time; every other mode sends arrival=0, making it a
        // departure time.
        if (request.getMode()==2) {
            appendParam(sb, "arrival", "1");
        }
        else {
            appendParam(sb, "arrival", "0");
        }
        appendParam(sb, "accessId", "YOUR_ACCESS_ID");            
        appendParam(sb, "routing", "all");
        appendParam(sb, "graph", "0");
        appendParam(sb, "backward", "1");
        appendParam(sb, "forward", "4");
        appendParam(sb, "app_id", "YOUR_APP_ID");
        appendParam(sb, "details", "0");

        String url = sb.toString();
        Route result = null;
        RequestManager rm = RequestManager.getInstance();
        // The request object is passed to the parser together with the response, so
        // parseConnections can relate connections back to it.
        String data = rm.fetch(url, 0);
        if (data != null) {               
            result = TransitParser.parseConnections(request, data);
        }
        return result;
    }
    
    /**
     *  Returns station location from service.
     *  @param location Station search parameters.
     *  @return Matching stations.
     */
    public static PlaceList searchStationsByName(com.nokia.transit.model2.Location location) throws ParseException, NoConnectionException, TimeoutException, NotFoundException {
        // Fuzzy name search around the given coordinates, limited to five stations within 10000.
        StringBuffer sb = new StringBuffer();
        sb.append(AppConfig.getPublicTransportServer());                
        sb.append("search/by_name?");
        appendParam(sb, "y", String.valueOf(location.getLatitude()));
        appendParam(sb, "x", String.valueOf(location.getLongitude()));
        appendParam(sb, "name", location.getName());
        appendParam(sb, "method", "fuzzy");
        appendParam(sb, "radius", "10000");
        appendParam(sb, "max", "5");
        appendParam(sb, "accessId", "YOUR_ACCESS_ID");            
        appendParam(sb, "app_id", "YOUR_APP_ID");
        String url = sb.toString();
        PlaceList result = null;
        RequestManager rm = RequestManager.getInstance();
        String data = rm.fetch(url, 1);
        if (data != null) {
            result = TransitParser.parseStationList(data);
            // The relevance score is stored in each place's radius field, scaled by five. Example:
            // a relevance of 60 becomes a radius of 300.
            int count = result.getPlaceCount();
            for (int i=0; i<count; i++) {
                Place place = result.getPlace(i);
                double relevance = relevanceScore(place.toTransfer(), location.getName());
                place.setRadius(relevance*5);
            }
        }
        return result;
    }         

    /**
     *  Returns coverage information for given location.
     *  @param point Search options.
     *  @return Coverage information for location.
     */
    public static WaypointList getCityCoverage(com.nokia.transit.model2.GeoPoint point) throws ParseException, NoConnectionException, TimeoutException, NotFoundException {
        // Looks up cities covered within 300000 of the point; getCityCoverage and searchCoverage
        // share parseCities.
        StringBuffer sb = new StringBuffer();
        sb.append(AppConfig.getPublicTransportServer());
        sb.append("coverage/v1/city.xml?");
        appendParam(sb, "accessId", "YOUR_ACCESS_ID");
        appendParam(sb, "client", "s40");
        appendParam(sb, "app_id", "YOUR_APP_ID");
        appendParam(sb, "radius", "300000");
        appendParam(sb, "y", String.valueOf(point.getLatitude()));
        appendParam(sb, "x", String.valueOf(point.getLongitude()));
        String url = sb.toString();            
        WaypointList result = null;
        RequestManager rm = RequestManager.getInstance();               
        String data = rm.fetch(url, 8);
        if (data != null) {
            result = TransitParser.parseCities(data);
        }                
        return result;
    }        

    public static WaypointList searchCoverage(com.nokia.transit.model2.GeoPoint query) throws ParseException, NoConnectionException, TimeoutException, NotFoundException {
        StringBuffer sb = new StringBuffer();
        sb.append(AppConfig.getPublicTransportServer());
        sb.append("coverage/v1/search.xml?");
        appendParam(sb, "accessId", "YOUR_ACCESS_ID");            
        appendParam(sb, "client", "s40");
        appendParam(sb, "app_id", "YOUR_APP_ID");            
        // The "q" parameter is sent only for a non-empty name and is trimmed first; with no name,
        // the request carries no query at all.
        if ((query.getName()!=null) && (query.getName().length()>0)) {
            appendParam(sb, "q", query.getName().trim());
        }
        String url = sb.toString();
        WaypointList result = null;
        RequestManager rm = RequestManager.getInstance();
        String data = rm.fetch(url, 8);
        if (data != null) {
            result = TransitParser.parseCities(data);
        }
        return result;
    }            
    
    /**
     *  URL-encodes string using its UTF-8 bytes.
     *  @param s String to encode.
     *  @return URL-encoded string of the original string.
     */
    private static String urlEncode(String s) { 
        // Percent-encodes the string's bytes as produced by DataOutputStream.writeUTF, which
        // writes a two-byte length followed by modified UTF-8, whose sequences are at most three
        // bytes long.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
        DataOutputStream dos = new DataOutputStream(bos); 
        StringBuffer buf = new StringBuffer("");               
        try {
            // writeUTF throws when the encoded form exceeds 65535 bytes; that IOException is
            // caught below and the method returns whatever was built so far.
            dos.writeUTF(s);                          
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            // Skip the two length bytes written by writeUTF
            bis.read();
            bis.read();                   
            int ch = bis.read();
            while (ch>=0) {
                // Letters, digits and the characters . - * _ pass through unchanged.
                if (((ch>=97) && (ch<=122)) || 
                    ((ch>=65) && (ch<=90))  ||
                    ((ch>=48) && (ch<=57))  ||
                    ((ch==46) || (ch==45) || (ch==42) || (ch==95))) {
                    buf.append((char)ch);
                }
                else if (ch==32) {
                    // A space becomes '+', the form-encoding convention, not "%20". Example: "a
                    // b!" becomes "a+b%21".
                    buf.append('+');
                }
                else if (ch<128) {
                    // Remaining ASCII bytes are written as a single percent escape, such as "%2c"
                    // for a comma.
                    appendPercentByte(ch, buf); 
                }
                else if (ch<224) {
                    // Lead bytes below 224 start a two-byte sequence, so the next byte is encoded
                    // too. Example: "é" is C3 A9 and becomes "%c3%a9", with lower-case hex digits.
                    appendPercentByte(ch, buf);                                   
                    appendPercentByte(bis.read(), buf);
                }
                else if (ch<240) {
                    // Lead bytes from 224 to 239 start a three-byte sequence, so the two following
                    // bytes are encoded with it.
                    appendPercentByte(ch, buf);                                   
                    appendPercentByte(bis.read(), buf);
                    appendPercentByte(bis.read(), buf);
                }
                ch = bis.read();
            }
        }     
        catch (IOException e) {
            // On failure the error is logged and a partial, possibly empty, encoding is returned
            // instead of an exception.
            AsyncLogger.logTrace(e);
        }  
        return buf.toString();                 
    }             
    
    /**
     *  Appends one byte from utf-8 encoded string to buffer.
     *  @param b Bytes entry.
     *  @param buf String buffer to fill up.
     */
    private static void appendPercentByte(int b, StringBuffer buf) {
        buf.append('%');
        // Integer.toHexString drops leading zeros, so values below 16 get an explicit '0'.
        // Example: 10 becomes "%0a".
        if (b<16) {
            buf.append('0');
        }
        String bs = Integer.toHexString(b);
        buf.append(bs);
    }
    
    /**
     *  Appends parameter to string buffer. Parameter value will be urlencoded.
     *  @param buf String buffer where parameter is appended.
     *  @param key Key value of the parameter.
     *  @param value Entry value of the parameter.
     */
    private static void appendParam(StringBuffer buf, String key, String value) {
        // Each parameter ends with '&', so built URLs carry a trailing '&' and parameters can be
        // appended in any order without special-casing the first.
        buf.append(key);
        buf.append('=');
        buf.append(urlEncode(value));
        buf.append('&');
    }
    
    /**
     *  Calculates a mathematical relevance score from a Transfer object for search 
     *  results based on user location.     
     *  @param transfer Transfer instance (search result item).
     *  @param locationString Search word.
     *  @return Relevance score.
     */
    private static double relevanceScore(Transfer transfer, String locationString) {            
        // The score is a text factor times a location weight. A null locationString (a search
        // without text) counts as empty text; the start name must not be null.
        double score = 1.0;
        // Matching is case-insensitive only for the search word and the full text; an empty search
        // word matches at index 0.
        String name = locationString == null ? "" : locationString.toLowerCase();
        String mtext = transfer.getStartName();
        // Check if search word is a partial match of the Transfer text
        String[] stringParts = split(mtext, ' ');
        // A match at the start of the text weighs more than one further in. The growth uses
        // integer division, so a one-letter word adds nothing at the start. Example: "main"
        // against "main station" multiplies the score by 1 + 4/2 = 3.
        int index = mtext.toLowerCase().indexOf(name);        
        if (index==0) {
            score *= (1 + name.length()/2);
        }
        else if (index>0) {
            score *= (1 + name.length()/3);
        }
        // For multi-word texts each word found again in the lowercased text multiplies the score
        // once more. Continuing the example: "main" at 0 gives 1 + 4/4 = 2 and "station" at 5
        // gives 1 + 7/6 = 2, so the text factor is 3·2·2 = 12.
        if (stringParts.length>1) {
            int count = stringParts.length;
            for (int i=0; i<count; i++) {
                index = mtext.toLowerCase().indexOf(stringParts[i]);
                if (index==0) {
                    score *= (1 + stringParts[i].length()/4);
                }
                else if (index>0) {
                    score *= (1 + stringParts[i].length()/6);
                }
            }
        }
        
        // Without a known current location the text factor is returned unchanged, with a weight of
        // 1.
        double threshold = 1.0; 
        double longitude = transfer.getLongitude();
        double latitude  = transfer.getLatitude();
        Transfer current = LocationService.getLastLocation();
        if (current!=null) {
            double currentLongitude = current.getLongitude();
            double currentLatitude  = current.getLatitude();
            // Distance here is the plain Euclidean difference of the coordinate values, not
            // meters.
            double distance = Math.sqrt(pow(longitude-currentLongitude, 2) + 
                                        pow(latitude-currentLatitude, 2));
            // The exponent is truncated to int for pow. Any distance below a few thousand units
            // keeps it at 45 or more, so e^exponent is huge and the sigmoid is close to 0.
            int exponent = (int) (50-(distance/1000));                        
            double sigmoid = 1.0 / (1 + pow(Math.E, exponent));
            // With a sigmoid near 0 the weight is 1/0.2 = 5; a sigmoid of 0.19 or more hits the
            // 0.01 floor and gives 100. Example: a text factor of 12 near the user scores 60.
            double weight = 1.0 / Math.max(0.01, 0.2-sigmoid);
            threshold = weight;
        }
        score = score * threshold;
        return score;
    }    
    
    /**
     *  Parses search results from Places server.
     *  @param data UTF-8 encoded input data.
     *  @return Transfer list of search results.
     */
    public static StopList parsePlacesJson(String data) throws ParseException { 
        // Builds one Transfer per item in results.items of the places response; any failure during
        // parsing, other than the memory case below, is reported as ParseException.
        try {
            StopList result = new StopList();
            JSONObject obj = new JSONObject(data);
            JSONArray arr;
            try {
                // Running out of memory while reading the item array is logged and yields null
                // instead of an exception.
                arr = obj.getJSONObject("results").getJSONArray("items");
            } catch (OutOfMemoryError e) {
                AsyncLogger.logWarn(e.getMessage(), e);
                return null;
            }
            int count = arr.length();
            for (int i=0; i<count; i++) {
                Transfer transfer = new Transfer();
                // Each item is re-parsed from its string form into a separate JSONObject before
                // its fields are read.
                JSONObject entry = new JSONObject(arr.get(i).toString());                   
                if (!entry.isNull("id")) {
                    transfer.setId(entry.optString("id"));
                }
                if (!entry.isNull("title")) {
                    // The title is encoded with the platform default charset and decoded as UTF-8,
                    // so the text comes back unchanged only when the default charset is UTF-8.
                    transfer.setStartName(new String(entry.optString("title").getBytes(), "UTF-8"));
                }
                if (!entry.isNull("distance")) {
                    // Distance must be an integer string; a decimal value throws
                    // NumberFormatException, which ends the whole parse as ParseException.
                    transfer.setDistance(Integer.parseInt(entry.optString("distance")));
                }
                if (!entry.isNull("icon")) {
                    transfer.setIconCode(entry.optString("icon"));
                }
                if (!entry.isNull("averageRating")) {
                    transfer.setRating(entry.optString("averageRating"));
                }
                if (!entry.isNull("category")) {
                    JSONObject subEntry = entry.getJSONObject("category");
                    // Only the category id is kept, and it is stored as the transfer type.
                    transfer.setType(new String(subEntry.optString("id").getBytes(), "UTF-8"));
                }
                // The end name prefers vicinity, then the raw position written as "lat,lon", then
                // the fixed text "Unknown place", so it is never left unset.
                if (!entry.isNull("vicinity")) {
                    transfer.setEndName(new String(entry.optString("vicinity").getBytes(), "UTF-8"));
                }
                else if (!entry.isNull("position")) {
                    JSONArray subarr = entry.getJSONArray("position");
                    transfer.setEndName(Double.parseDouble(String.valueOf(subarr.get(0))) + "," + Double.parseDouble(String.valueOf(subarr.get(1))));
                }
                else {
                    transfer.setEndName("Unknown place");
                }
                if (!entry.isNull("position")) {
                    JSONArray subarr = entry.getJSONArray("position");
                    // The position array is read as latitude first, then longitude.
                    transfer.setLatitude(Double.parseDouble(String.valueOf(subarr.get(0))));
                    transfer.setLongitude(Double.parseDouble(String.valueOf(subarr.get(1))));
                }
                // For the China variant, an end name ending in "Taiwan" gets "Taiwan area"
                // instead; two further suffixes, given as escaped strings, are extended in the
                // same way. Each check tests the name read before any replacement.
                if (AppConfig.isChinaVariant()) {
                    String location = transfer.getEndName();
                    if ( location.endsWith("Taiwan") ) {
                        transfer.setEndName( location.substring(0, location.length()-6) + "Taiwan area" );
                    }  
                    if ( location.endsWith("\ufffd?\ufffd\u6e7e") ) {
                        transfer.setEndName( location.substring(0, location.length()-4) + "\ufffd?\ufffd\u6e7e\u5730\u533a" );
                    }  
                    if ( location.endsWith("\ufffd?\ufffd\ufffd?\ufffd") ) {
                        transfer.setEndName( location.substring(0, location.length()-6) + "\ufffd?\ufffd\ufffd?\ufffd\u5730\ufffd?\ufffd" );
                    }
                }
                result.addStop(transfer);
            }
            return result;
        }
        catch (Throwable t) {
            // Wrapping every Throwable, including runtime and parse errors, gives callers a single
            // checked exception to handle.
            throw new ParseException(t);
        }
    }   
    
    /**
     *  Parses Transfer objects out of XML data from the reverse geocoding service.
     *  @param xml UTF-8 encoded input data.
     *  @return Transfer list.
     */
    public static TransferList parseReverseGeocodeXml(String xml) throws ParseException {        
        KXmlParser parser = null;
        try {
            TransferList result = new TransferList();
            // The string is turned into bytes and read back with the platform default charset, so
            // the text reaches the parser with the same characters.
            ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes());
            parser = new KXmlParser();
            parser.setInput(new InputStreamReader(bais));
            Document doc = new Document();
            doc.parse(parser);
            Element root = doc.getRootElement();
            // Results are collected into the new list, which is returned even when it holds no
            // Transfer.
            addResultsFromXml(result, root);  
            return result;            
        } 
        catch (Throwable t) {
            throw new ParseException(t);
        }
    }

    /**
     *  Helper function for parseReverseGeocodeXml(String).
     *  @param list Transfer list where Transfer objects are added.
     *  @param root XML element.
     */
    private static void addResultsFromXml(TransferList list, Element root) {       
        // Walks root, then Response, then View, then Result. Children of the root and of each View
        // are cast to Element without a type check, so those levels must contain only elements.
        int nodeCount = root.getChildCount();
        for (int i=0; i<nodeCount; i++) {
            Element node = (Element)root.getChild(i);
            // The Response name is compared ignoring case, while View, Result and their children
            // must match exactly.
            if (!node.getName().equalsIgnoreCase("Response")) {
                continue;
            }
            int nodeSize = node.getChildCount();
            for(int x=0; x<nodeSize; x++) {
                // Only at this level are non-element children, such as whitespace text, skipped
                // before the cast.
                if (node.getChild(x) instanceof Element) {
                    Element view = (Element) node.getChild(x);
                    if (!view.getName().equals("View")) {
                        continue;
                    }
                    int viewSize = view.getChildCount();
                    for(int r=0; r<viewSize; r++) {
                        Element result;
                        if ((result = (Element)view.getChild(r)).getName().equals("Result")) {
                            Transfer transfer = new Transfer();
                            // Defaults are set first, so a Result lacking Distance, Relevance or
                            // Location still yields a Transfer with a fixed id, icon code and
                            // end name. The type is set only when Location is present.
                            transfer.setId("000");
                            transfer.setIconCode("00");
                            transfer.setEndName("");
                            int resultSize = result.getChildCount();
                            for(int s=0; s<resultSize; s++) {
                                if (!(result.getChild(s) instanceof Element)) {
                                    continue;
                                }
                                Element child = (Element) result.getChild(s);
                                if (child.getName().equals("Distance")) {
                                    // Distance and relevance are parsed as doubles; an empty or
                                    // malformed value throws, which the caller reports as
                                    // ParseException.
                                    transfer.setDistance(Double.parseDouble(xmlValue(result, "Distance")));
                                }
                                else if (child.getName().equals("Relevance")) {
                                    transfer.setRelevance(Double.parseDouble(xmlValue(result, "Relevance")));
                                }
                                else if (child.getName().equals("Location")) {
                                    // The position comes from Location's DisplayPosition and the
                                    // start name from Location's Address/Label; the type is set to
                                    // "unknown" only in this branch.
                                    Element displayPosition = child.getElement(null, "DisplayPosition");
                                    Element location = result.getElement(null, "Location");
                                    Element address = location.getElement(null, "Address");
                                    transfer.setStartName(xmlValue(address, "Label"));
                                    transfer.setLatitude(Double.parseDouble(xmlValue(displayPosition, "Latitude")));
                                    transfer.setLongitude(Double.parseDouble(xmlValue(displayPosition, "Longitude")));
                                    transfer.setType("unknown");
                                }
                            }
                            // Every Result element adds exactly one Transfer, even when none of
                            // its children were recognized.
                            list.addTransfer(transfer);
                        }
                    }
                }
            }
        }
    }

    /**
     *  Returns the text of the named child element of the given XML element.
     *  @param node Interior XML element object.
     *  @param name Textual label in XML element.
     *  @return Text of the child element, or empty string.
     */
    private static String xmlValue(Element node, String name) {
        // Reads the first child of the named element as text; an element with no children yields
        // "".
        Node parentNode = node.getElement(null, name);
        if (parentNode.getChildCount()<=0) {
            return "";
        }
        String value = parentNode.getText(0);
        try {
            if (value==null) {
               return "";
            }
            // A first child that is not text gives null, returned as ""; text is re-encoded with
            // the default charset and decoded as UTF-8.
            return new String(value.getBytes(), "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            AsyncLogger.logWarn(e.getMessage(), e);        
            return value;
        }
    }
    
    /**
     *  Exports Itinerary object into XML text string.
     *  @param obj Itinerary instance.
     *  @return XML string.
     */
    public static String connectionToXml(Itinerary obj) {
        // Writes the itinerary as a Connection element: title as id, note as originTitle and
        // summary as destinationTitle, followed by child elements for the parts that are present.
        StringBuffer buf = new StringBuffer("");
        buf.append("<Connection");
        buf.append(xmlAttribute("id", obj.getTitle()));
        buf.append(xmlAttribute("transfers", String.valueOf(obj.getTransferCount())));
        buf.append(xmlAttribute("duration", String.valueOf(DateTimeFormat.formatDuration(obj.getDuration()))));
        buf.append(xmlAttribute("originTitle", obj.getNote()));
        buf.append(xmlAttribute("destinationTitle", obj.getSummary()));
        buf.append(">");        
        // Children appear in a fixed order of departure, then arrival, then sections, and each is
        // written only when its object is not null.
        if (obj.getSegment()!=null) {
            appendDeparture(obj.getSegment(), buf);
        }
        if (obj.getJourney()!=null) {
            appendArrival(obj.getJourney(), buf);
        }
        // Sections are written only when the itinerary has a first stage; an empty Sections
        // element is never produced through this path.
        if (obj.getStage(0)!=null) {
            appendSections(obj, buf);
        }
        buf.append("</Connection>");
        return buf.toString();
    }
    
    /**
     *  Appends Connection sections to text buffer.
     *  @param obj Itinerary instance.
     *  @param buf String buffer to fill up.
     */
    private static void appendSections(Itinerary obj, StringBuffer buf) {
        // One Sec element per stage, in stage order; inside it the departure, journey stops, walk
        // and arrival follow in that order.
        buf.append("<Sections");
        buf.append(">");
        int stageCount = obj.getStageCount();
        for(int i=0; i<stageCount; i++) {
            Stage stage = obj.getStage(i);
            buf.append("<Sec");
            buf.append(xmlAttribute("uncertainty", String.valueOf(stage.getUncertainty())));
            buf.append(">");
            if (stage.getSegment()!=null) {
                appendDeparture(stage.getSegment(), buf);
            }
            if (stage.getTimetable()!=null) {
                Timetable timetable = stage.getTimetable();
                buf.append("<Journey");
                buf.append(">");
                // Each visit becomes a Stop with arrival and departure times; null times are
                // passed to formatIsoDateTimeNullable, and a null result leaves that attribute
                // out.
                int visitCount = timetable.getVisitCount();
                for (int v=0; v<visitCount; v++) {
                    Visit visit = timetable.getVisit(v);
                    buf.append("<Stop");
                    buf.append(xmlAttribute("arr", DateTimeFormat.formatIsoDateTimeNullable(visit.getArrival())));
                    buf.append(xmlAttribute("dep", DateTimeFormat.formatIsoDateTimeNullable(visit.getDeparture())));
                    buf.append(">");                    
                    if (visit.getPlace()!=null) {
                        appendStation(visit.getPlace(), buf);
                    }
                    buf.append("</Stop>");
                }
                buf.append("</Journey>");
            }
            if (stage.getTimeRange()!=null) {
                TimeRange range = stage.getTimeRange();
                buf.append("<Walk");
                // The walk distance comes from the range's start value and the duration from its
                // end value, formatted as a duration.
                buf.append(xmlAttribute("distance", String.valueOf(range.getStart())));
                buf.append(xmlAttribute("duration", DateTimeFormat.formatDuration(range.getEnd())));
                buf.append(">");
                buf.append("</Walk>");
            }
            if (stage.getJourney()!=null) {
                appendArrival(stage.getJourney(), buf);
            }
            buf.append("</Sec>");
        }
        buf.append("</Sections>");
    }
    
    /**
     *  Appends arrival information to text buffer.
     *  @param obj Journey instance.
     *  @param buf String buffer to fill up.
     */
    private static void appendArrival(Journey obj, StringBuffer buf) {         
        // Arrival mirrors the departure layout except for the Line element: address, then
        // real-time data, then station.
        buf.append("<Arr");
        buf.append(xmlAttribute("platform", obj.getPlatform()));
        buf.append(xmlAttribute("time", DateTimeFormat.formatIsoDateTimeNullable(obj.getDate())));
        buf.append(">");
        if (obj.getStation()!=null) {
            appendAddress(obj.getStation(), buf);
        }
        if (obj.getSchedule()!=null) {
            appendRealTime(obj.getSchedule(), buf);
        }
        if (obj.getPlace()!=null) {
            appendStation(obj.getPlace(), buf);
        }              
        buf.append("</Arr>");
    }           

    /**
     *  Appends departure information to text buffer.
     *  @param obj Segment instance.
     *  @param buf String buffer to fill up.
     */
    private static void appendDeparture(com.nokia.transit.model.Segment obj, StringBuffer buf) {         
        buf.append("<Dep");
        buf.append(xmlAttribute("platform", obj.getPlatform()));
        buf.append(xmlAttribute("time", DateTimeFormat.formatIsoDateTimeNullable(obj.getDate())));
        buf.append(">");
        // Inside Dep the address from getStation() comes before Line and RT, and the station from
        // getPlace() after them, the order ConnectionParser reads them in.
        if (obj.getStation()!=null) {
            appendAddress(obj.getStation(), buf);
        }
        if (obj.getService()!=null) {
            Service service = obj.getService();
            buf.append("<Line");
            buf.append(xmlAttribute("name", service.getName()));
            // The service mode number is written as the line code, and each of its name-value
            // attributes becomes an At child.
            buf.append(xmlAttribute("code", String.valueOf(service.getMode())));
            buf.append(xmlAttribute("dir", service.getDirection()));
            buf.append(">");
            int nvSize = service.getAttributeCount();
            for(int x=0; x<nvSize; x++) {
                NameValue nv = service.getAttribute(x);
                buf.append("<At");
                buf.append(xmlAttribute("id", nv.getName()));
                buf.append(">");
                if (nv.getValue()!=null) {
                    // Element text is escaped like attribute values; a null value leaves the At
                    // element empty.
                    buf.append(xmlEscape(nv.getValue()));
                }
                buf.append("</At>");
            }
            buf.append("</Line>");
        }
        if (obj.getSchedule()!=null) {
            appendRealTime(obj.getSchedule(), buf);
        }
        if (obj.getPlace()!=null) {
            appendStation(obj.getPlace(), buf);
        }              
        buf.append("</Dep>");
    }    
    
    /**
     *  Appends schedule information to text buffer.
     *  @param obj Schedule object.
     *  @param buf String buffer to fill up.
     */
    private static void appendRealTime(Schedule obj, StringBuffer buf) {         
        // Real-time data is carried only in attributes; the RT element never has content.
        buf.append("<RT");
        buf.append(xmlAttribute("arr", DateTimeFormat.formatIsoDateTimeNullable(obj.getArrival())));
        buf.append(xmlAttribute("dep", DateTimeFormat.formatIsoDateTimeNullable(obj.getDeparture())));
        buf.append(xmlAttribute("platform", obj.getPlatform()));
        buf.append(xmlAttribute("status", obj.getStatus()));
        buf.append(">");        
        buf.append("</RT>");
    }    
    
    /**
     *  Appends station information to text buffer.
     *  @param place Place object.
     *  @param buf String buffer to fill up.
     */
    private static void appendStation(Place place, StringBuffer buf) {         
        buf.append("<Stn");
        // Boolean station features are written as "1" or "0", the same form isTrueFlag reads back.
        buf.append(xmlAttribute("blindguide", place.hasBlindGuide()?"1":"0"));
        buf.append(xmlAttribute("ccode", place.getCountryCode()));
        buf.append(xmlAttribute("city", place.getCity()));
        buf.append(xmlAttribute("country", place.getCountry()));
        buf.append(xmlAttribute("distance", String.valueOf(place.getDistance())));
        buf.append(xmlAttribute("district", place.getDistrict()));
        buf.append(xmlAttribute("duration", DateTimeFormat.formatDuration(place.getDuration())));
        buf.append(xmlAttribute("elevator", place.hasElevator()?"1":"0"));
        buf.append(xmlAttribute("escalator", place.hasEscalator()?"1":"0"));
        buf.append(xmlAttribute("id", place.getCode()));
        buf.append(xmlAttribute("name", place.getName()));
        buf.append(xmlAttribute("number", place.getNumber()));
        buf.append(xmlAttribute("postal", place.getPostal()));
        buf.append(xmlAttribute("state", place.getState()));
        buf.append(xmlAttribute("street", place.getStreet()));
        // Longitude is written as x and latitude as y, matching the query parameters used for the
        // services.
        buf.append(xmlAttribute("x", String.valueOf(place.getLongitude())));
        buf.append(xmlAttribute("y", String.valueOf(place.getLatitude())));
        buf.append(">");
        buf.append("</Stn>");
    }              
    
    /**
     *  Appends station address to text buffer.
     *  @param station Station address object.
     *  @param buf String buffer to fill up.
     */
    private static void appendAddress(Station station, StringBuffer buf) {         
        buf.append("<Addr");
        // Each attribute is filled from the getter on its own line; the station's coordinates
        // close the element as x and y.
        buf.append(xmlAttribute("ccode", station.getName()));
        buf.append(xmlAttribute("city", station.getShortName()));
        buf.append(xmlAttribute("country", station.getCity()));
        buf.append(xmlAttribute("district", station.getStreet()));
        buf.append(xmlAttribute("name", station.getPostcode()));
        buf.append(xmlAttribute("number", station.getCountry()));
        buf.append(xmlAttribute("postal", station.getPhone()));
        buf.append(xmlAttribute("state", station.getEmail()));
        buf.append(xmlAttribute("street", station.getWebsite()));
        buf.append(xmlAttribute("x", String.valueOf(station.getLongitude())));
        buf.append(xmlAttribute("y", String.valueOf(station.getLatitude())));
        buf.append(">");
        buf.append("</Addr>");
    }      
    
    /**
     *  Returns XML name-value pair attribute.
     *  @param name Name of the XML attribute.
     *  @param value Value of the XML attribute.
     */
    private static String xmlAttribute(String name, String value) {
        // A null value omits the attribute entirely; otherwise it is written as ' name="value"'
        // with the value's markup characters escaped.
        if (value!=null) {
            // Example: name "id" and value A&B give id="A&amp;B", with a leading space so calls
            // can be appended back to back.
            StringBuffer buf = new StringBuffer(" ");
            buf.append(name);
            buf.append("=\"");
            buf.append(xmlEscape(value));
            buf.append("\"");
            return buf.toString();
        }
        return "";
    }

    /**
     *  Returns the text with its XML markup characters written as entity references.
     *  @param text Text of an attribute value or an element.
     */
    private static String xmlEscape(String text) {
        // Escapes &, ", < and >; apostrophes pass through, which is enough inside the
        // double-quoted attributes built by xmlAttribute. The text must not be null.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': buf.append("&amp;"); break;
                case '"': buf.append("&quot;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }
    
    /**
     *  Retrieves backend error.
     *  @param errcode Identifier string.
     *  @return Description of the error.
     */
    public static String getBackendError(String errcode) {
    	// Maps a backend error code to a localized message; codes are compared ignoring case, and
    	// a null code throws.
    	StringResources sr = TransitApp.getStrings();

    	// K890, H890 and any unlisted code all map to the generic message; only GW0001, K9360 and
    	// SS0007 have their own strings.
    	if (errcode.equalsIgnoreCase("K890")) {
            return sr.getString("S40_BACKEND_ERROR_GENERIC");
        }
        else if (errcode.equalsIgnoreCase("H890")) {
            return sr.getString("S40_BACKEND_ERROR_GENERIC");
        }
        else if (errcode.equalsIgnoreCase("GW0001")) {
            return sr.getString("S40_BACKEND_ERROR_GW0001");
        }
        else if (errcode.equalsIgnoreCase("K9360")) {
            return sr.getString("S40_BACKEND_ERROR_K9360");
        }
        else if (errcode.equalsIgnoreCase("SS0007")) {
            return sr.getString("S40_BACKEND_ERROR_SS0007");
        }
        else {
            return sr.getString("S40_BACKEND_ERROR_GENERIC"); 
        }                  
    }  

    /**
     *  Returns white for dark colors and dark grey for light colors.
     *  @param c Color value.
     *  @return Contrasting color.
     */
    public static int getContrastColor(int c) {
        // Below a luminance of 130 the result is white, 0xFFFFFF; otherwise dark grey 0x202020.
        // Example: 0x0000FF gives luminance 125 and therefore white.
        if (luminance(c)<130) {
            return 255*256*256 + 255*256 + 255; 
        }
        return 32*256*256 + 32*256 + 32;
    }                

    /**
     *  Returns brightened color.
     *  @param i RGB-value.
     *  @return New color brightened with specific amount.
     */
    private static int adjustColor(int i, int amount) {
        // Expects a value from 0 to 0xFFFFFF; the padding brings it to six hex digits, which are
        // then split into three pairs.
        String s = Integer.toHexString(i);
        // Pad to six hex digits
        if (s.length()<6) {
            int neededLen = 6-s.length();
            for (int x=0; x<neededLen; x++) {
                s = "0" + s;
            }
        }
        int rInt = Integer.parseInt(s.substring(0, 2), 16);
        int gInt = Integer.parseInt(s.substring(2, 4), 16);
        int bInt = Integer.parseInt(s.substring(4), 16);
        // Each channel is raised by the amount and capped at 255. Example: 0x102030 with 91 gives
        // 0x6b7b8b, and a channel of 0xF0 would stop at 0xFF.
        rInt = Math.min(rInt+amount, 255);
        gInt = Math.min(gInt+amount, 255);
        bInt = Math.min(bInt+amount, 255);
        StringBuffer buf = new StringBuffer();
        buf.append(padToTwoDigits(Integer.toHexString(rInt)));
        buf.append(padToTwoDigits(Integer.toHexString(gInt)));
        buf.append(padToTwoDigits(Integer.toHexString(bInt)));
        return Integer.parseInt(buf.toString(), 16);
    }
    
    private static String padToTwoDigits(String s) {
        // Keeps each channel at two hex digits so the three pairs join into one six-digit value.
        if (s.length()<2) {
            return "0" + s;
        }
        return s;        
    }

    /**
     *  Returns color intensity value for RGB color values.
     *  @param c Color value.
     *  @return Color intensity value.
     */
    private static int luminance(int c) {
        // The low byte gets weight .241, bits 8–15 weight .691 and bits 16–23 weight .068; the
        // square root of the weighted squares is truncated to an int from 0 to 255.
        int r = (c      ) & 0xff;
        int g = (c >>  8) & 0xff;
        int b = (c >> 16) & 0xff;
        // Example: 0xFFFFFF gives √(255²·1.0) = 255, and 0x0000FF gives √(255²·.241) ≈ 125.
        int lum = (int) Math.sqrt(r*r*.241 +  g*g*.691 + b*b*.068);
        return lum;
    }
    
    /**
     *  Returns brightened color with strong effect.
     *  @param color Integer color value.
     *  @return New brightened color.
     */
    public static int brightenStrong(int color) {
        // Only colors with luminance below 60 are changed, each channel by 91; brighter colors are
        // returned as they are.
        if (luminance(color)<60) {
            color = adjustColor(color, 91);
        }
        return color;
    } 
    
    /**
     *  Returns brightened color with smaller effect.
     *  @param color Integer color value.
     *  @return New brightened color.
     */
    public static int brightenMild(int color) {
        // Same threshold as brightenStrong but a smaller step of 61 per channel.
        if (luminance(color)<60) {
            color = adjustColor(color, 61);
        }
        return color;
    }    

    /**
     *  Returns a locale tag derived from the device locale.
     */
    public static String getLocaleTag() {
        // Reads the device locale property directly, not the value cached by the singleton.
        String locale = System.getProperty("microedition.locale");
        if (locale==null) {
            return "en-GB";
        }
        if (locale.startsWith("da")) {
            return "da-DK";
        }
        // The exact "en-US" check must come before the generic "en" prefix, or US English would
        // become en-GB.
        if (locale.equals("en-US")) {
            return "en-US";
        }
        if (locale.startsWith("en")) {
            return "en-GB";
        }
        if (locale.startsWith("es")) {
            return "es-ES";
        }
        if (locale.startsWith("fi")) {
            return "fi-FI";
        }
        if (locale.startsWith("fr")) {
            return "fr-FR";
        }
        if (locale.startsWith("hu")) {
            return "hu-HU";
        }
        if (locale.startsWith("nl")) {
            return "nl-NL";
        }
        // Both "nb" and "no" prefixes give the same tag.
        if (locale.startsWith("nb") || locale.startsWith("no")) {
            return "nb-NO";
        }
        if (locale.startsWith("ru")) {
            return "ru-RU";
        }
        if (locale.startsWith("sv")) {
            return "sv-SE";
        }
        // Any other language, like a missing property, falls back to en-GB.
        return "en-GB";
    }

    /**
     * Raises a double to an integer power by repeated multiplication, taking exp steps. Any base
     * to the power 0 gives 1.0, including 0.
     */
    public static double pow(double base, int exp) {
        double result = 1.0;
        if (exp==0) {
            return 1.0;
        }
        if (exp<0) {
            // A negative exponent is computed as the reciprocal of the positive power. Example:
            // pow(2, -3) = 1/8 = 0.125.
            return 1.0/pow(base, Math.abs(exp));
        }
        for (int i=0; i<exp; i++) {
            result = result * base;
        }
        return result;
    }
    
	/**
	 * Calculates distance between two points.
	 * 
	 * @return distance in meters
	 */
	public static float distanceMeters(float lat1, float lon1, float lat2,
			float lon2) {

		// The radius is in miles and is converted with 1609 m per mile, about 6,369.6 km in total,
		// which is about 0.02% less than the radius used by distance.
		final double earthsRadius = 3958.75;

		double dLat = Math.toRadians((lat2 - lat1));
		double dLng = Math.toRadians((lon2 - lon1));

		double a = Math.sin((dLat / 2)) * Math.sin((dLat / 2))
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin((dLng / 2)) * Math.sin((dLng / 2));
		// Haversine again, with the central angle found from the two square roots instead of a
		// call to atan2.
		double sqrtA = Math.sqrt(a);
		double sqrtRest = Math.sqrt(1 - a);
		double angle;
		// Both roots are non-negative, so this reduces to atan(sqrtA/sqrtRest), or π/2 when
		// sqrtRest is negligible next to sqrtA, as for antipodal points.
		if (sqrtA + sqrtRest == sqrtA) {
			angle = sqrtA >= 0.0 ? Math.PI / 2 : -Math.PI / 2;
		} else {
			double atan = Utils.atan(sqrtA / sqrtRest);
			angle = sqrtRest < 0.0 ? (atan <= 0.0 ? atan + Math.PI : atan - Math.PI) : atan;
		}
		// The doubled angle is the central angle in radians, multiplied below by the radius in
		// meters.
		double c = 2 * angle;

		// earth's radius in miles, converted to meters
		return (float) (c * earthsRadius * 1609.0);

	}    
	
    /**
     * Splits on a single character into trimmed parts. Example: "48.1|11.5" gives ["48.1",
     * "11.5"].
     */
    public static String[] split(String text, char separatorChar) {
        String parts[] = null;
        boolean found = false;
        // Null text gives null, not an empty array, so callers that index the result must ensure
        // non-null input.
        if(text == null)
            return null;
        int length = text.length();
        for(int k = 0; k < length; k++) {
            if(text.charAt(k) != separatorChar)
                continue;
            found = true;
            break;
        }

        // Without any separator the text is returned as the only element and, unlike the other
        // path, is not trimmed.
        if(!found) {
            parts = new String[1];
            parts[0] = text;
            return parts;
        }
        else {
            Vector vector = new Vector();
            int j = 0;
            boolean pending = false;
            int start = 0;
            int textLength = text.length();
            for(j = 0; j < textLength;) {
                if(text.charAt(j) != separatorChar) {
                    pending = true;
                    j++;
                    continue;
                }
                // Consecutive separators produce empty parts: "a||b" gives ["a", "", "b"].
                vector.addElement(text.substring(start, j).trim());
                j++;
                start = j;
                pending = false;
            }

            // A trailing separator adds no empty part: "a| b|" gives ["a", "b"]. A leading one
            // does: "|a" gives ["", "a"].
            if(pending)
                vector.addElement(text.substring(start, j).trim());
            parts = new String[vector.size()];
            vector.copyInto(parts);
            return parts;
        }
    }
    
    /**
     *  Surrounds slashes, backslashes and brackets with spaces.
     */
    public static String padSlashes(String s) {
        // Adds a space before '/', '(' or '\' and after '/', ')' or '\' unless a space is already
        // there, which gives wrapText places to break. Example: "AB/C" becomes "AB / C".
        StringBuffer sb = new StringBuffer();
        int count = s.length();
        for (int i=0; i<count; i++) {
            String prefix = prefixSpaceAt(s, i);
            sb.append(prefix);
            sb.append(s.charAt(i));
            String suffix = suffixSpaceAt(s, i);            
            sb.append(suffix);
        }
        return sb.toString();
    }
    
    private static String prefixSpaceAt(String s, int i) {
        char[] chars = { '/', '(', '\\' };
        boolean hit = false;
        int count = chars.length;
        for (int j=0; j<count; j++) {
            char ch = chars[j];
            if (s.charAt(i)==ch) {
                // Requires i > 1, so a character at index 0 or 1 never gets a leading space: "A/B"
                // gets none before the slash.
                if ((i>1) && (s.charAt(i-1)!=' '))
                    hit = true;
            }
        }
        if (hit) {
            return " ";
        }
        return "";
    }
    
    private static String suffixSpaceAt(String s, int i) {
        char[] chars = { '/', ')', '\\' };
        boolean hit = false;
        int count = chars.length;
        for (int j=0; j<count; j++) {
            char ch = chars[j];
            if (s.charAt(i)==ch) {
                // A trailing space is added only when a further character follows that is not a
                // space, so the end of the string is left alone.
                if (((i+1)<s.length()) && (s.charAt(i+1)!=' '))
                    hit = true;
            }
        }
        if (hit) {
            return " ";
        }
        return "";
    }
   
	/**
	 * Breaks text into lines whose pixel width in the given font stays below maxWidth, breaking at
	 * spaces or, when the text has none, at dashes.
	 */
	public static String[] wrapText(String text, Font font, int maxWidth) {

		// A non-positive width gives an empty array before the font is checked.
		if (maxWidth <= 0) {
			return new String[] {};
		}

		// throw NullPointerException if font is null
		if (font == null) {
			throw new NullPointerException("A font is needed");
		}

		// Padding runs before splitting, so slashes and brackets become break points for the space
		// split.
		text = padSlashes(text);

		Vector lines = new Vector();
		char separator = ' ';
		// split using whitespace
		String[] tokens = split(text, separator);
		// if there is no whitespace, try splitting at dashes
		if (tokens.length == 1) {
			// Dashes are used only when there is no space at all; when that is chosen, the dashes
			// dropped by split are put back only between tokens on the same line.
			tokens = split(text, '-');
			if (tokens.length > 1) {
				separator = '-';
			}
		}

		StringBuffer sb = new StringBuffer();

		int length = tokens.length;
		// A single token is returned as one line even if it is wider than maxWidth.
		if (length == 1) {
			return tokens;
		}
		// A first token that does not fit becomes a line of its own and the buffer starts empty.
		if (font.stringWidth(tokens[0]) < maxWidth) {
			sb.append(tokens[0]);
		} else {
			lines.addElement(tokens[0]);
		}

		for (int i = 1; i < length; i++) {
			// The width test always includes a separator, even when the buffer is empty, so tokens
			// are placed with one separator's width to spare.
			if (font.stringWidth(sb.toString() + separator + tokens[i]) < maxWidth) {

				if (!sb.toString().equals("")) {
					sb.append(separator);
				}

				sb.append(tokens[i]);

				// The buffer is flushed here only when the last token joins it; the other branches
				// leave no pending text after the last token.
				if (i == tokens.length - 1) {
					lines.addElement(sb.toString());
				}
			} else if (font.stringWidth(separator + tokens[i]) < maxWidth) {
				// The current line is closed and i is stepped back so the same token is tried
				// again on a fresh line. Example: with "one two" fitting but "one two three" not,
				// the result is ["one two", "three"].
				lines.addElement(sb.toString());
				sb = new StringBuffer();
				i--;
			} else {
				// A token too wide even alone closes the current line and becomes a line of its
				// own, overflowing the width.
				lines.addElement(sb.toString());
				sb = new StringBuffer();
				lines.addElement(tokens[i]);
			}
		}

		// Lines are returned in the order they were added.
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
    

	/**
	 * Parses a duration string with hour, minute and second parts after 'T'.
	 * 
	 * @param s
	 *            Duration string
	 * @return milliseconds
	 */
	public static long parseDuration(String s) {

		// A null duration counts as zero milliseconds.
		if (s == null) {
			return 0;
		}

		// Reads only what follows the first 'T'; without a 'T', indexOf gives −1 and the whole
		// string is used.
		int indexStartOfDurationData = s.indexOf("T") + 1;
		String workString = s.substring(indexStartOfDurationData);
		String hours, minutes, seconds;
		int hoursValue, minutesValue, secondsValue;
		hoursValue = minutesValue = secondsValue = 0;

		// "NNH"
		if (workString.indexOf('H') >= 0) {
			// Each number sits between the previous unit letter, or the start, and its own letter.
			// Example: "PT1H2M3S" gives work string "1H2M3S", so hours "1", minutes "2", seconds
			// "3".
			hours = workString.substring(0, workString.indexOf('H'));
			hoursValue = Integer.parseInt(hours);
		}

		// "NNM"
		if (workString.indexOf('M') >= 0) {
			// With no 'H', indexOf('H') + 1 is 0, so minutes are read from the start of the work
			// string.
			minutes = workString.substring(workString.indexOf('H') + 1,
					workString.indexOf('M'));
			minutesValue = Integer.parseInt(minutes);
		}

		// "NNS", after the minutes, or after the hours when there are none
		if (workString.indexOf('S') >= 0) {
			// Seconds start after whichever of 'H' or 'M' comes last; with neither present, the
			// start is 0.
			seconds = workString.substring(Math.max(workString.indexOf('H'), workString.indexOf('M')) + 1,
					workString.indexOf('S'));
			secondsValue = Integer.parseInt(seconds);
		}

		// The sum is formed in int arithmetic before widening to long, so it is exact only up to
		// Integer.MAX_VALUE ms, about 596 hours. Example: 1H2M3S gives (3 + 120 + 3600)·1000 =
		// 3,723,000.
		return (secondsValue + minutesValue * 60 + hoursValue * 60 * 60) * 1000;
	}
	
	public static Date parseDateTime(String str) {
		if (str!=null) {
			// Accepts only the form date 'T' time with three '-' parts and three ':' parts; any
			// other shape returns null, while non-numeric parts throw NumberFormatException.
			String[] dateTime = split(str, 'T');
			if (dateTime.length==2) {
				String datePart = dateTime[0];
				String timePart = dateTime[1];
				String[] dateParts = split(datePart, '-');
				String[] timeParts = split(timePart, ':');
				if ((dateParts.length==3) && (timeParts.length==3)) {
					Calendar cal = Calendar.getInstance();
        			cal.set(Calendar.YEAR, Integer.parseInt(dateParts[0]));
        			// Calendar months are zero-based, so the month number from the text is reduced
        			// by one.
        			cal.set(Calendar.MONTH, Integer.parseInt(dateParts[1])-1);
        			cal.set(Calendar.DATE, Integer.parseInt(dateParts[2]));
        			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeParts[0]));
        			cal.set(Calendar.MINUTE, Integer.parseInt(timeParts[1]));
        			// Seconds must be a plain integer; a fractional or zone-suffixed value fails
        			// in parseInt.
        			cal.set(Calendar.SECOND, Integer.parseInt(timeParts[2]));
        			// The date is built in the default time zone; milliseconds are not set and
        			// keep the value from Calendar.getInstance.
        			return cal.getTime();
				}
			}			
		}
		// Null input and any text not split into exactly one date part and one time part both give
		// null.
		return null;
	}
    
	public static boolean isTrueFlag(String value) {
		// Only the exact string "1" counts as true; null, "true" or " 1" all give false.
		if (value != null && value.equals("1")) {
			return true;
		}
		return false;
	}

}
