/*
 * Holds one document version's label together with its check-in comment and last-modified date,
 * user name and user id, as built from repository version history. Equality, hashing and ordering
 * all use the label alone, so two objects with the same label but different comments or dates are
 * equal. The Jackson annotations leave null fields out of JSON and skip unknown properties when
 * reading. Cloning is shallow, which is enough because every field is an immutable String or Joda
 * DateTime.
 */
package com.pelsavia.ucr;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.Objects;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.joda.time.DateTime;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UCRVersion implements Serializable, Comparable<UCRVersion>, Cloneable
{
    private static final long serialVersionUID = -7818466791607289949L;
    /**
     * Both constructors overwrite this default, so passing a null version leaves the label null,
     * not "0.0".
     */
    private String m_version = "0.0";
    private String m_comment;
    private DateTime m_lastModifiedDate;
    private String m_lastModifiedUserName;
    private String m_lastModifiedUserId;
    
    public  UCRVersion(String version, String comment)
    {
        m_version = version;
        m_comment = comment;
    }
    @Override
    public UCRVersion clone() 
    {
        try 
        {
            // Object.clone copies the field references into the new object, so the copy shares the
            // same String and DateTime instances.
            return (UCRVersion) super.clone();
        } 
        catch (CloneNotSupportedException cnse) 
        {
            // The class implements Cloneable, so this branch is not expected to run; it is
            // rethrown as an Error so that callers of clone handle no checked exception.
            throw new Error("Clone not supported");
        }
    }
    public UCRVersion(String version, 
                        String comment,
                        DateTime lastModDate,
                        String lastModByName,
                        String lastModById)
    {
        // Reuses the two-argument constructor for the label and comment, then adds the audit
        // fields.
        this(version, comment);
        m_lastModifiedDate = lastModDate;
        m_lastModifiedUserName = lastModByName;
        m_lastModifiedUserId = lastModById;
    }
    
    public String getVersion()
    {
        return m_version;
    }
    
    public String getComment() 
    {
        return m_comment;
    }
        
    public DateTime getLastModifiedDate()
    {
        return m_lastModifiedDate;
    }
                
    public String getLastModifiedUserName()
    {
        return m_lastModifiedUserName;
    }
    
    public String getLastModifiedUserId()
    {
        return m_lastModifiedUserId;
    }
    
    // Equality is based on the version label only.
    @Override
    public boolean equals(Object obj)
    {
        boolean isEqual = false;
        
        if (this == obj)
        {
            isEqual = true;
        }
        else if (obj instanceof UCRVersion)
        {
            // Objects.equals makes two null labels equal, and a null label never equal to a
            // non-null one.
            isEqual = (Objects.equals(this.m_version,
                                            ((UCRVersion) obj).m_version));
        }
        
        return isEqual;
    }
    
    @Override
    public int hashCode()
    {
        // Hashes the label only, matching equals; a null label hashes to 0.
        return Objects.hashCode(m_version);
    }

    // Plain string comparison of the version labels; null labels compare as equal.
    @Override
    public int compareTo(UCRVersion other)
    {
        // Stays 0 when the other object or either label is null, so such versions sort as ties.
        int result = 0;
        if (other != null)
        {
            String version1 = getVersion() ;
            String version2 = other.getVersion();
            if (version1 != null && version2 != null)
            {
                // Plain lexical String ordering, not numeric: "10.0" sorts before "9.0" because
                // '1' comes before '9'.
                result = version1.compareTo(version2);
                
            }
        }
        return(result);
    }
    
    @Override
    public String toString() {
        // Reflection lists every field with the short class name as prefix.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
