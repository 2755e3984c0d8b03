package com.pelsavia.ucr.securefiles.storage.cloud.exception;

/**
 * Parent of the storage cloud client's checked exceptions.
 */
public class ClientException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ClientException()
    {
    }

    public ClientException(String errorMessage)
    {
        super(errorMessage);
    }

    public ClientException(String errorMessage, Throwable cause)
    {
        super(errorMessage, cause);
    }

    public ClientException(Throwable cause)
    {
        super(cause);
    }

    /**
     * @return the text to log; subclasses add what getMessage() omits
     */
    public String toStringForLogging()
    {
        return getMessage();
    }
}
