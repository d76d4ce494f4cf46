/*
 * ContextException subtype whose constructors accept a cause, alone or with a message.
 * ServiceException and DetailedException extend it.
 */
package io.foxtrot.android.sdk.internal;

public class CausedException extends ContextException
{
    public CausedException()
    {
        super();
    }

    public CausedException(final Throwable ex)
    {
        super(ex);
    }

    public CausedException(final String message, final Throwable ex)
    {
        super(message, ex);
    }
}
