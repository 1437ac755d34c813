package com.nokia.transit.ui.widget;

/**
 * ItemBase adds refresh() and a kind value to Widget.
 */
public abstract class ItemBase extends Widget {
	/**
	 * Stored for callers; nothing in these widgets reads it.
	 */
	private int kind;

	/**
	 * Each subclass supplies this method. The ones shown here leave it empty.
	 */
	public abstract void refresh();

	public final int getKind() {
		return kind;
	}

	public final void setKind(int kind) {
		this.kind = kind;
	}
}
