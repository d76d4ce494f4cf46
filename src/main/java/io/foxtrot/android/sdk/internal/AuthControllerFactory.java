/*
 * Supplies LoginController instances to the dependency graph through Dagger's Factory interface,
 * by calling SdkModule.provideAuthController with values taken from injected Providers. The
 * constructor and the static create method only store the module and the 23 providers, so nothing
 * is resolved when the factory is built. Each get() goes through createAuthController, which asks
 * every provider for its value in one fixed order and passes them all to the module. A null from
 * the module becomes a NullPointerException instead of reaching the caller.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.auth.controllers.LoginController;
import io.foxtrot.android.sdk.device.DeviceInfoProvider;
import io.foxtrot.android.sdk.device.metrics.MetricsRecorder;
import io.foxtrot.android.sdk.events.EventSink;
import io.foxtrot.android.sdk.models.SdkModel;
import io.foxtrot.android.sdk.state.ConnectivityChecker;
import io.foxtrot.android.sdk.state.ErrorStateDispatcher;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Holds no cached instance, so repeated get() calls each invoke provideAuthController again with
 * freshly requested provider values.
 */
public final class AuthControllerFactory implements Factory<LoginController> {
  /**
   * The module whose provideAuthController builds the controller; each field below feeds exactly
   * one of its arguments.
   */
  private final SdkModule module;
  private final Provider<ShutdownHandler> shutdownHandlerProvider;
  private final Provider<UserSettingsHolder> userSettingsHolderProvider;
  private final Provider<Syncable> syncableProvider;
  private final Provider<RouteSyncer> routeSyncerProvider;
  private final Provider<DriverRouteService<DeviceInfo>> driverRouteServiceProvider;
  private final Provider<ModelStore> modelStoreProvider;
  private final Provider<ScheduledExecutor> scheduledExecutorProvider;
  private final Provider<ErrorHandler> errorHandlerProvider;
  private final Provider<ConnectivityChecker> connectivityCheckerProvider;
  private final Provider<ErrorStateDispatcher> errorStateDispatcherProvider;
  private final Provider<SessionHandler> sessionHandlerProvider;
  private final Provider<ValueStore> valueStoreProvider;
  private final Provider<Logger> loggerProvider;
  private final Provider<Broadcaster> broadcasterProvider;
  private final Provider<DeviceInfoProvider> deviceInfoProviderProvider;
  private final Provider<DatabaseExecutor> databaseExecutorProvider;
  private final Provider<CalibrationProvider> calibrationProviderProvider;
  private final Provider<RequestMatcher> requestMatcherProvider;
  private final Provider<MetricsRecorder> metricsRecorderProvider;
  private final Provider<SdkModel> sdkModelProvider;
  private final Provider<EventSink> eventSinkProvider;
  private final Provider<SDKEventFactory> sdkEventFactoryProvider;
  private final Provider<ChannelManager> channelManagerProvider;

  /**
   * Stores its arguments and resolves none of them, so building this factory never creates any of
   * the dependencies it will later need.
   */
  public AuthControllerFactory(
      SdkModule module,
      Provider<ShutdownHandler> shutdownHandlerProvider,
      Provider<UserSettingsHolder> userSettingsHolderProvider,
      Provider<Syncable> syncableProvider,
      Provider<RouteSyncer> routeSyncerProvider,
      Provider<DriverRouteService<DeviceInfo>> driverRouteServiceProvider,
      Provider<ModelStore> modelStoreProvider,
      Provider<ScheduledExecutor> scheduledExecutorProvider,
      Provider<ErrorHandler> errorHandlerProvider,
      Provider<ConnectivityChecker> connectivityCheckerProvider,
      Provider<ErrorStateDispatcher> errorStateDispatcherProvider,
      Provider<SessionHandler> sessionHandlerProvider,
      Provider<ValueStore> valueStoreProvider,
      Provider<Logger> loggerProvider,
      Provider<Broadcaster> broadcasterProvider,
      Provider<DeviceInfoProvider> deviceInfoProviderProvider,
      Provider<DatabaseExecutor> databaseExecutorProvider,
      Provider<CalibrationProvider> calibrationProviderProvider,
      Provider<RequestMatcher> requestMatcherProvider,
      Provider<MetricsRecorder> metricsRecorderProvider,
      Provider<SdkModel> sdkModelProvider,
      Provider<EventSink> eventSinkProvider,
      Provider<SDKEventFactory> sdkEventFactoryProvider,
      Provider<ChannelManager> channelManagerProvider) {
    // These asserts only run when the JVM has assertions enabled; otherwise a null argument is
    // stored as-is and fails later, with a NullPointerException when get() reaches that provider.
    assert module != null;
    this.module = module;
    assert shutdownHandlerProvider != null;
    this.shutdownHandlerProvider = shutdownHandlerProvider;
    assert userSettingsHolderProvider != null;
    this.userSettingsHolderProvider = userSettingsHolderProvider;
    assert syncableProvider != null;
    this.syncableProvider = syncableProvider;
    assert routeSyncerProvider != null;
    this.routeSyncerProvider = routeSyncerProvider;
    assert driverRouteServiceProvider != null;
    this.driverRouteServiceProvider = driverRouteServiceProvider;
    assert modelStoreProvider != null;
    this.modelStoreProvider = modelStoreProvider;
    assert scheduledExecutorProvider != null;
    this.scheduledExecutorProvider = scheduledExecutorProvider;
    assert errorHandlerProvider != null;
    this.errorHandlerProvider = errorHandlerProvider;
    assert connectivityCheckerProvider != null;
    this.connectivityCheckerProvider = connectivityCheckerProvider;
    assert errorStateDispatcherProvider != null;
    this.errorStateDispatcherProvider = errorStateDispatcherProvider;
    assert sessionHandlerProvider != null;
    this.sessionHandlerProvider = sessionHandlerProvider;
    assert valueStoreProvider != null;
    this.valueStoreProvider = valueStoreProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
    assert broadcasterProvider != null;
    this.broadcasterProvider = broadcasterProvider;
    assert deviceInfoProviderProvider != null;
    this.deviceInfoProviderProvider = deviceInfoProviderProvider;
    assert databaseExecutorProvider != null;
    this.databaseExecutorProvider = databaseExecutorProvider;
    assert calibrationProviderProvider != null;
    this.calibrationProviderProvider = calibrationProviderProvider;
    assert requestMatcherProvider != null;
    this.requestMatcherProvider = requestMatcherProvider;
    assert metricsRecorderProvider != null;
    this.metricsRecorderProvider = metricsRecorderProvider;
    assert sdkModelProvider != null;
    this.sdkModelProvider = sdkModelProvider;
    assert eventSinkProvider != null;
    this.eventSinkProvider = eventSinkProvider;
    assert sdkEventFactoryProvider != null;
    this.sdkEventFactoryProvider = sdkEventFactoryProvider;
    assert channelManagerProvider != null;
    this.channelManagerProvider = channelManagerProvider;
  }

