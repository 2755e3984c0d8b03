/*
 * Runs every test twice through the Parameterized runner, once for each back end that stores its
 * contents through a DAO. Before each test, connect builds a new session for user u1 and a new
 * repository from the factory, and gives the repository a new empty InMemoryCRSecureDAO. It then
 * calls init, login and getRepositoryRoot in that order, so no content carries over between tests
 * or types. The private helpers wrap the repository calls for creating folders, uploading text and
 * reading it back, and the tests check results only through the repository's own methods.
 */
package com.pelsavia.ucr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import stubs.dao.InMemoryCRSecureDAO;

/**
 * The ORACLEDATABASE and OBJECTSTORE back ends, created by the factory, on the in-memory DAO
 * their caller hands in.
 */
@RunWith(Parameterized.class)
public class DaoRepositoriesTest {

  /**
   * The {0} name puts the repository type into each test's display name.
   */
  @Parameters(name = "{0}")
  public static List<RepositoryType> types() {
    return Arrays.asList(RepositoryType.ORACLEDATABASE, RepositoryType.OBJECTSTORE);
  }

  private final RepositoryType type;
  private UCRSession session;
  private UniversalContentRepository repository;
  private String root;

  public DaoRepositoriesTest(RepositoryType type) {
    this.type = type;
  }

  @Before
  public void connect() throws Exception {
    UCRRepositoryFactory factory = new UCRRepositoryFactory();
    session = factory.createSession(type);
    session.setUserId("u1");
    repository = factory.createRepository(type);
    repository.setDAO(new InMemoryCRSecureDAO());
    repository.init(session);
    repository.login(session);
    root = repository.getRepositoryRoot(session);
  }

  private UCRFolder folder(String title, String parentUuid) throws Exception {
    UCRFolder folder = new UCRFolder();
    folder.setTitle(title);
    folder.setParentUuid(parentUuid);
    return repository.addFolder(session, folder);
  }

  /**
   * The declared length is the UTF-8 byte count, for example 7 for content.
   */
  private UCRDocument upload(String title, String parentUuid, String text) throws Exception {
    UCRDocument document = new UCRDocument();
    document.setTitle(title);
    document.setFileName(title);
    document.setAuthor("jdoe");
    document.setParentUuid(parentUuid);
    byte[] data = text.getBytes(StandardCharsets.UTF_8);
    return repository.addDocument(session, document, data.length, new ByteArrayInputStream(data), Calendar.getInstance());
  }

  /**
   * Reads through processStreamData with a UCRByteArrayStreamProcessor, which both types support,
   * rather than getData, which OBJECTSTORE refuses; a null version reads the latest, as the
   * checkin test shows.
   */
  private String read(String uuid, String version) throws Exception {
    UCRByteArrayStreamProcessor processor = new UCRByteArrayStreamProcessor();
    repository.processStreamData(session, uuid, version, processor, UCRAuditType.Viewed);
    return new String(processor.getData(), StandardCharsets.UTF_8);
  }

  @Test
  public void connects() throws Exception {
    assertTrue(repository.isAvailable());
    assertNotNull(root);
    assertEquals(root, repository.getRepositoryRoot(session));
    repository.logout(session);
    repository.destroy(session);
  }

  /**
   * Here getRoot of a folder directly under the root returns the repository root's uuid.
   */
  @Test
  public void addsAndBrowsesFolders() throws Exception {
    UCRFolder folder = folder("projects", root);
    UCRFolder child = folder("p1", folder.getUuid());
    assertEquals(Arrays.asList(child), Arrays.asList(repository.getFolderChildren(session, folder)));
    assertEquals("p1", repository.getDetails(session, child).getTitle());
    assertEquals(root, repository.getRoot(session, folder));
  }

  @Test
  public void uploadsFromStreamAndBytes() throws Exception {
    UCRDocument streamed = upload("a.txt", root, "streamed");
    UCRDocument document = new UCRDocument();
    document.setTitle("b.txt");
    document.setParentUuid(root);
    // The byte form sets the file size from the array: 5 for bytes.
    UCRDocument fromBytes = repository.addDocument(session, document, "bytes".getBytes(StandardCharsets.UTF_8), Calendar.getInstance());
    assertEquals("streamed", read(streamed.getUuid(), null));
    assertEquals("bytes", read(fromBytes.getUuid(), null));
    assertEquals(5, fromBytes.getFileSize());
  }

