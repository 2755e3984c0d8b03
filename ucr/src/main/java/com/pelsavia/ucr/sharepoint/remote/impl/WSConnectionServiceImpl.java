/*
 * Adapts the WSConnectionService interface onto one WSFPRPCConnectionImpl built in the
 * constructor. Each method passes its arguments straight to that connection and returns its
 * result, with no checks, caching or exception translation. The caller's token goes through
 * untouched on every call, and login returns the connection's token string. The two
 * initSharepointObjectInfo variants share one connection method and differ only in a chunked flag,
 * and the constructor reorders its two URLs for the connection.
 */
package com.pelsavia.ucr.sharepoint.remote.impl;

import com.pelsavia.ucr.UCRContentAlreadyExistsException;
import com.pelsavia.ucr.UCRSearchCriteria;
import com.pelsavia.ucr.sharepoint.remote.WSConnectionService;
import com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.WSFPRPCConnectionImpl;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

public class WSConnectionServiceImpl implements WSConnectionService {

	/**
	 * Final and set only in the constructor, so every method, disconnect included, acts on the
	 * same connection.
	 */
	private final WSFPRPCConnectionImpl wsfprpcConnection;

	public WSConnectionServiceImpl(String workspaceUrl, String wsfprpcUrl) {
		// The connection's constructor takes the FPRPC URL first and the workspace URL second, the
		// reverse of this constructor's order, so swapping them here would give each URL the wrong
		// role.
		wsfprpcConnection = new WSFPRPCConnectionImpl(wsfprpcUrl, workspaceUrl);
	}

	@Override
    public String login(String username, String password, String domain) throws RemoteException, IOException {
		// Returns the connection's token string as is; this wrapper keeps no copy, so callers must
		// hold it to pass to later calls such as logout.
		return wsfprpcConnection.login(username, password, domain);
	}
	
	@Override
    public void logout(String token) throws RemoteException, IOException {
		wsfprpcConnection.logout(token);
	}

	@Override
    public SharepointFileInfo addFile(SharepointFileInfo sharepointFile, String token) throws RemoteException,
			IOException, UCRContentAlreadyExistsException {
		// UCRContentAlreadyExistsException is only declared here; any such throw comes from the
		// connection, which forwards to the client's createFile.
		return wsfprpcConnection.addFile(sharepointFile, token);
	}

	@Override
    public void addFileInChunks(SharepointFileInfo sharepointFile, int offset, String token) throws RemoteException,
			IOException, UCRContentAlreadyExistsException {
		// offset reaches the connection as given, with no range check here, so a negative value is
		// not caught at this level.
		wsfprpcConnection.addFileInChunks(sharepointFile, offset, token);
	}

	@Override
    public Map<String, SharepointObjectInfo> initInfoForChildren(String parentPath, String token)
			throws RemoteException, IOException, ObjectNotFoundException {
		return wsfprpcConnection.initInfoForChildren(parentPath, token);
	}

	@Override
    public SharepointObjectInfo initSharepointObjectInfo(String relPath, String token) throws RemoteException,
			IOException, ObjectNotFoundException {
		// Same connection method as initSharepointObjectInfoInChunks, with chunked set to false;
		// the two differ only in that flag.
		return wsfprpcConnection.initSharepointObjectInfo(relPath, false, token);
	}

	@Override
    public SharepointObjectInfo initSharepointObjectInfoInChunks(String relPath, String token) throws RemoteException,
			IOException, ObjectNotFoundException {
		// Same call as initSharepointObjectInfo above, with chunked set to true.
		return wsfprpcConnection.initSharepointObjectInfo(relPath, true, token);
	}

	@Override
    public SharepointObjectInfo getDetails(String relPath, String token) throws RemoteException, IOException,
			ObjectNotFoundException {
		return wsfprpcConnection.getDetails(relPath, token);
	}

	@Override
    public SharepointObjectInfo getDetailsInChunks(String relPath, String token) throws RemoteException, IOException,
			ObjectNotFoundException {
		// Unlike initSharepointObjectInfoInChunks, this goes through the connection's
		// getDetailsInChunks, which sets a different final flag on the client call, so the two are
		// not interchangeable.
		return wsfprpcConnection.getDetailsInChunks(relPath, token);
	}

