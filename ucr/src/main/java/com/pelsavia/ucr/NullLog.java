package com.pelsavia.ucr;

import org.slf4j.helpers.NOPLogger;

/**
 * An slf4j Logger that drops every message: the UCRLogger until setLog is called.
 */
public class NullLog extends NOPLogger {

  private static final long serialVersionUID = 1L;

  public NullLog() {
    super();
  }
}
