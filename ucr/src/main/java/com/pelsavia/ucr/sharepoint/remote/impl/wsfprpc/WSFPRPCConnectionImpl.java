/*
 * Implements Connection by forwarding each SharePoint operation to one WSFPRPCClient created in
 * the constructor, so this class holds no state beyond that client. Most methods are one-line
 * passes, some with renamed targets such as addFile to createFile and uncheckoutFile to
 * undoCheckoutFile. The detail and info methods all land on the client's initSharepointObjectInfo
 * and differ only in the two boolean flags they supply, while getAllFileVersions fixes a false
 * flag on getFileVersions. Only disconnect is marked as overriding Connection; the rest are public
 * methods called by the service wrapper.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc;

import com.pelsavia.ucr.UCRContentAlreadyExistsException;
import com.pelsavia.ucr.UCRSearchCriteria;
import com.pelsavia.ucr.sharepoint.remote.Connection;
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
 * This class delegates SharePoint operations (add, remove, etc...) to the lower level class WSFPRPCClient.
 *
 */
public class WSFPRPCConnectionImpl implements Connection {

	/**
	 * Final and built once; every method uses this one client, and disconnect acts on it for all
	 * later calls.
	 */
	private final WSFPRPCClient wsfprpcClient;

	public WSFPRPCConnectionImpl(String wsftpUrl, String workspaceUrl) {
		
		// Both URLs go to the client in the order received, FPRPC URL first as the service
		// supplies it.
		wsfprpcClient = new WSFPRPCClient(wsftpUrl, workspaceUrl);
	}

	@Override
    public void disconnect() {
		wsfprpcClient.disconnect();
	}
		
	public String login(final String username, final String password, final String domain) throws RemoteException {
		return wsfprpcClient.login(username, password, domain);
	}

	public void logout(String token) throws RemoteException {
		wsfprpcClient.logout(token);
	}

	public SharepointFileInfo addFile(SharepointFileInfo sharepointFile, String token) throws RemoteException,
			IOException, UCRContentAlreadyExistsException {
		
		// The client's createFile does the work, and its result is returned as is.
		return wsfprpcClient.createFile(sharepointFile, token);
	}

	public void addFileInChunks(SharepointFileInfo sharepointFile, int offset, String token) throws RemoteException,
			IOException, UCRContentAlreadyExistsException {
		wsfprpcClient.addFileInChunks(sharepointFile, offset, token);
	}
	
	public SharepointObjectInfo getDetails(String relPath, String token) throws RemoteException, IOException,
			ObjectNotFoundException {

		// Flags are chunked false and a final false; initSharepointObjectInfo below passes true
		// for that final flag, so these calls are not interchangeable.
		return wsfprpcClient.initSharepointObjectInfo(relPath, token, false, false);
	}
	
	public SharepointObjectInfo getDetailsInChunks(String relPath, String token) throws RemoteException, IOException,
			ObjectNotFoundException {
		// Same client call as getDetails with chunked set to true and the final flag still false.
		return wsfprpcClient.initSharepointObjectInfo(relPath, token, true, false);
	}

	public SharepointFolderInfo addFolder(SharepointFolderInfo sharepointFolder, String token) throws RemoteException,
			IOException, UCRContentAlreadyExistsException {
		return wsfprpcClient.createFolder(sharepointFolder, token);
	}
	
	public void uploadFile(SharepointFileInfo fileInfo, String token) throws RemoteException, IOException,
			UCRContentAlreadyExistsException {
		wsfprpcClient.uploadFile(fileInfo, token);
	}

	public void addProperties(String relPath, Map<String, SharepointObjectProperty> properties, String token)
			throws RemoteException, IOException {
		wsfprpcClient.addProperties(relPath, properties, token);
	}

	public void removeSharepointObject(String relativePath, String token) throws RemoteException, IOException {
		wsfprpcClient.removeSharepointObject(relativePath, token);
	}

	public void moveDocument(String srcAbsPath, String destAbsPath, String token) throws RemoteException, IOException,
			UCRContentAlreadyExistsException {
		wsfprpcClient.moveDocument(srcAbsPath, destAbsPath, token);
	}

	public void checkoutFile(String relPath, String token) throws RemoteException, IOException {
		wsfprpcClient.checkoutFile(relPath, token);
	}

	public void checkinFile(String relPath, String token, final String comments) throws RemoteException, IOException {
		wsfprpcClient.checkinFile(relPath, token, comments);
	}

	public void uncheckoutFile(String relPath, String token) throws RemoteException, IOException {
		// The name changes here: the client method is undoCheckoutFile.
		wsfprpcClient.undoCheckoutFile(relPath, token);
	}

	public SharepointObjectInfo initSharepointObjectInfo(String relPath, boolean chunked, String token)
			throws RemoteException, IOException, ObjectNotFoundException {
        // Argument order changes here: the caller passes chunked before token, while the client
        // takes token before chunked, and the final flag is fixed at true.
        return wsfprpcClient.initSharepointObjectInfo(relPath, token, chunked, true);
	}	

    public Map<String, SharepointObjectInfo> initInfoForChildren(String parentPath, String token) throws RemoteException, IOException,
			ObjectNotFoundException {
		return wsfprpcClient.initInfoForChildren(parentPath, token);
	}

	public Map<String, ? extends SharepointObjectInfo> getAllFileVersions(String relPath, String token)
			throws IOException, VersionNotFoundException, ObjectNotFoundException {
		// The second argument is fixed at false, so no caller of this class can request the other
		// setting of that flag.
		return wsfprpcClient.getFileVersions(relPath, false, token);
	}

	public SharepointObjectInfo getFileVersion(String relPath, String versionName, String token) throws IOException,
			VersionNotFoundException, ObjectNotFoundException {
		return wsfprpcClient.getFileVersion(relPath, versionName, token);
	}

	public SharepointObjectInfo getFileVersionInChunks(String relPath, String versionName, String token)
			throws IOException, VersionNotFoundException, ObjectNotFoundException {
		// Chunked version retrieval uses a separate client method rather than a flag, unlike the
		// detail calls above.
		return wsfprpcClient.getFileVersionInChunks(relPath, versionName, token);
	}

	public List<SharepointObjectInfo> searchMetaData(String query, String token, String urlStr) throws RemoteException,
			IOException {
		return wsfprpcClient.searchMetaData(query, token, urlStr);
	}

	public List<SharepointObjectInfo> searchContent(UCRSearchCriteria criteria, String libURL, String token)
			throws RemoteException, IOException {
		return wsfprpcClient.searchContent(criteria, libURL, token);
	}

	public SharepointFileInfo pushToSharePoint(SharepointFileInfo sharepointFile, String token) throws RemoteException,
			IOException, UCRContentAlreadyExistsException {
		// Forwards to the client's pushToSharepoint, whose name differs in case, and returns its
		// result unchanged.
		return wsfprpcClient.pushToSharepoint(sharepointFile, token);
	}

}
