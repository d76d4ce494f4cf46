/*
 * Periodically fetches the client settings for the selected assignment and, when they differ from
 * the stored copy, saves them, layers their config map over the ConfigHolder and broadcasts the
 * updated holder. Passes run through the PeriodicWorker base, are skipped when offline, and drop
 * responses that arrive after the selection changed. The interval comes from config and changes
 * when an update broadcast carries a different value. A finish broadcast flushes the worker.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.models.SdkModel;
import io.foxtrot.android.sdk.state.ConnectivityChecker;
import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.common.core.models.ClientConfig;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.util.concurrent.Futures;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Checks user settings from server and updates local database.
 */
public class UserSettingsSyncController extends PeriodicWorker implements UserSettingsHolder {

  private final Selection sessionProvider;
  private final SdkModel settingsStore;
  private final DriverRouteService<DeviceInfo> settingsApi;
  private final ConfigHolder userConfig;
  private final Broadcaster eventBus;
  private final ConnectivityChecker networkState;
  /**
   * Holds the last applied interval config, so updateConfig reschedules only on a real change.
   */
  private final AtomicReference<UserSettingsCheckConfig> settingsConfigRef;

  private UserSettingsSyncController(UserSettingsCheckConfig settingsConfig,
                                     ScheduledExecutor executor,
                                     ErrorHandler errorHandler,
                                     Logger logger,
                                     DriverRouteService<DeviceInfo> settingsApi,
                                     SdkModel settingsStore,
                                     ConfigHolder userConfig,
                                     Broadcaster eventBus,
                                     ConnectivityChecker networkState,
                                     Selection sessionProvider) {

    // Starts with the interval from the injected config; updateConfig changes it later.
    super("User Settings Checker",
        executor,
        errorHandler,
        settingsConfig.getCheckUserSettingsIntervalInMillis(),
        logger);

    this.settingsConfigRef = new AtomicReference<>(settingsConfig);
    this.settingsApi = settingsApi;
    this.userConfig = userConfig;
    this.eventBus = eventBus;
    this.networkState = networkState;
    this.sessionProvider = sessionProvider;
    this.settingsStore = settingsStore;
  }

  public static UserSettingsSyncController create(UserSettingsCheckConfig settingsConfig,
                                                  ScheduledExecutor executor,
                                                  ErrorHandler errorHandler,
                                                  Logger logger,
                                                  DriverRouteService<DeviceInfo> apiClient,
                                                  SdkModel settingsStore,
                                                  ConfigHolder userConfig,
                                                  Broadcaster eventBus,
                                                  ConnectivityChecker networkState,
                                                  Selection sessionProvider) {

    final UserSettingsSyncController controller = new UserSettingsSyncController(
        settingsConfig,
        executor,
        errorHandler,
        logger,
        apiClient,
        settingsStore,
        userConfig,
        eventBus,
        networkState,
        sessionProvider);

    // Only update and finish events are handled here: update parses the interval again, and finish
    // calls flush.
    eventBus.addListener(new SyncListener() {
      @Override
      public void onUpdate(KeyValueReader params) {
        controller.updateConfig(parseConfig(params));
      }

      @Override
      public void onFinish() {
        controller.flush();
      }
    });

    return controller;
  }

  private void updateConfig(UserSettingsCheckConfig config) {
    if (AtomicReferences.setIfChanged(settingsConfigRef, config)) {
      reschedule(config.getCheckUserSettingsIntervalInMillis());
      logger.info(StringUtils.format("Updated config for UserSettingsSyncController. %s", String.valueOf(config)));
    }

  }

  public static UserSettingsCheckConfig parseConfig(KeyValueReader reader) {
    // With a ConfigHolder reader, a missing path throws instead of falling back to the builder's
    // 30 minute default; a null would fail when unboxed into the builder's long parameter.
    final Long checkIntervalInMillis = reader.getLong2(
        "sdk.sync_user_settings.check_interval_in_millis");

    return UserSettingsCheckConfig.builder()
        .setCheckIntervalInMillis(checkIntervalInMillis)
        .build();
  }

  @Override
  protected ListenableFuture<Boolean> doWork() {
    // Offline passes resolve to false at once without calling the settings API.
    if (!networkState.isConnected()) {
      logger.verbose("No network. Skipping route freshness check.");
      return Futures.immediateFuture(false);
    }

    // The pass always resolves to false, whether or not the settings changed.
    return executor.transform(runIteration(), (final Void result) -> false);
  }

  private ListenableFuture<Void> runIteration() {
    // With no selected assignment no request is made, and the pass completes with null.
    return sessionProvider.getModel()
        .map(this::checkUser)
        .orElse(Futures.<Void>immediateFuture(null));
  }

  private ListenableFuture<Void> checkUser(final AssignmentRecord record) {
    final ListenableFuture<ClientConfig> checkResult = settingsApi.loadSettings(record.getAssignment());
    // The response is applied only after the fetch completes, through the executor's transform.
    return executor.transform(checkResult, (clientConfig) -> applySettings(record, clientConfig));
  }

  private Void applySettings(AssignmentRecord record, ClientConfig settings) {
    // The selection can change while the request is in flight, so a response for a record that is
    // no longer selected is dropped.
    if (sessionProvider.matches(record)) {
      setSettings(settings);
    }
    return null;
  }

  @Override
  public void setSettings(ClientConfig settings) {
    // Equal settings end the call early, so an unchanged server response writes nothing and sends
    // no broadcast.
    if (settingsStore.getSettings().equals(Optional.of(settings))) return;

    // The store is written first, then the config override, then the broadcast, so listeners that
    // read the holder see the new values.
    settingsStore.setSettings(settings);
    // overrideWith replaces any earlier override, so only the latest settings map sits over the
    // resource config.
    userConfig.overrideWith(settings.getConfig());
    eventBus.notifyUpdate(userConfig);
  }

  @Override
  public Optional<ClientConfig> getSettings() {
    return settingsStore.getSettings();
  }
}
