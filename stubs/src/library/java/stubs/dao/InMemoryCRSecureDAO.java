/*
 * Stand-in for the host application's CRSecureDAO (handed to the ORACLEDATABASE and OBJECTSTORE
 * back ends with setDAO): folders, documents, revisions with their content, check-out, recent
 * documents and search, all kept in memory.
 */
package stubs.dao;

import com.pelsavia.ucr.UCRContent;
import com.pelsavia.ucr.UCRCopyResult;
import com.pelsavia.ucr.UCRDocument;
import com.pelsavia.ucr.UCRFolder;
import com.pelsavia.ucr.UCRSearchCriteria;
import com.pelsavia.ucr.UCRStreamProcessor;
import com.pelsavia.ucr.UCRVersion;
import com.pelsavia.ucr.UniversalContentRepositoryException;
import com.pelsavia.ucr.dao.CRDAOException;
import com.pelsavia.ucr.dao.CRSecureDAO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.joda.time.DateTime;

public class InMemoryCRSecureDAO implements CRSecureDAO {

  private static class Revision {
    UCRVersion version;
    byte[] data;
  }

  private final Map<String, UCRFolder> folders = new LinkedHashMap<>();
  private final Map<String, UCRDocument> documents = new LinkedHashMap<>();
  private final Map<String, List<Revision>> revisions = new HashMap<>();
  /** key -> folder uuid -> document uuids, oldest first */
  private final Map<String, Map<String, Set<String>>> recent = new HashMap<>();
  private String rootUuid;

  @Override
  public boolean isAvailable() {
    return true;
  }

  @Override
  public Set<Features> getSupportedFeatures() {
    return EnumSet.of(Features.MOVES, Features.BROWSING, Features.CHECKOUT_UPDATES);
  }

  @Override
  public synchronized String loadRootUuid(UCRContent content) {
    if (rootUuid == null) {
      UCRFolder root = new UCRFolder();
      root.setUuid(UUID.randomUUID().toString());
      root.setTitle("root");
      root.setAtRootLevel(true);
      folders.put(root.getUuid(), root);
      rootUuid = root.getUuid();
    }
    return rootUuid;
  }

  @Override
  public synchronized UCRFolder addFolder(UCRFolder folder) throws CRDAOException {
    checkNewTitle(folder);
    UCRFolder stored = folder.clone();
    stored.setUuid(UUID.randomUUID().toString());
    folders.put(stored.getUuid(), stored);
    return stored.clone();
  }

  @Override
  public synchronized UCRFolder getFolder(String uuid) throws CRDAOException {
    return folder(uuid).clone();
  }

  @Override
  public synchronized UCRFolder updateFolder(UCRFolder folder) throws CRDAOException {
    UCRFolder stored = folder(folder.getUuid());
    stored.setTitle(folder.getTitle());
    stored.setProperties(new HashMap<>(folder.getProperties()));
    return stored.clone();
  }

  @Override
  public synchronized UCRFolder move(UCRFolder folder) throws CRDAOException {
    UCRFolder stored = folder(folder.getUuid());
    folder(folder.getParentUuid());
    for (String up = folder.getParentUuid(); up != null; up = folders.get(up).getParentUuid()) {
      if (up.equals(stored.getUuid())) {
        throw new CRDAOException("A folder can't be moved into itself: " + stored.getTitle());
      }
    }
    stored.setParentUuid(folder.getParentUuid());
    return stored.clone();
  }

  @Override
  public synchronized UCRDocument move(UCRDocument document) throws CRDAOException {
    UCRDocument stored = document(document.getUuid());
    folder(document.getParentUuid());
    stored.setParentUuid(document.getParentUuid());
    return stored.clone();
  }

  @Override
  public synchronized UCRCopyResult deepCopy(UCRContent fromContent, UCRContent toContent) throws CRDAOException {
    UCRCopyResult result = new UCRCopyResult();
    copy(fromContent.getUuid(), folder(toContent.getUuid()).getUuid(), result);
    return result;
  }

