/*
 * Turns a CmisRepositoryConfig into the OpenCMIS session parameter map for the web services
 * binding, pointing every service endpoint at the configured WebServiceURL. newInstance lazily
 * creates one shared manager with double-checked locking.
 */
package com.pelsavia.ucr.cmis;

import java.util.HashMap;
import java.util.Map;

import org.apache.chemistry.opencmis.commons.enums.BindingType;

public class CmisRepositoryConnectionManager
{
    private static CmisRepositoryConnectionManager m_connectionManager = null;

    protected CmisRepositoryConnectionManager()
    {
    }
    
    public static CmisRepositoryConnectionManager newInstance()
    {
        if (m_connectionManager == null)
        {
            // Locks on CmisRepositoryConfigurationManager.class, the same monitor that manager's
            // newInstance uses, so the two lazy creations wait on each other.
            synchronized (CmisRepositoryConfigurationManager.class)
            {
                if (m_connectionManager == null)
                {
                    m_connectionManager = new CmisRepositoryConnectionManager();
                }
            }
        }
        
        return m_connectionManager;
    }
    
    public Map<String, String> getDefaultConnectionProperties(CmisRepositoryConfig config)
    {
        // Null when the config has no WebServiceURL, and that null is then stored for every
        // endpoint below.
        String wsdl = config.getProperty("WebServiceURL");
        
        Map<String, String> properties = new HashMap<String, String>();
        
        // Selects the web services binding through the binding type's string value.
        properties.put("org.apache.chemistry.opencmis.binding.spi.type", BindingType.WEBSERVICES.value());

        // Every web service endpoint uses the same WSDL URL.
        properties.put("org.apache.chemistry.opencmis.binding.webservices.ACLService", wsdl);
        properties.put("org.apache.chemistry.opencmis.binding.webservices.DiscoveryService", wsdl);
        properties.put("org.apache.chemistry.opencmis.binding.webservices.MultiFilingService", wsdl);
        properties.put("org.apache.chemistry.opencmis.binding.webservices.NavigationService", wsdl);
        properties.put("org.apache.chemistry.opencmis.binding.webservices.ObjectService", wsdl);
        properties.put("org.apache.chemistry.opencmis.binding.webservices.PolicyService", wsdl);
        properties.put("org.apache.chemistry.opencmis.binding.webservices.RelationshipService", wsdl);
        properties.put("org.apache.chemistry.opencmis.binding.webservices.RepositoryService", wsdl);
        properties.put("org.apache.chemistry.opencmis.binding.webservices.VersioningService", wsdl);
        
        // A new map is built on each call, so callers can add entries without affecting other
        // calls.
        return properties;
    }
}
