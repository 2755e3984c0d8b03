/*
 * Runs check-out, check-in, undo-checkout and version-history reads for a document node whose
 * versioned child is "jcr:content". Each method that changes state looks the node up by UUID and
 * checks the child's checked-out state. It then writes properties, saves the node, adds an audit
 * entry through the shared AuditHistoryManager and saves the session. Finally it converts the node
 * back into a UCRDocument with the NodeConverter. checkin and undoCheckout refuse a content node
 * that is not checked out, so checkout must come first.
 */
package com.pelsavia.ucr.jcr;

import com.pelsavia.ucr.UCRAuditEntry;
import com.pelsavia.ucr.UCRAuditType;
import com.pelsavia.ucr.UCRContent;
import com.pelsavia.ucr.UCRContentType;
import com.pelsavia.ucr.UCRDocument;
import com.pelsavia.ucr.UCRSession;
import com.pelsavia.ucr.UniversalContentRepositoryException;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.version.Version;
import javax.jcr.version.VersionHistory;
import javax.jcr.version.VersionIterator;

import org.joda.time.DateTime;

public class VersionControl
{
	protected static final String EMPTY_STRING = "";
	/**
	 * One audit manager serves every call on this instance; each method saves the session right
	 * after adding an entry so that the entry is kept.
	 */
	private AuditHistoryManager m_auditManager = new AuditHistoryManager();

	public UCRDocument checkout( NodeConverter nodeConverter, Session session, UCRSession ucrSession, UCRContent content, Calendar dateModified ) throws UniversalContentRepositoryException
	{
		try
		{
			String uuid = content.getUuid();
			Node node = session.getNodeByUUID( uuid );
			if ( node == null )
			{
				throw new UniversalContentRepositoryException( "Document not found for id " + uuid );
			}

			Node contentNode = node.getNode( "jcr:content" );
			// Refusing a second checkout keeps an existing holder's pr:CheckedoutBy from being
			// overwritten.
			if ( contentNode.isCheckedOut() )
			{
				throw new UniversalContentRepositoryException( "Document " + uuid + " is already checked out for db " );
			}

			// Set FilePath and CheckedOutBy.
			String localFilePath = content.getProperty( "LocalFilePath" );
			if ( localFilePath == null )
			{
				localFilePath = EMPTY_STRING;
			}
			node.setProperty( "pr:FilePath", localFilePath );
			String checkedOutBy = ucrSession.getUserId();
			// The session user becomes the holder unless the content is a Document that carries
			// its own CheckedoutBy; the content-type test guards the cast.
			if ( UCRContentType.Document == content.getUCRContentType() && ((UCRDocument) content).getCheckedoutBy() != null )
			{
				checkedOutBy = ((UCRDocument) content).getCheckedoutBy();
			}
			node.setProperty( "pr:CheckedoutBy", checkedOutBy );

			// Set custom properties.
			nodeConverter.copyTOPropertiesToNode( content, node );

			// The parent node's properties are saved together with the checkout by the node.save()
			// that follows.
			contentNode.checkout();
			node.save();
			// At this point the base version is still the version the checkout started from, so
			// the audit entry names that version.
			m_auditManager.addAuditEntry( session, node, new UCRAuditEntry( UCRAuditType.CheckedOut, checkedOutBy, contentNode.getBaseVersion().getName() ) );
			session.save();

			// Converting the saved node gives a result that shows the new FilePath, CheckedoutBy
			// and custom properties.
			UCRDocument to = (UCRDocument) nodeConverter.convertNodeToTO( node );
			return to;
		}
		catch ( RepositoryException re )
		{
			throw new UniversalContentRepositoryException( "Failed checking out document  " + content.getUuid() + " from repository for db ", re );
		}
	}

