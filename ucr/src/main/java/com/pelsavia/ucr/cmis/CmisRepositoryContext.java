/*
 * Maps UCR content operations onto a CMIS repository for one session: adding and listing folders
 * and documents, versioning, search, move, delete, deep copy, audit history and recent-document
 * references. Public methods resolve UCR content to a CMIS folder path or object id and delegate
 * to the content manager. They then read the resulting object back by id and convert it with the
 * convertor, filling the parent uuid from the object's first path. The constructor builds the
 * config, manager and convertor in that order, and multiUserLogin rebuilds the manager and
 * convertor on the same config. A parent uuid of "FLD_ROOT" stands for the folder path held in the
 * "DocumentHome" config property.
 */
package com.pelsavia.ucr.cmis;

import com.pelsavia.ucr.LastCmisAccessTimeDecendingComparator;
import com.pelsavia.ucr.UCRAuditEntry;
import com.pelsavia.ucr.UCRAuditHistory;
import com.pelsavia.ucr.UCRContent;
import com.pelsavia.ucr.UCRContentAlreadyExistsException;
import com.pelsavia.ucr.UCRContentLockedException;
import com.pelsavia.ucr.UCRContentType;
import com.pelsavia.ucr.UCRCopyResult;
import com.pelsavia.ucr.UCRDocument;
import com.pelsavia.ucr.UCRFolder;
import com.pelsavia.ucr.UCRLogger;
import com.pelsavia.ucr.UCRReference;
import com.pelsavia.ucr.UCRSchema;
import com.pelsavia.ucr.UCRSearchCriteria;
import com.pelsavia.ucr.UCRSession;
import com.pelsavia.ucr.UCRStreamProcessor;
import com.pelsavia.ucr.UniversalContentRepositoryException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import javax.activation.MimetypesFileTypeMap;

import org.apache.chemistry.opencmis.client.api.ChangeEvent;
import org.apache.chemistry.opencmis.client.api.ChangeEvents;
import org.apache.chemistry.opencmis.client.api.CmisObject;
import org.apache.chemistry.opencmis.client.api.Document;
import org.apache.chemistry.opencmis.client.api.Folder;
import org.apache.chemistry.opencmis.client.api.ItemIterable;
import org.apache.chemistry.opencmis.client.api.QueryResult;
import org.apache.chemistry.opencmis.commons.PropertyIds;
import org.apache.chemistry.opencmis.commons.data.ContentStream;
import org.apache.chemistry.opencmis.commons.enums.BaseTypeId;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Execution context (behavior) of the Content Repository for a particular USER. It holds the
 * repository configuration, the content manager and the content convertor used for the session.
 */
public class CmisRepositoryContext {
	/**
	 * Prints a timestamp in UTC with millisecond precision and a literal trailing Z; formatDate
	 * wraps this text in a CMIS TIMESTAMP literal.
	 */
	private static final DateTimeFormatter CMIS_DATE_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZoneUTC();
	/**
	 * Config, manager and convertor are shared by every method; initContext sets them and
	 * multiUserLogin replaces the last two.
	 */
	private CmisRepositoryConfig m_config = null;
	private CmisRepositoryContentManager m_contentManager = null;
	private CmisRepositoryContentConvertor m_contentConvertor = null;
	/**
	 * Version label that getChildren compares against to leave private working copies out of
	 * folder listings.
	 */
	private static final String PWC = "pwc";

	/**
	 * The cmis context/behavior.
	 * 
	 * @param session
	 * @throws UniversalContentRepositoryException
	 */
	public CmisRepositoryContext(UCRSession session)
			throws UniversalContentRepositoryException {
		try {
			// Config lookup failures are rethrown with the session in the message and the original
			// as the cause.
			initContext(session);
		} catch (CmisRepositoryException e) {
			throw new UniversalContentRepositoryException(
					"Failed initalizing cmis context for " + session, e);
		}
	}

	/**
	 * The config is loaded first because the content manager is built from it.
	 */
	private void initContext(UCRSession ucrSession)
			throws CmisRepositoryException {
		m_config = CmisRepositoryConfigurationManager.newInstance()
				.getCmisRepositoryConfig(ucrSession);
		m_contentManager = new CmisRepositoryContentManager(m_config);
		m_contentConvertor = CmisRepositoryContentConvertor.newInstance();
	}

	public void multiUserLogin(UCRSession session)
			throws UniversalContentRepositoryException {
		try {
			// Applies the new session's security properties to the existing config object in
			// place, then rebuilds the manager so it connects with them. Only the message of a
			// failure is kept; the cause is dropped.
			CmisRepositoryConfigurationManager.newInstance()
					.setSecurityProperties(m_config, session);
			m_contentManager = new CmisRepositoryContentManager(m_config);
			m_contentConvertor = CmisRepositoryContentConvertor.newInstance();
		} catch (CmisRepositoryException e) {
			throw new UniversalContentRepositoryException(e.getMessage());
		}

	}

