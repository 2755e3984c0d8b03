/*
 * Adapts the universal content repository interface to a SharePoint server reached through a
 * web-service connection object, translating UCR documents and folders to and from the server's
 * file and folder info objects. Callers must call init first, which parses the session URLs and
 * builds the connection service. They must then call login, which stores the authentication token
 * in the session that every remote call reads. Content is addressed either by a GUID, which a
 * metadata search on the UniqueId property resolves to a server path, or by a path that is used
 * directly; most operations resolve the path, call the service, then re-read and convert the
 * server's view. Two bounded LRU caches, shared across calls on this instance, remember folder
 * paths known to exist and the root UUID per schema folder path, while recent-document lists are
 * kept as small link documents carrying their source's UUID in a property.
 */
package com.pelsavia.ucr.sharepoint;

import com.pelsavia.ucr.CRMimeTypes;
import com.pelsavia.ucr.LastAccessTimeDecendingComparator;
import com.pelsavia.ucr.UCRAuditHistory;
import com.pelsavia.ucr.UCRAuditType;
import com.pelsavia.ucr.UCRContent;
import com.pelsavia.ucr.UCRContentAlreadyExistsException;
import com.pelsavia.ucr.UCRContentType;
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
import com.pelsavia.ucr.UCRVersion;
import com.pelsavia.ucr.UniversalContentRepository;
import com.pelsavia.ucr.UniversalContentRepositoryException;
import com.pelsavia.ucr.sharepoint.remote.WSConnectionService;
import com.pelsavia.ucr.sharepoint.remote.impl.ObjectNotFoundException;
import com.pelsavia.ucr.sharepoint.remote.impl.SharepointFileInfo;
import com.pelsavia.ucr.sharepoint.remote.impl.SharepointFolderInfo;
import com.pelsavia.ucr.sharepoint.remote.impl.SharepointHelper;
import com.pelsavia.ucr.sharepoint.remote.impl.SharepointObjectInfo;
import com.pelsavia.ucr.sharepoint.remote.impl.SharepointObjectProperty;
import com.pelsavia.ucr.sharepoint.remote.impl.VersionNotFoundException;
import com.pelsavia.ucr.sharepoint.remote.impl.WSConnectionServiceImpl;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;

public class SharepointContentRepositoryImpl implements UniversalContentRepository
{
	/**
	 * Property key under which each converted content item carries its server path; delete, search
	 * and the UUID-to-path lookup read it back from search results.
	 */
	public static final String PATH = "Path";
	/**
	 * Characters replaced by a space in titles: ~ " # % * : < > ? \ | { } ; [ ] + & = and any
	 * double period.
	 */
	private static final Pattern REPLACE_WITH_SPACE_CHARS = Pattern.compile("~|\"|#|%|\\*|:|<|>|\\?|\\\\|\\||\\{|\\}|\\.\\.|;|\\]|\\[|\\+|&|=");
	/**
	 * Strips leading and trailing runs of whitespace and periods, e.g. ' .Plan. ' becomes 'Plan'.
	 */
	private static final Pattern TRIM_TITLE_PATTERN = Pattern.compile("\\A[\\s\\.]+|[\\s\\.]+\\Z");

	/**
	 * Matches only a bare hyphenated GUID of 8-4-4-4-12 hex digits without braces; values that
	 * match are resolved by search, anything else is treated as a path already.
	 */
	public static final Pattern GUID_PATTERN = Pattern.compile(
	    "^(([0-9a-fA-F]){8}-([0-9a-fA-F]){4}-([0-9a-fA-F]){4}-([0-9a-fA-F]){4}-([0-9a-fA-F]){12})$");

	/**
	 * Each cache evicts its least recently accessed entry as soon as a 1001st entry is added.
	 */
	private static final int PATH_CACHE_SIZE = 1000;
	private static final int ROOT_CACHE_SIZE = 1000;

	private UCRSchema m_schema = null;
	private WSConnectionService wsConnectionService = null;
	/**
	 * Domain sent to the service at login together with the user's credentials.
	 */
	private String m_DomainName = null;
	/**
	 * Service endpoint built in init from the session's WSURL plus a fixed suffix, and handed to
	 * the connection service.
	 */
	private String m_WSFprpcUrl = null;
	/**
	 * Stored without a trailing slash; used as the base for searches outside the schema root and
	 * prefixed to paths found by the external UUID lookup.
	 */
	private String m_RepositoryRootUrl = null;
	/**
	 * Base URL for the connection service, for searches within the schema root and for relative
	 * content URLs.
	 */
	private String m_WorkspaceURL = null;

	/**
	 * The Host URL is needed for creating reference links to documents. Using the information in the M_WORKSPACE URL, we are effectively stripping off the end of the
	 * URL of everything shy of host, port.
	 */
	private String m_HostUrl = "";
	private String m_browseRepositoryDocLibName;
	private String m_browseRepositoryPrefix;

	// Cache of paths already checked for existence so they don't have to be looked up on the server each time
	private Map<String, String> m_pathCache = Collections.synchronizedMap(new LRUCache(PATH_CACHE_SIZE));
	/**
	 * Maps a schema folder path to that folder's UUID; filled by getRoot, with a path's entry
	 * dropped by delete.
	 */
	private Map<String, String> m_rootCache = Collections.synchronizedMap(new LRUCache(ROOT_CACHE_SIZE));

	/**
	 * LinkedHashMap in access order, so every get or put moves an entry to the end and the head is
	 * always the least recently used.
	 */
	private class LRUCache extends LinkedHashMap<String, String>
	{
		private static final long serialVersionUID = 1728948858766642741L;
		private int maxSize;

		public LRUCache(int maxSize)
		{
			// The third argument turns on access order; without it eviction would drop the oldest
			// insertion instead of the least recently used entry.
			super(1, 0.75f, true); // accessOrder
			this.maxSize = maxSize;
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, String> eldest)
		{
			// Called after each put; returning true only once the size exceeds maxSize removes
			// exactly one eldest entry per overflowing insertion.
			return size() > maxSize;
		}
	}

