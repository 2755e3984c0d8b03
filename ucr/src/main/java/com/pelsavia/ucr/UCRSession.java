package com.pelsavia.ucr;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UCRSession implements Serializable, Cloneable {

  private static final long serialVersionUID = 3637677956170268330L;

  private int               m_sessionCount;

  private String            m_userId;

  private String            m_userName;

  private String            m_password;

  private String            m_crUuid;
  private String            m_dbId;

  /**
   * login name is the login name of a user while user name
   * is the full name of the person.
   */
  private String            m_loginName;

  /**
   * Must stay non-null, since getProperty, setProperty and clone all dereference it.
   */
  private Map<String, String> m_properties = new HashMap<String, String>();

  @Override
  public UCRSession clone() {

    try {
      UCRSession s = (UCRSession)super.clone();
      // Copies the properties map so the clone and the original do not share entries; the other
      // fields are strings and an int.
      s.m_properties = new HashMap<String, String>(s.m_properties);
      return s;
    }
    catch(CloneNotSupportedException cnse) {
      // Cannot happen while the class implements Cloneable.
      throw new Error(cnse);
    }
  }

  public UCRSession() {
    // The user id is never null, which lets hashCode and equals use it without checks.
    m_userId = "";
  }

  /**
   * Number representing how many times we logged on, so that nested code
   * can log on only at the top level.
   */
  public int getSessionCount() {
    return m_sessionCount;
  }

  public void setSessionCount(int id) {
    m_sessionCount=id;
  }

  public String getUserId() {
    return m_userId;
  }

  public void setUserId(String userId) {
    if(userId == null) {
      m_userId = "";
    }
    else {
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

  /**
   * Password passed in from the client and cached for later use.
   * @param password the password to set
   */
  public void setPassword(String password){
    m_password = password;
  }

  public String getCrUuid() {
    return m_crUuid;
  }

  public void setCrUuid(String crUuid){
    m_crUuid = crUuid;
  }

  public String getDbId() {
    return m_dbId;
  }

  public void setDbId(String dbId) {
    m_dbId = dbId;
  }

  /**
   * @return the loginName
   */
  public String getLoginName() {
    return m_loginName;
  }

  /**
   * @param name the loginName to set
   */
  public void setLoginName(String name) {
    m_loginName=name;
  }

  public Map<String, String> getProperties() {
    return m_properties;
  }

  public void setProperties(Map<String, String> properties) {
    // Stores the given map itself, not a copy.
    m_properties = properties;
  }

  public Object getProperty(String key) {
    return m_properties.get(key);
  }

  public void setProperty(String key, String value) {
    m_properties.put(key, value);
  }

  @Override
  public int hashCode() {
    // Identity is the user id alone. Sessions for the same user are equal whatever their password
    // or properties.
    return m_userId.hashCode();
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof UCRSession) {
      return m_userId.equals(((UCRSession)o).m_userId);
    }
    else {
      return false;
    }
  }

  @Override
  public String toString() {
    // Leaves out the password and user id.
    return "UserName: " + m_userName + " LoginName: " + m_loginName
        + " Properties: " + m_properties;
  }
}
