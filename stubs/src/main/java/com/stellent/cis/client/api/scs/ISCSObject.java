/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): a value object: named properties.
 */
package com.stellent.cis.client.api.scs;

import com.stellent.cis.client.api.common.ICISProperty;

import java.util.Collection;

public interface ISCSObject {
  void setProperty(String name, String value);

  String getPropertyAsString(String name);

  ICISProperty getProperty(String name);

  /** The properties that have a value. */
  Collection<ICISProperty> getPropertiesWithValue();
}
