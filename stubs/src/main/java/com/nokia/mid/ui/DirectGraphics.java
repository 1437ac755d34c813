/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DirectGraphics), which no registry
 * serves: only the member the app calls.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {

	/** Fills the polygon given by nPoints x and y coordinates, in the ARGB colour argbColor. */
	void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
