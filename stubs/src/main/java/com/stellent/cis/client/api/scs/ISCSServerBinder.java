/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): a raw service request: service, fields and result sets.
 */
package com.stellent.cis.client.api.scs;

import java.util.List;

public interface ISCSServerBinder {
  void setService(String service);

  void setProperty(String name, String value);

  void addResultSet(String name, List<ISCSObject> rows);
}
