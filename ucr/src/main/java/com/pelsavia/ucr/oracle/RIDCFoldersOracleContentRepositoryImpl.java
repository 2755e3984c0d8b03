package com.pelsavia.ucr.oracle;

import com.pelsavia.ucr.LastAccessTimeDecendingComparator;
import com.pelsavia.ucr.UCRAuditEntry;
import com.pelsavia.ucr.UCRAuditHistory;
import com.pelsavia.ucr.UCRAuditType;
import com.pelsavia.ucr.UCRByteArrayStreamProcessor;
import com.pelsavia.ucr.UCRContent;
import com.pelsavia.ucr.UCRContentAlreadyExistsException;
import com.pelsavia.ucr.UCRContentNotFoundException;
import com.pelsavia.ucr.UCRContentType;
import com.pelsavia.ucr.UCRCopyResult;
import com.pelsavia.ucr.UCRDocument;
import com.pelsavia.ucr.UCRFeatureNotSupportedException;
import com.pelsavia.ucr.UCRFolder;
import com.pelsavia.ucr.UCRLogger;
import com.pelsavia.ucr.UCRReference;
import com.pelsavia.ucr.UCRSchema;
import com.pelsavia.ucr.UCRSearchCriteria;
import com.pelsavia.ucr.UCRSearchRestrictions;
import com.pelsavia.ucr.UCRSecurityManager;
import com.pelsavia.ucr.UCRSecurityPolicy;
import com.pelsavia.ucr.UCRSession;
import com.pelsavia.ucr.UCRStreamProcessor;
import com.pelsavia.ucr.UCRUserDoesNotHaveAccessException;
import com.pelsavia.ucr.UCRUtil;
import com.pelsavia.ucr.UCRVersion;
import com.pelsavia.ucr.UniversalContentRepository;
import com.pelsavia.ucr.UniversalContentRepositoryException;
import com.pelsavia.ucr.dao.CRSecureDAO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcClientManager;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.TransferFile;
import oracle.stellent.ridc.protocol.ServiceException;
import oracle.stellent.ridc.protocol.ServiceResponse;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;

/**
 * The implementation of the UniversalContentRepository interface which uses
 * RIDC folder services to interact with the Oracle Content Management Repository.
 */
