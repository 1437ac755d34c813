package app.map;

import com.nokia.net.NetworkProfile;
import com.nokia.net.ServiceUrl;

/**
 * Address of a map tile on the tile host of the network profile, under the newest map version.
 * TileUrlProvider appends the scheme, zoom, column, row, size and format.
 */
final class UrlBuilder extends ServiceUrl {
    UrlBuilder() {
        super(NetworkProfile.detect().getMapTileServer());
        appendPath("newest");
    }
}
