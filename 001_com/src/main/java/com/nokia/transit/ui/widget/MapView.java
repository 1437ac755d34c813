/*
 * Map panel that shows a spinner on a dark fill until loadMap fetches a map image for the stored
 * coordinates. After that it draws the image, an optional marker and, when selected, a translucent
 * overlay. startTimer schedules MapRefreshTask every 125 ms to repaint the canvas, and each
 * spinner paint advances one frame; the first paint that finds a map image stops the timer. The
 * widget resizes itself to the fetched image, or to zero when loading fails.
 */
package com.nokia.transit.ui.widget;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.license.ImageCache;
import com.nokia.transit.model2.SearchOptions;

public final class MapView extends Widget
{
	private Image mapImage;
	private Image blankImage;
	private double latitude;
	private double longitude;
	private Timer timer;
	private Canvas canvas;
	private LayerManager layers;
	private Sprite spinner;
	private int spinnerX;
	private int spinnerY;
	/**
	 * These three values stay fixed and are passed into the SearchOptions that loadMap builds.
	 */
	private int zoom;
	private int mapRange;
	private int mapScale;
	private boolean marked;
	private Image markerImage;
	
	public MapView(final Canvas canvas) {
		this.timer = null;
		this.zoom = 16;
		this.mapRange = 240;
		this.mapScale = 100;
		this.marked = false;
		this.markerImage = ImageCache.getInstance().loadImage("/icons/11.png");
		this.canvas = canvas;
		this.layers = new LayerManager();
		final Image spinnerImage = ImageCache.getInstance().loadImage("/gauge_40x40_8x.png");
		this.spinner = new Sprite(spinnerImage, 40, 40);
		this.spinner.defineReferencePixel(spinnerImage.getWidth() / 2, spinnerImage.getHeight() / 2);
		// Centres the 40-pixel spinner frame horizontally on the canvas, 30 pixels from the top.
		this.spinnerX = (canvas.getWidth() - this.spinner.getWidth()) / 2;
		this.spinnerY = 30;
		this.setHeight(100);
		this.setWidth(240);
	}
	
	protected final void paint(final Graphics g) {
		if (this.mapImage != null) {
			this.stopTimer();
			g.drawImage(this.mapImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			if (this.marked) {
				g.drawImage(this.markerImage, 110, 14, Graphics.TOP | Graphics.LEFT);
			}
			if (this.isSelected()) {
				final int width = this.getWidth();
				final int height = this.getHeight();
				// semi-transparent dark overlay, built once and reused
				if (this.blankImage == null) {
					// The overlay is sized to the widget when it is first built; later size
					// changes do not rebuild it.
					final int[] array = new int[width * height];
					int length = array.length;
					while (length-- != 0) {
						array[length] = 1342177280;
					}
					this.blankImage = Image.createRGBImage(array, width, height, true);
				}
				g.drawImage(this.blankImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
		}
		else {
			g.setColor(1644825);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			// LayerManager.append removes a layer that is already present before adding it, so
			// appending on each paint keeps a single spinner layer.
			this.layers.append(this.spinner);
			this.spinner.nextFrame();
			this.layers.paint(g, this.spinnerX, this.spinnerY);
		}
	}
	
	public final void startTimer() {
		this.timer = new Timer();
		this.timer.schedule(new MapRefreshTask(this), 125L, 125L);
	}
	
	public final void stopTimer() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}
	
	public final boolean isTimerRunning() {
		if (this.timer == null) {
			return false;
		}
		return true;
	}
	
	public final void loadMap() {
		try {
			final SearchOptions options = new SearchOptions();
			options.setRadius(this.latitude);
			options.setThreshold(this.longitude);
			options.setModeOption(this.mapScale);
			options.setWalkOption(this.mapRange);
			options.setTransfers(this.zoom);
			options.setSortOrder(0);
			// Any exception from the fetch, including a null image failing at getWidth, leaves the
			// widget at size zero so it takes no space.
			this.mapImage = TransitApp.loadImage(options);
			this.setWidth(this.mapImage.getWidth());
			this.setHeight(this.mapImage.getHeight());
		}
		catch (Exception ex) {
			this.setSize(0, 0);
			ex.printStackTrace();
		}
		this.invalidate();
	}
	
	public final double getLatitude() {
		return this.latitude;
	}
	
	public final void setLatitude(final double latitude) {
		this.latitude = latitude;
		this.invalidate();
	}
	
	public final double getLongitude() {
		return this.longitude;
	}
	
	public final void setLongitude(final double longitude) {
		this.longitude = longitude;
		this.invalidate();
	}
	
	public final void markRoute(final boolean marked) {
		this.marked = marked;
	}
	
	/**
	 * Runs on the timer thread and only requests a repaint, without waiting for it to complete.
	 */
	static void refresh(final MapView mapView) {
		mapView.canvas.repaint();
		mapView.invalidate();
	}
}
