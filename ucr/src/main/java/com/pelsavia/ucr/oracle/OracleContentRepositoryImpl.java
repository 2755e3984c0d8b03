/*
 * Implements the UniversalContentRepository contract on a content server reached through a CIS
 * client application, turning UCR documents, folders and references into check-ins,
 * folder-component calls and named IDC services. Most public operations first put the caller's
 * user on a per-thread context, then resolve or create the target folder, call the server and
 * build fresh UCR objects from the server's answer. Folder path walking, account administration,
 * reference listing and removal run under a separate admin context fixed at init. init must run
 * before the other calls, and setSchema before any call that derives folder paths. Custom
 * properties travel as server fields named "x" plus the configured prefix plus the UCR name.
 */
package com.pelsavia.ucr.oracle;

import com.pelsavia.ucr.LastAccessTimeDecendingComparator;
import com.pelsavia.ucr.UCRAuditEntry;
import com.pelsavia.ucr.UCRAuditHistory;
import com.pelsavia.ucr.UCRAuditType;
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
import com.pelsavia.ucr.UCRSession;
import com.pelsavia.ucr.UCRStreamProcessor;
import com.pelsavia.ucr.UCRUserDoesNotHaveAccessException;
import com.pelsavia.ucr.UCRVersion;
import com.pelsavia.ucr.UniversalContentRepository;
import com.pelsavia.ucr.UniversalContentRepositoryException;
import com.pelsavia.ucr.dao.CRSecureDAO;
import com.stellent.cis.ICISApplication;
import com.stellent.cis.client.api.common.ICISProperty;
import com.stellent.cis.client.api.common.administrative.adapter.ICISAdapterConfig;
import com.stellent.cis.client.api.common.administrative.adapter.ICISAdministrativeAdapterAPI;
import com.stellent.cis.client.api.scs.ISCSContent;
import com.stellent.cis.client.api.scs.ISCSContentID;
import com.stellent.cis.client.api.scs.ISCSDocumentID;
import com.stellent.cis.client.api.scs.ISCSFolderID;
import com.stellent.cis.client.api.scs.ISCSFolderPathID;
import com.stellent.cis.client.api.scs.ISCSObject;
import com.stellent.cis.client.api.scs.ISCSRequestModifier;
import com.stellent.cis.client.api.scs.ISCSServerBinder;
import com.stellent.cis.client.api.scs.SCSActiveAPI;
import com.stellent.cis.client.api.scs.administrative.query.ISCSDocumentEventData;
import com.stellent.cis.client.api.scs.administrative.query.ISCSSQLQuery;
import com.stellent.cis.client.api.scs.component.folder.ISCSComponentFolderAPI;
import com.stellent.cis.client.api.scs.component.folder.ISCSFolder;
import com.stellent.cis.client.api.scs.component.folder.ISCSFolderContent;
import com.stellent.cis.client.api.scs.component.folder.ISCSFolderDisplayResponse;
import com.stellent.cis.client.api.scs.component.folder.ISCSFolderSingleNodeResponse;
import com.stellent.cis.client.api.scs.context.ISCSContext;
import com.stellent.cis.client.api.scs.document.ISCSActionContent;
import com.stellent.cis.client.api.scs.document.checkin.ISCSCheckinFlags;
import com.stellent.cis.client.api.scs.document.checkin.ISCSDocumentCheckinAPI;
import com.stellent.cis.client.api.scs.document.checkin.ISCSDocumentCheckinResponse;
import com.stellent.cis.client.api.scs.document.information.ISCSInfoContent;
import com.stellent.cis.client.api.scs.document.information.ISCSRevisionHistory;
import com.stellent.cis.client.api.scs.file.ISCSFileAPI;
import com.stellent.cis.client.api.scs.search.ISCSSearchAPI;
import com.stellent.cis.client.api.scs.search.ISCSSearchResponse;
import com.stellent.cis.client.api.scs.search.ISCSSearchResult;
import com.stellent.cis.client.command.CommandException;
import com.stellent.cis.client.io.ICISTransferStream;
import com.stellent.cis.impl.CISApplicationFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.apache.commons.io.IOUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;

/**
 * Besides the thread-local context, all state is repository-wide: the settings read in init and
 * the schema and security manager from the setters are shared by every thread that uses one
 * instance.
 */
public class OracleContentRepositoryImpl implements UniversalContentRepository {

  /**
   * Matched as a substring of CommandException messages in addDocument, addFolder and move to turn
   * a server failure into UCRContentAlreadyExistsException; the match depends on the server's
   * wording, and any other text falls through to the generic exception.
   */
  private static final String DUPLICATE_IN_FOLDER_MESSAGE = "already exists in folder";
  /**
   * Matched the same way in addDocument and addFolder, turning the failure into
   * UCRUserDoesNotHaveAccessException that names the user held by the current thread's context.
   */
  private static final String USER_DOES_NOT_HAVE_ACCESS = "does not have sufficient privileges.";
  /**
   * Compared with a folder's dCollectionMark property in isTrashFolder so that getFolderChildren
   * can leave the trash folder out of listings.
   */
  private static final String TRASH_COLLECTION_MARK = "TRASH";

  /**
   * Created by the first init through CISApplicationFactory and kept by later init calls; every
   * server call goes through its getUCPMAPI(). destroy clears it, after which isInitialized
   * reports false.
   */
  private ICISApplication m_app;
  /**
   * One context per thread, created lazily with the adapter name given to init. Public methods
   * overwrite its user with getSessionUser before calling the server, so a user set for one
   * session does not carry over to calls on other threads.
   */
  private ThreadLocal<ISCSContext> m_context;
  /**
   * Fixed to m_adminUser. It is used where the work must not depend on the caller's rights: folder
   * lookups and path creation, reference listing and removal, account queries and grants, query
   * scoping and audit history.
   */
  private ISCSContext m_adminContext;
  private UCRSchema m_schema;
  private UCRSecurityManager m_securityManager;
  /**
   * Security group stamped on every document, folder and path folder created here. isUCRRootFolder
   * calls equals on it, so it must be set before getFolderChildren runs.
   */
  private String m_securityGroup;
  /**
   * Base name for security accounts. getSecurityAccount appends "_" and the security manager's
   * data to it; when it is null, no account name is built at all.
   */
  private String m_securityAccount;
  private String m_documentType;
  /**
   * Used twice: as the start of generated content IDs in addDocument, and inside every custom
   * property name ("x" + prefix + name). Properties written under a different prefix are not
   * returned by getPrimaveraPropertiesWithValues.
   */
  private String m_prefix;
  /**
   * Owner and author of folders made by addFolderPath, user of the admin context, and the fallback
   * user when single-user mode is on or the session has no login name.
   */
  private String m_adminUser;
  private boolean m_isSingleUserMode;

  public OracleContentRepositoryImpl() {
  }

