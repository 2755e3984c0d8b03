package com.pelsavia.ucr;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * A UCRStreamProcessor that reads the whole stream into memory, for the byte[] forms of the
 * download methods.
 */
public class UCRByteArrayStreamProcessor implements UCRStreamProcessor {

  private byte[] m_data;

  /**
   * @see com.pelsavia.ucr.UCRStreamProcessor#processStream(java.io.InputStream, long)
   */
  @Override
  public void processStream(InputStream stream, long length) throws UniversalContentRepositoryException {
    try {
      m_data = IOUtils.toByteArray(stream);
    }
    catch (IOException e) {
      throw new UniversalContentRepositoryException(e.getMessage(), e);
    }
  }

  /**
   * @return the bytes read, or null before a stream was processed
   */
  public byte[] getData() {
    return m_data;
  }
}