	/**
	 * buildQuery uses this name to pick exact-match title queries for SharePoint back ends.
	 */
	public String getProductName() {
		return m_contentManager.getProductName();
	}

	public boolean isAvailable() {
		return m_contentManager.isAvailable();
	}

	/**
	 * 
	 * Adds the document to the content repository.
	 * 
	 * @param schema
	 * @param session
	 * @param document
	 * @param data
	 * @return document
	 * @throws UniversalContentRepositoryException
	 */
	public UCRDocument addDocument(UCRSchema schema, UCRSession session,
			UCRDocument document, InputStream data)
			throws UniversalContentRepositoryException {
		String guid = null;

		try {
			// The parent path is resolved first, then the upload returns a new object id. That id
			// is read back so the caller gets the stored state, including the computed parent
			// uuid. The cast assumes the id names a document.
			guid = addDocumentToRepository(document,
					getParentFolder(schema, document), data);
			return (UCRDocument) getUCRContent(session, guid);
		} catch (CmisRepositoryException e) {
			throw new UniversalContentRepositoryException(e.getMessage(), e);
		}
	}

	/**
	 * Picks the folder path that new or moved content goes into. With no parent uuid it falls back
	 * to getFolderPath, which for a folder that already has a uuid returns that folder's own path.
	 * "FLD_ROOT" maps to the DocumentHome property. Any other uuid must name a folder, or the cast
	 * fails.
	 */
	private String getParentFolder(UCRSchema schema, UCRContent content)
			throws CmisRepositoryException {
		String guid = content.getParentUuid();
		if (guid == null) {
			return getFolderPath(schema, content);
		} else if ("FLD_ROOT".equals(guid)) {
			return m_config
					.getProperty("DocumentHome");
		} else {
			return ((Folder) m_contentManager.getObjectById(guid)).getPath();
		}
	}

	/**
	 * Check-in the document to the content repository
	 * 
	 * @param session
	 * @param content
	 * @param comments
	 *            description about the checkin
	 * @param data
	 * @return updated document
	 * @throws UniversalContentRepositoryException
	 */
	public UCRDocument checkin(UCRSession session, UCRContent content,
			String comments, InputStream data)
			throws UniversalContentRepositoryException {

		UCRDocument ucrDoc = null;

		try {
			String guid = content.getUuid();
			// Check-in works on the private working copy of the given document, not on the id the
			// caller holds.
			Document pwcDoc = m_contentManager.getPwcDocVersion(guid);

			// Check-in creates a new version with its own id, so the result is read back by
			// newGuid rather than by the caller's uuid.
			Document cinDoc = (Document) m_contentManager.checkin(pwcDoc, comments, data);
			String newGuid = cinDoc.getId();
			ucrDoc = (UCRDocument) getUCRContent(session, newGuid);
		} catch (CmisRepositoryException e) {
			throw new UniversalContentRepositoryException(e.getMessage(), e);
		}

		return ucrDoc;
	}

	/**
	 * 
	 * Gets the children for the corresponding folder.
	 * 
	 * @param schema
	 * @param session
	 * @param folder
	 * @throws UniversalContentRepositoryException
	 */
	public UCRContent[] getChildren(UCRSchema schema, UCRSession session,
			UCRFolder folder) throws UniversalContentRepositoryException {
		UCRContent ucrContent;
		// Children are collected in a HashSet, so the returned array does not keep the
		// repository's listing order.
		Set<UCRContent> children = new HashSet<UCRContent>();
		try {
			// For a folder with a uuid this is that folder's own path, for "FLD_ROOT" the
			// DocumentHome path, and otherwise the path the schema derives.
			String folderPath = getFolderPath(schema, folder);
			ItemIterable<CmisObject> cmisList = m_contentManager
					.getChildren(folderPath);
			for (CmisObject obj : cmisList) {
				// getUCRContent returns null for base types other than document and folder, so
				// those children are skipped.
				ucrContent = getUCRContent(session, obj);
				if (ucrContent == null) {
					continue;
				}
				/*
				 * Skip private working copies; only the checked-in version of
				 * a document is returned.
				 */
				if ((ucrContent instanceof UCRDocument)
						&& (StringUtils.equals(
								((Document) obj).getVersionLabel(), PWC))) {
					continue;
				}
				/*
				 * If the child has no parent uuid, use the uuid of the folder
				 * being listed.
				 */
				if (ucrContent.getParentUuid() == null) {
					ucrContent.setParentUuid(folder.getUuid());
				}
				children.add(ucrContent);
			}
		} catch (CmisRepositoryException e) {
			throw new UniversalContentRepositoryException(e.getMessage(), e);
		}
		return children.toArray(new UCRContent[children.size()]);
	}

