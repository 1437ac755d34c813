/*
 * Holds the tuning values of a search: two doubles, radius and threshold, and four ints for the
 * transfer count, walk option, mode option and sort order. No setter checks its argument, so
 * negative or out-of-range numbers are stored as given. Every field reads 0 until it is set.
 */
package com.nokia.transit.model2;

public final class SearchOptions {
	private double radius;
	private double threshold;
	private int transfers;
	private int walkOption;
	private int modeOption;
	private int sortOrder;

	public final double getRadius() {
		return this.radius;
	}

	public final void setRadius(double aRadius) {
		this.radius = aRadius;
	}

	public final double getThreshold() {
		return this.threshold;
	}

	public final void setThreshold(double aThresh) {
		this.threshold = aThresh;
	}

	public final int getTransfers() {
		return this.transfers;
	}

	public final void setTransfers(int aCount) {
		this.transfers = aCount;
	}

	public final int getWalkOption() {
		return this.walkOption;
	}

	public final void setWalkOption(int aOption) {
		this.walkOption = aOption;
	}

	public final int getModeOption() {
		return this.modeOption;
	}

	public final void setModeOption(int aOption) {
		this.modeOption = aOption;
	}

	public final int getSortOrder() {
		return this.sortOrder;
	}

	public final void setSortOrder(int aOrder) {
		this.sortOrder = aOrder;
	}
}
