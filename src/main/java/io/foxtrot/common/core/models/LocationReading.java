/*
 * Records one location sample. Its required values are a timestamp, a coordinate pair, a sequence,
 * a nonce, an auth token and a source. Its optional values are bearing, accuracy, speed, altitude,
 * GPS timestamp, signal strength and signal type, each held as an Optional. Instances come only
 * from ReadingBuilder, which rejects missing required values, discards out-of-range bearing,
 * accuracy and speed, and wraps the optional values. Equality and hashing compare the timestamp by
 * its instant in milliseconds and every other field by value. The nested ReadingField enum turns a
 * comma-separated string into a set of optional field names.
 */
package io.foxtrot.common.core.models;

import io.foxtrot.android.sdk.internal.EnumMaps;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.guava.base.MoreObjects;
import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.base.Splitter;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class LocationReading {

  // This is compared and hashed through getMillis, so the zone or chronology of the DateTime does
  // not affect equality.
  private final DateTime timestamp;

  private final io.foxtrot.common.core.models.Location location;

  private final Integer sequence;

  private final Integer nonce;

  private final String authToken;

  // Each Optional here is empty when the builder was given no value. For bearing, accuracy and
  // speed it is also empty when the given value failed its range check.
  private final Optional<Double> bearing;

  private final Optional<Double> accuracy;

  private final Optional<Double> speed;

  private final Optional<Double> altitude;

  private final Optional<Long> gpsTimestamp;

  private final Optional<Integer> signalStrength;

  private final Optional<String> signalType;

  // Never null, because build rejects a missing source.
  private final LocationSource locationDataSource;

  private LocationReading(DateTime timestamp,
                          io.foxtrot.common.core.models.Location location,
                          Integer sequence,
                          Integer nonce,
                          String authToken,
                          Optional<Double> bearing,
                          Optional<Double> accuracy,
                          Optional<Double> speed,
                          Optional<Double> altitude,
                          Optional<Long> gpsTimestamp,
                          Optional<Integer> signalStrength,
                          Optional<String> signalType,
                          LocationSource locationDataSource) {
    this.timestamp = timestamp;
    this.location = location;
    this.sequence = sequence;
    this.nonce = nonce;
    this.authToken = authToken;
    this.bearing = bearing;
    this.accuracy = accuracy;
    this.speed = speed;
    this.altitude = altitude;
    this.gpsTimestamp = gpsTimestamp;
    this.signalStrength = signalStrength;
    this.signalType = signalType;
    this.locationDataSource = locationDataSource;
  }

  public static ReadingBuilder builder() {
    return new ReadingBuilder();
  }

  public DateTime getTimestamp() {
    return timestamp;
  }

  public Location getLocation() {
    return location;
  }

  public Integer getSequence() {
    return sequence;
  }

  public Integer getNonce() {
    return nonce;
  }

  public String getAuthToken() {
    return authToken;
  }

  public Optional<Double> getBearing() {
    return bearing;
  }

  public Optional<Double> getAccuracy() {
    return accuracy;
  }

  public Optional<Double> getSpeed() {
    return speed;
  }

  public Optional<Double> getAltitude() {
    return altitude;
  }

  public Optional<Long> getGpsTimestamp() {
    return gpsTimestamp;
  }

  public Optional<String> getSignalType() {
    return signalType;
  }

  public Optional<Integer> getSignalStrength() {
    return signalStrength;
  }

  public LocationSource getLocationDataSource() {
    return locationDataSource;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof LocationReading)) {
      return false;
    }
    LocationReading location1 = (LocationReading) o;
    // Timestamps are compared by epoch milliseconds, so 12:00 UTC and 13:00 at UTC+1 count as the
    // same reading time.
    return Objects.equal(timestamp.getMillis(), location1.timestamp.getMillis())
        && Objects.equal(location, location1.location)
        && Objects.equal(sequence, location1.sequence)
        && Objects.equal(nonce, location1.nonce)
        && Objects.equal(authToken, location1.authToken)
        && Objects.equal(bearing, location1.bearing)
        && Objects.equal(accuracy, location1.accuracy)
        && Objects.equal(speed, location1.speed)
        && Objects.equal(altitude, location1.altitude)
        && Objects.equal(gpsTimestamp, location1.gpsTimestamp)
        && Objects.equal(signalStrength, location1.signalStrength)
        && Objects.equal(signalType, location1.signalType)
        && Objects.equal(locationDataSource, location1.locationDataSource);
  }

  @Override
  public int hashCode() {
    // This hashes the same millisecond value that equality uses, so equal readings always get
    // equal hash codes.
    return Objects.hashCode(timestamp.getMillis(), location, sequence, nonce, authToken, bearing, accuracy,
        speed, altitude, gpsTimestamp, signalStrength, signalType, locationDataSource);
  }

  @Override
  public String toString() {
    // location.toString() is called directly, which is fine because build requires a non-null
    // location.
    return MoreObjects.toStringHelper(this)
      .add("timestamp", timestamp)
      .add("location", location.toString())
      .add("sequence", sequence)
      .add("nonce", nonce)
      .add("authToken", authToken)
      .add("bearing", bearing)
      .add("accuracy", accuracy)
      .add("speed", speed)
      .add("altitude", altitude)
      .add("gpsTimestamp", gpsTimestamp)
      .add("signalStrength", signalStrength)
      .add("signalType", signalType)
      .add("locationDataSource", locationDataSource)
      .toString();
  }

  // Holds nullable boxed values until build runs. The optional setters that take primitives box
  // their arguments. setSignalType and setLocationDataSource accept null directly.
  public static final class ReadingBuilder {

    private DateTime timestamp;

    private Location location;

    private Integer sequence;

    private Integer nonce;

    private String authToken;

    private Double bearing;

    private Double accuracy;

    private Double speed;

    private Double altitude;

    private Long gpsTimestamp;

    private Integer signalStrength;

    private String signalType;

    private LocationSource locationDataSource;

    private ReadingBuilder() { }

    /**
     * Nothing is checked here. A null passed in spite of the annotation is caught only when build
     * runs.
     */
    public ReadingBuilder setTimestamp(@Nonnull DateTime timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    public ReadingBuilder setLocation(@Nonnull Location location) {
      this.location = location;
      return this;
    }

    public ReadingBuilder setSequence(@Nonnull Integer sequence) {
      this.sequence = sequence;
      return this;
    }

    public ReadingBuilder setNonce(@Nonnull Integer nonce) {
      this.nonce = nonce;
      return this;
    }

    public ReadingBuilder setAuthToken(@Nonnull String authToken) {
      this.authToken = authToken;
      return this;
    }

    public ReadingBuilder setBearing(double bearing) {
      this.bearing = bearing;
      return this;
    }

    public ReadingBuilder setAccuracy(double accuracy) {
      this.accuracy = accuracy;
      return this;
    }

    public ReadingBuilder setSpeed(double speed) {
      this.speed = speed;
      return this;
    }

    public ReadingBuilder setAltitude(double altitude) {
      this.altitude = altitude;
      return this;
    }

    public ReadingBuilder setGpsTimestamp(long gpsTimestamp) {
      this.gpsTimestamp = gpsTimestamp;
      return this;
    }

    public ReadingBuilder setSignalStrength(int signalStrength) {
      this.signalStrength = signalStrength;
      return this;
    }

    public ReadingBuilder setSignalType(String signalType) {
      this.signalType = signalType;
      return this;
    }

    public ReadingBuilder setLocationDataSource(LocationSource locationDataSource) {
      this.locationDataSource = locationDataSource;
      return this;
    }

    /**
     * The six required values are checked first and in this order, so the NullPointerException
     * names the first one that is missing.
     */
    public LocationReading build() {
      Preconditions.checkNotNull(timestamp, "timestamp cannot be null");
      Preconditions.checkNotNull(location, "location cannot be null");
      Preconditions.checkNotNull(sequence, "sequence cannot be null");
      Preconditions.checkNotNull(nonce, "nonce cannot be null");
      Preconditions.checkNotNull(authToken, "authToken cannot be null");
      Preconditions.checkNotNull(locationDataSource, "locationDataSource cannot be null");

      // Set to null if values are invalid
      if (bearing != null && (0 > bearing || bearing > 360)) {
        bearing = null;
      }
      if (accuracy != null && accuracy < 0) {
        accuracy = null;
      }
      if (speed != null && speed < 0) {
        speed = null;
      }
      // Altitude, GPS timestamp, signal strength and signal type are wrapped without any range
      // check.
      return new LocationReading(
          timestamp, location, sequence, nonce, authToken,
          Optional.ofNullable(bearing),
          Optional.ofNullable(accuracy),
          Optional.ofNullable(speed),
          Optional.ofNullable(altitude),
          Optional.ofNullable(gpsTimestamp),
          Optional.ofNullable(signalStrength),
          Optional.ofNullable(signalType),
          locationDataSource);
    }
  }

  // Names the optional reading fields that a comma-separated field list can select. Each constant
  // also holds a lowercase string.
  public enum ReadingField {

    BEARING("bearing"),

    ACCURACY("accuracy"),

    SPEED("speed"),

    ALTITUDE("altitude"),

    GPS_TIMESTAMP("gps_timestamp"),

    SIGNAL_STRENGTH("signal_strength"),

    SIGNAL_TYPE("signal_type"),

    DATA_SOURCE("data_source");

    private static final Map<String, ReadingField> LOOKUP = EnumMaps.indexByName(ReadingField.class);

    private final String value;

    ReadingField(String value) {
      this.value = value;
    }

    /**
     * A null list selects every field. Otherwise the string is split on commas without trimming,
     * each token is resolved through lookup, unresolved tokens are dropped and repeated tokens
     * collapse in the EnumSet. An empty string gives a single empty token. For
     * 'speed,bearing,speed', the set can hold only BEARING and SPEED, iterated in declaration
     * order, and which of them appear depends on the tokens LOOKUP resolves.
     */
    public static EnumSet<LocationReading.ReadingField> parseFields(String additionalFields) {
      if (additionalFields == null) {
        return EnumSet.allOf(LocationReading.ReadingField.class);
      }
      EnumSet<LocationReading.ReadingField> fields = EnumSet.noneOf(LocationReading.ReadingField.class);
      Stream.of(Splitter.on(",").split(additionalFields))
          .map(LocationReading.ReadingField::lookup)
          .forEach(optional -> addParsed(fields, optional));
      return fields;
    }

    /**
     * Adds the field only when the lookup found one.
     */
    private static void addParsed(EnumSet<LocationReading.ReadingField> fields, Optional<LocationReading.ReadingField> optionalField) {
      optionalField.ifPresent(fields::add);
    }

    /**
     * The token is upper-cased with Locale.ROOT, so 'gps_timestamp' is looked up as
     * 'GPS_TIMESTAMP' whatever the device locale is. Any exception, such as toUpperCase on a null
     * token or Optional.of receiving null from LOOKUP, yields Optional.empty().
     */
    public static Optional<ReadingField> lookup(String value) {
      try {
        return Optional.of(LOOKUP.get(value.toUpperCase(Locale.ROOT)));
      } catch (Exception ignore) {
        return Optional.empty();
      }
    }

  }


}
