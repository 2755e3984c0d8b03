package com.pelsavia.ucr;

import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * Slf4j Logger that prints to standard output. Only the single-message overloads and the
 * message-plus-throwable overloads without a Marker print anything. Every format/argument overload
 * and every Marker overload returns without output, so placeholders are never substituted.
 */
public class ConsoleLog implements Logger {

  /**
   * @param format
   * @param arg
   * @see org.slf4j.Logger#debug(java.lang.String, java.lang.Object)
   */
  @Override
  public void debug(String format, Object arg) {
  }

  /**
   * @param format
   * @param arg1
   * @param arg2
   * @see org.slf4j.Logger#debug(java.lang.String, java.lang.Object, java.lang.Object)
   */
  @Override
  public void debug(String format, Object arg1, Object arg2) {
  }

  /**
   * @param format
   * @param arguments
   * @see org.slf4j.Logger#debug(java.lang.String, java.lang.Object[])
   */
  @Override
  public void debug(String format, Object... arguments) {
  }

  /**
   * @return
   * @see org.slf4j.Logger#getName()
   */
  @Override
  public String getName() {
    // Fixed name, the same for every instance.
    return "Console";
  }

  /**
   * @param format
   * @param arg
   * @see org.slf4j.Logger#info(java.lang.String, java.lang.Object)
   */
  @Override
  public void info(String format, Object arg) {
  }

  /**
   * @param format
   * @param arg1
   * @param arg2
   * @see org.slf4j.Logger#info(java.lang.String, java.lang.Object, java.lang.Object)
   */
  @Override
  public void info(String format, Object arg1, Object arg2) {
  }

  /**
   * @param format
   * @param arguments
   * @see org.slf4j.Logger#info(java.lang.String, java.lang.Object[])
   */
  @Override
  public void info(String format, Object... arguments) {

  }

  /**
   * @param format
   * @param arg
   * @see org.slf4j.Logger#warn(java.lang.String, java.lang.Object)
   */
  @Override
  public void warn(String format, Object arg) {
  }

  /**
   * @param format
   * @param arg1
   * @param arg2
   * @see org.slf4j.Logger#warn(java.lang.String, java.lang.Object, java.lang.Object)
   */
  @Override
  public void warn(String format, Object arg1, Object arg2) {

  }

  /**
   * @param format
   * @param arguments
   * @see org.slf4j.Logger#warn(java.lang.String, java.lang.Object[])
   */
  @Override
  public void warn(String format, Object... arguments) {

  }

  /**
   * @param format
   * @param arg
   * @see org.slf4j.Logger#error(java.lang.String, java.lang.Object)
   */
  @Override
  public void error(String format, Object arg) {
  }

  /**
   * @param format
   * @param arg1
   * @param arg2
   * @see org.slf4j.Logger#error(java.lang.String, java.lang.Object, java.lang.Object)
   */
  @Override
  public void error(String format, Object arg1, Object arg2) {

  }

  /**
   * @param format
   * @param arguments
   * @see org.slf4j.Logger#error(java.lang.String, java.lang.Object[])
   */
  @Override
  public void error(String format, Object... arguments) {

  }

  /**
   * @return
   * @see org.slf4j.Logger#isTraceEnabled()
   */
  @Override
  public boolean isTraceEnabled() {
    // Every unmarked level reports enabled. The Marker variants below all report disabled, so a
    // caller guarding with isXxxEnabled(marker) never reaches the printing code.
    return true;
  }

  /**
   * @param msg
   * @see org.slf4j.Logger#trace(java.lang.String)
   */
  @Override
  public void trace(String msg) {
    // Trace, debug, info, warn and error all print the same way, with no level or timestamp
    // prefix, so the output lines cannot be told apart by level.
    logToConsole(msg);
  }

  /**
   * @param format
   * @param arg
   * @see org.slf4j.Logger#trace(java.lang.String, java.lang.Object)
   */
  @Override
  public void trace(String format, Object arg) {
  }

