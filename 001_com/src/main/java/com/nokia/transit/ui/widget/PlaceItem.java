/*
 * Builds a route row from a Transfer in the constructor: the heading is wrapped into lines that
 * set the row height, and the end name, rating, distance and icon code are copied into fields.
 * paint then lays the row out from top to bottom. textY advances 20 pixels per line, so each later
 * block starts under the previous one. Colours, fades and bar images are picked from the selected
 * and focused states.
 */
package com.nokia.transit.ui.widget;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.license.Fonts;
import com.nokia.transit.license.ImageCache;
import com.nokia.transit.model.Transfer;

/**
 * Route row: wrapped favourite name or start name, then the end name with a fade, then a rating bar and
 * distance, with an icon at the left.
 */
public class PlaceItem extends ItemBase
{
	private int flags;
	private String title;
	private String rating;
	private String distance;
	private String iconCode;
	private String[] titleLines;
	private int textX;
	private int textY;
	/**
	 * Wrap width for the heading, fixed at construction: 240 - 42 - 10 = 188 pixels.
	 */
	private int maxWidth;
	private int pressedColor;
	private int selectedColor;
	private int titleColor;
	private int normalColor;
	private int subtitleColor;
	private final Image normalFade;
	private final Image pressedFade;
	private final Image selectedFade;
	private final Image normalBar;
	private final Image pressedBar;
	private final Image selectedBar;
	private Transfer route;
	
	public PlaceItem(final Transfer route) {
		this.flags = 0;
		this.pressedColor = 44783;
		this.selectedColor = 2039583;
		this.titleColor = 16777215;
		this.normalColor = 44783;
		this.subtitleColor = 11316396;
		this.normalFade = ImageCache.getInstance().loadImage("/fade_normal.png");
		this.pressedFade = ImageCache.getInstance().loadImage("/fade_pressed.png");
		this.selectedFade = ImageCache.getInstance().loadImage("/fade_selected.png");
		this.normalBar = ImageCache.getInstance().loadImage("/stars_bgNormal.png");
		this.pressedBar = ImageCache.getInstance().loadImage("/stars_bgPressed.png");
		this.selectedBar = ImageCache.getInstance().loadImage("/stars_bgSelected.png");
		this.textY = 0;
		this.route = route;
		this.setHeight(80);
		this.setWidth(240);
		this.textX = 42;
		this.maxWidth = this.getWidth() - this.textX - 10;
		// A non-empty favourite name is used as the heading; otherwise the start name is used.
		if (this.route.getFavouriteName() != null && !this.route.getFavouriteName().equals("")) {
			this.wrapTitle(this.route.getFavouriteName());
		}
		else {
			this.wrapTitle(this.route.getStartName());
		}
		// Distance is kept only when positive, so a zero or negative distance draws no distance
		// text.
		if (this.route.getDistance() > 0.0) {
			this.distance = Double.toString(this.route.getDistance());
		}
		this.title = this.route.getEndName();
		this.rating = this.route.getRating();
		this.iconCode = this.route.getIconCode();
	}
	