	/**
	 * @param session
	 * @param ucrContent
	 * @return updated content
	 * @throws UniversalContentRepositoryException
	 */
	public UCRContent getDetails(UCRSession session, UCRContent ucrContent)
			throws UniversalContentRepositoryException {
		try {
			// The object is fetched once to learn its base type. Documents are then re-read at
			// their latest version.
			CmisObject obj = m_contentManager.getObjectById(ucrContent
					.getUuid());
			UCRContent content;
			if (obj.getBaseTypeId() == BaseTypeId.CMIS_DOCUMENT) {
				content = getUCRContent(session, m_contentManager
						.getLatestObjectVersion(ucrContent.getUuid()));
				// The latest version can carry a different id, so the requested uuid is put back
				// to keep the caller's identity for the content.
				content.setUuid(ucrContent.getUuid());
				updateParent(ucrContent, content);
				return content;
			} else {
				content = getUCRContent(session, obj);
				updateParent(ucrContent, content);
				return content;
			}
		} catch (CmisRepositoryException e) {
			throw new UniversalContentRepositoryException(e.getMessage(), e);
		}
	}

	/**
	 * Fills the parent uuid only when the fresh copy lacks one. A parent computed from the
	 * repository always wins over the caller's value, and a null orig is tolerated.
	 */
	private static void updateParent(UCRContent orig, UCRContent recent) {
		if (recent.getParentUuid() == null && orig != null
				&& orig.getParentUuid() != null) {
			recent.setParentUuid(orig.getParentUuid());
		}
	}

	private UCRContent getUCRContent(UCRSession session, CmisObject obj)
			throws CmisRepositoryException {
		UCRContent content = null;
		// Only documents and folders are converted; every other base type yields null. Callers
		// that cast the result assume one of these two types.
		switch (obj.getBaseTypeId()) {
		case CMIS_DOCUMENT:
			content = getUCRDocument(session, (Document) obj);
			break;
		case CMIS_FOLDER:
			content = getUCRFolder(session, (Folder) obj);
			break;
		default:
			break;
		}
		return content;
	}

	private UCRContent getUCRContent(UCRSession session, String guid)
			throws CmisRepositoryException {
		CmisObject obj = m_contentManager.getObjectById(guid);
		return getUCRContent(session, obj);
	}

	private UCRContent getUCRFolder(UCRSession session, Folder fol)
			throws CmisRepositoryException {
		UCRFolder folder = (UCRFolder) m_contentConvertor.getUCRFolder(session,
				fol);
		// Replaces any parent the convertor set with one derived from the folder's first path.
		// This is an empty string for the root folder itself.
		folder.setParentUuid(getValidParent(fol.getId()));
		return folder;
	}

	private UCRDocument getUCRDocument(UCRSession session, Document doc)
			throws CmisRepositoryException {
		UCRDocument document = (UCRDocument) m_contentConvertor
				.getUCRDocument(session, doc);
		// An object with no paths, such as an unfiled document, gets a null parent here.
		document.setParentUuid(getValidParent(doc.getId()));
		// The checked-out flag is only ever raised, never cleared, so a false value is whatever
		// the convertor produced.
		if (doc.isVersionSeriesCheckedOut()) {
			document.setCheckedout(true);
		}
		document.setVersion(doc.getVersionLabel());
		document.setComment(doc.getCheckinComment());
		return document;
	}

	/**
	 * Returns the id of the object named by the content's title inside its parent folder if one
	 * exists, otherwise the id of the parent folder. For parent "/home" and title "a.txt" it tries
	 * "/home/a.txt". A parent of "/" gets no extra slash and gives "/a.txt".
	 */
	public String getDocumentRoot(UCRSchema schema, UCRContent content)
			throws UniversalContentRepositoryException {
		String folderId = null;
		CmisObject folder = null;
		StringBuilder docPath = null;
		try {
			String folderPath = getParentFolder(schema, content);
			docPath = new StringBuilder(folderPath);
			String title = content.getTitle();
			if (title != null) {
				docPath.append(folderPath.endsWith("/") ? "" : "/");
				docPath.append(title);
			}

			// Any exception from the lookup is swallowed, so every failure here, not just a
			// missing object, falls back to the parent folder.
			try {
				folder = m_contentManager.getObjectByPath(docPath.toString());
			} catch (Exception e) {
				// ignore if the doc does not exists
			}

			if (folder == null) {
				folderId = m_contentManager.getFolderAtPath(folderPath).getId();
			} else {
				folderId = folder.getId();
			}
		} catch (CmisRepositoryException e) {
			throw new UniversalContentRepositoryException(e.getMessage());
		}
		return folderId;
	}

	/**
	 * An existing folder resolves to its own repository path. New folders and all documents use
	 * the path built from the schema's folder names by the path helper.
	 */
	private String getFolderPath(UCRSchema schema, UCRContent content)
			throws CmisRepositoryException {
		String folderPath = null;
		String guid = content.getUuid();
		if (content instanceof UCRFolder && guid != null) {
            if ("FLD_ROOT".equals(guid)) {
                folderPath = m_config.getProperty("DocumentHome");
            } else {
                folderPath = ((Folder) m_contentManager.getObjectById(guid)).getPath();
            }
        } else {
			List<String> folders = schema.getFolderPath(content);
			folderPath = CmisRepositoryPathHelper.newInstance().getCmisPath(
					schema, folders);
		}
		return folderPath;
	}

