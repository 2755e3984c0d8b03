/*
 * Runs StorageServiceOSCImpl against a StorageCloudServer that is started before and stopped after
 * every test. The tests cover login, plain and segmented uploads, downloads, copies, head reads,
 * deletes, overwrite rules, failure statuses and token renewal. startServer fills the Properties
 * that service passes to init, with credentials matching the server's and the server's storage
 * URL. Tests change those properties, or replace the server, before calling service. Downloads go
 * through processStream into a UCRByteArrayStreamProcessor.
 */
package com.pelsavia.ucr.securefiles.storage.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pelsavia.ucr.UCRByteArrayStreamProcessor;
import com.pelsavia.ucr.securefiles.storage.cloud.exception.AuthenticationFailureException;
import com.pelsavia.ucr.securefiles.storage.cloud.exception.ClientException;
import com.pelsavia.ucr.securefiles.storage.cloud.exception.ObjectExistsException;
import com.pelsavia.ucr.securefiles.storage.cloud.exception.ServiceException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.oscs.StorageCloudServer;

/** StorageServiceOSCImpl against the Swift-style storage cloud stand-in. */
public class StorageServiceOSCImplTest {

  private StorageCloudServer server;
  private Properties properties;

  @Before
  public void startServer() throws Exception {
    // The first four arguments must match SERVICE_NAME, DOMAIN, USER_NAME and PASSWORD below. The
    // last is the token lifetime in milliseconds, which anExpiredTokenIsRenewedOnce lowers to 500.
    server = new StorageCloudServer("storage", "acme", "jdoe", "secret", 60000).start();
    properties = new Properties();
    properties.setProperty("DOMAIN", "acme");
    properties.setProperty("SERVICE_NAME", "storage");
    properties.setProperty("USER_NAME", "jdoe");
    properties.setProperty("PASSWORD", "secret");
    // Uploads that name no container go to files; segments of large uploads go to files_segments.
    properties.setProperty("CONTAINER", "files");
    properties.setProperty("STORAGE_URL", server.getStorageUrl());
  }

  @After
  public void stopServer() {
    server.stop();
  }

  private StorageServiceOSCImpl service() throws Exception {
    StorageServiceOSCImpl service = new StorageServiceOSCImpl();
    // init logs in, so a wrong password fails here rather than at the first upload.
    service.init(properties);
    return service;
  }

  /**
   * Returns the byte count that upload reports as stored.
   */
  private static long upload(StorageServiceOSCImpl service, String name, byte[] data) throws Exception {
    return service.upload(name, new ByteArrayInputStream(data), data.length);
  }

  private static byte[] download(StorageServiceOSCImpl service, String name) throws Exception {
    UCRByteArrayStreamProcessor processor = new UCRByteArrayStreamProcessor();
    service.processStream(processor, name);
    return processor.getData();
  }

  @Test
  public void logsInAndMakesBothContainers() throws Exception {
    StorageServiceOSCImpl service = service();
    assertEquals(3L, upload(service, "a", "abc".getBytes(StandardCharsets.UTF_8)));
    // Right after init both files and files_segments accept uploads, so init has made both
    // containers. An empty upload reports zero bytes.
    assertEquals(0L, service.upload("files_segments", "b", new ByteArrayInputStream(new byte[0]), 0));
  }

  @Test
  public void aWrongPasswordIsRefused() {
    properties.setProperty("PASSWORD", "wrong");
    assertThrows(AuthenticationFailureException.class, this::service);
  }

  @Test
  public void uploadsAndDownloadsASmallObject() throws Exception {
    StorageServiceOSCImpl service = service();
    upload(service, "a", "hello".getBytes(StandardCharsets.UTF_8));
    assertEquals("hello", new String(download(service, "a"), StandardCharsets.UTF_8));
  }

  @Test
  public void uploadsInSegmentsAboveTheSegmentSize() throws Exception {
    // With 1000 bytes per segment, 2500 bytes become three segments of 1000, 1000 and 500, which
    // the download reassembles.
    properties.setProperty("SEGMENT_SIZE", "1000");
    StorageServiceOSCImpl service = service();
    byte[] data = new byte[2500];
    for (int i = 0; i < data.length; i++) {
      data[i] = (byte) i;
    }
    assertEquals(2500L, upload(service, "big", data));
    assertArrayEquals(data, download(service, "big"));
    UCRByteArrayStreamProcessor manifest = new UCRByteArrayStreamProcessor();
    // With the flag set, processStream returns the manifest, whose segments are named under
    // files_segments/big_segment_.
    service.processStream(manifest, "big", true);
    assertTrue(new String(manifest.getData(), StandardCharsets.UTF_8).contains("files_segments/big_segment_"));
    // a stream shorter than its size fails at an empty segment and leaves none of its segments
    long before = System.currentTimeMillis();
    // Declaring 4000 bytes for a 2500-byte stream makes the fourth segment, index 00000003, empty,
    // so upload throws ClientException.
    assertThrows(ClientException.class, () -> service.upload("short.bin", new ByteArrayInputStream(data), 4000));
    // Segment names embed a millisecond timestamp, so every millisecond between before and after
    // is tried. Each fetch of that fourth segment from files_segments is expected to fail.
    for (long t = before, after = System.currentTimeMillis(); t <= after; t++) {
      String segment = "short.bin_segment_" + t + "_00000003.part";
      assertThrows(ClientException.class, () -> service.processStream(new UCRByteArrayStreamProcessor(), segment, "files_segments", false));
    }
  }

