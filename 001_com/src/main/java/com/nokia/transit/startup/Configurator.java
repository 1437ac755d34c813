package com.nokia.transit.startup;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.license.AppConfig;

public final class Configurator {
    private static String appId = "YOUR_FIRST_KEY";
    private static String token = "YOUR_SECOND_KEY";

    /**
     * The app id and the token of the map service requests are handed to the service; the China
     * hosts are chosen only when AppConfig reports that variant.
     */
    public static void configure() {
        TransitService.getInstance().setAppId(appId);
        TransitService.getInstance().setAccessToken(token);
        if (AppConfig.isChinaVariant()) {
            TransitService.getInstance().setUseChinaHosts(true);
        }

    }
}
