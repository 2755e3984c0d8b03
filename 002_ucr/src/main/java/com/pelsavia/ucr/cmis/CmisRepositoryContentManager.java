package com.pelsavia.ucr.cmis;

import com.pelsavia.ucr.UCRLogger;
import com.pelsavia.ucr.UCRStreamProcessor;
import com.pelsavia.ucr.UCRUtil;
import com.pelsavia.ucr.UniversalContentRepositoryException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.chemistry.opencmis.client.api.ChangeEvents;
import org.apache.chemistry.opencmis.client.api.CmisObject;
import org.apache.chemistry.opencmis.client.api.Document;
import org.apache.chemistry.opencmis.client.api.FileableCmisObject;
import org.apache.chemistry.opencmis.client.api.Folder;
import org.apache.chemistry.opencmis.client.api.ItemIterable;
import org.apache.chemistry.opencmis.client.api.ObjectId;
import org.apache.chemistry.opencmis.client.api.OperationContext;
import org.apache.chemistry.opencmis.client.api.QueryResult;
import org.apache.chemistry.opencmis.client.api.Repository;
import org.apache.chemistry.opencmis.client.api.Session;
import org.apache.chemistry.opencmis.client.runtime.DocumentImpl;
import org.apache.chemistry.opencmis.client.runtime.ObjectIdImpl;
import org.apache.chemistry.opencmis.client.runtime.SessionFactoryImpl;
import org.apache.chemistry.opencmis.commons.PropertyIds;
import org.apache.chemistry.opencmis.commons.data.ContentStream;
import org.apache.chemistry.opencmis.commons.enums.BaseTypeId;
import org.apache.chemistry.opencmis.commons.enums.UnfileObject;
import org.apache.chemistry.opencmis.commons.enums.VersioningState;
import org.apache.chemistry.opencmis.commons.exceptions.CmisBaseException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisInvalidArgumentException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisObjectNotFoundException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisRuntimeException;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.ContentStreamImpl;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Wraps one OpenCMIS session opened at construction. Most operations rethrow CMIS failures as
 * CmisRepositoryException.
 */
public class CmisRepositoryContentManager
{
	private static final boolean MAJOR_VERSION = true;
	private static final String DOCUMENT_TYPE_ID = "cmis:document";
    private static final String FOLDER_TYPE_ID = "cmis:folder";	
	private Session m_repoSession = null;
	
	
	/**
	 * Connection and security properties are merged before the repository is chosen by name. When
	 * no repository matches, a CmisRepositoryException is thrown.
	 */
	public CmisRepositoryContentManager(final CmisRepositoryConfig config)
	throws CmisRepositoryException
	{  
		Map<String,String> props = getProperties(config);
		Repository repository = getRepository(config, props);
		if (repository == null) {
			throw new CmisRepositoryException("Unable to find repository " + config.getProperty(CmisRepositoryConstants.CMIS_REPOSITORY_NAME));
		}
		m_repoSession = repository.createSession();
	}

	/**
	 * Gets the properties for establishing the connection.
	 * @param config {@link CmisRepositoryConfig} to get the config information
	 * @return Map of the property
	 */
	private static Map<String, String> getProperties(final CmisRepositoryConfig config) {

        Map<String,String> properties = new HashMap<String,String>();

        properties.putAll(CmisRepositoryConnectionManager.newInstance().getDefaultConnectionProperties(config));
        // Security properties are added second, so on a shared key they replace the connection
        // default.
        properties.putAll(CmisRepositorySecurityManager.newInstance().getSecurityProperties(config));

        return properties;
    }
	
	/**
	 * Check if the Repository session is established
	 * @return true if available, false otherwise
	 */
    public boolean isAvailable()
    {
    	// Only checks that a session object exists; the server is not contacted.
    	return (m_repoSession != null);
    }
	
	/**
	 * Gets the product name of the repository.
	 * @return String product name of the repository
	 */
	public String getProductName()
	{
		return m_repoSession.getRepositoryInfo().getProductName();		
	}
	
