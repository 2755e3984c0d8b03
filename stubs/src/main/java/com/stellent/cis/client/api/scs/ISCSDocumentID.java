/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): the id of one revision (dID).
 */
package com.stellent.cis.client.api.scs;

public interface ISCSDocumentID {
  String getDocumentID();

  void setDocumentID(String id);
}
