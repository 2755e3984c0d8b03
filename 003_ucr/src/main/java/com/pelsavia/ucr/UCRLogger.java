package com.pelsavia.ucr;

import org.apache.commons.logging.Log;

/**
 * UCRLogger is a static utility to get an instance of a logger for
 * repository use.
 * 
 */
public class UCRLogger
{
	/**
	 * Null until setLog or the first getLog call.
	 */
	static Log logInstance;

	private UCRLogger()
	{

	}

	/**
	 * Will resturn a null log instance (in other words a logger that doesn't do anything)
	 * unless it has been configured.
	 * @return Log
	 */
	public static Log getLog()
	{
	    //Return a null log if no logger is configured for the repository.
		Log log = logInstance;
		if( log == null )
		{
			// Installed once; later calls return the same NullLog until setLog replaces it.
			logInstance = new NullLog();
		}
		return logInstance;
	}

	/**
	 * Sets the log instance for the repositories to use.
	 * @param log
	 */
	public static void setLog(Log log)
	{
		// A null argument is ignored and the current logger stays.
		if (log != null)
		{
			logInstance = log;
			// Logged through the new logger, so it is the first message it receives.
			logInstance.info("UCR logging has been configured.");
			
		}
	}
}
