package com.pelsavia.ucr;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * Interface for implementation of any number of Universal Content Repositories (UCR).  The main body of the application only needs to use this interface and the same application will
 * work for multiple repositories. Each Universal Content Repository when implemented will implement each method.  Some
 * methods may not be available so make sure to use the appropriate check methods on the {@link UCRSearchRestrictions} in order to determine what is allowed and what
 * is not allowed for the specific repository.
 * <p />
 * Operations on this interface can well wrap the external system specific exceptions and convert them into UniversalContentRepository exceptions.
 * 
 */
public interface UniversalContentRepository {

    /**
     * Whether the repository has been configured and is ready to be used.
     * @return true if the repository has been configured and is ready to be used.
     */
    boolean isInitialized();
    
    /**
     * Releases the repository for the given session.
     * @param session The user session.
     */
    void destroy(UCRSession session) throws UniversalContentRepositoryException;
    
    /**
     * Logs the given session into the repository.
     * @param session The user session.
     */
    void login(UCRSession session) throws UniversalContentRepositoryException;

    /**
     * Logs the given session out of the repository.
     * @param session The user session.
     */    
    void logout(UCRSession session) throws UniversalContentRepositoryException;

    /**
     * Add new document inside the repository. A {@code UCRDocument} created with this API has always access to data and its properties until the process of adding is completed.
     * However, the repository still COULD not have a reference to the Physical File until the save operation is completed.  
     * @param session
     * @param document
     * @return UCRDocument
     */
    UCRDocument addDocument(UCRSession session, UCRDocument document, byte[] data, Calendar startTimeStamp) throws UniversalContentRepositoryException;

    /**
     * Provides the data of the specified file.
     * @param session The user session.
     * @param id The document identifier.
     * @param version The specific document version identifier if any, else null.
     * @param auditType The audit type in case to update audit history.
     * @return The document data that is latest (or the specified version if
     * provided), or null if not found.
     */
    byte[] getData(UCRSession session, String id, String version, UCRAuditType auditType) throws UniversalContentRepositoryException;

    /**
     * Add a folder to the repository and returns the UCR folder.
     * @param session
     * @param folder
     * @return UCRFolder
     */
    UCRFolder addFolder(UCRSession session, UCRFolder folder) throws UniversalContentRepositoryException;

    /**
     * @param session
     * @param content
     * @return UCRContent
     */
    UCRContent getDetails(UCRSession session, UCRContent content) throws UniversalContentRepositoryException;

    /**
     * Delete a Universal Content Repository element in logical way. The repository could implement physical deletion also.
     * @param session
     * @param content
     */
    void delete(UCRSession session, UCRContent content) throws UniversalContentRepositoryException;

    /**
     * Moves the given repository content from one place to another in the hierarchy (repository checks location itself)
     * @param session
     * @param content
     * @return UCRContent
     */
    UCRContent move(UCRSession session, UCRContent content) throws UniversalContentRepositoryException;

    /**
     * Update metadata of an existing Universal Content Repository element
     * @param session
     * @param content
     * @return UCRContent
     */
    UCRContent update(UCRSession session, UCRContent content) throws UniversalContentRepositoryException;

    /**
     * Get the folder children according to the passed folder.  This call will return the next level of nodes in the hierarchy having
     * the passed folder as the parent node.  This may not be implemented for some repositories, and if so an exception may be thrown.
     * @param session
     * @param parent
     * @return children nodes of the folder
     */
    UCRContent[] getFolderChildren(UCRSession session, UCRFolder parent) throws UniversalContentRepositoryException;

    /**
     * Return the root node element.
     * @param session
     * @param parent
     * @return root node element
     */
    String getRoot(UCRSession session, UCRContent parent) throws UniversalContentRepositoryException;

    /**
     * Checkout a given document for editing, the latest version is checked out.
     * @param session
     * @param content
     * @param startTimeStamp When the process has started (may or may not correspond with an existing session per user)
     * @return UCRDocument
     */
    UCRDocument checkout(UCRSession session, UCRContent content, Calendar startTimeStamp) throws UniversalContentRepositoryException;

    /**
     * Checkin a given document after editing.
     * @param session
     * @param content
     * @param comment
     * @param startTimeStamp When the process has started (may or may not correspond with an existing session per user)
     * @return UCRDocument
     */
    UCRDocument checkin(UCRSession session, UCRContent content, String comment, byte[] data, Calendar startTimeStamp) throws UniversalContentRepositoryException;

    /**
     * Undo a given checkout on the document.
     * @param session
     * @param documentId
     * @return UCRDocument
     */
    UCRDocument undoCheckout(UCRSession session, String documentId) throws UniversalContentRepositoryException;

    /**
     * Get a list of versions available in a node document. It will be returned sorted descendently according to node last modification date.
     * @param session
     * @param documentId
     * @return UCRDocument array with all available versions for that document.
     */
    UCRDocument[] getVersionHistory(UCRSession session, String documentId) throws UniversalContentRepositoryException;
    
    /**
     * Get a list of audit information for the specified document.
     * @param session
     * @param documentId
     * @param max
     * @return UCRAuditHistory
     */
    UCRAuditHistory getAuditHistory(UCRSession session, String documentId, int max) throws UniversalContentRepositoryException;

