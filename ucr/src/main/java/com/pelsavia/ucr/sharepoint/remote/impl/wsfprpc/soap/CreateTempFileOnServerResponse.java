package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Anonymous type, bound only as the CreateTempFileOnServerResponse root element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "createTempFileOnServerResult"
})
@XmlRootElement(name = "CreateTempFileOnServerResponse")
public class CreateTempFileOnServerResponse {

    // The element name is capitalised, unlike the field, and must match exactly or the result
    // unmarshals as null.
    @XmlElement(name = "CreateTempFileOnServerResult")
    protected String createTempFileOnServerResult;

    /**
     * Gets the value of the createTempFileOnServerResult property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCreateTempFileOnServerResult() {
        return createTempFileOnServerResult;
    }

    /**
     * Sets the value of the createTempFileOnServerResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCreateTempFileOnServerResult(String value) {
        this.createTempFileOnServerResult = value;
    }

}
