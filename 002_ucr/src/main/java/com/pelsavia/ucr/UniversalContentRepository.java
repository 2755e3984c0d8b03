/*
 * Defines the operations every content repository backend must offer: adding, reading, checking
 * out and in, moving, copying, deleting and searching documents and folders, plus version history,
 * audit history and per-folder recent-document lists. Almost every operation takes the caller's
 * UCRSession and reports failure as UniversalContentRepositoryException. Setup methods (setDAO,
 * setLogger, setSchema, setSecurityManager, init) configure a backend, and the CMIS implementation
 * shows that init must run before its content calls and that login is called per session. The
 * is...Supported and canUpdateCheckouts flags, together with getSearchRestrictions, let callers
 * hide features a backend lacks instead of calling and failing.
 */
package com.pelsavia.ucr;

import com.pelsavia.ucr.dao.CRSecureDAO;

import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public interface UniversalContentRepository {

    /**
     * Supplies a data-access object to backends that need one; the CMIS backend ignores it.
     */
    void setDAO(CRSecureDAO dao);

    /**
     * Reports whether init has completed, which is separate from whether the backend can be
     * reached right now.
     */
    boolean isInitialized();

    /**
     * Whether the backend can serve requests at this moment; the CMIS backend answers false before
     * init.
     */
    boolean isAvailable();

    /**
     * Releases the backend's resources for the session.
     */
    void destroy(UCRSession ucSession) throws UniversalContentRepositoryException;

    void login(UCRSession ucSession)
            throws UniversalContentRepositoryException;

    void logout(UCRSession ucSession)
            throws UniversalContentRepositoryException;

    /**
     * Streaming add, where versionLength gives the number of bytes the stream will deliver and
     * checkoutDateOverride carries an optional date.
     */
    UCRDocument addDocument(UCRSession ucSession, UCRDocument ucDocument, long versionLength,
            InputStream inputStream, Calendar checkoutDateOverride) throws UniversalContentRepositoryException;
    /**
     * Whole content in memory; the CMIS backend wraps the array in a stream and calls the
     * streaming overload.
     */
    @Deprecated // use stream version
    UCRDocument addDocument(UCRSession ucSession, UCRDocument ucDocument, byte[] documentData,
            Calendar checkoutDateOverride) throws UniversalContentRepositoryException;
    
    /**
     * Pushes the content of the document identified by token, at versionLabel, into the processor,
     * so the caller need not hold all the bytes at once.
     */
    void processStreamData(UCRSession ucSession, String token,
            String versionLabel, UCRStreamProcessor procesor, UCRAuditType auditType)
            throws UniversalContentRepositoryException;

    /**
     * Returns the whole content as one array, so memory use grows with document size.
     */
    @Deprecated // use streaming version
    byte[] getData(UCRSession ucSession, String token, String versionLabel,
            UCRAuditType auditType)
            throws UniversalContentRepositoryException;
    
    /**
     * Same content split into a list of byte arrays; the CMIS backend throws
     * UnsupportedOperationException here.
     */
    List<byte[]> getDataInChunks(UCRSession ucSession, String token, String versionLabel,
            UCRAuditType auditType)
            throws UniversalContentRepositoryException;

    UCRFolder addFolder(UCRSession ucSession, UCRFolder ucParent)
            throws UniversalContentRepositoryException;

    UCRContent getDetails(UCRSession ucSession, UCRContent ucContent)
            throws UniversalContentRepositoryException;
    
    void delete(UCRSession ucSession, UCRContent ucContent)
            throws UniversalContentRepositoryException;
    
    /**
     * Copies ucContent under ucDestination and returns the content items that were created.
     */
    List<UCRContent> deepCopy(UCRSession ucSession, UCRContent ucContent, UCRContent ucDestination)
            throws UniversalContentRepositoryException;

    UCRContent move(UCRSession ucSession, UCRContent ucContent)
            throws UniversalContentRepositoryException;

    UCRContent update(UCRSession ucSession, 
                    UCRContent ucContent)
                    throws UniversalContentRepositoryException;

    /**
     * Lists the direct children of the given folder.
     */
    UCRContent[] getFolderChildren(UCRSession ucSession, 
                                   UCRFolder ucParent)
            throws UniversalContentRepositoryException;

    @Deprecated
    String getRoot(UCRSession ucSession,  UCRContent ucContent) throws UniversalContentRepositoryException;
    
    /**
     * cmChangeDate is an optional date; the CMIS backend ignores it.
     */
    UCRDocument checkout(UCRSession ucSession,
            UCRContent ruleDoc, Calendar cmChangeDate)
                throws UniversalContentRepositoryException;

    /**
     * Stores new content read from inputStream as the next version, with documentSize giving its
     * length.
     */
    UCRDocument checkin(UCRSession ucSession,
            UCRContent ruleDoc,
            String checkinComments,
            long documentSize,InputStream inputStream, Calendar cmChangeDate)
            throws UniversalContentRepositoryException;
    @Deprecated // use stream version
    UCRDocument checkin(UCRSession ucSession,
                               UCRContent ruleDoc,
                               String checkinComments,
                               byte[] documentData, Calendar cmChangeDate)
                                   throws UniversalContentRepositoryException;

    /**
     * Cancels a checkout of the document with the given id.
     */
    UCRDocument undoCheckout(UCRSession ucSession, String ucDocUuid)
            throws UniversalContentRepositoryException;

    /**
     * One UCRDocument per version of the document identified by token.
     */
    UCRDocument[] getVersionHistory(UCRSession ucSession, String token)
            throws UniversalContentRepositoryException;

    /**
     * count limits how many audit entries are gathered; the CMIS backend passes it on as a chunk
     * size.
     */
    UCRAuditHistory getAuditHistory(UCRSession ucSession, String token, int count)
            throws UniversalContentRepositoryException;

    UCRContent[] search(UCRSession ucSession, UCRFolder ucRootFolder, UCRSearchCriteria criteria)
            throws UniversalContentRepositoryException;

    /**
     * Schema the backend uses when creating, listing and searching content.
     */
    UCRSchema getSchema() throws UniversalContentRepositoryException;
    void setSchema(UCRSchema ucrSchema) throws UniversalContentRepositoryException;

    void addReference(UCRSession ucSession, UCRReference ucReference)
            throws UniversalContentRepositoryException;

    UCRDocument[] getRecentDocuments(UCRSession ucSession, UCRFolder ucRecentDocRoot)
            throws UniversalContentRepositoryException;

    /**
     * Adds the given document ids to the recent-document folder.
     */
    void addRecentDocuments(UCRSession ucSession, UCRFolder ucRecentDocRoot, List<String> docIds)
            throws UniversalContentRepositoryException;

    void init(UCRSession ucSession) throws UniversalContentRepositoryException;

    void setLogger(Logger logger);

    /**
     * Capability flags; callers check these before showing references, browsing, move or audit
     * history.
     */
    boolean isReferenceSupported();

    boolean isBrowsingSupported();

    boolean isMoveSupported();

    boolean isAuditHistorySupported();

    boolean canUpdateCheckouts();

    /**
     * Path of the repository's root as the backend reports it.
     */
    String getRepositoryRoot(UCRSession ucSession) throws UniversalContentRepositoryException;

    /**
     * Describes which search criteria the backend can honour.
     */
    UCRSearchRestrictions getSearchRestrictions();

    UCRSecurityManager getSecurityManager();

    void setSecurityManager(UCRSecurityManager ucSecurityManager);

    /*
     * Checks to see if the path that has been specified exists.
     * @param ucSession UCRSession
     * @param ucContent  UCRContent
     * @return true if the path exists
     *         false if it does not
     */
    boolean doesPathExist(UCRSession ucSession, UCRContent ucContent)
            throws UniversalContentRepositoryException;

    /**
     * Lighter view of getVersionHistory: label, comment and last-modified data for each version.
     */
    List<UCRVersion> getVersions(UCRSession ucSession, String id)
            throws UniversalContentRepositoryException;

    /**
     * Trims the recent-document folder; the CMIS backend treats count as the maximum number of
     * entries allowed.
     */
    void cleanRecentDocuments(UCRSession ucSession, UCRFolder ucRecentDocRoot, int count)
            throws UniversalContentRepositoryException;

    @Deprecated
    Map<String, String> getPrimaveraPropertiesWithValues(UCRSession ucSession,  UCRContent ucrContent)
            throws UniversalContentRepositoryException;

    /**
     * Whether search by document content is offered.
     */
    boolean isContentSearchSupported();
}
