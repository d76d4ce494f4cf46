/*
 * Maps each injectable SDK type to a concrete implementation. Every method is marked @Singleton
 * and delegates to that class's static create or getInstance. The Factory classes call these
 * methods with inputs they resolve: the DatabaseExecutor from provideDatabase feeds the route,
 * driver, sync, calibration and snapshot stores, and the EventsDatabaseHelper from provideEventHub
 * feeds provideEventBus, so those must be resolved first.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import io.foxtrot.android.sdk.BackgroundHandlerThread;
import io.foxtrot.android.sdk.events.EventStore;
import io.foxtrot.android.sdk.events.SQLiteEventStore;
import io.foxtrot.android.sdk.state.RouteSyncListener;

import javax.inject.Named;
import javax.inject.Singleton;

public class ProviderModule {
  @Singleton
  public FlowRouteStore provideSessionStore(DatabaseExecutor database) {
    return FlowRouteStore2.create(database);
  }

  @Singleton
  public LocationStore provideClockSource(Context context) {
    return SqliteLocationStore.create(context);
  }

  @Singleton
  public SettingsStore provideTimeSource(Context context) {
    return UserSettings.create(context);
  }

  @Singleton
  public ModelStore provideDriverRepository(DatabaseExecutor database) {
    return FlowDriverRepository.create(database);
  }

  @Singleton
  public SequenceSource provideNetworkMonitor(Context context) {
    return SharedPreferencesSequenceSource.create(context);
  }

  /**
   * The Logger parameter is forwarded to PendingOperationStore as its second argument.
   */
  @Singleton
  public PendingOperationRepository provideSyncRepository(DatabaseExecutor database, Logger settings) {
    return PendingOperationStore.create(database, settings);
  }

  @Singleton
  public NonceSource provideAppState(Context context) {
    return SessionSettings.create(context);
  }

  @Singleton
  public DeviceMetricStore provideSettings(Context context) {
    return FlowDeviceMetricStore.create(context);
  }

  @Singleton
  public TemporalRouteMetaStore provideCalibrationStore(DatabaseExecutor database) {
    return FlowTemporalRouteMetaStore.create(database);
  }

  @Singleton
  public DatabaseExecutor provideDatabase(Context context) {
    return FlowDatabaseExecutor.create(context);
  }

  /**
   * Consumes two stores built by this module plus the executor bound under the
   * main-single-thread-executor name, and passes only the thread's Handler to
   * RouteSyncListener.create.
   */
  @Singleton
  public RouteSyncListener provideStateMachine(TemporalRouteMetaStore calibrationMetaStore,
                                               FlowRouteStore sessionStore,
                                               @Named("main-single-thread-executor") ScheduledExecutor scheduledExecutor,
                                               BackgroundHandlerThread rt) {
    return RouteSyncListener.create(calibrationMetaStore, sessionStore, scheduledExecutor, rt.getHandler());
  }

  @Singleton
  public EventStore provideEventBus(EventsDatabaseHelper database) {
    return SQLiteEventStore.create(database);
  }

  /**
   * The only method here that uses getInstance rather than create.
   */
  @Singleton
  public EventsDatabaseHelper provideEventHub(Context context) {
    return EventsDatabaseHelper.getInstance(context);
  }

  @Singleton
  public IgnoredRouteFilter provideDriverCache(DatabaseExecutor database) {
    return FlowRouteSnapshotStore.create(database);
  }
}
