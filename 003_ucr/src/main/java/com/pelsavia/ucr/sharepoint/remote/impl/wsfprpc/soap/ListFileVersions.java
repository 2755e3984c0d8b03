/*
 * Request payload for the ListFileVersions root element; JAXB binds url and authToken by field and
 * writes them in that order, naming each element after its field because neither carries
 * @XmlElement.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "url",
    "authToken"
})
@XmlRootElement(name = "ListFileVersions")
public class ListFileVersions {

    // When this field is null, JAXB leaves the url element out of the message rather than sending
    // an empty one.
    protected String url;
    protected String authToken;

    public String getUrl() {
        return url;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String value) {
        this.authToken = value;
    }

}