  private void copy(String uuid, String parentUuid, UCRCopyResult result) {
    if (documents.containsKey(uuid)) {
      UCRDocument copy = documents.get(uuid).clone();
      copy.setProperties(new HashMap<>(copy.getProperties()));
      copy.setUuid(UUID.randomUUID().toString());
      copy.setParentUuid(parentUuid);
      copy.setCheckedout(false);
      documents.put(copy.getUuid(), copy);
      revisions.put(copy.getUuid(), new ArrayList<>(revisions.get(uuid)));
      result.addSuccess(uuid, copy.clone());
    } else if (folders.containsKey(uuid)) {
      UCRFolder copy = folders.get(uuid).clone();
      copy.setProperties(new HashMap<>(copy.getProperties()));
      copy.setUuid(UUID.randomUUID().toString());
      copy.setParentUuid(parentUuid);
      folders.put(copy.getUuid(), copy);
      result.addSuccess(uuid, copy.clone());
      for (UCRContent child : children(uuid)) {
        copy(child.getUuid(), copy.getUuid(), result);
      }
    } else {
      result.addFailure(uuid, new CRDAOException("No such content: " + uuid));
    }
  }

  @Override
  public synchronized UCRDocument addDocument(UCRDocument document) throws CRDAOException {
    checkNewTitle(document);
    UCRDocument stored = document.clone();
    stored.setProperties(new HashMap<>(document.getProperties()));
    stored.setUuid(UUID.randomUUID().toString());
    stored.setCheckedout(false);
    if (stored.getCreationDate() == null) {
      stored.setCreationDate(new DateTime());
    }
    documents.put(stored.getUuid(), stored);
    revisions.put(stored.getUuid(), new ArrayList<>());
    return stored.clone();
  }

  @Override
  public synchronized UCRDocument getDocument(String uuid) throws CRDAOException {
    return document(uuid).clone();
  }

  @Override
  public synchronized UCRDocument updateDocument(UCRDocument document) throws CRDAOException {
    UCRDocument stored = document(document.getUuid());
    stored.setTitle(document.getTitle());
    stored.setFileName(document.getFileName());
    stored.setProperties(new HashMap<>(document.getProperties()));
    return stored.clone();
  }

  @Override
  public synchronized UCRVersion[] loadDocumentRevisions(String uuid) throws CRDAOException {
    document(uuid);
    List<UCRVersion> list = new ArrayList<>();
    for (Revision revision : revisions.get(uuid)) {
      list.add(revision.version.clone());
    }
    return list.toArray(new UCRVersion[list.size()]);
  }

  @Override
  public synchronized UCRDocument addRevision(UCRDocument document, long length, InputStream data, Calendar modified,
      ExecutorService executorService) throws CRDAOException {
    return addRevision(document(document.getUuid()), null, data, modified);
  }

  private UCRDocument addRevision(UCRDocument stored, String comment, InputStream data, Calendar modified) throws CRDAOException {
    Revision revision = new Revision();
    try {
      revision.data = data.readAllBytes();
    } catch (IOException e) {
      throw new CRDAOException("Failed reading the content of " + stored.getTitle(), e);
    }
    List<Revision> list = revisions.get(stored.getUuid());
    String version = String.valueOf(list.size() + 1);
    DateTime date = (modified == null) ? new DateTime() : new DateTime(modified.getTimeInMillis());
    String user = (stored.getLastModifiedBy() != null) ? stored.getLastModifiedBy() : stored.getAuthor();
    revision.version = new UCRVersion(version, comment, date, user, stored.getLastModifiedByUserId(),
        (long) revision.data.length);
    list.add(revision);
    stored.setVersion(version);
    stored.setVersionLabel(version);
    stored.setComment(comment);
    stored.setFileSize(revision.data.length);
    stored.setLastModifiedDate(date);
    return stored.clone();
  }

