package com.pelsavia.ucr;

/**
 * Thrown when a content can't be changed because it is locked (checked out).
 */
public class UCRContentLockedException extends UniversalContentRepositoryException {
    private static final long serialVersionUID = -2931733129873317046L;

    public UCRContentLockedException(final String message, final Throwable origException) {
        super(message, origException);
    }
}
