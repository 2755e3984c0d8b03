/*
 * Imports XML into a JCR workspace below a parent path, wrapping any failure in the repository
 * exception.
 */
package com.pelsavia.ucr.jcr;

import com.pelsavia.ucr.UniversalContentRepositoryException;

import java.io.InputStream;

import javax.jcr.Session;
import javax.jcr.Workspace;

public class JcrImporter
{

	public void importXml(Session session, String parentAbsPath, InputStream in, final int uuidBehavior) throws UniversalContentRepositoryException
	{
		try
		{
			Workspace workspace = session.getWorkspace();
			// Workspace-level import writes directly to the workspace, with no separate session
			// save.
			workspace.importXML(parentAbsPath, in, uuidBehavior);
		}
		catch (Exception ex)
		{
			throw new UniversalContentRepositoryException(ex.getMessage(), ex);
		}
	}

}
