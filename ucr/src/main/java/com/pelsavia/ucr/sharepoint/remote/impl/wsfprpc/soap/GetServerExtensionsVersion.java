/*
 * Request payload for the GetServerExtensionsVersion root element, sending url before authToken in
 * the order propOrder sets, with element names taken from the fields.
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
@XmlRootElement(name = "GetServerExtensionsVersion")
public class GetServerExtensionsVersion {

    // Field access binds this directly, so JAXB neither calls nor needs the setter when building
    // the message.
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
