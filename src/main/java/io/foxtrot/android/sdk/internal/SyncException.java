/*
 * ServiceException subtype that forwards either nothing or a message and cause straight to its
 * parent.
 */
package io.foxtrot.android.sdk.internal;

public class SyncException extends ServiceException
{
    public SyncException()
    {
        super();
    }

    public SyncException(final String message, final Throwable ex)
    {
        super(message, ex);
    }
}
