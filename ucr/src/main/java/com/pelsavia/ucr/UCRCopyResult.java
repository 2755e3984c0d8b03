package com.pelsavia.ucr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A value object that represents the result of a copy operation. The class has 
 * one property for successes and another for failures, either:
 *  <ul>
 *    <li>the UUID of the item in the source tree and the UCRContent of the 
 *        copied item - in the case of a successful copy, or
 *    <li>the UUID of the item in the source tree and the exception 
 *        that was encountered during copy - in the case of a failed copy
 *  </ul>
 * See {@link UniversalContentRepository#deepCopy(UCRSession, UCRContent, UCRContent)} 
 * for more information about a deep copy.
 */
public class UCRCopyResult {

  /**
   * Keeps insertion order and duplicates. The same source UUID can appear more than once, and a
   * UUID can appear here and in m_failures at the same time.
   */
  private List<UCRContentMapping> m_successes;

  /**
   * Keyed by source UUID. A second failure for the same UUID replaces the first exception. HashMap
   * does not preserve insertion order.
   */
  private Map<String, Exception> m_failures;

  /**
   * Creates a new instance.
   */
  public UCRCopyResult() {
    m_successes = new ArrayList<>();
    m_failures = new HashMap<>();
  }
  
  /**
   * @return 
   *    the successful copies in the following format:
   *      <ul><li>the UUID of the item in the source tree -> 
   *              the UCRContent corresponding to the copied item (cannot be 
   *              null).</ul>
   */
  public List<UCRContentMapping> getSuccesses() {
    // Returns the live list, so changes made by the caller are visible in this result.
    return m_successes;
  }

  /**
   * Inserts the specified new mapping.
   * 
   * @param sourceUuid
   *    the UUID of the item in the source tree (cannot be null).
   * @param newContent
   *    the UCRContent corresponding to the copied item (cannot be null).
   */
  public void addSuccess(String sourceUuid, UCRContent newContent) {
    UCRContentMapping mapping = new UCRContentMapping(sourceUuid, newContent);
    m_successes.add(mapping);
  }

  /**
   * @return the failures
   */
  public Map<String, Exception> getFailures() {
    // Returns the live map, so changes made by the caller are visible in this result.
    return m_failures;
  }

  /**
   * Inserts the specified failure.
   * 
   * @param sourceUuid
   *    the UUID of the item in the source tree (cannot be null).
   * @param exception
   *    the exception responsible for the failure (cannot be null).
   */
  public void addFailure(String sourceUuid, Exception exception) {
    m_failures.put(sourceUuid, exception);
  }

}
