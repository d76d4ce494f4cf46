/*
 * Unchecked ServiceException subtype whose constructors pass the message and cause straight to the
 * parent.
 */
package io.foxtrot.android.sdk.internal;

public class AuthException extends ServiceException
{
    public AuthException()
    {
        super();
    }

    public AuthException(final String message, final Throwable ex)
    {
        super(message, ex);
    }
}
