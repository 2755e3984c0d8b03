/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): the id of a folder.
 */
package com.stellent.cis.client.api.scs;

public interface ISCSFolderID {
  String getFolderID();

  void setFolderID(String id);
}
