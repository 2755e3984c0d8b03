/*
 * Stand-in for an Oracle content server: one in-memory store for every client of this JVM,
 * reached through the RIDC client stand-in (oracle.stellent.ridc.IdcClient.sendRequest). It
 * answers the folder, document, check-out, metadata, soft link, history, search and account
 * services that the RIDC back end sends, and those the CIS client stand-in (com.stellent.cis)
 * sends for the CIS back end.
 */
package stubs.contentserver;

import java.io.IOException;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.TransferFile;
import oracle.stellent.ridc.protocol.ServiceException;
import oracle.stellent.ridc.protocol.ServiceResponse;

/** Runs the services of a content server on an in-memory store. */
public class ContentServer {
  /** The GUID of the top of the folder tree. */
  public static final String ROOT = "FLD_ROOT";

  /**
   * The whole store is held in memory and shared by every client in the JVM, so it starts empty on
   * each run and is lost when the JVM exits; a real content server keeps its items in a database
   * and file vault and serves many processes.
   */
  private static final ContentServer INSTANCE = new ContentServer();

  private static class Folder {
    String guid, parent, name, owner, creator, securityGroup, type;
    Map<String, String> metadata = new HashMap<>();
  }

  /** An entry of a folder: the primary file of a content item, or a soft link to one. */
  private static class FileEntry {
    String guid, parent, name, docName, created = now();
    boolean soft;
  }

  private static class Revision {
    DataObject info = new DataObject();
    byte[] data;
    List<String[]> history = new ArrayList<>();
  }

  /** A content item: all revisions of one dDocName. */
  private static class Item {
    String docName, primaryFile, checkedOutBy;
    List<Revision> revisions = new ArrayList<>();

    Revision latest() {
      return revisions.get(revisions.size() - 1);
    }
  }

  private final Map<String, Folder> folders = new LinkedHashMap<>();
  private final Map<String, FileEntry> files = new LinkedHashMap<>();
  private final Map<String, Item> items = new LinkedHashMap<>();
  private final Map<String, Revision> revisions = new HashMap<>();
  private final Set<String> accounts = new LinkedHashSet<>();
  private final Map<String, String> userAttributes = new HashMap<>();
  private final Map<String, List<String>> extendedUserAttributes = new HashMap<>();
  private int lastId;

  public static ContentServer get() {
    return INSTANCE;
  }

