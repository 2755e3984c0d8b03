/*
 * Wraps an HttpURLConnection whose request has already been sent, plus a success flag supplied by
 * whoever built it, and exposes the response status, headers, Etag and body. Closing it
 * disconnects the connection, and so does finalization, so the holder of the reply owns the
 * connection and should close it.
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

    public boolean getSuccessful() {
        return m_successful;
    }
    public void setSuccessful(boolean isSuccessful) {
        m_successful = isSuccessful;
    }
    public HttpURLConnection getConn() {
        return m_conn;
    }
    public void setConn(HttpURLConnection conn) {
        m_conn = conn;
    }

    public OSCReply(boolean isSuccessful, HttpURLConnection conn) {
        this.m_successful = isSuccessful;
        this.m_conn = conn;
    }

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

    /**
     * Returns the Etag response header as the MD5 value, or null when there is no connection or no
     * such header.
     */
    public String getMd5() {
        if (m_conn != null) {
            return m_conn.getHeaderField("Etag");
        }
        return null;
    }

    /**
     * Reads at most 1000 bytes of the response body and decodes them as UTF-8, so a longer body is
     * cut off. The loop repeats because one read may return fewer bytes than requested. Returns
     * null with no connection, and any IOException becomes ClientException; HttpURLConnection
     * raises one from getInputStream on error statuses.
     */
    public String getMessage() throws ClientException {
        if (m_conn != null) {
            byte[] b;
            try {
                b = new byte[1000];
                InputStream in = m_conn.getInputStream();
                int n = 0;
                int r;
                while (n < b.length && (r = in.read(b, n, b.length - n)) != -1) {
                    n += r;
                }

                return new String(b, 0, n, StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new ClientException(e);
            }
        }

        return null;
    }

    /**
     * Returns -1 when there is no connection.
     */
    public int getResponseCode() throws ClientException {
        if (m_conn != null) {
            try {
                return m_conn.getResponseCode();
            } catch (IOException e) {
                throw new ClientException(e);
            }
        }

        return -1;
    }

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
