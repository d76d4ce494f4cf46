/*
 * Supplies the session Lifecycle for dependency injection. Each get() resolves the executor, error
 * handler, logger, data-sync API, selection, LogStore and SyncService providers. It passes the
 * results to ControllerModule.createSessionManager. A null result is rejected by
 * Preconditions.checkNotNull with the given message.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SdkModuleFactory implements Factory<Lifecycle> {
  private final ControllerModule module;

  /**
   * The providers are held unresolved. Nothing is fetched until get() runs, and each get() fetches
   * again.
   */
  private final Provider<ScheduledExecutor> executorProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  private final Provider<Logger> loggerProvider;

  private final Provider<DataSyncApi> dataSyncApiProvider;

  private final Provider<Selection> selectionProvider;

  private final Provider<LogStore> logStoreProvider;

  private final Provider<SyncService> syncServiceProvider;

  public SdkModuleFactory(
      ControllerModule module,
      Provider<ScheduledExecutor> executorProvider,
      Provider<ErrorHandler> errorHandlerProvider,
      Provider<Logger> loggerProvider,
      Provider<DataSyncApi> dataSyncApiProvider,
      Provider<Selection> selectionProvider,
      Provider<LogStore> logStoreProvider,
      Provider<SyncService> syncServiceProvider) {
    // These eight null checks run only when Java assertions are enabled. Otherwise a null provider
    // fails later, in get().
    assert module != null;
    this.module = module;
    assert executorProvider != null;
    this.executorProvider = executorProvider;
    assert errorHandlerProvider != null;
    this.errorHandlerProvider = errorHandlerProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
    assert dataSyncApiProvider != null;
    this.dataSyncApiProvider = dataSyncApiProvider;
    assert selectionProvider != null;
    this.selectionProvider = selectionProvider;
    assert logStoreProvider != null;
    this.logStoreProvider = logStoreProvider;
    assert syncServiceProvider != null;
    this.syncServiceProvider = syncServiceProvider;
  }

  @Override
  public Lifecycle get() {
    // Java evaluates arguments left to right, so the providers are asked in the listed order. If
    // one throws, the later providers are never called and no Lifecycle is built.
    return Preconditions.checkNotNull(
        module.createSessionManager(
            executorProvider.get(),
            errorHandlerProvider.get(),
            loggerProvider.get(),
            dataSyncApiProvider.get(),
            selectionProvider.get(),
            logStoreProvider.get(),
            syncServiceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * A static entry point that forwards all eight arguments, in the same order, to the constructor.
   */
  public static Factory<Lifecycle> create(
      ControllerModule module,
      Provider<ScheduledExecutor> executorProvider,
      Provider<ErrorHandler> errorHandlerProvider,
      Provider<Logger> loggerProvider,
      Provider<DataSyncApi> dataSyncApiProvider,
      Provider<Selection> selectionProvider,
      Provider<LogStore> logStoreProvider,
      Provider<SyncService> syncServiceProvider) {
    return new SdkModuleFactory(module, executorProvider, errorHandlerProvider, loggerProvider, dataSyncApiProvider, selectionProvider, logStoreProvider, syncServiceProvider);
  }
}
