/*
 * RemoteException subtype carrying a message and optional cause, so it fits any throws
 * RemoteException clause, including those on WSConnectionService.
 */
package com.pelsavia.ucr.sharepoint.remote.impl;

import java.rmi.RemoteException;

public class FileCheckedInException extends RemoteException
{
	private static final long serialVersionUID = 5403441607239141373L;

	public FileCheckedInException(String aMessage) {
	    super(aMessage);
	  }

	  public FileCheckedInException(String aMessage, Throwable aRootCause) {
	    super(aMessage, aRootCause);
	  }

}
