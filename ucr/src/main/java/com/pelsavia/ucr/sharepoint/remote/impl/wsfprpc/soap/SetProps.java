/*
 * Request bean for the SetProps call, pairing a target url with a docInfo string and the
 * authToken.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "url", "docInfo", "authToken" })
@XmlRootElement(name = "SetProps")
public class SetProps {

	protected String url;
	protected String docInfo;
	protected String authToken;

	public String getUrl() {
		return url;
	}

	public void setUrl(String value) {
		url = value;
	}

	public String getDocInfo() {
		return docInfo;
	}

	public void setDocInfo(String value) {
		docInfo = value;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String value) {
		authToken = value;
	}
}
