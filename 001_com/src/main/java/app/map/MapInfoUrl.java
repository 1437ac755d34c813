package app.map;

import com.nokia.net.NetworkProfile;
import com.nokia.net.ServiceUrl;

/**
 * Address of the document that gives each scheme's copyright labels by zoom level and area.
 */
final class MapInfoUrl extends ServiceUrl {
    MapInfoUrl() {
        super(NetworkProfile.detect().getMapInfoServer());
    }
}
