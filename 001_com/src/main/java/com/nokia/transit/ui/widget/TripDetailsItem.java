package com.nokia.transit.ui.widget;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.model.Itinerary;
import com.nokia.transit.resources.StringResources;
import com.nokia.transit.license.DateFormatter;
import com.nokia.transit.license.DateTimeFormat;
import com.nokia.transit.license.Fonts;

import javax.microedition.lcdui.Graphics;

/**
 * Displays the trip details in a nice fashion.
 * 
 */
public final class TripDetailsItem extends Widget
{
	private final StringResources strings;

	/** Itinerary shown by this item */
	private Itinerary trip;
	
	/** Number of walk stages, those that have a time range */
	private int walkCount = 0;

	/**
	 * Creates a new instance that displays the trip details.
	 * 
	 * @param trip
	 */
	public TripDetailsItem(Itinerary trip)
	{
		strings = TransitApp.getStrings();
		this.trip = trip;

		// Counted once here, because paint reads walkCount on every frame.
		for (int i = 0, stages = this.trip.getStageCount(); i < stages; i++)
		{
			if (this.trip.getStage(i).getTimeRange() != null)
			{
				walkCount++;
			}
		}

		setHeight(100);
		setWidth(240);
	}


	protected final void paint(Graphics g)
	{
		String changes;
		int count;
		String timestamp;
		String startTime;

		// Background
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());

		// Title
		g.setFont(Fonts.largeBoldFont);
		g.setColor(0x00aedf);
		g.drawString(TransitApp.getStrings().getString("S40_TRIPDETAILS_TITLE"), 10, 10,
				Graphics.TOP | Graphics.LEFT);

		// Start time
		startTime = DateFormatter.formatDateTime(trip.getStage(0).getSegment().getDate());
		g.setFont(Fonts.smallFont);
		g.setColor(0xffffff);
		g.drawString(startTime, 10, 50, Graphics.TOP | Graphics.LEFT);

		// Number of changes
		g.setFont(Fonts.smallFont);
		g.setColor(0x00aedf);

		// Changes are stages minus walks, minus one, floored at 0. For example, 4 stages with 1
		// walk give 2.
		if (walkCount < trip.getStageCount() - 1)
		{
			count = trip.getStageCount() - walkCount - 1;
		}
		else
		{
			count = 0;
		}

		if (count <= 0)
		{
			changes = strings.getString("S40_TRIPDETAILS_NO_CHANGES");
		}
		else if (count == 1)
		{
			changes = strings.getString("S40_TRIPDETAILS_CHANGE");
		}
		else
		{
			changes = strings.getFormattedString("S40_TRIPDETAILS_CHANGES", new String[]{String.valueOf(count)});
		}

		// count is reused to hold the total minutes.
		count  = DateTimeFormat.toMinutes(trip.getDuration());

		// More than 60 minutes is split into hours and minutes, so 135 becomes 2 h 15. Exactly 60
		// stays 60 minutes.
		if (count > 60)
		{
			timestamp = String.valueOf(count / 60)
				+ strings.getString("S40_HOUR") + " " + (count % 60) + TransitApp.getStrings().getString("S40_TRIPDETAILS_MINUTES");
		}
		else
		{
			timestamp = String.valueOf(count) + TransitApp.getStrings().getString("S40_TRIPDETAILS_MINUTES");
		}

		g.drawString(new StringBuffer().append(changes).append(", ").append(timestamp).append(" ").append(strings.getString("S40_TRIPDETAILS_TOTAL")).toString(), 10, 75, Graphics.TOP | Graphics.LEFT);
	}
}
