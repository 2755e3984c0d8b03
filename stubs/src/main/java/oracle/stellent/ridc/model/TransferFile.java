/*
 * Stand-in for Oracle's RIDC client (not served by any registry): only the members the UCR code
 * calls.
 */
package oracle.stellent.ridc.model;

import java.io.InputStream;

/** A file sent with a request. */
public class TransferFile {
  private final InputStream stream;
  private final String fileName;
  private final long length;

  public TransferFile(InputStream stream, String fileName, long length) {
    this.stream = stream;
    this.fileName = fileName;
    this.length = length;
  }

  public InputStream getInputStream() {
    return stream;
  }

  public String getFileName() {
    return fileName;
  }

  public long getContentLength() {
    return length;
  }
}
