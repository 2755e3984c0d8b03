/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): every value object of the API, kept as the content server's own fields (dID,
 * dDocName, dDocTitle, fFolderGUID, fParentGUID, x... metadata and so on).
 */
package com.stellent.cis.impl;

import com.stellent.cis.client.api.common.ICISProperty;
import com.stellent.cis.client.api.common.administrative.adapter.ICISAdapterConfig;
import com.stellent.cis.client.api.scs.ISCSContent;
import com.stellent.cis.client.api.scs.ISCSContentID;
import com.stellent.cis.client.api.scs.ISCSDocumentID;
import com.stellent.cis.client.api.scs.ISCSFolderID;
import com.stellent.cis.client.api.scs.ISCSObject;
import com.stellent.cis.client.api.scs.ISCSRequestModifier;
import com.stellent.cis.client.api.scs.ISCSServerBinder;
import com.stellent.cis.client.api.scs.administrative.query.ISCSDocumentEventData;
import com.stellent.cis.client.api.scs.administrative.query.ISCSSQLQuery;
import com.stellent.cis.client.api.scs.component.folder.ISCSFolder;
import com.stellent.cis.client.api.scs.component.folder.ISCSFolderContent;
import com.stellent.cis.client.api.scs.context.ISCSContext;
import com.stellent.cis.client.api.scs.document.checkin.ISCSCheckinFlags;
import com.stellent.cis.client.api.scs.document.information.ISCSInfoContent;
import com.stellent.cis.client.api.scs.document.information.ISCSRevisionHistory;
import com.stellent.cis.client.api.scs.search.ISCSSearchResult;
import com.stellent.cis.client.io.ICISTransferStream;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.stellent.ridc.model.DataObject;

