/*
 * Stand-in for Oracle's RIDC client (not served by any registry): only the members the UCR code
 * calls.
 */
package oracle.stellent.ridc.model;

import java.util.ArrayList;
import java.util.List;

/** A named table of rows. */
public class DataResultSet {
  private final List<DataObject> rows = new ArrayList<>();

  /** The live, changeable rows. */
  public List<DataObject> getRows() {
    return rows;
  }
}
