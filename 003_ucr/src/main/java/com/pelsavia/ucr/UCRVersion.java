package com.pelsavia.ucr;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents a version of a document in a Universal Content Repository.
 */
public class UCRVersion implements Serializable, Comparable<UCRVersion> {
    private static final long serialVersionUID = -7818466791607289949L;

    private String m_version = "0.0";

    private String m_comment;

    private Date m_lastModifiedDate;
    
    private String m_lastModifiedUserName;
    
    /**
     * Optional field containing the identifier of the user who last modified the version.
     */
    private String m_lastModifiedUserId;

    private byte[] m_data;

    /**
     * Construct a new UCR Version with the given parameters.
     * @param version The version identifier.
     * @param comment The comment for the version.
     * @param data The contents of the version.
     */
    public UCRVersion(final String version, final String comment, final byte[] data) {
        // Keeps the caller's array as is, without a copy, so later changes to that array show
        // through getData.
        m_version = version;
        m_comment = comment;
        m_data = data;
    }

    /**
     * Construct a new UCR Version with the given parameters.
     * @param version The version identifier.
     * @param comment The comment for the version.
     * @param data The contents of the version.
     * @param lastModDate The last modified date of the version.
     * @param lastModByName The user who last modified the version.
     * @param lastModById The id of the user who last modified the version.
     */
    public UCRVersion(final String version, final String comment, final byte[] data, final Date lastModDate, final String lastModByName, final String lastModById) {
        // Delegates so both constructors set version, comment and data the same way. The short
        // constructor leaves the three last-modified fields null.
        this(version, comment, data);
        m_lastModifiedDate = lastModDate;
        m_lastModifiedUserName = lastModByName;
        m_lastModifiedUserId = lastModById;
    }
    
    /**
     * Returns the version identifier.
     * @return the version identifier.
     */
    public String getVersion() {
        return m_version;
    }

    /**
     * Returns the contents of the version.
     * @return the contents of the version.
     */
    public byte[] getData() {
        // Returns the stored array itself, so every caller shares it with this version.
        return m_data;
    }

    /**
     * Returns the comment associated with the version.
     * @return the comment associated with the version.
     */
    public String getComment() {
        return m_comment;
    }
    
    /**
     * Returns the last modified date of the version. 
     * @return the last modified date.
     */
    public Date getLastModifiedDate() {
        return m_lastModifiedDate;
    }
    
    /**
     * Returns the user name who last modified the version. For example: "John Doe"
     * @return the user name who last modified the version.
     */
    public String getLastModifiedUserName() {
        return m_lastModifiedUserName;
    }
    
    /**
     * Returns the user id who last modified the version.
     * @return the user id who last modified the version.
     */
    public String getLastModifiedUserId() {
        return m_lastModifiedUserId;
    }
    
    
    /**
     * Tests UCR versions to see if they are the same version.
     * @param obj The comparison object, which must be a UCR version instance. 
     * @return true if equal, else false.
     */
    @Override
    public boolean equals(final Object obj) {
        boolean isEqual = false;
        
        if (this == obj) {
            isEqual = true;
        } else if (obj != null && obj instanceof UCRVersion) {
            // Only the version identifier is compared. Comment, data, date and user fields do not
            // affect equality.
            isEqual = m_version.equals(((UCRVersion)obj).m_version);
        }
        return isEqual;
    }

    /**
     * Hash code for the UCR version.
     * @return hash code for the UCR version.
     */
    @Override
    public int hashCode() {
        // Hashes only the identifier, as equals compares only that.
        return m_version.hashCode();
    }
    
    /**
     * Compares the version identifier string values to determine a relative order.
     * @param other The version to compare this version to.
     * @return 0 if equal, less than 0 if the parameter version follows this
     *  version, or greater than 0 if this version follows the parameter
     *  version.
     */
    @Override
    public int compareTo(final UCRVersion other) {
        // Returns 0 when the argument is null or when either identifier is null.
        int result = 0;
        if (other != null) {
            final String version1 = getVersion();
            final String version2 = other.getVersion();
            if (version1 != null && version2 != null) {
                result = version1.compareTo(version2);
            }
        }
        return result;
    }
}
