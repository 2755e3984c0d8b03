package com.pelsavia.ucr;

import com.pelsavia.ucr.dao.CRSecureDAO;

import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;

/**
 * An interface that all Universal Content Repository implementations must implement.
 */
public interface UniversalContentRepository {
  
  /**
   * Set the DAO for the content repository
   */
  public void setDAO(CRSecureDAO dao);

  /**
   * @return true if the content repository service has been initialized.
   */
  public boolean isInitialized();

  /**
   * Is this specific content repository fully loaded and available for
   * requesting all of its contents?<br>
   * This is a boolean value opposed to some sort of percentage, assuming
   * that this content repository will either have been fully loaded if
   * this method returns true, or has not yet loaded so we cannot get any
   * contents from it.
   * @return whether the content from the repository is all available.
   */
  public boolean isAvailable();

  /**
   * Free up any memory that was occupied when initializing.
   * 
   * @param session
   *          the session tied to this content repository.
   * @throws UniversalContentRepositoryException
   */
  public void destroy(UCRSession session) throws UniversalContentRepositoryException;

  // ///////////// Authentication ////////////////////
  /**
   * Log into the content repository, using the specified session.
   * 
   * @param session
   *          the session to tie.
   * @throws UniversalContentRepositoryException
   */
  public void login(UCRSession session) throws UniversalContentRepositoryException;

  /**
   * Log out of the content repository, and free up any memory.
   * 
   * @param session
   *          the session to close.
   * @throws UniversalContentRepositoryException
   */
  public void logout(UCRSession session) throws UniversalContentRepositoryException;
  
  // ///////////// Documents ///////////////////
  /**
   * Add a new document to the content repository.
   * 
   * @param session
   *          the session to use while calling method.
   * @param document
   *          the document to add.
   * @param size
   *          the size in bytes of the data that makes up the document
   * @param inputStream
   *          the data of the document.
   * @param now
   *          the timestamp of the operation.
   * @return The passed in document with added fields such as date created and
   *         date modified dates with the content id.
   * @throws UniversalContentRepositoryException
   */
  public UCRDocument addDocument(UCRSession session, UCRDocument document, long size, InputStream inputStream, Calendar now)
      throws UniversalContentRepositoryException;

  /**
   * @deprecated
   * 
   * @see #addDocument(UCRSession, UCRDocument, long, InputStream, Calendar)
   */
  @Deprecated
  public UCRDocument addDocument(UCRSession session, UCRDocument document, byte[] buffer, Calendar now) throws UniversalContentRepositoryException;
  
  /**
   * Processes the stream of bytes for the specified document by letting the caller define a 
   * {@link UCRStreamProcessor}, by which the caller can define a method to process the input stream.
   * 
   * @param session
   *    the session to use while calling method.
   * @param uuid
   *          (must be non {@code null})
   * @param version
   *          the version to download (may be {@code null})
   * @param auditType
   *          the audit type under which to record this action. If set to
   *          {@code null} no audits are recorded. 
   * @param processor
   *    the user defined callback that processes the input stream
   *  
   * @see #getData(UCRSession, String, String, UCRAuditType)
   * 
   * @throws UniversalContentRepositoryException
   */
  public void processStreamData(UCRSession session, String uuid, String version, UCRStreamProcessor processor, UCRAuditType auditType)
      throws UniversalContentRepositoryException;
  
  /**
   * @deprecated
   * 
   * @see #processStreamData(UCRSession, String, String, UCRStreamProcessor, UCRAuditType)
   */
  @Deprecated
  public byte[] getData(UCRSession session, final String uuid, String version, final UCRAuditType auditType)
      throws UniversalContentRepositoryException;

  /**
   * Returns the data of the specified document split into chunks.
   * 
   * @see #getData(UCRSession, String, String, UCRAuditType)
   * 
   * @param uuid
   *          (must be non {@code null})
   * @param version
   *          the version to download (may be {@code null})
   * @param auditType
   *          the audit type under which to record this action. If set to
   *          {@code null} no audits are recorded. 
   * @return
   * @throws UniversalContentRepositoryException
   */
   public List<byte[]> getDataInChunks(UCRSession session, String uuid, String version, UCRAuditType auditType)
      throws UniversalContentRepositoryException;

  // ///////////// Folders ///////////////////
  /**
   * Add a new folder to the content repository.
   * 
   * @return the passed in folder with an added content id.
   */
  public UCRFolder addFolder(UCRSession session, UCRFolder folder) throws UniversalContentRepositoryException;

  // ///////////// Both /////////////////////////
  /**
   * Return the details of a document or folder.
   * 
   * @return a UCRContent with the details of the specified document or folder.
   **/
  public UCRContent getDetails(UCRSession session, UCRContent content) throws UniversalContentRepositoryException;

