/*
 * ServiceException subtype with an empty constructor and a message-plus-cause constructor, both
 * passed straight to the parent.
 */
package io.foxtrot.android.sdk.internal;

public class NetworkException extends ServiceException
{
    public NetworkException()
    {
        super();
    }

    public NetworkException(final String message, final Throwable ex)
    {
        super(message, ex);
    }
}
