/*
 * Pairs a document uuid with its access time as one serializable entry of the recent-documents
 * list; equality and hashing use the uuid alone.
 */
package com.pelsavia.ucr.jcr;

import java.io.Serializable;
import java.util.Date;

/**
 * Used to store a given document's access date.
 *
 */
class RecentDocument implements Serializable
{
    private static final long serialVersionUID = -4334191359350802055L;
    private String uuid;
    private Date accessTime;
    
    public RecentDocument(String uuid, Date accessTime)
    {
        this.uuid = uuid;
        this.accessTime = accessTime;
    }

    public String getUuid()
    {
        return uuid;
    }

    public Date getAccessTime()
    {
        return accessTime;
    }
    
    /**
     * Hashes the uuid only, matching equals, so entries for the same document with different
     * access times are equal.
     */
    public int hashCode()
    {
        return uuid.hashCode();
    }

    /**
     * Only the uuid needs to be checked when comparing RecentDocument objects.
     */
    public boolean equals(Object obj)
    {
        boolean equals = false;
        if(this == obj)
        {
            equals=  true;
        } 
        else if(obj == null || !(obj instanceof RecentDocument))
        {
            equals = false;
        } 
        else
        {
            // Access times are ignored, which lets RecentDocuments remove an older entry for the
            // same document before adding a newer one.
            equals = uuid.equals(((RecentDocument) obj).uuid);
        }
        return equals;
    }
}