	/**
	 * Gets the object from the repository
	 * @param objId identifier of the object. Maybe guid or internalid {@link CmisRepositoryIdHelper}
	 * @return {@link CmisObject} returns Document or Folder or subtype
	 * @throws CmisRepositoryException
	 */
	public CmisObject getObjectById(final String objId) throws CmisRepositoryException {
		try
		{
		    // Any failure, including an unknown id, is rethrown with the id in the message.
		    return m_repoSession.getObject(objId);
		}
		catch(Exception e)
		{
			throw new CmisRepositoryException("Error retrieving object by id " + objId, e);
		}
	}

	/**
	 * Gets the object from the repository by its path
	 * @param folderPath path of the object in the repository
	 * @return {@link CmisObject} returns Document or Folder or subtype
	 * @throws CmisRepositoryException
	 */
	public CmisObject getObjectByPath(final String folderPath) throws CmisRepositoryException {
		try
		{
		    // Any failure, including a missing path, is rethrown with the path in the message.
		    return m_repoSession.getObjectByPath(folderPath);
		}
		catch(Exception e)
		{
			throw new CmisRepositoryException("Error retrieving object by path " + folderPath, e);
		}
	}
	
	/**
	 * Gets the object from the repository
	 * @param objId {@link ObjectId} 
	 * @return {@link CmisObject}
	 * @throws CmisRepositoryException
	 */
	public CmisObject getObject(final ObjectId objId) throws CmisRepositoryException {
		try
		{
			return m_repoSession.getObject(objId);
		}
		catch(Exception e)
		{
			throw new CmisRepositoryException("Error retrieving object by id " + objId, e);
		}
	}

	/**
	 * Add document content to repository
	 * @param docName Title of the document. Usually the file name.
	 * @param folderPath Folder path in the repository. Pass / separated.
	 * @param data {@link InputStream} that holds the data to store in repository
	 * @param mimeType Mime type of the content in the stream.
	 * @return String Guid of the object
	 * @throws CmisRepositoryException throws exception
	 */
	public String addDocument(final String docName, final String folderPath, final InputStream data, final String mimeType) throws CmisRepositoryException {
		// Missing folders along the path are created first, so the document gets a parent.
		Folder parent = getFolderAtPath(folderPath);
		Document document = addDocument(docName, parent, data, mimeType);
		return document.getId();
	}
	/**
	 * Add document content to repository
	 * @param docName Title of the document. Usually the file name.
	 * @param parent {@link Folder} object to store the document in.
	 * @param data {@link InputStream} that holds the data to store in repository
	 * @param mimeType Mime type of the content in the stream.
	 * @return the created {@link Document}
	 * @throws CmisRepositoryException throws exception
	 */
	private static Document addDocument(final String docName, final Folder parent, final InputStream data, final String mimeType) throws CmisRepositoryException {
		try
		{
			Map<String, Object> properties = getFileProperties(docName);
			ContentStream cstream = getDocumentContent ( data, mimeType );
			// The document is created as a major version.
			return parent.createDocument ( properties, cstream, VersioningState.MAJOR );
		}
		catch (Exception e)
		{
			throw new CmisRepositoryException("Error adding document to repository " + docName, e);
		}
	}
	

	/**
	 * Returns the existing folder, or creates every missing level. Backslashes become / only on
	 * the create branch, so the lookup uses the path as given.
	 */
	public Folder getFolderAtPath(final String folderPath) throws CmisRepositoryException
	{
		Folder folder = getFolderByPath(folderPath);
		if (folder == null)
		{			
			String path = CmisRepositoryPathHelper.newInstance().getCmisPath(folderPath);
			folder = addFoldersByPath(path);
		}
		return folder;
	}
	
	/**
	 * Creates a reference between an object (document) and a folder.
	 * @param docId Identifier of the object that is to be referenced from the folder.
	 * @param folderId Identifier of the Folder.
	 * @throws CmisRepositoryException Throws Repository exception
	 */
	public void createReference(final String docId, final String folderId) throws CmisRepositoryException
	{
		try
		{
			// The id must name a document; a folder id makes this cast throw ClassCastException,
			// which is not wrapped.
			final Document srcDoc = (Document) getObjectById(docId);
			
			final ObjectId targetfolderId = new ObjectIdImpl(folderId);
			// Removing first means a document already filed in the folder is not filed there
			// twice.
			removeReference(srcDoc, targetfolderId);
			// true files all versions of the document in the folder.
			srcDoc.addToFolder(targetfolderId, true);		
		}
		catch(CmisRuntimeException e)
		{
			throw new CmisRepositoryException("Unable to create reference with document id " + docId, e);
		}
	}
	
