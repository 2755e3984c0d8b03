/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): the answer about one folder.
 */
package com.stellent.cis.client.api.scs.component.folder;

public interface ISCSFolderSingleNodeResponse {
  ISCSFolder getFolder();

  ISCSFolder getCurrentFolder();
}
