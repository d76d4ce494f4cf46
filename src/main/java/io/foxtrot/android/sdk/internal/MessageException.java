/*
 * ContextException subtype built from nothing, from a message, or from a message with a cause, but
 * never from a cause alone.
 */
package io.foxtrot.android.sdk.internal;

public class MessageException extends ContextException
{
    public MessageException()
    {
        super();
    }

    public MessageException(final String message)
    {
        super(message);
    }

    public MessageException(final String message, final Throwable ex)
    {
        super(message, ex);
    }
}
