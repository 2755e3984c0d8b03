package com.pelsavia.ucr;

/**
 * Exception indicating that the user does not have the required access to perform a Universal Content Repository operation.
 */
public class UCRUserDoesNotHaveAccessException extends UniversalContentRepositoryException {
    /**
     * Extends the base repository exception, so handlers that catch the base type also receive
     * access failures.
     */
    private static final long serialVersionUID = -8968768665335983024L;

    public UCRUserDoesNotHaveAccessException() {
        super();
    }

    public UCRUserDoesNotHaveAccessException(final String message) {
        super(message);
    }

    public UCRUserDoesNotHaveAccessException(final String message, final Throwable origException) {
        super(message, origException);
    }
}
