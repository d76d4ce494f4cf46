/*
 * Replaces the value of an atomic reference only when the new value differs by equals from the
 * current one, and reports whether it changed.
 */
package io.foxtrot.android.sdk.internal;

import java.util.concurrent.atomic.AtomicReference;

public class AtomicReferences {

    public static <T> boolean setIfChanged(AtomicReference<T> ref, T value) {
        // value must not be null; a null current value counts as a change.
        if (value.equals(ref.get())) {
            return false;
        } else {
            ref.set(value);
            return true;
        }
    }
}
