/*
 * Adapts a JCR repository to the universal content repository contract. Each public operation
 * normally checks initialization, looks up the JCR Session for the caller's UCRSession through the
 * session manager, and then either works on nodes directly or delegates to one of the helper
 * objects built in the constructor. A document is stored as a "pr:ucrfile" node holding metadata,
 * plus a versionable "jcr:content" child holding the bytes. A folder is a "pr:ucrfolder" node, and
 * references are UUIDs in a multi-valued REFERENCE property on a documents-root node. Writes
 * usually set properties, save the node and then the session, and record audit entries for
 * document changes. Nothing in this class sets m_initialized or m_repository, so a subclass must
 * do so before the guarded operations can succeed.
 */
package com.pelsavia.ucr.jcr;

import com.pelsavia.ucr.CRMimeTypes;
import com.pelsavia.ucr.UCRAuditEntry;
import com.pelsavia.ucr.UCRAuditHistory;
import com.pelsavia.ucr.UCRAuditType;
import com.pelsavia.ucr.UCRContent;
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
import com.pelsavia.ucr.UCRSession;
import com.pelsavia.ucr.UCRStreamProcessor;
import com.pelsavia.ucr.UCRVersion;
import com.pelsavia.ucr.UniversalContentRepository;
import com.pelsavia.ucr.UniversalContentRepositoryException;
import com.pelsavia.ucr.dao.CRSecureDAO;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.jcr.ItemExistsException;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.PropertyType;
import javax.jcr.Repository;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;
import javax.jcr.UnsupportedRepositoryOperationException;
import javax.jcr.Value;
import javax.jcr.ValueFactory;
import javax.jcr.query.QueryResult;

import org.apache.commons.io.IOUtils;
import org.apache.jackrabbit.value.ReferenceValue;
import org.slf4j.Logger;

public abstract class JcrContentRepositoryImpl implements UniversalContentRepository, LoginService
{
    /**
     * Size in bytes (10 * 1024 = 10240), used both as the initial capacity of getData's output
     * buffer and as the size of each chunk it reads.
     */
    protected static final int DATABUFFER_SIZE = 10 * 1024;
    protected static final String EMPTY_STRING = "";

    /**
     * Tracks the JCR session behind each UCRSession. The login, logout, destroy and
     * getRepositorySession calls all go through it.
     */
    protected SessionManager    m_sessionManager;

    protected String            m_workspaceName;

    /**
     * Read by initCheck and isInitialized. Only a subclass can make it true, because nothing here
     * assigns it.
     */
    protected boolean           m_initialized;

    /**
     * When true (the default), deleteFolderOrDocument refuses to remove a node if any child of it
     * maps to a UCRContentType value.
     */
    protected boolean           m_checkForChildOnDelete = true;

    /**
     * Repository used by login(SimpleCredentials). It is assigned outside this class.
     */
    protected Repository        m_repository;

    /**
     * Helper objects are each created once in the constructor and shared by every caller. The JCR
     * Session of the current call is passed into their methods as an argument.
     */
    protected JcrExporter               m_exporter;
    protected JcrImporter               m_importer;
    protected JcrSearcher               m_searcher;
    protected RecentDocumentsHandler    m_recentDocsHandler;
    /**
     * Translates between nodes and UCRContent transfer objects and resolves documents roots. Most
     * of the other helpers receive it as an argument.
     */
    protected NodeConverter             m_nodeConverter;
    protected VersionControl            m_versionControl;
    protected AuditHistoryManager       m_auditManager;
    protected NodeDebugger              m_nodeDebugger;
    protected ReviewStatesHandler       m_reviewStatesHandler;

    /**
     * Builds every helper eagerly, so none of these fields is null after construction. The
     * repository stays unset and m_initialized stays false.
     */
    public JcrContentRepositoryImpl() 
    {
        m_sessionManager = new SessionManager(this);
        m_exporter = new JcrExporter();
        m_importer = new JcrImporter();
        m_searcher = new JcrSearcher();
        m_recentDocsHandler = new RecentDocumentsHandler();
        m_nodeConverter = new NodeConverter();
        m_auditManager = new AuditHistoryManager();
        m_versionControl = new VersionControl();
        m_nodeDebugger = new NodeDebugger();
        m_reviewStatesHandler = new ReviewStatesHandler();
    }

    /**
     * Opens a JCR session with the given credentials. A RepositoryException is wrapped, so callers
     * only ever see the UCR exception type.
     */
    public Session login(SimpleCredentials creds) 
        throws UniversalContentRepositoryException
    {
        initCheck();
        try 
        {
            return m_repository.login(creds);
        }
        catch (RepositoryException e) 
        {
            throw new UniversalContentRepositoryException("Unable to login: " + e.getMessage(), e);
        }
    }
    
    /**
     * The session argument is not consulted; the session manager is shut down as a whole.
     */
    public void destroy(UCRSession session) 
        throws UniversalContentRepositoryException
    {
        initCheck();
        m_sessionManager.shutdown();
    }

    /**
     * Goes through UCRLogger's static setter, so the logger is not tied to this instance.
     */
    public void setLogger(Logger log)
    {
        UCRLogger.setLog(log);
    }
    
    public void setCheckForChildOnDelete(boolean checkChild)
    {
        m_checkForChildOnDelete = checkChild;
    }
    
    /**
     * Same as the three-argument form with ensureDocsRoot passed as false.
     */
    protected Node getDocumentNodeFromTO(Session session, UCRContent to)
        throws UniversalContentRepositoryException
    {
        return m_nodeConverter.getDocumentNodeFromTO(session, to, false);
    }

    protected Node getDocumentNodeFromTO(Session session, UCRContent to, boolean ensureDocsRoot)
        throws UniversalContentRepositoryException
    {
        return m_nodeConverter.getDocumentNodeFromTO(session, to, ensureDocsRoot);
    }

