/*
 * Checked exception that takes only a message. Every other exception here extends
 * RuntimeException, but callers must catch or declare this one.
 */
package io.foxtrot.android.sdk.internal;

public class CheckedException extends Exception
{
    public CheckedException(final String message)
    {
        super(message);
    }
}
