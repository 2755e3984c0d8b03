/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): the ids of revisions, content items and folders, and folder paths.
 */
package com.stellent.cis.impl;

import com.stellent.cis.client.api.scs.ISCSContentID;
import com.stellent.cis.client.api.scs.ISCSDocumentID;
import com.stellent.cis.client.api.scs.ISCSFolderID;
import com.stellent.cis.client.api.scs.ISCSFolderPathID;

class CISID implements ISCSDocumentID, ISCSContentID, ISCSFolderID, ISCSFolderPathID {
  private String value;

  CISID(String value) {
    this.value = value;
  }

  public String getDocumentID() {
    return value;
  }

  public void setDocumentID(String id) {
    value = id;
  }

  public String getContentID() {
    return value;
  }

  public void setContentID(String id) {
    value = id;
  }

  public String getFolderID() {
    return value;
  }

  public void setFolderID(String id) {
    value = id;
  }

  public String getFolderPath() {
    return value;
  }

  public void setFolderPath(String path) {
    value = path;
  }
}
