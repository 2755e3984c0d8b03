package com.pelsavia.ucr;

/**
 * Restrictions for a Universal Repository search.  When using a search the users can have all the advanced search functionality or only a limited set of
 * functionality.  The restrictions define what can and cannot be searched.
 * 
 * 
 */
public class UCRSearchRestrictions {
    /**
     * All three permissions start false, so a new instance allows none of these searches until
     * they are set.
     */
    private boolean m_canSearchLastModifiedBy;

    private boolean m_canSearchCurrentVersionOnly;

    private boolean m_canSearchReferences;

    /**
     * @return true if the user can search on last modified by.
     */
    public boolean canSearchLastModifiedBy() {
        return m_canSearchLastModifiedBy;
    }

    /**
     * @param canSearchLastModifiedBy true if able to search on last modified by.
     */
    public void setCanSearchLastModifiedBy(boolean canSearchLastModifiedBy) {
        m_canSearchLastModifiedBy = canSearchLastModifiedBy;
    }

    /**
     * @return true if the user can search on current version only.
     */
    public boolean canSearchCurrentVersionOnly() {
        return m_canSearchCurrentVersionOnly;
    }

    /**
     * @param canSearchCurrentVersionOnly true if able to search on current version only.
     */
    public void setCanSearchCurrentVersionOnly(boolean canSearchCurrentVersionOnly) {
        m_canSearchCurrentVersionOnly = canSearchCurrentVersionOnly;
    }

    /**
     * @return true if the user can search on reference type.
     */
    public boolean canSearchReferences() {
        return m_canSearchReferences;
    }

    /**
     * @param canSearchReferences true if able to search on reference type.
     */
    public void setCanSearchReferences(boolean canSearchReferences) {
        m_canSearchReferences = canSearchReferences;
    }

}