  /**
   * @param format
   * @param arg1
   * @param arg2
   * @see org.slf4j.Logger#trace(java.lang.String, java.lang.Object, java.lang.Object)
   */
  @Override
  public void trace(String format, Object arg1, Object arg2) {

  }

  /**
   * @param format
   * @param arguments
   * @see org.slf4j.Logger#trace(java.lang.String, java.lang.Object[])
   */
  @Override
  public void trace(String format, Object... arguments) {

  }

  /**
   * @return
   * @see org.slf4j.Logger#isDebugEnabled()
   */
  @Override
  public boolean isDebugEnabled() {
    return true;
  }

  /**
   * @param msg
   * @see org.slf4j.Logger#debug(java.lang.String)
   */
  @Override
  public void debug(String msg) {
    logToConsole(msg);
  }

  /**
   * @return
   * @see org.slf4j.Logger#isInfoEnabled()
   */
  @Override
  public boolean isInfoEnabled() {
    return true;
  }

  /**
   * @param msg
   * @see org.slf4j.Logger#info(java.lang.String)
   */
  @Override
  public void info(String msg) {
    logToConsole(msg);
  }

  /**
   * @return
   * @see org.slf4j.Logger#isWarnEnabled()
   */
  @Override
  public boolean isWarnEnabled() {
    return true;
  }

  /**
   * @param msg
   * @see org.slf4j.Logger#warn(java.lang.String)
   */
  @Override
  public void warn(String msg) {
    logToConsole(msg);
  }

  /**
   * @return
   * @see org.slf4j.Logger#isErrorEnabled()
   */
  @Override
  public boolean isErrorEnabled() {
    return true;
  }

  /**
   * @param msg
   * @see org.slf4j.Logger#error(java.lang.String)
   */
  @Override
  public void error(String msg) {
    logToConsole(msg);
  }

  /**
   * @param msg
   * @param t
   * @see org.slf4j.Logger#trace(java.lang.String, java.lang.Throwable)
   */
  @Override
  public void trace(String msg, Throwable t) {
    logToConsole(msg, t);
  }

  /**
   * @param msg
   * @param t
   * @see org.slf4j.Logger#debug(java.lang.String, java.lang.Throwable)
   */
  @Override
  public void debug(String msg, Throwable t) {
    logToConsole(msg, t);
  }

  /**
   * @param msg
   * @param t
   * @see org.slf4j.Logger#info(java.lang.String, java.lang.Throwable)
   */
  @Override
  public void info(String msg, Throwable t) {
    logToConsole(msg, t);
  }

  /**
   * @param msg
   * @param t
   * @see org.slf4j.Logger#warn(java.lang.String, java.lang.Throwable)
   */
  @Override
  public void warn(String msg, Throwable t) {
    logToConsole(msg, t);
  }

  /**
   * @param msg
   * @param t
   * @see org.slf4j.Logger#error(java.lang.String, java.lang.Throwable)
   */
  @Override
  public void error(String msg, Throwable t) {
    logToConsole(msg, t);
  }

  /**
   * @param marker
   * @return
   * @see org.slf4j.Logger#isTraceEnabled(org.slf4j.Marker)
   */
  @Override
  public boolean isTraceEnabled(Marker marker) {
    // Returns false for any marker, null included, which matches the Marker overloads that print
    // nothing.
    return false;
  }

  /**
   * @param marker
   * @param msg
   * @see org.slf4j.Logger#trace(org.slf4j.Marker, java.lang.String)
   */
  @Override
  public void trace(Marker marker, String msg) {
  }

  /**
   * @param marker
   * @param format
   * @param arg
   * @see org.slf4j.Logger#trace(org.slf4j.Marker, java.lang.String, java.lang.Object)
   */
  @Override
  public void trace(Marker marker, String format, Object arg) {
  }

