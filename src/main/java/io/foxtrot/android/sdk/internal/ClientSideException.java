/*
 * Signals a 400 response as a MessageException, carrying the message and the underlying cause.
 */
package io.foxtrot.android.sdk.internal;

/**
 * HTTP 400 from the API: the server rejected the request as sent, so retrying it cannot help.
 */
public class ClientSideException extends MessageException
{
    public ClientSideException(final String message, final Throwable ex)
    {
        super(message, ex);
    }
}
