/*
 * Immutable value holding the user settings check interval in milliseconds, built through a
 * mutable Builder. Equality, hash and toString use that single field, so an unchanged interval
 * compares equal.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.google.guava.base.MoreObjects;
import io.foxtrot.deps.google.guava.base.Objects;

import java.util.concurrent.TimeUnit;

public class UserSettingsCheckConfig {
  private final long checkUserSettingsIntervalInMillis;

  private UserSettingsCheckConfig(long checkUserSettingsIntervalInMillis) {
    this.checkUserSettingsIntervalInMillis = checkUserSettingsIntervalInMillis;
  }

  public static Builder builder() {
    return new Builder();
  }

  public long getCheckUserSettingsIntervalInMillis() {
    return checkUserSettingsIntervalInMillis;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof UserSettingsCheckConfig)) return false;
    UserSettingsCheckConfig that = (UserSettingsCheckConfig) other;
    return this.checkUserSettingsIntervalInMillis == that.checkUserSettingsIntervalInMillis;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(checkUserSettingsIntervalInMillis);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("checkUserSettingsIntervalInMillis", checkUserSettingsIntervalInMillis)
        .toString();
  }

  public static class Builder {
    /**
     * Used when setCheckIntervalInMillis is never called: 30 minutes is 1,800,000 ms.
     */
    private long checkIntervalInMillis = TimeUnit.MINUTES.toMillis(30);

    /**
     * No range check is made: zero or negative values pass through to the built config.
     */
    public Builder setCheckIntervalInMillis(long checkIntervalInMillis) {
      this.checkIntervalInMillis = checkIntervalInMillis;
      return this;
    }

    public UserSettingsCheckConfig build() {
      return new UserSettingsCheckConfig(checkIntervalInMillis);
    }
  }
}