	/**
	 * Add folder
	 * 
	 * @param schema
	 * @param session
	 * @param folder
	 * @return folder
	 * @throws UniversalContentRepositoryException
	 */
	public UCRFolder addFolder(UCRSchema schema, UCRSession session,
			UCRFolder folder) throws UniversalContentRepositoryException {
		String guid = null;
		try {
			// The parent path is passed along, but addFolderToRepository ignores it when the
			// folder names an explicit parent uuid.
			guid = addFolderToRepository(folder,
					getParentFolder(schema, folder));
			UCRFolder newFolder = (UCRFolder) getUCRContent(session, guid);
			// Keeps the caller's parent uuid when the stored folder has no path from which to
			// derive one.
			if (newFolder.getParentUuid() == null) {
				newFolder.setParentUuid(folder.getParentUuid());
			}
			return newFolder;
		} catch (CmisRepositoryPathExistsException e) {
			throw new UCRContentAlreadyExistsException(
					"Failed adding folder: " + folder, e);
		} catch (CmisRepositoryException e1) {
			throw new UniversalContentRepositoryException(e1.getMessage(), e1);
		}
	}

	private String addDocumentToRepository(UCRDocument ucrDocument,
			String folder, InputStream data)
			throws UniversalContentRepositoryException {

		String guid = null;
		try {
			// When no MIME type is given, it is guessed from the title's file extension and
			// written back onto the caller's document. MimetypesFileTypeMap answers
			// application/octet-stream for unknown extensions.
			if (ucrDocument.getMimeType() == null
					|| ucrDocument.getMimeType().isEmpty()) {
				ucrDocument.setMimeType((new MimetypesFileTypeMap())
						.getContentType(ucrDocument.getTitle()));
			}
			guid = m_contentManager.addDocument(ucrDocument.getTitle(), folder,
					data, ucrDocument.getMimeType());
		} catch (CmisRepositoryException e) {
			throw new UniversalContentRepositoryException(e.getMessage(), e);
		}
		return guid;
	}

	private String addFolderToRepository(UCRFolder fol, String parentPath)
			throws CmisRepositoryException {
		String folderName = fol.getTitle();
		String parentId = fol.getParentUuid();
		Folder parent = null;
		// An explicit parent uuid other than "FLD_ROOT" wins, and its path replaces the one passed
		// in. Otherwise the parent is the folder at parentPath.
		if (parentId != null
				&& !"FLD_ROOT"
						.equals(parentId)) {
			parent = (Folder) m_contentManager.getObjectById(parentId);
			parentPath = parent.getPath();
		} else {
			parent = m_contentManager.getFolderAtPath(parentPath);
		}
		// Joins with exactly one slash: parent "/home" and name "x" give "/home/x", and parent "/"
		// gives "/x".
		String folderPath = (parentPath.endsWith("/") ? parentPath : parentPath + "/") + folderName;
		// The path is checked before creating, so an existing folder raises
		// CmisRepositoryPathExistsException and nothing is created.
		if (m_contentManager.getFolderByPath(folderPath) != null) {
			throw new CmisRepositoryPathExistsException(
					"Path already exists: " + folderPath);
		}
		Folder folder = m_contentManager.addFolder(folderName, folderPath,
				parent);
		return folder.getId();
	}

	/**
	 * Get the previous versions and history details about the document.
	 * 
	 * @param session
	 * @param uuid
	 * @return version history
	 * @throws UniversalContentRepositoryException
	 */
	public UCRDocument[] getVersionHistory(UCRSession session, String uuid)
			throws UniversalContentRepositoryException {
		try {
			UCRDocument versions[] = null;
			CmisObject obj = m_contentManager.getObjectById(uuid);
			// Anything that is not a document, such as a folder, yields null rather than an empty
			// array.
			if (obj instanceof Document) {
				List<Document> vdocs = ((Document) obj).getAllVersions();
				versions = new UCRDocument[vdocs.size()];
				int index = 0;
				for (Document tempDoc : vdocs) {
					// Versions keep the order in which getAllVersions returns them, and each one
					// gets its own parent lookup.
					versions[index++] = getUCRDocument(session, tempDoc);
				}
			}
			return versions;
		} catch (CmisRepositoryException e) {
			throw new UniversalContentRepositoryException(e.getMessage(), e);
		}
	}

	public UCRAuditHistory getAuditHistory(String uuid, int limit)
			throws UniversalContentRepositoryException {

		UCRAuditHistory ucrHistory = new UCRAuditHistory();
		try {
			CmisObject obj = m_contentManager.getObjectById(uuid);
			String changeLog = obj.getChangeToken();
			// Without a change token, the history is returned empty and an error is logged instead
			// of thrown. The repository's change log is read from its start.
			if (changeLog != null) {
				// The limit caps the events fetched from the whole repository before filtering by
				// object. The history can therefore hold fewer than limit entries, or none at all.
				ChangeEvents events = m_contentManager.getChangeEvents(
						null, limit);
				populateReport(ucrHistory, events, uuid);
			} else {
				UCRLogger.getLog().error(
						"Change history is not supported by the repository");
			}
		} catch (CmisRepositoryException e) {
			// Only the message of the repository failure is kept.
			throw new UniversalContentRepositoryException(e.getMessage());
		}

		return ucrHistory;
	}

