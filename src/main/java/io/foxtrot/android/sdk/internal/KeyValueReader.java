/*
 * Reads a value by string key as a String, Integer, Long, Boolean or Optional Boolean.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.annimon.stream.Optional;

public interface KeyValueReader {
    String getString2(String str);

    Integer getInteger(String str);

    Long getLong2(String str);

    Boolean getBoolean2(String str);

    Optional<Boolean> getOptionalBoolean(String str);
}
