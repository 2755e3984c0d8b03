package com.pelsavia.ucr.dao;

/**
* Exception class for DAO exceptions.
*/
public class CRDAOException extends Exception
{
    /**
     * Keep this value fixed. Changing it makes instances serialized earlier fail to deserialize
     * with an InvalidClassException.
     */
    private static final long serialVersionUID = -2606078506545996752L;

    /**
     * Default constructor.
     */
    public CRDAOException()
    {
       super();
    }

    /**
     * Constructor.
     *
     * @param message Error message.
     */
    public CRDAOException(final String message)
    {
        super(message);
    }

    /**
     * Constructor.
     *
     * @param message Error message.
     * @param exception Exception cause.
     */
    public CRDAOException(final String message, final Throwable exception)
    {
        super(message, exception);
    }
}
