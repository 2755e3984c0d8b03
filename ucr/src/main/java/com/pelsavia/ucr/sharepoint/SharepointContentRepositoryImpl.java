/*
 * Adapts the universal content repository interface to a Sharepoint site reached through a
 * WSConnectionService web-service client. Content is named by a GUID, by a path, or by "FLD_ROOT".
 * Most operations first turn that name into a server path through convertUuidToPath, which itself
 * runs a metadata search. They then call the service with the token that login stored in the
 * session, and map the returned object info back into a UCRDocument or UCRFolder. init must run
 * first, because it creates the service and derives the host, workspace and repository-root URLs,
 * and a schema must be set before any result is converted. Two bounded, synchronized LRU maps
 * remember folder paths already known to exist and the UUID found for each schema root path.
 * References and recent-document lists are kept as small link pages built from a bundled template.
 */
package com.pelsavia.ucr.sharepoint;

import com.pelsavia.ucr.CRMimeTypes;
import com.pelsavia.ucr.LastAccessTimeDecendingComparator;
import com.pelsavia.ucr.UCRAuditHistory;
import com.pelsavia.ucr.UCRAuditType;
import com.pelsavia.ucr.UCRByteArrayStreamProcessor;
import com.pelsavia.ucr.UCRContent;
import com.pelsavia.ucr.UCRContentAlreadyExistsException;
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
import com.pelsavia.ucr.UCRUtil;
import com.pelsavia.ucr.UCRVersion;
import com.pelsavia.ucr.UniversalContentRepository;
import com.pelsavia.ucr.UniversalContentRepositoryException;
import com.pelsavia.ucr.dao.CRSecureDAO;
import com.pelsavia.ucr.sharepoint.remote.WSConnectionService;
import com.pelsavia.ucr.sharepoint.remote.impl.ObjectNotFoundException;
import com.pelsavia.ucr.sharepoint.remote.impl.SharepointFileInfo;
import com.pelsavia.ucr.sharepoint.remote.impl.SharepointFolderInfo;
import com.pelsavia.ucr.sharepoint.remote.impl.SharepointObjectInfo;
import com.pelsavia.ucr.sharepoint.remote.impl.SharepointObjectProperty;
import com.pelsavia.ucr.sharepoint.remote.impl.VersionNotFoundException;
import com.pelsavia.ucr.sharepoint.remote.impl.WSConnectionServiceImpl;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;

/**
 * Sharepoint Content Repository Implementation for UCR.
 */
public class SharepointContentRepositoryImpl implements UniversalContentRepository {

  /**
   * Regular expression that matches a GUID.
   */
  public static final Pattern GUID_PATTERN = Pattern.compile(
    "^(([0-9a-fA-F]){8}-([0-9a-fA-F]){4}-([0-9a-fA-F]){4}-([0-9a-fA-F]){4}-([0-9a-fA-F]){12})$");
  /**
   * Upper bound for m_pathCache; once more paths than this are stored, the least recently accessed
   * one is evicted and will be checked against the server again on its next use.
   */
  private static final int PATH_CACHE_SIZE = 1000;
  /**
   * The maximum number of elements in the cache that stores the root UUID for
   * each path.
   */
  private static final int ROOT_CACHE_SIZE = 1000;
  /**
   * Supplies the folder list for each content item, the root and the application home; set through
   * setSchema and read on every conversion, so it must be set before results are mapped.
   */
  private UCRSchema m_schema;
  /**
   * Domain passed with the user name and password when login asks the service for a token.
   */
  private String m_DomainName;
  /**
   * Taken from the REPOSITORY_ROOT_URL session property with one trailing slash removed; it is the
   * search endpoint when searching outside the configured root, and the prefix added to paths
   * found by convertExternalUuidToPath.
   */
  private String m_RepositoryRootUrl;
  private String m_browseRepositoryDocLibName;
  /**
   * Everything in the repository root URL up to and including its last slash;
   * getBrowseRepositoryUrl prepends it to paths that begin with the library name.
   */
  private String m_browseRepositoryPrefix;
  /**
   * Workspace URL from the "URL" session property; used to build the service, as the endpoint for
   * searches within the root, and as the prefix for relative paths without a server URL.
   */
  private String m_WorkspaceURL;
  private String m_HostUrl = "";
  /**
   * Stays null until init builds it; isInitialized and isAvailable report only whether it has been
   * set.
   */
  private WSConnectionService wsConnectionService = null;

  /**
   * Simple LRU cache using a LinkedHashMap.
   */
  private final Map<String, String> m_pathCache =
    Collections.synchronizedMap(new LRUCache(PATH_CACHE_SIZE));
  /**
   * Maps a schema folder path such as "/A/B" to the UUID getRoot resolved for it, so repeated
   * getRoot calls skip the server; delete drops the entry keyed by the deleted path.
   */
  private final Map<String, String> m_rootCache =
    Collections.synchronizedMap(new LRUCache(ROOT_CACHE_SIZE));

