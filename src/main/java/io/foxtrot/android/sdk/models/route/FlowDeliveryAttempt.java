/*
 * A DBFlow model of one delivery attempt that stores its fields in column-friendly form. The
 * status is kept as its string, the time as a Date, the location as separate latitude and
 * longitude, and the delivery code as code and message strings; the getters turn these back into
 * domain types. Instances come from FlowDeliveryAttemptBuilder: builder() starts with a fresh
 * generated id and valid set to true, and build checks every field before the private constructor
 * flattens each Optional into a nullable column. The owning delivery's id is not set by the
 * builder; FlowDelivery.addAttempt stamps it afterwards.
 */
package io.foxtrot.android.sdk.models.route;

import com.raizlabs.android.dbflow.structure.BaseModel;

import io.foxtrot.android.sdk.internal.Clocks;
import io.foxtrot.android.sdk.models.IdGenerator;
import io.foxtrot.common.core.models.Location;
import io.foxtrot.common.core.models.route.AbstractDeliveryAttempt;
import io.foxtrot.common.core.models.route.DeliveryAttemptRecord;
import io.foxtrot.common.core.models.route.DeliveryCode;
import io.foxtrot.common.core.models.route.DeliveryStatus;
import io.foxtrot.common.core.models.route.version.OptimizedRouteVersion;
import io.foxtrot.common.core.models.route.version.RouteVersion;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.base.Strings;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * Delivery attempt for {@link FlowDelivery}
 */
public class FlowDeliveryAttempt extends BaseModel implements DeliveryAttemptRecord {

  String id;

  @Nullable
  Long foxId;

  /**
   * Holds the string from DeliveryStatus.getStatus; getStatus parses it back and fails if the
   * stored text matches no status.
   */
  String statusValue;

  Date timestamp;

  /**
   * Latitude and longitude are written together, and getLocation reports a location only when both
   * are non-null.
   */
  @Nullable
  Double latitude;

  @Nullable
  Double longitude;

  @Nullable
  String notes;

  /**
   * A null code means the attempt has no delivery code; the message column is read only when a
   * code exists.
   */
  @Nullable
  String deliveryCode;

  @Nullable
  String deliveryCodeMessage;

  @Nullable
  Integer visibleRouteVersion;

  @Nullable
  Double quantity;

  /**
   * Holds the id of the owning FlowDelivery, set through setDeliveryId rather than the builder.
   */
  String delivery;
  Boolean isValid;
  Integer routeVersion;

  // For DBFlow...
  @Deprecated
  public FlowDeliveryAttempt() {
  }

  private FlowDeliveryAttempt(String id, Optional<Long> foxIdOpt, DeliveryStatus status, DateTime time,
      Optional<Location> locationOpt, Optional<String> notesOpt, boolean isValid,
      Integer routeVersion, Optional<DeliveryCode> deliveryCodeOpt,
      Optional<Integer> visibleRouteVersionOpt, Optional<Double> quantityOpt) {
    this.id = id;
    foxId = foxIdOpt.orElse(null);
    statusValue = status.getStatus();
    timestamp = Clocks.toDate(time);
    // An absent location leaves both coordinates null.
    if (locationOpt.isPresent()) {
      latitude = locationOpt.get().getLatitude();
      longitude = locationOpt.get().getLongitude();
    }
    notes = notesOpt.orElse(null);
    this.isValid = isValid;
    this.routeVersion = routeVersion;
    this.visibleRouteVersion = visibleRouteVersionOpt.orElse(null);
    // An absent delivery code leaves both the code and message columns null.
    deliveryCodeOpt.ifPresent(dc -> {
      this.deliveryCode = dc.getCode();
      this.deliveryCodeMessage = dc.getMessage();
    });
    this.quantity = quantityOpt.orElse(null);
  }

  /**
   * foxId, status, timestamp, location, notes, routeVersion and deliveryCode still have to be set
   * before build succeeds.
   */
  public static FlowDeliveryAttemptBuilder builder() {
    return new FlowDeliveryAttemptBuilder()
        .setId(IdGenerator.generateId())
        .setValid(true);
  }

