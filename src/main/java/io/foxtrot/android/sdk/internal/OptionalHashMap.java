/*
 * HashMap that stores a value only when the Optional holds one. It returns the stored value, not
 * the previous one. An empty Optional leaves the map untouched and gives null.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.annimon.stream.Optional;

import java.util.HashMap;

public class OptionalHashMap<K, V> extends HashMap<K, V> {
    public V putIfPresent(K key, Optional<? extends V> optionalValue) {
        if (optionalValue.isPresent()) {
            put(key, optionalValue.get());
            return optionalValue.get();
        }
        return null;
    }

}