	/**
	 * Removes a reference between the object (document) and the folder.
	 * @param srcDoc {@link Document} that is to be dereferenced from the folder.
	 * @param targetfolderId {@link ObjectId} of the folder. 
	 */
	private static void removeReference(Document srcDoc, final ObjectId targetfolderId)
	{
		try
		{
			// Any failure here is taken to mean the document was not in the folder.
			srcDoc.removeFromFolder(targetfolderId);
		}
		catch(CmisRuntimeException | CmisObjectNotFoundException e)
		{
			//do nothing - document not present in the folder
		}
	}
	
	/**
	 * Removes a reference between the object (document) and the folder.
	 * @param docId Identifier of the object that is to be referenced from the folder.
	 * @param targetfolderId {@link ObjectId} of the folder. 
	 * @throws CmisRepositoryException 
	 */
	public void removeReference(final String docId, final ObjectId targetfolderId) throws CmisRepositoryException
	{
		try
		{
			// A failed lookup is a CmisRepositoryException and is still thrown; only the removal
			// failures are ignored.
			final Document srcDoc = (Document) getObjectById(docId);

			srcDoc.removeFromFolder(targetfolderId);
		}
		catch (CmisRuntimeException | CmisObjectNotFoundException e)
		{
			//do nothing - document not present in the folder
		}
	}

    /**
     * Only the stream and mime type are set; length and file name stay unset.
     */
    private static ContentStream getDocumentContent ( final InputStream data, final String mimeType )
    {
        ContentStreamImpl fileContent = new ContentStreamImpl ();
        fileContent.setStream ( data );
        fileContent.setMimeType ( mimeType );

        return fileContent;
    }
	
	/**
	 * Walks the path from the root, reusing or creating each level. Example: "/a//b/" splits into
	 * "", "a", "", "b"; the empty parts are skipped, giving /a and then /a/b. Returns the deepest
	 * folder, or null when the path holds no names.
	 */
	private Folder addFoldersByPath(final String path) throws CmisRepositoryException
	{
		Folder current = null;		
		try
		{
			String folderPath = "";
			final String[] folderList= path.split(CmisRepositoryConstants.PATH_SEPARATOR);
			Folder parent = m_repoSession.getRootFolder();
			for(String folderName : folderList) {
				if(!folderName.isEmpty()) {
					folderPath += CmisRepositoryConstants.PATH_SEPARATOR + folderName;
					// Each level is created under the folder from the previous step.
					current = addFolder(folderName, folderPath, parent);
					parent = current;
				}
			}
		}
		catch(Exception e) 
		{
			throw new CmisRepositoryException("Failed adding folder " + path, e);
		}
		return current;
	}
	/**
	 * Add folder to the documents.
	 * @param folderName name of the folder to add.
	 * @param folderPath Complete path of the folder must / separated.
	 * @param parent {@link Folder} for the parent to add this folder into.
	 * @return the existing or newly created {@link Folder}
	 * @throws CmisRepositoryException throws Exception in case of error.
	 */
	public Folder addFolder(final String folderName, final String folderPath, final Folder parent) throws CmisRepositoryException
	{
	    Folder folder = null;
		try 
		{
		    folder = getFolderByPath(folderPath);
		    if(folder == null) {
    			Map<String, Object> folderProps = getFolderProperties(folderName);
	    		folder = parent.createFolder(folderProps);	
		    }
		}
		catch(CmisBaseException e) 
		{ 
			throw new CmisRepositoryException("Unable to add folder " + folderName, e); 
		}
		return folder;
	}

	/**
	 *  Check if folder exists in repository.
	 * @param folderPath path of the folder to check.
	 * @return {@link Folder} if the path exists in the repository. Will return null incase not found.
	 */
	Folder getFolderByPath(final String folderPath)
	{
		Folder folder = null;
		try{
			folder = (Folder)getObjectByPath(folderPath);      
		}
		catch(Exception e)
		{
			//do nothing
		}
		return folder;
	}
	
