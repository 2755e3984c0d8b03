/*
 * A distinct subtype of UniversalContentRepositoryException, so callers can catch this case
 * separately. Its constructors only forward the message and cause.
 */
package com.pelsavia.ucr;

/**
 * @see com.pelsavia.ucr.UCRContentAlreadyExistsException
 * 
 * 
 */
public class UCRContentNotFoundException extends UniversalContentRepositoryException
{
	private static final long serialVersionUID = 3041979877907317831L;

	public UCRContentNotFoundException()
	{
		super();
	}
	
	public UCRContentNotFoundException(String msg)
	{
		super(msg);
	}
	
	public UCRContentNotFoundException(String msg, Throwable origException)
	{
		super(msg, origException);
	}
}
