/*
 * Adapts the content repository interface onto a CRSecureDAO by forwarding nearly every operation
 * to m_dao and wrapping any CRDAOException in a UniversalContentRepositoryException that names the
 * item involved. Operations taking generic content pick a DAO call by instanceof checks on
 * UCRFolder, UCRDocument and, for delete, UCRReference. The DAO, schema, security manager and
 * executor are all injected through setters, and the DAO must be set before any delegating call.
 * Byte-array overloads wrap the array in a stream and reuse the stream overloads, and the executor
 * is handed to the DAO whenever revision data is written. The session's user id is read only by
 * the two recent-document methods.
 */
package com.pelsavia.ucr.objectstore;

import com.pelsavia.ucr.UCRAuditHistory;
import com.pelsavia.ucr.UCRAuditType;
import com.pelsavia.ucr.UCRContent;
import com.pelsavia.ucr.UCRCopyResult;
import com.pelsavia.ucr.UCRDocument;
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

import org.slf4j.Logger;

/**
 * Implementation of ObjectStore UCR.
 */
public class ObjectStoreRepositoryImpl implements UniversalContentRepository {
    /**
     * Secure DAO.
     */
    private CRSecureDAO m_dao;

    /**
     * UCR schema.
     */
    private UCRSchema m_schema;

    /**
     * Security manager.
     */
    private UCRSecurityManager m_securityManager;

    /**
     * Executor Service for concurrent operations.
     */
    private ExecutorService m_executorService;

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDAO(CRSecureDAO dao) {
        // Setting the DAO is what makes isInitialized return true; passing null puts the
        // repository back into the uninitialized state.
        m_dao = dao;
    }

