/*
 * Runs the shared RepositoryJobs checks against the JACKRABBIT back end, built by
 * UCRRepositoryFactory on a temporary directory. One session and one repository are created before
 * the first test and shut down after the last, so all tests share the stored content. Each test
 * starts with its own new top-level folder, named jcr1, jcr2 and so on, and works only inside it,
 * so tests do not see each other's documents. keepsItsContentOverARestart replaces the shared
 * repository and session, and every later test and the final shutdown use the new pair.
 */
package com.pelsavia.ucr.jcr.jackrabbit;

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
import com.pelsavia.ucr.jcr.JcrContentRepositoryImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.jcr.ImportUUIDBehavior;

import org.joda.time.DateTime;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The JACKRABBIT back end, created by the factory, on Jackrabbit 1.6 with Derby on the local disk. */
public class JackrabbitRepositoryTest extends RepositoryJobs {

  /**
   * Created once per class. The restart test opens its second repository on this same directory,
   * which is how the stored content survives.
   */
  private static String home;
  private static UCRSession session;
  /**
   * Static and reassigned by the restart test, so code must read it through repository() each time
   * rather than keep a copy.
   */
  private static UniversalContentRepository repository;
  /**
   * Static because JUnit makes a new instance for each test. It is never reset, not even on
   * restart, so folder names stay unique across the whole run.
   */
  private static int folders;
  private UCRFolder folder;

  /**
   * Returns the current static field, so after a restart it yields the new repository.
   */
  protected UniversalContentRepository repository() {
    return repository;
  }

  protected UCRSession session() {
    return session;
  }

  /**
   * The user id "u1" set here is what checksOutChecksInAndUndoes expects as getCheckedoutBy.
   */
  private static UCRSession session(UCRRepositoryFactory factory) throws Exception {
    UCRSession session = factory.createSession(RepositoryType.JACKRABBIT);
    session.setLoginName("admin");
    session.setUserName("jdoe");
    session.setUserId("u1");
    session.setPassword("secret");
    session.setProperty("repositoryHome", home);
    session.setProperty("url", "embedded://");
    session.setProperty("dbId", "1");
    return session;
  }

  /**
   * The schema places parentless content under ucr/app, and exportsAndImportsXml builds its path
   * from that. init must run before login.
   */
  private static UniversalContentRepository start(UCRSession session) throws Exception {
    UniversalContentRepository repository = new UCRRepositoryFactory().createRepository(RepositoryType.JACKRABBIT);
    repository.setSchema(new TestSchema("ucr", "app"));
    repository.init(session);
    repository.login(session);
    return repository;
  }

  @BeforeClass
  public static void startRepository() throws Exception {
    home = Files.createTempDirectory("jackrabbit").toAbsolutePath().toString();
    session = session(new UCRRepositoryFactory());
    repository = start(session);
  }

  @AfterClass
  public static void stopRepository() throws Exception {
    // Same order as the restart test: log out, then destroy.
    repository.logout(session);
    repository.destroy(session);
  }

  @Before
  public void addFolder() throws Exception {
    // Pre-increment, so the first test's folder is jcr1. The null parent leaves placement to
    // TestSchema.
    folder = folder("jcr" + (++folders), null);
  }

  /**
   * The length passed is the UTF-8 byte count of the text, for example 1 for "a".
   */
  private UCRDocument upload(String title, String parentUuid, String text) throws Exception {
    UCRDocument document = new UCRDocument();
    document.setTitle(title);
    document.setParentUuid(parentUuid);
    document.setAuthor("jdoe");
    document.setLastModifiedBy("jdoe");
    byte[] data = text.getBytes(StandardCharsets.UTF_8);
    return repository.addDocument(session, document, data.length, new ByteArrayInputStream(data), Calendar.getInstance());
  }

  @Test
  public void connects() throws Exception {
    assertTrue(repository.isInitialized());
    assertTrue(repository.isAvailable());
    // This back end offers no repository root and must say so with
    // UCRFeatureNotSupportedException.
    assertThrows(UCRFeatureNotSupportedException.class, () -> repository.getRepositoryRoot(session));
  }

  @Test
  public void addsAndBrowsesFolders() throws Exception {
    UCRFolder child = folder("child", folder.getUuid());
    upload("a.txt", folder.getUuid(), "a");
    assertEquals(new HashSet<>(Arrays.asList("child", "a.txt")), titles(repository.getFolderChildren(session, folder)));
    assertEquals("child", repository.getDetails(session, child).getTitle());
    // A second folder named child under the same parent is expected back as child-1, not as a
    // failure.
    assertEquals("child-1", folder("child", folder.getUuid()).getTitle());
  }

  @Test
  public void uploadsFromStreamAndBytes() throws Exception {
    UCRDocument streamed = upload("a.txt", folder.getUuid(), "streamed");
    UCRDocument document = new UCRDocument();
    document.setTitle("b.txt");
    document.setParentUuid(folder.getUuid());
    UCRDocument fromBytes = repository.addDocument(session, document, "bytes".getBytes(StandardCharsets.UTF_8), Calendar.getInstance());
    assertEquals("streamed", read(streamed.getUuid(), null));
    assertEquals("bytes", read(fromBytes.getUuid(), null));
    // Five bytes, the UTF-8 length of "bytes".
    assertEquals(5, fromBytes.getFileSize());
  }

