/*
 * Request bean for UrlToWebUrl, carrying a url and the authToken.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "url", "authToken" })
@XmlRootElement(name = "UrlToWebUrl")
public class UrlToWebUrl {

	protected String url;
	protected String authToken;

	public String getUrl() {
		return url;
	}

	public void setUrl(String value) {
		url = value;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String value) {
		authToken = value;
	}
}
