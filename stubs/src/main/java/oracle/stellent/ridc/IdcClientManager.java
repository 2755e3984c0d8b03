/*
 * Stand-in for Oracle's RIDC client (not served by any registry): only the members the UCR code
 * calls.
 */
package oracle.stellent.ridc;

/** Makes clients for idc:// URLs. */
public class IdcClientManager {

  public IdcClient createClient(String url) throws IdcClientException {
    if (url == null || !url.startsWith("idc://")) {
      throw new IdcClientException("Unsupported protocol in " + url);
    }
    return new IdcClient(url);
  }
}
