/*
 * Starts one Solr host for the whole class and checks the three ways documents reach its ucr core:
 * object storage uploads through ObjectStoreActionsImpl with Solr enabled in the session, storage
 * cloud uploads through StorageServiceOSCImpl with SOLR_* properties and the /update/oscs handler,
 * and a data import that pulls a stored object into the index. Each test uploads under its own id
 * and with its own words, then searches for them, and two of the tests also delete and check that
 * the hit is gone. All tests share the host and the storage container files.
 */
package com.pelsavia.ucr.solr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelsavia.ucr.UCRDocument;
import com.pelsavia.ucr.UCRSearchCriteria;
import com.pelsavia.ucr.UCRSession;
import com.pelsavia.ucr.objectstore.ObjectStoreActionsImpl;
import com.pelsavia.ucr.objectstore.ObjectStoreManager;
import com.pelsavia.ucr.securefiles.storage.cloud.StorageServiceOSCImpl;
import com.pelsavia.ucr.securefiles.storage.cloud.solr.SolrServiceImpl;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The three plug-ins inside Solr, reached through the library's Solr clients. */
public class SolrPluginsTest {

  /**
   * Shared by every test: it is set once before the first test and stopped after the last.
   */
  private static SolrHost host;

  @BeforeClass
  public static void startHost() throws Exception {
    host = new SolrHost().start();
  }

  @AfterClass
  public static void stopHost() throws Exception {
    host.stop();
  }

