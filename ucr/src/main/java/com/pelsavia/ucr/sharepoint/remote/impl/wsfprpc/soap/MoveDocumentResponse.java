/*
 * Response payload for the MoveDocumentResponse root element, keeping the MoveDocumentResult text
 * as a String.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "moveDocumentResult"
})
@XmlRootElement(name = "MoveDocumentResponse")
public class MoveDocumentResponse {

    // The explicit capitalised name links this field to the reply element; if the element is
    // absent, the getter returns null.
    @XmlElement(name = "MoveDocumentResult")
    protected String moveDocumentResult;

    public String getMoveDocumentResult() {
        return moveDocumentResult;
    }

    public void setMoveDocumentResult(String value) {
        this.moveDocumentResult = value;
    }

}