	public UCRDocument checkin( NodeConverter nodeConverter, Session session, UCRSession ucrSession, UCRContent content, String comment, byte[] data, Calendar dateModified ) throws UniversalContentRepositoryException
	{
		try
		{
			String uuid = content.getUuid();
			Node node = session.getNodeByUUID( uuid );
			if ( node == null )
			{
				throw new UniversalContentRepositoryException( "Document not found for id " + uuid + " for db " );
			}

			Node contentNode = node.getNode( "jcr:content" );
			if ( !contentNode.isCheckedOut() )
			{
				throw new UniversalContentRepositoryException( "Document " + uuid + " is not checked out for db " );
			}

			// Save data as new version.
			String versionLabel = null;
			// Editor name, editor id and time default to the session user and the current clock,
			// and a Document overrides each one separately. For example, a Document with a
			// LastModifiedBy but no date keeps its own name and gets the current time.
			String lastModifiedBy = ucrSession.getUserName();
			String lastModByUserId = ucrSession.getUserId();
			Calendar lastModCal = Calendar.getInstance();
			if ( UCRContentType.Document == content.getUCRContentType() )
			{
				if ( ((UCRDocument) content).getLastModifiedBy() != null )
				{
					lastModifiedBy = ((UCRDocument) content).getLastModifiedBy();
				}
				if ( ((UCRDocument) content).getLastModifiedByUserId() != null )
				{
					lastModByUserId = ((UCRDocument) content).getLastModifiedByUserId().toString();
				}
				if ( ((UCRDocument) content).getLastModifiedDate() != null )
				{
					lastModCal.setTime( ((UCRDocument) content).getLastModifiedDate().toDate() );
				}
				if ( ((UCRDocument) content).getVersionLabel() != null )
				{
					versionLabel = ((UCRDocument) content).getVersionLabel();
				} 
			}
			// New data and metadata are written and saved on the content node before checkin, so
			// the version that checkin creates captures them.
			ByteArrayInputStream bais = new ByteArrayInputStream( data );
			contentNode.setProperty( "jcr:data", bais ); // add jcr:data
			contentNode.setProperty( "pr:Comment", comment ); // add pr:Comment
			contentNode.setProperty( "jcr:lastModified", lastModCal ); // add jcr:lastModified
			contentNode.setProperty( "pr:Editor", lastModifiedBy ); // add pr:Editor
			contentNode.setProperty( "pr:EditorUserId", lastModByUserId ); // add pr:EditorUserId
			// The title is copied from the parent node. If pr:Title is missing there, getProperty
			// throws, and the exception lands in the catch below.
			contentNode.setProperty( "pr:Title", node.getProperty( "pr:Title" ).getString() ); // add pr:Title
			contentNode.save();
			// checkin creates a new version and makes it the base version, so every later
			// getBaseVersion() call in this method returns the new version.
			contentNode.checkin();
			VersionHistory versionHistory = contentNode.getVersionHistory();
			// A label is added only when it is non-empty. The true argument moves the label here
			// if another version already holds it.
			if (versionLabel != null && versionLabel.length() > 0)  {
				versionHistory.addVersionLabel( contentNode.getBaseVersion().getName(), versionLabel, true);
			}

			// Reset fileSize and Editor.
			node.setProperty( "pr:FileSize", data.length );
			// The parent node mirrors size, date and editor of the new version, and the empty
			// CheckedoutBy marks the document as free again.
			node.setProperty( "pr:LastModifiedDate", lastModCal );
			node.setProperty( "pr:Editor", lastModifiedBy );
			node.setProperty( "pr:EditorUserId", lastModByUserId ); 
			node.setProperty( "pr:CheckedoutBy", EMPTY_STRING );
			// pr:Author and AuthorId are taken from the content only when the legacy override flag is set.
			String overrideAuthor = (String)ucrSession.getProperty( "jcrLegacyOverrideOnCheckIn" );
			// The session property must equal "override" exactly, with matching case; any other
			// value, including null, takes the else branch.
			if ( (overrideAuthor != null) && !overrideAuthor.isEmpty() && "override".equals(overrideAuthor) ) {
				node.setProperty( "pr:Author", content.getAuthor());
				node.setProperty( "AuthorId", content.getProperty("AuthorId"));
			} else {
				// Otherwise Author and AuthorId are set to the current user on check in.
				node.setProperty( "pr:Author", ucrSession.getUserName() );
				node.setProperty( "AuthorId", ucrSession.getUserId() );
			}
			node.save();
			// The audit entry names the editor and the version that was just created.
			m_auditManager.addAuditEntry( session, node, new UCRAuditEntry( UCRAuditType.CheckedIn, lastModifiedBy, contentNode.getBaseVersion().getName() ) );
			session.save();

			// Version name, comment and label are set from this check-in, not from the conversion;
			// the label stays null when none was given.
			UCRDocument to = (UCRDocument) nodeConverter.convertNodeToTO( node );
			Version version = contentNode.getBaseVersion();
			to.setVersion( version.getName() );
			to.setComment( comment );
			to.setVersionLabel( versionLabel );
			return to;
		}
		catch ( RepositoryException re )
		{
			throw new UniversalContentRepositoryException( "Failed checking in document " + content.getUuid() + " from repository for db ", re );
		}
	}

