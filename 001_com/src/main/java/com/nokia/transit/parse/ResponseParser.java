/*
 * Turns parsed kXML element trees from a transit service response into model objects such as
 * Itinerary, Segment, Journey, Place, Route and RecordSet. parseTrip does most of the work: it
 * reads a trip element's attributes and then walks its Dep, Arr and Sections children. For each
 * section child it builds a Stage from its Dep, Journey, Walk, Arr and Graph children, and hands
 * the nested elements to parseDeparture, parseArrival and parseStop. parseDeparture and
 * parseArrival read Addr, RT and Stn children the same way, through parseAddress, parseRealtime
 * and parseStop. Every attribute read goes through getAttribute, which returns null when the
 * attribute is absent and passes any present value through decodeUtf8. All methods are static and
 * the two static fields are never assigned here, so calls can be made in any order.
 */
package com.nokia.transit.parse;

import com.nokia.maps.service.GeoPoint;
import com.nokia.maps.service.TransitService;
import com.nokia.transit.logging.AsyncLogger;
import com.nokia.transit.model.Journey;
import com.nokia.transit.model.Itinerary;
import com.nokia.transit.model.NameValue;
import com.nokia.transit.model.Place;
import com.nokia.transit.model.Record;
import com.nokia.transit.model.RecordSet;
import com.nokia.transit.model.Route;
import com.nokia.transit.model.Schedule;
import com.nokia.transit.model.Segment;
import com.nokia.transit.model.Service;
import com.nokia.transit.model.Stage;
import com.nokia.transit.model.Station;
import com.nokia.transit.model.TimeRange;
import com.nokia.transit.model.Timetable;
import com.nokia.transit.model.Visit;
import com.nokia.transit.model.Tag;

import org.kxml2.kdom.Element;

import java.io.UnsupportedEncodingException;
import java.util.Date;

public class ResponseParser
{
    /**
     * Charset name that decodeUtf8 passes to new String(bytes, encoding); a name the platform does
     * not know would send decodeUtf8 into its UnsupportedEncodingException branch.
     */
    private static String encoding = "UTF-8";
    /**
     * Placeholder text for an element with no child nodes, used as parseInfo's default text and as
     * the note of an operator attribute without text.
     */
    private static String emptyValue = "";

    /**
     * Only the "code" attribute reaches the returned Tag. The "level" attribute must be present
     * and non-empty: charAt(0) throws NullPointerException when getAttribute returns null and
     * StringIndexOutOfBoundsException on an empty string.
     */
    protected static Tag parseInfo(Element node)
    {
        Tag info = new Tag();

        info.setValue(getAttribute(node, "code"));

        // the level and the text are read but not stored
        char ch = getAttribute(node, "level").charAt(0);

        String text = emptyValue;

        // The child count check keeps getText(0) from being called on an element with no child
        // nodes.
        if (node.getChildCount() > 0)
        {
            text = node.getText(0);
        }

        return info;
    }

