package com.nokia.transit.parser;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.model.Itinerary;
import com.nokia.transit.model.Journey;
import com.nokia.transit.model.NameValue;
import com.nokia.transit.model.Place;
import com.nokia.transit.model.Schedule;
import com.nokia.transit.model.Segment;
import com.nokia.transit.model.Service;
import com.nokia.transit.model.Stage;
import com.nokia.transit.model.Station;
import com.nokia.transit.model.TimeRange;
import com.nokia.transit.model.Timetable;
import com.nokia.transit.model.Visit;

/**
 * Static class.
 */
public final class ConnectionParser {

    /**
     * Read cursor into the string given to the parse methods, shared by all of them.
     * parseConnection sets it to 0 when it starts and again on a normal return, so parses must not
     * overlap and the input must begin with the connection tag.
     */
    private static int position = 0;
    /**
     * Each tag constant is an opening tag without its '>'. The closing form is two characters
     * longer, for example "<Stop" is 5 characters and "</Stop>" is 7.
     */
    private static String connectionTag = "<Connection"; //NOI18N
    private static String depTag = "<Dep"; //NOI18N
    private static String addrTag = "<Addr"; //NOI18N
    private static String lineTag = "<Line"; //NOI18N
    private static String atTag = "<At"; //NOI18N
    private static String rtTag = "<RT"; //NOI18N
    private static String stnTag = "<Stn"; //NOI18N
    private static String arrTag = "<Arr"; //NOI18N
    private static String sectionsTag = "<Sections"; //NOI18N
    private static String secTag = "<Sec"; //NOI18N
    private static String journeyTag = "<Journey"; //NOI18N
    private static String walkTag = "<Walk"; //NOI18N
    private static String stopTag = "<Stop"; //NOI18N