  @Test
  public void downloads() throws Exception {
    UCRDocument document = upload("a.txt", root, "content");
    // The first upload is version 1.
    assertEquals("content", read(document.getUuid(), "1"));
    // getData is checked only for ORACLEDATABASE because OBJECTSTORE throws
    // UnsupportedOperationException for it.
    if (type == RepositoryType.ORACLEDATABASE) {
      assertArrayEquals("content".getBytes(StandardCharsets.UTF_8), repository.getData(session, document.getUuid(), null, UCRAuditType.Viewed));
    }
  }

  @Test
  public void updatesMovesCopiesAndDeletes() throws Exception {
    UCRFolder from = folder("from", root);
    UCRFolder to = folder("to", root);
    UCRDocument document = upload("a.txt", from.getUuid(), "content");

    document.setTitle("renamed.txt");
    assertEquals("renamed.txt", repository.update(session, document).getTitle());

    document.setParentUuid(to.getUuid());
    // move takes its target from the parent uuid set on the document.
    repository.move(session, document);
    assertEquals(0, repository.getFolderChildren(session, from).length);
    assertEquals(1, repository.getFolderChildren(session, to).length);

    // Copies the folder to, which now holds the document, into from: two successes, the folder
    // first and then its document.
    UCRCopyResult copy = repository.deepCopy(session, to, from);
    assertEquals(2, copy.getSuccesses().size());
    UCRFolder copied = (UCRFolder) copy.getSuccesses().get(0).getNewContent();
    assertEquals("content", read(repository.getFolderChildren(session, copied)[0].getUuid(), null));

    repository.delete(session, document);
    assertEquals(0, repository.getFolderChildren(session, to).length);
    // Deleting from removes the copy inside it as well, leaving to as the root's only child.
    repository.delete(session, from);
    assertEquals(Arrays.asList(to), Arrays.asList(repository.getFolderChildren(session, repositoryRoot())));
  }

  /**
   * A folder carrying only the root's uuid is enough wherever these tests pass the root as a
   * folder.
   */
  private UCRFolder repositoryRoot() {
    UCRFolder folder = new UCRFolder();
    folder.setUuid(root);
    return folder;
  }

  @Test
  public void checksOutChecksInAndUndoes() throws Exception {
    UCRDocument document = upload("a.txt", root, "v1");
    // checkout and checkin are given the uploaded document object itself, not the result of
    // checkout.
    assertTrue(repository.checkout(session, document, Calendar.getInstance()).isCheckedout());
    UCRDocument checkedIn = repository.checkin(session, document, "second", "v2".getBytes(StandardCharsets.UTF_8), Calendar.getInstance());
    assertFalse(checkedIn.isCheckedout());
    assertEquals("2", checkedIn.getVersion());
    assertEquals("v2", read(document.getUuid(), null));

    repository.checkout(session, document, Calendar.getInstance());
    // After undoCheckout the document is no longer checked out, so the next checkin must fail.
    assertFalse(repository.undoCheckout(session, document.getUuid()).isCheckedout());
    try {
      repository.checkin(session, document, "not out", "v3".getBytes(StandardCharsets.UTF_8), Calendar.getInstance());
      fail("checked in a document that is not checked out");
    } catch (UniversalContentRepositoryException expected) {
    }
    try {
      repository.checkout(session, repositoryRoot(), Calendar.getInstance());
      fail("checked out a folder");
    } catch (UniversalContentRepositoryException expected) {
      assertEquals("Cannot check out a folder", expected.getMessage());
    }
  }