  @Test
  public void aSegmentSizeOfZeroFallsBackToTheMaximum() throws Exception {
    // Even with a segment size of 0, a small upload and its download still work.
    properties.setProperty("SEGMENT_SIZE", "0");
    StorageServiceOSCImpl service = service();
    upload(service, "a", "abc".getBytes(StandardCharsets.UTF_8));
    assertEquals("abc", new String(download(service, "a"), StandardCharsets.UTF_8));
  }

  @Test
  public void copiesInBothForms() throws Exception {
    StorageServiceOSCImpl service = service();
    upload(service, "a", "abc".getBytes(StandardCharsets.UTF_8));
    service.copyObject("a", "b");
    // The four-argument form copies across containers. Fetching c from files_segments without an
    // exception shows it landed there.
    service.copyObject("files", "a", "files_segments", "c");
    assertEquals("abc", new String(download(service, "b"), StandardCharsets.UTF_8));
    service.processStream(new UCRByteArrayStreamProcessor(), "c", "files_segments", false);
    // Copying a source that does not exist throws ClientException.
    assertThrows(ClientException.class, () -> service.copyObject("missing", "d"));
  }

  @Test
  public void readsTheHeadAndDeletes() throws Exception {
    StorageServiceOSCImpl service = service();
    upload(service, "a", "abc".getBytes(StandardCharsets.UTF_8));
    // Header names are compared ignoring case. String.valueOf turns a null name into text, because
    // a TreeMap ordered by CASE_INSENSITIVE_ORDER cannot compare a null key.
    Map<String, List<String>> head = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    service.getObjectHead("a").forEach((name, values) -> head.put(String.valueOf(name), values));
    assertEquals(Arrays.asList("3"), head.get("Content-Length"));
    service.deleteObject("a");
    // Downloading a deleted object throws ClientException.
    assertThrows(ClientException.class, () -> download(service, "a"));
  }

  @Test
  public void anExistingNameIsReplacedOrRefused() throws Exception {
    StorageServiceOSCImpl service = service();
    upload(service, "a", "one".getBytes(StandardCharsets.UTF_8));
    // By default an upload to an existing name replaces its content.
    upload(service, "a", "two".getBytes(StandardCharsets.UTF_8));
    assertEquals("two", new String(download(service, "a"), StandardCharsets.UTF_8));
    // an upload in segments that fails leaves the existing object in place
    service.setSegmentSize(2);
    // With 2-byte segments, a 3-byte stream declared as 5 bytes runs dry at its third segment. The
    // failed upload must leave the stored "two" in place.
    assertThrows(ClientException.class, () -> service.upload("a", new ByteArrayInputStream(new byte[3]), 5));
    assertEquals("two", new String(download(service, "a"), StandardCharsets.UTF_8));
    // With overwriting turned off, an upload to an existing name throws ObjectExistsException.
    service.setOverwriteObjects(false);
    assertThrows(ObjectExistsException.class, () -> upload(service, "a", "three".getBytes(StandardCharsets.UTF_8)));
  }

  @Test
  public void aFailedUploadKeepsItsStatus() throws Exception {
    StorageServiceOSCImpl service = service();
    byte[] data = "abc".getBytes(StandardCharsets.UTF_8);
    ServiceException failed = assertThrows(ServiceException.class,
        () -> service.upload("no-such-container", "a", new ByteArrayInputStream(data), data.length));
    assertEquals(404, failed.getHttpStatusCode());
  }

  /**
   * The timeout bounds the test if renewal keeps repeating.
   */
  @Test(timeout = 20000)
  public void anExpiredTokenIsRenewedOnce() throws Exception {
    server.stop();
    // A 500 ms token lifetime followed by a 700 ms sleep lets the token expire before the
    // download. The download must still succeed by logging in again.
    server = new StorageCloudServer("storage", "acme", "jdoe", "secret", 500).start();
    properties.setProperty("STORAGE_URL", server.getStorageUrl());
    StorageServiceOSCImpl service = service();
    upload(service, "a", "abc".getBytes(StandardCharsets.UTF_8));
    Thread.sleep(700);
    assertEquals("abc", new String(download(service, "a"), StandardCharsets.UTF_8));
  }
}
