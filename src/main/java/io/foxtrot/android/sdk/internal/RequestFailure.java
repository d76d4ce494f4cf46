package io.foxtrot.android.sdk.internal;

/**
 * HTTP 502 from the API: a gateway got no valid answer upstream; a later retry may pass.
 */
public class RequestFailure extends ServiceException
{
    public RequestFailure(final String message, final Throwable ex)
    {
        super(message, ex);
    }
}