  @Test
  public void listsVersions() throws Exception {
    UCRDocument document = upload("a.txt", root, "v1");
    repository.checkout(session, document, Calendar.getInstance());
    repository.checkin(session, document, "second", "v2".getBytes(StandardCharsets.UTF_8), Calendar.getInstance());

    // Versions come oldest first here: getVersions gives 1 then 2, and history[0] keeps the
    // original title while history[1] carries the check-in comment.
    List<UCRVersion> versions = repository.getVersions(session, document.getUuid());
    assertEquals(Arrays.asList("1", "2"), Arrays.asList(versions.get(0).getVersion(), versions.get(1).getVersion()));
    UCRDocument[] history = repository.getVersionHistory(session, document.getUuid());
    assertEquals(2, history.length);
    assertEquals("second", history[1].getComment());
    assertEquals("a.txt", history[0].getTitle());
    assertEquals("v1", read(document.getUuid(), history[0].getVersion()));
  }

  /**
   * Search is scoped to folder f, so budget elsewhere.txt in the root never matches. The lowercase
   * title budget matches Budget 2010.xls, so title matching ignores case. Adding content search
   * also finds notes.txt, whose text holds budget, giving 2.
   */
  @Test
  public void searchesByTitleAndContent() throws Exception {
    UCRFolder folder = folder("f", root);
    upload("Budget 2010.xls", folder.getUuid(), "numbers");
    upload("notes.txt", folder.getUuid(), "the budget is fine");
    upload("budget elsewhere.txt", root, "x");

    UCRSearchCriteria criteria = new UCRSearchCriteria();
    criteria.setTitle("budget");
    assertEquals(1, repository.search(session, folder, criteria).length);
    criteria.setTitleAndContent(true);
    assertEquals(2, repository.search(session, folder, criteria).length);
    assertTrue(repository.isContentSearchSupported());
  }

  @Test
  public void keepsRecentDocumentsPerUser() throws Exception {
    UCRDocument a = upload("a.txt", root, "a");
    UCRDocument b = upload("b.txt", root, "b");
    repository.addRecentDocuments(session, repositoryRoot(), Arrays.asList(a.getUuid(), b.getUuid()));
    // Recent documents come back most recent first: adding a then b lists b then a.
    assertEquals(Arrays.asList(b, a), Arrays.asList(repository.getRecentDocuments(session, repositoryRoot())));

    UCRReference reference = new UCRReference();
    reference.setReferenceId(b.getUuid());
    repository.delete(session, reference);
    // After deleting the reference to b and cleaning to at most 1, only a remains.
    repository.cleanRecentDocuments(session, repositoryRoot(), 1);
    assertEquals(Arrays.asList(a), Arrays.asList(repository.getRecentDocuments(session, repositoryRoot())));

    // Switching the user on the same session shows the list is kept per user: u2 has none.
    session.setUserId("u2");
    assertEquals(0, repository.getRecentDocuments(session, repositoryRoot()).length);
  }

  @Test
  public void declaresTheJobsItDoesNotOffer() throws Exception {
    UCRDocument document = upload("a.txt", root, "a");
    // The two types refuse audit history and references with different exception classes:
    // UCRFeatureNotSupportedException for ORACLEDATABASE, UnsupportedOperationException for
    // OBJECTSTORE.
    Class<? extends Exception> unsupported = (type == RepositoryType.ORACLEDATABASE)
        ? UCRFeatureNotSupportedException.class : UnsupportedOperationException.class;
    assertThrows(unsupported, () -> repository.getAuditHistory(session, document.getUuid(), 10));
    assertThrows(unsupported, () -> repository.addReference(session, new UCRReference()));
    assertThrows(UnsupportedOperationException.class, () -> repository.getDataInChunks(session, document.getUuid(), null, null));
    assertThrows(UnsupportedOperationException.class, () -> repository.doesPathExist(session, document));
    assertThrows(UnsupportedOperationException.class, () -> repository.getPrimaveraPropertiesWithValues(session, document));
    if (type == RepositoryType.OBJECTSTORE) {
      assertThrows(UnsupportedOperationException.class, () -> repository.getData(session, document.getUuid(), null, null));
    }
    // Both report references as unsupported yet move as supported.
    assertFalse(repository.isReferenceSupported());
    assertTrue(repository.isMoveSupported());
  }
}
