/*
 * ContextException subtype that exposes all four parent constructors: none, message, cause, and
 * message with cause.
 */
package io.foxtrot.android.sdk.internal;

public class FullException extends ContextException
{
    public FullException()
    {
        super();
    }

    public FullException(final String message)
    {
        super(message);
    }

    public FullException(final Throwable ex)
    {
        super(ex);
    }

    public FullException(final String message, final Throwable ex)
    {
        super(message, ex);
    }
}
