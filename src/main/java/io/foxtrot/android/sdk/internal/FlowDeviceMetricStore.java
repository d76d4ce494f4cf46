/*
 * Keeps device metric snapshots in the DBFlow table for DeviceMetric. Every operation is wrapped
 * in a transaction from the DatabaseExecutor it holds. Snapshots are copied into DeviceMetric rows
 * before saving; reads return stored rows, and sets of ids drive the select and delete queries.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import io.foxtrot.android.sdk.device.metrics.DeviceMetric;
import io.foxtrot.android.sdk.device.metrics.DeviceMetricAdapter;
import io.foxtrot.android.sdk.device.metrics.MetricSnapshot;
import io.foxtrot.deps.annimon.stream.Stream;

import java.util.Collection;
import java.util.Set;

public class FlowDeviceMetricStore implements DeviceMetricStore {
  private final DatabaseExecutor executor;

  private FlowDeviceMetricStore(DatabaseExecutor executor) {
    this.executor = executor;
  }

  public static FlowDeviceMetricStore create(Context context) {
    // Builds its own FlowDatabaseExecutor, which also turns on write-ahead logging for this
    // context.
    return new FlowDeviceMetricStore(FlowDatabaseExecutor.create(context));
  }

  @Override
  public void save(MetricSnapshot metricSnapshot) {
    executor.runInTransaction(database -> {
      DeviceMetric.copy(metricSnapshot).save();
    });
  }

  @Override
  public void saveAll(Collection<MetricSnapshot> metrics) {
    executor.runInTransaction(database -> {
      // The whole batch is saved inside one transaction, so a failure partway through ends the
      // transaction without marking it successful.
      Stream.of(metrics)
          .map(DeviceMetric::copy)
          .forEach(BaseModel::save);
    });
  }

  @Override
  public void deleteByIds(Set<Long> ids) {
    executor.runInTransaction(database -> {
      // Removes the rows whose id is in the set; ids that match no row have no effect.
      SQLite.delete(DeviceMetric.class)
          .where(DeviceMetricAdapter.ID.in(ids)).execute();
    });
  }

  @Override
  public void clear() {
    executor.runInTransaction(database -> {
      SQLite.delete(DeviceMetric.class).execute();
    });
  }

  @Override
  public Collection<DeviceMetric> getByIds(Set<Long> ids) {
    // Returns the full rows whose ids are in the set, loaded inside the transaction.
    return executor.runInTransaction(database -> {
      return SQLite.select()
          .from(DeviceMetric.class)
          .where(DeviceMetricAdapter.ID.in(ids))
          .queryList();
    });
  }

  @Override
  public Collection<Long> getIds() {
    return executor.runInTransaction(database -> {
      // Selects only the id column, then maps each returned row to its id and collects the ids
      // into an immutable list.
      return Stream.of(
              SQLite.select(DeviceMetricAdapter.ID)
                  .from(DeviceMetric.class)
                  .<DeviceMetric>queryList()
          )
          .map(DeviceMetric::getId)
          .collect(ListCollector.toImmutableList());
    });
  }
}