  /** Runs the binder's IdcService as the given user. */
  public synchronized ServiceResponse execute(String user, DataBinder request) throws IdcClientException {
    String service = request.getLocal("IdcService");
    DataBinder answer = new DataBinder();
    switch (String.valueOf(service)) {
      case "PING_SERVER":
        break;
      case "FLD_BROWSE":
        browse(folder(request), request.getLocal("folderCount"), answer);
        break;
      case "FLD_INFO":
        answer.addResultSet("FolderInfo", resultSet(folderRow(folder(request))));
        break;
      case "FLD_CREATE_FOLDER":
        answer.putLocal("fFolderGUID", createFolder(request).guid);
        break;
      case "FLD_FOLDER_SEARCH":
        answer.addResultSet("SEARCH_RESULTS", searchFolders(request.getLocal("QueryText")));
        break;
      case "FLD_EDIT_FOLDER":
        editFolder(request, answer);
        break;
      case "FLD_DELETE":
      case "FLD_UNFILE":
        for (String item : items(request)) {
          delete(item);
        }
        break;
      case "FLD_MOVE":
        for (String item : items(request)) {
          move(item, destination(request));
        }
        break;
      case "FLD_COPY":
        for (String item : items(request)) {
          copy(item, destination(request), user);
        }
        break;
      case "FLD_CREATE_FILE":
        link(request);
        break;
      case "FLD_LOAD_SOFT_LINKS_FOR_DOCUMENT":
        answer.addResultSet("SoftLinks", softLinks(item(request.getLocal("dDocName"))));
        break;
      case "FLD_EDIT_FILE":
        renameFile(file(request.getLocal("fFileGUID")), request.getLocal("fFileName"));
        break;
      case "FLD_EDIT_METADATA_RULES_FORM":
        folderMetadata(folder(request), answer);
        break;
      case "CHECKIN_NEW":
        answer.putLocal("dID", checkinNew(user, request).info.get("dID"));
        break;
      case "DOC_INFO":
        docInfo(revision(request.getLocal("dID")), answer);
        break;
      case "DOC_INFO_BY_NAME":
        docInfo(item(request.getLocal("dDocName")).latest(), answer);
        break;
      case "DOC_INFO_SIMPLE":
        answer.addResultSet("DocRevisions", revisionRows(itemOf(revision(request.getLocal("dID"))), "dID"));
        break;
      case "UPDATE_DOCINFO":
        updateDocInfo(user, request, answer);
        break;
      case "CHECKOUT":
        checkout(user, revision(request.getLocal("dID")));
        break;
      case "UNDO_CHECKOUT":
        undoCheckout(user, revision(request.getLocal("dID")), answer);
        break;
      case "CHECKIN_UNIVERSAL":
        checkinRevision(user, request, answer);
        break;
      case "GET_FILE":
        return new ServiceResponse(null, revision(request.getLocal("dID")).data);
      case "DELETE_DOC":
        deleteItem(itemOf(revision(request.getLocal("dID"))));
        break;
      case "GET_DATARESULTSET":
        answer.addResultSet(request.getLocal("resultName"), history(request));
        break;
      case "GET_SEARCH_RESULTS":
        answer.addResultSet("SearchResults", search(request.getLocal("QueryText"), request.getLocal("ResultCount")));
        break;
      case "ADD_DOC_ACCOUNT":
        accounts.add(request.getLocal("dDocAccount"));
        break;
      case "QUERY_DOC_ACCOUNTS":
        DataResultSet accountRows = new DataResultSet();
        for (String account : accounts) {
          accountRows.getRows().add(row("dDocAccount", account));
        }
        answer.addResultSet("DOCACCOUNT_INFO", accountRows);
        break;
      case "QUERY_USER_ATTRIBUTES":
        String name = request.getLocal("dName");
        answer.addResultSet("UserAttribInfo", resultSet(row("dUserName", name, "AttributeInfo",
            userAttributes.getOrDefault(name, "role,contributor,15"))));
        break;
      case "COLLECTION_ADD_LINK":
        DataBinder link = new DataBinder();
        link.putLocal("fParentGUID", request.getLocal("todCollectionID"));
        link.putLocal("fFileName", request.getLocal("dLinkName"));
        for (Item item : items.values()) {
          if (item.revisions.get(0).info.get("dRevClassID").equals(request.getLocal("dRevClassID"))) {
            link.putLocal("dDocName", item.docName);
          }
        }
        link(link);
        break;
      case "COLLECTION_DELETE_LOT":
        folder(request.getLocal("todCollectionID"));
        for (int i = 0; request.getLocal("fromContentdLinkID" + i) != null; i++) {
          delete("fFileGUID:" + request.getLocal("fromContentdLinkID" + i));
        }
        break;
      case "DELETE_DOC_ACCOUNT":
        accounts.remove(request.getLocal("dDocAccount"));
        break;
      case "QUERY_EXTENDED_USER_ATTRIBUTES":
        DataResultSet extended = new DataResultSet();
        for (String attribute : extendedUserAttributes.getOrDefault(request.getLocal("dName"), new ArrayList<>())) {
          extended.getRows().add(row("dUserName", request.getLocal("dName"), "AttributeInfo", attribute));
        }
        answer.addResultSet("ExtUserAttribInfo", extended);
        break;
      case "ADD_EXTENDED_USER_ATTRIBUTES":
        for (DataObject attribute : request.getResultSet("ExtUserAttribInfo").getRows()) {
          extendedUserAttributes.computeIfAbsent(attribute.get("dUserName"), userName -> new ArrayList<>()).add(attribute.get("AttributeInfo"));
        }
        break;
      case "EDIT_USER":
        DataResultSet attributes = request.getResultSet("UserAttribInfo");
        userAttributes.put(request.getLocal("dName"), attributes.getRows().get(0).get("AttributeInfo"));
        break;
      default:
        // Only the services in this switch are answered, and any other name fails here; a real
        // content server offers many more services than these.
        throw new ServiceException("Unable to execute service " + service + ": the service is unknown");
    }
    return new ServiceResponse(answer, null);
  }

  // FOLDERS

