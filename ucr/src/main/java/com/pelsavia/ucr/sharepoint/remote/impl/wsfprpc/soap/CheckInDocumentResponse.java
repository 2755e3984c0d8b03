/*
 * Response payload for CheckInDocumentResponse, exposing the CheckInDocumentResult element as a
 * String through its getter.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "checkInDocumentResult"
})
@XmlRootElement(name = "CheckInDocumentResponse")
public class CheckInDocumentResponse {

    // The element name differs from the field only in its capital first letter, so the explicit
    // name lets JAXB match it when unmarshalling; with no match the field remains null.
    @XmlElement(name = "CheckInDocumentResult")
    protected String checkInDocumentResult;

    public String getCheckInDocumentResult() {
        return checkInDocumentResult;
    }

    public void setCheckInDocumentResult(String value) {
        this.checkInDocumentResult = value;
    }

}
