package com.pelsavia.ucr.sharepoint.remote.impl;

import com.pelsavia.ucr.sharepoint.BaseException;

/**
 * Exception thrown if the folder/file version property is missing from the object.
 */
public class VersionNotFoundException extends BaseException
{
	private static final long serialVersionUID = 6352646491982541975L;

	  /**
	   * Thrown by SharepointFileInfo.getVersion when the version property is absent. The version
	   * lookups in WSConnectionService declare it too.
	   */
	  public VersionNotFoundException(String aMessage) {
	    super(aMessage);
	  }

	  /**
	   * 
	   * @param aMessage the exception message
	   * @param aRootCause the root cause of the exception
	   */
	  public VersionNotFoundException(String aMessage, Throwable aRootCause) {
	    super(aMessage, aRootCause);
	  }
}