	/**
	 * Builds one entry per change event on the given object. The audit type stays null, and the
	 * formatted type is the change type's enum name, such as CREATED or UPDATED.
	 */
	private static void populateReport(UCRAuditHistory ucrHistory,
			ChangeEvents events, String uuid) {

		UCRAuditEntry entry;
		for (ChangeEvent event : events.getChangeEvents()) {
			// Only the events of the given object belong to its history.
			if (!uuid.equals(event.getObjectId())) {
				continue;
			}

			entry = new UCRAuditEntry();
			entry.setUCRAuditType(null);
			// The event's calendar time is carried over through its epoch milliseconds.
			entry.setAuditTime(new DateTime(event.getChangeTime().getTime()));
			entry.setAuditTypeFormatted(event.getChangeType().name());

			ucrHistory.addEntry(entry);
		}

	}

	/**
	 * 
	 * Delete content, or only the reference if the content is a reference.
	 * 
	 * @param schema
	 * @param content
	 * @throws UniversalContentRepositoryException
	 */
	public void delete(UCRSchema schema, UCRContent content)
			throws UniversalContentRepositoryException {
		try {
			// A reference is only detached from the folder at its resolved parent path, leaving
			// the target content in place. Any other content is deleted by uuid.
			if (content instanceof UCRReference) {
				String parentPath = getParentFolder(schema, content);
				CmisObject targetfolder = m_contentManager
						.getFolderAtPath(parentPath);
				m_contentManager.removeReference(content.getUuid(),
						targetfolder);
			} else {
				deleteFromRepository(content.getUuid());
			}
		} catch (CmisRepositoryException e) {
			// The message names the content type and uuid, and the original failure is kept as the
			// cause.
			throw new UniversalContentRepositoryException(
					"Exception while deleting content of type "
							+ content.getUCRContentType() + " and uuid "
							+ content.getUuid(), e);
		}
	}

	private void deleteFromRepository(String guid)
			throws UniversalContentRepositoryException {

		try {
			m_contentManager.delete(guid);
		} catch (CmisRepositoryException e) {
			throw new UniversalContentRepositoryException(e.getMessage(), e);
		}

	}

	/**
	 * Update the title of the content
	 * 
	 * @param session
	 * @param content
	 * @return updated content
	 * @throws UniversalContentRepositoryException
	 */
	public UCRContent update(UCRSession session, UCRContent content)
			throws UniversalContentRepositoryException {

		try {
			String guid = content.getUuid();
			// The title change may produce a new id, and that id is what gets read back. A locked
			// object surfaces as UCRContentLockedException.
			String updatedGuid = m_contentManager
					.update(guid, content.getTitle());
			return getUCRContent(session, updatedGuid);
		} catch (CmisContentLockedException e) {
			throw new UCRContentLockedException(e.getMessage(), e);
		} catch (CmisRepositoryException e) {
			throw new UniversalContentRepositoryException(e.getMessage(), e);
		}
	}

	/**
	 * 
	 * Checks out the specific document for updation.
	 * 
	 * @param session
	 * @param content
	 * @throws UniversalContentRepositoryException
	 */
	public UCRDocument checkout(UCRSession session, UCRContent content)
			throws UniversalContentRepositoryException {

		try {
			String guid = content.getUuid();
			// The result describes the object returned by the checkout call, read back by its own
			// id rather than by the caller's uuid.
			CmisObject cmisObject = m_contentManager.checkout(guid);
			String checkedOutDocId = cmisObject.getId();
			return (UCRDocument) getUCRContent(session, checkedOutDocId);
		} catch (CmisRepositoryException e) {
			throw new UniversalContentRepositoryException(e.getMessage(), e);
		}

	}

	public UCRDocument undoCheckout(UCRSession session, String uuid)
			throws UniversalContentRepositoryException {
		try {
			// The latest version is returned once the working copy is discarded.
			return (UCRDocument) getUCRContent(session, m_contentManager.undoCheckout(uuid));
		} catch (CmisRepositoryException e) {
			throw new UniversalContentRepositoryException(e.getMessage(), e);
		}
	}

	/**
	 * Pass the raw data of the given document version to the processor
	 * 
	 * @param uuid
	 * @param versionLabel
	 * @param processor
	 * @throws CmisRepositoryException
	 * @throws UniversalContentRepositoryException
	 */
	public void getData(String uuid, String versionLabel,
			UCRStreamProcessor processor) throws CmisRepositoryException,
			UniversalContentRepositoryException {

		// Streams the stored bytes of the given version to the processor. Unlike most methods
		// here, repository failures are not wrapped.
		m_contentManager.processReadData(uuid, versionLabel, processor);

	}

