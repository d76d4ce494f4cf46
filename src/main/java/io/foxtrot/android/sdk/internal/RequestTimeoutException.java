package io.foxtrot.android.sdk.internal;

/**
 * HTTP 408 from the API: the server timed out waiting for the request; a later retry may pass.
 */
public class RequestTimeoutException extends ServiceException
{
    public RequestTimeoutException(final String message, final Throwable ex)
    {
        super(message, ex);
    }
}
