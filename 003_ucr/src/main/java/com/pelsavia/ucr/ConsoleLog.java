/*
 * Implements the Apache Commons Logging Log interface by sending every message, at any level, to
 * standard output through one of two private helpers. The throwable variants also print the
 * exception's stack trace. No level filtering happens: each isXxxEnabled method returns false.
 * Code that checks those methods before logging therefore prints nothing, while direct calls to
 * the level methods still print.
 */
package com.pelsavia.ucr;

import org.apache.commons.logging.Log;

/**
 * @see org.apache.commons.logging.Log
 *
 */
public class ConsoleLog implements Log
{
	/**
	 * Writes the message's toString() to standard output. A null message raises
	 * NullPointerException, because toString is called without a check.
	 */
	private void logToConsole(Object obj)
	{
		System.out.println(obj.toString());
	}

	private void logToConsole(Object obj, Throwable throwable)
	{
		System.out.println(obj.toString());
		// printStackTrace() writes to standard error, not standard output, so the message and its
		// trace land on different streams. A null throwable raises NullPointerException after the
		// message has already been printed.
		throwable.printStackTrace();
	}

	/**
	 * @see org.apache.commons.logging.Log#debug(Object)
	 */
	public void debug(Object message)
	{
		// Every level method delegates to the same helper, so the output carries no level marker
		// and a trace line looks the same as a fatal one.
		logToConsole(message);
	}

	/**
	 * @see org.apache.commons.logging.Log#debug(Object, Throwable)
	 */
	public void debug(Object message, Throwable throwable)
	{
	    logToConsole(message, throwable);
	}

	/**
	 * @see org.apache.commons.logging.Log#error(Object)
	 */
	public void error(Object message)
	{
		logToConsole(message);
	}

	/**
	 * @see org.apache.commons.logging.Log#error(Object, Throwable)
	 */
	public void error(Object message, Throwable throwable)
	{
	    logToConsole(message, throwable);
	}

	/**
	 * @see org.apache.commons.logging.Log#fatal(Object)
	 */
	public void fatal(Object message)
	{
		logToConsole(message);
	}

	/**
	 * @see org.apache.commons.logging.Log#fatal(Object, Throwable)
	 */
	public void fatal(Object message, Throwable throwable)
	{
	    logToConsole(message, throwable);
	}

	/**
	 * @see org.apache.commons.logging.Log#info(Object)
	 */
	public void info(Object message)
	{
		logToConsole(message);
	}

	/**
	 * @see org.apache.commons.logging.Log#info(Object, Throwable)
	 */
	public void info(Object message, Throwable throwable)
	{
	    logToConsole(message, throwable);
	}

	/**
	 * @see org.apache.commons.logging.Log#isDebugEnabled()
	 */
	public boolean isDebugEnabled()
	{
		// This returns false whether or not debug() prints, and the other five isXxxEnabled
		// methods behave the same way.
		return false;
	}

	/**
	 * @see org.apache.commons.logging.Log#isErrorEnabled()
	 */
	public boolean isErrorEnabled()
	{
		return false;
	}

	/**
	 * @see org.apache.commons.logging.Log#isFatalEnabled()
	 */
	public boolean isFatalEnabled()
	{
		return false;
	}

	/**
	 * @see org.apache.commons.logging.Log#isInfoEnabled()
	 */
	public boolean isInfoEnabled()
	{
		return false;
	}

	/**
	 * @see org.apache.commons.logging.Log#isTraceEnabled()
	 */
	public boolean isTraceEnabled()
	{
		return false;
	}

	/**
	 * @see org.apache.commons.logging.Log#isWarnEnabled()
	 */
	public boolean isWarnEnabled()
	{
		return false;
	}

	/**
	 * @see org.apache.commons.logging.Log#trace(Object)
	 */
	public void trace(Object message)
	{
		logToConsole(message);
	}

	/**
	 * @see org.apache.commons.logging.Log#trace(Object, Throwable)
	 */
	public void trace(Object message, Throwable throwable)
	{
	    logToConsole(message, throwable);
	}

	/**
	 * @see org.apache.commons.logging.Log#warn(Object)
	 */
	public void warn(Object message)
	{
		logToConsole(message);
	}

	/**
	 * @see org.apache.commons.logging.Log#warn(Object, Throwable)
	 */
	public void warn(Object message, Throwable throwable)
	{
	    logToConsole(message, throwable);
	}
}
