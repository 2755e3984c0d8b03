/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): the content server APIs; implemented by CISStandIn.
 */
package com.stellent.cis.client.api.scs;

import com.stellent.cis.client.api.scs.administrative.query.ISCSSQLQuery;
import com.stellent.cis.client.api.scs.component.folder.ISCSComponentFolderAPI;
import com.stellent.cis.client.api.scs.context.ISCSContext;
import com.stellent.cis.client.api.scs.document.ISCSActionContent;
import com.stellent.cis.client.api.scs.document.checkin.ISCSDocumentCheckinAPI;
import com.stellent.cis.client.api.scs.document.information.ISCSInfoContent;
import com.stellent.cis.client.api.scs.file.ISCSFileAPI;
import com.stellent.cis.client.api.scs.search.ISCSSearchAPI;
import com.stellent.cis.client.command.CommandException;

import java.util.List;
import java.util.Map;

public interface SCSActiveAPI {
  ISCSContext _createSCSContext();

  ISCSDocumentCheckinAPI getDocumentCheckinAPI();

  CheckoutAPI getDocumentCheckoutAPI();

  DeleteAPI getDocumentDeleteAPI();

  UpdateAPI getDocumentUpdateAPI();

  InformationAPI getDocumentInformationAPI();

  ISCSComponentFolderAPI getComponentFolderAPI();

  ISCSFileAPI getFileAPI();

  ISCSSearchAPI getSearchAPI();

  AdministrativeAPI getAdministrativeAPI();

  AdministrativeQueryAPI getAdministrativeQueryAPI();

  interface CheckoutAPI {
    Response checkoutFileByID(ISCSContext context, ISCSDocumentID id) throws CommandException;

    Response undoCheckoutFileByID(ISCSContext context, ISCSDocumentID id) throws CommandException;
  }

  interface DeleteAPI {
    void deleteContent(ISCSContext context, ISCSDocumentID id) throws CommandException;
  }

  interface UpdateAPI {
    /** Changes only the fields the content gives. */
    Response updateInfo(ISCSContext context, ISCSContent content) throws CommandException;
  }

  interface InformationAPI {
    Response getDocumentInformationByID(ISCSContext context, ISCSDocumentID id) throws CommandException;
  }

  interface AdministrativeAPI {
    Response executeIDCService(ISCSContext context, String service, Map<String, String> fields) throws CommandException;

    Response executeIDCService(ISCSContext context, ISCSServerBinder binder) throws CommandException;
  }

  interface AdministrativeQueryAPI {
    Response queryDocumentHistory(ISCSContext context, ISCSSQLQuery query) throws CommandException;
  }

  /** The answer of a request of these APIs. */
  interface Response {
    ISCSActionContent getContent();

    ISCSInfoContent getDocNode();

    List<?> getRevisionHistory();

    List<?> getResultSet(String name);

    List<?> getDocumentEvents();
  }
}
