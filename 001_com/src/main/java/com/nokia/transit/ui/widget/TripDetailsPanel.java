/*
 * Paints one trip leg as a list item. A zero-padded HH:MM departure time sits in the left column.
 * From x=64 comes the route name wrapped to the text width, then a localized "towards" word and
 * the destination, then a platform line. Each setter for route, destination or platform reruns
 * updateLayout, which sizes the widget from the combined text. Until one of them runs, the height
 * stays 0. paint redraws from the fields, and drawText advances the shared drawY so the platform
 * line is placed below the last text row.
 */
package com.nokia.transit.ui.widget;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.resources.StringResources;

public final class TripDetailsPanel extends ItemBase {
	private final StringResources strings = TransitApp.getStrings();
    private int drawX = 0;
    private int drawY = 0;
    private int textWidth;
	private int pressedColor = 0x001F1F1F;
	private int towardsColor = 0x00ACACAC;
	private int timeColor = 0x0000AEEF;
	private int bodyColor;
	private String routeName;
	private String destination;
	private String platform;
	private Date departureTime;

    /**
     * Constructor for TripDetailsPanel.
     */
    public TripDetailsPanel() {
    	setHeight(0);
        setWidth(240);
        // The text column starts at x=64 and keeps 10 px at the right: 240 - 64 - 10 = 166 px wrap
        // width.
        textWidth = getWidth() - 64 - 10;
    }

    /**
     * Paints this Widget on the specified Graphics context.
     * @param g The graphics context on which this Widget is painted.
     */
    protected final void paint(Graphics g) {
        g.setColor(isSelected() ? pressedColor : 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (departureTime != null) {
            g.setFont(com.nokia.transit.license.Fonts.mediumFont);
            g.setColor(timeColor);
            drawY = 10;
            StringBuffer timeBuffer = new StringBuffer();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(departureTime);
            // Hour and minute are padded to two digits by hand, so 9:05 prints as "09:05".
            // Calendar.getInstance uses the device's default time zone.
            String hour = new StringBuffer().append(calendar.get(Calendar.HOUR_OF_DAY)).toString();
            if (hour.length() == 1)
                timeBuffer.append("0");
            timeBuffer.append(hour);
            timeBuffer.append(":");
            String min = new StringBuffer().append(calendar.get(Calendar.MINUTE)).toString();
            if (min.length() == 1)
                timeBuffer.append("0");
            timeBuffer.append(min);
            g.drawString(timeBuffer.toString(), 6, drawY, Graphics.TOP | Graphics.LEFT);
        }
        // drawText resets drawY to 10 and leaves it one 25 px row below its last drawn line, which
        // is where the platform text lands.
        drawText(g);
        if (platform != null) {
            g.setFont(com.nokia.transit.license.Fonts.mediumFont);
            g.drawString(strings.getFormattedString("S40_TRIPDETAILS_PLATFORM", new String[] { platform }), 64, drawY, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void drawText(Graphics g) {
        if (routeName == null) {
            return;
        }
        g.setFont(com.nokia.transit.license.Fonts.mediumFont);
        drawY = 10;
		
        // The word is padded with a space on each side so it can follow a route line directly and
        // be followed by the destination.
        String towardsText = new StringBuffer(" ").append(strings.getString("S40_TRIPDETAILS_TOWARDS_NO_CONTENT")).append(" ").toString();
        String text = routeName;
        String[] lines = TransitService.wrapText(text, g.getFont(), textWidth);
        g.setColor(bodyColor);
		String lastLine = null;
        int length = lines.length;
        for (int i = 0; i < length; i++) {
            g.drawString(lines[i], 64, drawY, Graphics.TOP | Graphics.LEFT);
            drawY += 25;
            lastLine = lines[i];
        }
        if (destination == null)
            return;
        text = lastLine;
        String drawStr = null;
        // the "towards" text follows the last line if it fits, else starts a new one
        int towardsX = g.getFont().stringWidth(text);
        // Tests whether the towards word still fits after the last route line within 166 px. If
        // the line is 120 px and the word 40 px, 160 fits, so drawY steps back one row and the
        // word is drawn on that line. Otherwise it starts a new row at x=64.
        if (towardsX + g.getFont().stringWidth(towardsText) > textWidth) {
            towardsX = 64;
            drawStr = towardsText;
        } else {
            towardsX += 64;
            drawStr = new StringBuffer().append(lines[lines.length - 1]).append(towardsText).toString();
            drawY -= 25;
        }
        g.setColor(towardsColor);
        g.drawString(towardsText, towardsX, drawY, Graphics.TOP | Graphics.LEFT);
        // The destination is wrapped together with the prefix (the last route line plus the
        // towards word, or the word alone), so its first piece can continue on the same row.
        text = new StringBuffer().append(drawStr).append(destination).toString();
        lines = TransitService.wrapText(text, g.getFont(), textWidth);
        g.setColor(bodyColor);
        // If the first wrapped line is exactly the prefix, the destination starts on the next row
        // at x=64. Otherwise the rest of the first line is drawn right after the prefix, and later
        // lines start at x=64.
        if (lines[0].equals(drawStr)) {
            drawY += 25;
			length = lines.length;
            for (int i = 1; i < length; i++) {
                g.drawString(lines[i], 64, drawY, Graphics.TOP | Graphics.LEFT);
                drawY += 25;
            }
        } else {
            int lineX = 64 + g.getFont().stringWidth(drawStr);
			length = lines.length;
            for (int i = 0; i < length; i++) {
                String line = lines[i];
                if (i == 0)
                    line = lines[0].substring(drawStr.length() - 1);
                g.drawString(line, lineX, drawY, Graphics.TOP | Graphics.LEFT);
                lineX = 64;
                drawY += 25;
            }
        }
    }

    public final void setRouteName(String routeName) {
        this.routeName = routeName;
        updateLayout();
        invalidate();
    }

    public final void setDestination(String destination) {
        this.destination = destination;
        updateLayout();
        invalidate();
    }

    public final void setPlatform(String platform) {
        this.platform = platform;
        updateLayout();
        invalidate();
    }

    /**
     * Does not invalidate, so a new color shows only at the next repaint.
     */
    public final void setBodyColor(int color) {
        bodyColor = color;
    }

    public final void setDepartureTime(Date departureTime) {
        this.departureTime = departureTime;
        invalidate();
    }

    private void updateLayout() {
        int height = 10;
        // The height comes from wrapping the whole "route towards destination" string in one pass:
        // 10 px plus 25 per line, plus one 25 px row for a platform. Two lines with a platform
        // give 10 + 50 + 25 = 85.
        String text = new StringBuffer().append(routeName).append(" ").append(strings.getString("S40_TRIPDETAILS_TOWARDS_NO_CONTENT")).append(" ").append(destination).toString();
        String[] lines = TransitService.wrapText(text, com.nokia.transit.license.Fonts.mediumFont, textWidth);
        height += lines.length * 25;
        if (platform != null) {
            height += 25;
        }
        setHeight(height);
    }

    public final void refresh() {
    }

}
