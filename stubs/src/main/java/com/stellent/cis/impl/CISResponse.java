/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): the answers of its requests.
 */
package com.stellent.cis.impl;

import com.stellent.cis.client.api.scs.SCSActiveAPI;
import com.stellent.cis.client.api.scs.component.folder.ISCSFolder;
import com.stellent.cis.client.api.scs.component.folder.ISCSFolderDisplayResponse;
import com.stellent.cis.client.api.scs.component.folder.ISCSFolderSingleNodeResponse;
import com.stellent.cis.client.api.scs.document.ISCSActionContent;
import com.stellent.cis.client.api.scs.document.checkin.ISCSDocumentCheckinResponse;
import com.stellent.cis.client.api.scs.document.information.ISCSInfoContent;
import com.stellent.cis.client.api.scs.search.ISCSSearchResponse;

import java.util.ArrayList;
import java.util.List;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;

class CISResponse implements SCSActiveAPI.Response, ISCSFolderDisplayResponse, ISCSFolderSingleNodeResponse,
    ISCSDocumentCheckinResponse, ISCSSearchResponse {

  /** The content item or folder answered about. */
  CISObject node;
  /** The folders, search results, revisions or history events answered. */
  final List<CISObject> list = new ArrayList<>();
  final List<CISObject> items = new ArrayList<>();
  DataBinder binder;

  CISResponse(CISObject node) {
    this.node = node;
  }

  public ISCSActionContent getContent() {
    return node;
  }

  public ISCSInfoContent getDocNode() {
    return node;
  }

  public ISCSFolder getFolder() {
    return node;
  }

  public ISCSFolder getCurrentFolder() {
    return node;
  }

  public List<?> getRevisionHistory() {
    return list;
  }

  public List<?> getDocumentEvents() {
    return list;
  }

  public List<?> getResults() {
    return list;
  }

  public List<?> getFolders() {
    return list;
  }

  public List<?> getItems() {
    return items;
  }

  public List<?> getResultSet(String name) {
    List<CISObject> rows = new ArrayList<>();
    DataResultSet resultSet = binder.getResultSet(name);
    if (resultSet != null) {
      for (DataObject row : resultSet.getRows()) {
        rows.add(new CISObject(row));
      }
    }
    return rows;
  }
}
