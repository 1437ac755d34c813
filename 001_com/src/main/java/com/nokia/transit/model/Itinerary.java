/*
 * Describes one trip as an ordered list of Stage objects plus summary data: one Segment and one
 * Journey, a title, note, summary, duration, transfer count and uncertainty. The stage list is
 * created in the constructor and only grows; callers fill it with addStage and walk it with
 * getStageCount and getStage. The other fields are plain values set without checks, so null
 * strings and negative numbers are stored as given.
 */
package com.nokia.transit.model;

import java.util.Vector;

/**
 * Stages keep the order they were added in; transfer count, uncertainty and duration read 0 until
 * set.
 */
public final class Itinerary {
    private Segment segment;
    private Journey journey;
    /**
     * Created once in the constructor and never replaced, so it is never null.
     */
    private Vector stages;
    private String title;
    private int transferCount;
    private long duration;
    private String note;
    private String summary;
    private int uncertainty;

    public Itinerary() {
        this.stages = new Vector();
    }

    public final void addStage(Stage stage) {
        this.stages.addElement(stage);
    }

    public final Stage getStage(int index) {
        // An index at or past the end gives null, but a negative index still reaches elementAt and
        // throws.
        return index >= this.stages.size() ? null : (Stage)this.stages.elementAt(index);
    }

    public final int getStageCount() {
        return this.stages.size();
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final Segment getSegment() {
        return this.segment;
    }

    public final void setSegment(Segment segment) {
        this.segment = segment;
    }

    public final Journey getJourney() {
        return this.journey;
    }

    public final void setJourney(Journey journey) {
        this.journey = journey;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final String getNote() {
        return this.note;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final int getTransferCount() {
        return this.transferCount;
    }

    public final void setTransferCount(int transferCount) {
        this.transferCount = transferCount;
    }

    public final String getSummary() {
        return this.summary;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final int getUncertainty() {
        return this.uncertainty;
    }

    public final void setUncertainty(int uncertainty) {
        this.uncertainty = uncertainty;
    }
}
