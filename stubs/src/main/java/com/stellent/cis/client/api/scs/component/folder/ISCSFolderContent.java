/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): an item of a folder: a content item or a link to one.
 */
package com.stellent.cis.client.api.scs.component.folder;

import com.stellent.cis.client.api.scs.document.ISCSActionContent;

public interface ISCSFolderContent extends ISCSActionContent {
  boolean isLink();

  int getFileSize();

  String getFileName();

  String getFormat();
}
