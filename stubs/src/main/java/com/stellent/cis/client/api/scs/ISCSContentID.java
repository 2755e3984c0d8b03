/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): the name of a content item (dDocName).
 */
package com.stellent.cis.client.api.scs;

public interface ISCSContentID {
  String getContentID();

  void setContentID(String id);
}
