package com.pelsavia.ucr;

import java.io.InputStream;

/**
 * This interface is used to pass in a mechanism for processing
 * the stream returned from a UCR, instead of first converting the
 * stream to byte[] and then constructing objects from the byte[].
 *
 * It is up to the UCR implementation if byte[] are kept or if the stream is
 * passed downstream without converting them to byte[] and then back to stream
 */
public interface UCRStreamProcessor {

  /**
   *
   * @param stream Input stream of the opened file ready to be read.
   * @param length The length of the content
   * @throws UniversalContentRepositoryException if processing the stream fails
   */
  void processStream(InputStream stream, long length) throws UniversalContentRepositoryException;
}
