/*
 * Draws the itineraries of the last trip search as horizontal bars on a time axis, one 60 px row
 * per itinerary, and opens the details of a tapped row. The constructor finds the earliest
 * departure, the widest span and the pixel scale, then fills the axis labels and their timestamps;
 * timeToX, the content size methods and paint all depend on these. paint draws the header once
 * into its own image, redraws the scrollable body into an off-screen image placed at scrollX and
 * scrollY, and copies both to the screen. Drag gestures move the scroll offsets within the content
 * bounds, and taps open a TripDetailsScreen or RouteDetailScreen. While the canvas is shown, a
 * timer schedules a RepaintTask every 30 seconds.
 */
package com.nokia.transit.tripdetails;

import com.nokia.maps.service.TransitService;
import com.nokia.mid.ui.gestures.GestureEvent;
import com.nokia.mid.ui.gestures.GestureInteractiveZone;
import com.nokia.mid.ui.gestures.GestureListener;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.license.Analytics;
import com.nokia.transit.license.DateFormatter;
import com.nokia.transit.license.DateTimeFormat;
import com.nokia.transit.license.Fonts;
import com.nokia.transit.license.ImageCache;
import com.nokia.transit.license.MemoryCleaner;
import com.nokia.transit.license.TextUtil;
import com.nokia.transit.logging.AsyncLogger;
import com.nokia.transit.model.Itinerary;
import com.nokia.transit.model.Route;
import com.nokia.transit.model.Service;
import com.nokia.transit.model.Stage;
import com.nokia.transit.model2.RouteRequest;
import com.nokia.transit.resources.StringResources;
import com.nokia.transit.tripdetails.alerts.ProgressAlert;
import com.nokia.transit.moreinfo.RouteDetailScreen;
import com.nokia.transit.ui.widget.BlackScreen;
import com.nokia.transit.ui.widget.Widget;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the journeys of a trip search on a scrollable timeline.
 */
