package com.nokia.route;

/**
 * Class with options for calculating route.
 */
public final class RouteOptions {
    /**
     * routeType and trafficMode both default to 0, and their setters accept only 0, 1 or 2.
     */
    private int routeType = 0;

    /**
     * Defaults to the single mode 0. After a successful set it is never null or empty.
     */
    private int[] transportModes = new int[]{ 0 };

    /**
     * Only a getter exists in this class, so this stays an empty array.
     */
    private int[] featureValues = new int[0];

    private String[] avoidFeatures = new String[0];

    private int trafficMode = 0;

    public final int getRouteType() {
        return routeType;
    }

    public final void setRouteType(final int newType) {
        if (newType < 0 || newType > 2) {
            throw new IllegalArgumentException();
        }

        routeType = newType;
    }

    /**
     * Returns the transportation modes.
     *
     * @return int[] containing the transportation modes
     */
    public final int[] getTransportModes() {
        // Returns the stored array itself, so a caller's changes alter these options.
        return transportModes;
    }

    /**
     * Sets the multiple transport modes.
     *
     * @param newModes int[] containing transport modes
     */
    public final void setTransportModes(final int[] newModes) {
        // Rejects null or empty arrays and any element outside 0..2. The array is kept without
        // copying, so the caller's later changes to it are not validated.
        if (newModes == null || newModes.length <= 0) {
            throw new IllegalArgumentException();
        }

        for (int i = 0; i < newModes.length; i++) {
            if (newModes[i] < 0 || newModes[i] > 2) {
                throw new IllegalArgumentException("invalid mode");
            }
        }

        transportModes = newModes;
    }

    /**
     * Returns features to avoid,
     * Possible values (any combination possible):
     * <ul>
     * <li>tollroad
     * <li>motorway
     * <li>boatFerry
     * <li>railFerry
     * <li>publicTransport
     * <li>tunnel
     * <li>dirtRoad
     * <li>park
     * <li>HOVLane
     * <li>stairs
     * </ul>
     *
     * @return String[] with avoid features
     */
    public final String[] getAvoidFeatures() {
        return avoidFeatures;
    }

    /**
     * Possible values (any combination possible):
     * <ul>
     * <li>tollroad
     * <li>motorway
     * <li>boatFerry
     * <li>railFerry
     * <li>publicTransport
     * <li>tunnel
     * <li>dirtRoad
     * <li>park
     * <li>HOVLane
     * <li>stairs
     * </ul>
     */
    public final void setAvoidFeatures(final String[] newFeatures) {
        // An empty array is allowed and clears the list. Duplicates are kept and matching is
        // case-sensitive. A null element throws with "invalid option: null".
        if (newFeatures == null) {
            throw new IllegalArgumentException();
        }

        for (int i = 0; i < newFeatures.length; i++) {
            String flag = newFeatures[i];
            if (!("tollroad".equals(flag) ||
                    "motorway".equals(flag) ||
                    "boatFerry".equals(flag) ||
                    "railFerry".equals(flag) ||
                    "publicTransport".equals(flag) ||
                    "tunnel".equals(flag) ||
                    "dirtRoad".equals(flag) ||
                    "park".equals(flag) ||
                    "HOVLane".equals(flag) ||
                    "stairs".equals(flag))) {
                throw new IllegalArgumentException("invalid option: " + flag);
            }
        }

        avoidFeatures = newFeatures;
    }

    /**
     * Returns the current traffic mode. The default value is 0.
     *
     * @return One of the values 0, 1 or 2.
     */
    public final int getTrafficMode() {
        return trafficMode;
    }

    /**
     * Sets the traffic mode for a route calculation.
     *
     * @param trafficMode
     *            One of the values 0, 1 or 2.
     */
    public final void setTrafficMode(final int trafficMode) {
        // Any value other than 0, 1 or 2 throws, leaving the previous mode in place.
        if (!((trafficMode == 2) ||
                (trafficMode == 1) ||
                (trafficMode == 0))) {
            throw new IllegalArgumentException("Illegal traffic mode.");
        }

        this.trafficMode = trafficMode;
    }

    /**
     * Returns the values sent with the features, by position.
     *
     * @return array with feature values
     */
    public final int[] getFeatureValues() {
        return featureValues;
    }
}
