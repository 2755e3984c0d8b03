package com.pelsavia.ucr;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Used to hold session based information for the user attempting to access the Universal Content Repository.  This will be
 * used when logging in and out as well as all other methods that require authorization.  This is a <b>Transfer Object</b>, used to transfer information across different layers.
 */
public class UCRSession implements Serializable, Cloneable {
    private static final long serialVersionUID = 3637677956170268330L;

    private int m_sessionCount;

    private String m_dbId;

    /** never null, an empty string when unset */
    private String m_userId;

    private String m_userName;

    private String m_password;

    private String m_crUuid;

    /** login name, username */
    private String m_loginName;

    /** other properties if needed to pass in via API */
    private Map<String, String> m_properties = new HashMap<String, String>();

    @Override
    public Object clone() throws CloneNotSupportedException {
        UCRSession s = (UCRSession) super.clone();
        // Gives the copy its own properties map, so setProperty on either session leaves the other
        // unchanged. All other fields are copied as references or primitive values.
        s.m_properties = new HashMap<String, String> (s.m_properties);

        return s;
    }

    public UCRSession() {
        // Sets up the non-null user id that hashCode and equals rely on.
        m_userId = "";
    }

    public int getSessionCount() {
        return m_sessionCount;
    }

    public void setSessionCount(int id) {
        m_sessionCount = id;
    }

    public String getDbId() {
        return m_dbId;
    }

    public void setDbId(String dbId) {
        m_dbId = dbId;
    }

    public String getUserId() {
        return m_userId;
    }

    public void setUserId(String userId) {
        // Maps null to the empty string, keeping the user id non-null.
        if (userId == null) {
            m_userId = "";
        } else {
            m_userId = userId;
        }
    }

    public String getUserName() {
        return m_userName;
    }

    public void setUserName(String userName) {
        m_userName = userName;
    }

    public String getPassword() {
        return m_password;
    }

    public void setPassword(String password) {
        m_password = password;
    }

    public String getCrUuid() {
        return m_crUuid;
    }

    public void setCrUuid(String crUuid) {
        m_crUuid = crUuid;
    }

    @Override
    public int hashCode() {
        // Uses only the user id, as equals does, so two sessions with the same user id are equal
        // whatever their other fields hold.
        return m_userId.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UCRSession) {
            return this.m_userId.equals(((UCRSession) o).m_userId);
        } else {
            return false;
        }
    }

    public String getLoginName() {
        return m_loginName;
    }

    public void setLoginName(String name) {
        m_loginName = name;
    }

    public Map<String, String> getProperties() {
        return m_properties;
    }

    public void setProperties(Map<String, String> properties) {
        // Keeps the given map itself, not a copy, so setProperty afterwards writes into the
        // caller's map.
        m_properties = properties;
    }

    public Object getProperty(String key) {
        return m_properties.get(key);
    }

    public void setProperty(String key, String value) {
        m_properties.put(key, value);
    }
}
