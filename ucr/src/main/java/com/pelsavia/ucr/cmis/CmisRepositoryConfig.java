/*
 * Holds CMIS connection settings as a string key-value map that the configuration manager fills
 * and the connection manager reads.
 */
package com.pelsavia.ucr.cmis;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class CmisRepositoryConfig
{
    private Map<String, String> m_props = null;
    
    public CmisRepositoryConfig()
    {
        m_props = new HashMap<String, String>();
    }
    
    public void setProperties(Map<String, String> props)
    {
        // The given map replaces the internal one without copying, so later setProperty calls
        // write into the caller's map.
        m_props = props;
    }
    
    public String getProperty(String key)
    {
        return m_props.get(key);
    }
    
    public void setProperty(String key, String value)
    {
        m_props.put(key, value);
    }
    
    @Override
    public String toString()
    {
        return ToStringBuilder.reflectionToString(this);
    }
}
