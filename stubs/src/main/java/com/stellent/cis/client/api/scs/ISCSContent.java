/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): a content item to check in or update.
 */
package com.stellent.cis.client.api.scs;

public interface ISCSContent extends ISCSObject {
  void setContentID(ISCSContentID id);

  void setDocumentID(ISCSDocumentID id);

  void setFolderID(ISCSFolderID id);

  void setSecurityGroup(String securityGroup);

  void setSecurityAccount(String securityAccount);

  void setType(String type);

  void setAuthor(String author);

  void setTitle(String title);

  void setComments(String comments);

  void setRevisionLabel(String label);
}