  private Folder folder(DataBinder request) throws ServiceException {
    String guid = request.getLocal("fFolderGUID");
    return guid != null ? folder(guid) : folderAtPath(request.getLocal("path"));
  }

  private Folder folder(String guid) throws ServiceException {
    Folder folder = folders.get(guid);
    if (folder == null && ROOT.equals(guid)) {
      folder = new Folder();
      folder.guid = ROOT;
      folder.parent = "";
      folder.name = "";
      folders.put(ROOT, folder);
    }
    if (folder == null) {
      throw new ServiceException("Unable to open folder. The folder " + guid + " does not exist.");
    }
    return folder;
  }

  private Folder folderAtPath(String path) throws ServiceException {
    Folder folder = folder(ROOT);
    for (String name : String.valueOf(path).split("/")) {
      if (!name.isEmpty()) {
        Folder child = childFolder(folder.guid, name);
        if (child == null) {
          throw new ServiceException("Unable to execute service method 'calculateCurrentLocationInformation'. The path "
              + path + " does not exist.");
        }
        folder = child;
      }
    }
    return folder;
  }

  private Folder childFolder(String parent, String name) {
    for (Folder folder : folders.values()) {
      if (parent.equals(folder.parent) && folder.name.equalsIgnoreCase(name)) {
        return folder;
      }
    }
    return null;
  }

  private List<FileEntry> childFiles(String parent) {
    List<FileEntry> children = new ArrayList<>();
    for (FileEntry file : files.values()) {
      if (parent.equals(file.parent)) {
        children.add(file);
      }
    }
    return children;
  }

  private void checkFreeName(String parent, String name, Object self) throws ServiceException {
    Folder folder = childFolder(parent, name);
    boolean taken = folder != null && folder != self;
    for (FileEntry file : childFiles(parent)) {
      taken |= file != self && file.name.equalsIgnoreCase(name);
    }
    if (taken) {
      throw new ServiceException("The item " + name + " already exists in folder " + parent + ".");
    }
  }

  private DataObject folderRow(Folder folder) {
    return row("fFolderGUID", folder.guid, "fParentGUID", folder.parent, "fFolderName", folder.name,
        "fOwner", folder.owner, "fCreator", folder.creator, "fSecurityGroup", folder.securityGroup,
        "fFolderType", folder.type);
  }

  private void browse(Folder folder, String folderCount, DataBinder answer) {
    List<Folder> childFolders = new ArrayList<>();
    for (Folder child : folders.values()) {
      if (folder.guid.equals(child.parent)) {
        childFolders.add(child);
      }
    }
    List<FileEntry> childFiles = childFiles(folder.guid);
    answer.putLocal("fFolderGUID", folder.guid);
    answer.putLocal("numFolders", String.valueOf(childFolders.size()));
    answer.putLocal("numFiles", String.valueOf(childFiles.size()));
    answer.putLocal("TotalChildFoldersCount", String.valueOf(childFolders.size()));
    answer.getLocalData().putAll(folder.metadata);
    answer.addResultSet("FolderInfo", resultSet(folderRow(folder)));
    int max = (folderCount == null) ? Integer.MAX_VALUE : Integer.parseInt(folderCount);
    DataResultSet folderRows = new DataResultSet();
    for (Folder child : childFolders.subList(0, Math.min(max, childFolders.size()))) {
      folderRows.getRows().add(folderRow(child));
    }
    answer.addResultSet("ChildFolders", folderRows);
    DataResultSet fileRows = new DataResultSet();
    for (FileEntry file : childFiles) {
      DataObject info = items.get(file.docName).latest().info;
      fileRows.getRows().add(row("dID", info.get("dID"), "dDocTitle", info.get("dDocTitle"), "dDocName", file.docName,
          "fFileGUID", file.guid, "fFileName", file.name, "fFileType", file.soft ? "soft" : "owner",
          "fLinkRank", file.soft ? "1" : "0", "fCreateDate", file.created, "xPrmSecurityPolicy", info.get("xPrmSecurityPolicy"),
          "xPrmAuthorId", info.get("xPrmAuthorId")));
    }
    answer.addResultSet("ChildFiles", fileRows);
  }

