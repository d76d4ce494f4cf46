/*
 * Contract for a string key-value settings store with single reads and writes, an all-or-nothing
 * bulk read and clearing.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.models.KeyValue;
import io.foxtrot.deps.annimon.stream.Optional;

import java.util.Map;
import java.util.Set;

public interface SettingsStore {
    KeyValue put(String key, String value);

    Optional<String> get(String key);

    Optional<Map<String, String>> getAllIfPresent(Set<String> keys);

    void clear();
}
