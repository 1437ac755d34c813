/*
 * Paints one route as a list row. The route's name, plus ", " and its start name when that is not
 * empty, is wrapped into bold lines. Below them come the end name with a state icon, then an
 * optional right-aligned subtitle. A menu icon sits at the top left. The row height is fixed in
 * the constructor from the wrapped line count. Selected and focused flags from the base classes
 * choose the background, text colors and icon, and setSubtitle marks the cached buffer for
 * redrawing.
 */
package com.nokia.transit.ui.widget;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.license.Fonts;
import com.nokia.transit.license.ImageCache;
import com.nokia.transit.license.TextUtil;
import com.nokia.transit.model.Route;

public class MenuItem extends ItemBase {

    /**
     * The X offset of the item text within the widget area.
     */
    private int textLeft;

    private int offsetY = 0;

    /**
     * The background color to use when drawing a focused list item.
     */
    private int focusedBackground = 0x00aeef;

    /**
     * The background color to use when drawing selected items.
     */
    private int selectedBackground = 0x1f1f1f;

    /**
     * The color to use for non-focused text.
     */
    private int textColor = 0x00aeef;

    /**
     * The color to use for focused text.
     */
    private int focusedTextColor = 0x00ffffff;

    private int secondaryTextColor = 0xacacac;

    /**
     * The y position of the next text line while painting.
     */
    private int drawY = 0;

    private String subtitle;

    private String[] wrappedLines;

    private final Image normalIcon;

    private final Image pressedIcon;

    private final Image selectedIcon;
    private final Image menuIcon;

    /**
     * The route shown by this row, returned by getItem.
     */
    private Route item;

    private int textWidth;    

    public MenuItem(Route item) {
        normalIcon = ImageCache.getInstance().loadImage("/fade_normal.png");
        pressedIcon = ImageCache.getInstance().loadImage("/fade_pressed.png");
        selectedIcon = ImageCache.getInstance().loadImage("/fade_selected.png");
        menuIcon = ImageCache.getInstance().loadImage("/icons/12.png");

        this.item = item;
        setHeight(80);
        setWidth(240);
        textLeft = 42;
        // 240 - 42 - 10 gives 188 pixels, the width used for wrapping the name and for truncating
        // the end name.
        textWidth = getWidth() - textLeft - 10;
        String viaName = item.getStartName().length() > 0 ? ", " + item.getStartName() : "";
        String wrapped = item.getName() + viaName;
        wrappedLines = TransitService.wrapText(wrapped, Fonts.mediumBoldFont, textWidth);
        // Starts from 80 pixels and adds 20 for each wrapped line after the first. For example,
        // three lines give 80 + 2 * 20 = 120.
        setHeight(getHeight() + (wrappedLines.length - 1) * 20);
    }

    protected final void paint(Graphics g) {
        // Selected takes precedence over focused; a row that is neither gets a black background.
        g.setColor(isSelected() ? selectedBackground : isFocused() ? focusedBackground : 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (wrappedLines != null) {
            textLeft = 42;
            g.setFont(Fonts.mediumBoldFont);
            g.setColor(focusedTextColor);
            // Wrapped lines start at y 6 and are 20 apart, so after n lines drawY is 6 + 20 * n.
            // The end name row and the subtitle are placed from that value.
            drawY = 6;
            for (int i = 0, l = wrappedLines.length; i < l; i++) {
                g.drawString(wrappedLines[i], textLeft, drawY, Graphics.LEFT + Graphics.TOP);
                drawY += 20;
            }
        }
        if (item.getEndName() != null) {
            textLeft = 42;
            g.setFont(Fonts.mediumFont);
            if (isFocused()) {
                g.setColor(focusedTextColor);
            } else {
                g.setColor(textColor);
            }
            // The end name is cut to the same 188 pixel width, so it ends before the state icon
            // drawn at x 190 on the same row.
            g.drawString(TextUtil.truncateToWidth(item.getEndName(), Fonts.mediumFont, 188), textLeft, drawY, Graphics.LEFT + Graphics.TOP);

            Image icon;
            // The icon image is picked from the row state: the pressed image when selected, the
            // selected image when focused, otherwise the normal image.
            if (isSelected()) {
                icon = pressedIcon;
            } else if (isFocused()) {
                icon = selectedIcon;
            } else {
                icon = normalIcon;
            }
            g.drawImage(icon, 190, drawY, Graphics.LEFT + Graphics.TOP);

            drawY += 20;
        }
        if (subtitle != null) {
            Font smallFont = Fonts.mediumFont;
            g.setFont(smallFont);
            if (isFocused()) {
                g.setColor(focusedTextColor);
            } else {
                g.setColor(secondaryTextColor);
            }
            String message = TextUtil.formatDistance(subtitle, smallFont);
            // Right-aligns the formatted text so that it ends 10 pixels before the right edge. For
            // example, 60 pixels of text are drawn at 240 - 70 = 170.
            int x = getWidth() - (10 + smallFont.stringWidth(message));
            g.drawString(message, x, drawY + 4, Graphics.LEFT + Graphics.TOP);
        }
        g.drawImage(menuIcon, 10, 9, Graphics.LEFT + Graphics.TOP);
        
        // -- Draw Border --
        if (isFocused()) {
            g.setColor(0);
            // Draws a one pixel black line along the bottom row of a focused item.
            g.fillRect(0, getHeight() - 1, getWidth(), 1);
        }
    }

    public final void refresh() {
    }

    public final void setSubtitle(String subtitle) {
        // The height is not recomputed here, so the subtitle has to fit in the space already
        // reserved below the other rows.
        this.subtitle = subtitle;
        invalidate();
    }

    public final Route getItem() {
        return item;
    }
}
