package com.nokia.transit.mapcontrols;

import com.nokia.map.MapLayer;
import com.nokia.map.MapViewport;
import com.nokia.map.ScreenPoint;
import com.nokia.map.InputListener;
import com.nokia.maps.service.GeoPoint;
import com.nokia.maps.service.TransitService;
import com.nokia.transit.license.ImageCache;
import com.nokia.transit.license.Fonts;
import com.nokia.transit.model.Transfer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Marker for one Transfer. It draws an icon when unselected and a black text panel with a pointer
 * when selected, both anchored at the place's screen position.
 */
public final class PlaceLabel
		implements MapLayer {
	
	/**
	 * Viewport this label is attached to.
	 */
	private MapViewport viewport;
	
	/**
	 * Transfer with place information.
	 */
	private Transfer place;
	
	/**
	 * Icons of unselected and selected label, and shadow
	 * drawn under selected label.
	 */
	private Image icon, selectedIcon, shadowImage;
	
	/**
	 * Array of lines representing label text.
	 */
	private String[] lines;
	
	/**
	 * Marks that this label is selected. This
	 * state affects drawing behavior.
	 */
	private boolean selected = false;
	
	public PlaceLabel(final Transfer place) {
		if(place==null) {
			throw new NullPointerException("place is null");
		}
		
		final ImageCache imageCache = ImageCache.getInstance();
		this.place = place;
		
		// Without an icon code, icon stays null until setIcon. Unselected render and containsPoint
		// need it, and so does selected render when selectedIcon is set.
		if(place.getIconCode()!=null) {
			this.icon = imageCache.getPlaceIcon(place);
		}
		
		shadowImage = imageCache.loadImage("/poi_shade.png");
		
		// text is wrapped, and each line is trimmed
		// this is required in order to make selection area
		// centered at screen point
		lines = TransitService.wrapText(place.getStartName(), Fonts.titleFont, 200);
		// Wrap width 200 matches the width getTextWidth assumes for text of more than one line.
		int lineCount = lines.length;
		for(int k=0;k<lineCount;k++) {
			lines[k] = lines[k].trim();
		}
	}
	
	/**
	 * Called by parent component to notify new viewport.
	 * @param mapViewport new viewport.
	 */
	public final void attach(final MapViewport mapViewport) {
		viewport = mapViewport;
	}

	/**
	 * Called by parent component to notify about loss of
	 * viewport.
	 * @param mapViewport instance of viewport being detached.
	 */
	public final void detach(final MapViewport mapViewport) {
		if(viewport==mapViewport) {
			viewport = null;
		}
	}
	
	/**
	 * Retrieves geographical location of label.
	 * @return geographical location of label.
	 */
	public final GeoPoint getLocation() {
		return new GeoPoint(place.getLatitude(), place.getLongitude(), 0.0F);
	}

	public final InputListener getInputListener() {
		return null;
	}
	
	/**
	 * Sets label icon that will be used to render on screen.
	 * @param icon image to use.
	 */
	public final void setIcon(final Image icon) {
		this.icon = icon;
	}
	
	/**
	 * Sets label selected icon that will be used to render
	 * on screen.
	 * @param icon image to use.
	 */
	public final void setSelectedIcon(final Image icon) {
		selectedIcon = icon;
	}

	/**
	 * This hit box must match the geometry of paintLabel. Example: 2 lines at font height 16 give
	 * a height of 32+7+2+16 = 57, and a single 100px line gives a width of 100+16+2 = 118.
	 */
	public final boolean containsPoint(final ScreenPoint point) {
		final int px = point.getX();
		final int py = point.getY();
		
		int x,y,w,h;
		
		final ScreenPoint anchor = getAnchor();
		
		if(selected) {
			int panelHeight = lines.length * Fonts.titleFont.getHeight();
			panelHeight += 7; // pointer height...
			panelHeight += 1 * 2; // panel border size...
			panelHeight += 8 * 2; // text gap...
			
			int panelWidth = getTextWidth(Fonts.titleFont);
			panelWidth += 8 * 2; // text gap...
			panelWidth += 1 * 2; // panel border size...
			
			x = anchor.getX()-panelWidth/2;
			y = anchor.getY()-panelHeight;
			w = panelWidth;
			h = panelHeight;
		} else {
			x = anchor.getX() - icon.getWidth()/2;
			y = anchor.getY() - icon.getHeight();
			w = icon.getWidth();
			h = icon.getHeight();
		}
		
		// Inclusive on both ends.
		if(px>=x && px<=x+w &&
		   py>=y && py<=y+h) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Select this label
	 */
	public final void select() {
		selected = true;
	}

	/**
	 * Deselect this label
	 */
	public final void deselect() {
		selected = false;
	}

	public final void render(final Graphics gc) {
		final ScreenPoint anchor = getAnchor();
		
		if(selected) {
			if(selectedIcon != null) {
				// With a selected icon, the panel is lifted by the unselected icon's height, so
				// icon must be set here too.
				paintLabel(gc, anchor.getX(), anchor.getY()-icon.getHeight());
				gc.drawImage(selectedIcon, anchor.getX(), anchor.getY(), Graphics.BOTTOM | Graphics.HCENTER);
			} else {
				paintLabel(gc, anchor.getX(), anchor.getY());
			}
		} else {
			gc.drawImage(icon, anchor.getX(), anchor.getY(), Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
	
	/**
	 * Retrieves position of label's anchor (currently bottom
	 * center point of unselected icon).
	 * @return screen position of label's anchor.
	 */
	private ScreenPoint getAnchor() {
		// Recomputed on every call so the label follows panning and zooming. Needs an attached
		// viewport.
		final GeoPoint point = new GeoPoint(place.getLatitude(), place.getLongitude(), 0.0F);
		return viewport.toScreen(point);
	}
	
	/**
	 * Draws selected label.
	 * @param gc graphics context which this label paints on.
	 * @param anchorx x position of label's anchor.
	 * @param anchory y position of label's anchor.
	 */
	private void paintLabel(final Graphics gc, final int anchorx, final int anchory) {
		gc.drawImage(shadowImage, anchorx, anchory, Graphics.VCENTER | Graphics.HCENTER);
		
		// label area is surrounding with white 1px framework in order
		// to enhance text reading
		
		// calculate area covered by label text
		gc.setFont(Fonts.titleFont);
		final int h = lines.length * gc.getFont().getHeight();
		final int w = getTextWidth(gc.getFont());
		
		//calculate glyph bounding box
		final int x = anchorx - w/2;
		// The text top sits above the anchor by the text height, pointer 7, border 1 and gap 8.
		final int y = anchory - h - 7 - 1 - 8;
		
		final ScreenPoint tl = new ScreenPoint(x, y);
		
		// draw panel
		gc.setColor(0xFFFFFF);
		// The white rectangle is 1px larger on every side than the black one drawn next, leaving a
		// white frame.
		gc.fillRect(tl.getX()-8-1, tl.getY()-8-1, w + 8*2 + 1*2, h + 8*2 + 1*2);
		gc.setColor(0x000000);
		gc.fillRect(tl.getX()-8  , tl.getY()-8  , w + 8*2, h + 8*2);
		
		// pointer below the panel, apex near anchor point
		int baseLeftX = anchorx + 1 - 3 - 1;
		// White triangle: base from anchorx-3 to anchorx+3 at anchory-6, apex at anchory+1.
		int baseY = anchory + 1 - 7;
		int baseRightX = anchorx + 3;
		int apexY = anchory + 1;
		
		// white outline of pointer
		gc.setColor(0xFFFFFF);
		gc.fillTriangle(baseLeftX, baseY, baseRightX, baseY, anchorx, apexY);
		// black pointer, narrower and shifted one pixel up
		baseLeftX++;
		baseRightX--;
		baseY--;
		apexY--;
		gc.setColor(0x000000);
		gc.fillTriangle(baseLeftX, baseY, baseRightX, baseY, anchorx, apexY);
		
		gc.setColor(0xFFFFFF);
		
		// draw text
		final int lineCount = lines.length;
		for(int g=0;g<lineCount;g++) {
			// Each line is drawn left-aligned at the panel's inner edge; the trimming in the
			// constructor keeps stray spaces out of it.
			final int textx = tl.getX();
			final int texty = tl.getY() + (g * gc.getFont().getHeight());
			gc.drawString(lines[g], textx, texty, Graphics.TOP | Graphics.LEFT);
		}
	}

	private int getTextWidth(Font f) {
		// One line is measured exactly. Anything else, including no lines at all, is taken as the
		// wrap width 200.
		if(lines.length==1) {
			return f.stringWidth(lines[0]);
		}
		return 200;
	}
}
