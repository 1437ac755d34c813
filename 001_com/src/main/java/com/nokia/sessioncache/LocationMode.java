/*
 * Provides a fixed set of location modes as instances with int codes: NONE 0, SIMPLE 1, FULL 2.
 * The private constructor prevents other instances. Callers compare getValue() against the int
 * from Settings.getLocationMode().
 */
package com.nokia.sessioncache;

public final class LocationMode {
    public static final LocationMode MODE_NONE = new LocationMode(0);
    public static final LocationMode MODE_SIMPLE = new LocationMode(1);
    public static final LocationMode MODE_FULL = new LocationMode(2);

    private int value;

//-------------------------------------------------------------------------------


    private LocationMode(int value) {
        this.value = value;
    }

//-------------------------------------------------------------------------------


    final int getValue() {
        return value;
    }

}
