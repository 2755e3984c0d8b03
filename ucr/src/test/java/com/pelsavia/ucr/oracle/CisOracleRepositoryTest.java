/*
 * Drives OracleContentRepositoryImpl through folder, document, version, audit, search, reference
 * and recent-document jobs against an in-process ContentServer. The repository is built directly
 * and initialised from session properties. A class-level setup makes the "cis" application folder
 * once, as the admin user. Before each test, connect builds a fresh session and repository, then
 * makes a uniquely numbered working folder, so one test's content does not show up in another's
 * listings. Each test adds its own content through upload and the RepositoryJobs calls, then
 * asserts what the repository reports back.
 */
package com.pelsavia.ucr.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pelsavia.ucr.RepositoryJobs;
import com.pelsavia.ucr.RepositoryType;
import com.pelsavia.ucr.TestSchema;
import com.pelsavia.ucr.UCRAuditEntry;
import com.pelsavia.ucr.UCRByteArrayStreamProcessor;
import com.pelsavia.ucr.UCRContent;
import com.pelsavia.ucr.UCRContentAlreadyExistsException;
import com.pelsavia.ucr.UCRDocument;
import com.pelsavia.ucr.UCRFeatureNotSupportedException;
import com.pelsavia.ucr.UCRFolder;
import com.pelsavia.ucr.UCRReference;
import com.pelsavia.ucr.UCRRepositoryFactory;
import com.pelsavia.ucr.UCRSearchCriteria;
import com.pelsavia.ucr.UCRSession;
import com.pelsavia.ucr.UniversalContentRepository;
import com.pelsavia.ucr.UniversalContentRepositoryException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.contentserver.ContentServer;

/** The CIS-based Oracle back end, constructed by its caller, against the CIS stand-in. */
public class CisOracleRepositoryTest extends RepositoryJobs {

  /**
   * Static so that it survives JUnit creating a new instance for every test method. Each connect
   * bumps it, giving working folder names cis1, cis2 and so on that do not collide within one run.
   */
  private static int folders;
  private UCRSession session;
  private OracleContentRepositoryImpl repository;
  private UCRFolder folder;

  /**
   * Returns the repository that connect replaces before every test.
   */
  protected UniversalContentRepository repository() {
    return repository;
  }

  /**
   * Returns the session that connect replaces before every test.
   */
  protected UCRSession session() {
    return session;
  }

  /** The application root is made by the content server's administrator. */
  @BeforeClass
  public static void createApplicationRoot() throws Exception {
    // Runs once per class as sysadmin. FLD_CREATE_FOLDER makes a folder named cis directly under
    // ContentServer.ROOT, the name the "/cis/" schema path in connect starts with.
    DataBinder binder = new DataBinder();
    binder.putLocal("IdcService", "FLD_CREATE_FOLDER");
    binder.putLocal("fParentGUID", ContentServer.ROOT);
    binder.putLocal("fFolderName", "cis");
    // An IdcClientException is swallowed so that a folder which already exists does not stop the
    // tests.
    try {
      ContentServer.get().execute("sysadmin", binder);
    } catch (IdcClientException alreadyMade) {
    }
  }

  @Before
  public void connect() throws Exception {
    // A new session for every test. The login name set here is what checkedOutBy and the audit
    // entries report later.
    session = new UCRRepositoryFactory().createSession(RepositoryType.ORACLE);
    session.setLoginName("jdoe");
    // init needs these adapter settings: the connects test removes adapterConfigXml and expects
    // init to fail.
    session.setProperty("adapterConfigXml", "adapterconfig.xml");
    session.setProperty("adapterName", "ucr");
    session.setProperty("host", "127.0.0.1");
    session.setProperty("port", "4444");
    session.setProperty("SecurityGroup", "Public");
    session.setProperty("DocumentType", "Document");
    session.setProperty("Prefix", "Prm");
    session.setProperty("adminUser", "sysadmin");
    // Built directly rather than through the factory. The schema goes in before init, and the
    // working folder is made only after init has read the session.
    repository = new OracleContentRepositoryImpl();
    repository.setSchema(new TestSchema("/cis/"));
    repository.init(session);
    // A null parent puts the folder at the schema's root, which is why addsAndListsFolders finds
    // it among the children of getRoot.
    folder = folder("cis" + (++folders), null);
  }

  /**
   * Sends the text as UTF-8 through the stream overload of addDocument, passing the byte count as
   * the length and reusing the title as the file name.
   */
  private UCRDocument upload(String title, String parentUuid, String text) throws Exception {
    UCRDocument document = new UCRDocument();
    document.setTitle(title);
    document.setFileName(title);
    document.setParentUuid(parentUuid);
    byte[] data = text.getBytes(StandardCharsets.UTF_8);
    return repository.addDocument(session, document, data.length, new ByteArrayInputStream(data), Calendar.getInstance());
  }

