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

public class WSFPRPCConnectionImpl implements Connection {

    /**
     * This is the only state, and it is shared by every call on this connection.
     */
    private final WSFPRPCClient wsfprpcClient;

    /**
     * The first argument is the web service URL and the second is the workspace URL, in the same
     * order the client constructor takes them.
     */
    public WSFPRPCConnectionImpl(final String wsftpUrl, final String workspaceUrl) {
        this.wsfprpcClient = new WSFPRPCClient(wsftpUrl, workspaceUrl);
    }

    /**
     * Only disconnect is marked as overriding Connection; the other public methods are the
     * operations the service class forwards here.
     */
    @Override
    public void disconnect() {
        wsfprpcClient.disconnect();
    }

    /**
     * Declares only RemoteException, so the IOException in the service's signature never comes
     * from this method.
     */
    public String login(final String username, final String password, final String domain) throws RemoteException {
        return wsfprpcClient.login(username, password, domain);
    }

    public void logout(final String token) throws RemoteException {
        wsfprpcClient.logout(token);
    }

    /**
     * The client call is named createFile; its result is returned to the caller unchanged.
     */
    public SharepointFileInfo addFile(final SharepointFileInfo sharepointFile, final String token) throws RemoteException, IOException,
        UCRContentAlreadyExistsException {
        return wsfprpcClient.createFile(sharepointFile, token);
    }

    /**
     * The flag is false here and true in initSharepointObjectInfo, so changing the lookup for one
     * means checking how the client treats the flag for the other.
     */
    public SharepointObjectInfo getDetails(final String relPath, final String token) throws RemoteException, IOException,
        ObjectNotFoundException {
        return wsfprpcClient.initSharepointObjectInfo(relPath, token, false);
    }

    public SharepointFolderInfo addFolder(final SharepointFolderInfo sharepointFolder, final String token) throws RemoteException,
        IOException, UCRContentAlreadyExistsException {
        return wsfprpcClient.createFolder(sharepointFolder, token);
    }

    public void uploadFile(final SharepointFileInfo fileInfo, final String token) throws RemoteException, IOException,
        UCRContentAlreadyExistsException {
        wsfprpcClient.uploadFile(fileInfo, token);
    }

    public void addProperties(final String relPath, final Map<String, SharepointObjectProperty> properties, final String token)
        throws RemoteException, IOException {
        wsfprpcClient.addProperties(relPath, properties, token);
    }

    public void removeSharepointObject(final String relativePath, final String token) throws RemoteException, IOException {
        wsfprpcClient.removeSharepointObject(relativePath, token);
    }

    /**
     * Both paths go to the client unchanged, so moves that collide with existing content surface
     * as UCRContentAlreadyExistsException from the client.
     */
    public void moveDocument(final String srcAbsPath, final String destAbsPath, final String token) throws RemoteException,
        IOException, UCRContentAlreadyExistsException {
        wsfprpcClient.moveDocument(srcAbsPath, destAbsPath, token);
    }

    public void checkoutFile(final String relPath, final String token) throws RemoteException, IOException {
        wsfprpcClient.checkoutFile(relPath, token);
    }

    public void checkinFile(final String relPath, final String token, final String comments) throws RemoteException, IOException {
        wsfprpcClient.checkinFile(relPath, token, comments);
    }

    /**
     * Renamed on the way down: the client's method is undoCheckoutFile.
     */
    public void uncheckoutFile(final String relPath, final String token) throws RemoteException, IOException {
        wsfprpcClient.undoCheckoutFile(relPath, token);
    }

    /**
     * Same client method as getDetails, with the flag set to true.
     */
    public SharepointObjectInfo initSharepointObjectInfo(final String relPath, final String token) throws RemoteException,
        IOException, ObjectNotFoundException {
        return wsfprpcClient.initSharepointObjectInfo(relPath, token, true);
    }

    public Map<String, SharepointObjectInfo> initInfoForChildren(final String parentPath, final String token) throws RemoteException,
        IOException, ObjectNotFoundException {
        return wsfprpcClient.initInfoForChildren(parentPath, token);
    }

    /**
     * Passes false as the middle argument, so every version is requested through the same client
     * method that takes this flag.
     */
    public Map<String, ? extends SharepointObjectInfo> getAllFileVersions(final String relPath, final String token)
        throws IOException, VersionNotFoundException, ObjectNotFoundException {
        return wsfprpcClient.getFileVersions(relPath, false, token);
    }

    /**
     * Asks for one named version; a missing version or file comes back as VersionNotFoundException
     * or ObjectNotFoundException.
     */
    public SharepointObjectInfo getFileVersion(final String relPath, final String versionName, final String token)
        throws IOException, VersionNotFoundException, ObjectNotFoundException {
        return wsfprpcClient.getFileVersion(relPath, versionName, token);
    }

    /**
     * The URL string chooses where the metadata query runs, separate from the workspace URL given
     * at construction.
     */
    public List<SharepointObjectInfo> searchMetaData(final String query, final String token, final String urlStr)
        throws RemoteException, IOException {
        return wsfprpcClient.searchMetaData(query, token, urlStr);
    }

    /**
     * The criteria object and library URL go to the client as they are, and the result list is
     * returned unchanged.
     */
    public List<SharepointObjectInfo> searchContent(final UCRSearchCriteria criteria, final String libURL, final String token)
        throws RemoteException, IOException {
        return wsfprpcClient.searchContent(criteria, libURL, token);
    }
}
