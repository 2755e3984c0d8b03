/*
 * Talks to a remote document site through pooled WSFPRPCSoap stubs. Many operations first resolve
 * a caller path into a full URL with getSharepointPath, then borrow a stub for one request, return
 * it and interpret the text or XML reply. Path resolution and the object builder
 * constructObjectInfo both depend on webURL, which the first path or service-URL lookup fills from
 * the workspace URL and the session token. Listing and property replies are cut apart with regular
 * expressions into property maps, while version, list and search replies are parsed as XML; both
 * routes end in constructObjectInfo, which creates SharepointFileInfo or SharepointFolderInfo
 * objects. Uploads and folder creation then store caller properties as one meta-info string,
 * marking removed ones with NAME_REMOVED flags that cleanRemovedProperties strips when objects are
 * read back.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc;

import com.pelsavia.ucr.UCRContentAlreadyExistsException;
import com.pelsavia.ucr.UCRSearchCriteria;
import com.pelsavia.ucr.sharepoint.remote.impl.FileCheckedInException;
import com.pelsavia.ucr.sharepoint.remote.impl.FileCheckedOutException;
import com.pelsavia.ucr.sharepoint.remote.impl.ObjectNotFoundException;
import com.pelsavia.ucr.sharepoint.remote.impl.SharepointFileInfo;
import com.pelsavia.ucr.sharepoint.remote.impl.SharepointFolderInfo;
import com.pelsavia.ucr.sharepoint.remote.impl.SharepointObjectInfo;
import com.pelsavia.ucr.sharepoint.remote.impl.SharepointObjectProperty;
import com.pelsavia.ucr.sharepoint.remote.impl.SharepointSearchException;
import com.pelsavia.ucr.sharepoint.remote.impl.VersionNotFoundException;
import com.pelsavia.ucr.sharepoint.remote.impl.WebURL;
import com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.WSFPRPCSoap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One instance serves one workspace URL. Its cached webURL, request skeletons, list-name cache and
 * search-endpoint choice are shared by every call on it. The token that first resolves webURL
 * therefore fixes it for the life of the instance.
 */
public class WSFPRPCClient {
    /**
     * Matches one property of a meta_info block written as two lines, "<li>name" then
     * "<li>access|value". Without DOTALL no group crosses a line, and the greedy second group runs
     * to the last '|' of its line. The value is therefore what follows that last '|'. Example:
     * "<li>vti_title\n<li>SR|Report\n" gives name "vti_title", access "SR" and value "Report".
     */
    private static final Pattern PROPERTY_PATTERN = Pattern.compile("<li>(.*)\n<li>(.*)\\|(.*)\n",
                                                                    Pattern.MULTILINE);
    /**
     * Captures everything after "<li>meta_info=\n<ul>\n" up to the last "</ul>" in the text.
     * DOTALL lets the greedy group span lines, so nested lists stay inside the capture. That is
     * why extractChildObjects cuts out one entry with DOCUMENT_PATTERN before calling
     * getProps(String).
     */
    private static final Pattern META_INFO_PATTERN = Pattern.compile("<li>meta_info=\n<ul>\n(.*)</ul>",
                                                                     Pattern.DOTALL);
    /**
     * Finds one listed object. Group 1 is the text after "<li>url=" or "<li>document_name=" up to
     * the first line break, and group 2 is that object's meta_info block up to its first "</ul>".
     * Both groups are lazy, so even with DOTALL each match ends at the nearest terminator instead
     * of running into the next object.
     */
    private static final Pattern DOCUMENT_PATTERN =
        Pattern.compile("<li>(?:url=|document_name=)(.*?)\n(<li>meta_info=\n<ul>\n.*?</ul>)",
                        Pattern.DOTALL);
    /**
     * Reads one "name:type|value" line of ows_MetaInfo text once its encoded line breaks are
     * restored. MULTILINE anchors each match to a single line. The lazy name stops at the first
     * ':' and the lazy type at the first '|', so a value keeps any later ':' or '|'.
     */
    private static final Pattern OWS_META_INFO_PROPERTY_PATTERN =
        Pattern.compile("^(.*?):(.*?)\\|(.*?)$", Pattern.MULTILINE);
    /**
     * Pulls raw ows_MetaInfo attribute text out of the unparsed reply, up to the next "' ows_"
     * that starts another attribute. The captured text keeps its XML escaping because it never
     * passes through the DOM.
     */
    private static final Pattern OWS_META_INFO_PATTERN = Pattern.compile("ows_MetaInfo='(.*?)' ows_",
                                                                         Pattern.DOTALL);

    private static Logger log = LoggerFactory.getLogger(WSFPRPCClient.class);
    /**
     * Endpoint address given to the stub pool at construction; apart from the debug log it is not
     * read anywhere else in this class.
     */
    private final String m_wsUrl;
    /**
     * Workspace URL that urlToWebUrl(token) resolves into webURL on first need; it is read only
     * for that.
     */
    private final String m_workspaceURL;
    /**
     * Site URL and library path pair for m_workspaceURL. It is filled lazily by getWebURL,
     * getSharepointPath or the service URL helpers and never cleared. constructObjectInfo reads it
     * without a null check, so a call that fills it must come first.
     */
    private WebURL webURL;
    /**
     * Maps a library path, as passed to getListUuid, to the list Name attribute found for it. Only
     * hits are stored and nothing is ever removed, so a miss queries the list collection again on
     * every call. parseSearchResponse reads entries back to fill each result's ListId property.
     */
    private final Map<String, String> m_listNameCache;
    /**
     * Search envelope with placeholders, built once by getSearchSkeleton and afterwards only
     * copied through String.replace.
     */
    private String searchSkeleton;
    /**
     * GetVersions envelope with one placeholder, built once by getVersionListSkeleton and reused
     * for every version listing.
     */
    private String versionListSkeleton;
    /**
     * Source of WSFPRPCSoap stubs. Each request pops one, uses it for a single call and pushes it
     * back after that call returns normally.
     */
    private final WSFPRPCObjectPool aWSFPRPCObjectPool;
    /**
     * Chooses the search endpoint: true gives spsearch.asmx and false gives search.asmx. It starts
     * true and only getContentSearchResponseStatus changes it, setting it false on an
     * ERROR_NO_RESPONSE status. Nothing in this class sets it back to true.
     */
    private boolean use_spsearch_asmx = true;
    /**
     * Set once sendContentSearchRequest has retried on search.asmx. It is never reset, so later
     * failing searches on this instance are not retried.
     */
    private boolean bothSearchServicesTried = false;

    /**
     * Creates the pool for wsUrl and an empty list cache without any network call. webURL stays
     * null until the first call that needs a path or service URL.
     */
    public WSFPRPCClient(String wsUrl, String workspaceUrl) {
        super();
        log.debug("Incoming webservice url:" + wsUrl);
        this.m_wsUrl = wsUrl;
        this.m_workspaceURL = workspaceUrl;
        this.aWSFPRPCObjectPool = new WSFPRPCObjectPool(this.m_wsUrl);
        m_listNameCache = new HashMap<String, String>();
    }

    private WSFPRPCSoap getWSFPRPCSoap() {
        return aWSFPRPCObjectPool.pop();
    }

    private void releaseWSFPRPCSoap(final WSFPRPCSoap aWSFPRPCSoap) {
        aWSFPRPCObjectPool.push(aWSFPRPCSoap);
    }

    /**
     * Does nothing. Ending the server session is the job of logout, and pooled stubs simply stay
     * in the pool.
     */
    public void disconnect() {
        // do nothing.
    }

    /**
     * Resolves m_workspaceURL through the server once and caches the result in webURL. The token
     * matters only on that first call; later calls return the cached pair whatever token they
     * pass.
     */
    public WebURL getWebURL(String token) throws IOException {
        if (webURL == null) {
            webURL = urlToWebUrl(token);
        }
        return webURL;
    }

    /**
     * Passes the credentials to one pooled stub and returns its reply string unchanged. Any
     * failure, including one raised by the pool, is rethrown as a RemoteException carrying the
     * original message and cause.
     */
    public String login(String username, String password, String domain) throws RemoteException {
        try {
            WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
            String response = aWSFPRPCSoap.login(username, password, domain);
            releaseWSFPRPCSoap(aWSFPRPCSoap);
            return response;
        } catch (Exception ex) {
            throw new RemoteException(ex.getMessage(), ex);
        }

    }

    /**
     * Ends the session for token through one pooled stub and wraps any failure in RemoteException.
     */
    public void logout(String token) throws RemoteException {
        try {
            WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
            aWSFPRPCSoap.logout(token);
            releaseWSFPRPCSoap(aWSFPRPCSoap);
        } catch (Exception ex) {
            throw new RemoteException(ex.getMessage(), ex);
        }
    }

    /**
     * @param parentPath
     * @param token
     * @return
     * @throws RemoteException
     * @throws IOException
     * @throws ObjectNotFoundException
     */
    public Map<String, SharepointObjectInfo> initInfoForChildren(String parentPath,
                                                                 String token) throws RemoteException,
                                                                                      IOException,
                                                                                      ObjectNotFoundException {
        // Only delegates to getChildObjects. A null parentPath therefore lists the library root,
        // and a single unreadable entry fails the whole call with ObjectNotFoundException.
        Map<String, SharepointObjectInfo> nameToObjectInfoList = getChildObjects(parentPath, token);
        return nameToObjectInfoList;
    }

    /**
     * @param folderPath
     * @param token
     * @return
     * @throws IOException
     * @throws RemoteException
     * @throws ObjectNotFoundException
     */
    private Map<String, SharepointObjectInfo> getChildObjects(String folderPath,
                                                              String token) throws IOException,
                                                                                   RemoteException,
                                                                                   ObjectNotFoundException {
        String responseBody = null;
        // A null folder becomes "", which getSharepointPath resolves to site URL plus library
        // path, so null and "" both list the library root.
        if (folderPath == null) {
            folderPath = "";
        }
        String relPath = getSharepointPath(folderPath, token);
        try {
            WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
            // The raw listing text is handed to extractChildObjects only after the stub has gone
            // back to the pool.
            responseBody = aWSFPRPCSoap.listChildren(relPath, token);
            releaseWSFPRPCSoap(aWSFPRPCSoap);
        } catch (Exception ex) {
            throw new RemoteException(ex.getMessage(), ex);
        }
        // Keys are object names, with "_" and the version value appended for files that carry
        // vti_sourcecontrolversion.
        Map<String, SharepointObjectInfo> allVersions = extractChildObjects(responseBody);
        return allVersions;
    }

