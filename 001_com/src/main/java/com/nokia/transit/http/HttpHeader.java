package com.nokia.transit.http;

/**
 * Relationship HttpRequest -> HttpHeader is composition.
 */
final class HttpHeader {
    /**
     * Read directly by HttpRequest.applyHeaders, in the order they were added.
     */
    String name;
    String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
