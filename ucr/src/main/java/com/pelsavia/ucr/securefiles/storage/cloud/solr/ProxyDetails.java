package com.pelsavia.ucr.securefiles.storage.cloud.solr;

import org.apache.http.HttpHost;
import org.apache.http.impl.client.ProxyAuthenticationStrategy;

/**
 * Mutable holder for a proxy host, its credentials and the proxy authentication strategy used to
 * build an HTTP client. The values are stored exactly as given, with no checks.
 */
public class ProxyDetails 
{

    private HttpHost m_host;
    private String m_userName;
    private String m_password;
    private ProxyAuthenticationStrategy m_proxyAuthStrategy;

    /**
     * Any argument may be null; nothing here rejects it, and the setters can replace every field
     * later.
     */
    public ProxyDetails(HttpHost httpHost, String userName, String password, ProxyAuthenticationStrategy strategy) 
    {
        m_host = httpHost;
        m_userName = userName;
        m_password = password;
        m_proxyAuthStrategy = strategy;
    }//ProxyDetails
    
    /**
     * @return the m_host
     */
    public HttpHost getHttpHost() 
    {
        return m_host;
    }//getHttpHost

    /**
     * @param m_host
     *            the m_host to set
     */
    public void setHttpHost(HttpHost m_host) 
    {
        this.m_host = m_host;
    }//setHttpHost

    /**
     * @return the m_userName
     */
    public String getUserName() 
    {
        return m_userName;
    }//getUserName

    /**
     * @param userName
     *            the m_userName to set
     */
    public void setUserName(String userName) 
    {
        this.m_userName = userName;
    }//setUserName

    /**
     * @return the m_password
     */
    public String getPassword() 
    {
        return m_password;
    }//getPassword

    /**
     * @param password
     *            the m_password to set
     */
    public void setPassword(String password) 
    {
        this.m_password = password;
    }//setPassword

    public ProxyAuthenticationStrategy getProxyAuthStrategy() 
    {
        return m_proxyAuthStrategy;
    }//getProxyAuthStrategy

    public void setProxyAuthStrategy(ProxyAuthenticationStrategy proxyAuthStrategy) 
    {
        this.m_proxyAuthStrategy = proxyAuthStrategy;
    }//setProxyAuthStrategy

}//ProxyDetails