  private Folder createFolder(DataBinder request) throws ServiceException {
    Folder parent = folder(request.getLocal("fParentGUID"));
    String name = request.getLocal("fFolderName");
    checkFreeName(parent.guid, name, null);
    Folder folder = new Folder();
    folder.guid = UUID.randomUUID().toString();
    folder.parent = parent.guid;
    folder.name = name;
    folder.owner = request.getLocal("fOwner");
    folder.creator = request.getLocal("fCreator");
    folder.securityGroup = request.getLocal("fSecurityGroup");
    folder.type = request.getLocal("fFolderType");
    folder.metadata.putAll(metadata(request));
    folders.put(folder.guid, folder);
    return folder;
  }

  private void editFolder(DataBinder request, DataBinder answer) throws ServiceException {
    Folder folder = folder(request.getLocal("fFolderGUID"));
    String name = request.getLocal("fFolderName");
    if (name != null) {
      checkFreeName(folder.parent, name, folder);
      folder.name = name;
    }
    folder.metadata.putAll(metadata(request));
    answer.putLocal("fFolderGUID", folder.guid);
    answer.putLocal("fParentGUID", folder.parent);
    answer.putLocal("fFolderName", folder.name);
  }

  private DataResultSet searchFolders(String queryText) throws ServiceException {
    Matcher matcher = Pattern.compile("fFolderName\\s*<matches>\\s*`([^`]*)`").matcher(String.valueOf(queryText));
    if (!matcher.find()) {
      throw new ServiceException("Unable to parse the folder query " + queryText);
    }
    DataResultSet rows = new DataResultSet();
    for (Folder folder : folders.values()) {
      if (folder.name.equalsIgnoreCase(matcher.group(1))) {
        rows.getRows().add(row("fFolderName", folder.name, "fParentGUID", folder.parent, "fFolderGUID", folder.guid));
      }
    }
    return rows;
  }

  private void folderMetadata(Folder folder, DataBinder answer) {
    Set<String> fields = new LinkedHashSet<>(folder.metadata.keySet());
    for (Revision revision : revisions.values()) {
      for (String field : revision.info.keySet()) {
        if (field.startsWith("x")) {
          fields.add(field);
        }
      }
    }
    for (String field : fields) {
      answer.getFieldTypeNames().add(field);
      answer.putLocal(field, folder.metadata.getOrDefault(field, ""));
    }
  }

  // FOLDER ITEMS: item1..N as fFolderGUID:x or fFileGUID:x

  private List<String> items(DataBinder request) {
    List<String> list = new ArrayList<>();
    for (int i = 1; request.getLocal("item" + i) != null; i++) {
      list.add(request.getLocal("item" + i));
    }
    return list;
  }

  private Folder destination(DataBinder request) throws ServiceException {
    return folder(String.valueOf(request.getLocal("destination")).replaceFirst("^fFolderGUID:", ""));
  }

  private FileEntry file(String guid) throws ServiceException {
    FileEntry file = files.get(guid);
    if (file == null) {
      throw new ServiceException("Unable to open the file. The file " + guid + " does not exist.");
    }
    return file;
  }

  private void delete(String item) throws ServiceException {
    if (item.startsWith("fFileGUID:")) {
      FileEntry file = file(item.substring("fFileGUID:".length()));
      if (file.soft) {
        files.remove(file.guid);
      } else {
        deleteItem(items.get(file.docName));
      }
    } else {
      Folder folder = folder(item.substring("fFolderGUID:".length()));
      for (FileEntry file : childFiles(folder.guid)) {
        if (files.containsKey(file.guid)) {
          delete("fFileGUID:" + file.guid);
        }
      }
      for (Folder child : new ArrayList<>(folders.values())) {
        if (folder.guid.equals(child.parent)) {
          delete("fFolderGUID:" + child.guid);
        }
      }
      folders.remove(folder.guid);
    }
  }

  private void move(String item, Folder destination) throws ServiceException {
    if (item.startsWith("fFileGUID:")) {
      FileEntry file = file(item.substring("fFileGUID:".length()));
      checkMove(destination, file.name, file);
      file.parent = destination.guid;
    } else {
      Folder folder = folder(item.substring("fFolderGUID:".length()));
      for (Folder up = destination; up != null; up = folders.get(up.parent)) {
        if (up == folder) {
          throw new ServiceException("Unable to move items. A folder can't be moved into itself.");
        }
      }
      checkMove(destination, folder.name, folder);
      folder.parent = destination.guid;
    }
  }

