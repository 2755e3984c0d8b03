/*
 * Request payload for the CreateFolder root element, carrying url and then authToken as child
 * elements bound straight from the fields.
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
@XmlRootElement(name = "CreateFolder")
public class CreateFolder {

    // Element names come from field names and are matched case-sensitively, so renaming this field
    // also changes the element sent on the wire.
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
