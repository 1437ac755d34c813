/*
 * Makes one PlaceLabel per transfer, passes its viewport on to every label, and picks or clears a
 * single selected label from pointer presses. A press on a label selects it and pans the map from
 * the current center to the label's place; a press outside the selected label only clears the
 * selection. The consumed flag ties press, drag and release together, so the whole gesture counts
 * as handled.
 */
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

public final class PlaceLabelLayer
		implements InputListener, MapLayer {
	
	/**
	 * Viewport this layer is attached to
	 */
	private MapViewport viewport;
	
	/**
	 * Set when onPointerPress handles a tap. onPointerDrag reports it and onPointerRelease clears it, so
	 * onPointerRelease returns true once per handled tap.
	 */
	private boolean consumed;
	
	/**
	 * Container of labels.
	 */
	private Vector labels;
	/**
	 * At most one label is selected at a time; null means none.
	 */
	private PlaceLabel selectedLabel = null;
	
	public PlaceLabelLayer(final TransferList transfers) {
		consumed = false;
		final Stack allLabels = new Stack();
		final int count = transfers.getTransferCount();
		for(int i=0;i<count;i++) {
			allLabels.addElement(new PlaceLabel(transfers.getTransfer(i)));
		}
		
		// Popping reverses the order: transfers 0, 1, 2 are pushed and come out 2, 1, 0. Transfer
		// 0 therefore ends up last, so render draws it on top and onPointerPress tests it first.
		labels = new Vector(allLabels.size());
		while(!allLabels.empty()) {
			labels.addElement(allLabels.pop());
		}
	}
	
	public final void addLabel(final PlaceLabel label) {
		labels.addElement(label);
		// Labels added before any attach get the viewport later, in attach.
		if(viewport!=null) {
			label.attach(viewport);
		}
	}
	
	public final void attach(final MapViewport mapViewport) {
		viewport = mapViewport;
		final Enumeration elements = labels.elements();
		while(elements.hasMoreElements()) {
			final PlaceLabel label = (PlaceLabel) elements.nextElement();
			label.attach(mapViewport);
		}
	}

	public final void detach(final MapViewport mapViewport) {
		// Labels are detached only when the given viewport is the attached one.
		if(viewport==mapViewport) {
			viewport = null;
			final Enumeration elements = labels.elements();
			while(elements.hasMoreElements()) {
				final PlaceLabel label = (PlaceLabel) elements.nextElement();
				label.detach(mapViewport);
			}
		}
	}

	public final InputListener getInputListener() {
		return this;
	}

	public final void render(final Graphics gc) {
		final Enumeration elements = labels.elements();

		while(elements.hasMoreElements()) {
			final PlaceLabel label = (PlaceLabel) elements.nextElement();
			
			// The selected label is skipped here and drawn after the loop, so it is drawn once and
			// lies above all others.
			if(label != selectedLabel) {
				label.render(gc);
			}
		}
		
		if(hasSelection()) {
			selectedLabel.render(gc);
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
	
	private boolean hasSelection() {
		if(selectedLabel!=null) {
			return true;
		}
		return false;
	}

	public final boolean onPointerPress(int x, final int y) {
		final ScreenPoint point = new ScreenPoint(x, y);
		if(hasSelection()) {
			// While a label is selected, no other label is tested. A press inside it returns false
			// and leaves the event to other listeners.
			if(!selectedLabel.containsPoint(point)) {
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
					final PlaceLabel label = (PlaceLabel) labels.elementAt(count-(i+1));
					if(label.containsPoint(point)) {
						selectedLabel = label;
						selectedLabel.select();
						
						// This needs an attached viewport; containsPoint already uses it through
						// the label's anchor.
						final ScreenPoint centerPoint = viewport.toScreen(viewport.getCenter());
						final ScreenPoint placePoint = viewport.toScreen(label.getLocation());
						viewport.panAndRecenter(centerPoint, placePoint);
						consumed = true;
						return true;
					}
				}
				return false;
			} else {
				return false;
			}
		}
	}

	public final boolean onPointerDrag(int x, int y) {
		return consumed;
	}

	public final boolean onPointerRelease(int x, int y) {
		if(consumed) {
			consumed = false;
			return true;
		}
		return false;
	}
}
