package com.nokia.transit.mapcontrols;

import com.nokia.map.MapLayer;
import com.nokia.map.MapViewport;
import com.nokia.map.ScreenPoint;
import com.nokia.map.InputListener;
import com.nokia.transit.model.TransferList;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds every place label, routes taps to them, and draws the selected label above the rest.
 */
public final class PlaceLabelLayer
		implements InputListener, MapLayer {
	
	/**
	 * Listener which receives events for this control
	 */
	private MapViewport listener;
	
	/**
	 * Set when onPointerPress handles a tap. onPointerDrag reports it and onPointerRelease clears it, so
	 * onPointerRelease returns true once per handled tap.
	 */
	private boolean consumed;
	
	/**
	 * Container of labels.
	 */
	private Vector labels;
	private PlaceLabel selectedLabel = null;
	
	public PlaceLabelLayer(final TransferList transfers) {
		consumed = false;
		// Popping the stack reverses the order, so transfer 0 ends up last: drawn on top and
		// tested first.
		final Stack allLabels = new Stack();
		final int count = transfers.getTransferCount();
		for(int i=0;i<count;i++) {
			allLabels.addElement(new PlaceLabel(transfers.getTransfer(i)));
		}
		
		labels = new Vector(allLabels.size());
		while(!allLabels.empty()) {
			labels.addElement(allLabels.pop());
		}
	}
	
	/**
	 * Labels added after attach are attached to the current viewport at once.
	 */
	public final void addLabel(final PlaceLabel label) {
		labels.addElement(label);
		if(listener!=null) {
			label.attach(listener);
		}
	}
	
	public final void attach(final MapViewport mapViewport) {
		listener = mapViewport;
		final Enumeration elements = labels.elements();
		while(elements.hasMoreElements()) {
			final PlaceLabel self = (PlaceLabel) elements.nextElement();
			self.attach(mapViewport);
		}
	}

	public final void detach(final MapViewport mapViewport) {
		if(listener==mapViewport) {
			listener = null;
			final Enumeration elements = labels.elements();
			while(elements.hasMoreElements()) {
				final PlaceLabel self = (PlaceLabel) elements.nextElement();
				self.detach(mapViewport);
			}
		}
	}

	public final InputListener getInputListener() {
		return this;
	}

	public final void render(final Graphics gc) {
		final Enumeration elements = labels.elements();

		while(elements.hasMoreElements()) {
			final PlaceLabel self = (PlaceLabel) elements.nextElement();
			
			// The selected label is skipped here and drawn last, so it covers overlapping labels.
			if(self != selectedLabel) {
				self.render(gc);
			}
		}
		
		if(hasSelection()) {
			selectedLabel.render(gc);
		}
	}
	
	public final boolean onKeyRelease(int tileX, int tileY) {
		return false;
	}
	
	public final boolean onKeyPress(int tileX, int tileY) {
		return false;
	}
	
	public final boolean onKeyRepeat(int zoom, int minZoom, int maxZoom) {
		return false;
	}
	
	private boolean hasSelection() {
		if(selectedLabel!=null) {
			return true;
		}
		return false;
	}

	public final boolean onPointerPress(int tileX, final int tileY) {
		final ScreenPoint point = new ScreenPoint(tileX, tileY);
		if(hasSelection()) {
			// A tap outside the selected label only deselects it and consumes the tap. A tap
			// inside is left unhandled and keeps the selection.
			if(selectedLabel.containsPoint(point) == false) {
				selectedLabel.deselect();
				selectedLabel = null;
				consumed = true;
				return true;
			} else {
				return false; // do nothing
			}
		} else {
			if(labels.size()>0) {
				final int count = labels.size();
				// topmost (last added) labels are tested first
				for(int i=0;i<count;i++) {
					// The index runs backwards; for count 3 it visits 2, 1, 0.
					final PlaceLabel self = (PlaceLabel) labels.elementAt(count-(i+1));
					if(self.containsPoint(point)) {
						selectedLabel = self;
						selectedLabel.select();
						
						// Sets viewport bounds from the current center to the selected place;
						// needs an attached viewport.
						final ScreenPoint tl = listener.toScreen(listener.getCenter());
						final ScreenPoint br = listener.toScreen(self.getLocation());
						listener.panAndRecenter(tl, br);
						consumed = true;
						return true;
					}
				}
				// No label was hit, so consumed is left unchanged.
				return false;
			} else {
				return false;
			}
		}
	}

	public final boolean onPointerDrag(int tileX, int tileY) {
		return (consumed == true);
	}

	public final boolean onPointerRelease(int tileX, int tileY) {
		if(consumed == true) {
			consumed = false;
			return true;
		}
		return false;
	}
}