	/**
	 * Get the direct children of the folder at the given path.
	 * @param folderPath path of the folder; "/" denotes the root folder
	 * @return CmisObjects that are children of the folder.
	 * @throws CmisRepositoryException throws in case of error
	 */
	public ItemIterable<CmisObject> getChildren(final String folderPath) throws CmisRepositoryException
	{ 
	    try 
	    {
	        // "/" maps to the root folder. A missing path falls into the first catch; a non-folder
	        // object at the path fails the cast and falls into the second.
	        Folder folder = "/".equals(folderPath) ? m_repoSession.getRootFolder() : (Folder)m_repoSession.getObjectByPath(folderPath);
	        return folder.getChildren();
	    }
		catch(CmisBaseException e)
		{
			throw new CmisRepositoryException("Unable to retrieve children at " + folderPath, e);
		}
		catch(Exception e)
		{
			throw new CmisRepositoryException("Configuration failure of Cmis repository", e);
		}
	}	
	
	/**
	 * Gets the repository based on the configuration.
	 * @param config {@link CmisRepositoryConfig} to get the configuration information
	 * @param props {@link Map}  
	 * @return Repository that was found in the list based on the configuration, or null if none matches.
	 * @throws CmisRepositoryException if the repositories cannot be retrieved.
	 */
    private static Repository getRepository(final CmisRepositoryConfig config, final Map<String, String> props) throws CmisRepositoryException
    {
    	Repository repository = null;
    	String repoName = null;
    	try
    	{
    		repoName = config.getProperty(CmisRepositoryConstants.CMIS_REPOSITORY_NAME);
            List<Repository> repositories =
			SessionFactoryImpl.newInstance().getRepositories(props);
            
            for (Repository rep : repositories) {
                if (rep.getName().equalsIgnoreCase(repoName)) {            		
                    //found our repo
                	repository = rep;
                	return repository;
                }
            }
    	}	    
    	catch(CmisBaseException e)
    	{
			throw new CmisRepositoryException("Unable to retrieve repository " + repoName, e);    		    		
    	}
    	return repository;    	
    }	

    /**
     * Set the minimum properties necessary for the document.
     * @param fileName provide the file name. If null process will stop.
     * @return Map of the object properties.
     */
    private static Map<String, Object> getFileProperties(final String fileName) {
    	if(fileName == null) {
    		return null;
    	}
        Map<String, Object> props = new HashMap<String,Object>();
        props.put(PropertyIds.OBJECT_TYPE_ID, DOCUMENT_TYPE_ID);
        props.put(PropertyIds.NAME, UCRUtil.scrubTitle(fileName));
        
        return props;
    }
    
    /**
     * Set the minimum properties necessary for the folder.
     * @param folderName provide the folder name. If null process will stop.
     * @return Map of the object properties.
     */
    private static Map<String, Object> getFolderProperties(final String folderName) 
    {
    	if(folderName == null) 
    	{
    		return null;
    	}
        Map<String, Object> props = new HashMap<String,Object>();
        props.put(PropertyIds.OBJECT_TYPE_ID, FOLDER_TYPE_ID);
        props.put(PropertyIds.NAME, UCRUtil.scrubTitle(folderName));
        
        return props;
    }


    /**
     * Folders are removed with their whole tree: all versions, unfiled children deleted,
     * continuing past failures. Other objects are deleted with all their versions.
     */
    public void delete(final String guid) throws CmisRepositoryException
    {
		try 
		{
			// if the object is a Document, it will be deleted with all versions.
			CmisObject object = m_repoSession.getObject(guid);
			if (object instanceof Folder) {
				Folder f = (Folder) object;
				f.deleteTree(true, UnfileObject.DELETE, true);
			}
			else {
				object.delete(true);
			}
		}
		catch(CmisBaseException e) 
		{
			throw new CmisRepositoryException("Unable to delete object with guid " + guid, e);
		}		
	}
	