  /**
   * Calls straight through to createAuthController, so both entry points behave the same.
   */
  @Override
  public LoginController get() {
    return createAuthController();
  }

  /**
   * Every provider is asked for its value on each call, in the order of the argument list, and the
   * values go to the module positionally, so any change to provideAuthController's parameter order
   * needs the same change here.
   */
  public LoginController createAuthController() {
    // The Dagger check throws NullPointerException with this message when the module returns null,
    // so callers of get() never receive a null controller.
    return Preconditions.checkNotNull(
        module.provideAuthController(
            shutdownHandlerProvider.get(),
            userSettingsHolderProvider.get(),
            syncableProvider.get(),
            routeSyncerProvider.get(),
            driverRouteServiceProvider.get(),
            modelStoreProvider.get(),
            scheduledExecutorProvider.get(),
            errorHandlerProvider.get(),
            connectivityCheckerProvider.get(),
            errorStateDispatcherProvider.get(),
            sessionHandlerProvider.get(),
            valueStoreProvider.get(),
            loggerProvider.get(),
            broadcasterProvider.get(),
            deviceInfoProviderProvider.get(),
            databaseExecutorProvider.get(),
            calibrationProviderProvider.get(),
            requestMatcherProvider.get(),
            metricsRecorderProvider.get(),
            sdkModelProvider.get(),
            eventSinkProvider.get(),
            sdkEventFactoryProvider.get(),
            channelManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that just wraps the constructor; it returns the Factory interface type, so
   * callers see only get().
   */
  public static Factory<LoginController> create(
      SdkModule module,
      Provider<ShutdownHandler> shutdownHandlerProvider,
      Provider<UserSettingsHolder> userSettingsHolderProvider,
      Provider<Syncable> syncableProvider,
      Provider<RouteSyncer> routeSyncerProvider,
      Provider<DriverRouteService<DeviceInfo>> driverRouteServiceProvider,
      Provider<ModelStore> modelStoreProvider,
      Provider<ScheduledExecutor> scheduledExecutorProvider,
      Provider<ErrorHandler> errorHandlerProvider,
      Provider<ConnectivityChecker> connectivityCheckerProvider,
      Provider<ErrorStateDispatcher> errorStateDispatcherProvider,
      Provider<SessionHandler> sessionHandlerProvider,
      Provider<ValueStore> valueStoreProvider,
      Provider<Logger> loggerProvider,
      Provider<Broadcaster> broadcasterProvider,
      Provider<DeviceInfoProvider> deviceInfoProviderProvider,
      Provider<DatabaseExecutor> databaseExecutorProvider,
      Provider<CalibrationProvider> calibrationProviderProvider,
      Provider<RequestMatcher> requestMatcherProvider,
      Provider<MetricsRecorder> metricsRecorderProvider,
      Provider<SdkModel> sdkModelProvider,
      Provider<EventSink> eventSinkProvider,
      Provider<SDKEventFactory> sdkEventFactoryProvider,
      Provider<ChannelManager> channelManagerProvider) {
    // All arguments pass through unchanged in the constructor's order, so the same assertions
    // apply here.
    return new AuthControllerFactory(
        module,
        shutdownHandlerProvider,
        userSettingsHolderProvider,
        syncableProvider,
        routeSyncerProvider,
        driverRouteServiceProvider,
        modelStoreProvider,
        scheduledExecutorProvider,
        errorHandlerProvider,
        connectivityCheckerProvider,
        errorStateDispatcherProvider,
        sessionHandlerProvider,
        valueStoreProvider,
        loggerProvider,
        broadcasterProvider,
        deviceInfoProviderProvider,
        databaseExecutorProvider,
        calibrationProviderProvider,
        requestMatcherProvider,
        metricsRecorderProvider,
        sdkModelProvider,
        eventSinkProvider,
        sdkEventFactoryProvider,
        channelManagerProvider);
  }
}
