/*
 * Signals a 456 response as a MessageException, carrying the message and the underlying cause.
 */
package io.foxtrot.android.sdk.internal;

/**
 * HTTP 456 from the API: the server cannot serve this request from this client.
 */
public class InsufficientFunctionality extends MessageException
{
    public InsufficientFunctionality(final String message, final Throwable ex)
    {
        super(message, ex);
    }
}
