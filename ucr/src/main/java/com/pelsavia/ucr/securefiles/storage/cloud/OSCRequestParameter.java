/*
 * Holds query parameter names for requests; MULTIPART_MANIFEST's key is multipart-manifest.
 */
package com.pelsavia.ucr.securefiles.storage.cloud;

public enum OSCRequestParameter {
    MULTIPART_MANIFEST("multipart-manifest");

    private final String key;

    public String getKey() {
        return key;
    }

    OSCRequestParameter(String key) {
        this.key = key;
    }
}
