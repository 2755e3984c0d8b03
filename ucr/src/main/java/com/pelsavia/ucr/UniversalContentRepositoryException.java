package com.pelsavia.ucr;

/**
 * An exception that wraps an exception from a content repository server.
 */
public class UniversalContentRepositoryException extends Exception {
    private static final long serialVersionUID = 6740573551089628945L;

    public UniversalContentRepositoryException() {
        super();
    }

    public UniversalContentRepositoryException(final String message) {
        super(message);
    }

    /**
     * Keeps the server's exception as the cause, so getCause() returns it.
     */
    public UniversalContentRepositoryException(final String message, final Throwable origException) {
        super(message, origException);
    }

}