  @Override
  public synchronized void processRevisionData(String uuid, String revisionNumber, UCRStreamProcessor processor) throws CRDAOException {
    Revision found = null;
    for (Revision revision : revisions.get(document(uuid).getUuid())) {
      if (revisionNumber == null || revisionNumber.equals(revision.version.getVersion())) {
        found = revision;
      }
    }
    if (found == null) {
      throw new CRDAOException("No revision " + revisionNumber + " of " + uuid);
    }
    try {
      processor.processStream(new ByteArrayInputStream(found.data), found.data.length);
    } catch (UniversalContentRepositoryException e) {
      throw new CRDAOException(e.getMessage(), e);
    }
  }

  @Override
  public synchronized void deleteFolder(String uuid) throws CRDAOException {
    folder(uuid);
    for (UCRContent child : children(uuid)) {
      if (child instanceof UCRFolder) {
        deleteFolder(child.getUuid());
      } else {
        deleteDocument(child.getUuid());
      }
    }
    folders.remove(uuid);
  }

  @Override
  public synchronized void deleteDocument(String uuid) throws CRDAOException {
    document(uuid);
    documents.remove(uuid);
    revisions.remove(uuid);
    deleteRecentDocument(uuid);
  }

  @Override
  public synchronized void deleteRecentDocument(String uuid) {
    for (Map<String, Set<String>> byFolder : recent.values()) {
      for (Set<String> uuids : byFolder.values()) {
        uuids.remove(uuid);
      }
    }
  }

  @Override
  public synchronized UCRContent[] loadFolderChildren(UCRFolder folder) throws CRDAOException {
    List<UCRContent> children = children(folder(folder.getUuid()).getUuid());
    return children.toArray(new UCRContent[children.size()]);
  }

  private List<UCRContent> children(String parentUuid) {
    List<UCRContent> children = new ArrayList<>();
    for (UCRFolder folder : folders.values()) {
      if (parentUuid.equals(folder.getParentUuid())) {
        children.add(folder.clone());
      }
    }
    for (UCRDocument document : documents.values()) {
      if (parentUuid.equals(document.getParentUuid())) {
        children.add(document.clone());
      }
    }
    return children;
  }

  @Override
  public synchronized UCRDocument checkOut(UCRDocument document, Calendar dateTimeChecked) throws CRDAOException {
    UCRDocument stored = document(document.getUuid());
    if (stored.isCheckedout()) {
      throw new CRDAOException("Document is already checked out: " + stored.getTitle());
    }
    stored.setCheckedout(true);
    return stored.clone();
  }

  @Override
  public synchronized UCRDocument checkIn(UCRDocument document, String comments, long length, InputStream data,
      Calendar modified, ExecutorService executorService) throws CRDAOException {
    UCRDocument stored = document(document.getUuid());
    if (!stored.isCheckedout()) {
      throw new CRDAOException("Document is not checked out: " + stored.getTitle());
    }
    stored.setCheckedout(false);
    stored.setLastModifiedBy(document.getLastModifiedBy());
    stored.setLastModifiedByUserId(document.getLastModifiedByUserId());
    return addRevision(stored, comments, data, modified);
  }

  @Override
  public synchronized UCRDocument undoCheckout(String uuid) throws CRDAOException {
    UCRDocument stored = document(uuid);
    if (!stored.isCheckedout()) {
      throw new CRDAOException("Document is not checked out: " + stored.getTitle());
    }
    stored.setCheckedout(false);
    return stored.clone();
  }

  @Override
  public synchronized UCRContent[] search(UCRFolder pattern, UCRSearchCriteria criterion) throws CRDAOException {
    List<UCRContent> found = new ArrayList<>();
    List<UCRContent> candidates = new ArrayList<>(documents.values());
    if (criterion.isSearchFolders()) {
      candidates.addAll(folders.values());
    }
    for (UCRContent content : candidates) {
      if (criterion.getMaxItems() > 0 && found.size() >= criterion.getMaxItems()) {
        break;
      }
      if ((pattern == null || pattern.getUuid() == null || isWithin(content, pattern.getUuid())) && matches(content, criterion)) {
        found.add(content.clone());
      }
    }
    return found.toArray(new UCRContent[found.size()]);
  }

