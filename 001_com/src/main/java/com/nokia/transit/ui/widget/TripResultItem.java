/*
 * Result row with a fixed icon at the left and up to two lines of text. setTitle and setSubtitle
 * store their text and call layoutText, which places the title higher when a subtitle exists.
 * paint cuts both strings to the text column and covers the right end of each with a fade chosen
 * by selection.
 */
package com.nokia.transit.ui.widget;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.transit.license.Fonts;
import com.nokia.transit.license.ImageCache;
import com.nokia.transit.license.TextUtil;

public final class TripResultItem extends ItemBase
{
	private String title;
	private String subtitle;
	private int flags;
	private int titleY;
	private int textX;
	private int textWidth;
	private int selectedColor;
	private final Image tbdIcon;
	private final Image normalFade;
	private final Image pressedFade;
	
	public TripResultItem() {
		this.flags = 0;
		this.selectedColor = 2039583;
		this.tbdIcon = ImageCache.getInstance().loadImage("/ico_trip_result_TBD.png");
		this.normalFade = ImageCache.getInstance().loadImage("/fade_normal.png");
		this.pressedFade = ImageCache.getInstance().loadImage("/fade_pressed.png");
		this.setHeight(60);
		this.setWidth(240);
	}
	
	protected final void paint(final Graphics g) {
		g.setColor(this.isSelected() ? this.selectedColor : 0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.drawImage(this.tbdIcon, 10, 18, Graphics.TOP | Graphics.LEFT);
		if (this.title != null) {
			g.setFont(Fonts.mediumFont);
			g.setColor(16777215);
			// titleY is the bottom of the title text.
			g.drawString(TextUtil.truncateToWidth(this.title, g.getFont(), this.textWidth), this.textX, this.titleY, Graphics.BOTTOM | Graphics.LEFT);
			Image fade = null;
			if (this.isSelected()) {
				fade = this.pressedFade;
			}
			else {
				fade = this.normalFade;
			}
			// The fade's right edge lines up with the right edge of the text column, at 40 + 190 =
			// 230.
			g.drawImage(fade, this.textX + this.textWidth - fade.getWidth(), 10, Graphics.TOP | Graphics.LEFT);
		}
		if (this.subtitle != null) {
			g.setFont(Fonts.mediumFont);
			g.setColor(16777215);
			g.drawString(TextUtil.truncateToWidth(this.subtitle, g.getFont(), this.textWidth), this.textX, this.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
			Image fade = null;
			if (this.isSelected()) {
				fade = this.pressedFade;
			}
			else {
				fade = this.normalFade;
			}
			g.drawImage(fade, this.textX + this.textWidth - fade.getWidth(), 10 + fade.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}
	
	private void layoutText() {
		this.textX = 40;
		if (this.subtitle != null) {
			// With a subtitle, the title ends at the middle (30 in a 60-pixel row), and the
			// subtitle starts from there.
			this.titleY = this.getHeight() / 2;
		}
		else {
			// When the title is alone, its bottom drops half a font height below the middle, which
			// centres the text vertically.
			this.titleY = this.getHeight() / 2 + Fonts.mediumFont.getHeight() / 2;
		}
		// Gives 240 - 40 - 10 = 190 pixels, the width both strings are cut to.
		this.textWidth = this.getWidth() - this.textX - 10;
	}
	
	public final void setTitle(final String title) {
		this.title = title;
		this.layoutText();
		this.invalidate();
	}
	
	public final void setSubtitle(final String subtitle) {
		this.subtitle = subtitle;
		this.layoutText();
		this.invalidate();
	}
	
	public final void refresh() {
	}
}