  /**
   * @param marker
   * @param format
   * @param arg1
   * @param arg2
   * @see org.slf4j.Logger#trace(org.slf4j.Marker, java.lang.String, java.lang.Object,
   *      java.lang.Object)
   */
  @Override
  public void trace(Marker marker, String format, Object arg1, Object arg2) {

  }

  /**
   * @param marker
   * @param format
   * @param argArray
   * @see org.slf4j.Logger#trace(org.slf4j.Marker, java.lang.String, java.lang.Object[])
   */
  @Override
  public void trace(Marker marker, String format, Object... argArray) {

  }

  /**
   * @param marker
   * @param msg
   * @param t
   * @see org.slf4j.Logger#trace(org.slf4j.Marker, java.lang.String, java.lang.Throwable)
   */
  @Override
  public void trace(Marker marker, String msg, Throwable t) {
  }

  /**
   * @param marker
   * @return
   * @see org.slf4j.Logger#isDebugEnabled(org.slf4j.Marker)
   */
  @Override
  public boolean isDebugEnabled(Marker marker) {
    // Returns false for any marker, null included.
    return false;
  }

  /**
   * @param marker
   * @param msg
   * @see org.slf4j.Logger#debug(org.slf4j.Marker, java.lang.String)
   */
  @Override
  public void debug(Marker marker, String msg) {
  }

  /**
   * @param marker
   * @param format
   * @param arg
   * @see org.slf4j.Logger#debug(org.slf4j.Marker, java.lang.String, java.lang.Object)
   */
  @Override
  public void debug(Marker marker, String format, Object arg) {
  }

  /**
   * @param marker
   * @param format
   * @param arg1
   * @param arg2
   * @see org.slf4j.Logger#debug(org.slf4j.Marker, java.lang.String, java.lang.Object,
   *      java.lang.Object)
   */
  @Override
  public void debug(Marker marker, String format, Object arg1, Object arg2) {

  }

  /**
   * @param marker
   * @param format
   * @param arguments
   * @see org.slf4j.Logger#debug(org.slf4j.Marker, java.lang.String, java.lang.Object[])
   */
  @Override
  public void debug(Marker marker, String format, Object... arguments) {

  }

  /**
   * @param marker
   * @param msg
   * @param t
   * @see org.slf4j.Logger#debug(org.slf4j.Marker, java.lang.String, java.lang.Throwable)
   */
  @Override
  public void debug(Marker marker, String msg, Throwable t) {
  }

  /**
   * @param marker
   * @return
   * @see org.slf4j.Logger#isInfoEnabled(org.slf4j.Marker)
   */
  @Override
  public boolean isInfoEnabled(Marker marker) {
    // Returns false for any marker, null included.
    return false;
  }

  /**
   * @param marker
   * @param msg
   * @see org.slf4j.Logger#info(org.slf4j.Marker, java.lang.String)
   */
  @Override
  public void info(Marker marker, String msg) {
  }

  /**
   * @param marker
   * @param format
   * @param arg
   * @see org.slf4j.Logger#info(org.slf4j.Marker, java.lang.String, java.lang.Object)
   */
  @Override
  public void info(Marker marker, String format, Object arg) {
  }

  /**
   * @param marker
   * @param format
   * @param arg1
   * @param arg2
   * @see org.slf4j.Logger#info(org.slf4j.Marker, java.lang.String, java.lang.Object, java.lang.Object)
   */
  @Override
  public void info(Marker marker, String format, Object arg1, Object arg2) {

  }

  /**
   * @param marker
   * @param format
   * @param arguments
   * @see org.slf4j.Logger#info(org.slf4j.Marker, java.lang.String, java.lang.Object[])
   */
  @Override
  public void info(Marker marker, String format, Object... arguments) {

  }

  /**
   * @param marker
   * @param msg
   * @param t
   * @see org.slf4j.Logger#info(org.slf4j.Marker, java.lang.String, java.lang.Throwable)
   */
  @Override
  public void info(Marker marker, String msg, Throwable t) {
  }

