/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): one event of a document's history.
 */
package com.stellent.cis.client.api.scs.administrative.query;

import com.stellent.cis.client.api.scs.ISCSDocumentID;

import java.util.Date;

public interface ISCSDocumentEventData {
  ISCSDocumentID getDocumentID();

  Date getActionDate();

  String getUser();

  String getAction();
}
