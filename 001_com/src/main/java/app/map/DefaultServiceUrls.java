package app.map;

import com.nokia.net.NetworkProfile;
import com.nokia.transit.license.AppConfig;

/**
 * The map service hosts outside China, read from config.properties. Singleton built on the first
 * getInstance call, like MapServiceUrls.
 */
public final class DefaultServiceUrls extends NetworkProfile {
    private static DefaultServiceUrls instance = null;

    private DefaultServiceUrls() {
    }

    public static DefaultServiceUrls getInstance() {
        if (instance == null) {
            instance = new DefaultServiceUrls();
        }

        return instance;
    }

    public final String getMapTileServer() {
        return AppConfig.getMapTileServer();
    }

    public final String getCopyrightServer() {
        return AppConfig.getCopyrightServer();
    }

    public final String getMapInfoServer() {
        return AppConfig.getMapInfoServer();
    }

    /**
     * Returns the routing endpoint URL, as in MapServiceUrls.
     */
    public final String getRoutingServer() {
        return AppConfig.getRoutingServer();
    }
}
