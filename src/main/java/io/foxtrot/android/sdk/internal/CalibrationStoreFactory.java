/*
 * Supplies a FlowRouteStore backed by the shared DatabaseExecutor. get() resolves the database
 * through databaseProvider and hands it to ProviderModule.provideSessionStore, which returns
 * FlowRouteStore2.create(database). A null result raises NullPointerException with the fixed
 * message.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CalibrationStoreFactory implements Factory<FlowRouteStore> {
  private final ProviderModule module;

  private final Provider<DatabaseExecutor> databaseProvider;

  public CalibrationStoreFactory(ProviderModule module, Provider<DatabaseExecutor> databaseProvider) {
    assert module != null;
    this.module = module;
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public FlowRouteStore get() {
    // Nothing is cached here: every call asks the provider and the module again.
    return Preconditions.checkNotNull(
        module.provideSessionStore(databaseProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FlowRouteStore> createFactory(ProviderModule module, Provider<DatabaseExecutor> databaseProvider) {
    return new CalibrationStoreFactory(module, databaseProvider);
  }
}
