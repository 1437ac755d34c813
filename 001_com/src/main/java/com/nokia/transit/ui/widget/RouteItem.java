/*
 * Draws one route row in a list. The constructor copies the title, rating, distance and icon code
 * out of the Transfer once, and paint reads only those copies plus the selected and focused flags
 * from ItemBase. Rows are 80 px high, and the title line sits above a shared line for the rating
 * bar and the distance.
 */
package com.nokia.transit.ui.widget;

import com.nokia.transit.model.Transfer;
import com.nokia.transit.license.Fonts;
import com.nokia.transit.license.ImageCache;
import com.nokia.transit.license.TextUtil;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * List item showing a route with its title, rating, distance and icon.
 * 
 */
public final class RouteItem extends ItemBase
{
	/**
	 * Extra right margin taken off the distance text's x position; nothing in this class changes
	 * it from 0.
	 */
	private int offset = 0;

	// Colors
	private int selectedBackground = 0x00aedf;
	/**
	 * Used as the fill when the item is selected, while a focused item uses selectedBackground.
	 */
	private int pressedBackground = 0x1f1f1f;
	private int selectedTextColor = 0xffffff;
	private int titleColor = 0x00aedf;
	private int subtitleColor = 0xacacac;

	// Graphics
	private final Image normalIcon;
	private final Image pressedIcon;
	private final Image selectedIcon;

	private final Image normalBar;
	private final Image pressedBar;
	private final Image selectedBar;

	private String title;

	/** Rating value, drawn as a fraction of 5 */
	private String rating;

	private String distance;
	private String iconCode;

	private int textX;
	private int textY;

	private Transfer route;


	public RouteItem(Transfer route)
	{
		normalIcon = ImageCache.getInstance().loadImage("/fade_normal.png");
		pressedIcon = ImageCache.getInstance().loadImage("/fade_pressed.png");
		selectedIcon = ImageCache.getInstance().loadImage("/fade_selected.png");

		normalBar = ImageCache.getInstance().loadImage("/stars_bgNormal.png");
		pressedBar = ImageCache.getInstance().loadImage("/stars_bgPressed.png");
		selectedBar = ImageCache.getInstance().loadImage("/stars_bgSelected.png");

		this.route = route;

		setHeight(80);
		setWidth(240);

		textX = 42;

		// A distance of 0 or less leaves the field null, so paint draws no distance text.
		if (this.route.getDistance() > 0.0)
		{
			distance = Double.toString(this.route.getDistance());
		}

		title = this.route.getEndName();
		rating = this.route.getRating();
		iconCode = this.route.getIconCode();
	}

	/**
	 * Refreshes the widget contents; this item has nothing to update.
	 */
	public final void refresh()
	{
	}

	protected final void paint(Graphics g)
	{
		int color;
		Image icon;

		// Background
		color = 0;

		// Selected is checked before focused; when neither holds, the row is black (0).
		if (isSelected())
		{
			color = pressedBackground;
		}
		else if (isFocused())
		{
			color = selectedBackground;
		}

		g.setColor(color);
		g.fillRect(0, 0, getWidth(), getHeight());

		// Text setup
		textX = 10 + (iconCode != null ? 32 : 0);
		g.setFont(Fonts.mediumBoldFont);
		g.setColor(selectedTextColor);
		textY = 6;

		// Draw title
		if (title != null)
		{
			// Gives 42 when an icon code exists, leaving 32 px for the icon drawn at x 10, and 10
			// otherwise.
			textX = 10 + (iconCode != null ? 32 : 0);

			g.setFont(Fonts.mediumFont);

			if (isFocused())
			{
				g.setColor(selectedTextColor);
			}
			else
			{
				g.setColor(titleColor);
			}
			// Truncated to 188 px so the title ends before the fade image drawn at x 190.
			g.drawString(TextUtil.truncateToWidth(title, Fonts.mediumFont, 188),
					textX, textY, Graphics.TOP | Graphics.LEFT);

			// Fade image after the title
			if (isSelected())
			{
				icon = pressedIcon;
			}
			else if (isFocused())
			{
				icon = selectedIcon;
			}
			else
			{
				icon = normalIcon;
			}

			g.drawImage(icon, 190, textY,
					Graphics.TOP | Graphics.LEFT);

			// Moves the rating and distance down to the second line; without a title they share y
			// 6.
			textY += 20;
		}

		// Rating
		if (rating != null && !rating.equals(""))
		{
			float percent;

			if (isSelected())
			{
				icon = pressedBar;
			}
			else if (isFocused())
			{
				icon = selectedBar;
			}
			else
			{
				icon = normalBar;
			}

			if (isFocused())
			{
				g.setColor(0x323232);
			}
			else
			{
				g.setColor(0xacacac);
			}
			g.fillRect(textX, textY, icon.getWidth(), icon.getHeight());
			g.setColor(0xffffff);
			// For example, rating "3.5" gives 0.7, so an 80 px bar gets ceil(56) = 56 px of white
			// under the bar image. A rating that is not a number makes parseFloat throw.
			percent = Float.parseFloat(rating) / 5f;
			g.fillRect(textX, textY, (int) Math.ceil(percent * icon.getWidth()),
					icon.getHeight());
			g.drawImage(icon, textX, textY, Graphics.TOP | Graphics.LEFT);
		}

		// Distance
		if (distance != null)
		{
			Font font;
			String distanceText;

			font = Fonts.mediumFont;
			g.setFont(font);

			if (isFocused())
			{
				g.setColor(selectedTextColor);
			}
			else
			{
				g.setColor(subtitleColor);
			}

			distanceText = TextUtil.formatDistance(distance, font);

			// Right-aligned 10 px from the edge: with width 240 and 50 px of text, x is 180.
			g.drawString(distanceText, getWidth() - offset
					- (10 + Fonts.mediumFont.stringWidth(distanceText)),
					textY + 4, Graphics.TOP | Graphics.LEFT);
		}

		// Icon
		if (iconCode != null)
		{
			// Only the first two characters select the icon file, so an icon code shorter than two
			// characters makes substring throw.
			g.drawImage(loadIcon(iconCode.substring(0, 2)), 10, 9, Graphics.TOP
					| Graphics.LEFT);
		}

		// Separator
		if (isFocused())
		{
			g.setColor(0);
			g.fillRect(0, getHeight() - 1, getWidth(), 1);
		}
	}


	private static Image loadIcon(String iconCode)
	{
		try
		{
			if (iconCode != null)
			{
				return ImageCache.getInstance().loadImage(
						"/icons/" + iconCode + ".png");
			}
		}
		catch (Exception e)
		{
		}

		// Used when the code is null or loading its image throws, since the exception is
		// swallowed.
		return ImageCache.getInstance().loadImage("/icons/12.png");
	}
}
