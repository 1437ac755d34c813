/*
 * Draws a two-row current-location status item with an icon on the left, a primary row and a
 * secondary row. The primary row shows the location or a loading or error message, and the
 * secondary row shows the accuracy or a not-found message. setState, setLocation and setAccuracy
 * only store a value and invalidate. paint derives the texts, colors, fade images and icon from
 * the state, selection and focus each time it runs. State 0 is loading, 1 is loaded and 2 is
 * error; any other value keeps the texts and icon left by the previous paint. The Transfer in
 * place is only stored and returned, and painting never reads it.
 */
package com.nokia.transit.ui.widget;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.transit.resources.StringResources;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.license.TextUtil;
import com.nokia.transit.model.Transfer;

public class LocationStatusBar extends ItemBase {
	private static final StringResources strings = TransitApp.getStrings();
	private int offset = 0;
    private int state;
    private int selectedColor = 0x0000AEEF;
    private int pressedColor = 0x001F1F1F;
    private int textColor = 0x00FFFFFF;
    private int accentColor = 0x0000AEEF;
    private int errorColor = 0x00FF0000;
    private Font titleFont = com.nokia.transit.license.Fonts.mediumBoldFont;
    private Font detailFont = com.nokia.transit.license.Fonts.mediumFont;
    private final Image fadeNormalImage = com.nokia.transit.license.ImageCache.getInstance().loadImage("/fade_normal.png");
    private final Image fadePressedImage = com.nokia.transit.license.ImageCache.getInstance().loadImage("/fade_pressed.png");
    private final Image fadeSelectedImage = com.nokia.transit.license.ImageCache.getInstance().loadImage("/fade_selected.png");
    private final Image iconNormal = com.nokia.transit.license.ImageCache.getInstance().loadImage("/ico_CurrentPosition_Normal.png");
    private final Image iconActive = com.nokia.transit.license.ImageCache.getInstance().loadImage("/ico_CurrentPosition_Active.png");
    private String location;
    private int accuracy;
    private String primaryText;
    private String secondaryText;
    private Image currentIcon;
    private int textX;
    private int textWidth;

 public LocationStatusBar() {
	 
	 setHeight(50);
     setWidth(240);
	
		
		textX = 42;
        // Text starts right of the icon at x=42 and keeps 10 px clear at the right edge: 240 - 42
        // - 10 = 188 px, the width both rows are truncated to.
        textWidth = getWidth() - textX - 10;
        
        // Starting in state 0 makes the first paint show the loading message and the active icon.
        setState(0);
}


    /**
     * Returns the state of this LocationStatusBar.
     * @return the state of this LocationStatusBar
     */
    public final int getState() {
        return state;
    }

    /**
     * Sets the state of this LocationStatusBar.
     * @param state the state of the location: 0 while loading, 1 when loaded,
     *   2 on error
     */
    public final void setState(int state) {
        this.state = state;
        invalidate();
    }

    /*
     * @see com.nokia.transit.ui.widget.Widget#paint(javax.microedition.lcdui.Graphics)
     */
    protected final void paint(Graphics g) {
        int color = 0x00000000;
		// The pressed color wins over the focus color when both apply.
		if (isSelected())
            color = pressedColor;
        else if (isFocused())
            color = selectedColor;
        g.setColor(color);
        g.fillRect(0, 0, getWidth(), getHeight());
		switch (state) {
        case 0:
            primaryText = strings.getString("S40_STATUSBAR_LOADING_LOCATION");
            break;
        case 1:
            primaryText = location;
            break;
        case 2:
            primaryText = strings.getString("S40_STATUSBAR_LOCATION_ERROR");
            break;
        default:
            break;
        }
        Image image;
        // a loaded state without a location leaves the first row undrawn
        if (state != 1 || primaryText != null) {
            g.setFont(titleFont);
            g.setColor(textColor);
            // The primary row's bottom and the secondary row's top both sit on the vertical
            // midline (25 for a 50 px height), so the two rows stack without overlapping.
            g.drawString(TextUtil.truncateToWidth(primaryText, titleFont, textWidth), textX, getHeight() / 2, Graphics.BOTTOM | Graphics.LEFT);

            if (isSelected())
                image = fadePressedImage;
            else if (isFocused())
                image = fadeSelectedImage;
            else
                image = fadeNormalImage;
            // The fade image covers the right end of the row, 40 px from the edge, in the variant
            // that matches the background chosen above.
            g.drawImage(image, getWidth() - 40, 1, Graphics.TOP | Graphics.LEFT);
        }

        switch (state) {
        case 1:
            // accuracy starts at 0, so a loaded bar shows an accuracy of 0 until setAccuracy is
            // called. A negative value hides the second row through the check below.
            if (accuracy >= 0) {
            	secondaryText = strings.getFormattedString("S40_CURRENTLOCATION_ACCURACY_WITHIN", new String[] { String.valueOf(accuracy) });
            }
            break;
        case 2:
        	secondaryText = strings.getString("S40_STATUSBAR_LOCATION_NOT_FOUND");
            break;
        default:
            break;
        }
        // the second row is skipped while loading and when the accuracy is unknown
        if (state != 0 && (state != 1 || accuracy >= 0)) {
            g.setFont(detailFont);
            // The focus background is the same color as accentColor, so focused text switches to
            // white; otherwise the text is red in the error state and the accent color in the
            // loaded state.
            if (isFocused())
                g.setColor(textColor);
            else if (state == 2)
                g.setColor(errorColor);
            else
                g.setColor(accentColor);
            g.drawString(TextUtil.truncateToWidth(secondaryText, titleFont, textWidth), textX, getHeight() / 2, Graphics.TOP | Graphics.LEFT);

            if (isSelected())
                image = fadePressedImage;
            else if (isFocused())
                image = fadeSelectedImage;
            else
                image = fadeNormalImage;
            // The second fade sits at y=23 so that it covers the lower row.
            g.drawImage(image, getWidth() - 40, 23, Graphics.TOP | Graphics.LEFT);
        }
        
		// The loading and error states share the active icon, and only the loaded state uses the
		// normal one.
		switch (state) {
        case 0:
        case 2:
            currentIcon = iconActive;
            break;
        case 1:
            currentIcon = iconNormal;
            break;
        default:
            break;
        }
        g.drawImage(currentIcon, 10, 2, Graphics.TOP | Graphics.LEFT);
        
		
        // A 1 px black line along the bottom edge separates a focused bar from the item below it.
        if (isFocused()) {
            g.setColor(0x00000000);
            g.fillRect(0, getHeight() - 1, getWidth(), 1);
        }

    }

	public final void setLocation(String text) {
        location = text;
        invalidate();
    }

    public final void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
        invalidate();
    }

    public final void refresh() {
    }

    public final Transfer getPlace() {
         return place;
    }

    public final void setPlace(Transfer place) {
         this.place = place;
    }
	/**
	 * Read and written only through getPlace and setPlace.
	 */
	private Transfer place;
}
