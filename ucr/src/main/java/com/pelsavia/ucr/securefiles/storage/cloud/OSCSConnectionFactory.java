package com.pelsavia.ucr.securefiles.storage.cloud;

import com.pelsavia.ucr.securefiles.storage.cloud.exception.AuthenticationFailureException;
import com.pelsavia.ucr.securefiles.storage.cloud.exception.ClientException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connection factory class to create connections to Openstack Swift Storage server.  Uses
 * Openstack Storage REST API.
 */
public class OSCSConnectionFactory {
    private final String m_storageUrl;
    private final String m_serviceName;
    private final String m_domain;
    /**
     * An empty value means no token yet; getAuthToken fetches one on first use.
     */
    private String m_authToken = "";
    private final String m_userName;
    private final String m_password;
    
    private static final String CONTENT_TYPE = "application/octet-stream";
    private static final Logger LOGGER = LoggerFactory.getLogger(OSCSConnectionFactory.class);
    protected static final String GET = "get";
    protected static final String DELETE = "delete";
    protected static final String HTTP_GET = "GET";
    protected static final String HTTP_PUT = "PUT";
    protected static final String HTTP_DELETE = "DELETE";
    protected static final String TEXT_XML = "text/xml";
    protected static final String AUTH_ENDPOINT = "/auth/v1.0";
    protected static final String VI_ENDPOINT = "/v1/";
    
    /**
     * Each 403 refreshes the token and increments the counter. The loops repeat while retry is set
     * and the counter is below this value, so two successive 403s end the loop.
     */
    private static final int MAX_RETRY_COUNT = 2;
    
    /**
     * Creates a connection factory to OSCS server
     * @param storageUrl
     * @param serviceName
     * @param domain
     * @param userName
     * @param password
     */
    public OSCSConnectionFactory(String storageUrl, String serviceName,  String domain, String userName, String password) {
        this.m_storageUrl = storageUrl;
        this.m_serviceName = serviceName;
        this.m_domain = domain;
        this.m_userName = userName;
        this.m_password = password;
    }
    
    /**
     * Returns the OSCS URL
     * @return
     */
    public String getStorageUrl() {
        return m_storageUrl;
    }

    /**
     * Returns the service name associated with this connection.
     * @return
     */
    public String getServiceName() {
        return m_serviceName;
    }

    /**
     * Returns the domain associated with this connection.
     * @return
     */
    public String getDomain() {
        return m_domain;
    }
    
    /**
     * Get an object from Openstack Object Storage Server.
     * @param container Container that contains the object to be retrieved
     * @param objectName Name of the object
     * @return OSCReply object from the server
     * @throws ClientException
     */
    public OSCReply get(String container, String objectName) throws ClientException {
        return get(container, objectName, false);
    }

    /**
     * When isMultipartManifest is true, the MULTIPART_MANIFEST query parameter is sent with value
     * "get". Otherwise no query string is added.
     */
    public OSCReply get(String container, String objectName, boolean isMultipartManifest) throws ClientException {
        // Generate URL 
        Map<String, String> queryParams = null;
        if (isMultipartManifest) {
            queryParams = new HashMap<>();
            queryParams.put(OSCRequestParameter.MULTIPART_MANIFEST.getKey(), GET);
        }
        URL url = getUrl(queryParams, container, objectName);
        OSCReply reply = null;

        boolean retry = false;
        int retryCount = 0;
        do {
            retry = false;
            try {
                // The token header and method must be set before getResponseCode, which sends the
                // request.
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();

                // Get User Token
                conn.setRequestProperty(OSCHeader.AUTH_TOKEN.getKey(), getAuthToken(false));            
                // HTTP USER METHOD -> GET
                conn.setRequestMethod(HTTP_GET);

                // Only 200 counts as success. Any other status still yields a reply holding the
                // connection and code.
                if (conn.getResponseCode() == 200) {
                    // Download Successful
                    reply = new OSCReply(true, conn, conn.getResponseCode());
                } else {
                    reply = new OSCReply(false, conn, conn.getResponseCode());
                }

            } catch(ProtocolException e) {
                throw new ClientException("Protocol Exception", e);
            } catch (IOException e) {
                LOGGER.error("IO Exception: ", e);
                throw new ClientException(e);
            }

            // A failed reply is closed here, before it can be returned; only its stored response
            // code remains readable.
            if (!reply.getSuccessful()) {
                LOGGER.debug("Failed to get object {} in container {}, response code {}. retryCount {} ",
                        objectName, container, reply.getResponseCode(), retryCount);            
                reply.close();
                // Only 403 triggers re-authentication and sets retry.
                if (reply.getResponseCode() == 403) {
                    resetAuthToken();
                    retry = true;
                    retryCount++;
                }
            } 
        } while (retry && retryCount < MAX_RETRY_COUNT);

        return reply;
    }

