/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): who calls, through which adapter.
 */
package com.stellent.cis.client.api.scs.context;

public interface ISCSContext {
  void setUser(String user);

  String getUser();

  void setAdapterName(String name);

  String getAdapterName();
}