  private void checkMove(Folder destination, String name, Object self) throws ServiceException {
    try {
      checkFreeName(destination.guid, name, self);
    } catch (ServiceException e) {
      throw new ServiceException("Unable to move items. " + e.getMessage());
    }
  }

  private void copy(String item, Folder destination, String user) throws ServiceException {
    if (item.startsWith("fFileGUID:")) {
      FileEntry file = file(item.substring("fFileGUID:".length()));
      checkFreeName(destination.guid, file.name, null);
      Revision source = items.get(file.docName).latest();
      DataBinder copy = new DataBinder();
      copy.getLocalData().putAll(source.info);
      copy.putLocal("fParentGUID", destination.guid);
      copy.putLocal("dRevLabel", "1");
      copy.addFile("primaryFile", new TransferFile(new java.io.ByteArrayInputStream(source.data), file.name, source.data.length));
      checkinNew(user, copy);
    } else {
      Folder folder = folder(item.substring("fFolderGUID:".length()));
      DataBinder copy = new DataBinder();
      copy.putLocal("fParentGUID", destination.guid);
      copy.putLocal("fFolderName", folder.name);
      copy.putLocal("fOwner", folder.owner);
      copy.putLocal("fCreator", folder.creator);
      copy.putLocal("fSecurityGroup", folder.securityGroup);
      copy.putLocal("fFolderType", folder.type);
      copy.getLocalData().putAll(folder.metadata);
      Folder created = createFolder(copy);
      for (FileEntry file : childFiles(folder.guid)) {
        copy("fFileGUID:" + file.guid, created, user);
      }
      for (Folder child : new ArrayList<>(folders.values())) {
        if (folder.guid.equals(child.parent) && child != created) {
          copy("fFolderGUID:" + child.guid, created, user);
        }
      }
    }
  }

  private void link(DataBinder request) throws ServiceException {
    Folder parent = folder(request.getLocal("fParentGUID"));
    Item item = item(request.getLocal("dDocName"));
    String name = request.getLocal("fFileName");
    checkFreeName(parent.guid, name, null);
    FileEntry link = new FileEntry();
    link.guid = UUID.randomUUID().toString();
    link.parent = parent.guid;
    link.name = name;
    link.docName = item.docName;
    link.soft = true;
    files.put(link.guid, link);
  }

  private DataResultSet softLinks(Item item) {
    DataResultSet rows = new DataResultSet();
    for (FileEntry file : files.values()) {
      if (file.soft && file.docName.equals(item.docName)) {
        rows.getRows().add(row("fFileGUID", file.guid, "fParentGUID", file.parent, "fFileName", file.name));
      }
    }
    return rows;
  }

  private void renameFile(FileEntry file, String name) throws ServiceException {
    checkFreeName(file.parent, name, file);
    file.name = name;
  }

  // DOCUMENTS

  private Item item(String docName) throws ServiceException {
    Item item = (docName == null) ? null : items.get(docName);
    if (item == null) {
      throw new ServiceException("Unable to retrieve information for '" + docName + "'. The content item does not exist.");
    }
    return item;
  }

  private Revision revision(String id) throws ServiceException {
    Revision revision = (id == null) ? null : revisions.get(id);
    if (revision == null) {
      throw new ServiceException("Unable to retrieve information. The revision with dID " + id + " does not exist.");
    }
    return revision;
  }

  private Item itemOf(Revision revision) {
    return items.get(revision.info.get("dDocName"));
  }

  private static Map<String, String> metadata(DataBinder request) {
    Map<String, String> metadata = new HashMap<>();
    for (Map.Entry<String, String> field : request.getLocalData().entrySet()) {
      if (field.getKey().startsWith("x") && field.getValue() != null) {
        metadata.put(field.getKey(), field.getValue());
      }
    }
    return metadata;
  }

  private static String now() {
    return new SimpleDateFormat(DataObject.DATE_FORMAT).format(new Date());
  }

