/*
 * Immutable settings for a capture: a type, an optional token and a flag for individual capture.
 * They are made through Builder, which starts from defaults and copies its fields into the private
 * constructor on build. Equality, hashing and toString all cover the same three fields.
 * CaptureType maps string names back to constants through an index built once per class load.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.base.MoreObjects;
import io.foxtrot.deps.google.guava.base.Objects;

import java.util.Map;

import javax.annotation.Nonnull;

public final class CaptureOptions {
  private final CaptureType type;
  private final Optional<String> token;
  private final boolean captureIndividual;

  private CaptureOptions(CaptureType type, Optional<String> token, boolean captureIndividual) {
    this.type = type;
    this.token = token;
    this.captureIndividual = captureIndividual;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof CaptureOptions)) {
      return false;
    }
    final CaptureOptions other = (CaptureOptions) o;
    if (!Objects.equal(type, other.type)) {
      return false;
    }
    if (!Objects.equal(token, other.token)) {
      return false;
    }
    // All three fields take part; hashCode hashes the same three, so options that are equal also
    // hash alike.
    if (!Objects.equal(captureIndividual, other.captureIndividual)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(type, token, captureIndividual);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("typeName", type)
        .add("token", token)
        .add("captureIndividual", captureIndividual)
        .toString();
  }

  /**
   * Holds a single constant, NOOP, whose string value is the same as its name.
   */
  public enum CaptureType {
    NOOP("NOOP");

    private static final Map<String, CaptureType> BY_VALUE = EnumMaps.indexByName(CaptureType.class);
    private final String value;

    CaptureType(String value) {
      this.value = value;
    }

    /**
     * Returns whatever the name index holds for value; NOOP is returned only when the lookup
     * throws an exception.
     */
    public static CaptureType fromValue(String value) {
      try {
        return BY_VALUE.get(value);
      } catch (Exception e) {
        return NOOP;
      }
    }
  }

  public static class Builder {
    /**
     * Defaults are the NOOP type, no token and captureIndividual false, so build works even when
     * no setter is called.
     */
    private CaptureType type = CaptureType.NOOP;
    private Optional<String> token = Optional.empty();
    private boolean captureIndividual = false;

    public Builder() {
    }

    public Builder type(CaptureType type) {
      this.type = type;
      return this;
    }

    /**
     * Once a token is set, the builder offers no way back to an empty token.
     */
    public Builder token(@Nonnull String token) {
      this.token = Optional.of(token);
      return this;
    }

    public Builder captureIndividual(@Nonnull boolean captureIndividual) {
      this.captureIndividual = captureIndividual;
      return this;
    }

    public CaptureOptions build() {
      return new CaptureOptions(type, token, captureIndividual);
    }
  }
}
