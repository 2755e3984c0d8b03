package com.pelsavia.ucr.cmis;

import java.net.Authenticator;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines the Cmis security manager.
 */
public class CmisRepositorySecurityManager
{
    // initially no manager instance created
    private static CmisRepositorySecurityManager m_securityManager = null;

    // instances are obtained through newInstance
    protected CmisRepositorySecurityManager()
    {

    }

    /**
    * Method returns the singleton instance of this security manager.
    *
    * @return Returns the singleton instance of this security manager.
    */
    public static CmisRepositorySecurityManager newInstance()
    {
        // First check avoids taking the class lock on every call once the instance exists.
        if (null == m_securityManager)
        {
            synchronized (CmisRepositorySecurityManager.class)
            {
                // Checked again under the lock because two threads can both pass the first check;
                // only the first to enter creates the instance.
                if (null == m_securityManager)
                {
                    m_securityManager = new CmisRepositorySecurityManager();
                }
            }
        }
        return m_securityManager;
    }

    /**
     * Get the security map.
     *
     * @param config CmisRepositoryConfig
     * @return Map with security properties
     */
    public Map<String, String> getSecurityProperties(
            final CmisRepositoryConfig config)
    {
        // A new map is built on each call, so a caller can change the map it gets without
        // affecting other callers.
        Map<String, String> properties = new HashMap<String, String>();

        String username = config.getProperty("User");
        String password = config.getProperty("Pass");

        // basic auth classname need to use AuthenticationProvider Classname
        // here
        properties
                .put(
                        "org.apache.chemistry.opencmis.binding.auth.classname",
                        "org.apache.chemistry.opencmis.client.bindings.spi.StandardAuthenticationProvider");
        // The same credentials also go to Authenticator.setDefault below, which replaces the
        // default for the whole JVM. Each call of this method overrides whatever an earlier call
        // or other code installed.
        properties.put("org.apache.chemistry.opencmis.user", username);
        properties.put("org.apache.chemistry.opencmis.password", password);

        // need to use the OpenCmis Auth Classname and keep the user name and
        // password for AuthenticationProvider
        // setting authenticator
        Authenticator.setDefault(new BasicAuthenticator(username, password));

        return properties;
    }
}
