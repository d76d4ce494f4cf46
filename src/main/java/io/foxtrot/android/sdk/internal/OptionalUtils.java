/*
 * Fallback helpers for Optional: each returns the first Optional when it is present, otherwise the
 * alternative. orElseSupplied calls its supplier only when the first Optional is empty, so
 * building the fallback is skipped when it is not needed.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.function.Supplier;

public final class OptionalUtils {
    public static <T> Optional<T> orElseOptional(Optional<T> o, Optional<T> other) {
        if (o.isPresent()) {
            return o;
        }
        return other;
    }

    public static <T> Optional<T> orElseSupplied(Optional<T> o, Supplier<Optional<T>> other) {
        if (o.isPresent()) {
            return o;
        }
        return other.get();
    }
}
