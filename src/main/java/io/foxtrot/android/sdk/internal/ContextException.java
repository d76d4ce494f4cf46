/*
 * Unchecked base exception that can carry key-value context added after creation, plus a one-way
 * handled flag. ServiceException and the rest of the exception types here build on it.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.google.guava.collect.Maps;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ContextException extends RuntimeException
{
    // extra context attached to this exception
    private final Map<String, Object> attributes = Collections.synchronizedMap(Maps.<String, Object>newHashMap());

    // set once the error has been handled
    private final AtomicBoolean handled =
            new AtomicBoolean(false);

    public ContextException()
    {
        super();
    }

    public ContextException(final String message)
    {
        super(message);
    }

    public ContextException(final String message, final Throwable ex)
    {
        super(message, ex);
    }

    public ContextException(final Throwable ex)
    {
        super(ex);
    }

    // can inject arbitrary context info here
    public ContextException withAttribute(final String key, final Object value)
    {
        // A later put with the same key replaces the earlier value. Returning this lets calls
        // chain after construction, e.g. in a throw expression.
        attributes.put(key, value);
        return this;
    }

    public Map<String, Object> getAttributes()
    {
        // Returns a copy, so callers cannot change the stored attributes through the returned map.
        return Maps.newHashMap(attributes);
    }

    public boolean isHandled()
    {
        return handled.get();
    }

    public void markHandled()
    {
        // Nothing resets the flag, so once marked the exception stays handled.
        handled.set(true);
    }


}