    /**
     * Returns true as soon as one child's content type equals any UCRContentType constant. A null
     * type from the converter never matches, because equals(null) on an enum is false. Children
     * with no recognised type, such as audit nodes if the converter gives them none, therefore do
     * not block a delete.
     */
    protected boolean hasContentChildren(Node n) 
        throws RepositoryException
    {
        NodeIterator children = n.getNodes();
        while (children.hasNext())
        {
            Node childNode = children.nextNode();
            UCRContentType childType = m_nodeConverter.getContentTypeForNode(childNode);
            for (UCRContentType contentType : UCRContentType.values())
            {
                if (contentType.equals(childType))
                {
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * Resolves the node the content itself designates, as opposed to its documents root.
     */
    public Node getNodeFromTO(Session session, UCRContent to)
        throws UniversalContentRepositoryException
    {
        return m_nodeConverter.getNodeFromTO(session, to);
    }

    private void debugNode(Node node)
    {
        m_nodeDebugger.debugNode(m_nodeConverter, node);
    }

    /**
     * Builds "<home>/.lock" (for example "/data/repo" gives "/data/repo/.lock") and deletes that
     * file if it exists. A missing file passes silently; only a file that exists but cannot be
     * deleted makes the method log and throw.
     */
    protected void ensureRepositoryIsNotLocked(File home)
        throws UniversalContentRepositoryException
    {
        StringBuilder lockPath = new StringBuilder(home.getPath());
        lockPath.append(File.separator).append(".lock");
        File lockFile = new File(lockPath.toString());
        if (lockFile.exists() && !lockFile.delete())
        {
            String message = "Repository is locked.  Cannot unlock it.";
            UCRLogger.getLog().error(message);
            throw new UniversalContentRepositoryException(message);
        }
    }

    public Session getRepositorySession(UCRSession crSession)
            throws UniversalContentRepositoryException
    {
        return m_sessionManager.getRepositorySession(crSession);
    }

    /**
     * Fetches the node by the transfer object's UUID and applies any title and property changes.
     * It returns a transfer object re-read from the saved node. For documents the editor is always
     * stamped with the session user. The last-modified date and an Updated audit entry are written
     * only when the title, the copied properties, the creation date or the review state changed.
     */
    public UCRContent update(UCRSession ucrSession, UCRContent to) 
        throws UniversalContentRepositoryException
    {
        initCheck();
        UCRContent updatedResult = null;
        try 
        {
            Session session = getRepositorySession(ucrSession);
            String uuid = to.getUuid();

            Node node = session.getNodeByUUID(uuid);
            if (node == null) {
                throw new UniversalContentRepositoryException("Document not found for id " + uuid);
            }

            boolean wasUpdated = false;
            // Must run before the title is read on the next line, because it may rename
            // to.getTitle() when a sibling of the same type under the parent already has that
            // title. The node itself is excluded by its UUID.
            checkTitleUniqueConstraint(ucrSession, to, node.getParent());
            String newTitle = to.getTitle();
            if (newTitle != null)
            {
                // Compares against the stored pr:Title, so resending an unchanged title is not
                // counted as an update.
                if (!newTitle.equals(m_nodeConverter.getPropertyString(node, "pr:Title"))) {
                    node.setProperty("pr:Title", newTitle);
                    wasUpdated = true;
                }
            }
            boolean propsWereUpdated = copyTOPropertiesToNode(to, node);

            UCRContentType contentType = m_nodeConverter.getContentTypeForNode(node);
            // Requires both the stored node and the incoming object to be documents, which is what
            // makes the UCRDocument cast below valid.
            if (UCRContentType.Document.equals(contentType) && UCRContentType.Document == to.getUCRContentType()) 
            {
                node.setProperty("pr:Editor", ucrSession.getUserName());
                node.setProperty("pr:EditorUserId", ucrSession.getUserId());

                UCRDocument tempDoc = (UCRDocument) to;
                // Any non-null creation date counts as a change, even one equal to the stored
                // value. getCalendarFor truncates it to the minute.
                if (tempDoc.getCreationDate() != null)
                {
                    Calendar creationCal = getCalendarFor(tempDoc.getCreationDate().toDate());
                    node.setProperty("pr:CreationDate", creationCal);
                    wasUpdated = true;
                }
                boolean workflowPropsWereUpdated = m_reviewStatesHandler.updateReviewState(tempDoc, node);
                if (wasUpdated || propsWereUpdated || workflowPropsWereUpdated)
                {
                    // A missing last-modified date falls back to the current time. The audit entry
                    // records the base version name of the jcr:content child, which is the
                    // versionable part of a document.
                    Date lastModDate = tempDoc.getLastModifiedDate() == null ? new Date() : tempDoc.getLastModifiedDate().toDate();
                    Calendar lastModCal = getCalendarFor(lastModDate);
                    node.setProperty("pr:LastModifiedDate", lastModCal);
                    UCRAuditEntry entry = new UCRAuditEntry(UCRAuditType.Updated, ucrSession.getUserName(), 
                            node.getNode("jcr:content").getBaseVersion().getName());
                    addAuditEntry(session, node, entry);
                }
            }
            else if (UCRContentType.Folder.equals(contentType))
            {
            }

            node.save();
            session.save();

            //now query new to and return it
            updatedResult = convertNodeToTO(node);
        } 
        catch (RepositoryException e) 
        {
            throw new UniversalContentRepositoryException("An exception occurred when updating the document/folder: " + e.getMessage(), e);
        }

        return updatedResult;
    }

    /**
     * Turns a title into a legal JCR node name. addDocument, addFolder and move all use it, so
     * stored node names and computed move destinations agree.
     */
    protected abstract String escapeIllegalJcrChars(String title);

    /**
     * Creates the document node under the documents root resolved for the document and fills in
     * its metadata. It stores the bytes in a versionable jcr:content child, checks that child in
     * once to create the first version, and records a Created audit entry with that version's
     * name. The calendar argument is not used.
     */
    public UCRDocument addDocument(UCRSession ucrSession, UCRDocument document, byte[] data, Calendar calendar)
        throws UniversalContentRepositoryException
    {
        initCheck();
        // Rejects a null or "" title before any repository work.
        if ((document.getTitle() == null) || (document.getTitle().isEmpty())) {
            throw new UniversalContentRepositoryException("Document cannot be added because title is null or the empty string.");
        }

        try 
        {
            Session session = getRepositorySession(ucrSession);
            Node root = getDocumentNodeFromTO(session, document);
            Node node = null;
            boolean added = false;

            // Retries while a sibling with the same escaped node name exists, renaming the title
            // each time. For example "Plan.docx" becomes "Plan-1.docx" and then "Plan-2.docx".
            // Unlike addFolder, no query-based title check runs first, so only node-name
            // collisions cause renaming.
            while(!added) {
                try {
                    node = root.addNode(escapeIllegalJcrChars(document.getTitle()), "pr:ucrfile");
                    added = true;
                } catch (ItemExistsException ie) {
                    setNextUniqueTitle(document);
                }
            }
            // mix:referenceable gives the node the UUID that getNodeByUUID lookups and REFERENCE
            // properties rely on.
            node.addMixin("mix:referenceable");
            node.addMixin("mix:lockable");

            // Copied properties are written before the fixed ones below, so the fixed values win
            // on any name clash.
            copyTOPropertiesToNode(document, node);
            node.setProperty("pr:ucrContentType", document.getUCRContentType().toString());
            node.setProperty("pr:Title", document.getTitle());
            
            // The creation date defaults to now and is truncated to whole minutes, so 10:15:42.317
            // is stored as 10:15:00.000. The last-modified date below keeps its seconds.
            Calendar creationCal = Calendar.getInstance();
            if (document.getCreationDate() != null)
            {
                creationCal.setTime(document.getCreationDate().toDate());
            }
            clearSeconds(creationCal);
            node.setProperty("pr:CreationDate", creationCal);
            node.setProperty("pr:FileSize", data.length);
            Calendar lastModifiedCal = Calendar.getInstance();
            if (document.getLastModifiedDate() != null)
            {
                lastModifiedCal.setTime(document.getLastModifiedDate().toDate());
            }
            node.setProperty("pr:LastModifiedDate", lastModifiedCal);
            
            
            // pr:Editor takes lastModifiedBy as it is. The user-id property goes through
            // safeSetPropertyString instead, so a null id is stored as "".
            node.setProperty("pr:Editor", document.getLastModifiedBy());
            safeSetPropertyString(node, "pr:EditorUserId", document.getLastModifiedByUserId());
            node.setProperty("pr:Author", document.getAuthor());

            // This child holds the bytes and is the versioned part. Version history and the base
            // version names used in audit entries come from it.
            Node contentNode = node.addNode("jcr:content", "pr:resource");

            contentNode.setProperty("jcr:data", new ByteArrayInputStream(data));
            contentNode.setProperty("pr:Editor", document.getLastModifiedBy());
            safeSetPropertyString(contentNode, "pr:EditorUserId", document.getLastModifiedByUserId());

            copyTOPropertiesToNode(document, contentNode);

            // The mixin must be present before the check-in below, which is what creates the first
            // version.
            contentNode.addMixin("mix:versionable");
            // Without an explicit MIME type, one is derived from the LocalFilePath property, or
            // from the title when that property is null or empty, using CRMimeTypes' default
            // mapping.
            String mimeType = document.getMimeType();
            if (mimeType == null)
            {
                String name = document.getProperty("LocalFilePath");
                if (name == null || name.isEmpty())
                {
                    name = document.getTitle();
                }
                mimeType = CRMimeTypes.getInstance().getDefaultMimeType(name);
            }
            contentNode.setProperty("jcr:mimeType", mimeType);
            contentNode.setProperty("jcr:lastModified", lastModifiedCal);

            //creating a new file should *always* have an empty comment
            contentNode.setProperty("pr:Comment", "");

            // set Title property last so that the copied properties don't overwrite it
            contentNode.setProperty("pr:Title", document.getTitle());

            // JCR refuses to check in a node with unsaved changes, so the session is saved first.
            // The checkout/save/checkin round then produces the first version.
            session.save();
            contentNode.checkout();
            contentNode.save();
            contentNode.checkin();
            session.save();

            // Called after checkin, so the base version name is that of the version just created.
            addAuditEntry(session, node, new UCRAuditEntry(UCRAuditType.Created, ucrSession.getUserName(), contentNode.getBaseVersion().getName()));
            node.save();
            session.save();

            UCRDocument documentTO = (UCRDocument) convertNodeToTO(node);

            return documentTO;
        } 
        catch (RepositoryException re) 
        {
            throw new UniversalContentRepositoryException("An exception occurred when adding a document: " + re.getMessage(), re);
        }
    }

    /**
     * Wraps a Date in a Calendar in the default time zone, truncated to the minute.
     */
    private Calendar getCalendarFor(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        clearSeconds(calendar);
        
        return calendar;
    }

    /**
     * Zeroes seconds and milliseconds in place and leaves minutes and larger fields untouched.
     */
    private void clearSeconds(Calendar cal)
    {
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }
    
    /**
     * Writes "" in place of null, so the property is always set with a string value.
     */
    private void safeSetPropertyString(Node node, String key, String value)
            throws RepositoryException 
    {
        if (value == null) 
        {
            node.setProperty(key, "");
        } 
        else 
        {
            node.setProperty(key, value);
        }
    }

    /**
     * The result feeds update's decision on whether to write a last-modified date and an audit
     * entry.
     */
    private boolean copyTOPropertiesToNode(UCRContent content, Node node) 
        throws RepositoryException 
    {
        return m_nodeConverter.copyTOPropertiesToNode(content, node);
    }

     /**
      * Called first by most public operations and throws until m_initialized is true. logout,
      * getSchema, setSchema, getVersionHistory and getVersions do not call it.
      */
     protected void initCheck() throws UniversalContentRepositoryException 
     {
         if (!m_initialized) {
             throw new UniversalContentRepositoryException("Content Repository is not initialized.");
         }
     }

     /**
      * Same as the three-argument form with getDocumentRoot false: documents resolve to their
      * documents root, and other content to its own node.
      */
     public String getRoot(UCRSession ucrSession, UCRContent content)
             throws UniversalContentRepositoryException
     {
         return getRoot(ucrSession, content, false);
     }
     
     // getDocumentRoot - the UI needs the ROOT handle in some cases and the DOCUMENTS root node
     // in other cases.  For example, if we want to call "getDetails" then we must
     // pass in the root which was returned on the call to "getDrives". Otherwise, we need to
     // pass in "Documents" node info.
    public String getRoot(UCRSession ucrSession, UCRContent content, boolean getDocumentRoot) 
        throws UniversalContentRepositoryException 
    {
        initCheck();
        String rootNodeUuid = null;
        UCRLogger.getLog().debug("Getting root node for content with properties: " + content.propertiesDebug());
        try 
        {
            Session session = getRepositorySession(ucrSession);
            Node rootNode = null;
            if (UCRContentType.Document.equals(content.getUCRContentType()) || getDocumentRoot) {
                rootNode = getDocumentNodeFromTO(session, content);
            } else { // Folder, Label, Reference
                rootNode = getNodeFromTO(session, content);
            }
            if (rootNode != null) {
                UCRLogger.getLog().debug("Returning root node at path: " + rootNode.getPath());
                rootNodeUuid = rootNode.getUUID();
            }
        } catch (RepositoryException re) {
            throw new UniversalContentRepositoryException(re.getMessage(), re);
        }
        return rootNodeUuid;
    }

    public UCRSchema getSchema()
            throws UniversalContentRepositoryException
    {
        return m_nodeConverter.getSchema();
    }

    public boolean isInitialized()
    {
        return m_initialized;
    }

    /**
     * Registration is delegated to the session manager, and only after the initialization check
     * passes.
     */
    public void login(UCRSession ucrSession)
            throws UniversalContentRepositoryException
    {
        initCheck();
        m_sessionManager.addSession(ucrSession);
    }

    /**
     * Does not call initCheck, so the removal is forwarded even when the repository is not
     * initialized.
     */
    public void logout(UCRSession ucrSession)
            throws UniversalContentRepositoryException
    {
        m_sessionManager.removeRepositorySession(ucrSession);
    }

    public UCRDocument undoCheckout(UCRSession ucrSession, String uuid)
            throws UniversalContentRepositoryException
    {
        initCheck();
        Session session = m_sessionManager.getRepositorySession(ucrSession);
        
        return m_versionControl.undoCheckout(m_nodeConverter, session, ucrSession, uuid);
    }

    public Repository getRepository()
    {
        return m_repository;
    }

    /**
     * Adds the target's UUID to the REFERENCE list pr:referencedDocumentUuids on the documents
     * root of the reference's parent. On first use it creates the list and adds the
     * pr:uuidReference mixin. The list is rewritten in full on every call.
     */
    public void addReference(UCRSession ucrSession, UCRReference reference)
            throws UniversalContentRepositoryException
    {
        initCheck();
        try 
        {
            Session session = getRepositorySession(ucrSession);

            Node parentNode = getNodeFromTO(session, reference);
            if (parentNode == null) 
            {
                throw new UniversalContentRepositoryException("Unable to add reference as parent node cannot be found.");
            }

            Node documentsNode = null;
            // A node that is itself a documents root is used as it is. Otherwise the documents
            // root is resolved with ensureDocsRoot passed as true.
            if (m_nodeConverter.isDocumentsRoot(parentNode)) 
            {
                documentsNode = parentNode;
            } 
            else 
            {
                documentsNode = getDocumentNodeFromTO(session, reference, true);
            }
            if (documentsNode == null) {
                throw new UniversalContentRepositoryException("Unable to add reference as documents node cannot be found.");
            }
            
            
            
            Value uuidRef = ReferenceValue.valueOf(reference.getContentUuid());
            
            // This empty default survives only when the property exists but getValues returns
            // null.
            Value[] updatedRefs = new Value[0];

            if (documentsNode.hasProperty("pr:referencedDocumentUuids")) 
            {
                Value[] existingRefs = documentsNode.getProperty("pr:referencedDocumentUuids").getValues();
                if (existingRefs != null) 
                {
                    List<Value> tempExisting = new ArrayList<Value>(Arrays.asList(existingRefs));
                    // Skips adding when an equal value is already listed, so repeated calls for
                    // the same target leave the list unchanged.
                    if (!tempExisting.contains(uuidRef)) 
                    {
                        tempExisting.add(uuidRef);
                    }
                    updatedRefs = tempExisting.toArray(new Value[tempExisting.size()]);
                }
            } 
            else 
            {
                updatedRefs = new Value[] { uuidRef };
                documentsNode.addMixin("pr:uuidReference");
            }
            // Stored as PropertyType.REFERENCE, so JCR enforces referential integrity and reports
            // this property from the target's getReferences(). removeReferences relies on that
            // during delete.
            documentsNode.setProperty("pr:referencedDocumentUuids", updatedRefs, PropertyType.REFERENCE);
            documentsNode.save();

            session.save();
        } 
        catch (RepositoryException e) 
        {
            throw new UniversalContentRepositoryException("Unable to add reference: " + e.getMessage(), e);
        }
    }

    /**
     * Returns null, not an empty list, when the node has no reference property; getFolderChildren
     * checks for that. Otherwise it returns the targets that could be loaded and converted.
     */
    private List<UCRContent> getReferencedContent(Session session, Node node)
            throws RepositoryException 
    {
        List<UCRContent> references = null;

        if (node.hasProperty("pr:referencedDocumentUuids")) 
        {
            Value[] refValues = node.getProperty("pr:referencedDocumentUuids").getValues();
            if (refValues != null) 
            {
                references = new ArrayList<UCRContent>();
                for (Value value : refValues) 
                {
                    appendReferencedContent(session, references, value);
                }
            }
        }
        return references;
    }

    /**
     * Any failure to load or convert one target is caught here without logging. A reference that
     * cannot be resolved is simply left out, and the remaining references are still listed.
     */
    private void appendReferencedContent(Session session, List<UCRContent> references, Value value) 
    {
        try 
        {
            String uuid = value.getString();
            Node referencedNode = session.getNodeByUUID(uuid);
            UCRContent refContent = convertNodeToTO(referencedNode);
            if (refContent != null) 
            {
                references.add(refContent);
            }
        } 
        catch (Exception e) 
        {
        }
    }

    /**
     * Builds a STRING Value through the session's ValueFactory.
     */
    protected Value createStringValue(Session session, String value)
            throws RepositoryException {
        ValueFactory factory = session.getValueFactory();
        return factory.createValue(value);
    }

    public UCRDocument[] getRecentDocuments(UCRSession ucrSession, UCRFolder folder)
            throws UniversalContentRepositoryException
    {
        initCheck();
        Session session = getRepositorySession(ucrSession);
        // Recent-document lists are kept by the handler; this method only supplies the converter
        // and the JCR session.
        return m_recentDocsHandler.getRecentDocuments(m_nodeConverter, session, folder);
    }

    public void addRecentDocuments(UCRSession ucrSession, UCRFolder folder, List<String> uuids)
            throws UniversalContentRepositoryException
    {
        initCheck();
        Session session = getRepositorySession(ucrSession);

        m_recentDocsHandler.addRecentDocuments(m_nodeConverter, session, folder, uuids);
    }

    /**
     * Check-in logic lives in VersionControl, which receives both the JCR session and the UCR
     * session.
     */
    public UCRDocument checkin(UCRSession ucrSession, UCRContent content, String comment, byte[] data, Calendar calendar)
            throws UniversalContentRepositoryException
    {
        initCheck();
        Session session = getRepositorySession(ucrSession);
        return m_versionControl.checkin(m_nodeConverter, session, ucrSession, content, comment, data, calendar);
    }

    public UCRDocument checkout(UCRSession ucrSession, UCRContent content, Calendar calendar)
            throws UniversalContentRepositoryException
    {
        initCheck();
        Session session = getRepositorySession(ucrSession);
        return m_versionControl.checkout(m_nodeConverter, session, ucrSession, content, calendar);
    }

    /**
     * Dispatches on the content type. Documents and folders have their node removed, and
     * references have one UUID taken out of a reference list. Any other type returns without
     * change or error.
     */
    public void delete(UCRSession ucrSession, UCRContent content)
            throws UniversalContentRepositoryException
    {
        initCheck();
        Session session = m_sessionManager.getRepositorySession(ucrSession);
        // Only checked when JVM assertions are enabled.
        assert session != null;

        if (UCRContentType.Document.equals(content.getUCRContentType()) || UCRContentType.Folder.equals(content.getUCRContentType())) 
        {
            deleteFolderOrDocument(session, content);
        } 
        else if (UCRContentType.Reference.equals(content.getUCRContentType())) 
        {
            deleteReference(session, (UCRReference) content);
        }
    }

    /**
     * A node that cannot be resolved is logged as a warning and treated as already gone. Otherwise
     * the node is refused if it has content children and m_checkForChildOnDelete is set. If not
     * refused, every reference pointing at it or any descendant is stripped first, because JCR
     * will not remove a node that a REFERENCE property still targets.
     */
    private void deleteFolderOrDocument(Session session, UCRContent content)
            throws UniversalContentRepositoryException
    {
        Node node = null;
        Node parent = null;

        try { // deleting UUID that no longer exists isn't an error
            node = getNodeFromTO(session, content);
        } catch (UniversalContentRepositoryException e) {
            UCRLogger.getLog().warn("Unable to find node to delete for uuid " + content.getUuid() + ": " + e.getMessage(), e);
        }
        try 
        {
            if (node != null) 
            {
                UCRLogger.getLog().debug("Attempting to delete node at path: " + node.getPath());
                parent = node.getParent();
                if (parent == null) 
                {
                    throw new UniversalContentRepositoryException("Parent node is null.");
                }
                if (m_checkForChildOnDelete && hasContentChildren(node)) 
                {
                    throw new UniversalContentRepositoryException("Node has child nodes.");
                }

                // Must come before remove; otherwise the save would fail on referential integrity.
                removeReferencesCascading(session, node);

                node.remove();
                parent.save();

                session.save();
            }
        } 
        catch (RepositoryException e) 
        {
            throw new UniversalContentRepositoryException("Failed to delete " + content.getUCRContentType().name() + ": " + e.getMessage(), e);
        }
    }

    /**
     * Finds the documents root for the reference's parent the same way addReference does, then
     * removes the content UUID from that root's list.
     */
    private void deleteReference(Session session, UCRReference ucrReference)
            throws UniversalContentRepositoryException
    {
        try 
        {
            Node parentNode = session.getNodeByUUID(ucrReference.getParentUuid());
            if (!m_nodeConverter.isDocumentsRoot(parentNode)) 
            {
                parentNode = getDocumentNodeFromTO(session, ucrReference, true);
            }
            UCRLogger.getLog().debug("Deleting reference to uuid " + ucrReference.getContentUuid() + " at parent path " + parentNode.getPath());
            removeOneReference(session, ucrReference.getContentUuid(), parentNode);
        } 
        catch (RepositoryException e) 
        {
            throw new UniversalContentRepositoryException("Failed to delete reference: " + e.getMessage(), e);
        }
    }

    /**
     * Visits children before the node itself, so references to any descendant are cleared too.
     * Such references would otherwise block removal of the whole subtree.
     */
    private void removeReferencesCascading(Session session, Node node)
            throws RepositoryException, UniversalContentRepositoryException
    {
        NodeIterator nodeIter = node.getNodes();

        while (nodeIter.hasNext()) 
        {
            removeReferencesCascading(session, nodeIter.nextNode());
        }

        removeReferences(session, node);
    }

    /**
     * For each REFERENCE property that targets the node, removes the node's UUID from the node
     * owning that property. It is synchronized on this object, so threads sharing it perform these
     * list rewrites one at a time. Any failure is rethrown as a UCR exception.
     */
    private synchronized void removeReferences(Session session, Node node)
            throws UniversalContentRepositoryException
    {
        try 
        {
            PropertyIterator referencesToDeleted = node.getReferences();
            String uuidToRemove = node.getUUID();
            while (referencesToDeleted.hasNext()) {
                Property reference = referencesToDeleted.nextProperty();
                Node parentNode = reference.getParent();
                removeOneReference(session, uuidToRemove, parentNode);
            }
        } 
        catch (Exception e) 
        {
            throw new UniversalContentRepositoryException("Failed to remove references: " + e.getMessage(), e);
        }
    }

    /**
     * Rewrites the list without any occurrence of the UUID; the while loop also drops duplicates.
     * It then removes the UUID from the owner's recent-documents data. The parent and session are
     * saved even when the property is absent.
     */
    private void removeOneReference(Session session, String uuidToRemove, Node parentNode)
            throws RepositoryException, UniversalContentRepositoryException
    {

        if (parentNode.hasProperty("pr:referencedDocumentUuids")) 
        {
            Value[] existingRefs = parentNode.getProperty("pr:referencedDocumentUuids").getValues();
            Value[] updatedRefs = new Value[0];
            if (existingRefs != null) 
            {
                List<Value> tempExisting = new ArrayList<Value>(Arrays.asList(existingRefs));
                Value uuidRefValue = ReferenceValue.valueOf(uuidToRemove);
                while (tempExisting.contains(uuidRefValue)) 
                {
                    tempExisting.remove(uuidRefValue);
                }
                updatedRefs = tempExisting.toArray(new Value[tempExisting.size()]);
            }
            parentNode.setProperty("pr:referencedDocumentUuids", updatedRefs);

            m_recentDocsHandler.removeRecentDocument(parentNode, uuidToRemove);
        }
        parentNode.save();

        session.save();
    }

    private void addAuditEntry(Session session, Node node, UCRAuditEntry entry)
            throws UniversalContentRepositoryException
    {
        m_auditManager.addAuditEntry(session, node, entry);
    }

    /**
     * The limit is passed through unchanged to the audit manager.
     */
    public UCRAuditHistory getAuditHistory(UCRSession ucrSession, String uuid, int limit)
            throws UniversalContentRepositoryException
    {
        initCheck();
        Session session = getRepositorySession(ucrSession);
        return m_auditManager.getAuditHistory(session, uuid, limit);
    }

    /**
     * Creates a folder node under the documents root resolved for the folder. First the title is
     * renamed until no folder with that title exists there. Then node-name collisions are still
     * retried. Folders get no versionable mixin, so the Created audit entry has no version name.
     */
    public UCRFolder addFolder(UCRSession ucrSession, UCRFolder folder)
            throws UniversalContentRepositoryException
    {
        initCheck();

        if ((folder.getTitle() == null) || (folder.getTitle().isEmpty())) {
            throw new UniversalContentRepositoryException("Folder cannot be added because title is null or the empty string.");
        }
        try 
        {
            Session session = getRepositorySession(ucrSession);
            Node root = getDocumentNodeFromTO(session, folder);
            Node node = null;

            // The folder has no UUID yet, so the query excludes nothing and every same-titled
            // folder counts as a clash.
            checkTitleUniqueConstraint(ucrSession, folder, root);
            boolean added = false;

            while(!added) {
                try {
                    node = root.addNode(escapeIllegalJcrChars(folder.getTitle()), "pr:ucrfolder");
                    added = true;
                } catch (ItemExistsException ie) {
                    setNextUniqueTitle(folder);
                }
            }
            node.addMixin("mix:referenceable");
            node.addMixin("mix:lockable");

            copyTOPropertiesToNode(folder, node);
            node.setProperty("pr:ucrContentType", folder.getUCRContentType().toString());
            node.setProperty("pr:Title", folder.getTitle());
            node.setProperty("pr:Author", folder.getAuthor());

            UCRAuditEntry entry = new UCRAuditEntry(UCRAuditType.Created, ucrSession.getUserName(), null);
            addAuditEntry(session, node, entry);

            session.save();
            node.save();
            session.save();

            UCRFolder resultFolder = (UCRFolder) convertNodeToTO(node);
            return resultFolder;
        } 
        catch (RepositoryException re) 
        {
            throw new UniversalContentRepositoryException("Failed adding folder " + folder + " to repository for db ", re);
        }
    }

    /**
     * Accepts the UUID of either a document node or its pr:resource content child, and returns the
     * bytes of the current content or of a named version. For documents, a non-null type first
     * records an audit entry for the read. The deprecation warning is suppressed for older JCR
     * calls such as getNodeByUUID and Node.save.
     */
    @SuppressWarnings("deprecation")
    public byte[] getData(UCRSession session, String uuid, String versionLabel, UCRAuditType type)
            throws UniversalContentRepositoryException
    {
        initCheck();
        InputStream stream = null;
        try 
        {
            Session repositorySession = getRepositorySession(session);

            Node nodeByUUID = repositorySession.getNodeByUUID(uuid);
            if (nodeByUUID == null) 
            {
                throw new UniversalContentRepositoryException("Document not found for id " + uuid + " for db ");
            }

            Node node = nodeByUUID;
            // Moves up to the file node, so the content type check and the audit entry apply to
            // the document, not its content child.
            if (nodeByUUID.isNodeType("pr:resource")) 
            {
                node = node.getParent();
            }

            // Ends up as the jcr:content child, or as the node that was looked up when there is no
            // such child.
            Node node1 = nodeByUUID;
            if (node.hasNode("jcr:content")) {
                node1 = node.getNode("jcr:content");
            }

            if (UCRContentType.Document == m_nodeConverter.getContentTypeForNode(node) && type != null) 
            {
                // The audit records the requested label, or else the current base version name.
                String auditVersion = null;
                if (versionLabel != null) 
                {
                    auditVersion = versionLabel;
                } 
                else 
                {
                    auditVersion = node1.getBaseVersion().getName();
                }
                addAuditEntry(repositorySession, node, new UCRAuditEntry(type, session.getUserName(), auditVersion));
            }

            if (versionLabel != null) 
            {
                // Tries the argument first as a version label, then as a version name. The frozen
                // node of that version holds the jcr:data as it was at check-in.
                try 
                {
                    node1 = node1.getVersionHistory().getVersionByLabel(versionLabel).getNode(
                            "jcr:frozenNode");
                } 
                catch (RepositoryException e) 
                {
                    node1 = node1.getVersionHistory().getVersion(versionLabel).getNode(
                            "jcr:frozenNode");
                }
            }

            ByteArrayOutputStream buffer = new ByteArrayOutputStream(DATABUFFER_SIZE);
            stream = new BufferedInputStream(node1.getProperty("jcr:data").getStream());

            // Reads until read returns 0 or -1. A 25,000-byte stream typically arrives as chunks
            // of 10,240, 10,240 and 4,520 bytes.
            byte[] chunk = new byte[DATABUFFER_SIZE];

            int read = stream.read(chunk);

            while (read > 0) 
            {
                buffer.write(chunk, 0, read);
                read = stream.read(chunk);
            }

            return buffer.toByteArray();
        } 
        catch (UnsupportedRepositoryOperationException e) 
        {
            throw new UniversalContentRepositoryException("Failed fetching data from item " + uuid + " with version label " + versionLabel + " in repository for db: " + e.getMessage(), e);
        } 
        catch (IOException e) 
        {
            throw new UniversalContentRepositoryException("Failed fetching data from item " + uuid + " in repository for db: " + e.getMessage(), e);
        } 
        catch (RepositoryException e) 
        {
            throw new UniversalContentRepositoryException("Failed retrieving data from item " + uuid + " in repository for db: " + e.getMessage(), e);
        } 
        finally 
        {
            // Runs on success and on every failure path after the stream was opened.
            IOCloserUtils.close(stream);
        }
    }

    /**
     * Lists the direct children of the folder's documents root, skipping audit nodes and any child
     * the converter maps to null. The contents referenced from that root are appended after the
     * direct children.
     */
    public UCRContent[] getFolderChildren(UCRSession session, UCRFolder folder)
            throws UniversalContentRepositoryException
    {
        initCheck();
        try 
        {
            Session repositorySession = getRepositorySession(session);

            Node documentNodeFromTO = getDocumentNodeFromTO(repositorySession, folder);
            UCRLogger.getLog().debug("getFolderChildren root node: ");
            debugNode(documentNodeFromTO);
            List<UCRContent> list = new ArrayList<UCRContent>();
            NodeIterator nodes = documentNodeFromTO.getNodes();
            while (nodes.hasNext()) 
            {
                Node node = nodes.nextNode();
                if (!node.isNodeType("pr:auditnode")) 
                {
                    UCRContent content = convertNodeToTO(node);
                    if (content != null) 
                    {
                        list.add(content);
                    }
                }
            }
            

            List<UCRContent> referencedContent = getReferencedContent(repositorySession, documentNodeFromTO);
            if (referencedContent != null) 
            {
                list.addAll(referencedContent);
            }
            return list.toArray(new UCRContent[list.size()]);
        } 
        catch (RepositoryException e) 
        {
            throw new UniversalContentRepositoryException("Failed retrieving child items for "  + folder + " in repository for db ", e);
        }
    }

    /**
     * Logs the node's details before converting it. The converter may return null, which the
     * callers filter out.
     */
    private UCRContent convertNodeToTO(Node node)
            throws RepositoryException, UniversalContentRepositoryException
    {
        debugNode(node);
        return m_nodeConverter.convertNodeToTO(node);
    }

    /**
     * Does not call initCheck. Version history is built by VersionControl.
     */
    public UCRDocument[] getVersionHistory(UCRSession ucrSession, String uuid)
            throws UniversalContentRepositoryException
    {
        Session session = getRepositorySession(ucrSession);
        return m_versionControl.getVersionHistory(m_nodeConverter, session, ucrSession, uuid);
    }

    public void setSchema(UCRSchema schema)
            throws UniversalContentRepositoryException
    {
        m_nodeConverter.setSchema(schema);
    }

    /**
     * Prefixes a local name with "pr:", so "ucrfile" becomes "pr:ucrfile".
     */
    protected String getNodeType(String localName)
    {
        return "pr:" + localName;
    }

    /**
     * Left to subclasses.
     */
    public abstract void init(UCRSession session) throws UniversalContentRepositoryException;

    // Returns details for UCRFolders or UCRDocuments.
    public UCRContent getDetails(UCRSession session, UCRContent content)
            throws UniversalContentRepositoryException 
    {
        initCheck();
        Session repositorySession = getRepositorySession(session);

        Node contentNode = null;
        try 
        {
            // Looks up by UUID only; unlike getRoot it never redirects to a documents root.
            contentNode = repositorySession.getNodeByUUID(content.getUuid());
            if (contentNode == null) 
            {
                throw new UniversalContentRepositoryException("The requested content was not found in the repository.");
            }
            return convertNodeToTO(contentNode);
        } 
        catch (RepositoryException e) 
        {
            throw new UniversalContentRepositoryException("An exception occurred when attempting to get details for the requested content: " + e.getMessage(), e);
        }
    }

    /**
     * Moves content and applies its new title in the destination, returning the converted node.
     * The destination is the node with parentUuid, or its "Documents" child when it has one.
     * Without a parentUuid, the documents root resolved for the content is used instead. Documents
     * that actually changed path get a Moved audit entry.
     */
    public UCRContent move(UCRSession session, UCRContent content) 
            throws UniversalContentRepositoryException
    {
        initCheck();
        Node node = null;
        try 
        {
            Session repositorySession = getRepositorySession(session);
            String uuid = content.getUuid();

            node = repositorySession.getNodeByUUID(uuid);
            if (node == null) 
            {
                throw new UniversalContentRepositoryException("Document not found for id " + uuid);
            }

            Node parentNode = null;
            if (content.getParentUuid() != null) 
            {
                parentNode = repositorySession.getNodeByUUID(content.getParentUuid());
                if (parentNode == null) 
                {
                    throw new UniversalContentRepositoryException("Parent node not found for id " + content.getParentUuid());
                }
                // A parent with a "Documents" child is treated as a container whose items live
                // under that child.
                if (parentNode.hasNode("Documents")) 
                {
                    parentNode = parentNode.getNode("Documents");
                }
            }
            else
            {
                // Clears the UUID on the caller's object before resolving the documents root. The
                // node was already fetched, and the uniqueness check below then has no UUID to
                // exclude.
                content.setUuid(null);
                parentNode = getDocumentNodeFromTO(repositorySession, content);
            }

            // ensure the destination folder doesn't already contain an item with the same title
            checkTitleUniqueConstraint(session, content, parentNode);
            node.setProperty("pr:Title", content.getTitle());
            copyTOPropertiesToNode(content, node);
            // Workspace.move acts on persisted state, not on pending session changes, so the title
            // and properties are saved here first.
            node.save();

            // calc source and dest folder paths
            String path = node.getPath();

            // For example, parent "/a/Documents" and title "Plan" give "/a/Documents/Plan". A
            // rename within the same folder also changes the path and therefore goes through the
            // move.
            String destinationPath = parentNode.getPath() + "/" + escapeIllegalJcrChars(content.getTitle());
            UCRLogger.getLog().debug("MOVING CONTENT");
            UCRLogger.getLog().debug("sourcePath = " + path);
            UCRLogger.getLog().debug("destinationPath = " + destinationPath);

            // When the path is unchanged, only the title and property update above takes effect,
            // and no Moved audit entry is written.
            if (!path.equals(destinationPath)) 
            {
                repositorySession.getWorkspace().move(path, destinationPath);
                repositorySession.save();

                if (UCRContentType.Document == m_nodeConverter.getContentTypeForNode(node)) 
                {
                    Node node1 = node.getNode("jcr:content");
                    addAuditEntry(repositorySession, node, new UCRAuditEntry(UCRAuditType.Moved,
                            session.getUserName(), node1.getBaseVersion().getName()));
                }
            }

            return convertNodeToTO(node);
        } 
        catch (RepositoryException e) 
        {
            throw new UniversalContentRepositoryException("Failed to move content: " + e.getMessage(), e);
        }
    }

    /**
     * Reference and recent-document searches start at the folder's own node; other searches start
     * at its documents root. Results are converted and de-duplicated with List.contains, so
     * UCRContent equality decides what counts as a duplicate. Recent-document results are ordered
     * by access time. A RepositoryException during the search is logged, and an empty array is
     * returned instead of an exception.
     */
    public UCRContent[] search(UCRSession session, UCRFolder folder, UCRSearchCriteria criteria) 
            throws UniversalContentRepositoryException
    {
        initCheck();

        Session repositorySession = getRepositorySession(session);
        Node documentNodeFromTO = null;
        
        if (criteria.isReferenceSearch() || criteria.isRecentDocumentsSearch())
        {
            documentNodeFromTO = getNodeFromTO(repositorySession, folder);
            
        } 
        else 
        { // singular search only
            documentNodeFromTO = getDocumentNodeFromTO(repositorySession, folder);
        }
        UCRLogger.getLog().debug("SEARCH ROOT NODE DEBUG: ");
        debugNode(documentNodeFromTO);
        
        UCRContent[] contents = new UCRContent[0];

        try 
        {
            QueryResult result = m_searcher.search(repositorySession, criteria, documentNodeFromTO);
            if (result != null) 
            {
                List<UCRContent> list = new ArrayList<UCRContent>();
                for (NodeIterator nodes = result.getNodes(); nodes.hasNext();) 
                {
                    UCRContent content = convertNodeToTO(nodes.nextNode());
                    if (content != null && !list.contains(content)) 
                    {
                        list.add(content);
                    }
                }
                
                if (criteria.isRecentDocumentsSearch())
                {
                    // Access times are read from the search root before sorting, so
                    // sortByAccessTime has values to compare.
                    m_recentDocsHandler.populateAccessTimes(documentNodeFromTO, list);
                    m_recentDocsHandler.sortByAccessTime(list);
                }
                
                contents = list.toArray(new UCRContent[0]);
            }
        } 
        catch (RepositoryException e) 
        {
            UCRLogger.getLog().error("Search operation failed for search criteria: " + criteria, e);
            contents = new UCRContent[0];
        }

        return contents;
    }


    /**
     * Of the capability flags in this class, only browsing reports false.
     */
    public boolean isBrowsingSupported() 
    {
        return false;
    }

    public boolean isReferenceSupported()
    {
        return true;
    }

    public boolean isMoveSupported()
    {
        return true;
    }

    public boolean isAuditHistorySupported()
    {
        return true;
    }


    public boolean isDocumentReviewSupported()
    {
        return true;
    }

    public boolean canUpdateCheckouts()
    {
        return true;
    }

    public String getRepositoryRoot(UCRSession session)
            throws UniversalContentRepositoryException
    {
        // Always throws; no repository root is exposed by this implementation.
        throw new UCRFeatureNotSupportedException();
    }

    /**
     * Appends a "-N" suffix one higher than the trailing number after the last '-', and keeps a
     * document's extension after the last '.'. For example "Report.pdf" becomes "Report-1.pdf",
     * "Report-1.pdf" becomes "Report-2.pdf", and the folder "Q1-3" becomes "Q1-4". A non-numeric
     * tail is kept, so "Draft-final" becomes "Draft-final-1". A folder named "v1.0" becomes
     * "v1.0-1".
     */
    protected void setNextUniqueTitle(UCRContent content) {
        int timesChecked = 0;
        // The stored counter seeds the fallback number used when the title has no numeric tail: 0
        // or absent gives 1, and N gives N+1.
        if (content.getProperty("pr:timesDuplicateChecked") != null) {
            timesChecked = Integer.parseInt(content.getProperty("pr:timesDuplicateChecked"));
        }

        int nextNumber = timesChecked == 0 ? 1 : timesChecked + 1;
        content.setProperty("pr:timesDuplicateChecked", String.valueOf(timesChecked));
        String title = content.getTitle();
        String baseTitle = title;
        String extension = "";
        if (UCRContentType.Document == content.getUCRContentType()) {
            // Only documents split off an extension; folder titles, dots included, are renumbered
            // as a whole.
            int lastIndexOf = title.lastIndexOf('.');

            if (lastIndexOf > -1) {
                baseTitle = title.substring(0, lastIndexOf); 
                extension = title.substring(lastIndexOf);
            }
        }

        int lastIndexOf = baseTitle.lastIndexOf('-');
        try {
            // With no '-', the whole base title is parsed. An all-digit folder title such as "12"
            // therefore becomes "12-13".
            nextNumber = Integer.parseInt(baseTitle.substring(lastIndexOf+1).trim()) + 1;
            if (lastIndexOf > -1) {
                baseTitle = baseTitle.substring(0, lastIndexOf);
            }
        } catch (NumberFormatException nfe) {

        }

        content.setTitle(baseTitle + "-" + nextNumber + extension);

    }

    /**
     * Queries the given parent, wrapped as a UCRFolder by its UUID, for content of the same type
     * and title, excluding the content's own UUID when it has one. The content is renamed through
     * setNextUniqueTitle and re-queried until no match remains. Only same-type clashes count, so a
     * document may share a title with a folder. Any failure is rethrown as a UCR exception.
     */
    protected void checkTitleUniqueConstraint(UCRSession session, UCRContent content, Node node) 
            throws UniversalContentRepositoryException 
    {
        try {
            UCRFolder folder = new UCRFolder();
            folder.setUuid(node.getUUID());
            Session repositorySession = getRepositorySession(session);
            Map<String, JcrSearcher.SearchValue> properties = new HashMap<String, JcrSearcher.SearchValue>();
            properties.put("pr:ucrContentType", 
                    new JcrSearcher.SearchValue(JcrSearcher.SearchValue.EQUALS, content.getUCRContentType().name()));
            if (content.getUuid() != null)
            {
                properties.put("jcr:uuid", new JcrSearcher.SearchValue(JcrSearcher.SearchValue.NOT_EQUALS, content.getUuid()));
            }
            while (true)
            {
                // Replaced on every pass, so each query uses the most recently renamed title.
                properties.put("pr:Title", new JcrSearcher.SearchValue(JcrSearcher.SearchValue.EQUALS, content.getTitle()));
     
                QueryResult result = m_searcher.freeFormSearch(m_nodeConverter, repositorySession, properties, folder);
                if (result != null && result.getNodes().getSize() != 0) {
                    setNextUniqueTitle(content);
                    continue;
                }
                break;
            }
        } catch (Exception e) {
            throw new UniversalContentRepositoryException("Error finding unique folder name", e);
        }
    }

    public UCRSearchRestrictions getSearchRestrictions() {
        return m_searcher.getSearchRestrictions();
    }

    public boolean doesPathExist(UCRSession ucrSession, UCRContent ucrContent)
        throws UniversalContentRepositoryException {
        initCheck();
        Session session = getRepositorySession(ucrSession);
        // Path resolution is left to the converter, which receives the JCR session.
        return m_nodeConverter.doesPathExist(session, ucrContent);
    }

    public void exportDocumentView(UCRSession ucrSession, String absolutePath, OutputStream out, boolean skipBinary,boolean noRecurse)
        throws UniversalContentRepositoryException 
    {
        initCheck();
        Session session = getRepositorySession(ucrSession);
        // The skipBinary and noRecurse flags are passed through unchanged to the exporter.
        m_exporter.exportDocumentView(session, absolutePath, out, skipBinary, noRecurse);

    }

    public void exportSystemView(UCRSession ucrSession, String absolutePath, OutputStream out, boolean skipBinary,boolean noRecurse)
        throws UniversalContentRepositoryException 
    {
        initCheck();
        Session session = getRepositorySession(ucrSession);
        m_exporter.exportSystemView(session, absolutePath, out, skipBinary, noRecurse);

    }

    public void importXml(UCRSession ucrSession, String parentAbsPath, InputStream in, int uuidBehavior)
        throws UniversalContentRepositoryException
    {
        initCheck();
        Session session = getRepositorySession(ucrSession);
        // uuidBehavior is passed through unchanged to the importer.
        m_importer.importXml(session, parentAbsPath, in, uuidBehavior);
    }

    public List<UCRVersion> getVersions(UCRSession ucrSession, String uuid)
        throws UniversalContentRepositoryException
    {
        // Does not call initCheck. The version list comes from the exporter.
        Session session = getRepositorySession(ucrSession);
        return m_exporter.getVersions(session, uuid);
    }

    /**
     * Not used by this implementation.
     */
    public void setDAO(CRSecureDAO dao)
    {
    }

    public boolean isAvailable()
    {
        // Availability is the same as initialization; no connection check is made.
        return isInitialized();
    }

    /**
     * Reads the whole stream and hands on to the byte[] form.
     */
    public UCRDocument addDocument(UCRSession ucrSession, UCRDocument document, long length, InputStream data, Calendar calendar)
        throws UniversalContentRepositoryException
    {
        // The length argument is ignored. The byte count used later is the length of the array
        // readAll returns, and the calendar is passed on unchanged.
        return addDocument(ucrSession, document, readAll(data), calendar);
    }

    /**
     * Hands the data of getData to the processor.
     */
    public void processStreamData(UCRSession session, String uuid, String versionLabel, UCRStreamProcessor processor, UCRAuditType type)
        throws UniversalContentRepositoryException
    {
        byte[] data = getData(session, uuid, versionLabel, type);
        // getData's audit entry still applies. The processor receives a stream over the whole
        // array, along with its exact length.
        processor.processStream(new ByteArrayInputStream(data), data.length);
    }

    public List<byte[]> getDataInChunks(UCRSession session, String uuid, String versionLabel, UCRAuditType type)
        throws UniversalContentRepositoryException
    {
        throw new UCRFeatureNotSupportedException();
    }

    public UCRCopyResult deepCopy(UCRSession session, UCRContent source, UCRContent destination)
        throws UniversalContentRepositoryException
    {
        throw new UCRFeatureNotSupportedException();
    }

    /**
     * Reads the whole stream and hands on to the byte[] form.
     */
    public UCRDocument checkin(UCRSession ucrSession, UCRContent content, String comment, long length, InputStream data, Calendar calendar)
        throws UniversalContentRepositoryException
    {
        // The length argument is ignored. The stream is buffered fully in memory before the byte[]
        // form of checkin runs.
        return checkin(ucrSession, content, comment, readAll(data), calendar);
    }

    public Map<String, String> getPrimaveraPropertiesWithValues(UCRSession session, UCRContent content)
        throws UniversalContentRepositoryException
    {
        throw new UCRFeatureNotSupportedException();
    }

    public boolean isContentSearchSupported()
    {
        return true;
    }

    /**
     * Not used by this implementation.
     */
    public void setExecutorService(ExecutorService executor)
    {
    }

    /**
     * IOUtils.toByteArray reads to the end of the stream without closing it, so closing stays with
     * the caller. An IOException is wrapped in the UCR exception type.
     */
    private byte[] readAll(InputStream data) throws UniversalContentRepositoryException
    {
        try
        {
            return IOUtils.toByteArray(data);
        }
        catch (IOException e)
        {
            throw new UniversalContentRepositoryException("Failed to read the stream: " + e.getMessage(), e);
        }
    }
}