    /**
     * Generates a URL for the given path.
     * @param queryParams Request query parameters
     * @param path Path segments, e.g. container name and object name
     * @return URL URL to be obtained
     * @throws ClientException constructed URL is malformed. 
     */
    private URL getUrl(Map<String, String> queryParams, String ... path) throws ClientException {
        // The query string goes after the path, e.g. ("c", "o") with {k=v} gives ".../c/o?k=v".
        String objUrl = generateObjUrl(path);
        objUrl += getQueryString(queryParams);

        URL url;
        try {
            // A malformed result, such as a storage URL without a scheme, is reported as
            // ClientException.
            url = new URL(objUrl);
        } catch(MalformedURLException e) {
            LOGGER.error("Invalid Object Name / Container Name: ", e);
            throw new ClientException("Invalid URL. Object name / container name.", e);            
        } 
        return url;
    }
    
    /**
     * Puts the data into Openstack Object Storage system in the specified container and corresponding object name.
     * @param container Container in which the object is to be stored
     * @param objectName Name of the object
     * @param data Data of the object to be stored
     * @return {@link OSCReply} Connection response object.
     * @throws ClientException
     */
    public OSCReply put(String container, String objectName, InputStream data) throws ClientException {
        // Fresh mutable maps are passed because the full overload writes default headers into
        // them.
        return put(container, objectName, data, new HashMap<String, String>(), new HashMap<String, String>());
    }
    
    /**
     * @param container Container in which the object is to be stored
     * @param objectName Name of the object
     * @param data Data of the object to be stored
     * @param headers Custom headers for the upload operation
     * @param queryParams Request query parameters for the upload operation
     * @return OSCReply Connection response object.
     * @throws ClientException
     */
    public OSCReply put(String container, String objectName, InputStream data, Map<String, String> headers,  Map<String, String> queryParams) throws ClientException {
        // The caller's headers map receives Content-Type and the token when they are missing, so
        // it must be mutable and is changed by this call.
        URL url = getUrl(queryParams, container, objectName);
        OSCReply reply = null;
        
        boolean retry = false;
        int retryCount = 0;
        do {
            retry = false;
            long sent = 0;
            try {

                HttpURLConnection conn = (HttpURLConnection)url.openConnection();

                // Output must be enabled and the method set before getOutputStream, which opens
                // the connection.
                conn.setDoOutput(true);

                // HTTP USER METHOD -> PUT
                conn.setRequestMethod(HTTP_PUT );

                // A caller-supplied Content-Type or token takes precedence over these defaults.
                if (headers.get(OSCHeader.CONTENT_TYPE.getKey()) == null) {
                    headers.put(OSCHeader.CONTENT_TYPE.getKey(), CONTENT_TYPE);
                }

                // getAuthToken(true) re-authenticates before every upload without a caller token
                // instead of reusing the cached one.
                if (headers.get(OSCHeader.AUTH_TOKEN.getKey()) == null) {
                    // Set user token
                    headers.put(OSCHeader.AUTH_TOKEN.getKey(), getAuthToken(true));
                }

                // Headers must be applied before the output stream is opened; once connected they
                // can no longer be changed.
                setHeaders(conn, headers);

                // Zero selects the default chunk size. The body is sent in chunks, so no
                // Content-Length is needed and the data is not buffered in memory first.
                conn.setChunkedStreamingMode(0);

                // Closing this stream ends the request body before the status is read. The data
                // stream is read to its end but not closed here; the caller owns it.
                try (OutputStream os = conn.getOutputStream()) {
                    sent = IOUtils.copyLarge(data, os);
                }

                // An upload succeeds only on 201.
                if (conn.getResponseCode() == 201) {
                    // Upload Successful
                    reply = new OSCReply(true, conn, conn.getResponseCode());
                } else {
                    reply = new OSCReply(false, conn, conn.getResponseCode());
                }
            } catch(ProtocolException e) {
                throw new ClientException("Protocol Exception", e);
            } catch (IOException e) {
                LOGGER.error("IO Exception: ", e);
                throw new ClientException("IO Exception: ", e);
            }

            if (!reply.getSuccessful()) {
                reply.close();
                LOGGER.debug("Failed to uplad object {} in container {}, response code {}. retryCount {} ",
                        objectName, container, reply.getResponseCode(), retryCount);


                if (reply.getResponseCode() == 403) {
                    resetAuthToken();
                    headers.put(OSCHeader.AUTH_TOKEN.getKey(), m_authToken);
                    // The data stream is spent once sent, so only a request that sent nothing is
                    // repeated; otherwise the 403 is returned.
                    retry = sent == 0;
                    retryCount++;
                }
            }
        } while (retry && retryCount < MAX_RETRY_COUNT);

        return reply;
    }

