/*
 * Describes one stored version of a document: an identifier, a version number, the author, a
 * comment, the review status, a workflow id, the modification date and the raw content bytes.
 * Ordering, equality and hashing rest only on the last-modified date. Sorting therefore puts
 * versions oldest first, and two versions with the same timestamp count as equal whatever their
 * other fields hold.
 */
package com.pelsavia.ucr;

import java.io.Serializable;
import java.util.Date;

public class UCRDocumentVersion implements Serializable, Comparable<UCRDocumentVersion> 
{
	private static final long serialVersionUID = 8831119374020032961L;
	
	private String m_uuid;
	private String m_number;
	private String m_author;
	private String m_comment;
	private String m_reviewStatus;
	private String m_workflowId;
	private Date m_lastModifiedDate;
	/**
	 * The array is stored and returned as the same reference, so a change made through either side
	 * is visible to the other.
	 */
	private byte[] m_data;
	
	public String getUuid()
	{
		return m_uuid;
	}
	
	public void setUuid(String uuid)
	{
		m_uuid = uuid;
	}
	
	public String getNumber() 
	{
		return m_number;
	}

	public void setNumber(String number) 
	{
		m_number = number;
	}
	
	public String getAuthor()
	{
		return m_author;
	}
	
	public void setAuthor(String author)
	{
		m_author = author;
	}
	
	public String getComment()
	{
		return m_comment;
	}
	
	public void setComment(String comment)
	{
		m_comment = comment;
	}
		
	public Date getLastModifiedDate()
	{
		return m_lastModifiedDate;
	}
	
	public void setLastModifiedDate(Date date)
	{
		m_lastModifiedDate = date;
	}
	
	public byte[] getData()
	{
		return m_data;
	}
	
	public void setData(byte[] data)
	{
		m_data = data;
	}

	// COMPARABLE:
	
	@Override
    public int compareTo(UCRDocumentVersion o)
	{
		// Orders by ascending Date. A null date on this object or on o raises
		// NullPointerException, so set dates before sorting.
		return getLastModifiedDate().compareTo(o.getLastModifiedDate());		
	}
	
	// EQUALS + HASHCODE:
	
	@Override
    public boolean equals(Object object) 
    {
        if (object instanceof UCRDocumentVersion) {
            return getLastModifiedDate().equals(((UCRDocumentVersion)object).getLastModifiedDate());
        }
        return false;
    }
    
	@Override
    public int hashCode() 
    {    
        // Uses the same date field as equals, which keeps the two consistent. Hashing a version
        // with no date fails.
        return getLastModifiedDate().hashCode();
    }
	
    public String getReviewStatus() {
        return m_reviewStatus;
    }

    public void setReviewStatus(String status) {
        m_reviewStatus = status;
    }

    public void setWorkflowId(String id) {
        m_workflowId = id;
    }

    public String getWorkflowId() {
        return m_workflowId;
    }
}
