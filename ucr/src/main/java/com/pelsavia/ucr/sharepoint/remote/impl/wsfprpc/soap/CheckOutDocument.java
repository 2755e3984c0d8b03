/*
 * Request payload for the CheckOutDocument root element, with url written before authToken as
 * propOrder dictates.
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
@XmlRootElement(name = "CheckOutDocument")
public class CheckOutDocument {

    // Under field access JAXB ignores the accessors, so logic added to a setter would not run
    // during marshalling or unmarshalling.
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