  /**
   * getFolderChildren takes a folder object, so a bare UCRFolder carrying only the uuid is enough
   * to list it.
   */
  private UCRContent[] children(String uuid) throws Exception {
    UCRFolder listed = new UCRFolder();
    listed.setUuid(uuid);
    return repository.getFolderChildren(session, listed);
  }

  @Test
  public void connects() throws Exception {
    assertTrue(repository.isInitialized());
    assertTrue(repository.isAvailable());
    // The reported repository root is ContentServer.ROOT itself, not the cis folder.
    assertEquals(ContentServer.ROOT, repository.getRepositoryRoot(session));
    // Removing adapterConfigXml makes a fresh repository's init throw. The change stays inside
    // this test because connect builds a new session for the next one.
    session.getProperties().remove("adapterConfigXml");
    assertThrows(UniversalContentRepositoryException.class, () -> new OracleContentRepositoryImpl().init(session));
  }

  @Test
  public void addsAndListsFolders() throws Exception {
    UCRFolder sub = folder("sub", folder.getUuid());
    assertEquals(folder.getUuid(), sub.getParentUuid());
    // Titles are compared as a set, so only membership is checked, not order.
    assertEquals(new HashSet<>(Arrays.asList("sub")), titles(children(folder.getUuid())));
    assertTrue(titles(children(repository.getRoot(session, new UCRFolder()))).contains(folder.getTitle()));
    // A second folder with the same title under the same parent is refused with
    // UCRContentAlreadyExistsException.
    assertThrows(UCRContentAlreadyExistsException.class, () -> folder("sub", folder.getUuid()));
  }

  @Test
  public void uploadsAndDownloads() throws Exception {
    UCRDocument document = new UCRDocument();
    document.setTitle("notes.txt");
    document.setFileName("notes.txt");
    document.setParentUuid(folder.getUuid());
    document.setProperty("Category", "finance");
    byte[] data = "some notes".getBytes(StandardCharsets.UTF_8);
    // The byte-array overload numbers the first version "1" and returns the custom Category
    // property on the added document.
    UCRDocument added = repository.addDocument(session, document, data, Calendar.getInstance());
    assertEquals("1", added.getVersion());
    assertEquals(folder.getUuid(), added.getParentUuid());
    assertEquals("finance", added.getProperty("Category"));
    // read and processStreamData with a null version both yield the current content.
    assertEquals("some notes", read(added.getUuid(), null));
    UCRByteArrayStreamProcessor processor = new UCRByteArrayStreamProcessor();
    repository.processStreamData(session, added.getUuid(), null, processor, null);
    assertEquals("some notes", new String(processor.getData(), StandardCharsets.UTF_8));
    // A second upload with the same title into the same folder is refused.
    assertThrows(UCRContentAlreadyExistsException.class, () -> upload("notes.txt", folder.getUuid(), "again"));
    // the schema's folder can't be made where a file holds its name: no upload into its parent
    repository.setSchema(new TestSchema("/cis/", folder.getTitle(), "notes.txt"));
    // With no parent uuid the upload goes to the folder the schema names, whose last part clashes
    // with the existing notes.txt document, so addDocument throws. The child count of one then
    // shows nothing was added.
    assertThrows(UniversalContentRepositoryException.class, () -> upload("more.txt", null, "more"));
    assertEquals(1, children(folder.getUuid()).length);
  }

