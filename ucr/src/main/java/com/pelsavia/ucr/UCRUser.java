package com.pelsavia.ucr;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Model class for a simple Content User.
 */
public class UCRUser implements Serializable {

  private static final long serialVersionUID = 7275792415744632456L;

  /**
   * An int here, unlike the String id in UCRSession; defaults to 0.
   */
  private int               m_userId;
  private String            m_userName;
  private String            m_firstName;
  private String            m_lastName;

  /**
   * @return the lastName
   */
  public String getLastName() {
    return m_lastName;
  }

  /**
   * @param lastName the lastName to set
   */
  public void setLastName(String lastName) {
    this.m_lastName = lastName;
  }

  /**
   * @return the firstName
   */
  public String getFirstName() {
    return m_firstName;
  }

  /**
   * @param firstName the firstName to set
   */
  public void setFirstName(String firstName) {
    this.m_firstName = firstName;
  }

  public String getUserName() {
    return m_userName;
  }

  public void setUserName(String userName) {
    this.m_userName = userName;
  }

  public int getUserId() {
    return m_userId;
  }

  public void setUserId(int userId) {
    m_userId = userId;
  }

  @Override
  public String toString() {
    // Lists all four fields by reflection.
    return ToStringBuilder.reflectionToString(this);
  }
}