    /**
     * path is joined as URL segments, e.g. (container, object). With isMultipartDelete, a DELETE
     * carrying MULTIPART_MANIFEST=delete is sent first. Only if it returns 200 or 204 is a second,
     * plain DELETE sent on the same path, and the reply reflects whichever request came last.
     */
    public OSCReply delete(boolean isMultipartDelete, String ... path) throws ClientException {
        URL url = null;
        OSCReply reply = null;

        boolean retry = false;
        int retryCount = 0;
        do {
            retry = false;
            try {
                if (isMultipartDelete) {
                    // Add query parameters
                    Map<String, String> queryParams = new HashMap<>();
                    queryParams.put(OSCRequestParameter.MULTIPART_MANIFEST.getKey(), DELETE);
                    url = getUrl(queryParams, path);

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                    // Set user token
                    conn.setRequestProperty(OSCHeader.AUTH_TOKEN.getKey(), getAuthToken(false));
                    // CONSTRUCT THE REQUEST
                    conn.setRequestMethod(HTTP_DELETE);
                    conn.setDoInput( true );

                    // Redirects are not followed, so a 3xx status comes back as a failure.
                    conn.setInstanceFollowRedirects(false); 
                    conn.setRequestProperty(OSCHeader.ACCEPT.getKey(), TEXT_XML);

                    // NO PAYLOAD ON BODY

                    if (conn.getResponseCode() == 200 || conn.getResponseCode() == 204) {
                        // The first connection is released before the second request is built, and
                        // its status is not kept.
                        conn.disconnect();

                        // Time to delete the actual manifest object.
                        url = getUrl(null, path);

                        conn = (HttpURLConnection) url.openConnection();
                        // Set user token
                        conn.setRequestProperty(OSCHeader.AUTH_TOKEN.getKey(), getAuthToken(false));
                        // CONSTRUCT THE REQUEST
                        conn.setRequestMethod(HTTP_DELETE);
                        conn.setDoInput( true );

                        conn.setInstanceFollowRedirects(false); 
                        conn.setRequestProperty(OSCHeader.ACCEPT.getKey(), TEXT_XML);
                    } 

                    // If the first request failed, this reads its status again; otherwise it sends
                    // the second request.
                    if (conn.getResponseCode() == 200 || conn.getResponseCode() == 204) {
                        // Delete Successful
                        reply = new OSCReply(true, conn, conn.getResponseCode());
                    } else {
                        reply = new OSCReply(false, conn, conn.getResponseCode());
                    }
                } else {
                    // A plain delete is one request, with success on 200 or 204.
                    url = getUrl(null, path);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                    // Set user token
                    conn.setRequestProperty(OSCHeader.AUTH_TOKEN.getKey(), getAuthToken(false));
                    // CONSTRUCT THE REQUEST
                    conn.setRequestMethod(HTTP_DELETE);
                    conn.setDoInput( true );

                    conn.setInstanceFollowRedirects(false); 

                    // NO PAYLOAD ON BODY

                    if (conn.getResponseCode() == 200 || conn.getResponseCode() == 204) {
                        // Delete Successful
                        reply = new OSCReply(true, conn, conn.getResponseCode());
                    } else {
                        reply = new OSCReply(false, conn, conn.getResponseCode());
                    }
                }
            } catch(ProtocolException e) {
                throw new ClientException("Protocol Exception", e);
            } catch (IOException e) {
                LOGGER.error("IO Exception: ", e);
                throw new ClientException(e);
            }

            if (!reply.getSuccessful()) {
                reply.close();
                LOGGER.debug("Failed to delete object {} response code {}. retryCount {} ",
                        url, reply.getResponseCode(), retryCount);            

                if (reply.getResponseCode() == 403) {
                    resetAuthToken();
                    retry = true;
                    retryCount++;
                } 
            }
        } while (retry && retryCount < MAX_RETRY_COUNT);

        return reply;
    }

