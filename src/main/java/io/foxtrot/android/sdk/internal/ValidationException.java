/*
 * ServiceException subtype built either empty or from a message and cause, both passed to the
 * parent unchanged.
 */
package io.foxtrot.android.sdk.internal;

public class ValidationException extends ServiceException
{
    public ValidationException()
    {
        super();
    }

    public ValidationException(final String message, final Throwable ex)
    {
        super(message, ex);
    }
}
