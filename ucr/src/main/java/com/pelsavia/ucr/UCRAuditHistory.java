/*
 * Collects audit entries in insertion order. Callers can read the list only through an
 * unmodifiable view, but can reverse or truncate it in place.
 */
package com.pelsavia.ucr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UCRAuditHistory implements Serializable 
{    
	private static final long serialVersionUID = -4096895905623569695L;

	private final List<UCRAuditEntry> m_auditEntries;
	
	public UCRAuditHistory()
	{
	    m_auditEntries = new ArrayList<UCRAuditEntry>();
	}
    
    public void addEntry(UCRAuditEntry entryTO)
    {
        m_auditEntries.add(entryTO);
    }
    
    public void reduceAuditEntriesToSize( int size )
    {
    	if (size < m_auditEntries.size())
    	{
    		// Drops every entry at index size and beyond: with 5 entries and size 3, the entries
    		// at indices 3 and 4 go. A negative size throws IndexOutOfBoundsException.
    		m_auditEntries.subList(size, m_auditEntries.size()).clear();
    		((ArrayList<UCRAuditEntry>)m_auditEntries).trimToSize();
    	}
    }
    
    public List<UCRAuditEntry> getEntries()
    {
    	return Collections.unmodifiableList(m_auditEntries);
    }
    
    public void sortEntries()
    {
	    // Only reverses the current order; no comparison takes place.
	    Collections.reverse(m_auditEntries);
    }
}