	public UCRDocument undoCheckout( NodeConverter nodeConverter, Session session, UCRSession ucrSession, String uuid ) throws UniversalContentRepositoryException
	{
		try
		{
			Node node = session.getNodeByUUID( uuid );
			if ( node == null )
			{
				throw new UniversalContentRepositoryException( "Document not found for id " + uuid );
			}
			if ( !node.getNode( "jcr:content" ).isCheckedOut() )
			{
				throw new UniversalContentRepositoryException( "Document " + uuid + " is not checked out" );
			}

			Node contentNode = node.getNode( "jcr:content" );
			Version version = contentNode.getBaseVersion();
			// Restoring to the base version throws away content changes made since checkout and
			// leaves the content node checked in.
			contentNode.restore( version, false ); // false: do not remove existing nodes with conflicting identifiers
			// Only the holder marker needs clearing; restore takes care of the versioned content.
			node.setProperty( "pr:CheckedoutBy", EMPTY_STRING );

			node.save();
			// The audit entry names the version restored to, which was read before the restore.
			m_auditManager.addAuditEntry( session, node, new UCRAuditEntry( UCRAuditType.UndoCheckOut, ucrSession.getUserName(), version.getName() ) );
			session.save();

			UCRDocument to = (UCRDocument) nodeConverter.convertNodeToTO( node );
			return to;
		}
		catch ( RepositoryException re )
		{
			throw new UniversalContentRepositoryException( "Failed checking out document " + uuid, re );
		}
	}

	public UCRDocument[] getVersionHistory( NodeConverter nodeConverter, Session session, UCRSession ucrSession, String uuid ) throws UniversalContentRepositoryException
	{
		try
		{
			Node node = session.getNodeByUUID( uuid );
			if ( node == null )
			{
				throw new UniversalContentRepositoryException( "Document not found for id " + uuid );
			}
			// Nodes that are not documents give an empty array, not an error.
			if ( !UCRContentType.Document.equals( nodeConverter.getContentTypeForNode( node ) ) )
			{
				return new UCRDocument[0];
			}

			Node contentNode = node.getNode( "jcr:content" );
			VersionHistory history = contentNode.getVersionHistory();
			VersionIterator iterator = history.getAllVersions();
			// Skip the root version.
			iterator.skip( 1 );

			List<UCRDocument> versions = new ArrayList<UCRDocument>();
			while ( iterator.hasNext() )
			{
				Version v = iterator.nextVersion();
				// A frozen node holds the content node's properties as saved at check-in. The
				// editor stored there is reported as this version's author.
				Node frozenNode = v.getNode( "jcr:frozenNode" );

				UCRDocument to = new UCRDocument();
				to.setUuid( frozenNode.getUUID() );
				String versionedName = v.getName();
				to.setVersion( versionedName );
				to.setAuthor( nodeConverter.getPropertyString( frozenNode, "pr:Editor" ) );
				Date lastModifiedDate = nodeConverter.getPropertyDate( frozenNode, "jcr:lastModified" );
				// If a version has no jcr:lastModified, its creation time is used instead.
				if ( lastModifiedDate == null )
				{
					lastModifiedDate = v.getCreated().getTime();
				}
				to.setLastModifiedDate( new DateTime( lastModifiedDate ) );
				String comment = EMPTY_STRING;
				if ( frozenNode.hasProperty( "pr:Comment" ) )
				{
					comment = nodeConverter.getPropertyString( frozenNode, "pr:Comment" );
				}
				to.setComment( comment );
				// Review state is looked up against the live node, keyed by this version's name.
				nodeConverter.setReviewStateOnTO( to, node, versionedName );
				versions.add( to );
			}

			// The comparator treats null entries or null version names as equal to everything.
			// Collections.sort is stable, so such entries keep their order.
			Collections.sort( versions, new Comparator<UCRDocument>() 
					{
						@Override
						public int compare(UCRDocument o1, UCRDocument o2) {
							int result = 0;
							if (o1 != null && o2 != null) {
								String version1 = o1.getVersion();
								String version2 = o2.getVersion();
								if (version1 != null && version2 != null) {
									result = compareVersionNames(version1, version2);
								}
							}
							return result;
						}
					});

			return versions.toArray( new UCRDocument[versions.size()] );
		}
		catch ( RepositoryException re )
		{
			throw new UniversalContentRepositoryException( "Failed retrieving version history for " + uuid, re );
		}
	}

	/**
	 * Compares version names part by part as numbers, so "1.2" comes before "1.10".
	 */
	static int compareVersionNames( String version1, String version2 )
	{
		// The split uses a literal dot. Every part must parse as an int; a non-numeric part throws
		// NumberFormatException, and this method does not catch it.
		String[] parts1 = version1.split( "\\." );
		String[] parts2 = version2.split( "\\." );
		for ( int i = 0; i < Math.min( parts1.length, parts2.length ); i++ )
		{
			// For "1.2" against "1.10", the first parts are equal (1 and 1), and then 2 < 10 gives
			// a negative result.
			int result = Integer.valueOf( parts1[i] ).compareTo( Integer.valueOf( parts2[i] ) );
			if ( result != 0 )
			{
				return result;
			}
		}
		// When all shared parts are equal, the shorter name sorts first: "1.0" against "1.0.1"
		// gives 2 - 3 = -1.
		return parts1.length - parts2.length;
	}
}
