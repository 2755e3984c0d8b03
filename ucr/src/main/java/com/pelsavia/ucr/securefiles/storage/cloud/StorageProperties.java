/*
 * Names the storage and search settings. Each constant's toString returns the text it was built
 * with, and that text here is the same as the constant's name.
 */
package com.pelsavia.ucr.securefiles.storage.cloud;

public enum StorageProperties {
    DOMAIN("DOMAIN"),
    SERVICE_NAME("SERVICE_NAME"),
    USER_NAME("USER_NAME"),
    PASSWORD("PASSWORD"),
    CONTAINER("CONTAINER"),
    STORAGE_URL("STORAGE_URL"),
    SEGMENT_SIZE("SEGMENT_SIZE"),
    SOLR_ENABLED("SOLR_ENABLED"),
    SOLR_URL("SOLR_URL"),
    SOLR_REQUEST_HANDLER("SOLR_REQUEST_HANDLER");

    private final String text;

    StorageProperties(String text) {
      this.text = text;
    }

    @Override
    public String toString() {
      return text;
    }
}
