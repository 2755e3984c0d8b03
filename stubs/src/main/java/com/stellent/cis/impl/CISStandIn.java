/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): the application and all its APIs. Each call becomes a service request of the
 * in-memory content server of this JVM (stubs.contentserver.ContentServer, the one behind the
 * RIDC stand-in), sent as the context's user through an adapter registered with updateAdapter.
 */
package com.stellent.cis.impl;

import com.stellent.cis.ICISApplication;
import com.stellent.cis.client.api.common.administrative.adapter.ICISAdapterConfig;
import com.stellent.cis.client.api.common.administrative.adapter.ICISAdministrativeAdapterAPI;
import com.stellent.cis.client.api.scs.ISCSContent;
import com.stellent.cis.client.api.scs.ISCSContentID;
import com.stellent.cis.client.api.scs.ISCSDocumentID;
import com.stellent.cis.client.api.scs.ISCSFolderID;
import com.stellent.cis.client.api.scs.ISCSFolderPathID;
import com.stellent.cis.client.api.scs.ISCSObject;
import com.stellent.cis.client.api.scs.ISCSRequestModifier;
import com.stellent.cis.client.api.scs.ISCSServerBinder;
import com.stellent.cis.client.api.scs.SCSActiveAPI;
import com.stellent.cis.client.api.scs.administrative.query.ISCSSQLQuery;
import com.stellent.cis.client.api.scs.component.folder.ISCSComponentFolderAPI;
import com.stellent.cis.client.api.scs.component.folder.ISCSFolder;
import com.stellent.cis.client.api.scs.component.folder.ISCSFolderDisplayResponse;
import com.stellent.cis.client.api.scs.component.folder.ISCSFolderSingleNodeResponse;
import com.stellent.cis.client.api.scs.context.ISCSContext;
import com.stellent.cis.client.api.scs.document.checkin.ISCSCheckinFlags;
import com.stellent.cis.client.api.scs.document.checkin.ISCSDocumentCheckinAPI;
import com.stellent.cis.client.api.scs.document.checkin.ISCSDocumentCheckinResponse;
import com.stellent.cis.client.api.scs.file.ISCSFileAPI;
import com.stellent.cis.client.api.scs.search.ISCSSearchAPI;
import com.stellent.cis.client.api.scs.search.ISCSSearchResponse;
import com.stellent.cis.client.command.CommandException;
import com.stellent.cis.client.io.ICISTransferStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.TransferFile;
import oracle.stellent.ridc.protocol.ServiceResponse;

import stubs.contentserver.ContentServer;

