/*
 * Subclasses RemoteException with a message and optional root cause, so any method declaring
 * RemoteException, such as those in WSConnectionService, may throw it.
 */
package com.pelsavia.ucr.sharepoint.remote.impl;

import java.rmi.RemoteException;

public class FileCheckedOutException extends RemoteException
{

	private static final long serialVersionUID = 8744308925723878214L;

	public FileCheckedOutException(String aMessage) {
	    super(aMessage);
	  }

	  public FileCheckedOutException(String aMessage, Throwable aRootCause) {
	    super(aMessage, aRootCause);
	  }

}
