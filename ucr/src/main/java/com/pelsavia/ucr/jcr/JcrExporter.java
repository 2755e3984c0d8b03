/*
 * Wraps JCR session export in the repository's own exception type and builds version lists for
 * documents. getVersions walks the version history of a document's jcr:content child. For each
 * version, buildUCRVersion reads metadata from the frozen node, trying pr: property names first
 * and then unprefixed legacy names, and reads the binary jcr:data through readData. The list is
 * then sorted by version name using VersionControl.
 */
package com.pelsavia.ucr.jcr;

import com.pelsavia.ucr.UCRVersion;
import com.pelsavia.ucr.UniversalContentRepositoryException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.version.Version;
import javax.jcr.version.VersionHistory;
import javax.jcr.version.VersionIterator;

import org.joda.time.DateTime;

/**
 * Handles all interactions with the JCR repository for exporting data.
 */
public class JcrExporter
{
	/**
	 * Used for the comment, editor name and editor id when neither the pr: name nor the legacy
	 * name is present.
	 */
	private static final String EMPTY_STRING = "";

	/**
	 * Unprefixed legacy names, read only when the matching pr: property is absent.
	 */
	private static final String COMMENT_LEGACY = "Comment";
	private static final String LASTMODIFIED_DATE_LEGACY = "LastModifiedDate";
	private static final String MODIFIED_BY_LEGACY = "Editor";
	private static final String MODIFIED_BY_USERID_LEGACY = "EditorUserId";

	/**
	 * Passes skipBinary and noRecurse straight to the session. Any failure is rethrown with its
	 * original message and cause.
	 */
	public void exportDocumentView(Session session, String absolutePath, OutputStream out, boolean skipBinary, boolean noRecurse) throws UniversalContentRepositoryException
	{
		try
		{
			session.exportDocumentView(absolutePath, out, skipBinary, noRecurse);
		}
		catch (Exception ex)
		{
			throw new UniversalContentRepositoryException(ex.getMessage(), ex);
		}
	}

	public void exportSystemView(Session session, String absolutePath, OutputStream out, boolean skipBinary, boolean noRecurse) throws UniversalContentRepositoryException
	{
		try
		{
			session.exportSystemView(absolutePath, out, skipBinary, noRecurse);
		}
		catch (Exception ex)
		{
			throw new UniversalContentRepositoryException(ex.getMessage(), ex);
		}
	}

	public List<UCRVersion> getVersions(Session session, String uuid) throws UniversalContentRepositoryException
	{
		List<UCRVersion> jrVersions = new ArrayList<UCRVersion>();
		try
		{
			Node node = session.getNodeByUUID(uuid);
			// Wraps the lookup failure with this document id.
			if (node == null)
			{
				throw new UniversalContentRepositoryException("Document not found for id " + uuid);
			}

			// A document without a jcr:content child gives an empty list, not an error.
			if (node.hasNode("jcr:content"))
			{
				Node contentNode = node.getNode("jcr:content");
				VersionHistory history = contentNode.getVersionHistory();
				VersionIterator iterator = history.getAllVersions();

				// getAllVersions lists the root version first. It holds no saved content, so
				// reading its jcr:data would fail.
				iterator.skip(1); // skip the root version

				while (iterator.hasNext())
				{
					Version v = iterator.nextVersion();
					UCRVersion ucrVersion = buildUCRVersion(v);
					jrVersions.add(ucrVersion);
				}
			}

		}
		catch (RepositoryException re)
		{
			throw new UniversalContentRepositoryException("Failed retrieving version history for " + uuid, re);
		}

		// Ordered by version name, compared as numbers.
		Collections.sort(jrVersions, (version1, version2) -> VersionControl.compareVersionNames(version1.getVersion(), version2.getVersion()));

		return jrVersions;
	}

