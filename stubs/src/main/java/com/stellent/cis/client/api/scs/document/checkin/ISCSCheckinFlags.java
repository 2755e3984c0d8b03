/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): the options of a check-in.
 */
package com.stellent.cis.client.api.scs.document.checkin;

public interface ISCSCheckinFlags {
  void setFileCopy(boolean fileCopy);

  void setFinished(boolean finished);
}
