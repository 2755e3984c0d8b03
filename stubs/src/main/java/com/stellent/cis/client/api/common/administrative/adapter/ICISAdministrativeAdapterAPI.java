/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): makes and registers adapters.
 */
package com.stellent.cis.client.api.common.administrative.adapter;

import com.stellent.cis.client.command.CommandException;

public interface ICISAdministrativeAdapterAPI {
  ICISAdapterConfig createAdapter(String type) throws CommandException;

  void updateAdapter(ICISAdapterConfig config, String name, boolean persist) throws CommandException;
}
