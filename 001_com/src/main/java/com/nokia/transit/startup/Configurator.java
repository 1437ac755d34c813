package com.nokia.transit.startup;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.license.AppConfig;

public final class Configurator {
    private static String firstKey = "YOUR_FIRST_KEY";
    private static String secondKey = "YOUR_SECOND_KEY";

    /**
     * The first key is the app id and the second the token of the map service requests; the China
     * hosts are chosen only when AppConfig reports that variant.
     */
    public static void configure() {
        TransitService.getInstance().setAppId(firstKey);
        TransitService.getInstance().setAccessToken(secondKey);
        if (AppConfig.isChinaVariant()) {
            TransitService.getInstance().setUseChinaHosts(true);
        }

    }
}
