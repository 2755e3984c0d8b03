/*
 * Exercises the CMIS back end against one InMemoryCmisServer started before the first test and
 * stopped after the last, so content made by one test is still there for the next. Each test still
 * gets a fresh session and repository from the factory. Credentials, the server's web service URL,
 * the repository name, document home /ucr and single-user mode are set as session properties
 * before init and login. To keep names from clashing on the shared server, connect creates a
 * folder named test plus a static counter under FLD_ROOT, and the tests work inside it.
 */
package com.pelsavia.ucr.cmis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pelsavia.ucr.RepositoryJobs;
import com.pelsavia.ucr.RepositoryType;
import com.pelsavia.ucr.TestSchema;
import com.pelsavia.ucr.UCRAuditHistory;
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

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.cmis.InMemoryCmisServer;

/** The CMIS back end, created by the factory, against the real OpenCMIS InMemory server. */
public class CmisRepositoryTest extends RepositoryJobs {

  private static InMemoryCmisServer server;
  /**
   * Static so the count survives across test instances; the folder names test1, test2 and so on
   * stay unique on the shared server, where a repeated name would be refused with
   * UCRContentAlreadyExistsException.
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

  @BeforeClass
  public static void startServer() throws Exception {
    server = new InMemoryCmisServer().start();
  }

  @AfterClass
  public static void stopServer() throws Exception {
    server.stop();
  }

  @Before
  public void connect() throws Exception {
    UCRRepositoryFactory factory = new UCRRepositoryFactory();
    session = factory.createSession(RepositoryType.CMIS);
    session.setUserName("jdoe");
    session.setPassword("secret");
    session.setProperty("WebServiceURL", server.getWebServiceUrl());
    session.setProperty("RepositoryName", InMemoryCmisServer.REPOSITORY_NAME);
    session.setProperty("DocumentHome", "/ucr");
    session.setProperty("isSingleUserMode", "true");
    repository = factory.createRepository(RepositoryType.CMIS);
    // The schema's root matches DocumentHome and lists no folders;
    // keepsReferencesAndRecentDocuments replaces it to name a folder.
    repository.setSchema(new TestSchema("/ucr"));
    repository.init(session);
    repository.login(session);
    // The counter is incremented first, so the first test's folder is test1.
    folder = folder("test" + (++folders), "FLD_ROOT");
  }

  /**
   * Sets only title and parent; the stream form takes the byte count, for example 1 for a.
   */
  private UCRDocument upload(String title, String parentUuid, String text) throws Exception {
    UCRDocument document = new UCRDocument();
    document.setTitle(title);
    document.setParentUuid(parentUuid);
    byte[] data = text.getBytes(StandardCharsets.UTF_8);
    return repository.addDocument(session, document, data.length, new ByteArrayInputStream(data), Calendar.getInstance());
  }

  @Test
  public void connects() throws Exception {
    assertTrue(repository.isInitialized());
    assertTrue(repository.isAvailable());
    assertNotNull(repository.getRepositoryRoot(session));
    repository.logout(session);
    repository.destroy(session);
  }

  /**
   * Here getRoot returns the content's own uuid, for the nested child as for a folder directly
   * under the repository root.
   */
  @Test
  public void addsAndBrowsesFolders() throws Exception {
    UCRFolder child = folder("child", folder.getUuid());
    upload("a.txt", folder.getUuid(), "a");
    assertEquals(folder.getUuid(), child.getParentUuid());
    assertEquals(new HashSet<>(Arrays.asList("child", "a.txt")), titles(repository.getFolderChildren(session, folder)));
    assertEquals("child", repository.getDetails(session, child).getTitle());
    assertEquals(child.getUuid(), repository.getRoot(session, child));
    // A second folder of the same name under the same parent is refused with
    // UCRContentAlreadyExistsException, at the top level as well as inside the test folder.
    assertThrows(UCRContentAlreadyExistsException.class, () -> folder("child", folder.getUuid()));

    String root = repository.getRepositoryRoot(session);
    UCRFolder top = folder("top" + folders, root);
    assertEquals(root, top.getParentUuid());
    assertThrows(UCRContentAlreadyExistsException.class, () -> folder("top" + folders, root));
    assertEquals(top.getUuid(), repository.getRoot(session, top));
    UCRDocument topDocument = upload("top.txt", top.getUuid(), "t");
    // A document is moved by setting its parent uuid; move returns it with the repository root as
    // parent.
    topDocument.setParentUuid(root);
    assertEquals(root, repository.move(session, topDocument).getParentUuid());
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
    assertEquals(folder.getUuid(), fromBytes.getParentUuid());
  }

