/*
 * Tests the SHAREPOINT repository, which the factory builds and then points at an in-process
 * server started once for the whole class. Each test gets a fresh session and repository from
 * connect, logged in against that server, plus its own folder under the schema's root. The
 * repository() and session() accessors hand these to the inherited RepositoryJobs, whose folder,
 * titles, read and revise calls the tests use. A static counter makes folder names and search
 * markers differ between tests, so content left over from one test, on the server that outlives
 * it, is not matched by another.
 */
package com.pelsavia.ucr.sharepoint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pelsavia.ucr.RepositoryJobs;
import com.pelsavia.ucr.RepositoryType;
import com.pelsavia.ucr.TestSchema;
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
import com.pelsavia.ucr.UCRVersion;
import com.pelsavia.ucr.UniversalContentRepository;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.sharepoint.SharepointServer;

/** The SHAREPOINT back end, created by the factory, against the WS_FPRPC stand-in. */
public class SharepointRepositoryTest extends RepositoryJobs {

  /**
   * Shared by every test: started in startServer before any connect and stopped in stopServer
   * after the last test.
   */
  private static SharepointServer server;
  /**
   * Grows by one for each test in connect, giving folders sp1, sp2 and so on, and the per-test
   * markers used in the search and recent-document tests.
   */
  private static int folders;
  private UCRSession session;
  private UniversalContentRepository repository;
  private UCRFolder folder;

  /**
   * Returns the repository that connect built for the current test.
   */
  protected UniversalContentRepository repository() {
    return repository;
  }

  /**
   * Returns the session that connect logged in for the current test.
   */
  protected UCRSession session() {
    return session;
  }

