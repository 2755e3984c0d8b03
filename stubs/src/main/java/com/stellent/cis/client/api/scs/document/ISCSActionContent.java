/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): the content item an action answers with.
 */
package com.stellent.cis.client.api.scs.document;

import com.stellent.cis.client.api.scs.ISCSDocumentID;
import com.stellent.cis.client.api.scs.ISCSFolderID;
import com.stellent.cis.client.api.scs.ISCSObject;

public interface ISCSActionContent extends ISCSObject {
  ISCSDocumentID getDocumentID();

  ISCSFolderID getFolderID();

  String getTitle();

  String getRevisionLabel();

  boolean isCheckedOut();

  String getAuthor();
}