  @Test
  public void downloadsThroughAProcessor() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "content");
    UCRByteArrayStreamProcessor processor = new UCRByteArrayStreamProcessor();
    // A null audit type is accepted for processStreamData.
    repository.processStreamData(session, document.getUuid(), null, processor, null);
    assertEquals("content", new String(processor.getData(), StandardCharsets.UTF_8));
  }

  @Test
  public void renamesMovesCopiesAndDeletes() throws Exception {
    UCRFolder target = folder("target", folder.getUuid());
    UCRDocument document = upload("a.txt", folder.getUuid(), "content");

    document.setTitle("renamed.txt");
    assertEquals("renamed.txt", repository.update(session, document).getTitle());

    document.setParentUuid(target.getUuid());
    assertEquals(target.getUuid(), repository.move(session, document).getParentUuid());
    assertEquals(new HashSet<>(Arrays.asList("target")), titles(repository.getFolderChildren(session, folder)));

    UCRFolder copyPlace = folder("copies", folder.getUuid());
    // The destination is a new folder with only a parent uuid, so the copy of target is created
    // under copyPlace; the first success is the copied folder and the second its document.
    UCRFolder destination = new UCRFolder();
    destination.setParentUuid(copyPlace.getUuid());
    UCRCopyResult copy = repository.deepCopy(session, target, destination);
    assertEquals(2, copy.getSuccesses().size());
    assertTrue(copy.getFailures().isEmpty());
    UCRContent[] copied = repository.getFolderChildren(session, (UCRFolder) copy.getSuccesses().get(0).getNewContent());
    assertEquals("content", read(copied[0].getUuid(), null));

    // Deleting the document empties target, and deleting target leaves only copies in the test
    // folder.
    repository.delete(session, document);
    assertEquals(0, repository.getFolderChildren(session, target).length);
    repository.delete(session, target);
    assertEquals(new HashSet<>(Arrays.asList("copies")), titles(repository.getFolderChildren(session, folder)));
  }

  @Test
  public void aCheckedOutDocumentCannotBeRenamed() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "content");
    repository.checkout(session, document, Calendar.getInstance());
    document.setTitle("renamed.txt");
    // Renaming a checked-out document fails with UCRContentLockedException.
    assertThrows(com.pelsavia.ucr.UCRContentLockedException.class, () -> repository.update(session, document));
  }

  @Test
  public void checksOutChecksInAndUndoes() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "v1");
    UCRDocument checkedOut = repository.checkout(session, document, Calendar.getInstance());
    assertTrue(checkedOut.isCheckedout());
    // checkin and the second checkout are given the object returned by the previous call, not the
    // uploaded one.
    UCRDocument checkedIn = repository.checkin(session, checkedOut, "second", "v2".getBytes(StandardCharsets.UTF_8), Calendar.getInstance());
    assertFalse(checkedIn.isCheckedout());
    assertEquals("second", checkedIn.getComment());
    assertEquals("v2", read(checkedIn.getUuid(), null));

    checkedOut = repository.checkout(session, checkedIn, Calendar.getInstance());
    UCRDocument undone = repository.undoCheckout(session, checkedOut.getUuid());
    assertFalse(undone.isCheckedout());
    // undoCheckout keeps the last checked-in content, v2.
    assertEquals("v2", read(undone.getUuid(), null));
  }

  @Test
  public void listsVersions() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "v1");
    UCRDocument checkedOut = repository.checkout(session, document, Calendar.getInstance());
    UCRDocument checkedIn = repository.checkin(session, checkedOut, "second", "v2".getBytes(StandardCharsets.UTF_8), Calendar.getInstance());

    List<UCRVersion> versions = repository.getVersions(session, checkedIn.getUuid());
    assertEquals(2, versions.size());
    UCRDocument[] history = repository.getVersionHistory(session, checkedIn.getUuid());
    assertEquals(2, history.length);
    // Here history[1] is the first version, so reading its version gives v1: version history comes
    // newest first.
    assertEquals("v1", read(checkedIn.getUuid(), history[1].getVersion()));
  }

  @Test
  public void readsTheAuditHistory() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "v1");
    // InMemory's change log holds only made-up events of other objects
    UCRAuditHistory history = repository.getAuditHistory(session, document.getUuid(), 10);
    // Unlike the DAO back ends, getAuditHistory is answered, here with an empty list.
    assertTrue(history.getEntries().isEmpty());
  }

  @Test
  public void searchesByTitleContentAndDate() throws Exception {
    upload("Budget 2010.xls", folder.getUuid(), "numbers");
    upload("notes.txt", folder.getUuid(), "the Budget is fine");
    UCRSearchCriteria criteria = new UCRSearchCriteria();
    criteria.setTitle("Budget");
    // With title only, Budget matches Budget 2010.xls but not notes.txt, whose word is only in its
    // text; title and content finds both.
    assertEquals(new HashSet<>(Arrays.asList("Budget 2010.xls")), titles(repository.search(session, folder, criteria)));

    criteria.setTitleAndContent(true);
    assertEquals(2, repository.search(session, folder, criteria).length);

    criteria = new UCRSearchCriteria();
    criteria.setCreationDateStart(new DateTime().minusHours(1));
    criteria.setCreationDateFinish(new DateTime().plusHours(1));
    assertEquals(2, repository.search(session, folder, criteria).length);
    // The start is now plus 30 minutes in a UTC-5 zone, the same instant as 30 minutes from now,
    // so nothing matches; zero matches shows the start is compared as an instant, whatever its
    // time zone.
    criteria.setCreationDateStart(new DateTime(DateTimeZone.forOffsetHours(-5)).plusMinutes(30));
    assertEquals(0, repository.search(session, folder, criteria).length);
  }

  /**
   * Adding a reference to a under links lists a.txt among the children of links, so a reference
   * shows its target's title.
   */
  @Test
  public void keepsReferencesAndRecentDocuments() throws Exception {
    UCRDocument a = upload("a.txt", folder.getUuid(), "a");
    UCRDocument b = upload("b.txt", folder.getUuid(), "b");
    UCRFolder links = folder("links", folder.getUuid());
    UCRReference reference = new UCRReference();
    reference.setContentUuid(a.getUuid());
    reference.setParentUuid(links.getUuid());
    repository.addReference(session, reference);
    assertEquals(new HashSet<>(Arrays.asList("a.txt")), titles(repository.getFolderChildren(session, links)));

    // the schema names the folder of recent documents
    repository.setSchema(new TestSchema("/ucr", "recent" + folders));
    // An empty UCRFolder is passed as the recent folder; the name recent plus the test's counter
    // keeps each test's list apart on the shared server.
    UCRFolder recent = new UCRFolder();
    repository.addRecentDocuments(session, recent, Arrays.asList(a.getUuid(), b.getUuid()));
    assertEquals(new HashSet<>(Arrays.asList("a.txt", "b.txt")), titles(repository.getRecentDocuments(session, recent)));
    // Cleaning to a limit of 1 leaves exactly one entry.
    repository.cleanRecentDocuments(session, recent, 1);
    assertEquals(1, repository.getRecentDocuments(session, recent).length);
    UCRReference recentReference = new UCRReference();
    // A recent entry is deleted by its own uuid, set with setUuid; afterwards the list is empty
    // but document a still reads back, so deleting the entry leaves the document.
    recentReference.setUuid(repository.getRecentDocuments(session, recent)[0].getUuid());
    repository.delete(session, recentReference);
    assertEquals(0, repository.getRecentDocuments(session, recent).length);
    assertEquals("a", read(a.getUuid(), null));
  }

  @Test
  public void declaresTheJobsItDoesNotOffer() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "a");
    assertThrows(UnsupportedOperationException.class, () -> repository.getDataInChunks(session, document.getUuid(), null, null));
    assertThrows(UnsupportedOperationException.class, () -> repository.getPrimaveraPropertiesWithValues(session, document));
    // Here doesPathExist throws UCRFeatureNotSupportedException, while the chunked download and
    // the properties-with-values call throw UnsupportedOperationException.
    assertThrows(UCRFeatureNotSupportedException.class, () -> repository.doesPathExist(session, document));
  }
}
