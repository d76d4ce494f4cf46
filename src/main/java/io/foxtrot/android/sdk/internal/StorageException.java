/*
 * ServiceException subtype offering an empty constructor and a message-plus-cause constructor that
 * forward to the parent.
 */
package io.foxtrot.android.sdk.internal;

public class StorageException extends ServiceException
{
    public StorageException()
    {
        super();
    }

    public StorageException(final String message, final Throwable ex)
    {
        super(message, ex);
    }
}
