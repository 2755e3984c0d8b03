/*
 * Response payload that JAXB fills from the CheckOutDocumentResponse element, keeping the
 * CheckOutDocumentResult text as a String.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "checkOutDocumentResult"
})
@XmlRootElement(name = "CheckOutDocumentResponse")
public class CheckOutDocumentResponse {

    // The name must match the reply's element exactly, including case; a mismatch leaves this null
    // with no error, because unexpected elements have no field to land in.
    @XmlElement(name = "CheckOutDocumentResult")
    protected String checkOutDocumentResult;

    public String getCheckOutDocumentResult() {
        return checkOutDocumentResult;
    }

    public void setCheckOutDocumentResult(String value) {
        this.checkOutDocumentResult = value;
    }

}
