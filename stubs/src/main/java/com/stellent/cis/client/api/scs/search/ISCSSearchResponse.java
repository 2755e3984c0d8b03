/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): the results of a search.
 */
package com.stellent.cis.client.api.scs.search;

import java.util.List;

public interface ISCSSearchResponse {
  List<?> getResults();
}
