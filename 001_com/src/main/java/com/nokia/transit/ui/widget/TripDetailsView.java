/*
 * Lays out and paints one trip stage as a vertical timeline. A walk shows its duration and
 * distance; a ride shows the departure stop, platform, line name with direction, arrival platform
 * and arrival stop. Either can be framed by origin and destination rows. layout computes the
 * height from the same texts and fonts that paint draws, so setters that change what is shown
 * rerun it. paint then moves cursorY down the rows, and paintSegments continues from that cursor.
 * Times show either as HH:mm clock text or as whole minutes after a reference time.
 */
package com.nokia.transit.ui.widget;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.resources.StringResources;
import com.nokia.transit.model.Stage;
import com.nokia.transit.license.DateTimeFormat;
import com.nokia.transit.license.Fonts;
import com.nokia.transit.license.ImageCache;

/**
 * Displays one stage of a trip: either a walk or a ride with its stops, platforms and times.
 */
public final class TripDetailsView extends Widget {

    private final Stage stage;

    private boolean showOrigin;

    private boolean showDestination;

    private String originName;

    private String destinationName;

    /**
     * Chosen once in the constructor from the walk flag or the service mode.
     */
    private final Image modeIcon;

    /**
     * Serves as the marker for every end point: the origin row, the destination row and both ends
     * of the ride line.
     */
    private final Image originIcon = ImageCache.getInstance().loadImage("/from_everywhere.png");

    private final StringResources strings = TransitApp.getStrings();

    /**
     * Vertical draw position shared by paint and paintSegments during a single paint pass.
     */
    private int cursorY = 0;

    private boolean showClock;

    /**
     * When null, relative minutes are not drawn and layout counts the ride duration as 0.
     */
    private Date referenceTime = null;

    /**
     * The width is set before layout because textWidth, and so every wrapped-line count in layout,
     * derives from getWidth. The mode icon is then picked. A walk gets the walk icon, and a ride
     * gets an icon chosen by the service mode value of its departure segment.
     */
    public TripDetailsView(Stage stage) {
        this.stage = stage;
        setWidth(240);
        layout();
        Image mode;
        if (isWalk()) {
            mode = ImageCache.getInstance().loadImage("/transportation/icon_walk_white.png");
        } else {
            // route type of the ridden line
            switch (stage.getSegment().getService().getMode()) {
                // Values 0 to 2 share the intercity train icon, and 5 and 12 share the bus icon.
                // Every other listed value has its own icon.
                case 0:
                case 1:
                case 2:
                    mode = ImageCache.getInstance().loadImage("/transportation/icon_intercitytrain_white.png");
                    break;
                case 3:
                    mode = ImageCache.getInstance().loadImage("/transportation/icon_regionaltrain_white.png");
                    break;
                case 4:
                    mode = ImageCache.getInstance().loadImage("/transportation/icon_urbantrain_white.png");
                    break;
                case 5:
                case 12:
                    mode = ImageCache.getInstance().loadImage("/transportation/icon_bus_white.png");
                    break;
                case 6:
                    mode = ImageCache.getInstance().loadImage("/transportation/icon_ferry_white.png");
                    break;
                case 7:
                    mode = ImageCache.getInstance().loadImage("/transportation/icon_metro_white.png");
                    break;
                case 8:
                    mode = ImageCache.getInstance().loadImage("/transportation/icon_tram_white.png");
                    break;
                case 9:
                    mode = ImageCache.getInstance().loadImage("/transportation/icon_taxi_white.png");
                    break;
                case 10:
                    mode = ImageCache.getInstance().loadImage("/transportation/icon_funicular_white.png");
                    break;
                case 11:
                    mode = ImageCache.getInstance().loadImage("/transportation/icon_cablecabin_white.png");
                    break;
                case 13:
                    mode = ImageCache.getInstance().loadImage("/transportation/icon_monorail_white.png");
                    break;
                // Any mode value not listed falls back to the stop icon.
                default:
                    mode = ImageCache.getInstance().loadImage("/transportation/stop.png");
                    break;
            }
        }
        this.modeIcon = mode;
    }

