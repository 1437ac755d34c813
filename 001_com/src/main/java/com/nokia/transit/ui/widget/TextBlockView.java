/*
 * Titled text block: the title is cut to a single line, while setText wraps the body to 220 pixels
 * and adds one body-line height for each extra wrapped line. paint draws the title first, then
 * each body line beneath it at body-font spacing.
 */
package com.nokia.transit.ui.widget;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.license.Fonts;
import com.nokia.transit.license.TextUtil;

public final class TextBlockView extends Widget
{
	private String title;
	private String text;
	private String[] lines;
	private int textWidth;
	private int selectedIndex;
	private int backgroundColor;
	private Font titleFont;
	private Font bodyFont;
	private int titleColor;
	private int bodyColor;
	
	public TextBlockView() {
		this.selectedIndex = 0;
		this.backgroundColor = 2039583;
		this.titleFont = Fonts.largeFont;
		this.bodyFont = Fonts.mediumFont;
		this.titleColor = 16777215;
		this.bodyColor = 44783;
		this.setHeight(this.headerHeight());
		this.setWidth(240);
		this.textWidth = this.getWidth() - 10 - 10;
	}
	
	/**
	 * Height for the title plus one body line, with 6 pixels of padding above and below.
	 */
	private int headerHeight() {
		return 6 + this.titleFont.getHeight() + this.bodyFont.getHeight() + 6;
	}
	
	protected final void paint(final Graphics g) {
		g.setColor(this.isSelected() ? this.backgroundColor : 0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		if (this.title != null) {
			g.setFont(this.titleFont);
			g.setColor(this.titleColor);
			g.drawString(TextUtil.truncateToWidth(this.title, this.titleFont, this.textWidth), 10, 6, Graphics.TOP | Graphics.LEFT);
		}
		if (this.text != null) {
			g.setFont(this.bodyFont);
			g.setColor(this.bodyColor);
			for (int length = this.lines.length, i = 0; i < length; ++i) {
				g.drawString(this.lines[i], 10, 6 + this.titleFont.getHeight() + this.bodyFont.getHeight() * i, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	
	public final void setTitle(final String title) {
		this.title = title;
		this.invalidate();
	}
	
	public final void setText(final String text) {
		this.text = text;
		this.lines = TransitService.wrapText(this.text, this.bodyFont, this.textWidth);
		// A single line fits the base height from the constructor, so only extra lines change the
		// height here.
		if (this.lines.length > 1) {
			this.setHeight(this.headerHeight() + (this.lines.length - 1) * this.bodyFont.getHeight());
		}
		this.invalidate();
	}
	
	/**
	 * setText must run first, because lines starts null.
	 */
	public final int getLineCount() {
		return this.lines.length;
	}
}
