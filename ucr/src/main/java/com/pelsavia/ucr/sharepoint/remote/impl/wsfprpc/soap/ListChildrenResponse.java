/*
 * Response payload for the ListChildrenResponse root element, keeping the ListChildrenResult text
 * as one String.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "listChildrenResult"
})
@XmlRootElement(name = "ListChildrenResponse")
public class ListChildrenResponse {

    // The whole result arrives as a single String, so any structure inside it is left for the
    // caller to parse; null means the element was absent.
    @XmlElement(name = "ListChildrenResult")
    protected String listChildrenResult;

    public String getListChildrenResult() {
        return listChildrenResult;
    }

    public void setListChildrenResult(String value) {
        this.listChildrenResult = value;
    }

}
