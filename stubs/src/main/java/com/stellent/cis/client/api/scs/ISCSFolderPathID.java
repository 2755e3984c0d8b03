/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): a folder given by its path.
 */
package com.stellent.cis.client.api.scs;

public interface ISCSFolderPathID {
  String getFolderPath();

  void setFolderPath(String path);
}
