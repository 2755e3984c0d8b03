/*
 * Reply to UrlToWebUrl. Unlike the other responses here, its result is an ArrayOfString rather
 * than a single string.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "urlToWebUrlResult" })
@XmlRootElement(name = "UrlToWebUrlResponse")
public class UrlToWebUrlResponse {

	// Binds the UrlToWebUrlResult element to this field. Callers reach the values through the
	// ArrayOfString object, and get null here if the element was absent.
	@XmlElement(name = "UrlToWebUrlResult")
	protected ArrayOfString urlToWebUrlResult;

	public ArrayOfString getUrlToWebUrlResult() {
		return urlToWebUrlResult;
	}

	public void setUrlToWebUrlResult(ArrayOfString value) {
		urlToWebUrlResult = value;
	}

}
