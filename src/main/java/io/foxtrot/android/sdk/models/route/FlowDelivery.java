/*
 * A DBFlow model of one delivery: its id, product, quantity, waypoint id, optional foxId and its
 * list of attempts. The attempt list is filled in one of two ways. getAttempts loads it from the
 * FlowDeliveryAttempt table the first time it is read, or create and addAttempt build it in
 * memory, keeping it sorted by timestamp and stamping each attempt with this delivery's id. The
 * ordered, valid and latest views are immutable lists copied from that list.
 * invalidateLastValidAttempt changes the newest valid attempt in place.
 */
package io.foxtrot.android.sdk.models.route;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import io.foxtrot.android.sdk.internal.ListCollector;
import io.foxtrot.common.core.models.route.DeliveryAttemptRecord;
import io.foxtrot.common.core.models.route.DeliveryWithAttempts;
import io.foxtrot.common.core.models.route.OptimizedDeliveryAttempt;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.collect.ImmutableList;
import io.foxtrot.deps.google.guava.primitives.Longs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class FlowDelivery extends BaseModel implements DeliveryWithAttempts {

  String id;

  String product;

  Double quantity;

  String waypoint;

  @Nullable
  Long foxId;

  /**
   * Null until it is first read or added to. equals and hashCode read this field directly, so a
   * delivery whose attempts were never loaded compares with null here.
   */
  List<FlowDeliveryAttempt> attempts;

  public List<FlowDeliveryAttempt> getAttempts() {
    // The query runs only while the field is null, so once any list is set, including an empty
    // one, the database is not read again.
    if (attempts == null) {
      // The flag true orders by timestamp ascending, which matches the order addAttempt keeps.
      attempts = SQLite.select()
          .from(FlowDeliveryAttempt.class)
          .where(FlowDeliveryAttemptAdapter.deliveryId.eq(id))
          .orderBy(FlowDeliveryAttemptAdapter.timestamp, true)
          .queryList();
    }
    return attempts;
  }

  // For DBFlow...
  @Deprecated
  public FlowDelivery() {
  }

  private FlowDelivery(String id) {
    this.id = id;
  }

  public static FlowDelivery create(@Nonnull String id, @Nonnull String product,
      @Nonnull Double quantity, @Nonnull List<FlowDeliveryAttempt> deliveryAttempts) {
    FlowDelivery record = new FlowDelivery(id).setProduct(product).setQuantity(quantity);
    // Starting from an empty list means the new record never queries the database for attempts,
    // and each given attempt passes through addAttempt's sort.
    record.attempts = new ArrayList<>();
    Stream.of(deliveryAttempts)
        .forEach(deliveryAttempt -> {
          deliveryAttempt.setDeliveryId(record.getId());
          record.addAttempt(deliveryAttempt);
        });
    return record;
  }

  @Nonnull
  public FlowDelivery copy() {
    // Each attempt is copied, so invalidating attempts on the copy leaves the original untouched;
    // getAttempts may query the database first.
    List<FlowDeliveryAttempt> attemptsCopy = Stream.of(getAttempts())
        .map(FlowDeliveryAttempt::copy)
        .collect(ListCollector.toImmutableList());
    return create(id, product, getQuantity(), attemptsCopy)
        .setFoxId(Optional.ofNullable(getFoxId()));
  }

  @Nonnull
  @Override
  public String getId() {
    return id;
  }

  @Nonnull
  @Override
  public String getProduct() {
    return product;
  }

  @Nonnull
  @Override
  public Double getQuantity() {
    return quantity;
  }

  @Nonnull
  public String getWaypointId() {
    return waypoint;
  }

  @Nullable
  @Override
  public Long getFoxId() {
    return foxId;
  }

  @Nonnull
  @Override
  public List<DeliveryAttemptRecord> getOrderedAttempts() {
    // The result is a snapshot, so a later addAttempt or database change does not show in a list
    // already returned.
    return ImmutableList.copyOf(getAttempts());
  }

  @Nonnull
  public List<DeliveryAttemptRecord> getOrderedValidAttempts() {
    return Stream.of(getOrderedAttempts())
        .filter(DeliveryAttemptRecord::isValid)
        .collect(ListCollector.toImmutableList());
  }

  @Nullable
  @Override
  public DeliveryAttemptRecord getLatestAttempt() {
    // Picks the valid attempt with the greatest timestamp in milliseconds, or null when no attempt
    // is valid.
    return Stream.of(getOrderedValidAttempts())
        .max((attempt1, attempt2) ->
            Longs.compare(attempt1.getTimestamp().getMillis(), attempt2.getTimestamp().getMillis()))
        .orElse(null);
  }

  @Nullable
  @Override public List<OptimizedDeliveryAttempt> getDeliveryAttempts() {
    return ImmutableList.copyOf(getOrderedValidAttempts());
  }

  public FlowDelivery setFoxId(@Nonnull Optional<Long> foxId) {
    // An empty Optional clears the stored foxId to null.
    this.foxId = foxId.orElse(null);
    return this;
  }

  public FlowDelivery setProduct(@Nonnull String product) {
    this.product = product;
    return this;
  }

  public FlowDelivery setQuantity(@Nonnull Double quantity) {
    this.quantity = quantity;
    return this;
  }

  public FlowDelivery setWaypoint(@Nonnull String waypointId) {
    this.waypoint = waypointId;
    return this;
  }

  @Override public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof FlowDelivery)) {
      return false;
    }
    FlowDelivery that = (FlowDelivery) o;
    // The waypoint is not compared, so two deliveries that differ only by waypoint are equal.
    return Objects.equal(id, that.id)
        && Objects.equal(foxId, that.foxId)
        && Objects.equal(product, that.product)
        && Objects.equal(quantity, that.quantity)
        && Objects.equal(attempts, that.attempts);
  }

  @Override public int hashCode() {
    return Objects.hashCode(id, foxId, product, quantity, attempts);
  }

  public void addAttempt(FlowDeliveryAttempt attempt) {
    // When nothing was loaded yet, this starts a fresh list without reading the stored attempts.
    if (attempts == null) {
      attempts = new ArrayList<>();
    }

    attempts.add(attempt);

    // Sort in ascending time order.
    Collections.sort(attempts, (a1, a2) -> {
      return a1.getTimestamp().compareTo(a2.getTimestamp());
    });

    attempt.setDeliveryId(getId());
  }

  public FlowDelivery invalidateLastValidAttempt() {
    // Calling this first also loads the attempts field through getAttempts, which the stream over
    // this.attempts below relies on.
    List<DeliveryAttemptRecord> validAttempts = getOrderedValidAttempts();
    if (!validAttempts.isEmpty()) {
      // The last entry is the newest valid attempt. For example, with A valid, B valid and C
      // invalid in time order, B is the one marked invalid. The change is made in memory only.
      DeliveryAttemptRecord lastAttempt = validAttempts.get(validAttempts.size() - 1);
      Stream.of(this.attempts)
          .filter(attempt -> attempt.getId().equals(lastAttempt.getId()))
          .findFirst()
          .ifPresent(attempt -> {
            attempt.setValid(false);
          });
    }
    return this;
  }
}
