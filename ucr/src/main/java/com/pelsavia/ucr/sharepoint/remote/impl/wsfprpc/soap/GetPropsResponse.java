/*
 * Response payload for the GetPropsResponse root element, keeping the GetPropsResult text as a
 * String.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getPropsResult"
})
@XmlRootElement(name = "GetPropsResponse")
public class GetPropsResponse {

    // The explicit capitalised name ties this field to the reply element; if the element is
    // missing, the getter returns null.
    @XmlElement(name = "GetPropsResult")
    protected String getPropsResult;

    public String getGetPropsResult() {
        return getPropsResult;
    }

    public void setGetPropsResult(String value) {
        this.getPropsResult = value;
    }

}
