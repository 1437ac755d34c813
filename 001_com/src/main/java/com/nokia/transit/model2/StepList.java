package com.nokia.transit.model2;

import com.nokia.transit.model.Place;

import java.util.Vector;

public final class StepList {
	private Vector steps = new Vector();

	public final void addStep(Place aStop) {
		this.steps.addElement (aStop);
	}

	/**
	 * An index at or past the end gives null; a negative index still throws.
	 */
	public final Place getStep(int i) {
		return i >= this.steps.size() ? null : (Place)this.steps.elementAt(i);
	}

	public final int getStepCount() {
		return this.steps.size ();
	}
}
