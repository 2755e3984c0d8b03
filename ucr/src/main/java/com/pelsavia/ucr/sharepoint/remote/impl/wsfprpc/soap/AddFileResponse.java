/*
 * Response payload for the AddFileResponse root element, whose only content is the AddFileResult
 * text, read into a String.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "addFileResult"
})
@XmlRootElement(name = "AddFileResponse")
public class AddFileResponse {

    // Mapped by explicit name because the element is capitalised; the field stays null when the
    // reply lacks the element.
    @XmlElement(name = "AddFileResult")
    protected String addFileResult;

    public String getAddFileResult() {
        return addFileResult;
    }

    public void setAddFileResult(String value) {
        this.addFileResult = value;
    }

}
