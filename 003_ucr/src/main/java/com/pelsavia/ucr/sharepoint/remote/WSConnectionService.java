/*
 * Declares the client operations against a SharePoint server: login and logout, creating,
 * uploading, moving and removing files and folders, check-out and check-in, reading details,
 * children and versions, writing properties, and metadata or content search. Objects travel in and
 * out as SharepointObjectInfo subtypes, with SharepointFileInfo carrying content and
 * SharepointFolderInfo marking folders. Write-side calls take an authKey string, while the detail,
 * children and version lookups name their target only by path and list or library name. Every
 * method except disconnect declares IOException.
 */
package com.pelsavia.ucr.sharepoint.remote;

import com.pelsavia.ucr.UCRContentAlreadyExistsException;
import com.pelsavia.ucr.UCRSearchCriteria;
import com.pelsavia.ucr.sharepoint.remote.impl.ObjectNotFoundException;
import com.pelsavia.ucr.sharepoint.remote.impl.SharepointFileInfo;
import com.pelsavia.ucr.sharepoint.remote.impl.SharepointFolderInfo;
import com.pelsavia.ucr.sharepoint.remote.impl.SharepointObjectInfo;
import com.pelsavia.ucr.sharepoint.remote.impl.SharepointObjectProperty;
import com.pelsavia.ucr.sharepoint.remote.impl.VersionNotFoundException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * To connect to the sharepoint server.
 */
public interface WSConnectionService
{

	public void disconnect();

	/**
	 * The interface holds no session state, so whatever key a later call needs must be passed in
	 * on that call.
	 */
	public String login(String username, String password , String workspaceURL) throws RemoteException, IOException;

	public void logout(String authKey)  throws RemoteException, IOException;

	public SharepointFileInfo addFile(final SharepointFileInfo aPrmFile, final String authKey) throws RemoteException, IOException, UCRContentAlreadyExistsException;

	public SharepointFolderInfo addFolder(SharepointFolderInfo aPrmFolder, String authKey) throws RemoteException, IOException, UCRContentAlreadyExistsException;

	public void removeSharepointObject(String path, String authKey) throws RemoteException, IOException;

	public SharepointObjectInfo initSharepointObjectInfo(String path, String listName) throws RemoteException, IOException, ObjectNotFoundException;

	public SharepointObjectInfo getDetails(String folderPath, String documentLibraryName) throws RemoteException, IOException, ObjectNotFoundException;

	/**
	 * Argument order is library name then folder path, the reverse of getDetails just above;
	 * swapping them still compiles but sends the wrong values.
	 */
	public Map<String, SharepointObjectInfo> initInfoForChildren(final String documentLibraryName, final String folderPath) throws RemoteException, IOException, ObjectNotFoundException;

	public void addProperties(String url, Map<String, SharepointObjectProperty> properties, String authKey) throws RemoteException, IOException;

	public void uploadFile(final SharepointFileInfo anUpdatedFile, final String authKey) throws RemoteException, IOException, UCRContentAlreadyExistsException;

	public void checkoutFile(final String aFilePath, final String authKey) throws RemoteException, IOException;

	public void checkinFile(final String aFilePath, final String checkinComment, final String authKey) throws RemoteException, IOException;

	/**
	 * Unlike checkoutFile and checkinFile, this takes a list name rather than an authKey as its
	 * second argument.
	 */
	public void uncheckoutFile(final String aFilePath, final String listName) throws RemoteException, IOException;

	public Map<String, ? extends SharepointObjectInfo> getAllFileVersions(final String listName, final String aDocFilePath) throws IOException, VersionNotFoundException, ObjectNotFoundException;

	/**
	 * The version is a plain string; SharepointFileInfo.getVersion yields such strings with a
	 * leading 'V' already removed, so "V2.0" becomes "2.0".
	 */
	public SharepointObjectInfo getFileVersion(final String listName, final String servernameFilePath, String version) throws IOException, VersionNotFoundException, ObjectNotFoundException;

	public void moveDocument(final String srcPath, final String destPath, final String authKey) throws RemoteException, IOException, UCRContentAlreadyExistsException;

	List<SharepointObjectInfo> searchMetaData(final String metaDataQueryXML, final String authToken, final String serviceName) throws  RemoteException, IOException;

	/**
	 * Same result type as searchMetaData, but the query comes as a UCRSearchCriteria object
	 * instead of an XML string.
	 */
	List<SharepointObjectInfo> searchContent(final UCRSearchCriteria searchCriteria, final String authToken, final String serviceName) throws  RemoteException, IOException;

}
