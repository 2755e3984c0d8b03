package com.pelsavia.ucr.dao;

import com.pelsavia.ucr.UCRContent;
import com.pelsavia.ucr.UCRDocument;
import com.pelsavia.ucr.UCRFolder;
import com.pelsavia.ucr.UCRSearchCriteria;
import com.pelsavia.ucr.UCRStreamProcessor;
import com.pelsavia.ucr.UCRVersion;

import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
* CRDAO interface definition that assumes the consumer passes security headers
* in a wrapper class. Implementors of this interface should ignore internal
* logic to restrict access and for some cases use the credentials to show dummy
* responses if some lack of privileges occur.
* This is aimined for published service and not to be used by end users.
*/
public interface CRSecureDAO
{
   /**
    * Identifies if the DAO is available or not. Consumers of DAO implementation
    * can know if the repository is configured right and the DAO is initialized.
    *
    * @return true if available and false otherwise.
    */
   boolean isAvailable();

   /**
    * Used as the consumer knows features supported by the implementation before
    * attempting a service call. This way it can show controls or enable fields.
    *
    * @return Set enum objects defining feature capabilities supported by
    * implementation.
    */
   Set<Features> getSupportedFeatures();

   /**
    * Identifies if the DAO supports full text content searching. Uncompressed
    * documents content (if needed) is send in the search credentials object.
    *
    * @return true if full text content is supported or false otherwise.
    */
   boolean isContentSearchSupported();

   /**
    * Method to identify the location of the root folder.
    *
    * @param credentials contains a wrapper class for security header.
    * Implementation should determine if privileges are required.
    * @return the repository path representing the root folder.
    * @throws CRDAOException Raised if any error happens on service attempt.
    */
   String loadRootUuid(final UCRContent credentials) throws CRDAOException;

   /**
    * Adds a folder. Consumer should have passed all required props in the
    * folder object.
    *
    * @param folder contains a wrapper class for security header.
    * Implementation should determine if privileges are required.
    * @return the folder that was created with changes set by the repository.
    * @throws CRDAOException Raised if any error happens on service attempt.
    */
   UCRFolder addFolder(final UCRFolder folder) throws CRDAOException;

   /**
    * Gets a folder. Consumer should send spcial isRootFolder flag if it
    * prefers the DAO to determine the object path for the root instead of the
    * typical repository object lookup.
    *
    * @param uuid identifies the repository handler, path or way to retrieve
    * the object from the repository.
    * @return a folder that matches the uuid.
    * @throws CRDAOException Raised if any error happens on service attempt.
    */
   UCRFolder getFolder(final String uuid) throws CRDAOException;

   /**
    * Updates a folder. Consumer should have passed all properties to change in
    * the folder object.
    *
    * @param folder contains a wrapper class for security header.
    * Implementation should determine if privileges are required.
    * @return the folder that was updated with the changes set by the
    * repository.
    * @throws CRDAOException Raised if any error happens on service attempt.
    */
   UCRFolder updateFolder(final UCRFolder folder) throws CRDAOException;

   /**
    * Moves a folder. Consumer should have passed all required props in the
    * folder object such as uuid of the path and parent folder uuid or just
    * the parent uuid (if supported).
    *
    * @param folder contains a wrapper class for security header.
    * Implementation should determine if privileges are required.
    * @return the folder that was updated with the changes set by the
    * repository.
    * @throws CRDAOException Raised if any error happens on service attempt.
    */
   UCRFolder move(final UCRFolder folder) throws CRDAOException;

   /**
    * Moves a document. Consumer should have passed all required props in the
    * folder object such as uuid of the path and parent folder uuid or just
    * the parent uuid (if supported).
    *
    * @param document contains a wrapper class for security header.
    * Implementation should determine if privileges are required.
    * @return the document that was updated with the changes set by the
    * repository.
    * @throws CRDAOException Raised if any error happens on service attempt.
    */
   UCRDocument move(final UCRDocument document) throws CRDAOException;

