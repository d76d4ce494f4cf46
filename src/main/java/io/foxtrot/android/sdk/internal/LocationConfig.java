/*
 * Immutable value holding the location request settings: update interval, fastest interval in
 * milliseconds, smallest displacement in metres, enabled provider types and a hibernation flag.
 * Instances are made only through the Builder, whose defaults fill any field left unset. Two
 * instances are equal when all five fields match, and hashCode and toString cover the same five
 * fields.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.google.guava.base.MoreObjects;
import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.collect.ImmutableSet;

import java.util.Set;

public final class LocationConfig {

  private final long interval;
  private final long minTimeMillis;
  private final float minDistanceMeters;
  private final Set<LocationProviderType> enabledProviders;
  private final boolean hibernating;

  private LocationConfig(
      long interval,
      long minTimeMillis,
      float minDistanceMeters,
      Set<LocationProviderType> enabledProviders,
      boolean hibernating) {
    this.interval = interval;
    this.minTimeMillis = minTimeMillis;
    this.minDistanceMeters = minDistanceMeters;
    // Copying into an ImmutableSet detaches the config from the caller's set, so later changes to
    // that set or to the Builder's reference do not leak in. A null set or a null element throws
    // NullPointerException here.
    this.enabledProviders = ImmutableSet.copyOf(enabledProviders);
    this.hibernating = hibernating;
  }

  /**
   * The defaults are 3000 ms for both interval and minimum time, 0 m displacement, every type in
   * LocationProviderType.allProviders, and not hibernating, so builder().build() yields a
   * non-hibernating config for all providers.
   */
  public static class Builder {
    private long interval = 3000L;
    private long minTimeMillis = 3000L;
    private float minDistanceMeters = 0.0F;
    private Set<LocationProviderType> enabledProviders = LocationProviderType.allProviders;
    private boolean hibernating = false;

    private Builder() {}

    public Builder setInterval(long interval) {
      this.interval = interval;
      return this;
    }

    public Builder setMinTimeMillis(long minTimeMillis) {
      this.minTimeMillis = minTimeMillis;
      return this;
    }

    public Builder setMinDistanceMeters(float minDistanceMeters) {
      this.minDistanceMeters = minDistanceMeters;
      return this;
    }

    /**
     * Stores the reference as given. The copy happens only in build(), so the set must be non-null
     * by then.
     */
    public Builder setEnabledProviders(Set<LocationProviderType> enabledProviders) {
      this.enabledProviders = enabledProviders;
      return this;
    }

    public Builder setHibernating(boolean hibernating) {
      this.hibernating = hibernating;
      return this;
    }

    /**
     * Can be called more than once, and each call yields an independent instance from the
     * builder's current values.
     */
    public LocationConfig build() {
      return new LocationConfig(
          interval, minTimeMillis, minDistanceMeters, enabledProviders, hibernating);
    }
  }

  public static Builder builder() {
    return new Builder();
  }

  public long getInterval() {
    return interval;
  }

  public long getMinTimeMillis() {
    return minTimeMillis;
  }

  public float getMinDistanceMeters() {
    return minDistanceMeters;
  }

  public Set<LocationProviderType> getEnabledProviders() {
    return enabledProviders;
  }

  public boolean isHibernating() {
    return hibernating;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (!(object instanceof LocationConfig)) {
      return false;
    }
    LocationConfig other = (LocationConfig) object;
    // Objects.equal boxes the primitives, so the float comparison follows Float.equals: NaN equals
    // NaN, while 0.0 and -0.0 differ.
    return Objects.equal(interval, other.interval)
        && Objects.equal(minTimeMillis, other.minTimeMillis)
        && Objects.equal(minDistanceMeters, other.minDistanceMeters)
        && Objects.equal(enabledProviders, other.enabledProviders)
        && Objects.equal(hibernating, other.hibernating);
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields that equals compares, so equal configs hash alike.
    return Objects.hashCode(interval, minTimeMillis, minDistanceMeters, enabledProviders, hibernating);
  }

  @Override
  public String toString() {
    // The hibernation flag is labelled isHibernating here, and this text is what
    // LocationController logs on a config update.
    return MoreObjects.toStringHelper(this)
        .add("interval", interval)
        .add("minTimeMillis", minTimeMillis)
        .add("minDistanceMeters", minDistanceMeters)
        .add("enabledProviders", enabledProviders)
        .add("isHibernating", hibernating)
        .toString();
  }
}