	protected final void paint(final Graphics g) {
		int color;
		if (this.isSelected()) {
			color = this.selectedColor;
		}
		else if (this.isFocused()) {
			color = this.pressedColor;
		}
		else {
			color = 0;
		}
		g.setColor(color);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		if (this.titleLines != null) {
			// Text starts at x 10 when there is no icon, and at x 42 to clear the icon drawn at x
			// 10.
			this.textX = ((this.iconCode == null) ? 10 : 42);
			g.setFont(Fonts.mediumBoldFont);
			g.setColor(this.titleColor);
			// textY is reset on every paint, so repeated paints lay out the same way; with two
			// heading lines it reaches 46 after the loop (6 + 20 + 20).
			this.textY = 6;
			for (int length = this.titleLines.length, i = 0; i < length; ++i) {
				g.drawString(this.titleLines[i], this.textX, this.textY, Graphics.TOP | Graphics.LEFT);
				this.textY += 20;
			}
		}
		if (this.title != null) {
			this.textX = ((this.iconCode == null) ? 10 : 42);
			g.setFont(Fonts.mediumFont);
			if (this.isFocused()) {
				g.setColor(this.titleColor);
			}
			else {
				g.setColor(this.normalColor);
			}
			// The end name is cut to 188 pixels, and the fade image is drawn from x 190, just past
			// that cut.
			g.drawString(com.nokia.transit.license.TextUtil.truncateToWidth(this.title, Fonts.mediumFont, 188), this.textX, this.textY, Graphics.TOP | Graphics.LEFT);
			Image fade = null;
			if (this.isSelected()) {
				fade = this.pressedFade;
			}
			else if (this.isFocused()) {
				fade = this.selectedFade;
			}
			else {
				fade = this.normalFade;
			}
			g.drawImage(fade, 190, this.textY, Graphics.TOP | Graphics.LEFT);
			this.textY += 20;
		}
		if (this.rating != null && !this.rating.equals("")) {
			Image bar = null;
			if (this.isSelected()) {
				bar = this.pressedBar;
			}
			else if (this.isFocused()) {
				bar = this.selectedBar;
			}
			else {
				bar = this.normalBar;
			}
			if (this.isFocused()) {
				g.setColor(3289650);
			}
			else {
				g.setColor(11316396);
			}
			// The bar area is painted in three layers: a background fill, then the rating fraction
			// in the foreground colour, then the bar image on top.
			g.fillRect(this.textX, this.textY, bar.getWidth(), bar.getHeight());
			g.setColor(16777215);
			// rating is out of 5; fill that fraction of the bar
			final float fraction = Float.parseFloat(this.rating) / 5.0f;
			// For rating "3.5" on a bar 100 pixels wide: 3.5 / 5 = 0.7, and ceil(70.0) gives 70
			// filled pixels. A rating that is not a number makes parseFloat throw.
			final int fillLength = (int)Math.ceil(fraction * bar.getWidth());
			g.fillRect(this.textX, this.textY, fillLength, bar.getHeight());
			g.drawImage(bar, this.textX, this.textY, Graphics.TOP | Graphics.LEFT);
		}
		if (this.distance != null) {
			final Font rightTextFont = Fonts.mediumFont;
			g.setFont(rightTextFont);
			if (this.isFocused()) {
				g.setColor(this.titleColor);
			}
			else {
				g.setColor(this.subtitleColor);
			}
			final String formattedText = com.nokia.transit.license.TextUtil.formatDistance(this.distance, rightTextFont);
			// Right-aligned with a 10-pixel margin, 4 pixels below the current textY, so it sits
			// on the rating line.
			g.drawString(formattedText, this.getWidth() - (10 + Fonts.mediumFont.stringWidth(formattedText)), this.textY + 4, Graphics.TOP | Graphics.LEFT);
		}
		if (this.iconCode != null) {
			// Only the first two characters of the icon code name the image, so the code must be
			// at least two characters long.
			g.drawImage(loadIcon(this.iconCode.substring(0, 2)), 10, 9, Graphics.TOP | Graphics.LEFT);
		}
		if (this.isFocused()) {
			g.setColor(0);
			// A one-pixel line along the bottom edge marks the focused row.
			g.fillRect(0, this.getHeight() - 1, this.getWidth(), 1);
		}
	}
	
	/**
	 * Builds the path /icons/<code>.png and falls back to icon 12 when the code is null or loading
	 * throws.
	 */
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
	
	private void wrapTitle(final String text) {
		this.titleLines = TransitService.wrapText(text, Fonts.mediumBoldFont, this.maxWidth);
		// Base height is 80 plus 20 for each extra line: three wrapped lines give 80 + 2 * 20 =
		// 120.
		final int height = 80 + (this.titleLines.length - 1) * 20;
		this.setHeight(height);
		this.invalidate();
	}
	
	public final void refresh() {
	}
	
	public final Transfer getRoute() {
		return this.route;
	}
}
