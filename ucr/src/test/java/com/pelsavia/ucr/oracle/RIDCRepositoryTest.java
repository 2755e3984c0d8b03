package com.pelsavia.ucr.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pelsavia.ucr.RepositoryJobs;
import com.pelsavia.ucr.RepositoryType;
import com.pelsavia.ucr.TestSchema;
import com.pelsavia.ucr.UCRAuditEntry;
import com.pelsavia.ucr.UCRByteArrayStreamProcessor;
import com.pelsavia.ucr.UCRContent;
import com.pelsavia.ucr.UCRContentAlreadyExistsException;
import com.pelsavia.ucr.UCRCopyResult;
import com.pelsavia.ucr.UCRDocument;
import com.pelsavia.ucr.UCRFeatureNotSupportedException;
import com.pelsavia.ucr.UCRFolder;
import com.pelsavia.ucr.UCRReference;
import com.pelsavia.ucr.UCRRepositoryFactory;
import com.pelsavia.ucr.UCRSearchCriteria;
import com.pelsavia.ucr.UCRSession;
import com.pelsavia.ucr.UCRVersion;
import com.pelsavia.ucr.UniversalContentRepository;
import com.pelsavia.ucr.UniversalContentRepositoryException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcClientManager;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.model.DataBinder;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The ORACLE back end (RIDC), created by the factory, against the RIDC stand-in. */
public class RIDCRepositoryTest extends RepositoryJobs {

  /**
   * Static because JUnit makes a new instance for every test method. Each connect bumps it, so
   * working folders ridc1, ridc2 and so on never clash within a run.
   */
  private static int folders;
  private UCRSession session;
  private UniversalContentRepository repository;
  private UCRFolder folder;

  protected UniversalContentRepository repository() {
    return repository;
  }

  protected UCRSession session() {
    return session;
  }

  /** The application root is made by the content server's administrator. */
  @BeforeClass
  public static void createApplicationRoot() throws Exception {
    // The client reaches the host and port that connect also sets. initialize is called before the
    // binder is made and the request is sent.
    IdcClient client = new IdcClientManager().createClient("idc://127.0.0.1:4444");
    client.initialize();
    DataBinder binder = client.createBinder();
    binder.putLocal("IdcService", "FLD_CREATE_FOLDER");
    binder.putLocal("fParentGUID", "FLD_ROOT");
    binder.putLocal("fFolderName", "ucr");
    // The request runs as sysadmin. An IdcClientException, such as the one for a folder that
    // already exists, is swallowed so that setup goes on.
    try {
      client.sendRequest(new IdcContext("sysadmin"), binder);
    } catch (IdcClientException alreadyMade) {
    }
  }

  @Before
  public void connect() throws Exception {
    UCRRepositoryFactory factory = new UCRRepositoryFactory();
    session = factory.createSession(RepositoryType.ORACLE);
    // The user id is later matched as author and returned as AuthorId; the login name appears in
    // audit entries.
    session.setUserId("u1");
    session.setLoginName("jdoe");
    session.setProperty("host", "127.0.0.1");
    session.setProperty("port", "4444");
    session.setProperty("SecurityGroup", "Public");
    session.setProperty("DocumentType", "Document");
    session.setProperty("Prefix", "Prm");
    session.setProperty("adminUser", "sysadmin");
    // There is no explicit init here: theFactoryConnects expects the repository from
    // createRepository to report itself initialized already.
    repository = factory.createRepository(RepositoryType.ORACLE);
    repository.setSchema(new TestSchema("/ucr"));
    // The parent is given as FLD_ROOT, and addsAndBrowsesFolders later expects getRoot to return
    // this parent.
    folder = folder("ridc" + (++folders), "FLD_ROOT");
  }

  /**
   * Sends the text as UTF-8 through the stream overload of addDocument, with the byte count as the
   * length and the title reused as the file name.
   */
  private UCRDocument upload(String title, String parentUuid, String text) throws Exception {
    UCRDocument document = new UCRDocument();
    document.setTitle(title);
    document.setFileName(title);
    document.setParentUuid(parentUuid);
    byte[] data = text.getBytes(StandardCharsets.UTF_8);
    return repository.addDocument(session, document, data.length, new ByteArrayInputStream(data), Calendar.getInstance());
  }

