/*
 * Supplies an IgnoredRouteFilter. get() feeds the DatabaseExecutor from databaseProvider into
 * ProviderModule.provideDriverCache, which returns FlowRouteSnapshotStore.create(database).
 * createFactory is a static route to the same constructor.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DriverCacheFactory implements Factory<IgnoredRouteFilter> {
  private final ProviderModule module;

  private final Provider<DatabaseExecutor> databaseProvider;

  public DriverCacheFactory(ProviderModule module, Provider<DatabaseExecutor> databaseProvider) {
    assert module != null;
    this.module = module;
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public IgnoredRouteFilter get() {
    // A null from provideDriverCache throws NullPointerException rather than being handed out.
    return Preconditions.checkNotNull(
        module.provideDriverCache(databaseProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IgnoredRouteFilter> createFactory(ProviderModule module, Provider<DatabaseExecutor> databaseProvider) {
    return new DriverCacheFactory(module, databaseProvider);
  }
}