    /**
     * Multi criteria repository contents search. The search is based on the parameters in UCRSearchCriteria.  This may not be
     * implemented for some repositories, and if so an exception may be thrown.
     * @param session
     * @param searchFolder
     * @param criteria
     * @return array of content nodes
     */
    UCRContent[] search(UCRSession session, UCRFolder searchFolder, UCRSearchCriteria criteria) throws UniversalContentRepositoryException;

    /**
     * @return {@code UCRSchema} implemented according to the repository.
     */
    UCRSchema getSchema() throws UniversalContentRepositoryException;

    /**
     * @param schema a custom UCRSchema
     */
    void setSchema(UCRSchema schema) throws UniversalContentRepositoryException;

    /**
     * @param session
     * @param reference
     */
    void addReference(UCRSession session, UCRReference reference) throws UniversalContentRepositoryException;

    /**
     * Gets the recent documents available on certain folder.
     * @param session
     * @param parent
     * @return UCRDocument array with recent nodes added before of for the specified folder.
     */
    UCRDocument[] getRecentDocuments(UCRSession session, UCRFolder parent) throws UniversalContentRepositoryException;

    /**
     * Adds the listed nodes to the recent documents of the given folder. getRecentDocuments reads
     * this set, and cleanRecentDocuments removes entries by age.
     */
    void addRecentDocuments(UCRSession session, UCRFolder parent, List<String> uriNode) throws UniversalContentRepositoryException;

    /**
     * Exports the document view as an xml file into the provided OutputStream.
     * @param session The user session.
     * @param id The root identifier of the XML.
     * @param out The OutputStream to which to export.
     * @param skipBinary Whether binary content is skipped.
     * @param noRecurse Whether child nodes are skipped.
     */
    void exportDocumentView(UCRSession session, String id, OutputStream out, boolean skipBinary, boolean noRecurse) throws UniversalContentRepositoryException;

    /*
     * Export the system view of the document for the specified node.
     * @param session The user session.
     * @param id The root identifier of the XML.
     * @param out The OutputStream to which to export.
     * @param skipBinary Whether binary content is skipped.
     * @param noRecurse Whether child nodes are skipped.
     */
    void exportSystemView(UCRSession session, String id, OutputStream out, boolean skipBinary, boolean noRecurse) throws UniversalContentRepositoryException;

    /*
     * Import the XML format to generate a new additional version for the specified node.
     * @param session The user session.
     * @param id The root identifier of the XML.
     * @param in The input stream with the XML document.
     * @param uuidBehavior Repository uuidBehavior flag.
     */
    void importXml(UCRSession session, String id, InputStream in, int uuidBehavior) throws UniversalContentRepositoryException;

    /*
     * Initializes the repository instance with the given session.
     * @param session The user session.
     */
    void init(UCRSession session) throws UniversalContentRepositoryException;

    /*
     * Sets the logger to use for the implementation.
     * @param logger The logger to use for the repository.
     */
    void setLogger(Log logger);

    /**
     * Indicates whether repository browsing is supported.
     * @return true if repository browsing is supported, else false.
     */
    boolean isBrowsingSupported();

    /*
     * Indicates whether references are supported in the repository.
     * @return true if references are supported, else false.
     */
    boolean isReferenceSupported();
    
    /*
     * Indicates whether move from one location to another is supported in the repository.
     * @return true if moving nodes is supported, else false.
     */
    boolean isMoveSupported();

    /**
     * Indicates whether the audit history is supported.
     * @return true if audit history is supported, else false.
     */
    boolean isAuditHistorySupported();

    /**
     * Indicates the document review is supported.
     * @return true if document review is supported.
     */
    boolean isDocumentReviewSupported();
    
    /**
     * Behaviour which indicates whether you can update a document being edited or not!
     * @return true if document being edited can be updated, or false if only can be checked out.
     */
    boolean canUpdateCheckouts();
    
    /**
     * Gets the home location in the repository.
     * @param session The user session.
     * @return The home location.
     */
    String getRepositoryRoot(UCRSession session) throws UniversalContentRepositoryException;

    /**
     * Get the search restrictions for this repository.
     * @return The search restrictions for this repository.
     */
    UCRSearchRestrictions getSearchRestrictions();

    /**
     * Get the security manager implementation.
     */
    UCRSecurityManager getSecurityManager();

    /**
     * Set the security manager implementation.
     */
    void setSecurityManager(UCRSecurityManager securityManager);
    
    /**
     * Checks if the folder path exist in the repository.
     * 
     * @param session The user session.
     * @param folder The folder.
     * @return true if the folder path exist, else false.
     */
    boolean doesPathExist(UCRSession session, UCRContent folder) throws UniversalContentRepositoryException;

    /**
     * This operation gets all versions from a document node.
     * @param session The user session.
     * @param nodeId 
     * @return a set of document versions.
     */
    List<UCRVersion> getVersions(UCRSession session, String nodeId) throws UniversalContentRepositoryException;

    /**
     * Cleans the recent documents for the specified folder.
     * 
     * @param session The user session.
     * @param folder The folder.
     * @param nrOfDaysAgo nr the days ago
     */
    void cleanRecentDocuments(UCRSession session, UCRFolder folder, int nrOfDaysAgo) throws UniversalContentRepositoryException;
}
