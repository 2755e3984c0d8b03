package com.pelsavia.ucr;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.joda.time.DateTime;

/**
 * Null fields are omitted from JSON, and unknown properties are ignored on read.
 */
@JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UCRSearchCriteria implements Serializable {

  private static final long      serialVersionUID    = -4298394426868832094L;

  /**
   * Defaults to 0; no limit is applied or checked in this class.
   */
  private int                    m_maxItems;
  /**
   * True by default, as is m_searchWithinPrimaveraRoot; every other flag starts false.
   */
  private boolean                m_currentVersionOnly      = true;
  private boolean                m_titleAndContent;
  private String                 m_data;
  private Map<String, String>    m_authors;
  private List<String>           m_lastModifiedBy;
  private String                 m_parentUuid;
  private String                 m_title;
  /**
   * The string dates and the DateTime dates below are separate fields; setting one form never
   * updates the other.
   */
  private String                 m_creationDateStart;
  private String                 m_creationDateFinish;
  private String                 m_modificationDateStart;
  private String                 m_modificationDateFinish;
  private DateTime               md_creationDateStart;
  private DateTime               md_creationDateFinish;
  private DateTime               md_modificationDateStart;
  private DateTime               md_modificationDateFinish;
  private boolean                m_usingCreationDate;
  private boolean                m_usingModificationDate;
  private boolean                m_isReferenceSearch;
  private boolean                m_isRecentDocumentsSearch;
  private boolean                m_searchFolders;
  private boolean                m_searchWithinPrimaveraRoot = true;
  private Map<String, String>    m_properties;

  /**
   * @return the searchWithinPrimaveraRoot
   */
  public boolean isSearchWithinPrimaveraRoot() {
    return m_searchWithinPrimaveraRoot;
  }

  /**
   * @param aSearchWithinPrimaveraRoot the searchWithinPrimaveraRoot to set
   */
  public void setSearchWithinPrimaveraRoot(boolean aSearchWithinPrimaveraRoot) {
    this.m_searchWithinPrimaveraRoot = aSearchWithinPrimaveraRoot;
  }

  /**
   * @return true if advance search using any of the
   * additional properties below
   */
  public boolean isAdvanced() {
    // Counts as advanced if any author or modifier is given, any string date is non-empty, or
    // either date flag is set. The DateTime fields, title, data and parent are not checked, so
    // dates set only as DateTime do not make the search advanced.
    if((m_authors != null && m_authors.size() > 0) || (m_lastModifiedBy != null && m_lastModifiedBy.size()>0)
        || (m_creationDateStart != null && !"".equals(m_creationDateStart))
        || (m_creationDateFinish != null && !"".equals(m_creationDateFinish))
        || (m_modificationDateStart != null && !"".equals(m_modificationDateStart))
        || (m_modificationDateFinish != null && !"".equals(m_modificationDateFinish))
        || m_usingModificationDate
        ||  m_usingCreationDate) {
      return true;
    }
    return false;
  }

  /**
   * Ignores its argument; isAdvanced is always derived from the other fields.
   */
  public void setAdvanced(boolean advanced) {
  }

  /**
   * @return the maxItems
   */
  public int getMaxItems() {
    return m_maxItems;
  }

  /**
   * @param maxItems the maxItems to set
   */
  public void setMaxItems(int maxItems) {
    this.m_maxItems=maxItems;
  }

  /**
   * @return true to return only the latest revision of the item, false for all revisions
   */
  public boolean isCurrentVersionOnly() {
    // True whenever the flag is set. With the flag false, it still returns true once both creation
    // DateTimes, at least one author and at least one modifier are present. Missing any one of the
    // four leaves the flag's value.
    boolean mustSearchCurrentVersion = false;

    // a search by creation dates, authors and modifiers only needs
    // the current version of the document
    if (getCreationDateFinish() != null && getCreationDateStart() != null
        && getAuthorList().size() > 0
        && getLastModifiedBy().size() > 0) {
      mustSearchCurrentVersion = true;
    }
    return m_currentVersionOnly || mustSearchCurrentVersion;
  }

  /**
   * @param currentVersionOnly the currentVersionOnly to set
   */
  public void setCurrentVersionOnly(boolean currentVersionOnly) {
    this.m_currentVersionOnly=currentVersionOnly;
  }

  /**
   * @return whether the search covers both title and content
   */
  public boolean isTitleAndContent() {
    return m_titleAndContent;
  }

  /**
   * @param andContent the titleAndContent flag to set
   */
  public void setTitleAndContent(boolean andContent) {
    this.m_titleAndContent = andContent;
  }

  /**
   * @return String data to search content / title for
   */
  public String getData() {
    return m_data;
  }

  /**
   * @param data the data to set
   */
  public void setData(String data) {
    this.m_data = data;
  }

  /**
   *
   * @return A map of authors. The key is the id of the user and the value the
   *         name of the user. Never null.
   */
  public Map<String, String> getAuthorList() {
    // When unset, returns a new empty map that is not stored, so entries put into it are lost; use
    // addAuthor instead.
    if(m_authors == null) {
      return new HashMap<String, String>();
    }
    return m_authors;
  }

  /**
   *
   * @param authors A map of authors. The key is the id of the user and the
   *                value the name of the user.
   */
  public void setAuthorList(Map<String, String> authors) {
    // Stores the map itself; later addAuthor calls write into the caller's map.
    this.m_authors = authors;
  }

  /**
   *
   * @param id id of the additional author
   * @param author name for the additional author
   */
  public void addAuthor(String id, String author) {
    // Creates the map on first use. A repeated id replaces the earlier name.
    if(m_authors == null) {
      m_authors = new HashMap<String, String>();
    }
    m_authors.put(id, author);
  }

  /**
   * @return list of user name that last modified the item
   */
  public List<String> getLastModifiedBy() {
    // When unset, returns a new empty list that is not stored; use addLastModifiedBy to keep
    // names.
    if(m_lastModifiedBy==null) {
      return new ArrayList<String>();
    }
    return m_lastModifiedBy;
  }

  /**
   * @param lastModifiedBy the lastModifiedBy name to set
   */
  public void setLastModifiedBy(List<String> lastModifiedBy) {
    // Stores the list itself; later addLastModifiedBy calls append to the caller's list.
    this.m_lastModifiedBy = lastModifiedBy;
  }

  public void addLastModifiedBy(String lastModifiedBy) {
    if(m_lastModifiedBy == null) {
      m_lastModifiedBy = new ArrayList<String>();
    }
    // Duplicates are kept.
    m_lastModifiedBy.add(lastModifiedBy);
  }

  /**
   * @return UUID parent Uuid to limit the scope of the search
   */
  public String getParentUuid() {
    return m_parentUuid;
  }

  /**
   * @param parentUuid the parentUuid to set
   */
  public void setParentUuid(String parentUuid) {
    this.m_parentUuid = parentUuid;
  }

  /**
   * @return String title to search titles on
   */
  public String getTitle() {
    return m_title;
  }

  /**
   * @param title the title to set
   */
  public void setTitle(String title) {
    m_title=title;
  }

  /**
   * @return the creationDateStart
   */
  public String getCreationDateStartAsString() {
    return m_creationDateStart;
  }

  /**
   * @param creationDateStart the creationDateStart to set
   */
  public void setCreationDateStartAsString(String creationDateStart) {
    this.m_creationDateStart = creationDateStart;
  }

  /**
   * @return the creationDateFinish
   */
  public String getCreationDateFinishAsString() {
    return m_creationDateFinish;
  }

  /**
   * @param creationDateFinish the creationDateFinish to set
   */
  public void setCreationDateFinishAsString(String creationDateFinish) {
    this.m_creationDateFinish = creationDateFinish;
  }

  /**
   * @return the modificationDateStart
   */
  public String getModificationDateStartAsString() {
    return m_modificationDateStart;
  }

  /**
   * @param modificationDateStart the modificationDateStart to set
   */
  public void setModificationDateStartAsString(String modificationDateStart) {
    this.m_modificationDateStart = modificationDateStart;
  }

  /**
   * @return the modificationDateFinish
   */
  public String getModificationDateFinishAsString() {
    return m_modificationDateFinish;
  }

  /**
   * @param modificationDateFinish the modificationDateFinish to set
   */
  public void setModificationDateFinishAsString(String modificationDateFinish) {
    this.m_modificationDateFinish = modificationDateFinish;
  }

  /**
   * @return the creationDateStart
   */
  public DateTime getCreationDateStart() {
    // Only the DateTime form feeds isCurrentVersionOnly; isAdvanced reads the string form.
    return md_creationDateStart;
  }

  /**
   * @param creationDateStart the creationDateStart to set
   */
  public void setCreationDateStart(DateTime creationDateStart) {
    this.md_creationDateStart = creationDateStart;
  }

  /**
   * @return the creationDateFinish
   */
  public DateTime getCreationDateFinish() {
    return md_creationDateFinish;
  }

  /**
   * @param creationDateFinish the creationDateFinish to set
   */
  public void setCreationDateFinish(DateTime creationDateFinish) {
    this.md_creationDateFinish = creationDateFinish;
  }

  /**
   * @return the modificationDateStart
   */
  public DateTime getModificationDateStart() {
    return md_modificationDateStart;
  }

  /**
   * @param modificationDateStart the modificationDateStart to set
   */
  public void setModificationDateStart(DateTime modificationDateStart) {
    this.md_modificationDateStart = modificationDateStart;
  }

  /**
   * @return the modificationDateFinish
   */
  public DateTime getModificationDateFinish() {
    return md_modificationDateFinish;
  }

  /**
   * @param modificationDateFinish the modificationDateFinish to set
   */
  public void setModificationDateFinish(DateTime modificationDateFinish) {
    this.md_modificationDateFinish = modificationDateFinish;
  }

  @Override
  public String toString() {
    // Lists every field by reflection.
    return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
  }

  /**
   * @return the usingCreationDate
   */
  public boolean isUsingCreationDate() {
    // Setting this alone makes isAdvanced true.
    return m_usingCreationDate;
  }

  /**
   * @param creationDate the usingCreationDate to set
   */
  public void setUsingCreationDate(boolean creationDate) {
    this.m_usingCreationDate = creationDate;
  }

  /**
   * @return the usingModificationDate
   */
  public boolean isUsingModificationDate() {
    return m_usingModificationDate;
  }

  /**
   * @param modificationDate the usingModificationDate to set
   */
  public void setUsingModificationDate(boolean modificationDate) {
    this.m_usingModificationDate = modificationDate;
  }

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

  /**
   * @return the searchFolders
   */
  public boolean isSearchFolders() {
    return m_searchFolders;
  }

  /**
   * @param searchFolders the searchFolders to set
   */
  public void setSearchFolders(boolean searchFolders) {
    this.m_searchFolders = searchFolders;
  }

  /**
   * An unset map comes back as a new empty map that is not kept.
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
}
