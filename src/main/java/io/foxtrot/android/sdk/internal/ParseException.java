/*
 * ServiceException subtype whose two constructors, empty and message plus cause, forward directly
 * to the parent.
 */
package io.foxtrot.android.sdk.internal;

public class ParseException extends ServiceException
{
    public ParseException()
    {
        super();
    }

    public ParseException(final String message, final Throwable ex)
    {
        super(message, ex);
    }
}
