/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): a folder.
 */
package com.stellent.cis.client.api.scs.component.folder;

import com.stellent.cis.client.api.scs.ISCSFolderID;
import com.stellent.cis.client.api.scs.ISCSObject;

public interface ISCSFolder extends ISCSObject {
  ISCSFolderID getFolderID();

  void setFolderID(ISCSFolderID id);

  ISCSFolderID getParentID();

  void setParentID(ISCSFolderID id);

  String getFolderName();

  void setFolderName(String name);

  String getTitle();

  void setTitle(String title);

  String getFolderOwner();

  void setFolderOwner(String owner);

  String getAuthor();

  void setAuthor(String author);

  String getSecurityGroup();

  void setSecurityGroup(String securityGroup);

  String getSecurityAccount();

  void setSecurityAccount(String securityAccount);

  String getType();

  void setType(String type);
}