  /**
   * Create a builder from a SDK delivery attempt.
   *
   * @param sdkDeliveryAttempt       Attempt to create from
   * @param overriddenAttemptTimeUtc Predetermined timestamp of the attempt
   * @param overriddenAttemptLocation Predetermined location of the attempt
   * @param <T>                      {@link AbstractDeliveryAttempt} subclass
   * @return {@link FlowDeliveryAttemptBuilder} for the attempt
   */
  public static <T extends AbstractDeliveryAttempt> FlowDeliveryAttemptBuilder builder(T sdkDeliveryAttempt,
      DateTime overriddenAttemptTimeUtc, Optional<Location> overriddenAttemptLocation) {
    // Status, notes, delivery code and quantity come from the SDK attempt, while the time and
    // location come from the parameters. foxId and routeVersion stay unset, so the caller must
    // supply them before build.
    return builder()
        .setStatus(sdkDeliveryAttempt.getStatus())
        .setTimestamp(overriddenAttemptTimeUtc)
        .setNotes(Optional.ofNullable(sdkDeliveryAttempt.getNotes()))
        .setLocation(overriddenAttemptLocation)
        .setDeliveryCode(Optional.ofNullable(sdkDeliveryAttempt.getDeliveryCode()))
        .setQuantity(Optional.ofNullable(sdkDeliveryAttempt.getQuantity()));
  }

  @Nonnull
  public FlowDeliveryAttempt copy() {
    // setId(id) replaces the generated id, so the copy keeps this attempt's identity. The delivery
    // id is not carried over; FlowDelivery.create stamps it again when a whole delivery is copied.
    return builder()
        .setId(id)
        .setFoxId(Optional.ofNullable(getFoxId()))
        .setStatus(getStatus())
        .setTimestamp(getTimestamp())
        .setLocation(getLocation())
        .setNotes(Optional.ofNullable(getNotes()))
        .setValid(isValid)
        .setRouteVersion(routeVersion)
        .setDeliveryCode(Optional.ofNullable(getDeliveryCode()))
        .setQuantity(Optional.ofNullable(getQuantity()))
        .build();
  }

  @Nullable
  @Override
  public Long getFoxId() {
    return foxId;
  }

  @Nonnull
  @Override
  public Boolean isValid() {
    return isValid;
  }

  @Nonnull
  @Override
  public Integer routeVersion() {
    return routeVersion;
  }

  public Optional<Integer> getVisibleRouteVersionInt() {
    return Optional.ofNullable(visibleRouteVersion);
  }

  @Nonnull
  @Override
  public Optional<Location> getLocation() {
    // A new Location is built on every call from the two stored coordinates.
    return (latitude != null && longitude != null)
        ? Optional.of(Location.create(latitude, longitude))
        : Optional.empty();
  }

  @Nonnull
  @Override
  public String getId() {
    return id;
  }

  @Nonnull
  public String getDeliveryId() {
    return delivery;
  }

  @Nonnull
  @Override
  public DeliveryStatus getStatus() {
    // The get call fails when statusValue matches no DeliveryStatus.
    return DeliveryStatus.fromString(statusValue).get();
  }

  @Nonnull
  @Override
  public DateTime getTimestamp() {
    return Clocks.fromDate(timestamp);
  }

  @Nullable
  @Override
  public String getNotes() {
    return notes;
  }

  @Nullable
  @Override public DeliveryCode getDeliveryCode() {
    // A stored code with a null message is returned with an empty message through nullToEmpty.
    if (deliveryCode == null) {
      return null;
    }
    return DeliveryCode.builder()
        .setCode(deliveryCode)
        .setMessage(Strings.nullToEmpty(deliveryCodeMessage))
        .build();
  }

  @Nullable
  @Override public OptimizedRouteVersion getVisibleRouteVersion() {
    // A null visible version gives null; otherwise the integer is wrapped through RouteVersion.of.
    return Optional.ofNullable(visibleRouteVersion)
        .map(RouteVersion::of)
        .orElse(null);
  }

  @Nullable
  @Override
  public Double getQuantity() {
    return quantity;
  }

  public void setDeliveryId(String deliveryId) {
    this.delivery = deliveryId;
  }

