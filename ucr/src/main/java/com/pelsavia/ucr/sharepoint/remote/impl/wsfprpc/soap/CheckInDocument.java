/*
 * Request payload for the CheckInDocument root element, sending url, comment and authToken as
 * child elements in propOrder sequence, with JAXB reading the fields directly.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "url",
    "comment",
    "authToken"
})
@XmlRootElement(name = "CheckInDocument")
public class CheckInDocument {

    protected String url;
    // propOrder must name every bound field, so renaming or adding a field without updating it
    // makes JAXB reject the class when its context is built.
    protected String comment;
    protected String authToken;

    public String getUrl() {
        return url;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String value) {
        this.comment = value;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String value) {
        this.authToken = value;
    }

}
