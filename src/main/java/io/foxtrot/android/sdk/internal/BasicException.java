/*
 * ContextException subtype built with no arguments or with only a message, never with a cause.
 */
package io.foxtrot.android.sdk.internal;

public class BasicException extends ContextException
{
    public BasicException()
    {
        super();
    }

    public BasicException(final String message)
    {
        super(message);
    }
}
