/*
 * Provides the settings store and the settings holder for injection. The holder is a
 * UserSettingsSyncController whose first check interval is read from the ConfigHolder when the
 * holder is created. The same ConfigHolder is passed on, so synced settings can override it.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.models.SdkModel;
import io.foxtrot.android.sdk.state.ConnectivityChecker;

import javax.inject.Named;
import javax.inject.Singleton;

public class UserSettingsModule {

  @Singleton
  public SdkModel provideUserSettingsStore(SettingsStore store) {
    return SdkModel.create(store);
  }

  @Singleton
  public UserSettingsHolder provideUserSettingsHolder(@Named("main-single-thread-executor") ScheduledExecutor executor,
                                                      ErrorHandler errorHandler,
                                                      Logger logger,
                                                      DriverRouteService<DeviceInfo> settingsApi,
                                                      SdkModel settingsStore,
                                                      ConfigHolder userConfig,
                                                      Broadcaster eventBus,
                                                      ConnectivityChecker networkState,
                                                      Selection sessionProvider) {
    // parseConfig runs before create, so a ConfigHolder without the interval path fails here
    // before any controller exists.
    return UserSettingsSyncController.create(
        UserSettingsSyncController.parseConfig(userConfig),
        executor,
        errorHandler,
        logger,
        settingsApi,
        settingsStore,
        userConfig,
        eventBus,
        networkState,
        sessionProvider);
  }
}
