package com.nokia.transit.tripdetails;

/**
 * Listen for index change
 */
public interface IndexListener {
    /**
     * Notify the index has changed
     * @param index the new index
     */
    public void onIndexChanged(int index);
}