public final class DepartureCanvas extends ListCanvas implements GestureListener,
        CommandListener {

    /**
     * String resources from TransitApp, read for command labels, durations, countdowns and banner
     * text, and handed to helpers through getStrings.
     */
    private StringResources strings;
    private Command swapLocationsCommand;
    private Command backCommand;

    // fallback line colours, indexed by the service's mode
    public static final int[] routeColors = { 621480, 4551818, 4551818,
            1542334, 763091, 8311804, 1207962, 1810914, 4833788, 6397103,
            751791, 1344431, 2405085, 3787242 };

    /**
     * Base height of the fixed header: 70, plus 40 when there are itineraries and the search is
     * for another day, otherwise plus 10. The offset timeline adds a further 20 px wherever this
     * value is used.
     */
    private int headerHeight;
    /**
     * Taken from TransitApp.getLastResult() rather than from the constructor argument; every row,
     * label, tap and the swap command read from it.
     */
    protected com.nokia.transit.model2.Route departures;
    /**
     * Parallel with timeStamps: the text of each axis tick. timeStamps[0] is the origin for
     * timeToX, so both arrays must be filled before the first body paint.
     */
    private String[] timeLabels;
    private long[] timeStamps;
    private long maxLegDuration;
    /**
     * Milliseconds from the earliest departure to the latest arrival over all itineraries, set by
     * computeScales.
     */
    private long totalSpan;
    /**
     * Horizontal scale, 3 px per minute unless the constructor divides it to fit the width limit;
     * minutesPerSlot is multiplied by the same whole factor so ticks keep the same pixel spacing.
     */
    private double pixelsPerMinute;
    private int minutesPerSlot;
    /**
     * Earliest segment date of all itineraries; stays null when there are none.
     */
    private Date startTime;

    /**
     * Always zero or negative once a drag is clamped; paint places the body image at these
     * offsets, so negative values move the content up and left.
     */
    private int scrollY;
    private int scrollX;

    /**
     * 60 px tall painter, drawn into the header image beneath the origin and destination names.
     */
    private BlackScreen legendPainter;
    /**
     * Routing response passed to the constructor; used only to pick the banner type and to open
     * RouteDetailScreen from the banner.
     */
    private Route searchResult;
    /**
     * Result of countBannerType; the banner is drawn and counted in the content height only for
     * types 1 and 3.
     */
    private int bannerType;
    private boolean hasBanner = false;
    private Image headerImage;
    private Image bodyImage;
    private Image tbdIcon;
    private Image fadeImage;
    private Image stripeImage = null;

    /**
     * Row of the last press or tap, -1 before any; paint highlights this row while blinking is
     * set.
     */
    private int selectedIndex = -1;
    private Timer refreshTimer = null;
    private Timer blinkTimer = null;
    private boolean blinking = false;
    /**
     * Set when a tap opens another screen so later taps are ignored; showNotify clears it when the
     * canvas returns.
     */
    private boolean navigating;

    /**
     * Shared by all instances. It holds body images keyed by width and height, and stripe images
     * keyed by 1 and height. getCachedImage replaces the whole table once it holds 10 entries.
     */
    private static Hashtable imageCache = new Hashtable();

    public final void showNotify() {
        super.showNotify();
        // A tap that opened another screen left this set; clearing it lets taps work again after
        // returning here.
        navigating = false;
        // The refresh stopped by hideNotify runs again while the canvas is shown.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(new RepaintTask(this), 30000, 30000);
        }
        Analytics.viewTripResults();
    }

    protected final void hideNotify() {
        // The 30-second refresh is stopped while the canvas is hidden, and so is the blink timer;
        // paint starts a new one for a row still blinking when the canvas is shown again.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (blinkTimer != null) {
            blinkTimer.cancel();
            blinkTimer = null;
        }

        // Called after both timers are cancelled and dropped.
        MemoryCleaner.collectGarbage();
    }

    /**
     * Order matters here: computeStartTime must run before computeScales, which needs startTime,
     * and the label arrays can only be sized once the scale and slot length are final.
     */
    public DepartureCanvas(Route route) {
        strings = TransitApp.getStrings();
        swapLocationsCommand = new Command(strings
                .getString("S40_TRIPPLANNER_SWAP_LOCATIONS"), Command.ITEM, 0);
        backCommand = new Command("", Command.BACK, 1);
        maxLegDuration = 0;
        totalSpan = 0;
        pixelsPerMinute = 3.0;
        minutesPerSlot = 30;
        scrollY = 0;
        scrollX = 0;
        headerHeight = 70;
        selectedIndex = -1;
        stripeImage = null;
        blinking = false;

        this.searchResult = route;
        departures = TransitApp.getLastResult();

        // A search for another day needs room for the date strip that paint draws at the bottom of
        // the header.
        if (hasLegs() && isDifferentDay()) {
            headerHeight += 40;
        } else {
            headerHeight += 10;
        }

        // Only types 1 and 3 carry a message, so only they reserve the 50 px banner at the foot of
        // the content.
        if (searchResult != null) {
            bannerType = countBannerType(searchResult);
            if (bannerType == 1 || bannerType == 3) {
                hasBanner = true;
            }
        }

        tbdIcon = ImageCache.getInstance().loadImage(
                "/ico_trip_result_TBD.png");
        fadeImage = ImageCache.getInstance().loadImage("/fade_normal.png");

        legendPainter = new BlackScreen(this.getWidth(), 60);

        if (hasLegs()) {
            computeStartTime();
            computeScales();

            // keep the timeline within three screen widths
            int maxWidth = (this.getWidth() * 3) - 30 - 5;
            int totalMinutes = DateTimeFormat.toMinutes(totalSpan);
            if (totalMinutes * pixelsPerMinute > maxWidth) {
                double factor = (totalMinutes * pixelsPerMinute) / maxWidth;

                pixelsPerMinute /= Math.ceil(factor);
                minutesPerSlot *= Math.ceil(factor);
            }

            // One tick per slot across the span plus two, because the clock layout rounds its
            // first tick down before startTime; never fewer than three. Example: 300 minutes in
            // 60-minute slots gives 5 + 2 = 7 ticks.
            int count = (int) Math
                    .ceil((double) DateTimeFormat.toMinutes(totalSpan)
                            / minutesPerSlot) + 2;
            count = Math.max(3, count);
            timeLabels = new String[count];
            timeStamps = new long[count];
            // The offset layout labels minutes since the first departure; the clock layout labels
            // times of day.
            if (isOffsetTimeline()) {
                fillTimeLabelsByOffset(count);
            } else {
                fillTimeLabelsByTime(count);
            }
        }
        this.addCommand(backCommand);
        this.addCommand(swapLocationsCommand);
        this.setCommandListener(this);

        // refresh screen every 30 sec to update information
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            RepaintTask refreshTask = new RepaintTask(this);
            refreshTimer.schedule(refreshTask, 30000, 30000);
        }

        repaint();
    }

    public final void paint(Graphics g) {
        try {
            // Clears the whole screen first, so an empty result still shows a black canvas under
            // the header.
            paintBackground(g);

            // only reached when there are journeys to show
            if (hasLegs()) {
                // draws the top part
                if (headerImage == null) {

                    // The header is the canvas's own image, drawn only once and then reused, so
                    // later scrolling does not redraw it.
                    headerImage = Image.createImage(this.getWidth(), headerHeight
                            + (isOffsetTimeline() ? 20 : 0));
                    Graphics hg = headerImage.getGraphics();

                    paintBackground(hg);
                    legendPainter.paint(hg);

                    // The icon sits at the left of the header, and both names start 10 px to its
                    // right.
                    hg.drawImage(tbdIcon, 10, 26, Graphics.LEFT | Graphics.TOP);
                    hg.setColor(0xffffff);
                    hg.setFont(Fonts.smallFont);

                    if (departures != null && departures.getRequest() != null
                            && departures.getRequest().getOrigin() != null) {
                        // Each name is truncated to 190 px, and a fade image is drawn with its
                        // right edge at x 230 next to the text. Empty or missing names leave their
                        // line blank.
                        String fromName = departures.getRequest().getOrigin().getStartName();
                        if (fromName != null && !fromName.equals("")) {
                            hg.drawString(TextUtil.truncateToWidth(fromName, hg
                                    .getFont(), 190), 20 + tbdIcon.getWidth(),
                                    35, Graphics.BASELINE | Graphics.LEFT);
                            hg.drawImage(fadeImage, 230 - fadeImage.getWidth(),
                                    15, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    if (departures != null && departures.getRequest() != null
                            && departures.getRequest().getDestination() != null) {
                        String toName = departures.getRequest().getDestination().getStartName();
                        if (toName != null && !toName.equals("")) {
                            hg.drawString(TextUtil.truncateToWidth(toName, hg
                                    .getFont(), 190), 20 + tbdIcon.getWidth(),
                                    55, Graphics.BASELINE | Graphics.LEFT);
                            hg.drawImage(fadeImage, 230 - fadeImage.getWidth(),
                                    40, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    // draw header
                    if (hasLegs() && isDifferentDay()) {
                        // Example: with headerHeight 110 and a clock layout, this fills a 20 px
                        // strip from y 79 at scroll 0 and centres the search date in it. The strip
                        // uses the 40 px added in the constructor.
                        int from = headerHeight + (isOffsetTimeline() ? 20 : 0);
                        String fromDate = DateFormatter
                                .formatDateTime(departures.getRequest().getTime());
                        hg.setColor(0x323232);
                        hg.fillRect(0, from + 9 - scrollY - 40,
                                getContentWidth(), 20);

                        hg.setColor(0xacacac);
                        hg.drawString(fromDate, (this.getWidth() - hg.getFont()
                                .stringWidth(fromDate)) / 2, from - scrollY
                                - 30, Graphics.LEFT | Graphics.TOP);
                    }
                }

                // Sized to the larger of content and screen in each direction. The image may come
                // from the shared cache, so it is fully redrawn on every paint, starting with the
                // background.
                if (bodyImage == null) {
                    bodyImage = getCachedImage(Math.max(getContentWidth(),
                            this.getWidth()), Math.max(getContentHeight(),
                            this.getHeight()));
                }
                Graphics cg = bodyImage.getGraphics();
                paintBackground(cg);
                int from = headerHeight + (isOffsetTimeline() ? 20 : 0);

                // draws vertical lines
                cg.setColor(0xacacac);
                cg.setFont(Fonts.smallFont);
                int dim = timeLabels.length;
                // One grey vertical line per tick, from just below the label band down to the
                // bottom of the last row.
                for (int i = 0; i < dim; i++) {
                    int newX = timeToX(timeStamps[i]);

                    cg.setColor(0x424242);
                    cg.drawLine(newX, from + 5 + 13 - scrollY, newX,
                            departures.getLegCount() * 60 + getTimelineTop());
                }

                // draws highlighted area
                if (!isOffsetTimeline()) {
                    int from2 = headerHeight + (isOffsetTimeline() ? 20 : 0);

                    // x of the current time. Before the first tick timeToX gives 0, so nothing is
                    // drawn; beyond the axis it is clamped to the content width.
                    int x = timeToX(new Date().getTime());
                    x = Math.min(x, getContentWidth());
                    if (x > 0) {
                        int yy = from2 + 5 + 13 - scrollY;
                        int rowLength2 = departures.getLegCount() * 60
                                + getTimelineTop();
                        // The 1 px translucent column is drawn once per pixel from 0 to x, tinting
                        // the time already passed. A highlight-coloured line then marks the
                        // current time.
                        Image stripe = getStripeImage(1, rowLength2 - yy);
                        for (int k = 0; k < x; k++)
                            cg.drawImage(stripe, 0 + k, yy, Graphics.LEFT
                                    | Graphics.TOP);

                        cg.setColor(TransitApp.getScreenManager().getHighlightColor());
                        cg.drawLine(x, yy, x, rowLength2);
                    }
                }

                // draws legs
                int nrOfLegs = departures.getLegCount();
                for (int i = 0; i < nrOfLegs; i++) {
                    Itinerary leg = departures.getLeg(i);
                    // A highlight is drawn only for the pressed row while blinking is set. Each
                    // such paint schedules a 500 ms ClearFlagTask on the canvas's one blink timer.
                    if (i == selectedIndex && blinking) {
                        cg.setColor(0x1F1F1F);
                        // Top of the selected row; every row is 60 px tall below the timeline top.
                        int yy = selectedIndex * 60 + getTimelineTop();
                        cg.fillRect(0, yy, getContentWidth(), 60);

                        if (blinkTimer == null) {
                            blinkTimer = new Timer();
                        }
                        // A new task is scheduled each time this row is painted while blinking is
                        // set.
                        blinkTimer.schedule(new ClearFlagTask(this), 500);
                    }

                    // Called for every row, so the highlight drawn above sits beneath the row's
                    // bars and text.
                    paintLeg(leg, i, cg);
                }

                // draws timeLabels
                paintTimeLabels(cg);

                // draws banner if necessary
                if (hasBanner) {
                    // Painted last in the body so it covers the bottom 50 px of the content.
                    this.paintBanner(cg);
                }

                // Drawing at the scroll offsets shifts the whole body image up and left as the
                // user drags.
                g.drawImage(bodyImage, scrollX, scrollY, Graphics.TOP
                        | Graphics.LEFT);
            }

            // Drawn after the body so the fixed header covers whatever part of the body scrolls
            // beneath it.
            g.drawImage(headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);

            // The shared overlay goes on top of everything else.
            if (ListCanvas.isOverlayShown()) {
                ListCanvas.overlay.paint(g);
            }
        } catch (Throwable t) {
            // Any failure while painting clears the widget image cache and switches to the error
            // screen.
            Widget.clearImageCache();

            // Returns the screen stack to the trip planner form.
            TransitApp.getScreenManager().popTo(TripPlannerForm.class);
        }
    }

    /**
     * Returns true only when there is at least one itinerary to draw.
     */
    private boolean hasLegs() {
        if (departures != null && departures.getLegCount() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Rounds startTime down to the hour or to minutesPerSlot past it, then adds one slot per tick.
     * Example: a start of 14:47 with 30-minute slots has 47 >= 30, so ticks run 14:30, 15:00,
     * 15:30. With 60-minute slots the minute is always below 60, so ticks fall on whole hours.
     */
    private void fillTimeLabelsByTime(int count) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startTime);
        if (calendar.get(Calendar.MINUTE) < minutesPerSlot) {
            calendar.set(Calendar.MINUTE, 0);
        } else {
            calendar.set(Calendar.MINUTE, minutesPerSlot);
        }

        for (int i = 0; i < count; i++) {
            int hours = calendar.get(Calendar.HOUR_OF_DAY);
            int minutes = calendar.get(Calendar.MINUTE);

            // Builds HH:MM with single digits zero-padded, so hour 9 and minute 5 give "09:05".
            timeLabels[i] = new StringBuffer().append(
                    hours < 10 ? new StringBuffer().append("0").append(hours)
                            .toString() : new StringBuffer().append(hours))
                    .append(":").append(
                            minutes < 10 ? new StringBuffer().append("0")
                                    .append(minutes).toString()
                                    : new StringBuffer().append(minutes))
                    .toString();
            timeStamps[i] = calendar.getTime().getTime();

            // The 60L makes the step a long in milliseconds: 30 minutes is 1,800,000 ms.
            calendar.setTime(new Date(calendar.getTime().getTime() + (minutesPerSlot * 60L)
                    * 1000));
        }
    }

    /**
     * Starts at startTime itself, without rounding. Labels count minutes, such as 0, 30 and 60
     * with 30-minute slots, and each timestamp is startTime plus that offset.
     */
    private void fillTimeLabelsByOffset(int count) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startTime);
        int minutes = 0;

        for (int i = 0; i < count; i++) {
            timeLabels[i] = String.valueOf(minutes);
            timeStamps[i] = calendar.getTime().getTime();
            calendar.setTime(new Date(calendar.getTime().getTime() + (minutesPerSlot * 60L)
                    * 1000));
            minutes += minutesPerSlot;
        }
    }

    /**
     * Returns true when there are no itineraries or when the first
     * itinerary's type is 1. In that case the header is 20 px taller, labels show minute offsets
     * instead of clock times, and both the current-time stripe and the per-row departure countdown
     * are left out.
     */
    private boolean isOffsetTimeline() {
        if (hasLegs()) {
            Itinerary firstLeg = departures.getLeg(0);
            if (firstLeg.getUncertainty() == 1)
                return true;
            else
                return false;
        }
        // With no itineraries the offset layout is chosen, so getTimelineTop and the header
        // include the extra 20 px in that case too.
        return true;
    }

    /**
     * Keeps the earliest segment date across all itineraries. It assumes startTime is still null,
     * which holds because only the constructor calls it, and only once.
     */
    private void computeStartTime() {
        int nrOfLegs = departures.getLegCount();
        for (int i = 0; i < nrOfLegs; i++) {
            Itinerary leg = departures.getLeg(i);

            if ((startTime == null)
                    || (startTime.getTime() > leg.getSegment().getDate().getTime())) {
                startTime = leg.getSegment().getDate();
            }
        }
    }

    /**
     * duration runs from an itinerary's segment date to its journey date, and offset from
     * startTime to its segment date. totalSpan keeps the largest sum. Example: departures at +0
     * and +20 minutes lasting 50 and 40 minutes give a span of max(50, 60) = 60 minutes.
     */
    private void computeScales() {
        int nrOfLegs = departures.getLegCount();

        for (int i = 0; i < nrOfLegs; i++) {
            Itinerary leg = departures.getLeg(i);
            long duration = leg.getJourney().getDate().getTime()
                    - leg.getSegment().getDate().getTime();
            long offset = leg.getSegment().getDate().getTime() - startTime.getTime();

            totalSpan = ((duration + offset) > totalSpan ? (duration + offset)
                    : totalSpan);
            maxLegDuration = (duration > maxLegDuration ? duration
                    : maxLegDuration);
        }
    }

    /**
     * Returns a mutable image of the given size, reused when one of that size is cached. Width and
     * height are joined without a separator, so 240 by 320 gives the key "240320".
     */
    private static Image getCachedImage(int width, int height) {
        Image tmp;

        // Replacing the table drops every cached entry at once, stripe images included.
        if (imageCache.size() >= 10) {
            imageCache = new Hashtable();
        }

        String key = new StringBuffer().append(width).append(height)
                .toString();

        if (imageCache.containsKey(key)) {
            tmp = (Image) imageCache.get(key);
        } else {
            tmp = Image.createImage(width, height);
            imageCache.put(key, tmp);
        }

        return tmp;
    }

    /**
     * The timeline starts below the header and an 18 px label band, plus 20 px when isOffsetTimeline is
     * true.
     */
    private int getTimelineTop() {
        return headerHeight + 13 + 5 + (isOffsetTimeline() ? 20 : 0);
    }

    /**
     * Draws one row. The countdown and total duration sit on a baseline 25 px below the row top, a
     * grey bar spans the whole itinerary at +38, and one 20 px box per stage starts at +35. An
     * arrow appears when the itinerary lies outside the visible horizontal range.
     */
    private void paintLeg(Itinerary leg, int rowIdx, Graphics g) {
        long startTime = leg.getSegment().getDate().getTime();
        long now = System.currentTimeMillis();

        long legDuration = 0;

        if ((leg.getSegment() != null && leg.getJourney() != null)) {
            legDuration += (leg.getJourney().getDate().getTime() - leg.getSegment()
                    .getDate().getTime());
        }

        int fromTop = rowIdx * 60 + getTimelineTop() + 25;
        int firstLabelStart = timeToX(departures.getLeg(rowIdx).getSegment()
                .getDate().getTime());

        int minutes = 0;
        String totalTime = null;

        minutes = DateTimeFormat.toMinutes(legDuration);

        // Only durations above 60 minutes are split. For example, 135 gives 2, the hour text, a
        // space, 15 and the minutes text, while exactly 60 stays as 60 minutes.
        if (minutes > 60) {
            totalTime = new StringBuffer().append(minutes / 60).append(
                    strings.getString("S40_HOUR")).append(" ").append(
                    minutes % 60).append(
                    strings.getString("S40_FAVORITEROUTES_MINUTES")).toString();
        } else {
            totalTime = new StringBuffer().append(minutes).append(
                    strings.getString("S40_FAVORITEROUTES_MINUTES")).toString();
        }

        if (!isOffsetTimeline()) {
            Date dt = departures.getLeg(rowIdx).getSegment().getDate();
            Date currentTime = new Date();
            String timeDiff = null;

            // Past departures and searches for another day show the clock time. Otherwise the
            // minute difference decides: "0" shows the now text, more than 59 either way shows the
            // clock time, and anything else shows the in-minutes text.
            if (dt.getTime() < currentTime.getTime() || isDifferentDay()) {
                timeDiff = DateTimeFormat.formatTime(dt);
            } else {
                String diff = DateTimeFormat.formatMinutesBetween(dt, currentTime);
                if (diff.equals("0"))
                    timeDiff = strings.getString("S40_ROUTES_NOW");
                else {
                    if (Math.abs(Integer.parseInt(diff)) > 59) {
                        timeDiff = DateTimeFormat.formatTime(dt);
                    } else {
                        timeDiff = strings.getFormattedString(
                                "S40_ROUTES_IN_MINUTES",
                                new String[] { String.valueOf(diff) });
                    }
                }
            }

            g.setColor(0xffffff);
            g.setFont(Fonts.smallFont);
            g.drawString(timeDiff, firstLabelStart, fromTop, Graphics.LEFT
                    | Graphics.BASELINE);
            // Moves the duration text to the right of the countdown with a 5 px gap.
            firstLabelStart += g.getFont().stringWidth(timeDiff) + 5;
        }

        g.setColor(0xffffff);
        g.setFont(Fonts.smallFont);
        g.drawString(new StringBuffer().append("(").append(totalTime).append(
                ")").toString(), firstLabelStart, fromTop, Graphics.LEFT
                | Graphics.BASELINE);
        // Recomputed because firstLabelStart was shifted past the countdown text above.
        firstLabelStart = timeToX(departures.getLeg(rowIdx).getSegment()
                .getDate().getTime());
        int endLabelStart = timeToX(departures.getLeg(rowIdx).getJourney()
                .getDate().getTime());
        int legLabelWidth = endLabelStart - firstLabelStart;

        // legend of leg
        g.setColor(0x525252);
        // 3 px below the stage boxes' top and 14 px tall, so the bar shows only where no stage box
        // covers it.
        g.fillRect(firstLabelStart, rowIdx * 60 + getTimelineTop() + 35 + 3,
                legLabelWidth, 14);

        int nrOfStages = leg.getStageCount();
        for (int j = 0; j < nrOfStages; j++) {
            Stage stage = leg.getStage(j);
            int start, end;

            start = timeToX(stage.getSegment().getDate().getTime());
            end = timeToX(stage.getJourney().getDate().getTime());
            int w = end - start;
            // Stages that start and end at the same x are still drawn 1 px wide.
            if (w <= 0)
                w = 1;
            // Stages with a time range are drawn in plain light grey, without a line colour or
            // name.
            if (stage.getTimeRange() != null) {
                g.setColor(0xb2b2b2);
                g.fillRect(start, rowIdx * 60 + getTimelineTop() + 35, w, 20);
            } else {
                // The colour is resolved once and stored in the stage's index, where a negative
                // value means not yet set. The service's colour attribute is tried first;
                // otherwise the fallback table is indexed by the service mode.
                if (stage.getIndex() < 0) {
                    int color;
                    color = getLineColor(stage);
                    if (color < 0)
                        color = routeColors[stage.getSegment().getService().getMode()];
                    stage.setIndex(color);
                }
                g.setColor(TransitService.brightenMild(stage.getIndex()));
                g.fillRect(start, rowIdx * 60 + getTimelineTop() + 35, w, 20);

                g.setColor(0xffffff);
                g.setFont(Fonts.smallFont);
                String nm = stage.getSegment().getService().getName();
                if (nm != null) {
                    int ny = rowIdx * 60 + getTimelineTop() + 50;
                    int nx = (int) (start + (w / 2.));
                    // The name is drawn only when it fits with 10 px to spare, centred in the box
                    // and in a colour chosen to contrast with the fill.
                    if (g.getFont().stringWidth(nm) + 10 < w) {
                        g.setColor(TransitService.getContrastColor(stage
                                .getIndex()));
                        g.drawString(nm, nx, ny, Graphics.BASELINE
                                | Graphics.HCENTER);
                    }
                }
            }

            // A 1 px black separator is drawn at each end of every stage so adjacent stages stay
            // distinct.
            int y = rowIdx * 60 + getTimelineTop() + 35;
            g.setColor(0x000000);
            g.fillRect(start - 1, y, 1, 20);
            g.fillRect(end, y, 1, 20);
        }

        // arrows pointing at journeys scrolled out of view
        int left = -scrollX;
        int fromLeft = timeToX(departures.getLeg(rowIdx).getSegment()
                .getDate().getTime());
        int toLeft = timeToX(departures.getLeg(rowIdx).getJourney()
                .getDate().getTime());
        int y = rowIdx * 60 + getTimelineTop() + 35;
        g.setColor(0xFFFFFF);
        if (toLeft < left)
            g.fillTriangle(20 - scrollX + 5, y, 20 - scrollX, y + 5,
                    20 - scrollX + 5, y + 10);
        else if (fromLeft > (left + this.getWidth()))
            g.fillTriangle(210 - scrollX, y, 210 - scrollX + 5, y + 5,
                    210 - scrollX, y + 10);
    }

    /**
     * Fills the bottom 50 px of the content in black under a grey separator line. The message is
     * wrapped to 220 px with 20 px line spacing; subtracting scrollX keeps the text at screen x 10
     * while it scrolls vertically with the content.
     */
    private void paintBanner(Graphics cg) {
        String est = strings.getString("S40_ROUTES_ESTIMATED_DISCLAIMER");
        String err = strings.getString("S40_DEPARTURES_NO_DATA");

        int height = getContentHeight();
        int width = getContentWidth();

        cg.setColor(0);
        cg.fillRect(0, height - 50, width, 50);
        cg.setColor(0xacacac);
        cg.drawLine(0, height - 50, width, height - 50);

        String msg = null;
        switch (bannerType) {
        case 1:
            msg = err;
            break;
        case 3:
            msg = est;
            break;
        }

        if (msg != null) {
            cg.setFont(Fonts.smallFont);
            String[] txt = TransitService.wrapText(msg, cg.getFont(), 220);
            int len = txt.length;

            cg.setColor(0x00aeef);
            for (int i = 0; i < len; i++) {
                cg.drawString(txt[i], 10 - scrollX, height - 45 + i * 20,
                        Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Combines the message codes of the routing response into a banner type:
     * 1 for "SR", 2 for "TT" or "RT", 3 for both.
     * 
     * @param response
     *            The routing response
     * @return the banner type, 0 if there is none
     */
    private int countBannerType(Route response) {
        int bt = 0;

        // A null or empty response gives 0, so no banner.
        if (response == null || response.getEntryCount() <= 0)
            return 0;

        for (int i = 0, len = response.getEntryCount(); i < len; i++) {
            String msg = response.getEntry(i).getCode();
            // Each kind is counted at most once. SR then TT gives 1 + 2 = 3, and TT then SR also
            // gives 3. TT then RT gives 2, because the second is skipped once bt is 2, and SR
            // twice gives 1. The combined code returns 3 at once.
            if (msg.equals("SR") && bt != 1 && bt != 3) {
                bt++;
            } else if ((msg.equals("TT") || msg.equals("RT")) && bt != 2
                    && bt != 3) {
                bt += 2;
            } else if (msg.equals("SR,TT")) { // means both above
                return 3;
            }
        }

        return bt;
    }

    /**
     * Parses the first attribute named color as hexadecimal, with an optional leading '#', so
     * "#FF8800" gives 0xFF8800. It returns -1 when no such attribute exists, which paintLeg treats
     * as the cue to use the mode table.
     */
    private static int getLineColor(Stage stage) {
        Service service = stage.getSegment().getService();
        for (int i = 0, len = service.getAttributeCount(); i < len; i++) {
            if (service.getAttribute(i).getName().equals("color")) {
                String val = service.getAttribute(i).getValue();
                if (val.charAt(0) == '#') {
                    val = val.substring(1);
                }
                return Integer.parseInt(val, 16);
            }
        }

        return -1;
    }

    /**
     * Draws an 18 px black band across the full width at the bottom of the header. Each label is
     * then centred on its tick, with its baseline 10 px below the band top.
     */
    private void paintTimeLabels(Graphics g) {
        // background
        int from = headerHeight + (isOffsetTimeline() ? 20 : 0);

        g.setColor(0x000000);
        g.fillRect(0, (from - scrollY), Math
                .max(getContentWidth(), this.getWidth()), 18);

        g.setColor(0xacacac);
        g.setFont(Fonts.smallFont);
        from += 5;
        from += 5;
        int fromTop = from - scrollY;

        int dim = timeLabels.length;
        for (int i = 0; i < dim; i++) {
            int labelStart = timeToX(timeStamps[i]);

            g.setColor(0x666666);
            g.drawString(timeLabels[i], labelStart, fromTop, Graphics.BASELINE
                    | Graphics.HCENTER);
        }
    }

    /**
     * Returns the 1 px wide translucent column used for the past-time band. It is kept per canvas
     * once built, or else fetched from the shared cache under the key "1" followed by the height.
     */
    private Image getStripeImage(int w, int h) {
        if (stripeImage != null)
            return stripeImage;

        w = 1;
        int imgsize = w * h;

        String key = new StringBuffer().append(1).append(h).toString();

        if (imageCache.containsKey(key)) {
            return (Image) imageCache.get(key);
        }

        // one-pixel wide column of translucent white
        int pixels[] = new int[imgsize];
        // Counts down from the array length to 0, filling every pixel. Because createRGBImage is
        // called with alpha processing, the 0x33 alpha tints rather than covers.
        for (int pos = pixels.length; pos-- != 0;)
            pixels[pos] = 0x33FFFFFF;
        stripeImage = Image.createRGBImage(pixels, 1, h, true);
        imageCache.put(key, stripeImage);

        return stripeImage;
    }

    /**
     * Compares the year, month and day-of-month strings of the request time with today's; any
     * difference counts as another day. It needs departures and its request to be present.
     */
    private boolean isDifferentDay() {
        Date then = departures.getRequest().getTime();
        Date today = new Date();
        if (DateTimeFormat.formatYear(then).equals(
                DateTimeFormat.formatYear(today))
                && DateTimeFormat.formatMonth(then).equals(
                        DateTimeFormat.formatMonth(today))
                && DateTimeFormat.formatDayOfMonth(then).equals(
                        DateTimeFormat.formatDayOfMonth(today))) {
            return false;
        }

        return true;
    }

    /**
     * Covers the larger of content and screen so no earlier drawing remains in reused images.
     */
    private void paintBackground(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, Math.max(getContentWidth(), this.getWidth()), Math
                .max(getContentHeight(), this.getHeight()));
    }

    /**
     * Maps a time to a body x: a 30 px left margin plus whole minutes since the first tick times
     * the scale. Example: 45 minutes after the first tick at 3 px/min gives 165. Times before the
     * first tick, and spans the converter rejects, give 0.
     */
    private int timeToX(long timeStamp) {
        int x = 0;

        if (timeStamp >= timeStamps[0]) {
            try {
                long span = timeStamp - timeStamps[0];
                double offset = DateTimeFormat.toMinutes(span) * pixelsPerMinute;
                x = (int) (offset + 30);
            } catch (IllegalArgumentException ex) {
                x = 0;
            }
        }

        return x;
    }

    /**
     * Timeline top, plus 60 px per row, plus 50 for the banner. Example: headerHeight 80 with a
     * clock layout gives a top of 98; four rows make 338, and a banner makes 388.
     */
    private int getContentHeight() {

        int total = getTimelineTop();
        if (departures != null)
            total += 60 * departures.getLegCount();
        if (hasBanner)
            total += 50;

        return total;
    }

    /**
     * Minutes from the first to the last tick times the scale, plus 35 px, never narrower than the
     * screen; 0 before the axis exists. Example: 7 ticks 60 minutes apart at 1.5 px/min give 360 *
     * 1.5 + 35 = 575.
     */
    private int getContentWidth() {
        if (timeStamps != null && timeStamps.length > 0) {
            double span = 0;
            try {
                span = DateTimeFormat.toMinutes(timeStamps[timeStamps.length - 1]
                        - timeStamps[0]);
            } catch (IllegalArgumentException ex) {
                span = 0;
            }
            int width = ((int) (span * pixelsPerMinute + 15 + 15)) + 5;
            return Math.max(width, this.getWidth());
        }

        return 0;
    }

    /**
     * Only marks a row for the blink highlight; opening it is left to gestureAction. Example: y
     * 200 with a top of 98 and scrollY -60 selects (200 - 98 + 60) / 60 = row 2.
     */
    protected final void pointerPressed(int x, int y) {

        if (y <= getTimelineTop() || ListCanvas.isOverlayShown()) {
            return;
        }

        selectedIndex = (y - getTimelineTop() + (scrollY * -1)) / 60;
        blinking = true;
        repaint();
    }

    protected final void pointerDragged(int x, int y) {
    }

    protected final void pointerReleased(int x, int y) {
    }

    public final void gestureAction(Object container,
            GestureInteractiveZone gestureInteractiveZone, GestureEvent gestureEvent) {
        if (ListCanvas.isOverlayShown()) {
            return;
        }

        switch (gestureEvent.getType()) {
        case GestureInteractiveZone.GESTURE_TAP:
            // navigating stops a second tap from opening another screen while the first is being
            // shown.
            if (!hasLegs() || navigating)
                return;

            int y = gestureEvent.getStartY();

            // taps on the header are ignored
            if (y <= getTimelineTop()) {
                return;
            }

            // show banner details if more info requested
            if (hasBanner && (y + (scrollY * -1)) > getContentHeight() - 50) {
                navigating = true;
                RouteDetailScreen screen = new RouteDetailScreen(searchResult);
                TransitApp.getScreenManager().show(screen);
                return;
            }

            // Same row formula as pointerPressed, but here rows outside the result are ignored.
            selectedIndex = (y - getTimelineTop() + (scrollY * -1)) / 60;
            if (selectedIndex < 0 || selectedIndex >= departures.getLegCount()) {
                return;
            }

            try {
                TripDetailsScreen screen = null;
                navigating = true;
                Itinerary leg = departures.getLeg(selectedIndex);
                // Minutes until departure, truncated toward zero and negative for departures
                // already past.
                int minutesUntilJourney = (int) ((leg.getSegment().getDate()
                        .getTime() - System.currentTimeMillis()) / 60000L);
                Analytics.journeySelected(selectedIndex + 1,
                        minutesUntilJourney);
                screen = new TripDetailsScreen(departures
                        .getLeg(selectedIndex), true);
                screen.addProviderInfo(departures.getResults());
                TransitApp.getScreenManager().show(screen);
            } catch (OutOfMemoryError t) {
                ProgressAlert alert = new ProgressAlert(this, " ");
                alert.setString(TransitApp.getStrings().getString(
                        "S40_BACKEND_ERROR_GENERIC"));

                alert.setIndicator(null);
                alert.addOkCommand();

                TransitApp.getScreenManager().show(alert);
                AsyncLogger.logWarn(t.getMessage(), t);
            }
            break;
        case GestureInteractiveZone.GESTURE_DRAG:

            int deltaX = gestureEvent.getDragDistanceX();
            int deltaY = gestureEvent.getDragDistanceY();

            // Drag distances are added directly, so dragging up or left makes the offsets more
            // negative.
            scrollY += deltaY;
            scrollX += deltaX;

            // minY lets the content's bottom, plus 6 px, reach the screen bottom; content shorter
            // than the screen gives 0, so it cannot scroll vertically. Example: a 320 px screen
            // with 388 px of content gives -74. Once the axis exists, the content width is at
            // least the screen width, so minX is never positive.
            int minY = this.getHeight() - getContentHeight() - 6;
            int minX = this.getWidth() - getContentWidth();

            minY = (minY >= 0 ? 0 : minY);

            if (scrollY > 0) {
                scrollY = 0;
            } else if (scrollY < minY) {
                scrollY = minY;
            }

            if (scrollX > 0) {
                scrollX = 0;
            } else if (scrollX < minX) {
                scrollX = minX;
            }

            repaint();
            break;
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        // serviceRepaints finishes any pending paint before the screen is left.
        if (command == backCommand) {
            serviceRepaints();
            TransitApp.getScreenManager().goBack();
        } else if (command == swapLocationsCommand) {
            Analytics.swapLocationsSelected();

            // The new request exchanges origin and destination and keeps the mode and time of the
            // current search.
            RouteRequest request = new RouteRequest();
            request.setDestination(departures.getRequest().getOrigin());
            request.setOrigin(departures.getRequest().getDestination());
            request.setMode(departures.getRequest().getMode());
            request.setTime(departures.getRequest().getTime());

            Command[] cmds = new Command[2];
            cmds[0] = this.backCommand;
            cmds[1] = this.swapLocationsCommand;

            // The search starts only when both locations exist; mode 0 takes the current time
            // instead of the original one.
            if (request != null && request.getDestination() != null
                    && request.getOrigin() != null) {
                if (request.getMode() == 0) {
                    request.setTime(Calendar.getInstance().getTime());
                }

                // The search thread gets this canvas and its back and swap commands.
                SwappedRouteSearchThread searchThread = new SwappedRouteSearchThread(this, this,
                        cmds, this, request);
                searchThread.start();
                return;
            }
        }
    }

    /**
     * Success only when a result exists with at least one itinerary and no summary; every other
     * case, including a null result, counts as failed.
     */
    public final boolean isSearchFailed() {
        if (departures != null && departures.getSummary() == null
                && departures.getLegCount() != 0) {
            return false;
        }

        return true;
    }

    // ends the row highlight
    static boolean clearBlinking(DepartureCanvas canvas, boolean value) {
        canvas.blinking = false;
        return false;
    }

    /**
     * Static accessor that gives helpers this canvas's string resources.
     */
    static StringResources getStrings(DepartureCanvas canvas) {
        return canvas.strings;
    }
}