  @BeforeClass
  public static void startServer() throws Exception {
    // Set as a system property before the server starts and before any repository is created, so
    // it is already in place when connect first runs.
    System.setProperty("WSFPRPCObjectPoolInitial", "2");
    server = new SharepointServer().start();
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  @Before
  public void connect() throws Exception {
    // The session gets its credentials and URLs before init and login receive it, and login
    // follows init.
    UCRRepositoryFactory factory = new UCRRepositoryFactory();
    session = factory.createSession(RepositoryType.SHAREPOINT);
    session.setUserName("jdoe");
    session.setPassword("secret");
    session.setLoginName("jdoe");
    session.setProperty("URL", server.getLibraryUrl());
    // The repository root is the library URL itself, which the connects test checks through
    // getRepositoryRoot.
    session.setProperty("REPOSITORY_ROOT_URL", server.getLibraryUrl());
    session.setProperty("WSURL", server.getWebServiceUrl());
    session.setProperty("domain", "example");
    repository = factory.createRepository(RepositoryType.SHAREPOINT);
    repository.setSchema(new TestSchema("ucr", "ucr"));
    repository.init(session);
    repository.login(session);
    // a folder of the schema's root, /ucr
    folder = folder("sp" + (++folders), null);
  }

  /**
   * Encodes the text as UTF-8 and passes the byte length, not the character count, as the size;
   * for the ASCII texts used here the two are equal.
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
    // After logout the same session can no longer reach the root, so getRepositoryRoot is expected
    // to throw; destroy comes last.
    assertTrue(repository.isAvailable());
    assertEquals(server.getLibraryUrl(), repository.getRepositoryRoot(session));
    repository.logout(session);
    assertThrows(Exception.class, () -> repository.getRepositoryRoot(session));
    repository.destroy(session);
  }

  @Test
  public void addsAndBrowsesFolders() throws Exception {
    UCRFolder child = folder("child", folder.getUuid());
    upload("a.txt", folder.getUuid(), "a");
    // Folder children mix subfolders and documents, so both titles appear.
    assertEquals(new HashSet<>(Arrays.asList("child", "a.txt")), titles(repository.getFolderChildren(session, folder)));
    assertEquals("child", repository.getDetails(session, child).getTitle());
    // A second folder with the same title in the same parent is refused.
    assertThrows(UCRContentAlreadyExistsException.class, () -> folder("child", folder.getUuid()));
  }

  @Test
  public void uploadsFromStreamAndBytes() throws Exception {
    UCRDocument streamed = upload("a.txt", folder.getUuid(), "streamed");
    UCRDocument document = new UCRDocument();
    document.setTitle("b.txt");
    document.setParentUuid(folder.getUuid());
    // The byte-array overload of addDocument, beside the stream overload used by upload.
    UCRDocument fromBytes = repository.addDocument(session, document, "bytes".getBytes(StandardCharsets.UTF_8), Calendar.getInstance());
    assertEquals("streamed", read(streamed.getUuid(), null));
    assertEquals("bytes", read(fromBytes.getUuid(), null));
    // The author recorded is the login name set in connect.
    assertEquals("jdoe", fromBytes.getAuthor());
    assertThrows(UCRContentAlreadyExistsException.class, () -> upload("a.txt", folder.getUuid(), "again"));
  }

  @Test
  public void downloadsWholeOrInChunks() throws Exception {
    // 150000 ASCII bytes survive the UTF-8 round trip in upload unchanged, and are enough for
    // getDataInChunks to return more than one chunk.
    byte[] big = new byte[150000];
    Arrays.fill(big, (byte) 'x');
    UCRDocument document = upload("big.txt", folder.getUuid(), new String(big, StandardCharsets.UTF_8));
    UCRByteArrayStreamProcessor processor = new UCRByteArrayStreamProcessor();
    // A null version reads the current content.
    repository.processStreamData(session, document.getUuid(), null, processor, null);
    assertArrayEquals(big, processor.getData());
    List<byte[]> chunks = repository.getDataInChunks(session, document.getUuid(), null, null);
    assertTrue(chunks.size() > 1);
    ByteArrayOutputStream joined = new ByteArrayOutputStream();
    for (byte[] chunk : chunks) {
      joined.write(chunk);
    }
    assertArrayEquals(big, joined.toByteArray());
  }

  @Test
  public void renamesMovesAndDeletes() throws Exception {
    UCRFolder target = folder("target", folder.getUuid());
    UCRDocument document = upload("a.txt", folder.getUuid(), "content");
    document.setTitle("renamed.txt");
    document.setParentUuid(target.getUuid());
    // One call both renames and moves, taking the new title and parent from the document itself.
    UCRContent moved = repository.move(session, document);
    assertEquals("renamed.txt", moved.getTitle());
    assertEquals(new HashSet<>(Arrays.asList("target")), titles(repository.getFolderChildren(session, folder)));
    // The uuid the document had before the move still reads its content.
    assertEquals("content", read(document.getUuid(), null));

    UCRContent updated = repository.update(session, repository.getDetails(session, document));
    assertEquals("renamed.txt", updated.getTitle());

    // The document goes first, so target is empty when it is deleted.
    repository.delete(session, document);
    assertEquals(0, repository.getFolderChildren(session, target).length);
    repository.delete(session, target);
    assertEquals(0, repository.getFolderChildren(session, folder).length);
  }

  @Test
  public void renamesAndMovesContentAddressedByItsPath() throws Exception {
    UCRFolder target = folder("target", folder.getUuid());
    UCRDocument document = upload("a.txt", folder.getUuid(), "content");
    UCRDocument byPath = new UCRDocument();
    // The uuid is replaced by the document's path, so update and move must accept a path as well
    // as a uuid.
    byPath.setUuid(repository.getDetails(session, document).getPath());
    byPath.setTitle("renamed.txt");
    assertEquals("renamed.txt", repository.update(session, byPath).getTitle());

    UCRDocument moving = new UCRDocument();
    moving.setUuid(byPath.getUuid().replace("a.txt", "renamed.txt"));
    moving.setParentUuid(target.getUuid());
    assertEquals("renamed.txt", repository.move(session, moving).getTitle());
    assertEquals("content", read(document.getUuid(), null));
  }

  @Test
  public void checksOutChecksInAndUndoes() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "v1");
    assertTrue(repository.checkout(session, document, Calendar.getInstance()).isCheckedout());
    // Checking in new bytes raises the version from 1.0 to 2.0 and clears the checkout.
    UCRDocument checkedIn = repository.checkin(session, document, "second", "v2".getBytes(StandardCharsets.UTF_8), Calendar.getInstance());
    assertFalse(checkedIn.isCheckedout());
    assertEquals("2.0", checkedIn.getVersion());
    assertEquals("v2", read(document.getUuid(), null));

    repository.checkout(session, document, Calendar.getInstance());
    UCRDocument undone = repository.undoCheckout(session, document.getUuid());
    assertFalse(undone.isCheckedout());
    // Once undone the document is no longer checked out, so a second undo fails.
    assertThrows(Exception.class, () -> repository.undoCheckout(session, document.getUuid()));
  }

  @Test
  public void listsVersionsInNumericOrder() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "v1");
    // Nine revisions after the upload give ten versions, 1.0 to 10.0.
    for (int i = 2; i <= 10; i++) {
      revise(document, "v" + i);
    }
    UCRDocument[] history = repository.getVersionHistory(session, document.getUuid());
    // Newest first in numeric order; a string sort would put 10.0 between 1.0 and 2.0 instead of
    // at the head.
    assertEquals("10.0", history[0].getVersion());
    assertEquals("1.0", history[9].getVersion());
    List<UCRVersion> versions = repository.getVersions(session, document.getUuid());
    assertEquals(10, versions.size());
    // Version 9.0 was written by the loop pass with i equal to 9, so it reads v9.
    assertEquals("v9", read(document.getUuid(), "9.0"));
    // A folder has no versions, so the list is empty rather than an error.
    assertEquals(0, repository.getVersions(session, folder.getUuid()).size());
  }

  @Test
  public void searchesMetadataAndContent() throws Exception {
    String marker = "budget" + folders;
    upload(marker + " 2010.xls", folder.getUuid(), "numbers");
    // With no parent uuid this file lies outside the test's folder, and only its content holds the
    // marker.
    upload("notes" + folders + ".txt", null, "the " + marker + " is fine");
    // A folder with no uuid, passed as the search scope.
    UCRFolder top = new UCRFolder();

    UCRSearchCriteria criteria = new UCRSearchCriteria();
    criteria.setTitle(marker);
    // A title-only search in the test's folder finds just the spreadsheet.
    assertEquals(new HashSet<>(Arrays.asList(marker + " 2010.xls")), titles(repository.search(session, folder, criteria)));
    criteria.setTitleAndContent(true);
    assertEquals(new HashSet<>(Arrays.asList(marker + " 2010.xls", "notes" + folders + ".txt")),
        titles(repository.search(session, top, criteria)));

    criteria = new UCRSearchCriteria();
    criteria.addAuthor("jdoe", "J Doe");
    criteria.setCreationDateStart(new DateTime().minusHours(1));
    // Created within the last hour by the logged-in author, only the spreadsheet in this folder
    // matches.
    assertEquals(1, repository.search(session, folder, criteria).length);
    criteria.setCreationDateStart(new DateTime().plusMinutes(30));
    // A start half an hour ahead excludes everything just created.
    assertEquals(0, repository.search(session, folder, criteria).length);

    // a search within the root of a schema that names none covers the whole library
    repository.setSchema(new TestSchema(null));
    criteria = new UCRSearchCriteria();
    criteria.setTitle(marker);
    criteria.setSearchWithinPrimaveraRoot(true);
    // With no folder and the root flag set, only the spreadsheet's title holds the marker, so one
    // hit.
    assertEquals(1, repository.search(session, null, criteria).length);
  }

  @Test
  public void keepsReferencesAndRecentDocuments() throws Exception {
    UCRDocument a = upload("a.txt", folder.getUuid(), "a");
    UCRDocument b = upload("b.txt", folder.getUuid(), "b");
    UCRFolder links = folder("links", folder.getUuid());
    // A plain document in the links folder, which the loop below must not count as a reference.
    upload("not a link.txt", links.getUuid(), "x");
    UCRReference reference = new UCRReference();
    reference.setContentUuid(a.getUuid());
    reference.setParentUuid(links.getUuid());
    repository.addReference(session, reference);
    List<String> referenced = new ArrayList<>();
    for (UCRContent child : repository.getFolderChildren(session, links)) {
      if (child.isReference()) {
        referenced.add(child.getUuid());
      }
    }
    // Only the reference is flagged, and its uuid is that of the referenced document a.
    assertEquals(Arrays.asList(a.getUuid()), referenced);

    // The third schema argument names a recent-documents location unique to this test.
    repository.setSchema(new TestSchema("ucr", "ucr", "recent" + folders));
    UCRFolder recent = new UCRFolder();
    repository.addRecentDocuments(session, recent, Arrays.asList(a.getUuid(), b.getUuid()));
    assertEquals(new HashSet<>(Arrays.asList("a.txt", "b.txt")), titles(repository.getRecentDocuments(session, recent)));
    // A folder is added under the recent root before cleaning, so the limit of 1 is applied with
    // more than one child present.
    folder("older", repository.getRoot(session, recent));
    repository.cleanRecentDocuments(session, recent, 1);
    // After cleaning with a limit of 1, a single recent document is left.
    assertEquals(1, repository.getRecentDocuments(session, recent).length);
    // a link the search under the schema's root doesn't find is dropped, not its document
    repository.setSchema(new TestSchema("ucr", "ucr", "recent" + folders) {
      // Pointing the root elsewhere makes the search miss the linked documents.
      public String getRoot() {
        return "elsewhere";
      }
    });
    assertEquals(0, repository.getRecentDocuments(session, recent).length);
    // The documents themselves are still in the test's folder.
    assertTrue(titles(repository.getFolderChildren(session, folder)).containsAll(Arrays.asList("a.txt", "b.txt")));
  }

  @Test
  public void readsPrimaveraPropertiesAndAnEmptyAuditHistory() throws Exception {
    UCRDocument document = upload("a.txt", folder.getUuid(), "a");
    // The _Author property carries the login name.
    assertEquals("jdoe", repository.getPrimaveraPropertiesWithValues(session, document).get("_Author"));
    // A new document has an empty audit history even with a limit of 10.
    assertTrue(repository.getAuditHistory(session, document.getUuid(), 10).getEntries().isEmpty());
  }

  @Test
  public void declaresTheJobsItDoesNotOffer() throws Exception {
    assertThrows(UnsupportedOperationException.class, () -> repository.deepCopy(session, folder, folder));
    // Each job that is not offered fails with its own exception type: deepCopy with
    // UnsupportedOperationException, doesPathExist with UCRFeatureNotSupportedException.
    assertThrows(UCRFeatureNotSupportedException.class, () -> repository.doesPathExist(session, folder));
  }
}