    /**
     * update an object properties
     * @param objId - Object Id
     * @param objName - new Object Name
     * @return the latest version of updated object
     * @throws CmisRepositoryException if update fails
     */
	public String update(final String objId, final String objName) throws CmisRepositoryException {
	    //not required to check if directory or not -- can use the same interface.  	    
	    OperationContext oc = m_repoSession.createOperationContext (); 
	    // Only the name and checked-out properties are fetched, which is enough for the checks below.
	    oc.setFilterString( PropertyIds.NAME + "," + PropertyIds.IS_VERSION_SERIES_CHECKED_OUT );   //narrow the result set 
	    CmisObject object = m_repoSession.getObject ( objId, oc );
	    // For documents, a null or unchanged name returns the current id without an update. A
	    // checked-out document cannot be renamed. Folders always go on to update.
	    if (object instanceof DocumentImpl){
		    if (objName != null && !objName.equals(object.getName())) {
				Document document = (Document)object;
				Boolean isCheckedOut = document.isVersionSeriesCheckedOut();
				if (isCheckedOut != null && isCheckedOut) {
					throw new CmisContentLockedException ( "Cannot rename locked document." );
				}
	    	}
	    	else {
	    		return object.getId();
	    	}
	    }
    	// For a null name both builders return null, so update returns null.
    	Map<String, Object> props= object.getBaseTypeId() == BaseTypeId.CMIS_DOCUMENT ? getFileProperties(objName) : getFolderProperties(objName);
    	return update (object, props);
    }
    
	  
    /**
     * Updates the given object's properties
     * @param object The object to update
     * @param props Properties to set or update
     * @return Id of updated object
     * @throws CmisRepositoryException
     */
    public String update(CmisObject object, Map<String, Object> props) throws CmisRepositoryException {
        // Null props means nothing to update; null is returned instead of an id.
        if(props == null) {
            return null;
        }        
        final ObjectId id = updateProperties(object, props);
        
        // Re-reads the object because updateProperties can return a different id, for example when
        // the server creates a new version.
        final CmisObject updatedObject = getObject(id);
        
        return updatedObject != null ? updatedObject.getId():null;
    }
    
    /**
     * Updates the passed in props into the existing object and returns the latest
     * object as {@link ObjectId}
     * @param object
     * @param props
     * @return
     * @throws CmisRepositoryException 
     */
    private static ObjectId updateProperties(CmisObject object, Map<String, Object> props) throws CmisRepositoryException {
    	ObjectId upId = null;
    	try
    	{
    		upId = object.updateProperties(props);
    	}
    	catch(CmisRuntimeException e)
    	{
    		throw new CmisRepositoryException("Cannot update document." + e.getMessage(), e);
    	}
    	return upId;
    }    

    
    /**
     * Checkout an object
     * @param objId
     * @return
     * @throws CmisRepositoryException
     */
	public CmisObject checkout(final String objId) throws CmisRepositoryException
	{
		// Works on the latest version. An already checked-out series is refused here rather than
		// sent to the server.
		Document document = getLatestObjectVersion(objId);
		if (!document.isVersionSeriesCheckedOut()) {
			return checkout(document);
		}
		
		throw new CmisRepositoryException("Document " + objId + " is already checked out");
	}
	
	/**
	 * Checkout the document
	 * @param document
	 * @return
	 * @throws CmisRepositoryException
	 */
	private CmisObject checkout(final Document document) throws CmisRepositoryException
	{	
		ObjectId pwcId = null;
		try
		{
			// Refreshing first makes the check-out use current server state rather than a cached
			// copy.
			document.refresh();
			pwcId = document.checkOut();
		}
		catch(CmisRuntimeException e)
		{
			throw new CmisRepositoryException("Unable to checkout document " + document, e);
		}
		// Returns the private working copy.
		return getObject(pwcId);
	}	
		
	/**
	 * Checkin the document.
	 * @param document Document to checkin
	 * @param properties Updated properties to the document
	 * @param cstream
	 * @param comments
	 * @throws CmisRepositoryException
	 */
	private CmisObject checkin(final Document document, final Map<String, Object> properties, final ContentStream cstream, final String comments) throws CmisRepositoryException
	{      
		ObjectId cId = null;
		try
		{
			// true makes the check-in a major version.
			cId = document.checkIn(true, properties, cstream, comments);
		}		
		catch(CmisRuntimeException e)
		{
			throw new CmisRepositoryException("Unable to checkin document " + document, e);
		}
		return getObject(cId);
	}