  @Test
  public void theFactoryConnects() throws Exception {
    assertTrue(repository.isInitialized());
    assertTrue(repository.isAvailable());
    assertEquals("FLD_ROOT", repository.getRepositoryRoot(session));
    // login and logout are accepted on a working repository. destroy then leaves it reporting not
    // initialized, which touches no other test because connect makes a new repository each time.
    repository.login(session);
    repository.logout(session);
    repository.destroy(session);
    assertFalse(repository.isInitialized());
  }

  @Test
  public void addsAndBrowsesFolders() throws Exception {
    UCRFolder child = folder("child", folder.getUuid());
    upload("a.txt", folder.getUuid(), "a");
    // Folders and documents are listed together as children.
    assertEquals(new HashSet<>(Arrays.asList("child", "a.txt")), titles(repository.getFolderChildren(session, folder)));
    assertEquals("child", repository.getDetails(session, child).getTitle());
    // For a nested folder, getRoot returns the working folder's parent rather than the child's
    // direct parent.
    assertEquals(folder.getParentUuid(), repository.getRoot(session, child));
    assertThrows(UCRContentAlreadyExistsException.class, () -> folder("child", folder.getUuid()));
  }

  @Test
  public void uploadsFromStreamAndBytes() throws Exception {
    UCRDocument streamed = upload("a.txt", folder.getUuid(), "streamed");
    UCRDocument document = new UCRDocument();
    document.setTitle("b.txt");
    document.setParentUuid(folder.getUuid());
    // The byte overload accepts a document that has a title but no file name.
    UCRDocument fromBytes = repository.addDocument(session, document, "bytes".getBytes(StandardCharsets.UTF_8), Calendar.getInstance());
    assertEquals("streamed", read(streamed.getUuid(), null));
    assertEquals("bytes", read(fromBytes.getUuid(), null));
    assertEquals(folder.getUuid(), fromBytes.getParentUuid());
    // The duplicate check ignores case: A.TXT clashes with a.txt.
    assertThrows(UCRContentAlreadyExistsException.class, () -> upload("A.TXT", folder.getUuid(), "again"));
  }

