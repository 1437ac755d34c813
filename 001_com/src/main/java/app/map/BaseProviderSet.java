/*
 * Resolves a map scheme name to one of the held tile providers, case-insensitively. A provider
 * named as the scheme followed by ".mobile" is preferred, then one whose name equals the scheme.
 */
package app.map;

import com.nokia.map.TileProvider;

public final class BaseProviderSet {
    TileProvider[] providers = new TileProvider[0];

    public final boolean hasProviders() {
        return 0 != providers.length;
    }

    /**
     * Throws IllegalArgumentException when neither pass matches, which includes an empty provider
     * array.
     */
    final TileProvider findProvider(String schemeName) {
        StringBuffer sb = new StringBuffer(schemeName);
        sb.append(".mobile");

        for (int i = 0; i < providers.length; i++) {
            if (sb.toString().equalsIgnoreCase(providers[i].getProviderName())) {
                return providers[i];
            }
        }

        for (int i = 0; i < providers.length; i++) {
            if (schemeName.equalsIgnoreCase(providers[i].getProviderName())) {
                return providers[i];
            }
        }

        throw new IllegalArgumentException("Unable to find map scheme: "
                + schemeName);
    }
}
