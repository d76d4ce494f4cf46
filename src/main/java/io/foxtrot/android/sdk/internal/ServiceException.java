/*
 * CausedException subtype that is the common parent of the auth, network, parse, routing, storage,
 * sync and validation exceptions here.
 */
package io.foxtrot.android.sdk.internal;

public class ServiceException extends CausedException
{
    public ServiceException()
    {
        super();
    }

    public ServiceException(final String message, final Throwable ex)
    {
        super(message, ex);
    }
}
