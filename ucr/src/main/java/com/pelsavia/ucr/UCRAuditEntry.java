/*
 * Records one audited action on a document: the action type, the acting user's name, when it
 * happened and the version name. It also holds two display strings, one for the type and one for
 * the time. Both constructors stamp the current time. The formatted strings are never derived from
 * the raw fields here, so they stay null until a caller sets them.
 */
package com.pelsavia.ucr;

import java.io.Serializable;
import java.util.Date;

import org.joda.time.DateTime;

/**
 * <p>Identifies an "audit entry". The audit entry contains the details for a user
 * action performed to create, update or access a UCR document. The audit types
 * are captured within the UCRAuditType enum.</p> 
 * 
 * 
 */
public class UCRAuditEntry implements Serializable {
    private static final long serialVersionUID = -1121513799024532553L;

    private UCRAuditType m_auditType;
    private String m_auditTypeFormatted;
    private String m_auditUserName;
    private Date m_auditTime;
    private String m_auditTimeFormatted;
    private String m_versionName;
    
    public UCRAuditEntry()
    {
    	// The no-argument form starts as Unknown, with no user and no version, and the setters
    	// fill in the rest.
    	m_auditType = UCRAuditType.Unknown;
    	m_auditUserName = null;
    	m_auditTime = new Date();
    }

    public UCRAuditEntry(UCRAuditType auditType, String auditUserName, String versionName)
    {
        m_auditType = auditType;
        m_auditUserName = auditUserName;
        m_auditTime = new Date();
        m_versionName = versionName;
    }
    
    public UCRAuditType getUCRAuditType()
    {
        return m_auditType;
    }
    
    public void setUCRAuditType(UCRAuditType auditType) {
        m_auditType = auditType;
    }
    
    public String getAuditUserName() {
        return m_auditUserName;
    }
    
    public void setAuditUserName(String auditUserName) {
        m_auditUserName = auditUserName;
    }
    
    public Date getAuditTime() {
        return m_auditTime;
    }
    
    /**
     * Accepts a Joda-Time DateTime but stores a java.util.Date, so the argument's time zone is
     * dropped. A null argument raises NullPointerException.
     */
    public void setAuditTime(DateTime auditTime) {
        m_auditTime = auditTime.toDate();
    }
    
    public String getAuditTimeFormatted()
    {
        return m_auditTimeFormatted;
    }

    public void setAuditTimeFormatted(String auditTime)
    {
        m_auditTimeFormatted = auditTime;
    }

    public String getAuditTypeFormatted() 
    {
        return m_auditTypeFormatted;
    }

    public void setAuditTypeFormatted(String auditType) 
    {
        m_auditTypeFormatted = auditType;
    }
    
	public String getVersionName()
	{
		return m_versionName;
	}
    
    public void setVersionName(String versionName)
    {
        m_versionName = versionName;
    }
    
    @Override
    public String toString() {
        // Produces text such as "user1,Viewed,1.0,at " followed by Date's default text. Null
        // fields print as "null".
        return m_auditUserName  + "," + m_auditType + "," +  m_versionName + ",at " + m_auditTime;
    }
}
