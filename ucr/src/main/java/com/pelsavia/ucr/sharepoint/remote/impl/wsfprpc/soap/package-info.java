/**
 * Places the elements of this package's JAXB classes in one namespace and qualifies local elements
 * with it.
 */
@javax.xml.bind.annotation.XmlSchema(namespace = "http://www.oracle.com", elementFormDefault = javax.xml.bind.annotation.XmlNsForm.QUALIFIED)
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;
