package com.pelsavia.ucr.sharepoint.remote.impl;

/**
 * A checked Exception rather than a RemoteException, unlike the other failures here, so callers
 * must catch or declare it separately.
 */
public class SharepointSearchException extends Exception
{
	private static final long serialVersionUID = 6471518282502429513L;

	  public SharepointSearchException(String aMessage) {
	    super(aMessage);
	  }

	  /**
	   * 
	   * @param aMessage the exception message
	   * @param aRootCause the root cause of the exception
	   */
	  public SharepointSearchException(String aMessage, Throwable aRootCause) {
	    super(aMessage, aRootCause);
	  }
}
