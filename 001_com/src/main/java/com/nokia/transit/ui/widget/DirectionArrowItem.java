/*
 * List item that shows an up or a down arrow icon; direction remembers which arrow is current, so
 * each show call loads the image only when the arrow changes.
 */
package com.nokia.transit.ui.widget;

import com.nokia.transit.license.ImageCache;

public final class DirectionArrowItem extends TextImageItem
{
	private int direction;
	
	public DirectionArrowItem(final String text) {
		super(text);
		// -1 matches neither arrow, so the first show call always sets an icon.
		this.direction = -1;
	}
	
	public final void showUpArrow() {
		if (this.direction != 0) {
			this.setIcon(ImageCache.getInstance().loadImage("/arrow_nearby_02.png"));
			this.direction = 0;
		}
	}
	
	public final void showDownArrow() {
		if (this.direction != 1) {
			this.setIcon(ImageCache.getInstance().loadImage("/arrow_nearby_01.png"));
			this.direction = 1;
		}
	}
}
