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
 * A general connection service interface to communicate with the WS_FPRPC service.
 */
public interface WSConnectionService {

    /**
     * Takes no authentication string, unlike logout, which ends the session named by the string
     * login returned. Implementations keep the two apart: this call acts on the service object as
     * a whole, while logout acts on one login.
     */
    public void disconnect();

    /**
     * Logs in to a Sharepoint Site
     *
     * @param site
     *            - the sharepoint site to connect to
     * @return String - the authentication string
     */
    public String login(String user, String password, String site) throws RemoteException, IOException;

    /**
     * Logs out of a Sharepoint Site
     */
    public void logout(String authenticationString) throws RemoteException, IOException;

    /**
     * Creates file with given bytes under given path. If file already exists WSConnectionService throws
     * UCRContentAlreadyExistsException
     *
     * @return - representation of the newly created file
     */
    public SharepointFileInfo addFile(SharepointFileInfo objectInfo, String authenticationString)
            throws RemoteException, IOException, UCRContentAlreadyExistsException;


    /**
     * Creates file in chunk with given chunk parts under given path. If file already exists WSConnectionService throws
     * UCRContentAlreadyExistsException
     */
    public void addFileInChunks(SharepointFileInfo objectInfo, int timeout, String authenticationString)
            throws RemoteException, IOException, UCRContentAlreadyExistsException;



    /**
     * Creates folder under given path. If folder already exists WSConnectionService throws UCRContentAlreadyExistsException The
     * given path (folder.getRelativePath) and folderName (folder.getLocalName) are combined to get the complete path to
     * be created
     *
     * @return - repersentation of the newly created folder
     */
    public SharepointFolderInfo addFolder(SharepointFolderInfo objectInfo, String authenticationString)
            throws RemoteException, IOException, UCRContentAlreadyExistsException;

    /**
     * Removes the Sharepoint object at the given relative path
     */
    public void removeSharepointObject(String relativePathOnSharepoint, String authenticationString)
            throws RemoteException, IOException;

    /**
     * Gets the top level details of the Sharepoint object
     */
    public SharepointObjectInfo initSharepointObjectInfo(String relativePathOnSharepoint, String authenticationString)
            throws RemoteException, IOException, ObjectNotFoundException;

    /**
     * Gets the top level details of the Sharepoint object in chunks
     *
     * @return SharepointObjectInfo
     */
    public SharepointObjectInfo initSharepointObjectInfoInChunks(String relativePathOnSharepoint,
            String authenticationString) throws RemoteException, IOException, ObjectNotFoundException;

    /**
     * Get the details of the Sharepoint object details including the content of the object if it is file The method may
     * return null or exception is Sharepoint object does not exist at given relative path
     */
    public SharepointObjectInfo getDetails(String sharepointObjectRelativePath, String authenticationString)
            throws RemoteException, IOException, ObjectNotFoundException;

    /**
     * Gets the information of the Sharepoint object details including the content of the object if it is file. The method
     * may return null or exception is Sharepoint object does not exist at given relative path. The object information
     * is gathered piece by piece for large object or folder with may children object.
     */
    public SharepointObjectInfo getDetailsInChunks(String sharepointObjectRelativePath, String authenticationString)
            throws RemoteException, IOException, ObjectNotFoundException;

    /**
     * Initiate/retrieves top level documents/folders in the given path. It does read/write top level detail for each
     * children and returns a Map with key = path of the child and value = SharepointObjectInfo object.
     */
    public Map<String, SharepointObjectInfo> initInfoForChildren(String sharepointObjectRelativePath,
            String authenticationString) throws RemoteException, IOException, ObjectNotFoundException;

    /**
     * Adds given property/value pairs to the Sharepoint object at given path
     */
    public void addProperties(String path, Map<String, SharepointObjectProperty> nvProperties,
            String authenticationString) throws RemoteException, IOException;

    /**
     * Uploads the content of the file to the Document Library specified. An Exception is thrown when the file already
     * exists.
     */
    public void uploadFile(SharepointFileInfo objectInfo, String authenticationString)
            throws RemoteException, IOException, UCRContentAlreadyExistsException;

    /**
     * Checks out the file under the given path
     */
    public void checkoutFile(String sharepointObjectRelativePath, String authenticationString)
            throws RemoteException, IOException;

    /**
     * Checks in the file under the given path
     */
    public void checkinFile(String sharepointObjectRelativePath, String checkInComment, String authenticationString)
            throws RemoteException, IOException;

    /**
     * Undo checks out the file under the given path
     */
    public void uncheckoutFile(String sharepointObjectRelativePath, String authenticationString)
            throws RemoteException, IOException;

    /**
     * Returns all version of the file under the given relative path
     */
    public Map<String, ? extends SharepointObjectInfo> getAllFileVersions(String sharepointObjectRelativePath,
            String authenticationString) throws IOException, VersionNotFoundException, ObjectNotFoundException;

    /**
     * Returns content and meta data of the file's version path. File is at given path with given version . 'null'
     * indicates to return the current version of the file.
     */
    public SharepointObjectInfo getFileVersion(String path, String versionNo, String authenticationString)
            throws IOException, VersionNotFoundException, ObjectNotFoundException;

    /**
     * Returns content and meta data of the file's version path. File is at given path with given version . 'null'
     * indicates to return the current version of the file. The file content is retrieved in chunks.
     */
    public SharepointObjectInfo getFileVersionInChunks(String path, String versionNo, String authenticationString)
            throws IOException, VersionNotFoundException, ObjectNotFoundException;

    /**
     * Move operation: Delete the Sharepoint object found at 'sourcePath' relative path and then add object to
     * 'destinationPath' relative path By passing ObjectNotFoundException will not be thrown Also any operation will not
     * be rolled back.
     */
    public void moveDocument(String sourcePath, String destinationPath, String authenticationString)
            throws RemoteException, IOException, UCRContentAlreadyExistsException;

    /**
     * These methods find all the Sharepoint Objects with content matching search criteria in the query
     */
    public List<SharepointObjectInfo> searchMetaData(String query, String relativePathOnSharepoint,
            String authenticationString) throws RemoteException, IOException;

    /**
     * Same search as searchMetaData, but the query comes as a UCRSearchCriteria object rather than
     * a raw query string. Both limit matches to relativePathOnSharepoint and take the
     * authentication string returned by login, like every other remote call here.
     */
    public List<SharepointObjectInfo> searchContent(UCRSearchCriteria searchCriteria, String relativePathOnSharepoint,
            String authenticationString) throws RemoteException, IOException;

    /**
     * Creates file with given bytes under given path. If file already exists and version control is enabled, this method would check out the file, upload the content and check it back in..
     * <p>
     * If WSConnectionService throws UCRContentAlreadyExistsException if the file exists and versioning is disabled.
     *
     * @return - representation of the newly created file
     */
    public SharepointFileInfo pushToSharePoint(SharepointFileInfo objectInfo, String authenticationString)
            throws RemoteException, IOException, UCRContentAlreadyExistsException;
}
