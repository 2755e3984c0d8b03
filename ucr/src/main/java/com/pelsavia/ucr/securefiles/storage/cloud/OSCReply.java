/*
 * Holds the result of one HTTP exchange: a success flag, the status code and the open
 * HttpURLConnection. OSCSConnectionFactory creates a reply after each request, and each of its
 * operations sets the success flag from its own accepted status codes. The header and body
 * accessors read straight from the live connection. The stored code stays readable after close(),
 * which disconnects.
 */
package com.pelsavia.ucr.securefiles.storage.cloud;

import com.pelsavia.ucr.securefiles.storage.cloud.exception.ClientException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class OSCReply implements AutoCloseable {
    
    private boolean m_successful;
    private HttpURLConnection m_conn;
    /**
     * Kept apart from the connection so getResponseCode still works after close() disconnects it,
     * as the factory's retry checks need.
     */
    private int m_responseCode;

    public boolean getSuccessful() {
        return m_successful;
    }

    public void setSuccessful(boolean isSuccessful) {
        this.m_successful = isSuccessful;
    }

    public HttpURLConnection getConn() {
        return m_conn;
    }

    public void setConn(HttpURLConnection conn) {
        this.m_conn = conn;
    }

    public OSCReply(boolean isSuccessful, HttpURLConnection conn, int responseCode) {
        this.m_successful = isSuccessful;
        this.m_conn = conn;
        this.m_responseCode = responseCode;
    }
    
    /**
     * Disconnects the connection when the reply is collected without close() having been called.
     */
    @Override
    protected void finalize() throws Throwable {
        if (m_conn != null) {
            m_conn.disconnect();
        }
        super.finalize();
    }
    
    @Override
    public void close() {
        if (m_conn != null) {
            m_conn.disconnect();
        }
    }

    public String getMd5() {
        // Get md5 from response header if set
        if (m_conn != null) {
            return m_conn.getHeaderField("Etag");
        }
        return null;
    }
    
    public String getMessage() throws ClientException {
        if (m_conn != null) {
            try {
                // Only one read of up to 1000 bytes is made, so a longer body is cut short. At end
                // of stream read returns -1, which Math.max turns into an empty string.
                byte[] buffer = new byte[1000];
                int count = m_conn.getInputStream().read(buffer);
                return new String(buffer, 0, Math.max(count, 0), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new ClientException(e);
            }
        }
        return null;
    }
    
    public int getResponseCode() {
        return m_responseCode;
    }

    /**
     * Unlike getMd5 and getMessage, these accessors do not check for a null connection.
     */
    public InputStream getData() throws IOException {
        return m_conn.getInputStream();
    }

    public long getContentLength() {
        return m_conn.getContentLengthLong();
    }

    public String getHeader(String name) {
        return m_conn.getHeaderField(name);
    }
    
    public Map<String, List<String>> getAllHeaders() {
        return m_conn.getHeaderFields();
    }
}
