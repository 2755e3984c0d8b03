/*
 * Holds the parameters of one repository search as a serializable object: free text, title,
 * authors, editors, extra properties, creation and modification date bounds, and several flags.
 * Each date bound is stored twice, as text and as a Date, and the two are never synchronised.
 * isAdvanced reads the text bounds, the collections and the using-date flags, while
 * isCurrentVersionOnly reads the Date bounds and the collections. Collection getters hand back a
 * new empty collection while the field is unset, and the add methods create the field on first
 * use.
 */
package com.pelsavia.ucr;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A document is searched by some of the following attributes. This is a <b>Transfer Object</b>, used to transfer information across different
 * layers.
 * 
 */
public class UCRSearchCriteria implements Serializable {
    private static final long serialVersionUID = -4298394426868832094L;

    /**
     * Stored as given, with no range check; the default is 0.
     */
    private int m_maxItems;

    /**
     * Defaults to true, so a new criteria asks for current versions only; even after this is set
     * to false, isCurrentVersionOnly can still return true.
     */
    private boolean m_currentVersionOnly = true;

    private boolean m_titleAndContent;

    /**
     * Free-text search data; isAdvanced ignores it, so text alone keeps the search simple.
     */
    private String m_data;

    /**
     * Keyed by the id passed to addAuthor; adding the same id again replaces the earlier name.
     */
    private Map<String, String> m_authors;

    private Map<String, String> m_properties;

    /**
     * Allows duplicates, since addLastModifiedBy appends without checking.
     */
    private List<String> m_lastModifiedBy;

    private String m_title;

    /**
     * The text forms of the date bounds, read by isAdvanced and toString; setting one does not set
     * the matching Date field.
     */
    private String m_creationDateStart;

    private String m_creationDateFinish;

    private String m_modificationDateStart;

    private String m_modificationDateFinish;

    /**
     * The Date forms of the bounds, read only by isCurrentVersionOnly and their getters.
     */
    private Date md_creationDateStart;

    private Date md_creationDateFinish;

    private Date md_modificationDateStart;

    private Date md_modificationDateFinish;

    /**
     * Counted by isAdvanced even when no date bound is filled in.
     */
    private boolean m_usingCreationDate;

    private boolean m_usingModificationDate;

    private boolean m_isReferenceSearch;
    
    private boolean m_isRecentDocumentsSearch;
    
    /**
     * Whether to include folders in the search result.
     */
    private boolean m_searchFolders;
    
    private boolean searchWithinPrimaveraRoot = true;
    
    

    public boolean isSearchWithinPrimaveraRoot() {
		return searchWithinPrimaveraRoot;
	}

	public void setSearchWithinPrimaveraRoot(boolean aSearchWithinPrimaveraRoot) {
		this.searchWithinPrimaveraRoot = aSearchWithinPrimaveraRoot;
	}

	/**
     * Specifies whether the search is an advanced one, not just a simple search on the entire data.
     */
    public boolean isAdvanced() {
        // Returns true at the first filled-in criterion; an empty date string counts as unset,
        // like null. Title, data and properties are not checked, so criteria with only a title and
        // data give false.
        if (m_authors != null && m_authors.size() > 0)
            return true;
        if (m_lastModifiedBy != null && m_lastModifiedBy.size() > 0)
            return true;
        if (m_creationDateStart != null && ! "".equals(m_creationDateStart))
            return true;
        if (m_creationDateFinish != null && ! "".equals(m_creationDateFinish))
            return true;
        if (m_modificationDateStart != null && ! "".equals(m_modificationDateStart))
            return true;
        if (m_modificationDateFinish != null && ! "".equals(m_modificationDateFinish))
            return true;
        if (m_usingModificationDate)
            return true;
        if (m_usingCreationDate)
            return true;
        
        return false;
    }

    public void setAdvanced(boolean advanced) {
    }
    
    public int getMaxItems() {
        return m_maxItems;
    }

