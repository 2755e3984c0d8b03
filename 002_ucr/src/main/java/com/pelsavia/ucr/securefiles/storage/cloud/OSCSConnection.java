/*
 * Sends authenticated HTTP requests to an object store: get, head, put, copy, delete and container
 * creation. Each public operation builds an object URL from the storage URL, the service name and
 * domain, and the path. It attaches a token that is fetched from the auth endpoint on first use
 * and cached in m_authToken. It sends the request by reading the response code, then hands the
 * still-open connection to an OSCReply flagged by whether the status matched the expected one. URL
 * and I/O errors are rethrown as ClientException, most after logging, while HTTP error statuses
 * come back only through the reply's flag.
 */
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

public class OSCSConnection {
    private final String m_storageUrl;
    private final String m_serviceName;
    private final String m_userName;
    private final String m_domain;
    private final String m_password;

    /**
     * Token cached after the first successful authentication and reused by every later request;
     * nothing in this class resets it.
     */
    private String m_authToken;

    private static final String CONTENT_TYPE = "application/octet-stream";
    private static final Logger LOGGER = LoggerFactory.getLogger(OSCSConnection.class);
    /**
     * GET and DELETE here are values for the multipart-manifest query parameter, not HTTP methods.
     */
    private static final String GET = "get";
    private static final String DELETE = "delete";
    private static final String HTTP_GET = "GET";
    private static final String HTTP_PUT = "PUT";
    private static final String HTTP_DELETE = "DELETE";
    private static final String TEXT_XML = "text/xml";
    /**
     * Path appended to the storage URL to get a token; VI_ENDPOINT prefixes the service segment of
     * every object URL.
     */
    private static final String AUTH_ENDPOINT = "/auth/v1.0";
    private static final String VI_ENDPOINT = "/v1/";

    public OSCSConnection(String storageUrl, String serviceName, String domain, String userName, String password) {
        m_storageUrl = storageUrl;
        m_serviceName = serviceName;
        m_userName = userName;
        m_password = password;
        m_domain = domain;
    }

    public String getStorageUrl() {
        return m_storageUrl;
    }

    public String getServiceName() {
        return m_serviceName;
    }

    public String getDomain() {
        return m_domain;
    }

    public String getUserName() {
        return m_userName;
    }

    public String getPassword() {
        return m_password;
    }

    /**
     * Plain object download without the multipart-manifest query.
     */
    public OSCReply get(String container, String objectName) throws ClientException {
        return get(container, objectName, false);
    }

    /**
     * Opens a GET on the object URL, and with isMultipartManifest appends ?multipart-manifest=get.
     * Calling getResponseCode sends the request, so a non-200 status still returns a reply,
     * flagged unsuccessful, whose connection the caller can inspect and must close.
     */
    public OSCReply get(String container, String objectName, boolean isMultipartManifest) throws ClientException {
        OSCReply reply = null;
        try {
            String objUrl = generateObjUrl(container, objectName);
            if (isMultipartManifest) {
                Map<String, String> queryParams = new HashMap<String, String>();
                queryParams.put(OSCRequestParameter.MULTIPART_MANIFEST.getKey(), GET);
                objUrl = objUrl + setQueryParameters(queryParams);
            }

            URL url = new URL(objUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // On first use getAuthToken makes its own authentication request before this request
            // is sent.
            conn.setRequestProperty(OSCHeader.AUTH_TOKEN.getKey(), getAuthToken());
            conn.setRequestMethod(HTTP_GET);

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                reply = new
                    OSCReply(false, conn);
            } else {
                reply = new OSCReply(true, conn);
            }
        } catch (MalformedURLException e) {
            LOGGER.error("Invalid Object Name / Container Name: ", e);
            throw new ClientException("Invalid URL. Object name / container name.", e);
        } catch (ProtocolException e) {
            throw new ClientException("Protocol Exception", e);
        } catch (IOException e) {
            LOGGER.error("IO Exception: ", e);
            throw new ClientException(e);
        }

        return reply;
    }

    /**
     * Uploads with empty header and query maps, so the defaults for content type and token are
     * filled in.
     */
    public OSCReply put(String container, String objectName, InputStream data) throws ClientException {
        return put(container, objectName, data, new HashMap<String, String>(), new HashMap<String, String>());
    }

