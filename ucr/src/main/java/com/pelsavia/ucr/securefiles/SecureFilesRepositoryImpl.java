/*
 * Adapts the content-repository interface onto a CRSecureDAO held in m_dao. Each content operation
 * forwards to one or two DAO calls and wraps any CRDAOException in a
 * UniversalContentRepositoryException that names the item or UUID involved. The session argument
 * is ignored except for its user id in the recent-document calls, and the init, login, logout and
 * destroy hooks do nothing. Byte-array overloads wrap the array in a stream and delegate to their
 * stream overloads, while getData and getVersionHistory are built on processStreamData and
 * getDetails. setDAO must be called before any content operation, because only isAvailable and
 * isContentSearchSupported check m_dao for null.
 */
package com.pelsavia.ucr.securefiles;

import com.pelsavia.ucr.UCRAuditHistory;
import com.pelsavia.ucr.UCRAuditType;
import com.pelsavia.ucr.UCRByteArrayStreamProcessor;
import com.pelsavia.ucr.UCRContent;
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
import com.pelsavia.ucr.UCRVersion;
import com.pelsavia.ucr.UniversalContentRepository;
import com.pelsavia.ucr.UniversalContentRepositoryException;
import com.pelsavia.ucr.dao.CRDAOException;
import com.pelsavia.ucr.dao.CRSecureDAO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;

/**
 * An implementation of {@link UniversalContentRepository} that delegates
 * content storage to a {@link CRSecureDAO}.
 */
