/*
 * Signals a 504 response as a ServiceException, carrying the message and the underlying cause.
 */
package io.foxtrot.android.sdk.internal;

/**
 * HTTP 504 from the API: a gateway timed out upstream; a later retry may pass.
 */
public class GatewayTimeoutException extends ServiceException
{
    public GatewayTimeoutException(final String message, final Throwable ex)
    {
        super(message, ex);
    }
}