    /**
     * Streams data as the body of a PUT to the object URL plus any query parameters; only 201
     * Created counts as success.
     */
    public OSCReply put(String container, String objectName, InputStream data, Map<String, String> headers,
                        Map<String, String> queryParams) throws ClientException {

        String objUrl = generateObjUrl(container, objectName);
        objUrl = objUrl + setQueryParameters(queryParams);

        OSCReply reply = null;
        try {
            URL url = new URL(objUrl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod(HTTP_PUT);

            // Defaults are written into the caller's headers map. Content-Type or X-Auth-Token
            // values the caller already set are kept, and the map is changed as a side effect.
            if (headers.get(OSCHeader.CONTENT_TYPE.getKey()) == null) {
                headers.put(OSCHeader.CONTENT_TYPE.getKey(), CONTENT_TYPE);
            }

            if (headers.get(OSCHeader.AUTH_TOKEN.getKey()) == null) {
                headers.put(OSCHeader.AUTH_TOKEN.getKey(), getAuthToken());
            }

            setHeaders(conn, headers);
            // A chunk length of 0 lets HttpURLConnection use its default chunk size, so the body
            // is streamed without knowing its length up front.
            conn.setChunkedStreamingMode(0);

            // The output stream is closed before the response code is read; the data input stream
            // is not closed here and stays with the caller.
            try (OutputStream os = conn.getOutputStream()) {
                IOUtils.copy(data, os);
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_CREATED) {
                return new OSCReply(false, conn);
            }

            return new OSCReply(true, conn);

        } catch (MalformedURLException e) {
            LOGGER.error("Invalid Object Name / Container Name: ", e);
            throw new ClientException("Invalid URL. Object name / container name.", e);
        } catch (ProtocolException e) {
            throw new ClientException("Protocol Exception", e);
        } catch (IOException e) {
            LOGGER.error("IO Exception: ", e);
            throw new ClientException(e);
        }
    }

    /**
     * Deletes the object at the joined path. With isMultipartDelete it first sends DELETE with
     * ?multipart-manifest=delete and Accept text/xml. If that returns 200, it drops that
     * connection and repeats a plain DELETE on the same URL. Both branches count only 204 No
     * Content as success.
     */
    public OSCReply delete(boolean isMultipartDelete, String... path) throws ClientException {
        OSCReply reply = null;
        try {
            String objUrl = generateObjUrl(path);
            if (isMultipartDelete) {
                Map<String, String> queryParams = new HashMap<String, String>();
                queryParams.put(OSCRequestParameter.MULTIPART_MANIFEST.getKey(), DELETE);

                URL url = new URL(objUrl + setQueryParameters(queryParams));

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty(OSCHeader.AUTH_TOKEN.getKey(), getAuthToken());
                conn.setRequestMethod(HTTP_DELETE);
                conn.setDoInput(true);
                // Redirects are not followed, so a 3xx status is returned as is and gives an
                // unsuccessful reply.
                conn.setInstanceFollowRedirects(false);
                conn.setRequestProperty(OSCHeader.ACCEPT.getKey(), TEXT_XML);

                // A second request is made only after a 200. Any other first status, e.g. 404, is
                // compared with 204 below and yields an unsuccessful reply.
                if (conn.getResponseCode() == 200) {
                    conn.disconnect();

                    url = new URL(objUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestProperty(OSCHeader.AUTH_TOKEN.getKey(), getAuthToken());
                    conn.setRequestMethod(HTTP_DELETE);
                    conn.setDoInput(true);
                    conn.setInstanceFollowRedirects(false);
                    conn.setRequestProperty(OSCHeader.ACCEPT.getKey(), TEXT_XML);
                }
                if (conn.getResponseCode() == 204) {
                    reply = new
                        OSCReply(true, conn);
                } else {
                    reply = new
                        OSCReply(false, conn);
                }
            } else {
                URL url = new URL(objUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty(OSCHeader.AUTH_TOKEN.getKey(), getAuthToken());
                conn.setRequestMethod(HTTP_DELETE);
                conn.setDoInput(true);
                conn.setInstanceFollowRedirects(false);
                if (conn.getResponseCode() == 204) {
                    reply = new
                        OSCReply(true, conn);
                } else {
                    reply = new
                        OSCReply(false, conn);
                }
            }
        } catch (MalformedURLException e) {
            LOGGER.error("Invalid Object Name / Container Name: ", e);
            throw new ClientException("Invalid URL. Object name / container name.", e);
        } catch (ProtocolException e) {
            throw new ClientException("Protocol Exception", e);
        } catch (IOException e) {
            LOGGER.error("IO Exception: ", e);
            throw new ClientException(e);
        }
        return reply;
    }


    /**
     * Builds the query string. A null or empty map gives "". Otherwise it gives "?" followed by
     * key=value pairs joined with &, in HashMap iteration order; e.g. {multipart-manifest=get}
     * gives ?multipart-manifest=get. Keys and values are appended as given, without encoding.
     */
    private String setQueryParameters(Map<String, String> queryParams) {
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
        // Every pair appends a trailing &, so the last one is stripped here.
        return StringUtils.stripEnd(sb.toString(), "&");
    }

    /**
     * Copies every entry onto the connection as a request property; a null map sets nothing.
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
     * Returns the cached token and fetches one only when none is cached yet.
     */
    public String getAuthToken() throws ClientException {
        if (m_authToken == null) {
            m_authToken = getNewAuthToken();
        }
        return m_authToken;
    }

    /**
     * Authenticates with a GET to the auth endpoint. X-Storage-User holds the URL-encoded service
     * name and domain joined by a hyphen, then a colon, then the URL-encoded user name; e.g.
     * service svc, domain d1 and user u1 give svc-d1:u1. X-Storage-Pass holds the password. On 200
     * the X-Auth-Token response header becomes the token, and any other status raises
     * AuthenticationFailureException.
     */
    private String getNewAuthToken() throws ClientException {
        String authToken = "";
        try {
            URL url = new URL(getStorageUrl() + AUTH_ENDPOINT);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(HTTP_GET);
            conn.setRequestProperty(OSCHeader.STORAGE_USER.getKey(),
                    URLEncoder.encode(getServiceName() + "-" + getDomain(), "UTF-8") + ":" +
                            URLEncoder.encode(getUserName(), "UTF-8"));
            conn.setRequestProperty(OSCHeader.STORAGE_PASS.getKey(), getPassword());

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                authToken = conn.getHeaderField(OSCHeader.AUTH_TOKEN.getKey());
                conn.getHeaderField(OSCHeader.STORAGE_URL.getKey());
                conn.disconnect();
            } else {
                throw new AuthenticationFailureException();
            }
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

    private String getServiceUrl() {
        try {
            // Gives the storage URL, then /v1/, then the URL-encoded service name and domain
            // joined by a hyphen; e.g. svc and d1 end the URL with /v1/svc-d1.
            return getStorageUrl() + VI_ENDPOINT + URLEncoder.encode(getServiceName() + "-" + getDomain(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Appends the path parts after a slash, joined by slashes and without encoding; e.g. (c,
     * a.txt) adds /c/a.txt after the service segment.
     */
    private String generateObjUrl(String...objPath) {
        return getServiceUrl() + "/" +  String.join("/", objPath);
    }

    /**
     * Creates a container with a PUT that writes no body and carries only the token; both 201
     * Created and 202 Accepted count as success.
     */
    public OSCReply createContainer(String container) throws ClientException {
        String objUrl = generateObjUrl(container);
        OSCReply reply = null;

        try {
            URL url = new URL(objUrl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod(HTTP_PUT);

            Map<String, String> headers = new HashMap<>();
            headers.put(OSCHeader.AUTH_TOKEN.getKey(), getAuthToken());
            setHeaders(conn, headers);

            // getResponseCode is called twice, but HttpURLConnection keeps the status from the
            // first call, so only one request is sent.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_CREATED ||
                conn.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED) {
                return new OSCReply(true, conn);
            }

            return new OSCReply(false, conn);
        }catch (MalformedURLException e) {
            LOGGER.error("Invalid Object Name / Container Name: ", e);
            throw new ClientException("Invalid URL. Object name / container name.", e);
        } catch (ProtocolException e) {
            throw new ClientException("Protocol Exception", e);
        } catch (IOException e) {
            LOGGER.error("IO Exception: ", e);
            throw new ClientException(e);
        }
    }

    /**
     * Copies an object with an empty PUT to the destination, with Content-Length 0 and X-Copy-From
     * naming the source; only 201 counts as success.
     */
    public OSCReply copyObject(String sourceContainer, String sourceObj, String destContainer, String destObj) throws ClientException {
        String objUrl = generateObjUrl(destContainer, destObj);
        OSCReply reply = null;

        try {
            URL url = new URL(objUrl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod(HTTP_PUT);

            Map<String, String> headers = new HashMap<>();
            headers.put(OSCHeader.AUTH_TOKEN.getKey(), getAuthToken());
            headers.put(OSCHeader.CONTENT_LENGTH.getKey(), "0");
            String sourceObjPath = "/" + sourceContainer + "/" + sourceObj;
            headers.put("X-Copy-From", sourceObjPath);
            setHeaders(conn, headers);

            if (conn.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
                reply = new
               OSCReply(true, conn);
            } else {
                reply = new OSCReply(false, conn);
            }

        }catch (MalformedURLException e) {
            LOGGER.error("Invalid Object Name / Container Name: ", e);
            throw new ClientException("Invalid URL. Object name / container name.", e);
        } catch (ProtocolException e) {
            throw new ClientException("Protocol Exception", e);
        } catch (IOException e) {
            LOGGER.error("IO Exception: ", e);
            throw new ClientException(e);
        }

        return reply;
    }

    /**
     * Fetches only metadata with HEAD. A 200 gives a successful reply whose headers, such as Etag
     * and content length, can be read through OSCReply.
     */
    public OSCReply head(String container, String obj) throws ClientException {
        OSCReply reply = null;
        try {
            String objUrl = generateObjUrl(container, obj);

            URL url = new URL(objUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setRequestProperty(OSCHeader.AUTH_TOKEN.getKey(), getAuthToken());
            conn.setRequestMethod("HEAD");

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                reply = new
                    OSCReply(false, conn);
            } else {
                reply = new OSCReply(true, conn);
            }
        } catch (MalformedURLException e) {
            LOGGER.error("Invalid Object Name / Container Name: ", e);
            throw new ClientException("Invalid URL. Object name / container name.", e);
        } catch (ProtocolException e) {
            throw new ClientException("Protocol Exception", e);
        } catch (IOException e) {
            LOGGER.error("IO Exception: ", e);
            throw new ClientException(e);
        }

        return reply;
    }
}