  @Test
  public void downloadsAnyVersion() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "v1");
    revise(document, "v2");
    UCRByteArrayStreamProcessor processor = new UCRByteArrayStreamProcessor();
    // With a null version, the first revision's uuid still streams the latest content, v2, while
    // read with version "1" returns the original.
    repository.processStreamData(session, document.getUuid(), null, processor, null);
    assertEquals("v2", new String(processor.getData(), StandardCharsets.UTF_8));
    assertEquals("v1", read(document.getUuid(), "1"));
  }

  @Test
  public void updatesMovesCopiesAndDeletes() throws Exception {
    UCRFolder target = folder("target", folder.getUuid());
    UCRDocument document = upload("a.txt", folder.getUuid(), "content");
    document.setTitle("renamed");
    document.setFileName("renamed.txt");
    // update changes both the title and the file name and returns the updated document.
    UCRDocument updated = (UCRDocument) repository.update(session, document);
    assertEquals("renamed", updated.getTitle());
    target.setTitle("target2");
    assertEquals("target2", repository.update(session, target).getTitle());

    updated.setParentUuid(target.getUuid());
    assertEquals(target.getUuid(), repository.move(session, updated).getParentUuid());
    // Moving the renamed document into target2 leaves only target2 in the working folder.
    assertEquals(new HashSet<>(Arrays.asList("target2")), titles(repository.getFolderChildren(session, folder)));

    UCRFolder copies = folder("copies", folder.getUuid());
    // deepCopy of target into copies reports one success, for its single document. The first child
    // of copies reads back as that document's content.
    UCRCopyResult copy = repository.deepCopy(session, target, copies);
    assertEquals(1, copy.getSuccesses().size());
    assertEquals("content", read(repository.getFolderChildren(session, copies)[0].getUuid(), null));

    repository.delete(session, updated);
    assertEquals(0, repository.getFolderChildren(session, target).length);
    // Deleting the document empties target, and deleting target leaves only copies; a second
    // delete of target throws.
    repository.delete(session, target);
    assertEquals(new HashSet<>(Arrays.asList("copies")), titles(repository.getFolderChildren(session, folder)));
    assertThrows(UniversalContentRepositoryException.class, () -> repository.delete(session, target));
    UCRDocument missing = new UCRDocument();
    missing.setUuid("999999");
    missing.setTitle("missing");
    // Updating a document with an unknown uuid throws.
    assertThrows(UniversalContentRepositoryException.class, () -> repository.update(session, missing));
  }

  @Test
  public void checksOutChecksInAndUndoes() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "v1");
    assertTrue(repository.checkout(session, document, Calendar.getInstance()).isCheckedout());
    assertThrows(UniversalContentRepositoryException.class, () -> repository.checkout(session, document, Calendar.getInstance()));
    // checkin takes a comment and the bytes directly. The result is version "2", no longer checked
    // out, and still in the working folder.
    UCRDocument checkedIn = repository.checkin(session, document, "second", "v2".getBytes(StandardCharsets.UTF_8), Calendar.getInstance());
    assertFalse(checkedIn.isCheckedout());
    assertEquals("2", checkedIn.getVersion());
    assertEquals(folder.getUuid(), checkedIn.getParentUuid());

    repository.checkout(session, checkedIn, Calendar.getInstance());
    // Undoing a fresh checkout keeps version "2". Undoing again, with no checkout in place,
    // throws.
    UCRDocument undone = repository.undoCheckout(session, checkedIn.getUuid());
    assertFalse(undone.isCheckedout());
    assertEquals("2", undone.getVersion());
    assertThrows(UniversalContentRepositoryException.class, () -> repository.undoCheckout(session, checkedIn.getUuid()));
  }

  @Test
  public void listsVersions() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "v1");
    UCRDocument second = revise(document, "v2");
    // Each revision has its own uuid, and getVersionHistory lists them oldest first.
    UCRDocument[] history = repository.getVersionHistory(session, second.getUuid());
    assertEquals(Arrays.asList(document.getUuid(), second.getUuid()), Arrays.asList(history[0].getUuid(), history[1].getUuid()));
    // getVersions, given the first uuid, lists the version labels in order together with each
    // revision's comment; the second carries "revised".
    List<UCRVersion> versions = repository.getVersions(session, document.getUuid());
    assertEquals(Arrays.asList("1", "2"), Arrays.asList(versions.get(0).getVersion(), versions.get(1).getVersion()));
    assertEquals("revised", versions.get(1).getComment());
  }

  @Test
  public void readsTheAuditHistory() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "v1");
    revise(document, "v2");
    List<String> actions = new ArrayList<>();
    for (UCRAuditEntry entry : repository.getAuditHistory(session, document.getUuid(), 10).getEntries()) {
      actions.add(entry.getVersionName() + " " + entry.getAuditTypeFormatted() + " " + entry.getAuditUserName());
    }
    // Only membership is checked, not order. A limit of 1 returns exactly one entry.
    assertTrue(actions.toString(), actions.containsAll(Arrays.asList("1 Checkin jdoe", "1 Check out jdoe", "2 Checkin jdoe")));
    assertEquals(1, repository.getAuditHistory(session, document.getUuid(), 1).getEntries().size());
  }

  @Test
  public void searchesByTitleContentAuthorAndDate() throws Exception {
    upload("Budget 2010.xls", folder.getUuid(), "numbers");
    upload("notes.txt", folder.getUuid(), "the budget is fine");
    upload("budget elsewhere.txt", folder("other", folder.getUuid()).getUuid(), "x");
    UCRFolder scope = new UCRFolder();
    scope.setParentUuid(folder.getUuid());

    UCRSearchCriteria criteria = new UCRSearchCriteria();
    criteria.setTitle("budget");
    // Title matching ignores case and reaches the sub-folder other. Budget 2010.xls and budget
    // elsewhere.txt match; notes.txt does not.
    assertEquals(2, repository.search(session, scope, criteria).length);
    criteria.setTitleAndContent(true);
    // Adding content to the search brings in notes.txt through its text, making three.
    assertEquals(3, repository.search(session, scope, criteria).length);

    criteria = new UCRSearchCriteria();
    criteria.addAuthor("u1", "J Doe");
    criteria.setCreationDateStart(new DateTime().minusHours(1));
    criteria.setCreationDateFinish(new DateTime().plusHours(1));
    // All three uploads were made by u1 within the hour, so the author plus the date window
    // matches them all.
    assertEquals(3, repository.search(session, scope, criteria).length);
    criteria.addAuthor("u1", "J Doe");
    // With the start moved half an hour ahead, past every creation time, nothing matches.
    criteria.setCreationDateStart(new DateTime().plusMinutes(30));
    assertEquals(0, repository.search(session, scope, criteria).length);

    UCRFolder gone = new UCRFolder();
    gone.setParentUuid("no-such-folder");
    UCRSearchCriteria byTitle = new UCRSearchCriteria();
    byTitle.setTitle("budget");
    // A search scoped under a folder the server does not know throws.
    assertThrows(UniversalContentRepositoryException.class, () -> repository.search(session, gone, byTitle));
  }

  @Test
  public void keepsReferencesAndRecentDocuments() throws Exception {
    UCRDocument a = upload("a.txt", folder.getUuid(), "a");
    UCRDocument b = upload("b.txt", folder.getUuid(), "b");
    // The reference id has the 36-character text form of a UUID: hex digits and dashes.
    assertTrue(repository.getDetails(session, a).getReferenceId().matches("[0-9a-f-]{36}"));

    UCRFolder links = folder("links", folder.getUuid());
    UCRReference reference = new UCRReference();
    reference.setContentUuid(a.getUuid());
    reference.setParentUuid(links.getUuid());
    repository.addReference(session, reference);
    UCRContent[] linked = repository.getFolderChildren(session, links);
    assertTrue(((UCRDocument) linked[0]).isReference());
    UCRReference remove = new UCRReference();
    // The reference is removed by giving the listed child's reference id as the uuid. The document
    // itself still reads back afterwards.
    remove.setUuid(linked[0].getReferenceId());
    repository.delete(session, remove);
    assertEquals(0, repository.getFolderChildren(session, links).length);
    assertEquals("a", read(a.getUuid(), null));

    // the schema names the folder of recent documents
    repository.setSchema(new TestSchema("/ucr", "recent" + folders));
    UCRFolder recent = new UCRFolder();
    // getRoot resolves the recent folder's uuid, and an older folder is made inside it before the
    // recent documents are added.
    folder("older", repository.getRoot(session, recent));
    repository.addRecentDocuments(session, recent, Arrays.asList(a.getUuid(), b.getUuid()));
    // getRecentDocuments lists only a.txt and b.txt, not the older folder.
    assertEquals(new HashSet<>(Arrays.asList("a.txt", "b.txt")), titles(repository.getRecentDocuments(session, recent)));
    repository.cleanRecentDocuments(session, recent, 2);
    // After cleanRecentDocuments with 2, one recent document remains.
    assertEquals(1, repository.getRecentDocuments(session, recent).length);
  }

  @Test
  public void readsPrimaveraProperties() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "a");
    Map<String, String> properties = repository.getPrimaveraPropertiesWithValues(session, document);
    // AuthorId is the session's user id for a document and an empty string for a folder.
    assertEquals("u1", properties.get("AuthorId"));
    assertEquals("", repository.getPrimaveraPropertiesWithValues(session, folder).get("AuthorId"));
  }

  @Test
  public void declaresTheJobsItDoesNotOffer() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "a");
    // Here getDataInChunks throws a plain UnsupportedOperationException, while doesPathExist
    // throws UCRFeatureNotSupportedException.
    assertThrows(UnsupportedOperationException.class, () -> repository.getDataInChunks(session, document.getUuid(), null, null));
    assertThrows(UCRFeatureNotSupportedException.class, () -> repository.doesPathExist(session, document));
  }
}