  /**
   * @param marker
   * @return
   * @see org.slf4j.Logger#isWarnEnabled(org.slf4j.Marker)
   */
  @Override
  public boolean isWarnEnabled(Marker marker) {
    // Returns false for any marker, null included.
    return false;
  }

  /**
   * @param marker
   * @param msg
   * @see org.slf4j.Logger#warn(org.slf4j.Marker, java.lang.String)
   */
  @Override
  public void warn(Marker marker, String msg) {
  }

  /**
   * @param marker
   * @param format
   * @param arg
   * @see org.slf4j.Logger#warn(org.slf4j.Marker, java.lang.String, java.lang.Object)
   */
  @Override
  public void warn(Marker marker, String format, Object arg) {
  }

  /**
   * @param marker
   * @param format
   * @param arg1
   * @param arg2
   * @see org.slf4j.Logger#warn(org.slf4j.Marker, java.lang.String, java.lang.Object, java.lang.Object)
   */
  @Override
  public void warn(Marker marker, String format, Object arg1, Object arg2) {

  }

  /**
   * @param marker
   * @param format
   * @param arguments
   * @see org.slf4j.Logger#warn(org.slf4j.Marker, java.lang.String, java.lang.Object[])
   */
  @Override
  public void warn(Marker marker, String format, Object... arguments) {

  }

  /**
   * @param marker
   * @param msg
   * @param t
   * @see org.slf4j.Logger#warn(org.slf4j.Marker, java.lang.String, java.lang.Throwable)
   */
  @Override
  public void warn(Marker marker, String msg, Throwable t) {
  }

  /**
   * @param marker
   * @return
   * @see org.slf4j.Logger#isErrorEnabled(org.slf4j.Marker)
   */
  @Override
  public boolean isErrorEnabled(Marker marker) {
    // Returns false for any marker, null included.
    return false;
  }

  /**
   * @param marker
   * @param msg
   * @see org.slf4j.Logger#error(org.slf4j.Marker, java.lang.String)
   */
  @Override
  public void error(Marker marker, String msg) {
  }

  /**
   * @param marker
   * @param format
   * @param arg
   * @see org.slf4j.Logger#error(org.slf4j.Marker, java.lang.String, java.lang.Object)
   */
  @Override
  public void error(Marker marker, String format, Object arg) {
  }

  /**
   * @param marker
   * @param format
   * @param arg1
   * @param arg2
   * @see org.slf4j.Logger#error(org.slf4j.Marker, java.lang.String, java.lang.Object, java.lang.Object)
   */
  @Override
  public void error(Marker marker, String format, Object arg1, Object arg2) {

  }

  /**
   * @param marker
   * @param format
   * @param arguments
   * @see org.slf4j.Logger#error(org.slf4j.Marker, java.lang.String, java.lang.Object[])
   */
  @Override
  public void error(Marker marker, String format, Object... arguments) {

  }

  /**
   * @param marker
   * @param msg
   * @param t
   * @see org.slf4j.Logger#error(org.slf4j.Marker, java.lang.String, java.lang.Throwable)
   */
  @Override
  public void error(Marker marker, String msg, Throwable t) {
  }
  
  /**
   * Shared sink for every printing overload, so changing the output format or destination here
   * changes all levels at once.
   */
  private static void logToConsole(Object msg) {
    // A null message throws NullPointerException from toString() instead of printing "null".
    System.out.println(msg.toString());
  }
  
  /**
   * Prints the message first, then the stack trace.
   */
  private static void logToConsole(Object msg, Throwable t) {
    logToConsole(msg);
    // printStackTrace writes to System.err, while the message goes to System.out. The two streams
    // can interleave or be redirected separately. A null throwable throws NullPointerException
    // after the message has already printed.
    t.printStackTrace();
  }

}
