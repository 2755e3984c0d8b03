/*
 * Stand-in for Oracle's RIDC client (not served by any registry): only the members the UCR code
 * calls. Requests are answered by the in-memory content server of stubs.contentserver.
 */
package oracle.stellent.ridc;

/** A failed request; the message is never null. */
public class IdcClientException extends Exception {
  private static final long serialVersionUID = 1L;

  public IdcClientException(String message) {
    super(message);
  }
}