    /**
     * Children are matched case-insensitively and unknown names are ignored. A trip-level Dep or
     * Arr calls its setter each time it is seen, so a later one is set after an earlier one. Each
     * element child of Sections becomes one Stage, whatever its own name.
     */
    protected static Itinerary parseTrip(Element node)
    {
        Itinerary trip = new Itinerary();

        // Uncertainty starts at 0 and is raised to 1 below as soon as any stage has a positive one.
        // It is never lowered again.
        trip.setUncertainty(0);
        
        String title = getAttribute(node, "id");
        trip.setTitle(title);

        String note = getAttribute(node, "originTitle");
        trip.setNote(note);

        String summary = getAttribute(node, "destinationTitle");
        trip.setSummary(summary);

        String transfersText = getAttribute(node, "transfers");
        // An absent "transfers" attribute gives 0 through toInt; a non-numeric one throws
        // NumberFormatException out of parseTrip.
        int transfers = toInt(transfersText);
        trip.setTransferCount(transfers);

        String duration = getAttribute(node, "duration");
        long time = TransitService.parseDuration(duration);
        trip.setDuration(time);

        int nodeCount = node.getChildCount();

        // The instanceof check skips child nodes that are not elements, such as the whitespace
        // text between tags.
        for (int index = 0; index < nodeCount; index++)
        {
            Object item = node.getChild(index);

            if (item instanceof Element)
            {
                Element child = (Element)item;
                String name = child.getName();

                if (name.equalsIgnoreCase("Dep"))
                {
                    Segment departure = parseDeparture(child);
                    trip.setSegment(departure);
                } else
                {
                    if (name.equalsIgnoreCase("Arr"))
                    {
                        Journey arrival = parseArrival(child);
                        trip.setJourney(arrival);
                    } else
                    {
                        if (name.equalsIgnoreCase("Sections"))
                        {
                            // Every element child of Sections is turned into a Stage and added to
                            // the trip in document order, even when none of its own children are
                            // recognised.
                            int stepCount = child.getChildCount();

                            for (int step = 0; step < stepCount; step++)
                            {
                                Object substep = child.getChild(step);

                                if (substep instanceof Element)
                                {
                                    Element substepNode = (Element)substep;

                                    Stage stage = new Stage();

                                    // An absent "uncertainty" gives 0. A non-numeric value
                                    // throws and the whole trip is lost.
                                    String uncertaintyText = getAttribute(substepNode, "uncertainty");
                                    int uncertainty = toInt(uncertaintyText);
                                    stage.setUncertainty(uncertainty);

                                    // Inside a stage only Dep, Journey, Walk, Arr and Graph
                                    // children are handled, compared case-insensitively; any other
                                    // element child is passed over without error.
                                    int subNodeCount = substepNode.getChildCount();

                                    for (int subNode = 0; subNode < subNodeCount; subNode++)
                                    {
                                        Object subElem = substepNode.getChild(subNode);

                                        if (subElem instanceof Element)
                                        {
                                            Element subElement = (Element)subElem;

                                            String elementname = subElement.getName();

                                            if (elementname.equalsIgnoreCase("Dep"))
                                            {
                                                Segment departure = parseDeparture(subElement);

                                                stage.setSegment(departure);
                                            } else
                                            {
                                                if (elementname.equalsIgnoreCase("Journey"))
                                                {
                                                    // A Journey child becomes a Timetable with one Visit
                                                    // for each element child, in document order. Each
                                                    // visit's "arr" and "dep" attributes go through
                                                    // TransitService.parseDateTime.
                                                    Timetable timetable = new Timetable();

                                                    int arLen = subElement.getChildCount();

                                                    for (int arrayItem = 0; arrayItem < arLen; arrayItem++)
                                                    {
                                                        Object visitElem = subElement.getChild(arrayItem);

                                                        if (visitElem instanceof Element)
                                                        {
                                                            Element visitElement = (Element)visitElem;

                                                            Visit visit = new Visit();

                                                            String arrTime = getAttribute(visitElement, "arr");
                                                            Date arrivalDate = TransitService.parseDateTime(arrTime);
                                                            visit.setArrival(arrivalDate);

                                                            String depTime = getAttribute(visitElement, "dep");
                                                            Date departureDate = TransitService.parseDateTime(depTime);
                                                            visit.setDeparture(departureDate);

                                                            int visitNodes = visitElement.getChildCount();

                                                            // Only a Stn child sets the visit's place. When
                                                            // several Stn children appear, setPlace is called
                                                            // for each of them in turn.
                                                            for (int nodeIndex = 0; nodeIndex < visitNodes; nodeIndex++)
                                                            {
                                                                Object placeElem = visitElement.getChild(nodeIndex);

                                                                if (placeElem instanceof Element)
                                                                {
                                                                    Element placeElement = (Element)placeElem;

                                                                    String placeName = placeElement.getName();

                                                                    if (placeName.equalsIgnoreCase("Stn"))
                                                                    {
                                                                        Place place = parseStop(placeElement);
                                                                        visit.setPlace(place);
                                                                    }
                                                                }
                                                            }

                                                            // The visit is added even when it had no Stn child,
                                                            // so its place is then never set.
                                                            timetable.addVisit(visit);
                                                        }
                                                    }

                                                    stage.setTimetable(timetable);
                                                } else
                                                {
                                                    if (elementname.equalsIgnoreCase("Walk"))
                                                    {
                                                        // The Walk element must carry a numeric "distance":
                                                        // Long.parseLong throws NumberFormatException for a
                                                        // missing (null) or non-numeric value, and that ends
                                                        // the whole parseTrip call.
                                                        String distanceText = getAttribute(subElement, "distance");

                                                        long distance = Long.parseLong(distanceText);

                                                        String timeString = getAttribute(subElement, "duration");
                                                        long walkDuration = TransitService.parseDuration(timeString);

                                                        TimeRange walkTime = new TimeRange();
                                                        walkTime.setStart(distance);
                                                        walkTime.setEnd(walkDuration);

                                                        stage.setTimeRange(walkTime);
                                                    } else
                                                    {
                                                        if (elementname.equalsIgnoreCase("Arr"))
                                                        {
                                                            Journey arrival = parseArrival(subElement);
                                                            stage.setJourney(arrival);
                                                        } else
                                                        {
                                                            if (elementname.equalsIgnoreCase("Graph"))
                                                            {
                                                                // A Graph element with no child nodes adds no points
                                                                // to the stage.
                                                                if (subElement.getChildCount() > 0)
                                                                {
                                                                    // space separated "x,y" pairs
                                                                    String unparsed = subElement.getText(0);
                                                                    // For example, the text "13.4,52.5 13.5,52.6" gives
                                                                    // the fragments "13.4,52.5" and "13.5,52.6". The
                                                                    // first becomes GeoPoint(52.5, 13.4, 0).
                                                                    String fragment[] = TransitService.split(unparsed, ' ');

                                                                    int pointcount = fragment.length;

                                                                    for (int point = 0; point < pointcount; point++)
                                                                    {
                                                                        String pointStr = fragment[point];
                                                                        String xys[] = TransitService.split(pointStr, ',');

                                                                        // A fragment that does not split into exactly two
                                                                        // parts is skipped, for example "1,2,3". A part that
                                                                        // is not a number makes Double.parseDouble throw,
                                                                        // which ends the trip parse.
                                                                        if (xys.length == 2)
                                                                        {
                                                                            // The first number of a pair is longitude and the
                                                                            // second is latitude; GeoPoint takes latitude
                                                                            // first. Altitude is always 0.
                                                                            double lon = Double.parseDouble(xys[0]);

                                                                            double lat = Double.parseDouble(xys[1]);

                                                                            float alt = 0.0F;

                                                                            GeoPoint graphPoint = new GeoPoint(lat, lon, alt);

                                                                            stage.addItem(graphPoint);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // The stage is added before its uncertainty is checked, so the
                                    // trip's stage list and its uncertainty flag both reflect
                                    // every section child.
                                    trip.addStage(stage);

                                    // One stage with uncertainty > 0 is enough to leave the trip's
                                    // uncertainty at 1. For example, stages with 0, 2, 0 give
                                    // uncertainty 1.
                                    if (stage.getUncertainty() > 0)
                                    {
                                        trip.setUncertainty(1);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return trip;
    }

    /**
     * Builds a Journey from an Arr element. It handles Addr, RT and Stn children the same way
     * parseDeparture does, but it has no Line handling. An absent "platform" attribute is stored
     * as null.
     */
    private static Journey parseArrival(Element elem)
    {
        Journey entry = new Journey();

        String platform = getAttribute(elem, "platform");
        entry.setPlatform(platform);

        String timeString = getAttribute(elem, "time");
        Date time = TransitService.parseDateTime(timeString);
        entry.setDate(time);

        // Element children are matched case-insensitively. A repeated Addr, RT or Stn calls its
        // setter again, after the earlier one.
        int count = elem.getChildCount();

        for (int index = 0; index < count; index++)
        {
            Object node = elem.getChild(index);

            if (node instanceof Element)
            {
                Element child = (Element)node;
                String name = child.getName();

                if (name.equalsIgnoreCase("Addr"))
                {
                    Station station = parseAddress(child);
                    entry.setStation(station);
                } else
                {
                    if (name.equalsIgnoreCase("RT"))
                    {
                        Schedule schedule = parseRealtime(child);
                        entry.setSchedule(schedule);
                    } else
                    {
                        if (name.equalsIgnoreCase("Stn"))
                        {
                            Place place = parseStop(child);
                            entry.setPlace(place);
                        }
                    }
                }
            }
        }

        return entry;
    }

    /**
     * Builds a Segment from a Dep element. Its Addr, RT and Stn handling matches parseArrival, and
     * a Line child also becomes a Service with its mode, name, direction and At attributes.
     */
    protected static Segment parseDeparture(Element elem)
    {
        Segment entry = new Segment();

        String platform = getAttribute(elem, "platform");
        entry.setPlatform(platform);

        String timeString = getAttribute(elem, "time");
        Date time = TransitService.parseDateTime(timeString);
        entry.setDate(time);

        int length = elem.getChildCount();

        for (int index = 0; index < length; index++)
        {
            Object object = elem.getChild(index);

            if (object instanceof Element)
            {
                Element node = (Element)object;
                String name = node.getName();

                if (name.equalsIgnoreCase("Addr"))
                {
                    Station station = parseAddress(node);
                    entry.setStation(station);
                } else
                {
                    if (name.equalsIgnoreCase("RT"))
                    {
                        Schedule schedule = parseRealtime(node);
                        entry.setSchedule(schedule);
                    } else
                    {
                        if (name.equalsIgnoreCase("Stn"))
                        {
                            Place place = parseStop(node);
                            entry.setPlace(place);
                        } else
                        {
                            if (name.equalsIgnoreCase("Line"))
                            {
                                // The Line "code" attribute goes through toInt and is stored as
                                // the service mode. An absent code gives mode 0, and a non-numeric
                                // code throws NumberFormatException.
                                Service line = new Service();

                                String code = getAttribute(node, "code");
                                int mode = toInt(code);
                                line.setMode(mode);

                                String fullname = getAttribute(node, "name");
                                line.setName(fullname);

                                String direction = getAttribute(node, "dir");
                                line.setDirection(direction);

                                int attributeCount = node.getChildCount();

                                for (int attributeIndex = 0; attributeIndex < attributeCount; attributeIndex++)
                                {
                                    Object nodeItem = node.getChild(attributeIndex);

                                    if (nodeItem instanceof Element)
                                    {
                                        Element child = (Element)nodeItem;

                                        // Only At children that have a child node become NameValue
                                        // entries, with the "id" attribute as name and the first
                                        // child's text as value. An At without content is skipped,
                                        // and other names are ignored.
                                        boolean ok = isNamed(child, "At");

                                        if ((ok) && (child.getChildCount() > 0))
                                        {
                                            NameValue at = new NameValue();

                                            String id = getAttribute(child, "id");
                                            at.setName(id);

                                            String text = child.getText(0);
                                            at.setValue(text);

                                            line.addAttribute(at);
                                        }
                                    }
                                }

                                // The service is attached only after all of its At attributes have
                                // been collected.
                                entry.setService(line);
                            }
                        }
                    }
                }
            }
        }

        return entry;
    }

    /**
     * Builds a Place from a Stn element. The blindguide, elevator and escalator flags go through
     * TransitService.isTrueFlag, and "distance" goes through toInt, so an absent distance gives 0.
     */
    protected static Place parseStop(Element elem)
    {
        Place location = new Place();

        boolean blindGuide = TransitService.isTrueFlag(getAttribute(elem, "blindguide"));
        location.setBlindGuide(blindGuide);

        String countryCode = getAttribute(elem, "ccode");
        location.setCountryCode(countryCode);

        String city = getAttribute(elem, "city");
        location.setCity(city);

        String country = getAttribute(elem, "country");
        location.setCountry(country);

        String value = getAttribute(elem, "distance");
        int distance = toInt(value);
        location.setDistance(distance);

        String district = getAttribute(elem, "district");
        location.setDistrict(district);

        String timeString = getAttribute(elem, "duration");
        long duration = TransitService.parseDuration(timeString);
        location.setDuration(duration);

        // The elevator and escalator flags are read the same way as blindguide, each from its own
        // attribute, through TransitService.isTrueFlag.
        boolean elevator = TransitService.isTrueFlag(getAttribute(elem, "elevator"));
        location.setElevator(elevator);

        boolean escalator = TransitService.isTrueFlag(getAttribute(elem, "escalator"));
        location.setEscalator(escalator);

        String code = getAttribute(elem, "id");
        location.setCode(code);

        String name = getAttribute(elem, "name");
        location.setName(name);

        String number = getAttribute(elem, "number");
        location.setNumber(number);

        String postal = getAttribute(elem, "postal");
        location.setPostal(postal);

        String state = getAttribute(elem, "state");
        location.setState(state);

        String street = getAttribute(elem, "street");
        location.setStreet(street);

        String coord = "";

        // "x" is stored as longitude and "y" as latitude, the same order the Graph pairs use. Both
        // are required: Double.parseDouble throws NullPointerException when the attribute is
        // absent and NumberFormatException when it is not numeric. That failure also ends any
        // parseTrip, parseDeparture or parseArrival call that reached this Stn.
        coord = getAttribute(elem, "x");
        double longitude = Double.parseDouble(coord);
        location.setLongitude(longitude);

        coord = getAttribute(elem, "y");
        double latitude = Double.parseDouble(coord);
        location.setLatitude(latitude);

        return location;
    }

    /**
     * Builds a Route from a location element. Unlike parseStop, it keeps "y" and "x" as the raw
     * attribute strings. Each Op found under an Operators child becomes a Record added to the
     * route.
     */
    protected static Route parseLocation(Element elem)
    {
        Route route = new Route();

        String name = getAttribute(elem, "name");
        route.setName(name);

        String code = getAttribute(elem, "display_name");
        route.setCode(code);

        String startName = getAttribute(elem, "state");
        route.setStartName(startName);

        String endName = getAttribute(elem, "country");
        route.setEndName(endName);

        // read but not stored
        String unusedValue = getAttribute(elem, "distance");

        String latitude = getAttribute(elem, "y");
        route.setLatitude(latitude);

        String operator = getAttribute(elem, "x");
        // setLongitude receives the "x" value now. Reusing the local variable for operator records
        // below does not change what the route holds.
        route.setLongitude(operator);

        // Element children are checked case-insensitively for Cvg and Operators, and other names
        // are ignored. If several Operators children appear, their Op records are all appended in
        // document order.
        int numElements = elem.getChildCount();

        for (int index = 0; index < numElements; index++)
        {
            Object currentElem = elem.getChild(index);

            if (currentElem instanceof Element)
            {
                Element currentNode = (Element)currentElem;

                boolean matched = isNamed(currentNode, "Cvg");

                if (matched)
                {
                    String quality = getAttribute(currentNode, "quality");
                    float qualityValue = 0.0F;

                    if (quality != null)
                    {
                        // A "quality" value that Float.parseFloat rejects is swallowed here, so a
                        // malformed value does not stop the rest of the location from being
                        // parsed.
                        try
                        {
                            qualityValue = Float.parseFloat(quality);
                            int percentage = (int)(qualityValue * 100.0F);
                            unusedValue = new StringBuffer().append(Integer.toString(percentage)).append("%").toString();
                        } catch (NumberFormatException e)
                        {
                        }
                    }

                    // unusedValue is overwritten here and again below, and it is never passed to
                    // the route.
                    unusedValue = getAttribute(currentNode, "lines");

                    unusedValue = getAttribute(currentNode, "stops");
                } else
                {
                    matched = isNamed(currentNode, "Operators");

                    if (matched)
                    {
                        // Within Operators, each Op element gives one Record, with "name" as its
                        // code and "type" as its title. Non-Op children are skipped, and the
                        // records keep document order.
                        int opCount = currentNode.getChildCount();

                        for (int opIndex = 0; opIndex < opCount; opIndex++)
                        {
                            Object currentOpElem = currentNode.getChild(opIndex);

                            if (currentOpElem instanceof Element)
                            {
                                Element currentOp = (Element)currentOpElem;

                                matched = isNamed(currentOp, "Op");

                                if (matched)
                                {
                                    Record op = new Record();

                                    operator = getAttribute(currentOp, "name");
                                    op.setCode(operator);

                                    operator = getAttribute(currentOp, "type");
                                    op.setTitle(operator);

                                    route.addEntry(op);
                                }
                            }
                        }
                    }
                }
            }
        }

        return route;
    }

    /**
     * Returns null, not an empty set, when the element has no child nodes at all. When it has
     * children but none named Op (case-insensitive), it returns an empty RecordSet, so callers
     * must handle both results.
     */
    protected static RecordSet parseOperators(Element content)
    {
        if (content.getChildCount() == 0)
        {
            return null;
        }

        RecordSet operators = new RecordSet();

        int opCount = content.getChildCount();

        for (int index = 0; index < opCount; index++)
        {
            Object elem = content.getChild(index);

            if (elem instanceof Element)
            {
                Element op = (Element)elem;

                if (op.getName().equalsIgnoreCase("Op"))
                {
                    // Each Op element becomes one Record, with "name" as its code and "type" as
                    // its title. The Record is added even when the Op has no element children, in
                    // which case its kind and note are never set.
                    Record detail = new Record();

                    String name = getAttribute(op, "code");
                    name = getAttribute(op, "name");
                    detail.setCode(name);

                    name = getAttribute(op, "type");
                    detail.setTitle(name);

                    int attrCount = op.getChildCount();

                    // Each element child of an Op sets the kind from its "href" and the note from
                    // its text, one child after another. A later child's values are therefore set
                    // after an earlier one's.
                    for (int attrIndex = 0; attrIndex < attrCount; attrIndex++)
                    {
                        Object attrNode = op.getChild(attrIndex);

                        if (attrNode instanceof Element)
                        {
                            Element attr = (Element)attrNode;

                            name = getAttribute(attr, "href");
                            detail.setKind(name);

                            if (attr.getChildCount() > 0)
                            {
                                name = attr.getText(0);
                                // getText bypasses getAttribute, so the text is passed through
                                // decodeUtf8 here to get the same treatment as attribute values.
                                name = decodeUtf8(name);
                                detail.setNote(name);
                            } else
                            {
                                // A child without content sets the note to the empty string rather
                                // than leaving it unset.
                                detail.setNote(emptyValue);
                            }
                        }
                    }

                    operators.addRecord(detail);
                }
            }
        }

        return operators;
    }

    /**
     * Reads the "arr" and "dep" times and the "platform" and "status" texts.
     */
    private static Schedule parseRealtime(Element content)
    {
        Schedule schedule = new Schedule();

        // An absent attribute passes null on to parseDateTime and the setters. What that produces
        // depends on TransitService.
        String timeString = getAttribute(content, "arr");
        Date time = TransitService.parseDateTime(timeString);
        schedule.setArrival(time);

        timeString = getAttribute(content, "dep");
        time = TransitService.parseDateTime(timeString);
        schedule.setDeparture(time);

        String platform = getAttribute(content, "platform");
        schedule.setPlatform(platform);

        String currentStatus = getAttribute(content, "status");
        schedule.setStatus(currentStatus);

        return schedule;
    }

    /**
     * Builds a Station from an Addr element by copying nine text attributes into its fields. As in
     * parseStop, "x" and "y" are parsed as doubles for longitude and latitude and must be present
     * and numeric.
     */
    private static Station parseAddress(Element content)
    {
        Station location = new Station();

        String value = getAttribute(content, "ccode");
        location.setName(value);

        value = getAttribute(content, "city");
        location.setShortName(value);

        value = getAttribute(content, "country");
        location.setCity(value);

        value = getAttribute(content, "district");
        location.setStreet(value);

        value = getAttribute(content, "name");
        location.setPostcode(value);

        value = getAttribute(content, "number");
        location.setCountry(value);

        value = getAttribute(content, "postal");
        location.setPhone(value);

        value = getAttribute(content, "state");
        location.setEmail(value);

        value = getAttribute(content, "street");
        location.setWebsite(value);

        // A missing "x" or "y" makes Double.parseDouble throw NullPointerException, which ends the
        // enclosing parseDeparture or parseArrival call.
        value = getAttribute(content, "x");
        double coord = Double.parseDouble(value);
        location.setLongitude(coord);

        value = getAttribute(content, "y");
        coord = Double.parseDouble(value);
        location.setLatitude(coord);

        return location;
    }

    /**
     * Maps an absent attribute (null) to 0 and otherwise uses Integer.parseInt. For example, "12"
     * gives 12 and "-3" gives -3, while "", "abc" and values outside the int range throw
     * NumberFormatException to the caller.
     */
    private static int toInt(String s)
    {
        if (s != null)
        {
            return Integer.parseInt(s);
        }

        return 0;
    }

    /**
     * Returns null for a null key without reading the element. Otherwise it returns the attribute
     * value from getAttributeValue, which is null when the attribute is absent, after passing it
     * through decodeUtf8.
     */
    private static String getAttribute(Element elem, String key)
    {
        String value = null;

        if (key != null)
        {
            value = elem.getAttributeValue(null, key);
        }

        return decodeUtf8(value);
    }

    /**
     * Encodes the string with the platform default charset and decodes those bytes as UTF-8. Where
     * the default charset is UTF-8 the text comes back unchanged; where it is ISO-8859-1, the two
     * characters "Ã©" become the single character "é". Null comes back as null, and on
     * UnsupportedEncodingException a warning is logged and the input is returned unchanged.
     */
    private static String decodeUtf8(String value)
    {
        try
        {
            if (value == null)
            {
                return null;
            }

            return new String(value.getBytes(), encoding);
        } catch (UnsupportedEncodingException e)
        {
            AsyncLogger.logWarn(e.getMessage(), e);
        }

        return value;
    }

    /**
     * Compares element names case-insensitively, so "op", "Op" and "OP" all match "Op". An element
     * whose getName() returns null throws NullPointerException here.
     */
    protected static boolean isNamed(Element elem, String name)
    {
        return elem.getName().equalsIgnoreCase(name);
    }
}
