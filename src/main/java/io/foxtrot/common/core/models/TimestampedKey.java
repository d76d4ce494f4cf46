package io.foxtrot.common.core.models;

import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.base.Objects;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class TimestampedKey {

  private final String key;
  private final Optional<Long> foxId;

  private TimestampedKey(String key, Optional<Long> foxId) {
    this.key = key;
    this.foxId = foxId;
  }

  // No validation: the key may be null. A missing fox id should be Optional.empty() rather than
  // null.
  public static TimestampedKey create(String key, Optional<Long> foxId) {
    return new TimestampedKey(key, foxId);
  }

  public String getKey() {
    return key;
  }

  public Optional<Long> getFoxId() {
    return foxId;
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
    // The fox id is part of identity. The same key with and without a fox id, or with
    // different fox ids, is not equal.
    return Objects.equal(key, that.key)
        && Objects.equal(foxId, that.foxId);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(key, foxId);
  }

}
