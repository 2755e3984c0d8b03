package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the order fileName, beginOffset, authToken and must list every field.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "fileName",
    "beginOffset",
    "authToken"
})
@XmlRootElement(name = "DownloadFileInChunks")
public class DownloadFileInChunks {

    protected String fileName;
    // A primitive int is always sent: it is 0 when never set and the element cannot be omitted.
    // Values are limited to Integer.MAX_VALUE.
    protected int beginOffset;
    // A null token leaves the element out of the request.
    protected String authToken;

    /**
     * Gets the value of the fileName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Sets the value of the fileName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFileName(String value) {
        this.fileName = value;
    }

    /**
     * Gets the value of the beginOffset property.
     * 
     */
    public int getBeginOffset() {
        return beginOffset;
    }

    /**
     * Sets the value of the beginOffset property.
     * 
     */
    public void setBeginOffset(int value) {
        this.beginOffset = value;
    }

    /**
     * Gets the value of the authToken property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAuthToken() {
        return authToken;
    }

    /**
     * Sets the value of the authToken property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAuthToken(String value) {
        this.authToken = value;
    }

}
