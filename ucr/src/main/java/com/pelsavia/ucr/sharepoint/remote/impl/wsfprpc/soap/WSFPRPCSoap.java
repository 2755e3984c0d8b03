/*
 * Declares the client-side contract for a SOAP port whose operations upload, download, move, check
 * out, check in, search and describe documents by URL, plus login and logout. At run time, JAX-WS
 * builds a proxy for this interface. The proxy wraps each call's arguments in the request wrapper
 * class named on the method, marshals it with JAXB into the shared namespace and sends it with the
 * method's SOAPAction, then unwraps the named result element from the response wrapper. Most
 * operations carry an authToken string as their last argument; addFileInChunks and login take
 * none, and logout takes nothing else. Arguments and results typed byte[] travel as base64Binary
 * text inside the XML, so the whole array is held in memory on each side.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The port type's name and namespace set the qualified name that a Service uses to find the port
 * when it creates a proxy from this interface. If the name or namespace differs from the port type
 * the service describes, proxy creation fails. Every action URI, parameter, result and wrapper
 * element below repeats the same namespace. Changing it here therefore means changing it on every
 * annotation and in the wrapper classes, or the requests will carry elements the endpoint does not
 * recognise.
 */
@WebService(name = "WS_FPRPCSoap", targetNamespace = "http://www.oracle.com")
@XmlSeeAlso({
    // Listing ObjectFactory pulls the classes that its factory methods produce into the JAXB
    // context built for this port. This includes the request and response wrappers and
    // ArrayOfString. A type the context does not know cannot be marshalled or unmarshalled, so the
    // referenced class has to stay in step with the wrapper class names used in the annotations.
    ObjectFactory.class
})
public interface WSFPRPCSoap {


