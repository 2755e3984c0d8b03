/*
 * Gives the rest of the program one SharePoint connection service whose every operation is passed
 * unchanged to a single WSFPRPCConnectionImpl built in the constructor. All state lives in that
 * wrapped connection, so this class holds nothing between calls. Most operations take a session
 * token string, and login is the method that returns a String. Calls that can fail across the
 * network declare RemoteException and IOException, and lookups add not-found or already-exists
 * exceptions from the connection below.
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

/**
 *
 * Implementation to delegate all the server calls to the sharepoint through SOAP
 * call which is remote execution class
 *
 */
public class WSConnectionServiceImpl implements WSConnectionService {

  /**
   * Created once per service and shared by every method, so all calls on one service use the same
   * wrapped connection and client.
   */
  private final WSFPRPCConnectionImpl wsfprpcConnection;

  /**
   * The arguments arrive as workspace URL first and web service URL second, which is the reverse
   * of what WSFPRPCConnectionImpl expects.
   */
  public WSConnectionServiceImpl(final String workspaceUrl, final String wsfprpcUrl) {
    // The order is swapped on purpose to match the (wsftpUrl, workspaceUrl) signature; passing
    // them as received would hand the workspace URL to the web service client.
    wsfprpcConnection = new WSFPRPCConnectionImpl(wsfprpcUrl, workspaceUrl);
  }

  /**
   * Passes the credentials through and returns the String that the connection's login produces.
   */
  @Override
  public String login(final String username, final String password, final String domain) throws RemoteException, IOException {
    return wsfprpcConnection.login(username, password, domain);
  }

  /**
   * Ends the session for the given token; the service object and its connection stay usable after
   * this.
   */
  @Override
  public void logout(final String token) throws RemoteException, IOException {
    wsfprpcConnection.logout(token);
  }

  @Override
  public SharepointFileInfo addFile(final SharepointFileInfo sharepointFile, final String token)
      throws RemoteException, IOException, UCRContentAlreadyExistsException {
    return wsfprpcConnection.addFile(sharepointFile, token);
  }

  @Override
  public Map<String, SharepointObjectInfo> initInfoForChildren(final String parentPath, final String token)
      throws RemoteException, IOException, ObjectNotFoundException {
    return wsfprpcConnection.initInfoForChildren(parentPath, token);
  }

  /**
   * Reaches the same client lookup as getDetails, but the connection passes true as the flag
   * instead of false.
   */
  @Override
  public SharepointObjectInfo initSharepointObjectInfo(final String relPath, final String token)
      throws RemoteException, IOException, ObjectNotFoundException {
    return wsfprpcConnection.initSharepointObjectInfo(relPath, token);
  }

  /**
   * The connection passes false to the shared client lookup, and that flag is the only difference
   * from initSharepointObjectInfo.
   */
  @Override
  public SharepointObjectInfo getDetails(final String relPath, final String token) throws RemoteException, IOException,
      ObjectNotFoundException {
    return wsfprpcConnection.getDetails(relPath, token);
  }

  @Override
  public SharepointFolderInfo addFolder(final SharepointFolderInfo sharepointFolder, final String token)
      throws RemoteException, IOException, UCRContentAlreadyExistsException {
    return wsfprpcConnection.addFolder(sharepointFolder, token);
  }

  @Override
  public void uploadFile(final SharepointFileInfo fileInfo, final String token) throws RemoteException, IOException,
      UCRContentAlreadyExistsException {
    wsfprpcConnection.uploadFile(fileInfo, token);
  }

  @Override
  public void removeSharepointObject(final String relativePath, final String token) throws RemoteException, IOException {
    wsfprpcConnection.removeSharepointObject(relativePath, token);
  }

  @Override
  public void addProperties(final String relPath, final Map<String, SharepointObjectProperty> properties, final String token)
      throws RemoteException, IOException {
    wsfprpcConnection.addProperties(relPath, properties, token);
  }

  @Override
  public void checkoutFile(final String relPath, final String token) throws RemoteException, IOException {
    wsfprpcConnection.checkoutFile(relPath, token);
  }

  /**
   * The checkin comment is passed after the token, unlike the argument order in most other methods
   * here.
   */
  @Override
  public void checkinFile(final String relPath, final String token, final String comments) throws RemoteException, IOException {
    wsfprpcConnection.checkinFile(relPath, token, comments);
  }

  @Override
  public void uncheckoutFile(final String relPath, final String token) throws RemoteException, IOException {
    wsfprpcConnection.uncheckoutFile(relPath, token);
  }

  /**
   * Returns every version of the file; the connection asks its client with the flag set to false.
   */
  @Override
  public Map<String, ? extends SharepointObjectInfo> getAllFileVersions(final String relPath, final String token)
      throws IOException, VersionNotFoundException, ObjectNotFoundException {
    return wsfprpcConnection.getAllFileVersions(relPath, token);
  }

  @Override
  public SharepointObjectInfo getFileVersion(final String relPath, final String versionName, final String token)
      throws IOException, VersionNotFoundException, ObjectNotFoundException {
    return wsfprpcConnection.getFileVersion(relPath, versionName, token);
  }

  /**
   * Takes no token and shuts down the connection itself rather than a single session.
   */
  @Override
  public void disconnect() {
    wsfprpcConnection.disconnect();
  }

  /**
   * Takes absolute source and destination paths, while most other methods here take relative ones.
   */
  @Override
  public void moveDocument(final String srcAbsPath, final String destAbsPath, final String token) throws RemoteException,
      IOException, UCRContentAlreadyExistsException {
    wsfprpcConnection.moveDocument(srcAbsPath, destAbsPath, token);
  }

  /**
   * The query string and target URL pass through unchanged, and any parsing happens in the client.
   */
  @Override
  public List<SharepointObjectInfo> searchMetaData(final String query, final String token, final String urlStr)
      throws RemoteException, IOException {
    return wsfprpcConnection.searchMetaData(query, token, urlStr);
  }

  @Override
  public List<SharepointObjectInfo> searchContent(final UCRSearchCriteria criteria, final String libURL, final String token)
      throws RemoteException, IOException {
    return wsfprpcConnection.searchContent(criteria, libURL, token);
  }

}
