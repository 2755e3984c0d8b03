package com.pelsavia.ucr.jcr.jackrabbit;

import org.apache.jackrabbit.core.config.LoginModuleConfig;
import org.apache.jackrabbit.core.security.authentication.AuthContextProvider;

/**
 * This class is needed in order to enable direct non-secure login. (username - password) 
 * jackrabbit by default checks user passed in login against JAAS
 */
public class PrmAuthContextProvider extends AuthContextProvider
{

    public PrmAuthContextProvider(String appName, LoginModuleConfig config) 
    {
        super(appName, config);
    }

    /**
     * Returning false makes Jackrabbit authenticate with the LoginModuleConfig passed to the
     * constructor instead of a JAAS entry.
     */
    @Override
    public boolean isJAAS()
    {
    	return false;
    }


}