  /** A new revision from the request's fields and primary file. */
  private Revision newRevision(String user, Item item, DataBinder request) throws ServiceException {
    TransferFile file = request.getFile("primaryFile");
    if (file == null) {
      throw new ServiceException("Unable to check in. The primary file is missing.");
    }
    Revision revision = new Revision();
    try {
      revision.data = file.getInputStream().readAllBytes();
    } catch (IOException e) {
      throw new ServiceException("Unable to check in. " + e.getMessage());
    }
    String id = String.valueOf(++lastId);
    Revision previous = item.revisions.isEmpty() ? null : item.latest();
    DataObject info = revision.info;
    if (previous != null) {
      info.putAll(previous.info);
    }
    info.putAll(metadata(request));
    info.put("dID", id);
    info.put("dDocName", item.docName);
    info.put("dRevisionID", String.valueOf(item.revisions.size() + 1));
    info.put("dRevLabel", request.getLocal("dRevLabel") != null ? request.getLocal("dRevLabel") : info.get("dRevisionID"));
    for (String field : new String[] {"dDocTitle", "dDocType", "dSecurityGroup", "dDocAccount", "dDocAuthor", "dReleaseState"}) {
      if (request.getLocal(field) != null) {
        info.put(field, request.getLocal(field));
      }
    }
    info.putIfAbsent("dDocAuthor", user);
    info.putIfAbsent("dDocAccount", "");
    info.putIfAbsent("xComments", "");
    // Each revision is marked released and searchable as soon as it is checked in; a real content
    // server first passes a new revision through conversion and indexing, so its status and search
    // visibility change only later.
    info.put("dStatus", "RELEASED");
    info.put("dIsCheckedOut", "0");
    info.put("dCheckoutUser", "");
    info.put("dFileSize", String.valueOf(revision.data.length));
    String name = (file.getFileName() != null) ? file.getFileName() : info.get("dDocTitle");
    info.put("dOriginalName", name);
    String format = URLConnection.guessContentTypeFromName(name);
    info.put("dFormat", format != null ? format : "application/octet-stream");
    info.put("dCreateDate", now());
    info.putIfAbsent("dDocCreatedDate", info.get("dCreateDate"));
    info.putIfAbsent("dRevClassID", id);
    item.revisions.add(revision);
    revisions.put(id, revision);
    record(revision, user, "Checkin");
    return revision;
  }

  private Revision checkinNew(String user, DataBinder request) throws ServiceException {
    Folder parent = folder(request.getLocal("fParentGUID"));
    String title = request.getLocal("dDocTitle");
    if (title == null || title.isEmpty()) {
      throw new ServiceException("Unable to check in. The title is missing.");
    }
    TransferFile file = request.getFile("primaryFile");
    String name = (file != null && file.getFileName() != null) ? file.getFileName() : title;
    checkFreeName(parent.guid, name, null);
    Item item = new Item();
    item.docName = String.format("UCR%06d", lastId + 1);
    items.put(item.docName, item);
    Revision revision;
    try {
      revision = newRevision(user, item, request);
    } catch (ServiceException e) {
      items.remove(item.docName);
      throw e;
    }
    FileEntry primary = new FileEntry();
    primary.guid = UUID.randomUUID().toString();
    primary.parent = parent.guid;
    primary.name = name;
    primary.docName = item.docName;
    files.put(primary.guid, primary);
    item.primaryFile = primary.guid;
    return revision;
  }

  private void docInfo(Revision revision, DataBinder answer) {
    Item item = itemOf(revision);
    DataObject row = new DataObject();
    row.putAll(revision.info);
    row.put("dIsCheckedOut", item.checkedOutBy != null ? "1" : "0");
    row.put("dCheckoutUser", item.checkedOutBy != null ? item.checkedOutBy : "");
    row.put("fFileGUID", item.primaryFile);
    answer.addResultSet("DOC_INFO", resultSet(row));
    FileEntry primary = files.get(item.primaryFile);
    answer.addResultSet("FileInfo", resultSet(row("fFileGUID", primary.guid, "fParentGUID", primary.parent,
        "fFileName", primary.name)));
    answer.addResultSet("REVISION_HISTORY", revisionRows(item, "dID", "dRevLabel", "dRevisionID"));
    answer.putLocal("dID", row.get("dID"));
    answer.putLocal("dDocName", row.get("dDocName"));
    answer.putLocal("dDocTitle", row.get("dDocTitle"));
  }

  private DataResultSet revisionRows(Item item, String... fields) {
    DataResultSet rows = new DataResultSet();
    for (Revision revision : item.revisions) {
      DataObject row = new DataObject();
      for (String field : fields) {
        row.put(field, revision.info.get(field));
      }
      rows.getRows().add(row);
    }
    return rows;
  }

