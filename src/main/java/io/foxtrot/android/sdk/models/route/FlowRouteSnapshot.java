/*
 * Copies a route snapshot into a row and reads it back through the same interface. Optional
 * location ids and the fox id are kept as nullable columns. The set of operation ids is joined
 * into one string, which getRouteOperationsIds splits again.
 */
package io.foxtrot.android.sdk.models.route;

import com.raizlabs.android.dbflow.structure.BaseModel;

import io.foxtrot.android.sdk.internal.Clocks;
import io.foxtrot.android.sdk.route.snapshot.ExtendedRouteSnapshot;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.base.Joiner;
import io.foxtrot.deps.google.guava.base.Splitter;
import io.foxtrot.deps.google.guava.base.Strings;
import io.foxtrot.deps.google.guava.collect.ImmutableSet;

import java.util.Date;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * A route snapshot as stored in the `FlowRouteSnapshot` table. The operation ids are stored as
 * one comma-separated string.
 */
public class FlowRouteSnapshot extends BaseModel implements ExtendedRouteSnapshot {
  private static final char SEPARATOR = ',';

  String id;

  String routeId;

  Date snapTime;

  Long minLocationId;

  Long maxLocationId;

  String operationIds;

  String authToken;

  Boolean flushNotifyQueued;

  Long foxId;

  // For DBFlow...
  @Deprecated
  public FlowRouteSnapshot() {
  }

  /**
   * Uses the DBFlow constructor and fills every column, so the copy keeps the snapshot's own id
   * instead of getting a new one.
   */
  public static FlowRouteSnapshot fromInternalRouteSnapshot(ExtendedRouteSnapshot snapshot) {
    FlowRouteSnapshot flowSnapshot = new FlowRouteSnapshot();
    flowSnapshot.id = snapshot.getId();
    flowSnapshot.routeId = snapshot.getRouteId();
    flowSnapshot.snapTime = Clocks.toNullableDate(snapshot.getSnapshotTime());
    flowSnapshot.minLocationId = snapshot.getMinLocationId().orElse(null);
    flowSnapshot.maxLocationId = snapshot.getMaxLocationId().orElse(null);
    // Example: ids {a, b} are stored as 'a,b', and an empty set is stored as an empty string.
    flowSnapshot.operationIds = Joiner.on(SEPARATOR).join(snapshot.getRouteOperationsIds());
    flowSnapshot.authToken = snapshot.getAuthToken();
    flowSnapshot.flushNotifyQueued = snapshot.isFlushNotifyQueued();
    flowSnapshot.foxId = snapshot.getFoxId().orElse(null);
    return flowSnapshot;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getRouteId() {
    return routeId;
  }

  @Override
  public DateTime getSnapshotTime() {
    // A row without a time reads as null instead of failing in the conversion.
    return snapTime == null ? null : Clocks.fromDate(snapTime);
  }

  @Override
  public Set<String> getRouteOperationsIds() {
    // Empty pieces are dropped, so null or empty text gives an empty set; 'a,,b' gives {a, b}, and
    // repeated ids collapse while the first order is kept.
    return ImmutableSet.copyOf(Splitter.on(SEPARATOR).omitEmptyStrings()
        .split(Strings.nullToEmpty(operationIds)));
  }

  @Override
  public Optional<Long> getMinLocationId() {
    return Optional.ofNullable(minLocationId);
  }

  @Override
  public Optional<Long> getMaxLocationId() {
    return Optional.ofNullable(maxLocationId);
  }

  @Override
  public String getAuthToken() {
    return authToken;
  }

  @Override
  public Boolean isFlushNotifyQueued() {
    // A null column reads as false.
    return Boolean.TRUE.equals(flushNotifyQueued);
  }

  @Override
  public Optional<Long> getFoxId() {
    return Optional.ofNullable(foxId);
  }
}
