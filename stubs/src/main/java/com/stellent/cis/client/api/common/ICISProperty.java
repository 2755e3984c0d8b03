/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): one named value of a value object.
 */
package com.stellent.cis.client.api.common;

import java.util.Date;

public interface ICISProperty {
  Descriptor getDescriptor();

  Value getValue();

  interface Descriptor {
    String getName();
  }

  interface Value {
    String getStringValue();

    boolean getBooleanValue();

    Date getDateValue();
  }
}