  @Override public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof FlowDeliveryAttempt)) {
      return false;
    }
    FlowDeliveryAttempt that = (FlowDeliveryAttempt) o;
    // delivery, routeVersion and visibleRouteVersion are not compared, and hashCode uses the same
    // field set.
    return Objects.equal(foxId, that.foxId)
        && Objects.equal(id, that.id)
        && Objects.equal(statusValue, that.statusValue)
        && Objects.equal(timestamp, that.timestamp)
        && Objects.equal(isValid, that.isValid)
        && Objects.equal(latitude, that.latitude)
        && Objects.equal(longitude, that.longitude)
        && Objects.equal(notes, that.notes)
        && Objects.equal(deliveryCode, that.deliveryCode)
        && Objects.equal(deliveryCodeMessage, that.deliveryCodeMessage)
        && Objects.equal(quantity, that.quantity);
  }

  public FlowDeliveryAttempt setFoxId(Optional<Long> foxId) {
    this.foxId = foxId.orElse(null);
    return this;
  }

  public FlowDeliveryAttempt setRouteVersion(Integer routeVersion) {
    this.routeVersion = routeVersion;
    return this;
  }

  /**
   * Mutates this instance in place; FlowDelivery.invalidateLastValidAttempt uses it to clear the
   * valid flag.
   */
  public FlowDeliveryAttempt setValid(boolean valid) {
    isValid = valid;
    return this;
  }

  @Override public int hashCode() {
    return Objects.hashCode(foxId, id, statusValue, timestamp, isValid, latitude, longitude, notes,
        deliveryCode, deliveryCodeMessage, quantity);
  }

  public static class FlowDeliveryAttemptBuilder {

    private String id;
    private Optional<Long> foxId;
    private DeliveryStatus status;
    private DateTime timestamp;
    private Boolean isValid;
    private Integer routeVersion;
    private Optional<String> notes;
    private Optional<Location> location;
    private Optional<DeliveryCode> deliveryCode;
    /**
     * These two default to empty so build passes when callers never set them; every other Optional
     * field must be set explicitly, even if only to empty.
     */
    private Optional<Integer> visibleRouteVersion = Optional.empty();
    private Optional<Double> quantity = Optional.empty();

    private FlowDeliveryAttemptBuilder() {
    }

    public FlowDeliveryAttemptBuilder setId(String id) {
      this.id = id;
      return this;
    }

    public FlowDeliveryAttemptBuilder setFoxId(Optional<Long> foxId) {
      this.foxId = foxId;
      return this;
    }

    public FlowDeliveryAttemptBuilder setStatus(DeliveryStatus status) {
      this.status = status;
      return this;
    }

    public FlowDeliveryAttemptBuilder setTimestamp(DateTime timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    public FlowDeliveryAttemptBuilder setValid(Boolean valid) {
      isValid = valid;
      return this;
    }

    public FlowDeliveryAttemptBuilder setRouteVersion(Integer routeVersion) {
      this.routeVersion = routeVersion;
      return this;
    }

    public FlowDeliveryAttemptBuilder setNotes(Optional<String> notes) {
      this.notes = notes;
      return this;
    }

    public FlowDeliveryAttemptBuilder setLocation(Optional<Location> location) {
      this.location = location;
      return this;
    }

    public FlowDeliveryAttemptBuilder setDeliveryCode(Optional<DeliveryCode> deliveryCode) {
      this.deliveryCode = deliveryCode;
      return this;
    }

    public FlowDeliveryAttemptBuilder setVisibleRouteVersion(Optional<Integer> visibleRouteVersion) {
      this.visibleRouteVersion = visibleRouteVersion;
      return this;
    }

    public FlowDeliveryAttemptBuilder setQuantity(Optional<Double> quantity) {
      this.quantity = quantity;
      return this;
    }

    /**
     * Every field, including each Optional wrapper, must be non-null, while an empty Optional is
     * accepted. For example, skipping setFoxId makes checkNotNull throw a NullPointerException
     * with the message "foxId cannot be null".
     */
    public FlowDeliveryAttempt build() {
      Preconditions.checkNotNull(id, "id cannot be null");
      Preconditions.checkNotNull(foxId, "foxId cannot be null");
      Preconditions.checkNotNull(status, "status cannot be null");
      Preconditions.checkNotNull(timestamp, "timestamp cannot be null");
      Preconditions.checkNotNull(location, "location cannot be null");
      Preconditions.checkNotNull(notes, "notes cannot be null");
      Preconditions.checkNotNull(isValid, "isValid cannot be null");
      Preconditions.checkNotNull(routeVersion, "routeVersion cannot be null");
      Preconditions.checkNotNull(deliveryCode, "deliveryCode cannot be null");
      Preconditions.checkNotNull(visibleRouteVersion, "visibleRouteVersion cannot be null");
      Preconditions.checkNotNull(quantity, "quantity cannot be null");

      return new FlowDeliveryAttempt(id, foxId, status, timestamp, location, notes, isValid,
          routeVersion, deliveryCode, visibleRouteVersion, quantity);
    }
  }
}