    public void setMaxItems(int maxItems) {
        m_maxItems = maxItems;
    }

    public boolean isCurrentVersionOnly() {
        // A creation date range together with at least one author and at least one entry in the
        // "last modified by" list forces a search on the current version only.
        boolean mustSearchCurrentVersion = false; 
        // The getters make null author or editor collections count as size 0, so no null check is
        // needed. Example: both creation Dates set, one author, one editor, and the flag set false
        // gives true; with either creation Date null the stored flag alone decides.
        if((getCreationDateFinish() != null && getCreationDateStart() != null) && 
                (getAuthorList().size() > 0 && getLastModifiedBy().size() > 0) ) {
            mustSearchCurrentVersion = true;
        }
        
        return m_currentVersionOnly || mustSearchCurrentVersion;
    }

    public void setCurrentVersionOnly(boolean currentVersionOnly) {
        m_currentVersionOnly = currentVersionOnly;
    }
    
    public boolean isTitleAndContent() {
        return m_titleAndContent;
    }

    public void setTitleAndContent(boolean andContent) {
        m_titleAndContent = andContent;
    }
    
    public String getData() {
        return m_data;
    }

    public void setData(String data) {
        m_data = data;
    }

    /**
     * Returns the live map once one exists, so changes through it alter these criteria; while
     * unset, each call builds a new map that is not kept, and additions to it are lost.
     */
    public Map<String, String> getAuthorList() {
        if (m_authors == null ) {
            return new HashMap<String, String>();
        }
        return m_authors;
    }

    /**
     * Keeps the given reference; passing null returns the field to the unset state.
     */
    public void setAuthorList(Map<String, String> authors) {
        m_authors = authors;
    }
    
    /**
     * Creates the map on first use, so callers must use this, not getAuthorList().put, to record
     * an author when none has been set yet.
     */
    public void addAuthor(String id, String author) {
        if (m_authors == null) {
            m_authors = new HashMap<String, String>();
        }
        m_authors.put(id, author);
    }
    
    /**
     * Same live-or-throwaway pattern as getAuthorList; neither isAdvanced nor toString reads
     * properties.
     */
    public Map<String, String> getProperties() {
        if (m_properties == null) {
            return new HashMap<String, String>();
        }
        return m_properties;
    }
    
    public void setProperties(Map<String, String> properties) {
        m_properties = properties;
    }
    
    public void addProperty (String key, String value) {
        if (m_properties == null) {
            m_properties = new HashMap<String, String>();
        }
        m_properties.put(key, value);
    }

    /**
     * Same live-or-throwaway pattern; use addLastModifiedBy to add an entry while the list is
     * unset.
     */
    public List<String> getLastModifiedBy() {
        if (m_lastModifiedBy == null) {
            return new ArrayList<String>();
        }
        return m_lastModifiedBy;
    }

    public void setLastModifiedBy(List<String> lastModifiedBy) {
        m_lastModifiedBy = lastModifiedBy;
    }
    
    public void addLastModifiedBy(String lastModifiedBy) {
        if (m_lastModifiedBy == null) {
            m_lastModifiedBy = new ArrayList<String>();
        }
        m_lastModifiedBy.add(lastModifiedBy);
    }

    public String getTitle() {
        return m_title;
    }

    public void setTitle(String title) {
        m_title = title;
    }

    /**
     * Raw text accessors; nothing here parses the text into the Date fields or checks its format.
     */
    public String getCreationDateStartAsString() {
        return m_creationDateStart;
    }

    public void setCreationDateStartAsString(String creationDateStart) {
        m_creationDateStart = creationDateStart;
    }
    
    public String getCreationDateFinishAsString() {
        return m_creationDateFinish;
    }

    public void setCreationDateFinishAsString(String creationDateFinish) {
        m_creationDateFinish = creationDateFinish;
    }

    public String getModificationDateStartAsString() {
        return m_modificationDateStart;
    }

    public void setModificationDateStartAsString(String modificationDateStart) {
        m_modificationDateStart = modificationDateStart;
    }

