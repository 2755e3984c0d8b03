/*
 * Wraps one OpenCMIS session against a single named repository and offers document and folder
 * operations on it: lookup by id or path, adding documents, creating folders on demand, filing and
 * unfiling, renaming, check-out and check-in, reading versioned content, queries, change logs,
 * moves and deletes. The constructor merges connection and security properties, picks the
 * repository whose name matches the config's "RepositoryName", and opens the one session that all
 * instance methods share. Folder creation walks a path down from the root and reuses any folder
 * that already exists. Most CMIS failures are rethrown as CmisRepositoryException, while failures
 * while removing a reference are ignored.
 */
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

public class CmisRepositoryContentManager
{
    private static final String DOCUMENT_TYPE_ID = "cmis:document";
    private static final String FOLDER_TYPE_ID = "cmis:folder";
    private static final boolean MAJOR_VERSION = true;

    /**
     * Opened once in the constructor and shared by every instance method; isAvailable opens its
     * own separate session instead.
     */
    private Session m_repoSession = null;
    private Repository m_repository = null;
    
    public CmisRepositoryContentManager(CmisRepositoryConfig config) throws CmisRepositoryException
    {
        // The order is required: properties feed the repository lookup, and the session can only
        // be opened on the repository that was found.
        Map<String, String> props = getProperties(config);
        m_repository = getRepository(config, props);
        m_repoSession = m_repository.createSession();
    }

    private static Map<String, String> getProperties(CmisRepositoryConfig config)
    {
        Map<String, String> properties = new HashMap<>();
        properties.putAll(CmisRepositoryConnectionManager.newInstance().getDefaultConnectionProperties(config));
        // Security properties are added after the connection defaults, so a key present in both
        // maps ends up with the security value.
        properties.putAll(CmisRepositorySecurityManager.newInstance().getSecurityProperties(config));
        return properties;
    }

    public boolean isAvailable()
    {
        try
        {
            // Opens a fresh session on each call rather than reusing the stored one, so it
            // reflects whether the repository can be reached now; any exception counts as
            // unavailable.
            return (m_repository.createSession() != null);
        }
        catch (Exception ex)
        {
            return false;
        }
    }
    
    public String getProductName()
    {
        // Not wrapped, so a runtime CMIS failure here reaches the caller unchanged.
        return m_repoSession.getRepositoryInfo().getProductName();
    }

    public CmisObject getObjectById(String objId)
            throws CmisRepositoryException
    {
        try
        {
            // Any failure, including an object that does not exist, becomes a
            // CmisRepositoryException carrying the id.
            return m_repoSession.getObject(objId);
        }
        catch (Exception e)
        {
            throw new CmisRepositoryException("Error retrieving object by id " + objId, e);
        }
    }
    
    public CmisObject getObjectByPath(String folderPath)
            throws CmisRepositoryException
    {
        try
        {
            return m_repoSession.getObjectByPath(folderPath);
        }
        catch (Exception e)
        {
            throw new CmisRepositoryException("Error retrieving object by path " + folderPath, e);
        }
    }

    public CmisObject getObject(ObjectId objId)
            throws CmisRepositoryException
    {
        try
        {
            return m_repoSession.getObject(objId);
        }
        catch (Exception e)
        {
            throw new CmisRepositoryException("Error retrieving object by id "+objId, e);
        }
    }
    
    public String addDocument(String docName, String folderPath, InputStream data, String mimeType)
            throws CmisRepositoryException
    {
        // Missing folders along the path are created before the document, so adding to a new path
        // builds that path first.
        Folder parent = getFolderAtPath(folderPath);
        Document document = addDocument(docName, parent, data, mimeType);
        return document.getId();
    }

    private static Document addDocument(String docName, Folder parent, InputStream data, String mimeType)
            throws CmisRepositoryException
    {
        try
        {
            Map<String, Object> properties = getFileProperties(docName);

            ContentStream cstream = getDocumentContent(data, mimeType);
            // The document is created as a major version, with its name passed through
            // UCRUtil.scrubTitle by getFileProperties.
            return parent.createDocument(properties, cstream, VersioningState.MAJOR);
        }
        catch (Exception e)
        {
            throw new CmisRepositoryException("Error adding document to repository " + docName, e);
        }
    }

