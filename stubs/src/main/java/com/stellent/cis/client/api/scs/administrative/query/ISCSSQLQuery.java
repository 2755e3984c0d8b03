/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): a query of the document history.
 */
package com.stellent.cis.client.api.scs.administrative.query;

public interface ISCSSQLQuery {
  void setWhereClause(String where);

  String getWhereClause();

  void setOrderClause(String order);
}
