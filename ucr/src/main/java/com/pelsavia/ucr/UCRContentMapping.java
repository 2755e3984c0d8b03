package com.pelsavia.ucr;

import java.util.Objects;

/**
 * A value object that is used to represent individual mappings of UUIDs in a {@link UCRCopyResult}.
 */
public class UCRContentMapping {

  /** the original UUID - i.e the UUID of the item in the source location */
  private String m_oldUuid;
  
  /** the UCRContent representing the item that was newly copied */
  private UCRContent m_newContent;
  
  /**
   * Create a new mapping with the specified details.
   * 
   * @param oldUuid
   *    the original UUID (cannot be {@code null}).
   * @param newContent
   *    the UCRContent representing the item that was newly copied (cannot be 
   *    {@code null}).
   */
  public UCRContentMapping(String oldUuid, UCRContent newContent) {
    // Neither argument is checked for null, although the documentation requires both to be
    // non-null.
    this.m_oldUuid = oldUuid;
    this.m_newContent = newContent;
  }

  /**
   * @return
   *    the original UUID (cannot be {@code null}).
   */
  public String getOldUuid() {
    return m_oldUuid;
  }

  /**
   * @return
   *    the UCRContent representing the new content (cannot be {@code null}).
   */
  public UCRContent getNewContent() {
    return m_newContent;
  }
  
  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Throws NullPointerException if the new content is null.
    return getOldUuid() + ": " + getNewContent().toString();
  }
  
  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal mappings produce equal hashes.
    return Objects.hash(m_oldUuid, m_newContent);
  }
  
  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object o) {
    // some quick tests
    if (!(o instanceof UCRContentMapping)) {
      return false;
    }
    if (o == this) {
      return true;
    }
    
    // this is the test we care about
    final UCRContentMapping other = (UCRContentMapping)o;
    // Both the old UUID and the new content must be equal. A null old UUID on this instance throws
    // NullPointerException.
    return getOldUuid().equals(other.getOldUuid()) && getNewContent().equals(other.getNewContent());
  }
  
}
