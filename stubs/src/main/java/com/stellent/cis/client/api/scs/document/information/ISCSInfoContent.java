/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): everything about one revision.
 */
package com.stellent.cis.client.api.scs.document.information;

import com.stellent.cis.client.api.scs.ISCSContentID;
import com.stellent.cis.client.api.scs.document.ISCSActionContent;

import java.util.Date;

public interface ISCSInfoContent extends ISCSActionContent {
  ISCSContentID getContentID();

  String getCheckedOutUser();

  int getFileSize();

  String getFileName();

  String getFormat();

  String getComments();

  Date getCreatedDate();

  String getSecurityAccount();

  String getRevisionClassID();
}