    /**
     * Creates a new container in Openstack Swift storage system.
     * @param container Name of the container it is to be created.
     * @return OSCReply Connection response object.
     * @throws ClientException
     */
    public OSCReply createContainer(String container) throws ClientException {
        URL url = getUrl(null, container);

        OSCReply reply = null;

        boolean retry = false;
        int retryCount = 0;
        do {
            retry = false;
            try {
                // Create Connection and HTTP header
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                // No body is written; the PUT is sent when getResponseCode is called.
                conn.setDoOutput(true);
                // HTTP USER METHOD -> PUT
                conn.setRequestMethod(HTTP_PUT);
                // Set user token
                Map<String, String> headers = new HashMap<>();
                headers.put(OSCHeader.AUTH_TOKEN.getKey(), getAuthToken(false));
                setHeaders(conn, headers);

                if (conn.getResponseCode() == 201 ||   // Container created
                        conn.getResponseCode() == 202){   // Container already exists
                    // Container creation Successful
                    reply = new OSCReply(true, conn, conn.getResponseCode()); 
                } else {
                    reply = new OSCReply(false, conn, conn.getResponseCode());
                }
            } catch(ProtocolException e) {
                throw new ClientException("Protocol Exception", e);
            } catch (IOException e) {
                LOGGER.error("IO Exception: ", e);
                throw new ClientException(e);
            }

            if (!reply.getSuccessful()) {
                reply.close();
                LOGGER.debug("Failed to create container {}, response code {}. retryCount {} ",
                        container, reply.getResponseCode(), retryCount);            

                if (reply.getResponseCode() == 403) {
                    resetAuthToken();
                    retry = true;
                    retryCount++;
                }
            }
        } while (retry && retryCount < MAX_RETRY_COUNT);

        return reply;
    }
    
