package com.nokia.transit.mapcontrols;

import com.nokia.map.MapLayer;
import com.nokia.map.MapViewport;
import com.nokia.map.InputListener;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.license.ImageCache;
import com.nokia.transit.tripdetails.MapOptionsCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map control drawn at the fixed screen position (190, 270), with no disabled state. Its
 * InputListener methods get screen coordinates: onPointerPress tracks pressing, and onPointerRelease
 * opens map options.
 */
public final class LayersButton
		implements InputListener, MapLayer {
	
	/**
	 * Normal image used to render button.
	 */
	private final Image normalImage = ImageCache.getInstance().loadImage("/map/button_layers.png");
	/**
	 * Pressed (tapped) image used to render button.
	 */
	private final Image pressedImage = ImageCache.getInstance().loadImage("/map/button_layers_pressed.png");
	/**
	 * Whether button is currently pressed.
	 */
	private boolean pressed = false;
	
	/**
	 * Viewport this button is attached to.
	 */
	private MapViewport viewport;
	
	public LayersButton() {
	}
	
	public final InputListener getInputListener() {
		return this;
	}

	public final void render(final Graphics gc) {
		if(pressed) {
			gc.drawImage(pressedImage, 190, 270, Graphics.TOP | Graphics.LEFT);
		} else {
			gc.drawImage(normalImage, 190, 270, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void attach(final MapViewport mapViewport) {
		viewport = mapViewport;
	}

	public final void detach(final MapViewport mapViewport) {
		if(viewport==mapViewport) {
			viewport = null;
		}
	}

	/**
	 * A hit sets pressed and a miss clears it, so pressed follows the latest coordinate.
	 */
	public final boolean onPointerPress(int x, int y) {
		if(hitTest(x, y)) {
			pressed = true;
			return true;
		}
		pressed = false;
		return false;
	}

	/**
	 * Both bounds are inclusive, so the hit area is one pixel larger than the image in each
	 * direction.
	 */
	private boolean hitTest(int x, int y) {
		if(x>=190 && x<=190+normalImage.getWidth() &&
		   y>=270 && y<=270+normalImage.getHeight()) {
			return true;
		}
		return false;
	}

	public final boolean onPointerDrag(int x, int y) {
		return false;
	}

	public final boolean onPointerRelease(int x, int y) {
		// Pressed is cleared before the options screen opens, so the button redraws unpressed.
		pressed = false;
		if(hitTest(x,y)) {
			MapOptionsCanvas optionsCanvas = new MapOptionsCanvas(viewport);
			TransitApp.getScreenManager().show(optionsCanvas);
			return true;
		} else {
			return false;
		}
	}

	public final boolean onKeyRelease(int keyCode, int gameAction) {
		return false;
	}

	public final boolean onKeyPress(int keyCode, int gameAction) {
		return false;
	}

	public final boolean onKeyRepeat(int keyCode, int gameAction, int repeatCount) {
		return false;
	}
}