  private void updateDocInfo(String user, DataBinder request, DataBinder answer) throws ServiceException {
    Revision revision = revision(request.getLocal("dID"));
    for (String field : new String[] {"dDocTitle", "dSecurityGroup", "dDocAccount"}) {
      if (request.getLocal(field) != null) {
        revision.info.put(field, request.getLocal(field));
      }
    }
    revision.info.putAll(metadata(request));
    record(revision, user, "Update");
    FileEntry primary = files.get(itemOf(revision).primaryFile);
    answer.putLocal("fFileName", primary.name);
    answer.putLocal("fFileGUID", primary.guid);
  }

  private void checkout(String user, Revision revision) throws ServiceException {
    Item item = itemOf(revision);
    if (item.checkedOutBy != null) {
      throw new ServiceException("Unable to check out '" + item.docName + "'. It is already checked out by " + item.checkedOutBy + ".");
    }
    item.checkedOutBy = user;
    record(item.latest(), user, "Check out");
  }

  private void undoCheckout(String user, Revision revision, DataBinder answer) throws ServiceException {
    Item item = itemOf(revision);
    if (item.checkedOutBy == null) {
      throw new ServiceException("Unable to undo the check out of '" + item.docName + "'. It is not checked out.");
    }
    item.checkedOutBy = null;
    record(item.latest(), user, "Undo Checkout");
    answer.putLocal("dID", item.latest().info.get("dID"));
    answer.putLocal("dRevLabel", item.latest().info.get("dRevLabel"));
    answer.putLocal("dIsCheckedOut", "0");
  }

  private void checkinRevision(String user, DataBinder request, DataBinder answer) throws ServiceException {
    Item item = item(request.getLocal("dDocName"));
    if (item.checkedOutBy == null) {
      throw new ServiceException("Unable to check in '" + item.docName + "'. It is not checked out.");
    }
    Revision revision = newRevision(user, item, request);
    item.checkedOutBy = null;
    for (String field : new String[] {"dID", "dDocTitle", "dRevLabel", "dDocAuthor"}) {
      answer.putLocal(field, revision.info.get(field));
    }
    answer.putLocal("xCollectionID", files.get(item.primaryFile).parent);
    answer.putLocal("dIsCheckedOut", "0");
  }

  private void deleteItem(Item item) {
    items.remove(item.docName);
    for (Revision revision : item.revisions) {
      revisions.remove(revision.info.get("dID"));
    }
    files.values().removeIf(file -> file.docName.equals(item.docName));
  }

  private void record(Revision revision, String user, String action) {
    Date now = new Date();
    revision.history.add(new String[] {new SimpleDateFormat(DataObject.DATE_FORMAT).format(now),
        String.valueOf(now.getTime() % 1000), user, action});
  }

  private DataResultSet history(DataBinder request) throws ServiceException {
    Matcher matcher = Pattern.compile("(dID|dDocName)\\s*=\\s*'([^']*)'").matcher(String.valueOf(request.getLocal("whereClause")));
    if (!"DocHistory".equals(request.getLocal("dataSource")) || !matcher.find()) {
      throw new ServiceException("Unable to execute the query of data source " + request.getLocal("dataSource"));
    }
    DataResultSet rows = new DataResultSet();
    List<Revision> queried = matcher.group(1).equals("dID") ? java.util.Collections.singletonList(revision(matcher.group(2)))
        : item(matcher.group(2)).revisions;
    for (Revision revision : queried) {
      for (String[] event : revision.history) {
        rows.getRows().add(0, row("dID", revision.info.get("dID"), "dActionDate", event[0], "dActionMillis", event[1],
            "dUser", event[2], "dAction", event[3]));
      }
    }
    return rows;
  }

  // SEARCH: terms joined with <AND>, <OR> and parentheses

  private static final Pattern TOKEN = Pattern.compile(
      "\\s*(\\(|\\)|<AND>|<OR>|(\\w+)\\s*(<substring>|<contains>|<matches>|=|>|<)\\s*(`[^`]*`|<qsch>.*?</qsch>))");

