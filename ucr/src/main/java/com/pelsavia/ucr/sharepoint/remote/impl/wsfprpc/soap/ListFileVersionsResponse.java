/*
 * Response payload for the ListFileVersionsResponse root element, holding the
 * ListFileVersionsResult text as a String.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "listFileVersionsResult"
})
@XmlRootElement(name = "ListFileVersionsResponse")
public class ListFileVersionsResponse {

    // The explicit capitalised name matches the reply element; the content stays one unparsed
    // String, and the field is null when the element is missing.
    @XmlElement(name = "ListFileVersionsResult")
    protected String listFileVersionsResult;

    public String getListFileVersionsResult() {
        return listFileVersionsResult;
    }

    public void setListFileVersionsResult(String value) {
        this.listFileVersionsResult = value;
    }

}