   /**
    * Makes a deep copy of the document specified by newDocument and optionally
    * it's metadata. Parameter newDocument is a new UCRDocument object that
    * contains the properties for the new document to be created. Parameter
    * source is the UCRDocument that is the source of the deep copy.
    *
    * @param newDocument contains a wrapper class for security header.
    * Implementation should determine if privileges are required.
    * @param source Source of the deep copy.
    * @return the content created by the copy.
    * @throws CRDAOException Raised if any error happens on service attempt.
    */
   List<UCRContent> deepCopy(final UCRContent newDocument,
         final UCRContent source) throws CRDAOException;

   /**
    * Adds a document. Consumer should have passed all required props in the
    * document object, but not the body.
    *
    * @param document contains a wrapper class for security header.
    * Implementation should determine if privileges are required.
    * @return the document that was created with changes set by the
    * repository.
    * @throws CRDAOException Raised if any error happens on service attempt.
    */
   UCRDocument addDocument(final UCRDocument document) throws CRDAOException;

   /**
    * Gets a document.
    *
    * @param uuid identifies the repository handler, path or way to retrieve
    * the object from the repository.
    * @return document that matches the uuid.
    * @throws CRDAOException Raised if any error happens on service attempt.
    */
   UCRDocument getDocument(final String uuid) throws CRDAOException;

   /**
    * Updates a document. Consumer should have passed all properties to change
    * in the document object.
    *
    * @param document contains a wrapper class for security header.
    * Implementation should determine if privileges are required.
    * @return the document that was updated with the changes set by the
    * repository.
    * @throws CRDAOException Raised if any error happens on service attempt.
    */
   UCRDocument updateDocument(final UCRDocument document)
         throws CRDAOException;

   /**
    * Gets the revisions for a given document.
    *
    * @param uuid represents the unique id for the document.
    * @return array of the document revisions.
    * @throws CRDAOException Raised if any error happens on service attempt.
    */
   UCRVersion[] loadDocumentRevisions(final String uuid)
         throws CRDAOException;

   /**
    * Add a document revision.
    *
    * @param document contains a wrapper class for security header.
    * Implementation should determine if privileges are required.
    * @param size File size.
    * @param data Input data stream.
    * @param lastModified last modification time of the revision data.
    * @return the document that was created with changes set by the
    * repository.
    * @throws CRDAOException Raised if any error happens on service attempt.
    */
   UCRDocument addRevision(final UCRDocument document, final long size,
         final InputStream data, final Calendar lastModified)
         throws CRDAOException;

   /**
    * Gets the document body stream. Implementation of this interface must
    * run the body through the processor and close the stream. It's up to the
    * consumer to do whatever it wants to do with the input stream.
    *
    * @param uuid identifies the repository handler, path or way to retrieve
    * the object from the repository.
    * @param revId optional revision id ('1.0', etc.) identifying the data
    * version. If not denoted return the main version.
    * @param processor passed by the invoker.
    * @throws CRDAOException Raised if any error happens on service attempt.
    */
   void processRevisionData(final String uuid, final String revId,
         UCRStreamProcessor processor) throws CRDAOException;

   /**
    * Deletes a folder.
    *
    * @param uuid identifies the repository handler, path or way to retrieve
    * the object from the repository.
    * @throws CRDAOException Raised if any error happens on service attempt.
    */
   void deleteFolder(final String uuid) throws CRDAOException;

   /**
    * Deletes a document.
    *
    * @param uuid identifies the repository handler, path or way to retrieve
    * the object from the repository.
    * @throws CRDAOException Raised if any error happens on service attempt.
    */
   void deleteDocument(final String uuid) throws CRDAOException;

   /**
    * Deletes a recent document document from a saved search. Consumer should
    * have passed all required props in the document object, including the
    * uuid.
    *
    * @param uuid identifies the repository handler, path or way to retrieve
    * the object from the repository.
    * @throws CRDAOException Raised if any error happens on service attempt.
    */
   void deleteRecentDocument(final String uuid) throws CRDAOException;

