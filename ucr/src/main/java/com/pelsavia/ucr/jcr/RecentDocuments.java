/*
 * Keeps a serializable, most-recent-first list of at most 25 RecentDocument entries, with at most
 * one entry per uuid.
 */
package com.pelsavia.ucr.jcr;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RecentDocuments implements Serializable
{
    private static final long serialVersionUID = -5244640736361049692L;
    private static final int MAX_LIMIT = 25;
    private LinkedList<RecentDocument> m_docs;

    public RecentDocuments()
    {
        m_docs = new LinkedList<RecentDocument>();
    }

    public void add(RecentDocument rd)
    {
        // Removing earlier entries first moves a re-added document to the front with its new time
        // instead of duplicating it.
        removeAllOccurences(rd);
        ensureRoomToAdd();
        m_docs.addFirst(rd);
    }

    private void ensureRoomToAdd()
    {
        // Trims from the oldest end until below the limit, so adding a new uuid to a full list of
        // 25 drops the last entry and keeps 25.
        while(m_docs.size() >= MAX_LIMIT)
        {
            m_docs.removeLast();
        }
    }

    public void remove(RecentDocument rd)
    {
        removeAllOccurences(rd);
    }

    private void removeAllOccurences(RecentDocument rd)
    {
        while(m_docs.contains(rd))
        {
            m_docs.remove(rd);
        }
    }

    public List<RecentDocument> getAll()
    {
        // Returns the backing list itself, newest first.
        return m_docs;
    }

    public Map<String, Date> asLookupMap()
    {
        // Keys are uuids, which are unique in the list, so no access time is overwritten.
        Map<String, Date> convertedMap = new HashMap<String, Date>(m_docs.size());
        for(RecentDocument rd : m_docs)
        {
            convertedMap.put(rd.getUuid(), rd.getAccessTime());
        }
        return convertedMap;
    }

    public int size()
    {
        return m_docs.size();
    }

}
