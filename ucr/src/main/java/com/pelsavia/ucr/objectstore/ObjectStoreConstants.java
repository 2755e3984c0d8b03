/*
 * Names the session property keys used to configure object store connection, authentication,
 * bucket naming and Solr indexing, plus an HTTP not-found status code.
 */
package com.pelsavia.ucr.objectstore;

public class ObjectStoreConstants {
    public static final String PRODUCT_NAME = "product";
    public static final String INSTANCE_NAME = "instance";
    public static final String CUSTOMER_ID = "customer";
    /**
     * A non-empty bucket name takes precedence. The product, instance and customer keys are used
     * only to derive a bucket name when it is absent.
     */
    public static final String BUCKET_NAME = "bucketName";
    public static final String NAMESPACE_NAME = "nameSpace";
    public static final String REGION = "region";
    public static final String TENANT_ID = "tenantId";
    public static final String FINGERPRINT = "fingerPrint";
    public static final String PRIVATE_KEY_PATH = "privateKeyPath";
    /**
     * A non-blank inline key takes precedence over the key path.
     */
    public static final String PRIVATE_KEY = "privateKey";
    public static final String PASS_PHRASE = "pass_phrase";
    public static final String CONN_TIMEOUT_MILLIS = "connTimeout";
    public static final String READ_TIMEOUT_MILLIS = "readTimeout";
    /**
     * Consulted only when the JVM security property for address-cache TTL is unset or -1.
     */
    public static final String NETWORK_CACHE_TTL ="networkCacheTTL";
    public static final String PROXY_HOST ="proxyHost";
    public static final String PROXY_PORT ="proxyPort";
    public static final String PROXY_USERNAME ="proxyUser";
    public static final String PROXY_PASSWORD ="proxyPassword";
    public static final String COMPARTMENT_ID ="compartmentID";
    public static final String SOLR_URL ="solrURL";
    public static final String SOLR_ENABLED ="solrEnabled";
    public static final int NOT_FOUND_ERROR_CODE = 404;

}
