/*
 * Stand-in for Oracle's RIDC client (not served by any registry): only the members the UCR code
 * calls.
 */
package oracle.stellent.ridc;

/** Connection settings; the in-memory server has no connections, so they are only kept. */
public class IdcClientConfig {
  private int socketTimeout;
  private int connectionSize;

  public void setSocketTimeout(int socketTimeout) {
    this.socketTimeout = socketTimeout;
  }

  public void setConnectionSize(int connectionSize) {
    this.connectionSize = connectionSize;
  }
}