    public Folder getFolderAtPath(String folderPath)
            throws CmisRepositoryException
    {
        // A null result covers both a missing path and an object at the path that is not a folder,
        // because getFolderByPath swallows the failed cast as well.
        Folder folder = getFolderByPath(folderPath);
        if (folder == null)
        {
            String path = CmisRepositoryPathHelper.newInstance().getCmisPath(folderPath);
            // The path is first converted by CmisRepositoryPathHelper; segments that already exist
            // are reused rather than created again.
            folder = addFoldersByPath(path);
        }
        return folder;
    }

    public void createReference(String docId, String folderId)
            throws CmisRepositoryException
    {
        try
        {
            // getObjectById failures arrive as CmisRepositoryException and pass through, and a
            // non-document object fails the cast outside the CmisRuntimeException catch.
            Document srcDoc = (Document) getObjectById(docId);
            ObjectId targetfolderId = new ObjectIdImpl(folderId);
            // Any existing filing in the target folder is removed first, with failures ignored, so
            // a document not yet in that folder is still added; addToFolder with true files all
            // versions.
            removeReference(srcDoc, targetfolderId);
            srcDoc.addToFolder(targetfolderId, true);
        }
        catch (CmisRuntimeException e)
        {
            throw new CmisRepositoryException("Unable to create reference with document id " + docId, e);
        }
    }

    private static void removeReference(Document srcDoc, ObjectId targetfolderId)
    {
        try
        {
            srcDoc.removeFromFolder(targetfolderId);
        }
        catch (CmisRuntimeException | CmisObjectNotFoundException e)
        {
            //Ignore
        }
    }

    public void removeReference(String docId, ObjectId targetfolderId)
            throws CmisRepositoryException
    {
        try
        {
            // A CmisRepositoryException from the lookup still propagates; only runtime and
            // not-found errors from the removal are ignored.
            Document srcDoc = (Document) getObjectById(docId);
            srcDoc.removeFromFolder(targetfolderId);
        }
        catch (CmisRuntimeException | CmisObjectNotFoundException e)
        {
            //Ignore
        }
    }

    /**
     * The stream is neither read nor closed here; it is handed to the CMIS call that receives this
     * content, and no length or file name is set.
     */
    private static ContentStream getDocumentContent(InputStream data, String mimeType)
    {
        ContentStreamImpl fileContent = new ContentStreamImpl();
        fileContent.setStream(data);
        fileContent.setMimeType(mimeType);
        return fileContent;
    }
    
    private Folder addFoldersByPath(String path)
            throws CmisRepositoryException
    {
        Folder current = null;
        try
        {
            // folderPath is rebuilt one segment at a time; for "/a//b/" the split gives "", "a",
            // "", "b", the empty parts are skipped, and folderPath becomes "/a" then "/a/b".
            String folderPath = "";
            String[] folderList = path.split("/");
            Folder parent = m_repoSession.getRootFolder();
            for (String folderName : folderList)
            {
                if (!folderName.isEmpty())
                {
                    folderPath = folderPath + "/" + folderName;
                    current = addFolder(folderName, folderPath, parent);
                    parent = current;
                }
            }
            // Returns the deepest folder, or null when the path has no non-empty segment, such as
            // "/".
            return current;
        }
        catch (Exception  e)
        {
            throw new CmisRepositoryException("Failed adding folder " + path, e);
        }
    }
    
    public Folder addFolder(String folderName, String folderPath, Folder parent)
            throws CmisRepositoryException
    {
        Folder folder = null;
        try
        {
            // Checking first keeps repeated calls from creating duplicates; parent is used only
            // when a folder has to be created.
            folder = getFolderByPath(folderPath);

            if (folder == null)
            {
                Map<String, Object> folderProps = getFolderProperties(folderName);
                folder = parent.createFolder(folderProps);
            }
        }
        catch (CmisBaseException e)
        {
            throw new CmisRepositoryException("Unable to add folder " + folderName, e);
        }
        return folder;
    }

    /**
     * Package-private helper that returns null on any failure instead of throwing.
     */
    Folder getFolderByPath(String folderPath)
    {
        Folder folder = null;
        try
        {
            folder = (Folder) getObjectByPath(folderPath);
        }
        catch (Exception e)
        {
            //Ignore
        }

        return folder;
    }
    
