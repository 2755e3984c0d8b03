package com.pelsavia.ucr.cmis;

/**
 * Checked exception for the CMIS layer; a wrapped cause keeps the original CMIS error.
 */
public class CmisRepositoryException extends Exception
{
	private static final long serialVersionUID = -2606078506545996752L;

	/**
	 * Constructs a new instance.
	 */
    public CmisRepositoryException()    { }

    /**
     * Constructs a new instance.
     */
    public CmisRepositoryException(final String message)    {
        super(message);
    }

    /**
     * Constructs a new instance.
     */
    public CmisRepositoryException(final String message, final Throwable exception)
    {
        super(message, exception);
    }
}
