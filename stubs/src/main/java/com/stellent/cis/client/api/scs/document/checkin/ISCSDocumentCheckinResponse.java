/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): the answer of a check-in.
 */
package com.stellent.cis.client.api.scs.document.checkin;

import com.stellent.cis.client.api.scs.document.ISCSActionContent;

public interface ISCSDocumentCheckinResponse {
  ISCSActionContent getContent();
}
