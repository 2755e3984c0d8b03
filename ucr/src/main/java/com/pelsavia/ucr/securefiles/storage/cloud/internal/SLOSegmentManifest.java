/*
 * Holds one segment entry of an SLO manifest as Jackson reads and writes it in JSON, with the JSON
 * keys set on the getters and unknown keys ignored. Setting the path, through either the
 * constructor or setName, also splits it into a segment container and an object name, and both are
 * kept out of the JSON. getSLOSize adds up a list of such entries into a total object size.
 */
package com.pelsavia.ucr.securefiles.storage.cloud.internal;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SLOSegmentManifest {
    private String hash;

    private String lastModified;

    private long bytes;

    private String name;

    // Mime type.
    private String contentType;

    private String segmentContainer;

    private String objectName;

    public SLOSegmentManifest() {
    }

    public SLOSegmentManifest(final String hash, final String lastModified,
                              final long bytes, final String name,
                              final String contentType) {
        this.hash = hash;
        this.lastModified = lastModified;
        this.bytes = bytes;
        // Goes through setName rather than assigning the field, so the container and object name
        // are derived here too.
        this.setName(name);
        this.contentType = contentType;
    }

    @JsonProperty("etag")
    public String getHash() {
        return hash;
    }

    public void setHash(final String hash) {
        this.hash = hash;
    }

    @JsonProperty("last_modified")
    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(final String lastModified) {
        this.lastModified = lastModified;
    }

    @JsonProperty("size_bytes")
    public long getBytes() {
        return bytes;
    }

    public void setBytes(final long bytes) {
        this.bytes = bytes;
    }

    @JsonProperty("path")
    public String getName() {
        return name;
    }

    /**
     * The name must have one leading character before the container, normally a slash, and must
     * hold a second slash: "/segs/big.iso/0001" gives container "segs" and object name
     * "big.iso/0001". Without that second slash, indexOf returns -1 and the substring call throws
     * after the name field has already been set.
     */
    public void setName(final String name) {
        this.name = name;
        setSegmentContainerUsingSegmentName(name);
        setObjectNameUsingSegmentName(name);
    }

    @JsonProperty("content_type")
    public String getContentType() {
        return contentType;
    }

    public void setContentType(final String contentType) {
        this.contentType = contentType;
    }

    @JsonIgnore
    public String getSegmentContainer() {
        return segmentContainer;
    }

    public void setSegmentContainer(String segmentContainer) {
        this.segmentContainer = segmentContainer;
    }

    private void setSegmentContainerUsingSegmentName(String segmentName) {
        segmentContainer = segmentName.substring(1, segmentName.indexOf("/", 1));
    }

    @JsonIgnore
    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    private void setObjectNameUsingSegmentName(String segmentName) {
        objectName = segmentName.substring(segmentName.indexOf("/", 1) + 1);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    /**
     * Uses the first entry's size for every segment except the last, then adds the last entry's
     * own size: entries of 100, 100 and 40 bytes give 100 × 2 + 40 = 240. A single entry gives its
     * own size, and an empty list gives 0.
     */
    public static long getSLOSize(List<SLOSegmentManifest> sloSegmentManifestList) {
        long size = 0;
        if (sloSegmentManifestList.size() > 1) {
            size = sloSegmentManifestList.get(0).getBytes() * (sloSegmentManifestList.size() - 1);
            size += sloSegmentManifestList.get(sloSegmentManifestList.size() - 1).getBytes();
        } else if (sloSegmentManifestList.size() == 1) {
            size = sloSegmentManifestList.get(0).getBytes();
        }

        return size;
    }
}
