/*
 * Response payload for the GetServerExtensionsVersionResponse element, holding its single result
 * element's text as a String.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getServerExtensionsVersionResult"
})
@XmlRootElement(name = "GetServerExtensionsVersionResponse")
public class GetServerExtensionsVersionResponse {

    // The explicit name carries the capital letter that the reply uses; the value is kept as raw
    // text, so any parsing of it falls to the caller.
    @XmlElement(name = "GetServerExtensionsVersionResult")
    protected String getServerExtensionsVersionResult;

    public String getGetServerExtensionsVersionResult() {
        return getServerExtensionsVersionResult;
    }

    public void setGetServerExtensionsVersionResult(String value) {
        this.getServerExtensionsVersionResult = value;
    }

}
