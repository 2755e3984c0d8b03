package com.pelsavia.ucr.jcr;

import com.pelsavia.ucr.LastAccessTimeDecendingComparator;
import com.pelsavia.ucr.UCRContent;
import com.pelsavia.ucr.UCRContentType;
import com.pelsavia.ucr.UCRDocument;
import com.pelsavia.ucr.UCRFolder;
import com.pelsavia.ucr.UCRLogger;
import com.pelsavia.ucr.UniversalContentRepositoryException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.PropertyType;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.Value;

import org.apache.jackrabbit.value.ReferenceValue;

/**
 * This class contains all of the logic to deal the storage and retrieval of
 * recent document access times on a Documents root node in the UCR for JCR
 * proxy.
 */
public class RecentDocumentsHandler
{
	/**
	 * Add a list of recently accessed document uuid values to the recent
	 * document access list. These are stored as an opaque binary blob on the
	 * appropriate Documents node with the pr:uuidReference JCR mixin type.
	 * 
	 * @param nodeConverter
	 * @param session
	 * @param folder
	 * @param uuids
	 * @throws UniversalContentRepositoryException
	 */
	public void addRecentDocuments(
		NodeConverter nodeConverter, Session session, UCRFolder folder, List<String> uuids)
		throws UniversalContentRepositoryException
	{
		// Nothing reaches the repository until the two saves at the end, so a failure before them
		// leaves this call's changes unsaved.
		try
		{
			Node recentDocsNode = nodeConverter.getNodeFromTO(session, folder);
			if (recentDocsNode == null)
			{
				throw new UniversalContentRepositoryException(
					"Unable to find documents root to add recent documents.");
			}
			
			UCRLogger.getLog().debug("ADD RECENT DOCS NODE ---- PRE------>");
			NodeDebugger nodeDebugger = new NodeDebugger();
			nodeDebugger.debugNode(nodeConverter, recentDocsNode);
			
			// Null means the node has never held recent-document data, so the mixin is added only
			// on that first write.
			RecentDocuments recentDocs = getRecentDocumentsFromNode(recentDocsNode);
			if (recentDocs == null)
			{
				recentDocs = new RecentDocuments();
				recentDocsNode.addMixin("pr:uuidReference");
			}
			
			// Every uuid added in one call gets the same access time.
			Date now = new Date();
			for(String uuid : uuids)
			{
				// Uuids that do not resolve to a Document node are dropped without failing the
				// whole call.
				if (isValidDocument(session, nodeConverter, uuid))
				{
					RecentDocument recentDoc = new RecentDocument(uuid, now);
					recentDocs.add(recentDoc);
				}
			}

			// Both properties are rebuilt from the same structure so they list the same uuids. The
			// blob also carries the access times, while the reference property holds only the
			// uuids.
			setRecentDocumentsOnNode(recentDocsNode, recentDocs);
			setReferencedUuidsOnNode(recentDocsNode, recentDocs);
	
			recentDocsNode.save();
			session.save();
			
			UCRLogger.getLog().debug("ADD RECENT DOCS NODE ---- POST------>");
			nodeDebugger.debugNode(nodeConverter, recentDocsNode);
		}
		catch(RepositoryException e)
		{
			throw new UniversalContentRepositoryException(
				"Unable to save recent documents: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Look to see if the uuid maps to an actual document.
	 * 
	 * @param session
	 * @param nodeConverter
	 * @param uuid
	 * @return true if the uuid refers to a document node
	 */
	private boolean isValidDocument(Session session, NodeConverter nodeConverter, String uuid)
	{
		boolean isValid = false;
		try
		{
			Node node = session.getNodeByUUID(uuid);
			if (node != null)
			{
				if (UCRContentType.Document.equals(nodeConverter.getContentTypeForNode(node)))
				{				
					isValid = true;
				}
			}
		}
		catch(RepositoryException e)
		{
			// An unknown uuid is simply not a valid document.
		}
		
		return isValid; 
	}
	
	/**
	 * Given a pre-existing JCR node, set the "pr:referencedDocumentUuids" 
	 * property to the uuids of the recent documents.
	 *  
	 * @param recentDocsNode
	 * @param recentDocs
	 * @throws UniversalContentRepositoryException 
	 */
	private void setReferencedUuidsOnNode(Node recentDocsNode, RecentDocuments recentDocs)
		throws UniversalContentRepositoryException
	{
		try
		{
			// The array is sized by size() and filled from getAll(), so both must report the same
			// number of entries.
			Value referencedUuids[] = new Value[recentDocs.size()];
			int index = 0;
			for(RecentDocument recentDoc : recentDocs.getAll())
			{
				// REFERENCE values point at the document nodes themselves, unlike the opaque blob.
				Value uuidRef = ReferenceValue.valueOf(recentDoc.getUuid());
				referencedUuids[index] = uuidRef;
				index++;
			}
			
			recentDocsNode.setProperty(
				"pr:referencedDocumentUuids", 
				referencedUuids, 
				PropertyType.REFERENCE);
		}
		catch(RepositoryException e)
		{
			throw new UniversalContentRepositoryException(
				"Error setting recent documents property: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Find the Recent Documents opaque binary property on a Documents root 
	 * node. Then iterate through its data structure of uuids and their 
	 * associated access times. Use those uuids to retrieve the document 
	 * folder entries and set their LastAccessedTime property to the stored 
	 * access time. Then return a Java array of these documents.
	 * 
	 * If the recent documents property is not set or empty on this particular
	 * Documents root node, return an empty array. If the set property is
	 * corrupt, then an exception will get thrown.
	 * 
	 * @param nodeConverter
	 * @param session
	 * @param folder
	 * @return UCRDocument[]
	 * @throws UniversalContentRepositoryException
	 */
	public UCRDocument[] getRecentDocuments(
		NodeConverter nodeConverter, Session session, UCRFolder folder)
		throws UniversalContentRepositoryException
	{
		Node recentDocsNode = nodeConverter.getNodeFromTO(session, folder);
		if (recentDocsNode == null)
		{
			throw new UniversalContentRepositoryException(
				"Unable to retrieve recent documents due to invalid path.");
		}
		
		UCRDocument[] results = new UCRDocument[0];
		RecentDocuments recentDocs = getRecentDocumentsFromNode(recentDocsNode);
		// A node with no stored data gives a null structure, which converts to an empty array.
		results = convertRecentDocsToTOs(session, nodeConverter, recentDocs);

		return results;
	}
	

	/**
	 * Iterate over a RecentDocuments structure and use the contained uuids
	 * to retrieve the corresponding UCRDocument objects. Copy the stored
	 * access time to a LastAccessedTime property on the UCRDocument. Return 
	 * these new UCRDocuments in an array. If no valid documents are found,
	 * return a 0-length array.
	 * 
	 * This method guarantees that same uuid wont be returned for 
	 * two different recent document entries.
	 * 
	 * @param session
	 * @param nodeConverter
	 * @param recentDocs
	 * @return UCRDocument[]
	 * @throws UniversalContentRepositoryException 
	 */
	private UCRDocument[] convertRecentDocsToTOs(
		Session session, NodeConverter nodeConverter, RecentDocuments recentDocs)
		throws UniversalContentRepositoryException
	{
		UCRDocument[] results = new UCRDocument[0];
		// Null and empty both give a zero-length array, never null.
		if (recentDocs != null && recentDocs.size() > 0)
		{
			List<UCRDocument> tempTOs = new ArrayList<UCRDocument>();
			for(RecentDocument recentDoc : recentDocs.getAll())
			{
				UCRDocument ucrDoc = convertOneRecentDocToTO(session, nodeConverter, recentDoc);
				if (ucrDoc != null)
				{
					// The first entry seen for a uuid wins and later ones are skipped, so the
					// order of getAll() decides which access time is returned.
					if (isUniqueUuid(tempTOs, ucrDoc))
					{
						tempTOs.add(ucrDoc);
					}
				}
			}
			
			results = tempTOs.toArray(new UCRDocument[tempTOs.size()]);
		}
		
		return results;
	}
	
	/**
	 * Given a RecentDocument object, first retrieve the node from the 
	 * repository using its uuid. Next use the node converter to generate 
	 * a UCRDocument transfer object. Copy the stored access time from the
	 * RecentDocument to the UCRDocument (LastAccessedTime property). If the
	 * uuid is not valid return null (no exception).
	 * 
	 * @param session
	 * @param nodeConverter
	 * @param recentDoc
	 * @return UCRDocument
	 * @throws UniversalContentRepositoryException
	 */
	private UCRDocument convertOneRecentDocToTO(
		Session session, NodeConverter nodeConverter, RecentDocument recentDoc)
		throws UniversalContentRepositoryException
	{
		UCRDocument ucrDoc = null;
		
		try
		{
			// An unknown uuid makes getNodeByUUID throw, and the catch below turns that into a
			// null result.
			Node node = session.getNodeByUUID(recentDoc.getUuid());
			if (UCRContentType.Document.equals(nodeConverter.getContentTypeForNode(node)))
			{
				ucrDoc = (UCRDocument)nodeConverter.convertNodeToTO(node);
				if (ucrDoc != null)
				{
					// Stored as epoch milliseconds in a string, e.g. a Date 1000 ms after the
					// epoch becomes "1000".
					ucrDoc.setProperty(
						"LastAccessedTime", 
						String.valueOf(recentDoc.getAccessTime().getTime()));
				}
			}
		}
		catch(RepositoryException e)
		{
			// If we have an invalid uuid or something is wrong with the node,
			// don't worry too much, just don't return the document.
		}
		
		return ucrDoc;
	}
	
	/**
	 * Check that no document in the list already has the uuid of the
	 * given document.
	 * 
	 * @param tempTOs
	 * @param doc
	 * @return boolean
	 */
	private boolean isUniqueUuid(List<UCRDocument> tempTOs, UCRDocument doc)
	{
		boolean isUnique = true;
		String uuidToFind = doc.getUuid();

		Iterator<UCRDocument> iter = tempTOs.iterator();
		// Linear scan that stops at the first match, so n entries take up to n*(n-1)/2
		// comparisons.
		while(iter.hasNext() && isUnique)
		{
			if (uuidToFind.equals(iter.next().getUuid()))
			{
				isUnique = false;
			}
		}
		
		return isUnique;
	}
	
	/**
	 * See if the node has the opaque "pr:recentDocData" property. If it does,
	 * deserialize the binary data to get the RecentDocuments structure of
	 * recently accessed documents. If the property was never set on the node
	 * or is empty then null is returned. 
	 * 
	 * @param node
	 * @return RecentDocuments
	 * @throws UniversalContentRepositoryException
	 */
	private RecentDocuments getRecentDocumentsFromNode(Node node)
		throws UniversalContentRepositoryException
	{
		ObjectInputStream objectInStream = null;
		RecentDocuments recentDocs = null;
		
		try
		{
			if (node.hasProperty("pr:recentDocData"))
			{
				Property recentDocProp = node.getProperty("pr:recentDocData");
				// A zero-length property is treated like a missing one and yields null rather than
				// a deserialization error.
				if (recentDocProp != null && recentDocProp.getLength() > 0)
				{
					objectInStream = 
							new ObjectInputStream(
								new BufferedInputStream(
									recentDocProp.getStream()));
					// Corrupt or incompatible serialized data surfaces as the exception below, not
					// as null.
					recentDocs = (RecentDocuments)objectInStream.readObject();
				}
			}
		}
		catch(Exception e)
		{
			throw new UniversalContentRepositoryException(
				"An error occurred when attempting to retrieve " +
				"recent documents: " + e.getMessage(), e);
		}
		finally
		{
			IOCloserUtils.close(objectInStream);
		}
		
		return recentDocs;
	}
	
	/**
	 * Given a RecentDocuments structure, serialize it to the opaque
	 * binary "pr:recentDocData" property on a node.
	 * 
	 * @param node
	 * @param recentDocs
	 * @throws UniversalContentRepositoryException
	 */
	private void setRecentDocumentsOnNode(Node node, RecentDocuments recentDocs)
		throws UniversalContentRepositoryException
	{
		ByteArrayOutputStream byteOutStream = null;
		ObjectOutputStream objectOutStream = null;

		try
		{
			byteOutStream = new ByteArrayOutputStream();
			objectOutStream = new ObjectOutputStream(byteOutStream);
			objectOutStream.writeObject(recentDocs);
			// Flushing pushes the buffered object data into the byte array before it is copied.
			objectOutStream.flush();
			// The whole structure is rewritten on every call, not updated entry by entry.
			node.setProperty(
				"pr:recentDocData", 
				new ByteArrayInputStream(byteOutStream.toByteArray()));
		}
		catch(Exception e)
		{
			throw new UniversalContentRepositoryException(
				"An error occurred when attempting to add recent " +
				"documents: " + e.getMessage(), e);
		}
		finally
		{
			IOCloserUtils.close(byteOutStream);
            IOCloserUtils.close(objectOutStream);
		}
	}
	
	/**
	 * Given a node that represents a Documents root, read the opaque
	 * binary property containing the RecentDocuments structure. Then
	 * use the uuid key to remove the matching RecentDocument entry
	 * and write the structure back to the node.
	 * 
	 * @param parentNode
	 * @param uuidToRemove
	 * @throws UniversalContentRepositoryException 
	 */
	public void removeRecentDocument(Node parentNode, String uuidToRemove)
		throws UniversalContentRepositoryException
	{
		RecentDocuments recentDocs = getRecentDocumentsFromNode(parentNode);
		if (recentDocs != null)
		{
			// The access time is left null because only the uuid is meant to identify the entry to
			// remove.
			RecentDocument tempRemoveMe = new RecentDocument(uuidToRemove, null);
			recentDocs.remove(tempRemoveMe);
		}
		
		// The node is not saved here, so the caller must save it.
		setRecentDocumentsOnNode(parentNode, recentDocs);
	}

	/**
	 * Iterate over a pre-retrieved list of UCR[Content|Document|Folder] 
	 * objects and populate their LastAccessedTime properties with the 
	 * corresponding values stored as a blob on the specified node. Do 
	 * this by creating a lookup map and then scanning the list of 
	 * Updateables.
	 * 
	 * @param recentDocsNode
	 * @param updateables
	 * @throws UniversalContentRepositoryException 
	 */
	public void populateAccessTimes(Node recentDocsNode, List<UCRContent> updateables)
		throws UniversalContentRepositoryException
	{
		RecentDocuments recentDocs = getRecentDocumentsFromNode(recentDocsNode);
		if (recentDocs != null)
		{
			// Keyed by uuid, so each content item is matched by its own uuid.
			Map<String, Date> recentDocsLookup = recentDocs.asLookupMap();
			for(UCRContent content : updateables)
			{
				Date accessDate = recentDocsLookup.get(content.getUuid());
				if (accessDate != null)
				{
					content.setProperty(
						"LastAccessedTime", 
						String.valueOf(accessDate.getTime()));
				}
			}
		}
	}
	
	/**
	 * Take an array of objects that have lastaccessedtime map elements.
	 * Then sort them from most recently accessed to least recently.
	 * 
	 * @param sortables
	 */
	public void sortByAccessTime(List<UCRContent> sortables)
	{
		// Sorts the given list in place.
		Collections.sort(sortables, new LastAccessTimeDecendingComparator());
	}
}
