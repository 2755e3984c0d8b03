/*
 * JAX-WS Service that builds proxies for the WSFPRPCSoap interface from a caller-supplied WSDL
 * location and service name. The SOAP port getter points its proxy's endpoint address at the WSDL
 * URL minus any query string; the SOAP 1.2 getter returns the proxy as the Service builds it.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import java.net.URL;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

@WebServiceClient(name = "WS_FPRPC", targetNamespace = "http://www.oracle.com")
public class WSFPRPC
    extends Service
{

    public WSFPRPC(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }


    /**
     * Gets the SOAP port, pointed at the WSDL location without its query string.
     */
    @WebEndpoint(name = "WS_FPRPCSoap")
    public WSFPRPCSoap getWSFPRPCSoap() {

        WSFPRPCSoap proxy = super.getPort(WSFPRPCSoap.class);

        String wsdlLocation = getWSDLDocumentLocation().toString();
        // For example, a location ending in ".asmx?WSDL" becomes the same URL ending at ".asmx";
        // with no "?" the location is used unchanged.
        int queryStart = wsdlLocation.indexOf("?");
        String wsURL =
            queryStart < 0 ? wsdlLocation : wsdlLocation.substring(0, queryStart);

        BindingProvider provider = (BindingProvider) proxy;

        // Setting the endpoint address here affects only this proxy's later calls.
        Map<String, Object> requestContext = provider.getRequestContext();
        requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, wsURL);

        return proxy;
    }

    /**
     * Gets the Jax-WS proxy.
     */
    @WebEndpoint(name = "WS_FPRPCSoap12")
    public WSFPRPCSoap getWSFPRPCSoap12() {

        return super.getPort(new QName("http://www.oracle.com", "WS_FPRPCSoap12"), WSFPRPCSoap.class);
    }


}
