package com.nokia.maps.net;

import com.nokia.net.HttpClient;

/**
 * Creates the HttpClient the map and route loaders download with.
 */
public final class HttpClientFactory {
    private HttpClientFactory() {
    }

    public static HttpClient create() {
        return new HttpClient();
    }
}
