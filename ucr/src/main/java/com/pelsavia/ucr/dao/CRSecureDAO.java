package com.pelsavia.ucr.dao;

import com.pelsavia.ucr.UCRContent;
import com.pelsavia.ucr.UCRCopyResult;
import com.pelsavia.ucr.UCRDocument;
import com.pelsavia.ucr.UCRFolder;
import com.pelsavia.ucr.UCRSearchCriteria;
import com.pelsavia.ucr.UCRStreamProcessor;
import com.pelsavia.ucr.UCRVersion;

import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * The Interface CRSecureDAO.
 */
public interface CRSecureDAO {

    /**
     * The Enum Features.
     */
    public static enum Features {
        /**
         * Optional capabilities a provider reports through getSupportedFeatures. A constant
         * missing from that set means the provider does not offer that capability, even though
         * every operation is still declared on this interface.
         */
        REFERENCES, MOVES, BROWSING,
        /** Actions (checkin, etc) that create auditable notations */
        AUDITS,
        /**
         * Types of checkedout documents that get modified.
         */
        CHECKOUT_UPDATES;
    }

    // ============================================================================
    // Related to CR Provider Status
    // ============================================================================

    /**
     * Checks if is available.
     *
     * @return true, if is available
     */
    boolean isAvailable();

    /**
     * Gets the supported features.
     *
     * @return the supported features
     */
    Set<Features> getSupportedFeatures();

    // ============================================================================
    // Related to Object Store Operations
    // ============================================================================

    /**
     * Load root Uuid.
     *
     * @param content the content
     * @return folder uuid
     * @throws CRDAOException the CRDAO exception
     */
    String loadRootUuid(UCRContent content) throws CRDAOException;

    /**
     * Adds the folder.
     *
     * @param folder the folder
     * @return the UCR folder
     * @throws CRDAOException the CRDAO exception
     */
    UCRFolder addFolder(UCRFolder folder) throws CRDAOException;

    /**
     * Gets the folder.
     *
     * @param uuid the uuid
     * @return the folder
     * @throws CRDAOException the CRDAO exception
     */
    UCRFolder getFolder(String uuid) throws CRDAOException;

    /**
     * Update folder.
     *
     * @param folder the folder
     * @return the UCR folder
     * @throws CRDAOException the CRDAO exception
     */
    UCRFolder updateFolder(UCRFolder folder) throws CRDAOException;

    /**
     * Move the folder
     * 
     * @param folder
     * @return
     * @throws CRDAOException
     */
    UCRFolder move(UCRFolder folder) throws CRDAOException;

    /**
     * Move the document
     */
    UCRDocument move(UCRDocument document) throws CRDAOException;

    /**
     * Deep copy
     * 
     * @param fromContent
     * @param toContent
     * @return
     * @throws CRDAOException
     */
    UCRCopyResult deepCopy(UCRContent fromContent, UCRContent toContent) throws CRDAOException;

    /**
     * Adds the document.
     *
     * @param document the document
     * @return the UCR document
     * @throws CRDAOException the CRDAO exception
     */
    UCRDocument addDocument(UCRDocument document) throws CRDAOException;

    /**
     * Gets the document.
     *
     * @param uuid the uuid
     * @return the document
     * @throws CRDAOException the CRDAO exception
     */
    UCRDocument getDocument(String uuid) throws CRDAOException;

    /**
     * Update document.
     *
     * @param document the document
     * @return the UCR document
     * @throws CRDAOException the CRDAO exception
     */
    UCRDocument updateDocument(UCRDocument document) throws CRDAOException;

    /*
     * Revision-related methods
     */
    /**
     * Load document revisions.
     *
     * @param uuid the uuid
     * @return the UCR version[]
     * @throws CRDAOException the CRDAO exception
     */
    UCRVersion[] loadDocumentRevisions(String uuid) throws CRDAOException;

    /**
     * Adds the revision.
     *
     * @param document the document
     * @param length the length
     * @param data the data
     * @param modified the modified
     * @param executorService the executor service
     * @return the UCR document
     * @throws CRDAOException the CRDAO exception
     */
    UCRDocument addRevision(UCRDocument document, long length, InputStream data, Calendar modified,ExecutorService executorService) throws CRDAOException;

    /**
     * Process revision data.
     *
     * @param uuid the uuid
     * @param revisionNumber the revision number
     * @param processor the processor
     * @throws CRDAOException the CRDAO exception
     */
    void processRevisionData(String uuid, String revisionNumber, UCRStreamProcessor processor) throws CRDAOException;

    /*
     * Delete file/folder related methods
     */
    /**
     * Delete folder.
     *
     * @param uuid the uuid
     * @throws CRDAOException the CRDAO exception
     */
    void deleteFolder(String uuid) throws CRDAOException;

    /**
     * Delete document.
     *
     * @param uuid the uuid
     * @throws CRDAOException the CRDAO exception
     */
    void deleteDocument(String uuid) throws CRDAOException;

    /**
     * Removes the document from the recently used files.
     *
     * @param uuid the uuid
     * @throws CRDAOException the CRDAO exception
     */
    void deleteRecentDocument(String uuid) throws CRDAOException;

    /**
     * Load folder children.
     *
     * @param folder the folder
     * @return the UCR content[]
     * @throws CRDAOException the CRDAO exception
     */
    UCRContent[] loadFolderChildren(UCRFolder folder) throws CRDAOException;

    /*
     * Checkout/checkin related methods
     */
    /**
     * Check out.
     *
     * @param document the document
     * @param dateTimeChecked the date time checked
     * @return the UCR document
     * @throws CRDAOException the CRDAO exception
     */
    UCRDocument checkOut(UCRDocument document, Calendar dateTimeChecked) throws CRDAOException;

    /**
     * Check in.
     *
     * @param document the document
     * @param comments the comments
     * @param length the length
     * @param data the data
     * @param modified the modified
     * @param executorService the executor service
     * @return the UCR document
     * @throws CRDAOException the CRDAO exception
     */
    UCRDocument checkIn(UCRDocument document, String comments, long length, InputStream data, Calendar modified,ExecutorService executorService) throws CRDAOException;

    /**
     * Undo checkout.
     *
     * @param uuid the uuid
     * @return the UCR document
     * @throws CRDAOException the CRDAO exception
     */
    UCRDocument undoCheckout(String uuid) throws CRDAOException;

    /**
     * Search for documents with criteria
     * 
     * @param pattern
     * @param criterion
     * @return
     * @throws CRDAOException
     */
    UCRContent[] search(UCRFolder pattern, UCRSearchCriteria criterion) throws CRDAOException;

    /**
     * Load recent documents.
     *
     * @param key the key
     * @param folder the folder
     * @return the UCR document[]
     * @throws CRDAOException the CRDAO exception
     */
    UCRDocument[] loadRecentDocuments(String key, UCRFolder folder) throws CRDAOException;

    /**
     * Counterpart to loadRecentDocuments, which takes the same key and folder pair. The uuids
     * identify the documents to record for that pair.
     */
    public void addRecentDocuments(String key, UCRFolder folder, List<String> uuids) throws CRDAOException;

    /**
     * Checks if is content search supported.
     *
     * @return true, if is content search supported
     */
    boolean isContentSearchSupported();

    /**
     * Shutdown the CRDAO Provider gracefully
     * @throws Exception
     */
    public void destroy()throws Exception;

}
