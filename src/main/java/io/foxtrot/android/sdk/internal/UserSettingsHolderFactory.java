/*
 * Dependency-injection factory that builds a UserSettingsHolder by pulling one value from each of
 * nine providers and passing them to UserSettingsModule.provideUserSettingsHolder. Construction
 * only stores the module and the providers; nothing is resolved until get is called. Each get
 * resolves every provider again and calls the module anew, and this class itself caches nothing.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.models.SdkModel;
import io.foxtrot.android.sdk.state.ConnectivityChecker;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserSettingsHolderFactory implements Factory<UserSettingsHolder> {
  private final UserSettingsModule module;
  private final Provider<ScheduledExecutor> executorProvider;
  /**
   * Supplies the ErrorHandler passed as the module's errorHandler argument.
   */
  private final Provider<ErrorHandler> networkMonitorProvider;
  /**
   * Supplies the Logger passed as the module's logger argument.
   */
  private final Provider<Logger> eventLoopProvider;
  /**
   * Supplies the service passed as the module's settingsApi argument.
   */
  private final Provider<DriverRouteService<DeviceInfo>> apiClientProvider;
  /**
   * Supplies the SdkModel passed as the module's settingsStore argument.
   */
  private final Provider<SdkModel> userSettingsStoreProvider;
  private final Provider<ConfigHolder> configProvider;
  private final Provider<Broadcaster> eventBusProvider;
  private final Provider<ConnectivityChecker> connectionStateProvider;
  private final Provider<Selection> sessionProvider;

  public UserSettingsHolderFactory(UserSettingsModule module,
                                   Provider<ScheduledExecutor> executorProvider,
                                   Provider<ErrorHandler> networkMonitorProvider,
                                   Provider<Logger> eventLoopProvider,
                                   Provider<DriverRouteService<DeviceInfo>> apiClientProvider,
                                   Provider<SdkModel> userSettingsStoreProvider,
                                   Provider<ConfigHolder> configProvider,
                                   Provider<Broadcaster> eventBusProvider,
                                   Provider<ConnectivityChecker> connectionStateProvider,
                                   Provider<Selection> sessionProvider) {

    // These asserts run only when the JVM enables assertions; otherwise a null is stored and fails
    // later with a NullPointerException in createInstance.
    assert module != null;
    this.module = module;
    assert executorProvider != null;
    this.executorProvider = executorProvider;
    assert networkMonitorProvider != null;
    this.networkMonitorProvider = networkMonitorProvider;
    assert eventLoopProvider != null;
    this.eventLoopProvider = eventLoopProvider;
    assert apiClientProvider != null;
    this.apiClientProvider = apiClientProvider;
    assert userSettingsStoreProvider != null;
    this.userSettingsStoreProvider = userSettingsStoreProvider;
    assert configProvider != null;
    this.configProvider = configProvider;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
    assert connectionStateProvider != null;
    this.connectionStateProvider = connectionStateProvider;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public UserSettingsHolder get() {
    return createInstance();
  }

  public UserSettingsHolder createInstance() {
    // checkNotNull turns a null module result into a NullPointerException carrying this message
    // instead of handing null to the injector.
    return Preconditions.checkNotNull(module.provideUserSettingsHolder(executorProvider.get(),
        networkMonitorProvider.get(),
        eventLoopProvider.get(),
        apiClientProvider.get(),
        userSettingsStoreProvider.get(),
        configProvider.get(),
        eventBusProvider.get(),
        connectionStateProvider.get(),
        sessionProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserSettingsHolder> create(UserSettingsModule module, Provider<ScheduledExecutor> executorProvider,
                                                   Provider<ErrorHandler> networkMonitorProvider,
                                                   Provider<Logger> eventLoopProvider,
                                                   Provider<DriverRouteService<DeviceInfo>> apiClientProvider,
                                                   Provider<SdkModel> userSettingsStoreProvider,
                                                   Provider<ConfigHolder> configProvider, Provider<Broadcaster> eventBusProvider,
                                                   Provider<ConnectivityChecker> connectionStateProvider,
                                                   Provider<Selection> sessionProvider) {
    // Same as calling the constructor, but returned as the Factory interface.
    return new UserSettingsHolderFactory(module, executorProvider, networkMonitorProvider,
        eventLoopProvider, apiClientProvider, userSettingsStoreProvider, configProvider, eventBusProvider,
        connectionStateProvider, sessionProvider);
  }
}
