/*
 * A distinct subtype of UniversalContentRepositoryException, so callers can catch this case
 * separately. Its three constructors only pass the message and cause upward.
 */
package com.pelsavia.ucr;

public class UCRFeatureNotSupportedException extends UniversalContentRepositoryException
{    
    private static final long serialVersionUID = -8272163034147288012L;

    public UCRFeatureNotSupportedException()
    {
        super();
    }

    
    public UCRFeatureNotSupportedException(String msg)
    {
        super(msg);
    }
    
    
    public UCRFeatureNotSupportedException(String msg, Throwable origException)
    {
        super(msg, origException);
    }

}
