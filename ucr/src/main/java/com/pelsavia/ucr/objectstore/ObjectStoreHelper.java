/*
 * Builds a bucket name from the pattern, with the product first, then the tenant, then the
 * instance.
 */
package com.pelsavia.ucr.objectstore;

public class ObjectStoreHelper {

    private static final String BUCKET_NAME_PATTERN = "cegbu_%s_%s_%s";

    public static String getBucketName(String productName, String instanceName, String tenantName) {
        return String.format(BUCKET_NAME_PATTERN, productName, tenantName, instanceName);
    }

}