public class RIDCFoldersOracleContentRepositoryImpl extends RIDCConstants implements
    UniversalContentRepository
{

  private static final DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

  private IdcClient            idcClient;
  private final ThreadLocal<IdcContext> userContext = new ThreadLocal<IdcContext>();
  private IdcContext           adminContext;

  private UCRSchema             m_schema;
  private UCRSecurityManager       m_securityManager;

  private String m_securityGroup;
  private String m_securityAccount;
  private String m_documentType;
  private String             m_prefix;
  private String             m_adminUser;
  private boolean              m_isSingleUserMode;
  private static final int DEFAULT_SOCKET_TIME_OUT = 3600000;


  /**
   * Sets the data access object to use. Not used by this implementation.
   * 
   * @param repositoryDAO
   *          The data access object to use with the repository.
   */
  @Override
  public void setDAO(CRSecureDAO repositoryDAO)
  {
  }

  /**
   * Checks if the IdcClient has been initialized.
   * 
   * @return Returns whether or not the client has been initialized
   */
  @Override
  public boolean isInitialized()
  {
    try
    {
      return idcClient.isInitialized();
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Check if we are connected to the Content Repository.
   * 
   * @return True if the Content Repository is available, otherwise false.
   */
  @Override
  public boolean isAvailable()
  {
    if (!isInitialized())
    {
      return false;
    }

    try
    {
      DataBinder binder = idcClient.createBinder();
      binder.putLocal("IdcService", "PING_SERVER");
      ServiceResponse response = idcClient.sendRequest(adminContext, binder);
      DataBinder serverBinder = response.getResponseAsBinder();

      return (serverBinder != null);
    }
    catch (IdcClientException e)
    {
      return false;
    }
  }

  /**
   * Set the single instance of the UCRLogger.
   * 
   * @param log
   *          The logger to set up.
   */
  @Override
  public void setLogger(Logger log)
  {
    UCRLogger.setLog(log);
    UCRLogger.getLog().info("Logger has been configured.");
  }

  /**
   * Destroy method to cleanup before implementation is removed from memory.
   * 
   * @throws UniversalContentRepositoryException
   */
  @Override
  public void destroy(UCRSession session) throws UniversalContentRepositoryException
  {
    // Release the references to the IdcClient object and the user context
    userContext.remove();
    idcClient = null;
  }

  /**
   * Logs in to the UCR session.
   * 
   * @throws UniversalContentRepositoryException
   */
  @Override
  public void login(UCRSession session) throws UniversalContentRepositoryException
  {
  }

  /**
   * Logs out from the UCR session.
   * 
   * @throws UniversalContentRepositoryException
   */
  @Override
  public void logout(UCRSession session) throws UniversalContentRepositoryException
  {
  }

  /**
   * Unsupported method for this implementation.
   * 
   * @param uuid
   * @return
   * @throws UniversalContentRepositoryException
   */
  @Override
  public List<byte[]> getDataInChunks(UCRSession session, String uuid, String versionLabel, UCRAuditType action)
      throws UniversalContentRepositoryException
  {
    throw new UnsupportedOperationException("Method not supported by Implementation");
  }

  /**
   * Gets the schema to use for the UCR.
   * 
   * @return The schema to use.
   * @throws UniversalContentRepositoryException
   */
  @Override
  public UCRSchema getSchema() throws UniversalContentRepositoryException
  {
    return m_schema;
  }

  /**
   * Sets the schema to use for the UCR.
   * 
   * @param schema
   *          The schema to use.
   * @throws UniversalContentRepositoryException
   */
  @Override
  public void setSchema(UCRSchema schema) throws UniversalContentRepositoryException
  {
    m_schema = schema;
  }

  /**
   * Gets the UCR security manager to use.
   * 
   * @return The security manager to use.
   */
  @Override
  public UCRSecurityManager getSecurityManager()
  {
    return m_securityManager;
  }

  /**
   * Sets the UCR security manager to use.
   * 
   * @param securityManager
   *          The security manager to use.
   */
  @Override
  public void setSecurityManager(UCRSecurityManager securityManager)
  {
    m_securityManager = securityManager;
  }

  /**
   * Some implementations support references or shortcuts to documents in other
   * places within the repository. This method is for determining if the
   * implementation supports the reference capability.
   * 
   * @return True if the implementation supports shortcuts/references otherwise
   *         false.
   */
  @Override
  public boolean isReferenceSupported()
  {
    return true;
  }

  /**
   * Some implementations support moving items within a folder structure from
   * one folder to another.
   * 
   * @return True if the implementation supports moving objects otherwise false.
   */
  @Override
  public boolean isMoveSupported()
  {
    return true;
  }

  /**
   * Some implementations support the ability to browse to discover content. If
   * the implementation doesn't support browsing then it should create a simpler
   * user interface.
   * 
   * @return True if the implementation supports browsing capability otherwise
   *         false.
   */
  @Override
  public boolean isBrowsingSupported()
  {
    return true;
  }

  /**
   * Some implementations support the ability to discover and show audit logs.
   * If the implementation doesn't support audit history then it should not
   * allow viewing of history logs.
   * 
   * @return True if the implementation supports audit history otherwise false.
   */
  @Override
  public boolean isAuditHistorySupported()
  {
    return true;
  }

  /**
   * Some implementations support the ability to determine if a document is
   * checked out or not via API. Some don't and instead when a document's
   * checkout status is requested a quick check out and undo checkout is done.
   * This processing is not required if the implementation can determine if a
   * document is checked out or not.
   * 
   * @return True if the implementation supports determine if a document is
   *         checked out or not via API otherwise false.
   */
  @Override
  public boolean canUpdateCheckouts()
  {
    return true;
  }

  /**
   * This method determines if the input UCR content path already exists.
   * 
   * @param session
   *          The UCR session
   * @param ucrContent
   *          The UCRContent for which the path needs to be determined.
   * 
   * @return Boolean value.
   * 
   * @throws UniversalContentRepositoryException The UCR Exception.
   * 
   */
  @Override
  public boolean doesPathExist(UCRSession session, UCRContent ucrContent)
      throws UniversalContentRepositoryException
  {
    throw new UCRFeatureNotSupportedException();
  }


  /**
   * Returns a list of version information to the caller.
   * 
   * @param uuid
   *          The UUID of the document to get the version details for.
   * @return A list of version information.
   * @throws UniversalContentRepositoryException
   */
  @Override
  public List<UCRVersion> getVersions(UCRSession ucrSession, String uuid) throws UniversalContentRepositoryException
  {
    UCRDocument[] documents = getVersionHistory(ucrSession, uuid);
    List<UCRVersion> versions = new ArrayList<UCRVersion>(documents.length);
    for (UCRDocument d : documents)
    {
      UCRVersion v = new UCRVersion(d.getVersion(), d.getComment(), d.getLastModifiedDate(), d.getLastModifiedBy(),
          d.getLastModifiedByUserId());
      versions.add(v);
    }
    return versions;
  }

  /**
   * Adds a document to the repository from an InputStream.
   * 
   * @param document
   *          The information about the document to add.
   * @param length
   *          This is the byte length of the data within the inputstream.
   * @param stream
   *          The actual document bytes.
   * @param calendar
   *          Used for caching.
   * 
   * @return The document object.
   * @throws UniversalContentRepositoryException
   */

  @Override
  public UCRDocument addDocument(UCRSession session, UCRDocument document, long length, InputStream stream,
      Calendar calendar) throws UniversalContentRepositoryException
  {
    String checkTitle = UCRUtil.scrubTitle(document.getTitle());

    if (!notEmpty(checkTitle))
    {
      throw new UniversalContentRepositoryException("Failed Adding Document: title cannot be null");
    }

    try
    {
      if (!isInitialized())
      {
        return null;
      }
      String parentUuid = getParentUuid(session, document);
      if (alreadyDocExist(parentUuid, checkTitle))
        throw new UCRContentAlreadyExistsException("Failed Adding Document: " + checkTitle + " Already Exists");

      setUserToUserContext(session);
      DataBinder binder = idcClient.createBinder();
      String securityAccount = getSecurityAccount(document, false);

      binder.putLocal("xPrmAuthorId", session.getUserId());
      binder.putLocal("IdcService", "CHECKIN_NEW");
      StringBuilder uuid = new StringBuilder(m_prefix);
      uuid.append(String.valueOf(new DateTime().getMillis()));

      binder.putLocal("dReleaseState", "true");
      binder.putLocal("dDocTitle", checkTitle);
      binder.putLocal("dID", uuid.toString());
      binder.putLocal("dDocType", m_documentType);
      binder.putLocal("dSecurityGroup", m_securityGroup);
      binder.putLocal("fParentGUID", parentUuid);
      binder.putLocal("dDocAuthor", userContext.get().getUser());
      binder.putLocal("dDocAccount", securityAccount);
      binder.putLocal("doFileCopy", "true");
      binder.putLocal("isFinished", "false");
      binder.putLocal("dRevLabel", "1");

      binder.addFile("primaryFile", new TransferFile(stream, document.getFileName(), length));
      ServiceResponse response = idcClient.sendRequest(userContext.get(), binder);
      DataBinder serverBinder = response.getResponseAsBinder();

      return getDocumentInformation(serverBinder.getLocal("dID"), false, userContext.get());
    }
    catch (IdcClientException ce)
    {
      if (ce.getMessage().contains("already exists"))
      {
        throw new UCRContentAlreadyExistsException("Failed Adding Document: " + checkTitle + " Already Exists", ce);
      }
      if (ce.getMessage().contains("does not have sufficient privileges."))
      {
        throw new UCRUserDoesNotHaveAccessException("User Does Not Have Access: " + userContext.get().getUser());
      }
      UCRLogger.getLog().error("Failed Adding Document To Content Repository: {}", document.getTitle(), ce);
      throw new UniversalContentRepositoryException("Failed Adding Document To Content Repository", ce);
    }
  }

  /**
   * Adds a document to the repository from a byte array.
   * 
   * @param document
   *          The information about the document to add.
   * @param data
   *          The actual document bytes.
   * @param calendar
   *          Used for caching.
   * 
   * @return The document object.
   * @throws UniversalContentRepositoryException
   */
  @Override
  public UCRDocument addDocument(UCRSession session, UCRDocument document, byte[] data, Calendar calendar)
      throws UniversalContentRepositoryException
  {
    try (ByteArrayInputStream bais = new ByteArrayInputStream(data))
    {
      return addDocument(session, document, data.length, bais, calendar);
    }
    catch (IOException ioe)
    {
      throw new UniversalContentRepositoryException("Failed to open add stream", ioe);
    }
  }

  /**
   * Adds a folder item to the repository.
   * 
   * @param folder
   *          The folder entry to add.
   * @return The folder object that was added.
   * @throws UniversalContentRepositoryException
   */
  @Override
  public UCRFolder addFolder(UCRSession session, UCRFolder folder) throws UniversalContentRepositoryException
  {
    String checkTitle = UCRUtil.scrubTitle(folder.getTitle());
    try
    {
      if (!isInitialized())
      {
        return null;
      }
      setUserToUserContext(session);
      DataBinder binder = idcClient.createBinder();
      binder.putLocal("IdcService", "FLD_CREATE_FOLDER");
      binder.putLocal("fParentGUID", getParentUuid(session, folder));
      binder.putLocal("fFolderName", checkTitle);
      binder.putLocal("fDisplayName", checkTitle);
      binder.putLocal("fOwner", userContext.get().getUser());
      binder.putLocal("fCreator", userContext.get().getUser());
      binder.putLocal("fSecurityGroup", m_securityGroup);
      binder.putLocal("ConflictResolutionMethod", "FailDuplicates");
      String securityAccount = getSecurityAccount(folder, false);
      binder.putLocal("dDocAccount", securityAccount);

      ServiceResponse response = idcClient.sendRequest(userContext.get(), binder);
      DataBinder serverBinder = response.getResponseAsBinder();

      return getFolderInformation(serverBinder.getLocal("fFolderGUID"));
    }
    catch (IdcClientException ce)
    {
      UCRLogger.getLog().error("Failed Adding Folder To Content Repository: {}", folder.getTitle(), ce);
      if (ce.getMessage().contains("already exists"))
      {
        throw new UCRContentAlreadyExistsException("Failed Adding Folder: " + checkTitle + " Already Exists", ce);
      }
      if (ce.getMessage().contains("does not have sufficient privileges."))
      {
        throw new UCRUserDoesNotHaveAccessException("User Does Not Have Access: " + userContext.get().getUser());
      }
      throw new UniversalContentRepositoryException("Failed Adding Folder To Content Repository", ce);
    }
  }

  /**
   * Returns a list of the contents of the UCRFolder.
   * 
   * @param folder
   *          The UCRFolder to obtain the contents.
   * @return The folder's children.
   * @throws UniversalContentRepositoryException
   */
  @Override
  public UCRContent[] getFolderChildren(UCRSession session, UCRFolder folder) throws UniversalContentRepositoryException
  {
    try
    {
      if (!isInitialized())
      {
        return null;
      }

      int folderCount = 50;
      boolean stillloop = true;
      List<UCRContent> contents = new ArrayList<UCRContent>();
      setUserToUserContext(session);
      while (stillloop)
      {
        DataBinder binder = idcClient.createBinder();
        binder.putLocal("IdcService", "FLD_BROWSE");
        binder.putLocal("folderCount", Integer.toString(folderCount));
        String folderId = null;
        if (folder.getUuid() != null)
        {
          if("FLD_ROOT".equals(folder.getUuid())){
            folderId = getFolderIdFromPath(m_schema.getRoot());
          }
              else
                  folderId = folder.getUuid();
        }
        else
          folderId = addFolderPath(getRootFolderPath(folder), session);

        binder.putLocal("fFolderGUID", folderId);

        ServiceResponse response = idcClient.sendRequest(userContext.get(), binder);
        DataBinder serverBinder = response.getResponseAsBinder();

        boolean isAtRoot = serverBinder.getLocal(getOraclePropertyName("SecurityPolicy")) == null;
        int totalFolders = Integer.parseInt(serverBinder.getLocal("TotalChildFoldersCount"));
        DataResultSet childFolderInfoSet = serverBinder.getResultSet("ChildFolders");
        if (childFolderInfoSet != null)
        {
          List<DataObject> childFolders = childFolderInfoSet.getRows();
          if (childFolders.size() != totalFolders)
          {
            folderCount = totalFolders;
            childFolders.clear();
            continue;
          }
          else
            stillloop = false;

        }
        if (childFolderInfoSet != null)
        {
          for (DataObject childFolder : childFolderInfoSet.getRows())
          {
            UCRFolder folderInfo = null;

            folderInfo = getFolderInformation((String) childFolder.get("fFolderGUID"));
            if(!isUCRRootFolder(childFolder)){
              contents.add(folderInfo);
            }

          }
        }
        stillloop = false;
        DataResultSet childFileInfoSet = serverBinder.getResultSet("ChildFiles");
        if (childFileInfoSet != null)
        {
          for (DataObject childFile : childFileInfoSet.getRows())
          {
            UCRDocument document = getDocumentInformation((String) childFile.get("dID"), false, userContext.get());
            if (document == null)
              continue;
            document.setAtRootLevel(isAtRoot);
            if ((childFile.getInteger("fLinkRank") == 1) || ((String) childFile.get("fFileType")).equalsIgnoreCase("soft"))
            {
              document.setReference(true);
              document.setReferenceId((String) childFile.get("fFileGUID"));
            }
            contents.add(document);
          }
        }
      }
      return contents.toArray(new UCRContent[contents.size()]);
    }
    catch (IdcClientException ce)
    {
      UCRLogger.getLog().warn("Failed Getting Children For Folder: {}", folder.getTitle(), ce);
      return new UCRContent[0];
    }
  }

  /**
   * Deletes the specified content object from the repository.
   * 
   * @param content
   *          The content to delete
   * 
   * @throws UniversalContentRepositoryException
   */
  @Override
  public void delete(UCRSession session, UCRContent content) throws UniversalContentRepositoryException
  {
    try
    {
      if (!isInitialized())
      {
        return;
      }
      setUserToUserContext(session);
      DataBinder binder = idcClient.createBinder();
      if (content.getUCRContentType() == UCRContentType.Document)
      {
        DataBinder docInfoBinder = idcClient.createBinder();
        docInfoBinder.putLocal("IdcService", "DOC_INFO");
        docInfoBinder.putLocal("dID", content.getUuid());
        ServiceResponse response = idcClient.sendRequest(userContext.get(), docInfoBinder);
        DataBinder serverBinder = response.getResponseAsBinder();
        DataResultSet docInfoRS = serverBinder.getResultSet("DOC_INFO");
        String docId = (String) docInfoRS.getRows().get(0).get("dID");

        binder.putLocal("IdcService", "DELETE_DOC");
        binder.putLocal("dID", docId);

        idcClient.sendRequest(userContext.get(), binder);
      }
      else if (content.getUCRContentType() == UCRContentType.Folder)
      {
        binder.putLocal("IdcService", "FLD_DELETE");
        binder.putLocal("item1", "fFolderGUID:" + content.getUuid());
        ServiceResponse response = idcClient.sendRequest(userContext.get(), binder);
        response.getResponseAsBinder();
      }
      else if (content.getUCRContentType() == UCRContentType.Reference)
      {
        String fileId = ((UCRReference) content).getUuid();
        binder.putLocal("IdcService", "FLD_UNFILE");
        if (fileId != null)
          binder.putLocal("item1", "fFileGUID:" + fileId);
        else
          binder.putLocal("item1", "fFileGUID:" + getDocInfo(((UCRReference) content).getContentUuid(), "fFileGUID"));
        try
        {
          idcClient.sendRequest(adminContext, binder);
        }
        catch (IdcClientException ce)
        {
          UCRLogger.getLog().error("Unable to remove reference: {}", fileId, ce);
          throw new UniversalContentRepositoryException("Unable to remove reference: {}" + fileId, ce);
        }
      }
    }
    catch (IdcClientException ce)
    {
      UCRLogger.getLog().error("Failed Deleting Content: {}", content.getTitle(), ce);
      throw new UniversalContentRepositoryException("Failed deleting content", ce);
    }
  }

  /**
   * Gets the details of side content.
   * 
   * @param content
   *          The content to get details for.
   * @return The UCRContent object to get the details for.
   * @throws UniversalContentRepositoryException
   */
  @Override
  public UCRContent getDetails(UCRSession session, UCRContent content) throws UniversalContentRepositoryException
  {
    try
    {
      setUserToUserContext(session);
      if (content.getUCRContentType() == UCRContentType.Document)
      {

        UCRContent document = getDocumentInformation(content.getUuid(), false, userContext.get());
        if (document == null)
        {
          UCRLogger.getLog().error("Content Not Found: {}", content.getTitle());
          throw new UCRContentNotFoundException("Content Not Found: " + content.getTitle());
        }

        return document;
      }
      else if (content.getUCRContentType() == UCRContentType.Folder)
      {
        return getFolderInformation(content.getUuid());
      }
      else
      {
        throw new UniversalContentRepositoryException("Failed Getting Content Details: Invalid Content Type - " + content.getUCRContentType());
      }
    }
    catch (IdcClientException ce)
    {
      UCRLogger.getLog().error("Failed Getting Content Details: {}", content.getTitle(), ce);
      throw new UniversalContentRepositoryException("Failed Getting Content Details: " + content.getTitle(), ce);
    }
  }

  /**
   * Returns the document data.
   * 
   * @param session
   *          UCR session
   * @param uuid
   *          The UUID of the document to retrieve.
   * @param versionLabel
   *          The version of the document to retrieve.
   * @param processor
   *          The handler for processing the contents of the response
   * @param action
   *          The audit type associated with the action causing the data to be
   *          retrieved
   * @throws UniversalContentRepositoryException
   */
  @Override
  public void processStreamData(UCRSession session, String uuid, String versionLabel, UCRStreamProcessor processor,
      UCRAuditType action) throws UniversalContentRepositoryException
  {
    ServiceResponse response;
    DataBinder serverBinder;
    DataResultSet revHistoryRS = null;
    DataResultSet docInfoRS = null;
    try
    {
      if (!isInitialized())
      {
        throw new UniversalContentRepositoryException("Repository is not initialized");
      }
      String versionSpecificUuid = null;
      long fileSize = 0;
      setUserToUserContext(session);
      DataBinder revisionBinder = idcClient.createBinder();
      DataBinder getFileBinder = idcClient.createBinder();
      revisionBinder.putLocal("IdcService", "DOC_INFO");
      revisionBinder.putLocal("dID", uuid);
      response = idcClient.sendRequest(userContext.get(), revisionBinder);

      serverBinder = response.getResponseAsBinder();
      revHistoryRS = serverBinder.getResultSet("REVISION_HISTORY");

      // Use the requested version, otherwise the one with the biggest revision ID
      Integer latestRevision = Integer.MIN_VALUE;
      for (DataObject dobj : revHistoryRS.getRows())
      {
        if (!((String) dobj.get("dRevLabel")).equals(versionLabel))
        {

          Integer revisionId = dobj.getInteger("dRevisionID");
          if (revisionId.compareTo(latestRevision) > 0)
          {
            latestRevision = revisionId;
            versionSpecificUuid = (String) dobj.get("dID");
          }
        }
        else
        {
          versionSpecificUuid = (String) dobj.get("dID");
          break;
        }
      }
      if ((versionSpecificUuid != null && !versionSpecificUuid.equals(uuid)))
      {
        DataBinder docInfoBinder = idcClient.createBinder();
        docInfoBinder.putLocal("IdcService", "DOC_INFO");
        docInfoBinder.putLocal("dID", versionSpecificUuid);
        response = idcClient.sendRequest(userContext.get(), docInfoBinder);
        serverBinder = response.getResponseAsBinder();
      }

      docInfoRS = serverBinder.getResultSet("DOC_INFO");
      fileSize = Long.parseLong((String) docInfoRS.getRows().get(0).get("dFileSize"));

      getFileBinder.putLocal("IdcService", "GET_FILE");
      getFileBinder.putLocal("dID", versionSpecificUuid);
      response = idcClient.sendRequest(userContext.get(), getFileBinder);
      try (InputStream stream = response.getResponseStream())
      {
        processor.processStream(stream, fileSize);
      }
    }
    catch (IdcClientException ce)
    {
      UCRLogger.getLog().error("Failed Getting Content Data: {}", uuid, ce);
      throw new UniversalContentRepositoryException("Failed retrieving data", ce);
    }
    catch (IOException ioe)
    {
      UCRLogger.getLog().error("Failed Getting Content Data: {}", uuid, ioe);
      throw new UniversalContentRepositoryException("Failed retrieving data", ioe);
    }
  }

  /**
   * Returns the document data.
   * 
   * @param session
   *          UCR session
   * @param uuid
   *          The UUID of the document to retrieve.
   * @param versionLabel
   *          The version of the document to retrieve.
   * @param action
   *          The audit type associated with the action causing the data to be
   *          retrieved
   * @throws UniversalContentRepositoryException
   */
  @Override
  public byte[] getData(UCRSession session, String uuid, String versionLabel, UCRAuditType action)
      throws UniversalContentRepositoryException
  {
    UCRByteArrayStreamProcessor proc = new UCRByteArrayStreamProcessor();
    processStreamData(session, uuid, versionLabel, proc, action);
    return proc.getData();
  }

  /**
   * Update folder and document meta-data.
   * 
   * @param content
   *          The updated content.
   * @return The updated content object.
   * @throws UniversalContentRepositoryException
   */
  @Override
  public UCRContent update(UCRSession session, UCRContent content) throws UniversalContentRepositoryException
  {
    String checkTitle = UCRUtil.scrubTitle(content.getTitle());

    try
    {
      if (!isInitialized())
      {
        return null;
      }

      setUserToUserContext(session);
      DataBinder binder = idcClient.createBinder();
      DataBinder serverBinder = null;
      ServiceResponse response;
      String uuid = content.getUuid();

      if (content.getUCRContentType() == UCRContentType.Document)
      {
        UCRDocument document = (UCRDocument) content;
        try
        {
          binder.putLocal("IdcService", "DOC_INFO");
          binder.putLocal("dID", uuid);
          serverBinder = idcClient.sendRequest(userContext.get(), binder).getResponseAsBinder();
        }
        catch (ServiceException e)
        {

          if (serverBinder == null && m_securityManager != null)
          {
            boolean accessHandled = handleAccountAccess(content.getUuid());
            if(!accessHandled)
            {
              throw new UniversalContentRepositoryException("Document not found for id " + uuid);
            }
            //retry the call
            serverBinder = idcClient.sendRequest(userContext.get(), binder).getResponseAsBinder();
          }
          else
          {
            throw e;
          }
        }

        DataObject DocInfoObject = serverBinder.getResultSet("DOC_INFO").getRows().get(0);

        binder.putLocal("IdcService", "UPDATE_DOCINFO");
        binder.putLocal("dDocName", (String) DocInfoObject.get("dDocName"));
        binder.putLocal("dRevLabel", (String) DocInfoObject.get("dRevLabel"));
        binder.putLocal("dSecurityGroup", (String) DocInfoObject.get("dSecurityGroup"));
        binder.putLocal("dDocAccount", (String) DocInfoObject.get("dDocAccount"));
        binder.putLocal("dID", (String) DocInfoObject.get("dID"));

        String title = (checkTitle != null) ? checkTitle : serverBinder.getLocal("dDocTitle");
        binder.putLocal("dDocTitle", title);
        response = idcClient.sendRequest(userContext.get(), binder);
        serverBinder = response.getResponseAsBinder();

        String currentFileName = serverBinder.getLocal("fFileName");
        String newFileName = document.getFileName();

        if (newFileName != null && !newFileName.equals(currentFileName))
        {
          binder.putLocal("IdcService", "FLD_EDIT_FILE");
          binder.putLocal("fFileGUID", serverBinder.getLocal("fFileGUID"));
          binder.putLocal("fFileName", document.getFileName());
          response = idcClient.sendRequest(userContext.get(), binder);
          serverBinder = response.getResponseAsBinder();
        }

        return getDocumentInformation(uuid, false, userContext.get());
      }
      else
      {
        binder = idcClient.createBinder();
        binder.putLocal("IdcService", "FLD_EDIT_FOLDER");
        binder.putLocal("fFolderGUID", uuid);
        String title = checkTitle;
        if (title != null && title.length() > 0)
        {
          binder.putLocal("fFolderName", title);
          binder.putLocal("dDocTitle", title);
        }
        serverBinder = idcClient.sendRequest(userContext.get(), binder).getResponseAsBinder();
        UCRFolder ucrFolder = new UCRFolder();
        ucrFolder.setUuid(serverBinder.getLocal("fFolderGUID"));
        ucrFolder.setParentUuid(serverBinder.getLocal("fParentGUID"));
        ucrFolder.setTitle(serverBinder.getLocal("fFolderName"));
        return ucrFolder;
      }
    }
    catch (IdcClientException ce)
    {
      UCRLogger.getLog().error("Failed To Update Content: {}", checkTitle, ce);
      if (ce.getMessage().contains("already exists"))
      {
        throw new UCRContentAlreadyExistsException("Failed Updating Item: " + content + " Already Exists", ce);
      }
      else
      {
        throw new UniversalContentRepositoryException("Failed to update document " + content.getUuid(), ce);
      }
    }
  }

  /**
   * Checks out a document.
   * 
   * @param content
   *          The document to check out.
   * @param calendar
   *          Used for caching.
   * @return The document object.
   * @throws UniversalContentRepositoryException
   */
  @Override
  public UCRDocument checkout(UCRSession session, UCRContent content, Calendar calendar) throws UniversalContentRepositoryException
  {
    try
    {
      if (!isInitialized())
      {
        return null;
      }
      setUserToUserContext(session);
      DataBinder binder = idcClient.createBinder();
      String uuid = content.getUuid();

      binder.putLocal("IdcService", "DOC_INFO");
      binder.putLocal("dID", uuid);

      ServiceResponse response = idcClient.sendRequest(userContext.get(), binder);
      DataBinder serverBinder = response.getResponseAsBinder();
      binder.putLocal("IdcService", "DOC_INFO_BY_NAME");
      binder.putLocal("dDocName", serverBinder.getLocal("dDocName"));
      response = idcClient.sendRequest(userContext.get(), binder);
      serverBinder = response.getResponseAsBinder();
      String currentId = serverBinder.getLocal("dID");

      UCRDocument document = getDocumentInformation(currentId, false, userContext.get());
      if (document == null)
      {
        throw new UniversalContentRepositoryException("Document not found for id " + uuid);
      }

      if (document.isCheckedout())
      {
        throw new UniversalContentRepositoryException("Document " + uuid + " is already checked out");
      }

      binder.putLocal("IdcService", "CHECKOUT");
      binder.putLocal("dID", currentId);
      response = idcClient.sendRequest(userContext.get(), binder);
      serverBinder = response.getResponseAsBinder();
      content = this.update(session, content);

      return (UCRDocument) content;
    }
    catch (IdcClientException ce)
    {
      UCRLogger.getLog().error("Failed To Checkout Content: {}", content.getTitle(), ce);
      throw new UniversalContentRepositoryException("Failed to checkout document", ce);
    }
  }

  /**
   * Creates the calling thread's context used for RIDC calls with the user set
   * appropriately
   * 
   * @param session
   *          The session whose user is to be used
   */
  private void setUserToUserContext(UCRSession session)
  {
    userContext.set(new IdcContext(getSessionUser(session)));
  }

  /**
   * Cancels document checkout and releases any locks.
   * 
   * @param uuid
   *          The document UUID.
   * @return The document object.
   * @throws UniversalContentRepositoryException
   */
  @Override
  public UCRDocument undoCheckout(UCRSession session, String uuid) throws UniversalContentRepositoryException
  {
    try
    {
      setUserToUserContext(session);
      DataBinder binder = idcClient.createBinder();
      binder.putLocal("IdcService", "DOC_INFO");
      binder.putLocal("dID", uuid);

      ServiceResponse response = idcClient.sendRequest(userContext.get(), binder);
      DataBinder serverBinder = response.getResponseAsBinder();

      binder.putLocal("IdcService", "DOC_INFO_BY_NAME");
      binder.putLocal("dDocName", serverBinder.getLocal("dDocName"));

      response = idcClient.sendRequest(userContext.get(), binder);
      serverBinder = response.getResponseAsBinder();

      binder.putLocal("IdcService", "UNDO_CHECKOUT");
      binder.putLocal("dID", serverBinder.getLocal("dID"));
      response = idcClient.sendRequest(userContext.get(), binder);
      serverBinder = response.getResponseAsBinder();
      UCRDocument version = new UCRDocument();
      version.setUuid(serverBinder.getLocal("dID"));
      version.setVersion(serverBinder.getLocal("dRevLabel"));
      version.setCheckedout(serverBinder.getLocal("dIsCheckedOut").equals("1"));
      return version;
    }
    catch (IdcClientException ce)
    {
      UCRLogger.getLog().error("Failed To Undo Checkout: " + uuid, ce);
      throw new UniversalContentRepositoryException("Failed Undo Checkout", ce);
    }
  }

  /**
   * Get the Primavera related properties and their values for the specified
   * content.
   * 
   * @param session
   *          The UCRSession for which this state is relevant. If the
   *          implementation does not support sessions, the user ID is still
   *          passed in this object.
   * @param content
   *          The UCRContent whose state is being queried.
   * 
   * @return A map of Primavera related properties and their values (of the
   *         UCRContent whose state is being queried) from the repository.
   * 
   * @throws UniversalContentRepositoryException
   *           The UCR Exception.
   */
  @Override
  public Map<String, String> getPrimaveraPropertiesWithValues(UCRSession session, UCRContent content)
      throws UniversalContentRepositoryException
  {
    if (!isInitialized())
    {
      return new HashMap<String, String>();
    }

    setUserToUserContext(session);

    String uuid = content.getUuid();

    try
    {
      if (content instanceof UCRDocument)
      {
        DataBinder docInfoBinder = idcClient.createBinder();
        docInfoBinder.putLocal("IdcService", "DOC_INFO");
        docInfoBinder.putLocal("dID", uuid);

        ServiceResponse response = idcClient.sendRequest(userContext.get(), docInfoBinder);
        DataBinder serverBinder = response.getResponseAsBinder();

        DataObject dataObject = serverBinder.getResultSet("DOC_INFO").getRows().get(0);
        return getPrimaveraPropertiesWithValues(dataObject);
      }
      else if (content instanceof UCRFolder)
      {
        // a folder
        if (uuid.equals("FLD_ROOT"))
        {
          return null;
        }
        return getPrmPropertiesOfFolder(uuid);
      }
    }
    catch (IdcClientException e)
    {
      throw new UniversalContentRepositoryException("Document not found for id " + content.getUuid());
    }
    return null;
  }

  /**
   * Checks in a document.
   * 
   * @param content
   *          The document to check in.
   * @param comments
   *          comments associated with check-in.
   * @param length
   *          The byte length of the data within the stream.
   * @param stream
   *          The actual document bytes to check in.
   * @param calendar
   *          Used for caching.
   * @return The updated document object.
   * @throws UniversalContentRepositoryException
   */
  @Override
  public UCRDocument checkin(UCRSession session, UCRContent content, String comments, long length, InputStream stream,
      Calendar calendar) throws UniversalContentRepositoryException
  {
    try
    {
      if (!isInitialized())
      {
        return null;
      }
      setUserToUserContext(session);

      String uuid = content.getUuid();

      // Lets get details of the current version
      DataBinder docInfoBinder = null;
      DataBinder checkinBinder = null;
      DataBinder serverBinder;
      ServiceResponse response;

      try
      {
        // First lets get the currently checked out document id
        docInfoBinder = idcClient.createBinder();
        docInfoBinder.putLocal("IdcService", "DOC_INFO");
        docInfoBinder.putLocal("dID", uuid);
        response = idcClient.sendRequest(userContext.get(), docInfoBinder);
        serverBinder = response.getResponseAsBinder();
        docInfoBinder.putLocal("IdcService", "DOC_INFO_BY_NAME");
        docInfoBinder.putLocal("dDocName", serverBinder.getLocal("dDocName"));
        response = idcClient.sendRequest(userContext.get(), docInfoBinder);
        serverBinder = response.getResponseAsBinder();
      }
      catch (IdcClientException e)
      {
        throw new UniversalContentRepositoryException("Document not found for id " + content.getUuid());
      }

      DataObject dataObject = serverBinder.getResultSet("DOC_INFO").getRows().get(0);

      // Now lets check in the new version.
      checkinBinder = idcClient.createBinder();
      checkinBinder.putLocal("IdcService", "CHECKIN_UNIVERSAL");
      checkinBinder.putLocal("dID", serverBinder.getLocal("dID"));
      checkinBinder.putLocal("dDocName", serverBinder.getLocal("dDocName"));
      checkinBinder.putLocal("dReleaseState", (String) dataObject.get("dReleaseState"));
      checkinBinder.putLocal("dDocTitle", serverBinder.getLocal("dDocTitle"));
      checkinBinder.putLocal("dSecurityGroup", m_securityGroup);
      checkinBinder.putLocal("dDocType", m_documentType);
      checkinBinder.putLocal("dDocAuthor", userContext.get().getUser());
      checkinBinder.putLocal("xComments", comments);
      checkinBinder.putLocal("dDocAccount", (String) dataObject.get("dDocAccount"));
      int nextVersion = Integer.parseInt((String) dataObject.get("dRevLabel")) + 1;
      checkinBinder.putLocal("dRevLabel", String.valueOf(nextVersion));

      Map<String, String> customProperties = getPrimaveraPropertiesWithValues(dataObject);

      for (Map.Entry<String, String> property : customProperties.entrySet())
      {
        String propValue = property.getValue();
        if (propValue != null)
        {
          checkinBinder.putLocal(getOraclePropertyName(property.getKey()), propValue);
        }
      }

      checkinBinder.addFile("primaryFile", new TransferFile(stream, (String) dataObject.get("dOriginalName"), length));
      response = idcClient.sendRequest(userContext.get(), checkinBinder);
      serverBinder = response.getResponseAsBinder();

      UCRDocument checkinDocument = new UCRDocument();
      checkinDocument.setUuid(serverBinder.getLocal("dID"));
      checkinDocument.setParentUuid(serverBinder.getLocal("xCollectionID"));
      checkinDocument.setTitle(serverBinder.getLocal("dDocTitle"));
      checkinDocument.setVersion(serverBinder.getLocal("dRevLabel"));
      checkinDocument.setCheckedout(serverBinder.getLocal("dIsCheckedOut").equals("1"));
      checkinDocument.setFileSize(length);
      checkinDocument.setAuthor(serverBinder.getLocal("dDocAuthor"));

      return checkinDocument;
    }
    catch (IdcClientException ce)
    {
      UCRLogger.getLog().error("Failed To Checkin Content: {}", content.getTitle(), ce);
      throw new UniversalContentRepositoryException("Failed to checkin document", ce);
    }
  }

  /**
   * Checks in a document.
   * 
   * @param content
   *          The document to check in.
   * @param comments
   *          comments associated with check-in.
   * @param data
   *          The actual document bytes to check in.
   * @param calendar
   *          Used for caching.
   * @return The updated document object.
   * @throws UniversalContentRepositoryException
   */
  @Override
  public UCRDocument checkin(UCRSession session, UCRContent content, String comments, byte[] data, Calendar calendar)
      throws UniversalContentRepositoryException
  {
    try (ByteArrayInputStream bais = new ByteArrayInputStream(data))
    {
      return checkin(session, content, comments, data.length, bais, calendar);
    }
    catch (IOException ioe)
    {
      throw new UniversalContentRepositoryException("Failed to open check-in stream", ioe);
    }
  }

  /**
   * Moves a document or folder from one location in the folder hierarchy to
   * another.
   * 
   * @param content
   *          The content to move.
   * @return The moved content object.
   * @throws UniversalContentRepositoryException
   */
  @Override
  public UCRContent move(UCRSession session, UCRContent content) throws UniversalContentRepositoryException
  {
    String contentName = content.getTitle();
    try
    {
      setUserToUserContext(session);
      DataBinder binder = idcClient.createBinder();
      binder.putLocal("IdcService", "FLD_MOVE");
      binder.putLocal("destination", "fFolderGUID:" + getParentUuid(session, content));

      if (content.getUCRContentType() == UCRContentType.Document)
      {
        binder.putLocal("item1", "fFileGUID:" + getDocInfo(content.getUuid(), "fFileGUID"));
      }
      else
      {
        binder.putLocal("item1", "fFolderGUID:" + content.getUuid());
      }
      idcClient.sendRequest(userContext.get(), binder).getResponseAsBinder();
      return getDetails(session, content);
    }
    catch (IdcClientException ce)
    {
      UCRLogger.getLog().error("Failed To Move Content: {}", content.getTitle(), ce);
      if (ce.getMessage().contains("Unable to move items"))
      {
        throw new UCRContentAlreadyExistsException("Failed Moving Item: " + contentName + " Already Exists", ce);
      }
      throw new UniversalContentRepositoryException("Failed to move content", ce);
    }
  }

  private String getParentUuid(UCRSession session, UCRContent content) throws IdcClientException,
      UniversalContentRepositoryException
  {
    String parentFolderID = content.getParentUuid();
    if (parentFolderID == null || parentFolderID.equals("FLD_ROOT"))
    {
      parentFolderID = getRoot(session, content);
    }
    return parentFolderID;
  }

  private String getDocInfo(String uuid, String param)
  {
    String info = "";
    try
    {
      DataBinder binder = idcClient.createBinder();
      binder.putLocal("IdcService", "DOC_INFO");
      binder.putLocal("dID", uuid);

      ServiceResponse response = idcClient.sendRequest(userContext.get(), binder);
      DataBinder serverBinder = response.getResponseAsBinder();

      DataObject docInfo = (DataObject) serverBinder.getResultSet("DOC_INFO").getRows().get(0);
      DataObject fileInfo = (DataObject) serverBinder.getResultSet("FileInfo").getRows().get(0);
      info = notEmpty((String) docInfo.get(param)) ? (String) docInfo.get(param) : (String) fileInfo.get(param);
    }
    catch (Exception ce)
    {
      UCRLogger.getLog().error("Failed To Get information of document: " + uuid, ce);
    }
    return info;
  }

  private static boolean notEmpty(String s)
  {
    return s != null && !s.isEmpty();
  }

  /**
   * Returns an array of version information to the caller.
   * 
   * @param uuid
   *          The UUID of the document to get the version details for.
   * @return An array of version information.
   * @throws UniversalContentRepositoryException
   */
  @Override
  public UCRDocument[] getVersionHistory(UCRSession session, String uuid) throws UniversalContentRepositoryException
  {
    try
    {
      setUserToUserContext(session);
      DataBinder binder = idcClient.createBinder();
      binder.putLocal("IdcService", "DOC_INFO_SIMPLE");
      binder.putLocal("dID", uuid);
      ServiceResponse response = idcClient.sendRequest(userContext.get(), binder);
      DataBinder serverBinder = response.getResponseAsBinder();

      DataResultSet drs = serverBinder.getResultSet("DocRevisions");
      UCRDocument[] versions = new UCRDocument[drs.getRows().size()];
      int index = 0;
      for (DataObject dobj : drs.getRows())
      {
        versions[index] = getDocumentInformation((String) dobj.get("dID"), false, userContext.get());
        versions[index++].setUuid((String) dobj.get("dID"));
      }
      return versions;
    }
    catch (IdcClientException ce)
    {
      UCRLogger.getLog().error("Failed To Get Content History: {}", uuid, ce);
      throw new UniversalContentRepositoryException("Failed retrieving versions", ce);
    }
  }

  /**
   * Adds a reference to the object to the specified folder.
   * 
   * @param reference
   *          The reference to add.
   * @throws UniversalContentRepositoryException
   */
  @Override
  public void addReference(UCRSession session, UCRReference reference) throws UniversalContentRepositoryException
  {
    try
    {
      setUserToUserContext(session);
      UCRFolder parentFolder = getParentFolder(reference);
      String parentFolderId = parentFolder.getUuid();

      DataBinder docInfoBinder = idcClient.createBinder();

      docInfoBinder.putLocal("IdcService", "DOC_INFO");
      docInfoBinder.putLocal("dID", reference.getContentUuid());

      ServiceResponse response = idcClient.sendRequest(userContext.get(), docInfoBinder);
      DataBinder serverBinder = response.getResponseAsBinder();

      DataObject dataObject = serverBinder.getResultSet("DOC_INFO").getRows().get(0);
      DataObject fileInfo = serverBinder.getResultSet("FileInfo").getRows().get(0);

      DataBinder binder = idcClient.createBinder();

      binder.putLocal("IdcService", "FLD_CREATE_FILE");
      binder.putLocal("fParentGUID", parentFolderId);
      binder.putLocal("fFileType", "soft");
      binder.putLocal("dID", (String) dataObject.get("dID"));
      binder.putLocal("fFileName", (String) fileInfo.get("fFileName"));
      binder.putLocal("dDocName", (String) dataObject.get("dDocName"));

      try
      {
        idcClient.sendRequest(userContext.get(), binder);
      }
      catch (IdcClientException ce)
      {
        if (m_securityManager != null)
        {
          String account = getSecurityAccount(parentFolder, false);
          if(doesUserHaveAccess(userContext.get().getUser(), account))
            throw ce;
          else
          {
            grantUserAccess(userContext.get().getUser(), account);
            //and try again
            idcClient.sendRequest(userContext.get(), binder);
          }
        }
        else
          throw ce;
      }
    }

    catch (IdcClientException ce)
    {
      UCRLogger.getLog().error("Unable to create reference to document: {}", reference.getContentUuid(), ce);
      throw new UniversalContentRepositoryException("Unable to create reference to document: " + reference.getContentUuid(), ce);
    }
  }

  /**
   * Get recent documents of a folder
   * 
   * @param folder
   *          UCRFolder for which the recent document search is to be made.
   * @throws UniversalContentRepositoryException
   */
  @Override
  public UCRDocument[] getRecentDocuments(UCRSession session, UCRFolder folder) throws UniversalContentRepositoryException
  {
    List<UCRDocument> documents = new ArrayList<UCRDocument>();
    try
    {
      UCRContent[] contents = getFolderChildren(session, folder);
      Arrays.sort(contents, new LastAccessTimeDecendingComparator());
      for (UCRContent content : contents)
        if (content instanceof UCRDocument)
          documents.add((UCRDocument) content);
    }
    catch (UniversalContentRepositoryException e)
    {
    }
    return documents.toArray(new UCRDocument[documents.size()]);
  }

  /**
   * Adds recent documents to the UCR folder
   * 
   * @param folder
   *          The UCRFolder to add recent documents to
   * @param uuids
   *          The UUID's of the UCRDocument's to add
   * @throws UniversalContentRepositoryException
   */
  @Override
  public void addRecentDocuments(UCRSession session, UCRFolder folder, List<String> uuids) throws UniversalContentRepositoryException
  {

    DataBinder fileLinkBinder = null;
    String parentFolderId = null;
    String account = null;
    try
    {
      setUserToUserContext(session);
      parentFolderId = folder.getParentUuid();
      if (parentFolderId == null)
      {
        parentFolderId = addFolderPath(getRootFolderPath(folder), session);
      }

      for (String uuid : uuids)
      {
        try
        {
          fileLinkBinder = null;
          DataBinder docInfoBinder = idcClient.createBinder();
          docInfoBinder.putLocal("IdcService", "DOC_INFO");
          docInfoBinder.putLocal("dID", uuid);

          ServiceResponse response = idcClient.sendRequest(userContext.get(), docInfoBinder);

          DataBinder serverBinder = response.getResponseAsBinder();

          DataObject fileInfo = serverBinder.getResultSet("FileInfo").getRows().get(0);
          DataObject docInfo = serverBinder.getResultSet("DOC_INFO").getRows().get(0);

          if (alreadyLinkExist((String) docInfo.get("dDocName")))
          {
            continue;
          }

          fileLinkBinder = idcClient.createBinder();
          fileLinkBinder.putLocal("IdcService", "FLD_CREATE_FILE");
          fileLinkBinder.putLocal("fParentGUID", parentFolderId);
          fileLinkBinder.putLocal("fFileType", "soft");
          fileLinkBinder.putLocal("dID", (String) docInfo.get("dID"));
          fileLinkBinder.putLocal("fFileName", (String) fileInfo.get("fFileName"));
          fileLinkBinder.putLocal("dDocName", (String) docInfo.get("dDocName"));
          idcClient.sendRequest(userContext.get(), fileLinkBinder).getResponseAsBinder();
        }
        catch (IdcClientException ce)
        {
          if (m_securityManager != null)
          {
            account = getSecurityAccount(folder, false);
            if (fileLinkBinder != null && !doesUserHaveAccess(userContext.get().getUser(), account))
            {
              grantUserAccess(userContext.get().getUser(), account);
              idcClient.sendRequest(userContext.get(), fileLinkBinder).getResponseAsBinder();
            }
            else
            {
              throw ce;
            }
          }
          else
            throw ce;
        }
      }
    }
    catch (Exception e)
    {
      UCRLogger.getLog().error("Failed To Add Recent Document", e);
      throw new UniversalContentRepositoryException(e.getMessage());
    }
  }

  private boolean alreadyDocExist(String parentUuid, String checkTitle)
  {
    boolean docExist = false;
    DataBinder binder = idcClient.createBinder();
    try
    {
      binder.putLocal("IdcService", "FLD_BROWSE");
      binder.putLocal("fFolderGUID", parentUuid);
      ServiceResponse response = idcClient.sendRequest(adminContext, binder);
      DataBinder serverBinder;
      serverBinder = response.getResponseAsBinder();
      DataResultSet childFileInfoSet = serverBinder.getResultSet("ChildFiles");

      if (childFileInfoSet != null)
      {
        for (DataObject childFile : childFileInfoSet.getRows())
        {
          docExist = ((String) childFile.get("dDocTitle")).equalsIgnoreCase(checkTitle);
          if (docExist)
            return true;

        }
      }
    }
    catch (IdcClientException e)
    {
      if (e.getMessage().contains("does not exist"))
        docExist = false;
    }
    return docExist;
  }

  private boolean alreadyLinkExist(String docName) throws IdcClientException
  {
    DataBinder binder = idcClient.createBinder();
    binder.putLocal("IdcService", "FLD_LOAD_SOFT_LINKS_FOR_DOCUMENT");
    binder.putLocal("dDocName", docName);
    ServiceResponse response = idcClient.sendRequest(userContext.get(), binder);
      DataBinder  serverBinder = response.getResponseAsBinder();

    DataResultSet resultSet = serverBinder.getResultSet("SoftLinks");
    return (resultSet != null && !resultSet.getRows().isEmpty());
  }

  /**
   * Initializes the connection to the Oracle Content Manager. It reads the
   * host and port along with the security group, security account, document
   * type, prefix, admin user and single user mode properties.
   * 
   * @param ucrSession
   *          The properties to be used for initialization
   * @throws UniversalContentRepositoryException
   */
  @Override
  public void init(UCRSession ucrSession) throws UniversalContentRepositoryException
  {
    try
    {
      String host = (String) ucrSession.getProperty("host");
      String port = (String) ucrSession.getProperty("port");
      if (host == null)
        throw new UniversalContentRepositoryException("UCRSession is missing required property : host");
      if (port == null)
        throw new UniversalContentRepositoryException("UCRSession is missing required property : port");

      m_securityGroup = (String) ucrSession.getProperty("SecurityGroup");
      m_securityAccount = (String) ucrSession.getProperty("SecurityAccount");
      m_documentType = (String) ucrSession.getProperty("DocumentType");
      m_prefix = (String) ucrSession.getProperty("Prefix");
      m_adminUser = (String) ucrSession.getProperty("adminUser");
      m_isSingleUserMode = Boolean.parseBoolean((String) ucrSession.getProperty("isSingleUserMode"));

      if (idcClient == null)
      {
        String idcConnectionUrl = "idc://" + host + ":" + port;

        idcClient = new IdcClientManager().createClient(idcConnectionUrl);
        idcClient.initialize();
        idcClient.getConfig().setSocketTimeout(getSocketTimeout(ucrSession));
        idcClient.getConfig().setConnectionSize(20);
      }
      adminContext = new IdcContext(m_adminUser);
    }
    catch (Exception e)
    {
      UCRLogger.getLog().error("Failed To Initialize Content Repository", e);
      throw new UniversalContentRepositoryException(e.getMessage());
    }
  }

  /**
   * Finds an Oracle Content Manager folder id for the top level application
   * folder.
   * 
   * @param content
   *          The UCRContent for which the root folder needs to be determined.
   * @return The UUID of the top level,the application folder.
   * @throws UniversalContentRepositoryException
   */
  @Override
  public String getRoot(UCRSession session, UCRContent content) throws UniversalContentRepositoryException
  {
    try
    {
      if (!isInitialized())
      {
        return null;
      }
      String folderId = null;
      String folderPath = getFolderPath(content);
      setUserToUserContext(session);
      DataBinder binder = idcClient.createBinder();
      ServiceResponse response = null;
      DataBinder serverBinder = null;
      binder.putLocal("IdcService", "FLD_BROWSE");
      binder.putLocal("path", folderPath);
      try
      {
        response = idcClient.sendRequest(userContext.get(), binder);
        serverBinder = response.getResponseAsBinder();
        DataObject dataObject = serverBinder.getResultSet("FolderInfo").getRows().get(0);
        folderId = (String) dataObject.get("fFolderGUID");
      }
      catch (IdcClientException ce)
      {
        // Add check to determine if path existed or folder didn't exist
        boolean validException = true;
        // Path doesn't exist
        if (ce.getMessage().contains("does not exist")
            || ce.getMessage().contains("Unable to execute service method 'calculateCurrentLocationInformation'"))
          validException = false;
        else if (ce.getMessage().contains("does not have sufficient privileges"))
          throw new UCRUserDoesNotHaveAccessException("User does not sufficient privileges", ce);
        else
        {
          String account = getSecurityAccount(content, false);
          //If the security account exists, grant the user access to it
          boolean accountExist = doesSecurityAccountExist(account);

          if (accountExist)
          {

            boolean userHasAccess = doesUserHaveAccess(userContext.get().getUser(), account);
            if (!userHasAccess)
            {
              //grant user access
              grantUserAccess(userContext.get().getUser(), account);
              //and do the the request again
              response = idcClient.sendRequest(userContext.get(), binder);
              serverBinder = response.getResponseAsBinder();
              folderId = serverBinder.getLocal("fFolderGUID");
              validException = false;
            }
          }
        }
        if (validException)
          throw ce;
      }

      if (folderId == null)
      {
        folderId = addFolderPath(getRootFolderPath(content), session);
        String account = getSecurityAccount(content, false);
        if (!account.isEmpty())
        {
          grantUserAccess(userContext.get().getUser(), account);

        }
      }
      return folderId;
    }
    catch (IdcClientException ce)
    {
      throw new UniversalContentRepositoryException("Failed Getting Content Root", ce);
    }
  }

  private String getFolderIdFromPath(String path)
  {
    String folderId = null;
    DataBinder binder;
    try
    {
      binder = idcClient.createBinder();
      binder.putLocal("IdcService", "FLD_INFO");
      binder.putLocal("path", path);
      ServiceResponse response = idcClient.sendRequest(adminContext, binder);

      DataBinder serverBinder = response.getResponseAsBinder();
      DataResultSet resultSet = serverBinder.getResultSet("FolderInfo");

      DataObject dataObject = null;

      if (resultSet.getRows().size() != 0)
      {
        dataObject = resultSet.getRows().get(resultSet.getRows().size() - 1);

      }
      else
      {
        dataObject = serverBinder.getLocalData();
      }
      folderId = (String) dataObject.get("fFolderGUID");
    }
    catch (IdcClientException e)
    {
      UCRLogger.getLog().debug("Failed to display virtual folder information. Unable to open folder {}", path, e);
    }

    return folderId;
  }

  /**
   * Returns an audit history for the document with the given UUID
   * 
   * @param session
   *          The UCRSession object from checking in
   * @param uuid
   *          The UUID of the document to get the audit history for.
   * @param limit
   *          The number of records to return.
   * @return The document's audit history.
   * @throws UniversalContentRepositoryException
   */
  @Override
  public UCRAuditHistory getAuditHistory(UCRSession session, String uuid, int limit)
      throws UniversalContentRepositoryException
  {
    UCRAuditHistory history = new UCRAuditHistory();
    try
    {
      DataBinder binder = idcClient.createBinder();
      setUserToUserContext(session);
      binder.putLocal("IdcService", "DOC_INFO");
      binder.putLocal("dID", uuid);

      ServiceResponse response = idcClient.sendRequest(userContext.get(), binder);
      DataBinder serverBinder = response.getResponseAsBinder();

      DataResultSet drs = serverBinder.getResultSet("REVISION_HISTORY");
      int count = 0;
      for (DataObject dobj : drs.getRows())
      {
        if (limit > 0 && count >= limit)
          break;
        String revLabel = (String) dobj.get("dRevLabel");
        String versionSpecificUuid = (String) dobj.get("dID");
        binder = idcClient.createBinder();
        String whereClause = "dID='" + versionSpecificUuid + "'";
        String orderClause = "ORDER BY dActionDate DESC, dActionMillis DESC";
        binder.putLocal("IdcService", "GET_DATARESULTSET");
        binder.putLocal("dataSource", "DocHistory");
        binder.putLocal("whereClause", whereClause);
        binder.putLocal("orderClause", orderClause);
        binder.putLocal("resultName", "DocHistory");
        response = idcClient.sendRequest(adminContext, binder);

        serverBinder = response.getResponseAsBinder();
        DataResultSet resultSet = serverBinder.getResultSet("DocHistory");
        for (DataObject event : resultSet.getRows())
        {
          if (limit > 0 && count++ >= limit)
            break;
          UCRAuditEntry entry = new UCRAuditEntry();
          entry.setUCRAuditType(null);
          entry.setAuditTime(new DateTime(event.getDate("dActionDate")));
          entry.setAuditUserName((String) event.get("dUser"));
          entry.setAuditTypeFormatted((String) event.get("dAction"));
          entry.setVersionName(revLabel);
          history.addEntry(entry);
        }
      }
    }
    catch (IdcClientException ce)
    {
      throw new UniversalContentRepositoryException("Failed To Get Content Audit History: " + uuid, ce);
    }
    return history;
  }

  /**
   * Searches for objects that match the specified criteria.
   * 
   * @param folder
   *          The folder to search within.
   * @param criterion
   *          The search criteria to use for the search.
   * @return The search results.
   * @throws UniversalContentRepositoryException
   */
  @Override
  public UCRContent[] search(UCRSession session, UCRFolder folder, UCRSearchCriteria criterion)
      throws UniversalContentRepositoryException
  {
    try
    {
      String folderId = getParentFolderID(folder);
      if (folder != null && folderId == null)
        throw new UniversalContentRepositoryException("Failed to search");
      String queryText = buildQueryText(criterion, folderId, session);
      setUserToUserContext(session);
      DataBinder binder = idcClient.createBinder();
      binder.putLocal("IdcService", "GET_SEARCH_RESULTS");
      binder.putLocal("QueryText", queryText);
      binder.putLocal("ClientControlled", "Primavera");
      if (criterion.getMaxItems() > 0)
         binder.putLocal("ResultCount", String.valueOf(criterion.getMaxItems()));
      ServiceResponse response = idcClient.sendRequest(userContext.get(), binder);

      DataBinder serverBinder = response.getResponseAsBinder();
      DataResultSet resultSet = serverBinder.getResultSet("SearchResults");

      List<UCRContent> documents = new ArrayList<UCRContent>(0);

      for (DataObject dataObject : resultSet.getRows())
      {
        String uuid = (String) dataObject.get("dID");
        UCRDocument document = getDocumentInformation(uuid, false, userContext.get());
        documents.add(document);
      }
      return documents.toArray(new UCRDocument[documents.size()]);
    }
    catch (IdcClientException ce)
    {
      throw new UniversalContentRepositoryException("Failed to search", ce);
    }
  }

  /**
   * Gets the repository root folder.
   * 
   * @return UUID of the repository root folder.
   * @throws UniversalContentRepositoryException
   */
  @Override
  public String getRepositoryRoot(UCRSession session) throws UniversalContentRepositoryException
  {
    try
    {
      if (!isInitialized())
      {
        return null;
      }
      setUserToUserContext(session);
      DataBinder binder = idcClient.createBinder();
      binder.putLocal("IdcService", "FLD_BROWSE");
      binder.putLocal("path", "/");
      ServiceResponse response = idcClient.sendRequest(userContext.get(), binder);
      DataBinder serverBinder = response.getResponseAsBinder();
      DataResultSet resultSet = serverBinder.getResultSet("FolderInfo");
      if (resultSet == null || resultSet.getRows() == null)
      {
        return "";
      }
      else
      {
        DataObject result = resultSet.getRows().get(0);
        return (String) result.get("fFolderGUID");
      }
    }
    catch (IdcClientException ce)
    {
      throw new UniversalContentRepositoryException("Failed to Get Repository Root", ce);
    }
  }

  /**
   * Gets the available search restrictions in the search dialog box.
   * 
   * @return The search restrictions for the repository.
   */
  @Override
  public UCRSearchRestrictions getSearchRestrictions()
  {
    UCRSearchRestrictions restrictions = new UCRSearchRestrictions();
    restrictions.setCanSearchLastModifiedBy(false);
    restrictions.setCanSearchCurrentVersionOnly(false);
    restrictions.setCanSearchReferences(false);
    return restrictions;
  }

  private String buildQueryText(UCRSearchCriteria criterion, String folderID, UCRSession session)
      throws IdcClientException
  {
    StringBuilder queryText = new StringBuilder(50);
    String title = UCRUtil.scrubTitle(criterion.getTitle());
    if (title != null && title.length() > 0)
    {
      if (criterion.isTitleAndContent())
      {
        queryText.append(" (dDocFullText <contains> <qsch>").append(title).append("</qsch>");
        queryText.append(" <OR> ");
        queryText.append("dDocTitle<substring> `").append(title).append("`)");
      }
      else
      {
        queryText.append("dDocTitle <substring> `").append(title).append("`");
      }
    }
    if (folderID != null && folderID.length() > 0)
    {
      StringBuilder folderQuery = new StringBuilder();
      folderQuery = buildFolderQueryText(folderQuery, folderID, session);
      if (folderQuery.length() > 0)
      {
        if (queryText.length() > 0)
        {
          queryText.append(" <AND> ");
        }
        queryText.append("(").append(folderQuery).append(")");
      }
    }
    Map<String, String> authors = criterion.getAuthorList();
    if (!authors.isEmpty())
    {
      if (queryText.length() > 0)
      {
        queryText.append(" <AND> ");
      }
      queryText.append("(");
      Iterator<Map.Entry<String, String>> it = authors.entrySet().iterator();
      while (it.hasNext())
      {
        Map.Entry<String, String> authorInfo = it.next();
        queryText.append("xPrmAuthorId<matches>").append(" `").append(authorInfo.getKey()).append("`");
        if (it.hasNext())
        {
          queryText.append(" <OR> ");
        }
      }
      queryText.append(")");
    }

    DateTime creationDateStart = criterion.getCreationDateStart();

    if (creationDateStart != null)
    {
      if (queryText.length() > 0)
      {
        queryText.append(" <AND> ");
      }
      queryText.append("(dCreateDate > `").append(DATE_FORMAT.print(creationDateStart)).append("`)");
    }

    DateTime creationDateFinish = criterion.getCreationDateFinish();
    if (creationDateFinish != null)
    {
      if (queryText.length() > 0)
      {
        queryText.append(" <AND> ");
      }
      queryText.append("(dCreateDate < `").append(DATE_FORMAT.print(creationDateFinish)).append("`)");
    }

    return queryText.toString();
  }

  private StringBuilder buildFolderQueryText(StringBuilder query, String folderId, UCRSession session)
      throws IdcClientException
  {
    String userId = session.getUserId();

    DataBinder binder = idcClient.createBinder();
    binder.putLocal("IdcService", "FLD_BROWSE");
    binder.putLocal("fFolderGUID", folderId);

    DataBinder serverBinder = idcClient.sendRequest(userContext.get(), binder).getResponseAsBinder();

    if (Integer.parseInt(serverBinder.getLocal("numFiles")) > 0)
    {
      DataResultSet fileDetails = serverBinder.getResultSet("ChildFiles");
      for (DataObject fileObject : fileDetails.getRows())
      {
        // Remove this file from search criteria if the file is personal
        // and the logged user is not the author of this file
        boolean isFilePrivate = UCRSecurityPolicy.Personal.toString().equals(fileObject.get("xPrmSecurityPolicy")) && !userId.equals(fileObject.get("xPrmAuthorId"));
        if (!isFilePrivate)
        {
          if (query.length() > 0)
          {
            query.append(" <OR> ");
          }
          query.append("dID=`").append((String) fileObject.get("dID")).append("`");
        }
      }
    }
    if (Integer.parseInt(serverBinder.getLocal("numFolders")) > 0)
    {
      DataResultSet folderDetails = serverBinder.getResultSet("ChildFolders");
      for (DataObject folderObject : folderDetails.getRows())
      {
        String folderUuid = (String) folderObject.get("fFolderGUID");
        // Recursively build query from all public folders
        if (!isFolderPrivate(folderUuid, userId))
        {
          buildFolderQueryText(query, folderUuid, session);
        }
      }
    }
    return query;
  }

  private boolean isFolderPrivate(String folderUuid, String userId) throws IdcClientException
  {
    boolean isPrivate = false;

    Map<String, String> prmPropertiesOfFolder = getPrmPropertiesOfFolder(folderUuid);

    String folderAuthorId = prmPropertiesOfFolder.get(getPrimaveraPropertyName("xPrmAuthorId"));
    if (notEmpty(folderAuthorId) && !userId.equals(folderAuthorId))
    {
      String securityPolicy = prmPropertiesOfFolder.get(getPrimaveraPropertyName("xPrmSecurityPolicy"));
      isPrivate = notEmpty(securityPolicy) && UCRSecurityPolicy.Personal.toString().equals(securityPolicy);
    }
    return isPrivate;
  }

  private String getParentFolderID(UCRContent content)
  {
    String folderId = null;
    try
    {
      UCRFolder folder = getParentFolder(content);
      folderId = folder.getUuid();
    }
    catch (Exception e)
    {
      //Nothing to do here
    }
    return folderId;
  }

  private UCRFolder getParentFolder(UCRContent content) throws IdcClientException, UniversalContentRepositoryException
  {
    DataBinder binder = idcClient.createBinder();

    try
    {
      binder.putLocal("IdcService", "FLD_INFO");
      String parentUuid = content.getParentUuid();
      if (parentUuid != null && parentUuid.length() > 0)
      {
        binder.putLocal("fFolderGUID", parentUuid);
      }
      else
      {

        String folderPath = (getFolderPath(content));

        binder.putLocal("path", folderPath);
      }
      ServiceResponse response = idcClient.sendRequest(adminContext, binder);
      DataBinder serverBinder = response.getResponseAsBinder();

      DataResultSet resultSet = serverBinder.getResultSet("FolderInfo");

      DataObject dataObject = null;

      if (resultSet.getRows().size() != 0)
      {
        dataObject = resultSet.getRows().get(resultSet.getRows().size() - 1);

      }
      else
      {
        dataObject = serverBinder.getLocalData();
      }

      return getFolderInformation((String) dataObject.get("fFolderGUID"));
    }
    catch (IdcClientException e)
    {
      if (e.getMessage().contains("does not exist"))
      {
        return null;
      }
      throw e;
    }
  }

  /**
   * Checks if the path exists. If not then creates the folders corresponding to
   * the path.
   * 
   * @param folderPath
   *          List of folders that make up the path to be created.
   * @return The UUID of the folder identified by the path, or null when a folder of the path can
   *         be neither found nor created.
   */
  private String addFolderPath(List<String> folderPath, UCRSession session)
  {
    String parentFolderGuid = "FLD_ROOT";
    boolean foundFolder = false;
    boolean foundError = false;
    for (String folderName : folderPath)
    {
      try
      {
        String fldName = UCRUtil.scrubTitle(folderName);
        if (fldName.isEmpty())
          continue;
        DataBinder binder = idcClient.createBinder();
        binder.putLocal("IdcService", "FLD_FOLDER_SEARCH");
        binder.putLocal("QueryText", "fFolderName <matches>`" + fldName + "`");
        binder.putLocal("SortField", "fFolderName");
        binder.putLocal("SortOrder", "asc");

        ServiceResponse response = idcClient.sendRequest(adminContext, binder);
        DataBinder serverBinder = response.getResponseAsBinder();
        DataResultSet resultSet = serverBinder.getResultSet("SEARCH_RESULTS");

        for (DataObject dataObject : resultSet.getRows())
        {
          if (((String) dataObject.get("fFolderName")).equals(fldName)
              && ((String) dataObject.get("fParentGUID")).equals(parentFolderGuid))
          {
            parentFolderGuid = (String) dataObject.get("fFolderGUID");
            foundFolder = true;
            break;
          }
        }

        if (foundFolder)
        {
          foundFolder = false;
        }
        else
        {
          // Not found under the current parent, create a folder
          UCRFolder folder = new UCRFolder();
          folder.setTitle(fldName);
          folder.setParentUuid(parentFolderGuid);
          folder = addFolder(session, folder);
          parentFolderGuid = folder.getUuid();
        }
      }
      catch (Exception e)
      {
        UCRLogger.getLog().debug("Unable to add folder {}", folderName, e);
        foundError = true;
        break;
      }
    }

    if (foundError)
      UCRLogger.getLog().error("Unable to add folder path {}", folderPath);
    return foundError ? null : parentFolderGuid;
  }

  private List<String> getRootFolderPath(UCRContent content)
  {
    String root = m_schema.getRoot();
    List<String> path = m_schema.getFolderPath(content);
    if (notEmpty(root))
    {
      path.addAll(0, Arrays.asList(root.split("/")));
    }
    return path;
  }

  /**
   * Gets the path corresponding to the content object.
   * 
   * @param content
   *          The UCRContent whose path is to be determined.
   * @return The content's folder path.
   */
  private String getFolderPath(UCRContent content)
  {
    String rootPath = m_schema.getRoot();
    StringBuilder folderPath = new StringBuilder(rootPath);
    List<String> folders = m_schema.getFolderPath(content);
    for (String folder : folders)
    {
      folderPath.append("/");
      folderPath.append(UCRUtil.scrubTitle(folder));
    }
    return folderPath.toString();
  }

  private String getOraclePropertyName(String property)
  {
    return "x" + m_prefix + property;
  }

  private String getPrimaveraPropertyName(String property)
  {
    if (property.startsWith("x" + m_prefix))
    {
      property = property.substring(m_prefix.length() + 1);
    }
    return property;
  }

  private Map<String, String> getPrimaveraPropertiesWithValues(DataObject dataObject)
  {
    Map<String, String> prmProperties = new HashMap<String, String>();

    for (Map.Entry<String, String> entry : dataObject.entrySet())
    {

      String propertyName = entry.getKey();
      if (propertyName.startsWith("x" + m_prefix))
      {
        String propertyValue = entry.getValue();
        if (propertyValue.length() > 0)
        {
          prmProperties.put(getPrimaveraPropertyName(propertyName), propertyValue);
        }
      }
    }
    return prmProperties;
  }

  private Map<String, String> getPrmPropertiesOfFolder(String uuid) throws IdcClientException
  {
    DataBinder binder = idcClient.createBinder();
    binder.putLocal("IdcService", "FLD_EDIT_METADATA_RULES_FORM");
    binder.putLocal("fFolderGUID", uuid);
    DataBinder serverBinder = idcClient.sendRequest(userContext.get(), binder).getResponseAsBinder();
    Map<String, String> prmProperties = new HashMap<String, String>();

    for (String prop : serverBinder.getFieldTypeNames())
    {
      if (prop.startsWith("x" + m_prefix))
      {
        prmProperties.put(getPrimaveraPropertyName(prop), serverBinder.getLocal(prop));
      }
    }

    return prmProperties;
  }

  /**
   * Gets a folder's information.
   * 
   * @param uuid
   *          The UUID of the folder to retrieve.
   * @return The folder object.
   * @throws IdcClientException
   */
  private UCRFolder getFolderInformation(String uuid) throws IdcClientException, UniversalContentRepositoryException
  {
    try
    {
      DataBinder binder = idcClient.createBinder();
      binder.putLocal("IdcService", "FLD_BROWSE");
      binder.putLocal("fFolderGUID", uuid);

      ServiceResponse response = idcClient.sendRequest(adminContext, binder);
      DataBinder serverBinder = response.getResponseAsBinder();

      DataResultSet resultSet = serverBinder.getResultSet("FolderInfo");

      DataObject dataObject = null;

      if (resultSet.getRows().size() != 0)
      {
        dataObject = resultSet.getRows().get(resultSet.getRows().size() - 1);

      }
      else
      {
        dataObject = serverBinder.getLocalData();
      }

      UCRFolder folder = new UCRFolder();
      folder.setUuid((String) dataObject.get("fFolderGUID"));
      folder.setParentUuid((String) dataObject.get("fParentGUID"));
      folder.setTitle((String) dataObject.get("fFolderName"));
      folder.setAuthor((String) dataObject.get("fCreator"));
      int childrenCount = Integer.parseInt(serverBinder.getLocal("numFolders"))
                          + Integer.parseInt(serverBinder.getLocal("numFiles"));
      folder.setLazyNumChildren(childrenCount);

      String parentUuid = folder.getParentUuid();

      if (parentUuid.equals("FLD_ROOT"))
      {
        folder.setAtRootLevel(true);
      }

      return folder;
    }
    catch (IdcClientException ce)
    {
      UCRLogger.getLog().error("Failed To Get Document Information: {}", uuid);
      return null;
    }
  }

  /**
   * Gets a document's information.
   * 
   * @param uuid
   *          The UUID of the document to retrieve.
   * @param useDocName
   *          The flag to use the DocName instead of DocID.
   * @param context
   *          The context to use to retrieve the information.
   * @return The document object.
   * @throws UniversalContentRepositoryException
   */
  private UCRDocument getDocumentInformation(String uuid, boolean useDocName, IdcContext context)
      throws UniversalContentRepositoryException
  {
    try
    {
      DataBinder binder = idcClient.createBinder();
      if (useDocName)
      {
        binder.putLocal("IdcService", "DOC_INFO_BY_NAME");
        binder.putLocal("dDocName", uuid);
      }
      else
      {
        binder.putLocal("IdcService", "DOC_INFO");
        binder.putLocal("dID", uuid);
      }

      ServiceResponse response = idcClient.sendRequest(context, binder);
      DataBinder serverBinder = response.getResponseAsBinder();

      DataResultSet resultSetDocInfo = serverBinder.getResultSet("DOC_INFO");
      UCRDocument document = new UCRDocument();
      if (resultSetDocInfo != null && resultSetDocInfo.getRows() != null
          && resultSetDocInfo.getRows().get(0) != null)
      {

        DataObject dataObject = resultSetDocInfo.getRows().get(0);

        // If this is a deleted document then we say we're unable to find the document
        // so that we don't have to check the document status in other implementation
        // methods.
        if (((String) dataObject.get("dStatus")).equals("EXPIRED"))
        {
          throw new UniversalContentRepositoryException("Document is already deleted");
        }
        boolean isAtRoot = dataObject.get(getOraclePropertyName("SecurityPolicy")) == null;
        document.setUuid((String) dataObject.get("dID"));
        document.setTitle((String) dataObject.get("dDocTitle"));
        document.setDocumentName((String) dataObject.get("dDocName"));
        boolean isCheckedOut = dataObject.getInteger("dIsCheckedOut") == 1;
        document.setCheckedout(isCheckedOut);
        document.setFileSize(dataObject.getInteger("dFileSize"));
        document.setVersion((String) dataObject.get("dRevLabel"));
        document.setFileName((String) dataObject.get("dOriginalName"));
        document.setMimeType((String) dataObject.get("dFormat"));
        document.setAuthor((String) dataObject.get("dDocAuthor"));
        document.setComment((String) dataObject.get("xComments"));
        DateTime creationDate = new DateTime(dataObject.getDate("dDocCreatedDate"));
        document.setCreationDate(creationDate);
        DateTime lastModifiedDate = new DateTime(dataObject.getDate("dCreateDate"));
        document.setLastModifiedDate(lastModifiedDate);
        document.setLastModifiedBy((String) dataObject.get("dDocAuthor"));
        document.setRevisionClassId((String) dataObject.get("dRevClassID"));
        document.setAtRootLevel(isAtRoot);
      }
      DataResultSet resultSetFileInfo = serverBinder.getResultSet("FileInfo");
      if (resultSetFileInfo != null && resultSetFileInfo.getRows() != null
          && resultSetFileInfo.getRows().get(0) != null)
      {
        DataObject dataObjectFileInfo = resultSetFileInfo.getRows().get(0);
        document.setParentUuid((String) dataObjectFileInfo.get("fParentGUID"));
        document.setReferenceId((String) dataObjectFileInfo.get("fFileGUID"));
      }
      DataResultSet resultSetVersionInfo = serverBinder.getResultSet("REVISION_HISTORY");
      if (resultSetVersionInfo != null && resultSetVersionInfo.getRows() != null)
      {
        List<DataObject> versions = resultSetVersionInfo.getRows();
        Collections.sort(versions, new VersionComparator());

        DataObject dataObjectVersionInfo = versions.get(versions.size() - 1);
        document.setUuid((String) dataObjectVersionInfo.get("dID"));
      }
      return document;
    }
    catch (IdcClientException ce)
    {
      UCRLogger.getLog().error("Failed To Get Document Information: {}", uuid);
      return null;
    }
  }

  /**
   * Orders revisions by ascending revision ID.
   */

  private class VersionComparator implements Comparator<DataObject>
  {
    @Override
    public int compare(DataObject first, DataObject second)
    {
      Integer versionId1 = Integer.valueOf((String) first.get("dRevisionID"));
      Integer versionId2 = Integer.valueOf((String) second.get("dRevisionID"));
      if (versionId1 > versionId2)
      {
        return 1;
      }
      else if (versionId1 < versionId2)
      {
        return -1;
      }
      else
      {
        return 0;
      }
    }
  }

  /**
   * 
   * Gets the security account for the content, optionally creating it
   * 
   * @param content
   * @param createAccount
   * @return The security account name, or an empty string if none is configured
   * @throws IdcClientException
   */
  private String getSecurityAccount(UCRContent content, boolean createAccount) throws IdcClientException
  {
    if (m_securityAccount == null)
    {
      return "";
    }
    StringBuilder securityAccount = new StringBuilder(m_securityAccount);

    if (m_securityManager != null)
    {
      String dynamicAccount = (String) m_securityManager.getSecurityData(content);
      if (dynamicAccount != null && !dynamicAccount.isEmpty())
      {

        securityAccount.append("_").append(dynamicAccount);
        if(createAccount){
          createSecurityAccount(securityAccount.toString());
        }
      }
    }
    return securityAccount.toString();
  }

  private void createSecurityAccount(String account) throws IdcClientException
  {
    try
    {
      DataBinder binder = idcClient.createBinder();
      binder.putLocal("IdcService", "ADD_DOC_ACCOUNT");
      binder.putLocal("dDocAccount", account);
      idcClient.sendRequest(adminContext, binder);
    }
    catch (IdcClientException ce)
    {
      if (!doesSecurityAccountExist(account))
        throw ce;
    }

  }

  private boolean doesSecurityAccountExist(String securityAccount) throws IdcClientException
  {
    DataBinder binder = idcClient.createBinder();
    binder.putLocal("IdcService", "QUERY_DOC_ACCOUNTS");
    ServiceResponse response = idcClient.sendRequest(adminContext, binder);
    binder = response.getResponseAsBinder();
    DataResultSet accounts = binder.getResultSet("DOCACCOUNT_INFO");
    for (DataObject account : accounts.getRows())
    {
      if (securityAccount.equals(account.get("dDocAccount")))
        return true;
    }
    return false;
  }

  private boolean doesUserHaveAccess(String user, String account) throws IdcClientException
  {
    DataResultSet resultSet = getUserAttribInfo(user);
    String accountPattern = "account," + account;
    for (DataObject dataObject : resultSet.getRows())
    {
      String info = ((String) dataObject.get("AttributeInfo"));
      if (("," + info + ",").contains("," + accountPattern + ","))
      {
        return true;
      }
    }
    return false;
  }

  private DataResultSet getUserAttribInfo(String user) throws IdcClientException
  {
    DataBinder binder = idcClient.createBinder();

    binder.putLocal("IdcService", "QUERY_USER_ATTRIBUTES");
    binder.putLocal("dName", user);
    ServiceResponse response = idcClient.sendRequest(adminContext, binder);

    DataBinder  serverBinder = response.getResponseAsBinder();

    return serverBinder.getResultSet("UserAttribInfo");

  }

  private void grantUserAccess(String user, String account) throws IdcClientException
  {
    StringBuilder accountDetails = new StringBuilder("account,");
    accountDetails.append(account);
    accountDetails.append(",15");
    DataResultSet attributes = getUserAttribInfo(user);
    String info = (String) attributes.getRows().get(0).get("AttributeInfo");
    attributes.getRows().get(0).put("AttributeInfo", info + "," + accountDetails);

    DataBinder binder = idcClient.createBinder();
    binder.putLocal("IdcService", "EDIT_USER");
    binder.putLocal("dName", user);
    binder.putLocal("dUserAuthType", "Local");
    binder.addResultSet("UserAttribInfo", attributes);
    idcClient.sendRequest(adminContext, binder);
  }

  /**
   * 
   * @param session
   * @return In single user mode the admin user, otherwise the logged-in user
   *         name of the session, falling back to the admin user
   */
  private String getSessionUser(UCRSession session)
  {
    if (m_isSingleUserMode)
    {
      return m_adminUser;
    }
    String userName = session.getLoginName();
    if (userName == null || userName.isEmpty())
    {
      userName = m_adminUser;
    }
    return userName;
  }
  /**
   *
   * Grants user access to the document's security account if the user
   * does not already have it
   * @param uuid
   * @return True if access was granted, false if the user already had access
   * @throws IdcClientException
   * @throws UniversalContentRepositoryException
   */
  private boolean handleAccountAccess(String uuid) throws IdcClientException, UniversalContentRepositoryException
  {
    UCRContent info = getDocumentInformation(uuid, false, adminContext);
    String account = getSecurityAccount(info, false);
    boolean userHasAccess = doesUserHaveAccess(userContext.get().getUser(), account);
    if (!userHasAccess)
    {
      //grant user access
      grantUserAccess(userContext.get().getUser(), account);
      return true;
    }
    return false;
  }

  private boolean isUCRRootFolder(DataObject folder)
  {
    // If UCRFolder doesn't have the properties of UcrRootFolder, then
    // this is not a UCRRoot
    // UCRRoot properties: fFolderName = [Application Home],
    // fOwner = m_adminUser
    // fCreator = m_adminUser
    // fSecurityGroup = m_securityGroup
    // fFolderType = m_documentType

    if (!m_schema.getApplicationHome().equals(folder.get("fFolderName")))
    {
      return false;
    }

    if (!m_adminUser.equals(folder.get("fOwner")))
    {
      return false;
    }

    if (!m_adminUser.equals(folder.get("fCreator")))
    {
      return false;
    }

    if (!m_securityGroup.equals(folder.get("fSecurityGroup")))
    {
      return false;
    }

    if (!m_documentType.equals(folder.get("fFolderType")))
    {
      return false;
    }

    return true;
  }

  @Override
  public void cleanRecentDocuments(UCRSession session,UCRFolder folder, int maxRecentDocuments) throws UniversalContentRepositoryException
  {

    UCRContent[] contents = getFolderChildren(session, folder);
    if (contents != null)
      Arrays.sort(contents, new LastAccessTimeDecendingComparator());
    if (contents != null && contents.length>maxRecentDocuments)
    {
      for (int i = maxRecentDocuments;i<contents.length; i++)
      {
        if(contents[i]!=null)
        {
          UCRReference ref = new UCRReference();
          ref.setUuid(contents[i].getReferenceId());
          delete(session,ref);
        }
      }
    }
  }

  private static int getSocketTimeout(UCRSession session)
  {
    Object to = session.getProperty("SocketTimeout");
    if (to == null)
      return DEFAULT_SOCKET_TIME_OUT;

    try
    {
      return Integer.parseInt(to.toString());
    }
    catch (Exception e)
    {
      return DEFAULT_SOCKET_TIME_OUT;
    }
  }

  @Override
  public String toString()
  {
    return ToStringBuilder.reflectionToString(this);
  }

  /**
   * Copies the children of the content folder into the destination folder.
   * Children whose title and content type already exist in the destination are skipped.
   * @param session The UCR Session.
   * @param content The content to be copied.
   * @param destination The destination folder.
   * @return The copy result holding the copied items found in the destination.
   * @throws UniversalContentRepositoryException UCR Exception
   */
  @Override
  public UCRCopyResult deepCopy(UCRSession session, UCRContent content, UCRContent destination) throws UniversalContentRepositoryException
  {
    setUserToUserContext (session);
    setUserToUserContext (session);
    DataBinder binder = idcClient.createBinder ();
    String destinationUuid;
    if (destination == null)
    {
      destinationUuid = null;
    }
    else
    {
      destinationUuid = destination.getUuid ();
    }

    binder.putLocal ("IdcService", "FLD_COPY");
    binder.putLocal ("destination", "fFolderGUID:" + destinationUuid);

    List<UCRContent> rootChildren = new ArrayList<> (Arrays.asList (getFolderChildren (session, (UCRFolder) content)));
    List<UCRContent> destinationChildren =
        new ArrayList<> (Arrays.asList (getFolderChildren (session, (UCRFolder) destination)));

    Map<String, UCRContent> destinationChildMap = new HashMap<> ();

    destinationChildren.forEach (destinationChild ->
                                   destinationChildMap.put (getCopyUniquenessString (destinationChild), destinationChild));

    int itemseq = 1;
    Iterator<UCRContent> iter = rootChildren.iterator ();
    UCRContent child;

    while (iter.hasNext ())
    {

      child = iter.next ();

      if (destinationChildMap.get (getCopyUniquenessString (child)) != null)
      {
        iter.remove ();
        continue;
      }
      if (child.getUCRContentType () == UCRContentType.Document)
      {
        binder.putLocal ("item" + itemseq++, "fFileGUID:" + getDocInfo (child.getUuid (), "fFileGUID"));
      }
      else
      {
        binder.putLocal ("item" + itemseq++, "fFolderGUID:" + child.getUuid ());
      }

    }
    try
    {
      idcClient.sendRequest (userContext.get(), binder).getResponseAsBinder ();
    }
    catch (IdcClientException ce)
    {
    }
    Map<String, UCRContent> copyItemMap = new HashMap<> ();
    for(UCRContent copiedChild: rootChildren)
     copyItemMap.put (getCopyUniquenessString (copiedChild), copiedChild);
    UCRCopyResult result = new UCRCopyResult ();
    result = checkMatchingContents ( session, (UCRFolder) content, (UCRFolder) destination, result,  copyItemMap);
    return result;
  }

  private UCRCopyResult checkMatchingContents (UCRSession session, UCRFolder sourceItem, UCRFolder destinationItem,
      UCRCopyResult result, Map<String, UCRContent> expectedContentMap) throws UniversalContentRepositoryException
  {

    List<UCRContent> sourceChildren = Arrays.asList (getFolderChildren (session, sourceItem));
    List<UCRContent> destinationChildren = Arrays.asList (getFolderChildren (session, destinationItem));

    Map<String, UCRContent> destinationMap = new HashMap<> ();
    for( UCRContent destChild: destinationChildren){
      destinationMap.put (getCopyUniquenessString (destChild), destChild);
    }

    for(UCRContent sourceChild: sourceChildren){
      String sourceUniquenessString = getCopyUniquenessString (sourceChild);
      if(expectedContentMap!=null){
        UCRContent expectedContent = expectedContentMap.get (sourceUniquenessString);
        if(expectedContent==null){
          continue;
        }
      }
      UCRContent destinationMatch = destinationMap.get (sourceUniquenessString);


      if (destinationMatch != null)
      {
        result.addSuccess (sourceChild.getUuid(), destinationMatch);
        if (destinationMatch.getUCRContentType() == UCRContentType.Folder) {
          result =
              checkMatchingContents (session, (UCRFolder) sourceChild, (UCRFolder) destinationMatch, result,  null);

        }
      }

    }
    return result;
  }

  @Override
  public boolean isContentSearchSupported()
  {
    return true;
  }
  
  private String getCopyUniquenessString (UCRContent content)
  {
    return content.getTitle () + "###" + content.getUCRContentType ()
        .toString ();
  }

  @Override
  public void setExecutorService(ExecutorService executorService)
  {
    // Not used by this implementation
  }
}
