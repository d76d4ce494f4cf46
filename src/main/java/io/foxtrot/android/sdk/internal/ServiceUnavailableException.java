/*
 * Signals a 503 response as a ServiceException, carrying the message and the underlying cause.
 */
package io.foxtrot.android.sdk.internal;

/**
 * HTTP 503 from the API: the service is down for now; a later retry may pass.
 */
public class ServiceUnavailableException extends ServiceException
{
    public ServiceUnavailableException(final String message, final Throwable ex)
    {
        super(message, ex);
    }
}