class CISStandIn implements ICISApplication, ICISApplication.UCPMAPI, ICISApplication.CommonAPI,
    ICISAdministrativeAdapterAPI, SCSActiveAPI, SCSActiveAPI.CheckoutAPI, SCSActiveAPI.DeleteAPI, SCSActiveAPI.UpdateAPI,
    SCSActiveAPI.InformationAPI, SCSActiveAPI.AdministrativeAPI, SCSActiveAPI.AdministrativeQueryAPI,
    ISCSComponentFolderAPI, ISCSDocumentCheckinAPI, ISCSFileAPI, ISCSSearchAPI {

  private static final List<Class<?>> IDS = Arrays.asList(ISCSDocumentID.class, ISCSContentID.class, ISCSFolderID.class,
      ISCSFolderPathID.class);

  private final Map<String, ICISAdapterConfig> adapters = new HashMap<>();

  // REQUESTS

  private static DataBinder binder(String service, Map<String, String> fields) {
    DataBinder binder = new DataBinder();
    for (Map.Entry<String, String> field : fields.entrySet()) {
      if (field.getValue() != null) {
        binder.putLocal(field.getKey(), field.getValue());
      }
    }
    binder.putLocal("IdcService", service);
    return binder;
  }

  private static DataBinder binder(String service, String... namesAndValues) {
    Map<String, String> fields = new HashMap<>();
    for (int i = 0; i < namesAndValues.length; i += 2) {
      fields.put(namesAndValues[i], namesAndValues[i + 1]);
    }
    return binder(service, fields);
  }

  private ServiceResponse send(ISCSContext context, DataBinder request) throws CommandException {
    if (!adapters.containsKey(context.getAdapterName())) {
      throw new CommandException("The adapter " + context.getAdapterName() + " is not configured.");
    }
    try {
      return ContentServer.get().execute(context.getUser(), request);
    } catch (IdcClientException e) {
      throw new CommandException(e.getMessage());
    }
  }

  private DataBinder call(ISCSContext context, DataBinder request) throws CommandException {
    try {
      return send(context, request).getResponseAsBinder();
    } catch (IdcClientException e) {
      throw new CommandException(e.getMessage());
    }
  }

  private static DataObject first(DataBinder answer, String resultSet) {
    return answer.getResultSet(resultSet).getRows().get(0);
  }

  /** A revision with everything known of it; the row of a folder listing, if any, adds its entry. */
  private CISObject document(ISCSContext context, String id, DataObject entry) throws CommandException {
    DataBinder answer = call(context, binder("DOC_INFO", "dID", id));
    CISObject document = new CISObject(first(answer, "DOC_INFO"));
    document.fields.put("fFolderGUID", first(answer, "FileInfo").get("fParentGUID"));
    document.fields.put("fFileName", first(answer, "FileInfo").get("fFileName"));
    if (entry != null) {
      document.fields.putAll(entry);
      if (document.isLink()) {
        document.fields.put("dLinkID", entry.get("fFileGUID"));
        document.fields.put("dLinkCreateDate", entry.get("fCreateDate"));
      }
    }
    return document;
  }

  private static CISObject folder(DataObject row) {
    CISObject folder = new CISObject(row);
    folder.fields.put("dDocTitle", row.get("fFolderName"));
    folder.fields.put("dDocAuthor", row.get("fCreator"));
    folder.fields.put("dSecurityGroup", row.get("fSecurityGroup"));
    folder.fields.put("dDocType", row.get("fFolderType"));
    return folder;
  }

  private static Map<String, String> fields(Object object) {
    return ((CISObject) object).fields;
  }

  // THE APPLICATION

  public boolean isInitialized() {
    return true;
  }

  public UCPMAPI getUCPMAPI() {
    return this;
  }

  public SCSActiveAPI getActiveAPI() {
    return this;
  }

  public CommonAPI getCommonAPI() {
    return this;
  }

  public Object createObject(Class<?> type) {
    Object object = IDS.contains(type) ? new CISID(null) : new CISObject();
    if (!type.isInstance(object)) {
      throw new IllegalArgumentException("No object of " + type.getName());
    }
    return object;
  }

  public ICISTransferStream createTransferStream() {
    return new CISObject();
  }

  public ICISAdministrativeAdapterAPI getAdministrativeAdapterAPI() {
    return this;
  }

  public ICISAdapterConfig createAdapter(String type) {
    CISObject adapter = new CISObject();
    adapter.setAdapterProperty("adapterType", type);
    return adapter;
  }

  public void updateAdapter(ICISAdapterConfig config, String name, boolean persist) {
    adapters.put(name, config);
  }

  public ISCSContext _createSCSContext() {
    return new CISObject();
  }

  public ISCSDocumentCheckinAPI getDocumentCheckinAPI() {
    return this;
  }

  public CheckoutAPI getDocumentCheckoutAPI() {
    return this;
  }

  public DeleteAPI getDocumentDeleteAPI() {
    return this;
  }

  public UpdateAPI getDocumentUpdateAPI() {
    return this;
  }

  public InformationAPI getDocumentInformationAPI() {
    return this;
  }

  public ISCSComponentFolderAPI getComponentFolderAPI() {
    return this;
  }

  public ISCSFileAPI getFileAPI() {
    return this;
  }

  public ISCSSearchAPI getSearchAPI() {
    return this;
  }

  public AdministrativeAPI getAdministrativeAPI() {
    return this;
  }

  public AdministrativeQueryAPI getAdministrativeQueryAPI() {
    return this;
  }

  // DOCUMENTS

  public ISCSDocumentCheckinResponse checkinFileStream(ISCSContext context, ISCSContent content, ICISTransferStream stream,
      ISCSCheckinFlags flags) throws CommandException {
    DataBinder request = binder("CHECKIN_NEW", fields(content));
    request.putLocal("fParentGUID", fields(content).get("fFolderGUID"));
    request.addFile("primaryFile", new TransferFile(stream.getInputStream(), stream.getFileName(), stream.getContentLength()));
    return new CISResponse(document(context, call(context, request).getLocal("dID"), null));
  }

  public ISCSDocumentCheckinResponse checkinRevisionStream(ISCSContext context, ISCSContent content,
      ICISTransferStream stream) throws CommandException {
    DataBinder request = binder("CHECKIN_UNIVERSAL", fields(content));
    request.addFile("primaryFile", new TransferFile(stream.getInputStream(), stream.getFileName(), -1));
    return new CISResponse(document(context, call(context, request).getLocal("dID"), null));
  }

  public Response checkoutFileByID(ISCSContext context, ISCSDocumentID id) throws CommandException {
    call(context, binder("CHECKOUT", "dID", id.getDocumentID()));
    return new CISResponse(document(context, id.getDocumentID(), null));
  }

  public Response undoCheckoutFileByID(ISCSContext context, ISCSDocumentID id) throws CommandException {
    DataBinder answer = call(context, binder("UNDO_CHECKOUT", "dID", id.getDocumentID()));
    return new CISResponse(document(context, answer.getLocal("dID"), null));
  }

  public void deleteContent(ISCSContext context, ISCSDocumentID id) throws CommandException {
    call(context, binder("DELETE_DOC", "dID", id.getDocumentID()));
  }

  public Response updateInfo(ISCSContext context, ISCSContent content) throws CommandException {
    call(context, binder("UPDATE_DOCINFO", fields(content)));
    return new CISResponse(document(context, fields(content).get("dID"), null));
  }

  public Response getDocumentInformationByID(ISCSContext context, ISCSDocumentID id) throws CommandException {
    CISResponse response = new CISResponse(document(context, id.getDocumentID(), null));
    DataBinder answer = call(context, binder("DOC_INFO", "dID", id.getDocumentID()));
    for (DataObject revision : answer.getResultSet("REVISION_HISTORY").getRows()) {
      response.list.add(new CISObject(revision));
    }
    return response;
  }

  public ICISTransferStream getFile(ISCSContext context, ISCSDocumentID id) throws CommandException {
    CISObject file = new CISObject();
    try {
      byte[] data = send(context, binder("GET_FILE", "dID", id.getDocumentID())).getResponseStream().readAllBytes();
      file.setInputStream(new ByteArrayInputStream(data));
      file.setContentLength(data.length);
    } catch (IOException e) {
      throw new CommandException(e.getMessage());
    }
    return file;
  }

  // FOLDERS: paths are folder names joined and ended by backslashes

  public ISCSFolderSingleNodeResponse createFolder(ISCSContext context, ISCSFolder folder) throws CommandException {
    Map<String, String> fields = fields(folder);
    DataBinder request = binder("FLD_CREATE_FOLDER", fields);
    request.putLocal("fCreator", fields.get("dDocAuthor"));
    request.putLocal("fSecurityGroup", fields.get("dSecurityGroup"));
    request.putLocal("fFolderType", fields.get("dDocType"));
    return folder(context, binder("FLD_BROWSE", "fFolderGUID", call(context, request).getLocal("fFolderGUID")));
  }

  public ISCSFolderSingleNodeResponse updateInfo(ISCSContext context, ISCSFolder folder) throws CommandException {
    call(context, binder("FLD_EDIT_FOLDER", fields(folder)));
    return getFolder(context, folder.getFolderID());
  }

  private CISResponse folder(ISCSContext context, DataBinder browse) throws CommandException {
    browse.putLocal("folderCount", "0");
    DataBinder answer = call(context, browse);
    CISObject folder = folder(first(answer, "FolderInfo"));
    for (Map.Entry<String, String> field : answer.getLocalData().entrySet()) {
      if (field.getKey().startsWith("x")) {
        folder.fields.put(field.getKey(), field.getValue());
      }
    }
    return new CISResponse(folder);
  }

  public ISCSFolderSingleNodeResponse getFolder(ISCSContext context, ISCSFolderID id) throws CommandException {
    return folder(context, binder("FLD_BROWSE", "fFolderGUID", id.getFolderID()));
  }

  public ISCSFolderSingleNodeResponse getFolder(ISCSContext context, ISCSFolderPathID path) throws CommandException {
    return folder(context, binder("FLD_BROWSE", "path", path.getFolderPath().replace('\\', '/')));
  }

  public ISCSFolderSingleNodeResponse getPathInfo(ISCSContext context, ISCSFolderPathID path) throws CommandException {
    try {
      return getFolder(context, path);
    } catch (CommandException e) {
      return new CISResponse(null);
    }
  }

  public ISCSFolderDisplayResponse listChildren(ISCSContext context, ISCSFolderID id) throws CommandException {
    DataBinder answer = call(context, binder("FLD_BROWSE", "fFolderGUID", id.getFolderID()));
    CISResponse response = new CISResponse(null);
    for (DataObject row : answer.getResultSet("ChildFolders").getRows()) {
      response.list.add(folder(row));
    }
    for (DataObject row : answer.getResultSet("ChildFiles").getRows()) {
      CISObject item = document(context, row.get("dID"), row);
      item.fields.put("fFolderGUID", id.getFolderID());
      response.items.add(item);
    }
    return response;
  }

  public ISCSFolderDisplayResponse listFolders(ISCSContext context, ISCSFolderID id) throws CommandException {
    CISResponse response = (CISResponse) listChildren(context, id);
    response.items.clear();
    return response;
  }

  public ISCSFolderDisplayResponse getFolderHierarchy(ISCSContext context, ISCSFolderID id) throws CommandException {
    CISResponse response = new CISResponse(null);
    for (Object child : listFolders(context, id).getFolders()) {
      response.list.add((CISObject) child);
      for (Object descendant : getFolderHierarchy(context, ((CISObject) child).getFolderID()).getFolders()) {
        response.list.add((CISObject) descendant);
      }
    }
    return response;
  }

  public ISCSFolderSingleNodeResponse getRootFolder(ISCSContext context) throws CommandException {
    return getFolder(context, (ISCSFolderID) new CISID(ContentServer.ROOT));
  }

  public void deleteFolder(ISCSContext context, ISCSFolderID id) throws CommandException {
    call(context, binder("FLD_DELETE", "item1", "fFolderGUID:" + id.getFolderID()));
  }

  /** This store has no trash: deleteFolder removes a folder at once, so there is nothing left to empty. */
  public void emptyTrash(ISCSContext context, List<ISCSFolderID> folderIDs, List<ISCSContentID> contentIDs) {
  }

  public void moveItems(ISCSContext context, ISCSFolderID destination, List<ISCSFolderID> folderIDs,
      List<ISCSContentID> contentIDs) throws CommandException {
    DataBinder request = binder("FLD_MOVE", "destination", "fFolderGUID:" + destination.getFolderID());
    int n = 0;
    for (ISCSFolderID folder : folderIDs) {
      request.putLocal("item" + (++n), "fFolderGUID:" + folder.getFolderID());
    }
    for (ISCSContentID content : contentIDs) {
      DataBinder info = call(context, binder("DOC_INFO_BY_NAME", "dDocName", content.getContentID()));
      request.putLocal("item" + (++n), "fFileGUID:" + first(info, "DOC_INFO").get("fFileGUID"));
    }
    call(context, request);
  }

  // SEARCH, SERVICES AND HISTORY

  public ISCSSearchResponse search(ISCSRequestModifier modifier, ISCSContext context, String query, int max)
      throws CommandException {
    CISObject binder = ((CISObject) modifier).serverBinder();
    DataBinder request = binder("GET_SEARCH_RESULTS", binder == null ? new HashMap<>() : binder.fields);
    request.putLocal("IdcService", "GET_SEARCH_RESULTS");
    request.putLocal("QueryText", query);
    if (max > 0) {
      request.putLocal("ResultCount", String.valueOf(max));
    }
    CISResponse response = new CISResponse(null);
    for (DataObject row : call(context, request).getResultSet("SearchResults").getRows()) {
      response.list.add(document(context, row.get("dID"), null));
    }
    return response;
  }

  public ISCSSearchResponse search(ISCSContext context, String query, int max) throws CommandException {
    return search(new CISObject(), context, query, max);
  }

  public Response executeIDCService(ISCSContext context, String service, Map<String, String> fields)
      throws CommandException {
    CISResponse response = new CISResponse(null);
    response.binder = call(context, binder(service, fields));
    return response;
  }

  public Response executeIDCService(ISCSContext context, ISCSServerBinder binder) throws CommandException {
    CISObject serverBinder = (CISObject) binder;
    DataBinder request = binder(serverBinder.fields.get("IdcService"), serverBinder.fields);
    for (Map.Entry<String, List<ISCSObject>> resultSet : serverBinder.resultSets.entrySet()) {
      DataResultSet rows = new DataResultSet();
      for (ISCSObject row : resultSet.getValue()) {
        DataObject dataRow = new DataObject();
        dataRow.putAll(fields(row));
        rows.getRows().add(dataRow);
      }
      request.addResultSet(resultSet.getKey(), rows);
    }
    CISResponse response = new CISResponse(null);
    response.binder = call(context, request);
    return response;
  }

  public Response queryDocumentHistory(ISCSContext context, ISCSSQLQuery query) throws CommandException {
    DataBinder answer = call(context, binder("GET_DATARESULTSET", "dataSource", "DocHistory", "resultName", "DocHistory",
        "whereClause", query.getWhereClause()));
    CISResponse response = new CISResponse(null);
    for (DataObject event : answer.getResultSet("DocHistory").getRows()) {
      response.list.add(new CISObject(event));
    }
    return response;
  }
}