    /**
     * Copies an object from one container to another.
     * @param sourceContainer Source container 
     * @param sourceObj Name of the object to be copied 
     * @param destContainer Destination container
     * @param destObj Name of the object after copied to the destination container
     * @return OSCReply Connection response object.
     * @throws ClientException
     */
    public OSCReply copyObject(String sourceContainer, String sourceObj, String destContainer, String destObj) throws ClientException {
        // The request targets the destination; the source travels only in a header.
        URL url = getUrl(null, destContainer, destObj);

        OSCReply reply = null;

        boolean retry = false;
        int retryCount = 0;
        do {   
            retry = false;
            try {
                // Create Connection and HTTP header
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setDoOutput(true);
                // HTTP USER METHOD -> PUT
                conn.setRequestMethod(HTTP_PUT);

                Map<String, String> headers = new HashMap<>();
                // Set user token
                headers.put(OSCHeader.AUTH_TOKEN.getKey(), getAuthToken(false));
                // The copy carries no body. The server copies from the X-Copy-From source, given
                // as "/container/object", e.g. "/src/a.bin".
                headers.put(OSCHeader.CONTENT_LENGTH.getKey(), "0");
                // Set copy source
                String sourceObjPath = "/" + sourceContainer + "/" + sourceObj;
                headers.put("X-Copy-From", sourceObjPath);

                setHeaders(conn, headers);

                // HTTP Status code 201 - object created at destination
                if (conn.getResponseCode() == 201) {
                    // Copy Successful
                    reply = new OSCReply(true, conn, conn.getResponseCode());
                } else {
                    reply = new OSCReply(false, conn, conn.getResponseCode());
                }
            } catch (MalformedURLException e) {
                LOGGER.error("Invalid Object Name / Container Name: ", e);
                throw new ClientException("Invalid URL. Object name / container name.", e);

            } catch(ProtocolException e) {
                throw new ClientException("Protocol Exception", e);
            } catch (IOException e) {
                LOGGER.error("IO Exception: ", e);
                throw new ClientException(e);
            }

            if (!reply.getSuccessful()) {
                reply.close();
                LOGGER.debug("Failed to copy object {} in container {}, response code {}. retryCount {} ",
                        sourceObj, sourceContainer, reply.getResponseCode(), retryCount);            

                if (reply.getResponseCode() == 403) {
                    resetAuthToken();
                    retry = true;
                    retryCount++;
                } 
            } 
        } while (retry && retryCount < MAX_RETRY_COUNT);

        return reply;
    }

    /**
     * Gets the metadata of a particular object.
     * @param container Name of the container where the object resides
     * @param obj Name of the object
     * @return OSCReply Connection response object.
     * @throws ClientException
     */
    public OSCReply head(String container, String obj) throws ClientException {
        URL url = getUrl(null, container, obj);
        OSCReply reply = null;
        boolean retry = false;
        int retryCount = 0;

        do {
            retry = false;
            try {
                // Create Connection and HTTP header
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();

                // Get User Token
                conn.setRequestProperty(OSCHeader.AUTH_TOKEN.getKey(), getAuthToken(false));

                // HEAD returns headers only. A 200 reply is kept open so getHeader and getMd5 can
                // read them.
                conn.setRequestMethod("HEAD"); // set method
                // Read the header
                if (conn.getResponseCode() == 200) {

                    reply = new OSCReply(true, conn, conn.getResponseCode());
                } else {
                    reply =  new OSCReply(false, conn, conn.getResponseCode());
                }
            } catch (MalformedURLException e) {
                LOGGER.error("Invalid Object Name / Container Name: ", e);
                throw new ClientException("Invalid URL. Object name / container name.", e);

            } catch(ProtocolException e) {
                throw new ClientException("Protocol Exception", e);
            } catch (IOException e) {
                LOGGER.error("IO Exception: ", e);
                throw new ClientException(e);
            }

            if (!reply.getSuccessful()) {
                reply.close(); 
                LOGGER.debug("Failed to get head object {} in container {}, response code {}. retryCount {} ",
                        obj, container, reply.getResponseCode(), retryCount);            

                if (reply.getResponseCode() == 403) {
                    resetAuthToken();
                    retry = true;
                    retryCount++;
                }
            }
        } while (retry && retryCount < MAX_RETRY_COUNT);

        return reply;
    }
    
    /**
     * Resets the authentication token. Re-authenticates with the server and obtains
     * a new authentication token.
     * @throws ClientException
     */
    private void resetAuthToken() throws ClientException {
        // This replaces the cached token unconditionally. If the server omits the token header,
        // the cache becomes null and the next getAuthToken fetches again.
        setAuthToken(getNewAuthToken());
    }
    