   /**
    * Gets the file and folder children for the given folder. Even when the
    * method usually gets only the children the consumer is requesting this
    * method to retrieve more children like the file of parents up to the root
    * (only when the folder is marked as root). Items in the list are fully
    * loaded, not references.
    *
    * @param parent represents the parent container.
    * @return array of fully loaded children.
    * @throws CRDAOException Raised if any error happens on service attempt.
    */
   UCRContent[] loadFolderChildren(final UCRFolder parent)
         throws CRDAOException;

   /**
    * Locks for editing a document.
    *
    * @param document contains a wrapper class for security header.
    * Implementation should determine if privileges are required.
    * @param lockTimout time until which the lock stays active to avoid
    * leaving open locks.
    * @return the document that was locked with changes set by the
    * repository.
    * @throws CRDAOException Raised if any error happens on service attempt.
    */
   UCRDocument checkOut(final UCRDocument document, final Calendar lockTimout)
         throws CRDAOException;

   /**
    * Unlocks an edit locked document. Consumer should have passed all required
    * props in the document object, including the uuid and the new body.
    *
    * @param document contains a wrapper class for security header.
    * Implementation should determine if privileges are required.
    * @param fileName the file that represents the content data.
    * @param size File size.
    * @param data Input data stream.
    * @param lastModified last modification time of the content data.
    * @return the document that was updated and unlocked with the
    * changes set by the repository.
    * @throws CRDAOException Raised if any error happens on service attempt.
    */
   UCRDocument checkIn(final UCRDocument document, final String fileName,
         final long size, final InputStream data, final Calendar lastModified)
         throws CRDAOException;

   /**
    * Unlocks an edit locked document.
    *
    * @param uuid represents the unique id for the document.
    * @return the document that was updated and unlocked with the
    * changes set by the repository.
    * @throws CRDAOException Raised if any error happens on service attempt.
    */
   UCRDocument undoCheckout(final String uuid) throws CRDAOException;

   /**
    * Search for documents or folders based on available search criteria.
    *
    * @param parent optional parent folder to search items. If null means all
    * the repository.
    * @param criteria object that contains all search conditions.
    * @return array of documents or folders compatible with the filter.
    * @throws CRDAOException Raised if any error happens on service attempt.
    */
   UCRContent[] search(final UCRFolder parent,
         final UCRSearchCriteria criteria) throws CRDAOException;
   
   /**
    * Loads the recently used list.
    *
    * @param source Identifies the filter criteria for open dialog.
    * @param folder Principal (parent) folder.
    * @return array of documents in the recent list
    * @throws CRDAOException Raised if any error happens on service attempt.
    */
   UCRDocument[] loadRecentDocuments(final String source, UCRFolder folder) 
         throws CRDAOException;
   
   /**
    * Adds documents to the recently used list.
    *
    * @param source Identifies the filter criteria for open dialog.
    * @param folder Principal (parent) folder.
    * @param uuids list uuid(s) objects for the service to determine the
    * object to add.
    * @throws CRDAOException Raised if any error happens on service attempt.
    */
   void addRecentDocuments(final String source, final UCRFolder folder,
         final List<String> uuids) throws CRDAOException;

   /**
    * Enumeration of features supported by the implementation.
    */
   enum Features
   {
      /**
       * Implementations return a subset of these from getSupportedFeatures. Consumers read that
       * set before a service call to decide which controls or fields to enable, so an
       * implementation should list a constant only for a capability it actually backs.
       */
      REFERENCES,
      MOVES,
      BROWSING,
      AUDITS,
      /**
       * The trailing comma is legal Java, so a new constant can be added on its own line.
       * Declaration order fixes ordinal() and the natural ordering, so add new constants at the
       * end rather than reordering existing ones.
       */
      CHECKOUT_UPDATES,
   }
}
