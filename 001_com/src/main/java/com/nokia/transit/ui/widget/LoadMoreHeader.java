/*
 * Pull-to-load header drawn above a list, showing a drag prompt with an up arrow, a release prompt
 * with a down arrow, or a loading label with an animated spinner, as chosen by state. setState
 * switches the state and resizes the header. On entering loading it starts a Timer whose
 * LoadMoreTask calls refresh every 125 ms, and each repaint advances the spinner one frame.
 * setCanvas must be called before setState(2), because the spinner and timer are created only when
 * a canvas is known, and refresh repaints through that canvas.
 */
package com.nokia.transit.ui.widget;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.resources.StringResources;
import com.nokia.transit.license.Fonts;
import com.nokia.transit.license.ImageCache;

public final class LoadMoreHeader extends Widget
{
	private final StringResources resources;
	
	// 0 = drag to load, 1 = release to load, 2 = loading
	private int state = 0;
	private Sprite spinner;
	private LayerManager layers;
	private Timer timer;
	private Canvas canvas;
	private int arrowX;
	private int arrowY;
	
	private final Image arrowUpImage;
	private final Image arrowDownImage;
	
	public LoadMoreHeader()
	{
		this.resources = TransitApp.getStrings();
		this.timer = null;
		// Arrow position; in the loading state the spinner's layer manager is painted at this same
		// origin.
		this.arrowX = 208;
		this.arrowY = 6;
		this.arrowUpImage = ImageCache.getInstance().loadImage("/ico_loadMore_arrowUp.png");
		this.arrowDownImage = ImageCache.getInstance().loadImage("/ico_loadMore_arrowdown.png");
		this.setHeight(320);
		this.setWidth(240);
	}
	
	protected final void paint(final Graphics g) {
		if (this.state == 2) {
			g.setColor(44783);
		}
		else {
			g.setColor(8421504);
		}
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.setColor(16777215);
		g.setFont(Fonts.mediumFont);
		switch (this.state) {
			case 0: {
				// The arrow's top-left corner sits at (arrowX, arrowY).
				g.drawImage(this.arrowUpImage, this.arrowX, this.arrowY, Graphics.TOP | Graphics.LEFT);
				g.drawString(this.resources.getString("S40_NEARBYSTATIONS_DRAG_TO_LOAD"), 5, 10, Graphics.TOP | Graphics.LEFT);
				return;
			}
			case 1: {
				g.drawImage(this.arrowDownImage, this.arrowX, this.arrowY, Graphics.TOP | Graphics.LEFT);
				g.drawString(this.resources.getString("S40_NEARBYSTATIONS_RELEASE_TO_LOAD"), 5, 10, Graphics.TOP | Graphics.LEFT);
				return;
			}
			case 2: {
				g.drawString(this.resources.getString("S40_NEARBYSTATIONS_LOADING"), 5, 10, Graphics.TOP | Graphics.LEFT);
				// The spinner exists only if a canvas was set when loading began; otherwise only
				// the label is drawn.
				if (this.spinner != null && this.layers != null) {
					this.spinner.nextFrame();
					this.layers.paint(g, this.arrowX, this.arrowY);
				}
				return;
			}
			default: {
				return;
			}
		}
	}
	
	public final int getState() {
		return this.state;
	}
	
	public final void setState(final int state) {
		this.state = state;
		if (state == 2) {
			// Loading collapses the header to 40 pixels; the other states restore 320.
			this.setHeight(40);
			if (this.canvas != null) {
				this.layers = new LayerManager();
				final Image spinnerImage = ImageCache.getInstance().loadImage("/gauge_30x30_8x.png");
				this.spinner = new Sprite(spinnerImage, 30, 30);
				this.spinner.defineReferencePixel(spinnerImage.getWidth() / 2, spinnerImage.getHeight() / 2);
				this.layers.append(this.spinner);
				// An earlier timer is cancelled first, so repeated setState(2) calls do not leave
				// two tasks repainting at once.
				if (this.timer != null) {
					this.timer.cancel();
				}
				this.timer = new Timer();
				this.timer.schedule(new LoadMoreTask(this), 125L, 125L);
			}
		}
		else {
			this.setHeight(320);
		}
		this.invalidate();
	}
	
	/**
	 * Stops the spinner's ticks but keeps the timer reference, which a later setState(2) cancels
	 * again before creating a new timer.
	 */
	public final void cancelRefresh() {
		if (this.timer != null) {
			this.timer.cancel();
		}
	}
	
	public final void setCanvas(final Canvas canvas) {
		this.canvas = canvas;
		this.invalidate();
	}
	
	/**
	 * Called from LoadMoreTask on the timer thread: it marks the header dirty, then requests a
	 * canvas repaint and waits for it, which runs paint and advances the spinner.
	 */
	static void refresh(final LoadMoreHeader loadMoreHeader) {
		loadMoreHeader.invalidate();
		loadMoreHeader.canvas.repaint();
		loadMoreHeader.canvas.serviceRepaints();
	}
}
