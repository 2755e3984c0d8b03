package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Anonymous type, bound only as the PushToSharepointResponse root element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "pushToSharepointResult"
})
@XmlRootElement(name = "PushToSharepointResponse")
public class PushToSharepointResponse {

    // The element is capitalised while the field is not. Without this name the result is not
    // matched and stays null.
    @XmlElement(name = "PushToSharepointResult")
    protected String pushToSharepointResult;

    /**
     * Gets the value of the pushToSharepointResult property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPushToSharepointResult() {
        return pushToSharepointResult;
    }

    /**
     * Sets the value of the pushToSharepointResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPushToSharepointResult(String value) {
        this.pushToSharepointResult = value;
    }

}
