package com.nokia.net;

import app.map.DefaultServiceUrls;
import app.map.MapServiceUrls;

import com.nokia.maps.service.TransitService;
import com.nokia.maps.service.Utils;

/**
 * Base class for all classes representing conditions in which the application
 * is running, detected from the network codes of the SIM cards.
 */
public abstract class NetworkProfile {
    /**
     * System property keys for the network code of the main SIM and of two SIM slots. A null value
     * matches nothing.
     */
    private final static String[] mncPropertyKeys = new String[]{
        "com.nokia.mid.mnc",
        "com.nokia.multisim.mnc.sim1",
        "com.nokia.multisim.mnc.sim2"
    };

    /**
     * Each SIM's reported code is compared case-insensitively against these values.
     */
    private final static String chinaMccs[] = new String[]{
        "454",
        "455",
        "460",
        "461"
    };

    /**
     * Factory method for creating a NetworkProfile sub-class.
     */
    public static NetworkProfile detect() {
        boolean isChina = false;
        // When TransitService uses the China hosts, the SIM codes are not read at all.
        if (TransitService.getInstance().usesChinaHosts()) {
            isChina = true;
        } else {
            // See if any SIM reports a code from the list
            for (int i = 0; i < mncPropertyKeys.length; ++i) {
                String mnc = Utils.getConfigValue(mncPropertyKeys[i]);
                boolean mncChina = false;
                for (int j = 0; j < chinaMccs.length; ++j) {
                    if (mnc != null && mnc.equalsIgnoreCase(chinaMccs[j])) {
                        mncChina = true;
                        break;
                    }
                }
                // One matching SIM is enough; later SIMs cannot clear isChina.
                if (mncChina) {
                    isChina = true;
                }
            }
        }
        if (isChina) {
            return MapServiceUrls.getInstance();
        }

        return DefaultServiceUrls.getInstance();
    }

    public abstract String getMapTileServer();

    public abstract String getCopyrightServer();

    public abstract String getMapInfoServer();

    public abstract String getRoutingServer();
}
