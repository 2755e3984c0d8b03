/*
 * Stand-in for Oracle's RIDC client (not served by any registry): only the members the UCR code
 * calls.
 */
package oracle.stellent.ridc.protocol;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;

/** The answer to one request: a binder, or a file's bytes. */
public class ServiceResponse {
  private final DataBinder binder;
  private final byte[] stream;

  public ServiceResponse(DataBinder binder, byte[] stream) {
    this.binder = binder;
    this.stream = stream;
  }

  public DataBinder getResponseAsBinder() throws IdcClientException {
    if (binder == null) {
      throw new IdcClientException("The response is a stream, not a binder");
    }
    return binder;
  }

  public InputStream getResponseStream() {
    return new ByteArrayInputStream(stream == null ? new byte[0] : stream);
  }
}