    public ItemIterable<CmisObject> getChildren(String folderPath)
            throws CmisRepositoryException
    {
        try
        {
            // "/" is served by getRootFolder directly; any other path is cast to Folder, and a
            // failed cast reaches the generic catch below with the configuration message.
            Folder folder = "/".equals(folderPath) ? m_repoSession.getRootFolder() : (Folder) m_repoSession.getObjectByPath(folderPath);
            return folder.getChildren();
        }
        catch (CmisBaseException e)
        {
            throw new CmisRepositoryException("Unable to retrieve children at " + folderPath, e);
        }
        catch (Exception e)
        {
            throw new CmisRepositoryException("Configuration failure of Cmis repository", e);
        }
    }

    private static Repository getRepository(CmisRepositoryConfig config, Map<String, String> props)
            throws CmisRepositoryException
    {
        Repository repository = null;
        String repoName = null;
        try
        {
            // With no "RepositoryName" set, repoName is null, equalsIgnoreCase(null) is false for
            // every repository, and the check below throws.
            repoName = config.getProperty("RepositoryName");
            List<Repository> repositories = SessionFactoryImpl.newInstance().getRepositories(props);
            for (Repository rep : repositories)
            {
                // Names match regardless of case, and the first match in the factory's list wins.
                if (rep.getName().equalsIgnoreCase(repoName))
                {
                    repository = rep;
                    break;
                }
            }
        }
        catch (CmisBaseException e)
        {
            throw new CmisRepositoryException("Unable to retrieve repository " + repoName, e);
        }
        // Reached when no repository name matched, so this exception has no cause attached.
        if (repository == null)
        {
            throw new CmisRepositoryException("Unable to retrieve repository " + repoName);
        }
        return repository;
    }


    private static Map<String, Object> getFileProperties(String fileName)
    {
        // A null name yields a null map, which update(CmisObject, Map) treats as nothing to change
        // and answers with null.
        if (fileName == null)
        {
            return null;
        }
        
        Map<String, Object> props = new HashMap<>();
        props.put("cmis:objectTypeId", DOCUMENT_TYPE_ID);
        props.put("cmis:name", UCRUtil.scrubTitle(fileName));
        return props;
    }

    private static Map<String, Object> getFolderProperties(String folderName)
    {
        if (folderName == null)
        {
            return null;
        }

        Map<String, Object> props = new HashMap<>();
        props.put("cmis:objectTypeId", FOLDER_TYPE_ID);
        props.put("cmis:name", UCRUtil.scrubTitle(folderName));
        return props;
    }
    
    public void delete(String guid)
            throws CmisRepositoryException
    {
        try
        {
            // A folder is deleted as a whole tree with all versions, unfiled children deleted and
            // continuing past failures; any other object is deleted with all its versions.
            CmisObject object = m_repoSession.getObject(guid);
            if (object instanceof Folder)
            {
                Folder folder = (Folder) object;
                folder.deleteTree(true, UnfileObject.DELETE, true);
            }
            else
            {
                object.delete(true);
            }
        }
        catch (CmisBaseException e)
        {
            throw new CmisRepositoryException("Unable to delete object with guid " + guid, e);
        }
    }

    public String update(String objId, String objName)
            throws CmisRepositoryException
    {
        OperationContext oc = m_repoSession.createOperationContext();
        // Only the name and the checked-out flag are requested, which is all the checks below need.
        oc.setFilterString("cmis:name,cmis:isVersionSeriesCheckedOut");
        CmisObject object = m_repoSession.getObject(objId, oc);
        // For documents, a null or unchanged name returns the current id at once, with no update
        // sent.
        if (object instanceof DocumentImpl)
        {
            // A checked-out document is not renamed
            if ((objName != null) && !(objName.equals(object.getName())))
            {
                Document document = (Document) object;
                Boolean isCheckedOut = document.isVersionSeriesCheckedOut();
                // The flag may be null, which is treated as not checked out.
                if (isCheckedOut != null && isCheckedOut)
                {
                    throw new CmisContentLockedException("Cannot rename locked document.");
                }
            }
            else
            {
                return object.getId();
            }
        }

        Map<String, Object> props;
        // Anything that is not a document, folders included, gets folder properties with the
        // cmis:folder type id.
        if (object.getBaseTypeId() == BaseTypeId.CMIS_DOCUMENT)
        {
            props = getFileProperties(objName);
        }
        else
        {
            props = getFolderProperties(objName);
        }
        return update(object, props);
    }
    
