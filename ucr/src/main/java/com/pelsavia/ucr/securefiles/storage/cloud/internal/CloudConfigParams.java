package com.pelsavia.ucr.securefiles.storage.cloud.internal;

/**
 * These limits are public, static and not final. Any caller can change them, and every later
 * reader in the same class loader sees the new value.
 */
public class CloudConfigParams {

    public static long SWIFT_MAX_FILE_SIZE = 5368709122L;
    public static int SWIFT_ACCOUNT_LISTING_LIMIT = 10000;
    public static int SWIFT_CONTAINER_LISTING_LIMIT = 10000;
    public static int SWIFT_MAX_OBJECT_NAME_LENGTH = 1024;
    public static int SWIFT_MAX_CONTAINER_NAME_LENGTH = 256;
    // the maximum number of segments that can be in a manifest
    public static int SLO_MAX_MANIFEST_SEGMENTS = 2048;
    // the minimum file size for object segmentation
    public static int SLO_MIN_SEGMENT_SIZE = 1048576;
    // the maximum file size for an SLO manifest, which is a text file that stores the metadata for all the segments
    public static int SLO_MAX_MANIFEST_SIZE = 2097152;
    // the maximum file size for a segment
    public static long SLO_MAX_SEGMENT_SIZE = 5242880000L;
}