  /**
   * Delete the single document or folder path.
   * 
   * @param session
   * @param content
   *          The id or path to the UCRContent to delete.
   */
  public void delete(UCRSession session, UCRContent content) throws UniversalContentRepositoryException ;

  /**
   * Makes a deep copy of the tree of folders and documents dropping them into
   * the destination folder.
   * 
   * @return the successes and failures of the copy.
   */
  public UCRCopyResult deepCopy(UCRSession session, UCRContent source, UCRContent destination) throws UniversalContentRepositoryException;

  /**
   * Move the single document or folder to the destination path.
   * 
   * @param session
   *          the session.
   * @param content
   *          The id or path to the UCRContent to move.
   * @return the moved content
   */
  public UCRContent move(UCRSession session, UCRContent content) throws UniversalContentRepositoryException;

  /**
   * Update the UCRAttributes on the UCRContent object.
   * 
   * @return the updated content.
   */
  public UCRContent update(UCRSession session, UCRContent content) throws UniversalContentRepositoryException;

  // ////////// Browsing //////////////////////////
  /**
   * @return the children of the specified folder.
   */
  public UCRContent[] getFolderChildren(UCRSession session, UCRFolder folder) throws UniversalContentRepositoryException;

  /**
   * Returns the root value for the specified content.
   * 
   * @deprecated
   * 
   * @param content
   *          the content whose root is returned.
   */
  @Deprecated
  public String getRoot(UCRSession session, UCRContent content) throws UniversalContentRepositoryException;

  // ////////// Versioning //////////////////////////
  /**
   * Checks out a document and returns the checked out version.
   * 
   * @param content
   *          This can either be a path or a content id depending on what is
   *          supported by the adapter.
   * @param now
   *          The timestamp related to the given transaction.
   * @return the UCRDocument representing the checked out item.
   */
  public UCRDocument checkout(UCRSession session, UCRContent content, Calendar now) throws UniversalContentRepositoryException;
  
  /**
   * Allows to check-in a file with an attached input stream
   * @param session
   * @param content
   * @param comment
   * @param size
   * @param inputStream
   * @param now
   * @return the UCRDocument representing the checked in item.
   * @throws UniversalContentRepositoryException 
   */
  public UCRDocument checkin(UCRSession session, UCRContent content, String comment, long size, InputStream inputStream, Calendar now)
      throws UniversalContentRepositoryException;

  /**
   * @deprecated
   * 
   * @see #checkin(UCRSession, UCRContent, String, long, InputStream, Calendar)
   */
  @Deprecated
  public UCRDocument checkin(UCRSession session, UCRContent content, String comment, byte[] data, Calendar now) throws UniversalContentRepositoryException;

  /**
   * This undoes a checkout.
   * 
   * @param documentId
   *          the id of the document that was checked out
   * @return the UCRDocument representing the document.
   */
  public UCRDocument undoCheckout(UCRSession session, final String documentId) throws UniversalContentRepositoryException;

  /**
   * Returns the version history of the specified document.
   */
  public UCRDocument[] getVersionHistory(UCRSession session, final String uuid) throws UniversalContentRepositoryException;

  /**
   * 
   * @param session
   * @param uuid
   *          the UUID of the document.
   * @return the versions of the document.
   */
  public List<UCRVersion> getVersions(UCRSession session, final String uuid) throws UniversalContentRepositoryException;

  /**
   * 
   * @param uuid
   *          the UUID of the document
   * @param maxRows
   *          the maximum number of rows to return
   * @return the audit history of the document.
   */
  public UCRAuditHistory getAuditHistory(UCRSession session, final String uuid, final int maxRows) throws UniversalContentRepositoryException;
  
  // /////////////Searching ////////////////////
  /**
   * Searches the repository for content matching the specified criteria.
   * 
   * @param session
   *          the session to use for calling this method.
   * @param folder
   *          specify the parent folder to start the search from.
   * @param criteria
   *          the criteria for the search.
   * @return the content found by the search.
   */
  public UCRContent[] search(UCRSession session, UCRFolder folder, UCRSearchCriteria criteria) throws UniversalContentRepositoryException;

  // ////////////Schemas///////////////////////
  /**
   * Returns the Schema of this repository.
   * 
   * @return the schema.
   */
  public UCRSchema getSchema() throws UniversalContentRepositoryException;

  /***
   * Sets the schema of this repository.
   * 
   * @param schema
   */
  public void setSchema(UCRSchema schema) throws UniversalContentRepositoryException;

  // ////////////Referencing ///////////////////////////////
  /**
   * Adds the specified reference.
   */
  public void addReference(UCRSession session, UCRReference reference) throws UniversalContentRepositoryException;
  
