/*
 * Signals a 409 response as a MessageException, carrying the message and the underlying cause.
 */
package io.foxtrot.android.sdk.internal;

/**
 * HTTP 409 from the API: the request conflicts with the item's state on the server.
 */
public class IncompatibleStateException extends MessageException
{
    public IncompatibleStateException(final String message, final Throwable ex)
    {
        super(message, ex);
    }
}