    /**
     * The height must match what paint draws, row by row. A walk takes 30 + 35 px plus the extra
     * lines of its duration and distance texts. A ride takes a fixed 142 px plus the extra lines
     * of the stop names and of the line name with direction. It also adds full lines of font
     * height + 2 for each platform text and, when the clock is off, for the duration text. Origin
     * and destination rows are added last.
     */
    private void layout() {
        int h = 0;
        if (isWalk()) {
            h += 30;
            h += 35;
            h += measureText(walkText(), Fonts.smallFont);
            // The distance text is built from the time range's start value, the same value paint
            // uses.
            h += measureText(strings.getFormattedString("S40_TRIPDETAILS_WALK_DISTANCE",
                    new String[] {String.valueOf(stage.getTimeRange().getStart())}), Fonts.smallFont);
        }
        if (!isWalk()) {
            h += 142;
            h += measureText(stage.getSegment().getPlace().getName(), Fonts.smallBoldFont);
            if (stage.getSegment().getPlatform() != null) {
                String msg = strings.getFormattedString("S40_TRIPDETAILS_PLATFORM",
                        new String[] {stage.getSegment().getPlatform()});
                // A platform text is a row of its own, so all its wrapped lines count, not only
                // the extra ones.
                h += TransitService.wrapText(msg, Fonts.smallFont, textWidth()).length * (Fonts.smallFont.getHeight() + 2);
            }
            h += measureText(stage.getSegment().getService().getName() + " "
                    + strings.getFormattedString("S40_TRIPDETAILS_TOWARDS",
                            new String[] {stage.getSegment().getService().getDirection()}), Fonts.smallFont);
            // With the clock off, a duration row is counted. Its minutes are the arrival offset
            // minus the departure offset against the reference time. For example, a departure 10
            // minutes after it and an arrival 25 minutes after it give 15.
            if (!showClock) {
                int minutes = 0;
                if (referenceTime != null) {
                    int departureMinutes = DateTimeFormat
                            .toMinutes(stage.getSegment().getDate().getTime() - referenceTime.getTime());
                    int arrivalMinutes = DateTimeFormat.toMinutes(stage.getJourney().getDate().getTime() - referenceTime.getTime());
                    minutes = arrivalMinutes - departureMinutes;
                }
                String duration;
                // Durations of 0 or 1 minute, including the 0 used when no reference time is set,
                // use the singular text with the fixed value 1.
                if (minutes > 1) {
                    duration = strings.getFormattedString("S40_TRIPDETAILS_ABOUT_MINUTES",
                            new String[] {String.valueOf(minutes)});
                } else {
                    duration = strings.getFormattedString("S40_TRIPDETAILS_ABOUT_MINUTE",
                            new String[] {"1"});
                }
                h += TransitService.wrapText(duration, Fonts.smallFont, textWidth()).length
                        * (Fonts.smallFont.getHeight() + 2);
            }
            // Adds the extra lines of the arrival stop name beyond its first.
            h += measureText(stage.getJourney().getPlace().getName(), Fonts.smallBoldFont);
            if (stage.getJourney().getPlatform() != null) {
                String msg = strings.getFormattedString("S40_TRIPDETAILS_PLATFORM",
                        new String[] {stage.getJourney().getPlatform()});
                h += TransitService.wrapText(msg, Fonts.smallFont, textWidth()).length * (Fonts.smallFont.getHeight() + 2);
            }
        }
        h += originHeight();
        h += destinationHeight();
        // invalidate follows so the new height gets repainted.
        setHeight(h);
        invalidate();
    }