    /**
     * Is UCR initialized (usually used to indicate if its available or not).
     *
     * @return Whether or not the repository is initialized.
     */
    @Override
    public boolean isInitialized() {
        // Reports only whether a DAO has been injected, not whether the store can be reached;
        // isAvailable adds that second check.
        return m_dao != null;
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public boolean isAvailable() {
        // Checking initialization first avoids calling isAvailable on a DAO that was never set, so
        // an unconfigured repository simply reports false.
        if (!isInitialized()) {
            return false;
        }

        return m_dao.isAvailable();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy(UCRSession session) throws UniversalContentRepositoryException {
        try {
            // The session is not used here; the DAO is closed as a whole, and any exception it
            // throws, checked or unchecked, is wrapped with a connection-closing message.
            m_dao.destroy();
        } catch (Exception e) {
            throw new UniversalContentRepositoryException("Failed while closing connection to ObjectStore", e);
        }
    }

    /**
     * Does nothing.
     *
     * @param session UCR session.
     * @throws UniversalContentRepositoryException when something goes wrong.
     */
    @Override
    public void login(UCRSession session) throws UniversalContentRepositoryException {
        // NOOP
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public void logout(UCRSession session) throws UniversalContentRepositoryException {
        // NOOP
    }

    /**
     * Add document to ObjectStore with data.
     *
     * @param session     UCR session.
     * @param document    document to add.
     * @param length      the length of the content in the data parameter.
     * @param data        stream with content data.
     * @param revisedDate date revision was created.
     * @return UCR document.
     * @throws UniversalContentRepositoryException when something goes wrong.
     */
    @Override
    public UCRDocument addDocument(UCRSession session, UCRDocument document, long length, InputStream data, Calendar revisedDate)
            throws UniversalContentRepositoryException {
        try {
            // Creates the document record first; the returned object, not the argument, is what
            // addRevision receives, so the revision is added against whatever the DAO returned. If
            // addRevision then fails, the record from this step is not removed here.
            document = m_dao.addDocument(document);
            // Hands the content stream to the DAO together with the executor last passed to
            // setExecutorService, which is null if that setter was never called.
            document = m_dao.addRevision(document, length, data, revisedDate, m_executorService);
        } catch (CRDAOException e) {
            throw new UniversalContentRepositoryException("Failed to save document data", e);
        }

        return document;
    }

    /**
     * Add document to ObjectStore with data.
     *
     * @param session     UCR session.
     * @param document    document to add.
     * @param data        content data.
     * @param revisedDate date revision was created.
     * @return UCR document.
     * @throws UniversalContentRepositoryException when something goes wrong.
     */
    @Override
    public UCRDocument addDocument(UCRSession session, UCRDocument document, byte[] data, Calendar revisedDate) throws UniversalContentRepositoryException {
        // Try-with-resources closes the wrapping stream after the stream overload returns, and the
        // length comes from the array, so a 1024-byte array is stored with length 1024.
        try (ByteArrayInputStream stream = new ByteArrayInputStream(data)) {
            return addDocument(session, document, data.length, stream, revisedDate);
        } catch (IOException e) {
            // ByteArrayInputStream.close declares IOException, so this catch exists to satisfy the
            // compiler; the delegated call itself declares only the repository exception.
            throw new UniversalContentRepositoryException("Failed to open stream", e);
        }
    }

    /**
     * Passes the revision data of a document to a stream processor.
     *
     * @param session      UCR session.
     * @param uuid         document UUID.
     * @param versionLabel version label of the revision.
     * @param processor    processor receiving the data stream.
     * @param action       Document download or view
     * @throws UniversalContentRepositoryException when something goes wrong.
     */
    @Override
    public void processStreamData(UCRSession session, String uuid, String versionLabel, UCRStreamProcessor processor, UCRAuditType action) throws UniversalContentRepositoryException {

        try {
            // The audit action parameter is not passed on; the DAO locates the revision by UUID
            // and version label and feeds its data to the processor.
            m_dao.processRevisionData(uuid, versionLabel, processor);
        } catch (CRDAOException e) {
            throw new UniversalContentRepositoryException("Failed to process stream data for doc: " + uuid, e);
        }
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public byte[] getData(UCRSession session, String uuid, String versionLabel, UCRAuditType action) throws UniversalContentRepositoryException
    {
        // Always throws, so in this class revision data can only be read through
        // processStreamData.
        throw new UnsupportedOperationException();
    }

    /**
     * Always throws UnsupportedOperationException; chunked reads are not offered by this
     * repository.
     */
    @Override
    public List<byte []> getDataInChunks(UCRSession session, String uuid, String versionNumber, UCRAuditType action) throws UniversalContentRepositoryException
    {
        throw new UnsupportedOperationException();
    }
    /**
     * Add folder to ObjectStore.
     *
     * @param session UCR session.
     * @param folder  Folder to add.
     * @return added folder.
     * @throws UniversalContentRepositoryException when something goes wrong.
     */
    @Override
    public UCRFolder addFolder(UCRSession session, UCRFolder folder) throws UniversalContentRepositoryException {
        try {
            // Returns the folder as produced by the DAO, which replaces the argument the caller
            // passed in.
            return m_dao.addFolder(folder);
        } catch (CRDAOException e) {
            throw new UniversalContentRepositoryException("Failed adding folder: " + folder, e);
        }
    }

    /**
     * Get UCR content details in ObjectStore.
     *
     * @param session UCR session.
     * @param content UCR content to get details for.
     * @return UCR content.
     * @throws UniversalContentRepositoryException when something goes wrong.
     */
    @Override
    public UCRContent getDetails(UCRSession session, UCRContent content) throws UniversalContentRepositoryException {
        try {
            // Only the UUID of the argument is used, so its other fields do not influence the
            // lookup; content that is neither a folder nor a document skips the DAO and returns
            // null below.
            if (content instanceof UCRFolder) {
                return m_dao.getFolder(((UCRFolder) content).getUuid());
            } else if (content instanceof UCRDocument) {
                return m_dao.getDocument(((UCRDocument) content).getUuid());
            }
        } catch (CRDAOException e) {
            throw new UniversalContentRepositoryException("Failed getting folder: " + content, e);
        }

        return null;
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public void delete(UCRSession session, UCRContent content) throws UniversalContentRepositoryException {
        try {
            // Folders and documents are removed by UUID, while a reference is removed from the
            // user's recent list by its reference id; any other content type is silently ignored.
            if (content instanceof UCRFolder) {
                m_dao.deleteFolder(((UCRFolder) content).getUuid());
            } else if (content instanceof UCRDocument) {
                m_dao.deleteDocument(((UCRDocument) content).getUuid());
            } else if (content instanceof UCRReference) {// remove from recent
                m_dao.deleteRecentDocument(((UCRReference) content).getReferenceId());
            }
        } catch (CRDAOException e) {
            throw new UniversalContentRepositoryException("Failed deleting item: " + content, e);
        }
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public UCRCopyResult deepCopy(UCRSession session, UCRContent source, UCRContent destination) throws UniversalContentRepositoryException {
        try {
            // Both source and destination go to the DAO unchanged, and the error message is built
            // from the source UUID only.
            return m_dao.deepCopy(source, destination);
        } catch (CRDAOException e) {
            throw new UniversalContentRepositoryException("Failed copying content of document: " + source.getUuid(), e);
        }
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public UCRContent move(UCRSession session, UCRContent content) throws UniversalContentRepositoryException {
        try {
            // No destination is passed separately, so the DAO works from the content object as
            // given; any type other than folder or document returns null.
            if (content instanceof UCRFolder) {
                return m_dao.move((UCRFolder) content);
            } else if (content instanceof UCRDocument) {
                return m_dao.move((UCRDocument) content);
            }
        } catch (CRDAOException e) {
            throw new UniversalContentRepositoryException("Failed moving item: " + content, e);
        }
        return null;
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public UCRContent update(UCRSession session, UCRContent content) throws UniversalContentRepositoryException {
        try {
            // Same dispatch as move: the DAO's updated object is returned, and other content types
            // fall through to null.
            if (content instanceof UCRFolder) {
                return m_dao.updateFolder((UCRFolder) content);
            } else if (content instanceof UCRDocument) {
                return m_dao.updateDocument((UCRDocument) content);
            }
        } catch (CRDAOException e) {
            throw new UniversalContentRepositoryException("Failed updating item: " + content, e);
        }
        return null;
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public UCRContent[] getFolderChildren(UCRSession session, UCRFolder folder) throws UniversalContentRepositoryException {
        try {
            // The DAO's array is returned directly without filtering or copying.
            UCRContent[] contents = m_dao.loadFolderChildren(folder);
            return contents;
        } catch (CRDAOException e) {
            throw new UniversalContentRepositoryException("Failed retrieving colder contents: " + folder.getUuid(), e);
        }
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public String getRoot(UCRSession session, UCRContent content) throws UniversalContentRepositoryException {
        try {
            // The DAO resolves the root from the given content; getRepositoryRoot reuses the same
            // call with null content.
            return m_dao.loadRootUuid(content);
        } catch (CRDAOException e) {
            throw new UniversalContentRepositoryException("Failed retrieving root UUID: " + content.getUuid(), e);
        }
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public UCRDocument checkout(UCRSession session, UCRContent content, Calendar checkOutDate) throws UniversalContentRepositoryException {
        try {
            // Only documents can be checked out; any other content, including null, skips the DAO
            // and reaches the exception after the try block, while DAO failures are wrapped
            // separately.
            if (content instanceof UCRDocument) {
                return m_dao.checkOut((UCRDocument) content, checkOutDate);
            }
        } catch (CRDAOException e) {
            throw new UniversalContentRepositoryException("Failed to checkout document: " + content, e);
        }

        throw new UniversalContentRepositoryException("Cannot check out a folder");
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public UCRDocument checkin(UCRSession session, UCRContent content, String comment, long length, InputStream data, Calendar revisedDate) throws UniversalContentRepositoryException {
        try {
            if (content instanceof UCRDocument) {
                // The executor is passed along with the stream as in addDocument; non-document
                // content falls through to the exception after the try block.
                return m_dao.checkIn((UCRDocument) content, comment, length, data, revisedDate, m_executorService);
            }
        } catch (CRDAOException e) {
            throw new UniversalContentRepositoryException("Failed to checkin document: " + content, e);
        }

        throw new UniversalContentRepositoryException("Cannot check out a folder");
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public UCRDocument checkin(UCRSession session, UCRContent content, String comment, byte[] data, Calendar revisedDate) throws UniversalContentRepositoryException {
        // Mirrors the byte-array addDocument overload: the array length becomes the stream length,
        // and the catch covers the close call.
        try (ByteArrayInputStream stream = new ByteArrayInputStream(data)) {
            return checkin(session, content, comment, data.length, stream, revisedDate);
        } catch (IOException ioe) {
            throw new UniversalContentRepositoryException("Failed to open check-in stream", ioe);
        }
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public UCRDocument undoCheckout(UCRSession session, String uuid) throws UniversalContentRepositoryException {
        try {
            // Works from the UUID alone, so no content object or check-out date is needed.
            return m_dao.undoCheckout(uuid);
        } catch (CRDAOException e) {
            throw new UniversalContentRepositoryException("Failed to undo checkout of document: " + uuid, e);
        }
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public UCRDocument[] getVersionHistory(UCRSession session, String uuid) throws UniversalContentRepositoryException {
        try {
            // A stub carrying only the UUID is enough for getDetails, which loads the full current
            // document from the DAO to serve as the template for every revision.
            UCRDocument content = new UCRDocument();
            content.setUuid(uuid);
            content = (UCRDocument) getDetails(session, content);

            // Revisions are loaded in a separate DAO call, and their order in the array decides
            // the order of the returned documents.
            List<UCRVersion> versions = Arrays.asList(m_dao.loadDocumentRevisions(uuid));
            List<UCRDocument> documents = new ArrayList<>(versions.size());

            for (UCRVersion v : versions) {
                // Each revision becomes a clone of the current document with only the per-revision
                // fields overwritten, so name, folder and other fields reflect the current state;
                // three revisions give three documents sharing that metadata but each with its own
                // version, comment and dates.
                UCRDocument d = content.clone();
                d.setComment(v.getComment());
                // Every history entry is marked not checked out, whatever the current document's
                // state.
                d.setCheckedout(false);
                // Creation date and last-modified date both come from the revision's last-modified
                // date.
                d.setCreationDate(v.getLastModifiedDate());
                d.setVersion(v.getVersion());
                // Version and version label are set to the same value, the revision's version
                // string.
                d.setVersionLabel(v.getVersion());
                d.setLastModifiedBy(v.getLastModifiedUserName());
                d.setLastModifiedDate(v.getLastModifiedDate());

                documents.add(d);
            }

            return documents.toArray(new UCRDocument[documents.size()]);
        } catch (CRDAOException e) {
            throw new UniversalContentRepositoryException("Failed loading revisions of document: " + uuid, e);
        }
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public UCRAuditHistory getAuditHistory(UCRSession session, String uuid, int limit) throws UniversalContentRepositoryException {
        // Always throws; audit history is not available through this class even though
        // isAuditHistorySupported asks the DAO.
        throw new UnsupportedOperationException();
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public UCRContent[] search(UCRSession session, UCRFolder folder, UCRSearchCriteria criterion) throws UniversalContentRepositoryException {
        try {
            // Folder scope and criteria are forwarded unchanged; no restriction from
            // getSearchRestrictions is enforced here.
            return m_dao.search(folder, criterion);
        } catch (CRDAOException e) {
            throw new UniversalContentRepositoryException("Failed to search for documents in folder: " + folder + " with criteria: " + criterion, e);
        }
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public UCRSchema getSchema() throws UniversalContentRepositoryException {
        // Returns whatever setSchema stored, which is null until it is called.
        return m_schema;
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public void setSchema(UCRSchema schema) throws UniversalContentRepositoryException {
        m_schema = schema;
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public void addReference(UCRSession session, UCRReference reference) throws UniversalContentRepositoryException {
        // Always throws, independent of what isReferenceSupported reports from the DAO.
        throw new UnsupportedOperationException();
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public UCRDocument[] getRecentDocuments(UCRSession session, UCRFolder folder) throws UniversalContentRepositoryException {
        try {
            // The session's user id scopes recent documents per user within the folder.
            return m_dao.loadRecentDocuments(session.getUserId(), folder);
        } catch (CRDAOException e) {
            throw new UniversalContentRepositoryException("Failed to retrieve recent documents in folder: " + folder, e);
        }
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public void addRecentDocuments(UCRSession session, UCRFolder folder, List<String> uuids) throws UniversalContentRepositoryException {
        try {
            // The UUID list is passed unchanged, and the same user id scoping applies as in
            // getRecentDocuments.
            m_dao.addRecentDocuments(session.getUserId(), folder, uuids);
        } catch (CRDAOException e) {
            throw new UniversalContentRepositoryException("Failed to add recent documents " + uuids + " in folder: " + folder, e);
        }
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public void init(UCRSession ucrSession) throws UniversalContentRepositoryException {
        // NOOP
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public void setLogger(Logger logger) {
        // UCRLogger is configured through static methods, so this logger applies to everything
        // using UCRLogger, not only this instance; the info line confirms the new logger is
        // active.
        UCRLogger.setLog(logger);
        UCRLogger.getLog().info("Logger has been configured.");
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public boolean isReferenceSupported() {
        // Each feature check asks the DAO for its feature set on every call, so answers follow
        // whichever DAO is set at that moment.
        return m_dao.getSupportedFeatures().contains(CRSecureDAO.Features.REFERENCES);
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public boolean isBrowsingSupported() {
        return m_dao.getSupportedFeatures().contains(CRSecureDAO.Features.BROWSING);
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public boolean isMoveSupported() {
        return m_dao.getSupportedFeatures().contains(CRSecureDAO.Features.MOVES);
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public boolean isAuditHistorySupported() {
        return m_dao.getSupportedFeatures().contains(CRSecureDAO.Features.AUDITS);
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public boolean canUpdateCheckouts() {
        return m_dao.getSupportedFeatures().contains(CRSecureDAO.Features.CHECKOUT_UPDATES);
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public String getRepositoryRoot(UCRSession session) throws UniversalContentRepositoryException {
        try {
            // Null content asks the DAO for the repository-wide root rather than the root of a
            // particular item.
            return m_dao.loadRootUuid(null);
        } catch (CRDAOException e) {
            throw new UniversalContentRepositoryException("Failed retrieving root UUID", e);
        }
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public UCRSearchRestrictions getSearchRestrictions() {
        // A new restrictions object is built on every call with three search capabilities turned
        // off; every other setting keeps the UCRSearchRestrictions default.
        UCRSearchRestrictions restrictions = new UCRSearchRestrictions();
        restrictions.setCanSearchLastModifiedBy(false);
        restrictions.setCanSearchCurrentVersionOnly(false);
        restrictions.setCanSearchReferences(false);
        return restrictions;
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public UCRSecurityManager getSecurityManager() {
        return m_securityManager;
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public void setSecurityManager(UCRSecurityManager securityManager) {
        m_securityManager = securityManager;
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public boolean doesPathExist(UCRSession ucrSession, UCRContent ucrContent) throws UniversalContentRepositoryException {
        // Always throws UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public List<UCRVersion> getVersions(UCRSession session, String uuid) throws UniversalContentRepositoryException {
        try {
            // Arrays.asList returns a fixed-size list backed by the DAO's array, so add or remove
            // on the result throws UnsupportedOperationException.
            return Arrays.asList(m_dao.loadDocumentRevisions(uuid));
        } catch (CRDAOException e) {
            throw new UniversalContentRepositoryException("Failed loading revisions of document: " + uuid, e);
        }
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public void cleanRecentDocuments(UCRSession ucSession, UCRFolder folder, int maxRecentDocumentsAllowed) throws UniversalContentRepositoryException {
        // NOOP
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public Map<String, String> getPrimaveraPropertiesWithValues(UCRSession session, UCRContent content) throws UniversalContentRepositoryException {
        // Always throws UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public boolean isContentSearchSupported() {
        // Unlike the other capability checks, content search is asked of the DAO directly rather
        // than through its feature set.
        return m_dao.isContentSearchSupported();
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public void setExecutorService(ExecutorService executorService) {
        // The executor is only stored here; it is passed to the DAO by the stream-based
        // addDocument and checkin methods.
        m_executorService = executorService;
    }
}
