package com.pelsavia.ucr.sharepoint.remote.impl;

import com.pelsavia.ucr.sharepoint.BaseException;

/**
 * Exception thrown if the file or folder does not exist on the server.
 */
public class ObjectNotFoundException extends BaseException
{
	private static final long serialVersionUID = -5185473632981307419L;

	  public ObjectNotFoundException(String aMessage) {
	    super(aMessage);
	  }

	  /**
	   * 
	   * @param aMessage the exception message
	   * @param aRootCause the root cause of the exception
	   */
	  public ObjectNotFoundException(String aMessage, Throwable aRootCause) {
	    super(aMessage, aRootCause);
	  }
}