    /**
     * Minutes come from the time range's end value. As with the ride duration, 1 or less gives the
     * singular text with the value 1.
     */
    private String walkText() {
        String ret;
        int minutes = DateTimeFormat.toMinutes(stage.getTimeRange().getEnd());
        if (minutes > 1) {
            ret = strings.getFormattedString("S40_TRIPDETAILS_WALK_ABOUT_MINUTES",
                    new String[] {String.valueOf(minutes)});
        } else {
            ret = strings.getFormattedString("S40_TRIPDETAILS_WALK_ABOUT_MINUTE",
                    new String[] {"1"});
        }
        return ret;
    }

    /**
     * Gives 45 px for the destination row plus the extra lines of its name, or 0 when the row is
     * hidden. A null name adds nothing beyond the 45 px.
     */
    private int destinationHeight() {
        int h = 0;
        if (showDestination) {
            h += 45;
            if (destinationName != null) {
                h += measureText(destinationName, Fonts.smallBoldFont);
            }
        }
        return h;
    }

    /**
     * Mirrors destinationHeight for the origin row. paint also uses this value as the top offset
     * of the stage content.
     */
    private int originHeight() {
        int h = 0;
        if (showOrigin) {
            h += 45;
            if (originName != null) {
                h += measureText(originName, Fonts.smallBoldFont);
            }
        }
        return h;
    }

    // height the wrapped text needs beyond its first line
    private int measureText(String highlightText, Font font) {
        // One-line text gives 0, and the max guards against zero lines. For example, 3 lines of a
        // 14 px font give 2 * 16 = 32 px.
        final int lines = TransitService.wrapText(highlightText, font, textWidth()).length;
        return Math.max((lines - 1) * (font.getHeight() + 2), 0);
    }

    /**
     * Text starts at x 65, to the right of the 5 px service line and 10 px spacing; if getWidth()
     * returns 240, text gets 240 - 65 - 5 - 10 = 160 px.
     */
    private int textWidth() {
        final int lineWidth = 5;
        final int lineSpacing = 10;
        return getWidth() - 65 - lineWidth - lineSpacing;
    }

