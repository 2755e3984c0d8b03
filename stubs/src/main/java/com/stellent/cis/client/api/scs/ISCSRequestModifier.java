/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): extra settings sent with a request.
 */
package com.stellent.cis.client.api.scs;

public interface ISCSRequestModifier {
  ISCSServerBinder getServerBinder();
}