    /**
     * Parse a XML string containing a transit connection.
     * @param xml the xml data.
     * @return a newly created connection record.
     */
    public static Itinerary parseConnection(String xml) {
        // Only compact XML is read: no whitespace between tags or before '>', and a single space
        // before each attribute. Attributes must come in the order they are read here; a missing
        // one is skipped, and one out of order is not found.
        position = 0;
        skipTag(connectionTag);
        Itinerary itinerary = new Itinerary();
        // The itinerary's uncertainty acts as a flag: it stays 0 unless some section has a positive
        // uncertainty.
        itinerary.setUncertainty(0);
        itinerary.setTitle(extractAttribute(xml.substring(position), "id")); //NOI18N
        // A missing transfers attribute gives rank 0; non-numeric text throws
        // NumberFormatException.
        itinerary.setTransferCount(parseIntOrZero(extractAttribute(xml.substring(position), "transfers"))); //NOI18N
        itinerary.setDuration(TransitService.parseDuration(extractAttribute(xml.substring(position), "duration"))); //NOI18N
        itinerary.setNote(extractAttribute(xml.substring(position), "originTitle")); //NOI18N
        itinerary.setSummary(extractAttribute(xml.substring(position), "destinationTitle")); //NOI18N
        // Steps over the '>' that ends the start tag. After it, the optional children are
        // recognised only in the order Dep, Arr, Sections.
        advance();
        
        // read departure
        if (xml.substring(position).regionMatches(false, 0, depTag, 0, depTag.length())) {
            itinerary.setSegment(parseDeparture(xml));
        }

        // read arrival
        if (xml.substring(position).regionMatches(false, 0, arrTag, 0, arrTag.length())) {
            itinerary.setJourney(parseArrival(xml));
        }

        // read sections
        if (xml.substring(position).regionMatches(false, 0, sectionsTag, 0, sectionsTag.length())) {
            skipTag(sectionsTag);
            // The loop below compares the next 11 characters ("<Sections" is 9, plus 2) against
            // the closing tag.
            advance();

            // read all sections
            while (!(xml.substring(position, position + sectionsTag.length() + 2).equals("</Sections>"))) { //NOI18N
                // read one section
                if (xml.substring(position).regionMatches(false, 0, secTag, 0, secTag.length())) {
                    // Only <Sec children are consumed, so Sections must hold nothing else before
                    // its closing tag.
                    skipTag(secTag);
                    Stage stage = new Stage();
                    // A missing uncertainty attribute gives 0.
                    stage.setUncertainty(parseIntOrZero(extractAttribute(xml.substring(position), "uncertainty"))); //NOI18N
                    if (stage.getUncertainty() > 0) {
                        // Once set to 1 it stays 1 for the rest of the connection.
                        itinerary.setUncertainty(1);
                    }
                    advance();

                    // read departure
                    if (xml.substring(position).regionMatches(false, 0, depTag, 0, depTag.length())) {
                        // Section children are optional and recognised only in the order Dep,
                        // Journey, Walk, Arr.
                        stage.setSegment(parseDeparture(xml));
                    }

                    // read journey
                    if (xml.substring(position).regionMatches(false, 0, journeyTag, 0, journeyTag.length())) {
                        skipTag(journeyTag);
                        Timetable timetable = new Timetable();
                        advance();

                        // read all stops
                        while (!(xml.substring(position, position + journeyTag.length() + 2).equals("</Journey>"))) { //NOI18N
                            // read one stop
                            if (xml.substring(position).regionMatches(false, 0, stopTag, 0, stopTag.length())) {
                                // Only <Stop children are consumed inside Journey.
                                skipTag(stopTag);
                                Visit visit = new Visit();
                                visit.setArrival(TransitService.parseDateTime(extractAttribute(xml.substring(position), "arr"))); //NOI18N
                                visit.setDeparture(TransitService.parseDateTime(extractAttribute(xml.substring(position), "dep"))); //NOI18N
                                advance();

                                // read station
                                if (xml.substring(position).regionMatches(false, 0, stnTag, 0, stnTag.length())) {
                                    visit.setPlace(parseStation(xml));
                                }
                                skipClosingTag(stopTag);
                                // Visits are added in document order.
                                timetable.addVisit(visit);
                            } else {
                                throw new IllegalArgumentException("no stop at " + position);
                            }
                        }
                        skipClosingTag(journeyTag);
                        stage.setTimetable(timetable);
                    }

                    // read walk
                    if (xml.substring(position).regionMatches(false, 0, walkTag, 0, walkTag.length())) {
                        skipTag(walkTag);
                        TimeRange timeRange = new TimeRange();
                        // The distance attribute is required: Long.parseLong throws
                        // NumberFormatException when it is missing or not an integer.
                        timeRange.setStart(Long.parseLong(extractAttribute(xml.substring(position), "distance"))); //NOI18N
                        timeRange.setEnd(TransitService.parseDuration(extractAttribute(xml.substring(position), "duration"))); //NOI18N
                        advance();
                        // Walk has no children; its end tag must follow the start tag directly.
                        skipClosingTag(walkTag);
                        stage.setTimeRange(timeRange);
                    }

                    // read arrival
                    if (xml.substring(position).regionMatches(false, 0, arrTag, 0, arrTag.length())) {
                        stage.setJourney(parseArrival(xml));
                    }
                    skipClosingTag(secTag);
                    itinerary.addStage(stage);
                } else {
                    // Anything else, whitespace too, cannot be read; failing ends the loop.
                    throw new IllegalArgumentException("no section at " + position);
                }
            }
            skipClosingTag(sectionsTag);
        }

        skipClosingTag(connectionTag);
        position = 0;
        return itinerary;
    }

    /**
     * Parse departure information.
     * @param xml the xml data.
     * @return a created segment record.
     */
    private static Segment parseDeparture(String xml) {
        // Children are optional and recognised only in the order Addr, Line, RT, Stn.
        skipTag(depTag);
        Segment segment = new Segment();
        segment.setPlatform(extractAttribute(xml.substring(position), "platform")); //NOI18N
        segment.setDate(TransitService.parseDateTime(extractAttribute(xml.substring(position), "time"))); //NOI18N
        advance();

        // read address
        if (xml.substring(position).regionMatches(false, 0, addrTag, 0, addrTag.length())) {
            segment.setStation(parseAddress(xml));
        }

        // read line information
        if (xml.substring(position).regionMatches(false, 0, lineTag, 0, lineTag.length())) {
            skipTag(lineTag);
            Service service = new Service();
            service.setName(extractAttribute(xml.substring(position), "name")); //NOI18N
            // A missing code gives number 0; non-numeric text throws NumberFormatException.
            service.setMode(parseIntOrZero(extractAttribute(xml.substring(position), "code"))); //NOI18N
            service.setDirection(extractAttribute(xml.substring(position), "dir")); //NOI18N
            advance();

            // read all records
            while (!(xml.substring(position, position + lineTag.length() + 2).equals("</Line>"))) { //NOI18N
                // read one record
                if (xml.substring(position).regionMatches(false, 0, atTag, 0, atTag.length())) {
                    // Only <At children are consumed inside Line. Each has an id attribute and
                    // text content.
                    skipTag(atTag);
                    NameValue nameValue = new NameValue();
                    nameValue.setName(extractAttribute(xml.substring(position), "id")); //NOI18N
                    advance();
                    // Text runs to the next '<', and its entity references are decoded. For
                    // example, for "a&amp;b</At>" the value is "a&b".
                    String value = xml.substring(position, position + xml.substring(position).indexOf("<"));
                    nameValue.setValue(xmlUnescape(value));
                    // Moves the cursor onto the "</At>" that skipClosingTag then passes.
                    position += value.length();
                    skipClosingTag(atTag);
                    service.addAttribute(nameValue);
                } else {
                    throw new IllegalArgumentException("no attribute at " + position);
                }
            }
            skipClosingTag(lineTag);
            segment.setService(service);
        }

        // read schedule
        if (xml.substring(position).regionMatches(false, 0, rtTag, 0, rtTag.length())) {
            segment.setSchedule(parseStopTime(xml));
        }

        // read station
        if (xml.substring(position).regionMatches(false, 0, stnTag, 0, stnTag.length())) {
            segment.setPlace(parseStation(xml));
        }
        skipClosingTag(depTag);
        return segment;
    }