    /**
     * @param relPath
     * @param version
     * @param token
     * @return
     * @throws IOException
     */
    private byte[] downloadFile(String relPath, String version,
                                String token) throws IOException {
        // getSharepointPath leaves an already absolute URL untouched, so callers may pass either a
        // relative path or the full file URL; initSharepointObjectInfo passes the full one. A null
        // version asks the stub for the current content, and any failure becomes IOException.
        try {
            String fileUrl = getSharepointPath(relPath, token);
            WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
            byte[] response = aWSFPRPCSoap.downloadFile(fileUrl, version, token);
            releaseWSFPRPCSoap(aWSFPRPCSoap);
            return response;
        } catch (Exception ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    /**
     * Asks the server to stage the file, or the given version when non-null, as a temporary file
     * and returns its name. downloadFileInChunks then reads that staged file piece by piece.
     */
    private String createTempFileOnServer(String relPath, String version,
                                          String token) throws IOException {
        try {
            String fileUrl = getSharepointPath(relPath, token);
            WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
            String tempFileName = aWSFPRPCSoap.createTempFileOnServer(fileUrl, version, token);
            releaseWSFPRPCSoap(aWSFPRPCSoap);
            return tempFileName;
        } catch (Exception ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    /**
     * Returns the bytes of the staged file starting at beginOffset. Both chunk loops treat a null
     * return as the end of the file.
     */
    private byte[] downloadFileInChunks(String tempFileUrl, int beginOffset,
                                        String token) throws IOException {
        try {
            WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
            byte[] response = aWSFPRPCSoap.downloadFileInChunks(tempFileUrl, beginOffset, token);
            releaseWSFPRPCSoap(aWSFPRPCSoap);
            return response;
        } catch (Exception ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    /**
     * Creates a folder only when the path has no vti_timecreated property yet, since that property
     * marks an existing object. After the create call, caller properties are stored through
     * addProperties. The node's property map is then replaced by a fresh read from the server, and
     * the same node object is returned.
     */
    public SharepointFolderInfo createFolder(SharepointFolderInfo node,
                                             String token) throws RemoteException, IOException,
                                                                  UCRContentAlreadyExistsException {

        String responseBody = null;
        String folderPath = node.getRelativePath();
        String folderCreationPath = getSharepointPath(folderPath, token);
        Map<String, SharepointObjectProperty> fPRPCObjectPropertyList =
            getProps(folderCreationPath, token);
        // getProps returns null for a path whose reply has no meta_info block, so a null map, like
        // a map without vti_timecreated, lets creation go ahead.
        if (fPRPCObjectPropertyList != null &&
            fPRPCObjectPropertyList.get("vti_timecreated") != null) {
            String msg = "The folder with this name already exists in sharepoint repository";
            log.debug(msg);
            throw new UCRContentAlreadyExistsException(msg);
        }
        try {
            WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
            responseBody = aWSFPRPCSoap.createFolder(folderCreationPath, token);
            releaseWSFPRPCSoap(aWSFPRPCSoap);
        } catch (Exception ex) {
            throw new RemoteException(ex.getMessage(), ex);
        }
        // The reply may report through a "message" entry or only through a "msg" entry; the second
        // lookup runs only when the first finds nothing.
        String message = getReturnValue(responseBody, "message");
        if (message == null) {
            message = getMsgValue(responseBody);
        }
        if (message != null) {
            // Success is any message containing "success" anywhere, such as "successfully
            // created". Every other outcome, including no message at all, ends in the
            // RemoteException below.
            if (message.indexOf("success") >= 0) {
                // folderPath is the relative path, which addProperties resolves again itself,
                // while getProps needs the already resolved folderCreationPath.
                addProperties(folderPath, node.getProperties(), token);
                node.setProperties(getProps(folderCreationPath, token));
                return node;
            }
        }
        String msg = "couln't create the folder with path:" + folderPath + "\r\n" + message;
        log.debug(msg);
        throw new RemoteException(msg);
    }

    public SharepointFileInfo createFile(SharepointFileInfo fileInfo,
                                         String token) throws RemoteException, IOException,
                                                              UCRContentAlreadyExistsException {
        // Content upload, property storage and the property refresh all happen in uploadFile,
        // which updates fileInfo in place.
        uploadFile(fileInfo, token);
        return fileInfo;
    }

    /**
     *
     * @param fileInfo
     * @param token
     * @throws RemoteException
     * @throws IOException
     * @throws UCRContentAlreadyExistsException
     */
    public void uploadFile(SharepointFileInfo fileInfo, String token) throws RemoteException,
                                                                             IOException,
                                                                             UCRContentAlreadyExistsException {
        // Uploads the whole content in one call, then checks the reply in a fixed order. Any
        // "invalid" means a bad name, and "is not checked out" means the file already exists and
        // is not locked. A "message" containing "success" means done: only then are caller
        // properties written and fileInfo's map replaced by a fresh server read. Any other reply
        // is a RemoteException.
        String responseBody = null;
        String relPath = fileInfo.getRelativePath();
        String filePath = getSharepointPath(relPath, token);
        try {
            WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
            responseBody = aWSFPRPCSoap.addFile(filePath, fileInfo.getFileContentBytes(), token);
            releaseWSFPRPCSoap(aWSFPRPCSoap);
        } catch (Exception ex) {
            throw new RemoteException(ex.getMessage(), ex);
        }
        // getReturnValue serves here only as a presence test: a non-null result means the word
        // occurs somewhere in the reply.
        String status = getReturnValue(responseBody, "invalid");
        if (status != null) {
            throw new IOException("The file contains invalid characters. Please use a different name");
        }
        status = getReturnValue(responseBody, "is not checked out");
        if (status != null) {
            String msg = "This object already exists. It must first be checked out before making any changes.";
            log.debug(msg);
            throw new UCRContentAlreadyExistsException(msg);
        }
        String message = getReturnValue(responseBody, "message");
        if (message != null) {
            if (message.indexOf("success") >= 0) {
                addProperties(relPath, fileInfo.getProperties(), token);
                fileInfo.setProperties(getProps(filePath, token));
                return;
            }
        }
        String msg = "Couldn't upload document for file:" + relPath;
        log.debug(msg);
        throw new RemoteException(msg);
    }

    /**
     *
     * @param fileInfo
     * @param offset
     * @param token
     * @throws RemoteException
     * @throws IOException
     * @throws UCRContentAlreadyExistsException
     */
    public void addFileInChunks(SharepointFileInfo fileInfo, int offset,
                                String token) throws RemoteException, IOException,
                                                     UCRContentAlreadyExistsException {
        // Public entry point that only forwards to uploadFileInChunks.
        uploadFileInChunks(fileInfo, offset, token);
    }

    /**
     *
     * @param fileInfo
     * @param offset
     * @param token
     * @throws RemoteException
     * @throws IOException
     * @throws UCRContentAlreadyExistsException
     */
    private void uploadFileInChunks(SharepointFileInfo fileInfo, int offset,
                                    String token) throws RemoteException, IOException,
                                                         UCRContentAlreadyExistsException {
        // Sends the file name, this chunk's bytes, the resolved target URL and the chunk's offset;
        // unlike the other calls, no token is passed. No reply is examined, so success here only
        // means the stub call did not throw.
        String relPath = fileInfo.getRelativePath();
        String filePath = getSharepointPath(relPath, token);
        try {
            WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
            aWSFPRPCSoap.addFileInChunks(fileInfo.getName(), fileInfo.getFileContentBytes(),
                                         filePath, offset);
            releaseWSFPRPCSoap(aWSFPRPCSoap);
        } catch (Exception ex) {
            throw new RemoteException(ex.getMessage(), ex);
        }
    }

    /**
     * Finishes a file on the server from its name and resolved path; no content bytes are sent in
     * this call. The reply is then checked exactly as in uploadFile, and on success caller
     * properties are stored and fileInfo's map is refreshed from the server.
     */
    public SharepointFileInfo pushToSharepoint(SharepointFileInfo fileInfo, String token) throws RemoteException,
                                                                                                 IOException,
                                                                                                 UCRContentAlreadyExistsException {
        String responseBody = null;
        String relPath = fileInfo.getRelativePath();
        String filePath = getSharepointPath(relPath, token);
        try {
            WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
            responseBody = aWSFPRPCSoap.pushToSharepoint(fileInfo.getName(), filePath, token);
            releaseWSFPRPCSoap(aWSFPRPCSoap);
        } catch (Exception ex) {
            throw new RemoteException(ex.getMessage(), ex);
        }
        String status = getReturnValue(responseBody, "invalid");
        if (status != null) {
            throw new IOException("The file contains invalid characters. Please use a different name");
        }
        status = getReturnValue(responseBody, "is not checked out");
        if (status != null) {
            String msg = "This object already exists. It must first be checked out before making any changes.";
            log.debug(msg);
            throw new UCRContentAlreadyExistsException(msg);
        }
        String message = getReturnValue(responseBody, "message");
        if (message != null) {
            if (message.indexOf("success") >= 0) {
                addProperties(relPath, fileInfo.getProperties(), token);
                fileInfo.setProperties(getProps(filePath, token));
                return fileInfo;
            }
        }
        String msg = "Couldn't upload document for file:" + relPath;
        log.debug(msg);
        throw new RemoteException(msg);
    }

    /**
     * Writes caller properties as one meta-info string of the form "[[p1;p2;...]]", where each
     * entry comes from buildMetaDataString. A null or empty map sends nothing at all. Current
     * server properties are read first, so that a property no longer marked removed can have its
     * NAME_REMOVED flag set back to "false".
     */
    public void addProperties(String filePath, Map<String, SharepointObjectProperty> properties,
                              String token) throws RemoteException, IOException {
        if (properties != null && properties.size() > 0) {
            String fileUrl = getSharepointPath(filePath, token);
            StringBuilder metaInfoStringBuilder = new StringBuilder();
            metaInfoStringBuilder.append("[[");
            Iterator<SharepointObjectProperty> listIter = properties.values().iterator();
            boolean isFirst = true;
            // Read once before the loop, so every _REMOVED check compares against the server state
            // from before this write.
            Map<String, SharepointObjectProperty> existingProps = getProps(fileUrl, token);
            while (listIter.hasNext()) {
                SharepointObjectProperty property = listIter.next();
                // Null entries and names starting "vti_" are skipped without touching isFirst, so
                // no stray separator is written. If every entry is skipped, the string sent is
                // just "[[]]".
                if (property == null) {
                    continue;
                }

                String propertyName = property.getPropertyName();
                if (propertyName != null && propertyName.startsWith("vti_")) {
                    continue;
                }
                // Removal is recorded next to the property instead of deleting it: for a property
                // named owner, the flag is owner_REMOVED with access "BW".
                String propertyRemovedProp = propertyName + "_REMOVED";
                if (!isFirst) {
                    metaInfoStringBuilder.append(";");
                }
                metaInfoStringBuilder.append(property.buildMetaDataString());
                // A removed property is written together with its flag set to "true". A live
                // property whose flag exists on the server gets the flag rewritten as "false", and
                // one with no flag on the server gets none. When objects are read back,
                // cleanRemovedProperties drops the flag, and also the property itself when the
                // flag's value equals Boolean.TRUE.
                if (property.isRemoved()) {
                    metaInfoStringBuilder.append(";");
                    SharepointObjectProperty removedProperty =
                        new SharepointObjectProperty(propertyRemovedProp, "BW", "true");
                    metaInfoStringBuilder.append(removedProperty.buildMetaDataString());
                } else if (existingProps.containsKey(propertyRemovedProp)) {
                    metaInfoStringBuilder.append(";");
                    SharepointObjectProperty removedProperty =
                        new SharepointObjectProperty(propertyRemovedProp, "BW", "false");
                    metaInfoStringBuilder.append(removedProperty.buildMetaDataString());
                }
                isFirst = false;
            }
            metaInfoStringBuilder.append("]]");
            try {
                WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
                aWSFPRPCSoap.setProps(fileUrl, metaInfoStringBuilder.toString(), token);
                releaseWSFPRPCSoap(aWSFPRPCSoap);
            } catch (Exception ex) {
                throw new RemoteException(ex.getMessage(), ex);
            }
        }
    }

    /**
     * @param relPath String
     * @param token String
     * @param loadFileStream boolean
     * @return SharepointObjectInfo
     * @throws RemoteException
     * @throws IOException
     * @throws ObjectNotFoundException
     */
    public SharepointObjectInfo initSharepointObjectInfo(String relPath, String token,
                                                         boolean loadFileStream) throws RemoteException,
                                                                                        IOException,
                                                                                        ObjectNotFoundException {
        // Reads the properties of the resolved URL and builds a file or folder object from them.
        // constructObjectInfo throws ObjectNotFoundException when there are no properties, or when
        // an internal path lacks vti_timelastmodified. Content is fetched only for files, and only
        // when loadFileStream is true.
        String fileUrl = getSharepointPath(relPath, token);
        Map<String, SharepointObjectProperty> propList = getProps(fileUrl, token);
        SharepointObjectInfo sharepointObjectInfo = constructObjectInfo(fileUrl, propList);
        if (!(sharepointObjectInfo.isFolder()) && loadFileStream) {
            byte[] fileContentBytes = downloadFile(fileUrl, null, token);
            ((SharepointFileInfo)sharepointObjectInfo).setFileContentBytes(fileContentBytes);
        }
        return sharepointObjectInfo;
    }

    /**
     * @param filePath String
     * @param token String
     * @return Map
     * @throws IOException
     */
    public Map<String, SharepointObjectProperty> getProps(String filePath,
                                                          String token) throws IOException {
        // Sends filePath to the server exactly as given, without resolving it, so callers pass a
        // URL from getSharepointPath. Any failure, including a parse error, is rethrown as
        // IOException. The result is null when the reply holds no meta_info block.
        try {
            WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
            String responseBody = aWSFPRPCSoap.getProps(filePath, token);
            releaseWSFPRPCSoap(aWSFPRPCSoap);
            return getProps(responseBody);
        } catch (Exception ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    /**
     * Same lookup as the three-argument form, but file content can be fetched in chunks. In that
     * case the file is staged with createTempFileOnServer and read until downloadFileInChunks
     * returns null. The pieces are stored in order on the file object instead of as one byte
     * array.
     */
    public SharepointObjectInfo initSharepointObjectInfo(String relPath, String token,
                                                         boolean chunked,
                                                         boolean loadFileStream) throws RemoteException,
                                                                                        IOException,
                                                                                        ObjectNotFoundException {
        String fileUrl = getSharepointPath(relPath, token);
        Map<String, SharepointObjectProperty> propList = getProps(fileUrl, token);
        SharepointObjectInfo sharepointObjectInfo = constructObjectInfo(fileUrl, propList);
        if (!(sharepointObjectInfo.isFolder()) && loadFileStream) {
            if (chunked) {
                String tempFileUrl = createTempFileOnServer(relPath, null, token);
                List<byte[]> chunkedFileContentBytesList = new ArrayList<byte[]>();
                byte[] chunkedFileContentBytes = null;
                int beginOffset = 0;
                // Each chunk's length advances the offset. Chunks of 1000, 1000 and 500 bytes are
                // requested at offsets 0, 1000 and 2000, and the next request, at 2500, returns
                // null and ends the loop.
                while ((chunkedFileContentBytes =
                        downloadFileInChunks(tempFileUrl, beginOffset, token)) != null) {
                    chunkedFileContentBytesList.add(chunkedFileContentBytes);
                    beginOffset += chunkedFileContentBytes.length;
                }
                ((SharepointFileInfo)sharepointObjectInfo).setChunkedFileContentBytesList(chunkedFileContentBytesList);
            } else {
                ((SharepointFileInfo)sharepointObjectInfo).setFileContentBytes(downloadFile(relPath,
                                                                                            null,
                                                                                            token));
            }
        }
        return sharepointObjectInfo;
    }

    /**
     * @param responseBody String
     * @return Map
     */
    public Map<String, SharepointObjectProperty> getProps(String responseBody) {
        // Returns null, not an empty map, when the reply has no meta_info block or the block holds
        // no property; the map is created on the first property found. A repeated name keeps its
        // last value, and only values pass through decode.
        Map<String, SharepointObjectProperty> fprprcObjectPropertyList = null;
        Matcher matcher = META_INFO_PATTERN.matcher(responseBody);
        boolean matchFound = matcher.find();
        if (matchFound) {
            // META_INFO_PATTERN has one group, so this loop body runs once, over the text of the
            // whole block.
            for (int i = 1; i <= matcher.groupCount(); i++) {
                String groupStr = matcher.group(i);
                if (log.isDebugEnabled()) {
                    log.debug("The FPRPC properties:" + groupStr);
                }
                Matcher propertyMatcher = PROPERTY_PATTERN.matcher(groupStr);
                while (propertyMatcher.find()) {
                    if (fprprcObjectPropertyList == null) {
                        fprprcObjectPropertyList = new HashMap<String, SharepointObjectProperty>();
                    }
                    String propertyName = null;
                    String propertyAccess = null;
                    String propertyValue = null;
                    for (int j = 1; j <= propertyMatcher.groupCount(); j++) {
                        String propertyGroupStr = propertyMatcher.group(j);
                        if (j == 1) {
                            if (log.isDebugEnabled()) {
                                log.debug("The FPRPCObject property name:" + propertyGroupStr);
                            }
                            propertyName = propertyGroupStr;
                        } else if (j == 2) {
                            if (log.isDebugEnabled()) {
                                log.debug("The FPRPCObject property access:" + propertyGroupStr);
                            }
                            propertyAccess = propertyGroupStr;
                        } else if (j == 3) {
                            if (log.isDebugEnabled()) {
                                log.debug("The FPRPCObject property value:" + propertyGroupStr);
                            }
                            propertyValue = decode(propertyGroupStr);
                        }
                    }
                    if (propertyName != null) {
                        SharepointObjectProperty fPRPCObjectProperty =
                            new SharepointObjectProperty(propertyName, propertyAccess, propertyValue);
                        fprprcObjectPropertyList.put(propertyName, fPRPCObjectProperty);
                    }
                }
            }
        }
        return fprprcObjectPropertyList;
    }

    /**
     * Returns true when unescapeXml changes the string, that is, when the string holds a reference
     * it resolves, such as "&amp;" or "&#195;". Plain text such as "Report" gives false.
     */
    private boolean isEncodedInISO8859(final String str) {
        final String unescaped = StringEscapeUtils.unescapeXml(str);
        return !unescaped.equals(str);
    }

    /**
     * Values that contain references hold UTF-8 bytes written as one character per byte.
     * Unescaping them, then reading the chars back as ISO-8859-1 bytes and decoding those as
     * UTF-8, restores the text. For example, "&#195;&#169;" unescapes to two chars whose bytes C3
     * A9 decode to "é". Strings with no reference at all are returned untouched. Any character
     * above U+00FF left after unescaping cannot pass the ISO-8859-1 step and turns into '?'.
     */
    private String decode(String input) {
        try {
            if (input != null) {
                if (isEncodedInISO8859(input)) {
                    final String unescaped = StringEscapeUtils.unescapeXml(input);
                    return new String(unescaped.getBytes("ISO8859_1"), "UTF-8");
                }
            }
            return input;
        } catch (UnsupportedEncodingException ex) {
            // Both charsets are ones every Java platform must support, so this branch is not
            // expected to run.
            throw new RuntimeException(ex);
        }
    }

    /**
     * @param token String
     * @return WebURL
     * @throws IOException
     */
    private WebURL urlToWebUrl(String token) throws IOException {
        // Resolves the configured workspace URL; getWebURL and the service URL helpers store the
        // result in webURL.
        return urlToWebUrl(token, m_workspaceURL);
    }

    /**
     *
     * @param token String
     * @param urlStr String
     * @return WebURL
     * @throws IOException
     */
    private WebURL urlToWebUrl(String token, String urlStr) throws IOException {
        // Asks the server to split urlStr into a library path (entry 0) and a site URL (entry 1),
        // then makes sure exactly one slash joins them. A site ending "/site" with library "Docs"
        // becomes "/site/" and "Docs", and "/site/" with "/Docs" becomes "/site/" and "Docs".
        // Mixed cases already have one slash and stay as they are. The reply must hold at least
        // two entries.
        List<String> urlParts = null;
        try {
            WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
            urlParts = aWSFPRPCSoap.urlToWebUrl(urlStr, token).getString();
            releaseWSFPRPCSoap(aWSFPRPCSoap);
        } catch (Exception ex) {
            throw new IOException(ex.getMessage(), ex);
        }
        String fileUrl = urlParts.get(0);
        String siteUrl = urlParts.get(1);
        if (!(siteUrl.endsWith("/")) && !(fileUrl.startsWith("/"))) {
            siteUrl += "/";
        } else if (siteUrl.endsWith("/") && fileUrl.startsWith("/")) {
            fileUrl = fileUrl.substring(1);
        }
        WebURL aWebURL = new WebURL(siteUrl, fileUrl);
        return aWebURL;
    }

    /**
     *
     * @param relPath
     * @param token
     * @throws IOException
     */
    public void removeSharepointObject(String relPath, String token) throws IOException {
        // relPath is replaced by the full URL, so error messages show the resolved path. A null
        // reply, or one without the word "successfully", counts as not found.
        relPath = getSharepointPath(relPath, token);
        String responseBody = null;
        try {
            WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
            responseBody = aWSFPRPCSoap.removeObject(relPath, token);
            releaseWSFPRPCSoap(aWSFPRPCSoap);
        } catch (Exception ex) {
            throw new RemoteException(ex.getMessage(), ex);
        }
        if (responseBody == null) {
            String msg = "The folder/file not found for the path:" + relPath;
            log.debug(msg);
            throw new RemoteException(msg);
        }
        String message = getReturnValue(responseBody, "successfully");
        if (message == null) {
            String msg =
                "The folder/file not found for the path:'" + relPath + "' and could not be removed.";
            log.debug(msg);
            throw new RemoteException(msg);
        }
    }

    /**
     *
     * @param srcAbsPath
     * @param destAbsPath
     * @throws RemoteException
     */
    public void moveDocument(String srcAbsPath, String destAbsPath,
                             String token) throws RemoteException, IOException,
                                                  UCRContentAlreadyExistsException {
        // Both paths are resolved before the call. Only two reply phrases are treated as errors,
        // "already exists" and "could not rename"; any other reply returns normally.
        String responseBody = null;
        srcAbsPath = getSharepointPath(srcAbsPath, token);
        destAbsPath = getSharepointPath(destAbsPath, token);
        try {
            WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
            responseBody = aWSFPRPCSoap.moveDocument(srcAbsPath, destAbsPath, token);
            releaseWSFPRPCSoap(aWSFPRPCSoap);
        } catch (Exception ex) {
            throw new RemoteException(ex.getMessage(), ex);
        }
        String status = getReturnValue(responseBody, "already exists");
        if (status != null) {
            String msg = "A file with that name already exists. Please correct & retry!";
            log.debug(msg);
            throw new UCRContentAlreadyExistsException(msg);
        }
        status = getReturnValue(responseBody, "could not rename");
        if (status != null) {
            String msg =
                "Either the source or the destination path is invalid. Please correct & retry!";
            log.debug(msg);
            throw new RemoteException(msg);
        }
    }

    /*
     * This method returns the path of the given sharepoint path
     */
    /**
     * @param relativePath incoming relative path of the object
     * @param token current session token
     * @return return absolute path of the given object from the relative path
     * @throws RemoteException
     * @throws IOException
     */
    private String getSharepointPath(String relativePath, String token) throws RemoteException,
                                                                               IOException {
        // Turns a caller path into a full server URL. webURL is filled first, which may call the
        // server even when relativePath turns out to be null. A string that parses as a URL is
        // returned as is. Otherwise a path containing the site URL is kept, a path without the
        // library path gets site plus library prepended, and a path already containing the library
        // path gets only the site URL. With site "…/site/" and library "Docs", "/a.txt" and
        // "Docs/a.txt" both become "…/site/Docs/a.txt".
        if (webURL == null) {
            getWebURL(token);
        }
        if (relativePath == null) {
            throw new RemoteException("Relative Path cannot be null.");
        }
        if (webURL.getFileUrl() == null) {
            throw new RemoteException("The fileUrl should have been initialized");
        }
        // new URL serves only as a test. A protocol-qualified string parses, while a relative path
        // throws MalformedURLException and takes the branch below.
        try {
            new URL(relativePath);
        } catch (MalformedURLException e) {
            if (relativePath.contains(webURL.getSiteUrl())) {
                return relativePath;
            }
            // These are substring tests, and no separator is inserted, so a relative path needs
            // its leading "/": "a.txt" would become "…/site/Docsa.txt".
            if (!relativePath.contains(webURL.getFileUrl())) {
                return webURL.getSiteUrl() + webURL.getFileUrl() + relativePath;
            }
            return webURL.getSiteUrl() + relativePath;
        }
        return relativePath;
    }


    /**
     * Checks the reply in order. No reply, or any "invalid", means not found, and "locked" raises
     * FileCheckedOutException with the server's own text. Every other reply is taken as a
     * successful checkout.
     */
    public void checkoutFile(String relPath, String token) throws RemoteException, IOException {
        String responseBody = null;
        String fileUrl = getSharepointPath(relPath, token);
        try {
            WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
            responseBody = aWSFPRPCSoap.checkOutDocument(fileUrl, token);
            releaseWSFPRPCSoap(aWSFPRPCSoap);
        } catch (Exception ex) {
            throw new RemoteException(ex.getMessage(), ex);
        }
        if (responseBody == null) {
            String msg = "The file not found for the path:" + relPath;
            log.debug(msg);
            throw new RemoteException(msg);
        }
        String status = getReturnValue(responseBody, "invalid");
        if (status != null) {
            String msg = "The file not found for the path:" + relPath;
            log.debug(msg);
            throw new RemoteException(msg);
        }
        status = getReturnValue(responseBody, "locked");
        if (status != null) {
            // The message runs from four characters after the first "msg", which skips "msg=", up
            // to the last "<li>". For "...msg=File is locked\n<li>..." the exception text is "File
            // is locked" plus the line break before "<li>".
            int startIndex = responseBody.indexOf("msg");
            int endIndex = responseBody.lastIndexOf("<li>");
            String msg = responseBody.substring(startIndex + 4, endIndex);
            log.debug(msg);
            throw new FileCheckedOutException(msg);
        }
    }

    /**
     * @param relPath
     * @param token
     * @throws IOException
     */
    public void checkinFile(String relPath, String token, String comments) throws IOException {
        // Sends the check-in comment with the resolved URL. A last status= value other than "0"
        // means not found, and "is not checked out" raises FileCheckedInException; a reply with
        // neither returns normally.
        String responseBody = null;
        String fileUrl = getSharepointPath(relPath, token);
        try {
            WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
            responseBody = aWSFPRPCSoap.checkInDocument(fileUrl, comments, token);
            releaseWSFPRPCSoap(aWSFPRPCSoap);
        } catch (Exception ex) {
            throw new RemoteException(ex.getMessage(), ex);
        }
        if (responseBody == null) {
            String msg = "The file not found for the path:" + relPath;
            log.debug(msg);
            throw new RemoteException(msg);
        }
        String status = getStatusValue(responseBody);
        if (status != null && !status.equalsIgnoreCase("0")) {
            String msg = "The file not found for the path:" + relPath;
            log.debug(msg);
            throw new RemoteException(msg);
        }
        status = getReturnValue(responseBody, "is not checked out");
        if (status != null) {
            String msg = "The document must first be checked out before making changes";
            log.debug(msg);
            throw new FileCheckedInException(msg);
        }
    }

    /**
     *
     * @param relPath
     * @param token
     * @throws IOException
     */
    public void undoCheckoutFile(String relPath, String token) throws IOException {
        // Any reply containing a status= entry, whatever its value, raises the not-found
        // RemoteException. A reply without one returns normally.
        String responseBody = null;
        String fileUrl = getSharepointPath(relPath, token);
        try {
            WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
            responseBody = aWSFPRPCSoap.undoCheckOutDocument(fileUrl, token);
            releaseWSFPRPCSoap(aWSFPRPCSoap);
        } catch (Exception ex) {
            throw new RemoteException(ex.getMessage(), ex);
        }
        if (responseBody == null) {
            String msg = "The file not found for the path:" + relPath;
            log.debug(msg);
            throw new RemoteException(msg);
        }
        String status = getStatusValue(responseBody);
        if (status != null) {
            String msg = "The file not found for the path:" + relPath;
            log.debug(msg);
            throw new RemoteException(msg);
        }
    }


    /**
     * @param relPath String
     * @param loadStream boolean
     * @param token String
     * @return Map
     * @throws IOException
     * @throws VersionNotFoundException
     * @throws ObjectNotFoundException
     */
    public Map<String, SharepointObjectInfo> getFileVersions(String relPath, boolean loadStream,
                                                             String token) throws IOException,
                                                                                  VersionNotFoundException,
                                                                                  ObjectNotFoundException {
        // Builds a GetVersions envelope around the resolved URL, posts it to versions.asmx and
        // parses each returned version into a file object keyed name_version. With loadStream,
        // each version's content is then downloaded in its own call, using the "V"-prefixed number
        // stored by parseVersionListResponse. Every entry therefore needs a
        // vti_sourcecontrolversion property.
        String responseBody = null;
        String fileUrl = getSharepointPath(relPath, token);
        try {
            WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
            responseBody =
                    aWSFPRPCSoap.listFileVersions(getVersionWebServiceURL(token), formatFileVersionListRequest(fileUrl), token);
            releaseWSFPRPCSoap(aWSFPRPCSoap);
        } catch (Exception ex) {
            throw new RemoteException(ex.getMessage(), ex);
        }
        if (responseBody == null) {
            String msg = "The file not found for the path:" + relPath;
            log.debug(msg);
            throw new RemoteException(msg);
        }
        Map<String, SharepointObjectInfo> allVersions = parseVersionListResponse(responseBody);
        if (loadStream) {
            Iterator<String> keyIter = allVersions.keySet().iterator();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                SharepointObjectInfo objectInfo = allVersions.get(key);
                Map<String, SharepointObjectProperty> props = objectInfo.getProperties();
                SharepointObjectProperty versionProp = props.get("vti_sourcecontrolversion");
                String version = versionProp.getPropertyValue().toString();
                byte[] fileContentBytes = downloadFile(relPath, version, token);
                ((SharepointFileInfo)objectInfo).setFileContentBytes(fileContentBytes);
            }
        }
        return allVersions;
    }

    /**
     * @param relPath String
     * @param version String
     * @param token String
     * @return SharepointFileInfo
     * @throws IOException
     * @throws VersionNotFoundException
     * @throws ObjectNotFoundException
     */
    public SharepointFileInfo getFileVersion(String relPath, String version,
                                             String token) throws IOException,
                                                                  VersionNotFoundException,
                                                                  ObjectNotFoundException {
        // Non-chunked shorthand for the four-argument getFileVersion.
        return getFileVersion(relPath, version, false, token);
    }

    /**
     * @param relPath String
     * @param version String
     * @param token String
     * @return SharepointFileInfo
     * @throws IOException
     * @throws VersionNotFoundException
     * @throws ObjectNotFoundException
     */
    public SharepointFileInfo getFileVersionInChunks(String relPath, String version,
                                                     String token) throws IOException,
                                                                          VersionNotFoundException,
                                                                          ObjectNotFoundException {
        // Chunked shorthand: the content arrives as a list of pieces instead of one byte array.
        return getFileVersion(relPath, version, true, token);
    }

    /**
     * @param relPath String
     * @param version String
     * @param chunked boolean
     * @param token String
     * @return SharepointFileInfo
     * @throws IOException
     * @throws VersionNotFoundException
     * @throws ObjectNotFoundException
     */
    public SharepointFileInfo getFileVersion(String relPath, String version, boolean chunked,
                                             String token) throws IOException,
                                                                  VersionNotFoundException,
                                                                  ObjectNotFoundException {
        // With a version, lists all versions and picks the one whose stored number equals the
        // argument exactly, so callers pass the "V"-prefixed form such as "V2.0". Without a
        // version, returns the current file if it is not checked out, and otherwise builds it
        // again through initSharepointObjectInfo. Content is loaded in every branch. If nothing is
        // found, the call ends in VersionNotFoundException.
        SharepointFileInfo fileVersion = null;
        if (version != null) {
            Map<String, SharepointObjectInfo> allVersions = getFileVersions(relPath, false, token);
            Iterator<String> keyIter = allVersions.keySet().iterator();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                SharepointObjectInfo objectInfo = allVersions.get(key);
                Map<String, SharepointObjectProperty> props = objectInfo.getProperties();
                SharepointObjectProperty versionProp = props.get("vti_sourcecontrolversion");
                if (version.equals(versionProp.getPropertyValue().toString())) {
                    fileVersion = (SharepointFileInfo)objectInfo;
                    // The newest version is fetched with a null version, so its content is read as
                    // the current file rather than by number. The returned object is still the
                    // listed version's.
                    if (objectInfo.isLatestVersion()) {
                        version = null;
                    }
                    if (chunked) {
                        String tempFileUrl = createTempFileOnServer(relPath, version, token);
                        List<byte[]> chunkedFileContentBytesList = new ArrayList<byte[]>();
                        byte[] chunkedFileContentBytes = null;
                        int beginOffset = 0;
                        while ((chunkedFileContentBytes =
                                downloadFileInChunks(tempFileUrl, beginOffset, token)) != null) {
                            chunkedFileContentBytesList.add(chunkedFileContentBytes);
                            beginOffset += chunkedFileContentBytes.length;
                        }
                        ((SharepointFileInfo)objectInfo).setChunkedFileContentBytesList(chunkedFileContentBytesList);
                    } else {
                        ((SharepointFileInfo)objectInfo).setFileContentBytes(downloadFile(relPath,
                                                                                          version,
                                                                                          token));
                    }
                    // The loop stops at the first entry whose number matches.
                    break;
                }
            }
        } else {
            fileVersion =
                    (SharepointFileInfo)getLatestCheckedInVersion(relPath, true, chunked, token);
            if (fileVersion == null) {
                fileVersion =
                        (SharepointFileInfo)initSharepointObjectInfo(relPath, token, chunked, true);
            }
        }
        if (fileVersion != null) {
            return fileVersion;
        }
        // In the version branch, version still holds the requested value here, because it is set
        // to null only after a match.
        String msg =
            "Couldn't find a version for version number:" + version + " for file with path:" +
            relPath;
        log.debug(msg);
        throw new VersionNotFoundException(msg);
    }

    /**
     * Resolves urlStr to its library path, drops a leading slash and fills the caller's query
     * template. $$LISTNAME$$ gets that name and $$LISTUUID$$ the list Name found by getListUuid.
     * The filled query goes to lists.asmx, and parseSearchResponse reads the reply using the same
     * name, which it also uses to look up the cached list id for ListId.
     */
    public List<SharepointObjectInfo> searchMetaData(String query, String token,
                                                     String urlStr) throws IOException {
        String response = null;
        WebURL webUrl = urlToWebUrl(token, urlStr);
        String listName = webUrl.getFileUrl();
        if (listName != null) {
            if (listName.startsWith("/")) {
                listName = listName.substring(1);
            }
        }
        query = query.replace("$$LISTNAME$$", listName);
        String listUuid = getListUuid(token, listName);
        // A library with no matching list, and a list collection that could not be fetched or
        // parsed, both show up here as a null id.
        if (listUuid == null) {
            throw new IOException("Couldn't find the list id for library: " + listName);
        }
        query = query.replace("$$LISTUUID$$", listUuid);
        try {
            WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
            response = aWSFPRPCSoap.searchMetaData(getListsWebServiceURL(token), query, token);
            releaseWSFPRPCSoap(aWSFPRPCSoap);
        } catch (Exception ex) {
            throw new RemoteException(ex.getMessage(), ex);
        }
        return parseSearchResponse(response, listName);
    }

    /**
     * Posts a fixed GetListCollection envelope to lists.asmx and returns the raw reply. Any
     * failure, from building the URL to the call itself, is printed and turned into a null return;
     * getListUuid then fails to parse that null and logs the error.
     */
    public String getListCollection(String token) {
        try {
            StringBuilder sbQuery = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            sbQuery.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");
            sbQuery.append("\r\n    <soap:Body>");
            sbQuery.append("\r\n        <GetListCollection xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\">");
            sbQuery.append("\r\n        </GetListCollection>");
            sbQuery.append("\r\n    </soap:Body>");
            sbQuery.append("</soap:Envelope>");
            try {
                WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
                String response = aWSFPRPCSoap.getListCollection(getListsWebServiceURL(token), sbQuery.toString(), token);
                releaseWSFPRPCSoap(aWSFPRPCSoap);
                return response;
            } catch (Exception ex) {
                throw new RemoteException(ex.getMessage(), ex);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Maps a library path to a list's Name attribute. The cache is checked first; otherwise the
     * first List element, in document order, whose DefaultViewUrl contains fileUrl as a substring
     * is taken. Only found names are cached. When no List matches or anything fails, the result is
     * null and the next call asks the server again.
     */
    public String getListUuid(String token, String fileUrl) {

        String listName = m_listNameCache.get(fileUrl);
        if (listName != null) {
            return listName;
        }

        try {
            String response = getListCollection(token);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // With this feature set, the parser rejects any document that has a DOCTYPE
            // declaration, so such a reply fails to parse and lands in the catch below.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new ByteArrayInputStream(response.getBytes("UTF-8")));
            NodeList nl = doc.getElementsByTagName("List");
            if (nl != null) {
                for (int i = 0; i < nl.getLength(); i++) {
                    Node listNode = nl.item(i);
                    if (listNode != null) {
                        NamedNodeMap listAttr = listNode.getAttributes();
                        if (listAttr != null) {
                            if (listAttr.getLength() > 0) {
                                Node attrNode = listAttr.getNamedItem("DefaultViewUrl");
                                if (attrNode != null) {
                                    String viewUrl = attrNode.getNodeValue();
                                    if (viewUrl.contains(fileUrl)) {
                                        attrNode = listAttr.getNamedItem("Name");
                                        if (attrNode != null) {
                                            listName = attrNode.getNodeValue();
                                            m_listNameCache.put(fileUrl, listName);
                                            return listName;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            log.error("Couldn't read the list id for: " + fileUrl, ex);
        }
        return listName;
    }

    /**
     * @param response String
     * @return List
     */
    private List<SharepointObjectInfo> parseSearchResponse(String response,
                                                           String listName) {
        // Turns each z:row of a list query reply into an object. Its attributes become properties,
        // several of them under the names the other parsers use, and its MetaInfo text is added
        // from the raw reply. Any exception stops the loop and is logged, so the returned list
        // keeps only the rows built before it. A row without vti_timelastmodified whose path is
        // not external causes such a stop through constructObjectInfo.
        List<SharepointObjectInfo> lstSharepointObjectInfo = new ArrayList<SharepointObjectInfo>();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new ByteArrayInputStream(response.getBytes("UTF-8")));
            NodeList nl = doc.getElementsByTagName("z:row");
            if (nl != null) {
                // One matcher serves all rows, and populateMetaInfoProperties advances it once per
                // row. The n-th ows_MetaInfo text in the raw reply is therefore paired with the
                // n-th row, which relies on both appearing in the same order.
                Matcher metaInfoMatcher = OWS_META_INFO_PATTERN.matcher(response);
                for (int i = 0; i < nl.getLength(); i++) {
                    Node rowNode = nl.item(i);
                    Map<String, SharepointObjectProperty> props =
                        new HashMap<String, SharepointObjectProperty>();
                    String uuid = null;
                    if (rowNode != null) {
                        NamedNodeMap rowAttr = rowNode.getAttributes();
                        if (rowAttr != null) {
                            if (rowAttr.getLength() > 0) {
                                for (int j = 0; j < rowAttr.getLength(); j++) {
                                    Node attrNode = rowAttr.item(j);
                                    if (attrNode != null) {
                                        String nodeName = attrNode.getNodeName();
                                        String nodeValue = attrNode.getNodeValue();
                                        if (nodeName != null) {
                                            // ows_ServerUrl is matched case-sensitively, the other
                                            // names ignoring case. The full value is kept as a
                                            // property, while uuid keeps only what follows the
                                            // first occurrence of listName. For example,
                                            // "…/site/Docs/a/b.txt" with listName "Docs" gives
                                            // "/a/b.txt", which constructObjectInfo then uses as
                                            // the object's path.
                                            if (nodeName.equals("ows_ServerUrl")) {
                                                uuid = nodeValue;
                                                int ndx = uuid.indexOf(listName);
                                                if (ndx >= 0) {
                                                    uuid = uuid.substring(ndx + listName.length());
                                                }
                                                props.put("ows_ServerUrl",
                                                          new SharepointObjectProperty("ows_ServerUrl",
                                                                                       "SR",
                                                                                       nodeValue));
                                                continue;
                                            } else if (nodeName.equalsIgnoreCase("ows__UIVersionString")) {
                                                props.put("vti_sourcecontrolversion",
                                                          new SharepointObjectProperty("vti_sourcecontrolversion",
                                                                                       "SR",
                                                                                       nodeValue));
                                                continue;
                                            } else if (nodeName.equalsIgnoreCase("ows_Editor")) {
                                                // Editor values are cut after their first '#' by
                                                // getPropertyValue before being stored as
                                                // vti_modifiedby.
                                                nodeValue = getPropertyValue(nodeValue);
                                                props.put("vti_modifiedby",
                                                          new SharepointObjectProperty("vti_modifiedby",
                                                                                       "SR",
                                                                                       nodeValue));
                                                continue;
                                            } else if (nodeName.equalsIgnoreCase("ows_Modified")) {
                                                // Dates are parsed with "yyyy-MM-dd HH:mm:ss". A
                                                // value in another form is still stored, but as a
                                                // property holding null, because formatDate returns
                                                // null on a parse error.
                                                props.put("vti_timelastmodified",
                                                          new SharepointObjectProperty("vti_timelastmodified",
                                                                                       "TR",
                                                                                       formatDate(nodeValue)));
                                                continue;
                                            } else if (nodeName.equalsIgnoreCase("ows__Author")) {
                                                props.put("_Author",
                                                          new SharepointObjectProperty("_Author",
                                                                                       "SR",
                                                                                       nodeValue));
                                                continue;
                                            } else if (nodeName.equalsIgnoreCase("ows_Created")) {
                                                props.put("vti_timecreated",
                                                          new SharepointObjectProperty("vti_timecreated",
                                                                                       "TR",
                                                                                       formatDate(nodeValue)));
                                                continue;
                                            } else if (nodeName.equalsIgnoreCase("ows_ID")) {
                                                props.put("ItemId",
                                                          new SharepointObjectProperty("ItemId",
                                                                                       "SR",
                                                                                       nodeValue));
                                                continue;
                                            } else if (nodeName.equalsIgnoreCase("ows_CheckoutUser")) {
                                                props.put("vti_sourcecontrolcheckedoutby",
                                                          new SharepointObjectProperty("vti_sourcecontrolcheckedoutby",
                                                                                       "SR",
                                                                                       nodeValue));
                                                continue;
                                            } else if (nodeName.startsWith("ows_")) {
                                                nodeName =
                                                        nodeName.substring(nodeName.indexOf("ows_") +
                                                                           "ows_".length());
                                                if (nodeName != null && nodeName.startsWith("_")) {
                                                    nodeName = nodeName.substring(1);
                                                }
                                            }
                                            // MetaInfo attributes are left to
                                            // populateMetaInfoProperties, which splits them into
                                            // separate properties. A stripped name such as
                                            // "MetaInfo" or "MetaInfo_x" is dropped here.
                                            if (nodeName.startsWith("MetaInfo")) {
                                                continue;
                                            }
                                        }
                                        SharepointObjectProperty aSharepointObjectProperty =
                                            new SharepointObjectProperty(nodeName, "SR", nodeValue);
                                        props.put(nodeName, aSharepointObjectProperty);
                                    }
                                }
                            }
                        }
                    }
                    // The value comes from m_listNameCache keyed by listName, which getListUuid
                    // filled during searchMetaData; with no cached entry it is null.
                    props.put("ListId",
                              new SharepointObjectProperty("ListId", "SR",
                                                           m_listNameCache.get(listName)));
                    // Runs after the attribute loop, so MetaInfo values replace attribute-derived
                    // properties of the same name.
                    populateMetaInfoProperties(metaInfoMatcher, props);
                    lstSharepointObjectInfo.add(constructObjectInfo(uuid, props));
                }
            }
        } catch (Exception ex) {
            log.error("Couldn't parse the search results", ex);
        }
        return lstSharepointObjectInfo;
    }

    /**
     * @param metaInfoMatcher Matcher
     * @param props Map
     */
    private void populateMetaInfoProperties(Matcher metaInfoMatcher,
                                            Map<String, SharepointObjectProperty> props) {
        // Splits one row's ows_MetaInfo text into properties. The text may start with the row's
        // ItemId and two more characters: with ItemId "7", "7;#vti_title:SR|Report" loses "7;#".
        // If the matcher finds no further MetaInfo text, props are left unchanged.
        SharepointObjectProperty sharepointObjectPropertyItemID =
            props.get("ItemId");
        String listItemId = null;
        if (sharepointObjectPropertyItemID != null) {
            if (sharepointObjectPropertyItemID.getPropertyValue() != null) {
                listItemId = (String)sharepointObjectPropertyItemID.getPropertyValue();
            }
        }
        String strMetaInfo = null;
        boolean matchFound = metaInfoMatcher.find();
        if (matchFound) {
            for (int n = 1; n <= metaInfoMatcher.groupCount(); n++) {
                strMetaInfo = metaInfoMatcher.group(n);
                if (listItemId != null) {
                    if (strMetaInfo.startsWith(listItemId)) {
                        strMetaInfo = strMetaInfo.substring(listItemId.length() + 2);
                    }
                }
                // Line breaks arrive as the references "&#13;&#10;" because the text comes from
                // the raw reply, not the DOM. Without this step the whole text would be one line
                // to the MULTILINE pattern.
                strMetaInfo = strMetaInfo.replace("&#13;&#10;", "\r\n");
                Matcher metaInfoPropertyMatcher = OWS_META_INFO_PROPERTY_PATTERN.matcher(strMetaInfo);
                boolean propMatchFound = metaInfoPropertyMatcher.find();
                while (propMatchFound) {
                    String strMetaInfoPropertyName = null;
                    String strMetaInfoPropertyType = null;
                    String strMetaInfoPropertyValue = null;
                    for (int m = 1; m <= metaInfoPropertyMatcher.groupCount(); m++) {
                        if (m == 1) {
                            strMetaInfoPropertyName = metaInfoPropertyMatcher.group(m);
                        }
                        if (m == 2) {
                            strMetaInfoPropertyType = metaInfoPropertyMatcher.group(m);
                        }
                        if (m == 3) {
                            // Only the value is decoded; the name and type are used exactly as
                            // matched.
                            strMetaInfoPropertyValue = decode(metaInfoPropertyMatcher.group(m));
                        }
                    }
                    if (strMetaInfoPropertyName != null && strMetaInfoPropertyType != null &&
                        strMetaInfoPropertyValue != null) {
                        SharepointObjectProperty aSharepointObjectProperty =
                            new SharepointObjectProperty(strMetaInfoPropertyName,
                                                         strMetaInfoPropertyType,
                                                         strMetaInfoPropertyValue);
                        props.put(strMetaInfoPropertyName, aSharepointObjectProperty);
                    }
                    propMatchFound = metaInfoPropertyMatcher.find();
                }
            }
        }
    }

    /**
     *
     * @param response
     * @return
     */
    private Map<String, SharepointObjectInfo> parseVersionListResponse(String response) {
        // Turns each result element of a GetVersions reply into a file object built from its url
        // attribute, keyed by name, "_" and version, such as "plan.docx_V3.0". Any exception is
        // printed and the map built so far is returned, so a failed parse gives a partial or empty
        // map instead of an error.
        Map<String, SharepointObjectInfo> objectNameToObjectInfo =
            new HashMap<String, SharepointObjectInfo>();
        Map<String, SharepointObjectProperty> props = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new ByteArrayInputStream(response.getBytes("UTF-8")));
            NodeList nl = doc.getElementsByTagName("result");
            if (nl != null) {
                for (int i = 0; i < nl.getLength(); i++) {
                    Node rowNode = nl.item(i);
                    props = new HashMap<String, SharepointObjectProperty>();
                    String objectFullPathWithName = null;
                    boolean isLatest = false;
                    if (rowNode != null) {
                        NamedNodeMap rowAttr = rowNode.getAttributes();
                        if (rowAttr != null) {
                            if (rowAttr.getLength() > 0) {
                                for (int j = 0; j < rowAttr.getLength(); j++) {
                                    Node attrNode = rowAttr.item(j);
                                    if (attrNode != null) {
                                        String nodeName = attrNode.getNodeName();
                                        String nodeValue = attrNode.getNodeValue();
                                        if (nodeName != null) {
                                            // Only an element with a url attribute is kept;
                                            // without one, the properties collected for it are
                                            // discarded.
                                            if (nodeName.equals("url")) {
                                                objectFullPathWithName = nodeValue;
                                            } else if (nodeName.equalsIgnoreCase("version")) {
                                                // A leading '@' marks the current version: "@3.0"
                                                // sets isLatest and is stored as "V3.0", while "2.0"
                                                // is stored as "V2.0". getFileVersion and
                                                // getFileVersions compare and download using this
                                                // prefixed form.
                                                if (nodeValue.startsWith("@")) {
                                                    isLatest = true;
                                                    nodeValue = nodeValue.substring(1);
                                                }
                                                props.put("vti_sourcecontrolversion",
                                                          new SharepointObjectProperty("vti_sourcecontrolversion",
                                                                                       "SR",
                                                                                       "V" +
                                                                                       nodeValue));
                                            } else if (nodeName.equalsIgnoreCase("comments")) {
                                                props.put("vti_sourcecontrolcheckincomment",
                                                          new SharepointObjectProperty("vti_sourcecontrolcheckincomment",
                                                                                       "SR",
                                                                                       nodeValue));
                                            } else if (nodeName.equalsIgnoreCase("createdBy")) {
                                                props.put("vti_modifiedby",
                                                          new SharepointObjectProperty("vti_modifiedby",
                                                                                       "SR",
                                                                                       nodeValue));
                                            } else if (nodeName.equalsIgnoreCase("size")) {
                                                // Size is stored as a Long with access "LR"; a value
                                                // that is not a whole number leaves the property
                                                // out.
                                                try {
                                                    props.put("vti_filesize",
                                                              new SharepointObjectProperty("vti_filesize",
                                                                                           "LR",
                                                                                           Long.valueOf(Long.parseLong(nodeValue))));
                                                } catch (NumberFormatException nfe) {
                                                }
                                            } else if (nodeName.equalsIgnoreCase("createdByName")) {
                                                props.put("_Author",
                                                          new SharepointObjectProperty("_Author",
                                                                                       "SR",
                                                                                       nodeValue));
                                            } else if (nodeName.equalsIgnoreCase("createdRaw") &&
                                                       props.get("vti_timecreated") ==
                                                       null) {
                                                // createdRaw and CREATED both fill the created and
                                                // modified times from the same value, each with its
                                                // own format. Both branches require vti_timecreated
                                                // to be unset, so whichever of the two attributes is
                                                // met first wins. A value formatDate cannot parse is
                                                // stored as null but still counts as set.
                                                props.put("vti_timecreated",
                                                          new SharepointObjectProperty("vti_timecreated",
                                                                                       "TR",
                                                                                       formatDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",
                                                                                                                       Locale.ENGLISH),
                                                                                                  nodeValue)));
                                                props.put("vti_timelastmodified",
                                                          new SharepointObjectProperty("vti_timelastmodified",
                                                                                       "TR",
                                                                                       formatDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",
                                                                                                                       Locale.ENGLISH),
                                                                                                  nodeValue)));
                                            } else if ("CREATED".equalsIgnoreCase(nodeName) &&
                                                       props.get("vti_timecreated") ==
                                                       null) {
                                                props.put("vti_timecreated",
                                                          new SharepointObjectProperty("vti_timecreated",
                                                                                       "TR",
                                                                                       formatDate(new SimpleDateFormat("dd/MM/yy h:mm a",
                                                                                                                       Locale.ENGLISH),
                                                                                                  nodeValue)));
                                                props.put("vti_timelastmodified",
                                                          new SharepointObjectProperty("vti_timelastmodified",
                                                                                       "TR",
                                                                                       formatDate(new SimpleDateFormat("dd/MM/yy h:mm a",
                                                                                                                       Locale.ENGLISH),
                                                                                                  nodeValue)));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (objectFullPathWithName != null) {
                        SharepointObjectInfo objectInfo =
                            constructObjectInfo(objectFullPathWithName, props);
                        objectInfo.setLatestVersion(isLatest);
                        // Folders keep their bare name as key, and a later entry with the same key
                        // replaces an earlier one.
                        String key = objectInfo.getName();
                        if (!(objectInfo.isFolder())) {
                            final SharepointObjectProperty vNumProperty =
                                props.get("vti_sourcecontrolversion");
                            if (vNumProperty != null) {
                                final String vNum = vNumProperty.getPropertyValue().toString();
                                key += "_" + vNum;
                            }
                        }
                        objectNameToObjectInfo.put(key, objectInfo);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return objectNameToObjectInfo;
    }

    /**
     * @param token String
     * @return String
     */
    private String getListsWebServiceURL(String token) throws IOException {
        // Each service URL helper fills webURL on first use and appends its endpoint path to the
        // site URL.
        if (webURL == null) {
            this.webURL = urlToWebUrl(token);
        }
        return webURL.getSiteUrl() + "/_vti_bin/lists.asmx";
    }

    /**
     * @param token String
     * @return String
     */
    private String getSearchWebServiceURL(String token) throws IOException {
        if (webURL == null) {
            this.webURL = urlToWebUrl(token);
        }
        // The choice follows use_spsearch_asmx at the time of the call, so every search after an
        // ERROR_NO_RESPONSE status goes to search.asmx.
        if (use_spsearch_asmx) {
            return webURL.getSiteUrl() + "/_vti_bin/spsearch.asmx";
        } else {
            return webURL.getSiteUrl() + "/_vti_bin/search.asmx";
        }
    }

    /**
     * @param token String
     * @return String
     */
    private String getVersionWebServiceURL(String token) throws IOException {
        if (webURL == null) {
            this.webURL = urlToWebUrl(token);
        }
        return webURL.getSiteUrl() + "/_vti_bin/versions.asmx";
    }

    /**
     * @param relPath String
     * @param loadStream boolean
     * @param token String
     * @return SharepointObjectInfo
     * @throws IOException
     * @throws ObjectNotFoundException
     */
    private SharepointObjectInfo getLatestCheckedInVersion(String relPath, boolean loadStream,
                                                           boolean chunked,
                                                           String token) throws IOException,
                                                                                ObjectNotFoundException {
        // Loads the current object, with content when loadStream is true. It returns the object
        // only if no property name contains "vti_sourcecontroltimecheckedout"; a checked-out file
        // gives null even though its content may already have been downloaded.
        boolean bIsCheckedOut = false;
        SharepointObjectInfo latestObjectInfo =
            initSharepointObjectInfo(relPath, token, chunked, loadStream);
        Map<String, SharepointObjectProperty> properties = latestObjectInfo.getProperties();
        Iterator<String> propertyIter = properties.keySet().iterator();
        while (propertyIter.hasNext()) {
            String propertyName = propertyIter.next();
            if (propertyName.contains("vti_sourcecontroltimecheckedout")) {
                bIsCheckedOut = true;
                break;
            }
        }
        if (!bIsCheckedOut) {
            return latestObjectInfo;
        }
        return null;
    }

    /**
     *
     * @param responseBody String
     * @return Map
     * @throws ObjectNotFoundException
     */
    private Map<String, SharepointObjectInfo> extractChildObjects(String responseBody) throws ObjectNotFoundException {
        // Splits a listing into one match per object: the name line is decoded and trimmed, and
        // its meta_info block becomes a property map. constructObjectInfo throws for an entry with
        // no properties, or for an internal path without vti_timelastmodified, so one such entry
        // fails the whole listing.
        Map<String, SharepointObjectInfo> objectNameToObjectInfo =
            new HashMap<String, SharepointObjectInfo>();
        Matcher docMatcher = DOCUMENT_PATTERN.matcher(responseBody);
        while (docMatcher.find()) {
            String objectFullPathWithName = null;
            Map<String, SharepointObjectProperty> props = null;
            for (int docMatchCount = 1; docMatchCount <= docMatcher.groupCount(); docMatchCount++) {
                if (docMatchCount == 1) {
                    objectFullPathWithName =
                            decode(docMatcher.group(docMatchCount).trim());
                } else if (docMatchCount == 2) {
                    String metaInfoStr = docMatcher.group(docMatchCount);
                    props = getProps(metaInfoStr);
                }
            }
            if (objectFullPathWithName != null) {
                SharepointObjectInfo objectInfo =
                    constructObjectInfo(objectFullPathWithName, props);
                // A file carrying a version value v is keyed "name_v". Folders and files without a
                // version keep the bare name, and a duplicate key replaces the earlier entry.
                String key = objectInfo.getName();
                if (!(objectInfo.isFolder())) {
                    final SharepointObjectProperty vNumProperty =
                        props.get("vti_sourcecontrolversion");
                    if (vNumProperty != null) {
                        final String vNum = vNumProperty.getPropertyValue().toString();
                        key += "_" + vNum;
                    }
                }
                objectNameToObjectInfo.put(key, objectInfo);
            }
        }
        return objectNameToObjectInfo;
    }

    /**
     *
     * @param objectFullPathWithName
     * @param props
     * @return
     * @throws ObjectNotFoundException
     */
    private SharepointObjectInfo constructObjectInfo(String objectFullPathWithName,
                                                     Map<String, SharepointObjectProperty> props) throws ObjectNotFoundException {
        // Builds a folder or file object from a path and its properties, using webURL's site and
        // library parts. A path is accepted when it has a vti_timelastmodified property or counts
        // as external. Otherwise, or whenever props is null, ObjectNotFoundException is thrown.
        String siteUrl = this.webURL.getSiteUrl();
        String fileUrl = this.webURL.getFileUrl();
        String workspaceUrl = siteUrl + fileUrl;
        String libraryName = fileUrl;
        if (libraryName.startsWith("/")) {
            libraryName = libraryName.substring(1);
        }
        SharepointObjectInfo objectInfo = null;
        // the web service sometimes returns a url pointing outside the workspace
        boolean isExternalUrl = false;
        // A path counts as external when it is the workspace URL itself or lies outside it, and
        // also does not begin with the bare library name. A search path "/a/b.txt" with library
        // "Docs" is external, so it is accepted even without a modification time.
        if (objectFullPathWithName != null) {
            if (objectFullPathWithName.equals(workspaceUrl) ||
                !objectFullPathWithName.startsWith(workspaceUrl)) {
                if (!objectFullPathWithName.startsWith(libraryName)) {
                    isExternalUrl = true;
                }
            }
        }
        if (props != null && (props.get("vti_timelastmodified") != null || isExternalUrl)) {
            // Removed properties and their flags are dropped before the map goes into the object,
            // and this modifies the caller's map instance in place.
            cleanRemovedProperties(props);
            String objectName = null;
            String objectPath = null;
            // Every object built here starts in the UNMODIFIED state.
            SharepointObjectInfo.SharepointObjectState status = SharepointObjectInfo.SharepointObjectState.UNMODIFIED;
            // With site "…/site/" and library "Docs", "…/site/Docs/a/b.txt" gives name "b.txt" and
            // path "/a/b.txt" by cutting the site plus library length. "Docs/a/b.txt" has just
            // "Docs" cut. A path without the library name is kept whole, and a path with no '/'
            // leaves both name and path null.
            int lastIndexOfSlash = objectFullPathWithName.lastIndexOf("/");
            if (lastIndexOfSlash != -1) {
                objectName = objectFullPathWithName.substring(lastIndexOfSlash + 1).trim();
                if (objectFullPathWithName.contains(libraryName)) {
                    if (objectFullPathWithName.contains(siteUrl)) {
                        int startIndex = siteUrl.length() + fileUrl.length();
                        objectPath = objectFullPathWithName.substring(startIndex);
                    } else {
                        objectPath = objectFullPathWithName.substring(libraryName.length());
                    }
                } else {
                    objectPath = objectFullPathWithName;
                }
            }
            // An object is a folder exactly when vti_dirlateststamp is present; that property is
            // then removed, so it never reaches the stored map.
            boolean isFolder = false;
            SharepointObjectProperty folderProperty =
                props.get("vti_dirlateststamp");
            if (folderProperty != null) {
                isFolder = true;
            }
            props.remove("vti_dirlateststamp");
            if (isFolder) {
                objectInfo = new SharepointFolderInfo(objectName, objectPath, props, status);
            } else {
                objectInfo = new SharepointFileInfo(objectName, objectPath, props, status);
            }
        } else {
            String msg = "This is not a valid primavera object.";
            log.debug(msg);
            throw new ObjectNotFoundException(msg);
        }
        return objectInfo;
    }

    /**
     * @param props Map
     */
    private void cleanRemovedProperties(Map<String, SharepointObjectProperty> props) {
        // For every key containing "_REMOVED", the flag itself is dropped, and when its value
        // equals Boolean.TRUE the property named by the text before "_REMOVED" is dropped too.
        // Names are collected first and removed afterwards, because removing through the map while
        // iterating its key set would throw ConcurrentModificationException.
        Set<String> set = props.keySet();
        Iterator<String> i = set.iterator();
        ArrayList<String> propNameList = new ArrayList<String>();
        while (i.hasNext()) {
            String propName = i.next();
            if (propName.contains("_REMOVED")) {
                SharepointObjectProperty removedProp = props.get(propName);
                if (Boolean.TRUE.equals(removedProp.getPropertyValue())) {
                    String removePropertyName =
                        propName.substring(0, propName.indexOf("_REMOVED"));
                    propNameList.add(removePropertyName);
                }
                propNameList.add(propName);
            }
        }
        Iterator<String> iter = propNameList.iterator();
        while (iter.hasNext()) {
            String propKey = iter.next();
            if (props.containsKey(propKey)) {
                props.remove(propKey);
            }
        }
    }

    /**
     * Takes the value of the last "status=" up to the next line break, so "status=0\n" gives "0";
     * with no "status=" the result is null.
     */
    private String getStatusValue(String response) {
        String key = "status=";
        // we want to get the last status=....
        int startPos = response.lastIndexOf(key);
        if (-1 == startPos) {
            return null;
        }
        startPos = startPos + key.length();
        int endPos = response.indexOf("\n", startPos);
        return response.substring(startPos, endPos);
    }

    /**
     * Finds the last occurrence of key, skips it and one more character, and returns the rest of
     * that line. For key "message", "message=successfully renamed\n" gives "successfully renamed".
     * Most callers use a non-null result only to learn that the key occurs.
     */
    protected String getReturnValue(String response, String key) {
        // we want to get the last occurrence of the key
        int startPos = response.lastIndexOf(key);
        if (-1 == startPos) {
            return null;
        }
        startPos = startPos + key.length() + 1;
        int endPos = response.indexOf("\n", startPos);
        return response.substring(startPos, endPos);
    }

    /**
     * Works like getReturnValue, but uses the first "msg" rather than the last occurrence of a
     * key.
     */
    protected String getMsgValue(String response) {
        String key = "msg";
        int startPos = response.indexOf(key);
        if (-1 == startPos) {
            return null;
        }
        startPos = startPos + key.length() + 1;
        int endPos = response.indexOf("\n", startPos);
        return response.substring(startPos, endPos);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" timestamps; the two-argument form decides what happens on
     * failure.
     */
    public Calendar formatDate(final String aDate) {
        return formatDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH), aDate);
    }

    /**
     * Returns a Calendar in the default time zone, or null when the text does not match the
     * format. A null text raises NullPointerException instead, since only ParseException is
     * caught. Callers pass a new SimpleDateFormat on each call, so no formatter instance is
     * shared.
     */
    public Calendar formatDate(final SimpleDateFormat dateFormat, final String aDate) {
        try {
            Date date = dateFormat.parse(aDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return cal;
        } catch (ParseException pex) {
            return null;
        }
    }

    /**
     * @param nodeValue String
     * @return String
     */
    private String getPropertyValue(String nodeValue) {
        // Keeps only the text after the first '#', so "12;#editor" becomes "editor"; null and
        // values without '#' are returned unchanged.
        if (nodeValue != null) {
            int ndx = nodeValue.indexOf('#');
            if (ndx >= 0) {
                nodeValue = nodeValue.substring(ndx + 1);
            }
        }
        return nodeValue;
    }

    /**
     * Runs a full-text search over the site. An optional library URL is resolved first, then the
     * query from formatContentSearchRequest is sent. The returned documents become objects, with
     * listName, the library path, used to cut each result path.
     */
    public List<SharepointObjectInfo> searchContent(UCRSearchCriteria criteria, String libURL,
                                                    String token) throws IOException,
                                                                         RemoteException {
        String listName = getWebURL(token).getFileUrl();
        if (libURL != null && libURL.length() > 0) {
            libURL = getSharepointPath(libURL, token);
            // Every '.' in the resolved URL, host part included, becomes '*' before the URL goes
            // into the query.
            libURL = libURL.replace('.', '*');
        }

        String query =
            formatContentSearchRequest(criteria, libURL, getWebURL(token).getSiteUrl() + listName);

        Document doc = sendContentSearchRequest(token, query);
        return parseContentSearchResponse(doc, listName);
    }

    /**
     * Sends the query to the endpoint chosen by use_spsearch_asmx and checks the reply's Status.
     * On an error status, the request is repeated once, on search.asmx, but only if the flag is
     * already false and no retry has happened on this instance. Every other error becomes a
     * RemoteException with the server's debug message. A first ERROR_NO_RESPONSE on spsearch.asmx
     * sets the flag during the status check, so that same call is retried.
     */
    private Document sendContentSearchRequest(String token,
                                              String query) throws IOException, RemoteException {

        WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
        String response = aWSFPRPCSoap.searchContent(getSearchWebServiceURL(token), query, token);
        releaseWSFPRPCSoap(aWSFPRPCSoap);
        Document doc = getContentSearchResponseDocument(response);
        try {
            getContentSearchResponseStatus(doc);
        } catch (SharepointSearchException ex) {
            if (!use_spsearch_asmx && !bothSearchServicesTried) { // if we already tried both then we're done.
                bothSearchServicesTried = true;
                doc = sendContentSearchRequest(token, query);
            } else {
                throw new RemoteException(ex.getMessage());
            }
        }
        return doc;
    }

    /**
     * Passes when there is no Status element, or when it reads SUCCESS or ERROR_NO_RESULTS_FOUND.
     * Any other status throws SharepointSearchException with the first DebugErrorMessage text, or
     * "" when there is none. ERROR_NO_RESPONSE also switches all later searches to search.asmx.
     */
    private void getContentSearchResponseStatus(Document doc) throws SharepointSearchException {

        String searchStatus = null;
        NodeList nl = doc.getElementsByTagName("Status");
        if (nl != null && nl.getLength() > 0) {
            Node statusNode = nl.item(0);
            searchStatus = statusNode.getTextContent();
            if (!"SUCCESS".equals(searchStatus) && !"ERROR_NO_RESULTS_FOUND".equals(searchStatus)) {
                if ("ERROR_NO_RESPONSE".equals(searchStatus)) {
                    // if the spsearch fails, try the search service too.
                    use_spsearch_asmx = false;
                }
                nl = doc.getElementsByTagName("DebugErrorMessage");
                String message = "";
                if (nl != null && nl.getLength() > 0) {
                    Node statusMsgNode = nl.item(0);
                    message = statusMsgNode.getTextContent();
                }
                throw new SharepointSearchException(message);
            }
        }

    }

    /**
     * Each Document element becomes an object built from the Name and Value pairs under its
     * Properties child. CREATED and WRITE are reshaped by scrubDate and parsed with a zone-offset
     * pattern, PATH gives the object path after listName, and AUTHOR and SIZE are copied. Any
     * exception, such as a Value arriving before its Name, stops the loop and is logged, and the
     * list built so far is returned.
     */
    private List<SharepointObjectInfo> parseContentSearchResponse(Document doc, String listName) {
        List<SharepointObjectInfo> lstSharepointObjectInfo = new ArrayList<SharepointObjectInfo>();

        try {
            NodeList nl = doc.getElementsByTagName("Document");
            if (nl != null) {
                for (int i = 0; i < nl.getLength(); i++) {
                    Node docNode = nl.item(i);
                    Map<String, SharepointObjectProperty> props =
                        new HashMap<String, SharepointObjectProperty>();
                    String uuid = null;
                    if (docNode != null) {
                        NodeList docChildNodes = docNode.getChildNodes();

                        if (docChildNodes != null && docChildNodes.getLength() > 0) {
                            for (int j = 0; j < docChildNodes.getLength(); j++) {
                                Node docChildNode = docChildNodes.item(j);
                                if (docChildNode != null &&
                                    "Properties".equals(docChildNode.getNodeName())) {
                                    NodeList propertiesNodes = docChildNode.getChildNodes();
                                    if (propertiesNodes != null &&
                                        propertiesNodes.getLength() > 0) {
                                        for (int k = 0; k < propertiesNodes.getLength(); k++) {
                                            Node propertiesNode = propertiesNodes.item(k);
                                            if (propertiesNode != null) {
                                                NodeList propNodes =
                                                    propertiesNode.getChildNodes();
                                                if (propNodes != null &&
                                                    propNodes.getLength() > 0) {
                                                    String propName = null;
                                                    String propValue = null;
                                                    for (int l = 0; l < propNodes.getLength(); l++) {
                                                        Node propNode = propNodes.item(l);
                                                        if (propNode != null) {
                                                            String nodeName =
                                                                propNode.getNodeName();
                                                            String nodeValue =
                                                                propNode.getTextContent();
                                                            if (nodeName.equals("Name")) {
                                                                propName = nodeValue;
                                                            } else if (nodeName.equals("Value")) {
                                                                propValue = nodeValue;

                                                                if (propName.equalsIgnoreCase("CREATED")) {
                                                                    propValue =
                                                                            scrubDate(propValue);
                                                                    props.put("vti_timecreated",
                                                                              new SharepointObjectProperty("vti_timecreated",
                                                                                                           "TR",
                                                                                                           formatDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ",
                                                                                                                                           Locale.ENGLISH),
                                                                                                                      propValue)));
                                                                } else if (propName.equalsIgnoreCase("AUTHOR")) {
                                                                    props.put("_Author",
                                                                              new SharepointObjectProperty("_Author",
                                                                                                           "SR",
                                                                                                           propValue));
                                                                } else if (propName.equalsIgnoreCase("PATH")) {

                                                                    // listName here is the library path from webURL,
                                                                    // which may begin with '/': "…/site/Docs/a/b.txt"
                                                                    // with "/Docs" gives "/a/b.txt".
                                                                    uuid = propValue;
                                                                    int ndx = uuid.indexOf(listName);
                                                                    if (ndx >= 0) {
                                                                        uuid =
                                                                                uuid.substring(ndx +
                                                                                               listName.length());
                                                                    }
                                                                    props.put("ows_ServerUrl",
                                                                              new SharepointObjectProperty("ows_ServerUrl",
                                                                                                           "SR",
                                                                                                           propValue));
                                                                } else if (propName.equalsIgnoreCase("WRITE")) {
                                                                    propValue =
                                                                            scrubDate(propValue);
                                                                    props.put("vti_timelastmodified",
                                                                              new SharepointObjectProperty("vti_timelastmodified",
                                                                                                           "TR",
                                                                                                           formatDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ",
                                                                                                                                           Locale.ENGLISH),
                                                                                                                      propValue)));
                                                                } else if (propName.equalsIgnoreCase("SIZE")) {
                                                                    props.put("SIZE",
                                                                              new SharepointObjectProperty("SIZE",
                                                                                                           "SR",
                                                                                                           propValue));
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // Set to "" for each property group, so search
                                                    // results carry a version property but no version
                                                    // number.
                                                    props.put("vti_sourcecontrolversion",
                                                              new SharepointObjectProperty("vti_sourcecontrolversion",
                                                                                           "SR",
                                                                                           ""));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    lstSharepointObjectInfo.add(constructObjectInfo(uuid, props));

                }
            }
        } catch (Exception ex) {
            log.error("Couldn't parse the content search results", ex);
        }

        return lstSharepointObjectInfo;
    }

    /**
     * The search reply nests a second XML document as text inside QueryResult. This parses the
     * envelope and takes the text of the last QueryResult. It then undoes any remaining &lt; and
     * &gt; and parses that text as the returned document. With no QueryResult, the text stays
     * null, the second parse fails and RemoteException is thrown.
     */
    private Document getContentSearchResponseDocument(String response) throws RemoteException {
        try {
            String queryResult = null;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new ByteArrayInputStream(response.getBytes("UTF-8")));

            NodeList nl = doc.getElementsByTagName("QueryResult");
            if (nl != null) {
                for (int i = 0; i < nl.getLength(); i++) {
                    Node queryNode = nl.item(i);
                    queryResult = queryNode.getTextContent();
                    if (queryResult != null && queryResult.length() > 0) {
                        queryResult = queryResult.replace("&lt;", "<");
                        queryResult = queryResult.replace("&gt;", ">");
                    }
                }
            }

            dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            db = dbf.newDocumentBuilder();
            doc = db.parse(new ByteArrayInputStream(queryResult.getBytes("UTF-8")));
            return doc;
        } catch (Exception ex) {
            throw new RemoteException(ex.getMessage());
        }
    }

    /**
     * Reshapes an ISO-style timestamp for "yyyy-MM-dd HH:mm:ssZ". Every 'T' becomes a space, the
     * last ':' is removed, and four characters starting at the last '.' are cut. The time part
     * "T10:20:30.123+05:30" thus becomes " 10:20:30+0530", whose offset fits the Z pattern letter.
     */
    private String scrubDate(String propValue) {
        propValue = propValue.replace('T', ' ');

        //:
        int ndxColon = propValue.lastIndexOf(':');
        if (ndxColon >= 0) {
            StringBuilder sbPropValue = new StringBuilder(propValue);
            sbPropValue.replace(ndxColon, ndxColon + 1, "");
            propValue = sbPropValue.toString();
        }

        //.xyz
        int ndxDot = propValue.lastIndexOf('.');
        if (ndxDot >= 0) {
            StringBuilder sbPropValue = new StringBuilder(propValue);
            sbPropValue.replace(ndxDot, ndxDot + 4, "");
            propValue = sbPropValue.toString();
        }
        return propValue;
    }

    /**
     * Builds the MSSQLFT statement and puts it, with the page size, into the cached search
     * envelope. The WHERE clause joins an optional keyword test, an optional path filter, the
     * exclusion of .aspx pages and, unless root search is allowed, the exclusion of the workspace
     * path. With keyword "q1", no library URL, isTitleAndContent false and root search allowed,
     * the clause reads "WHERE  CONTAINS(Path,'%q1%')  AND  NOT CONTAINS(Path ,'*.aspx')  --".
     */
    private String formatContentSearchRequest(UCRSearchCriteria criteria,
                                              String libURL, String workspaceUrl) {

        String searchKeyword = criteria.getTitle();
        boolean searchTitleAndContent = criteria.isTitleAndContent();
        long pageSize = criteria.getMaxItems();
        boolean searchWithinPrimaveraRoot = criteria.isSearchWithinPrimaveraRoot();

        StringBuilder sbReplacementPattern =
            new StringBuilder("SELECT Title, Path, Description, Write, Rank, Size, Author, CREATED, MODIFIEDBY FROM SCOPE() ");

        boolean isValidKeyword = (searchKeyword != null && searchKeyword.length() > 0);
        boolean isValidURL = (libURL != null && libURL.length() > 0);

        sbReplacementPattern.append(" WHERE ");

        // if isValidKeyword, this means we have a search keyword
        if (isValidKeyword) {
            // Spaces become '+' before escaping, so "draft plan" is searched as "draft+plan".
            searchKeyword = escapeQueryLiteral(searchKeyword.replace(' ', '+'));

            // SearchTitleandContent
            if (searchTitleAndContent) {
                // When title and content are both searched, FREETEXT on the keyword and the path
                // test are grouped in one parenthesis and joined by OR.
                sbReplacementPattern.append(" ( FREETEXT ('\"");
                sbReplacementPattern.append(searchKeyword);
                sbReplacementPattern.append("\"') ");
                sbReplacementPattern.append(" OR ");
            }
            sbReplacementPattern.append(" CONTAINS(Path,'%");
            sbReplacementPattern.append(searchKeyword);
            sbReplacementPattern.append("%') ");
            if (searchTitleAndContent) {
                sbReplacementPattern.append(") ");
            }
        }

        // if we also have a valid URL, append "AND"
        if (isValidURL && isValidKeyword) {
            sbReplacementPattern.append(" AND ");
        }

        // add the optional url filter
        if (isValidURL) {
            sbReplacementPattern.append(" CONTAINS(Path, '\"");
            sbReplacementPattern.append(escapeQueryLiteral(libURL));
            sbReplacementPattern.append("%\"') ");
        }

        // if we have a URL or keyword, we need an AND operator
        // before the following condition.
        if (isValidURL || isValidKeyword) {
            // This AND joins whatever filters came before to the .aspx exclusion, which is always
            // present, so the clause is never empty.
            sbReplacementPattern.append(" AND ");
        }

        sbReplacementPattern.append(" NOT CONTAINS(Path ,'*.aspx') ");

        if (!searchWithinPrimaveraRoot) {
            sbReplacementPattern.append(" AND NOT CONTAINS(Path ,'\"");
            sbReplacementPattern.append(escapeQueryLiteral(workspaceUrl));
            sbReplacementPattern.append("%\"') ");
        }

        sbReplacementPattern.append(" --");

        String strSearchSkeleton = getSearchSkeleton();
        // replace returns a new string, so the cached skeleton keeps its placeholders for the next
        // search.
        strSearchSkeleton = strSearchSkeleton.replace("$$PAGE_SIZE$$", String.valueOf(pageSize));
        return strSearchSkeleton.replace("QUERY_PATTERN_TO_BE_REPLACED",
                                         sbReplacementPattern.toString());
    }

    /**
     * Quotes a value for a string literal of the MSSQLFT query and escapes it for the
     * query packet, which is itself carried as escaped text inside the SOAP envelope.
     * @param value String
     * @return String
     */
    private static String escapeQueryLiteral(String value) {
        // A value is quoted for the query and then escaped twice, because the query packet is
        // itself carried as escaped text. "O'Neil & Co" becomes "O''Neil &amp;amp; Co". Within
        // each pass '&' is replaced first, so the '&' of a "&lt;" made in the same pass is only
        // escaped by the next pass. A '<' therefore ends up as "&amp;lt;".
        String escaped = value.replace("'", "''");
        for (int i = 0; i < 2; i++) {
            escaped = escaped.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }
        return escaped;
    }

    /**
     * @return String
     */
    private String getSearchSkeleton() {
        // Built once per instance. The query packet inside queryXml is written with escaped
        // brackets because the envelope carries it as text, which is why values placed into it go
        // through escapeQueryLiteral.
        if (searchSkeleton == null) {
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            strBuilder.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
            strBuilder.append("<soap:Body>");
            strBuilder.append("<Query xmlns=\"urn:Microsoft.Search\">");
            strBuilder.append("<queryXml>");
            getQueryPacket(strBuilder);
            strBuilder.append("</queryXml></Query></soap:Body></soap:Envelope>");
            searchSkeleton = strBuilder.toString();
        }
        return searchSkeleton;
    }

     /**
      * @param fileUrl String
      * @return String
      */
     private String formatFileVersionListRequest(String fileUrl) {
         // The resolved file URL replaces the placeholder in a copy of the cached envelope.
         String versionListSkeleton = getVersionListSkeleton();
         return versionListSkeleton.replace("QUERY_PATTERN_TO_BE_REPLACED", fileUrl);
     }

     /**
      * @return String
      */
     private String getVersionListSkeleton() {
         // Built on first use and kept for the life of the instance.
         if (versionListSkeleton == null) {
             StringBuilder strBuilder = new StringBuilder();
             strBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
             strBuilder.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
             strBuilder.append("<soap:Body>");
             strBuilder.append("<GetVersions xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\">");
             strBuilder.append("<fileName>");
             strBuilder.append("QUERY_PATTERN_TO_BE_REPLACED");
             strBuilder.append("</fileName></GetVersions></soap:Body></soap:Envelope>");
             versionListSkeleton = strBuilder.toString();
         }
         return versionListSkeleton;
     }


    /**
     * @param strBuilder StringBuilder
     */
    private void getQueryPacket(StringBuilder strBuilder) {
        // Appends the query packet with its tags already escaped. It asks for document-format
        // results starting at the first hit, with $$PAGE_SIZE$$ as the count and duplicates
        // trimmed, so each search returns at most one page.
        strBuilder.append("&lt;QueryPacket xmlns='urn:Microsoft.Search.Query'&gt;");
        strBuilder.append("&lt;Query&gt;");
        strBuilder.append("&lt;SupportedFormats&gt;");
        strBuilder.append("&lt;Format&gt;urn:Microsoft.Search.Response.Document.Document&lt;/Format&gt;");
        strBuilder.append("&lt;/SupportedFormats&gt;");
        strBuilder.append("&lt;Context&gt;");
        strBuilder.append("&lt;QueryText language='en-US' type='MSSQLFT'&gt;");
        strBuilder.append("QUERY_PATTERN_TO_BE_REPLACED");
        strBuilder.append("&lt;/QueryText&gt;");
        strBuilder.append("&lt;/Context&gt;");
        strBuilder.append("&lt;Range&gt;&lt;StartAt&gt;1&lt;/StartAt&gt;&lt;Count&gt;");
        strBuilder.append("$$PAGE_SIZE$$");
        strBuilder.append("&lt;/Count&gt;&lt;/Range&gt;");
        strBuilder.append("&lt;TrimDuplicates&gt;true&lt;/TrimDuplicates&gt;");
        strBuilder.append("&lt;/Query&gt;");
        strBuilder.append("&lt;/QueryPacket&gt;");
    }
}
