/*
 * Signals an authentication failure with a fixed message, as a ClientException subtype.
 */
package com.pelsavia.ucr.securefiles.storage.cloud.exception;

public class AuthenticationFailureException extends ClientException
{
    private static final long serialVersionUID = 1L;

    public AuthenticationFailureException()
    {
        super("Authentication failure");
    }
}
