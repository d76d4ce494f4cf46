/*
 * withEntry returns a new immutable map with one extra entry. When the key or the value is null it
 * returns the given map unchanged. A key that is already present makes the Guava builder throw.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.google.guava.collect.ImmutableMap;

import java.util.Map;

public class MapUtils {

    public static <T, U> Map<T, U> withEntry(Map<T, U> map, T key, U value) {
        if (key == null || value == null) {
            return map;
        }
        return ImmutableMap.<T, U>builder().putAll(map).put(key, value).build();
    }

}