  /**
   * Reports false both when the application says so and when the call throws, which includes the
   * NullPointerException from m_app being null before init or after destroy. Many public methods
   * return null or do nothing when this is false instead of raising an error.
   */
  @Override
  public boolean isInitialized() {
    try {
      return m_app.isInitialized();
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Installs the logger in the shared UCRLogger, so it applies to every UCRLogger.getLog() call
   * and not only to this instance.
   */
  @Override
  public void setLogger(Logger log) {
    UCRLogger.setLog(log);
    UCRLogger.getLog().info("Logger has been configured.");
  }

  /**
   * Clears the application and the thread-local contexts, so isInitialized reports false
   * afterwards. The admin context, schema and settings stay set, and a later init builds a new
   * application because m_app is null again.
   */
  @Override
  public void destroy(UCRSession ucrSession) throws UniversalContentRepositoryException {
    m_context = null;
    m_app = null;
  }

  @Override
  public void login(UCRSession ucrSession) throws UniversalContentRepositoryException {
    // Nothing to do; the user is set on the context for each call.
  }

  @Override
  public void logout(UCRSession ucrSession) throws UniversalContentRepositoryException {
    // Nothing to do; the user is set on the context for each call.
  }

  @Override
  public UCRDocument addDocument(UCRSession ucrSession, UCRDocument ucrDocument, byte[] bytes, Calendar accessTime) throws UniversalContentRepositoryException {

    String title = ucrDocument.getTitle();
    try {
      if (!this.isInitialized()) {
        return null;
      }
      // The caller must be set before anything else here, because the author field below reads the
      // user back from this thread's context.
      m_context.get().setUser(getSessionUser(ucrSession));
      ISCSDocumentCheckinAPI checkinAPI = m_app.getUCPMAPI().getActiveAPI().getDocumentCheckinAPI();

      ISCSContent content = (ISCSContent)m_app.getUCPMAPI().createObject(ISCSContent.class);

      ISCSContentID contentID = (ISCSContentID)m_app.getUCPMAPI().createObject(ISCSContentID.class);
      StringBuilder idBuilder = new StringBuilder(m_prefix);
      idBuilder.append(String.valueOf(new Date().getTime()));
      contentID.setContentID(idBuilder.toString());

      content.setContentID(contentID);

      // A null parent means getParentFolder failed or found nothing. addFolderPath then walks from
      // the schema root, creating each missing segment under the admin context, and returns the ID
      // of the deepest folder.
      ISCSFolderID folderID = getParentFolderID(ucrDocument);
      if(folderID == null) {
        //Folders do not exist on Document Creation
        List<String> folderPath = m_schema.getFolderPath(ucrDocument);
        folderID = addFolderPath(folderPath, ucrDocument);
      }
      content.setFolderID(folderID);
      folderID.getFolderID();

      content.setSecurityGroup(m_securityGroup);
      content.setType(m_documentType);
      content.setAuthor(m_context.get().getUser());
      content.setTitle(ucrDocument.getTitle());
      // With synch false, the account name is only computed; the account itself is created on the
      // server only when addFolderPath builds the folder that ends a path.
      content.setSecurityAccount(getSecurityAccount(ucrDocument, false));

      // set custom properties
      HashMap<String, String> properties = (HashMap<String, String>)ucrDocument.getProperties();
      for (Entry<String, String> entry : properties.entrySet()) {
        content.setProperty(getOraclePropertyName(entry.getKey()),
                            (String)entry.getValue());
      }

      // file data
      ISCSCheckinFlags flags = (ISCSCheckinFlags)m_app.getUCPMAPI().createObject(ISCSCheckinFlags.class);
      flags.setFileCopy(true);
      flags.setFinished(false);

      // The stream wraps the caller's whole byte array in memory; nothing is written to disk
      // before the check-in call.
      ICISTransferStream transferStream = m_app.getUCPMAPI().createTransferStream();
      InputStream istream = new ByteArrayInputStream(bytes);
      transferStream.setInputStream(istream);
      transferStream.setFileName(ucrDocument.getFileName());
      // The length comes from the document's declared file size, not from bytes.length, so the
      // caller must keep the two in step.
      transferStream.setContentLength(ucrDocument.getFileSize());
      ISCSActionContent tempContent = checkinAPI.checkinFileStream(m_context.get(), content, transferStream, flags).getContent();

      //Return document with UUID back to client
      UCRDocument document = new UCRDocument();
      // Only the document ID is taken from the check-in response; getDetails fills in the rest of
      // the returned document.
      String docUUID = tempContent.getDocumentID().getDocumentID();
      document.setUuid(docUUID);
      
      document = (UCRDocument)getDetails(ucrSession, document);
      return document;
    } catch (CommandException e) {
      // Failures are sorted by message text. A duplicate name becomes
      // UCRContentAlreadyExistsException and a rights failure becomes
      // UCRUserDoesNotHaveAccessException, both thrown without logging; anything else is logged
      // and wrapped.
      if(e.getMessage().contains(DUPLICATE_IN_FOLDER_MESSAGE)) {
        throw new UCRContentAlreadyExistsException("Failed Adding Document: " + title + " Already Exists",
            e);
      }
      if(e.getMessage().contains(USER_DOES_NOT_HAVE_ACCESS) ) {
        throw new UCRUserDoesNotHaveAccessException("User Does Not Have Access: " + m_context.get().getUser());
      }
      UCRLogger.getLog().error("Failed Adding Document To Content Repository: " + ucrDocument.getTitle(), e);
      throw new UniversalContentRepositoryException("Failed Adding Document To Content Repository", e);
    }
  }

  @Override
  public UCRFolder addFolder(UCRSession ucrSession, UCRFolder ucrFolder) throws UniversalContentRepositoryException {

    ISCSFolderID folderID = null;
    String title = ucrFolder.getTitle();
    try {
      if (!this.isInitialized()) {
        return null;
      }
      m_context.get().setUser(getSessionUser(ucrSession));
      ISCSComponentFolderAPI folderAPI =
        m_app.getUCPMAPI().getActiveAPI().getComponentFolderAPI();
      ISCSFolder folder = (ISCSFolder)m_app.getUCPMAPI().createObject(ISCSFolder.class);

      ISCSFolderID parentID = getParentFolderID(ucrFolder);
      if(parentID == null) {
        //Parent Folders do not exist on Folder Creation
        List<String> folderPath = m_schema.getFolderPath(ucrFolder);
        parentID = addFolderPath(folderPath, ucrFolder);
      }
      folder.setParentID(parentID);
      parentID.getFolderID();

      String folderTitle = ucrFolder.getTitle();
      folder.setFolderName(folderTitle);
      folder.setFolderOwner(m_context.get().getUser());
      folder.setAuthor(m_context.get().getUser());
      folder.setSecurityGroup(m_securityGroup);
      // The account name is computed without creating the account; unlike addFolderPath, this
      // method never sends ADD_DOC_ACCOUNT itself.
      String securityAccount = getSecurityAccount(ucrFolder, false);
      folder.setSecurityAccount(securityAccount);

      // set custom properties
      HashMap<String, String> properties = (HashMap<String, String>)ucrFolder.getProperties();
      for (Entry<String, String> entry : properties.entrySet()) {
        folder.setProperty(getOraclePropertyName(entry.getKey()),
                           (String)entry.getValue());
      }
      ISCSFolderSingleNodeResponse folderResponse = folderAPI.createFolder(m_context.get(), folder);

      //Return folder with UUID back to client
      UCRFolder createdFolder = new UCRFolder();
      folderID = folderResponse.getFolder().getFolderID();
      parentID = folderResponse.getFolder().getParentID();
      createdFolder.setUuid(folderID.getFolderID());
      createdFolder.setParentUuid(parentID.getFolderID());
      createdFolder.setTitle(folderResponse.getFolder().getFolderName());
      createdFolder.setAuthor(folderResponse.getFolder().getAuthor());
      // Only properties whose names start with "x" plus the prefix and whose values are non-empty
      // come back, with the prefix removed from their names.
      createdFolder.setProperties(getPrimaveraPropertiesWithValues(folderResponse.getFolder().getPropertiesWithValue()));

      return createdFolder;
    } catch (CommandException e) {
      if(e.getMessage().contains(DUPLICATE_IN_FOLDER_MESSAGE)) {
        throw new UCRContentAlreadyExistsException("Failed Adding Folder: " + title + " Already Exists",
            e);
      }
      if(e.getMessage().contains(USER_DOES_NOT_HAVE_ACCESS) ) {
        throw new UCRUserDoesNotHaveAccessException("User Does Not Have Access: " + m_context.get().getUser());
      }
      UCRLogger.getLog().error("Failed Adding Folder To Content Repository: " + ucrFolder.getTitle(), e);
      throw new UniversalContentRepositoryException("Failed Adding Folder To Content Repository", e);
    }
  }

  @Override
  public UCRContent[] getFolderChildren(UCRSession ucrSession,
                                      UCRFolder ucrFolder) throws UniversalContentRepositoryException {
    try {
      if (!this.isInitialized()) {
        return null;
      }
      
      m_context.get().setUser(getSessionUser(ucrSession));

      ISCSComponentFolderAPI folderAPI =
        m_app.getUCPMAPI().getActiveAPI().getComponentFolderAPI();
      ISCSFolderID folderID =
        (ISCSFolderID)m_app.getUCPMAPI().createObject(ISCSFolderID.class);
      if(ucrFolder.getUuid()!=null) {
        folderID.setFolderID(ucrFolder.getUuid());
      } else {
        String folderPath = getFolderPath(ucrFolder);
        ISCSFolderPathID folderPathID =
          (ISCSFolderPathID)m_app.getUCPMAPI().createObject(ISCSFolderPathID.class);
        folderPathID.setFolderPath(folderPath);
        folderID = folderAPI.getFolder(m_context.get(), folderPathID).getFolder().getFolderID();
      }

      List<UCRContent> list = new ArrayList<UCRContent>();
      ISCSFolderDisplayResponse response =
        folderAPI.listChildren(m_context.get(), folderID);
      // The client returns an untyped list, so the cast goes through the raw List type; an element
      // of another type would only fail with ClassCastException inside the loop.
      List<ISCSFolder> folders = (List<ISCSFolder>) (List) response.getFolders();

      for (ISCSFolder child : folders) {
        UCRFolder folder = new UCRFolder();
        folder.setUuid(child.getFolderID().getFolderID());
        folder.setTitle(child.getFolderName());
        folder.setProperties(getPrimaveraPropertiesWithValues(child.getPropertiesWithValue()));
        folder.setAuthor(child.getAuthor());
        // Every returned child is flagged as at root level, whatever its depth in the tree.
        folder.setAtRootLevel(true);
        // The application home folder and the server's trash folder are left out of the listing. A
        // folder counts as the home folder only when its name, title, owner, author, security
        // group and type all match.
        if (isUCRRootFolder(child) || isTrashFolder(child)) {
          continue;
        } else {
          list.add(folder);
        }
      }

      List<ISCSFolderContent> items = (List<ISCSFolderContent>) (List) response.getItems();
      for (ISCSFolderContent item : items) {
        UCRDocument document = new UCRDocument();
        document.setVersion(item.getRevisionLabel());
        document.setFileSize(item.getFileSize());
        document.setFileName(item.getFileName());
        document.setTitle(item.getTitle());
        document.setUuid(item.getDocumentID().getDocumentID());
        document.setParentUuid(folderID.getFolderID());
        document.setVersion(item.getRevisionLabel());
        document.setMimeType(item.getFormat());
        // These properties are read through getValue() without a null check, so each listed item
        // must carry dIsCheckedOut and dCreateDate, and each checked-out item must also carry
        // dCheckoutUser.
        boolean isCheckedOut = item.getProperty("dIsCheckedOut").getValue().getBooleanValue();
        document.setCheckedout(isCheckedOut);
        if (isCheckedOut) {
          String checkoutUser =
            item.getProperty("dCheckoutUser").getValue().getStringValue();
          document.setCheckedoutBy(checkoutUser);
        }
        document.setAuthor(item.getAuthor());
        Date createDate = item.getProperty("dCreateDate").getValue().getDateValue();
        document.setCreationDate(new DateTime(createDate));
        // The server's create date fills both the creation date and the last-modified date; no
        // separate modification time is read.
        document.setLastModifiedDate(new DateTime(createDate));

        HashMap<String, String> properties =
          (HashMap<String, String>)getPrimaveraPropertiesWithValues(item.getPropertiesWithValue());
        document.setProperties(properties);
        
        document.setAtRootLevel(true);

        // A link item stands for a reference. Its document fields describe the target; its
        // LastAccessedTime property is the link's creation time in epoch milliseconds as a string;
        // and its reference ID is the dLinkID that delete and cleanRecentDocuments use to remove
        // it. addRecentDocuments recreates links, which renews that time.
        if (item.isLink()){
            document.setProperty("LastAccessedTime", String.valueOf(item.getProperty("dLinkCreateDate").getValue().getDateValue().getTime()));

            document.setReference(true);
            document.setReferenceId(item.getPropertyAsString("dLinkID"));
        }
        list.add(document);
      }

      return list.toArray(new UCRContent[list.size()]);
    } catch (CommandException e) {
      UCRLogger.getLog().error("Failed Getting Children For Folder: " + ucrFolder.getTitle(), e);
      throw new UniversalContentRepositoryException("Failed retrieving child items for " + ucrFolder + " in repository for db ", e);
    }

  }

  @Override
  public void delete(UCRSession ucrSession, UCRContent content) throws UniversalContentRepositoryException {
    try {
      if (!this.isInitialized()) {
        return;
      }
      m_context.get().setUser(getSessionUser(ucrSession));

      if (content.getUCRContentType() == UCRContentType.Document) {
        ISCSDocumentID documentID =
          (ISCSDocumentID)m_app.getUCPMAPI().createObject(ISCSDocumentID.class);
        documentID.setDocumentID(content.getUuid());
        m_app.getUCPMAPI().getActiveAPI().getDocumentDeleteAPI().deleteContent(m_context.get(),
                                                                               documentID);
      } else if (content.getUCRContentType() == UCRContentType.Folder) {
        ISCSComponentFolderAPI folderAPI =
          m_app.getUCPMAPI().getActiveAPI().getComponentFolderAPI();
        ISCSFolderID folderID =
          (ISCSFolderID)m_app.getUCPMAPI().createObject(ISCSFolderID.class);
        folderID.setFolderID(content.getUuid());
        folderAPI.deleteFolder(m_context.get(), folderID);
        List<ISCSFolderID> ids = new ArrayList<ISCSFolderID>(1);
        ids.add(folderID);
        // emptyTrash receives a list holding only the folder that was just deleted, with null as
        // the last argument.
        folderAPI.emptyTrash(m_context.get(), ids, null);

        // Delete security account
        if (m_securityManager != null && Boolean.parseBoolean(content.getProperty("DeleteAccount"))) {
          String securityAccount = getSecurityAccount(content, false);
          if(securityAccount != null && !securityAccount.isEmpty()) {
            deleteSecurityAccount(securityAccount);
          }
        }
      } else if (content.getUCRContentType() == UCRContentType.Reference) {
        String referenceId = ((UCRReference)content).getUuid();
        String docName = "";

        // Without a link ID, the reference is found through its target document in the parent
        // folder. getReferences keyed by dDocName maps document name to link ID, and the first
        // entry supplies both values. If nothing matches, the link ID stays empty and no removal
        // is attempted.
        if (referenceId == null || referenceId.isEmpty()) {
          String docUuid = ((UCRReference)content).getContentUuid();
          List<String> uuids = new ArrayList<String>(1);
          uuids.add(docUuid);

          ISCSFolderID folderID = getParentFolderID(content);
          if (folderID != null && docUuid != null){
            Map<String, String> referenceMap  =  getReferences(uuids, folderID.getFolderID(), "dDocName", "dLinkID");
            if (!referenceMap.isEmpty()) {
              docName = referenceMap.keySet().iterator().next();
              referenceId = referenceMap.get(docName);
            }
          }
        }

        // docName is still empty when the caller supplied the link ID directly; removeReference
        // sends it unchanged.
        if (referenceId != null && !referenceId.isEmpty()) {
          removeReference(content.getParentUuid(), referenceId, docName);
        }
      }

    } catch (CommandException e) {
      UCRLogger.getLog().error("Failed Deleting Content: " + content.getTitle());
      throw new UniversalContentRepositoryException("Failed deleting content", e);
    }
  }

  @Override
  public UCRContent getDetails(UCRSession ucrSession, UCRContent content) throws UniversalContentRepositoryException {
    try {
      m_context.get().setUser(getSessionUser(ucrSession));

      if (content.getUCRContentType() == UCRContentType.Document) {
        String docUuid = content.getUuid();
        ISCSInfoContent info = getDocumentInformation(docUuid, m_context.get());
        // getDocumentInformation returns null rather than throwing when the server call fails, so
        // a failure from lack of rights also ends here as not found.
        if (info == null) {
          UCRLogger.getLog().error("Content Not Found: " + content.getUuid());
          throw new UCRContentNotFoundException("Content Not Found: " + content.getUuid());
        }

        UCRDocument document = new UCRDocument();
        document.setUuid(info.getDocumentID().getDocumentID());
        document.setParentUuid(info.getFolderID().getFolderID());
        document.setTitle(info.getTitle());
        String version = info.getRevisionLabel();
        document.setVersion(version);
        boolean checkedOut = info.isCheckedOut();
        document.setCheckedout(checkedOut);
        if (checkedOut) {
          String user = info.getCheckedOutUser();
          document.setCheckedoutBy(user);
        }
        int fileSize = info.getFileSize();
        document.setFileSize(fileSize);
        document.setFileName(info.getFileName());
        document.setMimeType(info.getFormat());
        document.setAuthor(info.getAuthor());
        document.setComment(info.getComments());

        Date createdDate = info.getCreatedDate();
        document.setCreationDate(new DateTime(createdDate));
        // The last-modified date and user are copied from the creation date and the author.
        document.setLastModifiedDate(new DateTime(createdDate));
        document.setLastModifiedBy(info.getAuthor());
        document.setAtRootLevel(true);
        HashMap<String, String> origProps =
          (HashMap<String, String>)content.getProperties();
        HashMap<String, String> props =
          (HashMap<String, String>)getPrimaveraPropertiesWithValues(info.getPropertiesWithValue());
        document.setProperties(props);
        return document;
      } else if (content.getUCRContentType() == UCRContentType.Folder) {
        UCRFolder folder = new UCRFolder();
        ISCSFolderID folderID =
          (ISCSFolderID)m_app.getUCPMAPI().createObject(ISCSFolderID.class);
        folderID.setFolderID(content.getUuid());

        // Number of child items
        ISCSComponentFolderAPI folderAPI = m_app.getUCPMAPI().getActiveAPI().getComponentFolderAPI();
        // listChildren is called with the caller's context, and only getItems() is counted, so
        // subfolders are not in the total.
        List<ISCSFolderContent> content1 =
          (List<ISCSFolderContent>) (List) folderAPI.listChildren(m_context.get(), folderID).getItems();
        folder.setLazyNumChildren(content1.size());
        
        ISCSFolder folderInfo = folderAPI.getFolder(m_context.get(), folderID).getFolder();

        folder.setUuid(folderInfo.getFolderID().getFolderID());
        folder.setParentUuid(folderInfo.getParentID().getFolderID());
        folder.setTitle(folderInfo.getFolderName());
        folder.setAuthor(folderInfo.getAuthor());
        folder.setAtRootLevel(true);
        HashMap<String, String> origProps = (HashMap<String, String>) content.getProperties();
        HashMap<String, String> props = (HashMap<String, String>) getPrimaveraPropertiesWithValues(folderInfo.getPropertiesWithValue());
        folder.setProperties(props);
        return folder;
      } else {
        throw new UniversalContentRepositoryException("Failed Getting Content Details: Invalid Content Type - "
                                                + content.getUCRContentType());
      }
    } catch (CommandException e) {
      UCRLogger.getLog().error("Failed Getting Content Details: " + content.getTitle(), e);
      throw new UniversalContentRepositoryException("Failed Getting Content Details: " + content.getTitle(), e);
    }
  }

  @Override
  public byte[] getData(UCRSession ucrSession, String uuid, String version, UCRAuditType tag) throws UniversalContentRepositoryException {
    try {
      if (!this.isInitialized()) {
        return null;
      }
      
      m_context.get().setUser(getSessionUser(ucrSession));

      uuid = getVersionDocumentID(uuid, version);
      ISCSFileAPI fileAPI = m_app.getUCPMAPI().getActiveAPI().getFileAPI();
      ISCSDocumentID documentID = 
        (ISCSDocumentID)m_app.getUCPMAPI().createObject(ISCSDocumentID.class);
      documentID.setDocumentID(uuid);
      ICISTransferStream transferStream = 
        fileAPI.getFile(m_context.get(), documentID);
      byte[] data = new byte[0];
      data = new byte[(int)transferStream.getContentLength()];
      // read until the buffer is full or the stream ends
      InputStream in = transferStream.getInputStream();
      int offset = 0;
      // read may return fewer bytes than asked, so the loop continues from offset. For a length of
      // 10 where reads return 6 and then 4, offset goes 0, 6, 10 and the loop stops. A -1 ends the
      // loop early, and the rest of the array keeps its zero bytes.
      while (offset < data.length) {
        int read = in.read(data, offset, data.length - offset);
        if (read < 0) {
          break;
        }
        offset += read;
      }
      return data;
    } catch (CommandException e) {
      UCRLogger.getLog().error("Failed Getting Content Data: " + uuid, e);
      throw new UniversalContentRepositoryException("Failed retrieving data", e);
    } catch (IOException e) {
      UCRLogger.getLog().error("Failed Getting Content Data: " + uuid, e);
      throw new UniversalContentRepositoryException("Failed retrieving data", e);
    }
  }

  @Override
  public UCRContent update(UCRSession ucrSession, UCRContent content) throws UniversalContentRepositoryException {
    try {
      if (!this.isInitialized()) {
        return null;
      }
      
      m_context.get().setUser(getSessionUser(ucrSession));

      String uuid = content.getUuid();
      if (content.getUCRContentType() == UCRContentType.Document) {
        ISCSInfoContent info = getDocumentInformation(uuid, m_context.get());
        
        // When the document can't be read and a security manager is set, handleAccountAccess
        // grants the caller the document's account, looked up under the admin context. It returns
        // true only when it made a grant; the read is then repeated once, and false ends in a
        // not-found error.
        if (info == null && m_securityManager != null){
          boolean granted = handleAccountAccess(content.getUuid());
          if(granted) {
            info = getDocumentInformation(uuid, m_context.get());
          } else {
            throw new UniversalContentRepositoryException("Document not found for id " + uuid);
          }
        }
        if (info == null) {
          throw new UniversalContentRepositoryException("Document not found for id " + uuid);
        }

        ISCSContent updatedContent =
          (ISCSContent)m_app.getUCPMAPI().createObject(ISCSContent.class);
        updatedContent.setContentID(info.getContentID());
        updatedContent.setDocumentID(info.getDocumentID());
        String title = content.getTitle();
        // A null title falls back to the title already stored on the server.
        title = title != null ? title : info.getTitle();
        updatedContent.setTitle(title);

        HashMap<String, String> props = (HashMap<String, String>)content.getProperties();
        for (Entry<String, String> entry : props.entrySet()) {
          updatedContent.setProperty(getOraclePropertyName(entry.getKey()), (String)entry.getValue());
        }

        m_app.getUCPMAPI().getActiveAPI().getDocumentUpdateAPI().updateInfo(m_context.get(), updatedContent);
        
        return getDetails(ucrSession, content);
      } else {
        ISCSFolderID folderID =
          (ISCSFolderID)m_app.getUCPMAPI().createObject(ISCSFolderID.class);
        folderID.setFolderID(uuid);

        ISCSFolder folder =
          (ISCSFolder)m_app.getUCPMAPI().createObject(ISCSFolder.class);
        folder.setFolderID(folderID);

        String title = content.getTitle();
        // A null or empty title leaves the folder name unset in the update object.
        if (title != null && title.length() > 0) {
          folder.setFolderName(title);
        }

        HashMap<String, String> props = (HashMap<String, String>)content.getProperties();
        for (Entry<String, String> entry : props.entrySet()) {
          folder.setProperty(getOraclePropertyName(entry.getKey()), (String)entry.getValue());
        }

        ISCSComponentFolderAPI folderAPI = m_app.getUCPMAPI().getActiveAPI().getComponentFolderAPI();
        ISCSFolderSingleNodeResponse folderResponse = folderAPI.updateInfo(m_context.get(), folder);
        ISCSFolder updatedFolder = folderResponse.getFolder();

        // The returned folder carries only UUID, title and properties; parent UUID and author are
        // not filled in.
        UCRFolder newFolder = new UCRFolder();
        newFolder.setUuid(updatedFolder.getFolderID().getFolderID());
        newFolder.setTitle(updatedFolder.getFolderName());
        newFolder.setProperties(getPrimaveraPropertiesWithValues(updatedFolder.getPropertiesWithValue()));

        return newFolder;
      }
    } catch (CommandException e) {
      UCRLogger.getLog().error("Failed To Update Content: " + content.getTitle(), e);
      throw new UniversalContentRepositoryException("Failed to update document " + content.getUuid(), e);
    }
  }

  @Override
  public UCRDocument checkout(UCRSession ucrSession,
                           UCRContent content,
                           Calendar importDate) throws UniversalContentRepositoryException {
    try {
      if (!this.isInitialized()) {
        return null;
      }
      m_context.get().setUser(getSessionUser(ucrSession));

      String uuid = content.getUuid();
      ISCSInfoContent info = getDocumentInformation(uuid, m_context.get());

      if (info == null) {
        throw new UniversalContentRepositoryException("Document not found for id " + uuid);
      }
      if (info.isCheckedOut()) {
        throw new UniversalContentRepositoryException("Document " + uuid + " is already checked out");
      }

      m_app.getUCPMAPI().getActiveAPI().getDocumentCheckoutAPI().checkoutFileByID(m_context.get(), info.getDocumentID());
      content = update(ucrSession, content);
      
      return (UCRDocument)content;
    } catch (CommandException e) {
      UCRLogger.getLog().error("Failed To Checkout Content: " + content.getTitle(), e);
      throw new UniversalContentRepositoryException("Failed to checkout document", e);
    }
  }

  @Override
  public UCRDocument undoCheckout(UCRSession ucrSession,
                           String documentUUID) throws UniversalContentRepositoryException {
    try {
      m_context.get().setUser(getSessionUser(ucrSession));

      ISCSDocumentID documentID =
        (ISCSDocumentID)m_app.getUCPMAPI().createObject(ISCSDocumentID.class);
      documentID.setDocumentID(documentUUID);
      ISCSActionContent responseContent =
        m_app.getUCPMAPI().getActiveAPI().getDocumentCheckoutAPI().undoCheckoutFileByID(m_context.get(), documentID).getContent();

      UCRDocument document = new UCRDocument();
      document.setUuid(responseContent.getDocumentID().getDocumentID());
      document.setTitle(responseContent.getTitle());
      document.setVersion(responseContent.getRevisionLabel());
      document.setCheckedout(responseContent.isCheckedOut());
      document.setProperties(getPrimaveraPropertiesWithValues(responseContent.getPropertiesWithValue()));
      return document;
    } catch (CommandException e) {
      UCRLogger.getLog().error("Failed To Undo Checkout: " + documentUUID, e);
      throw new UniversalContentRepositoryException("Failed Undo Checkout", e);
    }
  }

  @Override
  public UCRDocument checkin(UCRSession ucrSession,
                          UCRContent content,
                          String comment,
                          byte[] bytes,
                          Calendar importDate) throws UniversalContentRepositoryException {
    try {
      if (!this.isInitialized()) {
        return null;
      }
      m_context.get().setUser(getSessionUser(ucrSession));

      ISCSInfoContent info = getDocumentInformation(content.getUuid(), m_context.get());
      if (info == null) {
        throw new UniversalContentRepositoryException("Document not found for id " + content.getUuid());
      }

      ISCSContent contentToCheckin =
        (ISCSContent)m_app.getUCPMAPI().createObject(ISCSContent.class);
      contentToCheckin.setContentID(info.getContentID());
      contentToCheckin.setDocumentID(info.getDocumentID());
      contentToCheckin.setFolderID(info.getFolderID());

      contentToCheckin.setTitle(info.getTitle());
      contentToCheckin.setSecurityGroup(m_securityGroup);
      contentToCheckin.setType(m_documentType);
      contentToCheckin.setAuthor(m_context.get().getUser());
      contentToCheckin.setComments(comment);
      contentToCheckin.setSecurityAccount(info.getSecurityAccount());

      // Labels are parsed as numbers: "3" becomes "4". A non-numeric label throws
      // NumberFormatException, which the CommandException handler does not catch.
      int revVersion = Integer.parseInt(info.getRevisionLabel()) + 1;
      contentToCheckin.setRevisionLabel(String.valueOf(revVersion));

      HashMap<String, String> props =
        (HashMap<String, String>)getPrimaveraPropertiesWithValues(info.getPropertiesWithValue());
      for (Entry<String, String> entry : props.entrySet()) {
        contentToCheckin.setProperty(getOraclePropertyName(entry.getKey()), (String)entry.getValue());
      }

      ICISTransferStream transferStream =
        m_app.getUCPMAPI().createTransferStream();
      InputStream istream = new ByteArrayInputStream(bytes);
      transferStream.setInputStream(istream);
      // Unlike addDocument, no content length is set on the stream, and the file name is the one
      // already stored.
      transferStream.setFileName(info.getFileName());

      ISCSDocumentCheckinAPI checkinAPI =
        m_app.getUCPMAPI().getActiveAPI().getDocumentCheckinAPI();
      ISCSDocumentCheckinResponse response =
        checkinAPI.checkinRevisionStream(m_context.get(), contentToCheckin, transferStream);

      UCRDocument document = new UCRDocument();
      document.setUuid(response.getContent().getDocumentID().getDocumentID());
      document.setParentUuid(response.getContent().getFolderID().getFolderID());
      document.setTitle(response.getContent().getTitle());
      document.setVersion(response.getContent().getRevisionLabel());
      document.setCheckedout(response.getContent().isCheckedOut());
      // The file size is taken from the uploaded array rather than from the response.
      document.setFileSize(bytes.length);
      document.setAuthor(response.getContent().getAuthor());
      document.setProperties(getPrimaveraPropertiesWithValues(response.getContent().getPropertiesWithValue()));
      return document;
    } catch (CommandException e) {
      UCRLogger.getLog().error("Failed To Checkin Content: " + content.getTitle(), e);
      throw new UniversalContentRepositoryException("Failed to checkin document", e);
    }
  }

  @Override
  public UCRContent move(UCRSession ucrSession, UCRContent content) throws UniversalContentRepositoryException {
    String itemName = null;
    try {
      m_context.get().setUser(getSessionUser(ucrSession));
      List<ISCSFolderID> folderIDs = new ArrayList<ISCSFolderID>();
      List<ISCSContentID> contentIDs = new ArrayList<ISCSContentID>();
      ISCSFolderID parentFolderID = getParentFolderID(content);
      if(parentFolderID == null) {
        List<String> folderPath = m_schema.getFolderPath(content);
        parentFolderID = addFolderPath(folderPath, content);
      }
      if (content.getUCRContentType() == UCRContentType.Document) {
        ISCSInfoContent info = getDocumentInformation(content.getUuid(), m_context.get());
        if (info == null) {
          throw new UniversalContentRepositoryException("Document not found for id " + content.getUuid());
        }
        contentIDs.add(info.getContentID());
        // itemName only feeds the duplicate-name message: the file name for a document, the UUID
        // for a folder.
        itemName = info.getFileName();
      } else if (content.getUCRContentType() == UCRContentType.Folder){
        ISCSFolderID folderID =
          (ISCSFolderID)m_app.getUCPMAPI().createObject(ISCSFolderID.class);
        folderID.setFolderID(content.getUuid());
        folderIDs.add(folderID);
        itemName = content.getUuid();
      }

      ISCSComponentFolderAPI folderAPI = m_app.getUCPMAPI().getActiveAPI().getComponentFolderAPI();
      folderAPI.moveItems(m_context.get(), parentFolderID, folderIDs, contentIDs);
      return getDetails(ucrSession, content);
    } catch (CommandException e) {
      if(e.getMessage().contains(DUPLICATE_IN_FOLDER_MESSAGE)) {
        throw new UCRContentAlreadyExistsException("Failed Moving Item: " + itemName + " Already Exists",
            e);
      }
      UCRLogger.getLog().error("Failed To Move Content: " + content.getTitle(), e);
      throw new UniversalContentRepositoryException("Failed to move content", e);
    }
  }

  @Override
  public UCRDocument[] getVersionHistory(UCRSession ucrSession,
                                      String uuid) throws UniversalContentRepositoryException {
    try {
      m_context.get().setUser(getSessionUser(ucrSession));
      ISCSDocumentID documentID =
        (ISCSDocumentID)m_app.getUCPMAPI().createObject(ISCSDocumentID.class);
      documentID.setDocumentID(uuid);
      List<ISCSRevisionHistory> history = (List<ISCSRevisionHistory>) (List) m_app.getUCPMAPI().getActiveAPI()
        .getDocumentInformationAPI().getDocumentInformationByID(m_context.get(), documentID).getRevisionHistory();
      int n = 0;
      UCRDocument[] versions = new UCRDocument[history.size()];
      for (ISCSRevisionHistory item : history) {
        UCRDocument document = new UCRDocument();
        document.setUuid(item.getDocumentID().getDocumentID());
        document = (UCRDocument)getDetails(ucrSession, document);
        versions[n++] = document;
      }
      return versions;
    } catch (CommandException e) {
      UCRLogger.getLog().error("Failed To Get Content History: " + uuid, e);
      throw new UniversalContentRepositoryException("Failed retrieving versions", e);
    }
  }

  @Override
  public void addReference(UCRSession ucrSession, UCRReference reference) throws UniversalContentRepositoryException {
    try {
      m_context.get().setUser(getSessionUser(ucrSession));
      ISCSInfoContent targetContent = getDocumentInformation(reference.getContentUuid(), m_context.get());
      if (targetContent == null) {
        throw new UniversalContentRepositoryException("Document not found for id " + reference.getContentUuid());
      }

      ISCSFolderID folderID;
      String account = null;
      ISCSFolder parentFolder = getParentFolder(reference);
      if(parentFolder != null) {
        folderID = parentFolder.getFolderID();
        account = parentFolder.getSecurityAccount();
      } else {
        List<String> folderPath = m_schema.getFolderPath(reference);
        folderID = addFolderPath(folderPath, reference);
        if(m_securityManager != null) {
          account = (String)m_securityManager.getSecurityData(reference);
        }
      }

      List<String> uuids = new ArrayList<String>(1);
      uuids.add(reference.getContentUuid());
      // Keyed by dLinkID, so any existing link whose document ID equals the target counts as a
      // duplicate.
      Map<String, String> referenceMap  = getReferences(uuids, folderID.getFolderID(), "dLinkID", "dDocName");
      if(referenceMap.size() > 0) {
        throw new UCRContentAlreadyExistsException("Reference to document already exists: " + targetContent.getTitle());
      }

      String service = "COLLECTION_ADD_LINK";
      Map<String, String> params = new HashMap<String, String>(7);
      params.put("dRevClassID", targetContent.getRevisionClassID());
      params.put("dLinkType", "CONTENT");
      params.put("tohasCollectionID", "true");
      params.put("todCollectionID", folderID.getFolderID());
      // The link name is the target's title plus the current time in milliseconds: title "Plan" at
      // 123456 gives "Plan-123456", so repeated links to one document get distinct names.
      String referenceName = targetContent.getTitle() + "-" + new Date().getTime();
      params.put("dLinkName", referenceName);

      try {
        m_app.getUCPMAPI().getActiveAPI().getAdministrativeAPI().executeIDCService(m_context.get(), service, params);
      } catch (CommandException e) {
        // On failure with a security manager set, a caller who already holds the account gets the
        // original error. Otherwise the account is granted and the service runs once more, and a
        // second failure propagates to the outer handler. Without a security manager, the error is
        // rethrown at once.
        if (m_securityManager != null) {
          boolean userHasAccess = doesUserHaveAccess(m_context.get().getUser(), account);
          if (userHasAccess) {
            throw e;
          }

          grantUserAccess(m_context.get().getUser(), account);
          m_app.getUCPMAPI().getActiveAPI().getAdministrativeAPI().executeIDCService(m_context.get(), service, params);
        } else {
          throw e;
        }
      }
    } catch (CommandException e) {
      UCRLogger.getLog().error("Unable to create reference to document: " + reference.getContentUuid(), e);
      throw new UniversalContentRepositoryException("Unable to create reference to document: " + reference.getContentUuid(), e);
    }
  }

  /**
   * Deletes one link from a folder with COLLECTION_DELETE_LOT, using the indexed parameter form
   * with index 0 for the single entry. It runs as the admin user through the admin context.
   */
  private void removeReference(String folderId, String refId, String docName) throws UniversalContentRepositoryException {
    try {
      String service = "COLLECTION_DELETE_LOT";
      Map<String, String> params = new HashMap<String, String>();
      params.put("tohasCollectionID", "true");
      params.put("todCollectionID", folderId);
      params.put("fromContentisLink0", "1");
      params.put("fromContentdLinkID0", refId);
      params.put("contentselect0", "true");
      params.put("fromdDocName0", docName);
      m_app.getUCPMAPI().getActiveAPI().getAdministrativeAPI().executeIDCService(m_adminContext, service, params);
    } catch (CommandException e) {
      UCRLogger.getLog().error("Unable to remove reference: " + refId, e);
      throw new UniversalContentRepositoryException("Unable to remove reference: " + refId, e);
    }
  }

  @Override
  public UCRDocument[] getRecentDocuments(UCRSession ucrSession,
                                          UCRFolder ucrFolder) throws UniversalContentRepositoryException {
    List<UCRDocument> allRecentDocuments = new ArrayList<UCRDocument>();
    try {
      UCRContent[] children = getFolderChildren(ucrSession, ucrFolder);
      Arrays.sort(children, new LastAccessTimeDecendingComparator());
      for (int i=0; i < children.length; i++) {
        allRecentDocuments.add((UCRDocument)children[i]);
      }
    } catch (UniversalContentRepositoryException e) {
      // no documents
    }

    return allRecentDocuments.toArray(new UCRDocument[allRecentDocuments.size()]);
  }

  /**
   * Refreshes recent-document links. Existing links to the given documents in the folder are
   * removed in one batch, then a new link is added for each ID, so each gets a new link creation
   * time that getFolderChildren reports as LastAccessedTime. Any exception is logged and rethrown
   * with only its message.
   */
  @Override
  public void addRecentDocuments(UCRSession ucrSession, UCRFolder userRecentDirectory, List<String> documentIds) throws UniversalContentRepositoryException {
    try {
      ISCSFolderID parentID = getParentFolderID(userRecentDirectory);
      if(parentID == null) {
        List<String> folderPath = m_schema.getFolderPath(userRecentDirectory);
        parentID = addFolderPath(folderPath, userRecentDirectory);
      }

      // Maps link ID to document name for the links in the folder whose document ID is in
      // documentIds.
      Map<String, String> docNamesByReference = getReferences(documentIds, parentID.getFolderID(), "dLinkID", "dDocName");
      Map<String, String> removeParam = new HashMap<String, String>(0);

      // Each link takes the next index, so two links yield fromContentdLinkID0 and
      // fromContentdLinkID1, each with matching fromdDocName, fromContentisLink and contentselect
      // entries.
      int n = 0;
      for (Entry<String, String> entry : docNamesByReference.entrySet()) {
        String refId = entry.getKey();
        String docName = entry.getValue();

        removeParam.put("fromContentdLinkID" + n, refId);
        removeParam.put("fromdDocName" + n, docName);
        removeParam.put("fromContentisLink" + n, "1");
        removeParam.put("contentselect" + n, "true");
        n++;
      }

      // The folder parameters are added, and the service is called, only when at least one link
      // matched.
      if (!removeParam.isEmpty()) {
        removeParam.put("tohasCollectionID", "true");
        removeParam.put("todCollectionID", parentID.getFolderID());
        m_app.getUCPMAPI().getActiveAPI().getAdministrativeAPI().executeIDCService(m_adminContext, "COLLECTION_DELETE_LOT", removeParam);
      }

      // No parent UUID is set on these references, so addReference locates the folder through the
      // schema path for each reference, which carries the folder's properties.
      for (String docId : documentIds) {
        UCRReference reference = new UCRReference();
        reference.setContentType(UCRContentType.Document);
        reference.setContentUuid(docId);
        reference.setTitle(docId);
        reference.setProperties(userRecentDirectory.getProperties());
        addReference(ucrSession, reference);
      }
    } catch (Exception e) {
      UCRLogger.getLog().error("Failed To Add Recent Document", e);
      throw new UniversalContentRepositoryException(e.getMessage());
    }
  }

  @Override
  public void init(UCRSession ucrSession) throws UniversalContentRepositoryException {
    try {
      String configXml = (String)ucrSession.getProperty("adapterConfigXml");
      String adapterName = (String)ucrSession.getProperty("adapterName");
      String host = (String)ucrSession.getProperty("host");
      String port = (String)ucrSession.getProperty("port");

      // The four connection properties are required; the custom settings read below may be absent,
      // which leaves their fields null.
      if (configXml == null) {
          throw new UniversalContentRepositoryException("UCRSession is missing required property : adapterConfigXml");
      }
      if (adapterName == null) {
          throw new UniversalContentRepositoryException("UCRSession is missing required property : adapterName");
      }
      if (host == null) {
          throw new UniversalContentRepositoryException("UCRSession is missing required property : host");
      }
      if (port == null) {
          throw new UniversalContentRepositoryException("UCRSession is missing required property : port");
      }
      
      // Custom document properties
      m_securityGroup = (String)ucrSession.getProperty("SecurityGroup");
      m_securityAccount = (String)ucrSession.getProperty("SecurityAccount");
      m_documentType = (String)ucrSession.getProperty("DocumentType");
      m_prefix = (String)ucrSession.getProperty("Prefix");
      m_adminUser = (String)ucrSession.getProperty("adminUser");
      m_isSingleUserMode = Boolean.parseBoolean((String)ucrSession.getProperty("isSingleUserMode"));
      
      // The config XML is a classpath resource resolved relative to this class; when it is
      // missing, getResource returns null and the following line fails into the catch.
      URL config = OracleContentRepositoryImpl.class.getResource(configXml);
      Properties appProps = new Properties();
      appProps.setProperty("cis.config.type", "server");
      appProps.setProperty("cis.config.server.type", "standalone");
      appProps.setProperty("cis.config.server.adapterconfig", config.toExternalForm());

      // A second init keeps the existing application but still updates the adapter and replaces
      // both contexts.
      if (m_app == null) {
        m_app = CISApplicationFactory.initialize(appProps);
      }

      ICISAdministrativeAdapterAPI adminApi = m_app.getUCPMAPI().getCommonAPI().getAdministrativeAdapterAPI();
      ICISAdapterConfig adapterConfig = adminApi.createAdapter("scs");

      adapterConfig.setName(adapterName);
      adapterConfig.setAdapterProperty("host", host);
      adapterConfig.setAdapterProperty("port", port);
      adapterConfig.setAdapterProperty("type", "socket");
      adminApi.updateAdapter(adapterConfig, adapterName, false);

      SCSActiveAPI activeAPI = m_app.getUCPMAPI().getActiveAPI();
      // Each thread gets its own context, so that one session's user is not used for another's
      // calls.
      m_context = new ThreadLocal<ISCSContext>() {
        @Override
        protected ISCSContext initialValue() {
          ISCSContext context = activeAPI._createSCSContext();
          context.setAdapterName(adapterName);
          return context;
        }
      };

      // Set admin context
      m_adminContext = activeAPI._createSCSContext();
      m_adminContext.setAdapterName(adapterName);
      m_adminContext.setUser(m_adminUser);
    } catch (Exception e) {
      UCRLogger.getLog().error("Failed To Initialize Content Repository", e);
      throw new UniversalContentRepositoryException(e.getMessage());
    }
  }

  @Override
  public UCRSchema getSchema() throws UniversalContentRepositoryException {
    return m_schema;
  }

  @Override
  public void setSchema(UCRSchema schema) throws UniversalContentRepositoryException {
    m_schema = schema;
  }

  @Override
  public UCRSecurityManager getSecurityManager() {
    return m_securityManager;
  }

  @Override
  public void setSecurityManager(UCRSecurityManager securityManager) {
    m_securityManager = securityManager;
  }

  /**
   * Maps a revision label to that revision's document ID by scanning the revision history. With
   * labels 1, 2, 3 and version "2", it returns the second entry's ID; an unmatched or null version
   * returns uuid unchanged. A failed history read is retried once after handleAccountAccess when a
   * security manager is set.
   */
  private String getVersionDocumentID(String uuid, String version) throws UniversalContentRepositoryException {
    try {
      ISCSDocumentID documentID =
        (ISCSDocumentID)m_app.getUCPMAPI().createObject(ISCSDocumentID.class);
      documentID.setDocumentID(uuid);
      List<ISCSRevisionHistory> versions;
      try {
        versions = (List<ISCSRevisionHistory>) (List) m_app.getUCPMAPI().getActiveAPI().getDocumentInformationAPI()
          .getDocumentInformationByID(m_context.get(), documentID).getRevisionHistory();
      } catch (CommandException e) {
        if (null == m_securityManager) {
          throw e;
        }
        handleAccountAccess(uuid);
        versions = (List<ISCSRevisionHistory>) (List) m_app.getUCPMAPI().getActiveAPI().getDocumentInformationAPI()
          .getDocumentInformationByID(m_context.get(), documentID).getRevisionHistory();
      }

      for (ISCSRevisionHistory item : versions) {
        if (item.getRevisionLabel().equals(version)) {
          return item.getDocumentID().getDocumentID();
        }
      }

      return uuid;
    } catch (CommandException e) {
      UCRLogger.getLog().error("Failed To Get Version ID: " + uuid, e);
      throw new UniversalContentRepositoryException("Failed retrieving version id", e);
    }

  }

  @Override
  public String getRoot(UCRSession ucrSession, UCRContent content) throws UniversalContentRepositoryException {
    try {
      if (!this.isInitialized()) {
        return null;
      }
      
      m_context.get().setUser(getSessionUser(ucrSession));

      ISCSComponentFolderAPI folderAPI =
        m_app.getUCPMAPI().getActiveAPI().getComponentFolderAPI();
      ISCSFolderPathID folderPathID =
        (ISCSFolderPathID)m_app.getUCPMAPI().createObject(ISCSFolderPathID.class);
      String folderPath = getFolderPath(content);
      folderPathID.setFolderPath(folderPath);

      ISCSFolder rootFolder = null;
      try {
        rootFolder = folderAPI.getPathInfo(m_context.get(), folderPathID).getFolder();
      } catch (CommandException e) {
        boolean rootUuid = true;
        String securityAccount = getSecurityAccount(content, false);
        if (doesSecurityAccountExist(securityAccount) && !doesUserHaveAccess(m_context.get().getUser(), securityAccount)) {
          grantUserAccess(m_context.get().getUser(), securityAccount);
          rootFolder = folderAPI.getPathInfo(m_context.get(), folderPathID).getFolder();
          rootUuid = false;
        }

        if (rootUuid) {
          throw e;
        }
      }

      // Reached when getPathInfo returns no folder. After the path is created, the caller is
      // granted the computed account when its name is non-empty.
      if (rootFolder == null) {
        List<String> folderPath2 = m_schema.getFolderPath(content);
        ISCSFolderID rootId = addFolderPath(folderPath2, content);
        String securityAccount = getSecurityAccount(content, false);
        if (securityAccount != null && !securityAccount.isEmpty()) {
          grantUserAccess(m_context.get().getUser(), securityAccount);
        }
        return rootId.getFolderID();
      }

      return rootFolder.getFolderID().getFolderID();
    } catch (CommandException e) {
      UCRLogger.getLog().error("Failed To Get Content Root", e);
      throw new UniversalContentRepositoryException("Failed Getting Content Root", e);
    }
  }

  @Override
  public UCRAuditHistory getAuditHistory(UCRSession ucrSession,
                                         String uuid,
                                         int maxItems) throws UniversalContentRepositoryException {
    try {
      ISCSInfoContent targetContent = getDocumentInformation(uuid, m_adminContext);
      if (targetContent == null) {
        throw new UniversalContentRepositoryException("Document not found for id " + uuid);
      }
      
      // The filter uses the content ID, held by the server as dDocName, rather than the document
      // UUID passed in.
      String whereClause = "dDocName='" + targetContent.getContentID().getContentID() + "'";
      ISCSSQLQuery query = (ISCSSQLQuery)m_app.getUCPMAPI().createObject(ISCSSQLQuery.class);
      query.setWhereClause(whereClause);
      query.setOrderClause("ORDER BY dActionDate DESC, dActionMillis DESC");

      List<ISCSDocumentEventData> data = (List<ISCSDocumentEventData>) (List) m_app.getUCPMAPI().getActiveAPI()
        .getAdministrativeQueryAPI().queryDocumentHistory(m_adminContext, query).getDocumentEvents();
      UCRAuditHistory auditHistory = new UCRAuditHistory();
      for (ISCSDocumentEventData event : data) {
        ISCSInfoContent info = getDocumentInformation(event.getDocumentID().getDocumentID(), m_adminContext);
        UCRAuditEntry entry = new UCRAuditEntry();
        UCRAuditType type = null;
        // The audit type is left null; the server's action text goes into the formatted type
        // instead.
        entry.setUCRAuditType(type);

        entry.setAuditTime(new DateTime(event.getActionDate()));
        entry.setAuditUserName(event.getUser());

        entry.setAuditTypeFormatted(event.getAction());
        entry.setVersionName(info.getRevisionLabel());
        auditHistory.addEntry(entry);
      }
      if (maxItems > 0) {
        auditHistory.reduceAuditEntriesToSize(maxItems);
      }
      return auditHistory;
    } catch (CommandException e) {
      UCRLogger.getLog().error("Failed To Get Content Audit History: " + uuid, e);
      throw new UniversalContentRepositoryException("Failed To Get Content Audit History: " + uuid, e);
    }

  }

  @Override
  public UCRContent[] search(UCRSession ucrSession, UCRFolder folder,
                          UCRSearchCriteria searchCriteria) throws UniversalContentRepositoryException {
    try {
      String folderId = null;
      if (folder != null) {
        ISCSFolder parentFolder = getParentFolder(folder);
        folderId = parentFolder.getFolderID().getFolderID();
      }

      ISCSSearchAPI searchAPI =
        m_app.getUCPMAPI().getActiveAPI().getSearchAPI();
      String queryText = buildQueryText(searchCriteria, folderId);

      // The user is set after buildQueryText, which reads the folder hierarchy under the admin
      // context; the search itself runs with the caller's context.
      m_context.get().setUser(getSessionUser(ucrSession));
      ISCSRequestModifier requester = (ISCSRequestModifier)m_app.getUCPMAPI().createObject(ISCSRequestModifier.class);
      ISCSServerBinder requestBinder = requester.getServerBinder();
      // Every search carries a fixed ClientControlled value in the request binder.
      requestBinder.setProperty("ClientControlled", "Primavera");

      // The criteria's maxItems is passed to the server as the limit on results.
      ISCSSearchResponse response = searchAPI.search(requester, m_context.get(), queryText, searchCriteria.getMaxItems());
      List<UCRContent> list = new ArrayList<UCRContent>(0);
      for (ISCSSearchResult result : (List<ISCSSearchResult>) (List) response.getResults()) {
          
        UCRDocument document = new UCRDocument();
        document.setUuid(result.getDocumentID().getDocumentID());
        document.setParentUuid(result.getFolderID().getFolderID());
        document.setTitle(result.getTitle());
        document.setVersion(result.getRevisionLabel());
        document.setAuthor(result.getAuthor());
        // The release date fills both the creation date and the last-modified date.
        document.setCreationDate(new DateTime(result.getReleaseDate()));
        document.setLastModifiedDate(new DateTime(result.getReleaseDate()));
        boolean isCheckedOut = result.getProperty("dIsCheckedOut").getValue().getBooleanValue();
        document.setCheckedout(isCheckedOut);
        if (isCheckedOut) {
          String checkoutUser =
            result.getProperty("dCheckoutUser").getValue().getStringValue();
          document.setCheckedoutBy(checkoutUser);
        }
        HashMap<String, String> origProps = (HashMap<String, String>)document.getProperties();
        HashMap<String, String> props =
          (HashMap<String, String>)getPrimaveraPropertiesWithValues(result.getPropertiesWithValue());
        document.setProperties(props);
        list.add(document);
      }

      return list.toArray(new UCRDocument[list.size()]);

    } catch (CommandException e) {
      UCRLogger.getLog().error("Failed To Search", e);
      throw new UniversalContentRepositoryException("Failed to search", e);
    }
  }

  /**
   * The capability flags are constants; search restrictions and the unsupported operations further
   * down tell callers what is missing.
   */
  @Override
  public boolean isBrowsingSupported() {
    return true;
  }

  @Override
  public boolean isReferenceSupported() {
    return true;
  }

  @Override
  public boolean isMoveSupported() {
    return true;
  }

  @Override
  public boolean isAuditHistorySupported() {
    return true;
  }

  public boolean isDocumentReviewSupported() {
    return true;
  }

  @Override
  public boolean canUpdateCheckouts() {
    return true;
  }

  @Override
  public String getRepositoryRoot(UCRSession ucrSession) throws UniversalContentRepositoryException {
    try {
      if (!this.isInitialized()) {
        return null;
      }
      m_context.get().setUser(getSessionUser(ucrSession));
      ISCSComponentFolderAPI folderAPI =
        m_app.getUCPMAPI().getActiveAPI().getComponentFolderAPI();
      ISCSFolder currentFolder = folderAPI.getRootFolder(m_context.get()).getCurrentFolder();
      return currentFolder.getFolderID().getFolderID();
    } catch (CommandException e) {
      UCRLogger.getLog().error("Failed To Get Repository Root", e);
      throw new UniversalContentRepositoryException("Failed to Get Repository Root", e);
    }
  }

  @Override
  public UCRSearchRestrictions getSearchRestrictions() {
    UCRSearchRestrictions restrictions = new UCRSearchRestrictions();
    restrictions.setCanSearchLastModifiedBy(false);
    restrictions.setCanSearchCurrentVersionOnly(false);
    restrictions.setCanSearchReferences(false);
    return restrictions;
  }

  /**
   * Joins the criteria that are set with <AND>, adding each clause only when its value is present:
   * title, folder scope, authors, creation date bounds and custom properties. Title "plan" without
   * content search and one author "ann" give "dDocTitle <substring> `plan` <AND> (dDocAuthor
   * <matches> `ann`)". Values are placed between backquotes as given.
   */
  private String buildQueryText(UCRSearchCriteria searchCriteria,
                                String folderID) throws CommandException,
                                                  UniversalContentRepositoryException {
    StringBuilder queryBuilder = new StringBuilder(50);
    // A SimpleDateFormat with no pattern uses the default locale's short date and time format, so
    // the text of the date bounds depends on the JVM locale.
    SimpleDateFormat formatter = new SimpleDateFormat();

    // add title and content search expression
    String title = searchCriteria.getTitle();
    if (title != null && title.length() > 0) {
      // Title-and-content search matches either the full text or a title substring, wrapped in
      // parentheses so that later <AND> clauses apply to the whole alternative.
      if (searchCriteria.isTitleAndContent()) {
        queryBuilder.append(" (dDocFullText <contains> `").append(title).append("` ");
        queryBuilder.append(" <OR> ");
        queryBuilder.append("dDocTitle <substring> `").append(title).append("`)");
      } else {
        queryBuilder.append("dDocTitle <substring> `").append(title).append("`");
      }
    }

    // add folder ID expression
    if (folderID != null && folderID.length() > 0) {
      if (queryBuilder.length() > 0)
        queryBuilder.append(" <AND> ");
      queryBuilder.append(buildFolderQueryText(folderID));
    }

    // add in the author expressions
    Map<String, String> authorList = searchCriteria.getAuthorList();
    if (authorList != null && authorList.size() > 0) {

      if (queryBuilder.length() > 0)
        queryBuilder.append(" <AND> ");
      queryBuilder.append("(");

      // Only the map's values are used; the authors are joined with <OR> inside one parenthesized
      // group.
      Iterator<Entry<String, String>> iterator = authorList.entrySet().iterator();
      while (iterator.hasNext()) {
        Entry<String, String> pairs =
          (Map.Entry<String, String>)iterator.next();
        queryBuilder.append("dDocAuthor <matches> `").append(pairs.getValue()).append("`");
        if (iterator.hasNext()) {
          queryBuilder.append(" <OR> ");
        }
      }
      queryBuilder.append(")");
    }

    // add the creation date ranges
    DateTime startDate = searchCriteria.getCreationDateStart();
    if (startDate != null) {
      if (queryBuilder.length() > 0)
          queryBuilder.append(" <AND> ");

      queryBuilder.append("(dCreateDate > `")
                    .append(formatter.format(startDate.toDate()))
                    .append("`)");
    }
    DateTime finishDate =
      searchCriteria.getCreationDateFinish();
    if (finishDate != null) {
      if (queryBuilder.length() > 0)
          queryBuilder.append(" <AND> ");

      queryBuilder.append("(dCreateDate < `")
                    .append(formatter.format(finishDate.toDate()))
                    .append("`)");
    }

    // add the custom document property expressions
    Set<Entry<String, String>> properties =
      searchCriteria.getProperties().entrySet();
    // Each custom property becomes a <matches> clause on its prefixed name; getProperties must not
    // return null.
    for (Map.Entry<String, String> entry : properties) {
      String property = getOraclePropertyName(entry.getKey());
      if (queryBuilder.length() > 0)
          queryBuilder.append(" <AND> ");

      queryBuilder.append("(")
                    .append(property)
                    .append(" <matches> `")
                    .append(entry.getValue())
                    .append("`)");

    }

    return queryBuilder.toString();
  }

  /**
   * Scopes the query to a folder and every folder returned for its hierarchy: F1 with hierarchy
   * F2, F3 gives "(xCollectionID=`F1` <OR> xCollectionID=`F2` <OR> xCollectionID=`F3`)". The
   * hierarchy is read under the admin context.
   */
  private String buildFolderQueryText(String folderID) throws CommandException {
    StringBuilder queryBuilder = new StringBuilder("(xCollectionID=`");
    queryBuilder.append(folderID).append("`");

    ISCSComponentFolderAPI folderAPI =
      m_app.getUCPMAPI().getActiveAPI().getComponentFolderAPI();
    ISCSFolderID folderIDObj =
      (ISCSFolderID)m_app.getUCPMAPI().createObject(ISCSFolderID.class);
    folderIDObj.setFolderID(folderID);
    List<ISCSFolder> folders =
      (List<ISCSFolder>) (List) folderAPI.getFolderHierarchy(m_adminContext, folderIDObj).getFolders();
    for (ISCSFolder folder : folders) {
      queryBuilder.append(" <OR> ");
      queryBuilder.append("xCollectionID=`").append(folder.getFolderID().getFolderID()).append("`");
    }
    queryBuilder.append(")");

    return queryBuilder.toString();
  }

  /**
   * Turns any failure, including the exception that follows a null folder from getParentFolder,
   * into null. Callers use null as the signal to create the schema path.
   */
  private ISCSFolderID getParentFolderID(UCRContent content){
    try {
      return getParentFolder(content).getFolderID();
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Looks the parent up as the admin user: by parent UUID when one is set, otherwise by the
   * content's full schema path.
   */
  private ISCSFolder getParentFolder(UCRContent content) throws CommandException {
    ISCSComponentFolderAPI folderAPI = m_app.getUCPMAPI().getActiveAPI().getComponentFolderAPI();
    String parentUUID = content.getParentUuid();
    ISCSFolder parentFolder = null;
    if (parentUUID != null && parentUUID.length() > 0) {
      ISCSFolderID parentFolderID = (ISCSFolderID)m_app.getUCPMAPI().createObject(ISCSFolderID.class);
      parentFolderID.setFolderID(parentUUID);
      parentFolder = folderAPI.getFolder(m_adminContext, parentFolderID).getFolder();
    } else {
      ISCSFolderPathID parentFolderPathID = (ISCSFolderPathID)m_app.getUCPMAPI().createObject(ISCSFolderPathID.class);
      parentFolderPathID.setFolderPath(getFolderPath(content));
      parentFolder = folderAPI.getPathInfo(m_adminContext, parentFolderPathID).getFolder();
    }

    return parentFolder;
  }

  /**
   * Resolves the schema root path as the admin user; every walk in addFolderPath starts here.
   */
  private ISCSFolder getRootFolder() throws CommandException {
    ISCSComponentFolderAPI folderAPI = m_app.getUCPMAPI().getActiveAPI().getComponentFolderAPI();
    ISCSFolderPathID rootFolderPathID =
      (ISCSFolderPathID)m_app.getUCPMAPI().createObject(ISCSFolderPathID.class);
    rootFolderPathID.setFolderPath(m_schema.getRoot());
    ISCSFolder rootFolder = folderAPI.getPathInfo(m_adminContext, rootFolderPathID).getFolder();
    return rootFolder;
  }

  /**
   * Walks folderPath from the schema root and returns the ID of the last folder reached. At each
   * segment, an existing child folder with a matching name is reused; otherwise the segment is
   * created. Created folders belong to the admin user and get the security group and document
   * type. A segment whose name equals the path's last element also gets the content's account,
   * which is created first.
   */
  private ISCSFolderID addFolderPath(List<String> folderPath, UCRContent content) throws CommandException {
    ISCSComponentFolderAPI folderAPI = m_app.getUCPMAPI().getActiveAPI().getComponentFolderAPI();
    ISCSFolder parentFolder = getRootFolder();

    boolean keepSearchingForFolder = false;
    for (String item : folderPath) {
      try {
        List<ISCSFolder> folders2 =
          (List<ISCSFolder>) (List) folderAPI.listFolders(m_adminContext, parentFolder.getFolderID()).getFolders();
        // The whole child list is scanned, so when several children share the name, the last one
        // in the list is used.
        for (ISCSFolder folder2 : folders2) {
          if (folder2.getFolderName().equals(item)) {
            parentFolder = folder2;
            keepSearchingForFolder = true;
          }
        }

        // A match moves down one level and skips creation; the flag is reset so the next segment
        // starts unmatched.
        if(keepSearchingForFolder) {
          keepSearchingForFolder = false;
          continue;
        }

        ISCSFolder folderObject =
          (ISCSFolder)m_app.getUCPMAPI().createObject(ISCSFolder.class);
        folderObject.setParentID(parentFolder.getFolderID());
        folderObject.setFolderName(item);
        folderObject.setTitle(item);
        folderObject.setFolderOwner(m_adminUser);
        folderObject.setAuthor(m_adminUser);
        folderObject.setSecurityGroup(m_securityGroup);
        folderObject.setType(m_documentType);
        if(folderPath.get(folderPath.size()-1).equals(item)){
          // getSecurityAccount with synch true already creates the account when the security
          // manager supplies data; the second createSecurityAccount call does not throw for an
          // account that exists.
          String securityAccount = getSecurityAccount(content, true);
          if(securityAccount != null && !securityAccount.isEmpty()) {
            if(m_securityManager != null) {
              createSecurityAccount(securityAccount);
            }
            folderObject.setSecurityAccount(securityAccount);
          }
        }

        ISCSFolderSingleNodeResponse folderResponse = folderAPI.createFolder(m_adminContext, folderObject);
        parentFolder = folderResponse.getFolder();
      } catch (Exception e) {
        UCRLogger.getLog().error("Failed To Add Folder Path: " + folderPath.toString(), e);
        throw e;
      }
    }

    return parentFolder.getFolderID();
  }

  /**
   * Appends each schema segment to the root with a backslash after it: root "Root\" and segments
   * A, B give "Root\A\B\". The root is used exactly as the schema returns it.
   */
  private String getFolderPath(UCRContent content) {
    String home = m_schema.getRoot();
    StringBuilder folderPathBuilder = new StringBuilder(home);
    for (String folder : m_schema.getFolderPath(content)) {
      folderPathBuilder.append(folder);
      folderPathBuilder.append("\\");
    }

    return folderPathBuilder.toString();
  }

  /**
   * Prefix "P" and name "Cost" give "xPCost".
   */
  private String getOraclePropertyName(String propertyName) {
    return "x" + m_prefix + propertyName;
  }

  /**
   * Reverses getOraclePropertyName: "xPCost" with prefix "P" starts with "xP", so its first two
   * characters are cut, leaving "Cost". Other names come back unchanged.
   */
  private String getPrimaveraPropertyName(String oraclePropertyName) {
    if(oraclePropertyName.startsWith("x"+m_prefix)) {
      oraclePropertyName = oraclePropertyName.substring(m_prefix.length() +1);
    }

    return oraclePropertyName;
  }

  /**
   * Keeps only prefixed properties with a non-empty string value, keyed by their names without the
   * prefix; server fields such as dDocTitle are dropped.
   */
  private HashMap<String, String> getPrimaveraPropertiesWithValues(Collection oracleProperties) {
    HashMap<String, String> primaveraProperties = new HashMap<String, String>();
    for (ICISProperty oPro : (Collection<ICISProperty>) oracleProperties) {
      String oracleProName = oPro.getDescriptor().getName();
      if(oracleProName.startsWith("x"+m_prefix)) {
        String value = oPro.getValue().getStringValue();
        if(value.length() > 0) {
          primaveraProperties.put(getPrimaveraPropertyName(oracleProName), value);
        }
      }
    }

    return primaveraProperties;
  }

  /**
   * Searches the folder for an item whose original file name matches title, asking for at most one
   * result under the admin context; a failed search counts as no duplicate.
   */
  private boolean isDuplicate(String parentFolderId, String title) {
    try {
      ISCSSearchAPI searchAPI = m_app.getUCPMAPI().getActiveAPI().getSearchAPI();
      StringBuilder searchBuilder = new StringBuilder("xCollectionID=`");
      searchBuilder.append(parentFolderId);
      searchBuilder.append("` <AND> dOriginalName <matches> `");
      searchBuilder.append(title);
      searchBuilder.append("`");

      ISCSSearchResponse searchResponse =
        searchAPI.search(m_adminContext, searchBuilder.toString(), 1);
      List<ISCSSearchResult> results = (List<ISCSSearchResult>) (List) searchResponse.getResults();
      if (results.size() > 0) {
        return true;
      }
    } catch (CommandException e) {
      //ignore - no duplicates
    }

    return false;
  }

  /**
   * Logs and swallows the CommandException and returns null, so every caller treats null as "not
   * found or not readable".
   */
  private ISCSInfoContent getDocumentInformation(String uuid, ISCSContext context) throws CommandException {
    try {
      ISCSDocumentID documentID =
        (ISCSDocumentID)m_app.getUCPMAPI().createObject(ISCSDocumentID.class);
      documentID.setDocumentID(uuid);
      return m_app.getUCPMAPI().getActiveAPI().getDocumentInformationAPI().getDocumentInformationByID(context,
                                                                                                      documentID).getDocNode();
    } catch (CommandException e) {
      UCRLogger.getLog().error("Failed To Get Document Information: " + uuid, e);
    }

    return null;
  }

  /**
   * Lists the folder as the admin user and maps keyProperty to objectProperty for every link whose
   * target document ID is in uuids. Non-link items are ignored, and a repeated key keeps the last
   * value. ("dLinkID", "dDocName") gives link ID to document name; ("dDocName", "dLinkID") gives
   * the reverse.
   */
  private Map<String, String> getReferences(List<String> uuids, String targetFolderId, String keyProperty, String objectProperty) throws CommandException {
    ISCSComponentFolderAPI folderAPI = m_app.getUCPMAPI().getActiveAPI().getComponentFolderAPI();
    ISCSFolderID folderID =
      (ISCSFolderID)m_app.getUCPMAPI().createObject(ISCSFolderID.class);
    folderID.setFolderID(targetFolderId);
    ISCSFolderDisplayResponse response =
      folderAPI.listChildren(m_adminContext, folderID);
    List<ISCSFolderContent> items = (List<ISCSFolderContent>) (List) response.getItems();
    Map<String, String> target = new HashMap<String, String>();

    for (ISCSFolderContent item : items) {
      if (item.isLink()) {
        if (uuids.contains(item.getDocumentID().getDocumentID())) {
          target.put(item.getPropertyAsString(keyProperty),
                     item.getPropertyAsString(objectProperty));
        }
      }
    }
    return target;
  }

  /**
   * Builds the account name as m_securityAccount, plus "_" and the security manager's data when
   * both exist: "ACC" and "42" give "ACC_42". With synch true, that combined account is also
   * created on the server. With no base account configured, an empty name is returned, and the
   * callers that check isEmpty skip account work.
   */
  private String getSecurityAccount(UCRContent content, boolean synch) throws CommandException {
    if(m_securityAccount == null) {
      return "";
    }
    StringBuilder accountBuilder = new StringBuilder(m_securityAccount);
    if(m_securityManager != null) {
      String account = (String)m_securityManager.getSecurityData(content);
      if(account != null && !account.isEmpty()) {
        accountBuilder.append("_").append(account);
        if(synch) {
          createSecurityAccount(accountBuilder.toString());
        }
      }
    }

    return accountBuilder.toString();
  }

  /**
   * Runs ADD_DOC_ACCOUNT as the admin user. A failure is ignored when QUERY_DOC_ACCOUNTS shows the
   * account already exists, so creating an existing account does not throw.
   */
  private void createSecurityAccount(String account) throws CommandException {
    try {
      String service = "ADD_DOC_ACCOUNT";
      Map<String, String> params = new HashMap<String, String>(1);
      params.put("dDocAccount", account);
      m_app.getUCPMAPI().getActiveAPI().getAdministrativeAPI().executeIDCService(m_adminContext, service, params);
    } catch (CommandException e) {
      boolean accountExists = doesSecurityAccountExist(account);

      if (!accountExists) {
        throw e;
      }
    }
  }

  /**
   * Removes the account with DELETE_DOC_ACCOUNT as the admin user; errors propagate to delete.
   */
  private void deleteSecurityAccount(String account) throws CommandException {
    String service = "DELETE_DOC_ACCOUNT";
    Map<String, String> params = new HashMap<String, String>(1);
    params.put("dDocAccount", account);
    m_app.getUCPMAPI().getActiveAPI().getAdministrativeAPI().executeIDCService(m_adminContext, service, params);
  }

  /**
   * Scans the DOCACCOUNT_INFO result of QUERY_DOC_ACCOUNTS for an exact dDocAccount match.
   */
  private boolean doesSecurityAccountExist(String account) throws CommandException {
    String service = "QUERY_DOC_ACCOUNTS";
    HashMap<String, String> params = new HashMap<String, String>(0);
    List<ISCSObject> accounts = (List<ISCSObject>) (List) m_app.getUCPMAPI().getActiveAPI().getAdministrativeAPI()
      .executeIDCService(m_adminContext, service, params).getResultSet("DOCACCOUNT_INFO");
    for (ISCSObject iSCSObject : accounts) {
      if(account.equals(iSCSObject.getPropertyAsString("dDocAccount"))){
        return true;
      }
    }

    return false;
  }

  /**
   * Looks in the user's extended attributes for an entry of the form account,<name>. Wrapping both
   * sides in commas prevents partial matches: "account,ACC,15" becomes ",account,ACC,15,", which
   * contains ",account,ACC," but not ",account,AC,".
   */
  private boolean doesUserHaveAccess(String user, String account) throws CommandException {
    String service = "QUERY_EXTENDED_USER_ATTRIBUTES";
    Map<String, String> params = new HashMap<String, String>(0);
    params.put("dName", user);
    List<ISCSObject> userAttributes = (List<ISCSObject>) (List) m_app.getUCPMAPI().getActiveAPI().getAdministrativeAPI()
      .executeIDCService(m_adminContext, service, params).getResultSet("ExtUserAttribInfo");
    String attributeInfo = "account,"+account;
    for (ISCSObject iSCSObject : userAttributes) {
      String sscAttribute = iSCSObject.getPropertyAsString("AttributeInfo");
      if(("," + sscAttribute + ",").contains("," + attributeInfo + ",")){
        return true;
      }
    }

    return false;
  }

  /**
   * Adds the attribute "account,<name>,15" for the user under a fixed application name through
   * ADD_EXTENDED_USER_ATTRIBUTES, run as the admin user; doesUserHaveAccess matches this entry
   * afterwards.
   */
  private void grantUserAccess(String user, String account) throws CommandException {
    String service = "ADD_EXTENDED_USER_ATTRIBUTES";
    StringBuilder attributeBuilder = new StringBuilder("account,");
    attributeBuilder.append(account).append(",15");
    String application = "OraclePrimavera";

    ISCSObject object =
      (ISCSObject)m_app.getUCPMAPI().createObject(ISCSObject.class);
    object.setProperty("dUserName", user);
    object.setProperty("AttributeInfo", attributeBuilder.toString());
    object.setProperty("dApplication", application);

    List<ISCSObject> objects = new ArrayList<ISCSObject>(1);
    objects.add(object);

    ISCSServerBinder binder =
      (ISCSServerBinder)m_app.getUCPMAPI().createObject(ISCSServerBinder.class);
    binder.setService(service);
    binder.setProperty("dName", user);
    binder.addResultSet("ExtUserAttribInfo", objects);
    m_app.getUCPMAPI().getActiveAPI().getAdministrativeAPI().executeIDCService(m_adminContext, binder);
  }

  /**
   * Single-user mode and a missing or empty login name both map to the admin user; otherwise the
   * session's login name is the acting user.
   */
  private String getSessionUser(UCRSession ucrSession) {
    if (m_isSingleUserMode) {
      return m_adminUser;
    }

    String loginName = ucrSession.getLoginName();
    if (loginName == null || loginName.isEmpty()) {
      return m_adminUser;
    }

    return loginName;
  }

  /**
   * Looks the document up as the admin user and grants its account to the current thread's user
   * when the user lacks it. Returns true only when a grant was made, so a user who already holds
   * the account, or a document that can't be read, gives false.
   */
  private boolean handleAccountAccess(String docUuid) throws CommandException {
      ISCSInfoContent info = getDocumentInformation(docUuid, m_adminContext);
      if (info == null) {
        return false;
      }
      String account = info.getSecurityAccount();
      boolean userHasAccess = doesUserHaveAccess(m_context.get().getUser(), account);
      if(!userHasAccess) {
        grantUserAccess(m_context.get().getUser(), account);
        return true;
      }
      
      return false;
  }

  /**
   * A folder is the application home only when its name and title equal the schema's application
   * home, and its owner, author, security group and type match the values addFolderPath uses. A
   * user folder with the same name is therefore still listed.
   */
  private boolean isUCRRootFolder(ISCSFolder folder) {
    if(!m_schema.getApplicationHome().equals(folder.getFolderName())) {
      return false;
    }

    if(!m_schema.getApplicationHome().equals(folder.getTitle())) {
      return false;
    }

    if(!m_adminUser.equals(folder.getFolderOwner())) {
      return false;
    }

    if(!m_adminUser.equals(folder.getAuthor()))
    {
      return false;
    }

    if(!m_securityGroup.equals(folder.getSecurityGroup())) {
      return false;
    }

    if(!m_documentType.equals(folder.getType())) {
      return false;
    }

    return true;
  }

    /**
     * The constant is the receiver of equals, so a folder without dCollectionMark simply is not
     * trash.
     */
    private boolean isTrashFolder(ISCSFolder folder) {
        // Collection Mark property = "TRASH" for the Trash Folder
        String collectionMark = folder.getPropertyAsString("dCollectionMark");
        return TRASH_COLLECTION_MARK.equals(collectionMark);
    }

    /**
     * Export, import, path checks, version lists, chunked reads and deep copy are not offered;
     * each throws UCRFeatureNotSupportedException.
     */
    public void exportDocumentView(UCRSession ucrSession,
                                    String absolutePath,
                                    OutputStream stream,
                                    boolean binaryAsLink,
                                    boolean noRecurse) throws UniversalContentRepositoryException {
        throw new UCRFeatureNotSupportedException();
    }

    public void exportSystemView(UCRSession ucrSession,
                                  String absolutePath,
                                  OutputStream stream,
                                  boolean binaryAsLink,
                                  boolean noRecurse) throws UniversalContentRepositoryException {
        throw new UCRFeatureNotSupportedException();
    }

    public void importXml(UCRSession ucrSession, String parentAbsPath, InputStream in, int uuidBehavior) throws UniversalContentRepositoryException {
        throw new UCRFeatureNotSupportedException();
    }

    @Override
    public boolean doesPathExist(UCRSession ucrSession, UCRContent ucrContent) throws UniversalContentRepositoryException {
        throw new UCRFeatureNotSupportedException();
    }

    @Override
    public List<UCRVersion> getVersions(UCRSession ucrSession, String uuid) throws UniversalContentRepositoryException {
      throw new UCRFeatureNotSupportedException();
    }
    
    @Override
    public void cleanRecentDocuments(UCRSession session, UCRFolder folder, int size) throws UniversalContentRepositoryException {
      UCRContent[] children = getFolderChildren(session, folder);
      
      // Delete the references beyond the newest ones by their reference id
      if (children != null && children.length > size) {
          Arrays.sort(children, new LastAccessTimeDecendingComparator());
          for (int i = size; i < children.length; i++) {
              if (children[i] != null) {
                  UCRReference ref = new UCRReference();
                  ref.setUuid(children[i].getReferenceId());
                  ref.setParentUuid(children[i].getParentUuid());
                  delete(session, ref);
              }
          }
      }
    }

    /**
     * Not used by this implementation.
     */
    public void setDAO(CRSecureDAO dao) {
    }

    /**
     * Gives the same answer as isInitialized.
     */
    public boolean isAvailable() {
      return isInitialized();
    }

    /**
     * Reads the whole stream and hands on to the byte[] form.
     */
    public UCRDocument addDocument(UCRSession ucrSession, UCRDocument ucrDocument, long size, InputStream inputStream,
                                   Calendar accessTime) throws UniversalContentRepositoryException {
      // The size argument is ignored; the byte[] form takes its length from the document's
      // declared file size.
      return addDocument(ucrSession, ucrDocument, readAll(inputStream), accessTime);
    }

    /**
     * Hands the data of getData to the processor.
     */
    public void processStreamData(UCRSession ucrSession, String uuid, String version, UCRStreamProcessor processor,
                                  UCRAuditType tag) throws UniversalContentRepositoryException {
      // The whole file is loaded into memory before the processor runs, and the processor gets the
      // exact byte count.
      byte[] data = getData(ucrSession, uuid, version, tag);
      processor.processStream(new ByteArrayInputStream(data), data.length);
    }

    public List<byte[]> getDataInChunks(UCRSession ucrSession, String uuid, String version, UCRAuditType tag)
        throws UniversalContentRepositoryException {
      throw new UCRFeatureNotSupportedException();
    }

    public UCRCopyResult deepCopy(UCRSession ucrSession, UCRContent source, UCRContent destination)
        throws UniversalContentRepositoryException {
      throw new UCRFeatureNotSupportedException();
    }

    /**
     * Reads the whole stream and hands on to the byte[] form.
     */
    public UCRDocument checkin(UCRSession ucrSession, UCRContent content, String comment, long size,
                               InputStream inputStream, Calendar importDate) throws UniversalContentRepositoryException {
      // The size argument is ignored; the revision is built from the bytes actually read from the
      // stream.
      return checkin(ucrSession, content, comment, readAll(inputStream), importDate);
    }

    /**
     * The custom properties of the content, as getDetails gives them.
     */
    public Map<String, String> getPrimaveraPropertiesWithValues(UCRSession ucrSession, UCRContent content)
        throws UniversalContentRepositoryException {
      // Costs one getDetails round trip; the map holds only prefixed properties, with the prefix
      // removed from their names.
      return getDetails(ucrSession, content).getProperties();
    }

    public boolean isContentSearchSupported() {
      return true;
    }

    /**
     * Not used by this implementation.
     */
    public void setExecutorService(ExecutorService executor) {
    }

    /**
     * Reads to the end of the stream with IOUtils and wraps any IOException with its message; the
     * stream is left open for the caller.
     */
    private byte[] readAll(InputStream inputStream) throws UniversalContentRepositoryException {
      try {
        return IOUtils.toByteArray(inputStream);
      } catch (IOException e) {
        throw new UniversalContentRepositoryException("Failed to read the stream: " + e.getMessage(), e);
      }
    }
}
