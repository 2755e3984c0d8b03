package com.pelsavia.ucr.sharepoint;

/**
 * Parent of the SharePoint layer's checked exceptions.
 */
public class BaseException extends Exception
{
	private static final long serialVersionUID = -2117380640478046347L;

	  public BaseException(String aMessage) {
	    super(aMessage);
	  }

	  /**
	   * 
	   * @param aMessage the exception message
	   * @param aRootCause the root cause of the exception
	   */
	  public BaseException(String aMessage, Throwable aRootCause) {
	    super(aMessage, aRootCause);
	  }
}