  /**
   * Set of all documents, whether files or folders, within the specified folder implementing recently modified 
   * functionalities.
   * 
   * @param session
   *    the session performing the operation.
   * @param folder
   *    is the folder whose contents will be analyzed for recently modified documents.
   * @return
   *    an array of recently modified documents from the folder.
   */
  public UCRDocument[] getRecentDocuments(UCRSession session, UCRFolder folder) throws UniversalContentRepositoryException;
  
  /**
   * Adds the set of documents within the specified folder to the set of recently-modified documents data.
   * 
   * @param session
   *    is the session creating the new documents.
   * @param folder
   *    is the folder containing the new documents.
   * @param uuids
   *    is the set of recently modified documents whose UUIDs will be added to the recent documents data for the specified folder.
   */
  public void addRecentDocuments(UCRSession session, UCRFolder folder, List<String> uuids) throws UniversalContentRepositoryException;    
  
  
  /**
   * Keeps the last count of recently modified documents  
   * removing others from the recently modified data.
   * 
   * @param session
   *          the session to use while calling method
   * @param folder
   *          The folder whose recently modified data is cleaned.
   * @param count
   *          keep count recently modified files
   */
  public void cleanRecentDocuments(UCRSession session, UCRFolder folder,int  count) throws UniversalContentRepositoryException;   

  // ////////////Initialization///////////////////////
  /**
   * Initializes the repository for the specified session.
   */
  public void init(UCRSession session) throws UniversalContentRepositoryException;
  
  /**
   * Set the logger for the repository. 
   * @param logger
   */
  public void setLogger(Logger logger);

  // //////////////////////CAPABILITIES ///////////////////////////
  /**
   * @return true if referencing {@link #addReference(UCRSession, UCRReference)} methods 
   * are supported by the inheriting Repository implementation, false otherwise.
   */
  public boolean isReferenceSupported();

  /**
   * @return true if folder navigation methods are supported {@link #getFolderChildren(UCRSession, UCRFolder)}
   *  and {@link #doesPathExist(UCRSession, UCRContent)} methods, false otherwise.
   */
  public boolean isBrowsingSupported();

  /**
   * @return true if move methods {@link #move(UCRSession, UCRContent)} and {@link #deepCopy(UCRSession, UCRContent, UCRContent)}
   *  are supported by this repository, false otherwise.
   */
  public boolean isMoveSupported();

  /**
   * @return true if the repository supports audit history, false otherwise.
   */
  public boolean isAuditHistorySupported();
  
  /**
   * @return true if checkouts can be updated in the specific repository.
   */
  public boolean canUpdateCheckouts();

  /**
   * @return the root folder of the target repository,
   * @throws UniversalContentRepositoryException is thrown if the connection to the repository cannot be established.
   */
  public String getRepositoryRoot(UCRSession session) throws UniversalContentRepositoryException;
  
  /**
   * @return the search restrictions specific to this repository.
   */
  public UCRSearchRestrictions getSearchRestrictions();
  
  /**
   * Sets the security manager to be used when interacting with the repositories. See {@link UCRSecurityManager} for
   * more details on how it works.
   */
  public void setSecurityManager(UCRSecurityManager securityManager);
  
  /**
   * Returns the security manager that is set to this instance of content repository.
   */
  public UCRSecurityManager getSecurityManager();
  
  /**
   * Returns whether the path of the specified content exists. This method requires the UCR capability
   * {@link #isBrowsingSupported()}.
   *     
   * @param session
   *    the session to use while calling method.
   * @param content
   *          the UCRContent containing the path to verify.
   * @return true if the path exists, otherwise false.
   * @throws UniversalContentRepositoryException is thrown if there is a problem verifying the path.
   */
  public boolean doesPathExist(UCRSession session, UCRContent content) throws UniversalContentRepositoryException;

  /**
   * Retrieves a map of PRIMAVERA properties and their values
   * associated with a document or a folder.
   * 
   * @param session
   *    the session to use while calling method.
   * @param content
   *          a file or folder for which to retrieve the property values.
   * @return the map of properties and their values.
   * @throws UniversalContentRepositoryException
   *    if there is a problem finding the properties. 
   *    
   * @deprecated
   */
  @Deprecated
  public Map<String, String> getPrimaveraPropertiesWithValues(final UCRSession session, final UCRContent content)
      throws UniversalContentRepositoryException;
  
  /**
   * @return
   *    whether this repository supports the content search functionalities.
   */
  public boolean isContentSearchSupported();
  
  
  /**
   * Sets a (supplied) executor service for uploading files.
   */
  public void setExecutorService(ExecutorService executor);
  

}