  /**
   * Each call makes a new 2048-bit RSA key; getEncoded gives its PKCS#8 form, which PemWriter
   * wraps as a PRIVATE KEY block. The proxy settings send object storage calls to the OCI server
   * the host started, and the customer value scopes the documents.
   */
  private static UCRSession objectStoreSession(String customer) throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    StringWriter key = new StringWriter();
    try (PemWriter writer = new PemWriter(key)) {
      writer.writeObject(new PemObject("PRIVATE KEY", generator.generateKeyPair().getPrivate().getEncoded()));
    }
    UCRSession session = new UCRSession();
    session.setUserId("ocid1.user.oc1..jdoe");
    session.setProperty("tenantId", "ocid1.tenancy.oc1..example");
    session.setProperty("fingerPrint", "20:3b:97:13");
    session.setProperty("privateKey", key.toString());
    session.setProperty("region", "us-phoenix-1");
    session.setProperty("nameSpace", "example");
    session.setProperty("proxyHost", "127.0.0.1");
    session.setProperty("proxyPort", String.valueOf(host.oci.getPort()));
    session.setProperty("product", "p6");
    session.setProperty("instance", "prod");
    session.setProperty("customer", customer);
    session.setProperty("solrEnabled", "true");
    session.setProperty("solrURL", host.getCoreUrl());
    return session;
  }

  /**
   * The search words travel in the title field of the criteria.
   */
  private static UCRSearchCriteria words(String words) {
    UCRSearchCriteria criteria = new UCRSearchCriteria();
    criteria.setTitle(words);
    return criteria;
  }

  /**
   * Exactly one hit gives its uuid, so the assertion compares a single id; any other count gives
   * the whole array as text, so a failure shows what was found.
   */
  private static String uuid(UCRDocument[] found) {
    return found.length == 1 ? found[0].getUuid() : Arrays.toString(found);
  }

  @Test
  public void objectStorageDocumentsAreIndexedFoundAndDeleted() throws Exception {
    UCRSession session = objectStoreSession("acme");
    // The bucket for product p6, instance prod and customer acme has to exist before the upload.
    new ObjectStoreManager(session).createBucket("p6", "prod", "acme", session);
    ObjectStoreActionsImpl actions = new ObjectStoreActionsImpl(session);
    UCRDocument document = new UCRDocument();
    document.setUuid("os-1");
    byte[] text = "the quick brown fox".getBytes(StandardCharsets.UTF_8);
    actions.uploadDocument(session, document, new ByteArrayInputStream(text), text.length, null);

    assertEquals("os-1", uuid((UCRDocument[]) actions.search(session, null, words("fox"))));
    assertEquals(0, actions.search(session, null, words("elephant")).length);
    UCRSession otherCustomer = objectStoreSession("globex");
    // The same word searched as customer globex finds nothing, which shows results are limited to
    // the customer that uploaded them.
    assertEquals(0, new ObjectStoreActionsImpl(otherCustomer).search(otherCustomer, null, words("fox")).length);

    actions.deleteDocument(session, document);
    // Deleting the document must also take it out of the index, so the same search now finds
    // nothing.
    assertEquals(0, actions.search(session, null, words("fox")).length);
  }

  @Test
  public void storageCloudDocumentsAreIndexedFoundAndDeleted() throws Exception {
    Properties properties = new Properties();
    properties.setProperty("DOMAIN", "acme");
    properties.setProperty("SERVICE_NAME", "storage");
    properties.setProperty("USER_NAME", "jdoe");
    properties.setProperty("PASSWORD", "secret");
    properties.setProperty("CONTAINER", "files");
    properties.setProperty("STORAGE_URL", host.storage.getStorageUrl());
    properties.setProperty("SOLR_ENABLED", "true");
    properties.setProperty("SOLR_URL", host.getCoreUrl());
    properties.setProperty("SOLR_REQUEST_HANDLER", "/update/oscs");
    StorageServiceOSCImpl storage = new StorageServiceOSCImpl();
    storage.init(properties);
    new ObjectStoreActionsImpl(objectStoreSession("acme")); // its Solr client keeps its own handler
    byte[] text = "jumps over the lazy dog".getBytes(StandardCharsets.UTF_8);
    storage.upload("cloud-1", new ByteArrayInputStream(text), text.length);

    SolrServiceImpl solr = new SolrServiceImpl();
    solr.init(host.getCoreUrl(), "/update/oscs");
    // This client searches through the same core and handler the storage service was given, and it
    // returns matching object names.
    assertEquals(Collections.singletonList("cloud-1"), solr.search("lazy"));
    storage.deleteObject("cloud-1");
    assertTrue(solr.search("lazy").isEmpty());
  }

  @Test
  public void theDataImportReadsStorageCloudObjects() throws Exception {
    Properties properties = new Properties();
    properties.setProperty("DOMAIN", "acme");
    properties.setProperty("SERVICE_NAME", "storage");
    properties.setProperty("USER_NAME", "jdoe");
    properties.setProperty("PASSWORD", "secret");
    properties.setProperty("CONTAINER", "files");
    properties.setProperty("STORAGE_URL", host.storage.getStorageUrl());
    StorageServiceOSCImpl storage = new StorageServiceOSCImpl();
    storage.init(properties);
    byte[] text = "a zebra in the archive".getBytes(StandardCharsets.UTF_8);
    storage.upload("42", new ByteArrayInputStream(text), text.length);

    // clean=false keeps what the other tests indexed, commit=true makes the import searchable, and
    // synchronous=true asks for the import to finish before the response.
    HttpURLConnection importer = (HttpURLConnection) new URL(host.getCoreUrl()
        + "/dataimport?command=full-import&clean=false&commit=true&synchronous=true").openConnection();
    importer.setDoOutput(true);
    importer.setRequestProperty("Content-Type", "text/xml");
    // The posted XML names object 42, the one just uploaded.
    importer.getOutputStream().write("<docs><doc><id>42</id></doc></docs>".getBytes(StandardCharsets.UTF_8));
    assertEquals(200, importer.getResponseCode());
    importer.getInputStream().readAllBytes();

    SolrServiceImpl solr = new SolrServiceImpl();
    solr.init(host.getCoreUrl(), "/update/oscs");
    // Polls at most 50 times, 200 ms apart, so about 10 seconds, until the word appears; the
    // assertion below still runs if it never does.
    for (int i = 0; i < 50 && solr.search("zebra").isEmpty(); i++) {
      Thread.sleep(200);
    }
    assertEquals(Collections.singletonList("42"), solr.search("zebra"));
  }
}