    /**
     * Painting runs top to bottom: background, grey service line, optional origin row, optional
     * destination row, then either the walk block or the ride block. Both blocks start at
     * originHeight() + 30, as layout assumes.
     */
    protected final void paint(Graphics g) {
        // clear area
        g.setColor(isSelected() ? 0x1f1f1f : 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // draw service line
        final int yOffset = 0;
        // Times are right-aligned 5 px left of this x, and all row text starts at x 65.
        final int lineX = 50;
        final int paintHeight = getHeight();
        int start = yOffset;
        // With an origin row, the grey line starts 25 px down at the origin icon. With a
        // destination row, it ends 20 px above the bottom.
        if (showOrigin) {
            start += 25;
        }
        int end = paintHeight;
        if (showDestination) {
            end -= 20;
        }
        g.setColor(0x919191);
        g.fillRect(lineX, start, 5, end - start);
        if (showOrigin) {
            g.setColor(0xcccccc);
            g.setFont(Fonts.smallFont);
            // Times are drawn either as clock text or as minutes after the reference time. With
            // the clock off and no reference time, no time is drawn.
            if (showClock) {
                g.drawString(formatTime(stage.getSegment().getDate()), lineX - 5, 30,
                        Graphics.RIGHT | Graphics.BASELINE);
            } else {
                if (referenceTime != null) {
                    int minutes = DateTimeFormat.toMinutes(stage.getSegment().getDate().getTime() - referenceTime.getTime());
                    g.drawString(Integer.toString(minutes), lineX - 5, 30, Graphics.RIGHT | Graphics.BASELINE);
                }
            }
            g.setColor(0xffffff);
            String text = strings.getFormattedString("S40_TRIPDETAILS_FROM_ORIGIN",
                    new String[] {String.valueOf(originName)});
            drawText(text, Fonts.smallBoldFont, 30, g);
            g.drawImage(originIcon, lineX + 2, 25, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (showDestination) {
            g.setColor(0xcccccc);
            g.setFont(Fonts.smallFont);
            if (showClock) {
                g.drawString(formatTime(stage.getJourney().getDate()), lineX - 5, getHeight() - 20,
                        Graphics.RIGHT | Graphics.BASELINE);
            } else {
                if (referenceTime != null) {
                    int minutes = DateTimeFormat.toMinutes(stage.getJourney().getDate().getTime() - referenceTime.getTime());
                    g.drawString(Integer.toString(minutes), lineX - 5, getHeight() - 20,
                            Graphics.RIGHT | Graphics.BASELINE);
                }
            }
            g.setColor(0xffffff);
            String text = strings.getFormattedString("S40_TRIPDETAILS_TO_DESTINATION",
                    new String[] {String.valueOf(destinationName)});
            // The destination text is raised by its own extra wrapped height, so its last line
            // lands on the baseline getHeight() - 20, level with the time.
            drawText(text, Fonts.smallBoldFont, getHeight() - 20 - measureText(destinationName, Fonts.smallBoldFont), g);
            g.drawImage(originIcon, lineX + 2, getHeight() - 20 - 4, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (isWalk()) {
            // draw walk time and distance
            g.setColor(0xcccccc);
            // Walk content starts 30 px below the origin row, and the walk icon is vertically
            // centered on the first text baseline.
            int y = originHeight();
            y += 30;
            String walk = walkText();
            String meters = strings.getFormattedString("S40_TRIPDETAILS_WALK_DISTANCE", new String[] {String.valueOf(stage.getTimeRange().getStart())});
            g.drawImage(modeIcon, 15, y, Graphics.VCENTER | Graphics.LEFT);
            if (isSelected()) {
                g.setColor(0xffffff);
            }
            // drawText returns the baseline after its lines, so the distance text follows directly
            // below the walk text.
            y = drawText(walk, Fonts.smallFont, y, g);
            y = drawText(meters, Fonts.smallFont, y, g);
        } else {
            // cursorY is reset on every paint, so paintSegments and the rows after it build on
            // this pass only.
            cursorY = originHeight() + 30;
            // draw times
            g.setColor(0xcccccc);
            g.setFont(Fonts.smallFont);
            if (showClock) {
                g.drawString(formatTime(stage.getSegment().getDate()), lineX - 5, cursorY,
                        Graphics.RIGHT | Graphics.BASELINE);
            } else {
                if (referenceTime != null) {
                    int minutes = DateTimeFormat.toMinutes(stage.getSegment().getDate().getTime() - referenceTime.getTime());
                    g.drawString(Integer.toString(minutes), lineX - 5, cursorY,
                            Graphics.RIGHT | Graphics.BASELINE);
                }
            }
            // draw source
            g.setColor(0xffffff);
            cursorY = drawText(stage.getSegment().getPlace().getName(), Fonts.smallBoldFont, cursorY, g);
            // draw departure platform
            g.setColor(0xcccccc);
            if (stage.getSegment().getPlatform() != null) {
                String msg = strings.getFormattedString("S40_TRIPDETAILS_PLATFORM",
                        new String[] {stage.getSegment().getPlatform()});
                // The departure platform is cut to a single line with an ellipsis rather than
                // wrapped.
                msg = truncate(msg, Fonts.smallFont, textWidth());
                cursorY = drawText(msg, Fonts.smallFont, cursorY, g);
            }
            // draw line name and direction
            paintSegments(g);
            // paintSegments leaves cursorY below its last line; 20 px more separates that from the
            // arrival rows.
            cursorY += 20;
            g.setColor(0xcccccc);
            g.setFont(Fonts.smallFont);
            // draw platform
            if (stage.getJourney().getPlatform() != null) {
                String msg = strings.getFormattedString("S40_TRIPDETAILS_PLATFORM",
                        new String[] {stage.getJourney().getPlatform()});
                cursorY = drawText(msg, Fonts.smallFont, cursorY, g);
            }
            // draw destination
            g.setColor(0xffffff);
            String dest = stage.getJourney().getPlace().getName();
            // The name is drawn at cursorY, and cursorY then moves only by the name's extra lines.
            // That leaves cursorY on the last line's baseline, where the arrival time is aligned.
            drawText(dest, Fonts.smallBoldFont, cursorY, g);
            cursorY += measureText(dest, Fonts.smallBoldFont);
            g.setColor(0xcccccc);
            g.setFont(Fonts.smallFont);
            // When a destination row is shown, the arrival time appears there instead of here.
            if (!showDestination) {
                // draw times
                if (showClock) {
                    g.drawString(formatTime(stage.getJourney().getDate()), lineX - 5, cursorY,
                            Graphics.RIGHT | Graphics.BASELINE);
                } else {
                    if (referenceTime != null) {
                        int minutes = DateTimeFormat.toMinutes(stage.getJourney().getDate().getTime() - referenceTime.getTime());
                        g.drawString(Integer.toString(minutes), lineX - 5, cursorY,
                                Graphics.RIGHT | Graphics.BASELINE);
                    }
                }
            }
            // draw service line and end points
            int startY = originHeight() + 30;
            // The colored line spans from the departure baseline to the arrival baseline. An
            // origin icon marks each end, 4 px above it, and the color comes from the stage index.
            int height = cursorY - startY;
            g.setColor(TransitService.brightenMild(stage.getIndex()));
            g.fillRect(lineX, startY, 5, height);
            g.drawImage(originIcon, lineX + 2, startY - 4, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(originIcon, lineX + 2, cursorY - 4, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * A stage counts as a walk exactly when it has a time range. Rides use their segment and
     * journey instead.
     */
    public final boolean isWalk() {
        return stage.getTimeRange() != null;
    }

    /**
     * Continues from cursorY after a 20 px gap, drawing the wrapped line name at x 65 in 25 px
     * steps. The direction follows on the last line-name line if that line plus the padded towards
     * word fits textWidth: cursorY steps back once and x starts after that line. Otherwise the
     * towards word begins a new line. The direction is wrapped together with this leading text so
     * the towards word stays attached to it.
     */
    private void paintSegments(Graphics g) {
        cursorY += 20;
        int startY = cursorY;
        String lineName = stage.getSegment().getService().getName();
        String towards = stage.getSegment().getService().getDirection();
        // Wraps with the font currently set on g, which paint has set to the small font before
        // this call.
        String[] lines = TransitService.wrapText(lineName, g.getFont(), textWidth());
        if (isSelected()) {
            g.setColor(0xffffff);
        } else {
            g.setColor(TransitService.brightenStrong(stage.getIndex()));
        }
        g.setFont(Fonts.smallFont);
        String last = null;
        for (int i = 0, length = lines.length; i < length; i++) {
            g.drawString(lines[i], 65, cursorY, Graphics.LEFT | Graphics.TOP);
            cursorY += 25;
            last = lines[i];
        }
        if (towards != null) {
            String towardsStr = " " + strings.getString("S40_TRIPDETAILS_TOWARDS_NO_CONTENT") + " ";
            int offset = 65;
            String dontBreak;
            // For example, with a 160 px text width, a 120 px last line plus a 50 px towards text
            // exceeds it, so the towards word starts its own line.
            if (g.getFont().stringWidth(last) + g.getFont().stringWidth(towardsStr) > textWidth()) {
                towardsStr = strings.getString("S40_TRIPDETAILS_TOWARDS_NO_CONTENT") + " ";
                dontBreak = towardsStr;
            } else {
                dontBreak = lines[lines.length - 1] + towardsStr;
                cursorY -= 25;
                offset += g.getFont().stringWidth(last);
            }
            if (!isSelected()) {
                g.setColor(0xacacac);
            }
            g.drawString(towardsStr, offset, cursorY, Graphics.LEFT | Graphics.TOP);
            if (!isSelected()) {
                g.setColor(TransitService.brightenStrong(stage.getIndex()));
            }
            lines = TransitService.wrapText(dontBreak + towards, g
                    .getFont(), textWidth());
            // If wrapping leaves only the leading text on the first line, the direction starts on
            // the next line. Otherwise the rest of the first line is drawn right after the leading
            // text.
            if (lines[0].equals(dontBreak.trim())) {
                cursorY += 25;
                for (int i = 1, length = lines.length; i < length; i++) {
                    g.drawString(lines[i], 65, cursorY, Graphics.LEFT | Graphics.TOP);
                    cursorY += 25;
                }
            } else {
                int x = 65 + g.getFont().stringWidth(dontBreak);
                for (int i = 0, length = lines.length; i < length; i++) {
                    String line = lines[i];
                    if (i == 0) {
                        // Taking the substring from dontBreak.length() - 1 cuts the leading text
                        // off the first wrapped line; x was already moved past its width.
                        line = lines[0].substring(dontBreak.length() - 1);
                    }
                    g.drawString(line, x, cursorY, Graphics.LEFT | Graphics.TOP);
                    x = 65;
                    cursorY += 25;
                }
            }
        }
        // The mode icon is drawn at the top of the line-name block, at x 15.
        g.drawImage(modeIcon, 15, startY, Graphics.LEFT | Graphics.TOP);
    }

    // shortens the text with "..." so that it fits into the given width
    private static String truncate(String text, Font font, int width) {
        // Only text wider than width is cut. The width of three dots is counted first, then each
        // character's width is added until the sum reaches width, and the text is cut before that
        // character. For example, with width 100, 3 px dots and 10 px characters, the start is 9,
        // the 10th character brings the sum to 109, and 9 characters plus "..." remain.
        if (font.stringWidth(text) > width) {
            int textWidth = 3 * font.charWidth('.');
            int length = text.length();
            for (int i = 0; i < length; i++) {
                if ((textWidth += font.charWidth(text.charAt(i))) >= width) {
                    text = text.substring(0, i) + "...";
                    break;
                }
            }
        }
        return text;
    }

    /**
     * Formats the time as 24-hour HH:mm using the Calendar from Calendar.getInstance(). For
     * example, 9:05 gives 09:05.
     */
    private static String formatTime(Date ts) {
        Calendar c = Calendar.getInstance();
        c.setTime(ts);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);
        String time = (hour < 10 ? "0" + hour : String.valueOf(hour))
                + ":" + (minutes < 10 ? "0" + minutes : String.valueOf(minutes));
        return time;
    }

    /**
     * Draws the wrapped lines at x 65 with y as the first baseline, each next line font height + 2
     * lower. It returns the y after the last line; for example, two lines of a 14 px font from y
     * 30 return 62.
     */
    private int drawText(String text, Font font, int y, Graphics g) {
        g.setFont(font);
        String[] lines = TransitService.wrapText(text, font, textWidth());
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 65, y + (i * (font.getHeight() + 2)), Graphics.LEFT
                    | Graphics.BASELINE);
        }
        return y + (lines.length * (font.getHeight() + 2));
    }

    public final boolean isShowOrigin() {
        return showOrigin;
    }

    /**
     * Each of the show and name setters reruns layout, because the height depends on what they
     * change.
     */
    public final void enableOrigin(boolean show) {
        showOrigin = show;
        layout();
    }

    public final boolean isShowDestination() {
        return showDestination;
    }

    public final void enableDestination(boolean show) {
        showDestination = show;
        layout();
    }

    public final Stage getStage() {
        return stage;
    }

    public final void setOriginName(String name) {
        this.originName = name;
        layout();
    }

    public final void setDestinationName(String name) {
        this.destinationName = name;
        layout();
    }

    public final void enableClock(boolean enable) {
        this.showClock = enable;
        layout();
    }

    /**
     * @param referenceTime
     *            the referenceTime to set
     */
    public final void setReferenceTime(Date referenceTime) {
        // Only stores the time. paint uses it on its next pass, but the height from layout picks
        // it up only on the next layout call, made by enableOrigin, enableDestination,
        // setOriginName, setDestinationName or enableClock.
        this.referenceTime = referenceTime;
    }
}
