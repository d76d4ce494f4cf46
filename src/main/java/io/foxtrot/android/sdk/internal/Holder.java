/*
 * Holds one value in an atomic reference that starts empty. set replaces the value, and subclasses
 * read it through consume.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.function.Consumer;

import java.util.concurrent.atomic.AtomicReference;

public class Holder<T>
{
    private final AtomicReference<Optional<T>> value =
            new AtomicReference<>(Optional.<T>empty());

    public void set(final T newValue)
    {
        value.set(Optional.of(newValue));
    }

    protected void consume(final Consumer<T> action)
    {
        // Requires a prior set: on the initial empty Optional, get throws before action is ever
        // called.
        action.accept(value.get().get());
    }
}
