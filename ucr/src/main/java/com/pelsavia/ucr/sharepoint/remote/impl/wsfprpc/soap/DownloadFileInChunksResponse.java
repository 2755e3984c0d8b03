package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "downloadFileInChunksResult"
})
@XmlRootElement(name = "DownloadFileInChunksResponse")
public class DownloadFileInChunksResponse {

    // The element name differs in case from the field. Its base64 content is decoded into this
    // array, and a missing element leaves it null.
    @XmlElement(name = "DownloadFileInChunksResult")
    protected byte[] downloadFileInChunksResult;

    /**
     * Gets the value of the downloadFileInChunksResult property.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getDownloadFileInChunksResult() {
        // Returns the decoded array itself, not a copy.
        return downloadFileInChunksResult;
    }

    /**
     * Sets the value of the downloadFileInChunksResult property.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setDownloadFileInChunksResult(byte[] value) {
        this.downloadFileInChunksResult = value;
    }

}
