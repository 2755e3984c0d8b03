/*
 * Builds a CmisRepositoryConfig from a UCRSession by copying the user name, password, normalized
 * document home, repository name and web service URL into it. newInstance lazily creates one
 * shared manager using double-checked locking. getCmisRepositoryConfig returns a new config on
 * every call, so the manager itself keeps no per-session state.
 */
package com.pelsavia.ucr.cmis;

import com.pelsavia.ucr.UCRSession;

public class CmisRepositoryConfigurationManager
{
    /**
     * The shared instance, created on the first newInstance call.
     */
    private static CmisRepositoryConfigurationManager m_configManager = null;

    protected CmisRepositoryConfigurationManager()
    {
    }
    
    public static CmisRepositoryConfigurationManager newInstance()
    {
        // The outer check avoids taking the lock once the instance exists; the inner check stops
        // two threads that both saw null from each creating an instance.
        if (m_configManager == null)
        {
            synchronized (CmisRepositoryConfigurationManager.class)
            {
                if (m_configManager == null)
                {
                    m_configManager = new CmisRepositoryConfigurationManager();
                }
            }
        }
        
        return m_configManager;
    }

    public CmisRepositoryConfig getCmisRepositoryConfig(UCRSession session)
    {
        CmisRepositoryConfig cmisConfig = new CmisRepositoryConfig();
        setSecurityProperties(cmisConfig, session);
        setRepositoryProperties(cmisConfig, session);
        setConnectionProperties(cmisConfig, session);
        return cmisConfig;
    }

    private static void setConnectionProperties(CmisRepositoryConfig cmisConfig, UCRSession ucSession)
    {
        // A missing session property is stored as null.
        cmisConfig.setProperty("WebServiceURL", (String)ucSession.getProperty("WebServiceURL"));
    }
    
    private static void setRepositoryProperties(CmisRepositoryConfig cmisConfig, UCRSession ucSession)
    {
        cmisConfig.setProperty("DocumentHome", getDocumentRoot(ucSession));
        cmisConfig.setProperty("RepositoryName", (String)ucSession.getProperty("RepositoryName"));
    }

    public void setSecurityProperties(CmisRepositoryConfig cmisConfig, UCRSession ucSession)
    {
        // Credentials go into the config under the keys "User" and "Pass".
        cmisConfig.setProperty( "User", ucSession.getUserName() );
        cmisConfig.setProperty( "Pass", ucSession.getPassword() );
    }
    
    // Returns the configured document home as an absolute path, "/" when none is set.
    private static String getDocumentRoot(UCRSession session)
    {
        // Examples: null gives "/", an empty string gives "/", "docs" gives "/docs", and "/docs"
        // is returned unchanged.
        String documentRoot = null;
        String rootPath = (String) session.getProperty("DocumentHome");
        if (rootPath == null)
        {
            rootPath = "/";
        }
        else if (!rootPath.startsWith("/"))
        {
            rootPath = "/" + rootPath;
        }
        documentRoot = rootPath;
        return documentRoot;
    }
}
