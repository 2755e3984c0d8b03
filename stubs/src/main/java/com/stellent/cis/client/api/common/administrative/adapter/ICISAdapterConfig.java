/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): the settings of one adapter (a content server connection).
 */
package com.stellent.cis.client.api.common.administrative.adapter;

public interface ICISAdapterConfig {
  void setName(String name);

  String getName();

  void setAdapterProperty(String name, String value);
}
