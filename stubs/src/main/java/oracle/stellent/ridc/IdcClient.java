/*
 * Stand-in for Oracle's RIDC client (not served by any registry): only the members the UCR code
 * calls. Every request goes to the one in-memory content server of this JVM, whatever the URL.
 */
package oracle.stellent.ridc;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.protocol.ServiceResponse;

import stubs.contentserver.ContentServer;

/** A client of one content server. */
public class IdcClient {
  private final String url;
  private final IdcClientConfig config = new IdcClientConfig();
  private boolean initialized;

  IdcClient(String url) {
    this.url = url;
  }

  public void initialize() {
    initialized = true;
  }

  public boolean isInitialized() {
    return initialized;
  }

  public IdcClientConfig getConfig() {
    return config;
  }

  public DataBinder createBinder() {
    return new DataBinder();
  }

  /** Runs the binder's IdcService; a failed service throws. */
  public ServiceResponse sendRequest(IdcContext context, DataBinder binder) throws IdcClientException {
    if (!initialized) {
      throw new IdcClientException("The client for " + url + " is not initialized");
    }
    return ContentServer.get().execute(context.getUser(), binder);
  }
}
