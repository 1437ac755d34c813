/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.CanvasItem), which no registry serves:
 * an item placed over a Canvas, with the members its subclass TextEditor is called with.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class CanvasItem {

	private Object parent;

	private boolean visible;

	int x;

	int y;

	int width;

	int height;

	/** The Canvas the item is shown on, or null to take it off. */
	public void setParent(Object parent) {
		if (parent != null && !(parent instanceof Canvas)) {
			throw new IllegalArgumentException("parent must be a Canvas");
		}
		if (parent != this.parent) {
			setShown(false);
			this.parent = parent;
			if (parent == null) {
				visible = false;
			}
			setShown(visible);
		}
	}

	public Object getParent() {
		return parent;
	}

	public void setSize(int width, int height) {
		if (width < 0 || height < 0) {
			throw new IllegalArgumentException();
		}
		if (width != this.width || height != this.height) {
			this.width = width;
			this.height = height;
			changed();
		}
	}

	/** Places the item at x, y in its parent's coordinates. */
	public void setPosition(int x, int y) {
		if (x != this.x || y != this.y) {
			this.x = x;
			this.y = y;
			changed();
		}
	}

	public void setVisible(boolean visible) {
		if (visible && parent == null) {
			throw new IllegalStateException("no parent");
		}
		this.visible = visible;
		setShown(visible);
	}

	public boolean isVisible() {
		return visible;
	}

	/** Shows the item over its parent, or takes it off. */
	abstract void setShown(boolean shown);

	/** Asks for the item to be drawn again. */
	abstract void changed();
}
