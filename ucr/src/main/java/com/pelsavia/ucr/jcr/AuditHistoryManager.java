/*
 * Keeps each document's audit trail as one Java-serialized history object in the binary property
 * pr:UCRAuditHistory of a pr:UCRAudit child node. addAuditEntry reads that history, appends the
 * entry and writes the whole object back. getAuditHistory finds the document by UUID, deserializes
 * the history, sorts it and can trim it to a size limit.
 */
package com.pelsavia.ucr.jcr;

import com.pelsavia.ucr.UCRAuditEntry;
import com.pelsavia.ucr.UCRAuditHistory;
import com.pelsavia.ucr.UniversalContentRepositoryException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.jcr.Node;
import javax.jcr.Session;

public class AuditHistoryManager
{
	public AuditHistoryManager()
	{

	}

	public void addAuditEntry(Session session, Node subjectNode, UCRAuditEntry entry) throws UniversalContentRepositoryException
	{
		// readAuditHistory gives an empty history when no audit node exists; this null check
		// covers a stored object that deserializes to null.
		UCRAuditHistory auditHistory = readAuditHistory(subjectNode);
		if (auditHistory == null)
		{
			auditHistory = new UCRAuditHistory();
		}

		auditHistory.addEntry(entry);
		// The full history is rewritten on every call, so its stored size grows with each entry.
		writeAuditHistory(session, subjectNode, auditHistory);
	}

	private void writeAuditHistory(Session session, Node subjectNode, UCRAuditHistory auditHistory) throws UniversalContentRepositoryException
	{
		ObjectOutputStream oos = null;
		Node auditNode = null;
		ByteArrayInputStream bais = null;

		try
		{
			// Write to a byte[] buffer so we can create a stream that will be passed to JCR.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(auditHistory);
			oos.flush();

			byte[] serialData = baos.toByteArray();
			// The copy from toByteArray does not depend on the buffer, so clearing the buffer here
			// leaves serialData intact.
			baos.reset();

			bais = new ByteArrayInputStream(serialData);

			if (subjectNode.hasNode("pr:UCRAudit"))
			{
				auditNode = subjectNode.getNode("pr:UCRAudit");
				// The audit node is versionable, so it must be checked out before its property
				// changes; checkin after save records the change as a new version.
				auditNode.checkout();

				auditNode.setProperty("pr:UCRAuditHistory", bais);

				auditNode.save();
				auditNode.checkin();
			}
			else
			{
				auditNode = subjectNode.addNode("pr:UCRAudit", "pr:auditnode");
				auditNode.addMixin("mix:versionable");
				auditNode.setProperty("pr:UCRAuditHistory", bais);
				// The new audit node and the change to its parent are saved together through the
				// session.
				session.save();
			}
		}
		catch (Exception e)
		{
			throw new UniversalContentRepositoryException("Failed to write audit history", e);
		}
		finally
		{
			IOCloserUtils.close(oos);
			IOCloserUtils.close(bais);
		}

	}

	private UCRAuditHistory readAuditHistory(Node subjectNode) throws UniversalContentRepositoryException
	{
		Node auditNode = null;
		UCRAuditHistory retval = null;
		ObjectInputStream ois = null;

		try
		{
			if (subjectNode.hasNode("pr:UCRAudit"))
			{
				auditNode = subjectNode.getNode("pr:UCRAudit");
				ois = new ObjectInputStream(new BufferedInputStream(auditNode.getProperty("pr:UCRAuditHistory").getStream()));
				retval = (UCRAuditHistory) ois.readObject();
			}
			else
			{
				retval = new UCRAuditHistory();
			}
		}
		catch (Exception e)
		{
			throw new UniversalContentRepositoryException("Failed to read audit history", e);
		}
		finally
		{
			IOCloserUtils.close(ois);
		}

		return retval;
	}

	public UCRAuditHistory getAuditHistory(Session session, String documentId, int limit) throws UniversalContentRepositoryException
	{
		Node subjectNode = null;
		Node auditNode = null;
		ObjectInputStream ois = null;
		UCRAuditHistory auditHistory = null;

		try
		{
			subjectNode = session.getNodeByUUID(documentId);
			if (subjectNode == null)
			{
				throw new UniversalContentRepositoryException("Document not found for id " + documentId);
			}

			// This method does not test hasNode first, so a document with no audit node fails
			// here, and the error is wrapped below as a fetch failure.
			auditNode = subjectNode.getNode("pr:UCRAudit");

			ois = new ObjectInputStream(new BufferedInputStream(auditNode.getProperty("pr:UCRAuditHistory").getStream()));
			auditHistory = (UCRAuditHistory) ois.readObject();

			auditHistory.sortEntries();

			// A limit of 0 keeps every entry. A positive limit trims the list only after sorting,
			// so the sort order decides which entries stay.
			if (limit > 0)
			{
				auditHistory.reduceAuditEntriesToSize(limit);
			}
			else if (limit < 0)
			{
				throw new UniversalContentRepositoryException("Invalid size limit specified for audit history.");
			}
		}
		catch (UniversalContentRepositoryException cre)
		{
			// Rethrown unchanged so the not-found and invalid-limit messages are not wrapped in
			// the generic message.
			throw cre;
		}
		catch (Exception e)
		{
			throw new UniversalContentRepositoryException("Failed fetching audit history for " + documentId, e);
		}
		finally
		{
			IOCloserUtils.close(ois);
		}

		return auditHistory;
	}

}
