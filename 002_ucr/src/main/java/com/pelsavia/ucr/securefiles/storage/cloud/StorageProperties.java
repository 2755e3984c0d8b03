/*
 * Lists named storage settings; toString returns text identical to each constant's name, e.g.
 * STORAGE_URL gives STORAGE_URL.
 */
package com.pelsavia.ucr.securefiles.storage.cloud;

public enum StorageProperties {
    DOMAIN("DOMAIN"),
    SERVICE_NAME("SERVICE_NAME"),
    USER_NAME("USER_NAME"),
    PASSWORD("PASSWORD"),
    CONTAINER("CONTAINER"),
    STORAGE_URL("STORAGE_URL"),
    SEGMENT_SIZE("SEGMENT_SIZE");

    private final String text;

    StorageProperties(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
