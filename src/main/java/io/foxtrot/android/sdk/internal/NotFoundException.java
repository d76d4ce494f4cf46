/*
 * Signals a 404 response as a MessageException, carrying the message and the underlying cause.
 */
package io.foxtrot.android.sdk.internal;

/**
 * HTTP 404 from the API: the requested item is absent on the server.
 */
public class NotFoundException extends MessageException
{
    public NotFoundException(final String message, final Throwable ex)
    {
        super(message, ex);
    }
}
