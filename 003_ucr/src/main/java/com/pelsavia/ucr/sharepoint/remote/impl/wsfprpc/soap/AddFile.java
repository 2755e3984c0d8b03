/*
 * Request payload that JAXB marshals as the AddFile root element, writing url, fileBytes and
 * authToken as child elements in that fixed propOrder; with field access JAXB reads the fields
 * directly and the accessors serve only Java callers.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "url",
    "fileBytes",
    "authToken"
})
@XmlRootElement(name = "AddFile")
public class AddFile {

    protected String url;
    // With no @XmlElement, the element takes the field's name and the bytes travel as base64 text;
    // the setter keeps the caller's array by reference, so editing it afterwards changes what gets
    // sent.
    protected byte[] fileBytes;
    protected String authToken;

    public String getUrl() {
        return url;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public byte[] getFileBytes() {
        return fileBytes;
    }

    public void setFileBytes(byte[] value) {
        this.fileBytes = ((byte[]) value);
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String value) {
        this.authToken = value;
    }

}
