/*
 * Stand-in for Oracle's RIDC client (not served by any registry): only the members the UCR code
 * calls.
 */
package oracle.stellent.ridc;

/** The user a request runs as. */
public class IdcContext {
  private final String user;

  public IdcContext(String user) {
    this.user = user;
  }

  public String getUser() {
    return user;
  }
}
