package app.map;

import com.nokia.net.NetworkProfile;
import com.nokia.net.ServiceUrl;

/**
 * Address of the document that lists the map schemes and the newest map version.
 */
final class NewestCopyrightUrl extends ServiceUrl {
    NewestCopyrightUrl() {
        super(NetworkProfile.detect().getCopyrightServer());
    }
}
