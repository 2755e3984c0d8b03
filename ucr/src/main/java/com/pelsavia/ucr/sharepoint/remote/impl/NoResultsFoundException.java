/*
 * Extends RemoteException with message-only and message-plus-cause constructors; callers catching
 * RemoteException, as WSConnectionService methods declare, also receive this type.
 */
package com.pelsavia.ucr.sharepoint.remote.impl;

import java.rmi.RemoteException;

public class NoResultsFoundException extends RemoteException
{


	private static final long serialVersionUID = 4297642950156853503L;

	public NoResultsFoundException(String aMessage) {
	    super(aMessage);
	  }

	  public NoResultsFoundException(String aMessage, Throwable aRootCause) {
	    super(aMessage, aRootCause);
	  }
}
