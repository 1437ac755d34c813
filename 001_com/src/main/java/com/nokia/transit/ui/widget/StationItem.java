/*
 * Station row whose wrapped name, distance text and icon are each set by its own setter, and each
 * setter invalidates the row; setName also grows the height to fit. paint draws the name lines
 * from y 6 in 20-pixel steps, then the right-aligned distance under them, then the icon at the
 * left. The Place and the note are only stored for callers and are not drawn. The busy flag reuses
 * the selected state, so a busy row gets the selected background.
 */
package com.nokia.transit.ui.widget;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.license.Fonts;
import com.nokia.transit.license.ImageCache;
import com.nokia.transit.license.TextUtil;
import com.nokia.transit.model.Place;

public final class StationItem extends ItemBase
{
	private Place station;
	private String rightText;
	private String iconCode;
	private String note;
	private String[] nameLines;
	private int textX;
	private int textY;
	private int maxWidth;
	private int index;
	private int selectedBackground;
	private int titleColor;
	private int subtitleColor;
	
	public StationItem() {
		this.index = 0;
		this.selectedBackground = 2039583;
		this.titleColor = 16777215;
		this.subtitleColor = 11316396;
		this.textY = 0;
		this.setHeight(60);
		this.setWidth(240);
		this.textX = 42;
		// Gives 240 - 42 - 10 = 188 pixels of wrap width for the name.
		this.maxWidth = this.getWidth() - this.textX - 10;
	}
	
	protected final void paint(final Graphics g) {
		g.setColor(this.isSelected() ? this.selectedBackground : 0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		if (this.nameLines != null) {
			g.setFont(Fonts.mediumBoldFont);
			g.setColor(this.titleColor);
			this.textY = 6;
			for (int length = this.nameLines.length, i = 0; i < length; ++i) {
				g.drawString(this.nameLines[i], this.textX, this.textY, Graphics.TOP | Graphics.LEFT);
				this.textY += 20;
			}
		}
		if (this.rightText != null) {
			final Font rightTextFont = Fonts.mediumFont;
			g.setFont(rightTextFont);
			g.setColor(this.subtitleColor);
			final String formattedText = TextUtil.formatDistance(this.rightText, rightTextFont);
			// Placed 4 pixels below the last name line drawn, so its height follows the number of
			// name lines.
			g.drawString(formattedText, this.getWidth() - (10 + Fonts.mediumFont.stringWidth(formattedText)), this.textY + 4, Graphics.TOP | Graphics.LEFT);
		}
		if (this.iconCode != null) {
			// The icon is named by the first two characters of the code; loadIcon falls back to
			// icon 12 when loading throws.
			g.drawImage(loadIcon(this.iconCode.substring(0, 2)), 10, 9, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	private static Image loadIcon(final String iconCode) {
		if (iconCode != null) {
			try {
				return ImageCache.getInstance().loadImage(new StringBuffer("/icons/").append(iconCode).append(".png").toString());
			}
			catch (Exception ex) {
				return ImageCache.getInstance().loadImage("/icons/12.png");
			}
		}
		return ImageCache.getInstance().loadImage("/icons/12.png");
	}
	
	public final Place getStation() {
		return this.station;
	}
	
	public final void setStation(final Place station) {
		this.station = station;
	}
	
	public final String getNameText() {
		final StringBuffer text = new StringBuffer();
		// setName must run first, because nameLines starts null. Each line is followed by a space:
		// {"Central", "Station"} gives "Central Station ".
		for (int length = this.nameLines.length, i = 0; i < length; ++i) {
			text.append(new StringBuffer().append(this.nameLines[i]).append(" ").toString());
		}
		return text.toString();
	}
	
	public final void setName(final String text) {
		this.nameLines = TransitService.wrapText(text, Fonts.mediumBoldFont, this.maxWidth);
		// One line keeps 60 pixels and each extra line adds 20, so two lines give 80.
		final int height = 60 + (this.nameLines.length - 1) * 20;
		this.setHeight(height);
		this.invalidate();
	}
	
	public final void setRightText(final String rightText) {
		this.rightText = rightText;
		this.invalidate();
	}
	
	public final String getIconCode() {
		return this.iconCode;
	}
	
	public final void setIconCode(final String iconCode) {
		this.iconCode = iconCode;
		this.invalidate();
	}
	
	public final String getNote() {
		return this.note;
	}
	
	public final void setNote(final String note) {
		this.note = note;
	}
	
	/**
	 * A busy row is drawn with the selected background while an action started from it runs.
	 */
	public final void setBusy(final boolean busy) {
		this.setSelected(busy);
	}

	public final void refresh() {
	}
	
	public final void attachItems(final Vector vector) {
	}
}