	public ContentStream getRawData(UCRDocument doc) {
		// Uses the document's own version label to choose which version's bytes to read.
		return getRawData(doc.getUuid(), doc.getVersionLabel());
	}

	public ContentStream getRawData(String uuid, String versionLabel) {
		return m_contentManager.getRawData(uuid, versionLabel);
	}

	/**
	 * Search the content for the parameters passed.
	 * 
	 * @param schema
	 * @param session
	 * @param folder
	 * @param criterion
	 * @return search result
	 * @throws UniversalContentRepositoryException
	 */
	public UCRContent[] search(UCRSchema schema, UCRSession session,
			UCRFolder folder, UCRSearchCriteria criterion)
			throws UniversalContentRepositoryException {

		try {
			// Ids come back in a set, so duplicates collapse and result order is unspecified. Each
			// id costs one further repository read.
			Set<String> crguids = doContentRepositorySearch(criterion, schema,
					folder);
			List<UCRContent> docs = new ArrayList<UCRContent>();

			for (String guid : crguids) {
				UCRContent content = getUCRContent(session, guid);
				// Only documents are returned; anything else that resolves from an id is dropped.
				if (content instanceof UCRDocument) {
					docs.add(content);
				}
			}
			return docs.toArray(new UCRContent[docs.size()]);
		} catch (CmisRepositoryException e) {
			throw new UniversalContentRepositoryException(e.getMessage(), e);
		}
	}

	private Set<String> doContentRepositorySearch(UCRSearchCriteria criterion,
			UCRSchema schema, UCRFolder folder) throws CmisRepositoryException {

		String filter = buildFolderFilter(schema, folder);
		String query = buildQuery(criterion, filter);
		List<Object> queryResult = new ArrayList<Object>();

		ItemIterable<QueryResult> resultSet = m_contentManager
				.executeQuery(query);
		// Stops after maxItems result rows. With maxItems 2, the first row moves count to 2 and
		// the second row hits the break. A zero or negative maxItems never matches, so every row
		// is read.
		int count = 1;
		for (QueryResult dataObject : resultSet) {
			// A row can add several ids, since every value of its object id property is taken.
			queryResult.addAll(dataObject.getPropertyByQueryName(
					PropertyIds.OBJECT_ID).getValues());
			if (count == criterion.getMaxItems()) {
				break;
			}
			count++;
		}
		Set<String> guids = new HashSet<String>();
		for (Object ob : queryResult) {
			guids.add(ob.toString());
		}
		return guids;
	}

	/**
	 * Builds a CMIS SQL query over documents, adding WHERE before the first condition and AND
	 * before later ones. A folder and a title "abc" give roughly: SELECT cmis:name, cmis:objectId
	 * FROM cmis:document WHERE IN_TREE ('id') AND cmis:name LIKE '%abc%'.
	 */
	private String buildQuery(UCRSearchCriteria criterion, String filter) {

		StringBuilder query = new StringBuilder("SELECT " + PropertyIds.NAME
				+ ", " + PropertyIds.OBJECT_ID + " FROM cmis:document");

		if (filter != null) {
			query.append(getQueryClause(query.toString()));
			query.append(filter);
		}

		String title = criterion.getTitle();
		if (title != null && !title.isEmpty()) {
			// Products whose name contains "sharepoint", in any case, get exact name equality
			// instead of a LIKE substring match.
			boolean supportsLike = !getProductName().toLowerCase().contains(
					"sharepoint");

			boolean titleAndContent = criterion.isTitleAndContent();
			// The title is escaped once and used in both the name test and the full-text CONTAINS
			// test.
			String escapedTitle = escapeQueryValue(title);

			if (titleAndContent) {
				query.append(getQueryClause(query.toString()));
				if (supportsLike) {
					query.append("(").append(PropertyIds.NAME).append(" LIKE '%")
							.append(escapedTitle).append("%' OR CONTAINS ('")
							.append(escapedTitle).append("'))");
				} else {
					query.append("(").append(PropertyIds.NAME).append(" = '")
							.append(escapedTitle).append("' OR CONTAINS ('")
							.append(escapedTitle).append("'))");
				}

			} else {
				query.append(getQueryClause(query.toString()));
				if (supportsLike) {
					query.append(PropertyIds.NAME).append(" LIKE '%")
							.append(escapedTitle).append("%'");
				} else {
					query.append(PropertyIds.NAME).append(" = '").append(escapedTitle)
							.append("'");
				}
			}
		}

		// Both creation-date bounds are exclusive, using > and <.
		DateTime startDate = criterion.getCreationDateStart();
		if (startDate != null) {
			query.append(getQueryClause(query.toString()));
			query.append(PropertyIds.CREATION_DATE).append(" > ")
					.append(formatDate(startDate));
		}

		DateTime finishDate = criterion.getCreationDateFinish();
		if (finishDate != null) {
			query.append(getQueryClause(query.toString()));
			query.append(PropertyIds.CREATION_DATE).append(" < ")
					.append(formatDate(finishDate));
		}

		return query.toString();
	}

