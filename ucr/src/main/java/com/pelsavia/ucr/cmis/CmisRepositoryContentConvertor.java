package com.pelsavia.ucr.cmis;

import com.pelsavia.ucr.UCRContent;
import com.pelsavia.ucr.UCRDocument;
import com.pelsavia.ucr.UCRFolder;
import com.pelsavia.ucr.UCRSession;

import org.apache.chemistry.opencmis.client.api.Document;
import org.apache.chemistry.opencmis.client.api.Folder;
import org.joda.time.DateTime;

/**
 * Maps OpenCMIS documents and folders onto UCR content objects. It holds no per-call state, so one
 * shared instance serves all callers.
 */
public class CmisRepositoryContentConvertor
{
	//singleton
	private static CmisRepositoryContentConvertor convertor = null;
	
	/**
	 * Creates the shared instance on first use. The second null check inside the lock stops two
	 * racing threads from each creating one.
	 */
	public static CmisRepositoryContentConvertor newInstance()
	{
		if(convertor == null)
		{
			synchronized(CmisRepositoryContentConvertor.class)
			{
				if(convertor == null)
				{
					convertor = new CmisRepositoryContentConvertor();
				}				
			}	
		}
		
		return convertor;
	}
	
	/**
	 * Creates UCRContent {@code UCRDocument} from content in CMIS Repository
	 * @param session UCR session
	 * @param doc {@code Document} in CMIS repository
	 * @return {@code UCRDocument}
	 */
	public UCRContent getUCRDocument(final UCRSession session, final Document doc)
	{
		UCRDocument ucrDoc = new UCRDocument();
		String id = doc.getId();
		ucrDoc.setUuid(id);
		ucrDoc.setTitle(doc.getName());
		// Title and file name both take the CMIS name, so they start out equal.
		ucrDoc.setFileName(doc.getName());
		ucrDoc.setVersionLabel(doc.getVersionLabel());
		ucrDoc.setFileSize(doc.getContentStreamLength());
		// CMIS dates arrive as Calendar; getTime gives the instant that DateTime is built from.
		ucrDoc.setCreationDate(new DateTime(doc.getCreationDate().getTime()));
		ucrDoc.setLastModifiedDate(new DateTime(doc.getLastModificationDate().getTime()));
		ucrDoc.setMimeType(doc.getContentStreamMimeType());
		// The url is the document's first filing path, or null when the document is unfiled.
		ucrDoc.setUrl(CmisRepositoryContentManager.getDocumentPath(doc));
		ucrDoc.setComment(doc.getCheckinComment());
		ucrDoc.setLastModifiedBy(doc.getLastModifiedBy());
        
		return ucrDoc;
	}
	
	/**
	 * Creates UCRContent {@code UCRFolder} from content in CMIS Repository
	 * @param session UCR session
	 * @param folder {@code Folder} in CMIS repository
	 * @return {@code UCRFolder}
	 */
	public UCRContent getUCRFolder(final UCRSession session, final Folder folder)
	{
		UCRFolder ucrFolder = new UCRFolder();
		ucrFolder.setUuid(folder.getId());
		ucrFolder.setTitle(folder.getName());
		// For folders, the url is the folder's own repository path.
		ucrFolder.setUrl(folder.getPath());
		return ucrFolder;
	}		
}
