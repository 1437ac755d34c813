package com.nokia.sessioncache;

/**
 * What JsonParser.parse gives: the root value of the text, null for a blank text.
 */
final class JsonResult {
    private Object root;

    JsonResult(Object root) {
        this.root = root;
    }

    final Object getRoot() {
        return root;
    }

}
