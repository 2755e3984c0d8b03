/*
 * A distinct subtype of UniversalContentRepositoryException, so callers can catch this case
 * separately. Its three constructors only pass the message and cause upward.
 */
package com.pelsavia.ucr;

/**
 * @see com.pelsavia.ucr.UCRContentNotFoundException
 * 
 * 
 */
public class UCRContentAlreadyExistsException extends UniversalContentRepositoryException
{
	private static final long serialVersionUID = -3682758434630360359L;

	public UCRContentAlreadyExistsException()
	{
		super();
	}
	
	public UCRContentAlreadyExistsException(String msg)
	{
		super(msg);
	}
	
	public UCRContentAlreadyExistsException(String msg, Throwable origException)
	{
		super(msg, origException);
	}
}
