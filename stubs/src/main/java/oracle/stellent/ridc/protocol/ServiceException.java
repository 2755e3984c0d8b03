/*
 * Stand-in for Oracle's RIDC client (not served by any registry): only the members the UCR code
 * calls.
 */
package oracle.stellent.ridc.protocol;

import oracle.stellent.ridc.IdcClientException;

/** A service the content server ran and refused. */
public class ServiceException extends IdcClientException {
  private static final long serialVersionUID = 1L;

  public ServiceException(String message) {
    super(message);
  }
}
