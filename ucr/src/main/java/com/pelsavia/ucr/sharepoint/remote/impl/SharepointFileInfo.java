/*
 * Carries one file's name, path, properties and state, plus its content held either as a single
 * byte array or as a list of chunks. The total size is tracked as content is set. getVersion reads
 * the version property and strips its leading V prefix.
 */
package com.pelsavia.ucr.sharepoint.remote.impl;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Object representing the Sharepoint file that is read/written to/from sharepoint service
 */
public class SharepointFileInfo extends SharepointObjectInfo {

    /**
     * Prefix used for the metadata version
     */
    public static final String SHAREPOINT_VERSION_PREFIX = "V";

    private static Logger log = LoggerFactory.getLogger(SharepointFileInfo.class);

    private byte[] fileContentBytes;
    private List<byte[]> chunkedFileContentBytesList;
    /**
     * Changes only through the two content setters and stays 0 until one of them runs.
     */
    private long fileSize = 0; // default == 0

    public SharepointFileInfo(String localName, String relativePath, Map<String, SharepointObjectProperty> properties,
            SharepointObjectState status) {
        super(localName, relativePath, properties, status);
    }

    public byte[] getFileContentBytes() {
        return fileContentBytes;
    }

    public void setFileContentBytes(byte[] fileContentBytes) {
        // A null array is ignored, leaving the earlier content and size in place.
        if (fileContentBytes != null) {
            this.fileSize = fileContentBytes.length;
            this.fileContentBytes = fileContentBytes;
        }
    }

    public List<byte[]> getChunkedFileContentBytesList() {
        return chunkedFileContentBytesList;
    }

    public void setChunkedFileContentBytesList(List<byte[]> chunkedFileContentBytesList) {
        this.chunkedFileContentBytesList = chunkedFileContentBytesList;
        // Chunk lengths are added to the current fileSize rather than replacing it, so chunks of 4
        // and 6 bytes on a fresh object give 10. A null list throws NullPointerException here,
        // after the field has already been assigned.
        for (byte[] chunk : chunkedFileContentBytesList) {
            fileSize += chunk.length;
        }
    }

    @Override
    public boolean isFolder() {
        return false;
    }

    public String getVersion() throws VersionNotFoundException {
        SharepointObjectProperty versionProp = getProperties().get(SharepointObjectProperty.VERSION_PROP);
        if (versionProp != null) {
            String version = versionProp.getPropertyValue().toString();
            // A value such as V3.0 becomes 3.0, and values without the prefix are returned
            // unchanged.
            if (version != null && version.startsWith(SHAREPOINT_VERSION_PREFIX)) {
                version = version.substring(1);
            }
            return version;
        }
        String msg = "Couldn't get the version property for file:" + getRelativePath();
        log.debug(msg);
        throw new VersionNotFoundException(msg);
    }

    public long getFileSize() {
        return fileSize;
    }

}
