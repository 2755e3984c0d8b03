/*
 * Maps each constant to the HTTP header name that OSCSConnection sets or reads through getKey,
 * e.g. AUTH_TOKEN gives X-Auth-Token.
 */
package com.pelsavia.ucr.securefiles.storage.cloud;

public enum OSCHeader {
    AUTH_TOKEN("X-Auth-Token"), CONTENT_TYPE("Content-Type"), STORAGE_USER("X-Storage-User"), STORAGE_PASS(
            "X-Storage-Pass"), STORAGE_URL("X-Storage-Url"), CONTENT_LENGTH(
            "Content-Length"), ACCEPT("accept");

    private final String key;

    public String getKey() {
        return key;
    }

    OSCHeader(String key) {
        this.key = key;
    }
}
