/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): the application CISApplicationFactory starts; implemented by CISStandIn.
 */
package com.stellent.cis;

import com.stellent.cis.client.api.common.administrative.adapter.ICISAdministrativeAdapterAPI;
import com.stellent.cis.client.api.scs.SCSActiveAPI;
import com.stellent.cis.client.io.ICISTransferStream;

public interface ICISApplication {
  boolean isInitialized();

  UCPMAPI getUCPMAPI();

  /** The entry to the APIs and the factory of value objects. */
  interface UCPMAPI {
    SCSActiveAPI getActiveAPI();

    CommonAPI getCommonAPI();

    /** A new value object of the given interface of this API. */
    Object createObject(Class<?> type);

    ICISTransferStream createTransferStream();
  }

  interface CommonAPI {
    ICISAdministrativeAdapterAPI getAdministrativeAdapterAPI();
  }
}