    /**
     * 
     * @param fileBytes
     * @param authToken
     * @param url
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "AddFile", action = "http://www.oracle.com/AddFile")
    @WebResult(name = "AddFileResult", targetNamespace = "http://www.oracle.com")
    @RequestWrapper(localName = "AddFile", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.AddFile")
    @ResponseWrapper(localName = "AddFileResponse", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.AddFileResponse")
    public String addFile(
        @WebParam(name = "url", targetNamespace = "http://www.oracle.com")
        String url,
        @WebParam(name = "fileBytes", targetNamespace = "http://www.oracle.com")
        byte[] fileBytes,
        @WebParam(name = "authToken", targetNamespace = "http://www.oracle.com")
        String authToken);

    /**
     * 
     * @param offset
     * @param fileBytes
     * @param destinationURL
     * @param fileName
     */
    @WebMethod(operationName = "AddFileInChunks", action = "http://www.oracle.com/AddFileInChunks")
    @RequestWrapper(localName = "AddFileInChunks", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.AddFileInChunks")
    @ResponseWrapper(localName = "AddFileInChunksResponse", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.AddFileInChunksResponse")
    public void addFileInChunks(
        @WebParam(name = "fileName", targetNamespace = "http://www.oracle.com")
        String fileName,
        @WebParam(name = "fileBytes", targetNamespace = "http://www.oracle.com")
        byte[] fileBytes,
        @WebParam(name = "destinationURL", targetNamespace = "http://www.oracle.com")
        String destinationURL,
        @WebParam(name = "offset", targetNamespace = "http://www.oracle.com")
        int offset);

    /**
     * 
     * @param url
     * @param authToken
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetProps", action = "http://www.oracle.com/GetProps")
    @WebResult(name = "GetPropsResult", targetNamespace = "http://www.oracle.com")
    @RequestWrapper(localName = "GetProps", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.GetProps")
    @ResponseWrapper(localName = "GetPropsResponse", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.GetPropsResponse")
    public String getProps(
        @WebParam(name = "url", targetNamespace = "http://www.oracle.com")
        String url,
        @WebParam(name = "authToken", targetNamespace = "http://www.oracle.com")
        String authToken);

    /**
     * 
     * @param url
     * @param docInfo
     * @param authToken
     */
    @WebMethod(operationName = "SetProps", action = "http://www.oracle.com/SetProps")
    @RequestWrapper(localName = "SetProps", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.SetProps")
    @ResponseWrapper(localName = "SetPropsResponse", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.SetPropsResponse")
    public void setProps(
        @WebParam(name = "url", targetNamespace = "http://www.oracle.com")
        String url,
        @WebParam(name = "docInfo", targetNamespace = "http://www.oracle.com")
        String docInfo,
        @WebParam(name = "authToken", targetNamespace = "http://www.oracle.com")
        String authToken);

    /**
     * 
     * @param url
     * @param authToken
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "ListChildren", action = "http://www.oracle.com/ListChildren")
    @WebResult(name = "ListChildrenResult", targetNamespace = "http://www.oracle.com")
    @RequestWrapper(localName = "ListChildren", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.ListChildren")
    @ResponseWrapper(localName = "ListChildrenResponse", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.ListChildrenResponse")
    public String listChildren(
        @WebParam(name = "url", targetNamespace = "http://www.oracle.com")
        String url,
        @WebParam(name = "authToken", targetNamespace = "http://www.oracle.com")
        String authToken);

    // Apart from addFileInChunks, login is the only operation that takes no authToken. It sends
    // username, password and domain as three separate string elements inside the Login wrapper.
    // JAXB performs any XML escaping these values need, so a caller must pass them unescaped;
    // pre-escaped text would arrive escaped twice, for example "&" becoming "&amp;amp;". The
    // result is a single String carried as LoginResult, and this interface gives it no further
    // structure. A missing or nil result element unmarshals to null, so callers should not assume
    // a non-null value.
    @WebMethod(operationName = "Login", action = "http://www.oracle.com/Login")
    @WebResult(name = "LoginResult", targetNamespace = "http://www.oracle.com")
    @RequestWrapper(localName = "Login", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.Login")
    @ResponseWrapper(localName = "LoginResponse", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.LoginResponse")
    public String login(
        @WebParam(name = "username", targetNamespace = "http://www.oracle.com")
        String username,
        @WebParam(name = "password", targetNamespace = "http://www.oracle.com")
        String password,
        @WebParam(name = "domain", targetNamespace = "http://www.oracle.com")
        String domain);

    // Logout takes only the authToken and declares no result element, so the method returns
    // nothing. Because it has no one-way marking, it is still a request-response exchange. The
    // call blocks until a LogoutResponse wrapper arrives. A server fault surfaces to the caller as
    // a runtime exception, since this method declares no checked faults.
    @WebMethod(operationName = "Logout", action = "http://www.oracle.com/Logout")
    @RequestWrapper(localName = "Logout", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.Logout")
    @ResponseWrapper(localName = "LogoutResponse", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.LogoutResponse")
    public void logout(
        @WebParam(name = "authToken", targetNamespace = "http://www.oracle.com")
        String authToken);

    /**
     * 
     * @param destinationURL
     * @param fileName
     * @param authToken
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "PushToSharepoint", action = "http://www.oracle.com/PushToSharepoint")
    @WebResult(name = "PushToSharepointResult", targetNamespace = "http://www.oracle.com")
    @RequestWrapper(localName = "PushToSharepoint", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.PushToSharepoint")
    @ResponseWrapper(localName = "PushToSharepointResponse", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.PushToSharepointResponse")
    public String pushToSharepoint(
        @WebParam(name = "fileName", targetNamespace = "http://www.oracle.com")
        String fileName,
        @WebParam(name = "destinationURL", targetNamespace = "http://www.oracle.com")
        String destinationURL,
        @WebParam(name = "authToken", targetNamespace = "http://www.oracle.com")
        String authToken);

    /**
     * 
     * @param url
     * @param version
     * @param authToken
     * @return
     *     returns byte[]
     */
    @WebMethod(operationName = "DownloadFile", action = "http://www.oracle.com/DownloadFile")
    @WebResult(name = "DownloadFileResult", targetNamespace = "http://www.oracle.com")
    @RequestWrapper(localName = "DownloadFile", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.DownloadFile")
    @ResponseWrapper(localName = "DownloadFileResponse", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.DownloadFileResponse")
    public byte[] downloadFile(
        @WebParam(name = "url", targetNamespace = "http://www.oracle.com")
        String url,
        @WebParam(name = "version", targetNamespace = "http://www.oracle.com")
        String version,
        @WebParam(name = "authToken", targetNamespace = "http://www.oracle.com")
        String authToken);

    /**
     * 
     * @param url
     * @param version
     * @param authToken
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "CreateTempFileOnServer", action = "http://www.oracle.com/CreateTempFileOnServer")
    @WebResult(name = "CreateTempFileOnServerResult", targetNamespace = "http://www.oracle.com")
    @RequestWrapper(localName = "CreateTempFileOnServer", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.CreateTempFileOnServer")
    @ResponseWrapper(localName = "CreateTempFileOnServerResponse", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.CreateTempFileOnServerResponse")
    public String createTempFileOnServer(
        @WebParam(name = "url", targetNamespace = "http://www.oracle.com")
        String url,
        @WebParam(name = "version", targetNamespace = "http://www.oracle.com")
        String version,
        @WebParam(name = "authToken", targetNamespace = "http://www.oracle.com")
        String authToken);

    /**
     * 
     * @param url
     * @param authToken
     * @return
     *     returns com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.ArrayOfString
     */
    @WebMethod(operationName = "UrlToWebUrl", action = "http://www.oracle.com/UrlToWebUrl")
    @WebResult(name = "UrlToWebUrlResult", targetNamespace = "http://www.oracle.com")
    @RequestWrapper(localName = "UrlToWebUrl", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.UrlToWebUrl")
    @ResponseWrapper(localName = "UrlToWebUrlResponse", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.UrlToWebUrlResponse")
    public ArrayOfString urlToWebUrl(
        @WebParam(name = "url", targetNamespace = "http://www.oracle.com")
        String url,
        @WebParam(name = "authToken", targetNamespace = "http://www.oracle.com")
        String authToken);

    /**
     * 
     * @param fileName
     * @param beginOffset
     * @param authToken
     * @return
     *     returns byte[]
     */
    @WebMethod(operationName = "DownloadFileInChunks", action = "http://www.oracle.com/DownloadFileInChunks")
    @WebResult(name = "DownloadFileInChunksResult", targetNamespace = "http://www.oracle.com")
    @RequestWrapper(localName = "DownloadFileInChunks", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.DownloadFileInChunks")
    @ResponseWrapper(localName = "DownloadFileInChunksResponse", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.DownloadFileInChunksResponse")
    public byte[] downloadFileInChunks(
        @WebParam(name = "fileName", targetNamespace = "http://www.oracle.com")
        String fileName,
        @WebParam(name = "beginOffset", targetNamespace = "http://www.oracle.com")
        int beginOffset,
        @WebParam(name = "authToken", targetNamespace = "http://www.oracle.com")
        String authToken);

    /**
     * 
     * @param url
     * @param authToken
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "CreateFolder", action = "http://www.oracle.com/CreateFolder")
    @WebResult(name = "CreateFolderResult", targetNamespace = "http://www.oracle.com")
    @RequestWrapper(localName = "CreateFolder", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.CreateFolder")
    @ResponseWrapper(localName = "CreateFolderResponse", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.CreateFolderResponse")
    public String createFolder(
        @WebParam(name = "url", targetNamespace = "http://www.oracle.com")
        String url,
        @WebParam(name = "authToken", targetNamespace = "http://www.oracle.com")
        String authToken);

    /**
     * 
     * @param url
     * @param authToken
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "RemoveObject", action = "http://www.oracle.com/RemoveObject")
    @WebResult(name = "RemoveObjectResult", targetNamespace = "http://www.oracle.com")
    @RequestWrapper(localName = "RemoveObject", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.RemoveObject")
    @ResponseWrapper(localName = "RemoveObjectResponse", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.RemoveObjectResponse")
    public String removeObject(
        @WebParam(name = "url", targetNamespace = "http://www.oracle.com")
        String url,
        @WebParam(name = "authToken", targetNamespace = "http://www.oracle.com")
        String authToken);

    /**
     * 
     * @param sourceUrl
     * @param destUrl
     * @param authToken
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "MoveDocument", action = "http://www.oracle.com/MoveDocument")
    @WebResult(name = "MoveDocumentResult", targetNamespace = "http://www.oracle.com")
    @RequestWrapper(localName = "MoveDocument", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.MoveDocument")
    @ResponseWrapper(localName = "MoveDocumentResponse", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.MoveDocumentResponse")
    public String moveDocument(
        @WebParam(name = "sourceUrl", targetNamespace = "http://www.oracle.com")
        String sourceUrl,
        @WebParam(name = "destUrl", targetNamespace = "http://www.oracle.com")
        String destUrl,
        @WebParam(name = "authToken", targetNamespace = "http://www.oracle.com")
        String authToken);

    /**
     * 
     * @param url
     * @param authToken
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "CheckOutDocument", action = "http://www.oracle.com/CheckOutDocument")
    @WebResult(name = "CheckOutDocumentResult", targetNamespace = "http://www.oracle.com")
    @RequestWrapper(localName = "CheckOutDocument", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.CheckOutDocument")
    @ResponseWrapper(localName = "CheckOutDocumentResponse", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.CheckOutDocumentResponse")
    public String checkOutDocument(
        @WebParam(name = "url", targetNamespace = "http://www.oracle.com")
        String url,
        @WebParam(name = "authToken", targetNamespace = "http://www.oracle.com")
        String authToken);

    /**
     * 
     * @param url
     * @param authToken
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "UndoCheckOutDocument", action = "http://www.oracle.com/UndoCheckOutDocument")
    @WebResult(name = "UndoCheckOutDocumentResult", targetNamespace = "http://www.oracle.com")
    @RequestWrapper(localName = "UndoCheckOutDocument", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.UndoCheckOutDocument")
    @ResponseWrapper(localName = "UndoCheckOutDocumentResponse", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.UndoCheckOutDocumentResponse")
    public String undoCheckOutDocument(
        @WebParam(name = "url", targetNamespace = "http://www.oracle.com")
        String url,
        @WebParam(name = "authToken", targetNamespace = "http://www.oracle.com")
        String authToken);

    /**
     * 
     * @param url
     * @param comment
     * @param authToken
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "CheckInDocument", action = "http://www.oracle.com/CheckInDocument")
    @WebResult(name = "CheckInDocumentResult", targetNamespace = "http://www.oracle.com")
    @RequestWrapper(localName = "CheckInDocument", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.CheckInDocument")
    @ResponseWrapper(localName = "CheckInDocumentResponse", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.CheckInDocumentResponse")
    public String checkInDocument(
        @WebParam(name = "url", targetNamespace = "http://www.oracle.com")
        String url,
        @WebParam(name = "comment", targetNamespace = "http://www.oracle.com")
        String comment,
        @WebParam(name = "authToken", targetNamespace = "http://www.oracle.com")
        String authToken);

    /**
     * 
     * @param url
     * @param query
     * @param authToken
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "ListFileVersions", action = "http://www.oracle.com/ListFileVersions")
    @WebResult(name = "ListFileVersionsResult", targetNamespace = "http://www.oracle.com")
    @RequestWrapper(localName = "ListFileVersions", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.ListFileVersions")
    @ResponseWrapper(localName = "ListFileVersionsResponse", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.ListFileVersionsResponse")
    public String listFileVersions(
        @WebParam(name = "url", targetNamespace = "http://www.oracle.com")
        String url,
        @WebParam(name = "query", targetNamespace = "http://www.oracle.com")
        String query,
        @WebParam(name = "authToken", targetNamespace = "http://www.oracle.com")
        String authToken);

    /**
     * 
     * @param url
     * @param query
     * @param authToken
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetListCollection", action = "http://www.oracle.com/GetListCollection")
    @WebResult(name = "GetListCollectionResult", targetNamespace = "http://www.oracle.com")
    @RequestWrapper(localName = "GetListCollection", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.GetListCollection")
    @ResponseWrapper(localName = "GetListCollectionResponse", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.GetListCollectionResponse")
    public String getListCollection(
        @WebParam(name = "url", targetNamespace = "http://www.oracle.com")
        String url,
        @WebParam(name = "query", targetNamespace = "http://www.oracle.com")
        String query,
        @WebParam(name = "authToken", targetNamespace = "http://www.oracle.com")
        String authToken);

    /**
     * 
     * @param url
     * @param query
     * @param authToken
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "SearchMetaData", action = "http://www.oracle.com/SearchMetaData")
    @WebResult(name = "SearchMetaDataResult", targetNamespace = "http://www.oracle.com")
    @RequestWrapper(localName = "SearchMetaData", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.SearchMetaData")
    @ResponseWrapper(localName = "SearchMetaDataResponse", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.SearchMetaDataResponse")
    public String searchMetaData(
        @WebParam(name = "url", targetNamespace = "http://www.oracle.com")
        String url,
        @WebParam(name = "query", targetNamespace = "http://www.oracle.com")
        String query,
        @WebParam(name = "authToken", targetNamespace = "http://www.oracle.com")
        String authToken);

    /**
     * 
     * @param url
     * @param query
     * @param authToken
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "SearchContent", action = "http://www.oracle.com/SearchContent")
    @WebResult(name = "SearchContentResult", targetNamespace = "http://www.oracle.com")
    @RequestWrapper(localName = "SearchContent", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.SearchContent")
    @ResponseWrapper(localName = "SearchContentResponse", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.SearchContentResponse")
    public String searchContent(
        @WebParam(name = "url", targetNamespace = "http://www.oracle.com")
        String url,
        @WebParam(name = "query", targetNamespace = "http://www.oracle.com")
        String query,
        @WebParam(name = "authToken", targetNamespace = "http://www.oracle.com")
        String authToken);

    /**
     * 
     * @param url
     * @param authToken
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetServerExtensionsVersion", action = "http://www.oracle.com/GetServerExtensionsVersion")
    @WebResult(name = "GetServerExtensionsVersionResult", targetNamespace = "http://www.oracle.com")
    @RequestWrapper(localName = "GetServerExtensionsVersion", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.GetServerExtensionsVersion")
    @ResponseWrapper(localName = "GetServerExtensionsVersionResponse", targetNamespace = "http://www.oracle.com", className = "com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.GetServerExtensionsVersionResponse")
    public String getServerExtensionsVersion(
        @WebParam(name = "url", targetNamespace = "http://www.oracle.com")
        String url,
        @WebParam(name = "authToken", targetNamespace = "http://www.oracle.com")
        String authToken);

}