    /**
     * Get a new authentication token from the server.  This will create a new connection to the
     * server and authenticate with the user credentials.  After a successful authentication, 
     * retrieves the authentication token.
     * @return String New authentication token.
     * @throws ClientException
     */
    private String getNewAuthToken() throws ClientException {
        String authToken = "";
        try {
            URL url = new URL(getStorageUrl() + AUTH_ENDPOINT);

            // Create connection and web request
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();

            // HTTP USER METHOD
            conn.setRequestMethod(HTTP_GET );

            // <property key>:<property value>
            conn.setRequestProperty(OSCHeader.STORAGE_USER.getKey(), URLEncoder.encode(getServiceName() + "-" + getDomain(), "UTF-8") + ":" + URLEncoder.encode(getUserName(), "UTF-8"));
            // The user header above is "<service>-<domain>:<user>" with both sides URL-encoded,
            // e.g. service "svc", domain "dom" and user "a b" give "svc-dom:a+b". The password is
            // sent as is.
            conn.setRequestProperty(OSCHeader.STORAGE_PASS.getKey(), getPassword());


            // Any status other than 200 fails authentication; the token is read only after this
            // check.
            if (conn.getResponseCode() != 200 ) {
                conn.disconnect();
                throw new AuthenticationFailureException();
            }

            //Store authtoken
            authToken = conn.getHeaderField(OSCHeader.AUTH_TOKEN.getKey());
            
            // Close connection
            conn.disconnect();
        } catch (MalformedURLException e) {
            LOGGER.error("Invalid Object Name / Container Name: ", e);
            throw new ClientException("Invalid URL. Object name / container name.", e);
        } catch (ProtocolException e) {
            throw new ClientException("Protocol Exception", e);
        } catch (IOException e) {
            LOGGER.error("IO Exception: ", e);
            throw new ClientException(e);
        }
        
        return authToken;
    }

    /**
     * <p>Returns last obtained authentication token.  If authentication token is not yet
     * obtained from the server, it requests new token from the server and returns its.
     * If resetAuthToken is true, it sends a new request to the server to refresh the old
     * token before returning it.</p>
     * @param resetAuthToken
     * @return Authentication token to be used in future connections to the server.
     * @throws ClientException
     */
    protected String getAuthToken(boolean resetAuthToken) throws ClientException {
        // With resetAuthToken true, every call makes a round trip to the auth endpoint.
        if (resetAuthToken) {
            resetAuthToken();
        }
        // This also covers a null token left by a response without the token header.
        if (StringUtils.isEmpty(m_authToken)) {
            m_authToken = getNewAuthToken();
        }

        return m_authToken;
    }

    public String getUserName() {
         return m_userName;
    }
    
    public String getPassword() {
        return m_password;
    }
    
    /**
     * A null or empty map gives "". Otherwise the result is "?k1=v1&k2=v2" in map iteration order,
     * with the trailing "&" removed; keys and values are not encoded.
     */
    private String getQueryString(Map<String, String> queryParams) {
        if (queryParams == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (!queryParams.isEmpty()) {
            sb.append("?");
        }
        for (String key : queryParams.keySet()) {
            sb.append(key).append("=").append(queryParams.get(key)).append("&");
        }
        
        return StringUtils.stripEnd(sb.toString(), "&");
    }
    
    /**
     * Null means no extra headers. setRequestProperty replaces any earlier value for the same key.
     */
    private void setHeaders(HttpURLConnection conn, Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (String key : headers.keySet()) {
            conn.setRequestProperty(key, headers.get(key));
        }
    }

    /**
     * <p>Sets the authentication token used for future connections to the server.</p>
     * @param token New authentication token set for this connection.
     */
    public void setAuthToken(String token) {
        // The token is used as given until it is replaced; an empty string forces a new fetch on
        // next use.
        m_authToken = token; 
    }

    /**
     * Gets service URL which includes storage URL, service name and domain.  Other parts
     * of the URL are appended to it to create an operation specific URL.
     * Eg: Concatenate "/objectname" to perform an operation on an object.
     * @return Service URL
     */
    private String getServiceUrl() {
        String url = "";
        try {
            url = getStorageUrl() + VI_ENDPOINT + URLEncoder.encode(getServiceName() + "-" + getDomain(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported; falls back to an empty URL.
        }
        return url;
    }

    /**
     * Generates complete URL for the object by appending object path to the service URL.
     * @param objPath Relative path of the object.
     * @return Newly generated object URL.
     */
    private String generateObjUrl(String ... objPath) {
        // Segments are joined with "/" without encoding, e.g. ("c", "o") gives
        // ".../v1/svc-dom/c/o", so a slash inside a name becomes a path separator.
        String url = getServiceUrl() + "/" + String.join("/", objPath);
        return url;
    }
}