    public String update(CmisObject object, Map<String, Object> props)
            throws CmisRepositoryException
    {
        if (props == null)
        {
            return null;
        }

        String id = null;
        // The id returned by updateProperties is looked up again, and the id of that re-read
        // object is what the caller gets back.
        ObjectId objId = updateProperties(object, props);
        CmisObject updatedObject = getObject(objId);
        if (updatedObject != null)
        {
            id = updatedObject.getId();
        }
        return id;
    }

    private static ObjectId updateProperties(CmisObject object, Map<String, Object> props)
            throws CmisRepositoryException
    {
        ObjectId upId = null;

        try
        {
            // Only CmisRuntimeException is wrapped; other CMIS exceptions propagate as they are.
            upId = object.updateProperties(props);
        }
        catch(CmisRuntimeException e)
        {
            throw new CmisRepositoryException("Cannot update document." + e.getMessage(), e);
        }
        return upId;
    }

    public CmisObject checkout(String objId)
            throws CmisRepositoryException
    {
        // Always starts from the latest version of the series; Boolean.TRUE.equals treats a null
        // flag as not checked out.
        Document document = getLatestObjectVersion(objId);
        
        if (Boolean.TRUE.equals(document.isVersionSeriesCheckedOut()))
        {
            //Checked Out Already;
            throw new CmisRepositoryException("Document " + objId + " is already checked out");
        }

        return checkout(document);
    }

    private CmisObject checkout(Document document)
            throws CmisRepositoryException
    {
        ObjectId pwcId = null;
        try
        {
            // Refreshing reloads the document's state from the server before checking out; the
            // result is the object for the private working copy id.
            document.refresh();
            pwcId = document.checkOut();
        }
        catch(CmisRuntimeException e)
        {
            throw new CmisRepositoryException("Unable to checkout document " + document, e);
        }
       return getObject(pwcId);
    }
    
    private CmisObject checkin(Document document, Map<String, Object> properties, ContentStream cstream, String comments)
            throws CmisRepositoryException
    {
        ObjectId cId = null;
        try
        {
            // Checks in as a major version; the new version's id is resolved to an object below.
            cId = document.checkIn(true, properties, cstream, comments);
        }
        catch(CmisRuntimeException e)
        {
            throw new CmisRepositoryException("Unable to checkin document " + document, e);
        }
        return getObject(cId);
    }

    public CmisObject checkin(Document document, String comments, InputStream data)
            throws CmisRepositoryException
    {
        // The content keeps the mime type the document already has.
        ContentStream cstream = getDocumentContent(data, document.getContentStreamMimeType());
        // Null properties leave the document's properties as they are.
        ObjectId objId = checkin(document, null, cstream, comments);
        // The object returned above is itself an ObjectId, so it is looked up once more by its id.
        return getObject(objId);
    }
    
    public CmisObject undoCheckout(String uuid)
    {
        // The latest version of the series is read again once the working copy is gone.
        Document document = getPwcDocVersion(uuid);
        // Expects uuid to resolve to the working copy of a checked-out series; otherwise
        // getPwcDocVersion returns the latest version itself.
        document.cancelCheckOut();
        return m_repoSession.getLatestDocumentVersion(document);
    }
    
    public Document getLatestObjectVersion(String uuid)
    {
        return m_repoSession.getLatestDocumentVersion(uuid);
    }
    
    /**
     * Returns the private working copy when the series is checked out, otherwise the latest
     * version.
     */
    public Document getPwcDocVersion(String uuid)
    {
        // getVersionSeriesCheckedOutId is non-empty only while the series is checked out, and only
        // then is the working copy fetched.
        Document doc = getLatestObjectVersion(uuid);
        String id = doc.getVersionSeriesCheckedOutId();
        if ((id!= null) && !id.isEmpty())
        {
            doc = (Document) m_repoSession.getObject(id);
        }
        return doc;
    }
        
    public ContentStream getRawData(String uuid, String versionLabel)
    {
        // With a label, versions are matched case-insensitively, so "V1.0" selects version "v1.0";
        // with no label or no match, the latest version's content is returned.
        Document document = getLatestObjectVersion(uuid);
        if((versionLabel!=null) && !versionLabel.isEmpty())
        {
            List<Document> docVersions = document.getAllVersions();
            for (Document doct : docVersions)
            {
                if (doct.getVersionLabel().equalsIgnoreCase(versionLabel))
                {
                    document = doct;
                    break;
                }
            }
        }
        
        return document.getContentStream();
    }

