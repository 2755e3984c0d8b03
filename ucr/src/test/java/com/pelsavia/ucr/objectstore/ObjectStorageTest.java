package com.pelsavia.ucr.objectstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.oracle.bmc.auth.SimpleAuthenticationDetailsProvider;
import com.oracle.bmc.identity.IdentityClient;
import com.oracle.bmc.identity.model.ApiKey;
import com.oracle.bmc.identity.requests.ListApiKeysRequest;
import com.oracle.bmc.model.BmcException;
import com.oracle.bmc.objectstorage.responses.GetObjectResponse;
import com.pelsavia.ucr.UCRByteArrayStreamProcessor;
import com.pelsavia.ucr.UCRDocument;
import com.pelsavia.ucr.UCRSession;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.oci.OciServer;

/**
 * ObjectStoreActionsImpl, ObjectStoreManager and PasswordRotator on the real OCI SDK, reaching
 * the Oracle Cloud stand-in through the session's proxy settings (the rotator through the JVM's).
 */
public class ObjectStorageTest {

  private static final String USER = "ocid1.user.oc1..jdoe";
  private static OciServer server;
  private static String privateKey;
  private static int buckets;
  private UCRSession session;
  private String bucket;

  @BeforeClass
  public static void startServer() throws Exception {
    server = new OciServer().start();
    System.setProperty("javax.net.ssl.trustStore", server.getTrustStore());
    System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    privateKey = pem("PRIVATE KEY", generator.generateKeyPair().getPrivate().getEncoded());
  }

  @AfterClass
  public static void stopServer() throws Exception {
    server.stop();
  }

  /** Only PasswordRotator (and registeredFingerprints) go through the JVM's proxy, set by their tests. */
  @After
  public void clearTheJvmProxy() {
    System.clearProperty("https.proxyHost");
    System.clearProperty("https.proxyPort");
  }

  private static String pem(String type, byte[] der) throws Exception {
    StringWriter text = new StringWriter();
    try (PemWriter writer = new PemWriter(text)) {
      writer.writeObject(new PemObject(type, der));
    }
    return text.toString();
  }

  @Before
  public void createSession() throws Exception {
    session = new UCRSession();
    session.setUserId(USER);
    session.setProperty("tenantId", "ocid1.tenancy.oc1..example");
    session.setProperty("fingerPrint", "20:3b:97:13:55:1c:1e:a0:a9:a3:8c:9d:5c:4e:34:9a");
    session.setProperty("privateKey", privateKey);
    session.setProperty("region", "us-phoenix-1");
    session.setProperty("nameSpace", "example");
    session.setProperty("compartmentID", "ocid1.compartment.oc1..example");
    session.setProperty("proxyHost", "127.0.0.1");
    session.setProperty("proxyPort", String.valueOf(server.getPort()));
    bucket = "bucket" + (++buckets);
    session.setProperty("bucketName", bucket);
    new ObjectStoreManager(session).createBucket(bucket, session);
  }

  private static UCRDocument document(String uuid) {
    UCRDocument document = new UCRDocument();
    document.setUuid(uuid);
    return document;
  }

  private static void upload(ObjectStoreActionsImpl actions, UCRSession session, String uuid, String text) throws Exception {
    byte[] data = text.getBytes(StandardCharsets.UTF_8);
    actions.uploadDocument(session, document(uuid), new ByteArrayInputStream(data), data.length, null);
  }

  @Test
  public void uploadsAndReadsTheDetails() throws Exception {
    ObjectStoreActionsImpl actions = new ObjectStoreActionsImpl(session);
    assertTrue(actions.isAvailable());
    upload(actions, session, "doc-1", "hello object storage");
    GetObjectResponse details = actions.getDocumentDetails(session, document("doc-1"));
    assertEquals(20L, details.getContentLength().longValue());
    assertArrayEquals("hello object storage".getBytes(StandardCharsets.UTF_8), details.getInputStream().readAllBytes());
    actions.destroy();
  }

  @Test
  public void downloadsThroughAProcessor() throws Exception {
    ObjectStoreActionsImpl actions = new ObjectStoreActionsImpl(session);
    upload(actions, session, "doc-1", "content");
    UCRByteArrayStreamProcessor processor = new UCRByteArrayStreamProcessor();
    actions.downloadDocument(session, document("doc-1"), processor);
    assertEquals("content", new String(processor.getData(), StandardCharsets.UTF_8));
  }

  @Test
  public void copiesAndRefusesACopyOntoItself() throws Exception {
    ObjectStoreActionsImpl actions = new ObjectStoreActionsImpl(session);
    upload(actions, session, "doc-1", "content");
    actions.copyDocument(session, document("doc-1"), document("doc-2"));
    assertArrayEquals("content".getBytes(StandardCharsets.UTF_8),
        actions.getDocumentDetails(session, document("doc-2")).getInputStream().readAllBytes());
    assertThrows(Exception.class, () -> actions.copyDocument(session, document("doc-1"), document("doc-1")));
  }

