/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): the files of revisions.
 */
package com.stellent.cis.client.api.scs.file;

import com.stellent.cis.client.api.scs.ISCSDocumentID;
import com.stellent.cis.client.api.scs.context.ISCSContext;
import com.stellent.cis.client.command.CommandException;
import com.stellent.cis.client.io.ICISTransferStream;

public interface ISCSFileAPI {
  ICISTransferStream getFile(ISCSContext context, ISCSDocumentID id) throws CommandException;
}
