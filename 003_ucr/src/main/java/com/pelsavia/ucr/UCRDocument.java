/*
 * Holds a repository document's metadata on top of the uuid, title and properties inherited from
 * UCRContent. The metadata covers file name and size, MIME type, version and label, creation and
 * modification dates, last-modifier details, checkout state and a comment. Identity builds on the
 * parent's: equality, hashing and ordering first defer to UCRContent and then bring in the version
 * string. Two objects with the same uuid but different versions are therefore distinct.
 */
package com.pelsavia.ucr;

import java.io.Serializable;
import java.util.Date;

public class UCRDocument extends UCRContent implements Serializable
{
    private static final long serialVersionUID = -3579313993396777110L;
    private long m_fileSize;        // size of the file
    private String m_fileName;      // filename of the document
    private String m_mimeType;
    private String m_version;
    private String m_versionlabel;

    private Date m_creationDate;
    private String m_lastModifiedBy;
    private String m_lastModifiedByUserId;
    private Date m_lastModifiedDate;
    
    /**
     * The checkout flag and the checked-out-by name are set independently, and nothing in this
     * class keeps them in step.
     */
    private boolean m_isCheckedout; 
    private String m_checkedoutBy; 

    private String m_comment;
    
    /**
     * Always reports Document, whatever the field values are.
     */
    public UCRContentType getUCRContentType()
    {
        return UCRContentType.Document;
    }

    public String getMimeType()
    {
        return m_mimeType;
    }

    public void setMimeType(String mimeType)
    {
        this.m_mimeType = mimeType;
    }
    
    public void setCreationDate(Date  creationDate) {
        this.m_creationDate = creationDate;
    }

    public void setLastModifiedDate(Date  lastModifiedDate) {
        this.m_lastModifiedDate = lastModifiedDate;
    }
    
    public String getVersion() {
        return m_version;
    }

    public Date getCreationDate() {
        return m_creationDate;
    }

    public Date getLastModifiedDate() {
        return m_lastModifiedDate;
    }
    
    public void setVersion(String version) {
        m_version = version;
    }

    public long getFileSize() {
        return m_fileSize;
    }

    public void setFileSize(long size) {
        m_fileSize = size;
    }
    
    public boolean isCheckedout() {
        return m_isCheckedout;
    }
    
    public void setCheckedout(boolean isCheckedout) {
        m_isCheckedout = isCheckedout;
    }
    
    public String getLastModifiedBy() {
        return m_lastModifiedBy;
    }
    
    public void setLastModifiedBy(String modifiedBy) {
        m_lastModifiedBy = modifiedBy;
    }
    
    public String getCheckedoutBy() {
        return m_checkedoutBy;
    }
    
    public void setCheckedoutBy(String checkedOutBy) {
        m_checkedoutBy = checkedOutBy;
    }
    
    public String getLastModifiedByUserId() {
        return m_lastModifiedByUserId;
    }
    
    public void setLastModifiedByUserId(String modifiedByUserId) {
        m_lastModifiedByUserId = modifiedByUserId;
    }

    public String getComment() {
        return m_comment;
    }

    public void setComment(String comment) {
        m_comment = comment;
    }

    public String getVersionLabel() {
        return m_versionlabel;
    }

    public void setVersionLabel(String versionLabel) {
        m_versionlabel = versionLabel;
    }
    
    public String getFileName() {
      return m_fileName;
    }
    
    public void setFileName(String fileName) {
      m_fileName = fileName;
    }
    
    // EQUALS + HASH + COMPARABLE:
    
    public boolean equals(Object object) {
        // Both checks must pass. The parent already requires a UCRContent whose non-null uuid
        // matches this one.
        if (super.equals(object) && (object instanceof UCRDocument)) {
            String theirVersion = ((UCRDocument)object).getVersion();
            // Versions are compared exactly and case-sensitively, and a null version on either
            // side makes the result false.
            return ((m_version != null) && (theirVersion != null) && m_version.equals(theirVersion));
        }
        return false;
    }
    
    public int hashCode() {    
        // Adds the version's hash to the parent's uuid-based hash, with a null version counting as
        // 0. For example, a uuid hash of 10 and a version hash of 5 give 15. Overflow wraps
        // silently.
        return (super.hashCode() + ((m_version != null) ? m_version.hashCode() : 0));
    }
    
    public int compareTo(UCRContent other) {
        // The parent orders folders before other classes and then compares lower-cased titles. The
        // version is consulted only when that comparison ties.
        int signum = super.compareTo(other);
        if (signum == 0) {
            // Versions compare as plain strings, so "10" sorts before "9" because '1' is less than
            // '9'. A null m_version here raises NullPointerException.
            signum = m_version.compareTo(((UCRDocument)other).m_version);
        }
        return signum;
    }    
}
