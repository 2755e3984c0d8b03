package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "downloadFileResult"
})
@XmlRootElement(name = "DownloadFileResponse")
public class DownloadFileResponse {

    // Must match the capitalised element name. The base64 text is decoded into this array, which
    // is null when the element is absent.
    @XmlElement(name = "DownloadFileResult")
    protected byte[] downloadFileResult;

    /**
     * Gets the value of the downloadFileResult property.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getDownloadFileResult() {
        // The caller gets the held array, not a copy.
        return downloadFileResult;
    }

    /**
     * Sets the value of the downloadFileResult property.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setDownloadFileResult(byte[] value) {
        this.downloadFileResult = value;
    }

}
