/*
 * Response payload for the CreateFolderResponse root element, whose CreateFolderResult text is
 * kept as a String.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "createFolderResult"
})
@XmlRootElement(name = "CreateFolderResponse")
public class CreateFolderResponse {

    // The explicit capitalised name is what links this field to the reply element; without it JAXB
    // would look for createFolderResult.
    @XmlElement(name = "CreateFolderResult")
    protected String createFolderResult;

    public String getCreateFolderResult() {
        return createFolderResult;
    }

    public void setCreateFolderResult(String value) {
        this.createFolderResult = value;
    }

}
