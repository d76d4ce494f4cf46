/*
 * Supplies a TemporalRouteMetaStore by passing the DatabaseExecutor from databaseProvider to
 * ProviderModule.provideCalibrationStore, which builds FlowTemporalRouteMetaStore.
 * ProviderModule's RouteSyncListener creation consumes this type as its first input.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CalibrationStoreProviderFactory implements Factory<TemporalRouteMetaStore> {
  private final ProviderModule module;

  private final Provider<DatabaseExecutor> databaseProvider;

  public CalibrationStoreProviderFactory(ProviderModule module, Provider<DatabaseExecutor> databaseProvider) {
    assert module != null;
    this.module = module;
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public TemporalRouteMetaStore get() {
    // A null from the module throws NullPointerException instead of reaching the caller, and each
    // call builds through the module afresh.
    return Preconditions.checkNotNull(
        module.provideCalibrationStore(databaseProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TemporalRouteMetaStore> createFactory(ProviderModule module, Provider<DatabaseExecutor> databaseProvider) {
    return new CalibrationStoreProviderFactory(module, databaseProvider);
  }
}