    /**
     * Parse an address.
     * @param xml the XML data.
     * @return a newly created station record.
     */
    private static Station parseAddress(String xml) {
        // Attributes are read in alphabetical order of their names, and the input must follow it.
        // x and y must be present, because Double.parseDouble throws on null.
        skipTag(addrTag);
        Station station = new Station();
        station.setName(extractAttribute(xml.substring(position), "ccode")); //NOI18N
        station.setShortName(extractAttribute(xml.substring(position), "city")); //NOI18N
        station.setCity(extractAttribute(xml.substring(position), "country")); //NOI18N
        station.setStreet(extractAttribute(xml.substring(position), "district")); //NOI18N
        station.setPostcode(extractAttribute(xml.substring(position), "name")); //NOI18N
        station.setCountry(extractAttribute(xml.substring(position), "number")); //NOI18N
        station.setPhone(extractAttribute(xml.substring(position), "postal")); //NOI18N
        station.setEmail(extractAttribute(xml.substring(position), "state")); //NOI18N
        station.setWebsite(extractAttribute(xml.substring(position), "street")); //NOI18N
        station.setLongitude(Double.parseDouble(extractAttribute(xml.substring(position), "x"))); //NOI18N
        station.setLatitude(Double.parseDouble(extractAttribute(xml.substring(position), "y"))); //NOI18N
        advance();
        skipClosingTag(addrTag);
        return station;
    }

    /**
     * Parse real-time information.
     * @param xml the XML data.
     * @return a newly created schedule record.
     */
    private static Schedule parseStopTime(String xml) {
        // RT has no children. arr, dep, platform and status are read in that order.
        skipTag(rtTag);
        Schedule schedule = new Schedule();
        schedule.setArrival(TransitService.parseDateTime(extractAttribute(xml.substring(position), "arr"))); //NOI18N
        schedule.setDeparture(TransitService.parseDateTime(extractAttribute(xml.substring(position), "dep"))); //NOI18N
        schedule.setPlatform(extractAttribute(xml.substring(position), "platform")); //NOI18N
        schedule.setStatus(extractAttribute(xml.substring(position), "status")); //NOI18N
        advance();
        skipClosingTag(rtTag);
        return schedule;
    }

    /**
     * Parse a station.
     * @param xml the xml data.
     * @return a newly created station.
     */
    private static Place parseStation(String xml) {
        // Attributes are read in alphabetical order of their names. x and y must be present, and
        // distance, when given, must be an integer.
        skipTag(stnTag);
        Place place = new Place();
        place.setBlindGuide(TransitService.isTrueFlag(extractAttribute(xml.substring(position), "blindguide"))); //NOI18N
        place.setCountryCode(extractAttribute(xml.substring(position), "ccode")); //NOI18N
        place.setCity(extractAttribute(xml.substring(position), "city")); //NOI18N
        place.setCountry(extractAttribute(xml.substring(position), "country")); //NOI18N
        place.setDistance(parseIntOrZero(extractAttribute(xml.substring(position), "distance"))); //NOI18N
        place.setDistrict(extractAttribute(xml.substring(position), "district")); //NOI18N
        place.setDuration(TransitService.parseDuration(extractAttribute(xml.substring(position), "duration"))); //NOI18N
        place.setElevator(TransitService.isTrueFlag(extractAttribute(xml.substring(position), "elevator"))); //NOI18N
        place.setEscalator(TransitService.isTrueFlag(extractAttribute(xml.substring(position), "escalator"))); //NOI18N
        place.setCode(extractAttribute(xml.substring(position), "id")); //NOI18N
        place.setName(extractAttribute(xml.substring(position), "name")); //NOI18N
        place.setNumber(extractAttribute(xml.substring(position), "number")); //NOI18N
        place.setPostal(extractAttribute(xml.substring(position), "postal")); //NOI18N
        place.setState(extractAttribute(xml.substring(position), "state")); //NOI18N
        place.setStreet(extractAttribute(xml.substring(position), "street")); //NOI18N
        place.setLongitude(Double.parseDouble(extractAttribute(xml.substring(position), "x"))); //NOI18N
        place.setLatitude(Double.parseDouble(extractAttribute(xml.substring(position), "y"))); //NOI18N
        advance();
        skipClosingTag(stnTag);
        return place;
    }

