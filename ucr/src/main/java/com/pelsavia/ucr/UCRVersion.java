package com.pelsavia.ucr;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.Objects;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.joda.time.DateTime;

/**
 * A simple value object that specifies information about a version of a
 * document.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
public class UCRVersion implements Serializable, Comparable<UCRVersion>, Cloneable {

  /**
   * Keep this value unchanged so that previously serialized instances still deserialize.
   */
  private static final long serialVersionUID = -7818466791607289949L;

  /**
   * The version value. By default, this value is equal to 0.0.
   */
  private String m_version = "0.0";

  /**
   * Comments (see {@link #getComment()})
   */
  private String m_comment;

  private DateTime m_lastModifiedDate;

  /**
   * The name of the user that last modified this version.
   */
  private String m_lastModifiedUserName;

  /**
   * The ID of the user that last modified this version.
   */
  private String m_lastModifiedUserId;

  /**
   * The size of this version of the document (in bytes)
   */
  private Long m_size;

  /**
   * The contents of this version, when the repository hands them over with it.
   */
  private byte[] m_data;

  /**
   * 
   * @param version
   * @param comment
   */
  public UCRVersion(String version, String comment) {
    // Overrides the "0.0" default even with null.
    m_version = version;
    m_comment = comment;
  }

  /**
   * @see java.lang.Object#clone()
   */
  @Override
  public UCRVersion clone() {
    try {
      // Shallow copy. The fields are Strings, a Joda DateTime and a Long, all immutable, so
      // sharing them between the copies is harmless.
      return (UCRVersion)super.clone();
    } catch (CloneNotSupportedException cnse) {
      // Not expected to be reached, because this class implements Cloneable.
      throw new Error("Clone not supported");
    }
  }

  /**
   * 
   * @param version
   */
  public UCRVersion(String version, String comment, DateTime lastModDate, String lastModByName, String lastModById) {
    this(version, comment);
    m_lastModifiedDate = lastModDate;
    m_lastModifiedUserName = lastModByName;
    m_lastModifiedUserId = lastModById;
  }

  /**
   * 
   * @param version
   */
  public UCRVersion(String version, String comment, DateTime lastModDate, String lastModByName, String lastModById, Long size) {
    this(version, comment, lastModDate, lastModByName, lastModById);
    m_size = size;
  }

  /**
   * @param data The contents of the version, kept without a copy.
   */
  public UCRVersion(String version, String comment, byte[] data, DateTime lastModDate, String lastModByName, String lastModById) {
    this(version, comment, lastModDate, lastModByName, lastModById);
    m_data = data;
  }

  public String getVersion() {
    return m_version;
  }

  /**
   * @return the comment
   */
  public String getComment() {
    return m_comment;
  }

  public DateTime getLastModifiedDate() {
    return m_lastModifiedDate;
  }

  public String getLastModifiedUserName() {
    return m_lastModifiedUserName;
  }

  public String getLastModifiedUserId() {
    return m_lastModifiedUserId;
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object obj) {
    boolean isEqual = false;
    if (this == obj) {
      isEqual = true;
    } else if (obj instanceof UCRVersion) {
      // Equality uses only the version string. Two versions with different comments, dates, users
      // or sizes are equal if the labels match.
      isEqual = Objects.equals(this.m_version, ((UCRVersion) obj).m_version);
    }
    return isEqual;
  }

  /**
   * Returns the hash of the string representation of this version.
   */
  public int hashCode() {
    // Uses the same field as equals, so equal versions produce equal hashes.
    return Objects.hashCode(this.m_version);
  }

  @Override
  public int compareTo(UCRVersion other) {
    int result = 0;
    // A null other, or a null version on either side, compares as 0 (equal) instead of throwing.
    if (other != null) {
      String version1 = this.getVersion();
      String version2 = other.getVersion();
      if (version1 != null && version2 != null) {
        // Plain String comparison, character by character, not numeric. For example, "10.0" sorts
        // before "9.0" because '1' < '9', and "1.10" sorts before "1.9".
        result = version1.compareTo(version2);
      }
    }
    return result;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
  }

  /**
   * @return the size
   */
  public Long getSize() {
    return m_size;
  }

  /**
   * @param size
   *          the size to set
   */
  public void setSize(Long size) {
    m_size = size;
  }

}