	@Override
    public SharepointFolderInfo addFolder(SharepointFolderInfo sharepointFolder, String token) throws RemoteException,
			IOException, UCRContentAlreadyExistsException {
		return wsfprpcConnection.addFolder(sharepointFolder, token);
	}

	@Override
    public void uploadFile(SharepointFileInfo fileInfo, String token) throws RemoteException, IOException,
			UCRContentAlreadyExistsException {
		wsfprpcConnection.uploadFile(fileInfo, token);
	}

	@Override
    public void removeSharepointObject(String relativePath, String token) throws RemoteException, IOException {
		wsfprpcConnection.removeSharepointObject(relativePath, token);
	}

	@Override
    public void addProperties(String relPath, Map<String, SharepointObjectProperty> properties, String token)
			throws RemoteException, IOException {
		wsfprpcConnection.addProperties(relPath, properties, token);
	}

	@Override
    public void checkoutFile(String relPath, String token) throws RemoteException, IOException {
		wsfprpcConnection.checkoutFile(relPath, token);
	}

	@Override
    public void checkinFile(String relPath, String token, String comments) throws RemoteException, IOException {
		wsfprpcConnection.checkinFile(relPath, token, comments);
	}

	@Override
    public void uncheckoutFile(String relPath, String token) throws RemoteException, IOException {
		// The interface names this uncheckoutFile; the connection maps it onto the client's
		// undoCheckoutFile.
		wsfprpcConnection.uncheckoutFile(relPath, token);
	}

	@Override
    public Map<String, ? extends SharepointObjectInfo> getAllFileVersions(String relPath, String token)
			throws IOException, VersionNotFoundException, ObjectNotFoundException {
		// The wildcard value type lets callers read entries as SharepointObjectInfo but not add
		// entries to the returned map.
		return wsfprpcConnection.getAllFileVersions(relPath, token);
	}

	@Override
    public SharepointObjectInfo getFileVersion(String relPath, String versionName, String token) throws IOException,
			VersionNotFoundException, ObjectNotFoundException {
		return wsfprpcConnection.getFileVersion(relPath, versionName, token);
	}

	@Override
    public SharepointObjectInfo getFileVersionInChunks(String relPath, String versionName, String token)
			throws IOException, VersionNotFoundException, ObjectNotFoundException {
		return wsfprpcConnection.getFileVersionInChunks(relPath, versionName, token);
	}

	@Override
    public void disconnect() {
		// Takes no token, so it acts on the shared connection itself rather than on one session.
		wsfprpcConnection.disconnect();
	}

	@Override
    public void moveDocument(String srcAbsPath, String destAbsPath, String token) throws RemoteException, IOException,
			UCRContentAlreadyExistsException {
		wsfprpcConnection.moveDocument(srcAbsPath, destAbsPath, token);
	}

	@Override
    public List<SharepointObjectInfo> searchMetaData(String query, String token, String urlStr) throws RemoteException,
			IOException {
		// urlStr is forwarded apart from the URLs given to the constructor, so each search call
		// names its own URL.
		return wsfprpcConnection.searchMetaData(query, token, urlStr);
	}

	@Override
    public List<SharepointObjectInfo> searchContent(UCRSearchCriteria criteria, String libURL, String token)
			throws RemoteException, IOException {
		return wsfprpcConnection.searchContent(criteria, libURL, token);
	}

	/**
	 * This methods is responsible for pushing a local file to a SharePoint Server
	 * 
	 * @param sharepointFile
	 *            object containing the relevant file information
	 * @param token
	 *            the session token
	 * @return The SharePoint document
	 * @throws RemoteException
	 * @throws IOException
	 * @throws UCRContentAlreadyExistsException
	 */
	@Override
    public SharepointFileInfo pushToSharePoint(SharepointFileInfo sharepointFile, String token)
			throws RemoteException, IOException, UCRContentAlreadyExistsException {
		return wsfprpcConnection.pushToSharePoint(sharepointFile, token);
	}
}