    /**
     * Parse arrival information.
     * @param xml the xml data.
     * @return a created journey record.
     */
    private static Journey parseArrival(String xml) {
        // Children are optional and recognised only in the order Addr, RT, Stn.
        skipTag(arrTag);
        Journey journey = new Journey();
        journey.setPlatform(extractAttribute(xml.substring(position), "platform")); //NOI18N
        journey.setDate(TransitService.parseDateTime(extractAttribute(xml.substring(position), "time"))); //NOI18N
        advance();

        // read address
        if (xml.substring(position).regionMatches(false, 0, addrTag, 0, addrTag.length())) {
            journey.setStation(parseAddress(xml));
        }

        // read schedule
        if (xml.substring(position).regionMatches(false, 0, rtTag, 0, rtTag.length())) {
            journey.setSchedule(parseStopTime(xml));
        }
        // read station
        if (xml.substring(position).regionMatches(false, 0, stnTag, 0, stnTag.length())) {
            journey.setPlace(parseStation(xml));
        }

        skipClosingTag(arrTag);
        return journey;
    }
    /**
     * Parses an integer value.
     *
     * @param value the text to parse, may be null.
     * @return the parsed value or 0 if value is null.
     */
    private static int parseIntOrZero(String value) {
        // Only null maps to 0; any non-numeric text throws NumberFormatException.
        if (value != null) {
            return (Integer.parseInt(value));
        } else {
            return (0);
        }
    }

    /**
     * Extracts the attribute value from the given string.
     *
     * @param fragment The source string to read.
     * @param attribute name of the attribute to search for.
     * @return the attribute value or null if not found.
     */
    private static String extractAttribute(String fragment, String attribute) {
        String value = null;
        // Matches the name one character into the fragment, after the separating space, as a
        // case-sensitive prefix. Without a match, null is returned and the cursor does not move.
        if ((attribute != null) && fragment.regionMatches(false, 1, attribute, 0, attribute.length())) {
            int start = fragment.indexOf("\"") + 1; //NOI18N
            value = fragment.substring(start, fragment.indexOf("\"", start)); //NOI18N
            // Leaves the cursor just past the closing quote. For example, for ' id="R1" ...' start
            // is 5, the value is R1, and the cursor moves 5 + 2 + 1 = 8 characters.
            position += start + value.length() + 1;
            value = xmlUnescape(value);
        }
        return value;
    }

    /**
     * Decodes the entity references that TransitService.connectionToXml writes: &amp;, &quot;,
     * &lt; and &gt;. Any other '&' is kept as it is.
     */
    private static String xmlUnescape(String text) {
        String[] entities = {"&amp;", "&quot;", "&lt;", "&gt;"};
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            int k = entities.length - 1;
            while (k >= 0 && !text.startsWith(entities[k], i)) {
                k--;
            }
            if (k < 0) {
                buf.append(text.charAt(i));
            } else {
                buf.append("&\"<>".charAt(k));
                i += entities[k].length() - 1;
            }
        }
        return buf.toString();
    }

    /**
     * Skip current tag.
     */
    private static void skipTag(String tag) {
        // Moves past the tag name only; attributes and '>' are consumed separately.
        position += tag.length();
    }

    /**
     * Skip a closing tag.
     */
    private static void skipClosingTag(String tag) {
        // Adds 2 for the '/' and '>' of the closing form.
        position += tag.length() + 2;
    }

    /**
     * Consumes exactly one character, the '>' of a start tag.
     */
    private static void advance() {
        position++;
    }
}
