/*
 * Carries the single string that comes back from a SearchContent call.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "searchContentResult" })
@XmlRootElement(name = "SearchContentResponse")
public class SearchContentResponse {

	// The element name is capitalised in the XML, so it must be given here. A mismatch would
	// unmarshal silently and leave the result null.
	@XmlElement(name = "SearchContentResult")
	protected String searchContentResult;

	public String getSearchContentResult() {
		return searchContentResult;
	}

	public void setSearchContentResult(String value) {
		this.searchContentResult = value;
	}

}
