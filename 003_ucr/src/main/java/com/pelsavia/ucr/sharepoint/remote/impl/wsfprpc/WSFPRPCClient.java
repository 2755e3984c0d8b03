/*
 * Wraps a pooled SOAP stub to read and change files, folders, versions and properties on a
 * SharePoint server, and to search it. Each operation pops a WSFPRPCSoap from the pool, makes one
 * remote call, pushes the stub back, and then parses the reply text. Relative paths are resolved
 * by getSharepointPath against a WebURL (site url plus list url). That WebURL is fetched from the
 * server the first time any path or service url is needed, using the token of that call, and is
 * then cached in the webURL field for the life of the instance. Replies made of "<li>" lines are
 * parsed with the regex fields into property maps, which constructObjectInfo turns into file or
 * folder infos. Metadata search goes through lists.asmx with list names cached per url. Content
 * search fills a cached SOAP skeleton and can move from spsearch.asmx to search.asmx once.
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
import java.io.InputStream;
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

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements communication with Sharepoint's 
 * webService interface
 * UUID is actually the absolute path of the file/folder
 * 
 */
public class WSFPRPCClient {
	
	
	/**
	 * Matches one property as a pair of lines, "<li>name" then "<li>access|value", so
	 * "<li>vti_title\n<li>SW|Report\n" yields name vti_title, access SW and value Report. Without
	 * DOTALL, no group crosses a line end, and the greedy middle group ends at the last '|' on its
	 * line.
	 */
	private static final Pattern PROPERTY_PATTERN = 
		Pattern.compile("<li>(.*)\n<li>(.*)\\|(.*)\n", Pattern.MULTILINE);
	
	/**
	 * DOTALL lets the single group span every line from the meta_info header to the last "</ul>"
	 * in the text, because the group is greedy.
	 */
	private static final Pattern META_INFO_PATTERN = Pattern.compile(
			"<li>meta_info=\n<ul>\n(.*)</ul>", Pattern.DOTALL);
	
	/**
	 * Each find picks out one listed object. Group 1 is the path after "url=" or "document_name=".
	 * Group 2 is that object's own meta_info block, which ends at the first "</ul>" because the
	 * group is lazy. Group 2 keeps the header so that getProps(String) can match it again with
	 * META_INFO_PATTERN.
	 */
	private static final Pattern DOCUMENT_PATTERN = 
		Pattern.compile("<li>(?:url=|document_name=)(.*?)\n(<li>meta_info=\n<ul>\n.*?</ul>)", 
								Pattern.DOTALL);
	
	// the following patterns are for parsing the meta_info string from queries
	private static final Pattern OWS_META_INFO_PROPERTY_PATTERN = 
		Pattern.compile("^(.*?):(.*?)\\|(.*?)$", Pattern.MULTILINE);
	
	/**
	 * Matched against the raw reply text and not the DOM. Each find moves on to the next row's
	 * MetaInfo attribute value, which is read up to the next "' ows_". DOTALL lets the value span
	 * several lines.
	 */
	private static final Pattern OWS_META_INFO_PATTERN = 
		Pattern.compile("ows_MetaInfo='(.*?)' ows_", Pattern.DOTALL);
	
	private static Logger log = LoggerFactory.getLogger(WSFPRPCClient.class);
	
	/** The user specified path to the webservice url. */
	private final String m_wsUrl;
	/**
	 * Url handed to urlToWebUrl the first time webURL is needed.
	 */
	private final String m_workspaceURL;
	
	/** Keep a handle to the webURL (site url+list/library url) */
	private WebURL webURL;
	
	/** Cache of list uuids by list url, avoids repeated ws calls */
	private Map<String, String> m_listNameCache;
	
	/** Skeleton for full text search request */
	private String searchSkeleton;
	
	/**
	 * Built from m_wsUrl. Every remote method pops a stub from it and pushes the stub back after
	 * its call.
	 */
	private WSFPRPCObjectPool aWSFPRPCObjectPool;
	
	/**
	 * Chooses spsearch.asmx over search.asmx. Cleared when a search reply reports
	 * ERROR_NO_RESPONSE, and nothing in this class sets it back to true.
	 */
	private boolean use_spsearch_asmx = true;
	/**
	 * Set when the one fallback retry to search.asmx is made. After that, every later search
	 * failure is thrown straight away.
	 */
	private boolean bothSearchServicesTried = false;
	
	/**
	 * Makes no remote call. webURL stays null until the first method that needs a path or a
	 * service url.
	 */
	public WSFPRPCClient(String wsUrl, String workspaceUrl) {
		log.debug("Incoming webservice url:" + wsUrl);
		m_wsUrl = wsUrl;
		m_workspaceURL = workspaceUrl;
		aWSFPRPCObjectPool = new WSFPRPCObjectPool(m_wsUrl);
		m_listNameCache = new HashMap<String, String>();
	}
	
	private WSFPRPCSoap getWSFPRPCSoap() {
		return aWSFPRPCObjectPool.pop();
	}
	
	private void releaseWSFPRPCSoap(WSFPRPCSoap aWSFPRPCSoap) {
		aWSFPRPCObjectPool.push(aWSFPRPCSoap);
	}
	
	public void disconnect() { }
	
	/**
	 * Only the first call resolves the workspace url with its token; later calls return the cached
	 * WebURL and ignore the token.
	 */
	public WebURL getWebURL(String token) throws IOException {
		if (webURL == null) {
			webURL = urlToWebUrl(token);
		}
		
		return webURL;
	}
	
	/**
	 * Any failure in the remote call, including a failure from the pool, is rethrown as a
	 * RemoteException that carries the cause's message.
	 */
	public String login(String username, String password, String domain) 
		throws RemoteException {
		try {
			WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
			String response = aWSFPRPCSoap.login(username, password, domain);
			releaseWSFPRPCSoap(aWSFPRPCSoap);
			return response;

		} catch (Exception ex) {
			throw new RemoteException(ex.getMessage(), ex);
		}
	}
	
	public void logout(String token) throws RemoteException {
		try {
			WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
			aWSFPRPCSoap.logout(token);
			releaseWSFPRPCSoap(aWSFPRPCSoap);
			return;
		} catch (Exception ex) {
			throw new RemoteException(ex.getMessage(), ex);
		}
	}
	
	/** Get the children infos of the object identified by "parentPath" */
	public Map<String, SharepointObjectInfo> initInfoForChildren(String parentPath, String token) 
		throws RemoteException, IOException, ObjectNotFoundException {
			// The keys are those built by extractChildObjects: the plain name for a folder, and
			// name_version for a file that carries a version property.
			Map<String, SharepointObjectInfo> nameToObjectInfoList = getChildObjects(parentPath, token);
			return nameToObjectInfoList;
	}
	
	/** List items or folders of a directory */
	private Map<String, SharepointObjectInfo> getChildObjects(String folderPath, String token) 
		throws IOException, RemoteException, ObjectNotFoundException {
		String responseBody = null;
		// A null path becomes empty, which getSharepointPath resolves to site url plus list url,
		// the root of the list.
		if (folderPath == null) {
			folderPath = "";
		}

		String relPath = getSharepointPath(folderPath, token);
		try {
			WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
			responseBody = aWSFPRPCSoap.listChildren(relPath, token);
			releaseWSFPRPCSoap(aWSFPRPCSoap);
			
		} catch (Exception ex) {
			throw new RemoteException(ex.getMessage(), ex);
		}
		
		// Despite the variable name, this map holds the children of the folder, not the versions
		// of a file.
		Map<String, SharepointObjectInfo> allVersions = extractChildObjects(responseBody);
		return allVersions;
	}
	
