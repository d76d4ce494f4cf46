/*
 * Stores TemporalRouteMeta models directly through DBFlow, each operation inside a transaction
 * from the DatabaseExecutor passed to create. Unlike the metric store, it saves the caller's own
 * object and returns it after saving. Reads and deletes select rows by a set of ids.
 */
package io.foxtrot.android.sdk.internal;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.foxtrot.android.sdk.models.route.TemporalRouteMeta;
import io.foxtrot.android.sdk.models.route.TemporalRouteMetaAdapter;
import io.foxtrot.deps.annimon.stream.Stream;

import java.util.List;
import java.util.Set;

public class FlowTemporalRouteMetaStore implements TemporalRouteMetaStore {
  private final DatabaseExecutor executor;

  private FlowTemporalRouteMetaStore(DatabaseExecutor executor) {
    this.executor = executor;
  }

  public static FlowTemporalRouteMetaStore create(DatabaseExecutor executor) {
    return new FlowTemporalRouteMetaStore(executor);
  }

  @Override
  public TemporalRouteMeta save(TemporalRouteMeta temporalRouteMeta) {
    return executor.runInTransaction(database -> {
      // The caller's instance is saved and returned, so any change the save makes to it is visible
      // to the caller too.
      temporalRouteMeta.save();
      return temporalRouteMeta;
    });
  }

  @Override
  public void deleteByIds(Set<Long> ids) {
    executor.runInTransaction(database -> {
      // Removes the rows whose id is in the set; ids that match no row have no effect.
      SQLite.delete(TemporalRouteMeta.class)
          .where(TemporalRouteMetaAdapter.ID.in(ids))
          .execute();
    });
  }

  @Override
  public void clear() {
    executor.runInTransaction(database -> {
      SQLite.delete(TemporalRouteMeta.class).execute();
    });
  }

  @Override
  public List<TemporalRouteMeta> getByIds(Set<Long> ids) {
    return executor.runInTransaction(database -> {
      return SQLite.select()
          .from(TemporalRouteMeta.class)
          .where(TemporalRouteMetaAdapter.ID.in(ids))
          .queryList();
    });
  }

  @Override
  public Set<Long> getIds() {
    return executor.runInTransaction(database -> {
      // Loads only the id column, maps each row to its id and collects the ids into an immutable
      // set, so repeated ids collapse.
      return Stream.of(
          SQLite.select(TemporalRouteMetaAdapter.ID)
          .from(TemporalRouteMeta.class)
          .queryList())
          .map(TemporalRouteMeta::getId)
          .collect(ListCollector.toImmutableSet());
    });
  }
}
