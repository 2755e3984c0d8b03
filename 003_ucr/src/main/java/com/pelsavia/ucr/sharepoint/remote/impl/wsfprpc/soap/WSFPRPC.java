/*
 * Creates JAX-WS client proxies for the WS_FPRPC service from a WSDL location and service name
 * that the caller supplies. The SOAP 1.1 getter also points its requests at that WSDL address with
 * the query string removed.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

@WebServiceClient(name = "WS_FPRPC", targetNamespace = "http://www.oracle.com")
public class WSFPRPC extends Service {

	public WSFPRPC(URL wsdlLocation, QName serviceName) {
		super(wsdlLocation, serviceName);
	}

	@WebEndpoint(name = "WS_FPRPCSoap")
	public WSFPRPCSoap getWSFPRPCSoap() {
		WSFPRPCSoap port = super.getPort(WSFPRPCSoap.class);
		String wsdlLocation = this.getWSDLDocumentLocation().toString();
		// the endpoint is the WSDL location without its query part
		int queryStart = wsdlLocation.indexOf("?");
		// So a location ending in "svc?wsdl" gives an endpoint ending in "svc", and a location
		// with no '?' is used whole.
		String endPoint = queryStart < 0 ? wsdlLocation : wsdlLocation.substring(0, queryStart);
		((BindingProvider) port).getRequestContext().put(
				BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endPoint);
		return port;
	}

	@WebEndpoint(name = "WS_FPRPCSoap12")
	public WSFPRPCSoap getWSFPRPCSoap12() {
		// This sets no endpoint override, so calls go to the address the WSDL declares for this
		// port.
		return super.getPort(new QName("http://www.oracle.com", "WS_FPRPCSoap12"), WSFPRPCSoap.class);
	}
}