class CISObject implements ISCSContent, ISCSInfoContent, ISCSFolderContent, ISCSSearchResult, ISCSFolder,
    ISCSRevisionHistory, ISCSDocumentEventData, ISCSContext, ICISAdapterConfig, ISCSCheckinFlags, ISCSSQLQuery,
    ISCSRequestModifier, ISCSServerBinder, ICISTransferStream {

  final Map<String, String> fields = new LinkedHashMap<>();
  final Map<String, List<ISCSObject>> resultSets = new LinkedHashMap<>();
  private CISObject serverBinder;
  private InputStream stream;
  private long contentLength = -1;

  CISObject() {
  }

  CISObject(Map<String, String> fields) {
    this.fields.putAll(fields);
  }

  private String get(String name) {
    return fields.get(name);
  }

  private void set(String name, String value) {
    fields.put(name, value);
  }

  private static CISID id(String value) {
    return value == null ? null : new CISID(value);
  }

  private Date date(String name) {
    try {
      return get(name) == null || get(name).isEmpty() ? null : new SimpleDateFormat(DataObject.DATE_FORMAT).parse(get(name));
    } catch (ParseException e) {
      throw new IllegalStateException("Not a date: " + get(name), e);
    }
  }

  // ISCSObject

  public void setProperty(String name, String value) {
    set(name, value);
  }

  public String getPropertyAsString(String name) {
    return get(name);
  }

  public ICISProperty getProperty(String name) {
    return fields.containsKey(name) ? new CISProperty(name, get(name)) : null;
  }

  public Collection<ICISProperty> getPropertiesWithValue() {
    List<ICISProperty> properties = new ArrayList<>();
    for (Map.Entry<String, String> field : fields.entrySet()) {
      if (field.getValue() != null && !field.getValue().isEmpty()) {
        properties.add(new CISProperty(field.getKey(), field.getValue()));
      }
    }
    return properties;
  }

  // content items

  public void setContentID(ISCSContentID id) {
    set("dDocName", id == null ? null : id.getContentID());
  }

  public ISCSContentID getContentID() {
    return id(get("dDocName"));
  }

  public void setDocumentID(ISCSDocumentID id) {
    set("dID", id == null ? null : id.getDocumentID());
  }

  public ISCSDocumentID getDocumentID() {
    return id(get("dID"));
  }

  public void setFolderID(ISCSFolderID id) {
    set("fFolderGUID", id == null ? null : id.getFolderID());
  }

  public ISCSFolderID getFolderID() {
    return id(get("fFolderGUID"));
  }

  public void setSecurityGroup(String securityGroup) {
    set("dSecurityGroup", securityGroup);
  }

  public String getSecurityGroup() {
    return get("dSecurityGroup");
  }

  public void setSecurityAccount(String securityAccount) {
    set("dDocAccount", securityAccount);
  }

  public String getSecurityAccount() {
    return get("dDocAccount");
  }

  public void setType(String type) {
    set("dDocType", type);
  }

  public String getType() {
    return get("dDocType");
  }

  public void setAuthor(String author) {
    set("dDocAuthor", author);
  }

  public String getAuthor() {
    return get("dDocAuthor");
  }

  public void setTitle(String title) {
    set("dDocTitle", title);
  }

  public String getTitle() {
    return get("dDocTitle");
  }

  public void setComments(String comments) {
    set("xComments", comments);
  }

  public String getComments() {
    return get("xComments");
  }

  public void setRevisionLabel(String label) {
    set("dRevLabel", label);
  }

  public String getRevisionLabel() {
    return get("dRevLabel");
  }

  public boolean isCheckedOut() {
    return "1".equals(get("dIsCheckedOut"));
  }

  public String getCheckedOutUser() {
    return get("dCheckoutUser");
  }

  public int getFileSize() {
    return Integer.parseInt(get("dFileSize"));
  }

  public String getFileName() {
    return get("fFileName");
  }

  public void setFileName(String name) {
    set("fFileName", name);
  }

  public String getFormat() {
    return get("dFormat");
  }

  public Date getCreatedDate() {
    return date("dCreateDate");
  }

  public Date getReleaseDate() {
    return date("dCreateDate");
  }

  public String getRevisionClassID() {
    return get("dRevClassID");
  }

  public boolean isLink() {
    return "soft".equals(get("fFileType"));
  }

  // folders

  public ISCSFolderID getParentID() {
    return id(get("fParentGUID"));
  }

  public void setParentID(ISCSFolderID id) {
    set("fParentGUID", id == null ? null : id.getFolderID());
  }

  public String getFolderName() {
    return get("fFolderName");
  }

  public void setFolderName(String name) {
    set("fFolderName", name);
  }

  public String getFolderOwner() {
    return get("fOwner");
  }

  public void setFolderOwner(String owner) {
    set("fOwner", owner);
  }

  // history events and the context

  public Date getActionDate() {
    return date("dActionDate");
  }

  public String getUser() {
    return get("dUser");
  }

  public void setUser(String user) {
    set("dUser", user);
  }

  public String getAction() {
    return get("dAction");
  }

  public void setAdapterName(String name) {
    set("adapterName", name);
  }

  public String getAdapterName() {
    return get("adapterName");
  }

  // adapters, check-in flags, queries, requests

  public void setName(String name) {
    set("name", name);
  }

  public String getName() {
    return get("name");
  }

  public void setAdapterProperty(String name, String value) {
    set(name, value);
  }

  public void setFileCopy(boolean fileCopy) {
    set("fileCopy", String.valueOf(fileCopy));
  }

  public void setFinished(boolean finished) {
    set("finished", String.valueOf(finished));
  }

  public void setWhereClause(String where) {
    set("whereClause", where);
  }

  public String getWhereClause() {
    return get("whereClause");
  }

  public void setOrderClause(String order) {
    set("orderClause", order);
  }

  public ISCSServerBinder getServerBinder() {
    if (serverBinder == null) {
      serverBinder = new CISObject();
    }
    return serverBinder;
  }

  CISObject serverBinder() {
    return serverBinder;
  }

  public void setService(String service) {
    set("IdcService", service);
  }

  public void addResultSet(String name, List<ISCSObject> rows) {
    resultSets.put(name, rows);
  }

  // transfer streams

  public void setInputStream(InputStream stream) {
    this.stream = stream;
  }

  public InputStream getInputStream() {
    return stream;
  }

  public void setContentLength(long length) {
    contentLength = length;
  }

  public long getContentLength() {
    return contentLength;
  }

  /** A named value of an object. */
  private static class CISProperty implements ICISProperty, ICISProperty.Descriptor, ICISProperty.Value {
    private final String name;
    private final String value;

    CISProperty(String name, String value) {
      this.name = name;
      this.value = value;
    }

    public Descriptor getDescriptor() {
      return this;
    }

    public Value getValue() {
      return this;
    }

    public String getName() {
      return name;
    }

    public String getStringValue() {
      return value == null ? "" : value;
    }

    public boolean getBooleanValue() {
      return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public Date getDateValue() {
      return new CISObject(java.util.Collections.singletonMap(name, value)).date(name);
    }
  }
}