  @Test
  public void updatesTitlesAndProperties() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "a");
    document.setTitle("renamed");
    document.setProperty("Category", "legal");
    // update returns the renamed content, and the new Category is read back through
    // getPrimaveraPropertiesWithValues.
    UCRContent updated = repository.update(session, document);
    assertEquals("renamed", updated.getTitle());
    assertEquals("legal", repository.getPrimaveraPropertiesWithValues(session, document).get("Category"));

    UCRFolder sub = folder("sub", folder.getUuid());
    sub.setTitle("sub2");
    // Folders are renamed through the same update call.
    assertEquals("sub2", repository.update(session, sub).getTitle());
    document.setUuid("unknown");
    // An unknown uuid makes update throw UniversalContentRepositoryException.
    assertThrows(UniversalContentRepositoryException.class, () -> repository.update(session, document));
  }

  @Test
  public void movesDocumentsAndFolders() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "a");
    UCRFolder target = folder("target", folder.getUuid());
    UCRFolder sub = folder("sub", folder.getUuid());
    // move takes the destination from the content's parentUuid, so it is set before the call; the
    // folder sub moves the same way.
    document.setParentUuid(target.getUuid());
    assertEquals(target.getUuid(), repository.move(session, document).getParentUuid());
    sub.setParentUuid(target.getUuid());
    repository.move(session, sub);
    assertEquals(new HashSet<>(Arrays.asList("a.txt", "sub")), titles(children(target.getUuid())));
    document.setUuid("unknown");
    // Moving content whose uuid the server does not know throws.
    assertThrows(UniversalContentRepositoryException.class, () -> repository.move(session, document));
  }

  @Test
  public void deletesDocumentsAndFolders() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "a");
    UCRFolder sub = folder("sub", folder.getUuid());
    upload("b.txt", sub.getUuid(), "b");
    repository.delete(session, document);
    repository.delete(session, sub);
    // After both deletes the working folder lists nothing, although sub still held b.txt when it
    // was deleted.
    assertEquals(0, children(folder.getUuid()).length);
    // Reading a deleted document throws.
    assertThrows(UniversalContentRepositoryException.class, () -> read(document.getUuid(), null));
  }

  @Test
  public void checksOutChecksInAndUndoes() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "first");
    UCRDocument checkedOut = repository.checkout(session, document, Calendar.getInstance());
    assertTrue(checkedOut.isCheckedout());
    // checkedOutBy reports the session's login name.
    assertEquals("jdoe", checkedOut.getCheckedoutBy());
    // A document that is already checked out cannot be checked out again.
    assertThrows(UniversalContentRepositoryException.class, () -> repository.checkout(session, document, Calendar.getInstance()));
    assertFalse(repository.undoCheckout(session, document.getUuid()).isCheckedout());

    // The test expects revise to produce version "2" with no checkout left, while read with
    // version "1" still returns the first text.
    UCRDocument revised = revise(document, "second");
    assertEquals("2", revised.getVersion());
    assertFalse(revised.isCheckedout());
    assertEquals("second", read(revised.getUuid(), null));
    assertEquals("first", read(revised.getUuid(), "1"));
  }

  @Test
  public void listsTheVersionHistory() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "first");
    UCRDocument revised = revise(document, "second");
    List<String> versions = new ArrayList<>();
    for (UCRDocument version : repository.getVersionHistory(session, revised.getUuid())) {
      versions.add(version.getVersion());
    }
    // The version history lists versions oldest first.
    assertEquals(Arrays.asList("1", "2"), versions);
  }

  @Test
  public void keepsTheAuditHistory() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "first");
    revise(document, "second");
    List<String> events = new ArrayList<>();
    // Asks for up to 10 entries, more than this document's four. They come newest first: the
    // upload's Checkin 1 is last, and revise's check out, update and Checkin 2 come before it.
    for (UCRAuditEntry entry : repository.getAuditHistory(session, document.getUuid(), 10).getEntries()) {
      events.add(entry.getAuditTypeFormatted() + " " + entry.getVersionName() + " " + entry.getAuditUserName());
    }
    // check out also updates the document
    assertEquals(Arrays.asList("Checkin 2 jdoe", "Update 1 jdoe", "Check out 1 jdoe", "Checkin 1 jdoe"), events);
    // Asking for the audit history of an unknown uuid throws.
    assertThrows(UniversalContentRepositoryException.class, () -> repository.getAuditHistory(session, "unknown", 10));
  }

  @Test
  public void searchesTheFolderAndItsSubFolders() throws Exception {
    UCRFolder sub = folder("sub", folder.getUuid());
    UCRDocument budget = new UCRDocument();
    // This spreadsheet has only a title, no file name, and sits in sub. notes.txt can match only
    // by its content, and budget.txt lies in a folder outside the scope.
    budget.setTitle("Budget 2010.xls");
    budget.setParentUuid(sub.getUuid());
    budget.setProperty("Category", "finance");
    repository.addDocument(session, budget, "numbers".getBytes(StandardCharsets.UTF_8), Calendar.getInstance());
    upload("notes.txt", folder.getUuid(), "the budget is fine");
    upload("budget.txt", folder("elsewhere", null).getUuid(), "elsewhere");

    // the search runs in the folder given as the parent of the criteria's folder
    UCRFolder scope = new UCRFolder();
    scope.setParentUuid(folder.getUuid());
    UCRSearchCriteria criteria = new UCRSearchCriteria();
    criteria.setTitle("Budget");
    // A title search for "Budget" finds only the spreadsheet in sub, so sub-folders of the scope
    // are searched but content is not.
    assertEquals(new HashSet<>(Arrays.asList("Budget 2010.xls")), titles(repository.search(session, scope, criteria)));
    criteria.setTitleAndContent(true);
    // With titleAndContent set, notes.txt joins through its text, making two; budget.txt in
    // elsewhere stays out.
    assertEquals(2, repository.search(session, scope, criteria).length);

    criteria = new UCRSearchCriteria();
    HashMap<String, String> properties = new HashMap<>();
    properties.put("Category", "finance");
    criteria.setProperties(properties);
    criteria.setCreationDateStart(new DateTime().minusHours(1));
    criteria.setCreationDateFinish(new DateTime().plusHours(1));
    // Property and creation-date criteria combine: Category finance with a creation time within an
    // hour either side of now leaves only the spreadsheet.
    assertEquals(new HashSet<>(Arrays.asList("Budget 2010.xls")), titles(repository.search(session, scope, criteria)));
    // Moving the start an hour ahead, past the finish and every creation time, empties the result.
    criteria.setCreationDateStart(new DateTime().plusHours(1));
    assertEquals(0, repository.search(session, scope, criteria).length);
  }

  @Test
  public void addsListsAndDeletesReferences() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "a");
    UCRFolder links = folder("links", folder.getUuid());
    UCRReference reference = new UCRReference();
    reference.setContentUuid(document.getUuid());
    reference.setParentUuid(links.getUuid());
    repository.addReference(session, reference);
    // Adding the same reference a second time is refused.
    assertThrows(UCRContentAlreadyExistsException.class, () -> repository.addReference(session, reference));
    UCRContent[] linked = children(links.getUuid());
    assertEquals(1, linked.length);
    // The listed entry is flagged as a reference and carries the document's own uuid.
    assertTrue(linked[0].isReference());
    assertEquals(document.getUuid(), linked[0].getUuid());

    repository.delete(session, reference);
    assertEquals(0, children(links.getUuid()).length);
    // Deleting the reference leaves the original a.txt and the links folder in place.
    assertEquals(new HashSet<>(Arrays.asList("a.txt", "links")), titles(children(folder.getUuid())));
    // by the document's uuid, when the folder holds no reference to it
    UCRReference byDocument = new UCRReference();
    byDocument.setContentUuid(document.getUuid());
    byDocument.setParentUuid(links.getUuid());
    // The test only expects this call to complete without an exception.
    repository.delete(session, byDocument);
    reference.setContentUuid("unknown");
    // A reference to content the server does not know is refused with
    // UniversalContentRepositoryException.
    assertThrows(UniversalContentRepositoryException.class, () -> repository.addReference(session, reference));
  }

  @Test
  public void keepsRecentDocuments() throws Exception {
    UCRDocument a = upload("a.txt", folder.getUuid(), "a");
    UCRDocument b = upload("b.txt", folder.getUuid(), "b");
    // the caller's schema puts the user's recent documents, and their references, into one folder
    repository.setSchema(new TestSchema("/cis/", "recent" + folders));
    UCRFolder recent = new UCRFolder();
    // With the recent schema in place, getRoot resolves the uuid of the recent-documents folder,
    // named with the current counter so that each test gets its own.
    recent.setUuid(repository.getRoot(session, recent));
    repository.addRecentDocuments(session, recent, Arrays.asList(a.getUuid(), b.getUuid()));
    // Adds a again; the title set still holds just a.txt and b.txt.
    repository.addRecentDocuments(session, recent, Arrays.asList(a.getUuid()));
    assertEquals(new HashSet<>(Arrays.asList("a.txt", "b.txt")), titles(repository.getRecentDocuments(session, recent)));
    // cleanRecentDocuments with 1 trims the recent list down to a single entry.
    repository.cleanRecentDocuments(session, recent, 1);
    assertEquals(1, repository.getRecentDocuments(session, recent).length);
  }

  @Test
  public void declaresTheJobsItDoesNotOffer() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "a");
    // Each of these four jobs throws UCRFeatureNotSupportedException for this back end.
    assertThrows(UCRFeatureNotSupportedException.class, () -> repository.getDataInChunks(session, document.getUuid(), null, null));
    assertThrows(UCRFeatureNotSupportedException.class, () -> repository.deepCopy(session, document, folder));
    assertThrows(UCRFeatureNotSupportedException.class, () -> repository.getVersions(session, document.getUuid()));
    assertThrows(UCRFeatureNotSupportedException.class, () -> repository.exportSystemView(session, "/", new ByteArrayOutputStream(), false, false));
  }
}
