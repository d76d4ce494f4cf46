/*
 * Dagger factory that produces the SessionManager for location uploads by resolving ten
 * dependencies and passing them to LocationModule.provideLocationTracker, which builds a
 * LocationSyncUploader. Construction only stores the providers. Every get() resolves all of them
 * again and calls the module again, so this class keeps no built instance.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.state.ConnectivityChecker;
import io.foxtrot.android.sdk.state.StateChangeNotifier;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for the object provided by a {@link LocationModule} method.
 *
 * @see LocationModule#provideLocationTracker(LocationStore, StatusUpdater, StateChangeNotifier,
 *      Broadcaster, ErrorHandler, ScheduledExecutor, ConfigHolder, ConnectivityChecker, Logger,
 *      Selection)
 */
public final class LocationTrackerFactory implements Factory<SessionManager> {
  private final LocationModule module;
  private final Provider<LocationStore> locationStoreProvider;
  private final Provider<StatusUpdater> statusUpdaterProvider;
  /**
   * Provides the StateChangeNotifier; despite the field name, it fills the module's
   * stateChangeNotifier parameter.
   */
  private final Provider<StateChangeNotifier> stateHolderProvider;
  private final Provider<Broadcaster> broadcasterProvider;
  private final Provider<ErrorHandler> errorHandlerProvider;
  /**
   * Supplies the executor for the module parameter qualified as main-single-thread-executor; the
   * qualifier sits on the module method, not here.
   */
  private final Provider<ScheduledExecutor> executorProvider;
  /**
   * Provides the ConfigHolder from which the module parses the uploader's configuration.
   */
  private final Provider<ConfigHolder> settingsProvider;
  private final Provider<ConnectivityChecker> connectivityCheckerProvider;
  private final Provider<Logger> loggerProvider;
  private final Provider<Selection> selectionProvider;

  /**
   * Arguments arrive in the same order as provideLocationTracker's parameters, with the module
   * first.
   */
  public LocationTrackerFactory(
      LocationModule module,
      Provider<LocationStore> locationStoreProvider,
      Provider<StatusUpdater> statusUpdaterProvider,
      Provider<StateChangeNotifier> stateHolderProvider,
      Provider<Broadcaster> broadcasterProvider,
      Provider<ErrorHandler> errorHandlerProvider,
      Provider<ScheduledExecutor> executorProvider,
      Provider<ConfigHolder> settingsProvider,
      Provider<ConnectivityChecker> connectivityCheckerProvider,
      Provider<Logger> loggerProvider,
      Provider<Selection> selectionProvider) {
    // These checks run only when assertions are enabled; without them, a null provider is stored
    // and fails with a NullPointerException on the first get().
    assert module != null;
    this.module = module;
    assert locationStoreProvider != null;
    this.locationStoreProvider = locationStoreProvider;
    assert statusUpdaterProvider != null;
    this.statusUpdaterProvider = statusUpdaterProvider;
    assert stateHolderProvider != null;
    this.stateHolderProvider = stateHolderProvider;
    assert broadcasterProvider != null;
    this.broadcasterProvider = broadcasterProvider;
    assert errorHandlerProvider != null;
    this.errorHandlerProvider = errorHandlerProvider;
    assert executorProvider != null;
    this.executorProvider = executorProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert connectivityCheckerProvider != null;
    this.connectivityCheckerProvider = connectivityCheckerProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
    assert selectionProvider != null;
    this.selectionProvider = selectionProvider;
  }

  @Override
  public SessionManager get() {
    // Providers are resolved left to right and passed positionally, so the settings value lands in
    // the module's ConfigHolder slot, ahead of connectivity, logger and selection. A null
    // SessionManager is turned into a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideLocationTracker(locationStoreProvider.get(),
                statusUpdaterProvider.get(), stateHolderProvider.get(), broadcasterProvider.get(),
                errorHandlerProvider.get(), executorProvider.get(), settingsProvider.get(),
                connectivityCheckerProvider.get(), loggerProvider.get(),
                selectionProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static creation path with the same parameters as the constructor; it adds no validation beyond
   * the constructor's assertions.
   */
  public static Factory<SessionManager> create(
      LocationModule module,
      Provider<LocationStore> locationStoreProvider,
      Provider<StatusUpdater> statusUpdaterProvider,
      Provider<StateChangeNotifier> stateHolderProvider,
      Provider<Broadcaster> broadcasterProvider,
      Provider<ErrorHandler> errorHandlerProvider,
      Provider<ScheduledExecutor> executorProvider,
      Provider<ConfigHolder> settingsProvider,
      Provider<ConnectivityChecker> connectivityCheckerProvider,
      Provider<Logger> loggerProvider,
      Provider<Selection> selectionProvider) {
    return new LocationTrackerFactory(
        module,
        locationStoreProvider,
        statusUpdaterProvider,
        stateHolderProvider,
        broadcasterProvider,
        errorHandlerProvider,
        executorProvider,
        settingsProvider,
        connectivityCheckerProvider,
        loggerProvider,
        selectionProvider);
  }
}
