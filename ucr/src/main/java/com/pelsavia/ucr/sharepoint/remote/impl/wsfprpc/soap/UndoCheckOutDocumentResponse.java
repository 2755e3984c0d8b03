/*
 * Holds the string result of an UndoCheckOutDocument call.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "undoCheckOutDocumentResult" })
@XmlRootElement(name = "UndoCheckOutDocumentResponse")
public class UndoCheckOutDocumentResponse {

	// The explicit name matches the capitalised element in the reply. JAXB ignores unknown
	// elements by default, so a wrong name would leave this null instead of failing.
	@XmlElement(name = "UndoCheckOutDocumentResult")
	protected String undoCheckOutDocumentResult;

	public String getUndoCheckOutDocumentResult() {
		return undoCheckOutDocumentResult;
	}

	public void setUndoCheckOutDocumentResult(String value) {
		undoCheckOutDocumentResult = value;
	}
}
