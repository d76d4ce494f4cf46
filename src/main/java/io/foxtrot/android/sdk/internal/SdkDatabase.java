/*
 * Assembled by GeneratedDatabaseHolder, which passes itself in so adapters built with the holder
 * can find its converters. The constructor registers twelve table adapters and one query-model
 * adapter, then maps each version number to its migration step. DBFlow compares the on-disk
 * version with getDatabaseVersion to pick which steps run.
 */
package io.foxtrot.android.sdk.internal;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

import io.foxtrot.android.sdk.device.metrics.DeviceMetricAdapter;
import io.foxtrot.android.sdk.models.FlowDriverAdapter;
import io.foxtrot.android.sdk.models.route.FlowDeliveryAdapter;
import io.foxtrot.android.sdk.models.route.FlowDeliveryAttempt;
import io.foxtrot.android.sdk.models.route.FlowDeliveryAttemptAdapter;
import io.foxtrot.android.sdk.models.route.FlowOperatingHoursAdapter;
import io.foxtrot.android.sdk.models.route.FlowRouteAdapter;
import io.foxtrot.android.sdk.models.route.FlowVehicleAdapter;
import io.foxtrot.android.sdk.models.route.FlowWarehouseAdapter;
import io.foxtrot.android.sdk.models.route.FlowWaypointAdapter;
import io.foxtrot.android.sdk.models.route.RouteSnapshotAdapter;
import io.foxtrot.android.sdk.models.route.TemporalRouteMetaAdapter;
import io.foxtrot.android.sdk.operations.models.PendingOperationAdapter;

/**
 * The SDK's database, named in FlowManager by DatabaseMigrations.class: every table adapter and
 * the migration steps of DatabaseMigrations. A new database gets its tables from the adapters and
 * then runs the version-0 step (the indexes); an older one runs the steps above its version, in
 * order.
 */
public final class SdkDatabase extends DatabaseDefinition {
  static final String NAME = "fxt_routes";
  /**
   * This must equal the highest migration key below. An upgrade runs the steps above the stored
   * version up to this one, so a new step added without raising this value never runs.
   */
  static final int VERSION = 22;

  public SdkDatabase(DatabaseHolder holder) {
    addModelAdapter(new FlowRouteAdapter(holder, this), holder);
    addModelAdapter(new FlowWarehouseAdapter(holder, this), holder);
    addModelAdapter(new FlowVehicleAdapter(this), holder);
    addModelAdapter(new FlowWaypointAdapter(holder, this), holder);
    addModelAdapter(new FlowDeliveryAdapter(this), holder);
    addModelAdapter(new FlowDeliveryAttemptAdapter(holder, this), holder);
    addModelAdapter(new FlowOperatingHoursAdapter(holder, this), holder);
    addModelAdapter(new RouteSnapshotAdapter(holder, this), holder);
    addModelAdapter(new PendingOperationAdapter(this), holder);
    addModelAdapter(new DeviceMetricAdapter(holder, this), holder);
    addModelAdapter(new TemporalRouteMetaAdapter(this), holder);
    addModelAdapter(new FlowDriverAdapter(this), holder);
    // This adapter serves a query model, read through queries, rather than a table of its own.
    addQueryModelAdapter(new WaypointDeliveryViewAdapter(holder, this), holder);

    // There is no step at version 1, so an upgrade from version 1 starts with step 2.
    addMigration(0, new DatabaseMigrations.CreateAllTablesMigration());
    addMigration(2, new DatabaseMigrations.AddWaitingTimeMigration());
    addMigration(3, new DatabaseMigrations.AddQuantityMigration());
    // This step is keyed to FlowDeliveryAttempt and still takes a version slot in the sequence.
    addMigration(4, new DatabaseMigrations.NoOpMigration(FlowDeliveryAttempt.class));
    addMigration(5, new DatabaseMigrations.AddWarehouseFoxIdMigration());
    addMigration(6, new DatabaseMigrations.AddIsStubMigration());
    addMigration(7, new DatabaseMigrations.AddHasStartedMigration());
    addMigration(8, new DatabaseMigrations.AddVisibleRouteVersionMigration());
    addMigration(9, new DatabaseMigrations.DropLogEntryMigration());
    addMigration(10, new DatabaseMigrations.AddFlushNotifyQueuedMigration());
    addMigration(11, new DatabaseMigrations.AddDeviceMetricColumnsMigration());
    addMigration(12, new DatabaseMigrations.AddUniqueKeyHashMigration());
    addMigration(13, new DatabaseMigrations.CreateTablesMigration());
    addMigration(14, new DatabaseMigrations.VehiclePlateNumberIndexMigration());
    addMigration(15, new DatabaseMigrations.WaypointFoxIdIndexMigration());
    addMigration(16, new DatabaseMigrations.DeleteSnapshotUploadedOperationMigration());
    addMigration(17, new DatabaseMigrations.DeleteRouteSnapshotsMigration());
    addMigration(18, new DatabaseMigrations.AddDcExtIdMigration());
    addMigration(19, new DatabaseMigrations.AddOptimizableMigration());
    addMigration(20, new DatabaseMigrations.AddEndingWarehouseIdMigration());
    addMigration(21, new DatabaseMigrations.AddWarehouseRouteFieldsMigration());
    addMigration(22, new DatabaseMigrations.AddRouteVersionMigration());
  }

  @Override
  public Class<?> getAssociatedDatabaseClassFile() {
    return DatabaseMigrations.class;
  }

  @Override
  public String getDatabaseName() {
    return NAME;
  }

  @Override
  public int getDatabaseVersion() {
    return VERSION;
  }
}
