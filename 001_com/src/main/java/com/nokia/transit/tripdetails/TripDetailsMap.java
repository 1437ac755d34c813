/*
 * Shows one trip stage on a full-screen map, under a black header that names the transport mode or
 * gives the walking time and distance. The constructor picks the header icon and then chooses how
 * to draw the route. A stage with items gets a polyline or a single point. Otherwise it gets a
 * straight start-to-end line, or, for a walking stage, a route request whose answer arrives in
 * onRoutesReceived or onRequestFailed. Each path except the pending request adds start and end
 * pins at once; the request adds them when its answer arrives. routeModel holds the drawn line so
 * showNotify can recolor it, and the back command returns to the previous screen.
 */
package com.nokia.transit.tripdetails;

import com.nokia.map.LocationSink;
import com.nokia.map.ZoomableLocation;
import com.nokia.maps.service.GeoBounds;
import com.nokia.maps.service.GeoPoint;
import com.nokia.maps.service.TransitService;
import com.nokia.route.CoordinateList;
import com.nokia.route.RouteCalculator;
import com.nokia.route.RouteCalculatorFactory;
import com.nokia.route.RouteCallback;
import com.nokia.route.RouteOptions;
import com.nokia.route.CalculatedRoute;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.resources.StringResources;
import com.nokia.transit.license.Analytics;
import com.nokia.transit.license.DateTimeFormat;
import com.nokia.transit.license.Fonts;
import com.nokia.transit.license.ImageCache;
import com.nokia.transit.mapcontrols.LayersButton;
import com.nokia.transit.mapcontrols.PlaceLabel;
import com.nokia.transit.mapcontrols.PlaceLabelLayer;
import com.nokia.transit.mapcontrols.PositionButton;
import com.nokia.transit.model.Journey;
import com.nokia.transit.model.Segment;
import com.nokia.transit.model.Stage;
import com.nokia.transit.model.Transfer;
import com.nokia.transit.model.TransferList;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TripDetailsMap extends com.nokia.map.MapCanvas implements RouteCallback, CommandListener {

    /**
     * Package-visible so NetworkCheckThread can read its localized error text.
     */
    final StringResources strings;
    private final Stage stage;
    /**
     * Chosen once in the constructor; paint draws it and uses its width to place the header text.
     */
    private final Image modeIcon;

    private final Image fromPinNormal = ImageCache.getInstance().loadImage("/map/ico_frompin_normal.png");
    private final Image fromPinPressed = ImageCache.getInstance().loadImage("/map/ico_frompin_pressed.png");
    private final Image toPinNormal = ImageCache.getInstance().loadImage("/map/ico_topin_normal.png");
    private final Image toPinPressed = ImageCache.getInstance().loadImage("/map/ico_topin_pressed.png");

    private final Image fadeImage = ImageCache.getInstance().loadImage("/fade_normal.png");

    /**
     * Empty label; commandAction matches it by identity.
     */
    private final Command backCommand = new Command("", Command.BACK, 1);
    
    /**
     * Drawn route line; null until the constructor, buildRouteMap or onRoutesReceived builds it,
     * and showNotify checks for null before recoloring.
     */
    private ZoomableLocation routeModel;

    public TripDetailsMap(Stage stage) {
        super(TransitApp.getScreenManager().getDisplay());
        this.strings = TransitApp.getStrings();
        this.stage = stage;

        Image icon = null;

        // A non-null time range marks a walking stage; every other stage takes its icon from the
        // service mode, and a mode with no case falls back to the stop icon.
        if (this.stage.getTimeRange() != null) {
            // walking
            icon = ImageCache.getInstance().loadImage("/transportation/icon_walk_white.png");
        } else {
            switch (this.stage.getSegment().getService().getMode()) {
                case 0:
                case 1:
                case 2:
                    icon = ImageCache.getInstance().loadImage("/transportation/icon_intercitytrain_white.png");
                    break;
                case 3:
                    icon = ImageCache.getInstance().loadImage("/transportation/icon_regionaltrain_white.png");
                    break;
                case 4:
                    icon = ImageCache.getInstance().loadImage("/transportation/icon_urbantrain_white.png");
                    break;
                case 5:
                case 12:
                    icon = ImageCache.getInstance().loadImage("/transportation/icon_bus_white.png");
                    break;
                case 6:
                    icon = ImageCache.getInstance().loadImage("/transportation/icon_ferry_white.png");
                    break;
                case 7:
                    icon = ImageCache.getInstance().loadImage("/transportation/icon_metro_white.png");
                    break;
                case 8:
                    icon = ImageCache.getInstance().loadImage("/transportation/icon_tram_white.png");
                    break;
                case 9:
                    icon = ImageCache.getInstance().loadImage("/transportation/icon_taxi_white.png");
                    break;
                case 10:
                    icon = ImageCache.getInstance().loadImage("/transportation/icon_funicular_white.png");
                    break;
                case 11:
                    icon = ImageCache.getInstance().loadImage("/transportation/icon_cablecabin_white.png");
                    break;
                case 13:
                    icon = ImageCache.getInstance().loadImage("/transportation/icon_monorail_white.png");
                    break;
                default:
                    icon = ImageCache.getInstance().loadImage("/transportation/stop.png");
                    break;
            }
        }
        modeIcon = icon;

        setFullScreenMode(true);
        mapView.zoomAt(19.0, 0, 0);

        PositionButton posButton = new PositionButton(factory);
        mapView.addLayer(posButton);

        LayersButton layersButton = new LayersButton();
        mapView.addLayer(layersButton);

        addCommand(backCommand);
        setCommandListener(this);
        
        // Items are the stage's path points: two or more draw a polyline, exactly one gets both
        // pins on that point, and none falls back to the segment and journey locations.
        if (this.stage.getItemCount() > 0) {
            if (this.stage.getItemCount() > 1) {
                buildRouteMap();
            } else {
                // only one item, show that
                GeoPoint endPoint = this.stage.getItem(0);
                mapView.setCenter(endPoint);
                // Both pins sit on the same point and no route line is drawn.
                addEndpointMarkers(endPoint, endPoint);
            }
        } else {
            if (this.stage.getTimeRange() == null) {
                GeoPoint startPoint = startPoint();
                GeoPoint endPoint = endPoint();
                LocationSink sink = factory.createLocationSink();

                // With no path points, a transit stage gets a straight two-point line from the
                // segment location to the journey location.
                routeModel = factory.createLocationFromPath(new GeoPoint[] { startPoint, endPoint });
                routeModel.setColor(routeColor());
                sink.addLocation(routeModel);
                mapView.addMarker(sink);
                
                mapView.moveTo(routeModel.getPosition(), false);
                
                addEndpointMarkers(startPoint, endPoint);
            } else {
                // A walking stage without items requests a route with this screen as listener.
                // Line and markers are added later, in onRoutesReceived or onRequestFailed.
                RouteCalculator calculator = RouteCalculatorFactory.getInstance().createCalculator();
                CoordinateList coords = new CoordinateList();
                coords.addCoordinate(startPoint());
                coords.addCoordinate(endPoint());

                int[] modes = { 1 };
                RouteOptions options = new RouteOptions();
                options.setRouteType(0);
                options.setTransportModes(modes);
                // Because this screen is the callback, the constructor returns with routeModel
                // still null and no pins on the map.
                calculator.calculateRoute(coords, options, this);
            }
        }
        // Logged on every construction path, including the one that only starts a route request.
        Analytics.openMap("TripDetailsMap");
    }

    /**
     * Copies the stage items in order into one path, colors it with routeColor, centers the map on
     * the first item, then moves to the path's position. The pins use the segment and journey
     * locations, not the first and last items.
     */
    private void buildRouteMap() {
        //locations
        LocationSink sink = factory.createLocationSink();

        GeoPoint[] points = new GeoPoint[stage.getItemCount()];
        for (int i = 0, count = points.length; i < count; i++) {
            points[i] = stage.getItem(i);
        }

        routeModel = factory.createLocationFromPath(points);
        routeModel.setColor(routeColor());
        sink.addLocation(routeModel);
        mapView.addMarker(sink);
        mapView.setCenter(stage.getItem(0));
        mapView.moveTo(routeModel.getPosition(), false);

        drawEndpoints();
    }

    private void drawEndpoints() {
        GeoPoint startPoint = startPoint();
        GeoPoint endPoint = endPoint();

        addEndpointMarkers(startPoint, endPoint);
    }

    /**
     * Builds two place labels at the given points and adds them on a new layer, so each call adds
     * a new layer of its own. Each name comes from the station name, then the place name, then a
     * localized default. The end label also stores its name through setStartName.
     */
    private void addEndpointMarkers(GeoPoint startPoint, GeoPoint endPoint) {
        Transfer start = new Transfer();
        start.setLongitude(startPoint.getLongitude());
        start.setLatitude(startPoint.getLatitude());

        Segment segment = stage.getSegment();
        String startName;
        if (segment.getStation() != null && segment.getStation().getName() != null) {
            startName = segment.getStation().getName();
        } else if (segment.getPlace() != null && segment.getPlace().getName() != null) {
            startName = segment.getPlace().getName();
        } else {
            startName = TransitApp.getStrings().getString("S40_MAP_START");
        }
        start.setStartName(startName);

        Transfer end = new Transfer();
        end.setLongitude(endPoint.getLongitude());
        end.setLatitude(endPoint.getLatitude());

        Journey journey = stage.getJourney();
        String endName;
        if (journey.getStation() != null && journey.getStation().getName() != null) {
            endName = journey.getStation().getName();
        } else if (journey.getPlace() != null && journey.getPlace().getName() != null) {
            endName = journey.getPlace().getName();
        } else {
            endName = TransitApp.getStrings().getString("S40_MAP_DESTINATION");
        }
        end.setStartName(endName);

        PlaceLabel startLabel = new PlaceLabel(start);
        PlaceLabel endLabel = new PlaceLabel(end);

        startLabel.setIcon(fromPinNormal);
        startLabel.setSelectedIcon(fromPinPressed);

        endLabel.setIcon(toPinNormal);
        endLabel.setSelectedIcon(toPinPressed);
        //add start and end labels
        TransferList transfers = new TransferList();
        // The layer gets an empty transfer list; its labels come only from the two addLabel calls.
        PlaceLabelLayer layer = new PlaceLabelLayer(transfers);

        layer.addLabel(startLabel);
        layer.addLabel(endLabel);
        mapView.addLayer(layer);
    }

    /**
     * Prefers the segment's station coordinates and falls back to its place, so the place must be
     * non-null whenever the station is null; altitude is always 0.
     */
    private GeoPoint startPoint() {
        GeoPoint startPoint;
        Segment segment = stage.getSegment();
        if (segment.getStation() == null) {
            startPoint = new GeoPoint(segment.getPlace().getLatitude(), segment.getPlace().getLongitude(), 0.0F);
        } else {
            startPoint = new GeoPoint(segment.getStation().getLatitude(), segment.getStation().getLongitude(), 0.0F);
        }
        return startPoint;
    }

    /**
     * Same rule as startPoint, applied to the journey's station or place.
     */
    private GeoPoint endPoint() {
        GeoPoint endPoint;
        Journey journey = stage.getJourney();
        if (journey.getStation() == null) {
            endPoint = new GeoPoint(journey.getPlace().getLatitude(), journey.getPlace().getLongitude(), 0.0F);
        } else {
            endPoint = new GeoPoint(journey.getStation().getLatitude(), journey.getStation().getLongitude(), 0.0F);
        }
        return endPoint;
    }


    public final void commandAction(Command command, Displayable displayable) {
        // Only the back command is handled; any other command is ignored.
        if (command == backCommand) {
            TransitApp.getScreenManager().goBack();
        }
    }

    /**
     * Draws the map, then overlays a fixed 240 by 45 header. Text starts 5 pixels right of the
     * mode icon: a 30-pixel-wide icon gives labelX 40 and textWidth 195.
     */
    protected final void paint(Graphics g) {

        super.paint(g);
        // draw header background
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 45);

        // draw mode icon
        g.drawImage(modeIcon, 5, 5, Graphics.TOP | Graphics.LEFT);
        int labelTopPadding = 2;
        int labelX = 5 + modeIcon.getWidth() + 5;
        g.setColor(0xacacac);
        g.setFont(Fonts.smallFont);

        if (stage.getTimeRange() != null) {
            int minutes;
            if (stage.getTimeRange() != null) {
                // Minutes come from the time range's end value.
                minutes = DateTimeFormat.toMinutes(stage.getTimeRange().getEnd());
            } else {
                int minutesStart = DateTimeFormat.toMinutes(stage.getSegment().getDate().getTime());
                int minutesEnd = DateTimeFormat.toMinutes(stage.getJourney().getDate().getTime());
                minutes = minutesEnd - minutesStart;
            }

            String walkText;
            // Values of 1 or less, including 0, are shown as 1 minute.
            if(minutes > 1) {
                walkText = strings.getFormattedString("S40_TRIPDETAILS_WALK_ABOUT_MINUTES", new String[] { String.valueOf(minutes) });
            } else {
                walkText = strings.getFormattedString("S40_TRIPDETAILS_WALK_ABOUT_MINUTES", new String[] { "1" });
            }
            g.drawString(walkText, labelX, labelTopPadding, Graphics.TOP | Graphics.LEFT);

            // The distance line is filled from the time range's start value and drawn one font
            // height below the minutes line.
            g.drawString(strings.getFormattedString("S40_TRIPDETAILS_WALK_DISTANCE",
                    new String[]{String.valueOf(stage.getTimeRange().getStart())}), labelX,
                    labelTopPadding + g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
        } else {
            // Rows are spaced at 80% of the font height, so a 20-pixel font gives 16-pixel rows.
            int rowHeight = (int)(g.getFont().getHeight() * 0.8);
            int textWidth = 240 - labelX - 5; // screen width - x coordinate - padding
            int rowY = labelTopPadding;

            // draw service name
            String serviceName = stage.getSegment().getService().getName();

            String headSign = stage.getSegment().getService().getDirection();

            // The service name is wrapped to the header width and drawn in a color brightened from
            // the stage index; lastLine keeps the final wrapped line for the fit test below.
            String[] lines = TransitService.wrapText(serviceName, g.getFont(), textWidth);
            String lastLine = null;

            g.setColor(TransitService.brightenStrong(stage.getIndex()));
            for(int i = 0, count = lines.length; i < count; i++) {
                lastLine = lines[i];
                g.drawString(lastLine, labelX, rowY, Graphics.TOP | Graphics.LEFT);
                rowY += rowHeight;
            }
            if (headSign != null) {
                // draw towards sign
                String towardsText = " " + strings.getString("S40_TRIPDETAILS_TOWARDS_NO_CONTENT") + " ";
                String headSignTxt;

                int textX = labelX;
                //check if direction would still fit on the end of service name
                int lastLineWidth = g.getFont().stringWidth(lastLine);
                // If " towards " fits after the last name line, the headsign continues on that
                // row: rowY steps back one row and textX moves past that line. Otherwise "towards
                // " starts the next row at labelX.
                if (lastLineWidth + g.getFont().stringWidth(towardsText) > textWidth) {
                    // put to the next line
                    headSignTxt = towardsText = strings.getString("S40_TRIPDETAILS_TOWARDS_NO_CONTENT") + " ";
                } else {
                    headSignTxt = lines[lines.length - 1] + towardsText;
                    rowY -= rowHeight;
                    textX += lastLineWidth;
                }

                g.setColor(0xacacac);
                // A row is drawn only while its full font height ends above the header bottom at
                // 45; later rows are dropped.
                int maxBottomY = 45;

                if (rowY + g.getFont().getHeight() < maxBottomY) {
                    g.drawString(towardsText, textX, rowY, Graphics.TOP | Graphics.LEFT);
                }

                g.setColor(TransitService.brightenStrong(stage.getIndex()));
                // The prefix and headsign are wrapped together, so the headsign breaks the same
                // way it appears after the prefix.
                String[] destinations = TransitService.wrapText(headSignTxt + headSign, g.getFont(), textWidth);

                // When the first wrapped line holds more than the prefix, the part past the prefix
                // is drawn right after it and later lines start at labelX. Otherwise the headsign
                // begins on the second wrapped line, one row further down each time.
                if (!destinations[0].equals(headSignTxt.trim())) {
                    textX = labelX + g.getFont().stringWidth(headSignTxt);
                    for (int i = 0, count = destinations.length; i < count; i++) {
                        String destination = destinations[i];
                        if (i == 0) {
                            destination = destinations[0].substring(headSignTxt.length() - 1);
                        }
                        if (rowY + g.getFont().getHeight() < maxBottomY) {
                            g.drawString(destination, textX, rowY, Graphics.TOP | Graphics.LEFT);
                        } else {
                            break;
                        }
                        textX = labelX;
                        rowY += rowHeight;
                    }
                } else {
                    for (int i = 1, count = destinations.length; i < count; i++) {
                        rowY += rowHeight;
                        String destination = destinations[i];
                        if (rowY + g.getFont().getHeight() < maxBottomY) {
                            g.drawString(destination, labelX, rowY, Graphics.TOP | Graphics.LEFT);
                        } else {
                            break;
                        }
                    }
                }
            }
        }
        // The fade image is right-aligned, with its bottom edge on the header bottom.
        g.drawImage(fadeImage, 240 - fadeImage.getWidth(), 45, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Builds an ARGB value by ORing the stage index into the low bits. A walking stage uses index
     * 0 with alpha 0xaa, giving 0xaa000000; a transit stage with index 3 gives 0xff000003; index
     * -1 gives opaque black.
     */
    private int routeColor() {
        int color = 0xff000000;
        int index = stage.getIndex();
        if (stage.getTimeRange() != null) {
            index = 0;
        }
        if(index != -1) {
            if (stage.getTimeRange() != null) {
                color = 0xaa000000;
            }
            return color | index;
        } else {
            return color;
        }
    }

    /**
     * Uses only the first route: its shape becomes the line and its first and last shape points
     * become the pins, so the routes array and the shape must both be non-empty.
     */
    public final void onRoutesReceived(CalculatedRoute[] routes) {
        GeoPoint[] routePoints = routes[0].getShape();
        routeModel = factory.createLocationFromPath(routePoints);
        routeModel.setColor(routeColor());
        LocationSink sink = factory.createLocationSink();
        sink.addLocation(routeModel);
        mapView.addMarker(sink);
        mapView.moveTo(routes[0].getRouteLocation(), false);
        addEndpointMarkers(routePoints[0], routePoints[routePoints.length - 1]);
    }

    /**
     * Places the markers at the segment and journey locations, the same as drawEndpoints, and
     * fits the map to them: nothing else has moved it from where it starts.
     */
    public final void onRequestFailed() {
        mapView.moveTo(new GeoBounds(startPoint()).union(new GeoBounds(endPoint())), false);
        drawEndpoints();
    }

    /**
     * Each time the screen is shown, a new thread checks the network. An already drawn walking
     * line is made opaque on the satellite tile provider and given alpha 0xaa otherwise; transit
     * lines keep their routeColor value.
     */
    public final void showNotify() {
        new NetworkCheckThread(this).start();
        
        int routeColor = 0xaa000000;
        if(mapView.getTileProvider().getProviderName().equals("satellite.day")) {
            routeColor = 0xff000000;
        }
        
        if (stage.getTimeRange() != null && routeModel != null) {
            routeModel.setColor(routeColor);
        }
    }
}
