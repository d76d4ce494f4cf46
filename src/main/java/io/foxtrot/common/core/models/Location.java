/*
 * Holds a latitude and longitude pair that is checked to lie within -90..90 and -180..180.
 * Instances come from the deprecated create factory or from Builder. Both run construction through
 * Tracker.supplyTracked, passing the call name and the two coordinates. The private constructor
 * repeats the range checks, so no path can yield an out-of-range value.
 */
package io.foxtrot.common.core.models;

import io.foxtrot.android.sdk.internal.Tracker;
import io.foxtrot.deps.google.guava.base.MoreObjects;
import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;

import javax.annotation.Nonnull;

@SuppressWarnings("WeakerAccess")
public final class Location {

  private final double latitude;

  private final double longitude;

  private Location(double latitude, double longitude) {
    // The bounds are inclusive, so latitude 90 and longitude -180 are accepted. NaN makes both
    // comparisons false and is rejected.
    Preconditions.checkArgument(-90 <= latitude && latitude <= 90,
        "Invalid latitude %s. Latitude must be between -90 and 90.", latitude);
    Preconditions.checkArgument(-180 <= longitude && longitude <= 180,
        "Invalid longitude %s. Longitude must be between -180 and 180.", longitude);
    this.latitude = latitude;
    this.longitude = longitude;
  }

  @Deprecated
  public static Location create(double latitude, double longitude) {
    // Construction runs inside Tracker.supplyTracked, which is passed the call name and both coordinates.
    // An out-of-range value throws IllegalArgumentException from the constructor.
    return Tracker.supplyTracked("Location.create()",
        ImmutableMap.<String, Object>of("latitude", latitude, "longitude", longitude),
        () -> new Location(latitude, longitude));
  }

  public static Builder builder() {
    return new Builder();
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof Location)) {
      return false;
    }

    Location location = (Location) o;

    // Double.compare treats 0.0 and -0.0 as different, so a location at (0.0, 10) is not equal to
    // one at (-0.0, 10). The boxed Double hashes in hashCode draw the same distinction, so the two
    // methods stay consistent.
    return Double.compare(location.latitude, latitude) == 0
      && Double.compare(location.longitude, longitude) == 0;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(latitude, longitude);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("latitude", latitude)
      .add("longitude", longitude)
      .toString();
  }

  public static final class Builder {

    /**
     * Double.MIN_VALUE is the smallest positive double, so a coordinate that is never set still
     * lies within range and build accepts it.
     */
    private double latitude = Double.MIN_VALUE;

    private double longitude = Double.MIN_VALUE;

    private Builder() { }

    /**
     * The Double is unboxed on assignment, so a null argument throws NullPointerException right
     * here rather than in build.
     */
    public Builder setLatitude(@Nonnull Double latitude) {
      this.latitude = latitude;
      return this;
    }

    public Builder setLongitude(@Nonnull Double longitude) {
      this.longitude = longitude;
      return this;
    }

    public Location build() throws IllegalArgumentException {
      return Tracker.supplyTracked("LocationBuilder.build()",
          ImmutableMap.<String, Object>of("latitude", latitude, "longitude", longitude),
          () -> {
            // These checks give the same messages as the constructor. For example, latitude 91.0
            // throws IllegalArgumentException with the message 'Invalid latitude 91.0. Latitude
            // must be between -90 and 90.'
            Preconditions.checkArgument(-90 <= latitude && latitude <= 90,
                "Invalid latitude %s. Latitude must be between -90 and 90.", latitude);
            Preconditions.checkArgument(-180 <= longitude && longitude <= 180,
                "Invalid longitude %s. Longitude must be between -180 and 180.", longitude);
            return new Location(latitude, longitude);
          });
    }
  }

}