	/** Obtain the file content of a Sharepoint document */
	private byte[] downloadFile(String relPath, String version, String token) 
		throws IOException {
		// Callers may pass a path that is already absolute. getSharepointPath returns such a path
		// unchanged because it parses as a URL or contains the site url. A null version asks for
		// the current content.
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
	
	public SharepointFolderInfo createFolder(SharepointFolderInfo node, String token) 
		throws RemoteException, IOException, UCRContentAlreadyExistsException {
		String responseBody = null;
		String folderPath = node.getRelativePath();
		String folderCreationPath = getSharepointPath(folderPath, token);
		// getProps returns null when the reply has no meta_info block, so a null map counts as "no
		// such folder". A folder exists only when vti_timecreated is present.
		Map<String, SharepointObjectProperty> fPRPCObjectPropertyList = getProps(folderCreationPath, token);
		
		if (fPRPCObjectPropertyList != null) {
			SharepointObjectProperty timeCreatedProp;
			timeCreatedProp = fPRPCObjectPropertyList.get("vti_timecreated");
			
			if (timeCreatedProp != null) {
				String msg = "The folder with this name already exists in sharepoint repository";
				log.debug(msg);
				throw new UCRContentAlreadyExistsException(msg);
			}
		}
		
		try {
			WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
			responseBody = aWSFPRPCSoap.createFolder(folderCreationPath, token);
			releaseWSFPRPCSoap(aWSFPRPCSoap);
			
		} catch (Exception ex) {
			throw new RemoteException(ex.getMessage(), ex);
		}
		
		// The success text is read after the last "message" key, falling back to the first "msg"
		// key. For example, "message=successfully created\n" gives "successfully created", which
		// contains "success".
		String message = getReturnValue(responseBody, "message");
		
		if (message == null) {
			message = getMsgValue(responseBody);
		}
		
		if (message != null && message.indexOf("success") >= 0) {
			// Pushes the caller's custom properties first, then replaces the node's map with the
			// full set read back from the server, vti_ entries included.
			addProperties(folderPath, node.getProperties(), token);
			node.setProperties(getProps(folderCreationPath, token));
			return node;
		} 
		
		String msg = "couln't create the folder with path:" + folderPath + "\r\n" + message;
		log.debug(msg);
		throw new RemoteException(msg);
	}
	
	/** Create a file in sharepoint repository */
	public SharepointFileInfo createFile(SharepointFileInfo fileInfo, String token) 
		throws RemoteException, IOException, UCRContentAlreadyExistsException {
		uploadFile(fileInfo, token);
		return fileInfo;
	}
	
	/** Upload a file in sharepoint repository */
	public void uploadFile(SharepointFileInfo fileInfo, String token) 
			throws RemoteException, IOException, UCRContentAlreadyExistsException {
		String responseBody = null;
		String relPath = fileInfo.getRelativePath();
		String filePath = getSharepointPath(relPath, token);
		InputStream is = fileInfo.getFileContentStream();
		long length = fileInfo.getFileSize();
		// Reads the whole file into memory, in an array sized by the declared file size. With size
		// zero the loop never runs and an empty body is uploaded.
		byte[] fileBytes = new byte[(int) length];
		
		int offset = 0;
		int numRead = 0;
		try {
			// read may return fewer bytes than asked for, so the loop keeps filling from offset.
			// It stops when the array is full or when read returns -1 at end of stream.
			while (offset < fileBytes.length && (numRead=is.read(fileBytes, offset, fileBytes.length-offset)) >= 0) {
			    offset += numRead;
			}
		
			// Ensure all the bytes have been read in
			if (offset < fileBytes.length) {
			    throw new IOException("Could not completely read file "+fileInfo.getName());
			}
		} finally {
			// The stream is closed even when the short-read check throws.
			is.close();
		}
		
		try {
			WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
			responseBody = aWSFPRPCSoap.addFile(filePath, fileBytes, token);
			releaseWSFPRPCSoap(aWSFPRPCSoap);
		} catch (Exception ex) {
			throw new RemoteException(ex.getMessage(), ex);
		}
		
		// The checks run in this order and each is a plain substring test on the reply: "invalid"
		// anywhere means a bad name, "is not checked out" means the file exists and is locked
		// against change, and only then is "message" checked for "success".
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
		
		if (message != null && message.indexOf("success") >= 0) {
			// As in createFolder, custom properties are written after the upload succeeds, and the
			// info object then takes the server's full property map.
			addProperties(relPath, fileInfo.getProperties(), token);
			fileInfo.setProperties(getProps(filePath, token));
			return;
		}
		
		String msg = "Couldn't upload document for file:" + relPath;
		log.debug(msg);
		throw new RemoteException(msg);
	}

	/**
	 * Builds one "[[p1;p2;...]]" string from the properties and sends it in a single setProps
	 * call. Every property except null entries and vti_ names, which the server manages, is
	 * written. A property flagged as removed also gets a NAME_REMOVED companion set to true. A
	 * live property whose NAME_REMOVED marker already exists on the server gets that marker set to
	 * false. For example, Owner not removed, with Owner_REMOVED on the server, yields
	 * "[[Owner...;Owner_REMOVED...]]".
	 */
	public void addProperties(String filePath, 
			Map<String, SharepointObjectProperty> properties, 
			String token)
			throws RemoteException, IOException {
		
		// An empty or null map returns before any remote call is made.
		if (properties == null || properties.size() <= 0) {
			return;
		}
		
		String fileUrl = getSharepointPath(filePath, token);
		StringBuilder metaInfoStringBuilder = new StringBuilder();
		metaInfoStringBuilder.append("[[");
		Iterator<SharepointObjectProperty> listIter = properties.values().iterator();
		boolean isFirst = true;
		
		// The server's current properties are fetched once, before the loop, to learn which
		// _REMOVED markers already exist.
		Map<String, SharepointObjectProperty> existingProps = getProps(fileUrl, token);
		
		while (listIter.hasNext()) {
			SharepointObjectProperty property = listIter.next();
			
			if (property == null) {
				continue;
			}
			
			String propertyName = property.getPropertyName();
			
			if (propertyName != null && propertyName.startsWith("vti_")) {
				continue;
			}
			
			String propertyRemovedProp = propertyName + "_REMOVED";
			
			// isFirst only turns false after a property is appended, so skipped entries never
			// cause a stray leading ';'.
			if (!isFirst) {
				metaInfoStringBuilder.append(";");
			}
			
			metaInfoStringBuilder.append(property.buildMetaDataString());
			
			if (property.isRemoved()) {
				metaInfoStringBuilder.append(";");
				SharepointObjectProperty removedProperty = 
					new SharepointObjectProperty(propertyRemovedProp, "BW", "true");
				metaInfoStringBuilder.append(removedProperty.buildMetaDataString());
			} else {
				// Writing false instead of leaving the old marker stops cleanRemovedProperties
				// from hiding this property on the next read.
				if (existingProps.containsKey(propertyRemovedProp)) {
					metaInfoStringBuilder.append(";");
					SharepointObjectProperty removedProperty = 
						new SharepointObjectProperty(propertyRemovedProp, "BW", "false");
					metaInfoStringBuilder.append(removedProperty.buildMetaDataString());
				}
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

	/** Get details of a Sharepoint file or folder */	
	public SharepointObjectInfo initSharepointObjectInfo(String relPath, String token,
			boolean loadFileStream) 
		throws RemoteException, IOException, ObjectNotFoundException {
		// constructObjectInfo throws ObjectNotFoundException when the path is inside the list and
		// the server returned no vti_timelastmodified. Content is downloaded only for files, and
		// only when loadFileStream is set.
		String fileUrl = getSharepointPath(relPath, token);
		Map<String, SharepointObjectProperty> propList = getProps(fileUrl, token);
		SharepointObjectInfo sharepointObjectInfo = constructObjectInfo(fileUrl, propList);
		if (!sharepointObjectInfo.isFolder() && loadFileStream) {
			byte[] fileContentBytes = downloadFile(fileUrl, null, token);
			((SharepointFileInfo) sharepointObjectInfo)
				.setFileContentBytes(fileContentBytes);
		}
		
		return sharepointObjectInfo;
	}

	/** Get list of sharepoint properties of a file or folder */
	public Map<String, SharepointObjectProperty> getProps(
			String filePath, 
			String token) throws IOException {
		// filePath is sent exactly as given, so callers pass a path already resolved by
		// getSharepointPath. Failures, including parse failures, surface as IOException.
		try {
			WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
			String responseBody = aWSFPRPCSoap.getProps(filePath, token);
			releaseWSFPRPCSoap(aWSFPRPCSoap);
			return getProps(responseBody);
		} catch (Exception ex) {
			throw new IOException(ex.getMessage(), ex);
		}
	}
	
	/** Parse response for properties */
	public Map<String, SharepointObjectProperty> getProps(String responseBody) {
		// Returns null, not an empty map, when there is no meta_info block or no property pair in
		// it. META_INFO_PATTERN has one group, so the outer loop runs once. When a name repeats,
		// the last value wins.
		Map<String, SharepointObjectProperty> fprprcObjectPropertyList = null;
		Matcher matcher = META_INFO_PATTERN.matcher(responseBody);
		boolean matchFound = matcher.find();
		
		if (!matchFound) {
			return fprprcObjectPropertyList;
		}
		
		for (int i = 1; i <= matcher.groupCount(); i++) {
			String groupStr = matcher.group(i);
			
			if (log.isDebugEnabled()) {
				log.debug("The FPRPC properties:" + groupStr);
			}
			
			Matcher propertyMatcher = PROPERTY_PATTERN.matcher(groupStr);
			
			while (propertyMatcher.find()) {
				if (fprprcObjectPropertyList == null) {
					fprprcObjectPropertyList =  new HashMap<String, SharepointObjectProperty>();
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
						
						propertyName = new String(propertyGroupStr);
					} else if (j == 2) {
						if (log.isDebugEnabled()) {
							log.debug("The FPRPCObject property access:" + propertyGroupStr);	
						}
						
						propertyAccess = new String(propertyGroupStr);
					} else if (j == 3) {
						if (log.isDebugEnabled()) {
							log.debug("The FPRPCObject property value:" + propertyGroupStr);	
						}
						
						// Only the value is decoded; the name and the access code are kept exactly
						// as the server sent them.
						propertyValue = decode(new String(propertyGroupStr));
					}
				}
				
				if (propertyName != null) {
					SharepointObjectProperty fPRPCObjectProperty = new SharepointObjectProperty(propertyName, propertyAccess, propertyValue);
					fprprcObjectPropertyList.put(propertyName, fPRPCObjectProperty);
				}
			}
		}
		
		return fprprcObjectPropertyList;
	}
	
	/**
	 * Unescapes XML entities, then reads each char as an ISO-8859-1 byte and decodes those bytes
	 * as UTF-8, undoing UTF-8 that was read as Latin-1. Example: "&#195;&#169;" becomes "Ã©",
	 * whose bytes C3 A9 decode to "é". Chars above U+00FF become '?' in the byte step.
	 */
	private String decode(String input) {
		try {
			String unescaped = StringEscapeUtils.unescapeXml(input);
			return new String(unescaped.getBytes("ISO8859_1"), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Resolves the configured workspace url.
	 */
	private WebURL urlToWebUrl(String token) throws IOException {
		return urlToWebUrl(token, m_workspaceURL);
	}
	
	/** Obtain sharepoint absolute path from given path and url */
	private WebURL urlToWebUrl(String token, String urlStr) throws IOException {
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
		
		if (!siteUrl.endsWith("/") && !fileUrl.startsWith("/")) {
			siteUrl += "/";
		} else if (siteUrl.endsWith("/") && fileUrl.startsWith("/")) {
			fileUrl = fileUrl.substring(1);
		}
		
		WebURL aWebURL = new WebURL(siteUrl, fileUrl);
		return aWebURL;
	}

	/** Remove a file or folder at the given path */
	public void removeSharepointObject(String relPath, String token) throws IOException {
		// relPath is overwritten with the absolute path, so the error messages below show the
		// resolved path.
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
		
		// Success requires the word "successfully" somewhere in the reply; a null reply or one
		// without that word is reported as not found.
		String message = getReturnValue(responseBody, "successfully");
		
		if (message == null) {
			String msg = "The folder/file not found for the path:'" + relPath + "' and could not be removed.";
			log.debug(msg);
			throw new RemoteException(msg);
		}
	}

	/** Move the file or folder from srcAbsPath to destAbsPath */
	public void moveDocument(String srcAbsPath, String destAbsPath, String token) 
		throws RemoteException, IOException, UCRContentAlreadyExistsException {
		String responseBody = null;
		// Both ends are resolved the same way, so either may be relative, contain the site url, or
		// be a full URL.
		srcAbsPath = getSharepointPath(srcAbsPath, token);
		destAbsPath = getSharepointPath(destAbsPath, token);
		
		try {
			WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
			responseBody = aWSFPRPCSoap.moveDocument(srcAbsPath, destAbsPath, token);
			releaseWSFPRPCSoap(aWSFPRPCSoap);
		} catch (Exception ex) {
			throw new RemoteException(ex.getMessage(), ex);
		}
		
		// Only two failure texts are recognised. Any other reply, including an empty one without
		// these words, is treated as a successful move.
		String status = getReturnValue(responseBody, "already exists");
		
		if (status != null) {
			String msg = "A file with that name already exists. Please correct & retry!";
			log.debug(msg);
			throw new UCRContentAlreadyExistsException(msg);
		}
		
		status = getReturnValue(responseBody, "could not rename");
		
		if (status != null) {
			String msg = "Either the source or the destination path is invalid. Please correct & retry!";
			log.debug(msg);
			throw new RemoteException(msg);
		}
		
		return;
	}
	
	/** Obtain the sharepoint absolute path given just the relative path of a file/folder */
	private String getSharepointPath(String relativePath, String token) 
		throws RemoteException, IOException {
		// The WebURL lookup happens before the null check, so even a null path triggers the first
		// remote resolution.
		if (this.webURL == null) {
			this.getWebURL(token);
		}
		
		if (relativePath == null) {
			throw new RemoteException("Relative Path cannot be null.");
		}
		
		if (this.webURL.getFileUrl() == null) {
			throw new RemoteException("The fileUrl should have been initialized");
		}
		
		try {
			// an absolute url is used as is
			new URL(relativePath);
			return relativePath;
		} catch (MalformedURLException ex) {
			if (relativePath.contains(this.webURL.getSiteUrl())) {
				return relativePath;
			} else {
				if (!relativePath.contains(this.webURL.getFileUrl())) {
					return this.webURL.getSiteUrl() + this.webURL.getFileUrl() + relativePath;
				} else {
					return this.webURL.getSiteUrl() + relativePath;
				}
			}				
		}
	}
	
	/** check out the file */
	public void checkoutFile(String relPath, String token) 
		throws RemoteException, IOException {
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
		
		// "invalid" in the reply is reported as not found, before the lock test.
		String status = getReturnValue(responseBody, "invalid");
		
		if (status != null) {
			String msg = "The file not found for the path:" + relPath;
			log.debug(msg);
			throw new RemoteException(msg);
		}
		
		status = getReturnValue(responseBody, "locked");
		
		if (status != null) {
			// For a locked file, the server's own text is passed on. It is taken from 4 characters
			// past the first "msg", which skips "msg=", up to the last "<li>" in the reply.
			int startIndex = responseBody.indexOf("msg");
			int endIndex = responseBody.lastIndexOf("<li>");
			String msg = responseBody.substring(startIndex + 4, endIndex);
			log.debug(msg);
			throw new FileCheckedOutException(msg);			
		}
	}
	
	/** check in the file */
	public void checkinFile(String relPath, String token, String comments) 
		throws IOException{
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
		
		// A status of "0", or no status line at all, lets the call go on to the checked-in test.
		String status = getStatusValue(responseBody);
		
		if (status != null && !status.equalsIgnoreCase("0")) {
			String msg = "The file not found for the path:" + relPath;
			log.debug(msg);
			throw new RemoteException(msg);
		}
		
		// Hitting this means the server refused because no checkout was held;
		// FileCheckedInException tells callers the file was already in a checked-in state.
		status = getReturnValue(responseBody, "is not checked out");
		
		if (status != null) {
			String msg = "The document must first be checked out before making changes";
			log.debug(msg);
			throw new FileCheckedInException(msg);
		}
	}
	
	/** cancel the sharepoint check out action for this file */
	public void undoCheckoutFile(String relPath, String token) throws IOException {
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
		
		// Unlike checkinFile, any status= line here is treated as failure, whatever its value, "0"
		// included.
		String status = getStatusValue(responseBody);
		
		if (status != null) {
			String msg = "The file not found for the path:" + relPath;
			log.debug(msg);
			throw new RemoteException(msg);
		}
	}
	
	/** 
	 * List all versions for the file identified by "relPath"
	 * 
	 * @return a Map of version keys to SharepointObjectInfo Objects
	 */
	public Map<String, SharepointObjectInfo> getFileVersions(String relPath, boolean loadStream, String token) 
		throws IOException, VersionNotFoundException, ObjectNotFoundException {
		String responseBody = null;
		String fileUrl = getSharepointPath(relPath, token);
		
		try {
			WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
			responseBody = aWSFPRPCSoap.listFileVersions(fileUrl, token);
			releaseWSFPRPCSoap(aWSFPRPCSoap);
		} catch (Exception ex) {
			throw new RemoteException(ex.getMessage(), ex);
		}
		
		if (responseBody == null) {
			String msg = "The file not found for the path:" + relPath;	
			log.debug(msg);
			throw new RemoteException(msg);
		}
		
		// The presence of any status= line is taken as failure. A normal listing carries none.
		String status = getStatusValue(responseBody);
		
		if (status != null) {
			String msg = "The file not found for the path:" + relPath;
			log.debug(msg);
			throw new RemoteException(msg);
		}
		
		// Entries are keyed name_version, so each past version keeps its own slot.
		Map<String, SharepointObjectInfo> allVersions = extractChildObjects(responseBody);
		
		// Every entry must carry vti_sourcecontrolversion, because its value selects which
		// version's bytes to download.
		if (loadStream) {
			Iterator<String> keyIter = allVersions.keySet().iterator();
			
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				SharepointObjectInfo objectInfo = allVersions.get(key);
				Map<String, SharepointObjectProperty> props = objectInfo.getProperties();
				SharepointObjectProperty versionProp = props.get("vti_sourcecontrolversion");
				String version = versionProp.getPropertyValue().toString();
				byte[] fileContentBytes = downloadFile(relPath, version, token);
				((SharepointFileInfo) objectInfo).setFileContentBytes(fileContentBytes);
			}
		}
		
		// The current version is added only when the file is not checked out. It is flagged as
		// latest and keyed name_getVersion(), so when that key equals a listed version's key, it
		// replaces the listed entry.
		SharepointObjectInfo latestObjectInfo = getLatestCheckedInVersion(relPath, loadStream, token);
		
		if (latestObjectInfo != null) {
			latestObjectInfo.setLatestVersion(true);
			Map<String, SharepointObjectInfo> allFileVersions = allVersions;
			SharepointFileInfo fileInfo = (SharepointFileInfo)latestObjectInfo;
			String key = latestObjectInfo.getName() + "_" + fileInfo.getVersion();
			allFileVersions.put(key, latestObjectInfo);
		}
		
		return allVersions;
	}
	
	/** 
	 * get information for a particular version of the file 
	 * identified by"relPath".
	 * 
	 * @param version null implies get the current version.
	 */
	public SharepointFileInfo getFileVersion(String relPath, String version, String token) 
		throws IOException, VersionNotFoundException, ObjectNotFoundException {
		SharepointFileInfo fileVersion = null;
		
		// With a version given, all versions are listed without content and the first whose
		// vti_sourcecontrolversion equals it is taken. Only that one is downloaded.
		if (version != null) {
			Map<String, SharepointObjectInfo> allVersions = getFileVersions(relPath, false, token);
			Iterator<String> keyIter = allVersions.keySet().iterator();
		
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				SharepointObjectInfo objectInfo = allVersions.get(key);
				Map<String, SharepointObjectProperty> props = objectInfo.getProperties();
				SharepointObjectProperty versionProp = props.get("vti_sourcecontrolversion");
				String versionKey = versionProp.getPropertyValue().toString();
				
				if (version.equals(versionKey)) {
					fileVersion = (SharepointFileInfo) objectInfo;
					
					if (objectInfo.isLatestVersion()) {
						// The newest version is fetched as current content, with a null version,
						// rather than by its version label.
						version = null;
					}
					
					byte[] fileContentBytes = downloadFile(relPath, version, token);
					((SharepointFileInfo) objectInfo).setFileContentBytes(fileContentBytes);
					break;
				}
			}					
		} else {
			// Without a version, the latest checked-in state is returned with content. If the file
			// is checked out, this falls back to its current info, also with content.
			fileVersion = (SharepointFileInfo) getLatestCheckedInVersion(relPath, true, token);
			
			if (fileVersion == null) {
				fileVersion = (SharepointFileInfo) initSharepointObjectInfo(relPath, token, true);
			}
		}
		
		if (fileVersion != null) {
			return fileVersion;
		}
		
		String msg = "Couldn't find a version for version number:" + version 
			+ " for file with path:" + relPath;
		log.debug(msg);
		throw new VersionNotFoundException(msg);
	}
	
	/** Search for children of a folder or list based on the query parameter specified */
	public List<SharepointObjectInfo> searchMetaData(String query, String token, String urlStr) throws IOException {
		// The query template must hold $$LISTNAME$$ and $$LISTUUID$$. urlStr is resolved with a
		// fresh remote call each time and does not change the cached webURL. The leading slash is
		// cut from the list part before substitution.
		String response = null;
		List<SharepointObjectInfo> lstSharepointObjectInfo = new ArrayList<SharepointObjectInfo>();
		
		WebURL webUrl = urlToWebUrl(token, urlStr);
		String listName = webUrl.getFileUrl();
		
		if (listName != null & listName.startsWith("/")) {
			listName = listName.substring(1);
		}
			
		query = query.replace("$$LISTNAME$$", listName);
		// The list name doubles as the cache key, and parseSearchResponse later reads its ListId
		// from that same cache entry.
		String listUuid = getListUuid(token, listName);
		
		if (listUuid == null) {
			throw new IOException("Could not obtain the list uuid for list:" + listName);
		}
		
		query = query.replace("$$LISTUUID$$", listUuid);
		
		try {
			WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
			// Sent to the site's lists.asmx. getListsWebServiceURL also fills webURL, which
			// constructObjectInfo needs while the reply is parsed.
			response = aWSFPRPCSoap.searchMetaData(getListsWebServiceURL(token), query, token);
			releaseWSFPRPCSoap(aWSFPRPCSoap);
		} catch (Exception ex) {
			throw new RemoteException(ex.getMessage(), ex);
		}
		
		lstSharepointObjectInfo = parseSearchResponse(response, listName);
		return lstSharepointObjectInfo;
	}
	
	/** GetListCollection webservice method */
	public String getListCollection(String token) {
		try {
			// The SOAP envelope for GetListCollection has no arguments; it asks the lists service
			// for every list of the site.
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
			// Every failure is printed and turned into a null return. getListUuid then fails to
			// parse that null, and searchMetaData reports the missing list uuid as an IOException.
			ex.printStackTrace();
		}
		
		return null;
	}
	
	/** Obtain the list UUID for the given list url */
	public String getListUuid(String token, String fileUrl) {
		// The cache is keyed by the url fragment. The first List element whose DefaultViewUrl
		// contains the fragment wins, and its Name attribute is cached and returned. Failures are
		// logged at debug level and return null without caching, so the next call asks the server
		// again.
		String listName = m_listNameCache.get(fileUrl);
		
		if (listName == null) {
			try {
				String response = getListCollection(token);
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// The parser rejects any reply that has a DOCTYPE declaration, and that rejection
				// ends in the catch below.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(new ByteArrayInputStream(response.getBytes("UTF-8")));
				NodeList nl = doc.getElementsByTagName("List");
				
				if (nl != null) {
					for (int i = 0; i < nl.getLength(); i++) {
						Node listNode = nl.item(i);
						
						if (listNode != null) { 
							NamedNodeMap listAttr = listNode.getAttributes();
							
							if (listAttr != null && listAttr.getLength() > 0) {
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
			} catch (Exception ex) {
				log.debug("Could not obtain the list uuid for:" + fileUrl, ex);
			}
		}
		
		return listName;
	}
	
	/** parse searchMetaData output */
	private List<SharepointObjectInfo> parseSearchResponse(String response, String listName) {
		// Each z:row element becomes one info. Known ows_ attributes are renamed to the vti_ names
		// that constructObjectInfo and version code read, and dates are parsed to Calendar. Other
		// attributes lose their "ows_" prefix and one following '_'. Any failure becomes an
		// IllegalStateException.
		List<SharepointObjectInfo> lstSharepointObjectInfo = new ArrayList<SharepointObjectInfo>();
		
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new ByteArrayInputStream(response.getBytes("UTF-8")));
			NodeList nl = doc.getElementsByTagName("z:row");
			
			if (nl != null) {
				// A single matcher is shared by all rows, so each row takes the next ows_MetaInfo
				// in the reply text. Rows and MetaInfo attributes must therefore appear in the
				// same order, one per row.
				Matcher metaInfoMatcher = OWS_META_INFO_PATTERN.matcher(response);
					
				for (int i = 0; i < nl.getLength(); i++) {
					Node rowNode = nl.item(i);
					Map<String, SharepointObjectProperty> props = new HashMap<String, SharepointObjectProperty>();
					String uuid = null;
					
					if (rowNode != null) {
						NamedNodeMap rowAttr = rowNode.getAttributes();
	
						if (rowAttr != null && rowAttr.getLength() > 0) {
							for (int j = 0; j < rowAttr.getLength(); j++) {
								Node attrNode = rowAttr.item(j);
								
								if (attrNode != null) {
									String nodeName = attrNode.getNodeName();
									String nodeValue = attrNode.getNodeValue();
									
									if (nodeName != null) {
										if (nodeName.equals("ows_ServerUrl")) {
											uuid = nodeValue;
											// The path after the first occurrence of the list name
											// becomes the path passed to constructObjectInfo. With
											// list "Docs", "/s/Docs/a/b.txt" gives "/a/b.txt". The
											// untrimmed value is kept under ows_ServerUrl.
											int ndx = uuid.indexOf(listName);
											
											if (ndx >= 0) {
												uuid = uuid.substring(ndx + listName.length());
											}
											
											props.put("ows_ServerUrl", 
												new SharepointObjectProperty("ows_ServerUrl", "SR", nodeValue));
											continue;
										} 
										
										if (nodeName.equalsIgnoreCase("ows__UIVersionString")) {
											props.put("vti_sourcecontrolversion", 
												new SharepointObjectProperty("vti_sourcecontrolversion", "SR", nodeValue));
											continue;
										}
										
										if (nodeName.equalsIgnoreCase("ows_Editor")) {
											// A lookup value such as "12;#User" is cut to "User".
											nodeValue = getPropertyValue(nodeValue);
											props.put("vti_modifiedby", 
												new SharepointObjectProperty("vti_modifiedby", "SR", nodeValue));
											continue;
										}
										
										if (nodeName.equalsIgnoreCase("ows_Modified")) {
											props.put("vti_timelastmodified", 
												new SharepointObjectProperty("vti_timelastmodified", "TR",
													formatDate(nodeValue)));
											continue;
										}
										
										if (nodeName.equalsIgnoreCase("ows__Author")) {
											props.put("_Author", 
												new SharepointObjectProperty("_Author", "SR", nodeValue));
											continue;
										}
										
										if (nodeName.equalsIgnoreCase("ows_Created")) {
											props.put("vti_timecreated", 
												new SharepointObjectProperty("vti_timecreated", "TR",
													formatDate(nodeValue)));
											continue;
										}
										
										if (nodeName.equalsIgnoreCase("ows_ID")) {
											props.put("ItemId", 
												new SharepointObjectProperty("ItemId", "SR", nodeValue));
											continue;
										}
										
										if (nodeName.equalsIgnoreCase("ows_CheckoutUser")) {
											props.put("vti_sourcecontrolcheckedoutby", 
												new SharepointObjectProperty("vti_sourcecontrolcheckedoutby", "SR", nodeValue));
											continue;
										}
										
										// "ows_Title" becomes "Title" and "ows__Level" becomes
										// "Level".
										if (nodeName.startsWith("ows_")) {
											nodeName = nodeName.substring(nodeName.indexOf("ows_") + "ows_".length());
											
											if (nodeName != null && nodeName.startsWith("_")) {
												nodeName = nodeName.substring(1);
											}
										}
										
										// MetaInfo attributes are left out here because
										// populateMetaInfoProperties parses them line by line.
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
					
					// Filled from the cache entry stored by getListUuid under the same list name.
					props.put("ListId", new SharepointObjectProperty("ListId", "SR", m_listNameCache.get(listName)));
					populateMetaInfoProperties(metaInfoMatcher, props);
					lstSharepointObjectInfo.add(constructObjectInfo(uuid, props));	
				}
			}
		} catch (Exception ex) {
			throw new IllegalStateException(ex.getMessage(), ex);
		}
		
		return lstSharepointObjectInfo;
	}
	
	/** set properties from meta_info property group of searchMetaData output */
	private void populateMetaInfoProperties(Matcher metaInfoMatcher, Map<String, SharepointObjectProperty> props) {
		// Splits one row's MetaInfo text into "name:type|value" lines and adds each as a property,
		// replacing any attribute with the same name. Lazy groups split at the first ':' and then
		// the first '|', so "Owner:SW|alpha" gives name Owner, type SW and value alpha. Unlike
		// getProps, the values are not decoded.
		SharepointObjectProperty sharepointObjectPropertyItemID = props.get("ItemId");
		String listItemId = null;
		
		if (sharepointObjectPropertyItemID != null 
				&& sharepointObjectPropertyItemID.getPropertyValue() != null) {
			listItemId = (String) sharepointObjectPropertyItemID.getPropertyValue();
		}
		
		String strMetaInfo = null;
		// When no MetaInfo is left for this row, nothing is added.
		boolean matchFound = metaInfoMatcher.find();
		
		if (matchFound) {
			for (int groupIdx = 1; groupIdx <= metaInfoMatcher.groupCount(); groupIdx++) {
				strMetaInfo = new String(metaInfoMatcher.group(groupIdx));
				
				if (listItemId != null && strMetaInfo.startsWith(listItemId)) {
					// The text starts with the item id and two separator characters; "7;#" drops 1
					// + 2 characters when the id is "7".
					strMetaInfo = strMetaInfo.substring(listItemId.length() + 2);
				}
				
				Matcher metaInfoPropertyMatcher =  
					OWS_META_INFO_PROPERTY_PATTERN.matcher(strMetaInfo);
				boolean propMatchFound = metaInfoPropertyMatcher.find();
				
				while (propMatchFound) {
					String strMetaInfoPropertyName = null;
					String strMetaInfoPropertyType = null;
					String strMetaInfoPropertyValue = null;
					
					for (int propIdx = 1; propIdx <= metaInfoPropertyMatcher.groupCount(); propIdx++) {
						if (propIdx == 1) {
							strMetaInfoPropertyName = new String(metaInfoPropertyMatcher.group(propIdx));
						}
						 
						if (propIdx == 2) {
							strMetaInfoPropertyType = new String(metaInfoPropertyMatcher.group(propIdx));
						}
						
						if (propIdx == 3) {
							strMetaInfoPropertyValue = new String(metaInfoPropertyMatcher.group(propIdx));
						}
					}
					
					if (strMetaInfoPropertyName != null && strMetaInfoPropertyType != null
							&& strMetaInfoPropertyValue != null) {
						SharepointObjectProperty aSharepointObjectProperty = 
							new SharepointObjectProperty(strMetaInfoPropertyName, strMetaInfoPropertyType, strMetaInfoPropertyValue);
						
						props.put(strMetaInfoPropertyName, aSharepointObjectProperty);
					}
					
					propMatchFound = metaInfoPropertyMatcher.find();
				}
			}
		}
	}
	
	/**
	 * Fills webURL on first use, so a search can run before any path has been resolved.
	 */
	private String getListsWebServiceURL(String token) throws IOException {
		if (webURL == null) {
			webURL = urlToWebUrl(token);
		}
		
		return webURL.getSiteUrl() + "/_vti_bin/lists.asmx";
	}
	
	/**
	 * Switches to search.asmx for good once getContentSearchResponseStatus has cleared
	 * use_spsearch_asmx.
	 */
	private String getSearchWebServiceURL(String token) throws IOException {
		if (webURL == null) {
			webURL = urlToWebUrl(token);
		}
		
		if (use_spsearch_asmx) {
			return webURL.getSiteUrl() + "/_vti_bin/spsearch.asmx";
		}
		
		return webURL.getSiteUrl() + "/_vti_bin/search.asmx";
	}
	
	/**
	 * Loads the current object, with its content when loadStream is set. It returns null when any
	 * property key contains vti_sourcecontroltimecheckedout, meaning the file is checked out, and
	 * the object itself otherwise.
	 */
	private SharepointObjectInfo getLatestCheckedInVersion(
			String relPath, boolean loadStream, String token) 
		throws IOException, ObjectNotFoundException {
		boolean checkedOut = false;
		SharepointObjectInfo info = initSharepointObjectInfo(relPath, token, loadStream);
		Map<String, SharepointObjectProperty> props = info.getProperties();
		Set<String> keys = props.keySet();
		Iterator<String> keyIter = keys.iterator();
		
		while (keyIter.hasNext()) {
			String key = keyIter.next();
			
			if (key.contains("vti_sourcecontroltimecheckedout")) {
				checkedOut = true;
				break;
			}
		}
		
		if (checkedOut == false) {
			return info;
		} else {
			return null;
		}
	}
	
	/** Parse the soap responseBody for list of SharepointObjectInfo objects */
	private Map<String, SharepointObjectInfo> extractChildObjects(String responseBody) 
			throws ObjectNotFoundException {
		// Builds the map key from the name, plus "_" and the version for files, so one listing can
		// hold several versions of one file. Objects with the same key overwrite each other. An
		// entry with no properties makes constructObjectInfo throw, which ends the whole parse.
		Map<String, SharepointObjectInfo> objectNameToObjectInfo = new HashMap<String, SharepointObjectInfo>();
		Matcher docMatcher = DOCUMENT_PATTERN.matcher(responseBody);
		
		//Group1 has objectName
		//Group2 has Properties
		while (docMatcher.find()) {
			String objectFullPathWithName = null;
			Map<String, SharepointObjectProperty> props = null;
			
			for (int docMatchCount = 1; docMatchCount <= docMatcher.groupCount(); docMatchCount++) {
				if (docMatchCount == 1) {
					// Paths are XML-unescaped and fixed from Latin-1 by decode, like property
					// values.
					objectFullPathWithName = decode(docMatcher.group(docMatchCount).trim());
				} else if (docMatchCount == 2){
					String metaInfoStr = docMatcher.group(docMatchCount);
					props = getProps(metaInfoStr);
				}
			}
			
			if (objectFullPathWithName != null) {
				//objectFullPathWithName is also used as the uuid
				SharepointObjectInfo objectInfo = constructObjectInfo(objectFullPathWithName, props);
				String key = objectInfo.getName();
				
				if (!objectInfo.isFolder()) {
					SharepointObjectProperty vNumProperty = props.get("vti_sourcecontrolversion");
					
					if (vNumProperty != null) {
						String vNum  = vNumProperty.getPropertyValue().toString();
						key = key + "_" + vNum;
					}
				}
				
				objectNameToObjectInfo.put(key, objectInfo);
			}	
		}
		
		return objectNameToObjectInfo;
	}
	
	/** Construct the appropriate SharepointObjectInfo object from the properties */
	private SharepointObjectInfo constructObjectInfo(String fullPath, 
			Map<String, SharepointObjectProperty> props) 
		throws ObjectNotFoundException {
		// Needs webURL to be set already; every caller reaches it after getSharepointPath or a
		// service-url lookup.
		String siteUrl = webURL.getSiteUrl();
		String fileUrl = webURL.getFileUrl();
		String siteFileUrl = siteUrl + fileUrl;
		String relFileUrl = fileUrl;
		
		if (relFileUrl.startsWith("/")) {
			relFileUrl = relFileUrl.substring(1);
		}
		
		boolean isExternal = false;
		
		// A path is external when it starts neither with site plus list nor with the list url
		// without its slash. Search results trimmed to "/a/b.txt" count as external, so they are
		// accepted without a modified time.
		if (fullPath != null && !fullPath.startsWith(siteFileUrl) && !fullPath.startsWith(relFileUrl)) {
			isExternal = true;
		}
		
		// Inside the list, a missing vti_timelastmodified means the path named no real object, and
		// ObjectNotFoundException is thrown.
		if (props != null 
				&& (props.get("vti_timelastmodified") != null || isExternal)) {
			cleanRemovedProperties(props);
			String name = null;
			String relPath = null;
			SharepointObjectInfo.SharepointObjectState state = SharepointObjectInfo.SharepointObjectState.UNMODIFIED;
			int lastIndexOf = fullPath.lastIndexOf("/");
			
			if (lastIndexOf != -1) {
				name = fullPath.substring(lastIndexOf + 1).trim();

				// With site "x/s/" and list "Docs", both "x/s/Docs/a/b.txt" and "Docs/a/b.txt"
				// give name "b.txt" and relPath "/a/b.txt". A path containing no '/' leaves both
				// null.
				if (fullPath.contains(relFileUrl)) {   
			        if (fullPath.contains(siteUrl)) { // contains site url
			        	relPath = fullPath.substring(siteUrl.length() + fileUrl.length());
			        } else { // doesn't contain site url
			        	relPath = fullPath.substring(relFileUrl.length());
			        }
				} else {
					relPath = fullPath;
				}
			}
			
			boolean isFolder = false;
			SharepointObjectProperty vtiDirlateststampProp = props.get("vti_dirlateststamp");
			
			if (vtiDirlateststampProp != null) {
				isFolder = true;
			}
			
			// The marker that shows a folder is removed from the caller's map, as are the _REMOVED
			// entries cleared above, so props is changed in place.
			props.remove("vti_dirlateststamp");
			
			SharepointObjectInfo info;
			
			if (isFolder) {
				info = new SharepointFolderInfo(name, relPath, props, state);
			} else {
				info = new SharepointFileInfo(name, relPath, props, state);
			}
			
			return info;	
		} else {
			String errorMsg = "This is not a valid primavera object.";
			log.debug(errorMsg);
			throw new ObjectNotFoundException(errorMsg);
		}
	}
	
	/**
	 * Each key containing "_REMOVED" is always dropped. When its value is Boolean TRUE, not a
	 * string, the base property goes too, so {Owner, Owner_REMOVED=TRUE} becomes empty. Keys are
	 * collected first and removed afterwards, because removing while iterating the key set would
	 * throw ConcurrentModificationException.
	 */
	private void cleanRemovedProperties(Map<String, SharepointObjectProperty> props) {
		Set<String> set = props.keySet();
		Iterator<String> i = set.iterator();
		ArrayList<String> propNameList = new ArrayList<String>();
		
		while (i.hasNext()) {
			String propName = i.next();
			
			if (propName.contains("_REMOVED")) {
				SharepointObjectProperty removedProp = props.get(propName);
				
				if (Boolean.TRUE.equals(removedProp.getPropertyValue())) {
					String removePropertyName = propName.substring(0, propName.indexOf("_REMOVED"));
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
	 * Reads from the last "status=" to the next newline, so "status=0\n" gives "0". With no
	 * newline after it, substring throws StringIndexOutOfBoundsException.
	 */
	private String getStatusValue(String responseBody) {
		String statusKey = "status=";
		int lastIndexOf = responseBody.lastIndexOf(statusKey);
		
		if (-1 == lastIndexOf) {
			 return null;
		}
		
		int start = lastIndexOf + statusKey.length();
		
		return responseBody.substring(start, responseBody.indexOf("\n", start));
	}
	
	/**
	 * The key may occur anywhere, even inside a longer word; its last occurrence is used. One
	 * character after the key, expected to be '=', is skipped, and the text up to the next newline
	 * is returned. For example "message=successfully renamed\n" gives "successfully renamed".
	 * Several callers only test the result for null.
	 */
	protected String getReturnValue(String responseBody, String key) {
		int lastIndexOf = responseBody.lastIndexOf(key);
		
		if (-1 == lastIndexOf) {
			return null;
		}
		
		int start = lastIndexOf + (key.length() + 1);
		return responseBody.substring(start, responseBody.indexOf("\n", start));
	}
	
	/**
	 * Unlike getReturnValue, this uses the first "msg" and not the last.
	 */
	protected String getMsgValue(String responseBody) {
		String msgKey = "msg";
		int indexOf = responseBody.indexOf(msgKey);
		
		if (-1 == indexOf) {
			return null;
		}
		
		int start = indexOf + (msgKey.length() + 1);
		return responseBody.substring(start, responseBody.indexOf("\n", start));
	}
	
	/**
	 * The pattern has no zone, so the time is read in the JVM default zone. A new formatter per
	 * call means none is shared between threads.
	 */
	public Calendar formatDate(String dateString) {
		return formatDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH), dateString);
	}
	
	/**
	 * Unparseable text gives a null Calendar, which callers store as the property value.
	 */
	public Calendar formatDate(SimpleDateFormat dateFormat, String aDate) {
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
	 * Keeps what follows the first '#'. A value without '#' and a null value pass through
	 * unchanged.
	 */
	private String getPropertyValue(String nodeValue) {
		if (nodeValue != null) {
			int ndx = nodeValue.indexOf('#');
			
			if (ndx >= 0) {
				nodeValue = nodeValue.substring(ndx + 1);
			}
		}
		
		return nodeValue;
	}

	
	/**
	 * libURL is resolved to an absolute path, and each '.' in it becomes '*' before it goes into
	 * the CONTAINS clause. Site plus list url is passed as the area to exclude when the search is
	 * not meant to cover it.
	 */
	public List<SharepointObjectInfo> searchContent(UCRSearchCriteria criteria, String libURL, String token)
			throws IOException, RemoteException {
		String listName = getWebURL(token).getFileUrl();
		
		if (libURL != null 
				&& libURL.length() > 0) {
			libURL = getSharepointPath(libURL, token);
			libURL = libURL.replace('.', '*');
		}
		
		String query = formatContentSearchRequest(criteria, libURL, getWebURL(token).getSiteUrl() + listName);
		Document doc = sendContentSearchRequest(token, query);
		
		return parseContentSearchResponse(doc, listName);
	}
	
	/**
	 * Sends the query to the endpoint currently chosen, unwraps QueryResult and checks its Status.
	 * After ERROR_NO_RESPONSE from spsearch.asmx, the flag is cleared and the call repeats once
	 * against search.asmx. A second failure, or any other error status, is thrown as
	 * RemoteException.
	 */
	private Document sendContentSearchRequest(String token, String query) throws IOException, RemoteException {
		WSFPRPCSoap aWSFPRPCSoap = getWSFPRPCSoap();
		String response = aWSFPRPCSoap.searchContent(getSearchWebServiceURL(token), query, token);
		releaseWSFPRPCSoap(aWSFPRPCSoap);
		
		Document doc = getContentSearchResponseDocument(response);
		
		try {
			getContentSearchResponseStatus(doc);
		} catch (SharepointSearchException ex) {
			// use_spsearch_asmx is still true unless the status was ERROR_NO_RESPONSE, so other
			// errors are not retried.
			if (use_spsearch_asmx || bothSearchServicesTried) {
				throw new RemoteException(ex.getMessage());
			} else {
				bothSearchServicesTried = true;
				doc = sendContentSearchRequest(token, query);
			}
		}
		
		return doc;
	}
	
	/**
	 * Only the first Status element counts. A reply with no Status element passes as success, and
	 * so do SUCCESS and ERROR_NO_RESULTS_FOUND. Any other status throws, with the first
	 * DebugErrorMessage text or an empty message.
	 */
	private void getContentSearchResponseStatus(Document document) throws SharepointSearchException {
		NodeList elementsByTagName = document.getElementsByTagName("Status");
		
		if (elementsByTagName != null && elementsByTagName.getLength() > 0) {
			String textContent = elementsByTagName.item(0).getTextContent();
			
			if ("SUCCESS".equals(textContent) || "ERROR_NO_RESULTS_FOUND".equals(textContent)) {
				return;
			}
			
			if ("ERROR_NO_RESPONSE".equals(textContent)) {
				// This switch lasts for every later search made by this instance, not only for the
				// retry.
				use_spsearch_asmx = false;
			}
			
			NodeList elementsByTagName1 = document.getElementsByTagName("DebugErrorMessage");
			String message = "";
			
			if (elementsByTagName1 != null && elementsByTagName1.getLength() > 0) {
				message = elementsByTagName1.item(0).getTextContent();
			}
			
			throw new SharepointSearchException(message);
		}
	}
	
	/**
	 * Each Document element becomes one info built from its Properties children. Inside each
	 * property, Name must come before Value. CREATED and WRITE become vti_ times, AUTHOR becomes
	 * _Author, PATH becomes the trimmed path plus ows_ServerUrl, and SIZE is kept. Any exception
	 * stops parsing and returns the results gathered so far.
	 */
	private List<SharepointObjectInfo> parseContentSearchResponse(Document document, String listName) {
		List lstSharepointObjectInfo = new ArrayList();
		
		try {
			NodeList elementsByTagName = document.getElementsByTagName("Document");
			
			if (elementsByTagName != null) {
				for (int docIdx = 0; docIdx < elementsByTagName.getLength(); docIdx++) {
					Node node = elementsByTagName.item(docIdx);
					Map props = new HashMap();
					String path = null;
				
					if (node != null) {
						NodeList childNodes = node.getChildNodes();

						if (childNodes != null && childNodes.getLength() > 0) {
					    	for (int childIdx = 0; childIdx < childNodes.getLength(); childIdx++) {
					    		Node childNode = childNodes.item(childIdx);
					    	
					    		if (childNode != null && "Properties".equals(childNode.getNodeName())) {
					    			NodeList propertyNodes = childNode.getChildNodes();
					    		
					    			if (propertyNodes != null && propertyNodes.getLength() > 0) {
					    				for (int propIdx = 0; propIdx < propertyNodes.getLength(); propIdx++) {
					    					Node propertyNode = propertyNodes.item(propIdx);
					    				
					    					if (propertyNode != null) {
					    						NodeList childNodes2 = propertyNode.getChildNodes();
											
					    						if (childNodes2 != null && childNodes2.getLength() > 0) {
					    							String propName = null;
					    							String propValue = null;
											
					    							for (int valueIdx = 0; valueIdx < childNodes2.getLength(); valueIdx++) {
					    								Node node2 = childNodes2.item(valueIdx);
												
					    								if (node2 != null) {
					    									String nodeName = node2.getNodeName();
					    									String textContent = node2.getTextContent();
													
					    									if (nodeName.equals("Name")) {
					    										propName = textContent;
					    									} else { 
					    										if (nodeName.equals("Value")) {
					    											propValue = textContent;
													
					    											if (propName.equalsIgnoreCase("CREATED")) {
					    												// Search dates arrive in ISO form and are reshaped
					    												// by scrubDate to fit the "yyyy-MM-dd HH:mm:ssZ"
					    												// pattern.
					    												propValue = scrubDate(propValue);
					    												props.put("vti_timecreated", 
					    														new SharepointObjectProperty("vti_timecreated",
					    																"TR", 
					    																formatDate(new SimpleDateFormat(
					    																		"yyyy-MM-dd HH:mm:ssZ", 
					    																		Locale.ENGLISH), propValue)));
					    											} else {
					    												if (propName.equalsIgnoreCase("AUTHOR")) {
					    													props.put("_Author", 
					    														new SharepointObjectProperty("_Author", "SR", propValue));
					    												} else {
					    													if (propName.equalsIgnoreCase("PATH")) {
					    														path = propValue;
					    														// As in parseSearchResponse, the part after the list
					    														// name becomes the path, and the full value is kept
					    														// under ows_ServerUrl.
					    														int indexOf = path.indexOf(listName);
					    												
					    														if (indexOf >= 0) {
					    															path = path.substring(indexOf + listName.length());
					    														}
					    												
					    														props.put("ows_ServerUrl", 
					    															new SharepointObjectProperty("ows_ServerUrl", "SR", propValue));
					    													} else { 
					    														if (propName.equalsIgnoreCase("WRITE")) {
					    															propValue = scrubDate(propValue);
					    															props.put("vti_timelastmodified", 
					    																new SharepointObjectProperty("vti_timelastmodified",
					    																		"TR", 
					    																		formatDate(new SimpleDateFormat(
					    																				"yyyy-MM-dd HH:mm:ssZ", 
					    																				Locale.ENGLISH), 
					    																				propValue)));
					    														} else { 
					    															if (propName.equalsIgnoreCase("SIZE")) {
					    																props.put("SIZE", 
					    																	new SharepointObjectProperty("SIZE", "SR", propValue));
					    															}
					    														}
					    													}
					    												}
					    											}
					    										}
					    									}
					    								} 
					    							}
					    							
					    							// Added for each property node that has children, so
					    							// every result carries a vti_sourcecontrolversion
					    							// entry as an empty string.
					    							props.put("vti_sourcecontrolversion", 
					    								new SharepointObjectProperty("vti_sourcecontrolversion", "SR", ""));
					    						}
					    					}
					    				}
					    			}
					    		}
					    	}
						}
					}
					
					lstSharepointObjectInfo.add(constructObjectInfo(path, props));
				}
			}
		} catch (Exception ex) {
			
		}
		
		return lstSharepointObjectInfo;
	}
	
	/**
	 * Only the last QueryResult element's text is used. Any &lt;/&gt; left in it become brackets,
	 * and the text is parsed as a second document. With no QueryResult, the parse fails and a
	 * RemoteException results.
	 */
	private Document getContentSearchResponseDocument(String responseXml) throws RemoteException {
		try {
			String queryResult = null;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			NodeList elementsByTagName = 
				dbf.newDocumentBuilder()
					.parse(new ByteArrayInputStream(responseXml.getBytes("UTF-8")))
					.getElementsByTagName("QueryResult");
			
			if (elementsByTagName != null) {
				for (int i = 0; i < elementsByTagName.getLength(); i++) {
					queryResult = elementsByTagName.item(i).getTextContent();
					
					if (queryResult != null && queryResult.length() > 0) {
						queryResult = queryResult.replace("&lt;", "<").replace("&gt;", ">");
					}
				}
			}
			
			// queryResult holds the last non-empty QueryResult text seen in the loop.
			return dbf.newDocumentBuilder()
				.parse(new ByteArrayInputStream(queryResult.getBytes("UTF-8")));
				
		} catch (Exception ex) {
			throw new RemoteException(ex.getMessage());
		}
	}
	
	/**
	 * Reshapes "YYYY-MM-DDThh:mm:ss.fff+hh:mm" into "YYYY-MM-DD hh:mm:ss+hhmm". The 'T' becomes a
	 * space, the last colon (in the offset) is removed, and the last '.' is removed with the three
	 * digits after it. Input without a colon in the offset, or without exactly three fraction
	 * digits, leaves text that formatDate cannot parse, giving null.
	 */
	private String scrubDate(String propValue) {
		propValue = propValue.replace('T', ' ');
		StringBuilder sbPropValue = new StringBuilder();
		int ndxColon = propValue.lastIndexOf(':');
		
		if (ndxColon >= 0) {
			sbPropValue = new StringBuilder(propValue);
			sbPropValue.replace(ndxColon, ndxColon + 1, "");
			propValue = sbPropValue.toString();
		}
		
		int ndxDot = propValue.lastIndexOf('.');
		
		if (ndxDot >= 0) {
			sbPropValue = new StringBuilder(propValue);
			sbPropValue.replace(ndxDot, ndxDot + 4, "");
			propValue = sbPropValue.toString();
		}
		
		return propValue;
	}
	
	/**
	 * Builds the WHERE clause of the full-text query. The title matches the path with CONTAINS
	 * and, when titleAndContent is set, FREETEXT content as well, joined by OR in brackets. A
	 * library path limits results to paths under it. .aspx pages are always excluded, and unless
	 * isSearchWithinPrimaveraRoot() is set, so is everything under siteListUrl. maxItems becomes
	 * the page size.
	 */
	private String formatContentSearchRequest(UCRSearchCriteria criteria, 
			String libPath, String siteListUrl) {
		
		String title = criteria.getTitle();
		boolean titleAndContent = criteria.isTitleAndContent();
		long maxItems = criteria.getMaxItems();
		boolean searchWithinPrimaveraRoot = criteria.isSearchWithinPrimaveraRoot();
		
		StringBuilder builder = new StringBuilder("SELECT Title, Path, Description, Write, Rank, Size, Author, CREATED, MODIFIEDBY FROM SCOPE() ");
		boolean hasTitle = (title != null && title.length() > 0);
		boolean hasLibPath = (libPath != null && libPath.length() > 0);
		
		builder.append(" WHERE ");
		
		if (hasTitle) {
			// single quotes are doubled so the title stays inside the query literal
			String escapedTitle = StringEscapeUtils.escapeXml(StringEscapeUtils.escapeXml(
				title.replace(' ', '+').replace("'", "''")));
			
			if (titleAndContent) {
				builder.append(" ( FREETEXT ('\"");
				builder.append(escapedTitle);
				builder.append("\"') ");
				builder.append(" OR ");
			}
			
			builder.append(" CONTAINS(Path,'%");
			builder.append(escapedTitle);
			builder.append("%') ");
			
			if (titleAndContent) {
				builder.append(") ");
			}
		}
		
		if (hasLibPath && hasTitle) {
			builder.append(" AND ");
		}
		
		if (hasLibPath) {
			builder.append(" CONTAINS(Path, '\"");
			builder.append(libPath.replace("'", "''"));
			builder.append("%\"') ");
		}
		
		// The .aspx exclusion is always present, so an AND is needed whenever an earlier clause
		// exists.
		if (hasLibPath || hasTitle) {
			builder.append(" AND ");
		}
		
		builder.append(" NOT CONTAINS(Path ,'*.aspx') ");
		
		if (!searchWithinPrimaveraRoot) {
			builder.append(" AND NOT CONTAINS(Path ,'\"");
			builder.append(siteListUrl);
			builder.append("%\"') ");
		}
		
		builder.append(" --");
		// replace returns a new string, so the cached skeleton keeps both placeholders for the
		// next search.
		return getSearchSkeleton()
			.replace("$$PAGE_SIZE$$", String.valueOf(maxItems))
			.replace("QUERY_PATTERN_TO_BE_REPLACED", builder.toString());
	}
	
	/**
	 * Built once per instance and cached in searchSkeleton. Only the query text and the page size
	 * change between searches.
	 */
	private String getSearchSkeleton() {
		if (searchSkeleton == null) {
			StringBuilder builder = new StringBuilder();
			builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			builder.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
			builder.append("<soap:Body>");
			builder.append("<Query xmlns=\"urn:Microsoft.Search\">");
			builder.append("<queryXml>");
			getQueryPacket(builder);
			builder.append("</queryXml></Query></soap:Body></soap:Envelope>");
			searchSkeleton = builder.toString();
		}
		
		return searchSkeleton;
	}

	/** QueryPacket Template */
	private void getQueryPacket(StringBuilder builder) {
		builder.append("&lt;QueryPacket xmlns='urn:Microsoft.Search.Query'&gt;");
		builder.append("&lt;Query&gt;");
		builder.append("&lt;SupportedFormats&gt;");
		builder.append("&lt;Format&gt;urn:Microsoft.Search.Response.Document.Document&lt;/Format&gt;");
		builder.append("&lt;/SupportedFormats&gt;");
		builder.append("&lt;Context&gt;");
		builder.append("&lt;QueryText language='en-US' type='MSSQLFT'&gt;");
		builder.append("QUERY_PATTERN_TO_BE_REPLACED");
		builder.append("&lt;/QueryText&gt;");
		builder.append("&lt;/Context&gt;");
		builder.append("&lt;Range&gt;&lt;StartAt&gt;1&lt;/StartAt&gt;&lt;Count&gt;");
		builder.append("$$PAGE_SIZE$$");
		builder.append("&lt;/Count&gt;&lt;/Range&gt;");
		builder.append("&lt;TrimDuplicates&gt;true&lt;/TrimDuplicates&gt;");
		builder.append("&lt;/Query&gt;");
		builder.append("&lt;/QueryPacket&gt;");
	}
}
