/*
 * Unmarshalled reply to SearchMetaData, exposing the one result string the service returns.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "searchMetaDataResult" })
@XmlRootElement(name = "SearchMetaDataResponse")
public class SearchMetaDataResponse {

	// Binds the field to the SearchMetaDataResult element. If the reply lacks that element, the
	// getter returns null.
	@XmlElement(name = "SearchMetaDataResult")
	protected String searchMetaDataResult;

	public String getSearchMetaDataResult() {
		return searchMetaDataResult;
	}

	public void setSearchMetaDataResult(String value) {
		this.searchMetaDataResult = value;
	}

}
