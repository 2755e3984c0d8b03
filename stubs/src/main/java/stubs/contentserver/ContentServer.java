/*
 * Stand-in for an Oracle content server: one in-memory store for every client of this JVM,
 * reached through the RIDC client stand-in (oracle.stellent.ridc.IdcClient.sendRequest).
 */
package stubs.contentserver;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.protocol.ServiceException;
import oracle.stellent.ridc.protocol.ServiceResponse;

/** Runs the services of a content server on an in-memory store. */
public class ContentServer {
  private static final ContentServer INSTANCE = new ContentServer();

  public static ContentServer get() {
    return INSTANCE;
  }

  /** Runs the binder's IdcService as the given user. */
  public synchronized ServiceResponse execute(String user, DataBinder request) throws IdcClientException {
    throw new ServiceException("Unknown service " + request.getLocal("IdcService"));
  }
}