	/**
	 * Checkin the document without providing updated properties.
	 * @param document Document to checkin
     * @param comments comment to save
     * @param data content stream
	 * @return the new document
	 * @throws CmisRepositoryException
	 */
    public CmisObject checkin ( final Document document, final String comments, final InputStream data ) throws CmisRepositoryException
    {
        // The new content keeps the mime type of the document being checked in. Properties are
        // left unchanged.
        ContentStream cstream = getDocumentContent ( data, document.getContentStreamMimeType() );
        ObjectId objId = checkin(document, null, cstream, comments);
        return getObject ( objId );
    }

    /**
     * undo the document checkedout.
     * @param uuid document id
     * @return CmisObject
     */
	public CmisObject undoCheckout(final String uuid) {
		// Cancels on the working copy when there is one, otherwise on the latest version itself.
		final Document document = getPwcDocVersion(uuid);
		document.cancelCheckOut();
		return document;
	}
	
	/**
	 * Get the latest version of the uuid
	 * @param uuid
	 * @return Document
	 */
    public Document getLatestObjectVersion(final String uuid) {
	    return m_repoSession.getLatestDocumentVersion (uuid );
 	}

    /**
     * Get the PWC document version of uuid
     * @param uuid
     * @return Document
     */
    public Document getPwcDocVersion(final String uuid)	{
    	Document doc = getLatestObjectVersion(uuid);
		final String id = doc.getVersionSeriesCheckedOutId();
		// Switches to the working copy only when its id is set and differs from the given id.
		// Passing the working copy's own id keeps that document.
		if (id != null && !id.isEmpty() && !id.equals(uuid)) {
			doc = (Document)m_repoSession.getObject(id);
		}
		return doc;
    }
    
    /**
     * Get the ContentStream of the uuid, optionally of the version with the given label.
     * @param uuid
     * @param versionLabel
     */
    public ContentStream getRawData(final String uuid, final String versionLabel) {
        Document document = null;
        document = getLatestObjectVersion (uuid );
        // A null or empty label, or a label no version carries, gives the latest version's
        // content. Labels compare ignoring case.
        if (versionLabel != null && !versionLabel.isEmpty()) {
	       	for (Document doc : document.getAllVersions()){
	       		if (doc.getVersionLabel().equalsIgnoreCase(versionLabel)) {
	       			document = doc;
	       			break;
	       		}
	       	}
        }
        return document.getContentStream();    	    	
    }
    

	/**
	 * processReadData will send the {@link UCRStreamProcessor} as part of the input stream for processing.
	 * @param uuid Provide the identifier of the content.
	 * @param versionLabel
	 * @param processor Provide the {@link UCRStreamProcessor} for processing the data.
	 * @throws CmisRepositoryException thrown in case of excepton.
	 * @throws UniversalContentRepositoryException thrown in case of excepton.
	 */
    public void processReadData(final String uuid, final String versionLabel, final UCRStreamProcessor processor) throws CmisRepositoryException, UniversalContentRepositoryException {
        Document document = getLatestObjectVersion (uuid );
		try {
	    	if (versionLabel != null && !versionLabel.isEmpty()) {
	           	for (Document doc : document.getAllVersions()){
	           		if (doc.getVersionLabel().equalsIgnoreCase(versionLabel)) {
	           			document = doc;
	           			break;
	           		}
	           	}
	    	}
		} catch (CmisInvalidArgumentException e) {
			// do nothing
		}
        ContentStream contentStream = document.getContentStream();
		// BigInteger.intValue keeps only the low 32 bits, so lengths beyond 2,147,483,647 bytes
		// give a wrong, possibly negative size.
		int fileSize = contentStream.getBigLength().intValue();
		// The stream is closed after processing, even when the processor throws.
		try (final InputStream stream = contentStream.getStream()){
			processor.processStream(stream, fileSize);
		}
		catch(IOException ioe)
		{
			UCRLogger.getLog().error("Failed Getting Content Data: {}", document.getId(), ioe);
			throw new CmisRepositoryException("Failed retrieving data for " + document.getId(), ioe);
		}
	}
    
