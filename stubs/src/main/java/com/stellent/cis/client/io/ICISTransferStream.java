/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): a file sent or received.
 */
package com.stellent.cis.client.io;

import java.io.InputStream;

public interface ICISTransferStream {
  void setInputStream(InputStream stream);

  InputStream getInputStream();

  void setFileName(String name);

  String getFileName();

  void setContentLength(long length);

  long getContentLength();
}