	/**
	 * Each field has a fallback order. For example, a frozen node with only LastModifiedDate and
	 * Editor gives an empty comment and user id, that date, and that editor name. If neither date
	 * property exists, the version's creation time is used.
	 */
	private UCRVersion buildUCRVersion(Version v) throws RepositoryException, UniversalContentRepositoryException
	{
		Node frozenNode = v.getNode("jcr:frozenNode");

		String versionedName = v.getName();

		// Comment
		String comment = EMPTY_STRING;
		if (frozenNode.hasProperty("pr:Comment"))
		{
			comment = frozenNode.getProperty("pr:Comment").getString();
		}
		else if (frozenNode.hasProperty(COMMENT_LEGACY))
		{
			// legacy property
			comment = frozenNode.getProperty(COMMENT_LEGACY).getString();
		}

		// Date
		Date lastModifiedDate = getPropertyDate(frozenNode, "jcr:lastModified");
		if (lastModifiedDate == null)
		{
			//legacy
			lastModifiedDate = getPropertyDate(frozenNode, LASTMODIFIED_DATE_LEGACY);
			if (lastModifiedDate == null)
			{
				lastModifiedDate = v.getCreated().getTime();
			}
		}

		// Modified By
		String lastModifiedUserName = EMPTY_STRING;
		if (frozenNode.hasProperty("pr:Editor"))
		{
			lastModifiedUserName = frozenNode.getProperty("pr:Editor").getString();
		}
		else if (frozenNode.hasProperty(MODIFIED_BY_LEGACY))
		{
			lastModifiedUserName = frozenNode.getProperty(MODIFIED_BY_LEGACY).getString();
		}

		// User Id
		String lastModifiedUserId = EMPTY_STRING;
		if (frozenNode.hasProperty("pr:EditorUserId"))
		{
			lastModifiedUserId = frozenNode.getProperty("pr:EditorUserId").getString();
		}
		else if (frozenNode.hasProperty(MODIFIED_BY_USERID_LEGACY))
		{
			lastModifiedUserId = frozenNode.getProperty(MODIFIED_BY_USERID_LEGACY).getString();
		}

		byte[] data = readData(frozenNode);

		return new UCRVersion(versionedName, comment, data, new DateTime(lastModifiedDate), lastModifiedUserName, lastModifiedUserId);
	}

	/**
	 * Copies the whole jcr:data stream into memory in 10240-byte chunks. The loop ends when read
	 * returns -1 at end of stream.
	 */
	private byte[] readData(Node frozenNode) throws UniversalContentRepositoryException, RepositoryException
	{
		InputStream is = null;

		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);
			is = new BufferedInputStream(frozenNode.getProperty("jcr:data").getStream());

			byte[] buffer = new byte[10240];
			int size = is.read(buffer);
			while (size > 0)
			{
				baos.write(buffer, 0, size);
				size = is.read(buffer);
			}

			return baos.toByteArray();
		}
		catch (Exception e)
		{
			// Any read failure, including a missing jcr:data property, is reported with the frozen
			// node's UUID.
			throw new UniversalContentRepositoryException("Failed fetching data from item " + frozenNode.getUUID() + " in repository" + e.getMessage(), e);
		}
		finally
		{
			// Closed in finally so the repository stream is released on both success and failure.
			IOCloserUtils.close(is);
		}
	}

	/**
	 * Get a date property of a node as a Date.
	 * @param node Node
	 * @param propertyName Name of desired property
	 * @return Date, or null if the property is not present
	 */
	public Date getPropertyDate(Node node, String propertyName) throws RepositoryException
	{
		Date result = null;
		// Checking hasProperty first makes a missing property return null instead of throwing. A
		// value that cannot be read as a date still throws from getDate.
		if (node.hasProperty(propertyName))
		{
			Property prop = node.getProperty(propertyName);
			if (prop != null)
			{
				Calendar cal = prop.getDate();
				if (cal != null)
				{
					result = cal.getTime();
				}
			}
		}
		return result;
	}

}