  /**
   * {@inheritDoc}
   */
  @Override
  public UCRDocument addDocument(final UCRSession session, final UCRDocument document,
    final long length, final InputStream data, final Calendar calendar)
    throws UniversalContentRepositoryException {
    // The whole stream is buffered in memory and the byte-array overload does the work; the length
    // argument is not consulted, and the stream is read to its end but not closed here.
    try (ByteArrayOutputStream baos = new ByteArrayOutputStream();)
    {
      IOUtils.copy(data, baos);
      return this.addDocument(session, document, baos.toByteArray(), calendar);
    }
    catch (IOException ioe)
    {
      // Any read failure while buffering is reported with this message and the original exception
      // as the cause.
      throw new UniversalContentRepositoryException("Failed to open add stream", ioe);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public UCRDocument addDocument(final UCRSession session, UCRDocument document,
    final byte[] data, final Calendar calendar) throws UniversalContentRepositoryException {
    // The document's parent field is rewritten before conversion. A given parent is turned into a
    // path and stored back as the parent, so getRelativePath later builds parent + "/" + title.
    // Without a parent, the schema path (title included) is computed and set as the document's
    // path, which also creates any missing schema folders.
    SharepointFileInfo sharepointFile;
    try
    {
      if (document.getParentUuid() != null)
      {
        // Only a GUID is looked up; any other parent value is kept unchanged as the parent path,
        // and "FLD_ROOT" becomes the empty string.
        String parentPath = this.convertUuidToPath(session, document.getParentUuid());
        document.setParentUuid(parentPath);
      }
      else
      {
        String path = this.getFolderPath(session, document);
        document.setPath(path);
      }

      // Scrub the title before adding it.
      document.setTitle(UCRUtil.scrubTitle(document.getTitle()));

      // The check runs after scrubbing, so it applies to the title value that will actually be
      // stored.
      validateTitle(document);
      // The author defaults to the session's login name; it is sent as the _Author property by the
      // conversion.
      setAuthorProperty(session, document);

      // The converted file info carries the scrubbed title, the path (taken from the document or
      // built from parent and title) and the _Author property.
      sharepointFile = (SharepointFileInfo) convertUCRContentToSharepointObject(document);
      sharepointFile.setFileContentBytes(data);
      // The server's answer replaces the local file info, so the relative path and properties used
      // below are those reported after the add.
      sharepointFile = wsConnectionService.addFile(sharepointFile, getWSAuthenticationToken(session));
      // The new file is checked in straight away with an empty comment, using the relative path
      // the server returned.
      wsConnectionService.checkinFile(sharepointFile.getRelativePath(),
        getWSAuthenticationToken(session), "");
      // A null value makes properties.get return null, so the conversion below does not mark the
      // new document as checked out, whatever the add response listed.
      sharepointFile.getProperties().put("vti_sourcecontrolcheckedoutby", null);
      // The same document instance is filled with the server's values, so its UUID, path, parent,
      // URL and title are replaced by the stored ones.
      document = (UCRDocument) convertSharepointObjectToUCRContent(document, sharepointFile);

      return document;
    }
    catch (IOException ex)
    {
      throw new UniversalContentRepositoryException(ex.getMessage(), ex);
    }
    catch (VersionNotFoundException ex)
    {
      throw new UniversalContentRepositoryException(ex.getMessage(), ex);
    }
  }

  /**
   * Rejects a null or empty title; it is used after scrubbing so the value actually sent to the
   * server is checked.
   */
  private void validateTitle(final UCRContent content)
    throws UniversalContentRepositoryException {
    if (content.getTitle() == null || content.getTitle().isEmpty())
    {
      throw new UniversalContentRepositoryException(
        "Content cannot be added because title is null or the empty string.");
    }
  }

  /**
   * Sets the author from the login name only when the session has a non-empty login name and the
   * content has no author; an author already present is never overwritten.
   */
  private void setAuthorProperty(final UCRSession session, final UCRContent content) {
    if (session.getLoginName() != null && session.getLoginName().length() > 0)
    {
      if (content.getAuthor() == null || content.getAuthor().length() == 0)
      {
        content.setAuthor(session.getLoginName());
      }
    }
  }

  /**
   * Returns the text before the last slash, ignoring one trailing slash; null, blank and top-level
   * paths give "/". For example "/a/b/c/" becomes "/a/b", and "/a" has its slash at index 0 so it
   * gives "/".
   */
  private String getParentPath(final String contentPath) {
    String parentPath = "/";
    if (contentPath != null && contentPath.trim().length() != 0)
    {
      String thePath;
      if (contentPath.endsWith("/"))
        thePath = contentPath.substring(0, contentPath.length() - 1);
      else
        thePath = contentPath;
      int lastIndexOfSlash = thePath.lastIndexOf("/");
      if (lastIndexOfSlash > 0)
        parentPath = thePath.substring(0, lastIndexOfSlash);
    }
    return parentPath;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public UCRFolder addFolder(final UCRSession session, UCRFolder folder)
    throws UniversalContentRepositoryException {
    try
    {
      // A non-GUID parent comes back unchanged and a GUID is looked up; the result is null only
      // when the folder has no parent.
      String parentPath = this.convertUuidToPath(session, folder.getParentUuid());
      if (parentPath == null)
      {
        // Without a parent, the schema path plus the folder title is built, with the schema
        // folders created; dropping its last segment leaves the parent, so schema ["A","B"] and
        // title "X" give "/A/B/X" and then "/A/B".
        String path = this.getFolderPath(session, folder);
        parentPath = getParentPath(path);
      }
      // The parent field now holds a path, which getRelativePath joins with the scrubbed title
      // when the folder is converted.
      folder.setParentUuid(parentPath);

      // Scrub the title before adding it.
      folder.setTitle(UCRUtil.scrubTitle(folder.getTitle()));

      validateTitle(folder);
      setAuthorProperty(session, folder);

      SharepointFolderInfo sharepointFolder =
        (SharepointFolderInfo) convertUCRContentToSharepointObject(folder);

      // The server's folder info replaces the local one so that the returned folder carries the
      // stored UUID and path.
      sharepointFolder =
        wsConnectionService.addFolder(sharepointFolder, getWSAuthenticationToken(session));

      folder = (UCRFolder) convertSharepointObjectToUCRContent(folder, sharepointFolder);
    }
    catch (RemoteException rEx)
    {
      // Each failure kind is wrapped with the same message, which includes the folder's string
      // form.
      throw new UniversalContentRepositoryException("Failed adding Sharepoint folder: " + folder,
        rEx);
    }
    catch (IOException ioEx)
    {
      throw new UniversalContentRepositoryException("Failed adding Sharepoint folder: " + folder,
        ioEx);
    }
    catch (VersionNotFoundException ioEx)
    {
      throw new UniversalContentRepositoryException("Failed adding Sharepoint folder: " + folder,
        ioEx);
    }
    return folder;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public UCRDocument checkin(final UCRSession session, final UCRContent content,
    final String comments, final long length, final InputStream data, final Calendar calendar)
    throws UniversalContentRepositoryException {
    // Buffers the whole stream in memory and defers to the byte-array check-in; the length
    // argument is not consulted.
    try (ByteArrayOutputStream baos = new ByteArrayOutputStream();)
    {
      IOUtils.copy(data, baos);
      return this.checkin(session, content, comments, baos.toByteArray(), calendar);
    }
    catch (IOException ioe)
    {
      throw new UniversalContentRepositoryException("Failed to open check-in stream", ioe);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public UCRDocument checkin(final UCRSession session, final UCRContent content,
    final String comments, final byte[] data, final Calendar calendar)
    throws UniversalContentRepositoryException {
    // Only documents have their identifier resolved to a path; for other content the path stays
    // null and the content keeps its own path. The bytes are uploaded over the existing file and
    // checked in with the caller's comment. A fresh copy is then loaded by the original
    // identifier, so the argument itself is not returned.
    try
    {
      String uuid = content.getUuid();
      String path = null;
      if (content instanceof UCRDocument)
      {
        path = this.convertUuidToPath(session, uuid);
        content.setPath(path);
      }

      // The author is filled in from the login name only when missing, and is sent as the _Author
      // property with the new content.
      setAuthorProperty(session, content);
      
      SharepointFileInfo sharepointFile =
              (SharepointFileInfo) this.convertUCRContentToSharepointObject(content);
      sharepointFile.setFileContentBytes(data);
      // Uploading through addFile to the resolved path stores the new bytes on the existing file
      // before the check-in.
      sharepointFile = wsConnectionService.addFile(sharepointFile, getWSAuthenticationToken(session));
      
      wsConnectionService.checkinFile(path, getWSAuthenticationToken(session), comments);
      UCRDocument aUCRDocument = new UCRDocument();
      aUCRDocument.setUuid(uuid);
      // Details are reloaded by the caller's identifier, so the returned object reflects the
      // server after check-in rather than the input.
      aUCRDocument = (UCRDocument) this.getDetails(session, aUCRDocument);
      // The checked-out flag is forced off because the file has just been checked in.
      aUCRDocument.setCheckedout(false);
      return aUCRDocument;
    }
    catch (IOException ioEx)
    {
      throw new UniversalContentRepositoryException("ERROR", ioEx);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void delete(final UCRSession session, final UCRContent content)
    throws UniversalContentRepositoryException {
    try
    {
      // The resolved path is null only when the content has no identifier; a GUID that cannot be
      // found comes back as the GUID itself.
      String path = this.convertUuidToPath(session, content.getUuid());
      if (path == null && content instanceof UCRReference)
      {
        // A reference without its own identifier is found by searching its parent folder for the
        // link whose SourceDocumentUuid property equals the referenced content's UUID; the first
        // hit is taken.
        String sourceUuid = ((UCRReference) content).getContentUuid();

        SPSearchCriteria criteria = new SPSearchCriteria();
        criteria.m_properties.put("SourceDocumentUuid", sourceUuid);

        UCRFolder folder = new UCRFolder();
        folder.setUuid(content.getParentUuid());

        UCRContent[] results = search(session, folder, criteria);
        if (results.length > 0)
        {
          path = results[0].getPath();
        }
      }
      
      // For folders, need to clear the cache as well.
      m_pathCache.remove(path);
      // Both caches are keyed by path, so removing the entries makes later calls check the server
      // again instead of trusting stale entries.
      m_rootCache.remove(path);
      wsConnectionService.removeSharepointObject(path, getWSAuthenticationToken(session));
    }
    catch (IOException ioEx)
    {
      throw new UniversalContentRepositoryException(ioEx.getMessage(), ioEx);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void processStreamData(final UCRSession session, final String uuid, String versionLabel,
    final UCRStreamProcessor processor, final UCRAuditType action)
    throws UniversalContentRepositoryException {

    // Version labels are normalised to carry a "V" prefix, so "3.0" becomes "V3.0" and "V3.0" is
    // kept; a null label is passed on unchanged.
    try
    {
      if (versionLabel != null && !(versionLabel.startsWith("V")))
      {
        versionLabel = "V" + versionLabel;
      }
      String path = this.convertUuidToPath(session, uuid);
      SharepointObjectInfo aSharepointObjectInfo = wsConnectionService.
        getFileVersion(path, versionLabel, getWSAuthenticationToken(session));
      // When the returned object is not a file, the processor is never called and the method
      // returns without error.
      if (aSharepointObjectInfo instanceof SharepointFileInfo)
      {
        byte[] data = ((SharepointFileInfo) aSharepointObjectInfo).getFileContentBytes();
        try (ByteArrayInputStream bais = new ByteArrayInputStream(data))
        {
          // The processor receives the whole version as an in-memory stream together with its
          // exact byte count; the stream is closed once processing ends.
          processor.processStream(bais, data.length);
        }
      }
    }
    catch (IOException | VersionNotFoundException | ObjectNotFoundException e)
    {
      // Service, version and lookup failures are all rethrown as the repository exception with the
      // cause kept.
      throw new UniversalContentRepositoryException(e.getMessage(), e);
    }
  }

  /**
   * Returns the data of the requested version of the document, split into
   * multiple chunks.
   *
   * @param session the ucr session
   * @param uuid the document identifier
   * @param versionNumber the version number, prefixed with "V" if missing
   * @param action the audit action
   * @return A List of byte[], or null if the object is not a file
   * @throws UniversalContentRepositoryException
   */
  @Override
  public List<byte[]> getDataInChunks(final UCRSession session, final String uuid, String versionNumber,
          final UCRAuditType action) throws UniversalContentRepositoryException {
    try
    {
      if (versionNumber != null && !(versionNumber.startsWith("V")))
      {
        versionNumber = "V" + versionNumber;
      }
      // The identifier is resolved to a path inline, and the version label is normalised to the
      // "V" form as in processStreamData.
      SharepointObjectInfo aSharepointObjectInfo = wsConnectionService.
              getFileVersionInChunks(convertUuidToPath(session, uuid), versionNumber, getWSAuthenticationToken(session));
      if (!(aSharepointObjectInfo instanceof SharepointFileInfo))
      {
        return null;
      }
      else
      {
        return (((SharepointFileInfo) aSharepointObjectInfo).getChunkedFileContentBytesList());
      }
      
    }
    catch (IOException ioEx)
    {
      throw new UniversalContentRepositoryException(ioEx.getMessage(), ioEx);
    }
    catch (VersionNotFoundException ex)
    {
      throw new UniversalContentRepositoryException(ex.getMessage(), ex);
    }
    catch (ObjectNotFoundException oEx)
    {
      throw new UniversalContentRepositoryException(oEx.getMessage(), oEx);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public byte[] getData(final UCRSession session, final String uuid, final String versionLabel,
    final UCRAuditType action) throws UniversalContentRepositoryException {
    // The stream processor gathers the version's bytes into an array; getData returns whatever
    // that processor collected.
    UCRByteArrayStreamProcessor proc = new UCRByteArrayStreamProcessor();
    processStreamData(session, uuid, versionLabel, proc, action);
    return proc.getData();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public UCRContent getDetails(final UCRSession session, final UCRContent content)
    throws UniversalContentRepositoryException {
    // A new UCRFolder or UCRDocument is filled rather than the argument; the kind is chosen by
    // whether the input is a folder. When the content has no identifier, its path is built from
    // its parent and title, or from the schema, which also creates missing schema folders.
    try
    {
      String uuid = content.getUuid();
      // Take into account that the intent of this method is to populate the content instance
      // with properties - and UUID is of the actual instance. So, UUID is important.
      String path = this.convertUuidToPath(session, uuid);
      if (path == null)
      {
        path = this.getFolderPath(session, content);
      }
      SharepointObjectInfo aSharepointObjectInfo = wsConnectionService.
        getDetails(path, getWSAuthenticationToken(session));

      UCRContent aUCRContent = null;
      if (content instanceof UCRFolder)
      {
        aUCRContent = new UCRFolder();
      }
      else
      {
        aUCRContent = new UCRDocument();
      }
      aUCRContent = convertSharepointObjectToUCRContent(aUCRContent, aSharepointObjectInfo);
      // The caller's identifier is put back, so a path-style identifier survives; the conversion
      // would otherwise leave the UniqueId or etag value read from the server.
      if (uuid != null)
      {
        aUCRContent.setUuid(uuid);
      }
      return aUCRContent;
    }
    catch (IOException ioEx)
    {
      throw new UniversalContentRepositoryException(ioEx.getMessage(), ioEx);
    }
    catch (VersionNotFoundException ioEx)
    {
      throw new UniversalContentRepositoryException(ioEx.getMessage(), ioEx);
    }
    catch (ObjectNotFoundException ioEx)
    {
      throw new UniversalContentRepositoryException(ioEx.getMessage(), ioEx);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public UCRContent[] getFolderChildren(final UCRSession session, final UCRFolder folder)
    throws UniversalContentRepositoryException {
    return getFolderChildren(session, folder, true);
  }

  /**
   * Lists the children of a folder. When loadReferences is true, each link page is replaced by the
   * full details of the document it points to, with the link's own UUID kept as the reference id.
   * A link whose target no longer exists is deleted and left out of the result; other failures are
   * rethrown.
   */
  private UCRContent[] getFolderChildren(final UCRSession session, final UCRFolder folder,
    final boolean loadReferences)
    throws UniversalContentRepositoryException {
    try
    {
      String parentUuid = folder.getUuid();
      String parentPath = null;
      if (parentUuid == null)
      {
        // A folder without an identifier is located from its parent and title, or from the schema,
        // which also creates missing schema folders.
        parentPath = this.getFolderPath(session, folder);
      }
      else
      {
        parentPath = this.convertUuidToPath(session, parentUuid);
      }
      Map<String, SharepointObjectInfo> childObjects = wsConnectionService.
        initInfoForChildren(parentPath, getWSAuthenticationToken(session));
      UCRContent[] arrUCRContent = new UCRContent[0];
      if ((childObjects != null) && (childObjects.size() > 0))
      {
        List<UCRContent> lstUCRContent = new ArrayList<>(childObjects.size());
        Iterator<String> childObjectIterator = childObjects.keySet().iterator();
        String[] src_props;
        String src_path;
        while (childObjectIterator.hasNext())
        {
          SharepointObjectInfo childObject = childObjects.get(childObjectIterator.next());
          // Entries without a path are skipped, so the result can be shorter than the child map.
          if (childObject.getPath() == null)
          {
            continue;
          }
          UCRContent aUCRContent = null;
          if (childObject.isFolder())
          {
            aUCRContent = convertSharepointObjectToUCRContent(new UCRFolder(), childObject);
          }
          else
          {
            aUCRContent = convertSharepointObjectToUCRContent(new UCRDocument(), childObject);
          }

          // isReference was set by the conversion from the ContentType property, which is read
          // only when the child is a file and was converted as a document.
          if (aUCRContent.isReference() && loadReferences)
          {
            SharepointObjectProperty src_prop = childObject.
              getProperties().get("vti_linkinfo");
            // Both the type-and-access string and the value of the link-info property are offered
            // to trimSharepointPath; it keeps the last one that contains the application-home
            // segment.
            src_props = new String[]{src_prop.getPropertyTypeAndAccess(),
              src_prop.getPropertyValue().toString()};
            src_path = trimSharepointPath(src_props);
            String refUuid = null;
            try
            {
              SharepointObjectInfo aSharepointObjectInfo = wsConnectionService.getDetails(src_path,
                getWSAuthenticationToken(session));
              UCRContent source_doc = null;
              if (aUCRContent instanceof UCRFolder)
              {
                source_doc = new UCRFolder();
              }
              else
              {
                source_doc = new UCRDocument();
              }
              source_doc = convertSharepointObjectToUCRContent(source_doc, aSharepointObjectInfo);
              // The link's own UUID is kept before the content is re-pointed at the target, so a
              // failure below can still delete the link and the result can report it as the
              // reference id.
              refUuid = aUCRContent.getUuid();
              String sourceUuid = source_doc.getUuid();
              aUCRContent.setUuid(sourceUuid);
              // Reloading by the target's UUID replaces the converted child with the target's full
              // details.
              aUCRContent = getDetails(session, aUCRContent);
              aUCRContent.setReference(true);
              aUCRContent.setReferenceId(refUuid);
            }
            catch (UniversalContentRepositoryException | ObjectNotFoundException e)
            {
              // A missing target shows up either as ObjectNotFoundException from the service call
              // or wrapped as the cause of the repository exception that getDetails throws.
              if (e instanceof ObjectNotFoundException ||
                e.getCause() instanceof ObjectNotFoundException)
              {
                // When the service lookup of the target fails, refUuid is still null, so the link
                // is skipped but not deleted.
                if (refUuid != null)
                {
                  aUCRContent.setUuid(refUuid);
                  // The link is deleted through its own UUID so that dangling links are removed as
                  // a side effect of listing.
                  delete(session, aUCRContent);
                }
                continue;
              }
              else
              {
                // Any other failure is rethrown; checked service exceptions are wrapped by the
                // outer catch blocks.
                throw e;
              }
            }
          }
          lstUCRContent.add(aUCRContent);
        }
        // Children keep the iteration order of the map returned by initInfoForChildren.
        arrUCRContent = lstUCRContent.toArray(new UCRContent[lstUCRContent.size()]);
      }
      return arrUCRContent;
    }
    catch (IOException ioEx)
    {
      throw new UniversalContentRepositoryException(ioEx.getMessage(), ioEx);
    }
    catch (VersionNotFoundException ioEx)
    {
      throw new UniversalContentRepositoryException(ioEx.getMessage(), ioEx);
    }
    catch (ObjectNotFoundException oEx)
    {
      throw new UniversalContentRepositoryException(oEx.getMessage(), oEx);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public UCRSchema getSchema() {
    return m_schema;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public UCRDocument[] getVersionHistory(final UCRSession session, final String uuid)
    throws UniversalContentRepositoryException {
    try
    {
      // Returns null when the server lists no versions; getVersions turns that into an empty list.
      String path = this.convertUuidToPath(session, uuid);
      Map<String, ? extends SharepointObjectInfo> aSharepointObjectInfoMap =
        wsConnectionService.getAllFileVersions(path, getWSAuthenticationToken(session));
      if ((aSharepointObjectInfoMap == null) || (aSharepointObjectInfoMap.size() <= 0))
      {
        return null;
      }
      else
      {
        List<UCRDocument> lstUCRDocument = new ArrayList<>(aSharepointObjectInfoMap.size());
        Iterator<String> itVersions = aSharepointObjectInfoMap.keySet().iterator();

        while (itVersions.hasNext())
        {
          SharepointObjectInfo aSharepointObjectInfo = aSharepointObjectInfoMap.get(itVersions.next());
          UCRDocument aUCRDocument = new UCRDocument();
          aUCRDocument = (UCRDocument) convertSharepointObjectToUCRContent(
            aUCRDocument, aSharepointObjectInfo);
          // Every version is given the document's own identifier and resolved path, so versions
          // differ only in their version-specific fields.
          aUCRDocument.setUuid(uuid);
          aUCRDocument.setPath(path);
          lstUCRDocument.add(aUCRDocument);
        }

        // SORTING THE UCRDOCUMENTS BY VERSION
        Collections.sort(lstUCRDocument, new Comparator<UCRDocument>()
        {
          @Override
          public int compare(final UCRDocument o1, final UCRDocument o2) {
            int result = 0;

            if ((o1 != null) && (o2 != null))
            {
              String version1 = o1.getVersion();
              String version2 = o2.getVersion();
              if ((version1 != null) && (version2 != null))
              {
                // Versions compare part by part as numbers, descending, so "10.0" sorts ahead of
                // "9.0". A null document or null version compares as equal to anything.
                String[] parts1 = version1.split("\\.");
                String[] parts2 = version2.split("\\.");
                // Only the shared leading parts are compared, so "2" and "2.1" compare as equal
                // and keep their order, since Collections.sort is stable. With "10.0" against
                // "9.0", 9 compared with 10 gives a negative result, so "10.0" comes first.
                for (int i = 0; result == 0 && i < Math.min(parts1.length, parts2.length); i++)
                {
                  result = Integer.valueOf(parts2[i]).compareTo(Integer.valueOf(parts1[i]));
                }
              }
            }
            return result;
          }
        });

        UCRDocument[] arrUCRDocuments = lstUCRDocument.toArray(new UCRDocument[lstUCRDocument.size()]);
        
        return arrUCRDocuments;
      }
    }
    catch (IOException ioEx)
    {
      throw new UniversalContentRepositoryException(ioEx.getMessage(), ioEx);
    }
    catch (VersionNotFoundException ioEx)
    {
      throw new UniversalContentRepositoryException(ioEx.getMessage(), ioEx);
    }
    catch (ObjectNotFoundException oEx)
    {
      throw new UniversalContentRepositoryException(oEx.getMessage(), oEx);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void init(final UCRSession ucrSession) throws UniversalContentRepositoryException {

    try
    {
      // Reads the domain, WSURL, REPOSITORY_ROOT_URL and URL session properties; the WSDL endpoint
      // is WSURL with "/WS_FPRPC.asmx?wsdl" appended.
      m_DomainName = (String) ucrSession.getProperty("domain");
      String WSFprpcUrl = (String) ucrSession.getProperty("WSURL") +
        "/WS_FPRPC.asmx?wsdl";
      m_RepositoryRootUrl = (String) ucrSession.getProperty("REPOSITORY_ROOT_URL");
      if (m_RepositoryRootUrl != null)
      {
        if (m_RepositoryRootUrl.endsWith("/"))
        {
          m_RepositoryRootUrl = m_RepositoryRootUrl.substring(0, m_RepositoryRootUrl.length() - 1);
        }
        int ndxSlash = m_RepositoryRootUrl.lastIndexOf('/');
        if (ndxSlash >= 0)
        {
          m_browseRepositoryDocLibName = m_RepositoryRootUrl.substring(ndxSlash + 1);
          m_browseRepositoryPrefix = m_RepositoryRootUrl.substring(0, ndxSlash + 1);
        }
      }

      m_WorkspaceURL = (String) ucrSession.getProperty("URL");

      // Work out protocol://host:port, so that relative paths can be
      // turned into full URLs for viewing.
      URL workspaceUrl = new URL(m_WorkspaceURL);
      
      StringBuilder sbHostUrl = new StringBuilder(workspaceUrl.getProtocol());
      sbHostUrl.append("://");
      sbHostUrl.append(workspaceUrl.getHost());

      if (workspaceUrl.getPort() > 0 && workspaceUrl.getPort() != 80)
      {
        sbHostUrl.append(":");
        sbHostUrl.append(workspaceUrl.getPort());
      }
      
      m_HostUrl = sbHostUrl.toString();      

      // Creating the service is the last step, so isInitialized becomes true only when every
      // earlier step succeeded; a malformed workspace URL is an IOException and is reported as
      // "ERROR".
      wsConnectionService = new WSConnectionServiceImpl(m_WorkspaceURL, WSFprpcUrl);

    }
    catch (IOException ioEx)
    {
      throw new UniversalContentRepositoryException("ERROR", ioEx);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isAvailable() {
    // Availability is just the initialization check; no call to the server is made.
    return isInitialized();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isInitialized() {
    // True once init has created the service; nothing in this class sets it back to null.
    if (wsConnectionService != null)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public UCRContent move(final UCRSession session, final UCRContent content)
    throws UniversalContentRepositoryException {
    // Moves content under its parent, keeping the name unless a new title is given. The
    // destination is the parent path + "/" + the scrubbed new title, or + the current last path
    // segment when the title is null. For example, path "/Docs/a/old.txt" with parent "/Docs/b"
    // and no title gives "/Docs/b/old.txt". The server is called only when the current path is
    // known and differs.
    try
    {
      String path = this.convertUuidToPath(session, content.getUuid());
      String parentPath = this.convertUuidToPath(session, content.getParentUuid());

      // Compute the destination path.
      StringBuilder sbDestPath = new StringBuilder();
      if (parentPath != null)
      {
        sbDestPath.append(parentPath);
      }
      else
      {
        sbDestPath.append(getFolderPath(session, content));
      }

      sbDestPath.append("/");
      if (content.getTitle() != null)
      {
        sbDestPath.append(UCRUtil.scrubTitle(content.getTitle()));
      }
      else
      {
        if (path != null)
        {
          int lastIndexOfSlash = path.lastIndexOf('/');
          if (lastIndexOfSlash >= 0)
          {
            sbDestPath.append(path.substring(lastIndexOfSlash + 1, path.length()));
          }
        }
      }

      if (path != null && (!path.equals(sbDestPath.toString())))
      {
        wsConnectionService.moveDocument(path, sbDestPath.toString(), getWSAuthenticationToken(session));
      }

      UCRContent aUCRContent = null;
      if (content instanceof UCRFolder)
      {
        aUCRContent = new UCRFolder();
      }
      else
      {
        aUCRContent = new UCRDocument();
      }
      // A GUID identifier is kept, while any other identifier (a path) is replaced by the
      // destination path; with a null identifier the details are looked up from parent and title.
      aUCRContent.setUuid((content.getUuid() != null && !GUID_PATTERN.matcher(content.getUuid()).matches()) ? sbDestPath.toString() : content.getUuid());
      aUCRContent.setParentUuid(content.getParentUuid());
      // Details are reloaded by UUID, or by the new path for content addressed by its path, so the
      // result reflects the new location.
      return getDetails(session, aUCRContent);
    }
    catch (Exception ioEx)
    {
      // Every failure, unchecked ones included, is wrapped in the repository exception.
      throw new UniversalContentRepositoryException(ioEx.getMessage(), ioEx);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setSchema(final UCRSchema schema) {
    // The schema is read by every later conversion and path build, so it must be set before those
    // calls.
    m_schema = schema;
  }

  /**
   * Undo the checkout.
   *
   * @param session UCR Session - the session contents are used to "login" to the
   * repository prior to make any actual call to the repository.
   * @param uuid uuid
   * @return Document whose checkout was undone
   * @throws UniversalContentRepositoryException thrown if error is encountered
   */
  @Override
  public UCRDocument undoCheckout(final UCRSession session, final String uuid)
    throws UniversalContentRepositoryException {
    try
    {
      // After the checkout is released, details are reloaded by the given identifier and the flag
      // is forced off in the returned copy.
      String path = this.convertUuidToPath(session, uuid);
      wsConnectionService.uncheckoutFile(path, getWSAuthenticationToken(session));

      UCRDocument document = new UCRDocument();
      document.setUuid(uuid);
      document = (UCRDocument) this.getDetails(session, document);
      document.setCheckedout(false);
      return document;
    }
    catch (Exception ioEx)
    {
      throw new UniversalContentRepositoryException(ioEx.getMessage(), ioEx);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public UCRDocument checkout(final UCRSession session, final UCRContent content,
    final Calendar calendar) throws UniversalContentRepositoryException {
    try
    {
      // Only documents have their identifier resolved; for other content the path stays null and
      // is passed to the service as is.
      String uuid = content.getUuid();
      String path = null;
      if (content instanceof UCRDocument)
      {
        path = this.convertUuidToPath(session, uuid);
      }
      // The file is checked out before its properties are written; only _Author is sent, and only
      // when the content has an author.
      wsConnectionService.checkoutFile(path, getWSAuthenticationToken(session));
      SharepointObjectInfo aSharepointObjectInfo =
        this.convertUCRContentToSharepointObject(content);
      wsConnectionService.addProperties(path,aSharepointObjectInfo.getProperties(), getWSAuthenticationToken(session));
      aSharepointObjectInfo = wsConnectionService.getDetails(path, getWSAuthenticationToken(session));
      UCRDocument aUCRDocument = new UCRDocument();
      aUCRDocument = (UCRDocument) this.convertSharepointObjectToUCRContent(
        aUCRDocument, aSharepointObjectInfo);
      aUCRDocument.setCheckedout(true);
      // The caller's identifier replaces the one read from the server, and the checked-out flag is
      // set without relying on the server's property.
      aUCRDocument.setUuid(uuid);
      return aUCRDocument;
    }
    catch (IOException ioEx)
    {
      throw new UniversalContentRepositoryException(ioEx.getMessage(), ioEx);
    }
    catch (VersionNotFoundException ex)
    {
      throw new UniversalContentRepositoryException(ex.getMessage(), ex);
    }
    catch (ObjectNotFoundException oEx)
    {
      throw new UniversalContentRepositoryException(oEx.getMessage(), oEx);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public UCRContent update(final UCRSession session, final UCRContent content)
    throws UniversalContentRepositoryException {
    try
    {
      String uuid = content.getUuid();
      // The resolved path is stored on the content so the conversion below uses it as the current
      // location.
      String path = this.convertUuidToPath(session, uuid);
      content.setPath(path);
      
      // Scrub title before updating it.
      content.setTitle(UCRUtil.scrubTitle(content.getTitle()));
      
      // The author is filled in from the login name only when missing, and is written back as
      // _Author.
      setAuthorProperty(session, content);

      SharepointObjectInfo aSharepointObjectInfo =
        this.convertUCRContentToSharepointObject(content);
      /*
       * Create destination path. If the current name was null (when it has not
       * been set), use the path instead.
       */
      StringBuilder sbDestPath = new StringBuilder();
      // The converted name is the scrubbed title; the parent path comes from the converted object
      // itself.
      if (aSharepointObjectInfo.getName() == null)
      {
        sbDestPath.append(aSharepointObjectInfo.getPath());
      }
      else
      {
        sbDestPath.append(aSharepointObjectInfo.getParentPath());
        sbDestPath.append("/");
        sbDestPath.append(aSharepointObjectInfo.getName());
      }

      /*
       * Compare the path to the original path and move when the paths are not
       * equal.
       */
      if (!sbDestPath.toString().equals(aSharepointObjectInfo.getPath()))
      {
        wsConnectionService.moveDocument(aSharepointObjectInfo.getPath(), sbDestPath.toString(), getWSAuthenticationToken(session));
      }

      // The item is checked out at its destination, moved or not, before its properties are
      // written.
      wsConnectionService.checkoutFile(sbDestPath.toString(), getWSAuthenticationToken(session));
      wsConnectionService.addProperties(sbDestPath.toString(), aSharepointObjectInfo.getProperties(), getWSAuthenticationToken(session));
      UCRContent aUCRContent;
      if (content instanceof UCRDocument)
      {
        // Only documents are checked in again after the update, with an empty comment.
        wsConnectionService.checkinFile(sbDestPath.toString(), getWSAuthenticationToken(session), "");
        aUCRContent = new UCRDocument();
      }
      else
      {
        aUCRContent = new UCRFolder();
      }
      // Path-style identifiers become the destination path, so the reload finds the moved item;
      // GUIDs are kept.
      aUCRContent.setUuid((uuid != null && !GUID_PATTERN.matcher(uuid).matches()) ? sbDestPath.toString() : uuid);
      return getDetails(session, aUCRContent);
    }
    catch (IOException ex)
    {
      throw new UniversalContentRepositoryException(ex.getMessage(),ex);
    }    
  }

  /**
   * Keeps only properties whose own property name is non-null and does not start with "vti_".
   * Entries are keyed by their map key, and a null value becomes "". For example a map holding
   * Title="x" and vti_etag gives just Title="x".
   */
  private Map<String, String> convertSharepointObjectPropertiesToUCRProperties(
          Map<String, SharepointObjectProperty> properties)
  {
    Map<String, String> props = new HashMap<String, String>();

    for (Map.Entry<String, SharepointObjectProperty> entry : properties.entrySet())
    {
      String key = entry.getKey();

      SharepointObjectProperty sharepointObjectProperty = entry.getValue();
      if (sharepointObjectProperty != null)
      {
        Object propertyValue = sharepointObjectProperty.getPropertyValue();
        Object propertyName = sharepointObjectProperty.getPropertyName();

        if (propertyName != null && !propertyName.toString().startsWith("vti_"))
        {
          if (propertyValue != null)
          {
            props.put(key, propertyValue.toString());
          }
          else
          {
            props.put(key, "");
          }
        }
      }
    }

    return props;
  }

  /**
   * Every UCR property becomes a SharepointObjectProperty of type "SW" with its value scrubbed; a
   * null or empty map gives an empty map.
   */
  private HashMap<String, SharepointObjectProperty> convertUCRPropertiesToSharepointProperties(
          Map<String, String> ucrProperties)
  {
    HashMap<String, SharepointObjectProperty> properties = new HashMap<String, SharepointObjectProperty>();
    if (ucrProperties != null && ucrProperties.size() > 0)
    {
      for (Map.Entry<String, String> entry : ucrProperties.entrySet())
      {
        String propKey = entry.getKey();
        String propValue = entry.getValue();
        
        propValue = scrubPropertyValue(propValue);

        SharepointObjectProperty aSharepointObjectProperty = new SharepointObjectProperty(propKey, "SW", propValue);
        properties.put(propKey, aSharepointObjectProperty);
      }
    }

    return properties;
  }
  
  /**
   * Scrub property values before updating them in the repository: every "="
   * is replaced by a space " ".
   *
   * @param propValue The property value
   * @return A scrubbed property value
   */
  private String scrubPropertyValue(String propValue)
  {
    // A null value is returned as null.
    return ((propValue == null)? null : propValue.replace('=', ' '));
  }

  /**
   * Fills and returns the given instance. Version, size, MIME type, dates, comment, modifier,
   * checkout, author and link flag are set only when a file is mapped onto a document. Parent,
   * root-level flag, UUID, path, URL and title are set for every kind, and the title is always
   * replaced by the server's name.
   */
  private UCRContent convertSharepointObjectToUCRContent(final UCRContent content,
    final SharepointObjectInfo sharepointFile)
    throws VersionNotFoundException {
    Map<String, SharepointObjectProperty> properties = sharepointFile.getProperties();
    UCRContent aUCRContent = content;
    String fileName = sharepointFile.getName();

    if (sharepointFile instanceof SharepointFileInfo && aUCRContent instanceof UCRDocument)
    {
      ((UCRDocument) aUCRContent).setVersion(((SharepointFileInfo) sharepointFile).getVersion());
      ((UCRDocument) aUCRContent).setFileSize(((SharepointFileInfo) sharepointFile).getFileSize());
      ((UCRDocument) aUCRContent).setMimeType(CRMimeTypes.getInstance().getDefaultMimeType(fileName));

      SharepointObjectProperty propTimeCreated =
        properties.get("vti_timecreated");
      if (propTimeCreated != null)
      {
        // The creation and modification properties hold Calendar values; a null value leaves the
        // date unset.
        Calendar timeCreated = (Calendar) propTimeCreated.getPropertyValue();
        if (timeCreated != null)
        {
          ((UCRDocument) aUCRContent).setCreationDate(new DateTime(timeCreated.getTime()));
        }
      }

      SharepointObjectProperty propTimeModified =
        properties.get("vti_timelastmodified");
      if (propTimeModified != null)
      {
        Calendar timeModified = (Calendar) propTimeModified.getPropertyValue();
        if (timeModified != null)
        {
          ((UCRDocument) aUCRContent).setLastModifiedDate(new DateTime(timeModified.getTime()));
        }
      }

      SharepointObjectProperty checkInComment =
        properties.get("vti_sourcecontrolcheckincomment");
      if (checkInComment != null)
      {
        ((UCRDocument) aUCRContent).setComment((String) checkInComment.getPropertyValue());
      }

      SharepointObjectProperty propModifiedBy =
        properties.get("vti_modifiedby");
      if (propModifiedBy != null)
      {
        String origModifiedBy = (String) propModifiedBy.getPropertyValue();
        // When the value contains "|", only the text after the first "|" is kept; for example
        // "x|jdoe" becomes "jdoe".
        if (origModifiedBy.contains("|"))
        {
          String newModifiedBy = origModifiedBy.substring(origModifiedBy.indexOf('|') + 1);
          ((UCRDocument) aUCRContent).setLastModifiedBy(newModifiedBy);
        }
        else
        {
          ((UCRDocument) aUCRContent).setLastModifiedBy(
            (String) propModifiedBy.getPropertyValue());
        }
      }

      SharepointObjectProperty checkedOutBy =
        properties.get("vti_sourcecontrolcheckedoutby");
      // Any non-null entry marks the document checked out, but its absence does not clear the
      // flag, which is why addDocument nulls this entry first.
      if (checkedOutBy != null)
      {
        ((UCRDocument) aUCRContent).setCheckedout(true);
      }

      SharepointObjectProperty author = properties.get("_Author");
      if (author != null)
      {
        ((UCRDocument) aUCRContent).setAuthor((String) author.getPropertyValue());
      }

      // When present, vti_filesize overrides the size taken from getFileSize, and its value must
      // be a Long.
      SharepointObjectProperty fileSize = properties.get("vti_filesize");
      if (fileSize != null)
      {
        ((UCRDocument) aUCRContent).setFileSize((Long) fileSize.getPropertyValue());
      }

      SharepointObjectProperty itemId = properties.get("ItemId");
      SharepointObjectProperty listId = properties.get("ListId");

      SharepointObjectProperty contentType =
        properties.get("ContentType");
      // The link flag is true only when ContentType equals "Link to a Document"; any other content
      // type sets it to false.
      if (contentType != null)
      {
        ((UCRDocument) aUCRContent).
          setReference(("Link to a Document".
            equals(contentType.getPropertyValue())));        
      }
    }

    /*
     * The parent path of the Sharepoint object is used as the parent ID, so
     * that browsing can follow the folder hierarchy.
     */
    String parentUUID = sharepointFile.getParentPath();
    // Parent paths that begin with the library name are made absolute with the browse prefix;
    // others keep their form.
    parentUUID = getBrowseRepositoryUrl(parentUUID);
    aUCRContent.setParentUuid(parentUUID);

    // Content counts as root-level when its parent equals its schema folder path; for example
    // schema ["A","B"] gives "/A/B".
    StringBuilder rootPath = convertListToPath(m_schema.getFolderPath(aUCRContent));
    if ((rootPath != null) && (rootPath.toString().equals(aUCRContent.getParentUuid())))
    {
      aUCRContent.setAtRootLevel(true);
    }
   
    String path = sharepointFile.getPath();
    path = getBrowseRepositoryUrl(path);
    // The UUID comes from UniqueId, or else from vti_etag, and may be null; search fills null ones
    // afterwards.
    aUCRContent.setUuid(uuidFromSharepointObject(sharepointFile));
    aUCRContent.setPath(path);
    SharepointObjectProperty url = properties.get("ows_ServerUrl");
    if (url != null)
    {
      // if the path is a relative path i.e. does not include the server name,
      // generate the full server name
      String strUrl = (String) url.getPropertyValue();
      try
      {
        // A URL is constructed only to test whether the string is absolute; a string without a
        // protocol throws MalformedURLException and is treated as relative.
        new URL(strUrl);
        // already an absolute url
        aUCRContent.setUrl(strUrl);
      }
      catch (MalformedURLException ex)
      {
        // relative URL
        aUCRContent.setUrl(m_HostUrl + strUrl);
      }
    }
    else
    {
      try
      {
        new URL(path);
        // already an absolute url
        aUCRContent.setUrl(path);
      }
      catch (MalformedURLException ex)
      {
        // relative URL
        aUCRContent.setUrl(m_WorkspaceURL + path);
      }
    }
    aUCRContent.setTitle(fileName);

    return aUCRContent;

  }

  private String getBrowseRepositoryUrl(String uuid)
  {
    if (m_browseRepositoryDocLibName != null && uuid.startsWith(m_browseRepositoryDocLibName))
    {
      uuid = m_browseRepositoryPrefix + uuid;
    }
    return uuid;
  }

  /**
   * Returns null for null content. The content's path is used, or parent + "/" + title when the
   * path is null. Only the _Author property is carried, and only when the author is non-empty.
   * Documents become file info and every other kind becomes folder info, both in the MODIFIED
   * state.
   */
  private SharepointObjectInfo convertUCRContentToSharepointObject(final UCRContent aUCRContent) {
    SharepointObjectInfo aSharepointObjectInfo = null;
    if (aUCRContent != null)
    {
      String path = aUCRContent.getPath();
      if(path == null)
      {
        path = getRelativePath(aUCRContent);
      }
      Map<String, String> ucrProperties = new HashMap<>();
      
      String author = aUCRContent.getAuthor();
      if (author != null && author.length() > 0)        
      {
        ucrProperties.put("_Author", author);        
      }

      Map<String, SharepointObjectProperty> props = convertUCRPropertiesToSharepointProperties(ucrProperties);

      if (aUCRContent instanceof UCRDocument)
      {
        aSharepointObjectInfo = new SharepointFileInfo(UCRUtil.scrubTitle(aUCRContent.getTitle()), 
          path, props, SharepointObjectInfo.SharepointObjectState.MODIFIED);
      }
      else
      {
        aSharepointObjectInfo = new SharepointFolderInfo(UCRUtil.scrubTitle(aUCRContent.getTitle()), 
          path, props, SharepointObjectInfo.SharepointObjectState.MODIFIED);
      }
    }

    return aSharepointObjectInfo;
  }

  /**
   * Builds parent + "/" + scrubbed title; for example parent "/Docs/a" and title "r.txt" give
   * "/Docs/a/r.txt". Without a parent, non-folders use their schema folder path, while folders get
   * just "/" + title. A null title gives null even when a parent exists.
   */
  private String getRelativePath(final UCRContent content) {
    StringBuilder relativePath = new StringBuilder();

    if (content.getParentUuid() != null)
    {
      relativePath.append(content.getParentUuid());
    }
    else if (!(content instanceof UCRFolder))
    {
      List<String> folders = m_schema.getFolderPath(content);
      String folderPath = convertListToPath(folders).toString();
      relativePath.append(folderPath);
    }

    relativePath.append("/");

    String title = content.getTitle();
    
    if (title != null)
    {
      relativePath.append(UCRUtil.scrubTitle(title));
      String path = relativePath.toString();
      return path;
    }
    return null;
  }

  private String getWSAuthenticationToken(final UCRSession ucrSession)
    throws UniversalContentRepositoryException {
    // The token is only present after login has stored it in the session; without it every service
    // call fails here before reaching the server.
    Object token = ucrSession.getProperty("WSFPRPC_TOKEN");
    if (token == null)
    {
      throw new UniversalContentRepositoryException("WSFPRPC authentication token was null");
    }
    return token.toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public UCRContent[] search(final UCRSession session, final UCRFolder folder,
    final UCRSearchCriteria criterion) throws UniversalContentRepositoryException {
    // Every hit is mapped as a UCRDocument, folder hits included, and no hits give an empty array.
    UCRContent[] arrUCRContent = new UCRDocument[0];
    try
    {
      String folderPath = null;
      if (folder != null)
      {
        folderPath = folder.getPath();
        // The folder is located from its explicit path first, then from its identifier, then from
        // the schema path, which does not create folders.
        if (folderPath == null)
        {
          String uuid = folder.getUuid();
          if (uuid != null)
          {
            folderPath = this.convertUuidToPath(session, uuid);
          }
          if (folderPath == null)
          {
            folderPath = getSchemaPath(folder);
          }
        }
      }
      List<SharepointObjectInfo> lstSharepointObjectInfo;
      
      // getting the properties from Search criteria if set in the SPSearchCriteria.
      Map<String, String> props = (criterion instanceof SPSearchCriteria) ?
              ((SPSearchCriteria) criterion).m_properties : Collections.<String, String>emptyMap();
      
      SharepointQueryBuilder builder = new SharepointQueryBuilder(criterion, props);
      if (criterion.isSearchWithinPrimaveraRoot())
      {
        // Searching within the configured root uses the schema root when no folder path is known,
        // and sends the query to the workspace URL.
        if (folderPath == null || "".equals(folderPath))
        {
          folderPath = m_schema.getRoot();
        }
        lstSharepointObjectInfo = wsConnectionService.searchMetaData(builder.buildQueryText(folderPath), getWSAuthenticationToken(session),m_WorkspaceURL);
      }
      else
      {
        // Outside the configured root, a missing folder path becomes "" and the query goes to the
        // repository root URL.
        folderPath = (folderPath == null)? "" : folderPath;
        lstSharepointObjectInfo = wsConnectionService.searchMetaData(builder.buildQueryText(folderPath), getWSAuthenticationToken(session),m_RepositoryRootUrl);
      }
      if (performContentSearch(criterion))
      {
        List<SharepointObjectInfo> lstContentSharepointObjectInfo =
          wsConnectionService.searchContent(criterion, folderPath, getWSAuthenticationToken(session));
        if (lstContentSharepointObjectInfo != null && lstContentSharepointObjectInfo.size() > 0)
        {
          // When only current versions are wanted, content hits already found by the metadata
          // search are skipped using equals; otherwise every content hit is appended and
          // duplicates can appear.
          if (criterion.isCurrentVersionOnly())
          {
            for (SharepointObjectInfo element : lstContentSharepointObjectInfo)
            {
              if (!lstSharepointObjectInfo.contains(element))
              {
                lstSharepointObjectInfo.add(element);
              }
            }
          }
          else
          {
            lstSharepointObjectInfo.addAll(lstContentSharepointObjectInfo);
          }
        }
      }
      if (lstSharepointObjectInfo != null && lstSharepointObjectInfo.size() > 0)
      {
        arrUCRContent = new UCRDocument[lstSharepointObjectInfo.size()];
        
        for (int i = 0; i < lstSharepointObjectInfo.size(); i++)
        {
          SharepointObjectInfo sharepointObject = lstSharepointObjectInfo.get(i);
          UCRContent content = new UCRDocument();          
          arrUCRContent[i] = convertSharepointObjectToUCRContent(content, sharepointObject);          
        }
      }
      
      // Hits without a UUID are filled in one getDetails call each, so such results cost one extra
      // server call apiece.
      ensureUuidsAreSet(arrUCRContent, session);
      
      return arrUCRContent;
    }
    catch (Exception ioEx)
    {
      throw new UniversalContentRepositoryException(ioEx.getMessage(), ioEx);
    }    
  }

  /**
   * Because Sharepoint won't give us the UUID in a search, load the details for
   * any UUIDs that are null.
   *
   * @param results search results
   * @param session The ucr session
   * @throws UniversalContentRepositoryException if something fails
   */
  private void ensureUuidsAreSet(final UCRContent[] results, UCRSession session)
  throws UniversalContentRepositoryException {
    // With a null UUID, getDetails finds the item from the parent and title that the conversion
    // set, and only the UUID of that answer is copied back.
    if (results != null && results.length > 0)
    {
      for (UCRContent content : results)
      {
        if (content.getUuid() == null)
        {
          UCRContent detail = this.getDetails(session, content);
          content.setUuid(detail.getUuid());
        }
      }
    }
  }

  /**
   * A full-text search runs only for a non-empty title, and only when the within-root flag and the
   * title-and-content flag agree: both true or both false runs it, while mixed values do not.
   */
  private boolean performContentSearch(final UCRSearchCriteria criterion) {
    return isValidTitle(criterion) && logicalEquality(
      criterion.isSearchWithinPrimaveraRoot(), criterion.isTitleAndContent());
  }

  private boolean isValidTitle(final UCRSearchCriteria criterion) {
    String title = criterion.getTitle();
    return (title != null && title.length() > 0);
  }

  /**
   * Logical equality is TRUE when a and b have the same value.
   *
   * @param a  a
   * @param b  b
   * @return  boolean
   */
  private boolean logicalEquality(final boolean a, final boolean b) {
    // Equivalent to a == b.
    return (a && b) || (!b && !a);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setLogger(final Logger log) {
    // The logger is stored through UCRLogger, which addReference also uses for its log output.
    UCRLogger.setLog(log);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getRoot(final UCRSession session, final UCRContent content)
    throws UniversalContentRepositoryException {
    try
    {
      // The schema folder path is the cache key, so contents sharing a schema path share one root
      // UUID.
      List<String> folders = m_schema.getFolderPath(content);
      String folderPath = convertListToPath(folders).toString();
      String uuid = m_rootCache.get(folderPath);
      SharepointObjectInfo soi = null;
      if (uuid == null)
      {
        try
        {
          soi = wsConnectionService.getDetails(folderPath, getWSAuthenticationToken(session));
        }
        catch (ObjectNotFoundException oEx)
        {
          // A missing root is created together with any missing ancestors, and the info of the
          // created folder supplies the UUID.
          soi = addFolderHierarchy(session, folderPath);
        }
        uuid = uuidFromSharepointObject(soi);
        // Once cached, later calls return the UUID without checking that the folder still exists.
        m_rootCache.put(folderPath, uuid);
      }
      return uuid;
    }
    catch (Exception ex)
    {
      throw new UniversalContentRepositoryException(ex.getMessage(), ex);
    }
  }

  /**
   * Prefers the UniqueId property, falls back to vti_etag, and returns null when neither exists or
   * the info has no properties.
   */
  private String uuidFromSharepointObject(final SharepointObjectInfo soi) {
    String uuid = null;
    if (soi.getProperties() != null)
    {
      SharepointObjectProperty uniqueIdProp = soi.getProperties().get("UniqueId");
      if (uniqueIdProp != null)
      {
        String uniqueId = uniqueIdProp.getPropertyValue().toString();
        return extractUUID(uniqueId);
      }
      else
      {
        // Fall back to the etag when the unique ID is not present.
        SharepointObjectProperty etagProp = soi.getProperties().get("vti_etag");
        if (etagProp != null)
        {
          String etag = etagProp.getPropertyValue().toString();

          uuid = extractUUID(etag);
        }
      }
    }
    return uuid;
  }

  private String extractUUID(final String wrappedUUID) {
    // Returns the text between the first "{" and the first "}"; for example "x{abc}y" gives "abc".
    return wrappedUUID.substring(wrappedUUID.indexOf("{") + 1, wrappedUUID.indexOf("}"));
  }

  /**
   * Without a parent, the schema folder path is built and created on the server if missing, then
   * "/" + the scrubbed title is appended when there is a title. For example schema ["P","D"] and
   * title "t" give "/P/D/t". With a parent, the parent-and-title path is returned and nothing is
   * created.
   */
  private String getFolderPath(final UCRSession session, final UCRContent content)
    throws UniversalContentRepositoryException, VersionNotFoundException {
    if (content.getParentUuid() == null)
    {
      List<String> folders = m_schema.getFolderPath(content);
      StringBuilder folderPath = convertListToPath(folders);
      addFolderHierarchy(session, folderPath.toString());
      StringBuilder sbPath = new StringBuilder(folderPath.toString());
      String title = content.getTitle();
      if (title != null)
      {
        sbPath.append("/");
        sbPath.append(UCRUtil.scrubTitle(title));
      }
      return sbPath.toString();
    }
    else
    {
      return getRelativePath(content);
    }
  }

  /**
   * Get the path to the content based on where it lives in the schema. This does
   * not load the detail from the folder in the repository and thus will not
   * map to the UUID of the folder. This is for when you want to build a path
   * but no UUID exists in the content object.
   *
   * @param aUCRContent aUCRContent
   * @return a path to an object based on the schema
   */
  private String getSchemaPath(final UCRContent aUCRContent) {
    // Unlike getFolderPath, nothing is created on the server here.
    List<String> folders = m_schema.getFolderPath(aUCRContent);
    StringBuilder folderPath = convertListToPath(folders);
    StringBuilder sbPath = new StringBuilder(folderPath.toString());
    String title = aUCRContent.getTitle();
    if (title != null)
    {
      sbPath.append("/");
      sbPath.append(UCRUtil.scrubTitle(title));
    }
    return sbPath.toString();
  }

  /**
   * Joins the scrubbed names with a leading slash each; ["A","B"] gives "/A/B" and an empty list
   * gives "". A trailing slash, left when the last name scrubs to an empty string, is removed.
   */
  private StringBuilder convertListToPath(final List<String> folders) {
    StringBuilder folderPath = new StringBuilder();
    for (String folder : folders)
    {
      folderPath.append("/");
      folderPath.append(UCRUtil.scrubTitle(folder));
    }

    if (folderPath.toString().endsWith("/"))
    {
      folderPath.deleteCharAt(folderPath.length() - 1);
    }

    return folderPath;
  }

  /**
   * Makes sure a folder path exists, creating missing ancestors before the folder itself. For
   * "/A/B/C" with only "/A" present, the lookup of C fails and the method recurses to "/A/B". That
   * lookup fails too and recurses to "/A", which is found and cached. B is created, then C under
   * "/A/B". It returns null when the path is already cached or null.
   */
  private SharepointObjectInfo addFolderHierarchy(final UCRSession session, final String path)
    throws UniversalContentRepositoryException {
    SharepointObjectInfo aSharepointObjectInfo = null;
    try
    {
      UCRContent aUCRContent = null;
      if (path != null && !m_pathCache.containsKey(path))
      {
        try
        {
          aSharepointObjectInfo = wsConnectionService.
            getDetails(path, getWSAuthenticationToken(session));
        }
        catch (ObjectNotFoundException oEx)
        {
          // Only a missing folder triggers creation; other service failures propagate.
          aUCRContent = new UCRFolder();
          String parentPath = "/";
          int lastIndexOfSlash = path.lastIndexOf("/");
          // A slash at index 0 means a top-level path such as "/A", which has no parent to create;
          // the folder is then built from its title alone.
          if (lastIndexOfSlash > 0)
          {
            parentPath = path.substring(0, lastIndexOfSlash);
            String title = path.substring(lastIndexOfSlash + 1, path.length());
            aUCRContent.setTitle(UCRUtil.scrubTitle(title));
            // The parent path is stored as the parent identifier, so conversion builds the new
            // folder's path as parent + "/" + title.
            aUCRContent.setParentUuid(parentPath);
            //recurse up the parent's folder list
            addFolderHierarchy(session, parentPath);
          }
          else
          {
            aUCRContent.setTitle(path.substring(1)); // do not scrub, leading / here
          }
          
          setAuthorProperty(session, aUCRContent);

          aSharepointObjectInfo = convertUCRContentToSharepointObject(aUCRContent);

          aSharepointObjectInfo = wsConnectionService.
            addFolder((SharepointFolderInfo) aSharepointObjectInfo, getWSAuthenticationToken(session));
        }
        // The path is cached whether it was found or created; containsKey is used, so the null
        // value still counts as present.
        m_pathCache.put(path, null);
      }
      return aSharepointObjectInfo;
    }
    catch (IOException ex)
    {
      throw new UniversalContentRepositoryException(ex.getMessage(), ex);
    }
  }

  /**
   * This method disconnects from the content repository.
   *
   * @param session UCR Session - the session contents are used to "login" to the
   * repository prior to make any actual call to the repository.
   * @throws UniversalContentRepositoryException thrown if error is encountered
   */
  @Override
  public void destroy(final UCRSession session) throws UniversalContentRepositoryException {
    try
    {
      // Only the service connection is closed; the session token and the caches are left as they
      // are.
      wsConnectionService.disconnect();
    }
    catch (Exception ex)
    {
      throw new UniversalContentRepositoryException(ex.getMessage(), ex);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addReference(final UCRSession session, final UCRReference reference)
    throws UniversalContentRepositoryException {
    try
    {
      // Adds a link page in the reference's parent folder that points at the referenced document.
      // Any older link there to the same source is deleted first, so one link per source remains.
      // When the source document cannot be found, the error is logged and the method returns
      // without adding anything.
      UCRDocument sourceDocument = new UCRDocument();
      sourceDocument.setUuid(reference.getContentUuid());
      sourceDocument.setParentUuid(reference.getParentUuid());
      sourceDocument = (UCRDocument) this.getDetails(session, sourceDocument);

      // The parent is resolved here only to list its children; addDocument resolves it again for
      // the new link.
      String recent_doc_path = this.convertUuidToPath(session, reference.getParentUuid());
      String linkTemplate;
      try (InputStream is = new BufferedInputStream(this.getClass().
        getResourceAsStream("/com/pelsavia/ucr/sharepoint/linktodocumenttemplate.txt")))
      {
        linkTemplate = IOUtils.toString(is);
      }
      // The "{0}" placeholder in the bundled template is replaced with the source document's URL.
      linkTemplate = linkTemplate.replace("{0}", sourceDocument.getUrl());
      // The page is encoded with the platform's default charset.
      byte[] templateData = linkTemplate.getBytes();
      UCRDocument linkDocument = new UCRDocument();
      linkDocument.setParentUuid(reference.getParentUuid());      
      // A millisecond timestamp makes each link name distinct, as "<title>-<millis>.aspx", so
      // repeated references to one document do not clash.
      linkDocument.setTitle(sourceDocument.getTitle() + "-" + System.currentTimeMillis() + ".aspx");
      
      // NEED TO CHECK WHETHER THE RECENT DOCUMENT LIST CONTAINS 
      // ANY DOCUMENT WITH THE SAME DATA SOURCE PATH
      Map<String, SharepointObjectInfo> childObjects = wsConnectionService.
              initInfoForChildren
                (recent_doc_path, getWSAuthenticationToken(session));
                
      if ((childObjects != null) && (childObjects.size() > 0))
      {
        Iterator<String> childObjectIterator = childObjects.keySet().iterator();
        while (childObjectIterator.hasNext())
        {
          SharepointObjectInfo childObject = childObjects.get(childObjectIterator.next());
          
          String refUuid;
          SharepointObjectProperty src_prop = childObject.getProperties().get("vti_linkinfo");
          // Only links carry link info; other children are skipped.
          if (childObject.getPath() == null || src_prop == null)
          {
              continue;
          }
          
          
          String[] src_props = {src_prop.getPropertyTypeAndAccess(), src_prop.getPropertyValue().toString()};
          String src_path = trimSharepointPath(src_props);
          
          // Link targets are compared with the source's path as reported by getDetails.
          if (src_path.equals(sourceDocument.getPath()))
          {
              //Document with same source already exists 
              //in the recent doc list, so need to 
              // delete this document
              try{
                // The reference object is reused for the deletion, so its UUID is overwritten with
                // the old link's identifier.
                refUuid = uuidFromSharepointObject(childObject);                
                reference.setUuid(refUuid);
                delete(session, reference);
              } catch (UniversalContentRepositoryException e)
              {
                // A failed deletion is only logged at info level, and the scan continues.
                UCRLogger.getLog().info("Failed Deleting Reference: Reference Does Not Exist", e);
              }
              
          }
        }
      }
      // The link is stored as a normal document with no calendar; addDocument checks it in
      // immediately.
      addDocument(session, linkDocument, templateData, null);
    }
    catch (UCRContentAlreadyExistsException cae)
    {
      // An already-exists failure is rethrown unchanged instead of being wrapped by the catch
      // below.
      throw cae;
    }
    catch (Exception e)
    {
      // A missing source appears as the cause of the repository exception thrown by getDetails.
      if (e.getCause() instanceof ObjectNotFoundException)
      {
        // if the source doesn't exist, then the reference is bogus;
        // no need to propagate the exception
        UCRLogger.getLog().error("Failed Creating Reference: Source Document Does Not Exist", e);
      }
      else
      {
        throw new UniversalContentRepositoryException(e.getMessage(), e);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public UCRAuditHistory getAuditHistory(final UCRSession session, final String uuid, final int limit)
    throws UniversalContentRepositoryException {
    // Not supported by sharepoint
    return new UCRAuditHistory();
  }

  /**
   * Logs in to the repository and stores the authentication token in the session.
   *
   * @param session UCR Session - the session contents are used to "login" to the repository prior
   * to make any actual call to the repository.
   * @throws UniversalContentRepositoryException thrown if error is encountered
   */
  @Override
  public void login(final UCRSession session) throws UniversalContentRepositoryException {
    try
    {
      // The service's login result is stored under WSFPRPC_TOKEN, the key that
      // getWSAuthenticationToken reads for every later call.
      session.setProperty("WSFPRPC_TOKEN",
        wsConnectionService.login(session.getUserName(), session.getPassword(), m_DomainName));
    }
    catch (Exception ex)
    {
      throw new UniversalContentRepositoryException(ex.getMessage(), ex);
    }
  }

  /**
   * This method logs out of the content repository.
   *
   * @param session UCR Session - the session contents are used to "login" to the repository prior
   * to make any actual call to the repository.
   * @throws UniversalContentRepositoryException thrown if error is encountered
   */
  @Override
  public void logout(final UCRSession session) throws UniversalContentRepositoryException {
    try
    {
      // Uses the token that login stored in the session; any failure is wrapped in the repository
      // exception.
      wsConnectionService.logout(session.getProperty("WSFPRPC_TOKEN").toString());
    }
    catch (Exception ex)
    {
      throw new UniversalContentRepositoryException(ex.getMessage(), ex);
    }
  }

  /**
   * Obtain a list of the most recently accessed documents.
   *
   * @param session UCR Session - the session contents are used to "login" to the repository prior
   * to make any actual call to the repository.
   * @param folder UCR Folder - folder object containing path to recently accessed documents
   * @return - an array of objects containing information about each recent document
   * @throws UniversalContentRepositoryException thrown if error is encountered
   */
  @Override
  public UCRDocument[] getRecentDocuments(final UCRSession session, final UCRFolder folder)
    throws UniversalContentRepositoryException {
    // retrieve the references in the current folder and obtain model objects for each source
    UCRContent[] contents = this.getFolderChildren(session, folder, true);

    // Map containing the source UUIDs and reference uuids.
    if (contents.length > 0)
    {
      // Keys are link identifiers and values are the resolved source documents, as
      // getFolderChildren put the source UUID in the uuid field and the link's UUID in the
      // reference id.
      Map<String, UCRDocument> ref_doc_map = new HashMap<>(contents.length);
      for (UCRContent content : contents)
      {
        if (content instanceof UCRDocument)
        {
          ref_doc_map.put(content.getReferenceId(), (UCRDocument) content);
        }
      }

      // build a query using the reference uuids
      String folderPath = m_schema.getRoot();
      // A single metadata query within the schema root fetches all the links by their identifiers.
      RecentDocumentsQueryBuilder builder = new RecentDocumentsQueryBuilder(ref_doc_map.keySet());

      Map<String, UCRDocument> recent_documents = new HashMap<>(contents.length);
      try
      {
        List<SharepointObjectInfo> lstSharepointObjectInfo =
          wsConnectionService.searchMetaData(builder.buildQueryText(folderPath), getWSAuthenticationToken(session),
          m_WorkspaceURL);

        for (SharepointObjectInfo sharepointObject : lstSharepointObjectInfo)
        {
          UCRDocument document = (UCRDocument) convertSharepointObjectToUCRContent(new UCRDocument(),
                                                                                   sharepointObject);
          // Hits are keyed by their own UUID, which is the link identifier, so they can be matched
          // to the map above.
          recent_documents.put(document.getUuid(), document);
        }
      }
      catch (Exception ex)
      {
        throw new UniversalContentRepositoryException(ex.getMessage(), ex);
      }

      for (Map.Entry<String, UCRDocument> entry : ref_doc_map.entrySet())
      {
        UCRDocument source_doc = entry.getValue();
        String refUUID = entry.getKey();
        String docUUID = source_doc.getUuid();
        UCRDocument rec_document = recent_documents.get(refUUID);
        if (rec_document == null)
        {
          //the reference is bogus or the deleted content related to the reference
          source_doc.setUuid(refUUID);
          // A link the query did not return is treated as dead and deleted through its own
          // identifier.
          delete(session, source_doc);
        }
        else
        {
          rec_document.setReference(true);
          rec_document.setReferenceId(refUUID);
          // The link hit takes on the source's identity: reference id, title, UUID, checkout
          // state, and a last-modified date copied from the source's creation date.
          rec_document.setLastModifiedDate(new DateTime(source_doc.getCreationDate()));
          rec_document.setTitle(source_doc.getTitle());
          rec_document.setUuid(docUUID);                                        
          rec_document.setCheckedout(source_doc.isCheckedout());
        }
      }
      // Only links found by the query are returned, ordered with
      // LastAccessTimeDecendingComparator.
      UCRDocument[] retVal = recent_documents.values().toArray(new UCRDocument[recent_documents.size()]);
      Arrays.sort(retVal, new LastAccessTimeDecendingComparator());
      return retVal;
    }
    return new UCRDocument[0];
  }

  /**
   * Add to the list of the most recently accessed documents.
   *
   * @param session  UCR Session - the session contents are used to "login" to the repository prior
   * to make any actual call to the repository.
   * @param folder  UCR Folder - folder object containing path to recently
   * accessed documents
   * @param uuids  UUID of the recently accessed document
   *
   * @throws UniversalContentRepositoryException  thrown if error is encountered
   */
  @Override
  public void addRecentDocuments(final UCRSession session, final UCRFolder folder,
    final List<String> uuids) throws UniversalContentRepositoryException {
    try
    {
      // The recents folder's path is computed once, creating missing schema folders when it has no
      // parent, and then serves as parent for every link.
      String parentUuid = this.getFolderPath(session, folder);  // accessed root folder
      for (String uuid : uuids)
      {
        UCRReference reference = new UCRReference();
        reference.setContentUuid(uuid);
        reference.setParentUuid(parentUuid);
        reference.setContentType(UCRContentType.Document);
        reference.setReference(true);
        // Each identifier is added in turn, so a failure stops the loop and leaves earlier links
        // in place.
        this.addReference(session, reference);
      }
    }
    catch (Exception ex)
    {
      throw new UniversalContentRepositoryException(ex.getMessage(), ex);
    }
  }

  /**
   * Gets the root of the repository, after checking that it exists.
   *
   * @param session UCR Session - the session contents are used to "login" to the repository prior
   * to make any actual call to the repository.
   * @return the repository root URL
   * @throws UniversalContentRepositoryException thrown if error is encountered
   */
  @Override
  public String getRepositoryRoot(final UCRSession session) throws UniversalContentRepositoryException {
    try
    {
      // The lookup only checks that the root exists; its result is discarded and the configured
      // URL is returned.
      wsConnectionService.getDetails(m_RepositoryRootUrl, getWSAuthenticationToken(session));
      return m_RepositoryRootUrl;
    }
    catch (RemoteException ex)
    {
      throw new UniversalContentRepositoryException(ex.getMessage(), ex);
    }
    catch (ObjectNotFoundException ex)
    {
      throw new UniversalContentRepositoryException(ex.getMessage(), ex);
    }
    catch (IOException ex)
    {
      throw new UniversalContentRepositoryException(ex.getMessage(), ex);
    }
  }

  /**
   * True if the repository is browsable (and namely files can be obtained through
   * their uuids), false otherwise.
   *
   * @return boolean True if the repository is browsable, False otherwise.
   */
  @Override
  public boolean isBrowsingSupported() {
    return true;
  }

  /**
   * Is the repository capable to (a) create references to documents (b) store
   * recently accessed documents.
   *
   * @return boolean True if the repository can manage references and recent documents.
   */
  @Override
  public boolean isReferenceSupported() {
    return true;
  }

  /**
   * Is the repository capable of performing move operation on its documents.
   *
   * @return boolean True if the repository allows documents move, False otherwise.
   */
  @Override
  public boolean isMoveSupported() {
    return true;
  }

  /**
   * Is the repository capable of providing an audit history of actions performed on the documents.
   *
   * @return boolean True if the repository provides the audit history of its documents, False
   * otherwise.
   */
  @Override
  public boolean isAuditHistorySupported() {
    // getAuditHistory always returns an empty history for this repository.
    return false;
  }

  /**
   * Change the owner of the checkout.
   *
   * @return boolean True if the repository allows change of checkout owners, False otherwise.
   */
  @Override
  public boolean canUpdateCheckouts() {
    return false;
  }

  /**
   * Criteria that carry exact property filters into SharepointQueryBuilder; search reads
   * m_properties only from this type, and this class uses it to look up UniqueId and
   * SourceDocumentUuid values.
   */
  class SPSearchCriteria extends UCRSearchCriteria {

    private static final long serialVersionUID = -3235062583577438172L;
    Map<String, String> m_properties = new HashMap<>();
  }

  /**
   * Converts a UUID to a path. A GUID is looked up by searching for its unique ID;
   * any other value is returned unchanged, except "FLD_ROOT" which maps to "".
   *
   * @param session UCRSession
   * @param uuid uuid
   * @return the path represented by the UUID
   * @throws UniversalContentRepositoryException in event of failure.
   */
  private String convertUuidToPath(final UCRSession session, final String uuid)
    throws UniversalContentRepositoryException {
    String convertedPath = uuid;
    if (uuid != null && GUID_PATTERN.matcher(uuid).matches())
    {
      try
      {
        UCRFolder folder = new UCRFolder();
        // The search is scoped to the schema path of an untitled folder, and building that path
        // also creates missing schema folders.
        String path = getFolderPath(session, new UCRFolder());
        folder.setPath(path);

        SPSearchCriteria criteria = new SPSearchCriteria();
        // Folders are included so that folder GUIDs resolve as well as documents.
        criteria.setSearchFolders(true);
        criteria.m_properties.put("UniqueId", uuid);

        UCRContent[] results = search(session, folder, criteria);
        if (results.length > 0)
        {
          // The first hit's path has already passed through getBrowseRepositoryUrl during
          // conversion.
          convertedPath = results[0].getPath();
        }
        else
        {
          // When nothing matches under the schema path, the whole repository is searched.
          convertedPath = convertExternalUuidToPath(session, uuid);
        }
      }
      catch (Exception ex)
      {
        throw new UniversalContentRepositoryException(ex.getMessage(), ex);
      }
    }
    else if ("FLD_ROOT".equals(uuid))
    {
      convertedPath = "";
    }

    return convertedPath;
  }

  /**
   * Convert an external uuid to a urlpath.
   *
   * @param session the ucr session
   * @param uuid the uuid associated with the path
   * @return the path
   * @throws UniversalContentRepositoryException if it fails
   */
  private String convertExternalUuidToPath(final UCRSession session, final String uuid) 
          throws UniversalContentRepositoryException 
  {
    String convertedPath = uuid;
    if (uuid != null && GUID_PATTERN.matcher(uuid).matches()) 
    {
      SPSearchCriteria criteria = new SPSearchCriteria();
      criteria.setSearchFolders(true);
      criteria.m_properties.put("UniqueId", uuid);
      criteria.setSearchWithinPrimaveraRoot(false);

      UCRContent[] results = search(session, null, criteria);
      if (results.length > 0)
      {
        convertedPath = this.m_RepositoryRootUrl + results[0].getPath();
      }

    }
    return convertedPath;
  }

  /**
   * Uses access order, the third constructor argument, so reads move an entry to the end and
   * eviction drops the least recently accessed entry. It is not thread-safe itself, which is why
   * both fields wrap it in a synchronized map.
   */
  private static class LRUCache extends LinkedHashMap<String, String> {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1728948858766642741L;
    /**
     * The maximum number of items allowed.
     */
    private final int m_maxSize;

    /**
     * Create the cache.
     *
     * @param maxSize  the maximum number of items for this cache
     */
    public LRUCache(final int maxSize) {
      // Starts with capacity 1 and load factor 0.75, growing as entries are added; true selects
      // access order.
      super(1, 0.75f, true);
      this.m_maxSize = maxSize;
    }

    /**
     * A special method that is called every time an item is added to the map. If the map has more
     * items than the size specified, then remove the eldest item.
     *
     * @param eldest  the eldest entry in the map
     * @return  boolean
     */
    @Override
    protected boolean removeEldestEntry(final Map.Entry<String, String> eldest) {
      // Evicts once the size passes the limit, so with a limit of 1000 the 1001st insertion
      // removes the eldest entry.
      return size() > m_maxSize;
    }
  }

  @Override
  public boolean doesPathExist(final UCRSession ucrSession, final UCRContent ucrContent)
    throws UniversalContentRepositoryException {
    // Always reports the feature as unsupported.
    throw new UCRFeatureNotSupportedException();
  }

  @Override
  public List<UCRVersion> getVersions(final UCRSession ucrSession, final String uuid)
    throws UniversalContentRepositoryException {
    // Versions keep the newest-first order of getVersionHistory, and a null history gives an empty
    // list.
    UCRDocument[] documents = getVersionHistory(ucrSession, uuid);
    if (documents == null)
    {
      return new ArrayList<>();
    }
    List<UCRVersion> versions = new ArrayList<>(documents.length);
    for (UCRDocument d : documents)
    {
      UCRVersion v = new UCRVersion(d.getVersion(), d.getComment());
      versions.add(v);
    }

    return versions;
  }

  @Override
  public UCRSecurityManager getSecurityManager() {
    // No security manager is kept, and setSecurityManager ignores its argument.
    return null;
  }

  @Override
  public void setSecurityManager(final UCRSecurityManager securityManager) {
    // Not supported.
  }

  @Override
  public UCRSearchRestrictions getSearchRestrictions() {
    // Searching by last modifier, by current version only and by references are all reported as
    // unavailable.
    UCRSearchRestrictions restrictions = new UCRSearchRestrictions();
    restrictions.setCanSearchLastModifiedBy(false);
    restrictions.setCanSearchCurrentVersionOnly(false);
    restrictions.setCanSearchReferences(false);
    return restrictions;
  }    

  @Override
  public void cleanRecentDocuments(final UCRSession ucrSession, 
          final UCRFolder recentsFolder, int maxRecentDocuments) 
          throws UniversalContentRepositoryException 
  {
      // Links are listed without resolving their targets, so the documents are the link pages
      // themselves, with their own creation dates.
      UCRContent[] contents = this.getFolderChildren(ucrSession, recentsFolder, false);
      // Non-document children are left out.
      UCRDocument[] documents = new UCRDocument[contents.length];
      int count = 0;
      for (int i = 0; i < contents.length; i++)
      {
        if (contents[i] instanceof UCRDocument)
        {
          documents[count++] = (UCRDocument) contents[i];
        }
      }
      documents = Arrays.copyOf(documents, count);
      // Sorted newest creation date first, so the entries kept are the most recently created
      // links.
      Arrays.sort(documents, new Comparator<UCRDocument>()
      {
        @Override
        public int compare(final UCRDocument o1, final UCRDocument o2)
        {
          Date o2Date = o2.getCreationDate().toDate();
          return o2Date != null ? o2Date.compareTo(o1.getCreationDate().toDate()) : -1;
        }
      });

      // With a limit of 20 and 25 links, positions 20 to 24 are deleted; a limit of 0 deletes
      // every link.
      if ((documents != null) && (documents.length > maxRecentDocuments))
      {
        for (int i = maxRecentDocuments; i < documents.length; i++)
        {
          if (documents[i] != null)
          {
            delete(ucrSession, documents[i]);
          }
        }
      }
  }    

  @Override
  public boolean isContentSearchSupported() 
  {
    return true;
  }

  @Override
  public UCRCopyResult deepCopy(final UCRSession session, final UCRContent source,
    final UCRContent destination)
    throws UniversalContentRepositoryException
  {
    // Throws the unchecked UnsupportedOperationException rather than the repository's feature
    // exception.
    throw new UnsupportedOperationException("deepCopy");
  }
  
  @Override
  @Deprecated
  public Map<String, String> getPrimaveraPropertiesWithValues(UCRSession session, UCRContent content)
          throws UniversalContentRepositoryException
  {
    Map<String, String> props = null;
    try
    {
      // References are located through their identifier; other content through its parent and
      // title or its schema path, which may create missing schema folders.
      String path = content.isReference() ? convertUuidToPath(session, content.getUuid()) : getFolderPath(session, content);

      Map<String, SharepointObjectProperty> properties=null;

      SharepointObjectInfo sharepointObject = wsConnectionService.getDetails(path, getWSAuthenticationToken(session));
      properties = sharepointObject.getProperties();
      if (properties != null)
      {
        // Only properties not starting with "vti_" are returned, and the result stays null when
        // the server reports no properties.
        props = convertSharepointObjectPropertiesToUCRProperties(properties);
      }
    
      return props;    

    }
    catch (RemoteException e)
    {
      throw new UniversalContentRepositoryException(e.getMessage(), e);
    }
    catch (IOException e)
    {
      throw new UniversalContentRepositoryException(e.getMessage(), e);
    }
    catch (ObjectNotFoundException e)
    {
      throw new UniversalContentRepositoryException(e.getMessage(), e);
    }
    catch (VersionNotFoundException e)
    {
      throw new UniversalContentRepositoryException(e.getMessage(), e);
    }    
  }

  /**
   * 
   * @param src_path the candidate paths
   * @return The trimmed path of the Sharepoint object
   */
  private String trimSharepointPath(String[] src_path)
  {
    // Scans each non-null candidate for "/" + the application home at an index above 0. A match is
    // cut from there, trimmed, and cut again before its last space. For example, with home "App",
    // "abc /App/Docs/a.txt tail" gives "/App/Docs/a.txt". Later matches overwrite earlier ones,
    // and "" means no match; a candidate that starts with the segment is ignored.
    String ret = "";
    
    for (String src : src_path)
    {
        if (src != null)
        {
            int root_index = src.indexOf("/" + m_schema.getApplicationHome());
            if (root_index > 0)
            {
                // Cut the path at the application home and drop anything
                // after the last space
                ret = src.substring(root_index).trim();
                int end_index = ret.lastIndexOf(" ");
                if (end_index > 0)
                {
                    ret = ret.substring(0, end_index).trim();
                }
                
            }
        }        
    }
    return ret;
  }

  @Override
  public void setDAO(CRSecureDAO dao) 
  {
    // Not used in this implementation
    
  }

  @Override
  public void setExecutorService(ExecutorService executorService) 
  {
    // Not used in this implementation
  }  
}
