/*
 * Holds the single string the service returns for a RemoveObject call.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "removeObjectResult" })
@XmlRootElement(name = "RemoveObjectResponse")
public class RemoveObjectResponse {

	// Maps the capitalised RemoveObjectResult element to this field. Without the explicit name,
	// JAXB would look for removeObjectResult and leave the field null.
	@XmlElement(name = "RemoveObjectResult")
	protected String removeObjectResult;

	public String getRemoveObjectResult() {
		return removeObjectResult;
	}

	public void setRemoveObjectResult(String value) {
		removeObjectResult = value;
	}
}