	/**
	 * Escape backslashes and single quotes for use inside a CMIS query string
	 * literal.
	 * 
	 * @param value
	 * @return escaped value
	 */
	private static String escapeQueryValue(String value) {
		// Backslashes are doubled first so the backslashes added before quotes are not doubled
		// again: O'Brien becomes O\'Brien.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	private static String getQueryClause(String query) {
		// Looks for the text "WHERE" anywhere in the query built so far to choose between starting
		// the condition list and extending it.
		return (!query.contains("WHERE")) ? " WHERE " : " AND ";
	}

	private String buildFolderFilter(UCRSchema schema, UCRFolder folder) {
		String filter = null;
		if (folder != null) {
			CmisObject obj = null;
			// If the folder cannot be resolved for any reason, no IN_TREE filter is added and the
			// search covers the whole repository.
			try {
				obj = m_contentManager.getObjectByPath(getFolderPath(schema,
						folder));
			} catch (Exception e) {
				// ignore if the folder is not found and continue with the other
				// search criteria
			}
			filter = obj != null ? " IN_TREE ('" + obj.getId() + "') " : null;
		}
		return filter;
	}

	/**
	 * Format datetime to be used for CMIS queries
	 * 
	 * @param date
	 * @return date string
	 */
	private static String formatDate(DateTime date) {
		return new StringBuilder("TIMESTAMP '").append(
				CMIS_DATE_FORMAT.print(date)).append("'").toString();
	}

	public Object addRecentDocuments(UCRSchema schema, UCRFolder folder,
			List<String> uuids) throws UniversalContentRepositoryException {

		UCRReference reference;
		try {
			// Each uuid becomes a document reference in the folder found at this path. A failure
			// part way leaves earlier references in place, is logged with all the uuids and is
			// rethrown. The method always returns null.
			String parentPath = getParentFolder(schema, folder);
			CmisObject obj = m_contentManager.getFolderAtPath(parentPath);
			String guid = obj.getId();
			if (guid != null) {
				for (String uuid : uuids) {
					reference = new UCRReference();
					reference.setContentType(UCRContentType.Document);
					reference.setContentUuid(uuid);
					reference.setParentUuid(guid);
					addReference(reference);
				}
			}
		} catch (Exception ex) {
			UCRLogger.getLog().error(
					"Failed to add documents {} to recent documents list",
					uuids);
			throw new UniversalContentRepositoryException(ex.getMessage(), ex);
		}
		return null;
	}

	public void addReference(UCRReference reference)
			throws UniversalContentRepositoryException {
		try {
			String guid = reference.getContentUuid();
			String targetfolderId = reference.getParentUuid();
			// The content uuid is linked into the folder whose id is stored as the reference's
			// parent uuid.
			m_contentManager.createReference(guid, targetfolderId);

		} catch (CmisRepositoryException e) {
			throw new UniversalContentRepositoryException(e.getMessage(), e);
		}
	}

	public UCRDocument[] getRecentDocuments(UCRSchema schema,
			UCRSession session, UCRFolder folder)
			throws UniversalContentRepositoryException {

		try {
			UCRContent ucrContent;
			List<UCRDocument> recentDocumentList = new ArrayList<UCRDocument>();
			// Only documents among the folder's children are returned. Each is marked as a
			// reference, its reference id is its own uuid, and its parent is always set to the
			// listed folder's uuid.
			String folderPath = getFolderPath(schema, folder);
			ItemIterable<CmisObject> cmisList = m_contentManager
					.getChildren((folderPath));
			for (CmisObject obj : cmisList) {
				if (obj instanceof Document) {

					ucrContent = getUCRDocument(session, (Document) obj);
					((UCRDocument) ucrContent).setReference(true);

					((UCRDocument) ucrContent).setReferenceId(ucrContent
							.getUuid());
					ucrContent.setParentUuid(folder.getUuid());
					recentDocumentList.add((UCRDocument) ucrContent);
				}
			}
			return recentDocumentList.toArray(new UCRDocument[recentDocumentList.size()]);

		} catch (CmisRepositoryException e) {
			throw new UniversalContentRepositoryException(e.getMessage(), e);
		}
	}

	public UCRContent move(UCRSchema schema, UCRSession session,
			UCRContent content) throws UniversalContentRepositoryException {
		try {
			String guid = content.getUuid();
			UCRContent ucrCnt = null;
			// The current parent comes from the object's first path. If the object has no path,
			// nothing moves and null is returned.
			String parentGuid = getValidParent(guid);

			if (parentGuid != null) {
				// The destination is resolved from the content's parent uuid, so callers set the
				// new parent on the content before calling.
				String targetPath = getParentFolder(schema, content);
				m_contentManager.move(guid, parentGuid, targetPath);
				// The moved content is re-read through getDetails, which keeps the caller's uuid
				// and fills a missing parent.
				ucrCnt = getDetails(session, content);
			}
			return ucrCnt;
		} catch (CmisRepositoryException e) {
			throw new UniversalContentRepositoryException(e.getMessage(), e);
		}
	}