public class SecureFilesRepositoryImpl
    implements UniversalContentRepository
{
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isInitialized()
    {
        // Always true because this class keeps no setup state of its own, so readiness depends
        // only on the DAO checked in isAvailable.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAvailable()
    {
        // The null check comes first so that calling this before setDAO returns false instead of
        // dereferencing a missing DAO.
        return m_dao != null && isInitialized() && m_dao.isAvailable();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy(
        UCRSession session)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void login(
        UCRSession session)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void logout(
        UCRSession session)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UCRDocument addDocument(
        UCRSession session,
        UCRDocument document,
        long length,
        InputStream data,
        Calendar uploadDate)
        throws UniversalContentRepositoryException
    {
        try
        {
            // The DAO first stores the document record, and the document it returns replaces the
            // argument, so the revision below is attached to the stored record rather than to the
            // caller's object.
            document = m_dao.addDocument(document);
            // The content is stored as a revision of the new record, and the document returned by
            // addRevision, not the one from addDocument, becomes the result.
            return m_dao.addRevision(document, length, data, uploadDate, null);
        }
        catch (CRDAOException e)
        {
            // If addDocument succeeded but addRevision failed, the message shows the stored
            // document rather than the caller's original.
            throw new UniversalContentRepositoryException(
                "Failed adding document: " + document, e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UCRDocument addDocument(
        UCRSession session,
        UCRDocument document,
        byte[] data,
        Calendar uploadDate)
        throws UniversalContentRepositoryException
    {
        // The try-with-resources block is here because ByteArrayInputStream.close declares
        // IOException, which the compiler requires to be caught. A null array throws
        // NullPointerException from the constructor before any DAO call.
        try
            (ByteArrayInputStream bais = new ByteArrayInputStream(data))
        {
            // The length is taken from the array, so a 1024-byte array is passed on as length 1024
            // with a stream over the same bytes.
            return addDocument(session, document, data.length, bais, uploadDate);
        }
        catch (IOException ioe)
        {
            // Only closing the stream can raise IOException here; DAO failures arrive already
            // wrapped by the stream overload.
            throw new UniversalContentRepositoryException(
                "Failed to open add stream", ioe);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processStreamData(
        UCRSession session,
        String uuid,
        String versionNumber,
        UCRStreamProcessor processor,
        UCRAuditType auditType)
        throws UniversalContentRepositoryException
    {
        try
        {
            // The session and auditType arguments are not passed on, so no audit entry is recorded
            // here. The processor receives the revision content from the DAO.
            m_dao.processRevisionData(uuid, versionNumber, processor);
        }
        catch (CRDAOException e)
        {
            throw new UniversalContentRepositoryException(
                "Failed loading revision data for document: "
                    + uuid + " and version: " + versionNumber, e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getData(
        UCRSession session,
        String uuid,
        String versionNumber,
        UCRAuditType auditType)
        throws UniversalContentRepositoryException
    {
        // The processor collects every streamed byte in memory, so the whole revision is held at
        // once.
        UCRByteArrayStreamProcessor proc =
            new UCRByteArrayStreamProcessor();
        // Reuses the stream path so DAO failures are wrapped in exactly the same way.
        processStreamData(session, uuid, versionNumber, proc, auditType);
        // Returns whatever the processor gathered during the DAO call above.
        return proc.getData();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<byte[]> getDataInChunks(
        UCRSession session,
        String uuid,
        String versionNumber,
        UCRAuditType auditType)
        throws UniversalContentRepositoryException
    {
        // This is an unchecked UnsupportedOperationException, not the repository exception
        // declared by the signature.
        throw new UnsupportedOperationException("Method not supported by Implementation");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UCRFolder addFolder(
        UCRSession session,
        UCRFolder folder)
        throws UniversalContentRepositoryException
    {
        try
        {
            // The folder returned by the DAO, not the argument, is the result.
            return m_dao.addFolder(folder);
        }
        catch (CRDAOException e)
        {
            throw new UniversalContentRepositoryException(
                "Failed adding folder: " + folder, e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UCRContent getDetails(
        UCRSession session,
        UCRContent content)
        throws UniversalContentRepositoryException
    {
        try
        {
            // Dispatches on the runtime type, and only the UUID is passed to the DAO, so any other
            // fields on the argument are ignored.
            if (content instanceof UCRFolder)
            {
                return m_dao.getFolder(((UCRFolder) content).getUuid());
            }
            else if (content instanceof UCRDocument)
            {
                return m_dao.getDocument(((UCRDocument) content).getUuid());
            }
            else
            {
                // Any content that is neither a folder nor a document, including null, yields null
                // rather than an exception.
                return null;
            }
        }
        catch (CRDAOException e)
        {
            throw new UniversalContentRepositoryException(
                "Failed getting folder: " + content, e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void delete(
        UCRSession session,
        UCRContent content)
        throws UniversalContentRepositoryException
    {
        try
        {
            // Each of the three content kinds goes to a different DAO delete; content of any other
            // type is silently ignored.
            if (content instanceof UCRFolder)
            {
                m_dao.deleteFolder(((UCRFolder) content).getUuid());
            }
            else if (content instanceof UCRDocument)
            {
                m_dao.deleteDocument(((UCRDocument) content).getUuid());
            }
            else if (content instanceof UCRReference)
            {
                // A reference is removed from the recent-document store by its reference id, the
                // same store that addRecentDocuments fills.
                m_dao.deleteRecentDocument(((UCRReference) content).getReferenceId());
            }
        }
        catch (CRDAOException e)
        {
            throw new UniversalContentRepositoryException(
                "Failed deleting item: " + content, e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UCRContent move(
        UCRSession session,
        UCRContent content)
        throws UniversalContentRepositoryException
    {
        try
        {
            if (content instanceof UCRFolder)
            {
                // The cast selects the folder overload of the DAO's move method; the document
                // overload below is chosen in the same way.
                return m_dao.move((UCRFolder) content);
            }
            else if (content instanceof UCRDocument)
            {
                return m_dao.move((UCRDocument) content);
            }
        }
        catch (CRDAOException e)
        {
            throw new UniversalContentRepositoryException(
                "Failed moving item: " + content, e);
        }

        // Reached only for content that is neither a folder nor a document, including null.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UCRContent update(
        UCRSession session,
        UCRContent content)
        throws UniversalContentRepositoryException
    {
        try
        {
            if (content instanceof UCRFolder)
            {
                // Folders and documents go to separate DAO update methods, and the updated object
                // returned by the DAO is the result.
                return m_dao.updateFolder((UCRFolder) content);
            }
            else if (content instanceof UCRDocument)
            {
                return m_dao.updateDocument((UCRDocument) content);
            }
        }
        catch (CRDAOException e)
        {
            throw new UniversalContentRepositoryException(
                "Failed updating item: " + content, e);
        }

        // Any other content type, including null, is not updated and gives null.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UCRContent[] getFolderChildren(
        UCRSession session,
        UCRFolder folder)
        throws UniversalContentRepositoryException
    {
        try
        {
            // A null folder reaching the catch block would throw NullPointerException while the
            // message is built, because it calls folder.getUuid.
            return m_dao.loadFolderChildren(folder);
        }
        catch (CRDAOException e)
        {
            throw new UniversalContentRepositoryException(
                "Failed retrieving colder contents: " + folder.getUuid(), e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getRoot(
        UCRSession session,
        UCRContent content)
        throws UniversalContentRepositoryException
    {
        try
        {
            // Passes the content itself to the DAO, whereas getRepositoryRoot passes null to get
            // the repository-wide root.
            return m_dao.loadRootUuid(content);
        }
        catch (CRDAOException e)
        {
            throw new UniversalContentRepositoryException(
                "Failed retrieving root UUID: " + content.getUuid(), e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UCRDocument checkout(
        UCRSession session,
        UCRContent content,
        Calendar checkoutDate)
        throws UniversalContentRepositoryException
    {
        try
        {
            // Only documents can be checked out; every other content type, including null, takes
            // the else branch.
            if (content instanceof UCRDocument)
            {
                return m_dao.checkOut((UCRDocument) content, checkoutDate);
            }
            else
            {
                // This exception is not a CRDAOException, so it escapes the catch below unwrapped.
                throw new UniversalContentRepositoryException(
                    "Cannot check out a folder");
            }
        }
        catch (CRDAOException e)
        {
            throw new UniversalContentRepositoryException(
                "Failed to checkout document: " + content, e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UCRDocument checkin(
        UCRSession session,
        UCRContent content,
        String comment,
        long length,
        InputStream data,
        Calendar checkinDate)
        throws UniversalContentRepositoryException
    {
        try
        {
            if (content instanceof UCRDocument)
            {
                // The trailing null argument is passed to the DAO unchanged, as in addDocument's
                // addRevision call.
                return m_dao.checkIn(
                    (UCRDocument) content, comment, length, data, checkinDate, null);
            }
            else
            {
                // As in checkout, this escapes the catch unwrapped, and it is raised for any
                // content that is not a document.
                throw new UniversalContentRepositoryException(
                    "Cannot check out a folder");
            }
        }
        catch (CRDAOException e)
        {
            throw new UniversalContentRepositoryException(
                "Failed to checkin document: " + content, e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UCRDocument checkin(
        UCRSession session,
        UCRContent content,
        String comment,
        byte[] data,
        Calendar checkinDate)
        throws UniversalContentRepositoryException
    {
        try
            (ByteArrayInputStream bais = new ByteArrayInputStream(data))
        {
            // The array's length is passed as the stream length, as in the byte-array addDocument
            // overload.
            return checkin(
                session, content, comment, data.length, bais, checkinDate);
        }
        catch (IOException ioe)
        {
            throw new UniversalContentRepositoryException(
                "Failed to open check-in stream", ioe);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UCRDocument undoCheckout(
        UCRSession session,
        String documentUuid)
        throws UniversalContentRepositoryException
    {
        try
        {
            // Only the UUID is needed, so callers do not have to load the document first.
            return m_dao.undoCheckout(documentUuid);
        }
        catch (CRDAOException e)
        {
            throw new UniversalContentRepositoryException(
                "Failed to undo checkout of document: " + documentUuid, e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UCRDocument[] getVersionHistory(
        UCRSession session,
        String uuid)
        throws UniversalContentRepositoryException
    {
        try
        {
            // A probe carrying only the UUID sends getDetails down its document branch, which
            // loads the full current metadata.
            UCRDocument content = new UCRDocument();
            content.setUuid(uuid);
            // The current document is fetched once and then used as the template for every version
            // entry.
            content = (UCRDocument) getDetails(session, content);

            // Revisions keep the order in which the DAO returns them.
            List<UCRVersion> versions = Arrays.asList(m_dao.loadDocumentRevisions(uuid));
            List<UCRDocument> documents = new ArrayList<>(versions.size());

            for (UCRVersion v : versions)
            {
                // Each entry starts from its own clone, so the setters below only change that
                // entry. Fields not set below keep the values of the current document.
                UCRDocument d = content.clone();

                d.setComment(v.getComment());
                // Historical entries are always reported as not checked out, whatever the current
                // document's state.
                d.setCheckedout(false);
                // The version's last-modified date fills both the creation and modification dates,
                // and its version string fills both the version and the label.
                d.setCreationDate(v.getLastModifiedDate());
                d.setVersion(v.getVersion());
                d.setVersionLabel(v.getVersion());
                d.setLastModifiedBy(v.getLastModifiedUserName());
                d.setLastModifiedDate(v.getLastModifiedDate());

                documents.add(d);
            }

            // If the DAO returns no revisions, the result is an empty array.
            return documents.toArray(new UCRDocument[documents.size()]);
        }
        catch (CRDAOException e)
        {
            throw new UniversalContentRepositoryException(
                "Failed loading revisions of document: " + uuid, e);
        }
    }

    /**
     * Not supported.
     */
    @Override
    public UCRAuditHistory getAuditHistory(
        UCRSession session,
        String uuid,
        int limit)
        throws UniversalContentRepositoryException
    {
        // This is the checked feature-not-supported exception, unlike the
        // UnsupportedOperationException thrown by getDataInChunks and doesPathExist.
        throw new UCRFeatureNotSupportedException();
    }

    /**
     * Searches for documents in the given folder matching the criteria.
     */
    @Override
    public UCRContent[] search(
        UCRSession session,
        UCRFolder folder,
        UCRSearchCriteria criterion)
        throws UniversalContentRepositoryException
    {
        try
        {
            // The criteria reach the DAO unchanged; getSearchRestrictions tells callers which
            // criteria this repository will not honour.
            return m_dao.search(folder, criterion);
        }
        catch (CRDAOException e)
        {
            throw new UniversalContentRepositoryException(
                "Failed to search for documents in folder: " + folder
                    + " with criteria: " + criterion, e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UCRSchema getSchema()
        throws UniversalContentRepositoryException
    {
        // Returns whatever setSchema last stored, which is null before the first call.
        return m_schema;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSchema(
        UCRSchema schema)
        throws UniversalContentRepositoryException
    {
        // Stored without validation, and null is accepted.
        m_schema = schema;
    }

    /**
     * Not supported.
     */
    @Override
    public void addReference(
        UCRSession session,
        UCRReference reference)
        throws UniversalContentRepositoryException
    {
        // References cannot be added through this class, although delete still removes them by
        // reference id.
        throw new UCRFeatureNotSupportedException();
    }

    /**
     * Retrieves the recent documents of the current user in a folder.
     * <br/>
     * {@inheritDoc}
     */
    @Override
    public UCRDocument[] getRecentDocuments(
        UCRSession session,
        UCRFolder folder)
        throws UniversalContentRepositoryException
    {
        try
        {
            // The list is scoped to the session's user id, so a session is required here even
            // though most other methods ignore it.
            return m_dao.loadRecentDocuments(session.getUserId(), folder);
        }
        catch (CRDAOException e)
        {
            throw new UniversalContentRepositoryException(
                "Failed to retrieve recent documents in folder: " + folder, e);
        }
    }

    /**
     * Adds the given UUIDs of <code>UCRDocument</code> objects to the list
     * of recently modified documents for the current user in the given folder.
     * <br/>
     * {@inheritDoc}
     */
    @Override
    public void addRecentDocuments(
        UCRSession session,
        UCRFolder folder,
        List<String> uuids)
        throws UniversalContentRepositoryException
    {
        try
        {
            // The UUID list is handed to the DAO unchanged; duplicates and empty lists are left to
            // the DAO to handle.
            m_dao.addRecentDocuments(session.getUserId(), folder, uuids);
        }
        catch (CRDAOException e)
        {
            throw new UniversalContentRepositoryException(
                "Failed to add recent documents " + uuids + " in folder: " + folder, e);
        }
    }

    /**
     * No initialization needed.
     *
     * @see com.pelsavia.ucr.UniversalContentRepository#init(com.pelsavia.ucr.UCRSession)
     */
    @Override
    public void init(
        UCRSession ucrSession)
        throws UniversalContentRepositoryException
    {
    }

    /**
     * Sets the logger to be used.
     */
    @Override
    public void setLogger(
        Logger logger)
    {
        // The logger is set through a static call on UCRLogger, so it is not stored on this
        // instance.
        UCRLogger.setLog(logger);
        // Logs through the logger that was just set, which confirms that it took effect.
        UCRLogger.getLog().info("Logger has been configured.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReferenceSupported()
    {
        // Each feature check asks the DAO for its feature set on every call instead of caching it,
        // so changes on the DAO side are seen at once.
        return m_dao.getSupportedFeatures().contains(CRSecureDAO.Features.REFERENCES);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isMoveSupported()
    {
        // Like the reference check, this reflects the DAO's flags and does not mean this class
        // gives move special handling.
        return m_dao.getSupportedFeatures().contains(CRSecureDAO.Features.MOVES);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isBrowsingSupported()
    {
        // Browsing support depends only on the DAO's flags.
        return m_dao.getSupportedFeatures().contains(CRSecureDAO.Features.BROWSING);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAuditHistorySupported()
    {
        // Even if the DAO reports audit support, getAuditHistory here still throws the
        // not-supported exception.
        return m_dao.getSupportedFeatures().contains(CRSecureDAO.Features.AUDITS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canUpdateCheckouts()
    {
        // Whether checked-out documents may be updated is decided only by the DAO's flag.
        return m_dao.getSupportedFeatures().contains(CRSecureDAO.Features.CHECKOUT_UPDATES);
    }

    /**
     * Passing null content asks the DAO for the root of the whole repository rather than the root
     * of one item.
     */
    @Override
    public String getRepositoryRoot(
        UCRSession ucrSession)
        throws UniversalContentRepositoryException
    {
        try
        {
            return m_dao.loadRootUuid(null);
        }
        catch (CRDAOException e)
        {
            throw new UniversalContentRepositoryException(
                "Failed retrieving root UUID", e);
        }
    }

    /**
     * Searching on the last user to modify a document, on the current
     * version only and on references is not supported.
     */
    @Override
    public UCRSearchRestrictions getSearchRestrictions()
    {
        // A new object is built on each call, so a caller that changes it does not affect other
        // callers.
        UCRSearchRestrictions restrictions = new UCRSearchRestrictions();
        // The three disabled options match the not-supported cases described in the Javadoc; every
        // other option keeps its default.
        restrictions.setCanSearchLastModifiedBy(false);
        restrictions.setCanSearchCurrentVersionOnly(false);
        restrictions.setCanSearchReferences(false);
        return restrictions;
    }

    @Override
    public UCRSecurityManager getSecurityManager()
    {
        // Stored for callers only; no method in this class consults it.
        return m_securityManager;
    }

    @Override
    public void setSecurityManager(
        UCRSecurityManager securityManager)
    {
        // Replaces any previous manager without validation.
        m_securityManager = securityManager;
    }

    @Override
    public boolean doesPathExist(
        UCRSession ucrSession,
        UCRContent ucrContent)
        throws UniversalContentRepositoryException
    {
        // This is unchecked, so callers catching only the repository exception will not catch it.
        throw new UnsupportedOperationException("not yet");
    }

    @Override
    public List<UCRVersion> getVersions(
        UCRSession ucrSession,
        String uuid)
        throws UniversalContentRepositoryException
    {
        try
        {
            // Returns the raw versions rather than the document copies built by getVersionHistory.
            // Arrays.asList gives a fixed-size list, so adding to or removing from it throws.
            return Arrays.asList(m_dao.loadDocumentRevisions(uuid));
        }
        catch (CRDAOException e)
        {
            throw new UniversalContentRepositoryException(
                "Failed loading revisions of document: " + uuid, e);
        }
    }

    /**
     * Does nothing, so the recent-document list is never trimmed to maxRecentDocumentsAllowed by
     * this class.
     */
    @Override
    public void cleanRecentDocuments(
        UCRSession ucSession,
        UCRFolder ucrFolder,
        int maxRecentDocumentsAllowed)
        throws UniversalContentRepositoryException
    {
        // not applicable
    }

    @Override
    public void setDAO(
        CRSecureDAO dao)
    {
        // Swaps the DAO used by every later call; passing null makes isAvailable false and
        // isContentSearchSupported true.
        m_dao = dao;
    }

    @Override
    public String toString()
    {
        // The reflective output includes the schema, security manager and DAO fields, so it calls
        // their own toString methods.
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public UCRCopyResult deepCopy(
        UCRSession session,
        UCRContent content,
        UCRContent destination)
        throws UniversalContentRepositoryException
    {
        try
        {
            // The whole copy is left to the DAO, and the DAO's result object is returned
            // unchanged.
            return m_dao.deepCopy(content, destination);
        }
        catch (CRDAOException e)
        {
            // The message is built from content.getUuid, so null content here would throw
            // NullPointerException instead of this exception.
            throw new UniversalContentRepositoryException(
                "Failed copying content of document: " + content.getUuid(), e);
        }
    }

    @Override
    public Map<String, String> getPrimaveraPropertiesWithValues(
        UCRSession session,
        UCRContent content)
        throws UniversalContentRepositoryException
    {
        // Unchecked, as in getDataInChunks.
        throw new UnsupportedOperationException("Method not supported by Implementation");
    }

    /**
     * Supported when no DAO is set, otherwise as reported by the DAO.
     */
    @Override
    public boolean isContentSearchSupported()
    {
        // With no DAO set this returns true; once a DAO is set, it decides.
        return m_dao == null || m_dao.isContentSearchSupported();
    }


    /**
     * The executor is discarded without being stored.
     */
    @Override
    public void setExecutorService(ExecutorService executorService)
    {
      //Not supported in this UCR Implementation
    }

    /**
     * Returned by getSchema; it is not used by any other method.
     */
    private UCRSchema m_schema;
    /**
     * Only stored and returned by the getter and setter pair.
     */
    private UCRSecurityManager m_securityManager;
    /**
     * Used by every content operation; it is null until setDAO is called.
     */
    private CRSecureDAO m_dao;
}