  private boolean isWithin(UCRContent content, String folderUuid) {
    for (String up = content.getParentUuid(); up != null && folders.containsKey(up); up = folders.get(up).getParentUuid()) {
      if (up.equals(folderUuid)) {
        return true;
      }
    }
    return false;
  }

  private boolean matches(UCRContent content, UCRSearchCriteria criterion) {
    String title = criterion.getTitle();
    boolean titleMatches = title == null || (content.getTitle() != null
        && content.getTitle().toLowerCase().contains(title.toLowerCase()));
    if (!titleMatches && criterion.isTitleAndContent() && content instanceof UCRDocument) {
      List<Revision> list = revisions.get(content.getUuid());
      titleMatches = !list.isEmpty() && new String(list.get(list.size() - 1).data, StandardCharsets.UTF_8)
          .toLowerCase().contains(title.toLowerCase());
    }
    if (!titleMatches) {
      return false;
    }
    if (criterion.getAuthorList() != null && !criterion.getAuthorList().isEmpty()
        && !criterion.getAuthorList().containsValue(content.getAuthor())) {
      return false;
    }
    if (content instanceof UCRDocument) {
      UCRDocument document = (UCRDocument) content;
      if (criterion.isUsingCreationDate()
          && !within(document.getCreationDate(), criterion.getCreationDateStart(), criterion.getCreationDateFinish())) {
        return false;
      }
      if (criterion.isUsingModificationDate()
          && !within(document.getLastModifiedDate(), criterion.getModificationDateStart(), criterion.getModificationDateFinish())) {
        return false;
      }
    }
    return true;
  }

  private boolean within(DateTime date, DateTime start, DateTime finish) {
    return date != null && (start == null || !date.isBefore(start)) && (finish == null || !date.isAfter(finish));
  }

  @Override
  public synchronized UCRDocument[] loadRecentDocuments(String key, UCRFolder folder) {
    List<UCRDocument> list = new ArrayList<>();
    for (String uuid : recentOf(key, folder)) {
      list.add(0, documents.get(uuid).clone());
    }
    return list.toArray(new UCRDocument[list.size()]);
  }

  @Override
  public synchronized void addRecentDocuments(String key, UCRFolder folder, List<String> uuids) throws CRDAOException {
    Set<String> list = recentOf(key, folder);
    for (String uuid : uuids) {
      document(uuid);
      list.remove(uuid);
      list.add(uuid);
    }
  }

  private Set<String> recentOf(String key, UCRFolder folder) {
    String folderUuid = (folder == null) ? null : folder.getUuid();
    return recent.computeIfAbsent(key, k -> new HashMap<>()).computeIfAbsent(folderUuid, k -> new LinkedHashSet<>());
  }

  @Override
  public boolean isContentSearchSupported() {
    return true;
  }

  @Override
  public synchronized void destroy() {
    folders.clear();
    documents.clear();
    revisions.clear();
    recent.clear();
    rootUuid = null;
  }

  private UCRFolder folder(String uuid) throws CRDAOException {
    UCRFolder folder = (uuid == null) ? null : folders.get(uuid);
    if (folder == null) {
      throw new CRDAOException("No such folder: " + uuid);
    }
    return folder;
  }

  private UCRDocument document(String uuid) throws CRDAOException {
    UCRDocument document = (uuid == null) ? null : documents.get(uuid);
    if (document == null) {
      throw new CRDAOException("No such document: " + uuid);
    }
    return document;
  }

  private void checkNewTitle(UCRContent content) throws CRDAOException {
    folder(content.getParentUuid());
    for (UCRContent sibling : children(content.getParentUuid())) {
      if (sibling.getTitle() != null && sibling.getTitle().equalsIgnoreCase(content.getTitle())) {
        throw new CRDAOException("A content named " + content.getTitle() + " already exists in the folder");
      }
    }
  }
}
