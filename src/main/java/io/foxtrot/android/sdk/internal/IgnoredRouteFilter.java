/*
 * Contract for kept route snapshots: save one and get the stored version back, list all, delete by
 * route id, set a flush-notify flag, and test whether one exists.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.route.snapshot.ExtendedRouteSnapshot;

import java.util.Set;

public interface IgnoredRouteFilter {
  ExtendedRouteSnapshot save(ExtendedRouteSnapshot routeSnapshot);

  Set<ExtendedRouteSnapshot> getAll();

  void deleteById(String routeId);

  void setFlushNotifyQueued(String routeId, boolean flushNotifyQueued);

  boolean exists(String routeId);
}
