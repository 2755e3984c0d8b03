/*
 * Request bean for the SearchMetaData call. Its fields and their order match SearchContent; only
 * the root element name differs.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "url", "query", "authToken" })
@XmlRootElement(name = "SearchMetaData")
public class SearchMetaData {

	protected String url;
	protected String query;
	protected String authToken;

	public String getUrl() {
		return url;
	}

	public void setUrl(String value) {
		this.url = value;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String value) {
		this.query = value;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String value) {
		this.authToken = value;
	}

}
