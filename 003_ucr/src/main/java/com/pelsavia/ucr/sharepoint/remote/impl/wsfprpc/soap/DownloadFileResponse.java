/*
 * Response payload that JAXB fills from the DownloadFileResponse root element, holding its single
 * DownloadFileResult child as a byte array.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "downloadFileResult"
})
@XmlRootElement(name = "DownloadFileResponse")
public class DownloadFileResponse {

    // The explicit name is needed because the element starts with a capital letter and the field
    // does not; JAXB decodes the element's base64 text into this array, which stays null if the
    // element is absent.
    @XmlElement(name = "DownloadFileResult")
    protected byte[] downloadFileResult;

    public byte[] getDownloadFileResult() {
        return downloadFileResult;
    }

    public void setDownloadFileResult(byte[] value) {
        this.downloadFileResult = ((byte[]) value);
    }

}
