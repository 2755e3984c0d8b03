/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): one revision of a content item.
 */
package com.stellent.cis.client.api.scs.document.information;

import com.stellent.cis.client.api.scs.ISCSDocumentID;

public interface ISCSRevisionHistory {
  ISCSDocumentID getDocumentID();

  String getRevisionLabel();
}
