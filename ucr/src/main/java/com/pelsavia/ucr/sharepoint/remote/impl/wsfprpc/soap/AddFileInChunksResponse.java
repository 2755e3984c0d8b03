/*
 * JAXB root element AddFileInChunksResponse that declares no fields, so unmarshalling it yields an
 * empty object with nothing to read.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "AddFileInChunksResponse")
public class AddFileInChunksResponse {


}
