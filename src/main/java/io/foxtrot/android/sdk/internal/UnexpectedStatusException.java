/*
 * Carries a message and the underlying cause, both handed unchanged to ContextException.
 */
package io.foxtrot.android.sdk.internal;

/**
 * An HTTP error status from the API that no other type maps.
 */
public class UnexpectedStatusException extends ContextException
{
    public UnexpectedStatusException(final String message, final Throwable ex)
    {
        super(message, ex);
    }
}
