/*
 * Groups the data of one route answer: an ordered list of Itinerary legs, plus a Tag summary, the
 * RouteRequest that asked for it and a RecordSet of results, each stored as set.
 */
package com.nokia.transit.model2;

import com.nokia.transit.model.Itinerary;
import com.nokia.transit.model.RecordSet;
import com.nokia.transit.model.Tag;

import java.util.Vector;

public final class Route {
	private Vector legs = new Vector();
	private Tag summary;
	private RouteRequest request;
	private RecordSet results;

	public final void addLeg(Itinerary aLeg) {
		this.legs.addElement (aLeg);
	}

	public final Itinerary getLeg(int i) {
		// An index at or past getLegCount gives null, while a negative index still makes Vector
		// throw.
		return i >= this.legs.size() ? null : (Itinerary)this.legs.elementAt(i);
	}

	public final int getLegCount() {
		return this.legs.size ();
	}

	public final Tag getSummary() {
		return this.summary;
	}

	public final void setSummary(Tag aSummary) {
		this.summary = aSummary;
	}

	public final void setRequest(RouteRequest aRequest) {
		this.request = aRequest;
	}

	public final RouteRequest getRequest() {
		return this.request;
	}

	public final RecordSet getResults() {
		return this.results;
	}

	public final void setResults(RecordSet aResults) {
		this.results = aResults;
	}
}
