/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): check-in of new items and revisions.
 */
package com.stellent.cis.client.api.scs.document.checkin;

import com.stellent.cis.client.api.scs.ISCSContent;
import com.stellent.cis.client.api.scs.context.ISCSContext;
import com.stellent.cis.client.command.CommandException;
import com.stellent.cis.client.io.ICISTransferStream;

public interface ISCSDocumentCheckinAPI {
  ISCSDocumentCheckinResponse checkinFileStream(ISCSContext context, ISCSContent content, ICISTransferStream stream,
      ISCSCheckinFlags flags) throws CommandException;

  ISCSDocumentCheckinResponse checkinRevisionStream(ISCSContext context, ISCSContent content, ICISTransferStream stream)
      throws CommandException;
}
