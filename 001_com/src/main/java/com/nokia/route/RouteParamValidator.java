package com.nokia.route;

import app.route.RouteConstants;

/**
 * Validates input parameters of a route request.
 */
public class RouteParamValidator {

    /**
     * Zero passes. NaN also passes, since NaN < 0 is false.
     */
    public void requireNonNegativeDistance(double value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
    }

    public void requireNonNegativeTime(long value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
    }

    public void requireNonNegativeDuration(long value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Validates and sanitizes the list of linkFlags:
     * - Replaces unknown link flags with unknown
     *
     * @param linkFlags The list of link flags to validate.
     */
    public void sanitizeLinkFlags(String[] linkFlags) {
        // Edits the array in place. Any entry not in RouteConstants.ROAD_FEATURES, including null,
        // becomes "unknown". An empty array stays unchanged.
        if (linkFlags == null) {
            throw new IllegalArgumentException("linkFlags is null");
        }

        for(int i = 0; i < linkFlags.length; ++i) {
            boolean ok = false;
            // Scanning stops at the first match.
            for(int j = 0; j < RouteConstants.ROAD_FEATURES.length && !ok; ++j) {
                if(RouteConstants.ROAD_FEATURES[j].equals(linkFlags[i])) {
                    ok = true;
                }
            }

            if(!ok) {
                linkFlags[i] = "unknown";
            }
        }
    }
}
