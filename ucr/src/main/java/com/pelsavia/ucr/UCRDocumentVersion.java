package com.pelsavia.ucr;

import java.io.Serializable;
import java.util.Objects;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.joda.time.DateTime;

/**
 * The Class UCRDocumentVersion.
 *
 * Overview: A document can have versions associated with it. This is a simple
 * class for containing that information.
 */
public class UCRDocumentVersion implements Serializable, Comparable<UCRDocumentVersion> {

  private static final long serialVersionUID = 8831119374020032961L;

  /** The m_uuid. */
  private String            m_uuid;

  /** The m_number. */
  private String            m_number;

  /** The m_author. */
  private String            m_author;

  /** The m_comment. */
  private String            m_comment;

  /** The m_review status. */
  private String            m_reviewStatus;

  /** The m_workflow id. */
  private String            m_workflowId;

  /** The m_last modified date. */
  private DateTime          m_lastModifiedDate;

  /** The m_data. */
  private byte[]            m_data;

  /**
   * Gets the uuid.
   *
   * @return the uuid
   */
  public String getUuid() {
    return m_uuid;
  }

  /**
   * Sets the uuid.
   *
   * @param uuid
   *          the uuid to set
   */
  public void setUuid(String uuid) {
    m_uuid = uuid;
  }

  /**
   * Gets the number.
   *
   * @return the number
   */
  public String getNumber() {
    return m_number;
  }

  /**
   * Sets the number.
   *
   * @param number
   *          the number to set
   */
  public void setNumber(String number) {
    m_number = number;
  }

  /**
   * Gets the author.
   *
   * @return the author
   */
  public String getAuthor() {
    return m_author;
  }

  /**
   * Sets the author.
   *
   * @param author
   *          the author to set
   */
  public void setAuthor(String author) {
    m_author = author;
  }

  /**
   * Gets the comment.
   *
   * @return the comment
   */
  public String getComment() {
    return m_comment;
  }

  /**
   * Sets the comment.
   *
   * @param comment
   *          the comment to set
   */
  public void setComment(String comment) {
    m_comment = comment;
  }

  /**
   * Gets the last modified date.
   *
   * @return the lastModifiedDate
   */
  public DateTime getLastModifiedDate() {
    return m_lastModifiedDate;
  }

  /**
   * Sets the last modified date.
   *
   * @param modifiedDate
   *          the lastModifiedDate to set
   */
  public void setLastModifiedDate(DateTime modifiedDate) {
    m_lastModifiedDate = modifiedDate;
  }

  /**
   * Get the binary data of the version.
   *
   * @return the data
   */
  public byte[] getData() {
    // Returns the stored array itself, so changes made through it change this version.
    return m_data;
  }

  /**
   * Sets the data.
   *
   * @param data
   *          the data to set
   */
  public void setData(byte[] data) {
    // Stores the array given, not a copy.
    m_data = data;
  }

  /**
   * Orders by last modified date only, earliest first. Both dates must be set.
   */
  @Override
  public int compareTo(UCRDocumentVersion o) {
    return getLastModifiedDate().compareTo(o.getLastModifiedDate());
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof UCRDocumentVersion) {
      // Two versions are equal when their last modified dates match, whatever their uuid, number
      // or data, so a set keeps only one per timestamp.
      return Objects.equals(getLastModifiedDate(), ((UCRDocumentVersion) o).getLastModifiedDate());
    }
    else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Built from the date alone to stay consistent with equals.
    return Objects.hashCode(getLastModifiedDate());
  }

  /**
   * Gets the review status.
   *
   * @return the review status
   */
  public String getReviewStatus() {
    return m_reviewStatus;
  }

  /**
   * Sets the review status.
   *
   * @param reviewStatus
   *          the new review status
   */
  public void setReviewStatus(String reviewStatus) {
    m_reviewStatus = reviewStatus;
  }

  /**
   * Sets the workflow id.
   *
   * @param workflowId
   *          the new workflow id
   */
  public void setWorkflowId(String workflowId) {
    m_workflowId = workflowId;
  }

  /**
   * Gets the workflow ID.
   *
   * @return the workflow id
   */
  public String getWorkflowId() {
    return m_workflowId;
  }

  @Override
  public String toString() {
    // Lists every field by reflection, the data array included.
    return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
  }
}