  @Test
  public void downloadsAnyVersion() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "v1");
    revise(document, "v2");
    UCRByteArrayStreamProcessor processor = new UCRByteArrayStreamProcessor();
    // A null version reads the latest one, v2; read with "1.0" gets the first upload.
    repository.processStreamData(session, document.getUuid(), null, processor, null);
    assertEquals("v2", new String(processor.getData(), StandardCharsets.UTF_8));
    assertEquals("v1", read(document.getUuid(), "1.0"));
  }

  @Test
  public void updatesTitleAndProperties() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "v1");
    document.setTitle("renamed.txt");
    document.setProperty("Category", "plans");
    UCRContent updated = repository.update(session, document);
    assertEquals("renamed.txt", updated.getTitle());
    assertEquals("plans", updated.getProperty("Category"));
  }

  @Test
  public void movesAndDeletes() throws Exception {
    UCRFolder target = folder("target", folder.getUuid());
    UCRDocument document = upload("a.txt", folder.getUuid(), "content");
    document.setParentUuid(target.getUuid());
    repository.move(session, document);
    assertEquals(new HashSet<>(Arrays.asList("a.txt")), titles(repository.getFolderChildren(session, target)));
    // A folder that still holds a document cannot be deleted; once the document is gone, the same
    // delete succeeds.
    assertThrows(UniversalContentRepositoryException.class, () -> repository.delete(session, target));
    repository.delete(session, document);
    repository.delete(session, target);
    assertEquals(0, repository.getFolderChildren(session, folder).length);
  }

  @Test
  public void checksOutChecksInAndUndoes() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "v1");
    UCRDocument checkedOut = repository.checkout(session, document, Calendar.getInstance());
    assertTrue(checkedOut.isCheckedout());
    assertEquals("u1", checkedOut.getCheckedoutBy());
    // The last-modified date set before check-in must be carried into the new version 1.1, at
    // index 1 of both history lists.
    document.setLastModifiedDate(new DateTime(2001, 1, 2, 0, 0));
    UCRDocument checkedIn = repository.checkin(session, document, "second", "v2".getBytes(StandardCharsets.UTF_8), Calendar.getInstance());
    assertFalse(checkedIn.isCheckedout());
    assertEquals("1.1", checkedIn.getVersion());
    assertEquals(2001, repository.getVersionHistory(session, document.getUuid())[1].getLastModifiedDate().getYear());
    assertEquals(2001, repository.getVersions(session, document.getUuid()).get(1).getLastModifiedDate().getYear());
    repository.checkout(session, document, Calendar.getInstance());
    assertFalse(repository.undoCheckout(session, document.getUuid()).isCheckedout());
    // Once nothing is checked out, a second undo must fail.
    assertThrows(UniversalContentRepositoryException.class, () -> repository.undoCheckout(session, document.getUuid()));
  }

  @Test
  public void listsVersionsInNumericOrder() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "v0");
    for (int i = 1; i <= 10; i++) {
      revise(document, "v" + i);
    }
    UCRDocument[] history = repository.getVersionHistory(session, document.getUuid());
    // Versions 1.0 through 1.10 make eleven entries.
    assertEquals(11, history.length);
    // Index 10 holding 1.10 shows numeric ordering: sorted as text, 1.10 would come before 1.2.
    assertEquals("1.10", history[10].getVersion());
    List<UCRVersion> versions = repository.getVersions(session, document.getUuid());
    assertEquals("1.10", versions.get(10).getVersion());
    // The check-in comment from revise must come back with the version.
    assertEquals("revised", versions.get(10).getComment());
  }

  @Test
  public void keepsTheAuditHistory() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "v1");
    revise(document, "v2");
    List<String> actions = new ArrayList<>();
    for (UCRAuditEntry entry : repository.getAuditHistory(session, document.getUuid(), 10).getEntries()) {
      actions.add(entry.getUCRAuditType().name());
    }
    // containsAll accepts any order and extra entries; the list is the failure message.
    assertTrue(actions.toString(), actions.containsAll(Arrays.asList("Created", "CheckedOut", "CheckedIn")));
  }

  @Test
  public void searchesByTitlePropertiesDatesAndContent() throws Exception {
    UCRDocument budget = upload("Budget 2010.xls", folder.getUuid(), "numbers");
    budget.setProperty("Category", "finance");
    repository.update(session, budget);
    upload("notes.txt", folder.getUuid(), "the budget is fine");

    UCRSearchCriteria criteria = new UCRSearchCriteria();
    // A title match on part of a word: "Budget" finds "Budget 2010.xls" only.
    criteria.setTitle("Budget");
    assertEquals(new HashSet<>(Arrays.asList("Budget 2010.xls")), titles(repository.search(session, folder, criteria)));
    criteria.setTitleAndContent(true);
    // Also matching content adds notes.txt, whose text holds "budget" in lower case, so two
    // results are expected.
    assertEquals(2, repository.search(session, folder, criteria).length);

    criteria = new UCRSearchCriteria();
    criteria.setProperties(Collections.singletonMap("Category", "finance"));
    assertEquals(new HashSet<>(Arrays.asList("Budget 2010.xls")), titles(repository.search(session, folder, criteria)));
    criteria.setCurrentVersionOnly(false);
    // Searching all versions must still return the one document, not one hit per version.
    assertEquals(new HashSet<>(Arrays.asList("Budget 2010.xls")), titles(repository.search(session, folder, criteria)));

    criteria = new UCRSearchCriteria();
    criteria.setCreationDateStart(new DateTime().minusHours(1));
    criteria.setCreationDateFinish(new DateTime().plusHours(1));
    // A window of an hour either side of now covers both uploads; moving the start an hour ahead
    // must exclude both.
    assertEquals(2, repository.search(session, folder, criteria).length);
    criteria.setCreationDateStart(new DateTime().plusHours(1));
    assertEquals(0, repository.search(session, folder, criteria).length);

    criteria = new UCRSearchCriteria();
    criteria.setCurrentVersionOnly(false);
    // Empty criteria over all versions must include both documents; containsAll allows further
    // hits.
    assertTrue(titles(repository.search(session, folder, criteria)).containsAll(Arrays.asList("Budget 2010.xls", "notes.txt")));
  }

  @Test
  public void keepsReferencesAndRecentDocuments() throws Exception {
    UCRDocument a = upload("a.txt", folder.getUuid(), "a");
    UCRFolder links = folder("links", folder.getUuid());
    UCRReference reference = new UCRReference();
    reference.setContentUuid(a.getUuid());
    reference.setParentUuid(links.getUuid());
    repository.addReference(session, reference);
    // Adding the reference gives links a Documents folder as its first child, and the referenced
    // document is listed there.
    UCRFolder linksDocuments = (UCRFolder) repository.getFolderChildren(session, links)[0];
    assertEquals("Documents", linksDocuments.getTitle());
    assertEquals(new HashSet<>(Arrays.asList("a.txt")), titles(repository.getFolderChildren(session, linksDocuments)));
    repository.delete(session, reference);
    // Deleting the reference leaves that Documents folder empty.
    assertTrue(titles(repository.getFolderChildren(session, linksDocuments)).isEmpty());

    // A folder object carrying only the uuid is enough to name the folder for recent documents.
    UCRFolder recent = new UCRFolder();
    recent.setUuid(folder.getUuid());
    repository.addRecentDocuments(session, recent, Arrays.asList(a.getUuid()));
    assertEquals(new HashSet<>(Arrays.asList("a.txt")), titles(repository.getRecentDocuments(session, recent)));
  }

  @Test
  public void exportsAndImportsXml() throws Exception {
    upload("a.txt", folder.getUuid(), "a");
    // Root ucr, schema folder app, then Documents and the per-test folder title.
    String path = "/ucr/app/Documents/" + folder.getTitle();
    ByteArrayOutputStream documentView = new ByteArrayOutputStream();
    ((JcrContentRepositoryImpl) repository).exportDocumentView(session, path, documentView, true, false);
    assertTrue(documentView.toString("UTF-8").contains("a.txt"));
    ByteArrayOutputStream systemView = new ByteArrayOutputStream();
    ((JcrContentRepositoryImpl) repository).exportSystemView(session, path, systemView, false, false);

    // IMPORT_UUID_CREATE_NEW is the JCR mode that gives imported nodes new identifiers, so the
    // copy does not clash with the original, which still exists. The imported folder must then
    // contain a folder with the exported folder's title.
    UCRFolder target = folder("imported", null);
    ((JcrContentRepositoryImpl) repository).importXml(session, "/ucr/app/Documents/imported",
        new ByteArrayInputStream(systemView.toByteArray()), ImportUUIDBehavior.IMPORT_UUID_CREATE_NEW);
    assertEquals(new HashSet<>(Arrays.asList(folder.getTitle())), titles(repository.getFolderChildren(session, target)));
  }

  @Test
  public void keepsItsContentOverARestart() throws Exception {
    upload("kept.txt", folder.getUuid(), "kept");
    // The full shutdown and a new factory, session and repository on the same home directory. The
    // old folder uuid must still find the document.
    repository.logout(session);
    repository.destroy(session);
    session = session(new UCRRepositoryFactory());
    repository = start(session);
    assertEquals("kept", read(repository.getFolderChildren(session, folder)[0].getUuid(), null));
  }

  @Test
  public void declaresTheJobsItDoesNotOffer() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "a");
    // Each of these three must report itself as not offered rather than fail in some other way.
    assertThrows(UCRFeatureNotSupportedException.class, () -> repository.getDataInChunks(session, document.getUuid(), null, null));
    assertThrows(UCRFeatureNotSupportedException.class, () -> repository.deepCopy(session, folder, folder));
    assertThrows(UCRFeatureNotSupportedException.class, () -> repository.getPrimaveraPropertiesWithValues(session, document));
  }
}
