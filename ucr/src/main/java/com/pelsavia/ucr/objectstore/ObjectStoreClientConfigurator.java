/*
 * Routes Object Storage SDK traffic through HttpURLConnection connections that can go via an HTTP
 * proxy taken from the session. The SDK calls customizeBuilder, which keeps its defaults and then
 * installs a connector whose factory reads the proxy host and port once, when it is created, and
 * uses them for every later connection.
 */
package com.pelsavia.ucr.objectstore;

import com.google.common.base.Strings;
import com.oracle.bmc.http.DefaultConfigurator;
import com.pelsavia.ucr.UCRSession;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.ws.rs.client.ClientBuilder;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.HttpUrlConnectorProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Replaces the SDK's HTTP connector with HttpURLConnection connections that can go through an
 * optional HTTP proxy taken from the session.
 */
public class ObjectStoreClientConfigurator extends DefaultConfigurator {
    /**
     * Read by the inner factory's constructor during customizeBuilder, so the constructor must set
     * it first.
     */
    private UCRSession m_session;


    private static final Logger LOGGER = LoggerFactory.getLogger(ObjectStoreClientConfigurator.class);

    public ObjectStoreClientConfigurator(UCRSession session) {
        m_session = session;
    }

    @Override
    public void customizeBuilder(ClientBuilder builder) {
        // Call super first so the SDK defaults are applied before the connector provider is
        // replaced.
        super.customizeBuilder(builder);
        ClientConfig config = (ClientConfig) builder.getConfiguration();
        HttpUrlConnectorProvider connectorProvider = new HttpUrlConnectorProvider();
        connectorProvider.connectionFactory(new SSLConnectionFactory());
        // HttpURLConnection rejects some HTTP methods, such as PATCH. Jersey's workaround sets
        // them reflectively.
        config.connectorProvider(connectorProvider.useSetMethodWorkaround());
    }

    private class SSLConnectionFactory implements HttpUrlConnectorProvider.ConnectionFactory {
        /**
         * Stays null when the host or port is empty or fails to parse, which makes getConnection
         * connect directly.
         */
        private Proxy m_proxy;

        public SSLConnectionFactory(){
            String proxyServer = (String)m_session.getProperty(ObjectStoreConstants.PROXY_HOST);
            String proxyPort = (String)m_session.getProperty(ObjectStoreConstants.PROXY_PORT);

            if(!Strings.isNullOrEmpty(proxyServer) && !Strings.isNullOrEmpty(proxyPort)) {
                try {
                    // Accepts a full URI or a bare host name. A bare name such as "proxyhost"
                    // parses as a relative URI whose getHost is null, so the raw string is used as
                    // the host instead.
                    URI proxyURI = new URI(proxyServer);
                    String proxyHost = proxyURI.getHost();
                    if(proxyHost == null){
                        proxyHost = proxyServer;
                    }
                    m_proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Integer.parseInt(proxyPort)));
                } catch (URISyntaxException | NumberFormatException e) {
                    // A bad value only logs and falls back to direct connections; it does not stop
                    // the client being built.
                    LOGGER.error("Failed to parse Proxy URI or port using direct connection instead", e);
                }
            }

        }

        @Override
        public HttpURLConnection getConnection(URL url) throws IOException {

            if(m_proxy == null){
                return (HttpURLConnection)url.openConnection();
            }
            return (HttpURLConnection)url.openConnection(m_proxy);
        }
    }

}