    /**
     * Returns changelog events from the provided change token.
     * @param changeLog -- String token to specify latest change log. 
     * @param limit -- Maximum nuber of changelog to return.
     * 
     * @return {@link ChangeEvents} for the specified changeLog
     */
    public ChangeEvents getChangeEvents(final String changeLog, final int limit)
    {
    	// false leaves object properties out of the returned events.
    	return m_repoSession.getContentChanges(changeLog, false, limit);
    }
    
    /*
     * Method to execute any query on universal content. If any exceptions occurs during execution of the query throw a
     * CmisRepositoryException. Enter the query in correct format: ex to execute ActivityCode:
     * String query = " SELECT cmis:name FROM cmis:document WHERE SD:ActivityCode = 'A9999'";
     * 
     * @param query to get information about object
     * 
     * @return result of query
     * @throws CmisRepositoryException
     */
	public ItemIterable<QueryResult> executeQuery(final String query) throws CmisRepositoryException {

		// Execution of query could be an optional requirement, so if query does
		// not execute, return a null
		// But if an exception occurs, thrown as CmisRepositoryException
		ItemIterable<QueryResult> results = null;
		try {
			// A null or empty query returns null instead of throwing. false limits the search to
			// latest versions.
			if (query != null && !query.isEmpty()) {
				results = m_repoSession.query(query, false);
			}
		} catch (CmisRuntimeException e) {
			throw new CmisRepositoryException("Failed executing query " + query, e);
		}
		return results;
	}

    /**
     * moves an object to the targetPath, unless it is already in that folder.
     * @param guid object id
     * @param parentGuid  source folder
     * @param targetPath  destination folder
     * @throws CmisRepositoryException
     */
	public void move(final String guid, final String parentGuid, final String targetPath) throws CmisRepositoryException
	{		
		try
		{
		    FileableCmisObject obj = (FileableCmisObject)getObject(new ObjectIdImpl(guid));
		    ObjectId srcId = new ObjectIdImpl(parentGuid);
		    // Target folder levels that do not exist are created before the move.
		    CmisObject targetFolder = getFolderAtPath(targetPath);
			ObjectId destId = new ObjectIdImpl(targetFolder.getId());
			if (!srcId.equals(destId)) {
		        obj.move(srcId, destId);
			}
		}
		catch(Exception e)
		{
			throw new CmisRepositoryException("Unable to move content with guid " + guid + " to folder " + targetPath, e);
		}
	}
	
	/**
	 * get location of the doc and return proper path for the given document
	 * @param doc {@link Document}
	 * @return String with the document's path.
	 */
	public static String getDocumentPath( final Document doc )
	{
        String docPath = null;
        List<String> paths = doc.getPaths();
        // Only the first filing path is used. An unfiled document gives null.
        if(paths != null && paths.size() > 0) {
            docPath = paths.get(0);
        }
        return docPath;
	}
	
	/**
	 * Get object path
     * @param guid object id 
     * @return List<String>
     * @throws CmisRepositoryException
     */
	 public List<String> getObjectPaths(String guid) throws CmisRepositoryException {
		
		 final CmisObject obj = getObjectById(guid);
		 final List<String> paths = new ArrayList<>();
		 if(obj instanceof Folder)
		 {
			 paths.add(((Folder) obj).getPath());
		 }
		 if(obj instanceof Document) {
			List<String> path = ((Document) obj).getPaths();
			// A version that is not the latest may have no paths, so the latest version's paths
			// are used instead.
			if (path.isEmpty())  {
			    Document doc  = getLatestObjectVersion(guid);
			    path = doc.getPaths();
			}
			paths.addAll(path);
		}
		return paths;
	}

	/**
	 * Gives the repository GUID to the rest service 
	 * @return String GUID of the root folder of the repository.
	 */
	public String getRepositoryID()
	{
		// The root folder id serves as the repository identifier.
		return m_repoSession.getRootFolder().getId();
	}
	
	/**
	 * Clears the session associated with repository.
	 */
	public void clear()
	{
		// Clears the session's object cache, so later reads go to the server.
		m_repoSession.clear();
	}

    @Override
    public String toString() {
    	return ToStringBuilder.reflectionToString(this);
    }
    
}