    public void processReadData(String uuid, String versionLabel, UCRStreamProcessor processor)
            throws CmisRepositoryException, UniversalContentRepositoryException
    {
        Document document = getLatestObjectVersion(uuid);

        // Same version selection as getRawData, except that a CmisInvalidArgumentException while
        // listing versions leaves the latest version selected.
        try
        {
            if ((versionLabel != null) && !versionLabel.isEmpty())
            {
                List<Document> docVersions = document.getAllVersions();
                for (Document doct : docVersions)
                {
                    if (doct.getVersionLabel().equalsIgnoreCase(versionLabel))
                    {
                        document = doct;
                        break;
                    }
                }
            }
        }
        catch (CmisInvalidArgumentException e)
        {
            // Do not stop process if we can't get to the version information
        }

        ContentStream contentStream = document.getContentStream();
        // The content length is passed to the processor as an int.
        int fileSize = contentStream.getBigLength().intValue();
        // try-with-resources closes the stream whether the processor returns or throws; an
        // IOException is logged with the document id and rethrown wrapped.
        try (InputStream stream = contentStream.getStream())
        {
            processor.processStream(stream, fileSize);
        }
        catch (IOException ioe)
        {
            UCRLogger.getLog().error("Failed Getting Content Data: {}", document.getId(), ioe);
            throw new CmisRepositoryException("Failed retrieving data for " + document.getId(), ioe);
        }
    }

    public ChangeEvents getChangeEvents(String changeLog, int limit)
    {
        // Reads up to limit changes starting from the given change log token, without object
        // properties.
        return m_repoSession.getContentChanges(changeLog, false, limit);
    }
    
    public ItemIterable<QueryResult> executeQuery(final String query)
            throws CmisRepositoryException
    {
        ItemIterable<QueryResult> results = null;
        try
        {
            // A null or empty query returns null without contacting the repository; the query does
            // not search all versions.
            if ((query != null) && !query.isEmpty())
            {
                results = m_repoSession.query(query, false);
            }
        }
        catch (CmisRuntimeException e)
        {
            throw new CmisRepositoryException("Failed executing query " + query, e);
        }
        return results;
    }

    public void move(String guid, String parentGuid, String targetPath)
            throws CmisRepositoryException
    {
        try
        {
            // parentGuid must name the folder the object is in now; the target folder is created
            // if it does not exist yet.
            FileableCmisObject obj = (FileableCmisObject) getObject(new ObjectIdImpl(guid));
            ObjectId srcId = new ObjectIdImpl(parentGuid);
            CmisObject targetFolder = getFolderAtPath(targetPath);
            ObjectId destId = new ObjectIdImpl(targetFolder.getId());
            // When the current parent and the target folder have the same id, no move is sent.
            if (!srcId.equals(destId))
            {
                obj.move(srcId, destId);
            }
        }
        catch (Exception e)
        {
            throw new CmisRepositoryException("Unable to move content with guid " + guid + " to folder " + targetPath, e);
        }
    }

    public static String getDocumentPath(Document doc)
    {
        String docPath = null;
        // Only the first of the document's paths is returned, or null when it has none.
        List<String> paths = doc.getPaths();
        if ((paths != null) && (paths.size() > 0))
        {
            docPath = paths.get(0);
        }
        return docPath;
    }
    
    public List<String> getObjectPaths(String guid)
            throws CmisRepositoryException
    {
        CmisObject obj = getObjectById(guid);
        List<String> paths = new ArrayList<>();
        // An object that is neither folder nor document yields an empty list.
        if (obj instanceof Folder)
        {
            paths.add(((Folder) obj).getPath());
        }
        if (obj instanceof Document)
        {
            List<String> path = ((Document) obj).getPaths();
            // When this object reports no paths, the latest version of the same id is asked for
            // its paths instead.
            if (path.isEmpty())
            {
                Document doc = getLatestObjectVersion(guid);
                path = doc.getPaths();
            }
            paths.addAll(path);
        }
        return paths;
    }
 
    public String getRepositoryID()
    {
        // The value returned is the root folder's id, not an id from the repository info.
        return m_repoSession.getRootFolder().getId();
    }
    
    public void clear()
    {
       // Clears the shared session's cache, so later reads fetch objects from the server again.
       this.m_repoSession.clear();
    }
    
    @Override
    public String toString()
    {
        // Reflection includes the session and repository fields in the output.
        return ToStringBuilder.reflectionToString(this);
    }

}
