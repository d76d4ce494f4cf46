/*
 * Persists route snapshots as FlowRouteSnapshot rows through DBFlow, each call inside a
 * transaction from the given DatabaseExecutor. Incoming snapshots are converted to rows before
 * saving. Rows read back are copied into DefaultRouteSnapshot values, so callers never hold the
 * database model.
 */
package io.foxtrot.android.sdk.internal;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.foxtrot.android.sdk.models.route.FlowRouteSnapshot;
import io.foxtrot.android.sdk.models.route.RouteSnapshotAdapter;
import io.foxtrot.android.sdk.route.snapshot.DefaultRouteSnapshot;
import io.foxtrot.android.sdk.route.snapshot.ExtendedRouteSnapshot;
import io.foxtrot.deps.annimon.stream.Stream;

import java.util.List;
import java.util.Set;

public class FlowRouteSnapshotStore implements IgnoredRouteFilter {
  private final DatabaseExecutor executor;

  private FlowRouteSnapshotStore(DatabaseExecutor executor) {
    this.executor = executor;
  }

  public static FlowRouteSnapshotStore create(DatabaseExecutor executor) {
    return new FlowRouteSnapshotStore(executor);
  }

  @Override
  public Set<ExtendedRouteSnapshot> getAll() {
    // The transaction ends once the list is loaded; conversion to DefaultRouteSnapshot and
    // collection into the immutable set happen outside it. Snapshots that are equal to each other
    // collapse into one entry.
    return Stream.of(executor.<List<FlowRouteSnapshot>>runInTransaction(database -> {
      return SQLite.select()
          .from(FlowRouteSnapshot.class)
          .queryList();
    }))
        .<ExtendedRouteSnapshot>map(DefaultRouteSnapshot::copyOf)
        .collect(ListCollector.toImmutableSet());
  }

  @Override
  public ExtendedRouteSnapshot save(ExtendedRouteSnapshot routeSnapshot) {
    return executor.runInTransaction(database -> {
      FlowRouteSnapshot internalSnapshot = FlowRouteSnapshot.fromInternalRouteSnapshot(routeSnapshot);
      internalSnapshot.save();
      // Returns a copy of the saved row rather than the argument, so the result reflects the row
      // as it was stored.
      return DefaultRouteSnapshot.copyOf(internalSnapshot);
    });
  }

  @Override
  public void deleteById(String routeId) {
    executor.runInTransaction(database -> {
      // Matches on idProperty, while exists matches on routeIdProperty.
      SQLite.delete()
          .from(FlowRouteSnapshot.class)
          .where(RouteSnapshotAdapter.idProperty.eq(routeId))
          .execute();
    });
  }

  @Override
  public boolean exists(String routeId) {
    // querySingle yields null when no row matches, which becomes false; Boolean.TRUE.equals also
    // turns a null transaction result into false.
    return Boolean.TRUE.equals(executor.runInTransaction(database ->
         SQLite.select()
            .from(FlowRouteSnapshot.class)
            .where(RouteSnapshotAdapter.routeIdProperty.eq(routeId))
            .querySingle() != null));
  }

  @Override
  public void setFlushNotifyQueued(String routeId, boolean flushNotifyQueued) {
    executor.runInTransaction(database -> {
      // Updates only the flag column of the row with this id; if no row matches, nothing changes.
      SQLite.update(FlowRouteSnapshot.class)
          .set(RouteSnapshotAdapter.flushNotifyQueuedProperty.eq(Boolean.valueOf(flushNotifyQueued)))
          .where(RouteSnapshotAdapter.idProperty.eq(routeId))
          .execute();
    });
  }
}
