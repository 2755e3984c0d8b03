/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): one result of a search.
 */
package com.stellent.cis.client.api.scs.search;

import com.stellent.cis.client.api.scs.document.ISCSActionContent;

import java.util.Date;

public interface ISCSSearchResult extends ISCSActionContent {
  Date getReleaseDate();
}
