/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): starts the application on the adapter configuration named by
 * cis.config.server.adapterconfig (a URL of an XML file); its adapters then reach the in-memory
 * content server of this JVM (stubs.contentserver.ContentServer), whatever their host and port.
 */
package com.stellent.cis.impl;

import com.stellent.cis.ICISApplication;
import com.stellent.cis.client.command.CommandException;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

public class CISApplicationFactory {

  public static ICISApplication initialize(Properties properties) throws CommandException {
    String adapterConfig = properties.getProperty("cis.config.server.adapterconfig");
    try (InputStream in = new URL(adapterConfig).openStream()) {
      DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
    } catch (Exception e) {
      throw new CommandException("Unable to read the adapter configuration " + adapterConfig + ": " + e.getMessage());
    }
    return new CISStandIn();
  }
}
