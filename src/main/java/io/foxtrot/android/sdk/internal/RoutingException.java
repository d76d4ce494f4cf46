/*
 * ServiceException subtype that keeps only the empty constructor and the message-plus-cause
 * constructor of its parent.
 */
package io.foxtrot.android.sdk.internal;

public class RoutingException extends ServiceException
{
    public RoutingException()
    {
        super();
    }

    public RoutingException(final String message, final Throwable ex)
    {
        super(message, ex);
    }
}
