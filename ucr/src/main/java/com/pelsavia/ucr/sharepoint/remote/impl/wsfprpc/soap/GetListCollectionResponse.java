/*
 * Response payload for the GetListCollectionResponse element, holding the GetListCollectionResult
 * text as a single String.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getListCollectionResult"
})
@XmlRootElement(name = "GetListCollectionResponse")
public class GetListCollectionResponse {

    // The field name already begins with "get", which is why the accessors read
    // getGetListCollectionResult and setGetListCollectionResult; JAXB ignores them under field
    // access.
    @XmlElement(name = "GetListCollectionResult")
    protected String getListCollectionResult;

    public String getGetListCollectionResult() {
        return getListCollectionResult;
    }

    public void setGetListCollectionResult(String value) {
        this.getListCollectionResult = value;
    }

}
