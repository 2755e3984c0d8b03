/*
 * Stand-in for Oracle's RIDC client (not served by any registry): only the members the UCR code
 * calls.
 */
package oracle.stellent.ridc.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/** The local values, result sets, files and field types of a request or an answer. */
public class DataBinder {
  private final DataObject localData = new DataObject();
  private final Map<String, DataResultSet> resultSets = new HashMap<>();
  private final Map<String, TransferFile> files = new HashMap<>();
  private final Collection<String> fieldTypeNames = new LinkedHashSet<>();

  public void putLocal(String name, String value) {
    localData.put(name, value);
  }

  public String getLocal(String name) {
    return localData.get(name);
  }

  public DataObject getLocalData() {
    return localData;
  }

  /** @return the result set, or null when the binder has none of that name */
  public DataResultSet getResultSet(String name) {
    return resultSets.get(name);
  }

  public void addResultSet(String name, DataResultSet resultSet) {
    resultSets.put(name, resultSet);
  }

  public void addFile(String name, TransferFile file) {
    files.put(name, file);
  }

  public TransferFile getFile(String name) {
    return files.get(name);
  }

  /** The names of the fields whose types the answer declares. */
  public Collection<String> getFieldTypeNames() {
    return fieldTypeNames;
  }
}