	/**
	 * Implementation of the addDocument methods. First it converts any UUID parentUuid to the relative path. If no parentUuid is given, the folder path is taken
	 * from the schema and created if it does not exist, and the document will be added to it. The document being added must have a title. The parentUuid can be an
	 * UUID or a relative path
	 * 
	 * @param session
	 * @param document
	 * @param data
	 * @param userCreationDate
	 * @return the added document
	 * @throws UniversalContentRepositoryException
	 */
	@Override
	public UCRDocument addDocument(UCRSession session, UCRDocument document, byte[] data, Calendar userCreationDate) throws UniversalContentRepositoryException
	{
		try
		{
			// Only a given parent is resolved; with no parent, getFolderPath below builds the path
			// from the schema and creates any missing folders.
			if (document.getParentUuid() != null)
			{
				String parentPath = convertUuidToPath(session, document.getParentUuid());
				document.setParentUuid(parentPath);
			}

			// scrub title of invalid characters
			document.setTitle(scrubTitle(document.getTitle()));

			// Runs after scrubbing so the stored path uses the cleaned title.
			String path = getFolderPath(session, document);
			document.setProperty(PATH, path);
			// Checked after scrubbing because a title made only of forbidden characters, such as
			// '..', scrubs down to the empty string.
			validateTitle(document);
			setAuthorProperty(session, document);
			SharepointFileInfo sharepointFile = (SharepointFileInfo) convertUCRContentToSharepointObject(document);

			sharepointFile.setFileContentBytes(data);
			// The returned file info replaces the local one so the conversion below sees the
			// server-assigned properties.
			sharepointFile = wsConnectionService.addFile(sharepointFile, getWSAuthenticationToken(session));
			// New files are checked in straight away, with an empty comment.
			wsConnectionService.checkinFile(sharepointFile.getRelativePath(), getWSAuthenticationToken(session), "");
			// A null value here makes the checked-out lookup during conversion find nothing, so
			// the returned document is not flagged as checked out.
			sharepointFile.getProperties().put("vti_sourcecontrolcheckedoutby", null);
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
	 * Rejects a null or empty title before anything is sent to the server.
	 */
	private void validateTitle(UCRContent content) throws UniversalContentRepositoryException
	{
		if (content.getTitle() == null || content.getTitle().isEmpty())
		{
			throw new UniversalContentRepositoryException("Content cannot be added because title is null or the empty string.");
		}
	}

	/**
	 * Fills the author from the session login name only when the content has no author and the
	 * login name is non-empty; an existing author is kept.
	 */
	private void setAuthorProperty(UCRSession session, UCRContent content)
	{
		if (session.getLoginName() != null && session.getLoginName().length() > 0)
		{
			if (content.getAuthor() == null || content.getAuthor().length() == 0)
			{
				content.setAuthor(session.getLoginName());
			}
		}
	}

	@Override
	public UCRFolder addFolder(UCRSession session, UCRFolder folder) throws UniversalContentRepositoryException
	{
		try
		{
			// Unlike addDocument, the parent is always passed through; a null parent stays null
			// and makes getFolderPath fall back to the schema.
			folder.setParentUuid(convertUuidToPath(session, folder.getParentUuid()));
			folder.setTitle(scrubTitle(folder.getTitle()));
			validateTitle(folder);
			String path = getFolderPath(session, folder);
			setAuthorProperty(session, folder);
			folder.setProperty(PATH, path);
			SharepointFolderInfo sharepointFolder = (SharepointFolderInfo) convertUCRContentToSharepointObject(folder);

			sharepointFolder = wsConnectionService.addFolder(sharepointFolder, getWSAuthenticationToken(session));
			folder = (UCRFolder) convertSharepointObjectToUCRContent(folder, sharepointFolder);
			return folder;
		}
		catch (RemoteException rEx)
		{
			throw new UniversalContentRepositoryException("ERROR", rEx);
		}
		catch (IOException ioEx)
		{
			throw new UniversalContentRepositoryException("ERROR", ioEx);
		}
		catch (VersionNotFoundException ioEx)
		{
			throw new UniversalContentRepositoryException("ERROR", ioEx);
		}
	}

	/**
	 * Uploads the given bytes over an existing file, checks it in with the caller's comments, then
	 * re-reads it so the caller gets the server's state.
	 */
	@Override
	public UCRDocument checkin(UCRSession session, UCRContent content, String comments, byte[] data, Calendar userCreationDate) throws UniversalContentRepositoryException
	{
		try
		{
			String uuid = content.getUuid();
			String path = null;
			// Only documents get an explicit path here; for other content the conversion derives
			// one through getRelativePath.
			if (content instanceof UCRDocument)
			{
				path = convertUuidToPath(session, uuid);
				content.setProperty(PATH, path);
			}
			setAuthorProperty(session, content);
			SharepointFileInfo sharepointFile = (SharepointFileInfo) convertUCRContentToSharepointObject(content);
			sharepointFile.setFileContentBytes(data);
			sharepointFile = wsConnectionService.addFile(sharepointFile, getWSAuthenticationToken(session));
			wsConnectionService.checkinFile(path, getWSAuthenticationToken(session), comments);

			// Re-read the checked in document from sharepoint
			UCRDocument aUCRDocument = new UCRDocument();
			aUCRDocument.setUuid(uuid);
			aUCRDocument = (UCRDocument) getDetails(session, aUCRDocument);
			aUCRDocument.setCheckedout(false);
			return aUCRDocument;
		}
		catch (IOException ioEx)
		{
			throw new UniversalContentRepositoryException("ERROR", ioEx);
		}
	}

	/**
	 * Resolves the content to a path and removes it from the server, dropping the path from both
	 * caches so later lookups do not reuse it.
	 */
	@Override
	public void delete(UCRSession session, UCRContent content) throws UniversalContentRepositoryException
	{
		try
		{
			String path = convertUuidToPath(session, content.getUuid());
			// A reference without a UUID of its own is found by searching its parent folder for a
			// document whose SourceDocumentUuid equals the reference's content UUID; the first
			// hit's path is used.
			if (path == null && content instanceof UCRReference)
			{
				String sourceUuid = ((UCRReference) content).getContentUuid();
				UCRSearchCriteria criteria = new UCRSearchCriteria();
				Map<String, String> props = new HashMap<String, String>();
				props.put("SourceDocumentUuid", sourceUuid);
				criteria.setProperties(props);
				UCRFolder folder = new UCRFolder();
				folder.setUuid(content.getParentUuid());
				UCRContent[] results = search(session, folder, criteria);
				if (results.length > 0)
				{
					path = results[0].getProperty(PATH);
				}
			}
			// Cache entries go before the remote call, so both caches lose the path even when the
			// removal fails.
			m_pathCache.remove(path);
			m_rootCache.remove(path);
			wsConnectionService.removeSharepointObject(path, getWSAuthenticationToken(session));
		}
		catch (IOException ioEx)
		{
			throw new UniversalContentRepositoryException(ioEx.getMessage(), ioEx);
		}
	}

	@Override
	public byte[] getData(UCRSession session, String uuid, String versionLabel, UCRAuditType action) throws UniversalContentRepositoryException
	{
		try
		{
			String path = convertUuidToPath(session, uuid);
			// Version labels are sent with a 'V' prefix, e.g. '3.0' becomes 'V3.0'; a label
			// already starting with 'V', or null, passes unchanged.
			if (versionLabel != null && !versionLabel.startsWith("V"))
			{
				versionLabel = "V" + versionLabel;
			}
			SharepointObjectInfo aSharepointObjectInfo = wsConnectionService.getFileVersion(path, versionLabel, getWSAuthenticationToken(session));
			// Returns null rather than throwing when the object at the path is not a file.
			if (aSharepointObjectInfo instanceof SharepointFileInfo == false)
				return null;
			InputStream is = ((SharepointFileInfo) aSharepointObjectInfo).getFileContentStream();
			return SharepointHelper.convertToByteArray(is);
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
	 * This method will get all the details for the content based off the uuid. It does not have to use the parentUuid or the title. First the uuid is converted to a
	 * relative path if the relative path is null that means the file does not exist. At this point the folder can be gotten from the title and the parentUuid.
	 */
	@Override
	public UCRContent getDetails(UCRSession session, UCRContent content) throws UniversalContentRepositoryException
	{
		try
		{
			String uuid = content.getUuid();
			// A GUID is resolved by search; a path-style UUID comes back unchanged.
			String path = convertUuidToPath(session, uuid);
			// Null only when the UUID was null: the path is then built from parent and title, or
			// from the schema when there is no parent.
			if (path == null)
			{
				path = getFolderPath(session, content);
			}

			SharepointObjectInfo aSharepointObjectInfo = wsConnectionService.getDetails(path, getWSAuthenticationToken(session));
			// The result type follows the caller's content type rather than the server object, so
			// a folder request always yields a UCRFolder.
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

			// Restores the caller's UUID, which may be a path, over the GUID the conversion
			// derived from server properties.
			if (uuid != null)
				aUCRContent.setUuid(uuid);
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

	@Override
	public UCRContent[] getFolderChildren(UCRSession session, UCRFolder folder) throws UniversalContentRepositoryException
	{
		return getFolderChildren(session, folder, true);
	}

	/**
	 * With loadReferences false link documents come back as they are; with true each is replaced
	 * by its source document's details.
	 */
	private UCRContent[] getFolderChildren(UCRSession session, UCRFolder folder, boolean loadReferences) throws UniversalContentRepositoryException
	{
		try
		{

			String parentUuid = folder.getUuid();
			// Without a UUID the folder is located by parent and title, or by the schema, which
			// also creates missing schema folders.
			if (parentUuid == null)
			{
				parentUuid = getFolderPath(session, folder);
			}
			else
			{
				//if the uuid happens to be an actual uuid the convert it to a path
				parentUuid = convertUuidToPath(session, parentUuid);
			}

			Map<String, SharepointObjectInfo> childObjects = wsConnectionService.initInfoForChildren(parentUuid, getWSAuthenticationToken(session));
			UCRContent[] arrUCRContent = new UCRContent[0];
			if (childObjects != null && childObjects.size() > 0)
			{
				List<UCRContent> lstUCRContent = new ArrayList<UCRContent>(childObjects.size());
				Iterator<String> childObjectIterator = childObjects.keySet().iterator();
				while (childObjectIterator.hasNext())
				{
					SharepointObjectInfo childObject = childObjects.get(childObjectIterator.next());
					if (childObject.getPath() == null)
						continue;
					UCRContent aUCRContent = null;
					if (childObject.isFolder())
					{
						aUCRContent = new UCRFolder();
					}
					else
					{
						aUCRContent = new UCRDocument();
					}
					aUCRContent = convertSharepointObjectToUCRContent(aUCRContent, childObject);
					// A link document is swapped for its source: details load through
					// SourceDocumentUuid, then the result is flagged as a reference, gets the
					// link's UUID as referenceId and the link's creation time in milliseconds as
					// LastAccessedTime.
					if (isReference(aUCRContent) && loadReferences)
					{
						String refUuid = aUCRContent.getUuid();
						long refCreateTime = ((UCRDocument) aUCRContent).getCreationDate().getTime();
						String sourceUuid = aUCRContent.getProperty("SourceDocumentUuid");
						try
						{
							aUCRContent.setUuid(sourceUuid);
							aUCRContent = getDetails(session, aUCRContent);
							aUCRContent.setReference(true);
							aUCRContent.setReferenceId(refUuid);
							aUCRContent.setProperty("LastAccessedTime", String.valueOf(refCreateTime));

						}
						catch (UniversalContentRepositoryException e)
						{
							// A missing source deletes the dangling link from the server and
							// leaves it out of the result; any other failure aborts the whole
							// listing.
							if (e.getCause() instanceof ObjectNotFoundException)
							{ // if just the document is deleted delete the reference
								// The link's own UUID is restored first so delete removes the link
								// and not the source.
								aUCRContent.setUuid(refUuid);
								delete(session, aUCRContent);
								continue;
							}
							else
							{
								throw e;
							}
						}
					}

					lstUCRContent.add(aUCRContent);
				}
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

	@Override
	public UCRSchema getSchema()
	{
		return m_schema;
	}

	@Override
	public UCRDocument[] getVersionHistory(UCRSession session, String uuid) throws UniversalContentRepositoryException
	{
		try
		{
			String path = convertUuidToPath(session, uuid);
			Map<String, ? extends SharepointObjectInfo> aSharepointObjectInfoMap = wsConnectionService.getAllFileVersions(path, getWSAuthenticationToken(session));
			// Returns null, not an empty array, when the server reports no versions.
			if (aSharepointObjectInfoMap == null || aSharepointObjectInfoMap.size() <= 0)
				return null;

			List<UCRDocument> lstUCRDocument = new ArrayList<UCRDocument>(aSharepointObjectInfoMap.size());
			Iterator<String> itVersions = aSharepointObjectInfoMap.keySet().iterator();
			while (itVersions.hasNext())
			{
				SharepointObjectInfo aSharepointObjectInfo = aSharepointObjectInfoMap.get(itVersions.next());
				UCRDocument aUCRDocument = new UCRDocument();
				aUCRDocument = (UCRDocument) convertSharepointObjectToUCRContent(aUCRDocument, aSharepointObjectInfo);
				// Each version carries the requested UUID and the current path instead of
				// version-specific values.
				aUCRDocument.setUuid(uuid);
				aUCRDocument.setProperty(PATH, path);
				lstUCRDocument.add(aUCRDocument);
			}
			Collections.sort(lstUCRDocument, new Comparator<UCRDocument>()
			{
				@Override
				public int compare(UCRDocument o1, UCRDocument o2)
				{
					int result = 0;

					if (o1 != null && o2 != null)
					{
						String version1 = o1.getVersion();
						String version2 = o2.getVersion();
						if (version1 != null && version2 != null)
						{
							// Newest first, by descending numeric order of the version labels.
							// Pairs with a null document or version compare as equal.
							result = compareVersionLabels(version2, version1);
						}
					}

					return result;
				}
			});
			return lstUCRDocument.toArray(new UCRDocument[lstUCRDocument.size()]);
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
	 * Compares labels by their digit runs, ignoring other text. Example: 'V2.10' against 'V2.9'
	 * splits into ['', '2', '10'] and ['', '2', '9']; the first two parts tie, then '10' is longer
	 * than '9', so the result is positive. Leading zeros are dropped but one digit kept, so '007'
	 * equals '7' and '0' stays '0'. When all shared parts tie, more parts wins, and equal counts
	 * fall back to plain string order.
	 */
	private static int compareVersionLabels(String v1, String v2)
	{
		String[] p1 = v1.split("\\D+");
		String[] p2 = v2.split("\\D+");
		for (int i = 0; i < Math.min(p1.length, p2.length); i++)
		{
			String a = p1[i].replaceFirst("^0+(?=.)", "");
			String b = p2[i].replaceFirst("^0+(?=.)", "");
			// Comparing lengths first gives numeric order for digit strings of any size without
			// parsing, so very long numbers cannot overflow.
			int c = (a.length() != b.length()) ? a.length() - b.length() : a.compareTo(b);
			if (c != 0)
				return c;
		}
		return (p1.length != p2.length) ? p1.length - p2.length : v1.compareTo(v2);
	}

	@Override
	public void init(UCRSession ucrSession) throws UniversalContentRepositoryException
	{
		try
		{
			m_DomainName = (String) ucrSession.getProperty("domain");
			// The endpoint is the session's WSURL followed by a fixed service suffix.
			m_WSFprpcUrl = (String) ucrSession.getProperty("WSURL") + "/WS_FPRPC.asmx?wsdl";
			m_RepositoryRootUrl = (String) ucrSession.getProperty("REPOSITORY_ROOT_URL");

            // REPOSITORY_ROOT_URL is optional; without it both browse fields stay null and
            // getBrowseRepositoryUrl returns paths unchanged.
            if (m_RepositoryRootUrl != null)
            {
                if (m_RepositoryRootUrl.endsWith("/"))
                    m_RepositoryRootUrl = m_RepositoryRootUrl.substring(0, m_RepositoryRootUrl.length()-1);

			    int ndxSlash = m_RepositoryRootUrl.lastIndexOf('/');
			    if (ndxSlash >= 0)
			    {
				    m_browseRepositoryDocLibName = m_RepositoryRootUrl.substring(ndxSlash+1);
				    m_browseRepositoryPrefix = m_RepositoryRootUrl.substring(0, ndxSlash+1);
			    }
            }

			m_WorkspaceURL = (String) ucrSession.getProperty("URL");
			// A malformed workspace URL raises MalformedURLException, an IOException, so init
			// fails with a repository exception.
			URL workspaceUrl = new URL(m_WorkspaceURL);
			StringBuilder sbHostUrl = new StringBuilder(workspaceUrl.getProtocol());
			sbHostUrl.append("://");
			sbHostUrl.append(workspaceUrl.getHost());
			if ((workspaceUrl.getPort() > 0) && (workspaceUrl.getPort() != 80))
			{
				sbHostUrl.append(":");
				sbHostUrl.append(workspaceUrl.getPort());
			}
			m_HostUrl = sbHostUrl.toString();

			// Built last, so isInitialized reports true only after every earlier step succeeded.
			wsConnectionService = new WSConnectionServiceImpl(m_WorkspaceURL, m_WSFprpcUrl);
		}
		catch (IOException ioEx)
		{
			throw new UniversalContentRepositoryException("ERROR", ioEx);
		}
	}

	@Override
	public boolean isInitialized()
	{
		if (wsConnectionService != null)
		{
			return true;
		}
		return false;
	}

	@Override
	public UCRContent move(UCRSession session, UCRContent content) throws UniversalContentRepositoryException
	{
		try
		{
			// Either id may be a GUID or a path; a path passes through unchanged.
			String path = convertUuidToPath(session, content.getUuid());
			String parentPath = convertUuidToPath(session, content.getParentUuid());

			StringBuilder sbDestPath = new StringBuilder();
			// With no parent the destination folder comes from getFolderPath, which may create
			// schema folders on the server.
			if (parentPath != null)
			{
				sbDestPath.append(parentPath);
			}
			else
			{
				sbDestPath.append(getFolderPath(session, content));
			}
			sbDestPath.append("/");
			// The new name is the content's title, or else the last segment of the current path,
			// e.g. '/lib/old/report.doc' keeps 'report.doc'.
			if (content.getTitle() != null)
			{
				sbDestPath.append(content.getTitle());
			}
			else if (path != null)
			{
				int lastIndexOfSlash = path.lastIndexOf('/');
				if (lastIndexOfSlash >= 0)
				{
					sbDestPath.append(path.substring(lastIndexOfSlash + 1, path.length()));
				}
			}

			// The remote move is skipped when the destination equals the current path.
			if (path != null && !(path.equals(sbDestPath.toString())))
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
			// A path-style UUID is replaced by the destination path because the old path no longer
			// exists; a GUID is kept as it identifies the item wherever it lives.
			aUCRContent.setUuid((content.getUuid() != null && !GUID_PATTERN.matcher(content.getUuid()).matches()) ? sbDestPath.toString() : content.getUuid());
			aUCRContent.setParentUuid(content.getParentUuid());

			return getDetails(session, aUCRContent);
		}
		catch (Exception ioEx)
		{
			throw new UniversalContentRepositoryException(ioEx.getMessage(), ioEx);
		}
	}

	@Override
	public void setSchema(UCRSchema schema)
	{
		m_schema = schema;
	}

	@Override
	public UCRDocument undoCheckout(UCRSession session, String uuid) throws UniversalContentRepositoryException
	{
		try
		{
			// Any failure, including an unknown UUID, is wrapped in a repository exception by the
			// catch below.
			String path = convertUuidToPath(session, uuid);
			wsConnectionService.uncheckoutFile(path, getWSAuthenticationToken(session));

			// Re-read the document from sharepoint after undoing the checkout
			UCRDocument document = new UCRDocument();
			document.setUuid(uuid);
			document = (UCRDocument) getDetails(session, document);
			document.setCheckedout(false);
			return document;
		}
		catch (Exception ioEx)
		{
			throw new UniversalContentRepositoryException(ioEx.getMessage(), ioEx);
		}
	}

	@Override
	public UCRDocument checkout(UCRSession session, UCRContent content, Calendar userCreationDate) throws UniversalContentRepositoryException
	{
		try
		{
			String uuid = content.getUuid();
			String path = null;
			if (content instanceof UCRDocument)
			{
				path = convertUuidToPath(session, uuid);
			}

			// Checks out first, then writes the caller's properties to the checked-out file, then
			// re-reads so the returned document reflects both.
			wsConnectionService.checkoutFile(path, getWSAuthenticationToken(session));
			SharepointObjectInfo aSharepointObjectInfo = convertUCRContentToSharepointObject(content);
			wsConnectionService.addProperties(path, aSharepointObjectInfo.getProperties(), getWSAuthenticationToken(session));
			// Re-read the checked out file from sharepoint
			aSharepointObjectInfo = wsConnectionService.getDetails(path, getWSAuthenticationToken(session));
			UCRDocument aUCRDocument = new UCRDocument();
			aUCRDocument = (UCRDocument) convertSharepointObjectToUCRContent(aUCRDocument, aSharepointObjectInfo);
			aUCRDocument.setCheckedout(true);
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

	@Override
	public UCRContent update(UCRSession session, UCRContent content) throws UniversalContentRepositoryException
	{
		try
		{
			String uuid = content.getUuid();
			// The resolved path goes into the properties so the conversion below treats it as the
			// item's current path.
			content.setProperty(PATH, convertUuidToPath(session, uuid));
			// scrub title of invalid characters
			content.setTitle(scrubTitle(content.getTitle()));
			setAuthorProperty(session, content);
			SharepointObjectInfo aSharepointObjectInfo = convertUCRContentToSharepointObject(content);
			StringBuilder sbDestPath = new StringBuilder();
			if (aSharepointObjectInfo.getName() == null)
			{
				// content.getTitle() returned null, so the path stays unchanged.
				sbDestPath.append(aSharepointObjectInfo.getPath());
			}
			else
			{
				// Otherwise the destination is the parent path plus the scrubbed title, so a title
				// change renames the item.
				sbDestPath.append(aSharepointObjectInfo.getParentPath());
				sbDestPath.append("/");
				sbDestPath.append(aSharepointObjectInfo.getName());
			}
			// Moves only when name or parent changed; the later calls all use the destination path
			// so they reach the item after a move.
			if (!(sbDestPath.toString().equals(aSharepointObjectInfo.getPath())))
			{
				wsConnectionService.moveDocument(aSharepointObjectInfo.getPath(), sbDestPath.toString(), getWSAuthenticationToken(session));
			}

			// Properties are written under a checkout; documents are then checked back in with an
			// empty comment, while folders are not checked in.
			wsConnectionService.checkoutFile(sbDestPath.toString(), getWSAuthenticationToken(session));
			wsConnectionService.addProperties(sbDestPath.toString(), aSharepointObjectInfo.getProperties(), getWSAuthenticationToken(session));
			UCRContent aUCRContent;
			if (content instanceof UCRDocument)
			{
				wsConnectionService.checkinFile(sbDestPath.toString(), getWSAuthenticationToken(session), "");
				aUCRContent = new UCRDocument();
			}
			else
			{
				aUCRContent = new UCRFolder();
			}
			// As in move, a path-style UUID becomes the new path and a GUID is kept.
			aUCRContent.setUuid((uuid != null && !GUID_PATTERN.matcher(uuid).matches()) ? sbDestPath.toString() : uuid);
			return getDetails(session, aUCRContent);
		}
		catch (IOException ex)
		{
			throw new UniversalContentRepositoryException(ex.getMessage(), ex);
		}
	}

	/**
	 * Turns server properties into plain strings under their map keys, dropping null entries,
	 * nameless ones and any whose name starts with 'vti_'; a null value becomes the empty string.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, String> convertSharepointObjectPropertiesToUCRProperties(Map<String, SharepointObjectProperty> properties)
	{
		Iterator<String> keys = properties.keySet().iterator();
		Map<String, String> props = new HashMap<String, String>();
		while (keys.hasNext())
		{
			Object key = keys.next();
			SharepointObjectProperty sharepointObjectProperty = (SharepointObjectProperty) properties.get(key);
			if (sharepointObjectProperty != null)
			{
				Object propertyValue = sharepointObjectProperty.getPropertyValue();
				Object propertyName = sharepointObjectProperty.getPropertyName();
				if (propertyName != null)
				{
					if (!propertyName.toString().startsWith("vti_"))
					{
						if (propertyValue != null)
						{
							props.put(key.toString(), propertyValue.toString());
						}
						else
						{
							props.put(key.toString(), "");
						}
					}
				}
			}
		}

		return props;
	}

	/**
	 * Wraps each string property for the server after scrubbing its value; a null or empty input
	 * gives an empty map, and every property gets the same type code.
	 */
	@SuppressWarnings("unchecked")
	private HashMap<String, SharepointObjectProperty> convertUCRPropertiesToSharepointProperties(Map<String, String> ucrProperties)
	{
		HashMap<String, SharepointObjectProperty> properties = new HashMap<String, SharepointObjectProperty>();
		if (ucrProperties != null && ucrProperties.size() > 0)
		{
			Iterator<String> ucrPropsIterator = ucrProperties.keySet().iterator();
			while (ucrPropsIterator.hasNext())
			{
				String propKey = ucrPropsIterator.next();
				String propValue = ucrProperties.get(propKey);
				propValue = scrubPropertyValue(propValue);
				SharepointObjectProperty aSharepointObjectProperty = new SharepointObjectProperty(propKey, "SW", propValue);
				properties.put(propKey, aSharepointObjectProperty);
			}
		}
		return properties;
	}

	/**
	 * Replaces each '=' with a space, e.g. 'a=b' becomes 'a b'; null stays null.
	 */
	private String scrubPropertyValue(String propValue)
	{
		return (propValue == null) ? null : propValue.replace('=', ' ');
	}

	/**
	 * Fills the given content from a server object and returns the same instance. Properties are
	 * copied first, so the specific setters below and the final UUID, PATH and title override any
	 * same-named copies.
	 */
	@SuppressWarnings("unchecked")
	private UCRContent convertSharepointObjectToUCRContent(UCRContent content, SharepointObjectInfo sharepointFile) throws VersionNotFoundException
	{
		Map<String, SharepointObjectProperty> properties = sharepointFile.getProperties();

		Map<String, String> props = convertSharepointObjectPropertiesToUCRProperties(properties);
		content.setProperties(props);
		String fileName = sharepointFile.getName();

		// Document fields are set only when the server object is a file and the target is a
		// document; other pairs get just properties, parent, UUID, URL and title.
		if (sharepointFile instanceof SharepointFileInfo && content instanceof UCRDocument)
		{
			((UCRDocument) content).setVersion(((SharepointFileInfo) sharepointFile).getVersion());
			((UCRDocument) content).setFileSize(((SharepointFileInfo) sharepointFile).getFileSize());
			((UCRDocument) content).setMimeType(CRMimeTypes.getInstance().getDefaultMimeType(fileName));

			// Timestamps are read as Calendar values and the other typed properties below are cast
			// to String or Long, so the server values must have those types.
			SharepointObjectProperty propTimeCreated = (SharepointObjectProperty) properties.get("vti_timecreated");
			if (propTimeCreated != null)
			{
				Calendar timeCreated = (Calendar) propTimeCreated.getPropertyValue();
				((UCRDocument) content).setCreationDate(timeCreated.getTime());
			}

			SharepointObjectProperty propTimeModified = (SharepointObjectProperty) properties.get("vti_timelastmodified");
			if (propTimeModified != null)
			{
				Calendar timeModified = (Calendar) propTimeModified.getPropertyValue();
				((UCRDocument) content).setLastModifiedDate(timeModified.getTime());
			}

			SharepointObjectProperty checkInComment = (SharepointObjectProperty) properties.get("vti_sourcecontrolcheckincomment");
			if (checkInComment != null)
			{
				((UCRDocument) content).setComment((String) checkInComment.getPropertyValue());
			}

			SharepointObjectProperty propModifiedBy = (SharepointObjectProperty) properties.get("vti_modifiedby");
			if (propModifiedBy != null)
			{
				((UCRDocument) content).setLastModifiedBy((String) propModifiedBy.getPropertyValue());
			}

			// Any present checked-out-by property marks the document as checked out; when absent,
			// the flag is left untouched.
			SharepointObjectProperty checkedOutBy = (SharepointObjectProperty) properties.get("vti_sourcecontrolcheckedoutby");
			if (checkedOutBy != null)
			{
				((UCRDocument) content).setCheckedoutBy((String) checkedOutBy.getPropertyValue());
				((UCRDocument) content).setCheckedout(true);
			}

			SharepointObjectProperty author = (SharepointObjectProperty) properties.get("_Author");
			if (author != null)
			{
				((UCRDocument) content).setAuthor((String) author.getPropertyValue());
			}

			// When present, this overrides the size taken from the file info above.
			SharepointObjectProperty fileSize = (SharepointObjectProperty) properties.get("vti_filesize");
			if (fileSize != null)
			{
				((UCRDocument) content).setFileSize((Long) fileSize.getPropertyValue());
			}

			SharepointObjectProperty itemId = (SharepointObjectProperty) properties.get("ItemId");
			if (itemId != null)
			{
				content.setProperty("ItemId", (String)itemId.getPropertyValue());
			}

			SharepointObjectProperty listId = (SharepointObjectProperty) properties.get("ListId");
			if (listId != null)
			{
				content.setProperty("ListId", (String)listId.getPropertyValue());
			}

			// A content type of 'Link to a Document' marks the document as a reference link.
			SharepointObjectProperty contentType = (SharepointObjectProperty) properties.get("ContentType");
			if (contentType != null)
			{
				((UCRDocument) content).setReference("Link to a Document".equals((String) contentType.getPropertyValue()));
			}

		}

		// Parent and path are expanded to full URLs when they start with the repository library
		// name.
		String parentUUID = sharepointFile.getParentPath();
		parentUUID = getBrowseRepositoryUrl(parentUUID);
		content.setParentUuid(parentUUID);

		// The content is at root level when its parent equals its schema folder path, e.g. parent
		// '/a/b' with schema folders [a, b].
		StringBuilder rootPath = convertListToPath(m_schema.getFolderPath(content));
		if (rootPath != null && rootPath.toString().equals(content.getParentUuid()))
		{
			content.setAtRootLevel(true);
		}

		String path = sharepointFile.getPath();
		path = getBrowseRepositoryUrl(path);
		// The UUID comes from the UniqueId property, or failing that from vti_etag.
		content.setUuid(uuidFromSharepointObject(sharepointFile));
		content.setProperty(PATH, path);
		// URL order: an absolute ows_ServerUrl as given, a relative one prefixed with the host
		// URL; without it, an absolute path as given or a relative path prefixed with the
		// workspace URL. new URL only tests whether a string is absolute.
		SharepointObjectProperty url = (SharepointObjectProperty) properties.get("ows_ServerUrl");
		if (url != null)
		{
			String strUrl = (String) url.getPropertyValue();

			try
			{
				new URL(strUrl);
				content.setUrl(strUrl);
			}
			catch (MalformedURLException ex)
			{
				content.setUrl(m_HostUrl + strUrl);
			}
		}
		else
		{
			try
			{
				new URL(path);
				content.setUrl(path);
			}
			catch (MalformedURLException ex)
			{
				content.setUrl(m_WorkspaceURL + path);
			}
		}
		// The title is always the server's file name, replacing whatever the caller had set.
		content.setTitle(fileName);
		return content;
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
	 * Builds a file info for documents and a folder info for anything else, both in MODIFIED
	 * state, named by the title and located at the PATH property or the relative path; null
	 * content gives null.
	 */
	@SuppressWarnings("unchecked")
	private SharepointObjectInfo convertUCRContentToSharepointObject(UCRContent aUCRContent)
	{
		SharepointObjectInfo aSharepointObjectInfo = null;
		if (aUCRContent != null)
		{
			String path = aUCRContent.getProperty(PATH);
			if (path == null)
			{
				// no path set, build it from the uuid or parent and title
				path = getRelativePath(aUCRContent);
			}
			Map<String, String> ucrProperties = aUCRContent.getProperties();
			String author = aUCRContent.getAuthor();
			if (author != null && author.length() > 0)
			{
				// The author travels as the '_Author' property, which
				// convertSharepointObjectToUCRContent reads back into the author field.
				ucrProperties.put("_Author", author);
			}
			Map<String, SharepointObjectProperty> props = convertUCRPropertiesToSharepointProperties(ucrProperties);

			if (aUCRContent instanceof UCRDocument)
			{
				aSharepointObjectInfo = new SharepointFileInfo(aUCRContent.getTitle(), path, props, SharepointObjectInfo.SharepointObjectState.MODIFIED);
			}
			else
			{
				aSharepointObjectInfo = new SharepointFolderInfo(aUCRContent.getTitle(), path, props, SharepointObjectInfo.SharepointObjectState.MODIFIED);
			}
		}
		return aSharepointObjectInfo;
	}

	/**
	 * Gets the relative path for the content. Ex. parentFolder/childFolder/filename
	 * 
	 * @param content content to get the relative path for.
	 * @return the uuid if it is set, otherwise the string of the relative path, or null if the title is null.
	 */
	private String getRelativePath(UCRContent content)
	{
		// A UUID, GUID or path, wins over parent and title.
		if (content.getUuid() != null)
			return content.getUuid();

		StringBuilder relativePath = new StringBuilder();
		if (content.getParentUuid() != null)
		{
			relativePath.append(content.getParentUuid());
		}
		// The slash is added even without a parent, giving '/title'.
		relativePath.append("/");
		String title = content.getTitle();
		if (title != null)
		{
			relativePath.append(title);
			String path = relativePath.toString();
			return path;
		}
		return null;
	}

	/**
	 * Reads the token that login stored under WSFPRPC_TOKEN; any call before login fails here.
	 */
	private String getWSAuthenticationToken(UCRSession ucrSession) throws UniversalContentRepositoryException
	{
		Object token = ucrSession.getProperty("WSFPRPC_TOKEN");
		if (token == null)
			throw new UniversalContentRepositoryException("WSFPRPC authentication token was null");
		return token.toString();
	}

	@Override
	public UCRContent[] search(UCRSession session, UCRFolder folder, UCRSearchCriteria criterion) throws UniversalContentRepositoryException
	{
		UCRContent[] arrUCRContent = new UCRDocument[0];
		try
		{
			String folderPath = null;
			if (folder != null)
			{
				// Folder location order: its PATH property, then its UUID resolved to a path, then
				// the schema path built without creating folders.
				folderPath = folder.getProperty(PATH);
				if (folderPath == null)
				{
					String uuid = folder.getUuid();
					if (uuid != null)
					{
						folderPath = convertUuidToPath(session, uuid);
					}
					if (folderPath == null)
					{
						folderPath = getSchemaPath(folder);
					}
				}
			}

			List<SharepointObjectInfo> lstSharepointObjectInfo = new ArrayList<SharepointObjectInfo>();
			SharepointQueryBuilder builder = new SharepointQueryBuilder(criterion);
			// Within the root, the query runs against the workspace URL and an empty folder
			// defaults to the schema root; otherwise it runs against the repository root URL, with
			// a null folder path turned into an empty string.
			if (criterion.isSearchWithinPrimaveraRoot())
			{
				// if the folder path is still null get it from the schema
				if (folderPath == null || "".equals(folderPath))
				{
					folderPath = m_schema.getRoot();
				}

				lstSharepointObjectInfo = wsConnectionService.searchMetaData(builder.buildQueryText(folderPath), getWSAuthenticationToken(session), m_WorkspaceURL);
			}
			else
			{
				folderPath = (folderPath == null) ? "" : folderPath;
				lstSharepointObjectInfo = wsConnectionService.searchMetaData(builder.buildQueryText(folderPath), getWSAuthenticationToken(session), m_RepositoryRootUrl);
			}

			// A full-text search is added when a title is given and the within-root and
			// title-and-content flags agree, both true or both false.
			if (performContentSearch(criterion))
			{
				List<SharepointObjectInfo> lstContentSharepointObjectInfo = wsConnectionService.searchContent(criterion, folderPath, getWSAuthenticationToken(session));
				if (lstContentSharepointObjectInfo != null && lstContentSharepointObjectInfo.size() > 0)
				{
					// In current-version mode only hits not already present by equals are added;
					// otherwise all hits are appended.
					if (criterion.isCurrentVersionOnly())
					{
						for (SharepointObjectInfo element : lstContentSharepointObjectInfo)
						{
							if (lstSharepointObjectInfo.contains(element) == false)
								lstSharepointObjectInfo.add(element);
						}
					}
					else
					{
						lstSharepointObjectInfo.addAll(lstContentSharepointObjectInfo);
					}
				}
			}

			UCRContent[] resultContents = arrUCRContent;
			if (lstSharepointObjectInfo != null && lstSharepointObjectInfo.size() > 0)
			{

				// Every result becomes a UCRDocument, whatever its server type.
				resultContents = new UCRDocument[lstSharepointObjectInfo.size()];

				// Convert lstSharepointObjectInfo to UCRDocuments
				for (int i = 0; i < lstSharepointObjectInfo.size(); i++)
				{
					SharepointObjectInfo sharepointObject = lstSharepointObjectInfo.get(i);
					UCRContent content = new UCRDocument();
					resultContents[i] = convertSharepointObjectToUCRContent(content, sharepointObject);
				}
			}
			arrUCRContent = resultContents;
			// Results still lacking a UUID get one from a getDetails call.
			ensureUuidsAreSet(arrUCRContent, session);
		}
		catch (Exception ioEx)
		{
			// Every failure, repository exceptions from nested calls included, is wrapped once
			// more.
			throw new UniversalContentRepositoryException(ioEx.getMessage(), ioEx);
		}
		return arrUCRContent;
	}

	/**
	 * getDetails with a null UUID locates the item through parent and title, so each missing UUID
	 * costs one extra server call.
	 */
	private void ensureUuidsAreSet(UCRContent[] results, UCRSession session) throws UniversalContentRepositoryException
    {
	    if (results != null && results.length > 0)
	    {
	    	for (UCRContent content : results)
	    	{
	    		if (content.getUuid() == null)
	    		{
	    			UCRContent detail = getDetails(session, content);
	    			content.setUuid(detail.getUuid());
	    		}
	    	}
	    }
	    
    }

	private boolean performContentSearch(UCRSearchCriteria criterion)
	{
		return isValidTitle(criterion)
		    && logicalEquality(criterion.isSearchWithinPrimaveraRoot(), criterion.isTitleAndContent());
	}

	private boolean isValidTitle(UCRSearchCriteria criterion)
	{
		String title = criterion.getTitle();
		return (title != null) && (title.length() > 0);
	}

	/**
	 * True when both flags are equal, the negation of exclusive or.
	 */
	private boolean logicalEquality(boolean first, boolean second)
    {
	    return (first && second) || (!second && !first); 
    }

	@Override
	public void setLogger(Log log)
	{
		UCRLogger.setLog(log);
	}

	/**
	 * Returns the UUID of the content's schema folder, creating missing folders on the way and
	 * caching the answer per path so repeated calls skip the server.
	 */
	@Override
	public String getRoot(UCRSession session, UCRContent content) throws UniversalContentRepositoryException
	{
		String uuid = null;
		try
		{
			String path = getFolderPath(session, content);

			// A miss, or a cached null from an object with no UUID properties, leads to a server
			// lookup.
			uuid = m_rootCache.get(path);

			if (uuid == null)
			{
				SharepointObjectInfo soi = wsConnectionService.getDetails(path, getWSAuthenticationToken(session));
				uuid = uuidFromSharepointObject(soi);
				m_rootCache.put(path, uuid);
			}
		}
		catch (Exception ex)
		{
			throw new UniversalContentRepositoryException(ex.getMessage(), ex);
		}
		return uuid;
	}

	/**
	 * UniqueId wins and vti_etag is the fallback; null when neither is present or the object has
	 * no properties.
	 */
	@SuppressWarnings("unchecked")
	private String uuidFromSharepointObject(SharepointObjectInfo soi)
    {
		String uuid = null;
		if (soi.getProperties() != null)
		{
			SharepointObjectProperty uniqueIdProp = (SharepointObjectProperty) soi.getProperties().get("UniqueId");
			if (uniqueIdProp != null)
			{
				String uniqueId = uniqueIdProp.getPropertyValue().toString();
				return extractUUID(uniqueId);
			}
			SharepointObjectProperty etagProp  = (SharepointObjectProperty) soi.getProperties().get("vti_etag");
			if (etagProp != null)
			{
				String etag = etagProp.getPropertyValue().toString();
				uuid = extractUUID(etag);
			}
		}
	    return uuid;
    }

	/**
	 * Returns the text between the first '{' and the first '}', e.g. 'x{1234}y' gives '1234'; the
	 * value must contain both braces in that order, or substring throws.
	 */
	private String extractUUID(String wrappedUUID)
    {
	    return wrappedUUID.substring(wrappedUUID.indexOf("{")+1, wrappedUUID.indexOf("}"));
    }

	/**
	 * This gets the folder path from the schema when the content has no parentUuid, creating the folder hierarchy if needed. Otherwise the relative path is returned.
	 * 
	 * @param content content to get the path for.
	 * @return Path of the folder.
	 */
	private String getFolderPath(UCRSession session, UCRContent content) throws UniversalContentRepositoryException
	{
		// With a parent, the relative path is returned with no server call; without one, the
		// schema path is built and created on the server before the title is appended.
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
				sbPath.append(title);
			}
			return sbPath.toString();
		}
		return getRelativePath(content);
	}

	/**
	 * Same result as the schema branch of getFolderPath, but creates nothing on the server, for
	 * read-only searches.
	 */
	private String getSchemaPath(UCRContent content)
	{
		List<String> folders = m_schema.getFolderPath(content);
		StringBuilder folderPath = convertListToPath(folders);
		StringBuilder sbPath = new StringBuilder(folderPath.toString());
		String title = content.getTitle();
		if (title != null)
		{
			sbPath.append("/");
			sbPath.append(title);
		}
		return sbPath.toString();
	}

	/**
	 * Joins folder names with a leading slash each, e.g. [a, b] gives '/a/b' and an empty list
	 * gives ''; a trailing slash, left when the last name is empty, is removed.
	 */
	private StringBuilder convertListToPath(List<String> folders)
    {
	    StringBuilder folderPath = new StringBuilder();
	    for (String folder : folders)
	    {
	    	folderPath.append("/");
	    	folderPath.append(folder);
	    }

	    if (folderPath.toString().endsWith("/"))
	    {
	    	folderPath.deleteCharAt(folderPath.length() - 1);
	    }
	    return folderPath;
    }

	/**
	 * This method will add the entire folder hierarchy specified in the path. It will first check each folder to see if it exists. If the folder does not exist it will
	 * perform a bottom up search, find what is existing. Once that is found it will add all the children of that existing folder.
	 * 
	 * @param path to add the entire folder hierarchy too,
	 * @throws UniversalContentRepositoryException
	 */
	private void addFolderHierarchy(UCRSession session, String path) throws UniversalContentRepositoryException
	{
		try
		{
			UCRContent aUCRContent = null;
			SharepointObjectInfo aSharepointObjectInfo = null;
			if (path != null)
			{
				// Cached paths are known to exist and skip the server; the cache stores null
				// values, so containsKey rather than get is the test.
				if (!m_pathCache.containsKey(path))
				{
					try
					{
						// check whether the folder already exists
						wsConnectionService.getDetails(path, getWSAuthenticationToken(session));
					}
					catch (ObjectNotFoundException oEx)
					{
						// Not found: the parent chain is created first through recursion so the
						// new folder always has an existing parent, e.g. '/a/b/c' ensures '/a/b'
						// before adding 'c'.
						aUCRContent = new UCRFolder();
						aUCRContent.setProperty(PATH, path);
						String parentPath = "/";
						int lastIndexOfSlash = path.lastIndexOf("/");
						if (lastIndexOfSlash > 0)
						{
							parentPath = path.substring(0, lastIndexOfSlash);
							String title = path.substring(lastIndexOfSlash + 1, path.length());
							aUCRContent.setTitle(title);
							addFolderHierarchy(session, parentPath);
						}
						else
						{
							// A top-level path such as '/a' has its slash at index 0; the title is
							// the rest and no parent is created.
							aUCRContent.setTitle(path.substring(1));
						}
						setAuthorProperty(session, aUCRContent);
						aSharepointObjectInfo = convertUCRContentToSharepointObject(aUCRContent);
						wsConnectionService.addFolder((SharepointFolderInfo) aSharepointObjectInfo, getWSAuthenticationToken(session));
					}
					// Recorded whether the folder already existed or was just created.
					m_pathCache.put(path, null);
				}
			}
		}
		catch (IOException ex)
		{
			throw new UniversalContentRepositoryException(ex.getMessage(), ex);
		}
	}

	@Override
	public void destroy(UCRSession session) throws UniversalContentRepositoryException
	{
		try
		{
			wsConnectionService.disconnect();
		}
		catch (Exception ex)
		{
			throw new UniversalContentRepositoryException(ex.getMessage(), ex);
		}
	}

	@Override
	public void addReference(UCRSession session, UCRReference reference) throws UniversalContentRepositoryException
	{
		try
		{
			UCRDocument document = new UCRDocument();
			document.setUuid(reference.getContentUuid());
			document.setParentUuid(reference.getParentUuid());
			// Loads the source document so its URL, title and UUID can be copied into the link.
			UCRDocument details = (UCRDocument) getDetails(session, document);
			InputStream templateStream = new BufferedInputStream(getClass().getResourceAsStream("/com/pelsavia/ucr/sharepoint/linktodocumenttemplate.txt"));
			byte[] bytes;
			try
			{
				// Each '{0}' in the template is replaced by the source URL; getBytes uses the
				// platform default charset.
				bytes = IOUtils.toString(templateStream).replace("{0}", details.getUrl()).getBytes();
			}
			finally
			{
				templateStream.close();
			}
			UCRDocument referenceDocument = new UCRDocument();
			referenceDocument.setParentUuid(reference.getParentUuid());
			// Appending the current time in milliseconds keeps link titles distinct per source,
			// e.g. 'Plan-<millis>.aspx'.
			referenceDocument.setTitle(details.getTitle() + "-" + System.currentTimeMillis() + ".aspx");
			referenceDocument.setProperty("SourceDocumentUuid", details.getUuid());
			String property = reference.getProperty("ReplaceReference");
			// With ReplaceReference true an existing link is deleted first; a failed delete is
			// only logged.
			if (property != null && Boolean.parseBoolean(property))
			{
				try
				{
					delete(session, reference);
				}
				catch (UniversalContentRepositoryException e)
				{
					UCRLogger.getLog().info("Failed Deleting Reference: Reference Does Not Exist", e);
				}
			}
			addDocument(session, referenceDocument, bytes, null);
		}
		catch (UCRContentAlreadyExistsException e)
		{
			// An already-exists error passes through unchanged.
			throw e;
		}
		catch (Exception e)
		{
			// A missing source document is only logged and no link is created; other errors are
			// wrapped.
			if (e.getCause() instanceof ObjectNotFoundException)
				UCRLogger.getLog().error("Failed Creating Reference: Source Document Does Not Exist", e);
			else
				throw new UniversalContentRepositoryException(e.getMessage(), e);
		}
	}

	@Override
	public UCRAuditHistory getAuditHistory(UCRSession session, String uuid, int limit) throws UniversalContentRepositoryException
	{
		// Audit history is reported unsupported, so an empty history is returned without a server
		// call.
		return new UCRAuditHistory();
	}

	@Override
	public void login(UCRSession session) throws UniversalContentRepositoryException
	{
		try
		{
			// The token returned by the service is kept in the session, where
			// getWSAuthenticationToken reads it for every later call.
			session.setProperty("WSFPRPC_TOKEN", wsConnectionService.login(session.getUserId(), session.getPassword(), m_DomainName));
		}
		catch (Exception ex)
		{
			throw new UniversalContentRepositoryException(ex.getMessage(), ex);
		}
	}

	@Override
	public void logout(UCRSession session) throws UniversalContentRepositoryException
	{
		try
		{
			// A session without a token fails here and the error is wrapped.
			wsConnectionService.logout(session.getProperty("WSFPRPC_TOKEN").toString());
		}
		catch (Exception ex)
		{
			throw new UniversalContentRepositoryException(ex.getMessage(), ex);
		}
	}

	@Override
	public UCRDocument[] getRecentDocuments(UCRSession session, UCRFolder folder) throws UniversalContentRepositoryException
	{
		// Links are read raw so their SourceDocumentUuid and creation date stay available.
		UCRContent[] contents = getFolderChildren(session, folder, false);
		if (contents.length > 0)
		{
			Map<String, UCRDocument> references = new HashMap<String, UCRDocument>(contents.length);
			for (int i = 0; i < contents.length; i++)
			{
				if (contents[i] instanceof UCRDocument)
				{
					// Keyed by source UUID, so of several links to one source only the last one
					// listed is kept.
					references.put(contents[i].getProperty("SourceDocumentUuid"), (UCRDocument) contents[i]);
				}
			}

			String folderPath = m_schema.getRoot();
			// One metadata query under the schema root fetches all source documents at once.
			RecentDocumentsQueryBuilder builder = new RecentDocumentsQueryBuilder(references.keySet());
			Map<String, UCRDocument> documents = new HashMap<String, UCRDocument>(contents.length);
			try
			{
				List<SharepointObjectInfo> lstSharepointObjectInfo = wsConnectionService.searchMetaData(builder.buildQueryText(folderPath), getWSAuthenticationToken(session), m_WorkspaceURL);
				for (SharepointObjectInfo sharepointObject : lstSharepointObjectInfo)
				{
					UCRDocument document = (UCRDocument) convertSharepointObjectToUCRContent(new UCRDocument(), sharepointObject);
					documents.put(document.getUuid(), document);
				}
			}
			catch (Exception ex)
			{
				throw new UniversalContentRepositoryException(ex.getMessage(), ex);
			}

			for (String uuid : references.keySet())
			{
				UCRDocument reference = references.get(uuid);
				UCRDocument document = documents.get(uuid);
				// A link whose source did not come back from the query is deleted from the server.
				if (document == null)
					delete(session, reference);
				else
				{
					document.setReference(true);
					document.setReferenceId(reference.getUuid());
					// Each source takes its link's creation time as last access time, which orders
					// the sorted result newest first.
					document.setProperty("LastAccessedTime", String.valueOf(reference.getCreationDate().getTime()));
				}
			}
			UCRDocument[] retVal = documents.values().toArray(new UCRDocument[documents.size()]);
			Arrays.sort(retVal, new LastAccessTimeDecendingComparator());
			return retVal;
		}
		// An empty folder gives an empty array without querying the server.
		return new UCRDocument[0];
	}

	/**
	 * Each UUID becomes a replacing link in the folder, so re-adding a document removes its
	 * earlier link instead of duplicating it.
	 */
	@Override
	public void addRecentDocuments(UCRSession session, UCRFolder folder, List<String> list) throws UniversalContentRepositoryException
	{
		try
		{
			// Resolves, and when the folder has no parent creates, the folder path before any link
			// is added.
			String folderPath = getFolderPath(session, folder);
			for (String s : list)
			{
				UCRReference reference = new UCRReference();
				reference.setContentUuid(s);
				reference.setParentUuid(folderPath);
				reference.setContentType(UCRContentType.Document);
				reference.setProperty("ReplaceReference", "true");
				addReference(session, reference);
			}
		}
		catch (Exception e)
		{
			throw new UniversalContentRepositoryException(e.getMessage(), e);
		}

	}

	/**
	 * Confirms the root URL exists on the server before returning it; a missing root becomes a
	 * repository exception.
	 */
	@Override
	public String getRepositoryRoot(UCRSession session) throws UniversalContentRepositoryException
	{
		try
		{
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

	@Override
	public boolean isBrowsingSupported()
	{
		return true;
	}

	@Override
	public boolean isReferenceSupported()
	{
		return true;
	}

	@Override
	public boolean isMoveSupported()
	{
		return true;
	}

	@Override
	public boolean isAuditHistorySupported()
	{
		return false;
	}

	@Override
	public boolean isDocumentReviewSupported()
	{
		return true;
	}

	@Override
	public boolean canUpdateCheckouts()
	{
		return false;
	}
	
	/**
	 * Searching by last modifier, by current version only and for references is switched off.
	 */
	@Override
	public UCRSearchRestrictions getSearchRestrictions()
	{
		UCRSearchRestrictions restrictions = new UCRSearchRestrictions();
		restrictions.setCanSearchLastModifiedBy(false);
		restrictions.setCanSearchCurrentVersionOnly(false);
		restrictions.setCanSearchReferences(false);
		return restrictions;
	}

	@Override
	public UCRSecurityManager getSecurityManager()
	{
		// No security manager is provided, and setSecurityManager ignores its argument.
		return null;
	}

	@Override
	public void setSecurityManager(UCRSecurityManager securityManager)
	{
		//Do Nothing
	}
	
    /**
     * The export, import, path-existence and version-list operations all throw
     * UCRFeatureNotSupportedException.
     */
    @Override
    public void exportDocumentView(UCRSession ucrSession, String absolutePath, OutputStream out, boolean skipBinary, boolean noRecurse) throws UniversalContentRepositoryException
    {
    	throw new UCRFeatureNotSupportedException();
    }

    @Override
    public void exportSystemView(UCRSession ucrSession, String absolutePath, OutputStream out, boolean skipBinary, boolean noRecurse) throws UniversalContentRepositoryException
    {
    	throw new UCRFeatureNotSupportedException();
    }

    @Override
    public void importXml(UCRSession ucrSession, String parentAbsPath, InputStream in, int uuidBehavior) throws UniversalContentRepositoryException
    {
    	throw new UCRFeatureNotSupportedException();
    }
    
	@Override
	public boolean doesPathExist(UCRSession ucrSession, UCRContent ucrContent) throws UniversalContentRepositoryException
	{
		throw new UCRFeatureNotSupportedException();
	}

    @Override
    public List<UCRVersion> getVersions(UCRSession ucrSession, String uuid) throws UniversalContentRepositoryException
    {
    	throw new UCRFeatureNotSupportedException();
    }
	
	/**
	 * Any characters that are not allowed in the title are replaced with spaces.
	 * Title cannot end or start with a space or period
	 * @param title
	 * @return title with allowed characters
	 */
	protected String scrubTitle(String title)
	{
		// Example: 'Report: Q1/Q2.' becomes 'Report: Q1.Q2.', then 'Report  Q1.Q2.', then 'Report
		// Q1.Q2' after trimming; 'a..b' becomes 'a b'; null returns null.
		String scrubbed = null;
		if (title != null)
		{
			//Replace '/' with '.'
			String withoutSlashes = title.replace('/','.');

			//Replace disallowed characters with spaces
			String withSpaces = REPLACE_WITH_SPACE_CHARS.matcher(withoutSlashes).replaceAll(" ");

			//lose leading or trailing spaces or period
			scrubbed = TRIM_TITLE_PATTERN.matcher(withSpaces).replaceAll("");
		}
		return scrubbed;
	}

    private boolean isReference(UCRContent content)
    {
        // A link document is recognised only by a ContentType property equal to 'Link to a
        // Document'.
        String contentType = content.getProperty("ContentType");
        return "Link to a Document".equals(contentType);
    }

    /*
     * Leverage query to find uuid
     */
    private String convertUuidToPath(UCRSession session, String uuid) throws UniversalContentRepositoryException
    {
        String convertedPath = uuid;    //if uuid is not a guid, nothing left to do
        if (uuid != null && GUID_PATTERN.matcher(uuid).matches())
        {
            // The search is scoped to the schema folder path of an empty folder, which
            // getFolderPath also creates if missing, and matches the UniqueId property, folders
            // included.
            UCRFolder folder = new UCRFolder();
            folder.setProperty(PATH, getFolderPath(session, new UCRFolder()));
            UCRSearchCriteria criteria = new UCRSearchCriteria();
            criteria.setSearchFolders(true);
            Map<String, String> testMap = new HashMap<String, String>();
            testMap.put("UniqueId", uuid);
            criteria.setProperties(testMap);
            UCRContent[] results = search(session, folder, criteria);
            // The first hit's PATH is taken; no hit falls back to a search outside the root.
            if (results.length > 0)
            {
                convertedPath = results[0].getProperty(PATH);
            }
            else
            {
            	convertedPath = convertExternalUuidToPath(session, uuid);
            }
        }
        return convertedPath;
    }
    
    /*
     * Use in a last ditch effort to find a uuid, usually a reference, which points to an external document.
     */
    private String convertExternalUuidToPath(UCRSession session, String uuid) throws UniversalContentRepositoryException
    {
        String convertedPath = uuid;    //if uuid is not a guid, nothing left to do
        if (uuid != null && GUID_PATTERN.matcher(uuid).matches())
        {
            UCRSearchCriteria criteria = new UCRSearchCriteria();
            criteria.setSearchFolders(true);
            Map<String, String> testMap = new HashMap<String, String>();
            testMap.put("UniqueId", uuid);
            criteria.setProperties(testMap);
	        // Searching outside the root with no folder uses the repository root URL and an empty
	        // folder path.
	        criteria.setSearchWithinPrimaveraRoot(false);
            UCRContent[] results = search(session, null, criteria);
            if (results.length > 0)
            {
            	// This is a path for an external content. We need to prepend the root address.
                convertedPath = m_RepositoryRootUrl + results[0].getProperty(PATH);
            }
        }
        // If nothing is found the GUID itself is returned, and later server calls receive it as a
        // path.
        return convertedPath;
    }
    
	/**
	 * Keeps the newest maxRecentDocuments links in the folder by creation date and deletes the
	 * rest, e.g. 12 links with a limit of 10 delete the two oldest.
	 */
	@Override
	public void cleanRecentDocuments(UCRSession session, UCRFolder folder, int maxRecentDocuments) throws UniversalContentRepositoryException
	{
		UCRContent[] contents = getFolderChildren(session, folder, false);
		// Same length as contents; slots whose content is not a document stay null.
		UCRDocument[] documents = new UCRDocument[contents.length];
		for (int i = 0; i < contents.length; i++)
		{
			if (contents[i] instanceof UCRDocument)
			{
				documents[i] = (UCRDocument) contents[i];
			}
		}
		Arrays.sort(documents, new Comparator<UCRDocument>()
		{
			@Override
			public int compare(UCRDocument o1, UCRDocument o2)
			{
				// Reversed arguments give descending order, newest first.
				return o2.getCreationDate().compareTo(o1.getCreationDate());
			}
		});
		if (documents != null && documents.length > maxRecentDocuments)
		{
			for (int i = maxRecentDocuments; i < documents.length; i++)
			{
				if (documents[i] != null)
				{
					delete(session, documents[i]);
				}
			}
		}
	}
}