    public String getModificationDateFinishAsString() {
        return m_modificationDateFinish;
    }

    public void setModificationDateFinishAsString(String modificationDateFinish) {
        m_modificationDateFinish = modificationDateFinish;
    }
    
    /**
     * Date accessors, separate from the text fields above.
     */
    public Date getCreationDateStart() {
        return md_creationDateStart;
    }

    public void setCreationDateStart(Date creationDateStart) {
        this.md_creationDateStart = creationDateStart;
    }

    public Date getCreationDateFinish() {
        return md_creationDateFinish;
    }

    public void setCreationDateFinish(Date creationDateFinish) {
        this.md_creationDateFinish = creationDateFinish;
    }

    public Date getModificationDateStart() {
        return md_modificationDateStart;
    }

    public void setModificationDateStart(Date modificationDateStart) {
        this.md_modificationDateStart = modificationDateStart;
    }

    public Date getModificationDateFinish() {
        return md_modificationDateFinish;
    }

    public void setModificationDateFinish(Date modificationDateFinish) {
        this.md_modificationDateFinish = modificationDateFinish;
    }

    @Override
    public String toString() {
        // Lists only the set fields, each followed by a comma, so a title of "x" alone gives
        // "CRSearchCriteriaTO[Title=x,]". Title and data print even when empty, while empty date
        // strings are skipped. Properties and flags never appear.
        StringBuilder rep = new StringBuilder(50);
        rep.append("CRSearchCriteriaTO[");
        if (m_title != null)
            rep.append("Title=").append(m_title).append(",");
        if (m_data != null)
            rep.append("Data=").append(m_data).append(",");
        if (m_authors != null && m_authors.size()>0)
            rep.append("Authors=").append(m_authors).append(",");
        if (m_lastModifiedBy != null && m_lastModifiedBy.size()>0)
            rep.append("Editors=").append(m_lastModifiedBy).append(",");
        // the date range fields are already strings, a DateFormat cannot format them
        if (m_creationDateStart != null && !"".equals(m_creationDateStart))
            rep.append("MinCreationDate=").append(m_creationDateStart).append(",");
        if (m_creationDateFinish != null && !"".equals(m_creationDateFinish))
            rep.append("MaxCreationDate=").append(m_creationDateFinish).append(",");
        if (m_modificationDateStart != null && !"".equals(m_modificationDateStart))
            rep.append("MinModificationDate=").append(m_modificationDateStart).append(",");
        if (m_modificationDateFinish != null && !"".equals(m_modificationDateFinish))
            rep.append("MaxModificationDate=").append(m_modificationDateFinish).append(",");
        rep.append("]");
        return rep.toString();
    }

    /**
     * Stored as given; isAdvanced returns true whenever either of these flags is set.
     */
    public boolean isUsingCreationDate() {
        return m_usingCreationDate;
    }

    public void setUsingCreationDate(boolean creationDate) {
        m_usingCreationDate = creationDate;
    }

    public boolean isUsingModificationDate() {
        return m_usingModificationDate;
    }

    public void setUsingModificationDate(boolean modificationDate) {
        m_usingModificationDate = modificationDate;
    }

	/**
	 * Nothing in this class reads this flag or the two below apart from their own getters.
	 */
	public boolean isReferenceSearch() {
		return m_isReferenceSearch;
	}

	public void setReferenceSearch(boolean referenceSearch) {
		this.m_isReferenceSearch = referenceSearch;
	}

	public boolean isRecentDocumentsSearch() {
		return m_isRecentDocumentsSearch;
	}

	public void setRecentDocumentsSearch(boolean recentDocumentsSearch) {
		this.m_isRecentDocumentsSearch = recentDocumentsSearch;
	}

	public boolean isSearchFolders() {
		return m_searchFolders;
	}

	public void setSearchFolders(boolean searchFolders) {
		this.m_searchFolders = searchFolders;
	}

}
