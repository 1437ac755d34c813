package com.nokia.transit.startup;

import com.nokia.transit.license.AppConfig;

public final class Configurator {
    private static String firstKey = "YOUR_FIRST_KEY";
    private static String secondKey = "YOUR_SECOND_KEY";

    /**
     * The first key goes to b and the second to a; the call with true happens only when AppConfig
     * reports that variant.
     */
    public static void configure() {
        com.nokia.a.a.a_2.f().b(firstKey);
        com.nokia.a.a.a_2.f().a(secondKey);
        if (AppConfig.isChinaVariant()) {
            com.nokia.a.a.a_2.f().a(true);
        }

    }
}