	/**
	 * Only the first path is used, with its last segment removed. For example, /a/b resolves to
	 * the id of /a, and /x to the id of the root folder. The root folder itself gives an empty
	 * string, and an object with no paths gives null.
	 */
	private String getValidParent(String guid) throws CmisRepositoryException {
		List<String> paths = m_contentManager.getObjectPaths(guid);
		if (paths.size() == 0) {
			return null;
		}
		String path = paths.get(0);
		if (path.equals("/")) {
			return "";
		}
		path = path.substring(0, path.lastIndexOf("/"));
		return m_contentManager.getObjectByPath(path.isEmpty() ? "/" : path).getId();
	}

	public String getRepositoryRoot() {
		// Returns the repository's id, not a folder id.
		return m_contentManager.getRepositoryID();
	}

	public void destroy() {
		// Releases what the content manager holds; the context is not reinitialised afterwards.
		m_contentManager.clear();
	}

	/**
	 * Keeps the first maxRecentDocuments children after sorting with the comparator and removes
	 * the references for the rest from the folder. With 12 children and a maximum of 10, the
	 * entries at indices 10 and 11 are removed. Every child is loaded into memory to be sorted.
	 */
	public void cleanRecentDocuments(UCRSchema schema, UCRFolder folder,
			int maxRecentDocuments)
			throws UniversalContentRepositoryException {
		try {
			String parentPath = getParentFolder(schema, folder);
			CmisObject targetfolder = m_contentManager
					.getFolderAtPath(parentPath);

			ItemIterable<CmisObject> iter = m_contentManager
					.getChildren((parentPath));
			List<CmisObject> contentList = new ArrayList<CmisObject>();

			for (CmisObject content : iter) {
				contentList.add(content);
			}
			Collections.sort(contentList,
					new LastCmisAccessTimeDecendingComparator());
			if (contentList.size() > maxRecentDocuments) {
				// start index to the configurable maxRecent documents size.
				for (int i = maxRecentDocuments; i < contentList.size(); i++) {
					if (contentList.get(i) != null) {
						m_contentManager.removeReference(contentList.get(i)
								.getId(), targetfolder);
					}
				}
			}
		} catch (CmisRepositoryException e) {
			throw new UniversalContentRepositoryException(e.getMessage(), e);
		}
	}

	@Override
	public String toString() {
		// Reflects over every field, including config, manager and convertor.
		return ToStringBuilder.reflectionToString(this);
	}

	public UCRCopyResult deepCopy(UCRSchema schema, UCRSession session,
			UCRContent source, UCRContent destination)
			throws UniversalContentRepositoryException {
		// Copies a tree breadth-first. Each folder is created first, and its source children are
		// then queued with their parent set to the new copy's uuid, so they land inside it.
		Queue<UCRContent> copyQueue = new LinkedList<UCRContent>();
		UCRCopyResult results = new UCRCopyResult();
		/*
		 * The copy of the source is placed under the destination's parent.
		 */
		UCRContent children[];
		// Changes the caller's source object so the top-level copy is created under the
		// destination's parent.
		source.setParentUuid(destination.getParentUuid());
		copyQueue.add(source);
		while (copyQueue.size() > 0) {
			UCRContent itemToCopy = copyQueue.poll();
			UCRContent copiedItem = null;
			if (itemToCopy.getUCRContentType() == UCRContentType.Folder) {
				UCRFolder cntFolder = (UCRFolder) itemToCopy;
				try {
					// A failed folder is recorded and skipped before its children are queued, so
					// its whole subtree is left out of the copy.
					copiedItem = addFolder(schema, session, cntFolder);
				} catch (UniversalContentRepositoryException e) {
					results.addFailure(itemToCopy.getUuid(), e);
					continue;
				}
				results.addSuccess(itemToCopy.getUuid(), copiedItem);
				// cntFolder still has the source uuid, so this lists the source folder's children,
				// not the new copy's.
				children = getChildren(schema, session, cntFolder);
				for (UCRContent child : children) {
					// Repoints each child at the copy so addFolder or addDocument resolves the new
					// folder as its parent.
					child.setParentUuid(copiedItem.getUuid());
					copyQueue.add(child);
				}
			} else if (itemToCopy.getUCRContentType() == UCRContentType.Document) {
				UCRDocument cntDocument = (UCRDocument) itemToCopy;
				// The source bytes are read before upload, and the stream is closed in the finally
				// block whether or not the add succeeds.
				ContentStream data = getRawData(cntDocument);
				InputStream stream = data.getStream();
				try {
					copiedItem = addDocument(schema, session, cntDocument,
							stream);
				} catch (UniversalContentRepositoryException e) {
					results.addFailure(itemToCopy.getUuid(), e);
					continue;
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException ignored) {
							// nothing more to do with the stream
						}
					}
				}
				// Content that is neither a folder nor a document is dropped without any success
				// or failure record.
				results.addSuccess(itemToCopy.getUuid(), copiedItem);
			}
		}
		return results;
	}
}
