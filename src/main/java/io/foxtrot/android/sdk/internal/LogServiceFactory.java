/*
 * Builds a LogStorage on demand by pulling a SettingsStore, a LogDao and a PowerState from three
 * providers. It passes them, in that order, to LogModule.provideLogService. Each get() queries all
 * three providers again, and a null result becomes a NullPointerException with the message given.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.logger.db.room.LogDao;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LogServiceFactory implements Factory<LogStorage> {
  private final LogModule module;

  private final Provider<SettingsStore> dependencyProvider;

  private final Provider<LogDao> daoProvider;

  private final Provider<PowerState> configProvider;

  /**
   * dependencyProvider carries the SettingsStore and configProvider carries the PowerState. The
   * order in get() must match the parameter order of provideLogService.
   */
  public LogServiceFactory(
      LogModule module,
      Provider<SettingsStore> dependencyProvider,
      Provider<LogDao> daoProvider,
      Provider<PowerState> configProvider) {
    assert module != null;
    this.module = module;
    assert dependencyProvider != null;
    this.dependencyProvider = dependencyProvider;
    assert daoProvider != null;
    this.daoProvider = daoProvider;
    assert configProvider != null;
    this.configProvider = configProvider;
  }

  @Override
  public LogStorage get() {
    return Preconditions.checkNotNull(
        module.provideLogService(
            dependencyProvider.get(),
            daoProvider.get(),
            configProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LogStorage> create(
      LogModule module,
      Provider<SettingsStore> dependencyProvider,
      Provider<LogDao> daoProvider,
      Provider<PowerState> configProvider) {
    return new LogServiceFactory(module, dependencyProvider, daoProvider, configProvider);
  }
}
