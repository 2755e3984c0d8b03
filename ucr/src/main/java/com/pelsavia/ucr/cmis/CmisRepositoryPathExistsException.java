/*
 * A checked subtype of CmisRepositoryException, so handlers of the base type also catch it; it
 * holds only a message and an optional cause.
 */
package com.pelsavia.ucr.cmis;

/**
 * CmisRepositoryPathExistsException
 *
 */
public class CmisRepositoryPathExistsException extends CmisRepositoryException
{
    private static final long serialVersionUID = 6272577682363027867L;

    /**
     * Constructs a new instance.
     */
    public CmisRepositoryPathExistsException(final String message)
    {
        super(message);
    }

    /**
     * Chains the underlying failure as the cause so its stack trace is kept with this exception.
     */
    public CmisRepositoryPathExistsException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
