package com.pelsavia.ucr.securefiles.storage.cloud;

/**
 * The storage tier of an object. Only Archive implies a restore step before the data can be used.
 */
public enum CloudStorageClass {
    /**
     * Normal storage where data is readily available at all times.
     */
    Standard,

    /**
     * Data archived in the cloud will be restored before processing.
     */
    Archive;
}
