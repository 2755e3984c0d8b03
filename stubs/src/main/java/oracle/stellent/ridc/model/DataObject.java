/*
 * Stand-in for Oracle's RIDC client (not served by any registry): only the members the UCR code
 * calls.
 */
package oracle.stellent.ridc.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/** A row of named string values. */
public class DataObject extends HashMap<String, String> {
  private static final long serialVersionUID = 1L;

  /** The form dates take in values, as in the query text of searches. */
  public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

  public int getInteger(String name) {
    return Integer.parseInt(get(name));
  }

  public Date getDate(String name) {
    String value = get(name);
    try {
      return value == null ? null : new SimpleDateFormat(DATE_FORMAT).parse(value);
    } catch (ParseException e) {
      throw new IllegalArgumentException(name + " is no date: " + value, e);
    }
  }
}
