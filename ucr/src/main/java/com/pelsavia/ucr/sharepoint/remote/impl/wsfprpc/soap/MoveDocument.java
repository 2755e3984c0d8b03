/*
 * Request payload for the MoveDocument root element, sending sourceUrl, destUrl and authToken as
 * child elements in propOrder sequence.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "sourceUrl",
    "destUrl",
    "authToken"
})
@XmlRootElement(name = "MoveDocument")
public class MoveDocument {

    // Reordering propOrder changes only the order of the elements on the wire; each value still
    // goes out under its own field-named element.
    protected String sourceUrl;
    protected String destUrl;
    protected String authToken;

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String value) {
        this.sourceUrl = value;
    }

    public String getDestUrl() {
        return destUrl;
    }

    public void setDestUrl(String value) {
        this.destUrl = value;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String value) {
        this.authToken = value;
    }

}
