package com.nokia.transit.mapcontrols;

import com.nokia.map.LocationSink;
import com.nokia.map.MapFactory;
import com.nokia.map.MapLayer;
import com.nokia.map.MapViewport;
import com.nokia.map.ScreenPoint;
import com.nokia.map.InputListener;
import com.nokia.map.ZoomableLocation;
import com.nokia.maps.service.GeoPoint;
import com.nokia.transit.license.ImageCache;
import com.nokia.transit.location.LocationService;
import com.nokia.transit.location.ResultListener;
import com.nokia.transit.model.Transfer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map control drawn at the fixed screen position (10, 270). It is its own input listener, and its
 * InputListener methods get screen coordinates: onPointerPress tracks the pressed state, and
 * onPointerRelease runs the action.
 */
public final class PositionButton
		implements InputListener, MapLayer, ResultListener {
	
	/**
	 * Normal image used to render button.
	 */
	private final Image normalImage = ImageCache.getInstance().loadImage("/map/button_position.png");
	/**
	 * Pressed (tapped) image used to render button.
	 */
	private final Image pressedImage = ImageCache.getInstance().loadImage("/map/button_position_pressed.png");
	/**
	 * Disabled (position not found) image used to render button.
	 */
	private final Image disabledImage = ImageCache.getInstance().loadImage("/map/button_position_disabled.png");
	/**
	 * Whether button is currently pressed.
	 */
	private boolean pressed = false;
	/**
	 * Whether user's position is known.
	 */
	private boolean active = false;
	
	/**
	 * Viewport this button is attached to.
	 */
	private MapViewport viewport;
	
	/**
	 * Reference to factory used to create drawable objects.
	 */
	private final MapFactory factory;
	
	/**
	 * Geographical position of user's location.
	 */
	private GeoPoint location;

	/**
	 * Marker of a location that arrived before any map was attached; attach adds it.
	 */
	private LocationSink pendingSink;
	
	public PositionButton(final MapFactory factory) {
		this.factory = factory;
		// Asks for the location once, at construction. onLocation enables the button and onError
		// disables it.
		LocationService.requestLocation(this);
	}
	
	public final InputListener getInputListener() {
		return this;
	}

	/**
	 * Until a location arrives, the disabled image is drawn whatever the pressed state is.
	 */
	public final void render(final Graphics gc) {
		if(active) {
			if(pressed) {
				gc.drawImage(pressedImage, 10, 270, Graphics.TOP | Graphics.LEFT);
			} else {
				gc.drawImage(normalImage, 10, 270, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			gc.drawImage(disabledImage, 10, 270, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final synchronized void attach(final MapViewport mapViewport) {
		viewport = mapViewport;
		if(pendingSink!=null) {
			viewport.addMarker(pendingSink);
			pendingSink = null;
		}
	}

	public final void detach(final MapViewport mapViewport) {
		if(viewport==mapViewport) {
			viewport = null;
		}
	}

	/**
	 * A hit sets pressed and a miss clears it, so pressed always follows the latest coordinate.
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
	 * Both bounds are inclusive, so the hit area is one pixel wider and taller than the image. The
	 * normal image's size is used for every state.
	 */
	private boolean hitTest(int x, int y) {
		if(x>=10 && x<=10+normalImage.getWidth() &&
		   y>=270 && y<=270+normalImage.getHeight()) {
			return true;
		}
		return false;
	}

	public final boolean onPointerDrag(int x, int y) {
		return false;
	}

	/**
	 * Pressed is cleared first so the button redraws unpressed. It acts only while active, because
	 * location is null until onLocation runs.
	 */
	public final boolean onPointerRelease(int x, int y) {
		pressed = false;
		if(hitTest(x, y) && active) {
			final ScreenPoint centerPoint = viewport.toScreen(viewport.getCenter());
			final ScreenPoint positionPoint = viewport.toScreen(location);
			viewport.panAndRecenter(centerPoint, positionPoint);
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

	public final synchronized void onLocation(final Transfer position) {
		// Altitude is always 0.
		location = new GeoPoint(position.getLatitude(), position.getLongitude(), 0.0F);
		active = true;
		final LocationSink sink = factory.createLocationSink();
		final ZoomableLocation marker = factory.createLocation(LocationService.getLastAccuracy(), location);
		marker.setColor(-1724470972);
		sink.addLocation(marker);
		// Without an attached viewport the marker waits for attach.
		if(viewport!=null) {
			viewport.addMarker(sink);
		} else {
			pendingSink = sink;
		}
	}

	public final void onError() {
		// Clearing location and active together keeps onPointerRelease from using a stale position.
		location = null;
		active = false;
	}
}
