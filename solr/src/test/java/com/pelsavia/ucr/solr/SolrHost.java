package com.pelsavia.ucr.solr;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.solr.client.solrj.embedded.JettyConfig;
import org.apache.solr.client.solrj.embedded.JettySolrRunner;

import stubs.oci.OciServer;
import stubs.oscs.StorageCloudServer;

/**
 * Runs the host of the plug-ins as it runs them: Solr 8.11.2 (JettySolrRunner) on 127.0.0.1 with
 * the ucr core of src/main/resources, and the stand-ins its plug-ins read from: the Oracle Cloud
 * stand-in (trusted through javax.net.ssl.trustStore) and the storage cloud stand-in (account
 * storage-acme, user jdoe, password secret, container files, given to the core as oscs.*).
 */
public class SolrHost {
  public OciServer oci;
  public StorageCloudServer storage;
  public JettySolrRunner solr;

  public SolrHost start() throws Exception {
    oci = new OciServer().start();
    System.setProperty("javax.net.ssl.trustStore", oci.getTrustStore());
    System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    storage = new StorageCloudServer("storage", "acme", "jdoe", "secret", 3600000).start();
    System.setProperty("oscs.storageUrl", storage.getStorageUrl());
    System.setProperty("oscs.serviceName", "storage");
    System.setProperty("oscs.domain", "acme");
    System.setProperty("oscs.userName", "jdoe");
    System.setProperty("oscs.password", "secret");
    System.setProperty("oscs.container", "files");
    Path home = Files.createTempDirectory("solr-home");
    for (String file : new String[] {"solr.xml", "ucr/core.properties", "ucr/conf/solrconfig.xml", "ucr/conf/schema.xml",
        "ucr/conf/data-config.xml"}) {
      Files.createDirectories(home.resolve(file).getParent());
      try (InputStream in = SolrHost.class.getResourceAsStream("/" + file)) {
        Files.copy(in, home.resolve(file));
      }
    }
    solr = new JettySolrRunner(home.toString(), JettyConfig.builder().setPort(0).build());
    solr.start();
    return this;
  }

  /** The URL of the ucr core: SOLR_URL and solrURL. */
  public String getCoreUrl() {
    return solr.getBaseUrl() + "/ucr";
  }

  public void stop() throws Exception {
    solr.stop();
    storage.stop();
    oci.stop();
  }

  public static void main(String[] args) throws Exception {
    SolrHost host = new SolrHost().start();
    System.out.println("Solr core (SOLR_URL, solrURL): " + host.getCoreUrl());
    System.out.println("Object storage proxy (proxyHost, proxyPort): 127.0.0.1 " + host.oci.getPort());
    System.out.println("Object storage trust store (javax.net.ssl.trustStore, PKCS12, password changeit): "
        + host.oci.getTrustStore());
    System.out.println("Storage cloud (STORAGE_URL): " + host.storage.getStorageUrl());
  }
}