  /**
   * The query is matched against the live store on each call, using only the operators in TOKEN
   * and the newest revision of each item, so a check-in is found at once; a real server searches
   * its full-text index and accepts a far wider query syntax.
   */
  private DataResultSet search(String queryText, String resultCount) throws ServiceException {
    List<String[]> tokens = new ArrayList<>();
    Matcher matcher = TOKEN.matcher(String.valueOf(queryText));
    int end = 0;
    while (matcher.find() && matcher.start() == end) {
      tokens.add(matcher.group(2) == null ? new String[] {matcher.group(1)}
          : new String[] {matcher.group(2), matcher.group(3), matcher.group(4).replaceAll("^`|`$|^<qsch>|</qsch>$", "")});
      end = matcher.end();
    }
    if (!queryText.substring(end).trim().isEmpty()) {
      throw new ServiceException("Unable to parse the query text at: " + queryText.substring(end));
    }
    int max = (resultCount == null) ? Integer.MAX_VALUE : Integer.parseInt(resultCount);
    DataResultSet rows = new DataResultSet();
    for (Item item : items.values()) {
      String folder = files.get(item.primaryFile).parent;
      if (rows.getRows().size() < max && (tokens.isEmpty() || new Query(tokens, item.latest(), folder).or())) {
        rows.getRows().add(row("dID", item.latest().info.get("dID"), "dDocName", item.docName,
            "dDocTitle", item.latest().info.get("dDocTitle")));
      }
    }
    return rows;
  }

  /** Evaluates the tokens of a query on one revision. */
  private static class Query {
    private final List<String[]> tokens;
    private final Revision revision;
    private final String folder;
    private int next;

    Query(List<String[]> tokens, Revision revision, String folder) {
      this.tokens = tokens;
      this.revision = revision;
      this.folder = folder;
    }

    boolean or() throws ServiceException {
      boolean result = and();
      while (next < tokens.size() && tokens.get(next)[0].equals("<OR>")) {
        next++;
        result |= and();
      }
      return result;
    }

    private boolean and() throws ServiceException {
      boolean result = term();
      while (next < tokens.size() && tokens.get(next)[0].equals("<AND>")) {
        next++;
        result &= term();
      }
      return result;
    }

    private boolean term() throws ServiceException {
      if (next >= tokens.size()) {
        throw new ServiceException("Unable to parse the query text: it ends too early");
      }
      String[] token = tokens.get(next++);
      if (token[0].equals("(")) {
        boolean result = or();
        if (next >= tokens.size() || !tokens.get(next++)[0].equals(")")) {
          throw new ServiceException("Unable to parse the query text: a parenthesis is not closed");
        }
        return result;
      }
      if (token.length == 1) {
        throw new ServiceException("Unable to parse the query text at " + token[0]);
      }
      String value = token[2];
      if (token[0].equals("dDocFullText")) {
        return new String(revision.data, java.nio.charset.StandardCharsets.UTF_8).toLowerCase().contains(value.toLowerCase());
      }
      // xCollectionID is the folder of the item's primary file
      String field = token[0].equals("xCollectionID") ? folder : String.valueOf(revision.info.get(token[0]));
      switch (token[1]) {
        case "<substring>":
          return field.toLowerCase().contains(value.toLowerCase());
        case "<matches>":
        case "=":
          return field.equalsIgnoreCase(value);
        default:
          try {
            SimpleDateFormat format = new SimpleDateFormat(DataObject.DATE_FORMAT);
            int order = format.parse(field).compareTo(parseDate(value));
            return token[1].equals(">") ? order > 0 : order < 0;
          } catch (ParseException e) {
            throw new ServiceException("Unable to compare " + token[0] + " with " + value);
          }
      }
    }
  }

  /** A date of a query: in the server's format, or in the JVM's default short date and time format. */
  private static Date parseDate(String value) throws ParseException {
    try {
      return new SimpleDateFormat(DataObject.DATE_FORMAT).parse(value);
    } catch (ParseException e) {
      return new SimpleDateFormat().parse(value);
    }
  }

  // ROWS

  private static DataObject row(String... namesAndValues) {
    DataObject row = new DataObject();
    for (int i = 0; i < namesAndValues.length; i += 2) {
      row.put(namesAndValues[i], namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1]);
    }
    return row;
  }

  private static DataResultSet resultSet(DataObject row) {
    DataResultSet rows = new DataResultSet();
    rows.getRows().add(row);
    return rows;
  }
}