  @Test
  public void deletes() throws Exception {
    ObjectStoreActionsImpl actions = new ObjectStoreActionsImpl(session);
    upload(actions, session, "doc-1", "content");
    actions.deleteDocument(session, document("doc-1"));
    BmcException missing = assertThrows(BmcException.class, () -> actions.getDocumentDetails(session, document("doc-1")));
    assertEquals(404, missing.getStatusCode());
  }

  @Test
  public void theBucketNameComesFromProductTenantAndInstance() throws Exception {
    UCRSession named = session.clone();
    named.getProperties().remove("bucketName");
    named.setProperty("product", "p6");
    named.setProperty("customer", "acme");
    named.setProperty("instance", "prod");
    ObjectStoreManager manager = new ObjectStoreManager(named);
    manager.createBucket("p6", "prod", "acme", named);
    assertEquals("cegbu_p6_acme_prod", manager.getBucket("p6", "prod", "acme", named).getBucket().getName());
    upload(new ObjectStoreActionsImpl(named), named, "doc-1", "content");
    UCRSession byName = session.clone();
    byName.setProperty("bucketName", "cegbu_p6_acme_prod");
    assertEquals(7L, new ObjectStoreActionsImpl(byName).getDocumentDetails(byName, document("doc-1")).getContentLength().longValue());
    manager.forceDeleteBucket("p6", "prod", "acme", named);
    assertThrows(BmcException.class, () -> manager.getBucket("p6", "prod", "acme", named));
  }

  @Test
  public void getsEmptiesAndDeletesBuckets() throws Exception {
    ObjectStoreManager manager = new ObjectStoreManager(session);
    assertEquals(bucket, manager.getBucket(bucket, session).getBucket().getName());
    ObjectStoreActionsImpl actions = new ObjectStoreActionsImpl(session);
    for (int i = 0; i < 3; i++) {
      upload(actions, session, "doc-" + i, "content " + i);
    }
    assertEquals(409, assertThrows(BmcException.class, () -> manager.deleteBucket(bucket, session)).getStatusCode());
    manager.emptyBucket(bucket, session);
    manager.deleteBucket(bucket, session);
    assertEquals(404, assertThrows(BmcException.class, () -> manager.getBucket(bucket, session)).getStatusCode());
  }

  private static PasswordRotator.ObjectStoreDetails details(String key, String fingerprint) {
    return PasswordRotator.ObjectStoreDetails.builder().setPrivateKey(key).setFingerPrint(fingerprint)
        .setRegion("us-phoenix-1").setTenantId("ocid1.tenancy.oc1..example").setUserOCID(USER).build();
  }

  private static List<String> registeredFingerprints() throws Exception {
    IdentityClient identity = new IdentityClient(SimpleAuthenticationDetailsProvider.builder()
        .tenantId("ocid1.tenancy.oc1..example").userId(USER).fingerprint("20:3b")
        .privateKeySupplier(() -> new ByteArrayInputStream(privateKey.getBytes(StandardCharsets.UTF_8))).build());
    identity.setRegion("us-phoenix-1");
    List<String> fingerprints = new ArrayList<>();
    for (ApiKey key : identity.listApiKeys(ListApiKeysRequest.builder().userId(USER).build()).getItems()) {
      fingerprints.add(key.getFingerprint());
    }
    identity.close();
    return fingerprints;
  }

  @Test
  public void rotatesTheSigningKey() throws Exception {
    System.setProperty("https.proxyHost", "127.0.0.1");
    System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    PasswordRotator.ObjectStoreDetails first = new PasswordRotator(details(privateKey, "20:3b")).resetSigningKey(USER);
    PasswordRotator.ObjectStoreDetails second = new PasswordRotator(first).resetSigningKey(USER);
    PasswordRotator.ObjectStoreDetails third = new PasswordRotator(second).resetSigningKey(USER);
    assertNotEquals(first.getFingerPrint(), third.getFingerPrint());
    assertTrue(third.getPrivateKey().startsWith("-----BEGIN PRIVATE KEY-----"));
    List<String> fingerprints = registeredFingerprints();
    assertTrue(fingerprints.contains(third.getFingerPrint()));
    assertTrue(fingerprints.contains(second.getFingerPrint()));
    assertFalse(fingerprints.contains(first.getFingerPrint()));
  }

  @Test
  public void aRotationThatCannotReachIdentityFails() throws Exception {
    System.setProperty("https.proxyHost", "127.0.0.1");
    System.setProperty("https.proxyPort", "1");
    PasswordRotator rotator = new PasswordRotator(details(privateKey, "20:3b"));
    IllegalStateException failed = assertThrows(IllegalStateException.class, () -> rotator.resetSigningKey(USER));
    assertTrue(failed.getMessage(), failed.getMessage().contains("10 attempts"));
  }
}
