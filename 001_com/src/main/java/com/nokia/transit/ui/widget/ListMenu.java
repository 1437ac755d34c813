package com.nokia.transit.ui.widget;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu widget listing selectable text items.
 */
public final class ListMenu extends Widget {
	private String title;
	private Vector items = new Vector();
	private final Image background = com.nokia.transit.license.ImageCache.getInstance().loadImage("/BG_Fade.png");
	/**
	 * Empty until an item is selected. selectedIndex starts at 0, so the first row is highlighted
	 * before anything is selected.
	 */
	private String selectedItem = "";
	private int selectedIndex = 0;
	private int focusedIndex = -1;

    /**
     * Constructor for ListMenu.
     * @param title title text of this ListMenu
     */
    public ListMenu(String title) {
        setHeight(320);
        setWidth(240);
        this.title = title;
    }

    /**
     * An expanded menu is enabled, so its canvas paints it on top and hands it the gestures; a
     * collapsed one is neither painted nor touched.
     */
    public final void setExpanded(boolean expanded) {
        setEnabled(expanded);
    }

    /**
     * Adds an item to this ListMenu.
     * @param item the item text
     */
    public final void addItem(String item) {
        items.addElement(item);
    }

    /**
     * Clear all items from this ListMenu.
     */
    public final void clearItems() {
        items.removeAllElements();
    }

    /**
     * Paints this Widget on the specified Graphics context.
     * @param g The graphics context on which this Widget is painted.
     */
    public final void paint(Graphics g) {
        int width = background.getWidth();
        // Tiles the background image horizontally across the full width.
        for (int x = 0; x < getWidth(); x += width)
            g.drawImage(background, x, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x00323232);
        g.fillRoundRect(0, 70, getWidth(), 150, 6, 6);
        if (title != null) {
            g.setColor(0x0000AEEF);
            g.setFont(com.nokia.transit.license.Fonts.largeBoldFont);
            g.drawString(title, 10, 80, Graphics.TOP | Graphics.LEFT);
        }
        int itemHeight = 33;
        int initItemY = 80;
        g.setColor(0x00FFFFFF);
        g.setFont(com.nokia.transit.license.Fonts.mediumFont);
        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (selectedIndex == i) {
                g.setColor(0x0000AEEF);
                // Row i spans y 80 + 33 * (i + 1), so row 0 is 113 to 146 and the title keeps the
                // band at 80.
                g.fillRect(0, (initItemY + itemHeight * (i + 1)), getWidth(), itemHeight);
                g.setColor(0x00FFFFFF);
            }
            // Drawn after the selection fill, so the pressed color covers it for the same row.
            if (isSelected() && focusedIndex == i) {
                g.setColor(0x00252525);
                g.fillRect(0, initItemY + itemHeight * (i + 1), getWidth(), itemHeight);
                g.setColor(0x00FFFFFF);
            }
            String item = (String) items.elementAt(i);
            g.drawString(item, 10, 5 + initItemY + itemHeight * (i + 1), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Returns the selected item of this ListMenu.
     * @return the selected item, or an empty string if nothing is selected
     */
    public final String getSelectedItem() {
        return selectedItem;
    }

    /**
     * Selects the specified item in this ListMenu.
     * @param item the item to be selected
     */
    public final void selectItem(String item) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            String currentItem = (String) items.elementAt(i);
            // With duplicate entries, the last match wins. With no match, the selection is
            // unchanged.
            if (currentItem.equals(item)) {
                selectedItem = item;
                focusedIndex = i;
                selectedIndex = i;
            }
        }
    }

    /**
     * Handles a touch event at the specified y coordinate.
     * @param y the y coordinate of the touch event
     */
    public final void handleTouch(int y) {
        // Integer division maps touches to rows. y = 120 gives (35 / 33) - 1 = 0. A touch outside
        // the rows clears focus but keeps the previous selection.
        focusedIndex = ((y - 85) / 33) - 1;
        int size = items.size();
        if (focusedIndex >= 0 && focusedIndex < size) {
            selectedItem = (String) items.elementAt(focusedIndex);
            selectedIndex = focusedIndex;
        } else {
            focusedIndex = -1;
        }
    }

}
