/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): a listing of folders and items.
 */
package com.stellent.cis.client.api.scs.component.folder;

import java.util.List;

public interface ISCSFolderDisplayResponse {
  List<?> getFolders();

  List<?> getItems();
}
