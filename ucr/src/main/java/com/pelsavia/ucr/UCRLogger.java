package com.pelsavia.ucr;

import org.slf4j.Logger;

/**
 * The Class UCRLogger.
 *
 * Overview: A wrapper for the logging functionality of the UCR package.
 *
 * Singleton that is a NullLog unless the setLog method is called.
 */
public class UCRLogger {

  /**
   * The logger.
   */
  static Logger logInstance;

  /**
   * Instantiates a new uCR logger.
   */
  private UCRLogger() {
    // This an empty private constructor to make this a utility class
  }

  /**
   * Get the log.
   *
   * @return the log
   */
  public static Logger getLog() {
    // Falls back to NullLog on first use, so getLog never returns null.
    if (logInstance == null) {
      logInstance = new NullLog();
    }
    return logInstance;
  }

  /**
   * Sets the log.
   *
   * @param log
   *          the new log
   */
  public static void setLog(Logger log) {
    // A null argument is ignored and the current logger stays.
    if(log!=null) {
      logInstance = log;
      logInstance.info("UCR logging has been configured.");
    }
  }
}
