/*
 * CausedException subtype that offers only the empty constructor and the message-plus-cause
 * constructor.
 */
package io.foxtrot.android.sdk.internal;

public class DetailedException extends CausedException
{
    public DetailedException()
    {
        super();
    }

    public DetailedException(final String message, final Throwable ex)
    {
        super(message, ex);
    }
}
