package io.foxtrot.common.core.models;

import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.base.Objects;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class TimestampedKey {

  private final String key;
  private final Optional<Long> timestamp;

  private TimestampedKey(String key, Optional<Long> timestamp) {
    this.key = key;
    this.timestamp = timestamp;
  }

  // No validation: the key may be null. A missing timestamp should be Optional.empty() rather than
  // null.
  public static TimestampedKey create(String key, Optional<Long> timestamp) {
    return new TimestampedKey(key, timestamp);
  }

  public String getKey() {
    return key;
  }

  public Optional<Long> getTimestamp() {
    return timestamp;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof TimestampedKey)) {
      return false;
    }
    TimestampedKey that = (TimestampedKey) o;
    // The timestamp is part of identity. The same key with and without a timestamp, or with
    // different timestamps, is not equal.
    return Objects.equal(key, that.key)
        && Objects.equal(timestamp, that.timestamp);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(key, timestamp);
  }

}
