package com.pelsavia.ucr;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * Null fields are left out of the JSON, and unknown properties are skipped when reading, so
 * payloads with extra fields still bind.
 */
@JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UCRDocument extends UCRContent implements Serializable, Cloneable {

  private static final long serialVersionUID = -3579313993396777110L;
  private long              m_fileSize;
  private String            m_fileName;
  private String            m_mimeType;
  private String            m_version;
  private String            m_versionlabel;
  private String            m_documentName;
  private DateTime          m_creationDate;
  private String            m_lastModifiedBy;
  private String            m_lastModifiedByUserId;
  private DateTime          m_lastModifiedDate;
  private boolean           m_isCheckedout;
  private String            m_comment;
  private String            m_checkedoutBy;
  private String            m_revisionClassId;

  /**
   * Always Document. It is kept out of the JSON because the class itself already implies it.
   */
  @Override
  @JsonIgnore
  public UCRContentType getUCRContentType() {
    return UCRContentType.Document;
  }

  /**
   * Narrows the return type so callers need no cast.
   */
  @Override
  public UCRDocument clone() {
    return (UCRDocument)super.clone();
  }

  /**
   * Gets the mime type.
   *
   * @return the mimeType
   */
  public String getMimeType() {
    return m_mimeType;
  }

  /**
   * @param mimeType the mimeType to set
   */
  public void setMimeType(String mimeType) {
    m_mimeType = mimeType;
  }

  /**
   * @param date the creationDate to set
   */
  public void setCreationDate(DateTime date) {
    m_creationDate = date;
  }

  /**
   * @param modifiedDate the lastModifiedDate to set
   */
  public void setLastModifiedDate(DateTime modifiedDate) {
    m_lastModifiedDate = modifiedDate;
  }

  /**
   * @return the doc version
   */
  public String getVersion() {
    return m_version;
  }

  /**
   * @return the creationDate
   */
  public DateTime getCreationDate() {
    return m_creationDate;
  }

  /**
   * @return the lastModifiedDate
   */
  public DateTime getLastModifiedDate() {
    return m_lastModifiedDate;
  }

  public void setVersion(String version) {
    m_version = version;
  }

  /**
   * @return The file size
   */
  public long getFileSize() {
    return m_fileSize;
  }

  /**
   * @param size the file size to set
   */
  public void setFileSize(long size) {
    m_fileSize = size;
  }

  /**
   * @return the isCheckedout
   */
  public boolean isCheckedout() {
    return m_isCheckedout;
  }

  /**
   * @param checkedout the isCheckedout to set
   */
  public void setCheckedout(boolean checkedout) {
    m_isCheckedout = checkedout;
  }

  /**
   * @return the lastModifiedBy
   */
  public String getLastModifiedBy() {
    return m_lastModifiedBy;
  }

  /**
   * @param lastModifiedBy the lastModifiedBy to set
   */
  public void setLastModifiedBy(String lastModifiedBy) {
    m_lastModifiedBy=lastModifiedBy;
  }

  /**
   * @return the lastModifiedByUserId
   */
  public String getLastModifiedByUserId() {
    return m_lastModifiedByUserId;
  }

  /**
   * @param modifiedByUserId the lastModifiedByUserId to set
   */
  public void setLastModifiedByUserId(String modifiedByUserId) {
    m_lastModifiedByUserId = modifiedByUserId;
  }

  /**
   * @return the versionlabel
   */
  public String getVersionLabel() {
    return m_versionlabel;
  }

  /**
   * @param versionlabel the versionlabel to set
   */
  public void setVersionLabel(String versionlabel) {
    this.m_versionlabel = versionlabel;
  }

  /**
   * @return the fileName
   */
  public String getFileName() {
    return m_fileName;
  }

  /**
   * @param fileName the fileName to set
   */
  public void setFileName(String fileName) {
    this.m_fileName = fileName;
  }

  @Override
  public boolean equals(Object obj) {
    // Besides the parent's test, the versions must be equal; a null version matches only a null one. Documents that differ
    // only in version are different.
    if (!super.equals(obj) || !(obj instanceof UCRDocument)) {
      return false;
    }
    else {
      String thatVersion = ((UCRDocument) obj).getVersion();
      if (m_version == null ? thatVersion == null
          : m_version.equals(thatVersion)) {
        return true;
      }
      else {
        return false;
      }
    }
  }

  @Override
  public int hashCode() {
    // The version is mixed in because equals also compares it; a null version adds 0.
    return super.hashCode() + (m_version != null ? m_version.hashCode() : 0);
  }

  @Override
  public int compareTo(UCRContent o) {
    // Ties from the parent fall back to the version string.
    int parentCompare = super.compareTo(o);
    if(parentCompare==0) {
      // Requires o to be a UCRDocument and this version to be non-null when the parent reports a
      // tie. Versions compare as text, so "10" sorts before "9".
      return m_version.compareTo(((UCRDocument)o).m_version);
    }
    else {
      return parentCompare;
    }
  }

  public String getDocumentName() {
    return m_documentName;
  }

  public void setDocumentName(String documentName) {
    m_documentName = documentName;
  }

  public String getComment() {
    return m_comment;
  }

  public void setComment(String comment) {
    m_comment = comment;
  }

  /**
   * @return the id shared by all revisions of the document
   */
  public String getRevisionClassId() {
    return m_revisionClassId;
  }

  /**
   * @param revisionClassId the id shared by all revisions of the document
   */
  public void setRevisionClassId(String revisionClassId) {
    m_revisionClassId = revisionClassId;
  }

  public String getCheckedoutBy() {
    return m_checkedoutBy;
  }

  public void setCheckedoutBy(String checkedOutBy) {
    m_checkedoutBy = checkedOutBy;
  }
}
