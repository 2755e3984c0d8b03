/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): searches of the latest revisions (max <= 0: no cap).
 */
package com.stellent.cis.client.api.scs.search;

import com.stellent.cis.client.api.scs.ISCSRequestModifier;
import com.stellent.cis.client.api.scs.context.ISCSContext;
import com.stellent.cis.client.command.CommandException;

public interface ISCSSearchAPI {
  ISCSSearchResponse search(ISCSRequestModifier modifier, ISCSContext context, String query, int max) throws CommandException;

  ISCSSearchResponse search(ISCSContext context, String query, int max) throws CommandException;
}
